/*
 * An activity that lists one player's finished games in two columns, won and lost, and lets the
 * player open or delete them. onCreate reads the player id and a game count from the intent, then
 * obtenerPartidas sends a request carrying a Partidas object with that id and shows a progress
 * dialog. On a correct response, gestionarDatosListaTerminadas rebuilds both columns from that
 * same object's list. Each row opens a game screen chosen by its mode, and each delete path asks
 * for confirmation, sends a request and then reloads through obtenerPartidas. Back navigation
 * always restarts the main menu.
 */
package aul.irm.trivia2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import aul.irm.trivia2.beans.Usuario;
import aul.irm.trivia2.beans.juego.DatosListaJugadas;
import aul.irm.trivia2.beans.juego.Partidas;
import aul.irm.trivia2.beans.servidor.RespuestaServidor;
import aul.irm.trivia2.dialogos.OnAlertListener;
import aul.irm.trivia2.dialogos.OnConfirmarListener;
import aul.irm.trivia2.dialogos.TrivialAlertDialog;
import aul.irm.trivia2.dialogos.TrivialConfirmDialog;
import aul.irm.trivia2.dialogos.TrivialProgressDialog;
import aul.irm.trivia2.server.HacerPeticion;
import aul.irm.trivia2.server.OnRespuestaServidorListener;
import aul.irm.trivia2.utils.Utilidades;

import java.util.List;

