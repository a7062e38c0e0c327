/*
 * Runs one tic-tac-toe trivia game: draws a 3x3 board fetched from the server and lets the player
 * take a cell by answering a round of questions. A tap on a cell starts a round in
 * iniciarRondaPreguntas, hacerPregunta shows questions one after another through a Chateo dialog,
 * and the last answer sends the result with the mandar_ronda_3r request. Every round result is
 * first saved as a pending request file, so gestionarPeticionFallida can resend it on the next
 * onResume if sending failed or the app was left mid-round. When the server answers,
 * ponerDatosPartida redraws the board and, for an ended game, offers a rematch and Facebook
 * sharing.
 */
package aul.irm.trivia2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import aul.irm.trivia2.beans.Usuario;
import aul.irm.trivia2.beans.juego.DatosListaJugadas;
import aul.irm.trivia2.beans.juego.GrupoPreguntas;
import aul.irm.trivia2.beans.juego.PreguntaReto;
import aul.irm.trivia2.beans.servidor.RespuestaServidor;
import aul.irm.trivia2.chat.Chateo;
import aul.irm.trivia2.chat.PantallaChat;
import aul.irm.trivia2.dialogos.OnAlertListener;
import aul.irm.trivia2.dialogos.OnConfirmarListener;
import aul.irm.trivia2.dialogos.OnRespuestaListener;
import aul.irm.trivia2.dialogos.TrivialAlertDialog;
import aul.irm.trivia2.dialogos.TrivialConfirmDialog;
import aul.irm.trivia2.dialogos.TrivialProgressDialog;
import aul.irm.trivia2.fb.OnClickFacebookButton;
import aul.irm.trivia2.fb.OnFacebookRequest;
import aul.irm.trivia2.fb.PantallaGenericaFacebook;
import aul.irm.trivia2.server.HacerPeticion;
import aul.irm.trivia2.server.OnRespuestaServidorListener;
import aul.irm.trivia2.utils.FicheroEstadis;
import aul.irm.trivia2.utils.FicheroPeticionesTresRaya;
import aul.irm.trivia2.utils.FicheroPreguntas;
import aul.irm.trivia2.utils.Utilidades;

import com.facebook.AccessToken;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Random;

/**
 * Activity for one game; datosTresRaya is the shared state that the server requests both send and
 * read, and every callback here runs against it.
 */
public class PantallaTresRaya extends PantallaGenericaFacebook {

