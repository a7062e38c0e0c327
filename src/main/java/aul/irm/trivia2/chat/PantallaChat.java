package aul.irm.trivia2.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import aul.irm.trivia2.PantallaListaAmigos;
import aul.irm.trivia2.PantallaPrincipal;
import aul.irm.trivia2.R;
import aul.irm.trivia2.beans.servidor.RespuestaServidor;
import aul.irm.trivia2.dialogos.TrivialAlertDialog;
import aul.irm.trivia2.dialogos.TrivialProgressDialog;
import aul.irm.trivia2.server.HacerPeticion;
import aul.irm.trivia2.server.OnRespuestaServidorListener;
import aul.irm.trivia2.utils.Utilidades;

import java.util.List;

/**
 * Pantalla para mostrar el chat del jugador
 */
public class PantallaChat extends FragmentActivity {

	private ChatArrayAdapter adapter;
	private EditText editText1;
	private String idJugador1;
	private String idJugador2;
	private int idPartida;
	private ComentarioChat chat;
	private TrivialProgressDialog mTrivialProgressDialog;
	private int principal = 0;
	private boolean scrollFinal = true;
	/**
	 * Delay between chat refreshes in milliseconds: 5000 ms is 5 seconds.
	 */
	public static final int TIEMPO_REFRESCO_CHAT = 5000;

