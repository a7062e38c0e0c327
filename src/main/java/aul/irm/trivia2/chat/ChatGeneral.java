/*
 * Runs one player's turn on the trivia board screen: it loads the partida from the launch extras
 * or an info_partida request, paints pieces, stars and the chat icon, then steps through the dice
 * roll, the choice of square, the question, the upload of the answer, duels (reto) and the final
 * round (ronda). The host screen forwards its lifecycle to onCreate, onNewIntent, onResume,
 * onPause and onStop, and the game steps after that are driven by dialog and server callbacks that
 * share the fields jugada, datosPartida, reto and ronda. Before the requests that advance the
 * game, guardarPeticion stores the step and its payload under an action code, and eliminarPeticion
 * drops it once the server accepts. After a failure or a load, hayPeticion either offers to replay
 * the stored step through accion or lets gestionarInicio pick the next step from the partida's
 * state. Local files keep the roll, the chosen square, per-category hits and misses, and a cache
 * of questions between visits.
 */
package aul.irm.trivia2.chat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import aul.irm.trivia2.PantallaEstadisPartidaActual;
import aul.irm.trivia2.PantallaTablero;
import aul.irm.trivia2.R;
import aul.irm.trivia2.beans.BaseBean;
import aul.irm.trivia2.beans.PartidaMultijugador;
import aul.irm.trivia2.beans.Usuario;
import aul.irm.trivia2.beans.juego.DatosListaJugadas;
import aul.irm.trivia2.beans.juego.GrupoPreguntas;
import aul.irm.trivia2.beans.juego.Jugada;
import aul.irm.trivia2.beans.juego.Par;
import aul.irm.trivia2.beans.juego.PreguntaReto;
import aul.irm.trivia2.beans.juego.Reto;
import aul.irm.trivia2.beans.juego.RondaFinal;
import aul.irm.trivia2.beans.juego.Tablero;
import aul.irm.trivia2.beans.servidor.PeticionesPendientes;
import aul.irm.trivia2.beans.servidor.RespuestaServidor;
import aul.irm.trivia2.dialogos.OnAlertListener;
import aul.irm.trivia2.dialogos.OnConfirmarListener;
import aul.irm.trivia2.dialogos.OnEstrellitasMultiListener;
import aul.irm.trivia2.dialogos.OnRespuestaListener;
import aul.irm.trivia2.dialogos.TrivialAlertDialog;
import aul.irm.trivia2.dialogos.TrivialConfirmDialog;
import aul.irm.trivia2.dialogos.TrivialEstrellitasMulti;
import aul.irm.trivia2.dialogos.TrivialPreguntasDialog;
import aul.irm.trivia2.dialogos.TrivialProgressDialog;
import aul.irm.trivia2.fb.OnClickFacebookButton;
import aul.irm.trivia2.server.HacerPeticion;
import aul.irm.trivia2.server.OnRespuestaServidorListener;
import aul.irm.trivia2.utils.FicheroCasilla;
import aul.irm.trivia2.utils.FicheroChatMulti;
import aul.irm.trivia2.utils.FicheroEstadis;
import aul.irm.trivia2.utils.FicheroMostrarPubli;
import aul.irm.trivia2.utils.FicheroPeticiones;
import aul.irm.trivia2.utils.FicheroPreguntas;
import aul.irm.trivia2.utils.FicheroTiradas;
import aul.irm.trivia2.utils.PosicionarImgJugadoresTablero;
import aul.irm.trivia2.utils.Utilidades;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Random;

/**
 * Not an Activity: it works through the PantallaTablero passed in for views, strings, intents and
 * sharing, and only runs when the host calls its public lifecycle methods. Every findViewById here
 * expects the host's board layout to be set already, so onCreate has to come after the host's
 * setContentView.
 */
public class ChatGeneral {

	/**
	 * Shows every dialog of this class except the add-friend confirmation, which takes the host's
	 * support FragmentManager at click time.
	 */
	private FragmentManager fm;
	/**
	 * The host screen; views, strings, intents, the back action and the sharing calls all go
	 * through it.
	 */
	private PantallaTablero clase;

	/**
	 * The player sent as payload with nuevo_amigo and partida_usuario. onResume replaces it with a
	 * fresh Usuario holding the launching player's id the first time it reads the extras.
	 */
	private Usuario mUsuario;
	private SharedPreferences prefs;
	private Context ctx;

	/**
	 * Board model: posicionarFicha asks it for the two squares a roll reaches and for each
	 * square's type, which obtenerPregunta turns into a category, a star question, a second roll
	 * or a duel. It is rebuilt on each full resume and on each repaint.
	 */
	private Tablero tablero;
	/**
	 * The partida as this screen knows it: turn, state, winner, duel id, multiplayer flag, squares
	 * and the star arrays of each side. It is built from jugada, filled from the extras and sent
	 * as the info_partida payload; the star arrays are edited in place when stars are won, stolen
	 * or lost.
	 */
	private DatosListaJugadas datosPartida;
	/**
	 * The two destination buttons. When hidden, the first is INVISIBLE and the second GONE, so the
	 * first keeps its space in the layout while the second takes none.
	 */
	private Button btnOpcion1, btnOpcion2;
	/**
	 * Direction arrows, made visible only when both destinations would show the same button
	 * drawable and the buttons could not otherwise be told apart.
	 */
	private ImageView imgFlecha1, imgFlecha2;
	/**
	 * The two squares reachable with the current roll; the button handlers read it at click time,
	 * so it must stay the same between showing the buttons and the tap.
	 */
	private Par posiblesCasillas;
	/**
	 * The question dialog currently on screen, for normal questions, duels and the final round
	 * alike; onStop reaches its countdown through this field.
	 */
	private Chateo chat;
	/**
	 * Source of the dice rolls, reseeded from the clock on every full resume.
	 */
	private Random numRam;

	protected boolean hacerLogin = false;
	/**
	 * One progress dialog reused by most requests: shown just before a request is sent and
	 * dismissed in its reply listener or catch. mandarRespuestasRondaFinal replaces it with a new
	 * instance once a final round has been scored.
	 */
	private TrivialProgressDialog mTrivialProgressDialog;

	/**
	 * The current move. Its user and partida ids key every local file and the pending-request
	 * record, and hayTiradaAnterior or hayPeticion may swap in a stored copy, so the object behind
	 * this field can change between calls.
	 */
	private Jugada jugada = null;
	/**
	 * The duel in progress, kept across its seven questions and its upload; hacerReto builds it
	 * from jugada's duel id when it is null, and gestionarInicio clears it when a new duel id
	 * arrives.
	 */
	private Reto reto = null;
	/**
	 * The final round; null until informarRondaFinal builds it and set back to null only when a
	 * round is lost, so within this object's life a round already started keeps its answers.
	 */
	private RondaFinal ronda = null;

	private TrivialPreguntasDialog mDialogoPregunta;
	/**
	 * The end-of-game dialog, kept so the next full resume can dismiss it before gestionarInicio
	 * shows a fresh one.
	 */
	private TrivialConfirmDialog nuevaPartidaTrivialConfirmDialog = null;

	/**
	 * How many partidas the player has, from the launch extras; the end-state dialog in
	 * gestionarInicio is offered only while it is below 3.
	 */
	private int numPartidasMias;


	/**
	 * Each player is created on its first use and reused for later plays; it stays null while the
	 * sound setting is off.
	 */
	private MediaPlayer sonidoFallo = null;
	private MediaPlayer sonidoAciertoEstrella = null;

	/**
	 * Set just before a full-screen ad is requested. The next onResume only clears it and skips
	 * the reload, so the turn in progress is not rebuilt underneath the ad.
	 */
	private boolean mostrarPubliCompleta;
	/**
	 * Banner ad view; it stays null below Gingerbread, so onResume and onPause check it before
	 * forwarding.
	 */
	private AdView adView;

	/**
	 * False only when the launch extras already carry the full board; onResume then paints from
	 * the extras once and sets it back to true, so later resumes and reloads ask the server.
	 */
	boolean pedirDatosAlServidor = true;
	/**
	 * True while a normal question is on screen and unanswered. onStop then finishes the
	 * question's countdown so leaving the app does not leave the question open; each answer
	 * handler clears it first.
	 */
	boolean fallarPregPorPulsarHome = false;
	/**
	 * Counts toma_jugada replies that were correct but carried an empty message. Each such reply
	 * resends until the count reaches 10; it is reset on success or when giving up.
	 */
	int contMandarRespuesta = 0;
	/**
	 * One-shot hand-off in multiplayer: set once an opponent has been chosen for a duel or a star
	 * steal, then cleared by the method that uses it, so re-entering crearReto or respuestaUsuario
	 * goes ahead instead of asking again.
	 */
	boolean existeJugadorRetadoMulti = false;
	/**
	 * True from the first duel or final-round question until the last one is answered. onResume
	 * does nothing while it is set, so coming back to the screen does not tear down the question
	 * series.
	 */
	boolean estamosEnMedioDelReto = false;
	/**
	 * Retry counters for duel and final-round uploads that got a correct reply with an empty
	 * message; at most 10 sends while a connection exists.
	 */
	private int reenviarReto = 0;
	private int reenviarRonda = 0;

	/**
	 * Only stores references; no view is touched until onCreate.
	 */
	public ChatGeneral(FragmentManager fm, PantallaTablero clase,
			Usuario mUsuario, SharedPreferences prefs, Context ctx) {
		this.fm = fm;
		this.clase = clase;
		this.mUsuario = mUsuario;
		this.prefs = prefs;
		this.ctx = ctx;
		this.numPartidasMias = 0;
	}

	public void onCreate() {
		// Made once here; later shows and dismissals go through this same field.
		mTrivialProgressDialog = TrivialProgressDialog
				.newInstance(clase.getString(R.string.buscando___));

		// Banner ads only on Gingerbread or later; below that adView stays null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			ponerPublicidad();
		// Starts with all fourteen star images hidden, before any partida data is known.
		borrarEstrellitas();
		ponerBotonesMenu();
	}

	/**
	 * Called by the host when it is relaunched with a partida. A fresh jugada and datosPartida are
	 * made from the new extras, holding only user id, partida id and language; because jugada is
	 * then non-null, onResume skips its own extras block. The intent must carry extras, or
	 * getString is called on null.
	 */
	public void onNewIntent(Intent intent) {
		// Cleared so the resume that follows reloads for this partida even if an ad was pending.
		mostrarPubliCompleta = false;
		Bundle extras = intent.getExtras();

		this.jugada = new Jugada();
		this.jugada.setIdUsuario(extras.getString("ID_JUGADOR"));
		this.jugada.setIdPartida(extras.getInt("ID_PARTIDA"));
		this.jugada.setIdioma(extras.getString("IDIOMA"));
		this.datosPartida = new DatosListaJugadas(jugada);
		this.numPartidasMias = extras.getInt("PARAM_NUM_PARTIDAS_MIAS");
	}

	/**
	 * Reloads the board unless the resume follows a full-screen ad or falls in the middle of a
	 * duel or final round. The reload resets the choice buttons and arrows, reads the extras once,
	 * applies the theme and board preferences, and then either asks the server for the partida or
	 * paints from the extras; both paths end in hayPeticion.
	 */
	public void onResume() {
		if (adView != null) {
			adView.resume();
		}
		// One resume is skipped per ad shown; the flag is consumed here.
		if (mostrarPubliCompleta) {
			mostrarPubliCompleta = false;
		} else {
			try {
				// An end-of-game dialog from the earlier visit is dismissed so gestionarInicio can
				// show a fresh one without stacking them.
				if (nuevaPartidaTrivialConfirmDialog != null) {
					nuevaPartidaTrivialConfirmDialog
							.dismissAllowingStateLoss();
					nuevaPartidaTrivialConfirmDialog = null;
				}
				if (!estamosEnMedioDelReto) {
					tablero = new Tablero();
					numRam = new Random(System.currentTimeMillis());

					btnOpcion1 = (Button) clase
							.findViewById(R.id.pant_tabl_opcion_1);
					btnOpcion2 = (Button) clase
							.findViewById(R.id.pant_tabl_opcion_2);
					// Both choices stay hidden until posicionarFicha shows them.
					btnOpcion1.setVisibility(Button.INVISIBLE);
					btnOpcion2.setVisibility(Button.GONE);

					imgFlecha1 = (ImageView) clase
							.findViewById(R.id.pant_tabl_flecha_1);
					imgFlecha2 = (ImageView) clase
							.findViewById(R.id.pant_tabl_flecha_2);
					imgFlecha1.setVisibility(ImageView.GONE);
					imgFlecha2.setVisibility(ImageView.GONE);

					// The extras of the host's current intent, read through the host rather than
					// from the intent given to onNewIntent.
					Bundle extras = clase.getIntent().getExtras();

					if (extras != null) {
						// Extras are read only while jugada is null, that is on the first resume
						// of a fresh screen; after onNewIntent or a first load this block is
						// skipped and later resumes rely on the info_partida request.
						if (jugada == null) {
							jugada = new Jugada();
							jugada.setIdUsuario(extras.getString("ID_JUGADOR"));
							jugada.setIdPartida(extras.getInt("ID_PARTIDA"));
							jugada.setIdioma(extras.getString("IDIOMA"));

							datosPartida = new DatosListaJugadas(jugada);
							datosPartida.setIdPartida(extras
									.getInt("ID_PARTIDA"));
							datosPartida.setIdJugador2(extras
									.getInt("ID_JUGADOR_2"));
							datosPartida.setEstado(extras
									.getInt("PARAM_ESTADO_PARTIDA"));
							datosPartida.setGanador(extras
									.getString("PARAM_GANADOR"));
							datosPartida.setIdioma(extras.getString("IDIOMA"));

							// The optional extras sit in their own try blocks, so a failure while
							// setting one leaves the rest of the loading going.
							try {
								datosPartida.setCasilla_otro(extras
										.getInt("PARAM_CASILLA_OTRO"));
							} catch (Exception e) {
							}
							datosPartida.setJugador2(extras
									.getString("NOMBRE_JUGADOR_2"));
							datosPartida
									.setChat(extras.getInt("PARAM_HAY_CHAT"));
							datosPartida.setTuturno(extras
									.getBoolean("PARAM_TU_TURNO"));
							datosPartida.setCasilla(extras
									.getInt("PARAM_CASILLA_PROPIA"));
							datosPartida.setIdReto(extras
									.getString("PARAM_ID_RETO"));
							datosPartida.setPartidaMultiple(extras
									.getString("PARAM_ES_MULTIJUGADOR"));
							try {
								datosPartida.setEstrellitas(extras
										.getIntArray("PARAM_TUS_ESTRELLAS"));
							} catch (Exception e) {
							}
							datosPartida
									.setCasillas(extras
											.getStringArrayList("PARAM_SUS_CASILLAS"));
							datosPartida
									.setContrarios(extras
											.getStringArrayList("PARAM_TUS_CONTRARIOS"));
							datosPartida
									.setJugadores(extras
											.getStringArrayList("PARAM_JUGADORES"));
							try {
								// Unchecked cast: the extra is taken as a list of int arrays, one
								// per opponent, in the order respuestaUsuario and
								// gestionarEstrellasJugadoresMulti read them.
								datosPartida
										.setEstrellitas_multi((ArrayList<int[]>) extras
												.get("PARAM_ESTRELLAS_MULTI"));
							} catch (Exception e) {
							}
							try {
								datosPartida
										.setMostrarPubliAmazonServidor(extras
												.getInt("PARAM_PUBLI_AMAZON"));
								datosPartida.setMostrarPubliNumVeces(extras
										.getInt("PARAM_NUM_PUBLI"));
							} catch (Exception e) {
							}

							try {
								datosPartida.setEstrellitas_otro(extras
										.getIntArray("PARAM_SUS_ESTRELLAS"));
							} catch (Exception e) {
							}

							// Only the presence of this key counts: any non-null value means the
							// launcher already sent the board, and only null re-enables the server
							// request.
							if (extras
									.getString("PARAM_PEDIR_DATOS_TABLERO_SERVIDOR") != null) {
								pedirDatosAlServidor = false;
							} else {
								pedirDatosAlServidor = true;
							}

							// The player object is rebuilt for the launching id, replacing the one
							// passed to the constructor.
							mUsuario = new Usuario(clase);
							mUsuario.setIdUsuario(jugada.getIdUsuario());
						}
					}

					// With agru_notificar at its default of 1 the notification call gets 0; any
					// other value passes this partida's id.
					if (prefs.getInt("agru_notificar", 1) == 1)
						Utilidades.quitarNotificaciones(ctx, 0);
					else
						Utilidades.quitarNotificaciones(ctx,
								jugada.getIdPartida());
					// Runs on every full resume, not only the first, so the multiplayer flag
					// follows whatever the current launching extras say.
					if (extras.getString("PARAM_ES_MULTIJUGADOR") != null)
						datosPartida.setPartidaMultiple(extras
								.getString("PARAM_ES_MULTIJUGADOR"));

					// colores_interfaz 2 selects the light drawables; any other value, including
					// the default 0, selects the normal set. Both branches have to keep setting
					// the same views, since a theme change between visits must repaint each of
					// them.
					if (prefs.getInt("colores_interfaz", 0) == 2) {
						((LinearLayout) clase
								.findViewById(R.id.fondo_tablero))
								.setBackgroundResource(R.drawable.fondo_tablero_claro);
						((ImageView) clase.findViewById(R.id.tablero))
								.setImageResource(R.drawable.tablero_claro);
						((LinearLayout) clase
								.findViewById(R.id.botones_abajo))
								.setBackgroundResource(R.drawable.fondo_tablero_botones_claro);
						((ImageView) clase.findViewById(R.id.pant_tab_volver))
								.setImageResource(R.drawable.bt_juego_volver_claro);
						((ImageView) clase.findViewById(R.id.pant_tab_estadis))
								.setImageResource(R.drawable.bt_juego_estadist_claro);
						((ImageView) clase.findViewById(R.id.pant_tab_chat))
								.setImageResource(R.drawable.bt_juego_chat_off_claro);
						((ImageView) clase
								.findViewById(R.id.pant_tab_chat_verde))
								.setImageResource(R.drawable.bt_juego_chat_on_claro);
						((ImageView) clase
								.findViewById(R.id.pant_tab_add_amigo))
								.setImageResource(R.drawable.bt_juego_add_claro);
						((ImageView) clase.findViewById(R.id.pant_tab_reload))
								.setImageResource(R.drawable.bt_juego_refresh_claro);
					} else {
						((LinearLayout) clase
								.findViewById(R.id.fondo_tablero))
								.setBackgroundResource(R.drawable.fondo_tablero);
						((ImageView) clase.findViewById(R.id.tablero))
								.setImageResource(R.drawable.tablero);
						((LinearLayout) clase
								.findViewById(R.id.botones_abajo))
								.setBackgroundResource(R.drawable.fondo_tablero_botones);
						((ImageView) clase.findViewById(R.id.pant_tab_volver))
								.setImageResource(R.drawable.bt_juego_volver);
						((ImageView) clase.findViewById(R.id.pant_tab_estadis))
								.setImageResource(R.drawable.bt_juego_estadist);
						((ImageView) clase.findViewById(R.id.pant_tab_chat))
								.setImageResource(R.drawable.bt_juego_chat_off);
						((ImageView) clase
								.findViewById(R.id.pant_tab_chat_verde))
								.setImageResource(R.drawable.bt_juego_chat_off);
						((ImageView) clase
								.findViewById(R.id.pant_tab_add_amigo))
								.setImageResource(R.drawable.bt_juego_add);
						((ImageView) clase.findViewById(R.id.pant_tab_reload))
								.setImageResource(R.drawable.bt_juego_refresh);
					}

					// Must run after the theme block: it overwrites the board image set there,
					// with the light variant when colores_interfaz is also 2.
					if (prefs.getInt("tablero_daltonicos", 0) == 1) {
						ImageView imgTabl = (ImageView) clase
								.findViewById(R.id.tablero);
						imgTabl.setImageResource(R.drawable.tablero_dalt);

						if (prefs.getInt("colores_interfaz", 0) == 2)
							imgTabl.setImageResource(R.drawable.tablero_dalt_claro);
					}

					// Normal path: fetch the partida from the server; its reply paints the board
					// and then calls hayPeticion.
					if (pedirDatosAlServidor) {
						try {
							// Failures reading or writing FicheroMostrarPubli are ignored so they
							// cannot stop the load.
							int numPubli = FicheroMostrarPubli
									.obtener(clase);
							FicheroMostrarPubli.actualizar(clase,
									numPubli);
						} catch (Exception e) {
						}
						obtenerDatosPartida();
					} else {
						// Reset first, so any later resume or reload goes to the server.
						pedirDatosAlServidor = true;
						// Paints from the extras alone, then hayPeticion resumes a pending step or
						// starts the turn.
						pintarDatosTablero();
						hayPeticion();
					}
				}
			} catch (Exception e) {
				// Any failure in the reload closes the progress dialog and shows the exception's
				// message in a type 1 alert, the error dialog used throughout this class.
				mTrivialProgressDialog.dismissAllowingStateLoss();
				TrivialAlertDialog.newInstance(Integer.valueOf(1),
						e.getMessage()).show(fm, "error");
			}
		}
	}

