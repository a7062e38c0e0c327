/*
 * Runs one two-player quiz duel screen: it loads the match state from the server, draws the four
 * rounds and the totals, and on the player's turn asks a run of questions from the round's
 * category, then sends the hits to the server. Lifecycle methods drive the flow: onResume first
 * resends any round result saved locally by onStop or before a send, and only after that reloads
 * and redraws the match. The shared datosDueloPreg object carries the match data through every
 * request and redraw, while numPreg, aciertos and fallarPregPorPulsarHome track a round in
 * progress. When a match ends, a dialog offers a rematch, a share or a Facebook post.
 */
package aul.irm.trivia2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import aul.irm.trivia2.utils.FicheroPeticionesDueloPreg;
import aul.irm.trivia2.utils.FicheroPreguntas;
import aul.irm.trivia2.utils.Utilidades;

import com.facebook.AccessToken;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

/**
 * Screen for a single duel match; it inherits Facebook login and feed publishing, including the
 * hacerLogin flag and loginFB, from PantallaGenericaFacebook.
 */
public class PantallaDueloPreg extends PantallaGenericaFacebook {

	private RelativeLayout bt_jugar;
	/**
	 * Upper bound for numPreg: because numPreg starts at 0 and hacerDespues only asks again while
	 * numPreg < 4, a round is five questions (numPreg 0, 1, 2, 3, 4).
	 */
	private int TOTAL_PREG = 4;
	/**
	 * Match state sent with every request and read by every redraw; gestionarPeticionFallida and
	 * the intent handlers replace the whole object.
	 */
	private DatosListaJugadas datosDueloPreg;
	/**
	 * Replaced with a new instance before each load or send, so any later dismiss affects the
	 * dialog that was shown most recently.
	 */
	private TrivialProgressDialog mTrivialProgressDialog;
	private FragmentManager fm;
	/**
	 * Dialog showing the current question; onStop dismisses it when a round is left half played.
	 */
	private Chateo chat;
	private PreguntaReto pregunta;
	/**
	 * Index of the current question within the round, reset to 0 by iniciarRondaPreguntas.
	 */
	private int numPreg;
	/**
	 * Count of correct answers in the current round; it is sent to the server as the round score.
	 */
	private int aciertos;
	private MediaPlayer sonidoFallo=null;
	private MediaPlayer sonidoAciertoEstrella=null;
	/**
	 * Category of the current round, taken from getCategoriasDuelo by round number.
	 */
	int categoria = -1;
	/**
	 * True while a round is being played, so that onStop saves the partial score as a pending
	 * request, and hacerPregunta asks nothing more once onStop has cleared it.
	 */
	private boolean fallarPregPorPulsarHome;
	private int numPartidasMias;
	/**
	 * Set just before a full-screen ad is requested, so the next onResume skips a single reload
	 * and then clears the flag.
	 */
	private boolean mostrarPubliCompleta;
	/**
	 * End-of-match dialog kept as a field so onResume can dismiss it before reloading, instead of
	 * stacking a second copy over it.
	 */
	private TrivialConfirmDialog nuevaPartidaTrivialConfirmDialog=null;
	private SharedPreferences prefs;
	AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Only the player and match ids and numPartidasMias come from the launching intent here;
		// the language is set only in onNewIntent or by the stored request that
		// gestionarPeticionFallida loads.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pantalla_duelo_preg);	
		prefs=getSharedPreferences("triviados", MODE_PRIVATE);
		fm=getSupportFragmentManager();			
		mTrivialProgressDialog=TrivialProgressDialog.newInstance(getString(R.string.buscando___));
		bt_jugar=(RelativeLayout)findViewById(R.id.bt_jugar);
		gestionarPantalla();
		