public class PantallaPartidasTerminadas extends FragmentActivity {
	/**
	 * Created once in onCreate and shared by the load and single-delete paths. It must exist
	 * before obtenerPartidas first shows it.
	 */
	private TrivialProgressDialog				mTrivialProgressDialog;
	/**
	 * Replaced on every load. Row colouring, the intents and both delete requests read the player
	 * id from this object.
	 */
	private Partidas							mPartidas;
	/**
	 * Taken from the launching intent and only forwarded, unchanged, to the game screens.
	 */
	private int									numPartidasMias;
	/**
	 * Player id from the intent. It is used for the load request and for the menu intent on back.
	 */
	private String								idUsuario;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pantalla_partidas_terminadas);
		// The launching intent must carry both ID_JUGADOR and PARAM_NUM_PARTIDAS_MIAS. The dialog
		// is built before obtenerPartidas runs, because that method shows it immediately.
		Bundle datos = this.getIntent().getExtras();
		idUsuario = datos.getString("ID_JUGADOR");
		mTrivialProgressDialog =TrivialProgressDialog.newInstance(getString(R.string.buscando___));
		numPartidasMias = datos.getInt("PARAM_NUM_PARTIDAS_MIAS");
		ImageView btnVolver = (ImageView) findViewById(R.id.btn_part_term_volver);
		btnVolver.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View vista) {
				
				
			// Routing the icon through onBackPressed makes it reopen the main menu, exactly like
			// the hardware back key.
			onBackPressed();
			
			}
		});
		obtenerPartidas();
	}
	
	/**
	 * Called from onCreate and again after every successful delete. Each call sends a fresh
	 * request and sets the delete-all listener again, and setOnClickListener replaces the earlier
	 * listener.
	 */
	private void obtenerPartidas(){
		try{
			final FragmentManager fm = this.getSupportFragmentManager();
			HacerPeticion hacerPeticion = new HacerPeticion();
			hacerPeticion.setListener(new OnRespuestaServidorListener() {				
				
				@Override
				public void onRepuestaServidor(RespuestaServidor respuesta) {
					// The dismissal is wrapped so that a failure here cannot stop the list update
					// that follows.
					try{
						mTrivialProgressDialog.dismissAllowingStateLoss();
					}catch(Exception e){
						
					}
					// On a null or incorrect response both columns keep their current rows and no
					// message is shown.
					if (respuesta!=null){
						if (respuesta.isCorrecto()){
							gestionarDatosListaTerminadas();
						}
					}
					
				}
			});
			// The dialog is shown before the request is sent, and it is closed in the callback
			// above.
			mTrivialProgressDialog.show(fm, "cargando");
			// A new object is used for each load, so the list read in
			// gestionarDatosListaTerminadas comes from the object sent with this request.
			mPartidas = new Partidas();
			mPartidas.setIdUsuario(idUsuario);
			hacerPeticion.hacerPeticionServidor("listado_partidas_terminadas_unico",mPartidas, PantallaPartidasTerminadas.this);
		}catch(Exception e){
			// Any exception while the request is being set up closes the progress dialog and shows
			// the exception message in an alert.
			try{
				mTrivialProgressDialog.dismissAllowingStateLoss();
			}catch(Exception e2){
				
			}
			FragmentManager fm = this.getSupportFragmentManager();
			TrivialAlertDialog.newInstance(1,e.getMessage()).show(fm, "error");
		}
		// This comes after the try/catch, so the delete-all button is bound even when the load
		// failed to start.
		ImageView btnBorrarTodasPartidas = (ImageView) findViewById(R.id.borrar_todas_partidas);
		btnBorrarTodasPartidas.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View vista) {
				FragmentManager fm = PantallaPartidasTerminadas.this.getSupportFragmentManager();
				TrivialConfirmDialog alerta = TrivialConfirmDialog.newInstance(3,
						getString(R.string.desea_eliminar_todas_partidas_terminadas),
						"");
				alerta.setOnConfirmarListener(new OnConfirmarListener() {
					
					@Override
					public void onRechazado() {
						
					}
					
					@Override
					public void onConfirmado() {
						confirmarEliminarTodasPartidasTerminadas();
						
					}

					// Sends only the player id inside a Usuario. Unlike the single delete, this
					// path shows no progress dialog.
					private void confirmarEliminarTodasPartidasTerminadas() {
						try{
							HacerPeticion hacerPeticion = new HacerPeticion();
							hacerPeticion.setListener(new OnRespuestaServidorListener() {						
								
								@Override
								public void onRepuestaServidor(RespuestaServidor respuesta) {
									
									// Only on a correct response: a confirmation alert appears,
									// and the list reloads once the user acknowledges it through
									// onAlert.
									if (respuesta.isCorrecto()){
										FragmentManager fm = PantallaPartidasTerminadas.this.getSupportFragmentManager();
										TrivialAlertDialog alerta = TrivialAlertDialog.newInstance(18,
												getString(R.string.partidas_eliminadas));
										alerta.setOnAlertListener(new OnAlertListener() {
											
											@Override
											public void onAlert() {
												obtenerPartidas();
												
											}
										});
										alerta.show(fm, "error");
										
									}
									
								}
							});
							
							Usuario mUsuario = new Usuario();
							mUsuario.setIdUsuario(mPartidas.getIdUsuario());
							hacerPeticion.hacerPeticionServidor("eliminar_partidas_terminadas",mUsuario, PantallaPartidasTerminadas.this);
						}catch(Exception e){
							FragmentManager fm = PantallaPartidasTerminadas.this.getSupportFragmentManager();
							TrivialAlertDialog.newInstance(1, e.getMessage()).show(fm, "error");
						}
						
					}
				});
				alerta.show(fm, "confirmar");
			}
		});
	}
	
	/**
	 * Clears both columns, then adds one row per entry in list order. An empty list leaves both
	 * columns empty.
	 */
	private void gestionarDatosListaTerminadas() {
		List<DatosListaJugadas> lista = this.mPartidas.getListaJugadasTerminadas();
		//preparamos el listado de las ganadas
		LinearLayout list1 = (LinearLayout) findViewById(R.id.lista_datos_ganadas);
		// Each column is passed to unbindDrawables before its old rows are removed.
		Utilidades.unbindDrawables(findViewById(R.id.lista_datos_ganadas));
		if (list1!=null){
			list1.removeAllViews();
		}
		LinearLayout list2 = (LinearLayout) findViewById(R.id.lista_datos_perdidas);
		Utilidades.unbindDrawables(findViewById(R.id.lista_datos_perdidas));
		if (list2!=null){
			list2.removeAllViews();
		}
   		// Requests a collection right after the old rows are dropped.
   		System.gc();
		for(final DatosListaJugadas mDatosListaJugadas: lista){
			// esUltima is computed over the whole list, not per column. With three entries, only
			// the entry equal to the third hides its separator, in whichever column it lands.
			ponerDatosPartida(mDatosListaJugadas, mDatosListaJugadas.equals(lista.get(lista.size()-1)));
		}
		
	}

	/**
	 * Builds one row. It picks the column, the layout and the colours, fills the stars, flag and
	 * time, and wires the open and delete actions.
	 */
	private void ponerDatosPartida(final DatosListaJugadas datos, boolean esUltima) {
		LinearLayout layout;
		// The winner is compared with the player id. For example, ganador "7" with player id "7"
		// puts the row in the won column with a green background. Any other value, or null, gives
		// the lost column and red.
		if (datos.getGanador()!=null && datos.getGanador().equals(this.mPartidas.getIdUsuario())){
			layout = (LinearLayout) findViewById(R.id.lista_datos_ganadas);
		}else{
			layout = (LinearLayout) findViewById(R.id.lista_datos_perdidas);
		}
		View layoutDatos;
		// The comparison ignores case, so "si" also selects the multi-player layout.
		if (datos.getPartidaMultiple().equalsIgnoreCase("SI")){
			// The row is inflated without being attached, and is added to the column only at the
			// end with addView.
			layoutDatos=getLayoutInflater().inflate(R.layout.datos_lista_jugadas_te_toca_multi, layout,false);
		}else{
			layoutDatos=getLayoutInflater().inflate(R.layout.datos_lista_jugadas_te_toca, layout,false);
		}
		if (datos.getGanador()!=null && datos.getGanador().equals(this.mPartidas.getIdUsuario())){
			layoutDatos.setBackgroundResource(R.drawable.trozo_seccion_verde_rejilla);
		}else{
			layoutDatos.setBackgroundResource(R.drawable.trozo_seccion_rojo_rejilla);
		}
		layoutDatos.setTag(String.valueOf(datos.getIdPartida()));
		ImageView separador =(ImageView) layoutDatos.findViewById(R.id.separa_fondo_listados);
		// The last row hides its separator. Every other row colours its separator to match its
		// background.
		if (esUltima){
			separador.setVisibility(View.GONE);
		}else{
			if (datos.getGanador()!=null && datos.getGanador().equals(this.mPartidas.getIdUsuario())){
				separador.setBackgroundResource(R.drawable.trozo_seccion_verde_separa_rejilla);
			}else{
				separador.setBackgroundResource(R.drawable.trozo_seccion_rojo_separa_rejilla);
			}
		}
		//rellenamos las estrellitas
		if (datos.getModoJuego()!= null && datos.getModoJuego().equals("2")){
            ((ImageView)layoutDatos.findViewById(R.id.flor_vacia)).setImageResource(R.drawable.flor_vacia_tres_raya);
            ((ImageView)layoutDatos.findViewById(R.id.oponente_vacio)).setVisibility(View.INVISIBLE);
		}else
		if (datos.getModoJuego()!= null && datos.getModoJuego().equals("3")){
			((ImageView)layoutDatos.findViewById(R.id.flor_vacia)).setImageResource(R.drawable.flor_vacia_duelo_preg);
			((ImageView)layoutDatos.findViewById(R.id.oponente_vacio)).setVisibility(View.INVISIBLE);
		}else{				
			// Indices 0 to 6 each light one coloured flower when non-zero. For example,
			// {1,0,2,0,0,0,0} lights blue and yellow. If reading fails partway, for instance on a
			// shorter array, the flowers already set stay and the row is still added.
			try{
				if (datos.getEstrellitas()[0]!=0) ((ImageView)layoutDatos.findViewById(R.id.flor_azul)).setImageResource(R.drawable.flor_azul);
				if (datos.getEstrellitas()[1]!=0) ((ImageView)layoutDatos.findViewById(R.id.flor_rosa)).setImageResource(R.drawable.flor_rosa);
				if (datos.getEstrellitas()[2]!=0) ((ImageView)layoutDatos.findViewById(R.id.flor_amarillo)).setImageResource(R.drawable.flor_amarillo);
				if (datos.getEstrellitas()[3]!=0) ((ImageView)layoutDatos.findViewById(R.id.flor_marron)).setImageResource(R.drawable.flor_marron);
				if (datos.getEstrellitas()[4]!=0) ((ImageView)layoutDatos.findViewById(R.id.flor_verde)).setImageResource(R.drawable.flor_verde);
				if (datos.getEstrellitas()[5]!=0) ((ImageView)layoutDatos.findViewById(R.id.flor_naranja)).setImageResource(R.drawable.flor_naranja);
				if (datos.getEstrellitas()[6]!=0) ((ImageView)layoutDatos.findViewById(R.id.flor_rojo)).setImageResource(R.drawable.flor_rojo);
			}catch(Exception e){}
		}
		// The single-opponent name is shown only for non-multi rows.
		if (!datos.getPartidaMultiple().equalsIgnoreCase("SI")){
			((TextView)layoutDatos.findViewById(R.id.nombre_contrincante)).setText(datos.getJugador2());
		}
		ImageView banderita = (ImageView) layoutDatos.findViewById(R.id.banderita_idioma);
		// A null, empty or "es" language gets the Spanish flag. Otherwise "lt", "de", "fr" and
		// "fut_es" each map to their own flag, ignoring case, and any other value gets the English
		// flag.
		if (datos.getIdioma()!=null && !datos.getIdioma().equals("") && !"es".equalsIgnoreCase(datos.getIdioma())){
    			if ("lt".equalsIgnoreCase(datos.getIdioma())){
    				banderita.setImageResource(R.drawable.lat_flag);
    			}else
					if ("de".equalsIgnoreCase(datos.getIdioma())){
						banderita.setImageResource(R.drawable.de_flag);
					}else
						if ("fr".equalsIgnoreCase(datos.getIdioma())){
		    				banderita.setImageResource(R.drawable.fr_flag);
						}else if ("fut_es".equalsIgnoreCase(datos.getIdioma())){
							banderita.setImageResource(R.drawable.esp_flag_fut);
						}else{
    				banderita.setImageResource(R.drawable.eng_flag);
    			}
    		}else{
    			banderita.setImageResource(R.drawable.esp_flag);
    		}
		((TextView)layoutDatos.findViewById(R.id.tiempo_partida)).setText(
				Utilidades.cadenaFecha(this,datos.getDias(), datos.getHoras(), datos.getMinutos(), false));
		
		// This uses the same mode test as the flowers above: opponent stars are filled only when
		// the mode is null or is neither "2" nor "3".
		if ((datos.getModoJuego()==null || !datos.getModoJuego().equals("2")) && (datos.getModoJuego()==null || !datos.getModoJuego().equals("3"))){
			try{
				if (datos.getPartidaMultiple().equalsIgnoreCase("SI")){
					LinearLayout lista = (LinearLayout) layoutDatos.findViewById(R.id.lista_estrellitas_multi);
					// Players and their star arrays are paired by index. If the star list is
					// shorter, the exception ends the loop, and players already added stay in the
					// row.
					for (int i=0; i<datos.getJugadores().size();i++){
						this.rellenarEstrellitasJugadoresMulti(lista,datos.getJugadores().get(i), datos.getEstrellitas_multi().get(i));
					}
				}else{
					// A single opponent uses the same index-to-colour order as the player's own
					// flowers.
					if (datos.getEstrellitas_otro()[0]!=0) ((ImageView)layoutDatos.findViewById(R.id.petalo_azul)).setImageResource(R.drawable.oponente_azul);
					if (datos.getEstrellitas_otro()[1]!=0) ((ImageView)layoutDatos.findViewById(R.id.petalo_rosa)).setImageResource(R.drawable.oponente_rosa);
					if (datos.getEstrellitas_otro()[2]!=0) ((ImageView)layoutDatos.findViewById(R.id.petalo_amarillo)).setImageResource(R.drawable.oponente_amarillo);
					if (datos.getEstrellitas_otro()[3]!=0) ((ImageView)layoutDatos.findViewById(R.id.petalo_marron)).setImageResource(R.drawable.oponente_marron);
					if (datos.getEstrellitas_otro()[4]!=0) ((ImageView)layoutDatos.findViewById(R.id.petalo_verde)).setImageResource(R.drawable.oponente_verde);
					if (datos.getEstrellitas_otro()[5]!=0) ((ImageView)layoutDatos.findViewById(R.id.petalo_naranja)).setImageResource(R.drawable.oponente_naranja);
					if (datos.getEstrellitas_otro()[6]!=0) ((ImageView)layoutDatos.findViewById(R.id.petalo_rojo)).setImageResource(R.drawable.oponente_rojo);
				}
			}catch(Exception e){}
		}
		// This replaces the String tag set earlier, so the row's tag ends up as an Integer.
		layoutDatos.setTag(Integer.valueOf(datos.getIdPartida()));
		layoutDatos.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View vista) {
				// Mode "2" opens PantallaTresRaya and mode "3" opens PantallaDueloPreg. Any other
				// mode, including null, opens PantallaTablero.
				if (datos.getModoJuego()!= null && datos.getModoJuego().equals("2")){
					irPantallaTresRaya(datos);
				}else
				if (datos.getModoJuego()!= null && datos.getModoJuego().equals("3")){
					irPantallaDueloPreg(datos);
				}else{
					irPantallaTablero(datos);
				}
				
			}
		});
		ImageView borrarPartida = (ImageView) layoutDatos.findViewById(R.id.borrar);
		borrarPartida.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View vista) {
				pedirConfirmacionEliminarPartida(datos);
			}
		});
		// Appending keeps the server list order within each column.
		layout.addView(layoutDatos);
	}
	
	
	/**
	 * addView runs only after all seven indices have been read. So a null or short array, for
	 * example one of length 5, leaves that player out entirely instead of adding a partial entry.
	 */
	private void rellenarEstrellitasJugadoresMulti(LinearLayout lista, String jugador, int[] estrellitas) {
		View estrsJugador=getLayoutInflater().inflate(R.layout.estrellitas_nombre_multi, lista,false);
		((TextView)estrsJugador.findViewById(R.id.nombre_contrincante)).setText(jugador);
		try{
			if (estrellitas[0]!=0) ((ImageView)estrsJugador.findViewById(R.id.petalo_azul)).setImageResource(R.drawable.oponente_azul);
			if (estrellitas[1]!=0) ((ImageView)estrsJugador.findViewById(R.id.petalo_rosa)).setImageResource(R.drawable.oponente_rosa);
			if (estrellitas[2]!=0) ((ImageView)estrsJugador.findViewById(R.id.petalo_amarillo)).setImageResource(R.drawable.oponente_amarillo);
			if (estrellitas[3]!=0) ((ImageView)estrsJugador.findViewById(R.id.petalo_marron)).setImageResource(R.drawable.oponente_marron);
			if (estrellitas[4]!=0) ((ImageView)estrsJugador.findViewById(R.id.petalo_verde)).setImageResource(R.drawable.oponente_verde);
			if (estrellitas[5]!=0) ((ImageView)estrsJugador.findViewById(R.id.petalo_naranja)).setImageResource(R.drawable.oponente_naranja);
			if (estrellitas[6]!=0) ((ImageView)estrsJugador.findViewById(R.id.petalo_rojo)).setImageResource(R.drawable.oponente_rojo);
			lista.addView(estrsJugador);
		}catch (Exception e){}
	}
	
	/**
	 * All three game screens get the same four extras. PANT_TERMINADAS is always true here, and
	 * the player id comes from mPartidas.
	 */
	private void irPantallaTablero(DatosListaJugadas datos) {
		Intent irTablero = new Intent(this,PantallaTablero.class);
		irTablero.putExtra("ID_JUGADOR", mPartidas.getIdUsuario());
		irTablero.putExtra("ID_PARTIDA",datos.getIdPartida());
		irTablero.putExtra("PANT_TERMINADAS",true);
		irTablero.putExtra("PARAM_NUM_PARTIDAS_MIAS", this.numPartidasMias);
		this.startActivity(irTablero);
		
	}
	
	private void irPantallaTresRaya(DatosListaJugadas datos) {
		Intent irTresRaya = new Intent(this,PantallaTresRaya.class);
		irTresRaya.putExtra("ID_JUGADOR", mPartidas.getIdUsuario());
		irTresRaya.putExtra("ID_PARTIDA",datos.getIdPartida());
		irTresRaya.putExtra("PANT_TERMINADAS",true);
		irTresRaya.putExtra("PARAM_NUM_PARTIDAS_MIAS", this.numPartidasMias);
		this.startActivity(irTresRaya);
		
	}
	
	private void irPantallaDueloPreg(DatosListaJugadas datos) {
		Intent irDueloPreg = new Intent(this,PantallaDueloPreg.class);
		irDueloPreg.putExtra("ID_JUGADOR", mPartidas.getIdUsuario());
		irDueloPreg.putExtra("ID_PARTIDA",datos.getIdPartida());
		irDueloPreg.putExtra("PANT_TERMINADAS",true);
		irDueloPreg.putExtra("PARAM_NUM_PARTIDAS_MIAS", this.numPartidasMias);
		this.startActivity(irDueloPreg);
		
	}

	/**
	 * Deletes one game, but only after the user confirms. A rejection does nothing.
	 */
	private void pedirConfirmacionEliminarPartida(final DatosListaJugadas datos) {
		final FragmentManager fm = this.getSupportFragmentManager();
		TrivialConfirmDialog alerta = TrivialConfirmDialog.newInstance(4,
				getString(R.string.desea_eliminar_partida),
				"");
		alerta.setOnConfirmarListener(new OnConfirmarListener() {
			@Override
			public void onConfirmado() {
				confirmarEliminarPartida();
			}

			@Override
			public void onRechazado() {

			}

			private void confirmarEliminarPartida() {
				try{
					// Built from mPartidas, with only the game id set here.
					Partidas mPartida = new Partidas(mPartidas);
					mPartida.setIdPartida(datos.getIdPartida());
					HacerPeticion hacerPeticion = new HacerPeticion();
					hacerPeticion.setListener(new OnRespuestaServidorListener() {						
						
						@Override
						public void onRepuestaServidor(RespuestaServidor respuesta) {
							try {
								mTrivialProgressDialog.dismissAllowingStateLoss();
							}catch (Exception e){
							}								
							// On a correct response, a full reload rebuilds both columns.
							// Otherwise the row stays visible.
							if (respuesta.isCorrecto()){
								obtenerPartidas();
							}
							
						}
					});
					// This runs before the request is sent, so it happens whatever the server
					// answers.
					Utilidades.purgarFicheros(String.valueOf(datos.getIdPartida()),PantallaPartidasTerminadas.this);
					mTrivialProgressDialog.show(fm, "cargando");
					hacerPeticion.hacerPeticionServidor("eliminar_partida",mPartida, PantallaPartidasTerminadas.this);
				}catch(Exception e){
					try {
						mTrivialProgressDialog.dismissAllowingStateLoss();
					}catch (Exception ex){
					}
					FragmentManager fm = PantallaPartidasTerminadas.this.getSupportFragmentManager();
					TrivialAlertDialog.newInstance(1,e.getMessage()).show(fm, "error");
				}
			}
		});
		alerta.show(fm, "confirmar");

		
	}
	
	/**
	 * super.onBackPressed runs first, and then the menu is started with the player id from the
	 * launching intent.
	 */
	public void onBackPressed(){
		super.onBackPressed();
		Intent irMenu = new Intent(this,PantallaMenuPrincipal.class);
		irMenu.putExtra("ID_JUGADOR", idUsuario);
		startActivity(irMenu);
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The root layout is passed to unbindDrawables after super.onDestroy, followed by a
		// collection request.
		View layout = findViewById(R.id.pantalla_partidas_terminadas);
		Utilidades.unbindDrawables(layout);
		System.gc();
	}

}
