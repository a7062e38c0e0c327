/*
 * Shows one of several top-10 rankings fetched from the game server. onCreate maps the
 * TIPO_RANKING extra to a server action string and a title, stores the player id in a
 * RankingTop10Ganadas bean, shows a progress dialog and calls obtenerEstadis. That method sends
 * the action with the bean and, from the listener, either repeats the request on an empty reply or
 * closes the dialog and calls crearEstadis. crearEstadis reads the bean and inflates one row per
 * ranked user plus rows about the current user. The accion field, set once in onCreate, decides
 * both the request and which sections crearEstadis fills.
 */
package aul.irm.trivia2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import aul.irm.trivia2.beans.RankingTop10Ganadas;
import aul.irm.trivia2.beans.juego.ParString;
import aul.irm.trivia2.beans.servidor.RespuestaServidor;
import aul.irm.trivia2.dialogos.TrivialAlertDialog;
import aul.irm.trivia2.dialogos.TrivialProgressDialog;
import aul.irm.trivia2.server.HacerPeticion;
import aul.irm.trivia2.server.OnRespuestaServidorListener;
import aul.irm.trivia2.utils.Utilidades;

import java.util.ArrayList;
import java.util.Collections;

public class PantallaRankingTop10Ganadas extends FragmentActivity {

	/**
	 * Created just before the first request and closed on a non-empty reply, after the last empty
	 * reply, or when a request throws; the null checks cover failures that happen before it
	 * exists.
	 */
	private TrivialProgressDialog mTrivialProgressDialog;
	/**
	 * Single bean shared by the whole screen: it carries the player id into every request, is read
	 * by crearEstadis to build the rows, and gives the id back to onBackPressed.
	 */
	private RankingTop10Ganadas datosEstadisTop10;
	/**
	 * Defaults to the general top-10 action, which is kept whenever TIPO_RANKING matches none of
	 * the known values.
	 */
	private String accion = "obtener_estadis_top_10";
	/**
	 * Counts empty replies in a row across retries; each retry creates a new request and listener,
	 * so the count has to live in the activity.
	 */
	private int contObtenerEstadis = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //Quitamos el titulo de la actividad
        setContentView(R.layout.pantalla_ranking_top_10_ganadas);
        
		this.datosEstadisTop10 = new RankingTop10Ganadas();
		
		try {
			//Recuperamos los datos pasados por el Intent
			Bundle extras = getIntent().getExtras();		
	    	TextView textoRanking = (TextView) findViewById(R.id.texto_ranking);
				
			// If getExtras or getString returns null this comparison throws; the catch below then
			// shows the exception message, no request is sent and accion keeps its default.
			if (extras.getString("TIPO_RANKING").equals("PANTALLA_TOP_10_GANADAS_AMIGOS")) {
				accion = "obtener_estadis_top_10_amigos";
				textoRanking.setText(getString(R.string.ranking_top_10_partidas_amigos));	        
			} else if (extras.getString("TIPO_RANKING").equals("PANTALLA_TOP_10_SEMANAL")) {
				accion = "obtener_estadis_top_10_semanal";
				textoRanking.setText(getString(R.string.ranking_top_10_partidas_semana));	 
			}else if (extras.getString("TIPO_RANKING").equals("PANTALLA_TOP_10_DIARIO")) {
				accion = "obtener_estadis_top_10_diario";
				textoRanking.setText(getString(R.string.ranking_top_10_partidas_diario));
			}else if (extras.getString("TIPO_RANKING").equals("PANTALLA_TOP_10_PORCENTAJE")) {
				accion = "obtener_estadis_top_10_porcentaje";
				textoRanking.setText(getString(R.string.ranking_top_10_partidas_porcentaje));
			}else if (extras.getString("TIPO_RANKING").equals("PANTALLA_TOP_10_PORCENTAJE_ACIERTOS")) {
				accion = "obtener_estadis_top_10_porcentaje_preguntas";
				textoRanking.setText(getString(R.string.ranking_top_10_partidas_porcentaje_aciertos));
			}else if (extras.getString("TIPO_RANKING").equals("PANTALLA_TOP_10_TRES_RAYA")) {
				accion = "obtener_estadis_top_10_3r";
				textoRanking.setText(getString(R.string.top_tres_raya));
			}else if (extras.getString("TIPO_RANKING").equals("PANTALLA_TOP_10_DUELO_PREG")) {
				accion = "obtener_estadis_top_10_duelo_preg";
				textoRanking.setText(getString(R.string.top_duelo_preg));
			}else {
				textoRanking.setText(getString(R.string.ranking_top_10_partidas));
			}
	    	
			// Set before the request because the bean is the payload passed to
			// hacerPeticionServidor on every attempt.
			datosEstadisTop10.setIdUsuario(extras.getString("ID_JUGADOR")); 
			
			//Pedimos las estadisticas al servidor.
			this.mTrivialProgressDialog = TrivialProgressDialog.newInstance(getString(R.string.buscando___));
			FragmentManager fragmentManager = getSupportFragmentManager();
	    	// The dialog is shown before obtenerEstadis so it is already on screen when the
	    	// listener dismisses it.
	    	this.mTrivialProgressDialog.show(fragmentManager, "buscando");
	    	obtenerEstadis();
		} catch (Exception e) {
			// dismissAllowingStateLoss lets the dialog close even if the activity state has
			// already been saved.
			if(this.mTrivialProgressDialog!=null) mTrivialProgressDialog.dismissAllowingStateLoss();
			FragmentManager fragmentManager = getSupportFragmentManager();
            TrivialAlertDialog.newInstance(1, e.getMessage()).show(fragmentManager,"error");
		}
		
