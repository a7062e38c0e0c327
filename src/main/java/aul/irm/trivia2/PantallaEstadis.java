/*
 * An activity that shows a player's statistics: hits and misses in seven categories, challenges,
 * stars and matches won and lost, with hit percentages. onCreate reads the extras, adjusts the
 * layout for the "IDIOMA" value, shows a progress dialog and calls obtenerDatosEstadisticosBD.
 * That method decides whose id to query from the "PANTALLA_ESTADIS_VOLVER" extra and sends the
 * shared datosEstadisJug object to the server. The response listener re-sends the request after an
 * empty message, up to a limit. After a message arrives, crearEstadis fills the views by reading
 * that same object. Pressing back returns to the screen named by the same extra.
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

import aul.irm.trivia2.beans.EstadisPartidaActual;
import aul.irm.trivia2.beans.servidor.RespuestaServidor;
import aul.irm.trivia2.dialogos.TrivialAlertDialog;
import aul.irm.trivia2.dialogos.TrivialProgressDialog;
import aul.irm.trivia2.server.HacerPeticion;
import aul.irm.trivia2.server.OnRespuestaServidorListener;
import aul.irm.trivia2.utils.Utilidades;

public class PantallaEstadis extends FragmentActivity {

	private TrivialProgressDialog mTrivialProgressDialog;
	/**
	 * Counts the empty responses received. Trace: the first empty reply raises it to 1 and sends
	 * another request. The tenth raises it to 10, which is not below 10, so at most ten requests
	 * go out before the connection error is shown. It is set back to 0 only when that limit is
	 * reached.
	 */
	int contObtenerDatosEstadisticosBD = 0;
	/**
	 * This one instance is created in onCreate and passed to every request, including retries, and
	 * crearEstadis reads its getters.
	 */
	private EstadisPartidaActual datosEstadisJug;
	private String idUsuario;
	private String idJugador2;
	/**
	 * The origin marker decides both whose statistics are requested and which screen the back
	 * button opens.
	 */
	private String volver;
	private String textoBusqueda;
	private String tipo;
	/**
	 * Only two values change behavior: "fut_es" and "JUGAR_SOLO". Null or any other value leaves
	 * the layout and the request at their defaults.
	 */
	private String idioma;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pantalla_estadis);
		ImageView btnMenuPrinVolver = (ImageView) findViewById(R.id.btn_menu_prin_volver);
		btnMenuPrinVolver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		datosEstadisJug = new EstadisPartidaActual();

		// Any exception during setup lands in the catch below. That includes a null getExtras(),
		// which fails on the first getString. The handler dismisses the dialog if it was already
		// created and shows the exception message.
		try {
			Bundle extras = getIntent().getExtras();
			idUsuario = extras.getString("ID_JUGADOR");
			idJugador2 = extras.getString("ID_JUGADOR_2");
			volver = extras.getString("PANTALLA_ESTADIS_VOLVER");
			textoBusqueda = extras.getString("PANTALLA_BUSCAR_USU_VALOR");
			tipo = extras.getString("amigo_enemigo");

			idioma = extras.getString("IDIOMA");
			// "fut_es" replaces the seven category labels with the _fut strings.
			if (idioma != null && idioma.equals("fut_es")) {
				TextView textoCat1 = (TextView) findViewById(R.id.text_cat1);
				TextView textoCat2 = (TextView) findViewById(R.id.text_cat2);
				TextView textoCat3 = (TextView) findViewById(R.id.text_cat3);
				TextView textoCat4 = (TextView) findViewById(R.id.text_cat4);
				TextView textoCat5 = (TextView) findViewById(R.id.text_cat5);
				TextView textoCat6 = (TextView) findViewById(R.id.text_cat6);
				TextView textoCat7 = (TextView) findViewById(R.id.text_cat7);
				textoCat1.setText(getString(R.string.categoria1_fut));
				textoCat2.setText(getString(R.string.categoria2_fut));
				textoCat3.setText(getString(R.string.categoria3_fut));
				textoCat4.setText(getString(R.string.categoria4_fut));
				textoCat5.setText(getString(R.string.categoria5_fut));
				textoCat6.setText(getString(R.string.categoria6_fut));
				textoCat7.setText(getString(R.string.categoria7_fut));
			} else if (idioma != null && idioma.equals("JUGAR_SOLO")) {
				// "JUGAR_SOLO" hides the matches section and its separator image.
				LinearLayout linearLayoutPartidas = (LinearLayout) findViewById(R.id.id_sec_partidas);
				ImageView imageViewPartidas = (ImageView) findViewById(R.id.id_sep);
				linearLayoutPartidas.setVisibility(View.GONE);
				imageViewPartidas.setVisibility(View.GONE);
			}

			// The dialog is shown before the first request so that the response callback always
			// has a dialog to dismiss.
			mTrivialProgressDialog = TrivialProgressDialog.newInstance(getString(R.string.buscando___));
			FragmentManager fragmentManager = getSupportFragmentManager();
			mTrivialProgressDialog.show(fragmentManager, "buscando");
			obtenerDatosEstadisticosBD(datosEstadisJug);
		} catch (Exception e) {
			if (mTrivialProgressDialog != null) {
				mTrivialProgressDialog.dismissAllowingStateLoss();
			}
			FragmentManager fragmentManager = getSupportFragmentManager();
			TrivialAlertDialog.newInstance(1, e.getMessage()).show(fragmentManager, "error");
		}
	}

	private void obtenerDatosEstadisticosBD(final EstadisPartidaActual datos) throws Exception {

		// Calling equals on the literal keeps a null volver safe. Both search and list origins
		// query idJugador2, and every other value, including null, queries the player's own
		// idUsuario.
		if ("PANTALLA_BUSCAR_USU".equals(volver)) {
			datos.setIdUsuario(idJugador2);
		} else if ("PANTALLA_LISTA_AMIG_ENE".equals(volver)) {
			datos.setIdUsuario(idJugador2);
		} else {
			datos.setIdUsuario(idUsuario);
		}
		HacerPeticion hacerPeticion = new HacerPeticion();
		hacerPeticion.setListener(new OnRespuestaServidorListener() {

			@Override
			public void onRepuestaServidor(RespuestaServidor respuesta) {
				// A null response is ignored.
				if (respuesta != null) {
					// Sin mensaje: se reintenta hasta 10 veces antes de mostrar el error
					if (respuesta.getMensaje().equals("")) {
						contObtenerDatosEstadisticosBD++;
						if (contObtenerDatosEstadisticosBD < 10) {
							try {
								// The retry runs this same method again with the same object. It
								// resets the id and creates a new HacerPeticion with a new
								// listener each time.
								obtenerDatosEstadisticosBD(datos);
							} catch (Exception e) {
								if (mTrivialProgressDialog != null) {
									mTrivialProgressDialog.dismissAllowingStateLoss();
								}
								TrivialAlertDialog.newInstance(1, e.getMessage()).show(getSupportFragmentManager(), "error");
							}
						} else {
							if (mTrivialProgressDialog != null) {
								mTrivialProgressDialog.dismissAllowingStateLoss();
							}
							contObtenerDatosEstadisticosBD = 0;

							FragmentManager fragmentManager = getSupportFragmentManager();
							TrivialAlertDialog.newInstance(1, getString(R.string.error_conexion))
									.show(fragmentManager, "error");
						}
					} else {
						if (mTrivialProgressDialog != null) {
							mTrivialProgressDialog.dismissAllowingStateLoss();
						}
						// A non-empty message ends the wait, and the views are then filled from
						// datosEstadisJug.
						crearEstadis();
					}
				}
			}
		});
		// The language is only set on the request object for "fut_es"; otherwise the object keeps
		// whatever value it already has.
		if (idioma != null && idioma.equals("fut_es")) {
			datos.setIdioma("fut_es");
		}
		// "JUGAR_SOLO" selects obtener_estadis_jugar_solo, and every other value selects
		// obtener_estadis_totales.
		if (idioma != null && idioma.equals("JUGAR_SOLO")) {
			hacerPeticion.hacerPeticionServidor("obtener_estadis_jugar_solo", datos, PantallaEstadis.this);
		} else {
			hacerPeticion.hacerPeticionServidor("obtener_estadis_totales", datos, PantallaEstadis.this);
		}

	}

	/**
	 * Copies the counters from datosEstadisJug into their TextViews as strings, then works out
	 * eight hit percentages. Each getter must return a decimal integer string, because the
	 * percentages parse them with Integer.parseInt.
	 */
	private void crearEstadis() {
		TextView textView = (TextView) findViewById(R.id.estadis_aciertos_cat_1);
		textView.setText(datosEstadisJug.getAciertosCat1());
		TextView textView2 = (TextView) findViewById(R.id.estadis_aciertos_cat_2);
		textView2.setText(datosEstadisJug.getAciertosCat2());
		TextView textView3 = (TextView) findViewById(R.id.estadis_aciertos_cat_3);
		textView3.setText(datosEstadisJug.getAciertosCat3());
		TextView textView4 = (TextView) findViewById(R.id.estadis_aciertos_cat_4);
		textView4.setText(datosEstadisJug.getAciertosCat4());
		TextView textView5 = (TextView) findViewById(R.id.estadis_aciertos_cat_5);
		textView5.setText(datosEstadisJug.getAciertosCat5());
		TextView textView6 = (TextView) findViewById(R.id.estadis_aciertos_cat_6);
		textView6.setText(datosEstadisJug.getAciertosCat6());
		TextView textView7 = (TextView) findViewById(R.id.estadis_aciertos_cat_7);
		textView7.setText(datosEstadisJug.getAciertosCat7());

		TextView textViewf1 = (TextView) findViewById(R.id.estadis_fallos_cat_1);
		textViewf1.setText(datosEstadisJug.getFallosCat1());
		TextView textView2f = (TextView) findViewById(R.id.estadis_fallos_cat_2);
		textView2f.setText(datosEstadisJug.getFallosCat2());
		TextView textView3f = (TextView) findViewById(R.id.estadis_fallos_cat_3);
		textView3f.setText(datosEstadisJug.getFallosCat3());
		TextView textView4f = (TextView) findViewById(R.id.estadis_fallos_cat_4);
		textView4f.setText(datosEstadisJug.getFallosCat4());
		TextView textView5f = (TextView) findViewById(R.id.estadis_fallos_cat_5);
		textView5f.setText(datosEstadisJug.getFallosCat5());
		TextView textView6f = (TextView) findViewById(R.id.estadis_fallos_cat_6);
		textView6f.setText(datosEstadisJug.getFallosCat6());
		TextView textView7f = (TextView) findViewById(R.id.estadis_fallos_cat_7);
		textView7f.setText(datosEstadisJug.getFallosCat7());

		TextView textView8 = (TextView) findViewById(R.id.estadis_retos_ganados);
		textView8.setText(datosEstadisJug.getRetosGanados());
		TextView textView9 = (TextView) findViewById(R.id.estadis_retos_perdidos);
		textView9.setText(datosEstadisJug.getRetosPerdidos());

		TextView textView10 = (TextView) findViewById(R.id.estadis_estrellas_ganadas);
		textView10.setText(datosEstadisJug.getEstrellasGanadas());
		TextView textView11 = (TextView) findViewById(R.id.estadis_estrellas_perdidas);
		textView11.setText(datosEstadisJug.getEstrellasPerdidas());

		TextView textView12 = (TextView) findViewById(R.id.estadis_aciertos_total);
		textView12.setText(datosEstadisJug.getTotalAciertos());
		TextView textView13 = (TextView) findViewById(R.id.estadis_fallos_total);
		textView13.setText(datosEstadisJug.getTotalFallos());

		TextView textView14 = (TextView) findViewById(R.id.estadis_partidas_ganadas);
		textView14.setText(datosEstadisJug.getPartidasGanadas());
		TextView textView15 = (TextView) findViewById(R.id.estadis_partidas_perdidas);
		textView15.setText(datosEstadisJug.getPartidasPerdidas());

		// Percentage = hits × 100 / (hits + misses), with integer division that truncates.
		// Example: hits "7" and misses "3" give 700 / 10 = 70%, and "2" and "1" give 200 / 3 =
		// 66%. The guard returns 0 when both strings are "0", which avoids dividing by zero.
		int porcentaje = 0;
		if (datosEstadisJug.getAciertosCat1().equals("0") && datosEstadisJug.getFallosCat1().equals("0")) {
			porcentaje = 0;
		} else {
			porcentaje = (Integer.parseInt(datosEstadisJug.getAciertosCat1()) * 100) / (Integer.parseInt(datosEstadisJug.getAciertosCat1()) + Integer.parseInt(datosEstadisJug.getFallosCat1()));
		}
		TextView porcentaje1 = (TextView) findViewById(R.id.estadis_porcentaje_cat_1);
		porcentaje1.setText(porcentaje + "%");

		if (datosEstadisJug.getAciertosCat2().equals("0") && datosEstadisJug.getFallosCat2().equals("0")) {
			porcentaje = 0;
		} else {
			porcentaje = (Integer.parseInt(datosEstadisJug.getAciertosCat2()) * 100) / (Integer.parseInt(datosEstadisJug.getAciertosCat2()) + Integer.parseInt(datosEstadisJug.getFallosCat2()));
		}
		TextView porcentaje2 = (TextView) findViewById(R.id.estadis_porcentaje_cat_2);
		porcentaje2.setText(porcentaje + "%");

		if (datosEstadisJug.getAciertosCat3().equals("0") && datosEstadisJug.getFallosCat3().equals("0")) {
			porcentaje = 0;
		} else {
			porcentaje = (Integer.parseInt(datosEstadisJug.getAciertosCat3()) * 100) / (Integer.parseInt(datosEstadisJug.getAciertosCat3()) + Integer.parseInt(datosEstadisJug.getFallosCat3()));
		}
		TextView porcentaje3 = (TextView) findViewById(R.id.estadis_porcentaje_cat_3);
		porcentaje3.setText(porcentaje + "%");

		if (datosEstadisJug.getAciertosCat4().equals("0") && datosEstadisJug.getFallosCat4().equals("0")) {
			porcentaje = 0;
		} else {
			porcentaje = (Integer.parseInt(datosEstadisJug.getAciertosCat4()) * 100) / (Integer.parseInt(datosEstadisJug.getAciertosCat4()) + Integer.parseInt(datosEstadisJug.getFallosCat4()));
		}

		TextView porcentaje4 = (TextView) findViewById(R.id.estadis_porcentaje_cat_4);
		porcentaje4.setText(porcentaje + "%");

		if (datosEstadisJug.getAciertosCat5().equals("0") && datosEstadisJug.getFallosCat5().equals("0")) {
			porcentaje = 0;
		} else {
			porcentaje = (Integer.parseInt(datosEstadisJug.getAciertosCat5()) * 100) / (Integer.parseInt(datosEstadisJug.getAciertosCat5()) + Integer.parseInt(datosEstadisJug.getFallosCat5()));
		}
		TextView porcentaje5 = (TextView) findViewById(R.id.estadis_porcentaje_cat_5);
		porcentaje5.setText(porcentaje + "%");

		if (datosEstadisJug.getAciertosCat6().equals("0") && datosEstadisJug.getFallosCat6().equals("0")) {
			porcentaje = 0;
		} else {
			porcentaje = (Integer.parseInt(datosEstadisJug.getAciertosCat6()) * 100) / (Integer.parseInt(datosEstadisJug.getAciertosCat6()) + Integer.parseInt(datosEstadisJug.getFallosCat6()));
		}
		TextView porcentaje6 = (TextView) findViewById(R.id.estadis_porcentaje_cat_6);
		porcentaje6.setText(porcentaje + "%");

		if (datosEstadisJug.getAciertosCat7().equals("0") && datosEstadisJug.getFallosCat7().equals("0")) {
			porcentaje = 0;
		} else {
			porcentaje = (Integer.parseInt(datosEstadisJug.getAciertosCat7()) * 100) / (Integer.parseInt(datosEstadisJug.getAciertosCat7()) + Integer.parseInt(datosEstadisJug.getFallosCat7()));
		}
		TextView porcentaje7 = (TextView) findViewById(R.id.estadis_porcentaje_cat_7);
		porcentaje7.setText(porcentaje + "%");

		// The overall figure uses the totals. It is 0 only when all fourteen per-category strings
		// are "0". Example: 30 total hits and 10 total misses give 3000 / 40 = 75%.
		if (datosEstadisJug.getAciertosCat1().equals("0") && datosEstadisJug.getFallosCat1().equals("0") && datosEstadisJug.getAciertosCat2().equals("0") && datosEstadisJug.getFallosCat2().equals("0")
				&& datosEstadisJug.getAciertosCat3().equals("0") && datosEstadisJug.getFallosCat3().equals("0") && datosEstadisJug.getAciertosCat4().equals("0")
				&& datosEstadisJug.getFallosCat4().equals("0") && datosEstadisJug.getAciertosCat5().equals("0") && datosEstadisJug.getFallosCat5().equals("0") && datosEstadisJug.getAciertosCat6().equals("0")
				&& datosEstadisJug.getFallosCat6().equals("0") && datosEstadisJug.getAciertosCat7().equals("0") && datosEstadisJug.getFallosCat7().equals("0")) {
			porcentaje = 0;
		} else {
			porcentaje = (Integer.parseInt(datosEstadisJug.getTotalAciertos()) * 100) / (Integer.parseInt(datosEstadisJug.getTotalAciertos()) + Integer.parseInt(datosEstadisJug.getTotalFallos()));
		}
		TextView porcentajet = (TextView) findViewById(R.id.estadis_porcentaje_total);
		porcentajet.setText(porcentaje + "%");
	}

	/**
	 * After the base call finishes this activity, a screen is started explicitly. For search it is
	 * PantallaBuscarAmigo with the previous search text and type, for list it is
	 * PantallaListaAmigos with the type, and for anything else it is PantallaEstadisSeleccionar.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent;
		if ("PANTALLA_BUSCAR_USU".equals(this.volver)) {
			intent = new Intent(PantallaEstadis.this, PantallaBuscarAmigo.class);
			intent.putExtra("PANTALLA_BUSCAR_USU_VALOR", this.textoBusqueda);
			intent.putExtra("amigo_enemigo", tipo);
		} else if ("PANTALLA_LISTA_AMIG_ENE".equals(this.volver)) {
			intent = new Intent(PantallaEstadis.this, PantallaListaAmigos.class);
			intent.putExtra("amigo_enemigo", tipo);
		} else {
			intent = new Intent(PantallaEstadis.this, PantallaEstadisSeleccionar.class);
		}

		// Every destination receives the player's own idUsuario, even when the screen showed
		// idJugador2's statistics.
		intent.putExtra("ID_JUGADOR", idUsuario);
		PantallaEstadis.this.startActivity(intent);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The root view is passed to Utilidades.unbindDrawables after destruction. System.gc()
		// only requests a collection.
		Utilidades.unbindDrawables(findViewById(R.id.pantalla_estadis));
		System.gc();
	}

}