	AdView adView;
	/**
	 * Questions after the first one in a round; numPreg counts up to this, so a round asks
	 * TOTAL_PREG + 1 questions, five with the value 4.
	 */
	private int TOTAL_PREG = 4;
	/**
	 * Created lazily on first play and released in onDestroy; the same holds for
	 * sonidoAciertoEstrella.
	 */
	private MediaPlayer sonidoFallo = null;
	private MediaPlayer sonidoAciertoEstrella = null;
	private FragmentManager fm;
	/**
	 * Question on screen now, filled by getPreguntaCategoria and read by the answer callbacks to
	 * compare the chosen option with getCorrecta().
	 */
	private PreguntaReto pregunta;
	/**
	 * Game data, replaced by onNewIntent and by gestionarPeticionFallida when a stored request is
	 * loaded.
	 */
	private DatosListaJugadas datosTresRaya;
	/**
	 * Question dialog of the current round, kept so onStop can dismiss it.
	 */
	private Chateo chat;
	/**
	 * numPreg counts answered questions in the round (0 before the first); aciertos counts right
	 * answers in the same round and is sent as the round score.
	 */
	private int numPreg, aciertos;
	/**
	 * esTodasCat marks a round started from the centre cell; fallarPregPorPulsarHome stays true
	 * from round start until the server replies to the round, and mostrarPubliCompleta makes the
	 * next onResume skip reloading once after a full-screen ad.
	 */
	private boolean esTodasCat,fallarPregPorPulsarHome,mostrarPubliCompleta;
	private int numPartidasMias;//para ver si puede crear partida
	/**
	 * Preferences file read for colours, chat visibility, sound and notification grouping.
	 */
	private SharedPreferences prefs;
	/**
	 * Shared progress dialog; several methods create a new instance before showing it, and
	 * callbacks dismiss whatever instance is current.
	 */
	private TrivialProgressDialog mTrivialProgressDialog;
	/**
	 * End-of-game dialog; kept so onResume can dismiss it before the board is reloaded and it is
	 * shown again.
	 */
	private TrivialConfirmDialog nuevaPartidaTrivialConfirmDialog=null;
	/**
	 * Cell of the running round, numbered 1 to 9 as on screen; the server and request file get
	 * boton - 1, and -1 means no round has started.
	 */
	int boton = -1;
	/**
	 * Category of the first question of the current round, 1 to 7 after the zero adjustment in
	 * hacerPregunta.
	 */
	int categoria = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Sets up the layout and buttons once; the game itself is loaded later from onResume,
		// which always runs after onCreate.
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pantalla_tres_raya);

		prefs = getSharedPreferences("triviados",
				Context.MODE_PRIVATE);


		fm = getSupportFragmentManager();
		mTrivialProgressDialog = TrivialProgressDialog.newInstance(getString(R.string.buscando___));

		// Ponemos los botones
		gestionarPantalla();

		// Banners are only added from Gingerbread on; adView stays null below it, which onResume
		// and onPause check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			ponerPublicidad();
		}
		
		// The extras are read without a null check, so this screen must be started with
		// ID_JUGADOR, ID_PARTIDA and PARAM_NUM_PARTIDAS_MIAS.
		Bundle bundle = getIntent().getExtras();

		datosTresRaya = new DatosListaJugadas();
		datosTresRaya.setIdUsuario(bundle.getString("ID_JUGADOR"));
		datosTresRaya.setIdPartida(bundle.getInt("ID_PARTIDA"));
		numPartidasMias = bundle.getInt("PARAM_NUM_PARTIDAS_MIAS");

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Forces portrait on every resume and restarts the banner if one was created.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (adView != null) { adView.resume();
        }

		//para que no entre en la parte de gestionar peticion fallida
		if(mostrarPubliCompleta){
			// Clearing the flag here means only the first resume after the ad is skipped; the next
			// one reloads as usual.
			mostrarPubliCompleta = false;
			return;
		}

		// A reload may show the end-of-game dialog again, so an old one is removed first to avoid
		// stacking two.
		if(nuevaPartidaTrivialConfirmDialog!=null){
			nuevaPartidaTrivialConfirmDialog.dismissAllowingStateLoss();
			nuevaPartidaTrivialConfirmDialog = null;
		}

			//aqui obtenemos los datos de la partida
			//si no hay peticion le solicitamos al servidor los datos
			//si hay peticion se la mandamos de nuevo al servidor
			gestionarPeticionFallida();

	}

	/**
	 * Resends a round result that was saved but not confirmed, then loads the game; with nothing
	 * stored it just loads the game. Also called from the end-of-round callback when the server
	 * rejected the result.
	 */
	public void gestionarPeticionFallida(){
		try {
			// The request file is keyed by the game id as a string.
			if(FicheroPeticionesTresRaya.existePeticion(String.valueOf(datosTresRaya.getIdPartida()), this)){
				
				datosTresRaya.setTuturno(false);
				// From here the stored request replaces the game data, so the round result sent
				// below is the saved one, not the current board.
				datosTresRaya = FicheroPeticionesTresRaya.getPeticion(String.valueOf(datosTresRaya.getIdPartida()), this);
				HacerPeticion hacerPeticion = new HacerPeticion();

				//escuchamos la respuesta del servidor
				hacerPeticion
				.setListener(new OnRespuestaServidorListener() {

					@Override
					public void onRepuestaServidor(RespuestaServidor datos) {
						if (datos.isCorrecto()) {
							try {

								// Both files are removed only after the server accepts the round,
								// so a failed send keeps them for the next attempt; a failure
								// while deleting is ignored.
								FicheroPeticionesTresRaya.eliminarPeticion(String.valueOf(datosTresRaya.getIdPartida()), PantallaTresRaya.this);
							} catch (Exception e) {
							}
							try {

								FicheroEstadis.eliminarFicheroEstadis(datosTresRaya.getIdPartida(), PantallaTresRaya.this);
							} catch (Exception e) {
							}
							// The board is loaded only on success; on a rejected resend nothing
							// more happens until the next resume.
							obtenerDatosPartida();
						}
					}
				});

				// Attaches the per-category right and wrong counts stored for this game so they
				// travel with the round.
				datosTresRaya.setListaCatAciertosFallos(FicheroEstadis.obtenerFicheroEstadis(datosTresRaya.getIdPartida(), this));

				hacerPeticion.hacerPeticionServidor(
						"mandar_ronda_3r",
						datosTresRaya, this);

			}else{
				// No stored round, so only the current game data is requested.
				obtenerDatosPartida();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * A new intent for this activity starts a fresh datosTresRaya for the given game, so the next
	 * onResume loads that game instead of the old one.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		//las lecturas posteriores de getIntent() (pantalla de vuelta, modo de juego) usan este intent
		setIntent(intent);
		// Cleared so the resume that follows the new intent is not skipped as if an ad had just
		// closed.
		mostrarPubliCompleta = false;
		Bundle datos = intent.getExtras();

		datosTresRaya = new DatosListaJugadas();
		datosTresRaya.setIdUsuario(datos.getString("ID_JUGADOR"));
		datosTresRaya.setIdPartida(datos.getInt("ID_PARTIDA"));
		datosTresRaya.setIdioma(datos.getString("IDIOMA"));
		numPartidasMias = datos.getInt("PARAM_NUM_PARTIDAS_MIAS");

	}

	/**
	 * Leaving the screen mid-round (home key or anything else that stops the activity) ends the
	 * round with the hits counted so far.
	 */
	@Override
	public void onStop() {
		super.onStop();

		//si ha pulsado home durante la ronda se guarda la peticion
		if(fallarPregPorPulsarHome){

			try {
				fallarPregPorPulsarHome = false;

				// Stores cell boton - 1 and the current aciertos as a pending request;
				// gestionarPeticionFallida sends it on the next resume, so unanswered questions
				// count as failed.
				FicheroPeticionesTresRaya.insertarPeticion(datosTresRaya.getIdPartida(), datosTresRaya.getIdUsuario(), boton - 1, aciertos, this);

				// Removes the question so it cannot be answered after the round was saved; if chat
				// is null the exception is swallowed.
				chat.dismissAllowingStateLoss();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Builds a smart banner and places it in the banner layout; any failure leaves the screen
	 * without an ad.
	 */
	private void ponerPublicidad() {
		try {
			adView = new AdView(this);
			adView.setAdUnitId("YOUR_AD_UNIT_ID");
			adView.setAdSize(AdSize.SMART_BANNER);
			LinearLayout layout = (LinearLayout) findViewById(R.id.pant_tres_raya_publi_banner);
			layout.addView(adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			
		} catch (Exception e) {
		
		}
	}
	
	/**
	 * Wires the fixed buttons, applies the colour theme and binds the nine cells to
	 * iniciarRondaPreguntas with their 1 to 9 number.
	 */
	private void gestionarPantalla() {

		final ImageView botonVolver = (ImageView) findViewById(R.id.pant_tres_raya_volver);
		botonVolver.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				onBackPressed();
			}
		});

		final ImageView botonADD = (ImageView) findViewById(R.id.pant_tres_raya_add_amigo);
		botonADD.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Asks for confirmation first; only onConfirmado sends the request.
				TrivialConfirmDialog trivialConfirmDialog = TrivialConfirmDialog.newInstance(5,getString(R.string.desea_aniadir_amigo), "");
				trivialConfirmDialog.setOnConfirmarListener(new OnConfirmarListener() {

					@Override
					public void onRechazado() {
					}

					@Override
					public void onConfirmado() {
						try {
							mTrivialProgressDialog.show(fm, getString(R.string.buscando));
							HacerPeticion hacerPeticionServidor = new HacerPeticion();
							hacerPeticionServidor.setListener(new OnRespuestaServidorListener() {

								@Override
								public void onRepuestaServidor(RespuestaServidor respuesta) {

									mTrivialProgressDialog.dismissAllowingStateLoss();

									if (respuesta.isCorrecto()) {
										TrivialAlertDialog trivialAlertDialog = TrivialAlertDialog.newInstance(16, getString(R.string.amigo_añadido_correctamente));
										trivialAlertDialog.show(fm, "error");
									}
								}
							});
							// The request pairs the player id with the rival id, which is turned
							// into a String by appending an empty string.
							Usuario usuario = new Usuario();
							usuario.setIdUsuario(datosTresRaya.getIdUsuario());
							usuario.setIdNuevoAmigo(datosTresRaya.getIdJugador2()+"");
							hacerPeticionServidor.hacerPeticionServidor("nuevo_amigo", usuario, PantallaTresRaya.this);
						} catch (Exception e) {
							mTrivialProgressDialog.dismissAllowingStateLoss();
							TrivialAlertDialog.newInstance(1, e
									.getMessage()).show(fm, "error");
						}
					}

				});
				trivialConfirmDialog.show(fm, "confirmar");

			}
		});

		// Refresh reuses onResume, so it also resends any pending round before reloading the
		// board.
		final ImageView botonRefrescar = (ImageView) findViewById(R.id.pant_tres_raya_reload);
		botonRefrescar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				onResume();
				
			}
		});

		// colores_interfaz equal to 2 selects the light drawables; every other value, including
		// the default 0, selects the standard ones.
		final ImageView botonChat = (ImageView) findViewById(R.id.pant_tres_raya_chat);
		
		//ponemos nuevos colores
		if (prefs.getInt("colores_interfaz", 0) == 2) {
			((LinearLayout) findViewById(R.id.fondo_tres_raya)).setBackgroundResource(R.drawable.fondo_tablero_claro);
			((LinearLayout) findViewById(R.id.botones_abajo)).setBackgroundResource(R.drawable.fondo_tablero_botones_claro);
			botonVolver.setImageResource(R.drawable.bt_juego_volver_claro);
			botonChat.setImageResource(R.drawable.bt_juego_chat_off_claro);
			((ImageView) findViewById(R.id.pant_tres_raya_chat_verde)).setImageResource(R.drawable.bt_juego_chat_on_claro);
			botonADD.setImageResource(R.drawable.bt_juego_add_claro);
			botonRefrescar.setImageResource(R.drawable.bt_juego_refresh_claro);
		} else {
			((LinearLayout) findViewById(R.id.fondo_tres_raya)).setBackgroundResource(R.drawable.fondo_tablero);
			((LinearLayout) findViewById(R.id.botones_abajo)).setBackgroundResource(R.drawable.fondo_tablero_botones);
			botonVolver.setImageResource(R.drawable.bt_juego_volver);
			botonChat.setImageResource(R.drawable.bt_juego_chat_off);
			((ImageView) findViewById(R.id.pant_tres_raya_chat_verde)).setImageResource(R.drawable.bt_juego_chat_on);
			botonADD.setImageResource(R.drawable.bt_juego_add);
			botonRefrescar.setImageResource(R.drawable.bt_juego_refresh);
		}

		//ponemos el chat
		if (prefs.getInt("ocultar_chat", 0) == 0) {
			// With ocultar_chat at its default 0 the grey chat button opens the chat screen;
			// gestionarChat may later swap it for the green one.
			botonChat.setVisibility(View.VISIBLE);
			botonChat.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent iChat = new Intent(PantallaTresRaya.this, PantallaChat.class);
					iChat.putExtra("ID_JUGADOR", datosTresRaya.getIdUsuario());
					iChat.putExtra("ID_JUGADOR_2", datosTresRaya.getIdJugador2() + "");
					iChat.putExtra("ID_PARTIDA", datosTresRaya.getIdPartida());
					iChat.putExtra("PANT_PRINCIPAL", 3);

					startActivity(iChat);
				}
			});
		} else {
			// Hiding the parent too removes the whole chat area, not only the icon.
			botonChat.setVisibility(View.GONE);
			((View) botonChat.getParent()).setVisibility(View.GONE);
		}

		((ImageView) findViewById(R.id.casilla_1)).setOnClickListener(new OnClickListener() {
			// Each cell passes its on-screen number, 1 to 9, which iniciarRondaPreguntas turns
			// into a list index by subtracting one.
			@Override
			public void onClick(View v) {

				iniciarRondaPreguntas(1);
			}
		});

		((ImageView) findViewById(R.id.casilla_2)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				iniciarRondaPreguntas(2);
			}
		});

		((ImageView) findViewById(R.id.casilla_3)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				iniciarRondaPreguntas(3);
			}
		});

		((ImageView) findViewById(R.id.casilla_4)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				iniciarRondaPreguntas(4);
			}
		});

		((ImageView) findViewById(R.id.casilla_5)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				iniciarRondaPreguntas(5);
			}
		});

		((ImageView) findViewById(R.id.casilla_6)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				iniciarRondaPreguntas(6);
			}
		});

		((ImageView) findViewById(R.id.casilla_7)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				iniciarRondaPreguntas(7);
			}
		});

		((ImageView) findViewById(R.id.casilla_8)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				iniciarRondaPreguntas(8);
			}
		});

		((ImageView) findViewById(R.id.casilla_9)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				iniciarRondaPreguntas(9);
			}
		});

	}

	/**
	 * Requests info_partida_3r for the current game and redraws the board when the answer is
	 * correct; errors are ignored without a message.
	 */
	private void obtenerDatosPartida() {

		// mostrar barra cargando
		try {

			// A new progress dialog instance is created on every load so one already dismissed is
			// not shown again.
			mTrivialProgressDialog = TrivialProgressDialog.newInstance(getString(R.string.buscando___));

			mTrivialProgressDialog.show(fm, "cargando");

			HacerPeticion hacerPeticionServidor = new HacerPeticion();
			hacerPeticionServidor.setListener(new OnRespuestaServidorListener() {
				@Override
				public void onRepuestaServidor(RespuestaServidor respuesta) {

					mTrivialProgressDialog.dismissAllowingStateLoss();
					// Unlike the other callbacks, a null response is checked here; a failed load
					// only hides the progress dialog.
					if (respuesta != null && respuesta.isCorrecto()) {
						ponerDatosPartida();
					}
				}
			});
			hacerPeticionServidor.hacerPeticionServidor(
					"info_partida_3r", datosTresRaya,
					this);
			
			//limpiamos notificaciones
			if (prefs.getInt("agru_notificar", 1) == 1) {
				// agru_notificar equal to 1, the default, calls quitarNotificaciones with 0; any
				// other value passes this game's id.
				Utilidades.quitarNotificaciones(PantallaTresRaya.this, 0);
			} else {
				Utilidades.quitarNotificaciones(PantallaTresRaya.this, datosTresRaya.getIdPartida());
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Starts a round on a cell only when it is the player's turn and getEstado() is 1; other
	 * states ignore the tap unless it is not the player's turn, which shows an alert.
	 */
	private void iniciarRondaPreguntas(int casilla) {

		//si es mi turno
		if(datosTresRaya.getTuturno() && datosTresRaya.getEstado() == 1){

			//si tiene dueño y 5 aciertos ni toco
			if(!datosTresRaya.getCasillas3R().get(casilla - 1).getIdUsuario().equals("0")){
				// A cell owned by another player is only closed once it has 5 hits; with fewer it
				// can still be played.
				if(datosTresRaya.getCasillas3R().get(casilla - 1).getAciertos() == 5){
					return;

				}
			}

			//si es mia del todo ni toco
			if(datosTresRaya.getCasillas3R().get(casilla - 1).getIdUsuario().equals(datosTresRaya.getIdUsuario())){
				// Owner id equal to the player's own id means the cell is already his, so a round
				// there is pointless; an id of "0" means no owner.
				return;
			}

			// Marks the round as running; onStop uses this to save a result and hacerPregunta
			// refuses to show a question while it is false.
			fallarPregPorPulsarHome = true;
			numPreg = 0;
			aciertos = 0;

			//todas las categorías
			if(casilla == 5){
				esTodasCat = true;
				// nextInt() % 7 lies in -6..6, so after + 1 and abs the start category is 0..7;
				// for example -6 gives abs(-5) = 5, and 0 is turned into 1 by hacerPregunta.
				categoria =  Math.abs(new Random().nextInt() % 7 + 1);

			}else{
				esTodasCat = false;
				// Every other cell plays all its questions in the category stored for that cell.
				categoria =  datosTresRaya.getCasillas3R().get(casilla - 1).getCategoria();
			}

			// Kept 1-based; converted to an index only when the round result is stored or sent.
			boton = casilla;

			hacerPregunta(categoria);
		}

		// Also reached after a round starts, but then the turn flag is true and no alert appears.
		if(!datosTresRaya.getTuturno()){
			TrivialAlertDialog.newInstance(
					1, getString(R.string.le_toca_jugar)).show(fm, "error");

		}
	}

	/**
	 * Shows one question of the given category and chains the rest of the round through the answer
	 * callbacks; each call asks for one question, so the round proceeds one recursive step per
	 * answer.
	 */
	private void hacerPregunta(int categoria) {

		// Category 0 can come from the random start of the centre cell and is played as category
		// 1.
		if(categoria == 0){
			categoria++;
		}

		try {

			// False means no stored question could be read; when the store was empty,
			// obtenerGrupoPreguntas calls hacerPregunta again after the download, so the round
			// resumes from there.
			if(getPreguntaCategoria(categoria, false)) {

				// A round saved by onStop has cleared this flag, so a question arriving late from
				// the download is not shown.
				if(fallarPregPorPulsarHome){

					//se pone la pregunta
					chat = Chateo.newInstance(pregunta.getPregunta(), pregunta.getRes1(),
							pregunta.getRes2(), pregunta.getRes3(),
							pregunta.getRes4(), pregunta.getCorrecta());

					// Copy of the category for the anonymous listener, which also uses it to
					// choose the next category.
					final int categoriaTmp = categoria;
					chat.setOnRespuestaListener(new OnRespuestaListener() {

						@Override
						public void onRepuestaPulsada0() {
							// This callback records neither a hit nor a stat; it only moves the
							// round on, so it counts as a miss in the score.
							hacerDespues();
						}

						@Override
						public void onRepuestaPulsada1() {

							// The four answer callbacks repeat one pattern: compare the option
							// number with getCorrecta(), write a hit or miss to the stats file,
							// count a hit in aciertos, then call hacerDespues.
							if (1 == pregunta.getCorrecta()) {

								try {

									// Stats are stored by category index categoriaTmp - 1, so
									// categories 1..7 map to 0..6; a failed write does not stop
									// the round.
									FicheroEstadis.insertarAciertoFallo(true, datosTresRaya.getIdPartida(), categoriaTmp - 1, PantallaTresRaya.this);
								} catch (Exception e) {
								}

								aciertos++;
							} else {
								try {

									FicheroEstadis.insertarAciertoFallo(false, datosTresRaya.getIdPartida(), categoriaTmp - 1, PantallaTresRaya.this);
								} catch (Exception e) {
								}
							}

							hacerDespues();
						}

						@Override
						public void onRepuestaPulsada2() {

							if (2 == pregunta.getCorrecta()) {
								try {

									FicheroEstadis.insertarAciertoFallo(true, datosTresRaya.getIdPartida(), categoriaTmp - 1, PantallaTresRaya.this);
								} catch (Exception e) {
								}

								aciertos++;
							} else {
								try {

									FicheroEstadis.insertarAciertoFallo(false, datosTresRaya.getIdPartida(), categoriaTmp - 1, PantallaTresRaya.this);
								} catch (Exception e) {
								}
							}

							hacerDespues();
						}

						@Override
						public void onRepuestaPulsada3() {

							if (3 == pregunta.getCorrecta()) {
								try {

									FicheroEstadis.insertarAciertoFallo(true, datosTresRaya.getIdPartida(), categoriaTmp - 1, PantallaTresRaya.this);
								} catch (Exception e) {
								}

								aciertos++;
							} else {
								try {

									FicheroEstadis.insertarAciertoFallo(false, datosTresRaya.getIdPartida(), categoriaTmp - 1, PantallaTresRaya.this);
								} catch (Exception e) {
								}
							}

							hacerDespues();
						}

						@Override
						public void onRepuestaPulsada4() {
							if (4 == pregunta.getCorrecta()) {
								try {

									FicheroEstadis.insertarAciertoFallo(true, datosTresRaya.getIdPartida(), categoriaTmp - 1, PantallaTresRaya.this);
								} catch (Exception e) {
								}

								aciertos++;
							} else {
								try {

									FicheroEstadis.insertarAciertoFallo(false, datosTresRaya.getIdPartida(), categoriaTmp - 1, PantallaTresRaya.this);
								} catch (Exception e) {
								}
							}

							hacerDespues();
						}

						// Decides what follows an answer: another question while numPreg is below
						// TOTAL_PREG, otherwise the end of the round and sending of the result.
						private void hacerDespues() {

							int categoriaSiguientePregunta = 1;
							// With TOTAL_PREG 4, answers given at numPreg 0, 1, 2 and 3 each lead
							// to a new question, and the answer given at 4 ends the round after
							// five questions.
							if(numPreg < TOTAL_PREG){

								numPreg++;

								// In the centre cell each question moves to another category: 1 to
								// 6, 6 to 2, 2 to 4, 4 to 5, 5 to 3, 3 to 7, and 7 falls through
								// to the default 1.
								if(esTodasCat){

									// en la casilla de todas las categorias se pasa a la siguiente categoria
									switch (categoriaTmp) {
									// For example a round starting at 3 asks categories 3, 7, 1, 6
									// and 2.
									case 1:
										categoriaSiguientePregunta = 6;
										break;
									case 2:
										categoriaSiguientePregunta = 4;
										break;
									case 3:
										categoriaSiguientePregunta = 7;
										break;
									case 4:
										categoriaSiguientePregunta = 5;
										break;
									case 5:
										categoriaSiguientePregunta = 3;
										break;
									case 6:
										categoriaSiguientePregunta = 2;
										break;
									}

									// Recursion happens from the dialog callback, so each step
									// waits for the player's answer.
									hacerPregunta(categoriaSiguientePregunta);

								}else{
									hacerPregunta(categoriaTmp);
								}

							}else{

								//publi completa
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
									// Set before the ad so the resume that follows it does not
									// reload or resend anything.
									mostrarPubliCompleta = true;
									Utilidades.gestionarPublicidadCompleta(PantallaTresRaya.this);
								}

								try {
									//mandamos puntuación
									mTrivialProgressDialog = TrivialProgressDialog.newInstance(getString(R.string.buscando___));

									mTrivialProgressDialog.show(fm, "cargando");

									// The round is sent with the result stored as a pending
									// request first, so a crash or failure before the answer
									// leaves it for gestionarPeticionFallida.
									final HacerPeticion hacerPeticion = new HacerPeticion();

									//escuchamos la respuesta del servidor
									hacerPeticion
									.setListener(new OnRespuestaServidorListener() {

										@Override
										public void onRepuestaServidor(RespuestaServidor datos) {

											// Any server answer ends the round as far as onStop is
											// concerned, so the result is not saved twice.
											fallarPregPorPulsarHome=false;

											try {
												mTrivialProgressDialog.dismissAllowingStateLoss();
											} catch (Exception e) {
											}

											//si no ha ido bien
											if(!datos.isCorrecto()){

												//hacer peticion si hay peticion
												try {
													// A rejected round is retried from the stored
													// request, which also reloads the board if the retry
													// succeeds.
													gestionarPeticionFallida();
												} catch (Exception e) {
												}
											}

											//si ha ido bien
											else{

												// The board is redrawn from datosTresRaya after the
												// round was accepted.
												ponerDatosPartida();

												//BORRAMOS PETICION SI LA HAY
												try {

													// Removing the pending request and the stats only
													// after success keeps them for a retry otherwise.
													FicheroPeticionesTresRaya.eliminarPeticion(String.valueOf(datosTresRaya.getIdPartida()), PantallaTresRaya.this);
												} catch (Exception e) {
												}
												try {

													FicheroEstadis.eliminarFicheroEstadis(datosTresRaya.getIdPartida(), PantallaTresRaya.this);
												} catch (Exception e) {
												}

											}

										}
									});

									// The request carries the hits of this round, the cell as a
									// 0-based index and the stats collected while answering.
									datosTresRaya.setAciertos(aciertos);
									datosTresRaya.setCasilla(boton - 1);
									datosTresRaya.setListaCatAciertosFallos(FicheroEstadis.obtenerFicheroEstadis(datosTresRaya.getIdPartida(), PantallaTresRaya.this) );

									// Stored before sending; the same values are written by onStop
									// when the player leaves mid-round.
									FicheroPeticionesTresRaya.insertarPeticion(datosTresRaya.getIdPartida(), datosTresRaya.getIdUsuario(), boton - 1, aciertos, PantallaTresRaya.this);
									//la mandamos
									hacerPeticion.hacerPeticionServidor("mandar_ronda_3r", datosTresRaya, PantallaTresRaya.this);

								} catch (Exception e) {
								}

							}
						}

					});
					//se muestra la pregunta
					chat.show(fm, "pregunta");
				}
			}

		} catch (Exception e) {
			// Any failure while setting up a question is shown to the player as an alert with the
			// exception message.
			mTrivialProgressDialog.dismissAllowingStateLoss();
			TrivialAlertDialog.newInstance(
					1, e.getMessage()).show(fm, "error");
		}
	}

	/**
	 * Maps a category number to its cell icon: 0 for none, 1 to 7 one colour each, 8 for all
	 * categories; other values leave the image unchanged.
	 */
	private void ponerIconoCat(ImageView iv, int categoria){

		switch (categoria) {
		case 0:
			iv.setImageResource(R.drawable.bt_ico_tres_raya_0);
			break;
		case 1:
			iv.setImageResource(R.drawable.bt_ico_tres_raya_azul);
			break;
		case 2:
			iv.setImageResource(R.drawable.bt_ico_tres_raya_rosa);
			break;
		case 3:
			iv.setImageResource(R.drawable.bt_ico_tres_raya_amarillo);
			break;
		case 4:
			iv.setImageResource(R.drawable.bt_ico_tres_raya_marron);
			break;
		case 5:
			iv.setImageResource(R.drawable.bt_ico_tres_raya_verde);
			break;
		case 6:
			iv.setImageResource(R.drawable.bt_ico_tres_raya_naranja);
			break;
		case 7:
			iv.setImageResource(R.drawable.bt_ico_tres_raya_rojo);
			break;
		case 8:
			iv.setImageResource(R.drawable.bt_ico_tres_raya_todo);
			break;

		}
	}

	/**
	 * Swaps the grey chat button for the green one when getChat() is 1, which also gets a click
	 * handler here; the grey one keeps the handler set in gestionarPantalla.
	 */
	private void gestionarChat(){

		final ImageView botonChat = (ImageView) findViewById(R.id.pant_tres_raya_chat);
		final ImageView botonChatVerde = (ImageView) findViewById(R.id.pant_tres_raya_chat_verde);
		if (prefs.getInt("ocultar_chat", 0) == 0) {
			// Any getChat() value other than 1 shows the grey button.
			if (datosTresRaya.getChat() == 1) {
	
				botonChatVerde.setVisibility(View.VISIBLE);
				botonChat.setVisibility(View.GONE);
	
				botonChatVerde
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
	
						Intent iChat = new Intent(
								PantallaTresRaya.this,
								PantallaChat.class);
						iChat.putExtra(
								"ID_JUGADOR",
								datosTresRaya.getIdUsuario());
						iChat.putExtra(
								"ID_JUGADOR_2", 
								datosTresRaya.getIdJugador2() + "");
						iChat.putExtra(
								"ID_PARTIDA",
								datosTresRaya.getIdPartida());
						iChat.putExtra(
								"PANT_PRINCIPAL",
								3);
	
						startActivity(iChat);
					}
				});
			} else {
				botonChatVerde.setVisibility(View.GONE);
				botonChat.setVisibility(View.VISIBLE);
			}
		} else {
			botonChatVerde.setVisibility(View.GONE);
			botonChat.setVisibility(View.GONE);
			((View) botonChat.getParent()).setVisibility(View.GONE);
		}

	}

	//si return true conseguida y en pregunta o en fichero, si false mal
	private boolean getPreguntaCategoria(int categoria,boolean esPrimeraVez) {

		// Returns true only when a question was read into pregunta; any exception makes it false.
		boolean conseguida = false;

		try {
			//mirar si hay preguntas de esa categoria (num)
			int numPreg = FicheroPreguntas.comprobarNumeroPreguntas(
					categoria, this, datosTresRaya.getIdioma());

			// si hay menos de 10 preguntas
			//pedir al servidor el grupo de preguntas
			if (numPreg < 10) {
				// Fewer than 10 stored questions start a download in the background; the current
				// question is still taken from the store unless it is empty.
				obtenerGrupoPreguntas(categoria, numPreg, esPrimeraVez);
				//si no habia preguntas cortar
				if (numPreg == 0) {
					// With an empty store the question cannot be shown now; the download callback
					// continues the round.
					return false;
				}
			}

			//llamar al fichero para obtener la siguiente pregunta de esa categoria
			pregunta = FicheroPreguntas.getPregunta(categoria, this, datosTresRaya.getIdioma());

			// Reached only after getPregunta returned, so pregunta now holds the question to show.
			conseguida = true;

		} catch (Exception e) {
		}

		return conseguida;

	}

	/**
	 * Asks the server for a group of questions in one category and language and saves them to the
	 * question store; numPreguntas is how many were stored before the call.
	 */
	private void obtenerGrupoPreguntas(final int categoria, final int numPreguntas, final boolean esPrimeraVez) {

		try {

			// A progress dialog is shown only when the player is waiting, that is when there were
			// no questions at all.
			if(numPreguntas == 0){
				mTrivialProgressDialog.show(fm, "cargando");
			}

			final GrupoPreguntas preguntas = new GrupoPreguntas();
			preguntas.setIdUsuario(datosTresRaya.getIdUsuario());

			preguntas.setIdioma(datosTresRaya.getIdioma());

			preguntas.setCategoria(categoria);

			final HacerPeticion hacerPeticion = new HacerPeticion();
			hacerPeticion
			.setListener(new OnRespuestaServidorListener() {

				@Override
				public void onRepuestaServidor(RespuestaServidor datos) {

					// The dismiss matches the show above, so both depend on numPreguntas being 0.
					if(numPreguntas == 0){
						mTrivialProgressDialog.dismissAllowingStateLoss();
					}

					if (datos.isCorrecto()) {

						try {

							//si no es error se guarda todo
							if(!datos.getMensaje().equals(getString(R.string.error_grupo_preguntas))){

								// insertar en fichero .xml
								FicheroPreguntas.insertarPreguntas(preguntas,
										PantallaTresRaya.this, datosTresRaya.getIdioma());

								// continuar con la pregunta si no habia preguntas
								if(numPreguntas == 0 && !esPrimeraVez){

									// Resumes the round that was waiting for questions;
									// esPrimeraVez true skips this so a download never shows a
									// question by itself.
									hacerPregunta(categoria);
								}
							}else{
								// Errors are shown only when the player was waiting; a background
								// top-up fails silently.
								if(numPreguntas == 0){
									TrivialAlertDialog.newInstance(1, datos
											.getMensaje()).show(fm, "error");
								}
							}

						} catch (Exception e) {
						}
					}else{
						if(numPreguntas == 0){
							TrivialAlertDialog.newInstance(1, datos
									.getMensaje()).show(fm, "error");
						}
					}
				}
			});

			hacerPeticion.hacerPeticionServidor(
					"dame_grupo_preguntas", preguntas,
					this);

		} catch (Exception e) {
		}
	}

	/**
	 * Redraws the whole board from datosTresRaya: chat button, cell icons, hit counts, owners,
	 * markers, rival name, turn header and the end-of-game dialog; it expects nine entries in
	 * getCasillas3R.
	 */
	private void ponerDatosPartida() {

		//poner chat
		gestionarChat();
		
		//poner iconos
		ponerIconoCat((ImageView) findViewById(R.id.casilla_1), datosTresRaya
				.getCasillas3R().get(0).getCategoria());
		// Cell views are matched to list entries by position, cell N showing entry N - 1.
		ponerIconoCat((ImageView) findViewById(R.id.casilla_2), datosTresRaya
				.getCasillas3R().get(1).getCategoria());
		ponerIconoCat((ImageView) findViewById(R.id.casilla_3), datosTresRaya
				.getCasillas3R().get(2).getCategoria());
		ponerIconoCat((ImageView) findViewById(R.id.casilla_4), datosTresRaya
				.getCasillas3R().get(3).getCategoria());
		ponerIconoCat((ImageView) findViewById(R.id.casilla_5), datosTresRaya
				.getCasillas3R().get(4).getCategoria());
		ponerIconoCat((ImageView) findViewById(R.id.casilla_6), datosTresRaya
				.getCasillas3R().get(5).getCategoria());
		ponerIconoCat((ImageView) findViewById(R.id.casilla_7), datosTresRaya
				.getCasillas3R().get(6).getCategoria());
		ponerIconoCat((ImageView) findViewById(R.id.casilla_8), datosTresRaya
				.getCasillas3R().get(7).getCategoria());
		ponerIconoCat((ImageView) findViewById(R.id.casilla_9), datosTresRaya
				.getCasillas3R().get(8).getCategoria());

		// Per-cell views are looked up by name, casilla_N_preg_acertadas, casilla_N_boton and
		// icono_N with N from 1 to 9, so renaming a layout id breaks this loop.
		for(int i=0; i< 9; i++){

			try {
				//poner numPreguntas acertadas
				String stringIdAciertas = "casilla_" + (i+1) + "_preg_acertadas";
				// Each cell has its own try, so a missing view only skips that cell.
				int idAciertas = getResources().getIdentifier(stringIdAciertas, "id", getPackageName());
				TextView textViewAciertas = (TextView) findViewById(idAciertas);
				textViewAciertas.setText(datosTresRaya.getCasillas3R().get(i).getAciertos()+"");

				//poner circular boton
				String stringIdBoton = "casilla_" + (i+1) + "_boton";
				int idBoton = getResources().getIdentifier(stringIdBoton, "id", getPackageName());
				ImageView imageViewBoton = (ImageView) findViewById(idBoton);
				String idUsuario = datosTresRaya.getCasillas3R().get(i).getIdUsuario();
				// Owner "0" shows an empty mark; the player's own id, compared ignoring case,
				// shows one mark and any other id the rival mark.
				if(!idUsuario.equals("0")){

					if(idUsuario.equalsIgnoreCase(datosTresRaya.getIdUsuario())){
						imageViewBoton.setImageResource(R.drawable.bt_ico_tres_raya_1);
					}else{
						imageViewBoton.setImageResource(R.drawable.bt_ico_tres_raya_2);
					}
				}else{
					imageViewBoton.setImageResource(R.drawable.bt_ico_tres_raya_0);
				}

				//poner iconos
				String stringIdIcono = "icono_" + (i+1);
				int idIcono = getResources().getIdentifier(stringIdIcono, "id", getPackageName());
				ImageView imageViewIcono = (ImageView) findViewById(idIcono);
				// Marker 0 hides the icon; 1, 2 and 3 pick an image, and any other non-zero value
				// shows the view without setting one.
				if(datosTresRaya.getCasillas3R().get(i).getIcono() != 0){
					imageViewIcono.setVisibility(View.VISIBLE);
					if(datosTresRaya.getCasillas3R().get(i).getIcono() == 1){
						imageViewIcono.setImageResource(R.drawable.ico_tres_raya_conseguido);
					}
					if(datosTresRaya.getCasillas3R().get(i).getIcono() == 2){
						imageViewIcono.setImageResource(R.drawable.ico_tres_raya_noconseguido);
					}
					if(datosTresRaya.getCasillas3R().get(i).getIcono() == 3){
						imageViewIcono.setImageResource(R.drawable.ico_tres_raya_cambiodecolor);

						//alerta de que nos han robado un punto si es mi turno
						if(datosTresRaya.getTuturno()){
							// The stolen-cell alert appears only when it is the player's turn and
							// getEstado() is 1.
							if(datosTresRaya.getEstado() == 1){
								TrivialAlertDialog.newInstance(2,
										getString(R.string.robado_casilla)).show(fm, "error");
							}
						}
					}
				}else{

					imageViewIcono.setVisibility(View.GONE);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		//poner nombre jugador2
		TextView nombreJugador = (TextView) findViewById(R.id.nombre_jugador2);
		// Header colour shows whose turn it is.
		nombreJugador.setText(datosTresRaya.getJugador2());

		//poner background Cabecera
		LinearLayout cabecera = (LinearLayout) findViewById(R.id.cabecera_tres_raya);
		// The turn flag picks one of two header backgrounds.
		if (datosTresRaya.getTuturno()) {
			cabecera.setBackgroundResource(R.drawable.cabecera_fondo_tres_raya_turno_mio);
		} else {
			cabecera.setBackgroundResource(R.drawable.cabecera_fondo_tres_raya_turno_el);
		}

		//poner alerta si ha terminado
		String mensaje = null;
		// States 2, 3 and 4 each set a closing message; any other state leaves mensaje null and no
		// end-of-game dialog is built.
		if (datosTresRaya.getEstado() == 2){
			if(datosTresRaya.getIdUsuario().equals(datosTresRaya.getGanador())){//ganador?
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					mostrarPubliCompleta = true;
					Utilidades.gestionarPublicidadCompleta(PantallaTresRaya.this);
				}

				mensaje = getString(R.string.ganado);
			}else if(datosTresRaya.getGanador().equals(datosTresRaya.getIdJugador2() + "")){
				mensaje = getString(R.string.perdido);
			}else{
				mensaje = getString(R.string.partida_terminada);
			}
		}else if(datosTresRaya.getEstado() == 3){

			if(datosTresRaya.getIdUsuario().equals(datosTresRaya.getGanador())){
				mensaje = getString(R.string.rival_rendido);

			}else if(datosTresRaya.getGanador().equals(datosTresRaya.getIdJugador2() + "")){
				mensaje = getString(R.string.tu_rendido);
			}else{
				mensaje = getString(R.string.partida_terminada);
			}

		}else if(datosTresRaya.getEstado() == 4){
			// State 4 has one message whoever the winner is.
			mensaje = getString(R.string.partida_caducada);
		}

		//si ha terminado ofrecer volver a jugar
		if (mensaje != null) {

			//si no tengo 3 partidas y no hay demasiadas con el mismo rival

			if (numPartidasMias < 3) {

				// A rematch is offered only with fewer than 3 own games (numPartidasMias), when
				// demasiadasPartidasMismo is false for this rival and puedoCancelarPartida returns
				// less than 2.
				if(!Utilidades.demasiadasPartidasMismo(datosTresRaya.getJugador2() + "", this)){

					// All three checks must pass; otherwise the game ends with no dialog at all.
					if(Utilidades.puedoCancelarPartida(this) < 2){

						String mensajeFinal = mensaje + "\n" + String.format(getString(R.string.volver_jugar), datosTresRaya.getJugador2());

						// The winner id picks sound and dialog: the player's own id plays the star
						// sound, the rival id the fail sound, and any other winner gets a neutral
						// dialog with no sound.
						if (datosTresRaya.getIdUsuario().equals(datosTresRaya.getGanador())) {
							ponerSonidoAciertoEstrella();
							nuevaPartidaTrivialConfirmDialog = TrivialConfirmDialog.newInstance(10, mensajeFinal, "", true, true);
						}else if(datosTresRaya.getGanador().equals(datosTresRaya.getIdJugador2() + "")){
							ponerSonidoFallo();
							nuevaPartidaTrivialConfirmDialog = TrivialConfirmDialog.newInstance(11, mensajeFinal, "", false, false);
						}else{
							nuevaPartidaTrivialConfirmDialog = TrivialConfirmDialog.newInstance(12, mensajeFinal, "", false, false);
						}

						// Accepting sends crear_partida_3r and, when the server confirms, goes
						// back to the previous list screen.
						nuevaPartidaTrivialConfirmDialog.setOnConfirmarListener(new OnConfirmarListener() {

							@Override
							public void onRechazado() {
							}

							@Override
							public void onConfirmado() {
								try {

									HacerPeticion hacerPeticionServidor = new HacerPeticion();
									hacerPeticionServidor.setListener(new OnRespuestaServidorListener() {
										@Override
										public void onRepuestaServidor(RespuestaServidor respuesta) {

											mTrivialProgressDialog.dismissAllowingStateLoss();

											if (respuesta.isCorrecto()) {

												TrivialAlertDialog trivialAlertDialog = TrivialAlertDialog

														.newInstance(
																3,
																getString(R.string.creado_partida));

												trivialAlertDialog.setOnAlertListener(new OnAlertListener() {
													@Override
													public void onAlert() {
														onBackPressed();
													}
												});
												trivialAlertDialog.show(fm,"error");
											}
										}
									});

									// The new game copies the player data from datosTresRaya and
									// reuses its language.
									Usuario usu = new Usuario(datosTresRaya);
									usu.setIdJugador2(datosTresRaya.getIdJugador2()+ "");
									usu.setIdioma(datosTresRaya.getIdioma());

									//ponemos modoJuego del intent
									usu.setModoJuego(getIntent().getExtras().getString("modo_partida"));

									//ponemos la lista de jugadores
									ArrayList<String> jugadores = new ArrayList<String>();
									// The player list is the rival first, then the player.
									jugadores.add(datosTresRaya.getIdJugador2()+ "");
									jugadores.add(usu.getIdUsuario());
									usu.setJugadores(jugadores);
									mTrivialProgressDialog.show(fm, "cargando");

									hacerPeticionServidor.hacerPeticionServidor(
											"crear_partida_3r", usu,
											PantallaTresRaya.this);
								} catch (Exception e) {
									TrivialAlertDialog.newInstance(
											1, e.getMessage())
											.show(fm, "error");
								}

							}
						});

						// Both share buttons use the same title and message text; this one goes
						// through Facebook login, the other through the system share sheet.
						nuevaPartidaTrivialConfirmDialog.setOnClickFacebookButton(new OnClickFacebookButton() {

							@Override
							public void onFacebookButton() {

								String titulo =getString(R.string.caption_fb_partida_ganada);
								String mensaje = String.format(getString(R.string.mens_fb_partida_ganada), datosTresRaya.getJugador2());

								publicarFacebook(titulo, mensaje, "http://www.quizgame.example/img/medalla_ganar_partida.png");
							}
						});
						
						// postearFB only sends the message text.
						nuevaPartidaTrivialConfirmDialog.setOnClickCompartirButton(new OnClickFacebookButton() {

							@Override
							public void onFacebookButton() {

								String titulo =getString(R.string.caption_fb_partida_ganada);
								String mensaje = String.format(getString(R.string.mens_fb_partida_ganada), datosTresRaya.getJugador2());

								postearFB(titulo, mensaje, "http://www.quizgame.example/img/medalla_ganar_partida.png");
							}
						});

						nuevaPartidaTrivialConfirmDialog.show(fm,"fin_partida");
					}
				}

			}
		}
	}

	/**
	 * Comparte el mensaje con un intent de envio de texto
	 */
	public void postearFB(String caption,String mensaje,String foto) {
		
		// caption and foto are not used; only mensaje is put into the plain-text share intent.
		Intent sharingIntent = new Intent();
		sharingIntent.setAction(Intent.ACTION_SEND);
		sharingIntent.putExtra(Intent.EXTRA_TEXT,mensaje);

		sharingIntent.setType("text/plain");
		startActivity(sharingIntent);//la compartimos

	}

	/**
	 * Publishes through the inherited feed dialog; with no current access token it logs in first
	 * and the listener publishes after login succeeds or publish permissions are granted.
	 */
	public void publicarFacebook(final String caption,final String mensaje,final String foto) {

			setOnFacebookRequest(new OnFacebookRequest() {
	
				@Override
				public void onSuccessLogin() {
	
					publishFeedDialog(caption,mensaje,foto);
	
				}
	
				@Override
				public void onPublishPermisions() {
	
					//vamos a publicar ahora
					publishFeedDialog(caption,mensaje,foto);
				}
	
				@Override
				public void onFailLogin() {
				}
	
				@Override
				public void onListaAmigos(ArrayList<Usuario> listaAmigosFB) {
	
	
				}
			});
	
	
			// hacerLogin is inherited state set before loginFB, which is called without a current
			// token; with a token the dialog opens at once.
			if (AccessToken.getCurrentAccessToken() == null) {
				hacerLogin = true;
				loginFB();
			} else {
				try {
	
					//publicar post
					publishFeedDialog(caption,mensaje,foto);
	
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	/**
	 * Plays only while sonido_juego is 1, the default; the player is created once and reused on
	 * later calls.
	 */
	private void ponerSonidoFallo(){

		if (prefs.getInt("sonido_juego", 1) == 1) {

			try {
				// MediaPlayer.create can fail, and any exception only skips the sound.
				if(sonidoFallo == null){
					sonidoFallo = MediaPlayer.create(this, R.raw.triviados_fallo);
				}
				sonidoFallo.start();
			} catch (Exception e) {
			}
		}
	}

	private void ponerSonidoAciertoEstrella(){

		if (prefs.getInt("sonido_juego", 1) == 1) {

			try {
				if(sonidoAciertoEstrella == null){
					sonidoAciertoEstrella = MediaPlayer.create(this, R.raw.triviados_estrella);
				}
				sonidoAciertoEstrella.start();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Leaving this screen always opens a list screen and finishes this one, so the game screen is
	 * not kept in the back stack.
	 */
	@Override
	public void onBackPressed() {

		super.onBackPressed();


		//aqui tengo que mandar a las pantallas de partidas de donde vengo
		Bundle bundle = this.getIntent().getExtras();

		Intent intent = null;
		// PANT_TERMINADAS true returns to the finished-games list with the player id; otherwise
		// the main screen opens.
		if (bundle != null && bundle.getBoolean("PANT_TERMINADAS")) {
			intent = new Intent(this, PantallaPartidasTerminadas.class);
			intent.putExtra("ID_JUGADOR", bundle.getString("ID_JUGADOR"));
		}else{
			intent = new Intent(this, PantallaPrincipal.class);
		}


		startActivity(intent);
		finish();
	}

	/**
	 * Releases both sound players if created and unbinds the board's drawables.
	 */
	@Override
	protected void onDestroy() {

		super.onDestroy();

		if (sonidoFallo != null)
			sonidoFallo.release();
		if (sonidoAciertoEstrella != null)
			sonidoAciertoEstrella.release();
		Utilidades.unbindDrawables(findViewById(R.id.fondo_tres_raya));
		// An explicit collection request after unbinding the drawables.
		System.gc();
	}

	@Override
	protected void onPause() {
        // The banner is paused before the activity pauses, and resumed again in onResume.
        if (adView != null) {
            adView.pause();
        }
		super.onPause();
	}
}