		// The banner and the full-screen ads are only used from API level 9 (Gingerbread) upward.
		if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.GINGERBREAD){
			ponerPublicidad();
		}	
		
		Bundle params=getIntent().getExtras();
		datosDueloPreg=new DatosListaJugadas();
		datosDueloPreg.setIdUsuario(params.getString("ID_JUGADOR"));
		datosDueloPreg.setIdPartida(params.getInt("ID_PARTIDA"));
		numPartidasMias=params.getInt("PARAM_NUM_PARTIDAS_MIAS");
	}
	
	@Override
  	protected void onResume() {
		super.onResume();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	
		if(adView!=null){
			adView.resume();
		}
		// Coming back from a full-screen ad leaves the board as it is: the flag is consumed and
		// nothing is reloaded.
		if (mostrarPubliCompleta) {
			mostrarPubliCompleta=false;
			return;
		}
		// Drop any old end-of-match dialog first, because the reload can show a fresh one.
		if(nuevaPartidaTrivialConfirmDialog!=null){
			nuevaPartidaTrivialConfirmDialog.dismissAllowingStateLoss();
			nuevaPartidaTrivialConfirmDialog=null;
		}
		gestionarPeticionFallida();
	}
	
	/**
	 * Either resends a stored round result or loads the match directly, so data shown never lags
	 * behind a round that was played. On a failed resend nothing is reloaded and the play button
	 * stays hidden until the next onResume or refresh.
	 */
	public void gestionarPeticionFallida(){
		try {
			if(FicheroPeticionesDueloPreg.existePeticion(String.valueOf(datosDueloPreg.getIdPartida()), this)){
				// Hiding the button stops the player from starting the same round again while its
				// result is still pending.
				bt_jugar.setVisibility(View.INVISIBLE);
				// The stored request becomes the current match data, so the resend carries the
				// saved round and score.
				datosDueloPreg=FicheroPeticionesDueloPreg.getPeticion(String.valueOf(datosDueloPreg.getIdPartida()), this);
				HacerPeticion hacerPeticion=new HacerPeticion();
				hacerPeticion.setListener(new OnRespuestaServidorListener(){
					public void onRepuestaServidor(RespuestaServidor mensaje) {
						// The stored request and the per-category statistics are deleted only
						// after the server accepts the round; each delete failing alone does not
						// block the reload.
						if(mensaje.isCorrecto()){
							try {
								FicheroPeticionesDueloPreg.eliminarPeticion(String.valueOf(datosDueloPreg.getIdPartida()), PantallaDueloPreg.this);
							} catch (Exception e) {}
							try {
								FicheroEstadis.eliminarFicheroEstadis(datosDueloPreg.getIdPartida(), PantallaDueloPreg.this);
							} catch (Exception e) {}
							obtenerDatosPartida();
						}
					}
				});
				// Category hit/miss statistics collected during the round go with the round
				// result.
				datosDueloPreg.setListaCatAciertosFallos(FicheroEstadis.obtenerFicheroEstadis(datosDueloPreg.getIdPartida(), this));
				hacerPeticion.hacerPeticionServidor("mandar_ronda_duelo_preg", datosDueloPreg, this);
			}else{
				obtenerDatosPartida();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onNewIntent(Intent intent){
		// setIntent makes getIntent() elsewhere return this intent and its extras, such as
		// PANT_TERMINADAS and modo_partida.
		setIntent(intent);
		// A new intent may point to another match, so the pending skip flag is cleared and the
		// match data is rebuilt; onResume then reloads using the new ids.
		mostrarPubliCompleta=false;
		Bundle params=intent.getExtras();
		datosDueloPreg=new DatosListaJugadas();
		datosDueloPreg.setIdUsuario(params.getString("ID_JUGADOR"));
		datosDueloPreg.setIdPartida(params.getInt("ID_PARTIDA"));
		datosDueloPreg.setIdioma(params.getString("IDIOMA"));
		numPartidasMias=params.getInt("PARAM_NUM_PARTIDAS_MIAS");
	}
	
	@Override
	public void onStop(){
		super.onStop();
		// The player left in mid-round: the score so far is stored as a pending request, which the
		// next onResume sends through gestionarPeticionFallida. The flag is cleared first so the
		// round cannot be stored twice.
		if(fallarPregPorPulsarHome){
			try {					
				fallarPregPorPulsarHome=false;
				FicheroPeticionesDueloPreg.insertarPeticion(datosDueloPreg.getIdPartida(), datosDueloPreg.getIdUsuario(), datosDueloPreg.getRonda(), aciertos, this);
				chat.dismissAllowingStateLoss();
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Adds an adaptive-width banner ad to the bottom layout; any error is ignored, leaving the
	 * screen without an ad.
	 */
	private void ponerPublicidad() {
		try {
			adView = new AdView(this);
			adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
			adView.setAdSize(AdSize.SMART_BANNER);
			LinearLayout layout = (LinearLayout)findViewById(R.id.duelo_preg_publi_banner);
			layout.addView(adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			// Start loading the ad in the background.
			adView.loadAd(adRequest);
		} catch (Exception e) {}
	}

	/**
	 * Wires the bottom buttons and applies the theme: colores_interfaz equal to 2 selects the
	 * light drawables, and any other value selects the default set.
	 */
	private void gestionarPantalla() {
		ImageView volver=(ImageView)findViewById(R.id.duelo_preg_volver);
		volver.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		ImageView add=(ImageView)findViewById(R.id.duelo_preg_add_amigo);
		add.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Asks before sending a friend request for the opponent (getIdJugador2) on behalf
				// of the current player.
				TrivialConfirmDialog confirmDialog = TrivialConfirmDialog.newInstance(5,getString(R.string.desea_aniadir_amigo), "");
				confirmDialog.setOnConfirmarListener(new OnConfirmarListener() {

					public void onRechazado() {
					}

					public void onConfirmado() {
						try{
							mTrivialProgressDialog.show(fm, getString(R.string.buscando));
							HacerPeticion hacerPeticion = new HacerPeticion();
							hacerPeticion.setListener(new OnRespuestaServidorListener(){
								public void onRepuestaServidor(RespuestaServidor mensaje) {
									// The progress dialog is closed whatever the reply; success is
									// the only case that shows a confirmation.
									mTrivialProgressDialog.dismissAllowingStateLoss();
									if(mensaje.isCorrecto()){
										TrivialAlertDialog trivialDialogo=TrivialAlertDialog.newInstance(16, getString(R.string.amigo_añadido_correctamente));
										trivialDialogo.show(fm, "error");
									}
								}
							});
							Usuario usuario=new Usuario();
							usuario.setIdUsuario(datosDueloPreg.getIdUsuario());
							usuario.setIdNuevoAmigo(datosDueloPreg.getIdJugador2()+"");
							hacerPeticion.hacerPeticionServidor("nuevo_amigo", usuario, PantallaDueloPreg.this);
						} catch (Exception e) {
							mTrivialProgressDialog.dismissAllowingStateLoss();
							TrivialAlertDialog trivialDialogo=TrivialAlertDialog.newInstance(1,e.getMessage());
							trivialDialogo.show(fm, "error");
						}
					}

				});
				confirmDialog.show(fm, "confirmar");
			}
		});
		
		ImageView refresh=(ImageView)findViewById(R.id.duelo_preg_reload);
		refresh.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Refresh reuses the whole resume path, including resending a pending round.
				onResume();
			}
		});
		
		ImageView chat_off=(ImageView)findViewById(R.id.duelo_preg_chat);
		
		if(prefs.getInt("colores_interfaz", 0)==2){
			LinearLayout tablero=(LinearLayout)findViewById(R.id.fondo_tres_raya);
			tablero.setBackgroundResource(R.drawable.fondo_tablero_claro);
			LinearLayout botones_abajo=(LinearLayout)findViewById(R.id.botones_abajo);
			botones_abajo.setBackgroundResource(R.drawable.fondo_tablero_botones_claro);
			volver.setImageResource(R.drawable.bt_juego_volver_claro);
			chat_off.setImageResource(R.drawable.bt_juego_chat_off_claro);
			ImageView chat_on=(ImageView)findViewById(R.id.duelo_preg_chat_verde);
			chat_on.setImageResource(R.drawable.bt_juego_chat_on_claro);
			add.setImageResource(R.drawable.bt_juego_add_claro);
			refresh.setImageResource(R.drawable.bt_juego_refresh_claro);
		}else{
			LinearLayout tablero=(LinearLayout)findViewById(R.id.fondo_tres_raya);
			tablero.setBackgroundResource(R.drawable.fondo_tablero);
			LinearLayout botones_abajo=(LinearLayout)findViewById(R.id.botones_abajo);
			botones_abajo.setBackgroundResource(R.drawable.fondo_tablero_botones);
			volver.setImageResource(R.drawable.bt_juego_volver);
			chat_off.setImageResource(R.drawable.bt_juego_chat_off);
			ImageView chat_on=(ImageView)findViewById(R.id.duelo_preg_chat_verde);
			chat_on.setImageResource(R.drawable.bt_juego_chat_on);
			add.setImageResource(R.drawable.bt_juego_add);
			refresh.setImageResource(R.drawable.bt_juego_refresh);
		}
		
		// With ocultar_chat set to anything but 0, the chat button and the layout that holds it
		// are removed from the view.
		if(prefs.getInt("ocultar_chat", 0)==0){
			chat_off.setVisibility(View.VISIBLE);
			chat_off.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent=new Intent(PantallaDueloPreg.this,PantallaChat.class);
					intent.putExtra("ID_JUGADOR", datosDueloPreg.getIdUsuario());
					intent.putExtra("ID_JUGADOR_2", datosDueloPreg.getIdJugador2()+"");
					intent.putExtra("ID_PARTIDA", datosDueloPreg.getIdPartida());
					intent.putExtra("PANT_PRINCIPAL", 3);
					startActivity(intent);
				}
			});
		}else{
			chat_off.setVisibility(View.GONE);
			((View) chat_off.getParent()).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows a loading dialog, asks the server for the match information and, on a correct reply,
	 * redraws the board from datosDueloPreg. A null or failed reply only closes the dialog. Errors
	 * thrown while starting the request are ignored.
	 */
	private void obtenerDatosPartida() {
		try {
			mTrivialProgressDialog=TrivialProgressDialog.newInstance(getString(R.string.buscando___));
			mTrivialProgressDialog.show(fm, "cargando");
			HacerPeticion hacerPeticion=new HacerPeticion();
			hacerPeticion.setListener(new OnRespuestaServidorListener(){
				public void onRepuestaServidor(RespuestaServidor mensajeRespuesta) {
					mTrivialProgressDialog.dismissAllowingStateLoss();
					if(mensajeRespuesta!=null){
						if(mensajeRespuesta.isCorrecto()){
							ponerDatosPartida();
						}
					}
				}
			});
						
			hacerPeticion.hacerPeticionServidor("info_partida_duelo_preg", datosDueloPreg, this);	
			
			//Anulo las notificaciones pendientes
			if(this.prefs.getInt("agru_notificar", 1)==1){//Quito todas las notificaciones
				Utilidades.quitarNotificaciones(this, 0);
			}else{//Quito las notificaciones de esta partida
				Utilidades.quitarNotificaciones(this, datosDueloPreg.getIdPartida());
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Starts a round only on the player's turn and while the match state is 1. Example: ronda 2
	 * with categoriasDuelo {3,5,1,7} gives categoria 5.
	 */
	private void iniciarRondaPreguntas() {
		if(datosDueloPreg.getTuturno() && datosDueloPreg.getEstado()==1){
			fallarPregPorPulsarHome=true;
			numPreg=0;
			aciertos=0;
			// A round number of 5 is brought back to 4, so the index ronda-1 stays within the four
			// categories.
			if(datosDueloPreg.getRonda()==5){
				datosDueloPreg.setRonda(4);
			}
			categoria=datosDueloPreg.getCategoriasDuelo()[datosDueloPreg.getRonda()-1];
			hacerPregunta(categoria);
		}
		if(!datosDueloPreg.getTuturno()){
			TrivialAlertDialog trivialDialogo=TrivialAlertDialog.newInstance(1,getString(R.string.le_toca_jugar));
			trivialDialogo.show(fm, "error");
		}
	}
	
	/**
	 * Asks one question and, through hacerDespues, chains the next ones until the round ends, then
	 * submits it. Category 0 is asked as category 1. Statistics use categoria2-1, a zero-based
	 * category. No question appears when getPreguntaCategoria fails or when onStop has cleared
	 * fallarPregPorPulsarHome.
	 */
	private void hacerPregunta(int cat) {
		int categoria=cat;
		if(cat==0)categoria=1;
		try {
			if(getPreguntaCategoria(categoria, false) && fallarPregPorPulsarHome){
				chat=Chateo.newInstance(pregunta.getPregunta(), pregunta.getRes1(), pregunta.getRes2(), pregunta.getRes3(), pregunta.getRes4(), pregunta.getCorrecta());
				final int categoria2=categoria;
				chat.setOnRespuestaListener(new OnRespuestaListener(){				
					// Answers 1 to 4 each compare their position with getCorrecta: a match records
					// a hit and increments aciertos, any other position records a miss.
					public void onRepuestaPulsada3() {	
						if(3==pregunta.getCorrecta()){
							try {FicheroEstadis.insertarAciertoFallo(true, datosDueloPreg.getIdPartida(), categoria2-1, PantallaDueloPreg.this);} catch (Exception e1) {}
							aciertos++;
						}else{
							try {FicheroEstadis.insertarAciertoFallo(false, datosDueloPreg.getIdPartida(), categoria2-1, PantallaDueloPreg.this);} catch (Exception e1) {}
						}
						hacerDespues();
					}
					
					public void onRepuestaPulsada2() {
						if(2==pregunta.getCorrecta()){
							try {FicheroEstadis.insertarAciertoFallo(true, datosDueloPreg.getIdPartida(), categoria2-1, PantallaDueloPreg.this);} catch (Exception e1) {}
							aciertos++;
						}else{
							try {FicheroEstadis.insertarAciertoFallo(false, datosDueloPreg.getIdPartida(), categoria2-1, PantallaDueloPreg.this);} catch (Exception e1) {}
						}
						hacerDespues();
					}
					
					public void onRepuestaPulsada1() {
						if(1==pregunta.getCorrecta()){
							try {FicheroEstadis.insertarAciertoFallo(true, datosDueloPreg.getIdPartida(), categoria2-1, PantallaDueloPreg.this);} catch (Exception e1) {}
							aciertos++;
						}else{
							try {FicheroEstadis.insertarAciertoFallo(false, datosDueloPreg.getIdPartida(), categoria2-1, PantallaDueloPreg.this);} catch (Exception e1) {}
						}
						hacerDespues();
					}
					
					// Answer code 0 records neither a hit nor a miss statistic; the round simply
					// moves on.
					public void onRepuestaPulsada0() {
						hacerDespues();
					}
					
					
					public void onRepuestaPulsada4() {
						if(4==pregunta.getCorrecta()){
							try {FicheroEstadis.insertarAciertoFallo(true, datosDueloPreg.getIdPartida(), categoria2-1, PantallaDueloPreg.this);} catch (Exception e1) {}
							aciertos++;
						}else{
							try {FicheroEstadis.insertarAciertoFallo(false, datosDueloPreg.getIdPartida(), categoria2-1, PantallaDueloPreg.this);} catch (Exception e1) {}
						}
						hacerDespues();
					}
					
					// Trace: after the fifth answer numPreg is 4, which is not below TOTAL_PREG,
					// so the round is submitted instead of asking again.
					private void hacerDespues(){
						if(numPreg<TOTAL_PREG){
							numPreg++;
							hacerPregunta(categoria2);
						}else{
							if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.GINGERBREAD){
								// Setting the flag before the full-screen ad opens makes the next
								// onResume skip its reload while the submit below is still
								// running.
								mostrarPubliCompleta=true;
								Utilidades.gestionarPublicidadCompleta(PantallaDueloPreg.this);
							}	
							try {	
								mTrivialProgressDialog=TrivialProgressDialog.newInstance(getString(R.string.buscando___));
								mTrivialProgressDialog.show(fm, "cargando");		
								HacerPeticion hacerPeticion=new HacerPeticion();
								hacerPeticion.setListener(new OnRespuestaServidorListener(){									

									public void onRepuestaServidor(RespuestaServidor mensajeRespuesta) {
										// The round is finished once a reply arrives, so leaving
										// the screen after this point stores nothing.
										fallarPregPorPulsarHome=false;
										try {
											mTrivialProgressDialog.dismissAllowingStateLoss();
										} catch (Exception e) {}								
										// A failed send goes through the retry path, which finds
										// the request stored below and resends it.
										if(!mensajeRespuesta.isCorrecto()){
											try {
												gestionarPeticionFallida();
											} catch (Exception e) {
												
											}
										}else{
											// A state above 1 after the round means the match has
											// ended, which triggers an extra full-screen ad before
											// the redraw.
											if(datosDueloPreg.getEstado()>1){
												Utilidades.gestionarPublicidadCompleta(PantallaDueloPreg.this);
											}
											ponerDatosPartida();
											try {
												FicheroPeticionesDueloPreg.eliminarPeticion(String.valueOf(datosDueloPreg.getIdPartida()), PantallaDueloPreg.this);
											} catch (Exception e) {}
											try {
												FicheroEstadis.eliminarFicheroEstadis(datosDueloPreg.getIdPartida(), PantallaDueloPreg.this);
											} catch (Exception e) {}
										}
									}
								});
								// The round score and its category statistics travel in
								// datosDueloPreg.
								datosDueloPreg.setAciertos(aciertos);
								datosDueloPreg.setListaCatAciertosFallos(FicheroEstadis.obtenerFicheroEstadis(datosDueloPreg.getIdPartida(), PantallaDueloPreg.this));
								//insertar la peticion por si falla el envio, para reintentarla despues
								FicheroPeticionesDueloPreg.insertarPeticion(datosDueloPreg.getIdPartida(), datosDueloPreg.getIdUsuario(), datosDueloPreg.getRonda(), aciertos, PantallaDueloPreg.this);											
								hacerPeticion.hacerPeticionServidor("mandar_ronda_duelo_preg", datosDueloPreg, PantallaDueloPreg.this);	
							} catch (Exception e) {
								
							}		
						}
					}					
				});
				chat.show(fm, "pregunta");
			}			
		} catch (Exception e) {
			// Any error while fetching or showing a question closes the loader and shows the
			// exception message.
			mTrivialProgressDialog.dismissAllowingStateLoss();
			TrivialAlertDialog trivialDialogo=TrivialAlertDialog.newInstance(1,e.getMessage());
			trivialDialogo.show(fm, "error");
		}
	}
	
	/**
	 * Maps category 0 to 7 onto its coloured icon; any other value leaves the image unchanged.
	 */
	private void ponerIconoCat(ImageView icono, int categoria) {
		switch(categoria){
		case 0: icono.setImageResource(R.drawable.bt_ico_duelo_preg_0); break;
		case 1: icono.setImageResource(R.drawable.bt_ico_duelo_preg_azul); break;
		case 2: icono.setImageResource(R.drawable.bt_ico_duelo_preg_rosa); break;
		case 3: icono.setImageResource(R.drawable.bt_ico_duelo_preg_amarillo); break;
		case 4: icono.setImageResource(R.drawable.bt_ico_duelo_preg_marron); break;
		case 5: icono.setImageResource(R.drawable.bt_ico_duelo_preg_verde); break;
		case 6: icono.setImageResource(R.drawable.bt_ico_duelo_preg_naranja); break;
		case 7: icono.setImageResource(R.drawable.bt_ico_duelo_preg_rojo); break;
		
		}
	}
	
	/**
	 * Shows the green chat icon, with its own listener, when getChat is 1, and the plain icon
	 * otherwise; the plain icon's listener is set in gestionarPantalla. A hidden chat hides both
	 * icons and their container.
	 */
	private void gestionarChat() {
		ImageView chat_off=(ImageView)findViewById(R.id.duelo_preg_chat);
		ImageView chat_on=(ImageView)findViewById(R.id.duelo_preg_chat_verde);
		if(prefs.getInt("ocultar_chat", 0)==0){
			if(datosDueloPreg.getChat()==1){
				chat_on.setVisibility(View.VISIBLE);
				chat_off.setVisibility(View.GONE);
				chat_on.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Intent intent=new Intent(PantallaDueloPreg.this,PantallaChat.class);
						intent.putExtra("ID_JUGADOR", datosDueloPreg.getIdUsuario());
						intent.putExtra("ID_JUGADOR_2", datosDueloPreg.getIdJugador2()+"");
						intent.putExtra("ID_PARTIDA", datosDueloPreg.getIdPartida());
						intent.putExtra("PANT_PRINCIPAL", 3);
						startActivity(intent);
					}
				});
			}else{
				chat_on.setVisibility(View.GONE);
				chat_off.setVisibility(View.VISIBLE);		
			}
		}else{
			chat_on.setVisibility(View.GONE);
			chat_off.setVisibility(View.GONE);
			((View) chat_off.getParent()).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Returns true once a question has been loaded into pregunta. Below 10 stored questions a
	 * fresh batch is requested in the background. Example: 4 stored starts the download but still
	 * asks a local question now; 0 stored returns false, and the download's callback calls
	 * hacerPregunta again.
	 */
	private boolean getPreguntaCategoria(int categoria2, final boolean ultimaPregunta) {
		try {
			int ndPregCat=FicheroPreguntas.comprobarNumeroPreguntas(categoria2, this, datosDueloPreg.getIdioma());
			if(ndPregCat<10){
				obtenerGrupoPreguntas(categoria2, ndPregCat, ultimaPregunta);
				if(ndPregCat==0){
					return false;
				}
			}
			pregunta = FicheroPreguntas.getPregunta(categoria2, this, datosDueloPreg.getIdioma());
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Downloads a batch of questions for a category into local storage. Only when none were stored
	 * (ndPregCat 0) does the player wait with a loader and see errors; otherwise the download runs
	 * unseen.
	 */
	private void obtenerGrupoPreguntas(final int categoria2, final int ndPregCat, final boolean ultimaPregunta) {
		try {
			if(ndPregCat==0){
				this.mTrivialProgressDialog.show(fm, "cargando");
			}
			final GrupoPreguntas preguntas=new GrupoPreguntas();			
			HacerPeticion hacerPeticion=new HacerPeticion();
			hacerPeticion.setListener(new OnRespuestaServidorListener(){
				public void onRepuestaServidor(RespuestaServidor mensajeRespuesta) {
					if(ndPregCat==0){
			    		mTrivialProgressDialog.dismissAllowingStateLoss();
					}
					if(mensajeRespuesta.isCorrecto()){
			    		try {
			    			// A correct reply whose message equals the error_grupo_preguntas text
			    			// is treated as having no questions, so nothing is stored.
			    			if(!mensajeRespuesta.getMensaje().equals(getString(R.string.error_grupo_preguntas))){
			    				// The same GrupoPreguntas instance passed to the request is what
			    				// gets stored here.
			    				FicheroPreguntas.insertarPreguntas(preguntas, PantallaDueloPreg.this, datosDueloPreg.getIdioma());
			    				// The question is asked only if the player was waiting on an empty
			    				// store; the callers in this screen always pass ultimaPregunta as
			    				// false.
			    				if(ndPregCat==0 && !ultimaPregunta){
			    					hacerPregunta(categoria2);			    					
			    				}
			    			}else{
			    				if(ndPregCat==0){
				    				TrivialAlertDialog trivialDialogo=TrivialAlertDialog.newInstance(1,mensajeRespuesta.getMensaje());
				    				trivialDialogo.show(fm, "error");
			    				}
			    			}
			    		} catch (Exception e) {			    			
			    		}
					}else{
						if(ndPregCat==0){
		    				TrivialAlertDialog trivialDialogo=TrivialAlertDialog.newInstance(1,mensajeRespuesta.getMensaje());
		    				trivialDialogo.show(fm, "error");
						}
					}
				}
			});			
			preguntas.setIdUsuario(datosDueloPreg.getIdUsuario());
			preguntas.setIdioma(datosDueloPreg.getIdioma());
			preguntas.setCategoria(categoria2);
			hacerPeticion.hacerPeticionServidor("dame_grupo_preguntas", preguntas, this);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Redraws the board from datosDueloPreg: play button, chat, category icons, per-round scores
	 * and totals, turn header, and, for a finished, surrendered or expired match, the rematch
	 * dialog.
	 */
	private void ponerDatosPartida() {
		
		if(datosDueloPreg.getTuturno()&& datosDueloPreg.getEstado()==1){
			bt_jugar.setVisibility(View.VISIBLE);
			bt_jugar.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					iniciarRondaPreguntas();
				}
			});
		}else{
			bt_jugar.setVisibility(View.GONE);
		}
		
		gestionarChat();

		//Establecer el color de las celdas segun la categoria elegida
		ImageView cat=(ImageView)findViewById(R.id.casilla_1_cat);
		ponerIconoCat(cat, datosDueloPreg.getCategoriasDuelo()[0]);

		cat=(ImageView)findViewById(R.id.casilla_2_cat);
		ponerIconoCat(cat, datosDueloPreg.getCategoriasDuelo()[1]);

		cat=(ImageView)findViewById(R.id.casilla_3_cat);
		ponerIconoCat(cat, datosDueloPreg.getCategoriasDuelo()[2]);

		cat=(ImageView)findViewById(R.id.casilla_4_cat);
		ponerIconoCat(cat, datosDueloPreg.getCategoriasDuelo()[3]);
		
		int total1=0;
		int total2=0;
		
		//Recorro las rondas para colorear las celdas de ganado, perdido o empatado
		//0=empatado; 1=user ganado; 2=user2 ganado
		for(int i=0;i<4;i++){
			try {
				//Centro
				String resID = "casilla_"+(i+1);
				int id = getResources().getIdentifier(resID, "id", getPackageName());
				ImageView celda =  (ImageView) findViewById(id);
				// Rounds below the current round number are finished: the centre shows which
				// player scored more, or the draw icon on a tie.
				if(datosDueloPreg.getRonda()>(i+1)){//Resultados de rondas jugadas
					if(datosDueloPreg.getPuntos1()[i]>datosDueloPreg.getPuntos2()[i])
						celda.setImageResource(R.drawable.bt_ico_duelo_preg_1);
					else if(datosDueloPreg.getPuntos1()[i]<datosDueloPreg.getPuntos2()[i])
						celda.setImageResource(R.drawable.bt_ico_duelo_preg_2);
					else celda.setImageResource(R.drawable.bt_ico_duelo_preg_0);
				}else{
					celda.setImageResource(R.drawable.bt_ico_duelo_preg_0);
				}
				
				//User1
				resID = "casilla_"+(i+1)+"_jug_1";
				id = getResources().getIdentifier(resID, "id", getPackageName());
				TextView celdaJug1 =  (TextView) findViewById(id);
				
				//User2
				resID = "casilla_"+(i+1)+"_jug_2";
				id = getResources().getIdentifier(resID, "id", getPackageName());
				TextView celdaJug2 =  (TextView) findViewById(id);
				
				
				if(datosDueloPreg.getRonda()>(i+1)){//Resultados de rondas jugadas
					celdaJug1.setText(datosDueloPreg.getPuntos1()[i]+""); 
					celdaJug2.setText(datosDueloPreg.getPuntos2()[i]+"");
					total1+=datosDueloPreg.getPuntos1()[i];
					total2+=datosDueloPreg.getPuntos2()[i];
				}else{//Ronda actual
					// In the current round, when it is not the player's turn, the player has
					// already played, so only their own score is shown and counted. Example: ronda
					// 3 off-turn adds rounds 1 and 2 for both players plus puntos1[2] to total1
					// only.
					if(datosDueloPreg.getRonda()==(i+1)){//Consigo los aciertos segun mi juego
						if(datosDueloPreg.getTuturno()){
							celdaJug1.setText("-"); celdaJug2.setText("-");
						}else{
							celdaJug1.setText(datosDueloPreg.getPuntos1()[i]+""); celdaJug2.setText("-");total1+=datosDueloPreg.getPuntos1()[i];
						}
					}else{
						celdaJug1.setText("-");celdaJug2.setText("-");
					}
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		TextView usuario=(TextView)findViewById(R.id.nombre_jugador2);
		usuario.setText(datosDueloPreg.getJugador2());
		
		LinearLayout cabecera=(LinearLayout)findViewById(R.id.cabecera_tres_raya);
		// The header background marks whose turn it is.
		if(datosDueloPreg.getTuturno()){
			cabecera.setBackgroundResource(R.drawable.cabecera_fondo_tres_raya_turno_mio);
		}else{
			cabecera.setBackgroundResource(R.drawable.cabecera_fondo_tres_raya_turno_el);
		}
		
		TextView casilla_jug_1=(TextView)findViewById(R.id.casilla_total_jug_1);
		casilla_jug_1.setText(total1+"");

		TextView casilla_jug_2=(TextView)findViewById(R.id.casilla_total_jug_2);
		casilla_jug_2.setText(total2+"");
		
		String mensaje=null;
		
		// State 2 is a finished match, 3 a surrender and 4 an expiry. getGanador is compared as a
		// string against the player's id and against the opponent's id. A winner that matches
		// neither player gets the generic finished message.
		if(datosDueloPreg.getEstado()==2){
			if(datosDueloPreg.getIdUsuario().equals(datosDueloPreg.getGanador())){
				if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.GINGERBREAD){
					mostrarPubliCompleta=true;
					Utilidades.gestionarPublicidadCompleta(this);
				}	
				mensaje=getString(R.string.ganado);
			}else if(datosDueloPreg.getGanador().equals(String.valueOf(datosDueloPreg.getIdJugador2()))){
				mensaje=getString(R.string.perdido);
			}else mensaje=getString(R.string.partida_terminada);
		}else{
			if(datosDueloPreg.getEstado()==3){
				
				if(datosDueloPreg.getIdUsuario().equals(datosDueloPreg.getGanador()))
					mensaje=getString(R.string.rival_rendido);
				else if(datosDueloPreg.getGanador().equals(String.valueOf(datosDueloPreg.getIdJugador2())))
					mensaje=getString(R.string.tu_rendido);
				else mensaje=getString(R.string.partida_terminada);
			}else{
				if(datosDueloPreg.getEstado()==4){
					mensaje=getString(R.string.partida_caducada);		
				}
			}
		}
		// A rematch is offered only when an end message exists, the player has fewer than 3 of
		// their own matches, not too many against this opponent, and puedoCancelarPartida is below
		// 2.
		if(mensaje!=null && numPartidasMias<3 && !Utilidades.demasiadasPartidasMismo(String.valueOf(datosDueloPreg.getJugador2()), this) && Utilidades.puedoCancelarPartida(this)<2){//No puede crear demasiadas partidas con un mismo usuario
			String cabeza=mensaje+"\n"+String.format(getString(R.string.volver_jugar), datosDueloPreg.getJugador2());
			// Winner and loser hear different sounds and get different dialog kinds (10, 11, 12).
			if(datosDueloPreg.getIdUsuario().equals(datosDueloPreg.getGanador())){
				ponerSonidoAciertoEstrella();
				nuevaPartidaTrivialConfirmDialog = TrivialConfirmDialog.newInstance(10,cabeza, "",true,true);
			}else if(datosDueloPreg.getGanador().equals(String.valueOf(datosDueloPreg.getIdJugador2()))){
				ponerSonidoFallo();
				nuevaPartidaTrivialConfirmDialog = TrivialConfirmDialog.newInstance(11,cabeza, "",false,false);
			}else{
				nuevaPartidaTrivialConfirmDialog = TrivialConfirmDialog.newInstance(12,cabeza, "",false,false);
			}
			nuevaPartidaTrivialConfirmDialog.setOnConfirmarListener(new OnConfirmarListener() {
				
				public void onRechazado() {
				}
				
				// Creates a new match against the same opponent with the same language. The game
				// mode comes from the current intent's modo_partida extra, and both players are
				// listed. After the success alert is closed, the screen goes back.
				public void onConfirmado() {
					try{						
						HacerPeticion hacerPeticion = new HacerPeticion();
						hacerPeticion.setListener(new OnRespuestaServidorListener(){
							public void onRepuestaServidor(RespuestaServidor mensaje) {
								mTrivialProgressDialog.dismissAllowingStateLoss();
								if(mensaje.isCorrecto()){
									TrivialAlertDialog trivialDialogo=TrivialAlertDialog.newInstance(3,getString(R.string.creado_partida));
									trivialDialogo.setOnAlertListener(new OnAlertListener(){
										public void onAlert() {
											onBackPressed();		
										}
									});
									trivialDialogo.show(fm, "error");									
								}
							}
						});
						Usuario usuario = new Usuario(datosDueloPreg);
						usuario.setIdJugador2(String.valueOf(datosDueloPreg.getIdJugador2()));
						usuario.setIdioma(datosDueloPreg.getIdioma());
						
						Bundle params=getIntent().getExtras();
						usuario.setModoJuego(params.getString("modo_partida"));
						ArrayList<String> jugadores = new ArrayList<String>();
						jugadores.add(String.valueOf(datosDueloPreg.getIdJugador2()));
						jugadores.add(usuario.getIdUsuario());
						usuario.setJugadores(jugadores);
						mTrivialProgressDialog.show(fm, "cargando");
						hacerPeticion.hacerPeticionServidor("crear_partida_duelo_preg", usuario, PantallaDueloPreg.this);	

					} catch (Exception e) {
						TrivialAlertDialog trivialDialogo=TrivialAlertDialog.newInstance(1,e.getMessage());
						trivialDialogo.show(fm, "error");
					}
				}
			});
			// Two share routes: a Facebook feed post, or the system share sheet.
			nuevaPartidaTrivialConfirmDialog.setOnClickFacebookButton(new OnClickFacebookButton() {
				public void onFacebookButton() {
					publicarFacebook(getString(R.string.caption_fb_partida_ganada), String.format(getString(R.string.mens_fb_partida_ganada),datosDueloPreg.getJugador2()), "http://www.quiz-app.example/img/medalla_ganar_partida.png");										
				}
			});
			nuevaPartidaTrivialConfirmDialog.setOnClickCompartirButton(new OnClickFacebookButton() {
				public void onFacebookButton() {
					postearFB(getString(R.string.caption_fb_partida_ganada), String.format(getString(R.string.mens_fb_partida_ganada),datosDueloPreg.getJugador2()), "http://www.quiz-app.example/img/medalla_ganar_partida.png");										
				}
			});

			nuevaPartidaTrivialConfirmDialog.show(fm, "fin_partida");
		}
	}
	
	/**
	 * Opens the system share chooser with only the description as plain text.
	 */
	public void postearFB(String caption,String description,String picture){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, description);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
	}

	/**
	 * Registers callbacks before logging in, so the post is shown after a successful login or a
	 * permission grant. With a current access token it posts at once; a failed login does nothing.
	 */
	public void publicarFacebook(final String caption,final String description,final String picture){

        setOnFacebookRequest(new OnFacebookRequest() {

			public void onSuccessLogin() {
				publishFeedDialog(caption, description, picture);
			}

			public void onFailLogin() {	
					
			}

			public void onPublishPermisions() {
				
				publishFeedDialog(caption, description, picture);
			}

			public void onListaAmigos(ArrayList<Usuario> listaAmigos) {		
				
		
			}
		});
		if (AccessToken.getCurrentAccessToken()==null){
			hacerLogin=true;
			loginFB();
        }else{
        	publishFeedDialog(caption, description, picture);
        }       
    }
	
	/**
	 * Sounds play only when sonido_juego is 1, the default. Each player is created on first use
	 * and kept for reuse until onDestroy; errors are ignored.
	 */
	private void ponerSonidoFallo() {
		if(prefs.getInt("sonido_juego", 1)==1){
			try {
				if(sonidoFallo==null){
					sonidoFallo=MediaPlayer.create(PantallaDueloPreg.this, R.raw.triviados_fallo);
				}		
				sonidoFallo.start();
				
			} catch (Exception e) {
			}
		}
	}
	
	private void ponerSonidoAciertoEstrella() {
		if(prefs.getInt("sonido_juego", 1)==1){
			try {
				if(sonidoAciertoEstrella==null){
					sonidoAciertoEstrella=MediaPlayer.create(PantallaDueloPreg.this, R.raw.triviados_estrella);
				}
				
				sonidoAciertoEstrella.start();
				
			} catch (Exception e) {
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent=null;
		Bundle extras = getIntent().getExtras();
		if(extras!=null && extras.getBoolean("PANT_TERMINADAS")){
			intent=new Intent(PantallaDueloPreg.this, PantallaPartidasTerminadas.class);
			intent.putExtra("ID_JUGADOR", extras.getString("ID_JUGADOR"));
		}else{
			intent=new Intent(PantallaDueloPreg.this, PantallaPrincipal.class);
		}
		startActivity(intent);
		finish();
	}
	@Override
    protected void onDestroy() {
         // Frees both sound players and the board's drawables when the screen is destroyed.
         super.onDestroy();
         if(sonidoFallo!=null)
             sonidoFallo.release();
         if(sonidoAciertoEstrella!=null)
             sonidoAciertoEstrella.release();
         Utilidades.unbindDrawables(findViewById(R.id.fondo_tres_raya));
         System.gc();
    }

	@Override
	protected void onPause() {	 
		// The banner is paused before the activity itself pauses, matching the resume call in
		// onResume.
		if(adView!=null){
			adView.pause();
		}
		super.onPause();
	}
}
