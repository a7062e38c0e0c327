/*
 * Shows the player's list of games: on every resume it reads the local user, asks the server for
 * their games and draws them in four sections: my turn, their turn, pending and finished.
 * obtenerUsuarioDeBDPropia fills mPartidas with the user's name and id. obtenerPartidas sends
 * mPartidas with the datos_principal request, and its reply handler runs the four
 * gestionarDatosLista methods, which read their lists from mPartidas and build each row with
 * ponerDatosPartida. Rows and buttons open other screens or send requests (remind, accept, end,
 * delete), and most of these call obtenerPartidas again on success. Every request shares the one
 * progress dialog created in onResume.
 */
package aul.irm.trivia2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import aul.irm.trivia2.beans.Usuario;
import aul.irm.trivia2.beans.juego.DatosListaJugadas;
import aul.irm.trivia2.beans.juego.Partidas;
import aul.irm.trivia2.beans.servidor.RespuestaServidor;
import aul.irm.trivia2.chat.PantallaChat;
import aul.irm.trivia2.chat.PantallaChatMulti;
import aul.irm.trivia2.db.UsuariosDBAdapter;
import aul.irm.trivia2.dialogos.OnAlertListener;
import aul.irm.trivia2.dialogos.OnConfirmarListener;
import aul.irm.trivia2.dialogos.OnPubliListener;
import aul.irm.trivia2.dialogos.TrivialAlertDialog;
import aul.irm.trivia2.dialogos.TrivialConfirmDialog;
import aul.irm.trivia2.dialogos.TrivialProgressDialog;
import aul.irm.trivia2.dialogos.TrivialPubliDialog;
import aul.irm.trivia2.server.HacerPeticion;
import aul.irm.trivia2.server.OnRespuestaServidorListener;
import aul.irm.trivia2.utils.Constantes;
import aul.irm.trivia2.utils.FicheroCanceladas;
import aul.irm.trivia2.utils.FicheroChatMulti;
import aul.irm.trivia2.utils.FicheroPartidas;
import aul.irm.trivia2.utils.Utilidades;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.List;

/**
 * Extends FragmentActivity so the confirm, alert, promo and progress dialogs can be shown through
 * getSupportFragmentManager.
 */
public class PantallaPrincipal extends FragmentActivity {
 
	/**
	 * Holds the local user's name and id and is the body of the datos_principal request. After the
	 * reply, the section builders read the four game lists from it, and limpiarPartidas empties
	 * those lists before each reload.
	 */
	private Partidas mPartidas;
	/**
	 * Banner ad view. It stays null below Gingerbread or when ponerPublicidad fails early, which
	 * is why onResume and onPause check it before use.
	 */
	AdView adView;
	private UsuariosDBAdapter<Usuario> mDbHelper;
	/**
	 * Number of rows in the my-turn list. It is reset to 0 just before each datos_principal
	 * request and raised once per row built. The new-game button refuses when it is above 2, and
	 * it is passed to the menu and game screens.
	 */
	private int numPartidasMias=0;
	/**
	 * The single progress dialog shared by every request here. Each onResume dismisses the old one
	 * and creates a new one, so it is null until the first onResume.
	 */
	private TrivialProgressDialog mTrivialProgressDialog;
	/**
	 * Counts datos_principal replies that are correct but carry an empty message. Each one
	 * triggers another request; on the tenth the counter goes back to 0 and a connection error is
	 * shown instead.
	 */
	int contObtenerPartidas = 0;
	/**
	 * Collects opponent names while rows are built, each followed by Constantes.SEPARADOR_FICHERO.
	 * It is recreated before the sections are drawn and saved afterwards with
	 * FicheroPartidas.actualizar.
	 */
	private StringBuffer nombresPartidas;
	/**
	 * Kept as a field so the refresh task can end the pull animation after reloading.
	 */
	private PullToRefreshScrollView pullToRefreshView;
	
	
    /**
     * Builds the screen in a fixed order: buttons, banner, local user into mPartidas, empty
     * sections, then pull-to-refresh. The game list itself is loaded later by onResume. Any
     * exception here is shown in an alert with its message, and the activity stays open.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
    		super.onCreate(savedInstanceState);	
    		
    		// Must come before setContentView, because window features can't be requested once
    		// content is set.
    		requestWindowFeature(Window.FEATURE_NO_TITLE);
    		setContentView(R.layout.pantalla_principal);
    		
    		gestionarBotones();
    		
    		// The banner is only set up on Gingerbread and later, the same condition used for the
    		// full-screen ad after each reload.
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
    			ponerPublicidad();
    		}
    		
    		// If no user row can be read, this finishes the activity, but the following steps
    		// still run. limpiarPartidas then does nothing because mPartidas is null.
    		obtenerUsuarioDeBDPropia();
    		
    		limpiarPartidas();
    		refrescarPantallaHaciaAbajo();
    	
    		// A missing colores_interfaz value reads as 0, so the tutorial screen opens on top of
    		// this one until a non-zero value is stored. This class only reads that key.
    		SharedPreferences prefs = 
    			this.getSharedPreferences("triviados", Context.MODE_PRIVATE);
    		int tutorial=prefs.getInt("colores_interfaz", 0);
    		//Si la preferencia aún no está guardada, le mostramos el tutorial
    		if(tutorial==0) {
    			Intent i = new Intent(PantallaPrincipal.this, PantallaTutorial.class);
                startActivity(i);
    		}
		} catch(Exception e) {
			// The progress dialog is normally still null during onCreate, so any failure to
			// dismiss it is swallowed before the error alert is shown.
			try {
				mTrivialProgressDialog.dismissAllowingStateLoss();
			} catch (Exception e2) {
			}
			FragmentManager fm = PantallaPrincipal.this.getSupportFragmentManager();
  	        TrivialAlertDialog d = TrivialAlertDialog.newInstance(
  	        		1, e.getMessage());
  	        d.show(fm, "error");
		}
    }	
    
    /**
     * Reads the first row of the local users table into a new Partidas: the name, escaped for
     * JSON, and _id as the user id. With an empty table, moveToFirst returns false and getString
     * throws. The catch then closes the cursor and database and finishes the activity.
     */
    private void obtenerUsuarioDeBDPropia() {
    	Cursor cursor=null;
    	try {
        	//Recogemos el usuario que está jugando de la BD
        	mDbHelper = new UsuariosDBAdapter<Usuario>(PantallaPrincipal.this);
    		mDbHelper.open();
    		cursor=mDbHelper.fetchAll();
    		// Only the first row is used; any further users in the table are ignored.
    		cursor.moveToFirst();		
    		mPartidas = new Partidas();
    		mPartidas.setNombre(Utilidades.escaparDatoJSON(cursor.getString(
    				cursor.getColumnIndexOrThrow("usuario"))));
    		mPartidas.setIdUsuario(cursor.getString(
    				cursor.getColumnIndexOrThrow("_id")));
    		mDbHelper.close();
    		cursor.close();
		} catch(Exception e) {
			if (cursor!=null) cursor.close();
			if (mDbHelper!=null) mDbHelper.close();
			PantallaPrincipal.this.finish();
		}
    }
    /**
     * Adds a smart banner to pant_prin_publi_banner and starts an ad request. Any exception is
     * ignored, so the screen works without a banner.
     */
    private void ponerPublicidad() {
    	try {
    		// Create an ad.
    		adView = new AdView(this);
    		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
    		adView.setAdSize(AdSize.SMART_BANNER);

    		// Add the AdView to the view hierarchy.
    		LinearLayout layout = (LinearLayout) findViewById(R.id.pant_prin_publi_banner);
    		layout.addView(adView);
    		// Initiate a generic request to load it with an ad.
    		adView.loadAd(new AdRequest.Builder().build());
    	} catch(Exception e) {}
    }

    /**
     * Para poner todo a cero cuando se refresca la página.
     */
    private void limpiarPartidas() {
    	// Does nothing before the user is loaded. The lists are cleared in place on the objects
    	// mPartidas returns. Hiding the four sections makes each reload start from an empty
    	// screen, and the builders show the sections again only when they have data.
    	if(mPartidas!=null) {
	    	if(mPartidas.getListaJugadasMias()!=null) {
	    		mPartidas.getListaJugadasMias().clear();
	    	}
	    	if(mPartidas.getListaJugadasOtro()!=null) {
	    		mPartidas.getListaJugadasOtro().clear();
	    	}
	    	if(mPartidas.getListaJugadasPendientes()!=null) {
	    		mPartidas.getListaJugadasPendientes().clear();
	    	}
	    	if(mPartidas.getListaJugadasTerminadas()!=null) {
	    		mPartidas.getListaJugadasTerminadas().clear();
	    	}
    		((LinearLayout)findViewById(R.id.listado_su_turno)).setVisibility(View.GONE);
    		((LinearLayout)findViewById(R.id.listado_tu_turno)).setVisibility(View.GONE);
    		((LinearLayout)findViewById(R.id.listado_por_empezar)).setVisibility(View.GONE);
    		((LinearLayout)findViewById(R.id.listado_terminadas)).setVisibility(View.GONE);
    		
    	}
    }
    
