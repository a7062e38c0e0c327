/*
 * An activity that offers four ways to start a new match: searching for a user, a random opponent,
 * the friends list, and the PantallaNuevaPartidaFB screen. The player id comes from the launching
 * intent under "ID_JUGADOR", and every screen opened from here receives it again. The random
 * option first asks for confirmation, then shows a progress dialog, detaches the tapped view's
 * click listener and sends a server request whose action name depends on the stored "modo_partida"
 * preference. The request's listener either announces the created match or calls gestionarBotones
 * to rebind every button. Pressing back opens PantallaNuevaPartida with the same id.
 */
package aul.irm.trivia2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import aul.irm.trivia2.beans.juego.NuevaPartida;
import aul.irm.trivia2.beans.servidor.RespuestaServidor;
import aul.irm.trivia2.dialogos.OnAlertListener;
import aul.irm.trivia2.dialogos.OnConfirmarListener;
import aul.irm.trivia2.dialogos.TrivialAlertDialog;
import aul.irm.trivia2.dialogos.TrivialConfirmDialog;
import aul.irm.trivia2.dialogos.TrivialProgressDialog;
import aul.irm.trivia2.server.HacerPeticion;
import aul.irm.trivia2.server.OnRespuestaServidorListener;
import aul.irm.trivia2.utils.Utilidades;

public class PantallaBuscarOpo extends FragmentActivity {

