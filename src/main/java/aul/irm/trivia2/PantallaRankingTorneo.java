/*
 * Shows the tournament top-10 ranking. onCreate stores the player id in a RankingTop10Ganadas
 * bean, shows a progress dialog and calls obtenerEstadis, which always asks the server for the
 * tournament action and repeats the request while replies come back empty. On a non-empty reply
 * crearEstadis sorts the received users by their value, adds one numbered row each, and adds three
 * rows about the current user: position, points and total users. Going back opens the main menu
 * with the player id.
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
import android.widget.TextView;

import aul.irm.trivia2.beans.RankingTop10Ganadas;
import aul.irm.trivia2.beans.juego.ParString;
import aul.irm.trivia2.beans.servidor.RespuestaServidor;
import aul.irm.trivia2.dialogos.TrivialAlertDialog;
import aul.irm.trivia2.dialogos.TrivialProgressDialog;
import aul.irm.trivia2.server.HacerPeticion;
import aul.irm.trivia2.server.OnRespuestaServidorListener;

import java.util.ArrayList;
import java.util.Collections;

public class PantallaRankingTorneo extends FragmentActivity {
	
	/**
	 * Shown before the first request and closed on a non-empty reply, after the last empty reply,
	 * or when a retry throws.
	 */
	private TrivialProgressDialog mTrivialProgressDialog;
	/**
	 * Carries the player id into each request, is read by crearEstadis for the rows, and gives the
	 * id to onBackPressed.
	 */
	private RankingTop10Ganadas datosEstadisTop10;
	/**
	 * Empty replies in a row; kept in the activity because each retry uses a new request and
	 * listener.
	 */
	private int contObtenerEstadis = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE); //Quitamos el titulo de la actividad
	    setContentView(R.layout.pantalla_ranking_torneo);
	    
	    this.datosEstadisTop10 = new RankingTop10Ganadas();
	    
	    try {
			//Recuperamos los datos pasados por el Intent
			Bundle extras = getIntent().getExtras();
			// getExtras returns null when the intent has no extras, which makes this line throw;
			// the catch then shows the message and no request is sent.
			this.datosEstadisTop10.setIdUsuario(extras.getString("ID_JUGADOR")); 
			
			//Pedimos las estadisticas al servidor.
			this.mTrivialProgressDialog = TrivialProgressDialog.newInstance(getString(R.string.buscando___));
			FragmentManager fragmentManager = getSupportFragmentManager();
	    	this.mTrivialProgressDialog.show(fragmentManager, "buscando");
	    	// The dialog is shown first so the listener can dismiss it on any outcome it handles.
	    	obtenerEstadis();
		} catch (Exception e) {
			// The dialog is still null when the failure happened before it was created.
			if(this.mTrivialProgressDialog!=null) mTrivialProgressDialog.dismissAllowingStateLoss();
			FragmentManager fragmentManager = getSupportFragmentManager();
            TrivialAlertDialog.newInstance(1, e.getMessage()).show(fragmentManager,"error");
		}
	    
	    // Wired after the try/catch so going back still works if loading failed.
	    ImageView botonVolver = (ImageView) findViewById(R.id.btn_menu_prin_volver);
		botonVolver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
					// Same retry rule as in PantallaRankingTop10Ganadas: with the counter starting
					// at 0, the tenth empty reply in a row brings it to 10 and shows the
					// connection error, so at most ten requests are sent.
					if(respuestaServidor.getMensaje().equals("")){
						contObtenerEstadis++;
						if(contObtenerEstadis<10){
							try {
								PantallaRankingTorneo.this.obtenerEstadis();
							} catch (Exception e) {
								if(mTrivialProgressDialog!=null) mTrivialProgressDialog.dismissAllowingStateLoss();
								TrivialAlertDialog.newInstance(1, e.getMessage()).show(getSupportFragmentManager(),"error");
							}
						}else{
							if(mTrivialProgressDialog!=null) mTrivialProgressDialog.dismissAllowingStateLoss();
							// Reset only on this final failure, so a later run would get ten
							// attempts again.
							contObtenerEstadis=0;
							FragmentManager fragmentManager = getSupportFragmentManager();
				            TrivialAlertDialog.newInstance(1, getString(R.string.error_conexion)).show(fragmentManager,"error");
						}
					}else{
						if(mTrivialProgressDialog!=null) mTrivialProgressDialog.dismissAllowingStateLoss();
						//Mostramos los resultados
						crearEstadis();	
					}
				}		
			}
		});

		// Unlike the top-10 screen, the action is fixed; the same bean is then read by
		// crearEstadis.
		peticionServidor.hacerPeticionServidor("obtener_estadis_top_10_torneo", datosEstadisTop10, this);		
	}
	
	//Añadimos los resultados al layout y los mostramos.
	private void crearEstadis(){
		//----------------------------------------Top 10----------------------------------------------------------------
		if(this.datosEstadisTop10.getListaNombres()!=null) {

			ArrayList<ParString> listaUsuariosPuntos = new ArrayList<ParString>();  // creamos una lista de pares -> (puntuacion, nombre)
			for(int i=0; i<this.datosEstadisTop10.getListaNombres().size(); i++) {  //mete en la lista de parejas todas las posiciones de lista de usuarios
				// Rows whose name is the text "null" are skipped; names and counts are paired by
				// index, so the count list must be at least as long as the name list or get
				// throws.
				if(!this.datosEstadisTop10.getListaNombres().get(i).equals("null")) {
					ParString par = new ParString(this.datosEstadisTop10.getListaNumPartidasGanadas().get(i), this.datosEstadisTop10.getListaNombres().get(i));
					listaUsuariosPuntos.add(par); //en la lista de parejas -> puntuacion
				}
			}
			Collections.sort(listaUsuariosPuntos, ParString.VALUE_1_INT_ORDER); //ordena por la puntuacion.				
			
			// Positions are assigned after filtering and sorting, so they run 1, 2, 3 without
			// gaps.
			int posicion = 1;
			for(ParString c : listaUsuariosPuntos){
				// The container is looked up for every row and each row is appended, never
				// replacing existing children.
				final LinearLayout lista = (LinearLayout) findViewById(R.id.lista_ranking_partidas_ganadas);       
		        LayoutInflater inflater = getLayoutInflater();
		        // attachToRoot false means the parent only supplies layout params; the row is
		        // attached with addView below.
		        final View item = inflater.inflate(R.layout.lista_ranking_top_10_ganadas, lista, false);      
		        
				final TextView textoPosicion = (TextView) item.findViewById(R.id.ranking_partidas_ganadas_pos);
				textoPosicion.setVisibility(View.VISIBLE);
				textoPosicion.setText(posicion+"");
				posicion++;
				
				final TextView textoNombre = (TextView) item.findViewById(R.id.ranking_partidas_ganadas_nombre);
				textoNombre.setText(c.getValor2());
		        final TextView textoValor = (TextView) item.findViewById(R.id.ranking_partidas_ganadas_num);
		        textoValor.setText(c.getValor1());
		        
		        lista.addView(item);
			}	
		}
		
		// The three user rows appear together only when the bean holds a position, in the order
		// position, points, total users.
		if(this.datosEstadisTop10.getPosicionUsuario()!=null){
			final LinearLayout lista = (LinearLayout) findViewById(R.id.lista_ranking_tus_datos);       
	        LayoutInflater inflater = getLayoutInflater();
	        final View item = inflater.inflate(R.layout.lista_ranking_top_10_ganadas, lista, false);     
			final TextView textoNombre = (TextView) item.findViewById(R.id.ranking_partidas_ganadas_nombre);
			textoNombre.setText(getString(R.string.ranking_tu_posicion_es));
	        final TextView textoValor = (TextView) item.findViewById(R.id.ranking_partidas_ganadas_num);
	        textoValor.setText(this.datosEstadisTop10.getPosicionUsuario());		        
	        lista.addView(item);	
	        
	        final LinearLayout lista2 = (LinearLayout) findViewById(R.id.lista_ranking_tus_datos);       
	        LayoutInflater inflater2 = getLayoutInflater();
	        final View item2 = inflater2.inflate(R.layout.lista_ranking_top_10_ganadas, lista2, false);     
			final TextView textoNombre2 = (TextView) item2.findViewById(R.id.ranking_partidas_ganadas_nombre);
			textoNombre2.setText(getString(R.string.ranking_tus_puntos));
	        final TextView textoValor2 = (TextView) item2.findViewById(R.id.ranking_partidas_ganadas_num);
	        // Points come from getPuntosUsuario, a row the top-10 screen does not have.
	        textoValor2.setText(this.datosEstadisTop10.getPuntosUsuario());		        
	        lista2.addView(item2);
	        
	        final LinearLayout lista3 = (LinearLayout) findViewById(R.id.lista_ranking_tus_datos);       
	        LayoutInflater inflater3 = getLayoutInflater();
	        final View item3 = inflater3.inflate(R.layout.lista_ranking_top_10_ganadas, lista3, false);     
			final TextView textoNombre3 = (TextView) item3.findViewById(R.id.ranking_partidas_ganadas_nombre);
			textoNombre3.setText(getString(R.string.ranking_total_usuarios));
	        final TextView textoValor3 = (TextView) item3.findViewById(R.id.ranking_partidas_ganadas_num);
	        textoValor3.setText(this.datosEstadisTop10.getTotalUsu());		        
	        // Total number of users, the last of the three user rows.
	        lista3.addView(item3);	      
		}
	}
	
	//Al darle al boton de volver atras
	@Override
	public void onBackPressed() {
		// The default behaviour finishes this screen; the main menu is then started with the
		// player id read from the bean.
		super.onBackPressed();
		Intent pantallaPrincipal = new Intent(this,PantallaMenuPrincipal.class);
		pantallaPrincipal.putExtra("ID_JUGADOR",this.datosEstadisTop10.getIdUsuario());
		startActivity(pantallaPrincipal);
	}
	
}