		// Wired after the try/catch so the back button works even when loading failed.
		ImageView botonVolver = (ImageView) findViewById(R.id.btn_menu_prin_volver);
		botonVolver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through the overridden onBackPressed below, which also opens the ranking
				// menu.
				onBackPressed();
			}
		});
    }
	
	//Metodo que pide al servidor las estadisticas de los resultados; reintenta hasta 10 veces si la respuesta viene vacia
	private void obtenerEstadis() throws Exception{
		HacerPeticion peticionServidor = new HacerPeticion();
		peticionServidor.setListener(new OnRespuestaServidorListener() {
			@Override
			public void onRepuestaServidor(RespuestaServidor respuestaServidor) {
				if(respuestaServidor != null){
					// An empty message counts as a failed attempt. Trace: the first request leaves
					// the counter at 0; empty replies raise it to 1 through 9 and each sends a new
					// request; the tenth empty reply in a row makes it 10, so ten requests are
					// sent in all before the connection error is shown.
					if(respuestaServidor.getMensaje().equals("")){
						contObtenerEstadis++;
						if(contObtenerEstadis<10){
							try {
								// Builds a new HacerPeticion and listener each time; the action
								// and bean are read again from the fields.
								PantallaRankingTop10Ganadas.this.obtenerEstadis();
							} catch (Exception e) {
								if(mTrivialProgressDialog!=null) mTrivialProgressDialog.dismissAllowingStateLoss();
								TrivialAlertDialog.newInstance(1, e.getMessage()).show(getSupportFragmentManager(),"error");
							}
						}else{
							if(mTrivialProgressDialog!=null) mTrivialProgressDialog.dismissAllowingStateLoss();
							// The counter is reset only in this branch, so a later run of
							// obtenerEstadis would again get ten attempts.
							contObtenerEstadis=0;
							FragmentManager fragmentManager = getSupportFragmentManager();
				            TrivialAlertDialog.newInstance(1, getString(R.string.error_conexion)).show(fragmentManager,"error");
						}
					}else{
						// A non-empty message means the data arrived; the dialog closes before the
						// rows are built.
						if(mTrivialProgressDialog!=null) mTrivialProgressDialog.dismissAllowingStateLoss();
						//Mostramos los resultados
						crearEstadis();	
					}
				}		
			}
		});

		// The same bean object is then read by crearEstadis once the listener sees a non-empty
		// reply.
		peticionServidor.hacerPeticionServidor(accion, datosEstadisTop10, this);		
	}

	//Añadimos los resultados al layout y los mostramos.
	private void crearEstadis(){
		try {
			
			// The user section (header, body, footer) becomes visible for the general, percentage,
			// question-percentage, three-in-a-row and question-duel rankings; the friends, weekly
			// and daily rankings leave it hidden.
			if(accion.equals("obtener_estadis_top_10_porcentaje") || accion.equals("obtener_estadis_top_10_porcentaje_preguntas") || accion.equals("obtener_estadis_top_10")
					|| accion.equals("obtener_estadis_top_10_3r") || accion.equals("obtener_estadis_top_10_duelo_preg")){
				((RelativeLayout) findViewById(R.id.tu_ranking_cabe)).setVisibility(View.VISIBLE);
				((LinearLayout) findViewById(R.id.tu_ranking_cuerpo)).setVisibility(View.VISIBLE);
				((LinearLayout) findViewById(R.id.tu_ranking_pie)).setVisibility(View.VISIBLE);
			}
			
			//----------------------------------------Top 10----------------------------------------------------------------
			if(this.datosEstadisTop10.getListaNombres()!=null) {
				ArrayList<ParString> listaUsuariosPuntos = new ArrayList<ParString>();  // creamos una lista de pares -> (puntuacion, nombre)
				// Names and counts are paired by index, so listaNumPartidasGanadas must have at
				// least as many entries as listaNombres; otherwise get throws, the catch at the
				// end swallows it and no top-10 row is added.
				for(int i=0; i<this.datosEstadisTop10.getListaNombres().size(); i++) {  //mete en la lista de parejas todas las posiciones de lista de usuarios
					// Entries whose name is the text "null" are dropped before numbering, so
					// positions stay consecutive: names [A, "null", B] give two rows numbered 1
					// and 2.
					if(!this.datosEstadisTop10.getListaNombres().get(i).equals("null")) {
						ParString par = new ParString(this.datosEstadisTop10.getListaNumPartidasGanadas().get(i), this.datosEstadisTop10.getListaNombres().get(i));  //mete en la pareja -> puntuacion, añadiendola
						listaUsuariosPuntos.add(par); //en la lista de parejas -> puntuacion
					}
				}
				if(this.accion!="obtener_estadis_top_10_porcentaje" && this.accion!="obtener_estadis_top_10_porcentaje_preguntas"){
					Collections.sort(listaUsuariosPuntos, ParString.VALUE_1_INT_ORDER); //ordena por la puntuacion.				
				}
				
				int posicion = 1;
				// The position column header is shown only when a name list came back.
				TextView posicionRankingTop = (TextView) findViewById(R.id.pantalla_ranking_pos);
				posicionRankingTop.setVisibility(View.VISIBLE);
				for(ParString c : listaUsuariosPuntos){
					// Rows are appended after whatever the container already holds; nothing here
					// clears it.
					final LinearLayout lista = (LinearLayout) findViewById(R.id.lista_ranking_partidas_ganadas);       
			        LayoutInflater inflater = getLayoutInflater();
			        // Inflating with the parent but attachToRoot false gives the row the parent's
			        // layout params; the row is added explicitly at the end of the loop.
			        final View item = inflater.inflate(R.layout.lista_ranking_top_10_ganadas, lista, false);      
			        
					final TextView textoPosicion = (TextView) item.findViewById(R.id.ranking_partidas_ganadas_pos);
					textoPosicion.setVisibility(View.VISIBLE);
					// Numbers follow the order of listaUsuariosPuntos after filtering and any
					// sort, starting at 1.
					textoPosicion.setText(posicion+"");
					posicion++;
					
					final TextView textoNombre = (TextView) item.findViewById(R.id.ranking_partidas_ganadas_nombre);
					textoNombre.setText(c.getValor2());
			        final TextView textoValor = (TextView) item.findViewById(R.id.ranking_partidas_ganadas_num);
			        textoValor.setText(c.getValor1());
			        
			        lista.addView(item);
				}	
			}
			
			// Only the general, three-in-a-row and question-duel rankings show the user's position
			// and the total user count, and only when the bean holds a position.
			if((this.accion.equals("obtener_estadis_top_10") || this.accion.equals("obtener_estadis_top_10_3r") || accion.equals("obtener_estadis_top_10_duelo_preg")) && this.datosEstadisTop10.getPosicionUsuario()!=null){
				final LinearLayout lista = (LinearLayout) findViewById(R.id.lista_ranking_tus_datos);       
		        LayoutInflater inflater = getLayoutInflater();
		        final View item = inflater.inflate(R.layout.lista_ranking_top_10_ganadas, lista, false);     
				final TextView textoNombre = (TextView) item.findViewById(R.id.ranking_partidas_ganadas_nombre);
				textoNombre.setText(getString(R.string.ranking_tu_posicion_es));
		        final TextView textoValor = (TextView) item.findViewById(R.id.ranking_partidas_ganadas_num);
		        textoValor.setText(this.datosEstadisTop10.getPosicionUsuario());		        
		        lista.addView(item);	
		        
		        // Second row in the same container, holding the total number of users from
		        // getTotalUsu.
		        final LinearLayout lista2 = (LinearLayout) findViewById(R.id.lista_ranking_tus_datos);       
		        LayoutInflater inflater2 = getLayoutInflater();
		        final View item2 = inflater2.inflate(R.layout.lista_ranking_top_10_ganadas, lista2, false);     
				final TextView textoNombre2 = (TextView) item2.findViewById(R.id.ranking_partidas_ganadas_nombre);
				textoNombre2.setText(getString(R.string.ranking_total_usuarios));
		        final TextView textoValor2 = (TextView) item2.findViewById(R.id.ranking_partidas_ganadas_num);
		        textoValor2.setText(this.datosEstadisTop10.getTotalUsu());		        
		        lista2.addView(item2);	
			}
			
			// Percentage rankings instead show one row with the user's percentage and switch the
			// value column header to the percent label.
			if((this.accion.equals("obtener_estadis_top_10_porcentaje") || this.accion.equals("obtener_estadis_top_10_porcentaje_preguntas")) && this.datosEstadisTop10.getPorcentajeGanadas()!=null){
				// Each of the two percentage actions reveals its own explanation text; only one is
				// ever made visible.
				if(this.accion.equals("obtener_estadis_top_10_porcentaje")) ((TextView) findViewById(R.id.texto_explicacion_porcentaje)).setVisibility(View.VISIBLE);
				else if(this.accion.equals("obtener_estadis_top_10_porcentaje_preguntas")) ((TextView) findViewById(R.id.texto_explicacion_porcentaje_preg)).setVisibility(View.VISIBLE);
				
				((TextView) findViewById(R.id.texto_valor_rank)).setText(getString(R.string.porcen));
				
				final LinearLayout lista = (LinearLayout) findViewById(R.id.lista_ranking_tus_datos);       
		        LayoutInflater inflater = getLayoutInflater();
		        final View item = inflater.inflate(R.layout.lista_ranking_top_10_ganadas, lista, false);     
				final TextView textoNombre = (TextView) item.findViewById(R.id.ranking_partidas_ganadas_nombre);
				textoNombre.setText(getString(R.string.ranking_tu_porcentaje));
		        final TextView textoValor = (TextView) item.findViewById(R.id.ranking_partidas_ganadas_num);
		        textoValor.setText(this.datosEstadisTop10.getPorcentajeGanadas());		        
		        lista.addView(item);	
			}
		} catch (Exception e) {
			//Se ignora la excepcion; lo que no se haya rellenado se queda oculto.
		}
	}
	
	//Al darle al boton de volver atras
	@Override
	public void onBackPressed() {
		// The default behaviour finishes this activity; a fresh ranking menu is then started
		// carrying the player id read from the bean.
		super.onBackPressed();
		Intent pantallaRanking = new Intent(this,PantallaRanking.class);
		pantallaRanking.putExtra("ID_JUGADOR",this.datosEstadisTop10.getIdUsuario());
		startActivity(pantallaRanking);
	}
	
	/** Se llama cuando se destruye la actividad */
	@Override
    protected void onDestroy() {
	  super.onDestroy();
	  // Releases the drawables under the root view, then asks the VM for a garbage collection.
	  Utilidades.unbindDrawables(findViewById(R.id.pantalla_ranking_top_10_ganadas));
	  System.gc();
    }
	
}