	/**
	 * A new dialog is created on each confirmation. It is kept in a field so that both the
	 * asynchronous response callback and the catch block can dismiss it.
	 */
	private TrivialProgressDialog mTrivialProgressDialog;
	private Bundle extras;
	/**
	 * This is read once in onCreate and forwarded to every screen that is opened from here.
	 */
	private String mIdUsuario;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pantalla_buscar_opo);
		// getExtras returns null when the intent has no extras, and the next line then throws, so
		// the launching intent must carry "ID_JUGADOR".
		extras = this.getIntent().getExtras();
		mIdUsuario = extras.getString("ID_JUGADOR");
		gestionarBotones();
	}

	/**
	 * Binds a listener to each of the five clickable views. Rebinding only replaces listeners, so
	 * calling it again after a failure restores the random-match listener that was cleared while
	 * the request was pending.
	 */
	private void gestionarBotones() {
	    ImageView mImgBtnPantallaVolver = (ImageView) findViewById(R.id.btn_buscar_opo_volver);
	    mImgBtnPantallaVolver.setOnClickListener(new View.OnClickListener() {
	        @Override
            public void onClick(View v) {
	            onBackPressed();
	        }
	    });
	    LinearLayout nuevaPartidaUsuario = (LinearLayout) findViewById(R.id.pant_buscar_opo_buscar_usu);
		nuevaPartidaUsuario.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent pantallaBuscarAmigo = new Intent(PantallaBuscarOpo.this, PantallaBuscarAmigo.class);
				pantallaBuscarAmigo.putExtra("ID_JUGADOR", mIdUsuario);
				// Besides the id, the search screen gets the fixed value "usuario" under
				// "amigo_enemigo".
				pantallaBuscarAmigo.putExtra("amigo_enemigo", "usuario");
				PantallaBuscarOpo.this.startActivity(pantallaBuscarAmigo);
			}
		});
		LinearLayout nuevaPartidaAleatoria = (LinearLayout) findViewById(R.id.pant_buscar_opo_aleat_usu);
		nuevaPartidaAleatoria.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tapped view is handed on so that its own listener can be cleared once the
				// player confirms.
				pedirConfirmacionPartidaAleatoria(v);
			}
		});
		LinearLayout nuevaPartidaAmigo = (LinearLayout) findViewById(R.id.pant_buscar_opo_amigo);
		nuevaPartidaAmigo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent pantallaListaAmigos = new Intent(PantallaBuscarOpo.this, PantallaListaAmigos.class);
				pantallaListaAmigos.putExtra("ID_JUGADOR", mIdUsuario);
				PantallaBuscarOpo.this.startActivity(pantallaListaAmigos);
			}
		});
		LinearLayout nuevaPartidaFB = (LinearLayout) findViewById(R.id.pant_buscar_opo_amigo_fb);
		nuevaPartidaFB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent pantallaNuevaPartidaFB = new Intent(PantallaBuscarOpo.this, PantallaNuevaPartidaFB.class);
				pantallaNuevaPartidaFB.putExtra("ID_JUGADOR", mIdUsuario);
				PantallaBuscarOpo.this.startActivity(pantallaNuevaPartidaFB);
			}
		});
	}

	private void pedirConfirmacionPartidaAleatoria(final View v) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		final TrivialConfirmDialog trivialConfirmDialog = TrivialConfirmDialog.newInstance(9, getString(R.string.nueva_partida_con_usuario), "");
		// All the work happens in onConfirmado. Rejecting leaves the screen and every listener as
		// they were.
		trivialConfirmDialog.setOnConfirmarListener(new OnConfirmarListener() {

			@Override
			public void onConfirmado() {
				try {
					FragmentManager fragmentManager = getSupportFragmentManager();
					// The dialog is shown before the request is sent, so it covers the whole wait
					// until the response callback dismisses it.
					mTrivialProgressDialog = TrivialProgressDialog.newInstance(PantallaBuscarOpo.this.getString(R.string.buscando___));
					mTrivialProgressDialog.show(fragmentManager, "cargando");
					// The listener is removed from the tapped view so that a second tap cannot
					// send another request while this one is pending. A refusal restores it.
					v.setOnClickListener(null);

					HacerPeticion hacerPeticion = new HacerPeticion();
					hacerPeticion.setListener(new OnRespuestaServidorListener() {

						@Override
						public void onRepuestaServidor(RespuestaServidor respuesta) {
							// A correct response closes the progress dialog and shows the
							// created-match alert. A refusal, its message already shown, gives the
							// screen back: the dialog closes and the buttons work again.
							if (respuesta.isCorrecto()) {
								// dismissAllowingStateLoss does not throw if the activity state
								// has already been saved by the time the asynchronous reply
								// arrives.
								mTrivialProgressDialog.dismissAllowingStateLoss();
								FragmentManager fragmentManager = getSupportFragmentManager();
								TrivialAlertDialog alertDialog = TrivialAlertDialog.newInstance(3, getString(R.string.creado_partida));
								alertDialog.setOnAlertListener(new OnAlertListener() {

									@Override
									public void onAlert() {
										// Accepting the alert opens PantallaPrincipal without
										// passing "ID_JUGADOR".
										Intent pantallaReto = new Intent(PantallaBuscarOpo.this, PantallaPrincipal.class);
										PantallaBuscarOpo.this.startActivity(pantallaReto);
									}
								});
								alertDialog.show(fragmentManager, "error");
							} else {
								mTrivialProgressDialog.dismissAllowingStateLoss();
								gestionarBotones();
							}
						}
					});
					NuevaPartida nuevaPartida = new NuevaPartida(PantallaBuscarOpo.this);
					nuevaPartida.setIdUsuario(mIdUsuario);
					// Both values come from the private "triviados" preferences. A missing
					// "IDIOMA" key is sent as an empty string.
					SharedPreferences settings = getSharedPreferences("triviados", MODE_PRIVATE);
					String idioma = settings.getString("IDIOMA", "");
					nuevaPartida.setIdioma(idioma);

					String modoPartida = settings.getString("modo_partida", "");
					// The action is chosen from "modo_partida": "2" sends
					// crear_partida_aleatoria_3r and "3" sends crear_partida_aleatoria_duelo_preg.
					// Any other value, including the empty default when the key is unset, sends
					// partida_aleatoria.
					if (modoPartida.equals("2")) {
						hacerPeticion.hacerPeticionServidor("crear_partida_aleatoria_3r", nuevaPartida, PantallaBuscarOpo.this);
					} else if (modoPartida.equals("3")) {// Duelo de preguntas
						hacerPeticion.hacerPeticionServidor("crear_partida_aleatoria_duelo_preg", nuevaPartida, PantallaBuscarOpo.this);
					} else {
						hacerPeticion.hacerPeticionServidor("partida_aleatoria", nuevaPartida, PantallaBuscarOpo.this);
					}
				} catch (Exception e) {
					// A failure while starting the request closes the progress dialog, gives the
					// buttons back and shows the exception message.
					mTrivialProgressDialog.dismissAllowingStateLoss();
					gestionarBotones();
					FragmentManager fragmentManager = getSupportFragmentManager();
					TrivialAlertDialog.newInstance(1, e.getMessage()).show(fragmentManager, "error");
				}
			}

			@Override
			public void onRechazado() {
			}
		});
		trivialConfirmDialog.show(fragmentManager, "confirmar");
	}

	@Override
	public void onBackPressed() {
		// After the base call finishes this activity, PantallaNuevaPartida is started explicitly
		// with the same player id.
		super.onBackPressed();
		Intent nuevaPartida = new Intent(PantallaBuscarOpo.this, PantallaNuevaPartida.class);
		nuevaPartida.putExtra("ID_JUGADOR", mIdUsuario);
		PantallaBuscarOpo.this.startActivity(nuevaPartida);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The layout's root view is passed to Utilidades.unbindDrawables. System.gc() only
		// requests a collection and does not force one.
		Utilidades.unbindDrawables(findViewById(R.id.pantalla_buscar_opo));
		System.gc();
	}
}
