/*
 * Asks the server how many games the current player won and lost against each friend, and lists
 * one row per friend. onCreate fills a RankingAmigosGanPer request with the action name and the
 * player id, shows a progress dialog, and calls obtenerEstadis. obtenerEstadis sends the request,
 * and its listener either calls crearEstadis or sends the request again. The retry counter
 * contObtenerEstadis is kept in the activity and shared across those calls. crearEstadis reads the
 * result lists from the same datosEstadisAmigGanPer object handed to hacerPeticionServidor and
 * inflates one row per friend into the screen.
 */
package aul.irm.trivia2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import aul.irm.trivia2.beans.RankingAmigosGanPer;
import aul.irm.trivia2.beans.juego.Trio;
import aul.irm.trivia2.beans.servidor.RespuestaServidor;
import aul.irm.trivia2.dialogos.TrivialAlertDialog;
import aul.irm.trivia2.dialogos.TrivialProgressDialog;
import aul.irm.trivia2.server.HacerPeticion;
import aul.irm.trivia2.server.OnRespuestaServidorListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Esta clase muestra una lista de amigos con su número de partidas ganadas y perdidas.
 */
public class PantallaRankingAmigosGanPer extends FragmentActivity {
	/**Atributos necesarios para esta clase*/
	private RankingAmigosGanPer datosEstadisAmigGanPer;
	/**
	 * Created in onCreate before the first request. The null checks cover an exception thrown
	 * before it is assigned.
	 */
	private TrivialProgressDialog mTrivialProgressDialog;
    /**
     * Counts responses that arrived with an empty message. It is reset to 0 only after the tenth
     * such response, when the error dialog is shown.
     */
    private int contObtenerEstadis = 0;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pantalla_ranking_amigos_gan_per);
        
        datosEstadisAmigGanPer = new RankingAmigosGanPer();

        try {
            Bundle bundle = getIntent().getExtras();

            // This action string is what obtenerEstadis passes as the first argument of
            // hacerPeticionServidor.
            datosEstadisAmigGanPer.setAccion("obtener_estadis_ganadas_perdidas_amigos");
            datosEstadisAmigGanPer.setIdUsuario(bundle.getString("ID_JUGADOR"));

            mTrivialProgressDialog = TrivialProgressDialog.newInstance(getString(R.string.buscando___));
            FragmentManager fm = getSupportFragmentManager();
            mTrivialProgressDialog.show(fm, "buscando");

            // Any exception from reading the extras, showing the dialog or sending the first
            // request lands in the catch below. The catch hides the progress dialog and shows the
            // exception message in an error dialog.
            obtenerEstadis();
        }catch (Exception e){
        	if (mTrivialProgressDialog != null){
                mTrivialProgressDialog.dismissAllowingStateLoss();
            }
        	FragmentManager fm = getSupportFragmentManager();
    		TrivialAlertDialog alEx = TrivialAlertDialog.newInstance(1, e.getMessage());
    		alEx.show(fm, "error");
        }

		// The back arrow is wired outside the try, so it works even when loading failed.
		ImageView menu_volverImageView = (ImageView) findViewById(R.id.btn_menu_prin_volver);
		menu_volverImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
    }
    
    /**
     * Este método solicita al servidor las estadísticas para mostrar la lista al usuario,
     * reintentando hasta 10 veces si la respuesta llega vacía.
     * @throws Exception si falla la petición al servidor
     */
    private void obtenerEstadis() throws Exception {
        HacerPeticion peticionServidor = new HacerPeticion();
        peticionServidor.setListener(new OnRespuestaServidorListener() {
            @Override
            public void onRepuestaServidor(RespuestaServidor resp) {
                // A null response is ignored: there is no retry and no error dialog, and the
                // progress dialog stays open.
                if(resp != null){
                	if (resp.getMensaje() != null && !(resp.getMensaje().equals(""))) {
                		if(mTrivialProgressDialog != null){
	                        mTrivialProgressDialog.dismissAllowingStateLoss();
	                    }
                		crearEstadis();
                	} else {
                		// Worked example: the counter starts at 0 and each empty reply raises it.
                		// Replies 1 to 9 each trigger a new request. The tenth empty reply makes
                		// the counter 10 and ends the attempts, so at most ten requests are sent
                		// in total.
                		contObtenerEstadis += 1;
                		if(contObtenerEstadis < 10){
                			try {
                				// Each retry builds a new HacerPeticion with a new listener. The
                				// counter lives in the activity, so it carries over between them.
                				obtenerEstadis();
                			}catch (Exception e) {
                				if(mTrivialProgressDialog != null){
                					mTrivialProgressDialog.dismissAllowingStateLoss();
                				}
                				TrivialAlertDialog.newInstance(1, e.getMessage()).show(getSupportFragmentManager(), "error");
                			}
                		} else {
                			if(mTrivialProgressDialog != null){
        	                    mTrivialProgressDialog.dismissAllowingStateLoss();
        	                }
                			// Resetting the counter means a later call to obtenerEstadis would get
                			// a full ten attempts again.
                			contObtenerEstadis = 0;
                			FragmentManager fm = getSupportFragmentManager();
                    		TrivialAlertDialog alEx = TrivialAlertDialog.newInstance(1, getString(R.string.error_conexion));
                    		alEx.show(fm, "error");
                		}
                	}
                }
            }
        });
        peticionServidor.hacerPeticionServidor(datosEstadisAmigGanPer.getAccion(), datosEstadisAmigGanPer, PantallaRankingAmigosGanPer.this);
    }
    
    /**
     * Este método crea las estadísticas del Ranking para mostrar la lista al usuario.
     */
    private void crearEstadis(){
    	try {
            // Rows are built only when the name list is non-null; otherwise the screen stays
            // empty. Any exception while building rows is caught and ignored, and the rows added
            // up to that point stay on screen.
            if (datosEstadisAmigGanPer.getListaNombres() != null){
            	List<Trio> valoresEstadis = new ArrayList<Trio>();
            	// num always equals valoresEstadis.size(), so num-1 is the index of the Trio added
            	// last.
            	int num = 0;
            	// The name, winner-id and count lists are read in parallel by index. Consecutive
            	// entries with the same name merge into one Trio: valor1 holds the name, valor2
            	// the count where the player is the winner, and valor3 the other count. Only
            	// adjacent repeats merge. Example: names [Ana, Ana, Luis], winners [player, other,
            	// other] and counts ["3","2","5"] give Ana 3 won and 2 lost, and Luis 0 won and 5
            	// lost.
            	for(int i = 0; i < datosEstadisAmigGanPer.getListaNombres().size(); i++){
            		Trio infoEstadisTmp = new Trio();
            		if(i != 0){
            			if(datosEstadisAmigGanPer.getListaNombres().get(i - 1).equals(datosEstadisAmigGanPer.getListaNombres().get(i))){
                			if(datosEstadisAmigGanPer.getListaIdGanador().get(i).equals(datosEstadisAmigGanPer.getIdUsuario())){
                				// A repeated entry on the same side replaces the earlier count
                				// instead of adding to it.
                				valoresEstadis.get(num-1).setValor2(datosEstadisAmigGanPer.getListaNumGanadas().get(i));
                			}else{
                				valoresEstadis.get(num-1).setValor3(datosEstadisAmigGanPer.getListaNumGanadas().get(i));
                			}
                		} else {
                			infoEstadisTmp.setValor1(datosEstadisAmigGanPer.getListaNombres().get(i));
                			if(datosEstadisAmigGanPer.getListaIdGanador().get(i).equals(datosEstadisAmigGanPer.getIdUsuario())){
                				infoEstadisTmp.setValor2(datosEstadisAmigGanPer.getListaNumGanadas().get(i));
                			}else{
                				infoEstadisTmp.setValor3(datosEstadisAmigGanPer.getListaNumGanadas().get(i));
            				}
                			num++;
                			valoresEstadis.add(infoEstadisTmp);
                		}
            		} else {
            			infoEstadisTmp.setValor1(datosEstadisAmigGanPer.getListaNombres().get(i));
            			if(datosEstadisAmigGanPer.getListaIdGanador().get(i).equals(datosEstadisAmigGanPer.getIdUsuario())){
            				infoEstadisTmp.setValor2(datosEstadisAmigGanPer.getListaNumGanadas().get(i));
            			}else{
            				infoEstadisTmp.setValor3(datosEstadisAmigGanPer.getListaNumGanadas().get(i));
        				}
            			num++;
            			valoresEstadis.add(infoEstadisTmp);
            		}
            	}
            	
            	LinearLayout ganadasLayout = (LinearLayout) findViewById(R.id.lista_ranking_partidas_ganadas);
            	
            	for(Trio tmp : valoresEstadis){
					// Inflating with attachToRoot false applies ganadasLayout's layout params, but
					// leaves adding the row to the addView call below.
					final View listaGanadas = getLayoutInflater().inflate(R.layout.lista_ranking_amigos_gan_per, ganadasLayout, false);
	            	((TextView) listaGanadas.findViewById(R.id.ranking_partidas_ganadas_nombre)).setText(tmp.getValor1());
	            	((TextView) listaGanadas.findViewById(R.id.ranking_partidas_ganadas_num)).setText(tmp.getValor2() == null ? "0" : tmp.getValor2());
                    ((TextView) listaGanadas.findViewById(R.id.ranking_partidas_perdidas_num)).setText(tmp.getValor3() == null ? "0" : tmp.getValor3());
	            	
	            	ganadasLayout.addView(listaGanadas);
            	}
            }
        }catch (Exception e) {
        }
    }

	/**
	 * Método para volver a la ventana anterior.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// PantallaRanking reads ID_JUGADOR from its extras in onCreate, so the id stored in the
		// request bean is passed back. mostrarAnuncio is not passed, so PantallaRanking reads it
		// as false and skips the advertising call.
		Intent ventanaEmergente = new Intent(PantallaRankingAmigosGanPer.this, PantallaRanking.class);
		ventanaEmergente.putExtra("ID_JUGADOR", datosEstadisAmigGanPer.getIdUsuario());
		startActivity(ventanaEmergente);
	}
}