	/**
	 * Wires the bottom bar once, from onCreate. The handlers read datosPartida and jugada when
	 * tapped, so they follow later reloads, but a tap before onNewIntent or onResume has built
	 * them would meet null.
	 */
	public void ponerBotonesMenu() {
		ImageView imgVolver = (ImageView) clase
				.findViewById(R.id.pant_tab_volver);
		imgVolver.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clase.onBackPressed();
			}
		});

		ImageView imgChat = (ImageView) clase.findViewById(R.id.pant_tab_chat);
		// ocultar_chat at its default 0 shows the chat icon; any other value hides both the icon
		// and its parent container.
		if (prefs.getInt("ocultar_chat", 0) == 0) {
			imgChat.setVisibility(View.VISIBLE);
			imgChat.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = null;
					// Multiplayer games open the group chat screen, others the two-player chat;
					// both receive ID_JUGADOR_2 as a String.
					if (datosPartida.getPartidaMultiple() != null
							&& datosPartida.getPartidaMultiple().equals("SI")) {
						i = new Intent(clase, PantallaChatMulti.class);
					} else {
						i = new Intent(clase, PantallaChat.class);
					}
					i.putExtra("ID_JUGADOR", datosPartida.getIdUsuario());
					i.putExtra("ID_JUGADOR_2", datosPartida.getIdJugador2()
							+ "");
					i.putExtra("ID_PARTIDA", datosPartida.getIdPartida());
					clase.startActivity(i);
				}
			});
		} else {
			imgChat.setVisibility(View.GONE);
			((View) imgChat.getParent()).setVisibility(View.GONE);
		}

		ImageView imgEstadis = (ImageView) clase
				.findViewById(R.id.pant_tab_estadis);
		imgEstadis.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// In multiplayer the star overview comes first, and picking a player there opens
				// the stats against that player.
				if (datosPartida.getPartidaMultiple() != null
						&& datosPartida.getPartidaMultiple().equalsIgnoreCase(
								"SI")) {
					TrivialEstrellitasMulti multi = TrivialEstrellitasMulti
							.newInstance(datosPartida.getEstrellitas_multi(),
									datosPartida.getJugadores(),
									datosPartida.getContrarios(), false);
					multi.setOnEstrellitasListener(new OnEstrellitasMultiListener() {
						@Override
						public void onJugadorRetado(String idJugadorSeleccionado) {
							Intent i = new Intent(clase,
									PantallaEstadisPartidaActual.class);

							// jugadores and contrarios are parallel lists: the index of the picked
							// id in contrarios gives the name in jugadores. The id is expected to
							// be present; otherwise get throws once the index passes the end.
							int indice = 0;
							while (!idJugadorSeleccionado.equals(datosPartida
									.getContrarios().get(indice))) {
								indice++;
							}

							i.putExtra("NOMBRE_JUGADOR_2", datosPartida
									.getJugadores().get(indice));
							i.putExtra("ID_JUGADOR_2",
									Integer.parseInt(idJugadorSeleccionado));
							i.putExtra("ID_PARTIDA", jugada.getIdPartida());
							i.putExtra("ID_JUGADOR", jugada.getIdUsuario());
							i.putExtra("IDIOMA", datosPartida.getIdioma());
							clase.startActivity(i);
						}
					});
					multi.show(fm, "pantEstrellitasMul");
				} else {
					Intent i = new Intent(clase,
							PantallaEstadisPartidaActual.class);
					i.putExtra("NOMBRE_JUGADOR_2",
							datosPartida.getJugador2());
					i.putExtra("ID_PARTIDA", jugada.getIdPartida());
					i.putExtra("ID_JUGADOR", jugada.getIdUsuario());
					i.putExtra("IDIOMA", datosPartida.getIdioma());
					clase.startActivity(i);
				}
			}
		});

		ImageView imgAddAmi = (ImageView) clase
				.findViewById(R.id.pant_tab_add_amigo);
		imgAddAmi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final FragmentManager fm = clase.getSupportFragmentManager();
				// Type 5 confirmation; on confirm the single opponent, idJugador2, is sent as the
				// new friend.
				TrivialConfirmDialog dialog = TrivialConfirmDialog.newInstance(
						Integer.valueOf(5),
						clase.getString(R.string.desea_aniadir_amigo), "");
				dialog.setOnConfirmarListener(new OnConfirmarListener() {
					@Override
					public void onConfirmado() {
						try {
							mTrivialProgressDialog.show(fm,
									clase.getString(R.string.buscando));

							HacerPeticion hacerPeticion = new HacerPeticion();
							hacerPeticion
									.setListener(new OnRespuestaServidorListener() {
										@Override
										public void onRepuestaServidor(
												RespuestaServidor respuesta) {
											mTrivialProgressDialog
													.dismissAllowingStateLoss();
											// A refusal has already shown its message: nothing was added.
											if (respuesta.isCorrecto()) {
												TrivialAlertDialog.newInstance(
														Integer.valueOf(16),
														clase.getString(R.string.amigo_añadido_correctamente))
														.show(fm, "error");
											}
										}
									});

							// The id is stored on mUsuario, which is the payload of the
							// nuevo_amigo request.
							mUsuario.setIdNuevoAmigo(datosPartida
									.getIdJugador2() + "");
							hacerPeticion.hacerPeticionServidor("nuevo_amigo",
									mUsuario, clase);
						} catch (Exception e) {
							mTrivialProgressDialog.dismissAllowingStateLoss();
							TrivialAlertDialog.newInstance(Integer.valueOf(1),
									e.getMessage()).show(fm, "error");
						}
					}

					@Override
					public void onRechazado() {
					}
				});
				dialog.show(fm, "confirmar");
			}
		});

		ImageView imgRecargar = (ImageView) clase
				.findViewById(R.id.pant_tab_reload);
		// Reload is onResume itself, so its skip rules apply: the first tap after an ad only
		// clears the flag, and nothing happens in the middle of a duel or final round.
		imgRecargar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onResume();
			}
		});

		// Star overview for multiplayer; the listener ignores any pick, so the dialog only shows
		// the stars.
		ImageView multi = (ImageView) clase
				.findViewById(R.id.btn_estrellitas_multijugador);
		multi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TrivialEstrellitasMulti pantEstrellitasMul = TrivialEstrellitasMulti
						.newInstance(datosPartida.getEstrellitas_multi(),
								datosPartida.getJugadores(),
								datosPartida.getContrarios(), false);
				pantEstrellitasMul
						.setOnEstrellitasListener(new OnEstrellitasMultiListener() {
							@Override
							public void onJugadorRetado(
									String idJugadorSeleccionado) {
							}
						});
				pantEstrellitasMul.show(fm, "pantEstrellitasMul");
			}
		});

		mDialogoPregunta = new TrivialPreguntasDialog();
		mDialogoPregunta.getId();

	}

	/**
	 * Creates a smart banner, adds it to the banner container and requests an ad. Any exception is
	 * swallowed; if it comes after the AdView was created, adView stays set, so onResume and
	 * onPause still forward to it.
	 */
	private void ponerPublicidad() {
		try {
			adView = new AdView(clase);
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			adView.setAdSize(AdSize.SMART_BANNER);

			LinearLayout layout = (LinearLayout) clase
					.findViewById(R.id.pant_tabl_publi_banner);
			layout.addView(adView);

			AdRequest adRequest = new AdRequest.Builder().build();

			adView.loadAd(adRequest);
		} catch (Exception e) {
		}
	}

	/**
	 * Sends datosPartida as the info_partida payload under the current jugada's partida id. A
	 * correct reply, with the host still set, copies the partida's language into jugada, paints
	 * the board and calls hayPeticion; a refused reply only closes the progress dialog and leaves
	 * the board as it was.
	 */
	private void obtenerDatosPartida() {
		try {
			// Copied from jugada, which onNewIntent or hayPeticion may have replaced.
			datosPartida.setIdPartida(jugada.getIdPartida());

			HacerPeticion hacerPeticion = new HacerPeticion();
			hacerPeticion.setListener(new OnRespuestaServidorListener() {
				@Override
				public void onRepuestaServidor(RespuestaServidor respuesta) {
					mTrivialProgressDialog.dismissAllowingStateLoss();
					if (clase != null && respuesta.isCorrecto()) {
						// The move sent later with toma_jugada then carries datosPartida's
						// language.
						jugada.setIdioma(datosPartida.getIdioma());

						pintarDatosTablero();
						hayPeticion();
					}
				}
			});
			mTrivialProgressDialog.show(fm, "cargando");
			hacerPeticion.hacerPeticionServidor("info_partida", datosPartida,
					clase);
		} catch (Exception e) {
			mTrivialProgressDialog.dismissAllowingStateLoss();
			TrivialAlertDialog.newInstance(Integer.valueOf(1), e.getMessage())
					.show(fm, "error");
		}
	}

	/**
	 * Paints everything that depends on datosPartida: the empty-star widget by theme and mode, the
	 * chat icon, the pieces and the opponent's name. Exceptions inside are swallowed, and the
	 * stars are drawn after the try, so they appear even when an earlier step fails.
	 */
	private void pintarDatosTablero() {
		try {
			ImageView gajoVacio = (ImageView) clase
					.findViewById(R.id.gajo_vacio);
			ImageView gajoVacioMulti = (ImageView) clase
					.findViewById(R.id.btn_estrellitas_multijugador);
			// Four cases, light or normal theme times multiplayer or not; only multiplayer shows
			// the extra star button that opens the per-player overview.
			if (prefs.getInt("colores_interfaz", 0) == 2) {
				if (datosPartida.getPartidaMultiple() != null
						&& datosPartida.getPartidaMultiple().equalsIgnoreCase(
								"SI")) {
					gajoVacioMulti.setVisibility(View.VISIBLE);
					gajoVacio
							.setImageResource(R.drawable.gajo_vacio_claro_multijugador);
				} else {
					gajoVacioMulti.setVisibility(View.GONE);
					gajoVacio.setImageResource(R.drawable.gajo_vacio_claro);
				}
			} else {
				if (datosPartida.getPartidaMultiple() != null
						&& datosPartida.getPartidaMultiple().equalsIgnoreCase(
								"SI")) {
					gajoVacioMulti.setVisibility(View.VISIBLE);
					gajoVacio.setImageResource(R.drawable.gajo_vacio_multijugador);
				} else {
					gajoVacioMulti.setVisibility(View.GONE);
					gajoVacio.setImageResource(R.drawable.gajo_vacio);
				}
			}

			// In multiplayer the chat icon is lit when the server's last chat time is later than
			// the one stored locally: local 1000 and server 1500 set chat to 1, equal times leave
			// it. This only ever raises the flag.
			if (datosPartida.getPartidaMultiple() != null
					&& datosPartida.getPartidaMultiple().equalsIgnoreCase("SI")) {
				try {
					long fechaLocalUltimoChat = FicheroChatMulti
							.getFechaChat(datosPartida.getIdPartida(), clase);
					if (fechaLocalUltimoChat < datosPartida
							.getFechaUltimoChat())
						datosPartida.setChat(1);
				} catch (Exception e) {
				}
			}

			ImageView imgChat = (ImageView) clase
					.findViewById(R.id.pant_tab_chat);
			ImageView imgChat2 = (ImageView) clase
					.findViewById(R.id.pant_tab_chat_verde);
			// With chat shown, a flag of 1 swaps in the green icon and gives it the same click
			// behaviour as the plain icon; otherwise the plain icon returns.
			if (prefs.getInt("ocultar_chat", 0) == 0) {
				if (datosPartida.getChat() == 1) {
					imgChat2.setVisibility(View.VISIBLE);
					imgChat.setVisibility(View.GONE);
					imgChat2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = null;
							if (datosPartida.getPartidaMultiple() != null
									&& datosPartida.getPartidaMultiple()
											.equalsIgnoreCase("SI")) {
								i = new Intent(clase, PantallaChatMulti.class);
							} else {
								i = new Intent(clase, PantallaChat.class);
							}
							i.putExtra("ID_JUGADOR", datosPartida
									.getIdUsuario());
							i.putExtra("ID_JUGADOR_2",
									datosPartida.getIdJugador2() + "");
							i.putExtra("ID_PARTIDA", datosPartida.getIdPartida());
							clase.startActivity(i);
						}
					});
				} else {
					imgChat2.setVisibility(View.GONE);
					imgChat.setVisibility(View.VISIBLE);
				}
			} else {
				imgChat2.setVisibility(View.GONE);
				imgChat.setVisibility(View.GONE);
				((View) imgChat.getParent()).setVisibility(View.GONE);
			}

			tablero = new Tablero();
			// A square saved locally wins over the server's. obtenerPregunta saves it as soon as a
			// destination is chosen, and it is deleted when the turn passes, so a reload mid-turn
			// keeps the piece where the player put it.
			if (FicheroCasilla.existeCasilla(datosPartida.getIdPartida(), clase)) {
				jugada.setCasilla(FicheroCasilla.getCasilla(
						datosPartida.getIdPartida(), clase));
				datosPartida.setCasilla(jugada.getCasilla());
			} else {
				jugada.setCasilla(datosPartida.getCasilla());
			}

			// The opponent's piece is placed from casilla_otro and the player's from the square
			// just settled.
			PosicionarImgJugadoresTablero
					.posicionarImagenesJugador_2_EnTablero(clase,
							datosPartida.getCasilla_otro());
			PosicionarImgJugadoresTablero
					.posicionarImagenesJugador_1_EnTablero(clase,
							datosPartida.getCasilla());

			TextView otroJug = (TextView) clase
					.findViewById(R.id.nombre_jugador2);
			// Multiplayer leaves the name label empty and places every other player's piece from
			// the squares list instead.
			if (datosPartida.getPartidaMultiple() != null
					&& datosPartida.getPartidaMultiple().equalsIgnoreCase("SI")) {
				otroJug.setText("");
				PosicionarImgJugadoresTablero.posicionarImagenesMultijugador(
						clase, datosPartida.getCasillas());
			} else {
				otroJug.setText(datosPartida.getJugador2());
			}
		} catch (Exception e) {
		}
		// Stars are always repainted, even if the painting above threw.
		gestionarEstrellasJugadores();
	}

	/**
	 * Fetches a group of questions for one category into the local cache. numPreguntas is the
	 * count already cached: 0 means the player is waiting, so a progress dialog shows and a stored
	 * group leads straight to hacerPregunta; 1 to 9 means a top-up in the background, with no
	 * progress dialog and no follow-up question.
	 */
	private void obtenerGrupoPreguntas(int categoria, int contMas,
			final int numPreguntas, final String idioma) {
		try {
			// The same GrupoPreguntas object is the request payload and, once the reply arrives,
			// what insertarPreguntas stores.
			final GrupoPreguntas preguntas = new GrupoPreguntas(datosPartida);

			HacerPeticion hacerPeticion = new HacerPeticion();
			hacerPeticion.setListener(new OnRespuestaServidorListener() {
				@Override
				public void onRepuestaServidor(RespuestaServidor respuesta) {
					if (respuesta.isCorrecto()) {
						// When the player is waiting, a correct reply whose message is the
						// error_grupo_preguntas text means there is nothing to ask; hayPeticion
						// then replays the stored question step or, without one, starts the turn
						// logic again.
						if (numPreguntas == 0) {
							mTrivialProgressDialog.dismissAllowingStateLoss();
							if (respuesta
									.getMensaje()
									.equals(clase
											.getString(R.string.error_grupo_preguntas))) {
								hayPeticion();
								return;
							}
						}

						try {
							// The same text is checked again so a top-up reply carrying that
							// message stores nothing either.
							if (!respuesta
									.getMensaje()
									.equals(clase
											.getString(R.string.error_grupo_preguntas))) {
								FicheroPreguntas.insertarPreguntas(preguntas,
										clase, idioma);

								if (numPreguntas == 0) {
									hacerPregunta();

								}
							}

						} catch (Exception ex) {
							TrivialAlertDialog.newInstance(Integer.valueOf(1),
									ex.getMessage()).show(fm, "error");
						}
					} else {
						// A refused reply is reported and followed by hayPeticion only when the
						// player is waiting; background top-ups end quietly.
						if (numPreguntas == 0) {
							TrivialAlertDialog.newInstance(Integer.valueOf(1),
									respuesta.getMensaje()).show(fm, "error");
							hayPeticion();
						}
					}
				}
			});

			// A null or empty language falls back to "es".
			if (idioma != null && !idioma.equalsIgnoreCase(""))
				preguntas.setIdioma(idioma);
			else
				preguntas.setIdioma("es");
			preguntas.setCategoria(categoria);

			// Only a waiting player sees the progress dialog, matching the dismissals in the
			// listener.
			if (numPreguntas == 0)
				mTrivialProgressDialog.show(fm, "cargando");
			hacerPeticion.hacerPeticionServidor("dame_grupo_preguntas",
					preguntas, clase);
		} catch (Exception e) {
			// On an exception hayPeticion runs whether or not the player was waiting.
			if (numPreguntas == 0)
				mTrivialProgressDialog.dismissAllowingStateLoss();
			hayPeticion();
		}
	}

	/**
	 * Chooses the next step when no request is pending. Estado below 2 means the game is running
	 * and the duel id decides: "0" means no duel, an id with a dash means a duel whose result is
	 * to be fetched, and any other id not yet in jugada means the player has been challenged.
	 * Estado 2, 3 and 4 are end states that may show the closing dialog.
	 */
	private void gestionarInicio() {
		if (datosPartida.getEstado() < 2) {
			if (datosPartida.getIdReto() != null
					&& datosPartida.getIdReto().equals("0")) {
				// The final round starts only with exactly seven stars, no round already built and
				// the turn; otherwise tirarDado, which itself hides the die when it is not the
				// player's turn.
				if (cuantasEstrellitas() == 7 && ronda == null
						&& datosPartida.getTuturno()) {
					informarRondaFinal();
				} else {
					tirarDado();
				}
			} else if (datosPartida.getIdReto().contains("-")) {
				informarFinReto();
			} else if (!datosPartida.getIdReto().equals(jugada.getIdReto())) {
				jugada.setIdReto(datosPartida.getIdReto());
				// A duel already played in this visit is done: hacerReto builds this one afresh.
				reto = null;
				informarReto();
			}
		} else {
			String mensaje = null;
			// In end states the player's id is compared with ganador, and then ganador with
			// idJugador2, to choose the win, loss or neutral text. State 3 uses the same test for
			// the surrender texts.
			if (datosPartida.getEstado() == 2) {
				if (datosPartida.getIdUsuario().equals(
						datosPartida.getGanador())) {
					// The winner sees a full-screen ad, with the flag set first so the resume
					// after the ad skips the reload.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {

						mostrarPubliCompleta = true;
						Utilidades.gestionarPublicidadCompleta(clase);
					}
					mensaje = clase.getString(R.string.ganado);

				} else if ((datosPartida.getIdJugador2() + "").equals(
						datosPartida.getGanador())) {
					mensaje = clase.getString(R.string.perdido);

				} else {
					mensaje = clase.getString(R.string.partida_terminada);

				}
			} else if (datosPartida.getEstado() == 3) {
				if (datosPartida.getIdUsuario().equals(
						datosPartida.getGanador())) {
					mensaje = clase.getString(R.string.rival_rendido);

				} else if ((datosPartida.getIdJugador2() + "").equals(
						datosPartida.getGanador())) {
					mensaje = clase.getString(R.string.tu_rendido);

				} else {
					mensaje = clase.getString(R.string.partida_terminada);

				}
			} else if (datosPartida.getEstado() == 4) {
				// Expired game. Any other end value leaves mensaje null, and then no dialog is
				// shown.
				mensaje = clase.getString(R.string.partida_caducada);

			}

			// The end dialog, which doubles as the rematch offer, shows only when there is a
			// message, puedoCancelarPartida is below 2, the player has fewer than 3 partidas and
			// demasiadasPartidasMismo does not object to this opponent; otherwise nothing at all
			// is shown.
			if (mensaje != null && Utilidades.puedoCancelarPartida(clase) < 2
					&& numPartidasMias < 3) {
				if (!Utilidades.demasiadasPartidasMismo(
						datosPartida.getJugador2() + "", clase)) {
					String mensajeMostrar = "";
					if (datosPartida.getPartidaMultiple() != null
							&& datosPartida.getPartidaMultiple()
									.equalsIgnoreCase("SI")) {
						// Joins the names with commas and the R.string.y_ text before the last:
						// for A, B and C the loop gives "A", then "A, B" at position 2 of 3, then
						// "A, B y_ C" at position 3; a single name stands alone.
						StringBuffer buffer = new StringBuffer();
						int posicion = 1;
						for (String nombre : datosPartida.getJugadores()) {
							if (buffer.length() > 0) {
								if (posicion == datosPartida.getJugadores().size()) {
									buffer.append(" ");
									buffer.append(clase.getString(R.string.y_));
									buffer.append(" ");
								} else
									buffer.append(", ");
							}
							buffer.append(nombre);
							posicion++;
						}
						mensajeMostrar = mensaje
								+ "\n"
								+ String.format(clase
										.getString(R.string.volver_jugar),
										buffer.toString());
					} else {
						mensajeMostrar = mensaje
								+ "\n"
								+ String.format(clase
										.getString(R.string.volver_jugar),
												datosPartida.getJugador2());
					}

					// Dialog type follows the outcome: 10 with both trailing flags true and the
					// star sound for a win, 11 with the fail sound for a loss, 12 otherwise.
					if (datosPartida.getIdUsuario().equals(
							datosPartida.getGanador())) {

						ponerSonidoAciertoEstrella();
						nuevaPartidaTrivialConfirmDialog = TrivialConfirmDialog
								.newInstance(Integer.valueOf(10),
										mensajeMostrar, "", true, true);
					} else if ((datosPartida.getIdJugador2() + "").equals(
								datosPartida.getGanador())) {

						ponerSonidoFallo();
						nuevaPartidaTrivialConfirmDialog = TrivialConfirmDialog
								.newInstance(Integer.valueOf(11),
										mensajeMostrar, "", false, false);
					} else {
						nuevaPartidaTrivialConfirmDialog = TrivialConfirmDialog
								.newInstance(Integer.valueOf(12),
										mensajeMostrar, "", false, false);
					}
					// Confirming asks for a rematch against the same players: multiplayer sends
					// partida_multijugador with the contrarios list, two-player sends
					// partida_usuario with the opponent and language set on mUsuario. A correct
					// reply shows creado_partida, and acknowledging it leaves the screen through
					// onBackPressed.
					nuevaPartidaTrivialConfirmDialog
							.setOnConfirmarListener(new OnConfirmarListener() {
								@Override
								public void onConfirmado() {
									try {
										HacerPeticion hacerPeticion = new HacerPeticion();
										hacerPeticion
												.setListener(new OnRespuestaServidorListener() {
													@Override
													public void onRepuestaServidor(
															RespuestaServidor respuesta) {
														mTrivialProgressDialog
																.dismissAllowingStateLoss();
														if (respuesta
																.isCorrecto()) {
															TrivialAlertDialog dialog = TrivialAlertDialog
																	.newInstance(
																			Integer.valueOf(3),
																			clase.getString(R.string.creado_partida));
															dialog.setOnAlertListener(new OnAlertListener() {
																@Override
																public void onAlert() {
																	clase.onBackPressed();
																}
															});
															dialog.show(fm,
																	"error");
														}
													}
												});

										if (datosPartida
												.getPartidaMultiple() != null
												&& datosPartida
														.getPartidaMultiple()
														.equalsIgnoreCase("SI")) {
											PartidaMultijugador partidaMulti = new PartidaMultijugador();
											partidaMulti.setIdUsuario(mUsuario
													.getIdUsuario());
											partidaMulti.setIdioma(datosPartida
													.getIdioma());
											partidaMulti
													.setListaJugadores(datosPartida
															.getContrarios());
											hacerPeticion
													.hacerPeticionServidor(
															"partida_multijugador",
															partidaMulti, clase);
										} else {
											mTrivialProgressDialog.show(fm,
													"cargando");
											mUsuario.setIdioma(datosPartida
													.getIdioma());
											mUsuario.setIdJugador2(datosPartida
													.getIdJugador2() + "");
											hacerPeticion
													.hacerPeticionServidor(
															"partida_usuario",
															mUsuario, clase);
										}
									} catch (Exception e) {
										TrivialAlertDialog.newInstance(
												Integer.valueOf(1),
												e.getMessage()).show(fm,
												"error");
									}
								}

								@Override
								public void onRechazado() {
								}
							});

					// Both share handlers use the won-game texts and are attached whatever the
					// outcome.
					nuevaPartidaTrivialConfirmDialog
							.setOnClickFacebookButton(new OnClickFacebookButton() {
								@Override
								public void onFacebookButton() {
									clase.publicarFacebook(
											clase.getString(R.string.caption_fb_partida_ganada),
											String.format(
													clase.getString(R.string.mens_fb_partida_ganada),
													datosPartida.getJugador2()),
											"http://www.juego.example/img/medalla_ganar_partida.png");
								}
							});
					nuevaPartidaTrivialConfirmDialog
							.setOnClickCompartirButton(new OnClickFacebookButton() {
								@Override
								public void onFacebookButton() {
									clase.postearFB(
											clase.getString(R.string.caption_fb_partida_ganada),
											String.format(
													clase.getString(R.string.mens_fb_partida_ganada),
													datosPartida.getJugador2()),
											"http://www.juego.example/img/medalla_ganar_partida.png");
								}
							});

					nuevaPartidaTrivialConfirmDialog.show(fm, "fin_partida");
				}
			}
		}
	}

	/**
	 * Turns a stored action code back into its step, for hayPeticion's replay. The codes match
	 * guardarPeticion's callers: a record saved by mandarRespuestasReto holds 6 and resends the
	 * duel answers. Codes outside 0 to 11 do nothing.
	 */
	private void accion(int accion) {
		switch (accion) {
		case 0:
			tirarDado();
			break;
		case 1:
			posicionarFicha();
			break;
		case 2:
			hacerPregunta();
			break;
		case 3:
			mandarRespuesta();
			break;
		case 4:
			informarFinReto();
			break;
		case 5:
			crearReto();
			break;
		case 6:
			mandarRespuestasReto();
			break;
		case 7:
			hacerReto();
			break;
		case 8:
			informarRondaFinal();
			break;
		case 9:
			pedirPreguntasRondaFinal();
			break;
		case 10:
			hacerPreguntasRondaFinal();
			break;
		case 11:
			mandarRespuestasRondaFinal();
			break;
		}
	}

	/**
	 * Starts or resumes a roll, only on the player's turn and while estado is not 2. A roll saved
	 * in an earlier visit is shown and applied at once, so leaving and coming back cannot produce
	 * a new roll; otherwise the die animates until tapped.
	 */
	private void tirarDado() {
		if (datosPartida.getTuturno()
				&& datosPartida.getEstado() != 2) {
			if (hayTiradaAnterior()) {
				mostrarDado();
				posicionarFicha();
			} else {
				// Clears destination markers left from an earlier move.
				PosicionarImgJugadoresTablero.quitarPosiblesUbicaciones(clase);
				// Turns the saved-roll check back on for later calls; obtenerPregunta switches it
				// off for a roll-again square.
				jugada.setDados(false);
				final ImageView dado = (ImageView) clase
						.findViewById(R.id.pant_tabl_dado);
				dado.setVisibility(ImageView.VISIBLE);

				dado.setImageResource(R.anim.animacion_dado);
				final AnimationDrawable animDado = (AnimationDrawable) dado
						.getDrawable();
				// The frame animation is started from a posted Runnable, after the view has been
				// attached, where AnimationDrawable.start takes effect; failures are ignored.
				dado.post(new Runnable() {
					@Override
					public void run() {
						try {
							animDado.start();
						} catch (Exception e) {
						}
					}
				});

				dado.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (datosPartida.getTuturno()) {
							// With all seven stars a tap leads to the final round instead of a
							// roll.
							if (cuantasEstrellitas() == 7) {
								informarRondaFinal();
							} else {
								// En un tercio de los casos la tirada lleva justo
								// a uno de los extremos del tramo actual
								int numMagico = numRam.nextInt(12);

								// Worked case on the stretch of squares 2 to 7: at square 5,
								// numMagico 0 or 1 gives 5 − 1 = 4 and 2 or 3 gives 8 − 5 = 3, the
								// distances to squares 1 and 8; 4 to 11 rolls 1 to 6 evenly. Every
								// stretch keeps the result within 1 to 6.
								if (jugada.getCasilla() > 1
										&& jugada.getCasilla() < 8) {
									if (numMagico < 2) {
										jugada.setTirada(jugada.getCasilla() - 1);
									} else if (numMagico < 4) {
										jugada.setTirada(8 - jugada.getCasilla());
									} else {
										jugada.setTirada(numRam.nextInt(6) + 1);
									}
								} else if (jugada.getCasilla() > 8
										&& jugada.getCasilla() < 15) {
									if (numMagico < 2) {
										jugada.setTirada(jugada.getCasilla() - 8);
									} else if (numMagico < 4) {
										jugada.setTirada(15 - jugada.getCasilla());
									} else {
										jugada.setTirada(numRam.nextInt(6) + 1);
									}
								} else if (jugada.getCasilla() > 15
										&& jugada.getCasilla() < 22) {
									if (numMagico < 2) {
										jugada.setTirada(jugada.getCasilla() - 15);
									} else if (numMagico < 4) {
										jugada.setTirada(22 - jugada.getCasilla());
									} else {
										jugada.setTirada(numRam.nextInt(6) + 1);
									}
								} else if (jugada.getCasilla() > 22
										&& jugada.getCasilla() < 29) {
									if (numMagico < 2) {
										jugada.setTirada(jugada.getCasilla() - 22);
									} else if (numMagico < 4) {
										jugada.setTirada(29 - jugada.getCasilla());
									} else {
										jugada.setTirada(numRam.nextInt(6) + 1);
									}
								} else if (jugada.getCasilla() > 29
										&& jugada.getCasilla() < 36) {
									if (numMagico < 2) {
										jugada.setTirada(jugada.getCasilla() - 29);
									} else if (numMagico < 4) {
										jugada.setTirada(36 - jugada.getCasilla());
									} else {
										jugada.setTirada(numRam.nextInt(6) + 1);
									}
								} else if (jugada.getCasilla() > 36
										&& jugada.getCasilla() < 43) {
									if (numMagico < 2) {
										jugada.setTirada(jugada.getCasilla() - 36);
									} else if (numMagico < 4) {
										jugada.setTirada(43 - jugada.getCasilla());
									} else {
										jugada.setTirada(numRam.nextInt(6) + 1);
									}
								} else if (jugada.getCasilla() > 43
										&& jugada.getCasilla() < 50) {
									if (numMagico < 2) {
										jugada.setTirada(jugada.getCasilla() - 43);
									} else if (numMagico < 4) {
										jugada.setTirada(50 - jugada.getCasilla());
									} else {
										jugada.setTirada(numRam.nextInt(6) + 1);
									}
								} else {
									// Squares 1, 8, 15, 22, 29, 36, 43 and any value outside 2 to
									// 49 always get a plain roll.
									jugada.setTirada(numRam.nextInt(6) + 1);
								}

								// The roll is saved before it is shown, so leaving now brings back
								// the same roll through hayTiradaAnterior.
								guardarTirada();
								mostrarDado();
								posicionarFicha();
							}
							// One roll per tap: the listener is removed after use. A tap when the
							// turn is no longer the player's does nothing and leaves the listener
							// in place.
							dado.setOnClickListener(null);
						}
					}
				});
			}
		} else {
			// Not the player's turn, or estado 2: the die is hidden.
			ocultarDado();
		}
	}

	/**
	 * Shows the face for rolls 1 to 6. The image is cleared first, which also drops the animation
	 * drawable; any other value leaves the die blank and not clickable.
	 */
	private void mostrarDado() {
		ImageView iv = (ImageView) clase.findViewById(R.id.pant_tabl_dado);
		iv.setVisibility(ImageView.VISIBLE);
		iv.setImageResource(0);
		iv.clearAnimation();
		iv.setOnClickListener(null);
		switch (jugada.getTirada()) {
		case 1:
			iv.setImageResource(R.drawable.d1p);
			break;
		case 2:
			iv.setImageResource(R.drawable.d2p);
			break;
		case 3:
			iv.setImageResource(R.drawable.d3p);
			break;
		case 4:
			iv.setImageResource(R.drawable.d4p);
			break;
		case 5:
			iv.setImageResource(R.drawable.d5p);
			break;
		case 6:
			iv.setImageResource(R.drawable.d6p);
			break;
		}
	}

	private void ocultarDado() {
		ImageView iv = (ImageView) clase.findViewById(R.id.pant_tabl_dado);
		iv.setVisibility(ImageView.INVISIBLE);
	}

	/**
	 * Shows the two destinations for the current roll: the board gives both squares, each button
	 * gets the style of its square's type (football drawables when the language is fut_es), and
	 * markers are drawn. A tap stores the square and its type in jugada and hands over to
	 * obtenerPregunta, which hides both buttons.
	 */
	private void posicionarFicha() {
		posiblesCasillas = tablero.obtenerPosicion(jugada.getTirada(),
				jugada.getCasilla());
		int id1 = 0;
		int id2 = 0;

		if (datosPartida.getIdioma().equalsIgnoreCase("fut_es")) {
			id1 = gestionarEstiloTextoBotonesFut(1,
					tablero.obtenerCasilla(posiblesCasillas.getValor1()));
			id2 = gestionarEstiloTextoBotonesFut(2,
					tablero.obtenerCasilla(posiblesCasillas.getValor2()));
		} else {
			id1 = gestionarEstiloTextoBotones(1,
					tablero.obtenerCasilla(posiblesCasillas.getValor1()));
			id2 = gestionarEstiloTextoBotones(2,
					tablero.obtenerCasilla(posiblesCasillas.getValor2()));
		}

		PosicionarImgJugadoresTablero.posicionarPosibleImagenesJugador_EnTablero(
				clase, posiblesCasillas.getValor1(),
				posiblesCasillas.getValor2());


		btnOpcion1.setVisibility(Button.VISIBLE);
		btnOpcion1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tapped button drops its own listener first, so a double tap cannot ask two
				// questions.
				v.setOnClickListener(null);
				jugada.setCasilla(posiblesCasillas.getValor1());
				jugada.setCategoria(tablero.obtenerCasilla(posiblesCasillas
						.getValor1()));
				obtenerPregunta();
			}
		});

		btnOpcion2.setVisibility(Button.VISIBLE);
		btnOpcion2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setOnClickListener(null);
				jugada.setCasilla(posiblesCasillas.getValor2());
				jugada.setCategoria(tablero.obtenerCasilla(posiblesCasillas
						.getValor2()));
				obtenerPregunta();
			}
		});

		// Equal drawables mean both squares have the same type; the arrows then tell the buttons
		// apart, the first for casilla plus tirada and the second for casilla minus tirada.
		if (id1 == id2) {
			tipoDeFlechaConSuma(imgFlecha1);
			imgFlecha1.setVisibility(ImageView.VISIBLE);
			tipoDeFlechaConResta(imgFlecha2);
			imgFlecha2.setVisibility(ImageView.VISIBLE);
		}
	}

	/**
	 * Commits the chosen square and decides what it means. Type 20 rolls again, 11 to 17 become a
	 * star question in categories 1 to 7 (14 gives estrellita 1 and category 4), 21 opens a duel,
	 * and anything else is a plain question in that category.
	 */
	private void obtenerPregunta() {
		try {
			btnOpcion1.setVisibility(Button.INVISIBLE);
			btnOpcion2.setVisibility(Button.GONE);
			imgFlecha1.setVisibility(ImageView.GONE);
			imgFlecha2.setVisibility(ImageView.GONE);
			PosicionarImgJugadoresTablero.quitarPosiblesUbicaciones(clase);
			PosicionarImgJugadoresTablero
					.posicionarImagenesJugador_1_EnTablero(clase, jugada
							.getCasilla());

			// Saved before any question so a reload during it keeps the new position.
			FicheroCasilla.insertarCasilla(jugada, clase);

			if (jugada.getCategoria() == 20) {

				eliminarTirada();
				// Together with the deleted roll this makes hayTiradaAnterior return false, so
				// tirarDado rolls fresh.
				jugada.setDados(true);
				tirarDado();

			} else {
				jugada.setReto(false);
				jugada.setDados(false);

				switch (jugada.getCategoria()) {
				case 11:
					jugada.setEstrellita(1);
					jugada.setCategoria(1);
					break;
				case 12:
					jugada.setEstrellita(1);
					jugada.setCategoria(2);
					break;
				case 13:
					jugada.setEstrellita(1);
					jugada.setCategoria(3);
					break;
				case 14:
					jugada.setEstrellita(1);
					jugada.setCategoria(4);
					break;
				case 15:
					jugada.setEstrellita(1);
					jugada.setCategoria(5);
					break;
				case 16:
					jugada.setEstrellita(1);
					jugada.setCategoria(6);
					break;
				case 17:
					jugada.setEstrellita(1);
					jugada.setCategoria(7);
					break;
				// Duel square: the roll is spent and no star is at stake in the move itself.
				case 21:
					jugada.setReto(true);
					eliminarTirada();
					jugada.setEstrellita(0);
					break;
				default:
					jugada.setEstrellita(0);
					break;
				}

				// A duel goes to crearReto, everything else to hacerPregunta.
				if (jugada.isReto()) {
					crearReto();
				} else {
					hacerPregunta();
				}
			}
		} catch (Exception e) {
			mTrivialProgressDialog.dismissAllowingStateLoss();
			TrivialAlertDialog.newInstance(Integer.valueOf(1), e.getMessage())
					.show(fm, "error");
		}
	}

	/**
	 * If a normal question is still open, its countdown's onFinish is called at once, so leaving
	 * the app ends the question. The flag is cleared first so this happens once, and any
	 * exception, such as no dialog yet, is ignored.
	 */
	public void onStop() {
		if (fallarPregPorPulsarHome) {
			try {
				fallarPregPorPulsarHome = false;
				chat.getCdt().onFinish();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Asks a normal question for jugada's category. The step is stored as code 2 before anything
	 * else so a failure can be replayed; once a question is at hand, the record and the saved roll
	 * are dropped and the dialog shown. Each answer handler records the option, plays a sound and
	 * passes to respuestaUsuario.
	 */
	private void hacerPregunta() {
		try {
			guardarPeticion(jugada, 2);
			// False when the cache was empty: the fetch started inside calls hacerPregunta again
			// once questions are stored.
			if (getPreguntaCategoria(jugada.getCategoria())) {
				eliminarPeticion();
				// The roll is spent once a question is on screen.
				eliminarTirada();
				fallarPregPorPulsarHome = true;
				chat = Chateo.newInstance(jugada.getPregunta(),
						jugada.getRes1(), jugada.getRes2(), jugada.getRes3(),
						jugada.getRes4(), jugada.getCorrecta());
				// Option 0 carries the time-out text; as no answer matches 0 it counts as a miss,
				// and the notice follows respuestaUsuario's own handling.
				chat.setOnRespuestaListener(new OnRespuestaListener() {
					@Override
					public void onRepuestaPulsada0() {
						fallarPregPorPulsarHome = false;
						jugada.setRespuesta(0);
						ponerSonidoFallo();
						respuestaUsuario();
						TrivialAlertDialog.newInstance(Integer.valueOf(4),
								clase.getString(R.string.mensaje_time_out))
								.show(fm, "correcto");
					}

					@Override
					public void onRepuestaPulsada1() {
						fallarPregPorPulsarHome = false;
						jugada.setRespuesta(1);
						// A right answer on a star question plays no sound here; respuestaUsuario
						// plays the star sound when a star changes hands.
						if (1 == jugada.getCorrecta()) {
							if (jugada.getEstrellita() != 1)
								ponerSonidoAcierto();
						} else {
							ponerSonidoFallo();
						}
						respuestaUsuario();
					}

					@Override
					public void onRepuestaPulsada2() {
						fallarPregPorPulsarHome = false;
						jugada.setRespuesta(2);
						if (2 == jugada.getCorrecta()) {
							if (jugada.getEstrellita() != 1)
								ponerSonidoAcierto();
						} else {
							ponerSonidoFallo();
						}
						respuestaUsuario();
					}

					@Override
					public void onRepuestaPulsada3() {
						fallarPregPorPulsarHome = false;
						jugada.setRespuesta(3);
						if (3 == jugada.getCorrecta()) {
							if (jugada.getEstrellita() != 1)
								ponerSonidoAcierto();
						} else {
							ponerSonidoFallo();
						}
						respuestaUsuario();
					}

					@Override
					public void onRepuestaPulsada4() {
						fallarPregPorPulsarHome = false;
						jugada.setRespuesta(4);
						if (4 == jugada.getCorrecta()) {
							if (jugada.getEstrellita() != 1)
								ponerSonidoAcierto();
						} else {
							ponerSonidoFallo();
						}
						respuestaUsuario();
					}
				});

				chat.show(fm, "pregunta");
			}
		} catch (Exception e) {
			mTrivialProgressDialog.dismissAllowingStateLoss();
			TrivialAlertDialog.newInstance(Integer.valueOf(1), e.getMessage())
					.show(fm, "error");
			// After any failure the stored question step is offered for replay.
			hayPeticion();
		}
	}

	/**
	 * Fills jugada with a cached question of the category. With fewer than 10 cached a fetch
	 * starts: with 3 cached it runs in the background and one of the 3 is used now; with 0 the
	 * method returns false and the fetch's reply carries on. The count uses jugada's category
	 * while the pick uses the argument, so callers pass the same value.
	 */
	private boolean getPreguntaCategoria(int categoria) throws Exception {
		boolean hayPregunta = true;
		int numPreguntas = FicheroPreguntas.comprobarNumeroPreguntas(
				jugada.getCategoria(), clase, datosPartida.getIdioma());
		if (numPreguntas < 10) {
			obtenerGrupoPreguntas(jugada.getCategoria(), 0, numPreguntas,
					datosPartida.getIdioma());
			if (numPreguntas == 0)
				hayPregunta = false;
		}

		if (hayPregunta) {
			PreguntaReto pregunta = FicheroPreguntas.getPregunta(categoria,
					clase, datosPartida.getIdioma());
			jugada.setIdPregunta(pregunta.getIdPregunta());
			jugada.setPregunta(pregunta.getPregunta());
			jugada.setRes1(pregunta.getRes1());
			jugada.setRes2(pregunta.getRes2());
			jugada.setRes3(pregunta.getRes3());
			jugada.setRes4(pregunta.getRes4());
			jugada.setCorrecta(pregunta.getCorrecta());
			jugada.setDificultad(pregunta.getDificultad());
			return true;
		} else {
			return false;
		}
	}

	private void seleccionarJugadorRoboMulti(int categoria) {
		boolean existeRobo = false;
		// Looks for any opponent holding the star of this category, at index categoria − 1, so
		// category 4 checks slot 3.
		for (int[] estrellitas : datosPartida.getEstrellitas_multi()) {
			if (estrellitas[categoria - 1] != 0) {
				existeRobo = true;
				break;
			}
		}
		// With a holder, the player picks whom to rob in the overview dialog; the pick is stored
		// and respuestaUsuario runs again with the flag set.
		if (existeRobo) {
			final TrivialEstrellitasMulti pantEstrellitasMul = TrivialEstrellitasMulti
					.newInstance(datosPartida.getEstrellitas_multi(),
							datosPartida.getJugadores(),
							datosPartida.getContrarios(), true, categoria);
			pantEstrellitasMul
					.setOnEstrellitasListener(new OnEstrellitasMultiListener() {
						@Override
						public void onJugadorRetado(String idJugadorSeleccionado) {
							pantEstrellitasMul.dismissAllowingStateLoss();
							existeJugadorRetadoMulti = true;
							datosPartida
									.setIdJugadorRoboEstrellaMulti(Integer
											.parseInt(idJugadorSeleccionado));
							respuestaUsuario();
						}
					});
			pantEstrellitasMul.show(fm, "pantEstrellitasMul");
		} else {
			// With no holder the flag is set anyway and respuestaUsuario continues.
			existeJugadorRetadoMulti = true;
			respuestaUsuario();
		}
	}

	/**
	 * Applies the rules for an answer. A right answer sets acertada; on a star question the player
	 * gains the star if missing, or else tries to steal it from an opponent. A wrong answer ends
	 * the turn and, on a star question, clears that star. Stats are recorded either way. When a
	 * star dialog is shown its OK sends the move; otherwise a miss is sent at once and a plain hit
	 * lets the player roll again, its result travelling later in the stats file.
	 */
	private void respuestaUsuario() {

		try {
			boolean mostradoMensaje = false;
			if (jugada.getRespuesta() == jugada.getCorrecta()) {
				jugada.setAcertada(1);

				// estrellita 1 marks a star question; the star slot is category − 1.
				if (jugada.getEstrellita() == 1) {
					// The player already holds this star, so a right answer becomes a steal
					// attempt.
					if (datosPartida.getEstrellitas()[jugada.getCategoria() - 1] != 0) {
						if (datosPartida.getPartidaMultiple() != null
								&& datosPartida.getPartidaMultiple()
										.equalsIgnoreCase("SI")) {
							// First pass in multiplayer: ask whom to rob and return;
							// seleccionarJugadorRoboMulti calls back here with the flag set.
							if (!existeJugadorRetadoMulti) {
								seleccionarJugadorRoboMulti(jugada
										.getCategoria());
								return;
							} else {
								existeJugadorRetadoMulti = false;

								// Finds the robbed player's index in contrarios, which also
								// indexes estrellitas_multi and jugadores; the id has to be in the
								// list.
								int indice = 0;
								while (datosPartida
										.getIdJugadorRoboEstrellaMulti() != Integer
										.parseInt(datosPartida.getContrarios()
												.get(indice))) {
									indice++;
								}

								// The steal succeeds only if that player still holds the star;
								// otherwise no dialog is shown and the hit goes on like a plain
								// one.
								if (datosPartida.getEstrellitas_multi().get(indice)[jugada
										.getCategoria() - 1] != 0) {
									datosPartida.getEstrellitas_multi().get(indice)[jugada
											.getCategoria() - 1] = 0;
									gestionarEstrellasJugadoresMulti();
									jugada.setEstrellita(0);
									jugada.setRobo(1);
									jugada.setIdJugadorRoboEstrellaMulti(datosPartida
											.getIdJugadorRoboEstrellaMulti());
									ponerSonidoAciertoEstrella();
									// jugador2 is overwritten with the robbed player's name, used
									// by this dialog and its share texts, and it keeps that value
									// afterwards.
									datosPartida
											.setJugador2(datosPartida
													.getJugadores().get(indice));
									mostradoMensaje = true;
									TrivialAlertDialog alert = TrivialAlertDialog
											.newInstance(
													Integer.valueOf(5),
													String.format(
															clase.getString(R.string.le_has_quitado_una_estrellita_a),
															datosPartida
																	.getJugador2()),
													true, true);
									// Acknowledging the steal sends the move.
									alert.setOnAlertListener(new OnAlertListener() {
										@Override
										public void onAlert() {
											mandarRespuesta();
										}
									});
									alert.setOnClickFacebookButton(new OnClickFacebookButton() {
										@Override
										public void onFacebookButton() {
											clase.publicarFacebook(
													clase.getString(R.string.caption_fb_robo),
													String.format(
															clase.getString(R.string.mens_fb_robo),
															getNombreCategoria(jugada
																	.getCategoria()),
															datosPartida
																	.getJugador2()),
													String.format(
															"http://www.juego.example/img/medalla_perder_petalo_%1$d.png",
															jugada.getCategoria()));
										}
									});
									alert.setOnClickCompartirButton(new OnClickFacebookButton() {
										@Override
										public void onFacebookButton() {
											clase.postearFB(
													clase.getString(R.string.caption_fb_robo),
													String.format(
															clase.getString(R.string.mens_fb_robo),
															getNombreCategoria(jugada
																	.getCategoria()),
															datosPartida
																	.getJugador2()),
													String.format(
															"http://www.juego.example/img/medalla_perder_petalo_%1$d.png",
															jugada.getCategoria()));
										}
									});
									alert.show(fm, "correcto");
								}
							}
						} else {
							// Two-player steal: works on the opponent's array directly and, when
							// the opponent lacks the star, goes on without a dialog.
							if (datosPartida.getEstrellitas_otro()[jugada
									.getCategoria() - 1] != 0) {
								datosPartida.getEstrellitas_otro()[jugada
										.getCategoria() - 1] = 0;
								gestionarEstrellasJugadores();
								jugada.setEstrellita(0);
								jugada.setRobo(1);
								ponerSonidoAciertoEstrella();
								TrivialAlertDialog alert = TrivialAlertDialog
										.newInstance(
												Integer.valueOf(5),
												String.format(
														clase.getString(R.string.le_has_quitado_una_estrellita_a),
														datosPartida
																.getJugador2()),
												true, true);
								alert.setOnAlertListener(new OnAlertListener() {
									@Override
									public void onAlert() {
										mandarRespuesta();
									}
								});
								alert.setOnClickFacebookButton(new OnClickFacebookButton() {
									@Override
									public void onFacebookButton() {
										clase.publicarFacebook(
												clase.getString(R.string.caption_fb_robo),
												String.format(
														clase.getString(R.string.mens_fb_robo),
														getNombreCategoria(jugada
																.getCategoria()),
														datosPartida
																.getJugador2()),
												String.format(
														"http://www.juego.example/img/medalla_perder_petalo_%1$d.png",
														jugada.getCategoria()));
									}
								});
								alert.setOnClickCompartirButton(new OnClickFacebookButton() {
									@Override
									public void onFacebookButton() {
										clase.postearFB(
												clase.getString(R.string.caption_fb_robo),
												String.format(
														clase.getString(R.string.mens_fb_robo),
														getNombreCategoria(jugada
																.getCategoria()),
														datosPartida
																.getJugador2()),
												String.format(
														"http://www.juego.example/img/medalla_perder_petalo_%1$d.png",
														jugada.getCategoria()));
									}
								});
								alert.show(fm, "correcto");
								mostradoMensaje = true;
							}
						}
					} else if (datosPartida.getEstrellitas()[jugada
							.getCategoria() - 1] == 0) {
						// Gaining a new star: no steal and no robbed player.
						jugada.setRobo(0);
						jugada.setIdJugadorRoboEstrellaMulti(0);

						// The star is set before the dialog so the repaint shows it; the OK
						// handler sets it again and repaints before sending.
						datosPartida.getEstrellitas()[jugada.getCategoria() - 1] = 1;

						gestionarEstrellasJugadores();

						ponerSonidoAciertoEstrella();

						TrivialAlertDialog alert = TrivialAlertDialog
								.newInstance(
										Integer.valueOf(6),
										clase.getString(R.string.has_conseguido_estrellita),
										Integer.valueOf(jugada.getCategoria()),
										true, true);
						alert.setOnAlertListener(new OnAlertListener() {
							@Override
							public void onAlert() {
								datosPartida.getEstrellitas()[jugada
										.getCategoria() - 1] = 1;
								gestionarEstrellasJugadores();
								mandarRespuesta();
							}
						});
						alert.setOnClickFacebookButton(new OnClickFacebookButton() {
							@Override
							public void onFacebookButton() {
								clase.publicarFacebook(
										clase.getString(R.string.caption_fb_estrella),
										String.format(
												clase.getString(R.string.mens_fb_estrella),
												getNombreCategoria(jugada
														.getCategoria()),
												datosPartida.getJugador2()),
										String.format(
												"http://www.juego.example/img/medalla_petalo_%1$d.png",
												jugada.getCategoria()));
							}
						});
						alert.setOnClickCompartirButton(new OnClickFacebookButton() {
							@Override
							public void onFacebookButton() {
								clase.postearFB(
										clase.getString(R.string.caption_fb_estrella),
										String.format(
												clase.getString(R.string.mens_fb_estrella),
												getNombreCategoria(jugada
														.getCategoria()),
												datosPartida.getJugador2()),
										String.format(
												"http://www.juego.example/img/medalla_petalo_%1$d.png",
												jugada.getCategoria()));
							}
						});

						alert.show(fm, "correcto");
						mostradoMensaje = true;
					}
				}
				// Records the hit under the move's category, star question or not.
				insertarFicheroEstadis(true, jugada.getIdPartida(),
						jugada.getCategoria());
			} else {
				// A miss shows a full-screen ad on Gingerbread or later, with the flag set so the
				// following resume does not reload.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {

					mostrarPubliCompleta = true;
					Utilidades.gestionarPublicidadCompleta(clase);
				}

				insertarFicheroEstadis(false, jugada.getIdPartida(),
						jugada.getCategoria());
				ocultarDado();
				jugada.setAcertada(0);
				// The turn passes and the locally saved square is deleted, so the next load uses
				// the server's position.
				datosPartida.setTuturno(false);
				FicheroCasilla.eliminarCasilla(jugada.getIdPartida(), clase);
				// On a missed star question the star of that category is cleared whether or not it
				// was held.
				if (jugada.getEstrellita() == 1) {
					if (datosPartida.getEstrellitas()[jugada.getCategoria() - 1] != 0) {
						jugada.setRobo(0);
						jugada.setIdJugadorRoboEstrellaMulti(0);
						jugada.setEstrellita(1);
						// Set here: the star is cleared below, before mandarRespuesta could see it.
						jugada.setHayEstrellaPerdida(1);
						datosPartida.getEstrellitas()[jugada.getCategoria() - 1] = 0;
					} else {
						jugada.setRobo(0);
						jugada.setIdJugadorRoboEstrellaMulti(0);
						jugada.setEstrellita(0);
						datosPartida.getEstrellitas()[jugada.getCategoria() - 1] = 0;
					}
					gestionarEstrellasJugadores();
				}
			}

			// Repaint after every outcome; the star branches above may already have done so.
			gestionarEstrellasJugadores();

			// With no dialog open the flow goes on at once: a miss is sent, a hit lets the player
			// roll again.
			if (!mostradoMensaje) {
				if (jugada.getAcertada() == 0) {
					mandarRespuesta();
				} else {
					tirarDado();
				}
			}
		} catch (Exception e) {
			// Errors are logged, the progress dialog closed, and any stored step offered for
			// replay.
			Log.e("error", "error", e);
			mTrivialProgressDialog.dismissAllowingStateLoss();
			hayPeticion();
		}
	}

	/**
	 * Uploads jugada with toma_jugada, after attaching the per-category stats and storing the step
	 * as code 3. A correct reply with text ends the move: the record is dropped, the star and
	 * steal fields reset, the stats file deleted, and a right answer goes on to the final round at
	 * seven stars or to another roll. A refused reply goes to hayPeticion.
	 */
	private void mandarRespuesta() {
		try {
			HacerPeticion hacerPeticion = new HacerPeticion();
			hacerPeticion.setListener(new OnRespuestaServidorListener() {
				@Override
				public void onRepuestaServidor(RespuestaServidor respuesta) {
					if (respuesta.isCorrecto()) {
						// A correct reply with an empty message is resent. The counter rises on
						// each such reply and resends while below 10, so at most 10 sends go out
						// before it resets and hands over to hayPeticion.
						if (respuesta.getMensaje().equals("")) {
							contMandarRespuesta++;
							if (contMandarRespuesta < 10) {
								mandarRespuesta();
							} else {
								contMandarRespuesta = 0;
								mTrivialProgressDialog
										.dismissAllowingStateLoss();
								hayPeticion();
							}

						} else {
							eliminarPeticion();
							contMandarRespuesta = 0;
							mTrivialProgressDialog.dismissAllowingStateLoss();
							// Cleared so the next move of this turn does not carry the star, steal
							// or lost-star marks of this one.
							jugada.setEstrellita(0);
							jugada.setRobo(0);
							jugada.setIdJugadorRoboEstrellaMulti(0);
							jugada.setHayEstrellaPerdida(0);
							// Only a right answer continues here; after a miss the turn is over
							// and nothing else starts.
							if (jugada.getAcertada() == 1) {
								if (cuantasEstrellitas() == 7) {
									informarRondaFinal();
								} else {
									tirarDado();
								}
							}
							// The stats were just sent, so the file is deleted; failures are
							// ignored.
							try {
								FicheroEstadis.eliminarFicheroEstadis(
										jugada.getIdPartida(), clase);
							} catch (Exception e) {
							}

						}
					} else {
						mTrivialProgressDialog.dismissAllowingStateLoss();
						hayPeticion();
					}
				}
			});
			// All hits and misses gathered since the last upload ride along with this move.
			jugada.setListaCatAciertosFallos(FicheroEstadis
					.obtenerFicheroEstadis(jugada.getIdPartida(), clase));

			if (jugada.getEstrellita() == 1 && jugada.getAcertada() == 0
					&& datosPartida.getEstrellitas()[jugada.getCategoria() - 1] == 1)
				jugada.setHayEstrellaPerdida(1);
			Log.d("respuesta", "Acertada " + jugada.getAcertada());

			mTrivialProgressDialog.show(fm, "cargando");
			// Stored before sending so a failure can be replayed.
			guardarPeticion(jugada, 3);
			hacerPeticion.hacerPeticionServidor("toma_jugada", jugada, clase);
		} catch (Exception e) {
			mTrivialProgressDialog.dismissAllowingStateLoss();
			hayPeticion();
		}
	}

	/**
	 * Lets a multiplayer player pick whom to duel; the pick replaces idJugador2 and crearReto runs
	 * again with the flag set.
	 */
	private void seleccionarJugadorRetadoMulti() {
		final TrivialEstrellitasMulti pantEstrellitasMul = TrivialEstrellitasMulti
				.newInstance(datosPartida.getEstrellitas_multi(),
						datosPartida.getJugadores(),
						datosPartida.getContrarios(), true);
		pantEstrellitasMul
				.setOnEstrellitasListener(new OnEstrellitasMultiListener() {
					@Override
					public void onJugadorRetado(String idJugadorSeleccionado) {
						pantEstrellitasMul.dismissAllowingStateLoss();
						existeJugadorRetadoMulti = true;
						datosPartida.setIdJugador2(Integer
								.parseInt(idJugadorSeleccionado));
						crearReto();
					}
				});
		pantEstrellitasMul.show(fm, "pantEstrellitasMul");
	}

	/**
	 * Creates a duel against idJugador2 from the current square, after a multiplayer player has
	 * picked an opponent. The step is stored as code 5 before nuevo_reto; a correct reply drops
	 * the record, copies the duel id into jugada and fetches the questions with hacerReto, and a
	 * refused one goes to hayPeticion.
	 */
	private void crearReto() {
		try {
			if (datosPartida.getPartidaMultiple() != null
					&& datosPartida.getPartidaMultiple()
							.equalsIgnoreCase("SI")) {
				if (!existeJugadorRetadoMulti) {
					seleccionarJugadorRetadoMulti();
					return;
				} else {
					existeJugadorRetadoMulti = false;
				}
			}
			// A fresh Reto each time, replacing any earlier duel of this visit.
			reto = new Reto(jugada);
			reto.setIdPartida(jugada.getIdPartida());
			reto.setIdRetado(datosPartida.getIdJugador2());
			reto.setCasilla(jugada.getCasilla());
			reto.setIdioma(datosPartida.getIdioma());

			HacerPeticion hacerPeticion = new HacerPeticion();
			hacerPeticion.setListener(new OnRespuestaServidorListener() {
				@Override
				public void onRepuestaServidor(RespuestaServidor respuesta) {
					mTrivialProgressDialog.dismissAllowingStateLoss();
					if (clase != null && respuesta.isCorrecto()) {
						eliminarPeticion();

						// The duel id is read from reto after the reply; copying it into jugada
						// stops gestionarInicio from treating it as a new challenge.
						jugada.setIdReto(reto.getIdReto());

						hacerReto();

					} else if (clase != null && !respuesta.isCorrecto()) {
						hayPeticion();
					}
				}
			});
			guardarPeticion(reto, 5);
			mTrivialProgressDialog.show(fm, "cargando");
			hacerPeticion.hacerPeticionServidor("nuevo_reto", reto, clase);

		} catch (Exception e) {
			mTrivialProgressDialog.dismissAllowingStateLoss();
			TrivialAlertDialog.newInstance(Integer.valueOf(1), e.getMessage())
					.show(fm, "error");
			hayPeticion();
		}
	}

	/**
	 * Tells a challenged player about the duel: on their turn, or with no datosPartida,
	 * acknowledging starts hacerReto; otherwise they are told to wait.
	 */
	private void informarReto() {

		if (datosPartida == null || datosPartida.getTuturno()) {
			TrivialAlertDialog dialog = TrivialAlertDialog.newInstance(
					Integer.valueOf(7), clase.getString(R.string.has_sido_retado));
			dialog.setOnAlertListener(new OnAlertListener() {
				@Override
				public void onAlert() {
					hacerReto();
				}
			});
			dialog.show(fm, "fin_reto");
		} else if (datosPartida == null
				|| (datosPartida != null && !datosPartida.getTuturno())) {
			TrivialAlertDialog.newInstance(Integer.valueOf(8),
					clase.getString(R.string.espera_reto)).show(fm, "fin_reto");
		}
	}

	/**
	 * Fetches the duel's questions with dame_preguntas_reto, stored as code 7. reto is rebuilt
	 * from jugada's duel id when null, and a reto still holding "0" takes jugada's id when that is
	 * neither "0" nor dashed. A correct reply starts the questions; the exact reply
	 * error_dame_preguntas_reto_ya_respondido drops the record and reloads the partida; other
	 * refusals go to hayPeticion.
	 */
	private void hacerReto() {
		try {
			if (reto == null) {
				reto = new Reto(jugada);
				reto.setIdReto(jugada.getIdReto());
			}
			if (reto.getIdReto().equals("0") && !jugada.getIdReto().equals("0")
					&& !jugada.getIdReto().contains("-")) {
				reto.setIdReto(jugada.getIdReto());
			}

			reto.setIdioma(datosPartida.getIdioma());
			reto.setIdPartida(jugada.getIdPartida());
			HacerPeticion hacerPeticion = new HacerPeticion();
			hacerPeticion.setListener(new OnRespuestaServidorListener() {
				@Override
				public void onRepuestaServidor(RespuestaServidor respuesta) {
					mTrivialProgressDialog.dismissAllowingStateLoss();
					if (clase != null && respuesta.isCorrecto()) {
						eliminarPeticion();
						hacerPreguntaReto();
					} else if (clase != null && !respuesta.isCorrecto()) {
						if (respuesta.getMensaje() != null
								&& (respuesta.getMensaje() == null || respuesta
										.getMensaje()
										.equals("error_dame_preguntas_reto_ya_respondido"))) {
							eliminarPeticion();
							obtenerDatosPartida();
						} else {
							hayPeticion();
						}
					}
				}
			});
			guardarPeticion(reto, 7);
			mTrivialProgressDialog.show(fm, "cargando");
			hacerPeticion.hacerPeticionServidor("dame_preguntas_reto", reto,
					clase);
		} catch (Exception e) {
			mTrivialProgressDialog.dismissAllowingStateLoss();
			TrivialAlertDialog.newInstance(Integer.valueOf(1), e.getMessage())
					.show(fm, "error");
			hayPeticion();
		}
	}

	/**
	 * Shows the duel question at preguntaActual, one per call, seven in all (indices 0 to 6). Each
	 * answer appends "1" or "0" to respuestas and records a hit or miss under category
	 * preguntaActual + 1; after index 6 the flag is cleared and the answers are sent. Option 0,
	 * the time-out, always counts as "0".
	 */
	private void hacerPreguntaReto() {
		try {
			estamosEnMedioDelReto = true;
			// Stored as code 7 on every question, so the stored copy carries the answers given so
			// far.
			guardarPeticion(reto, 7);

			final PreguntaReto pregunta = reto.getPreguntas()
					.get(reto.getPreguntaActual());
			chat = Chateo.newInstance(pregunta.getPregunta(),
					pregunta.getRes1(), pregunta.getRes2(), pregunta.getRes3(),
					pregunta.getRes4(), pregunta.getCorrecta());
			chat.setOnRespuestaListener(new OnRespuestaListener() {
				@Override
				public void onRepuestaPulsada0() {
					insertarFicheroEstadis(false, reto.getIdPartida(),
							reto.getPreguntaActual() + 1);
					reto.getRespuestas().add("0");
					hacerDespues();
				}

				@Override
				public void onRepuestaPulsada1() {
					if (1 == pregunta.getCorrecta()) {
						reto.getRespuestas().add("1");
						insertarFicheroEstadis(true, reto.getIdPartida(),
								reto.getPreguntaActual() + 1);
					} else {
						reto.getRespuestas().add("0");
						insertarFicheroEstadis(false, reto.getIdPartida(),
								reto.getPreguntaActual() + 1);
					}
					hacerDespues();
				}

				@Override
				public void onRepuestaPulsada2() {
					if (2 == pregunta.getCorrecta()) {
						reto.getRespuestas().add("1");
						insertarFicheroEstadis(true, reto.getIdPartida(),
								reto.getPreguntaActual() + 1);
					} else {
						reto.getRespuestas().add("0");
						insertarFicheroEstadis(false, reto.getIdPartida(),
								reto.getPreguntaActual() + 1);
					}
					hacerDespues();
				}

				@Override
				public void onRepuestaPulsada3() {
					if (3 == pregunta.getCorrecta()) {
						reto.getRespuestas().add("1");
						insertarFicheroEstadis(true, reto.getIdPartida(),
								reto.getPreguntaActual() + 1);
					} else {
						reto.getRespuestas().add("0");
						insertarFicheroEstadis(false, reto.getIdPartida(),
								reto.getPreguntaActual() + 1);
					}
					hacerDespues();
				}

				@Override
				public void onRepuestaPulsada4() {
					if (4 == pregunta.getCorrecta()) {
						reto.getRespuestas().add("1");
						insertarFicheroEstadis(true, reto.getIdPartida(),
								reto.getPreguntaActual() + 1);
					} else {
						reto.getRespuestas().add("0");
						insertarFicheroEstadis(false, reto.getIdPartida(),
								reto.getPreguntaActual() + 1);
					}
					hacerDespues();
				}

				// Worked case: answering at index 5 moves to 6 and asks again; answering at 6
				// leaves seven entries in respuestas and sends them.
				private void hacerDespues() {
					if (reto.getPreguntaActual() < 6) {
						reto.setPreguntaActual(reto.getPreguntaActual() + 1);
						hacerPreguntaReto();
					} else {
						estamosEnMedioDelReto = false;
						mandarRespuestasReto();
					}
				}
			});
			chat.show(fm, "pregunta");
		} catch (Exception e) {
			mTrivialProgressDialog.dismissAllowingStateLoss();
			TrivialAlertDialog.newInstance(Integer.valueOf(1), e.getMessage())
					.show(fm, "error");
		}
	}

	/**
	 * Uploads the duel answers with toma_respuestas_reto, stored as code 6, with the stats file
	 * attached. Once the reply has text, ganador −1 means the result is not known yet and the
	 * player is told to wait; 0 is a draw, the player's own id a win and anything else a loss,
	 * each with a text giving both scores.
	 */
	private void mandarRespuestasReto() {
		try {
			HacerPeticion hacerPeticion = new HacerPeticion();
			hacerPeticion.setListener(new OnRespuestaServidorListener() {
				@Override
				public void onRepuestaServidor(RespuestaServidor respuesta) {
					mTrivialProgressDialog.dismissAllowingStateLoss();
					if (clase != null && respuesta.isCorrecto()) {
						if (respuesta.getMensaje().equals("")) {
							// Empty replies are resent, at most 10 sends, only while a connection
							// exists; without one the stored step goes straight to hayPeticion.
							if (Utilidades.exiteConexionInternet(clase)) {
								reenviarReto++;
								if (reenviarReto < 10) {
									mandarRespuestasReto();
								} else {
									reenviarReto = 0;
									hayPeticion();
								}
							} else {
								hayPeticion();
							}
						} else {
							eliminarPeticion();
							reenviarReto = 0;

							try {
								FicheroEstadis.eliminarFicheroEstadis(
										jugada.getIdPartida(), clase);
							} catch (Exception e) {
							}

							if (reto.getGanador() != -1) {
								StringBuffer buffer = new StringBuffer("");
								StringBuffer bufferFb = new StringBuffer("");
								// Type 11 stays only for a draw; the branches below set 9 or 10
								// for a win and 12 or 13 for a loss, by whether a star was at
								// stake.
								Integer tipo = 11;

								if (reto.getGanador() == 0) {
									buffer.append(String.format(clase.getString(R.string.reto_empate),
											reto.getAciertos1(),reto.getAciertos2()));
								} else if (reto.getIdUsuario().equals(String.valueOf(reto.getGanador()))) {
									buffer.append(String.format(clase.getString(R.string.reto_ganado),
											reto.getAciertos1(),reto.getAciertos2()));

									// estrellita names the category at stake. Worked case: a win
									// with estrellita 4 adds estrella_pierde_otro for category 4
									// and clears the opponent's slot 3.
									if (reto.getEstrellita() != 0) {

										ponerSonidoAciertoEstrella();
										tipo = 9;
										buffer.append(String.format(
												clase.getString(R.string.estrella_pierde_otro),
												getNombreCategoria(reto.getEstrellita())));
										bufferFb.append(String.format(
												clase.getString(R.string.mens_fb_reto_ganado),
												datosPartida.getJugador2(),getNombreCategoria(reto.getEstrellita())));
										datosPartida.getEstrellitas_otro()[reto.getEstrellita() - 1] = 0;

									} else {
										tipo = 10;
										buffer.append(clase.getString(R.string.estrella_no_pierde_otro));
										bufferFb.append(String.format(
												clase.getString(R.string.mens_fb_reto_ganado_sin),
												datosPartida.getJugador2()));
									}
								} else {
									buffer.append(String.format(clase.getString(R.string.reto_perdido),
											reto.getAciertos1(),reto.getAciertos2()));

									if (reto.getEstrellita() != 0) {

										ponerSonidoFallo();
										tipo = 12;
										buffer.append(String.format(
												clase.getString(R.string.estrella_pierdes_tu),
												getNombreCategoria(reto.getEstrellita())));
										// A loss with a star at stake clears the player's own slot
										// for it.
										datosPartida.getEstrellitas()[reto.getEstrellita() - 1] = 0;
									} else {
										tipo = 13;
										buffer.append(clase.getString(R.string.estrella_no_pierdes_tu));
									}
								}

								final String cadenaFB = bufferFb.toString();
								final TrivialAlertDialog alert;
								// Only a win gets the two trailing flags and the share handlers.
								if (reto.getIdUsuario().equals(
										String.valueOf(reto.getGanador()))) {
									alert = TrivialAlertDialog.newInstance(
											tipo, buffer.toString(),
											reto.getEstrellita(), true, true);
									alert.setOnClickFacebookButton(new OnClickFacebookButton() {
										@Override
										public void onFacebookButton() {
											clase.publicarFacebook(
													clase.getString(R.string.caption_fb_reto_ganado),
													cadenaFB,
													"http://www.juego.example/img/medalla_duelo.png");
										}
									});
									alert.setOnClickCompartirButton(new OnClickFacebookButton() {
										@Override
										public void onFacebookButton() {
											clase.postearFB(
													clase.getString(R.string.caption_fb_reto_ganado),
													cadenaFB,
													"http://www.juego.example/img/medalla_duelo.png");
										}
									});
								} else {
									alert = TrivialAlertDialog.newInstance(
											tipo, buffer.toString(),
											reto.getEstrellita());
								}

								gestionarEstrellasJugadores();
								// The flow only continues for the winner, or after a draw for the
								// player who was not the one challenged; for anyone else the alert
								// just closes.
								if (jugada.getIdUsuario().equals(
										String.valueOf(reto.getGanador()))
										|| (reto.getGanador() == 0 && !jugada
												.getIdUsuario().equals(
														String.valueOf(reto
																.getIdRetado())))) {
									alert.setOnAlertListener(new OnAlertListener() {
										@Override
										public void onAlert() {
											// Seven or more stars start the final round, a
											// multiplayer game is reloaded, and otherwise the
											// player rolls.
											if (cuantasEstrellitas() >= 7) {
												informarRondaFinal();
											} else if (datosPartida
															.getPartidaMultiple() != null
													&& datosPartida
															.getPartidaMultiple()
															.equals("SI")) {
												obtenerDatosPartida();
											} else {
												tirarDado();
											}
										}
									});
								}
								
								alert.show(fm, "fin_reto");
							} else {
								// Result not decided: the die is hidden and the player told to
								// wait.
								ocultarDado();

								TrivialAlertDialog.newInstance(
										Integer.valueOf(8),
										clase.getString(R.string.espera_reto))
										.show(fm, "fin_reto");
							}
						}
					} else if (clase != null && !respuesta.isCorrecto()) {
						hayPeticion();
					}
				}
			});
			// Stats are attached at send time, so a resend also carries any entries added since.
			reto.setListaCatAciertosFallos(FicheroEstadis.obtenerFicheroEstadis(
					reto.getIdPartida(), clase));
			reto.setIdioma(datosPartida.getIdioma());
			guardarPeticion(reto, 6);
			mTrivialProgressDialog.show(fm, "cargando");
			hacerPeticion.hacerPeticionServidor("toma_respuestas_reto", reto,
					clase);
		} catch (Exception e) {
			mTrivialProgressDialog.dismissAllowingStateLoss();
			TrivialAlertDialog.newInstance(Integer.valueOf(1), e.getMessage())
					.show(fm, "error");
			reenviarReto = 0;
			hayPeticion();
		}
	}

	/**
	 * Shows the result of a duel already decided, with info_fin_reto stored as code 4. A new reto
	 * takes jugada's duel id when set, else datosPartida's with every dash removed, so "-45"
	 * becomes "45"; an existing reto takes the stripped id when datosPartida's id has a dash. The
	 * texts and star changes match mandarRespuestasReto.
	 */
	private void informarFinReto() {
		try {
			if (reto == null) {
				reto = new Reto(jugada);
				if (jugada.getIdReto() != null)
					reto.setIdReto(jugada.getIdReto());
				else
					reto.setIdReto(datosPartida.getIdReto().replaceAll("-", ""));
			} else {
				if (datosPartida != null
						&& datosPartida.getIdReto().contains("-"))
					reto.setIdReto(datosPartida.getIdReto().replaceAll("-", ""));
			}
			reto.setIdioma(datosPartida.getIdioma());
			reto.setIdPartida(jugada.getIdPartida());

			HacerPeticion hacerPeticion = new HacerPeticion();
			hacerPeticion.setListener(new OnRespuestaServidorListener() {
				@Override
				public void onRepuestaServidor(RespuestaServidor respuesta) {
					mTrivialProgressDialog.dismissAllowingStateLoss();
					// On success the record is dropped before the result is built.
					if (clase != null && respuesta.isCorrecto()) {
						eliminarPeticion();

						Integer tipo = 11;
						StringBuffer buffer = new StringBuffer("");
						StringBuffer bufferFb = new StringBuffer("");

						if (reto.getGanador() == 0) {
							buffer.append(String.format(
									clase.getString(R.string.reto_empate),
									reto.getAciertos1(), reto.getAciertos2()));
						} else if (reto.getIdUsuario().equals(
								String.valueOf(reto.getGanador()))) {
							buffer.append(String.format(
									clase.getString(R.string.reto_ganado),
									reto.getAciertos1(), reto.getAciertos2()));

							if (reto.getEstrellita() != 0) {
								ponerSonidoAciertoEstrella();
								tipo = 9;
								buffer.append(String.format(clase
										.getString(R.string.estrella_pierde_otro),
										getNombreCategoria(reto.getEstrellita())));
								bufferFb.append(String.format(
										clase.getString(R.string.mens_fb_reto_ganado),
										datosPartida.getJugador2(),
										getNombreCategoria(reto.getEstrellita())));
								datosPartida.getEstrellitas_otro()[reto
										.getEstrellita() - 1] = 0;

							} else {
								tipo = 10;
								buffer.append(clase.getString(R.string.estrella_no_pierde_otro));
								bufferFb.append(String
										.format(clase
												.getString(R.string.mens_fb_reto_ganado_sin),
												datosPartida.getJugador2()));
							}
						} else {
							buffer.append(String.format(
									clase.getString(R.string.reto_perdido),
									reto.getAciertos1(), reto.getAciertos2()));

							if (reto.getEstrellita() != 0) {
								tipo = 12;
								buffer.append(String.format(clase.getString(R.string.estrella_pierdes_tu),
										getNombreCategoria(reto.getEstrellita())));
								datosPartida.getEstrellitas()[reto
										.getEstrellita() - 1] = 0;
							} else {
								tipo = 13;
								buffer.append(clase.getString(R.string.estrella_no_pierdes_tu));
							}
						}

						final String cadenaFB = bufferFb.toString();
						TrivialAlertDialog alert;
						if (reto.getIdUsuario().equals(
								String.valueOf(reto.getGanador()))) {
							alert = TrivialAlertDialog.newInstance(tipo,
									buffer.toString(), reto.getEstrellita(),
									true, true);
							alert.setOnClickFacebookButton(new OnClickFacebookButton() {
								@Override
								public void onFacebookButton() {
									clase.publicarFacebook(
											clase.getString(R.string.caption_fb_reto_ganado),
											cadenaFB, "http://www.juego.example/img/medalla_duelo.png");
								}
							});
							alert.setOnClickCompartirButton(new OnClickFacebookButton() {
								@Override
								public void onFacebookButton() {
									clase.postearFB(
											clase.getString(R.string.caption_fb_reto_ganado),
											cadenaFB, "http://www.juego.example/img/medalla_duelo.png");
								}
							});
						} else {
							alert = TrivialAlertDialog.newInstance(tipo,
									buffer.toString(), reto.getEstrellita());
						}

						// The result is shown and, on the player's turn, the roll starts at once
						// without waiting for the alert.
						alert.show(fm, "fin_reto");

						if (datosPartida.getTuturno()) {
							tirarDado();
						}
					} else if (clase != null && !respuesta.isCorrecto()) {
						// A refusal for a real duel id is offered for replay; with a null or "0"
						// id there is nothing to replay, so the record is dropped and the player
						// rolls.
						if (reto.getIdReto() != null
								&& !reto.getIdReto().equals("0")) {
							hayPeticion();
						} else {
							eliminarPeticion();
							tirarDado();
						}
					}
				}
			});
			guardarPeticion(reto, 4);
			mTrivialProgressDialog.show(fm, "cargando");
			hacerPeticion.hacerPeticionServidor("info_fin_reto", reto, clase);
		} catch (Exception e) {
			mTrivialProgressDialog.dismissAllowingStateLoss();
			TrivialAlertDialog.newInstance(Integer.valueOf(1), e.getMessage())
					.show(fm, "error");
			hayPeticion();
		}
	}


	/**
	 * Builds the final round from the current move once and requests its questions; an existing
	 * ronda is kept, so a round already under way keeps its object.
	 */
	private void informarRondaFinal() {
		if (ronda == null) {
			ronda = new RondaFinal(jugada);
			ronda.setIdPartida(jugada.getIdPartida());
			ronda.setCasilla(jugada.getCasilla());
			ronda.setIdioma(datosPartida.getIdioma());
		}

		pedirPreguntasRondaFinal();
	}

	/**
	 * Requests the final-round questions with hacer_ronda_final, stored as code 9; a correct reply
	 * starts them and a refused one goes to hayPeticion.
	 */
	private void pedirPreguntasRondaFinal() {
		try {
			HacerPeticion hacerPeticion = new HacerPeticion();
			hacerPeticion.setListener(new OnRespuestaServidorListener() {
				@Override
				public void onRepuestaServidor(RespuestaServidor respuesta) {
					mTrivialProgressDialog.dismissAllowingStateLoss();
					if (clase != null && respuesta.isCorrecto()) {
						eliminarPeticion();

						hacerPreguntasRondaFinal();

					} else if (clase != null && !respuesta.isCorrecto()) {
						hayPeticion();
					}
				}
			});
			guardarPeticion(ronda, 9);
			mTrivialProgressDialog.show(fm, "cargando");
			hacerPeticion.hacerPeticionServidor("hacer_ronda_final", ronda,
					clase);
		} catch (Exception e) {
			mTrivialProgressDialog.dismissAllowingStateLoss();
			TrivialAlertDialog.newInstance(Integer.valueOf(1), e.getMessage())
					.show(fm, "error");
			hayPeticion();
		}
	}

	/**
	 * Shows the final-round question at preguntaActual, seven in all like a duel, with the same
	 * recording of answers and stats. The step is stored as code 9 after each dialog is built, and
	 * the last answer sends the round.
	 */
	private void hacerPreguntasRondaFinal() {
		try {
			// Without a ronda, informarRondaFinal builds one and also starts a new
			// hacer_ronda_final request; the answer handlers do the same.
			if (ronda == null)
				informarRondaFinal();
			estamosEnMedioDelReto = true;

			final PreguntaReto pregunta = ronda.getPreguntas()
					.get(ronda.getPreguntaActual());
			chat = Chateo.newInstance(pregunta.getPregunta(),
					pregunta.getRes1(), pregunta.getRes2(), pregunta.getRes3(),
					pregunta.getRes4(), pregunta.getCorrecta());

			chat.setOnRespuestaListener(new OnRespuestaListener() {
				@Override
				public void onRepuestaPulsada0() {
					if (ronda == null)
						informarRondaFinal();

					insertarFicheroEstadis(false, ronda.getIdPartida(),
							ronda.getPreguntaActual() + 1);
					ronda.getRespuestas().add("0");
					hacerDespues();
				}

				@Override
				public void onRepuestaPulsada1() {
					if (ronda == null)
						informarRondaFinal();

					if (1 == pregunta.getCorrecta()) {
						ronda.getRespuestas().add("1");
						insertarFicheroEstadis(true, ronda.getIdPartida(),
								ronda.getPreguntaActual() + 1);
					} else {
						ronda.getRespuestas().add("0");
						insertarFicheroEstadis(false, ronda.getIdPartida(),
								ronda.getPreguntaActual() + 1);
					}
					hacerDespues();
				}

				@Override
				public void onRepuestaPulsada2() {
					if (ronda == null)
						informarRondaFinal();

					if (2 == pregunta.getCorrecta()) {
						ronda.getRespuestas().add("1");
						insertarFicheroEstadis(true, ronda.getIdPartida(),
								ronda.getPreguntaActual() + 1);
					} else {
						ronda.getRespuestas().add("0");
						insertarFicheroEstadis(false, ronda.getIdPartida(),
								ronda.getPreguntaActual() + 1);
					}
					hacerDespues();
				}

				@Override
				public void onRepuestaPulsada3() {
					if (ronda == null)
						informarRondaFinal();

					if (3 == pregunta.getCorrecta()) {
						ronda.getRespuestas().add("1");
						insertarFicheroEstadis(true, ronda.getIdPartida(),
								ronda.getPreguntaActual() + 1);
					} else {
						ronda.getRespuestas().add("0");
						insertarFicheroEstadis(false, ronda.getIdPartida(),
								ronda.getPreguntaActual() + 1);
					}
					hacerDespues();
				}

				@Override
				public void onRepuestaPulsada4() {
					if (ronda == null)
						informarRondaFinal();

					if (4 == pregunta.getCorrecta()) {
						ronda.getRespuestas().add("1");
						insertarFicheroEstadis(true, ronda.getIdPartida(),
								ronda.getPreguntaActual() + 1);
					} else {
						ronda.getRespuestas().add("0");
						insertarFicheroEstadis(false, ronda.getIdPartida(),
								ronda.getPreguntaActual() + 1);
					}
					hacerDespues();
				}

				// Index 0 to 5 moves on; index 6 ends the series and sends seven answers.
				private void hacerDespues() {
					if (ronda.getPreguntaActual() < 6) {
						ronda.setPreguntaActual(ronda.getPreguntaActual() + 1);
						hacerPreguntasRondaFinal();
					} else {
						estamosEnMedioDelReto = false;
						mandarRespuestasRondaFinal();
					}
				}
			});
			guardarPeticion(ronda, 9);
			chat.show(fm, "pregunta");
		} catch (Exception e) {
			mTrivialProgressDialog.dismissAllowingStateLoss();
			TrivialAlertDialog.newInstance(Integer.valueOf(1), e.getMessage())
					.show(fm, "error");
		}
	}

	/**
	 * Uploads the final-round answers with mandar_ronda_final, stored as code 11, resending empty
	 * replies like the duel upload. A reply with text scores the round from the stored answers:
	 * four or more "1" entries win the game and offer a rematch, fewer lose. Either way the turn
	 * passes, the saved square is deleted and acertada is reset.
	 */
	private void mandarRespuestasRondaFinal() {
		try {
			if (ronda == null)
				informarRondaFinal();

			HacerPeticion hacerPeticion = new HacerPeticion();
			hacerPeticion.setListener(new OnRespuestaServidorListener() {
				@Override
				public void onRepuestaServidor(RespuestaServidor respuesta) {
					mTrivialProgressDialog.dismissAllowingStateLoss();
					if (respuesta != null && respuesta.isCorrecto()) {
						if (respuesta.getMensaje().equals("")) {
							if (Utilidades.exiteConexionInternet(clase)) {
								reenviarRonda++;
								if (reenviarRonda < 10) {
									mandarRespuestasRondaFinal();
								} else {
									reenviarRonda = 0;
									hayPeticion();
								}
							} else {
								hayPeticion();
							}
						} else {
							mTrivialProgressDialog = TrivialProgressDialog
									.newInstance(clase
											.getString(R.string.buscando___));

							if (ronda == null)
								informarRondaFinal();

							eliminarPeticion();
							reenviarRonda = 0;

							try {
								FicheroEstadis.eliminarFicheroEstadis(
										jugada.getIdPartida(), clase);
							} catch (Exception e) {
							}

							// Worked case: answers 1,1,0,1,0,1,0 count 4, a win; 1,0,0,1,0,1,0
							// count 3, a loss.
							int aciertos = 0;
							for (String resultado : ronda.getRespuestas()) {
								if (resultado.equals("1"))
									aciertos++;
							}

							// At least 4 of 7 wins: ad on Gingerbread or later, star sound, and
							// the same kind of rematch dialog as gestionarInicio.
							if (aciertos >= 4) {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
									mostrarPubliCompleta = true;

									mTrivialProgressDialog = TrivialProgressDialog
											.newInstance(clase
													.getString(R.string.buscando___));

									Utilidades.gestionarPublicidadCompleta(clase);
								}
								ocultarDado();

								ponerSonidoAciertoEstrella();

								String mensajeAux = String.format(clase.getString(R.string.ganado_ronda), aciertos);
								String mensajeMostrar = "";
								if (datosPartida.getPartidaMultiple() != null
										&& datosPartida.getPartidaMultiple()
												.equalsIgnoreCase("SI")) {
									StringBuffer buffer = new StringBuffer();
									int posicion = 1;
									for (String nombre : datosPartida.getJugadores()) {
										if (buffer.length() > 0) {
											if (posicion == datosPartida.getJugadores().size()) {
												buffer.append(" ");
												buffer.append(clase.getString(R.string.y_));
												buffer.append(" ");
											} else
												buffer.append(", ");
										}
										buffer.append(nombre);
										posicion++;
									}
									mensajeMostrar = mensajeAux
											+ "\n"
											+ String.format(
													clase.getString(R.string.volver_jugar),
													buffer.toString());
								} else {
									mensajeMostrar = mensajeAux
											+ "\n"
											+ String.format(
													clase.getString(R.string.volver_jugar),
													datosPartida.getJugador2());
								}

								final TrivialConfirmDialog dialogoFin = TrivialConfirmDialog
										.newInstance(Integer.valueOf(10),
												mensajeMostrar, "", true, true);

								dialogoFin
										.setOnConfirmarListener(new OnConfirmarListener() {
											@Override
											public void onConfirmado() {
												try {
													HacerPeticion hacerPeticion = new HacerPeticion();
													hacerPeticion
															.setListener(new OnRespuestaServidorListener() {
																@Override
																public void onRepuestaServidor(
																		RespuestaServidor respuesta) {
																	mTrivialProgressDialog
																			.dismissAllowingStateLoss();
																	if (respuesta
																			.isCorrecto()) {
																		TrivialAlertDialog dialog = TrivialAlertDialog
																				.newInstance(
																						Integer.valueOf(3),
																						clase.getString(R.string.creado_partida));
																		dialog.setOnAlertListener(new OnAlertListener() {
																			@Override
																			public void onAlert() {
																				clase.onBackPressed();
																			}
																		});
																		dialog.show(
																				fm,
																				"error");
																	}
																}
															});

													mTrivialProgressDialog
															.show(fm,
																	"cargando");
													if (datosPartida
															.getPartidaMultiple() != null
															&& datosPartida
																	.getPartidaMultiple()
																	.equalsIgnoreCase(
																			"SI")) {
														PartidaMultijugador partidaMulti = new PartidaMultijugador();
														partidaMulti
																.setIdUsuario(mUsuario
																		.getIdUsuario());
														partidaMulti
																.setIdioma(datosPartida
																		.getIdioma());
														partidaMulti
																.setListaJugadores(datosPartida
																		.getContrarios());
														hacerPeticion
																.hacerPeticionServidor(
																		"partida_multijugador",
																		partidaMulti,
																		clase);
													} else {
														mUsuario.setIdJugador2(datosPartida
																.getIdJugador2()
																+ "");
														mUsuario.setIdioma(datosPartida
																.getIdioma());
														hacerPeticion
																.hacerPeticionServidor(
																		"partida_usuario",
																		mUsuario,
																		clase);
													}
												} catch (Exception e) {
													TrivialAlertDialog
															.newInstance(
																	Integer.valueOf(1),
																	e.getMessage())
															.show(fm, "error");
												}
											}

											@Override
											public void onRechazado() {
											}
										});

								dialogoFin
										.setOnClickFacebookButton(new OnClickFacebookButton() {
											@Override
											public void onFacebookButton() {
												clase.publicarFacebook(
														clase.getString(R.string.caption_fb_partida_ganada),
														String.format(clase.getString(R.string.mens_fb_partida_ganada),
																datosPartida.getJugador2()),
														"http://www.juego.example/img/medalla_ganar_partida.png");
											}
										});
								dialogoFin
										.setOnClickCompartirButton(new OnClickFacebookButton() {
											@Override
											public void onFacebookButton() {
												clase.postearFB(
														clase.getString(R.string.caption_fb_partida_ganada),
														String.format(clase.getString(R.string.mens_fb_partida_ganada),
																datosPartida.getJugador2()),
														"http://www.juego.example/img/medalla_ganar_partida.png");
											}
										});
								dialogoFin.show(fm, "fin_partida");

								// The turn passes once the win dialog is up, and the square file
								// is deleted so the next load uses the server's position.
								datosPartida.setTuturno(false);
								FicheroCasilla.eliminarCasilla(
										jugada.getIdPartida(), clase);
							} else {
								ponerSonidoFallo();

								TrivialAlertDialog.newInstance(
										Integer.valueOf(15),
										String.format(
												clase.getString(R.string.texto_ronda_fallada),
												aciertos)).show(fm, "error");

								// Only a lost round clears ronda, so the next final round starts
								// from a new object.
								datosPartida.setTuturno(false);
								ronda = null;
								FicheroCasilla.eliminarCasilla(
										jugada.getIdPartida(), clase);
							}

							ocultarDado();

							// Reset so no later step treats the last move as a hit.
							jugada.setAcertada(0);
						}
					} else {
						hayPeticion();
					}
				}
			});
			ronda.setListaCatAciertosFallos(FicheroEstadis
					.obtenerFicheroEstadis(ronda.getIdPartida(), clase));
			ronda.setIdioma(datosPartida.getIdioma());
			guardarPeticion(ronda, 11);
			mTrivialProgressDialog.show(fm, "cargando");
			hacerPeticion.hacerPeticionServidor("mandar_ronda_final", ronda,
					clase);
		} catch (Exception e) {
			mTrivialProgressDialog.dismissAllowingStateLoss();
			TrivialAlertDialog.newInstance(Integer.valueOf(1), e.getMessage())
					.show(fm, "error");
			hayPeticion();
		}
	}


	/**
	 * Sets one choice button's background and text from a square type: 1 to 7 categories, 11 to 17
	 * their star squares, 20 roll again, 21 duel. An unknown type leaves drawable 0 and empty
	 * text. The drawable id is returned so posicionarFicha can tell when both buttons look alike.
	 */
	private int gestionarEstiloTextoBotones(int boton, int id) {
		String texto = "";
		int drawable = 0;
		switch (id) {
		case 1:
			drawable = R.drawable.bt_pregunta_azul;
			texto = clase.getResources().getString(R.string.categoria1);
			break;
		case 2:
			drawable = R.drawable.bt_pregunta_rosa;
			texto = clase.getResources().getString(R.string.categoria2);
			break;
		case 3:
			drawable = R.drawable.bt_pregunta_amarillo;
			texto = clase.getResources().getString(R.string.categoria3);
			break;
		case 4:
			drawable = R.drawable.bt_pregunta_marron;
			texto = clase.getResources().getString(R.string.categoria4);
			break;
		case 5:
			drawable = R.drawable.bt_pregunta_verde;
			texto = clase.getResources().getString(R.string.categoria5);
			break;
		case 6:
			drawable = R.drawable.bt_pregunta_naranja;
			texto = clase.getResources().getString(R.string.categoria6);
			break;
		case 7:
			drawable = R.drawable.bt_pregunta_rojo;
			texto = clase.getResources().getString(R.string.categoria7);
			break;
		case 11:
			drawable = R.drawable.bt_pregunta_azul_petalo;
			texto = clase.getResources().getString(R.string.categoria1_estrella);
			break;
		case 12:
			drawable = R.drawable.bt_pregunta_rosa_petalo;
			texto = clase.getResources().getString(R.string.categoria2_estrella);
			break;
		case 13:
			drawable = R.drawable.bt_pregunta_amarillo_petalo;
			texto = clase.getResources().getString(R.string.categoria3_estrella);
			break;
		case 14:
			drawable = R.drawable.bt_pregunta_marron_petalo;
			texto = clase.getResources().getString(R.string.categoria4_estrella);
			break;
		case 15:
			drawable = R.drawable.bt_pregunta_verde_petalo;
			texto = clase.getResources().getString(R.string.categoria5_estrella);
			break;
		case 16:
			drawable = R.drawable.bt_pregunta_naranja_petalo;
			texto = clase.getResources().getString(R.string.categoria6_estrella);
			break;
		case 17:
			drawable = R.drawable.bt_pregunta_rojo_petalo;
			texto = clase.getResources().getString(R.string.categoria7_estrella);
			break;
		case 20:
			drawable = R.drawable.bt_pregunta_dado;
			texto = clase.getResources().getString(R.string.tira_otra_vez);
			break;
		case 21:
			drawable = R.drawable.bt_pregunta_duelo;
			texto = clase.getResources().getString(R.string.a_por_el_reto);
			break;
		}

		if (boton == 1) {
			btnOpcion1.setBackgroundResource(drawable);
			btnOpcion1.setText(texto);
		} else {
			btnOpcion2.setBackgroundResource(drawable);
			btnOpcion2.setText(texto);
		}

		// Both buttons get size 18 on every call, whichever was styled.
		btnOpcion1.setTextSize(18);
		btnOpcion2.setTextSize(18);

		return drawable;
	}

	/**
	 * Football set for language fut_es: the same codes and return value as
	 * gestionarEstiloTextoBotones with fut drawables and texts; roll-again keeps the normal dice
	 * drawable and the duel keeps the normal text.
	 */
	private int gestionarEstiloTextoBotonesFut(int boton, int id) {
		String texto = "";
		int drawable = 0;
		switch (id) {
		case 1:
			drawable = R.drawable.bt_pregunta_azul_fut;
			texto = clase.getResources().getString(R.string.categoria1_fut);
			break;
		case 2:
			drawable = R.drawable.bt_pregunta_rosa_fut;
			texto = clase.getResources().getString(R.string.categoria2_fut);
			break;
		case 3:
			drawable = R.drawable.bt_pregunta_amarillo_fut;
			texto = clase.getResources().getString(R.string.categoria3_fut);
			break;
		case 4:
			drawable = R.drawable.bt_pregunta_marron_fut;
			texto = clase.getResources().getString(R.string.categoria4_fut);
			break;
		case 5:
			drawable = R.drawable.bt_pregunta_verde_fut;
			texto = clase.getResources().getString(R.string.categoria5_fut);
			break;
		case 6:
			drawable = R.drawable.bt_pregunta_naranja_fut;
			texto = clase.getResources().getString(R.string.categoria6_fut);
			break;
		case 7:
			drawable = R.drawable.bt_pregunta_rojo_fut;
			texto = clase.getResources().getString(R.string.categoria7_fut);
			break;
		case 11:
			drawable = R.drawable.bt_pregunta_azul_petalo_fut;
			texto = clase.getResources().getString(
					R.string.categoria1_estrella_fut);
			break;
		case 12:
			drawable = R.drawable.bt_pregunta_rosa_petalo_fut;
			texto = clase.getResources().getString(
					R.string.categoria2_estrella_fut);
			break;
		case 13:
			drawable = R.drawable.bt_pregunta_amarillo_petalo_fut;
			texto = clase.getResources().getString(
					R.string.categoria3_estrella_fut);
			break;
		case 14:
			drawable = R.drawable.bt_pregunta_marron_petalo_fut;
			texto = clase.getResources().getString(
					R.string.categoria4_estrella_fut);
			break;
		case 15:
			drawable = R.drawable.bt_pregunta_verde_petalo_fut;
			texto = clase.getResources().getString(
					R.string.categoria5_estrella_fut);
			break;
		case 16:
			drawable = R.drawable.bt_pregunta_naranja_petalo_fut;
			texto = clase.getResources().getString(
					R.string.categoria6_estrella_fut);
			break;
		case 17:
			drawable = R.drawable.bt_pregunta_rojo_petalo_fut;
			texto = clase.getResources().getString(
					R.string.categoria7_estrella_fut);
			break;
		case 20:
			drawable = R.drawable.bt_pregunta_dado;
			texto = clase.getResources().getString(R.string.tira_otra_vez);
			break;
		case 21:
			drawable = R.drawable.bt_pregunta_duelo_fut;
			texto = clase.getResources().getString(R.string.a_por_el_reto);
			break;
		}

		if (boton == 1) {
			btnOpcion1.setBackgroundResource(drawable);
			btnOpcion1.setText(texto);
		} else {
			btnOpcion2.setBackgroundResource(drawable);
			btnOpcion2.setText(texto);
		}

		btnOpcion1.setTextSize(18);
		btnOpcion2.setTextSize(18);

		return drawable;
	}

	/**
	 * Repaints the stars: row 1 from the player's array, row 2 from the opponent's only in
	 * two-player games, where the multiplayer flag is null or "NO". Slot v lights category v + 1,
	 * and any nonzero value counts.
	 */
	private void gestionarEstrellasJugadores() {
		borrarEstrellitas();

		for (int v = 0; v < datosPartida.getEstrellitas().length; v++) {
			if (datosPartida.getEstrellitas()[v] != 0) {
				ponerEstrellitaJugador(1, v + 1);
			}
		}

		if (datosPartida.getPartidaMultiple() == null) {
			for (int v = 0; v < datosPartida.getEstrellitas_otro().length; v++) {
				if (datosPartida.getEstrellitas_otro()[v] != 0) {
					ponerEstrellitaJugador(2, v + 1);
				}
			}
		} else if (datosPartida.getPartidaMultiple() != null
				&& datosPartida.getPartidaMultiple().equalsIgnoreCase("NO")) {
			for (int v = 0; v < datosPartida.getEstrellitas_otro().length; v++) {
				if (datosPartida.getEstrellitas_otro()[v] != 0) {
					ponerEstrellitaJugador(2, v + 1);
				}
			}
		}
	}

	/**
	 * Multiplayer repaint: row 2 shows the union of all opponents' stars, so a category held by
	 * any opponent lights up.
	 */
	private void gestionarEstrellasJugadoresMulti() {
		borrarEstrellitas();

		for (int v = 0; v < datosPartida.getEstrellitas().length; v++) {
			if (datosPartida.getEstrellitas()[v] != 0) {
				ponerEstrellitaJugador(1, v + 1);
			}
		}

		for (int[] estre : datosPartida.getEstrellitas_multi()) {
			for (int v = 0; v < estre.length; v++) {
				if (estre[v] != 0) {
					ponerEstrellitaJugador(2, v + 1);
				}
			}

		}

	}

	/**
	 * Hides all seven star images of both rows.
	 */
	private void borrarEstrellitas() {
		((ImageView) clase.findViewById(R.id.pant_tabl_jug1_cat1))
				.setVisibility(ImageView.GONE);
		((ImageView) clase.findViewById(R.id.pant_tabl_jug1_cat2))
				.setVisibility(ImageView.GONE);
		((ImageView) clase.findViewById(R.id.pant_tabl_jug1_cat3))
				.setVisibility(ImageView.GONE);
		((ImageView) clase.findViewById(R.id.pant_tabl_jug1_cat4))
				.setVisibility(ImageView.GONE);
		((ImageView) clase.findViewById(R.id.pant_tabl_jug1_cat5))
				.setVisibility(ImageView.GONE);
		((ImageView) clase.findViewById(R.id.pant_tabl_jug1_cat6))
				.setVisibility(ImageView.GONE);
		((ImageView) clase.findViewById(R.id.pant_tabl_jug1_cat7))
				.setVisibility(ImageView.GONE);

		((ImageView) clase.findViewById(R.id.pant_tabl_jug2_cat1))
				.setVisibility(ImageView.GONE);
		((ImageView) clase.findViewById(R.id.pant_tabl_jug2_cat2))
				.setVisibility(ImageView.GONE);
		((ImageView) clase.findViewById(R.id.pant_tabl_jug2_cat3))
				.setVisibility(ImageView.GONE);
		((ImageView) clase.findViewById(R.id.pant_tabl_jug2_cat4))
				.setVisibility(ImageView.GONE);
		((ImageView) clase.findViewById(R.id.pant_tabl_jug2_cat5))
				.setVisibility(ImageView.GONE);
		((ImageView) clase.findViewById(R.id.pant_tabl_jug2_cat6))
				.setVisibility(ImageView.GONE);
		((ImageView) clase.findViewById(R.id.pant_tabl_jug2_cat7))
				.setVisibility(ImageView.GONE);
	}

	/**
	 * Shows one star image. The category-to-view mapping is not in order: categories 1, 4, 5 and 7
	 * use the same-numbered view, 2 uses cat3, 3 uses cat6 and 6 uses cat2. Other players or
	 * categories do nothing.
	 */
	private void ponerEstrellitaJugador(int jugador, int categoria) {
		if (jugador == 1) {
			switch (categoria) {
			case 1:
				((ImageView) clase.findViewById(R.id.pant_tabl_jug1_cat1))
						.setVisibility(ImageView.VISIBLE);
				break;
			case 2:
				((ImageView) clase.findViewById(R.id.pant_tabl_jug1_cat3))
						.setVisibility(ImageView.VISIBLE);
				break;
			case 3:
				((ImageView) clase.findViewById(R.id.pant_tabl_jug1_cat6))
						.setVisibility(ImageView.VISIBLE);
				break;
			case 4:
				((ImageView) clase.findViewById(R.id.pant_tabl_jug1_cat4))
						.setVisibility(ImageView.VISIBLE);
				break;
			case 5:
				((ImageView) clase.findViewById(R.id.pant_tabl_jug1_cat5))
						.setVisibility(ImageView.VISIBLE);
				break;
			case 6:
				((ImageView) clase.findViewById(R.id.pant_tabl_jug1_cat2))
						.setVisibility(ImageView.VISIBLE);
				break;
			case 7:
				((ImageView) clase.findViewById(R.id.pant_tabl_jug1_cat7))
						.setVisibility(ImageView.VISIBLE);
				break;
			}
		} else if (jugador == 2) {
			switch (categoria) {
			case 1:
				((ImageView) clase.findViewById(R.id.pant_tabl_jug2_cat1))
						.setVisibility(ImageView.VISIBLE);
				break;
			case 2:
				((ImageView) clase.findViewById(R.id.pant_tabl_jug2_cat3))
						.setVisibility(ImageView.VISIBLE);
				break;
			case 3:
				((ImageView) clase.findViewById(R.id.pant_tabl_jug2_cat6))
						.setVisibility(ImageView.VISIBLE);
				break;
			case 4:
				((ImageView) clase.findViewById(R.id.pant_tabl_jug2_cat4))
						.setVisibility(ImageView.VISIBLE);
				break;
			case 5:
				((ImageView) clase.findViewById(R.id.pant_tabl_jug2_cat5))
						.setVisibility(ImageView.VISIBLE);
				break;
			case 6:
				((ImageView) clase.findViewById(R.id.pant_tabl_jug2_cat2))
						.setVisibility(ImageView.VISIBLE);
				break;
			case 7:
				((ImageView) clase.findViewById(R.id.pant_tabl_jug2_cat7))
						.setVisibility(ImageView.VISIBLE);
				break;
			}
		}
	}

	/**
	 * Localized name of categories 1 to 7, or the roll-again text for 20, from the football set
	 * when the language is fut_es; any other id gives an empty string.
	 */
	private String getNombreCategoria(int id) {
		String nombreCat = "";
		if (datosPartida.getIdioma().equalsIgnoreCase("fut_es")) {
			switch (id) {
			case 1:
				nombreCat = clase.getResources().getString(
						R.string.categoria1_fut);
				break;
			case 2:
				nombreCat = clase.getResources().getString(
						R.string.categoria2_fut);
				break;
			case 3:
				nombreCat = clase.getResources().getString(
						R.string.categoria3_fut);
				break;
			case 4:
				nombreCat = clase.getResources().getString(
						R.string.categoria4_fut);
				break;
			case 5:
				nombreCat = clase.getResources().getString(
						R.string.categoria5_fut);
				break;
			case 6:
				nombreCat = clase.getResources().getString(
						R.string.categoria6_fut);
				break;
			case 7:
				nombreCat = clase.getResources().getString(
						R.string.categoria7_fut);
				break;
			case 20:
				nombreCat = clase.getResources().getString(
						R.string.tira_otra_vez);
				break;
			}
		} else {
			switch (id) {
			case 1:
				nombreCat = clase.getResources().getString(R.string.categoria1);
				break;
			case 2:
				nombreCat = clase.getResources().getString(R.string.categoria2);
				break;
			case 3:
				nombreCat = clase.getResources().getString(R.string.categoria3);
				break;
			case 4:
				nombreCat = clase.getResources().getString(R.string.categoria4);
				break;
			case 5:
				nombreCat = clase.getResources().getString(R.string.categoria5);
				break;
			case 6:
				nombreCat = clase.getResources().getString(R.string.categoria6);
				break;
			case 7:
				nombreCat = clase.getResources().getString(R.string.categoria7);
				break;
			case 20:
				nombreCat = clase.getResources().getString(
						R.string.tira_otra_vez);
				break;
			}
		}

		return nombreCat;
	}

	/**
	 * True when the saved-roll check is on, that is isDados is false, and FicheroTiradas holds a
	 * roll for this partida. The stored move then replaces jugada wholesale, roll included. Any
	 * error counts as no saved roll.
	 */
	private boolean hayTiradaAnterior() {
		try {
			if (!jugada.isDados()) {
				if (FicheroTiradas.existeTirada(jugada.getIdPartida(), clase)) {
					jugada = FicheroTiradas.getTirada(jugada.getIdPartida(),
							clase);
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Saves the whole move, roll included; errors are ignored.
	 */
	private void guardarTirada() {
		try {
			FicheroTiradas.insertarTirada(jugada, clase);
		} catch (Exception e) {
		}
	}

	/**
	 * Deletes the saved roll once it is spent; errors are ignored.
	 */
	private void eliminarTirada() {
		try {
			FicheroTiradas.eliminarTirada(jugada.getIdPartida(), clase);
		} catch (Exception e) {
		}
	}

	/**
	 * Stores the next server step for this partida as JSON plus an action code. The codes are the
	 * cases of accion: 2 question, 3 move, 4 duel result, 5 new duel, 6 duel answers, 7 duel
	 * questions, 9 and 11 final round. hayPeticion reads 4–7 back as a Reto, 9–11 as a RondaFinal
	 * and any other code as a Jugada, so a new code has to be added in all three places. Errors
	 * are ignored; a lost record only means nothing is offered for resending.
	 */
	private void guardarPeticion(BaseBean bean, int accionTablero) {
		try {
			PeticionesPendientes peticion = new PeticionesPendientes();
			peticion.setIdUsuario(jugada.getIdUsuario());
			peticion.setIdPartida(jugada.getIdPartida());
			peticion.setDatos(Utilidades.beanToJson(bean));
			peticion.setAccionTablero(accionTablero);
			// Lookup and removal elsewhere take only the partida id, so each partida is handled as
			// having one pending step.
			FicheroPeticiones.insertarPeticion(peticion, clase);
		} catch (Exception e) {
		}
	}

	/**
	 * Drops the pending step of this partida once the server has accepted it; errors are ignored.
	 */
	private void eliminarPeticion() {
		try {
			FicheroPeticiones.eliminarPeticion(jugada.getIdPartida(), clase);
		} catch (Exception e) {
		}
	}

	/**
	 * Records a hit or miss under a 1-based category, stored at index categoria − 1: category 4
	 * goes to slot 3. Duel and final-round questions pass their index + 1, so question 0 lands in
	 * slot 0. Errors are ignored.
	 */
	private void insertarFicheroEstadis(boolean correcta, Integer idPartida,
			int categoria) {
		try {
			FicheroEstadis.insertarAciertoFallo(correcta, idPartida,
					categoria - 1, clase);
		} catch (Exception e) {
		}
	}

	/**
	 * The hub after every load and failure. With a pending step for this partida, a type 13 dialog
	 * offers to resend it: confirming restores the payload from JSON as a Reto for codes 4 to 7, a
	 * RondaFinal for 9 to 11, else a Jugada, and runs accion; declining leaves the screen. Without
	 * one, gestionarInicio picks the next step.
	 */
	private void hayPeticion() {

		try {
			if (FicheroPeticiones.existePeticion(jugada.getIdPartida(), clase)) {
				final PeticionesPendientes peticionPendiente = FicheroPeticiones
						.getPeticion(jugada.getIdPartida(), clase);
				final int accion = peticionPendiente.getAccionTablero();
				final String datos = peticionPendiente.getDatos();

				TrivialConfirmDialog dialog = TrivialConfirmDialog.newInstance(
						Integer.valueOf(13),
						clase.getString(R.string.texto_datos_sin_enviar), "");
				dialog.setOnConfirmarListener(new OnConfirmarListener() {
					@Override
					public void onConfirmado() {
						try {
							switch (accion) {
							case 4:
							case 5:
							case 6:
							case 7:
								if (reto == null)
									reto = new Reto(jugada);
								// The duel id is copied into jugada so gestionarInicio does not
								// later see it as a new challenge.
								reto = (Reto) Utilidades.jsonToBean(datos, reto);
								jugada.setIdReto(reto.getIdReto());
								accion(accion);
								break;
							case 9:
							case 10:
							case 11:
								if (ronda == null)
									ronda = new RondaFinal(jugada);
								ronda = (RondaFinal) Utilidades.jsonToBean(
										datos, ronda);
								accion(accion);
								break;
							default:
								// A Jugada that fails to restore or replay only shows the error;
								// the record stays and will be offered again.
								try {
									jugada = (Jugada) Utilidades.jsonToBean(
											datos, jugada);
									accion(accion);
								} catch (Exception ex) {
									TrivialAlertDialog.newInstance(
											Integer.valueOf(1), ex.getMessage())
											.show(fm, "error");
								}
								break;
							}
						} catch (Exception e) {
							// For a Reto or RondaFinal, a failure to restore or replay drops the
							// record so it is not offered again.
							eliminarPeticion();
							TrivialAlertDialog.newInstance(Integer.valueOf(1),
									e.getMessage()).show(fm, "error");
						}
					}

					@Override
					public void onRechazado() {
						// Declining the resend leaves the board screen.
						clase.onBackPressed();
					}
				});
				dialog.show(fm, "reintento");
			} else {
				gestionarInicio();
			}
		} catch (Exception e) {
			TrivialAlertDialog.newInstance(Integer.valueOf(1), e.getMessage())
					.show(fm, "error");
		}
	}

	/**
	 * Arrow for the destination at casilla + tirada. On the stretches that turn a corner, the
	 * drawable depends on whether the move passes the stretch end: at square 5, a roll of 3
	 * reaches 8 and gets flecha_dere, a roll of 4 reaches 9 and gets flecha_aba. Squares 8 to 14,
	 * 29 to 35 and 43 to 49 have a fixed arrow.
	 */
	private void tipoDeFlechaConSuma(ImageView imgVista) {
		if (jugada.getCasilla() >= 1 && jugada.getCasilla() < 8) {
			if ((jugada.getCasilla() + jugada.getTirada()) <= 8) {
				imgVista.setBackgroundResource(R.drawable.flecha_dere);
			} else {
				imgVista.setBackgroundResource(R.drawable.flecha_aba);
			}
		}
		if (jugada.getCasilla() >= 8 && jugada.getCasilla() < 15) {
			imgVista.setBackgroundResource(R.drawable.flecha_aba);
		}
		if (jugada.getCasilla() >= 15 && jugada.getCasilla() < 22) {
			if ((jugada.getCasilla() + jugada.getTirada()) <= 22) {
				imgVista.setBackgroundResource(R.drawable.flecha_aba);
			} else {
				imgVista.setBackgroundResource(R.drawable.flecha_izq);
			}
		}
		if (jugada.getCasilla() >= 22 && jugada.getCasilla() < 29) {
			if ((jugada.getCasilla() + jugada.getTirada()) <= 29) {
				imgVista.setBackgroundResource(R.drawable.flecha_izq);
			} else {
				imgVista.setBackgroundResource(R.drawable.flecha_arr);
			}
		}
		if (jugada.getCasilla() >= 29 && jugada.getCasilla() < 36) {
			imgVista.setBackgroundResource(R.drawable.flecha_arr);
		}
		if (jugada.getCasilla() >= 36 && jugada.getCasilla() < 43) {
			if ((jugada.getCasilla() + jugada.getTirada()) <= 43) {
				imgVista.setBackgroundResource(R.drawable.flecha_arr);
			} else {
				imgVista.setBackgroundResource(R.drawable.flecha_dere);
			}
		}
		if (jugada.getCasilla() >= 43 && jugada.getCasilla() <= 49) {
			imgVista.setBackgroundResource(R.drawable.flecha_dere);
		}
	}

	/**
	 * Arrow for the destination at casilla − tirada: at square 10, a roll of 2 reaches 8 and gets
	 * flecha_arr, a roll of 4 reaches 6, below 8, and gets flecha_izq. Squares 1 to 7, 15 to 21,
	 * 36 to 42 and exactly 49 have a fixed arrow.
	 */
	private void tipoDeFlechaConResta(ImageView imgVista) {
		if (jugada.getCasilla() >= 1 && jugada.getCasilla() < 8) {
			imgVista.setBackgroundResource(R.drawable.flecha_izq);
		}
		if (jugada.getCasilla() >= 8 && jugada.getCasilla() < 15) {
			if ((jugada.getCasilla() - jugada.getTirada()) < 8) {
				imgVista.setBackgroundResource(R.drawable.flecha_izq);
			} else {
				imgVista.setBackgroundResource(R.drawable.flecha_arr);
			}
		}
		if (jugada.getCasilla() >= 15 && jugada.getCasilla() < 22) {
			imgVista.setBackgroundResource(R.drawable.flecha_arr);
		}
		if (jugada.getCasilla() >= 22 && jugada.getCasilla() < 29) {
			if ((jugada.getCasilla() - jugada.getTirada()) <= 22) {
				imgVista.setBackgroundResource(R.drawable.flecha_dere);
			} else {
				imgVista.setBackgroundResource(R.drawable.flecha_dere);
			}
		}
		if (jugada.getCasilla() >= 29 && jugada.getCasilla() < 36) {
			if ((jugada.getCasilla() - jugada.getTirada()) <= 29) {
				imgVista.setBackgroundResource(R.drawable.flecha_dere);
			} else {
				imgVista.setBackgroundResource(R.drawable.flecha_aba);
			}
		}
		if (jugada.getCasilla() >= 36 && jugada.getCasilla() < 43) {
			imgVista.setBackgroundResource(R.drawable.flecha_aba);
		}
		if (jugada.getCasilla() >= 43 && jugada.getCasilla() < 49) {
			if ((jugada.getCasilla() - jugada.getTirada()) < 43) {
				imgVista.setBackgroundResource(R.drawable.flecha_aba);
			} else {
				imgVista.setBackgroundResource(R.drawable.flecha_izq);
			}
		}
		if (jugada.getCasilla() == 49) {
			imgVista.setBackgroundResource(R.drawable.flecha_izq);
		}
	}

	/**
	 * Counts star slots equal to exactly 1; the painting code lights any nonzero slot, but only 1
	 * counts toward the seven that open the final round.
	 */
	private int cuantasEstrellitas() {
		int numEstrellitas = 0;
		for (int vuelta = 0; vuelta < datosPartida.getEstrellitas().length; vuelta++) {
			if (datosPartida.getEstrellitas()[vuelta] == 1)
				numEstrellitas++;
		}
		return numEstrellitas;
	}

	/**
	 * Plays the miss sound when sonido_juego is at its default 1. MediaPlayer.create returns null
	 * when it fails; the exception that follows is swallowed and the field stays null, so the next
	 * call tries to create it again.
	 */
	private void ponerSonidoFallo() {
		if (prefs.getInt("sonido_juego", 1) == 1) {
			try {
				if (sonidoFallo == null) {
					sonidoFallo = MediaPlayer.create(clase,
							R.raw.triviados_fallo);
				}
				sonidoFallo.start();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Same pattern for the star sound, with its own player.
	 */
	private void ponerSonidoAciertoEstrella() {
		if (prefs.getInt("sonido_juego", 1) == 1) {
			try {
				if (sonidoAciertoEstrella == null) {
					sonidoAciertoEstrella = MediaPlayer.create(clase,
							R.raw.triviados_estrella);
				}

				sonidoAciertoEstrella.start();
			} catch (Exception e) {
			}
		}
	}

	private void ponerSonidoAcierto() {
	}


	/**
	 * Pauses the banner while the host is paused, matching the resume in onResume.
	 */
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
	}
}