	// Refresco periódico del chat
	Handler handler = new Handler();
	/**
	 * Only one refresh is pending at a time, because the next one is scheduled only from a server
	 * response.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			refrescarChatCadaTiempo();
		}
	};
	/**
	 * True from onResume to onPause: an answer that arrives after the screen left does not
	 * schedule another refresh.
	 */
	private boolean enPantalla = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat_activity_discuss);
		ImageView btnMenuAtras = (ImageView) findViewById(R.id.btn_menu_prin_volver);

		btnMenuAtras.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		// Obtener extras
		idJugador1 = getIntent().getExtras().getString("ID_JUGADOR");
		// getExtras() must not be null here.
		idJugador2 = getIntent().getExtras().getString("ID_JUGADOR_2");
		idPartida = getIntent().getExtras().getInt("ID_PARTIDA");
		// Selects where back goes: 1 opens PantallaPrincipal, 2 opens PantallaListaAmigos, any
		// other value just finishes.
		principal = getIntent().getExtras().getInt("PANT_PRINCIPAL");

		chat = new ComentarioChat(this);
		chat.setIdUsuario(idJugador1);
		chat.setIdJugador2(idJugador2);
		chat.setConsultadoAmigos(0);

		mTrivialProgressDialog = TrivialProgressDialog
				.newInstance(getString(R.string.buscando___));
		FragmentManager fm = getSupportFragmentManager();
		mTrivialProgressDialog.show(fm, getString(R.string.buscando));

		// Llamada al servidor para buscar el chat que hay guardado
		buscarChatEnServidor();

		Button botonEnviar = (Button) findViewById(R.id.enviar);
		botonEnviar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				guardarTextoEnServidor(editText1.getText().toString());
				// The field is emptied even when the text is rejected as blank or too long.
				editText1.setText("");
			}
		});
	}// fin onCreate

	@Override
	protected void onResume() {
		super.onResume();

		// Mantiene el teclado oculto al entrar en la pantalla
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// The refresh runs while the screen is in front: it starts here, also after a pause,
		// which stops it.
		enPantalla = true;
		runnable.run();
	}// fin onResume

	/**
	 * Método que busca el chat del usuario en el servidor
	 */
	private void buscarChatEnServidor() {

		ListView listView1 = (ListView) findViewById(R.id.listView1);

		// Sets up the list and input. The first fetch is made by onResume, not by a request made
		// here.
		adapter = new ChatArrayAdapter(getApplicationContext(),
				R.layout.chat_listitem_discuss);
		listView1.setAdapter(adapter);

		editText1 = (EditText) findViewById(R.id.texto_chat);
		editText1.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" button
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
					guardarTextoEnServidor(editText1.getText().toString());
					editText1.setText("");
					// Enter is acted on only at key-down. Consuming it keeps a newline out of the
					// field, and the key-up returns false.
					return true;
				}
				return false;
			}
		});

	}// fin buscarChatEnServidor
	
	private void refrescarChatCadaTiempo(){
		try {
			HacerPeticion hp = new HacerPeticion();
			hp.setListener(new OnRespuestaServidorListener() {

				@Override
				public void onRepuestaServidor(RespuestaServidor respuesta) {
					// Marks that the first answer has arrived.
					chat.setConsultadoAmigos(1);
					ponerDialogo();
					if (mTrivialProgressDialog != null
							&& mTrivialProgressDialog.isVisible()) {
						// Only the first answer closes the progress dialog. Nulling it makes later
						// refreshes skip this step.
						mTrivialProgressDialog.dismissAllowingStateLoss();
						mTrivialProgressDialog = null;
					}
					//Te muestra un diálogo si no sois amigos
					if (chat.getSomosAmigos() == 0) {
						TrivialAlertDialog.newInstance(Integer.valueOf(1),
								getString(R.string.amigos_para_chat)).show(
								getSupportFragmentManager(), "error");
						editText1.setVisibility(View.GONE);
						Button botonEnviar = (Button) findViewById(R.id.enviar);
						botonEnviar.setVisibility(View.GONE);
					}else{
						// Polling continues only while the players are friends and the screen is
						// in front (enPantalla). If a request throws, the catch below ends the
						// loop because nothing is rescheduled.
						// An answer that comes after a resume already started the next one
						// replaces its pending run instead of adding a second.
						handler.removeCallbacks(runnable);
						if (enPantalla) {
							handler.postDelayed(runnable, TIEMPO_REFRESCO_CHAT);
						}
					}
				}
			});
			// Clearing first keeps the previous list and text out of the request.
			chat.clear();
			hp.hacerPeticionServidor("mostrar_chat", chat, this);
		} catch (Exception e) {}
	}

	/**
	 * Método que añade a la lista los mensajes recibidos del servidor
	 */
	private void ponerDialogo() {

		if (chat != null) {
			if (chat.getListaComentarios() != null
					&& chat.getListaComentarios().size() > 0) {

				List<ComentarioChat> listaComentariosChat = chat
						.getListaComentarios();

				//Bucle para poder mostrar los los mensajes sin repetirlos
				for (int i = listaComentariosChat.size() - 1; i >= 0; i--) {					
					ComentarioChat comentarioChat=listaComentariosChat.get(i);
					boolean estaEnListView=false;
					for (int j = 0; j < adapter.getCount(); j++) {
						try {
							// Messages are matched by idChat. An item whose comparison throws
							// counts as a non-match.
							if(adapter.getItem(j).getIdChat().equals(comentarioChat.getIdChat())){
								estaEnListView=true;
								break;
							}
						} catch (Exception e) {
							
						}
						
					}
					if(!estaEnListView){
						// Only messages not already shown are added. That is why refreshes never
						// duplicate rows.
						adapter.add(listaComentariosChat.get(i));
					}
				}
				final ListView lv = (ListView) findViewById(R.id.listView1);

				// Reacciona al click del usuario para el scroll
				lv.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						ListView lv = (ListView) v;
						// Comprueba si la posición está al final del chat
						int lastCompletelyVisible = lv.getLastVisiblePosition() + 1;
						if (lastCompletelyVisible == lv.getCount()) {							
							scrollFinal = true;
						} else {
							scrollFinal = false;
						}

						return false;
					}
				});
				
				//Scroll automático al final del todo si tiene la posición en el último mensaje
				if (scrollFinal) {
					lv.setSelection(lv.getCount());
				}

			}

		}

	}// fin ponerDialogo

	/**
	 * Método que guarda el texto de los distintos mensajes del usuario en el
	 * servidor
	 */
	private void guardarTextoEnServidor(String texto) {
		if (texto != null && texto.trim().length() > 0) {
			// Blank or whitespace-only text is ignored. The 100-character limit counts the raw
			// text, including spaces.
			if (texto.length() > 100) {
				FragmentManager fm = getSupportFragmentManager();
				TrivialAlertDialog.newInstance(Integer.valueOf(1),
						getString(R.string.chat_texto_largo)).show(fm, "error");
			} else {

				// Enviamos al servidor
				try {
					HacerPeticion hp = new HacerPeticion();
					// The server receives the JSON-escaped text. The local bubble below shows the
					// unescaped text.
					chat.setTexto(Utilidades.escaparDatoJSON(texto));
					hp.hacerPeticionServidor("guardar_chat", chat, this);
					hp.setListener(new OnRespuestaServidorListener() {

						@Override
						public void onRepuestaServidor(RespuestaServidor respuesta) {
							if (respuesta != null && respuesta.isCorrecto()) {
								// The returned message is used as idChat, so the next refresh
								// recognises this message and does not add it again.
								adapter.add(new ComentarioChat(false, texto,respuesta.getMensaje()));
								ListView listView1 = (ListView) findViewById(R.id.listView1);
								listView1.smoothScrollToPosition(listView1.getCount());
							}

						}
					});									
				} catch (Exception e) {
					FragmentManager fm = getSupportFragmentManager();
					TrivialAlertDialog.newInstance(Integer.valueOf(1),
							e.getMessage()).show(fm, "error");

				}

			}

		}
	}// fin guardarTextoEnServidor

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		if (handler != null && runnable != null) {
			// Stops the pending refresh before leaving.
			handler.removeCallbacks(runnable);
		}

		if (principal == 1) {
			Intent inicio = new Intent(PantallaChat.this,
					PantallaPrincipal.class);
			inicio.putExtra("ID_JUGADOR", idJugador1);
			inicio.putExtra("ID_PARTIDA", idPartida);
			startActivity(inicio);
		} else if (principal == 2) {
			Intent amigos = new Intent(PantallaChat.this,
					PantallaListaAmigos.class);
			amigos.putExtra("ID_JUGADOR", idJugador1);
			amigos.putExtra("ID_PARTIDA", idPartida);
			startActivity(amigos);
		}
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		enPantalla = false;
		
		if (handler != null && runnable != null) {
			// Removes the pending refresh while the screen is paused.
			handler.removeCallbacks(runnable);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (handler != null && runnable != null) {
			handler.removeCallbacks(runnable);
		}
	}

}// fin PantallaChat