    /**
     * Reloads the whole game list from the server. It hides the retry panel, empties the sections,
     * shows the progress dialog and sends mPartidas to datos_principal. The listener then decides
     * from the reply whether to draw, retry, send the user to update, or show the retry panel.
     * Precondition: mTrivialProgressDialog exists, which means onResume has run; otherwise the
     * show call throws and the catch shows the message.
     */
    private void obtenerPartidas() {
		try {
			((LinearLayout)findViewById(R.id.refrescar_pantalla)).setVisibility(View.GONE);
		} catch(Exception e) {}
    	try {
    		limpiarPartidas();
    		FragmentManager fm = this.getSupportFragmentManager();
    		mTrivialProgressDialog.show(fm, "cargando");
    		HacerPeticion hp = new HacerPeticion();
    		hp.setListener(new OnRespuestaServidorListener(){
    		
				@Override
				public void onRepuestaServidor(RespuestaServidor rs) {
					try {
   		        		mTrivialProgressDialog.dismissAllowingStateLoss();
   		        	} catch(Exception e) {}
    		        // A null reply does nothing beyond closing the progress dialog.
    		        if(rs!=null) {
    		        	if(rs.isCorrecto()) {
    		        		// A correct reply with an empty message is treated as not ready and
    		        		// the request is sent again. For example, nine such replies cause nine
    		        		// new requests; the tenth raises the counter to 10, stops retrying,
    		        		// resets it to 0 and shows error_conexion.
    		        		if (rs.getMensaje().equals("")) {
    		        			contObtenerPartidas++;
    		        			if(contObtenerPartidas<10) {
    		        				obtenerPartidas();
    		        			} else {
    		        				contObtenerPartidas = 0;
    		        				FragmentManager fm = PantallaPrincipal.this.getSupportFragmentManager();
    		                        TrivialAlertDialog d = TrivialAlertDialog.newInstance(1,
    		                        		PantallaPrincipal.this.getString(R.string.error_conexion));
    		                        d.show(fm, "error");
    		        			}
    		        		} else {
    		        			// The order matters. The buffer must be fresh before the builders
    		        			// append names, and all four sections must be drawn before the
    		        			// names are saved to the file.
    		        			nombresPartidas = new StringBuffer("");
    		        			gestionarDatosListaTeTocaJugar();
    		        			gestionarDatosListaLeTocaJugar();
    		        			gestionarDatosListaPendientes();
    		        			gestionarDatosListaTerminadas();
    		        			
    		        			//Guardamos los nombres de todos los jugadores
    		        			FicheroPartidas.actualizar(PantallaPrincipal.this, nombresPartidas.toString());

    		        			//Vemos si toca publicidad
    		    				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
    		    					// Passes the number the server put in mPartidas to the
    		    					// full-screen ad helper, on Gingerbread and later only.
    		    					Utilidades.gestionarPublicidadCompleta(PantallaPrincipal.this, true, 
    		    							mPartidas.getMostrarPubliNumVeces());
    		    				}
    		        		}
    		        	} else {
    		        		//si es por estar desfasada la versión
    		        		if(rs.getMensaje().equals("error_version")) {
    		        			// An error_version reply opens the app's store listing through a
    		        			// view intent and closes this screen.
    		        			Intent viewIntent =
    		        					new Intent("android.intent.action.VIEW",
    		        							Uri.parse
    		        							("market://details?id=aul.irm.triviados"));
    		        			PantallaPrincipal.this.startActivity(viewIntent);
    		        			PantallaPrincipal.this.finish();
    		        		} else {
    		        			// Any other failed reply leaves the sections empty and shows the
    		        			// panel that lets the user retry.
    		        			try {
    		        				//Si no puede recuperar las partidas, mostramos la opción de refrescar
    		        				((LinearLayout)findViewById(R.id.refrescar_pantalla)).setVisibility(View.VISIBLE);
   		        				} catch(Exception e) {
   		        							}
    		        		}

    		        	}
    		        }
				}
    		});
    		// Reset here, before the request is sent, so the my-turn builder counts its rows from
    		// zero on every reload.
    		numPartidasMias = 0;
    		hp.hacerPeticionServidor("datos_principal", mPartidas, PantallaPrincipal.this);
    	} catch(Exception e) {
    		// Any exception while sending closes the progress dialog, if there is one, and shows
    		// the exception message in an alert.
    		try {
	    		mTrivialProgressDialog.dismissAllowingStateLoss();
	    	} catch(Exception e2) {}
    		FragmentManager fm = this.getSupportFragmentManager();
	        TrivialAlertDialog d = TrivialAlertDialog.newInstance(1, e.getMessage());
	        d.show(fm, "error");
    	}
    }
    
    /**
     * Método para gestionar botones.
     */
    private void gestionarBotones() {
    	// The options button passes the user id and the current my-turn count to the menu screen.
    	ImageView btnOpciones = (ImageView)findViewById(R.id.btn_opciones);
        btnOpciones.setOnClickListener(new OnClickListener() {
	   		 @Override
	   		 public void onClick(View arg0) {
	   		  	Intent i = new Intent(PantallaPrincipal.this, PantallaMenuPrincipal.class);
	   		 	i.putExtra("ID_JUGADOR", mPartidas.getIdUsuario());
	   		 	i.putExtra("PARAM_NUM_PARTIDAS_MIAS", numPartidasMias);
   				startActivity(i);
	   		 }
	    });
        //Empezar una partida nueva
        ImageView btnEmpezarNuevoJuego = (ImageView)findViewById(R.id.btn_nueva_partida);
        // The new-game button checks two limits in order. With 3 or more my-turn games it shows
        // quedan_por_jugar. Otherwise, if puedoCancelarPartida returns 2, it shows
        // cancelar_demasiado. Only when both checks pass does the new-game screen open with the
        // user's name and id.
        btnEmpezarNuevoJuego.setOnClickListener(new OnClickListener() {
	   		 @Override
	   		 public void onClick(View arg0) {
	   		  	//Si se tienen 3 o más partidas empezadas no le dejamos empezar una nueva
	   			if(numPartidasMias>2) {
	   				FragmentManager fm = PantallaPrincipal.this.getSupportFragmentManager();
			        TrivialAlertDialog d = TrivialAlertDialog.newInstance(1,
			        		PantallaPrincipal.this.getString(R.string.quedan_por_jugar));
			        d.show(fm, "error");
	   			}
	   			//Si se ha cancelado demasiadas partidas en poco tiempo
	   			else if (Utilidades.puedoCancelarPartida(PantallaPrincipal.this)==2) {
	   				FragmentManager fm = PantallaPrincipal.this.getSupportFragmentManager();
	   		        TrivialAlertDialog d = TrivialAlertDialog.newInstance(1,
	   		        		PantallaPrincipal.this.getString(R.string.cancelar_demasiado));
	   		        d.show(fm, "error");
	   		    }
	   			else {
		   			Intent i = new Intent(PantallaPrincipal.this, PantallaNuevaPartida.class);
		   		 	i.putExtra("NOMBRE_JUGADOR", mPartidas.getNombre());
		   			i.putExtra("ID_JUGADOR", mPartidas.getIdUsuario());
	   				startActivity(i);
	   			}
	   		 }
	    });
        //Btn de nuevo juego
    	RelativeLayout empezarNuevoJuegoIV = (RelativeLayout)findViewById(R.id.empezar_nuevo_juego);
    	// This tile is visible only when the my-turn list is empty. It opens the new-game screen
    	// directly, without the two checks of the button above.
    	empezarNuevoJuegoIV.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			Intent i = new Intent(PantallaPrincipal.this, PantallaNuevaPartida.class);
		   		 	i.putExtra("NOMBRE_JUGADOR", mPartidas.getNombre());
		   			i.putExtra("ID_JUGADOR", mPartidas.getIdUsuario());
   				startActivity(i);
    		}
    	});
    }
    
    /**
     * Draws the my-turn section, which is always made visible. With an empty list the new-game
     * tile is shown inside it; otherwise the tile is hidden. Each row raises numPartidasMias, is
     * clickable, and has no reminder bell.
     */
    private void gestionarDatosListaTeTocaJugar() {
    	//Gestionar si tiene partidas abiertas
    	List<DatosListaJugadas> lista_yo = mPartidas.getListaJugadasMias();
    	LinearLayout listaDatosYoView =
    			(LinearLayout)findViewById(R.id.lista_datos_te_toca_jugar);
    	// The old rows lose their drawables and a garbage collection is requested before
    	// removeAllViews; each section builder uses the same sequence.
    	Utilidades.unbindDrawables(findViewById(R.id.lista_datos_te_toca_jugar));
    	System.gc();
    	if (listaDatosYoView!=null)
    		listaDatosYoView.removeAllViews();
    	
    	//Si no hay partidas mostramos el botón de nuevo juego
		if (lista_yo.size()==0) {
    		((LinearLayout)findViewById(R.id.listado_tu_turno)).setVisibility(View.VISIBLE);
    		((RelativeLayout)findViewById(R.id.empezar_nuevo_juego)).setVisibility(View.VISIBLE);
		} else {
    		((LinearLayout)findViewById(R.id.listado_tu_turno)).setVisibility(View.VISIBLE);
    		((RelativeLayout)findViewById(R.id.empezar_nuevo_juego)).setVisibility(View.GONE);

		}
		// A row is marked last when equals matches the list's last element, and that row is drawn
		// without a separator.
		for (DatosListaJugadas d : lista_yo) {
			numPartidasMias++;
			ponerDatosPartida(1,listaDatosYoView, d, true, false,
					d.equals(lista_yo.get(lista_yo.size()-1)));
		}
    	
	}
    
    /**
     * Draws the their-turn section and hides it when the list is empty. Rows are clickable and
     * carry the reminder bell (mostrarCampana true). They don't count toward numPartidasMias.
     */
    private void gestionarDatosListaLeTocaJugar() {
    	List<DatosListaJugadas> lista_otro = mPartidas.getListaJugadasOtro();
    	LinearLayout listaDatosOtroView = 
    			(LinearLayout)findViewById(R.id.lista_datos_le_toca_jugar);
    	Utilidades.unbindDrawables(findViewById(R.id.lista_datos_le_toca_jugar));
    	System.gc();
    	if (listaDatosOtroView!=null)
    		listaDatosOtroView.removeAllViews();
    	if (lista_otro.size()>0) {
    		((LinearLayout)findViewById(R.id.listado_su_turno)).setVisibility(View.VISIBLE);
    	} else {
    		((LinearLayout)findViewById(R.id.listado_su_turno)).setVisibility(View.GONE);
    	}
		for (DatosListaJugadas d : lista_otro) {
			ponerDatosPartida(2,
					listaDatosOtroView, d, true, true, d.equals(
							lista_otro.get(lista_otro.size()-1)));
		}
    }
    
    /**
     * Draws the pending section and hides it when the list is empty. Rows get no tap-to-open
     * handler through modoClick and no bell. Rows waiting for this user's answer get their own
     * click handler inside ponerDatosPartida.
     */
    private void gestionarDatosListaPendientes() {
    	List<DatosListaJugadas> lista_por_confirmar = mPartidas.getListaJugadasPendientes();
    	LinearLayout listaDatosPendientesView = 
    			(LinearLayout)findViewById(R.id.lista_datos_pendientes_confirmar);
    	Utilidades.unbindDrawables(findViewById(R.id.lista_datos_pendientes_confirmar));
    	System.gc();
    	if (listaDatosPendientesView!=null)
    		listaDatosPendientesView.removeAllViews();
    	if (lista_por_confirmar.size()>0) {
    		((LinearLayout)findViewById(R.id.listado_por_empezar)).setVisibility(View.VISIBLE);
    	} else {
    		((LinearLayout)findViewById(R.id.listado_por_empezar)).setVisibility(View.GONE);
    	}
		for (DatosListaJugadas d : lista_por_confirmar) {
			ponerDatosPartida(3,
					listaDatosPendientesView, d, false, false, d.equals(lista_por_confirmar
							.get(lista_por_confirmar.size()-1)));
		}
    }
    
    /**
     * Draws the finished section and hides it when the list is empty. A non-empty list also wires
     * the delete-all button. Each row is clickable, so a finished game can still be opened.
     */
    private void gestionarDatosListaTerminadas() {
    	List<DatosListaJugadas> lista_terminadas = mPartidas.getListaJugadasTerminadas();
    	LinearLayout listaTerminadasView =
    			(LinearLayout)findViewById(R.id.lista_datos_terminadas);
    	Utilidades.unbindDrawables(findViewById(R.id.lista_datos_terminadas));
    	System.gc();
    	if (listaTerminadasView!=null)
    		listaTerminadasView.removeAllViews();
    	if (lista_terminadas.size()>0) {
    		((LinearLayout)findViewById(R.id.listado_terminadas)).setVisibility(View.VISIBLE);
    		eliminarTodasPartidasTerminadas();
    	} else {
    		((LinearLayout)findViewById(R.id.listado_terminadas)).setVisibility(View.GONE);
    	}
		for (DatosListaJugadas d : lista_terminadas) {
			ponerDatosPartida(4,
					listaTerminadasView, d, true, false, d.equals(lista_terminadas
							.get(lista_terminadas.size()-1)));
		}
    }
    /**
     * Método genérico para poner los datos de una partida en su listado.
     * @param tipo_lista 1 tu turno, 2 su turno, 3 por empezar, 4 terminadas
     * @param listaDatosView layout al que se añade la fila
     * @param datosPartida datos de la partida
     * @param modoClick si la fila abre la partida al pulsarla
     * @param mostrarCampana si se muestra el icono para recordar
     * @param esUltimaPartida si es la última fila del listado
     */
    private void ponerDatosPartida(int tipo_lista, LinearLayout listaDatosView, 
    		final DatosListaJugadas datosPartida, boolean modoClick, boolean mostrarCampana,
    		boolean esUltimaPartida) {
    	//Ponemos los datos en la fila
    	View newRow=null;
    	// Multi-player games use the multi layout and others the single layout. List type 3 then
    	// replaces either one with the pending-row layout, so pending rows never use a multi
    	// layout.
    	if(datosPartida.getPartidaMultiple().equalsIgnoreCase("SI"))
    		newRow = getLayoutInflater().inflate(R.layout.datos_lista_jugadas_te_toca_multi, listaDatosView, false);
    	else
    		newRow = getLayoutInflater().inflate(R.layout.datos_lista_jugadas_te_toca, listaDatosView, false);
    	// Each list type has its own background colour. A type outside 1 to 4 keeps the layout's
    	// own background.
    	switch(tipo_lista) {
	    	case 1:
	    		newRow.setBackgroundResource(R.drawable.trozo_seccion_verde_rejilla);
	    		break;
	    	case 2:
	    		newRow.setBackgroundResource(R.drawable.trozo_seccion_naranja_rejilla);
	    		break;
	    	case 3:
	    		newRow = getLayoutInflater().inflate(R.layout.datos_lista_por_empezar, listaDatosView, false);
	    		newRow.setBackgroundResource(R.drawable.trozo_seccion_hueso_rejilla);
	    		break;
	    	case 4:
	    		newRow.setBackgroundResource(R.drawable.trozo_seccion_rojo_rejilla);
	    		break;
    	}
   		//guardamos el id_partida en la fila
   		newRow.setTag(String.valueOf(datosPartida.getIdPartida()));
   		
   		//Ponemos la barra separadora o no la ponemos si es la última partida
   		final ImageView separaFondoIV =
   				(ImageView) newRow.findViewById(R.id.separa_fondo_listados);
		// The last row of a list has no separator; every other row gets a separator in its list's
		// colour.
		if(esUltimaPartida){
			separaFondoIV.setVisibility(View.GONE);
		}
		else {
	        switch (tipo_lista) {
	            case 1:
	            	separaFondoIV.setBackgroundResource(R.drawable.trozo_seccion_verde_separa_rejilla);
	            	break;
	            case 2:
	            	separaFondoIV.setBackgroundResource(R.drawable.trozo_seccion_naranja_separa_rejilla);
	            	break;
	            case 3:
	            	separaFondoIV.setBackgroundResource(R.drawable.trozo_seccion_hueso_separa_rejilla);
	            	break;
	            case 4:
	            	separaFondoIV.setBackgroundResource(R.drawable.trozo_seccion_rojo_separa_rejilla);
	            	break;
	        }
		}
   		//En función del modo de juego: 3 en raya (modo 2), duelo de preguntas (modo 3) o tablero
   		if(datosPartida.getModoJuego()!=null && datosPartida.getModoJuego().equals("2")) {
   			//Ponemos la imagén de la casilla vacía
   			ImageView floresIV =
   	    			(ImageView) newRow.findViewById(R.id.flor_vacia);
   			// Three-in-a-row mode ("2"): pending rows show a waiting icon; other rows show an
   			// empty cell and hide the opponent image.
   			if(tipo_lista==3)
   				floresIV.setImageResource(R.drawable.icon_esperar_tres_raya);
   			else
   				floresIV.setImageResource(R.drawable.flor_vacia_tres_raya);
   			if(tipo_lista!=3) {
			   	ImageView oponenteIV = (ImageView) newRow.findViewById(R.id.oponente_vacio);
			   	oponenteIV.setVisibility(View.INVISIBLE);
   			}
   		}
   		else if(datosPartida.getModoJuego()!=null && datosPartida.getModoJuego().equals("3")) {
   			//Ponemos la imagén de la casilla vacía
   			ImageView floresIV =
   	    			(ImageView) newRow.findViewById(R.id.flor_vacia);
   			// Question-duel mode ("3"): pending rows show a waiting icon; other rows also show a
   			// score made up of up to four rounds.
   			if(tipo_lista==3)
   				floresIV.setImageResource(R.drawable.icon_esperar_duelo_preg);
   			else {
   				floresIV.setImageResource(R.drawable.flor_vacia_duelo_preg);
   				//marcador de puntos
   	    		TextView puntosTV =(TextView)newRow.findViewById(R.id.puntos);
	   			puntosTV.setVisibility(View.VISIBLE);
	   			// Rounds before the current one add both players' points. In the current round
	   			// only the user's own points count, and only once it is no longer the user's turn.
	   			// Example: round 3, not the user's turn, puntos1 {2,3,1,0} and puntos2 {1,2,4,0}.
	   			// Rounds 1 and 2 give 5 and 3, round 3 adds 1 to the user's total, and the text is
	   			// "6 - 3".
	   			int puntos1=0;
	   			int puntos2=0;
	   			// A null or short points array aborts the sum and leaves the score text as
	   			// inflated.
	   			try {
	   				for(int i=0;i<4;i++) {
	   					if(datosPartida.getRonda()>i+1) {
	   						puntos1 = puntos1 + datosPartida.getPuntos1()[i];
			   				puntos2 = puntos2 + datosPartida.getPuntos2()[i];
	   					} else if(datosPartida.getRonda()==i+1) {
	   						//en la ronda actual solo cuento mis puntos cuando ya he jugado yo
	   						if(!datosPartida.getTuturno())
	   							puntos1 = puntos1 + datosPartida.getPuntos1()[i];
	   					}
	   				}
		   			puntosTV.setText(puntos1 + " - " + puntos2);
	   			} catch(Exception e) {}
   			}
   			if(tipo_lista!=3) {
			   	ImageView oponenteIV = (ImageView) newRow.findViewById(R.id.oponente_vacio);
			   	oponenteIV.setVisibility(View.INVISIBLE);
   			}
   		}
		else {
	    	//Pongo las estrellas de nuestro jugador
			try {
	    		// Board mode: each of the seven star slots that is non-zero lights one petal of
	    		// the user's flower. An exception, such as a null or shorter array, stops at that
	    		// slot and keeps the petals already set.
	    		if (datosPartida.getEstrellitas()[0]!=0) {
	    			ImageView petaloAzul = (ImageView)newRow.findViewById(R.id.flor_azul);
	    			petaloAzul.setImageResource(R.drawable.flor_azul);
	    		}
	    		if (datosPartida.getEstrellitas()[1]!=0) {
	    			ImageView petaloRosa = (ImageView)newRow.findViewById(R.id.flor_rosa);
	    			petaloRosa.setImageResource(R.drawable.flor_rosa);
	    		}
	    		if (datosPartida.getEstrellitas()[2]!=0) {
	    			ImageView petaloAmarillo = (ImageView)newRow.findViewById(R.id.flor_amarillo);
	    			petaloAmarillo.setImageResource(R.drawable.flor_amarillo);
	    		}
	    		if (datosPartida.getEstrellitas()[3]!=0) {
	    			ImageView petaloMarron = (ImageView)newRow.findViewById(R.id.flor_marron);
	    			petaloMarron.setImageResource(R.drawable.flor_marron);
	    		}
	    		if (datosPartida.getEstrellitas()[4]!=0) {
	    			ImageView petaloVerde = (ImageView)newRow.findViewById(R.id.flor_verde);
	    			petaloVerde.setImageResource(R.drawable.flor_verde);
	    		}
	    		if (datosPartida.getEstrellitas()[5]!=0) {
	    			ImageView petaloNaranja = (ImageView)newRow.findViewById(R.id.flor_naranja);
	    			petaloNaranja.setImageResource(R.drawable.flor_naranja);
	    		}
	    		if (datosPartida.getEstrellitas()[6]!=0) {
	    			ImageView petaloRojo = (ImageView)newRow.findViewById(R.id.flor_rojo);
	    			petaloRojo.setImageResource(R.drawable.flor_rojo);
	    		}
			} catch(Exception e) {}
		}
   		//Ponemos el nombre del contrincante o el estado de la partida pendiente
   		if(!datosPartida.getPartidaMultiple().equalsIgnoreCase("SI")) {
   			TextView nombreTV = (TextView)newRow.findViewById(R.id.nombre_contrincante);
			// Only non-multi rows have this label. tipoPendiente picks the text: 0 is waiting for
			// an opponent, 1 is waiting for the other player's confirmation, 2 needs this user's
			// confirmation, and any other value is a running game showing the opponent's name.
			// Names from case 1, and from running games outside the finished list, are collected
			// into nombresPartidas.
			switch(datosPartida.getTipoPendiente()) {
	    		//Si está esperando contrincante
				case 0:
					nombreTV.setText(getString(R.string.esperando_contrincante));
					
					break;
				//Si el tipo de partida es esperando confirmación
				case 1:
					nombreTV.setText(getString(R.string.esperando_confirmacion) + " " +
							datosPartida.getJugador2());
					nombresPartidas.append(datosPartida.getJugador2()+Constantes.SEPARADOR_FICHERO);
					break;
				//Si es para confirmación
				case 2:
					nombreTV.setText(getString(R.string.confirma_partida) + " " +
							datosPartida.getJugador2());
					// Tapping a row that needs confirmation opens the accept dialog. A view keeps
					// only its last click listener, so when modoClick is true the listener set
					// further down replaces this one.
					newRow.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							pedirConfirmacionPartida(datosPartida);
						}
					});
					break;
				default: //Si es una partida en marcha
					nombreTV.setText(datosPartida.getJugador2());
					if(tipo_lista!=4) {
						nombresPartidas.append(datosPartida.getJugador2()+Constantes.SEPARADOR_FICHERO);
					}
					break;
			}
   		}
		
    	// Only the their-turn builder passes mostrarCampana as true.
    	if(mostrarCampana) {
    		//Mostrar el icono de campana para recordar
    		hacerCampana(datosPartida, newRow);
    	}
    	
		//Si es multi y hay un chat más reciente que el guardado, lo marcamos como chat nuevo
		if(datosPartida.getPartidaMultiple().equalsIgnoreCase("SI")) {
			try {
				// For multi games, if the date stored in FicheroChatMulti for this game is older
				// than the server's last chat date, the item is flagged as having a new chat.
				// hacerChat below then shows the active icon. Read errors leave the flag
				// unchanged.
				if (FicheroChatMulti.getFechaChat(datosPartida.getIdPartida(), PantallaPrincipal.this)
						< datosPartida.getFechaUltimoChat())
					datosPartida.setChat(1);
			} catch(Exception e) {}
		}
    	//Comprobamos que no esté oculto el icono de chat en las preferencias
    	SharedPreferences prefs = this.getSharedPreferences("triviados", Context.MODE_PRIVATE);
    	// The chat icon is skipped on pending rows and when ocultar_chat is non-zero. A missing
    	// value reads as 0, so the icon is shown by default.
    	int ocultarChat = prefs.getInt("ocultar_chat",0);
    	if((tipo_lista!=3) && 
    			(ocultarChat==0)) {
    		hacerChat(datosPartida, newRow, datosPartida.getChat());
    	}
		
		//Poner el icono con la bandera del país al que corresponde el juego
		ImageView banderaIV = (ImageView) newRow.findViewById(R.id.banderita_idioma);
		// Maps the language code to a flag, compared case-insensitively. Null, empty or es get
		// esp_flag; lt, de, fr and fut_es each have their own flag; any other code falls back to
		// eng_flag.
		if(datosPartida.getIdioma()==null || datosPartida.getIdioma().equals("") || 
				"es".equalsIgnoreCase(datosPartida.getIdioma())){
			banderaIV.setImageResource(R.drawable.esp_flag);
		} else if("lt".equalsIgnoreCase(datosPartida.getIdioma())) {
			banderaIV.setImageResource(R.drawable.lat_flag);
		} else if("de".equalsIgnoreCase(datosPartida.getIdioma())) {
			banderaIV.setImageResource(R.drawable.de_flag);
		} else if("fr".equalsIgnoreCase(datosPartida.getIdioma())) {
			banderaIV.setImageResource(R.drawable.fr_flag);
		} else if("fut_es".equalsIgnoreCase(datosPartida.getIdioma())) {
			banderaIV.setImageResource(R.drawable.esp_flag_fut);
		} else {
			banderaIV.setImageResource(R.drawable.eng_flag);
		}
		
		//Poner cuanto tiempo lleva la partida
		TextView tiempoTV = (TextView) newRow.findViewById(R.id.tiempo_partida);
		// Elapsed time text built by Utilidades.cadenaFecha from the item's days, hours and
		// minutes.
		tiempoTV.setText(Utilidades.cadenaFecha(this, datosPartida.getDias(),
				datosPartida.getHoras(),datosPartida.getMinutos(),false));
		
		//Pintamos las estrellas de nuestros contrincantes en las partidas de tablero
		if((datosPartida.getModoJuego()==null || !datosPartida.getModoJuego().equals("2")) && 
				(datosPartida.getModoJuego()==null || !datosPartida.getModoJuego().equals("3"))) {
	    	//si es multijugador pintamos cada jugador con sus estrellas
			if(datosPartida.getPartidaMultiple().equalsIgnoreCase("SI")) {
				// Multi games get one sub-row per player. jugadores and estrellitas_multi are read
				// with the same index, so the two lists must match in order and length.
				LinearLayout lista_estrellitas_multi = (LinearLayout)newRow.findViewById(R.id.lista_estrellitas_multi);
				
				for(int i=0;i<datosPartida.getJugadores().size();i++) {
					rellenarEstrellitasJugadoresMulti(lista_estrellitas_multi, 
							datosPartida.getJugadores().get(i), 
							datosPartida.getEstrellitas_multi().get(i));
				}
			} 
			//si no es multijugador
			else {
		    	//Pongo las estrellas de nuestro contrincante
				try {
					// Single games use the same rule as the user's own stars: seven slots, each
					// non-zero slot lighting one opponent petal, and an exception stops at the
					// failing slot.
					if (datosPartida.getEstrellitas_otro()[0]!=0) {
						ImageView petaloAzulO = (ImageView)newRow.findViewById(R.id.petalo_azul);
						petaloAzulO.setImageResource(R.drawable.oponente_azul);
					}
					if (datosPartida.getEstrellitas_otro()[1]!=0) {
						ImageView petaloRosaO = (ImageView)newRow.findViewById(R.id.petalo_rosa);
						petaloRosaO.setImageResource(R.drawable.oponente_rosa);
					}
					if (datosPartida.getEstrellitas_otro()[2]!=0) {
						ImageView petaloAmarilloO = (ImageView)newRow.findViewById(R.id.petalo_amarillo);
						petaloAmarilloO.setImageResource(R.drawable.oponente_amarillo);
					}
					if (datosPartida.getEstrellitas_otro()[3]!=0) {
						ImageView petaloMarronO = (ImageView)newRow.findViewById(R.id.petalo_marron);
						petaloMarronO.setImageResource(R.drawable.oponente_marron);
					}
					if (datosPartida.getEstrellitas_otro()[4]!=0) {
						ImageView petaloVerdeO = (ImageView)newRow.findViewById(R.id.petalo_verde);
						petaloVerdeO.setImageResource(R.drawable.oponente_verde);
					}
					if (datosPartida.getEstrellitas_otro()[5]!=0) {
						ImageView petaloNaranjaO = (ImageView)newRow.findViewById(R.id.petalo_naranja);
						petaloNaranjaO.setImageResource(R.drawable.oponente_naranja);
					}
					if (datosPartida.getEstrellitas_otro()[6]!=0) {
						ImageView petaloRojoO = (ImageView)newRow.findViewById(R.id.petalo_rojo);
						petaloRojoO.setImageResource(R.drawable.oponente_rojo);
					}
				} catch(Exception e) {}
			}
		}
		

   		// Tap handling by mode. The first tap on a three-in-a-row, duel or board game stores that
   		// mode's tutorial flag and opens the mode tutorial with the user and game ids instead of
   		// the game; later taps go straight to the game screen. The flag is committed before the
   		// tutorial starts, so the tutorial appears once per mode.
   		if(modoClick) {
			newRow.setOnClickListener(new OnClickListener() {
		    	 @Override
		    	 public void onClick(View v) {
		    		//Antes de entrar al tablero, le ofrecemos un tutorial
		    		SharedPreferences prefs = 
		        			PantallaPrincipal.this.getSharedPreferences("triviados", Context.MODE_PRIVATE);
		    	   	     
		    		
		    		if(datosPartida.getModoJuego()!=null && datosPartida.getModoJuego().equals("2")) {
		    			boolean tutorialTresRaya = prefs.getBoolean("TUTORIAL_TRES_RAYA",false);
		    			if(!tutorialTresRaya){
			    			SharedPreferences.Editor prefsEditor=prefs.edit();
			    			prefsEditor.putBoolean("TUTORIAL_TRES_RAYA",true);
			    			prefsEditor.commit();
				    		Intent i = new Intent(PantallaPrincipal.this, PantallaTutorialModosJuego.class); 
				    		i.putExtra("PARAM_MODO_TUTORIAL","2");
				    		i.putExtra("ID_JUGADOR", mPartidas.getIdUsuario());
		    		 		i.putExtra("ID_PARTIDA", datosPartida.getIdPartida());
				    		startActivity(i);
			    		} else {
			    			irPantallaTresRaya(datosPartida);
			    		}
		    		} else if(datosPartida.getModoJuego()!=null && datosPartida.getModoJuego().equals("3")) {
		    			boolean tutorialDueloPreg = prefs.getBoolean("TUTORIAL_DUELO_PREG",false);
		    			if(!tutorialDueloPreg){
			    			SharedPreferences.Editor prefsEditor=prefs.edit();
			    			prefsEditor.putBoolean("TUTORIAL_DUELO_PREG",true);
			    			prefsEditor.commit();
				    		Intent i = new Intent(PantallaPrincipal.this, PantallaTutorialModosJuego.class); 
				    		i.putExtra("PARAM_MODO_TUTORIAL","3");
				    		i.putExtra("ID_JUGADOR", mPartidas.getIdUsuario());
		    		 		i.putExtra("ID_PARTIDA", datosPartida.getIdPartida());
				    		startActivity(i);
			    		} else {
			    			irPantallaDueloPreg(datosPartida);
			    		}
		    		}else {
		    			boolean tutorialTablero = prefs.getBoolean("TUTORIAL_TABLERO",false);
		    			if(!tutorialTablero){
			    			SharedPreferences.Editor prefsEditor=prefs.edit();
			    			prefsEditor.putBoolean("TUTORIAL_TABLERO",true);
			    			prefsEditor.commit();
				    		Intent i = new Intent(PantallaPrincipal.this, PantallaTutorialModosJuego.class); 
				    		i.putExtra("PARAM_MODO_TUTORIAL","1");
				    		i.putExtra("ID_JUGADOR", mPartidas.getIdUsuario());
		    		 		i.putExtra("ID_PARTIDA", datosPartida.getIdPartida());
				    		startActivity(i);
			    		} else {
			    			irPantallaTablero(datosPartida);
			    		}
	    		}
		    		
		    	 }
		    });
   		}
   		// Delete icon: finished games (type 4) ask to delete the game without cancelling it. Other
   		// games ask to end it, using the stronger cancel warning when puedoCancelarPartida returns
   		// 1.
   		ImageView borrarIV = (ImageView) newRow.findViewById(R.id.borrar);
   		borrarIV.setOnClickListener(new OnClickListener() {
	   			 @Override
	   			 public void onClick(View v) {
	   				 //Sólo cuando sea una partida terminada, se eliminará sin cancelarla
	   				 if(tipo_lista==4) {
	   					 pedirConfirmacionEliminarPartida(datosPartida);
	   				 } else {
	   					 //Todavía puede cancelar?
	   					 if(Utilidades.puedoCancelarPartida(PantallaPrincipal.this)==1) {
	   						PantallaPrincipal.this.pedirConfirmacionTerminarPartida(datosPartida, true);
	   					} else {	 
	   						PantallaPrincipal.this.pedirConfirmacionTerminarPartida(datosPartida, false);
	   					} 
	   				 }
	   			 }
		  });
   		
   		// The row is added only after all its parts are set, so a thrown exception above leaves it
   		// out of the list.
   		listaDatosView.addView(newRow);
    }
    
    
    /**
     * Adds one sub-row with a player's name and seven opponent-coloured petals, each lit when its
     * slot is non-zero. Any exception, such as a null or short array, is swallowed, and because
     * addView comes last the sub-row is then not added.
     */
    private void rellenarEstrellitasJugadoresMulti(LinearLayout lista_estrellitas_multi, 
			String nombreJugador, int[]estrellitas) {
    	try {
    		View newRow = getLayoutInflater().inflate(R.layout.estrellitas_nombre_multi, lista_estrellitas_multi, false);
	    	//Ponemos los datos en la fila
	    	TextView nombreV = (TextView) newRow.findViewById(R.id.nombre_contrincante);
	    	nombreV.setText(nombreJugador);
	    	
	    		if (estrellitas[0]!=0) {
	    			ImageView petaloAzulO = (ImageView)newRow.findViewById(R.id.petalo_azul);
	    			petaloAzulO.setImageResource(R.drawable.oponente_azul);
	    		}
	    		if (estrellitas[1]!=0) {
	    			ImageView petaloRosaO = (ImageView)newRow.findViewById(R.id.petalo_rosa);
	    			petaloRosaO.setImageResource(R.drawable.oponente_rosa);
	    		}
	    		if (estrellitas[2]!=0) {
	    			ImageView petaloAmarilloO = (ImageView)newRow.findViewById(R.id.petalo_amarillo);
	    			petaloAmarilloO.setImageResource(R.drawable.oponente_amarillo);
	    		}
	    		if (estrellitas[3]!=0) {
	    			ImageView petaloMarronO = (ImageView)newRow.findViewById(R.id.petalo_marron);
	    			petaloMarronO.setImageResource(R.drawable.oponente_marron);
	    		}
	    		if (estrellitas[4]!=0) {
	    			ImageView petaloVerdeO = (ImageView)newRow.findViewById(R.id.petalo_verde);
	    			petaloVerdeO.setImageResource(R.drawable.oponente_verde);
	    		}
	    		if (estrellitas[5]!=0) {
	    			ImageView petaloNaranjaO = (ImageView)newRow.findViewById(R.id.petalo_naranja);
	    			petaloNaranjaO.setImageResource(R.drawable.oponente_naranja);
	    		}
	    		if (estrellitas[6]!=0) {
	    			ImageView petaloRojoO = (ImageView)newRow.findViewById(R.id.petalo_rojo);
	    			petaloRojoO.setImageResource(R.drawable.oponente_rojo);
	    		}
	    		lista_estrellitas_multi.addView(newRow);

    	} catch(Exception e) {}
	}


	/**
	 * Shows and wires the chat icon on a row; estado 1 selects the new-messages icon. The icon's
	 * parent is made visible too, since a hidden parent would hide the icon.
	 */
	private void hacerChat(final DatosListaJugadas datosPartida, View newRow, int estado) {
    	ImageView chatV = (ImageView) newRow.findViewById(R.id.burbuja_chat);
    	if(estado==1)
    		//Icono de chat nuevo
    		chatV.setImageResource(R.drawable.estilo_bt_chat_on);
    	else
    		//Icono de chat sin novedades
    		chatV.setImageResource(R.drawable.estilo_bt_chat);

    	chatV.setVisibility(View.VISIBLE);
    	((View) chatV.getParent()).setVisibility(View.VISIBLE);
    	chatV.setOnClickListener(new OnClickListener() {
	   		 @Override
	   		 public void onClick(View arg0) {
	   		 		Intent i;
	   		 		// Unlike the other multi checks in this class, this one is null-safe and
	   		 		// case-sensitive: only exactly SI opens the group chat screen.
	   		 		if(datosPartida.getPartidaMultiple()!=null && datosPartida.getPartidaMultiple().equals("SI")) {
	   		 			i = new Intent(PantallaPrincipal.this, PantallaChatMulti.class);
	   		 		} else {
	   		 			i = new Intent(PantallaPrincipal.this, PantallaChat.class);
	   		 		}
		   			// The extras carry the user id, the opponent id converted to text and the game
		   			// id, with PANT_PRINCIPAL set to 1.
		   			i.putExtra("ID_JUGADOR", mPartidas.getIdUsuario());
		   			i.putExtra("ID_JUGADOR_2", ""+datosPartida.getIdJugador2());
		    		i.putExtra("ID_PARTIDA", datosPartida.getIdPartida());
		    		i.putExtra("PANT_PRINCIPAL", 1);
		    		startActivity(i);
	   		 }
	    });
	}
	
	/**
	 * Wires the reminder bell. A tap shows the shared progress dialog and sends a reminder request
	 * for this game. The endpoint is chosen multi first, then by mode "2" or "3", and otherwise
	 * the board endpoint. A correct reply's message is turned into a resource string by
	 * Utilidades.obtenerCadenaRecurso and shown in an alert.
	 */
	private void hacerCampana(final DatosListaJugadas datosPartida, View newRow) {
    	ImageView campanaV = (ImageView) newRow.findViewById(R.id.campana);

		campanaV.setImageResource(R.drawable.estilo_bt_recordar);
		campanaV.setVisibility(View.VISIBLE);
		((View) campanaV.getParent()).setVisibility(View.VISIBLE);
		campanaV.setOnClickListener(new OnClickListener() {
	    	 @Override
	    	 public void onClick(View v) {
				 	try {
		    	        HacerPeticion hp = new HacerPeticion();
				        hp.setListener(new OnRespuestaServidorListener() {
							@Override
							public void onRepuestaServidor(RespuestaServidor rs) {
								if (rs!=null) {
					 				try {
		    			        		mTrivialProgressDialog.dismissAllowingStateLoss();
		    			        	} catch(Exception e) {}
					                if(rs.isCorrecto()) {
					                	TrivialAlertDialog d = 
	    				        				TrivialAlertDialog.newInstance(20, 
	    				        						Utilidades.obtenerCadenaRecurso(
	    				        								rs.getMensaje(),
	    				        								PantallaPrincipal.this));
	        	        		
	                    	 	FragmentManager fm = PantallaPrincipal.this.getSupportFragmentManager();
	                			d.show(fm, "error");
	    	                    
	    	                }
					       
								}
							}
				        });
			
				        // The request body is built from mPartidas and given only this game's id
				        // and the opponent's id.
				        DatosListaJugadas dl = new DatosListaJugadas(mPartidas);
				        dl.setIdPartida(datosPartida.getIdPartida());
				        dl.setIdJugador2(datosPartida.getIdJugador2());
				        FragmentManager fm = PantallaPrincipal.this.getSupportFragmentManager();
    					// The dialog is shown before the request is sent, so the reply handler has
    					// a dialog to dismiss.
    					mTrivialProgressDialog.show(fm, "cargando");
				        if(datosPartida.getPartidaMultiple().equalsIgnoreCase("SI")) {
	    		        	String urlExt = "ding_multijugador";
	    		        	hp.hacerPeticionServidor(urlExt, dl, PantallaPrincipal.this);
	    		        } 
				        else if(datosPartida.getModoJuego()!=null && datosPartida.getModoJuego().equals("2")) {
				        	String urlExt = "ding_3r";
	    		        	hp.hacerPeticionServidor(urlExt, dl, PantallaPrincipal.this);
				        } 
				        else if(datosPartida.getModoJuego()!=null && datosPartida.getModoJuego().equals("3")) {
				        	String urlExt = "ding_duelo_preg";
	    		        	hp.hacerPeticionServidor(urlExt, dl, PantallaPrincipal.this);
				        } 
				        else {
		    		        String urlExt = "ding";
		    		        hp.hacerPeticionServidor(urlExt, dl, PantallaPrincipal.this);
				        }
				        
				    } catch(Exception e) {
					 	TrivialAlertDialog d = TrivialAlertDialog.newInstance(1, e.getMessage());
					 	FragmentManager fm = PantallaPrincipal.this.getSupportFragmentManager();
					 	d.show(fm, "error");
					 	
				    }
	    	 }
	    });
	}
  
	
    
	/**
	 * Opens the board screen with the full game state from the list item, the ad settings from
	 * mPartidas and the my-turn count. PARAM_PEDIR_DATOS_TABLERO_SERVIDOR is set to NO.
	 */
	private void irPantallaTablero(final DatosListaJugadas datosPartida) {
    	Intent i = new Intent(this, PantallaTablero.class);
		i.putExtra("ID_JUGADOR", mPartidas.getIdUsuario());
		i.putExtra("ID_PARTIDA", datosPartida.getIdPartida());
		i.putExtra("IDIOMA", datosPartida.getIdioma());
		
		
		i.putExtra("ID_JUGADOR_2", datosPartida.getIdJugador2());
		i.putExtra("PARAM_ESTADO_PARTIDA", datosPartida.getEstado());
		i.putExtra("PARAM_GANADOR", datosPartida.getGanador());
		i.putExtra("PARAM_CASILLA_OTRO", datosPartida.getCasilla_otro());
		i.putExtra("NOMBRE_JUGADOR_2", datosPartida.getJugador2());
		i.putExtra("PARAM_HAY_CHAT", datosPartida.getChat());
		i.putExtra("PARAM_TU_TURNO", datosPartida.getTuturno());
		i.putExtra("PARAM_CASILLA_PROPIA", datosPartida.getCasilla());
		i.putExtra("PARAM_ID_RETO", datosPartida.getIdReto());
		i.putExtra("PARAM_TUS_ESTRELLAS", datosPartida.getEstrellitas());
		i.putExtra("PARAM_SUS_ESTRELLAS", datosPartida.getEstrellitas_otro());
		i.putExtra("PARAM_PEDIR_DATOS_TABLERO_SERVIDOR", "NO");
		
		i.putExtra("PARAM_ES_MULTIJUGADOR", datosPartida.getPartidaMultiple());
		i.putExtra("PARAM_SUS_CASILLAS", datosPartida.getCasillas());
		i.putExtra("PARAM_TUS_CONTRARIOS", datosPartida.getContrarios());
		i.putExtra("PARAM_JUGADORES", datosPartida.getJugadores());
		i.putExtra("PARAM_ESTRELLAS_MULTI", datosPartida.getEstrellitas_multi());
		
		
		i.putExtra("PARAM_PUBLI_AMAZON", mPartidas.getMostrarPubliAmazonServidor());
		i.putExtra("PARAM_NUM_PUBLI", mPartidas.getMostrarPubliNumVeces());
		i.putExtra("PARAM_NUM_PARTIDAS_MIAS", numPartidasMias);

		startActivity(i);
    }
    
    /**
     * The three-in-a-row screen gets only the user id, the game id and the my-turn count.
     */
    private void irPantallaTresRaya(final DatosListaJugadas datosPartida) {
    	Intent i = new Intent(this, PantallaTresRaya.class);
		i.putExtra("ID_JUGADOR", mPartidas.getIdUsuario());
		i.putExtra("ID_PARTIDA", datosPartida.getIdPartida());
		i.putExtra("PARAM_NUM_PARTIDAS_MIAS", numPartidasMias);
		
		startActivity(i);
    }
    
    /**
     * The duel screen gets the same three extras as the three-in-a-row screen.
     */
    private void irPantallaDueloPreg(final DatosListaJugadas datosPartida) {
    	Intent i = new Intent(this, PantallaDueloPreg.class);
		i.putExtra("ID_JUGADOR", mPartidas.getIdUsuario());
		i.putExtra("ID_PARTIDA", datosPartida.getIdPartida());
		i.putExtra("PARAM_NUM_PARTIDAS_MIAS", numPartidasMias);
		
		startActivity(i);
    }
    
    /**
     * Método para pedir confirmación al usuario
     * antes de aceptar una partida.
     */
    private void pedirConfirmacionPartida(final DatosListaJugadas datosPartida) {
        final FragmentManager fm = this.getSupportFragmentManager();
        // Multi-player invitations can't be accepted here; an alert with
        // error_multijugador_version is shown instead of the confirm dialog.
        if(datosPartida.getPartidaMultiple().equalsIgnoreCase("SI")) {
        	//hay que actualizar la versión de la aplicación para confirmar partidas multijugador
        	TrivialAlertDialog d = TrivialAlertDialog.newInstance(
        			1, this.getString(R.string.error_multijugador_version));
            d.show(fm, "error");
        } else {
	        TrivialConfirmDialog d = TrivialConfirmDialog.newInstance(
	        		1, String.format(
	        				getString(R.string.desea_jugar_con), 
	        				datosPartida.getJugador2()),"");
	        d.setOnConfirmarListener(new OnConfirmarListener() {
				@Override
				public void onConfirmado() {
					confirmarPartida(true);
				}
				
				@Override
				public void onRechazado() {
				}
				
				// aceptada selects the accept or reject endpoint, each with a variant for mode
				// "2", mode "3" and the board. The body is a Partidas built from mPartidas plus
				// this game's id.
				private void confirmarPartida(boolean aceptada) {
					try {
						Partidas p = new Partidas(mPartidas);
						p.setIdPartida(datosPartida.getIdPartida());
						
						HacerPeticion hp = new HacerPeticion();
						hp.setListener(new OnRespuestaServidorListener() {
							@Override
							public void onRepuestaServidor(RespuestaServidor rs) {
								try {
				        			mTrivialProgressDialog.dismissAllowingStateLoss();
				        		} catch(Exception e) {}
								// On a correct reply the list reloads, so the accepted game moves
								// out of the pending section.
								if(rs.isCorrecto()) {
									//actualizar la lista de partidas por si ha cambiado
									obtenerPartidas();
								}
							}
				        });
				        mTrivialProgressDialog.show(fm, "cargando");
						if(aceptada) {
							if(datosPartida.getModoJuego()!=null && datosPartida.getModoJuego().equals("2")) {
								String urlExt = "aceptar_partida_3r";
							    hp.hacerPeticionServidor(urlExt, p, PantallaPrincipal.this);
							} else if(datosPartida.getModoJuego()!=null && datosPartida.getModoJuego().equals("3")) {
								String urlExt = "aceptar_partida_duelo_preg";
							    hp.hacerPeticionServidor(urlExt, p, PantallaPrincipal.this);
							} else {
								String urlExt = "aceptar_partida";
							    hp.hacerPeticionServidor(urlExt, p, PantallaPrincipal.this);
							}
						} else {
							if(datosPartida.getModoJuego()!=null && datosPartida.getModoJuego().equals("2")) {
								String urlExt = "rechazar_partida_3r";
							    hp.hacerPeticionServidor(urlExt, p, PantallaPrincipal.this);
							} else if(datosPartida.getModoJuego()!=null && datosPartida.getModoJuego().equals("3")) {
								String urlExt = "rechazar_partida_duelo_preg";
							    hp.hacerPeticionServidor(urlExt, p, PantallaPrincipal.this);
							} else {
								String urlExt = "rechazar_partida";
							    hp.hacerPeticionServidor(urlExt, p, PantallaPrincipal.this);
							}
						}
					} catch(Exception e) {
						try {
		        			mTrivialProgressDialog.dismissAllowingStateLoss();
		        		} catch(Exception e2) {}
						FragmentManager fm = PantallaPrincipal.this.getSupportFragmentManager();
					    TrivialAlertDialog d = TrivialAlertDialog.newInstance(1, e.getMessage());
					    d.show(fm, "error");
					}
				}
	        });
	        d.show(fm, "confirmar");
        }
    }
	/**
     * Método para pedir confirmación al usuario cuando va a terminar una partida.
     */
    private void pedirConfirmacionTerminarPartida(final DatosListaJugadas datosPartida, boolean cancelarDemasiado) {
        final FragmentManager fm = this.getSupportFragmentManager();
        TrivialConfirmDialog d;
        // cancelarDemasiado only changes the dialog text to the warning; the confirm flow is the
        // same either way.
        if(cancelarDemasiado)
        	d = TrivialConfirmDialog.newInstance(
        			2, PantallaPrincipal.this.getString(R.string.aviso_cancelar_demasiado),"");
        else
        	d = TrivialConfirmDialog.newInstance(
        			2, PantallaPrincipal.this.getString(R.string.desea_terminar_la_partida),"");
        d.setOnConfirmarListener(new OnConfirmarListener() {
			@Override
			public void onConfirmado() {
				confirmarTerminarPartida();
			}
			
			@Override
			public void onRechazado() {
			}
			
			private void confirmarTerminarPartida() {
				try {
					//Para decir que ha cancelado una partida en fichero
					int num = FicheroCanceladas.getNum(PantallaPrincipal.this)+1;
					FicheroCanceladas.insertar(num, PantallaPrincipal.this);
					
					Partidas p = new Partidas(mPartidas);
					p.setIdPartida(datosPartida.getIdPartida());
					
					HacerPeticion hp = new HacerPeticion();
					hp.setListener(new OnRespuestaServidorListener() {
						@Override
						public void onRepuestaServidor(RespuestaServidor rs) {
							try {
			        			mTrivialProgressDialog.dismissAllowingStateLoss();
			        		} catch(Exception e) {}
							if(rs.isCorrecto()) {
								//actualizar la lista de partidas por si ha cambiado
								obtenerPartidas();
							}
						}
			        });
					
					mTrivialProgressDialog.show(fm, "cargando");
					
					// Endpoint by mode: terminar_partida_3r, terminar_partida_duelo_preg, or
					// terminar_partida for board games.
					if(datosPartida.getModoJuego()!=null && datosPartida.getModoJuego().equals("2")) {
						String urlExt = "terminar_partida_3r";
					    hp.hacerPeticionServidor(urlExt, p, PantallaPrincipal.this);
					} else if(datosPartida.getModoJuego()!=null && datosPartida.getModoJuego().equals("3")) {
						String urlExt = "terminar_partida_duelo_preg";
					    hp.hacerPeticionServidor(urlExt, p, PantallaPrincipal.this);
					} else {
						String urlExt = "terminar_partida";
					    hp.hacerPeticionServidor(urlExt, p, PantallaPrincipal.this);
					}
				} catch(Exception e) {
					try {
	        			mTrivialProgressDialog.dismissAllowingStateLoss();
	        		} catch(Exception e2) {}
					FragmentManager fm = PantallaPrincipal.this.getSupportFragmentManager();
				    TrivialAlertDialog d = TrivialAlertDialog.newInstance(1, e.getMessage());
				    d.show(fm, "error");
				}
			}
        });
        d.show(fm, "confirmar");
    }
	
	/**
     * Método para pedir confirmación al usuario cuando va a eliminar una partida.
     */
    private void pedirConfirmacionEliminarPartida(final DatosListaJugadas datosPartida) {
        final FragmentManager fm = this.getSupportFragmentManager();
        TrivialConfirmDialog d = TrivialConfirmDialog.newInstance(
        		4, getString(
        				R.string.desea_eliminar_partida),"");
        d.setOnConfirmarListener(new OnConfirmarListener() {
			@Override
			public void onConfirmado() {
				confirmarEliminarPartida();
			}
			
			@Override
			public void onRechazado() {
			}
			
			private void confirmarEliminarPartida() {
				try {
					Partidas p = new Partidas(mPartidas);
					p.setIdPartida(datosPartida.getIdPartida());
					
					HacerPeticion hp = new HacerPeticion();
					hp.setListener(new OnRespuestaServidorListener() {
						@Override
						public void onRepuestaServidor(RespuestaServidor rs) {
							try {
			        			mTrivialProgressDialog.dismissAllowingStateLoss();
			        		} catch(Exception e) {}
							if(rs.isCorrecto()) {
								//actualizar la lista de partidas por si ha cambiado
								obtenerPartidas();
							}
						}
			        });
					
					// Local files for this game are removed before the request is sent, whatever
					// the reply turns out to be.
					Utilidades.purgarFicheros(String.valueOf(datosPartida.getIdPartida()), PantallaPrincipal.this);
					
					mTrivialProgressDialog.show(fm, "cargando");
					
					if(datosPartida.getModoJuego()!=null && datosPartida.getModoJuego().equals("2")) {
						String urlExt = "eliminar_partida_3r";
					    hp.hacerPeticionServidor(urlExt, p, PantallaPrincipal.this);
					} else if(datosPartida.getModoJuego()!=null && datosPartida.getModoJuego().equals("3")) {
						String urlExt = "eliminar_partida_duelo_preg";
					    hp.hacerPeticionServidor(urlExt, p, PantallaPrincipal.this);
					} else {
						String urlExt = "eliminar_partida";
					    hp.hacerPeticionServidor(urlExt, p, PantallaPrincipal.this);
					}
				} catch(Exception e) {
					try {
	        			mTrivialProgressDialog.dismissAllowingStateLoss();
	        		} catch(Exception e2) {}
					FragmentManager fm = PantallaPrincipal.this.getSupportFragmentManager();
				    TrivialAlertDialog d = TrivialAlertDialog.newInstance(1, e.getMessage());
				    d.show(fm, "error");
				}
			}
        });
        d.show(fm, "confirmar");
    }
    
    /**
     * Wires the delete-all button. It is called on each reload that has finished games, and each
     * call replaces the button's previous listener. On confirm, only the user id is sent and no
     * progress dialog is used.
     */
    private void eliminarTodasPartidasTerminadas() {
    	ImageView btn_borrar_todas_partidas = (ImageView) findViewById(R.id.borrar_todas_partidas);
    	btn_borrar_todas_partidas.setOnClickListener(new OnClickListener() {
    		@Override
			public void onClick(View v) {
				FragmentManager fm = PantallaPrincipal.this.getSupportFragmentManager();
				TrivialConfirmDialog d = TrivialConfirmDialog.newInstance(
						3, 
						PantallaPrincipal.this.getString(R.string.desea_eliminar_todas_partidas_terminadas),"");
				d.setOnConfirmarListener(new OnConfirmarListener() {
					@Override
					public void onConfirmado() {
					    confirmarEliminarTodasPartidasTerminadas();
					}
					
					@Override
					public void onRechazado() {
					   
					}
					
					private void confirmarEliminarTodasPartidasTerminadas() {
						try {
							HacerPeticion peticion = new HacerPeticion();
							peticion.setListener(new OnRespuestaServidorListener(){
								@Override
						        public void onRepuestaServidor(RespuestaServidor rs) {
									// A correct reply shows partidas_eliminadas, and closing that
									// alert reloads the list.
									if (rs.isCorrecto()) {
										FragmentManager fm = PantallaPrincipal.this.getSupportFragmentManager();
			 	 			   	        TrivialAlertDialog d = 
			 	 			   	        		TrivialAlertDialog.newInstance(
			 	 			   	        				18, 
			 	 			   	        				PantallaPrincipal.this.getString(R.string.partidas_eliminadas));
			 	 			   	        d.setOnAlertListener(new OnAlertListener(){
			 	 			   	        	@Override
										    public void onAlert() {
										    	obtenerPartidas();
										    }
			 	 			   	        });
			 	 			   	        d.show(fm, "error");
									}
						       }
							});
					        Usuario p = new Usuario();
							p.setIdUsuario(mPartidas.getIdUsuario());
							String urlExt = "eliminar_partidas_terminadas";
						    peticion.hacerPeticionServidor(urlExt, p, PantallaPrincipal.this);
							
						} catch(Exception e) {
							
							FragmentManager fm = PantallaPrincipal.this.getSupportFragmentManager();
		 	 			    TrivialAlertDialog d = TrivialAlertDialog.newInstance(1, e.getMessage());
		 	 			    d.show(fm, "error");
							
						}
					}
			    });
			    d.show(fm, "confirmar");
			}
    	});
    }
       
    /**
     * Hooks pull-to-refresh to a task whose background step does nothing. Its onPostExecute runs
     * on the main thread, reloads the list and ends the refresh animation.
     */
    private void refrescarPantallaHaciaAbajo() {
    	pullToRefreshView = (PullToRefreshScrollView) findViewById(R.id.scroll_principal);
    	
    	// Set a listener to be invoked when the list should be refreshed.
    	pullToRefreshView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
    	    @Override
    	    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
    	    	new RefrescarPantallaHaciaAbajoClase().execute();
    	    }
		});
    }
    
    
    /**
     * Runs every time this screen returns, so the list reloads each time. The progress dialog is
     * recreated before obtenerPartidas, which needs it.
     */
    @Override
    public void onResume() {
    	super.onResume();
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	//Publicidad de mis juegos
    	mostrarPubliJuegosPropios();
        if (adView != null) {
            adView.resume();
        }
        try {
        	mTrivialProgressDialog.dismissAllowingStateLoss();
        } catch(Exception e) {} 
        
        mTrivialProgressDialog = TrivialProgressDialog.newInstance(this.getString(R.string.buscando___));
        // The static Constantes.PARAM_RECARGAR_USU flag is cleared before the user is read again,
        // so one request to reload causes exactly one reload.
        if(Constantes.PARAM_RECARGAR_USU){
        	//Volvemos a recoger el usuario que está jugando de la BD
    		Constantes.PARAM_RECARGAR_USU = false;
    		obtenerUsuarioDeBDPropia();
        }
        obtenerPartidas();
    } 
    
    @Override
    public void onBackPressed(){
    	// Back finishes this activity and then kills the whole process, not just this screen.
    	PantallaPrincipal.this.finish();
    	android.os.Process.killProcess(android.os.Process.myPid());
    } 
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
			// Releases the drawables of the whole layout; any error while doing so is ignored.
			Utilidades.unbindDrawables(findViewById(R.id.pantalla_principal));
			System.gc();
      	} catch(Exception e) {}
    }
    
    @Override
    protected void onPause() {
        // The ad is paused before super.onPause, the reverse of onResume, which resumes it after
        // super.onResume.
        if (adView != null) {
          adView.pause();
        }
        
        super.onPause();
    }
    
    /**
     * Counts resumes in MOSTRAR_PUBLI_COLOCATRIS to decide when to show a promo dialog. A value of
     * -1 means never show it again, and values 0 to 6 are just increased. At 7 the dialog is
     * shown, so starting from 0 it first appears on the eighth resume. Showing it doesn't change
     * the count, so it appears on every resume until an option is picked.
     */
    public void mostrarPubliJuegosPropios() {
    	try {
    		final SharedPreferences prefs = this.getSharedPreferences("triviados", Context.MODE_PRIVATE);
    		int numVecesAbierto = prefs.getInt("MOSTRAR_PUBLI_COLOCATRIS",0);
    		//si marcamos el número como -1 es porque no queremos que la vuelva a ver
    		if(numVecesAbierto!=-1) {
    			if(numVecesAbierto<7) {
    				SharedPreferences.Editor prefsEditor=prefs.edit();
    				prefsEditor.putInt("MOSTRAR_PUBLI_COLOCATRIS",++numVecesAbierto);
    				prefsEditor.commit();
    			} else {
    				final TrivialPubliDialog publiPropia = TrivialPubliDialog.newInstance(1);
    				// onVerNO and onVer both store -1, which stops the promo for good. onVerLuego
    				// stores 0, which restarts the count of resumes.
    				publiPropia.setOnPubliListener(new OnPubliListener() {
    					@Override
    					public void onVerNO() {
    						//el usuario no quiere ver la publicidad nunca mas
    						try {
    			        		publiPropia.dismissAllowingStateLoss();
    			        	} catch(Exception e) {}
    						SharedPreferences.Editor prefsEditor=prefs.edit();
    						prefsEditor.putInt("MOSTRAR_PUBLI_COLOCATRIS",-1);
    						prefsEditor.commit();
    					}
    					
    					@Override
    					public void onVerLuego() {
    						//el usuario quiere ver la publicidad más adelante
    						try {
    			        		publiPropia.dismissAllowingStateLoss();
    			        	} catch(Exception e) {}
    						SharedPreferences.Editor prefsEditor=prefs.edit();
    						prefsEditor.putInt("MOSTRAR_PUBLI_COLOCATRIS",0);
    						prefsEditor.commit();
    					}
    					
    					@Override
						public void onVer() {
    						//el usuario quiere ver el juego ahora
    						try {
    			        		publiPropia.dismissAllowingStateLoss();
    			        	} catch(Exception e) {}
    						SharedPreferences.Editor prefsEditor=prefs.edit();
    						prefsEditor.putInt("MOSTRAR_PUBLI_COLOCATRIS",-1);
    						prefsEditor.commit();
    						// Opens the promoted game's store page with a view intent after
    						// recording that the promo should not appear again.
    						Intent i = new Intent("android.intent.action.VIEW", 
    							       Uri.parse("https://play.google.com/store/apps/details?id=aul.irm.tetris")); 
    						startActivity(i); 
						}
    				});
    				FragmentManager fm = PantallaPrincipal.this.getSupportFragmentManager();
    				publiPropia.show(fm, "publi");
    			}
    		}
    	} catch (Exception e) {}
    }
    
    /**
     * The background step returns null and its result is never used. The task only delays the
     * reload until after a pass through the background executor, then runs it on the main thread
     * in onPostExecute.
     */
    private class RefrescarPantallaHaciaAbajoClase extends AsyncTask<Void, Void, String[]> {
    	
    	@Override
		protected void onPostExecute(String[] result) {
			//Actualiza la pantalla
			obtenerPartidas();

	    	// Call onRefreshComplete when the list has been refreshed.
	    	pullToRefreshView.onRefreshComplete();
			
			super.onPostExecute(result);
		}
    	@Override
		protected String[] doInBackground(Void... params) {
    		
			return null;
		}
    }
    
}
