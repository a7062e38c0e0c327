/*
 * Shows a two-panel screen comparing the per-category statistics of the two players in one game.
 * onCreate reads the game, player and opponent identifiers and the language from the launching
 * Intent's extras into datosEstadisJug, shows a progress dialog and sends that object in an
 * "obtener_estadis_partida" request. When the response listener runs with a non-null response,
 * crearTabs splits the returned list into the two players and fills each panel with counts and
 * integer hit percentages; the dialog is dismissed either way. The two tab buttons only toggle
 * which panel is visible, and onDestroy unbinds the layout's drawables.
 */
package aul.irm.trivia2;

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

/**
 * Activity whose only shared state is the request/result object and the progress dialog, both
 * written in onCreate and read again from the server callback.
 */
public class PantallaEstadisPartidaActual extends FragmentActivity {

	/**
	 * Carries the identifiers sent to the server and is the object whose
	 * getListaEstadisPartidaActual list crearTabs reads, so it must be the same instance that was
	 * passed to the request.
	 */
	private EstadisPartidaActual datosEstadisJug;
	/**
	 * Stays null until onCreate gets as far as creating it, which is why every dismiss call checks
	 * it first.
	 */
	private TrivialProgressDialog mTrivialProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Android requires requestWindowFeature before setContentView; swapping these two lines
		// throws at runtime.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pantalla_estadis_partida_actual);

		// Wired before any extras are read, so the back and tab buttons still work when reading
		// the extras fails and only the error dialog is shown.
		gestionarBotones();

		this.datosEstadisJug = new EstadisPartidaActual();

		try {
			// If the Intent carries no extras this is null, and the next line throws a
			// NullPointerException that the catch below turns into an error dialog.
			Bundle bundle = getIntent().getExtras();

			// Bundle.getInt returns 0 for a missing key, so a missing ID_JUGADOR_2 leaves
			// idJugador2 at 0, which crearTabs treats as "opponent unknown" and uses to pick its
			// positional matching branch.
			this.datosEstadisJug.setIdPartida(bundle.getInt("ID_PARTIDA"));
			this.datosEstadisJug.setIdUsuario(bundle.getString("ID_JUGADOR"));
			this.datosEstadisJug.setIdJugador2(bundle.getInt("ID_JUGADOR_2"));

			this.datosEstadisJug.setIdioma(bundle.getString("IDIOMA"));

			// For the "fut_es" language, both panels get the seven _fut category labels; for any
			// other value, including null, the layout's default labels stay.
			if (this.datosEstadisJug.getIdioma() != null && this.datosEstadisJug.getIdioma().equals("fut_es")) {

				TextView catJug1_1 = (TextView) findViewById(R.id.text_cat1);
				TextView catJug1_2 = (TextView) findViewById(R.id.text_cat2);
				TextView catJug1_3 = (TextView) findViewById(R.id.text_cat3);
				TextView catJug1_4 = (TextView) findViewById(R.id.text_cat4);
				TextView catJug1_5 = (TextView) findViewById(R.id.text_cat5);
				TextView catJug1_6 = (TextView) findViewById(R.id.text_cat6);
				TextView catJug1_7 = (TextView) findViewById(R.id.text_cat7);

				TextView catJug2_1 = (TextView) findViewById(R.id.text_cat1_otro);
				TextView catJug2_2 = (TextView) findViewById(R.id.text_cat2_otro);
				TextView catJug2_3 = (TextView) findViewById(R.id.text_cat3_otro);
				TextView catJug2_4 = (TextView) findViewById(R.id.text_cat4_otro);
				TextView catJug2_5 = (TextView) findViewById(R.id.text_cat5_otro);
				TextView catJug2_6 = (TextView) findViewById(R.id.text_cat6_otro);
				TextView catJug2_7 = (TextView) findViewById(R.id.text_cat7_otro);

				catJug1_1.setText(getString(R.string.categoria1_fut));
				catJug1_2.setText(getString(R.string.categoria2_fut));
				catJug1_3.setText(getString(R.string.categoria3_fut));
				catJug1_4.setText(getString(R.string.categoria4_fut));
				catJug1_5.setText(getString(R.string.categoria5_fut));
				catJug1_6.setText(getString(R.string.categoria6_fut));
				catJug1_7.setText(getString(R.string.categoria7_fut));

				catJug2_1.setText(getString(R.string.categoria1_fut));
				catJug2_2.setText(getString(R.string.categoria2_fut));
				catJug2_3.setText(getString(R.string.categoria3_fut));
				catJug2_4.setText(getString(R.string.categoria4_fut));
				catJug2_5.setText(getString(R.string.categoria5_fut));
				catJug2_6.setText(getString(R.string.categoria6_fut));
				catJug2_7.setText(getString(R.string.categoria7_fut));
			}

			// The opponent's name comes straight from the extras, not from the server response, so
			// it is shown even if the request later yields nothing.
			TextView nombreJug2 = (TextView) findViewById(R.id.nombre_jug_2);
			nombreJug2.setText(bundle.getString("NOMBRE_JUGADOR_2"));

			// Shown before the request is sent; it is dismissed either by the response listener or
			// by the catch block if anything in this try fails.
			mTrivialProgressDialog = TrivialProgressDialog.newInstance(getString(R.string.buscando___));
			FragmentManager fm = getSupportFragmentManager();
			mTrivialProgressDialog.show(fm, "buscando");

			// Any exception thrown while building or sending the request propagates out of
			// obtenerDatosEstadisticosBD and is handled by the catch below.
			obtenerDatosEstadisticosBD(this.datosEstadisJug);
		} catch (Exception e) {
			// The dialog may not exist yet if the failure happened before it was created, hence
			// the null check; dismissAllowingStateLoss avoids the IllegalStateException a plain
			// dismiss can throw after the state has been saved.
			if (mTrivialProgressDialog != null) {
				mTrivialProgressDialog.dismissAllowingStateLoss();
			}
			FragmentManager fm = getSupportFragmentManager();
			// The exception's message, which may be null, is shown as the dialog text.
			TrivialAlertDialog alert = TrivialAlertDialog.newInstance(1, e.getMessage());
			alert.show(fm, "error");
		}
	}

	/**
	 * Binds the back button and the two tab buttons; each tab button marks itself as selected,
	 * greys the other and swaps which of the two panels is visible.
	 */
	private void gestionarBotones() {

		ImageView bt_volver = (ImageView) findViewById(R.id.btn_menu_prin_volver);
		ImageView bt_estadis_tu = (ImageView) findViewById(R.id.bt_estadis_tu);
		ImageView bt_estadis_el = (ImageView) findViewById(R.id.bt_estadis_el);

		// Back simply delegates to the activity's normal back handling, so no extra cleanup runs
		// here beyond onDestroy.
		bt_volver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PantallaEstadisPartidaActual.this.onBackPressed();
			}
		});

		bt_estadis_tu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The view is looked up again inside the listener instead of capturing the outer
				// variable; the result is the same view, set to the active style while the other
				// button gets the grey one.
				ImageView bt_estadis_tu = (ImageView) findViewById(R.id.bt_estadis_tu);
				bt_estadis_tu.setImageResource(R.drawable.estilo_bt_aceptar);
				bt_estadis_tu = (ImageView) findViewById(R.id.bt_estadis_el);
				bt_estadis_tu.setImageResource(R.drawable.estilo_bt_aceptar_gris);
				// GONE rather than INVISIBLE makes the hidden panel take no layout space, so the
				// visible one fills the area; tab1 is this player's panel, tab2 the opponent's.
				LinearLayout layout = (LinearLayout) findViewById(R.id.tab1);
				layout.setVisibility(View.VISIBLE);
				layout = (LinearLayout) findViewById(R.id.tab2);
				layout.setVisibility(View.GONE);
			}
		});
		// Mirror of the previous listener with the roles swapped: the second button becomes active
		// and tab2 is shown.
		bt_estadis_el.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageView bt_estadis_el = (ImageView) findViewById(R.id.bt_estadis_el);
				bt_estadis_el.setImageResource(R.drawable.estilo_bt_aceptar);
				bt_estadis_el = (ImageView) findViewById(R.id.bt_estadis_tu);
				bt_estadis_el.setImageResource(R.drawable.estilo_bt_aceptar_gris);
				LinearLayout layout = (LinearLayout) findViewById(R.id.tab1);
				layout.setVisibility(View.GONE);
				layout = (LinearLayout) findViewById(R.id.tab2);
				layout.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Builds a HacerPeticion, attaches the listener that completes the screen, then sends the
	 * request with this activity as the last argument.
	 */
	private void obtenerDatosEstadisticosBD(EstadisPartidaActual estadis) throws Exception {

		HacerPeticion server = new HacerPeticion();

		// The listener is attached before the request is sent, so it is already in place whenever
		// hacerPeticionServidor delivers a response.
		server.setListener(new OnRespuestaServidorListener() {
			@Override
			public void onRepuestaServidor(RespuestaServidor respuesta) {

				// A null response skips filling the panels, leaving the layout's default texts,
				// but the progress dialog is still dismissed below so the screen never stays
				// blocked.
				if (respuesta != null) {
					crearTabs();
				}

				if (mTrivialProgressDialog != null) {
					mTrivialProgressDialog.dismissAllowingStateLoss();
				}
			}
		});
		// The same EstadisPartidaActual held in datosEstadisJug is passed here; crearTabs later
		// reads the result list from that object, not from the RespuestaServidor.
		server.hacerPeticionServidor("obtener_estadis_partida", estadis, this);

	}

	/**
	 * Decides which list entry belongs to the local player and which to the opponent, then fills
	 * each panel that has an entry; any exception inside, such as a non-numeric count or a null
	 * getter result, silently stops filling at that point.
	 */
	private void crearTabs() {

		try {

			EstadisPartidaActual estadisJugador1 = null;
			EstadisPartidaActual estadisJugador2 = null;

			// With an empty list both players stay null and neither panel is touched.
			if (this.datosEstadisJug.getListaEstadisPartidaActual().size() > 0) {

				// With a known opponent id, entries are matched by identifier; otherwise the order
				// of the list decides who is who.
				if (this.datosEstadisJug.getIdJugador2() != 0) {
					for (EstadisPartidaActual jugador : this.datosEstadisJug.getListaEstadisPartidaActual()) {
						// The local id is compared as a string, while the int opponent id is
						// turned into a string first, so an opponent id of 42 matches an entry
						// whose getIdUsuario is "42". Entries matching neither are ignored, and if
						// two entries match the same id the later one wins.
						if (jugador.getIdUsuario().equals(this.datosEstadisJug.getIdUsuario())) {
							estadisJugador1 = jugador;
						} else if (jugador.getIdUsuario().equals("" + this.datosEstadisJug.getIdJugador2())) {
							estadisJugador2 = jugador;
						}
					}
				} else {
					// Without an opponent id: if the first entry is the local player, the second
					// entry, when present, is the opponent; otherwise the first entry is taken as
					// the opponent and the second as the local player.
					if (this.datosEstadisJug.getListaEstadisPartidaActual().get(0).getIdUsuario().equals(this.datosEstadisJug.getIdUsuario())) {
						estadisJugador1 = this.datosEstadisJug.getListaEstadisPartidaActual().get(0);
						if (this.datosEstadisJug.getListaEstadisPartidaActual().size() > 1) {
							estadisJugador2 = this.datosEstadisJug.getListaEstadisPartidaActual().get(1);
						} else {
							// With a single entry the other side gets a newly constructed
							// EstadisPartidaActual, so both panels are still filled from an object
							// instead of one being skipped.
							estadisJugador2 = new EstadisPartidaActual();
						}
					} else {
						estadisJugador2 = this.datosEstadisJug.getListaEstadisPartidaActual().get(0);
						if (this.datosEstadisJug.getListaEstadisPartidaActual().size() > 1) {
							estadisJugador1 = this.datosEstadisJug.getListaEstadisPartidaActual().get(1);
						} else {
							estadisJugador1 = new EstadisPartidaActual();
						}
					}
				}
			}

			// Fills the first panel from the local player's entry; the counts arrive as strings
			// and are shown as they are, then parsed only for the percentages.
			if (estadisJugador1 != null) {

				TextView aciertosCategoria1Jug1 = (TextView) findViewById(R.id.estadis_partida_jug1_aciertos_cat_1);
				TextView aciertosCategoria2Jug1 = (TextView) findViewById(R.id.estadis_partida_jug1_aciertos_cat_2);
				TextView aciertosCategoria3Jug1 = (TextView) findViewById(R.id.estadis_partida_jug1_aciertos_cat_3);
				TextView aciertosCategoria4Jug1 = (TextView) findViewById(R.id.estadis_partida_jug1_aciertos_cat_4);
				TextView aciertosCategoria5Jug1 = (TextView) findViewById(R.id.estadis_partida_jug1_aciertos_cat_5);
				TextView aciertosCategoria6Jug1 = (TextView) findViewById(R.id.estadis_partida_jug1_aciertos_cat_6);
				TextView aciertosCategoria7Jug1 = (TextView) findViewById(R.id.estadis_partida_jug1_aciertos_cat_7);

				TextView fallosCategoria1Jug1 = (TextView) findViewById(R.id.estadis_partida_jug1_fallos_cat_1);
				TextView fallosCategoria2Jug1 = (TextView) findViewById(R.id.estadis_partida_jug1_fallos_cat_2);
				TextView fallosCategoria3Jug1 = (TextView) findViewById(R.id.estadis_partida_jug1_fallos_cat_3);
				TextView fallosCategoria4Jug1 = (TextView) findViewById(R.id.estadis_partida_jug1_fallos_cat_4);
				TextView fallosCategoria5Jug1 = (TextView) findViewById(R.id.estadis_partida_jug1_fallos_cat_5);
				TextView fallosCategoria6Jug1 = (TextView) findViewById(R.id.estadis_partida_jug1_fallos_cat_6);
				TextView fallosCategoria7Jug1 = (TextView) findViewById(R.id.estadis_partida_jug1_fallos_cat_7);

				TextView retosGanadosJug1 = (TextView) findViewById(R.id.estadis_partida_jug1_retos_ganados);
				TextView retosPerdidosJug1 = (TextView) findViewById(R.id.estadis_partida_jug1_retos_perdidos);
				TextView estrellasGanadasJug1 = (TextView) findViewById(R.id.estadis_partida_jug1_estrellas_ganadas);
				TextView estrellasPerdidasJug1 = (TextView) findViewById(R.id.estadis_partida_jug1_estrellas_perdidas);

				TextView totalAciertosJug1 = (TextView) findViewById(R.id.estadis_partida_jug1_aciertos_total);
				TextView totalFallosJug1 = (TextView) findViewById(R.id.estadis_partida_jug1_fallos_total);

				// These setText calls take the getter's String; if a getter returned null, that
				// field would be cleared and the percentage step below would throw into the silent
				// catch.
				aciertosCategoria1Jug1.setText(estadisJugador1.getAciertosCat1());
				aciertosCategoria2Jug1.setText(estadisJugador1.getAciertosCat2());
				aciertosCategoria3Jug1.setText(estadisJugador1.getAciertosCat3());
				aciertosCategoria4Jug1.setText(estadisJugador1.getAciertosCat4());
				aciertosCategoria5Jug1.setText(estadisJugador1.getAciertosCat5());
				aciertosCategoria6Jug1.setText(estadisJugador1.getAciertosCat6());
				aciertosCategoria7Jug1.setText(estadisJugador1.getAciertosCat7());

				fallosCategoria1Jug1.setText(estadisJugador1.getFallosCat1());
				fallosCategoria2Jug1.setText(estadisJugador1.getFallosCat2());
				fallosCategoria3Jug1.setText(estadisJugador1.getFallosCat3());
				fallosCategoria4Jug1.setText(estadisJugador1.getFallosCat4());
				fallosCategoria5Jug1.setText(estadisJugador1.getFallosCat5());
				fallosCategoria6Jug1.setText(estadisJugador1.getFallosCat6());
				fallosCategoria7Jug1.setText(estadisJugador1.getFallosCat7());

				retosGanadosJug1.setText(estadisJugador1.getRetosGanados());
				retosPerdidosJug1.setText(estadisJugador1.getRetosPerdidos());
				estrellasGanadasJug1.setText(estadisJugador1.getEstrellasGanadas());
				estrellasPerdidasJug1.setText(estadisJugador1.getEstrellasPerdidas());

				totalAciertosJug1.setText(estadisJugador1.getTotalAciertos());
				totalFallosJug1.setText(estadisJugador1.getTotalFallos());

				// Hit rate per category is hits * 100 / (hits + misses) with integer division, so
				// 2 hits and 1 miss gives 200 / 3 = 66, shown as "66%". The guard only matches the
				// literal string "0" for both counts; any other zero spelling such as "00" reaches
				// the division by zero, and the exception ends the method with the remaining
				// fields left as they were.
				int porcentaje1A = estadisJugador1.getAciertosCat1().equals("0") && estadisJugador1.getFallosCat1().equals("0") ? 0 : (Integer.parseInt(estadisJugador1.getAciertosCat1())
						* 100 / (Integer.parseInt(estadisJugador1.getAciertosCat1()) + Integer.parseInt(estadisJugador1.getFallosCat1())));
				TextView porcentaje1 = (TextView) findViewById(R.id.estadis_partida_jug1_porcentaje_cat_1);
				porcentaje1.setText(porcentaje1A + "%");

				int porcentaje2A = estadisJugador1.getAciertosCat2().equals("0") && estadisJugador1.getFallosCat2().equals("0") ? 0 : (Integer.parseInt(estadisJugador1.getAciertosCat2())
						* 100 / (Integer.parseInt(estadisJugador1.getAciertosCat2()) + Integer.parseInt(estadisJugador1.getFallosCat2())));
				TextView porcentaje2 = (TextView) findViewById(R.id.estadis_partida_jug1_porcentaje_cat_2);
				porcentaje2.setText(porcentaje2A + "%");

				int porcentaje3A = estadisJugador1.getAciertosCat3().equals("0") && estadisJugador1.getFallosCat3().equals("0") ? 0 : (Integer.parseInt(estadisJugador1.getAciertosCat3())
						* 100 / (Integer.parseInt(estadisJugador1.getAciertosCat3()) + Integer.parseInt(estadisJugador1.getFallosCat3())));
				TextView porcentaje3 = (TextView) findViewById(R.id.estadis_partida_jug1_porcentaje_cat_3);
				porcentaje3.setText(porcentaje3A + "%");

				int porcentaje4A = estadisJugador1.getAciertosCat4().equals("0") && estadisJugador1.getFallosCat4().equals("0") ? 0 : (Integer.parseInt(estadisJugador1.getAciertosCat4())
						* 100 / (Integer.parseInt(estadisJugador1.getAciertosCat4()) + Integer.parseInt(estadisJugador1.getFallosCat4())));
				TextView porcentaje4 = (TextView) findViewById(R.id.estadis_partida_jug1_porcentaje_cat_4);
				porcentaje4.setText(porcentaje4A + "%");

				int porcentaje5A = estadisJugador1.getAciertosCat5().equals("0") && estadisJugador1.getFallosCat5().equals("0") ? 0 : (Integer.parseInt(estadisJugador1.getAciertosCat5())
						* 100 / (Integer.parseInt(estadisJugador1.getAciertosCat5()) + Integer.parseInt(estadisJugador1.getFallosCat5())));
				TextView porcentaje5 = (TextView) findViewById(R.id.estadis_partida_jug1_porcentaje_cat_5);
				porcentaje5.setText(porcentaje5A + "%");

				int porcentaje6A = estadisJugador1.getAciertosCat6().equals("0") && estadisJugador1.getFallosCat6().equals("0") ? 0 : (Integer.parseInt(estadisJugador1.getAciertosCat6())
						* 100 / (Integer.parseInt(estadisJugador1.getAciertosCat6()) + Integer.parseInt(estadisJugador1.getFallosCat6())));
				TextView porcentaje6 = (TextView) findViewById(R.id.estadis_partida_jug1_porcentaje_cat_6);
				porcentaje6.setText(porcentaje6A + "%");

				int porcentaje7A = estadisJugador1.getAciertosCat7().equals("0") && estadisJugador1.getFallosCat7().equals("0") ? 0 : (Integer.parseInt(estadisJugador1.getAciertosCat7())
						* 100 / (Integer.parseInt(estadisJugador1.getAciertosCat7()) + Integer.parseInt(estadisJugador1.getFallosCat7())));
				TextView porcentaje7 = (TextView) findViewById(R.id.estadis_partida_jug1_porcentaje_cat_7);
				porcentaje7.setText(porcentaje7A + "%");

				// The overall rate is 0 only when all fourteen category counts are the literal
				// "0"; otherwise it uses the separate total fields, so 5 total hits and 3 total
				// misses give 500 / 8 = 62, shown as "62%". Because the guard checks the
				// categories but divides by the totals, the totals must not both be zero whenever
				// any category count is non-zero.
				int totalA = estadisJugador1.getAciertosCat1().equals("0") && estadisJugador1.getFallosCat1().equals("0") && estadisJugador1.getAciertosCat2().equals("0")
						&& estadisJugador1.getFallosCat2().equals("0") && estadisJugador1.getAciertosCat3().equals("0") && estadisJugador1.getFallosCat3().equals("0")
						&& estadisJugador1.getAciertosCat4().equals("0") && estadisJugador1.getFallosCat4().equals("0") && estadisJugador1.getAciertosCat5().equals("0")
						&& estadisJugador1.getFallosCat5().equals("0") && estadisJugador1.getAciertosCat6().equals("0") && estadisJugador1.getFallosCat6().equals("0")
						&& estadisJugador1.getAciertosCat7().equals("0") && estadisJugador1.getFallosCat7().equals("0") ? 0 : (Integer.parseInt(estadisJugador1.getTotalAciertos()) * 100 / (Integer
						.parseInt(estadisJugador1.getTotalAciertos()) + Integer.parseInt(estadisJugador1.getTotalFallos())));
				TextView porcentajeTotal = (TextView) findViewById(R.id.estadis_partida_jug1_porcentaje_total);
				porcentajeTotal.setText(totalA + "%");

			}

			// Same filling steps as the first panel, applied to the opponent's entry and the jug2
			// view ids; both blocks must be changed together to keep the panels consistent.
			if (estadisJugador2 != null) {

				TextView aciertosCategoria1Jug2 = (TextView) findViewById(R.id.estadis_partida_jug2_aciertos_cat_1);
				TextView aciertosCategoria2Jug2 = (TextView) findViewById(R.id.estadis_partida_jug2_aciertos_cat_2);
				TextView aciertosCategoria3Jug2 = (TextView) findViewById(R.id.estadis_partida_jug2_aciertos_cat_3);
				TextView aciertosCategoria4Jug2 = (TextView) findViewById(R.id.estadis_partida_jug2_aciertos_cat_4);
				TextView aciertosCategoria5Jug2 = (TextView) findViewById(R.id.estadis_partida_jug2_aciertos_cat_5);
				TextView aciertosCategoria6Jug2 = (TextView) findViewById(R.id.estadis_partida_jug2_aciertos_cat_6);
				TextView aciertosCategoria7Jug2 = (TextView) findViewById(R.id.estadis_partida_jug2_aciertos_cat_7);

				TextView fallosCategoria1Jug2 = (TextView) findViewById(R.id.estadis_partida_jug2_fallos_cat_1);
				TextView fallosCategoria2Jug2 = (TextView) findViewById(R.id.estadis_partida_jug2_fallos_cat_2);
				TextView fallosCategoria3Jug2 = (TextView) findViewById(R.id.estadis_partida_jug2_fallos_cat_3);
				TextView fallosCategoria4Jug2 = (TextView) findViewById(R.id.estadis_partida_jug2_fallos_cat_4);
				TextView fallosCategoria5Jug2 = (TextView) findViewById(R.id.estadis_partida_jug2_fallos_cat_5);
				TextView fallosCategoria6Jug2 = (TextView) findViewById(R.id.estadis_partida_jug2_fallos_cat_6);
				TextView fallosCategoria7Jug2 = (TextView) findViewById(R.id.estadis_partida_jug2_fallos_cat_7);

				TextView retosGanadosJug2 = (TextView) findViewById(R.id.estadis_partida_jug2_retos_ganados);
				TextView retosPerdidosJug2 = (TextView) findViewById(R.id.estadis_partida_jug2_retos_perdidos);
				TextView estrellasGanadasJug2 = (TextView) findViewById(R.id.estadis_partida_jug2_estrellas_ganadas);
				TextView estrellasPerdidasJug2 = (TextView) findViewById(R.id.estadis_partida_jug2_estrellas_perdidas);

				TextView totalAciertosJug2 = (TextView) findViewById(R.id.estadis_partida_jug2_aciertos_total);
				TextView totalFallosJug2 = (TextView) findViewById(R.id.estadis_partida_jug2_fallos_total);

				aciertosCategoria1Jug2.setText(estadisJugador2.getAciertosCat1());
				aciertosCategoria2Jug2.setText(estadisJugador2.getAciertosCat2());
				aciertosCategoria3Jug2.setText(estadisJugador2.getAciertosCat3());
				aciertosCategoria4Jug2.setText(estadisJugador2.getAciertosCat4());
				aciertosCategoria5Jug2.setText(estadisJugador2.getAciertosCat5());
				aciertosCategoria6Jug2.setText(estadisJugador2.getAciertosCat6());
				aciertosCategoria7Jug2.setText(estadisJugador2.getAciertosCat7());

				fallosCategoria1Jug2.setText(estadisJugador2.getFallosCat1());
				fallosCategoria2Jug2.setText(estadisJugador2.getFallosCat2());
				fallosCategoria3Jug2.setText(estadisJugador2.getFallosCat3());
				fallosCategoria4Jug2.setText(estadisJugador2.getFallosCat4());
				fallosCategoria5Jug2.setText(estadisJugador2.getFallosCat5());
				fallosCategoria6Jug2.setText(estadisJugador2.getFallosCat6());
				fallosCategoria7Jug2.setText(estadisJugador2.getFallosCat7());

				retosGanadosJug2.setText(estadisJugador2.getRetosGanados());
				retosPerdidosJug2.setText(estadisJugador2.getRetosPerdidos());
				estrellasGanadasJug2.setText(estadisJugador2.getEstrellasGanadas());
				estrellasPerdidasJug2.setText(estadisJugador2.getEstrellasPerdidas());

				totalAciertosJug2.setText(estadisJugador2.getTotalAciertos());
				totalFallosJug2.setText(estadisJugador2.getTotalFallos());

				// Same truncating hit-rate formula and literal "0" guard as for the local player;
				// for example 1 hit and 2 misses gives 100 / 3 = 33.
				int porcentaje1A = estadisJugador2.getAciertosCat1().equals("0") && estadisJugador2.getFallosCat1().equals("0") ? 0 : (Integer.parseInt(estadisJugador2.getAciertosCat1())
						* 100 / (Integer.parseInt(estadisJugador2.getAciertosCat1()) + Integer.parseInt(estadisJugador2.getFallosCat1())));
				TextView porcentaje1 = (TextView) findViewById(R.id.estadis_partida_jug2_porcentaje_cat_1);
				porcentaje1.setText(porcentaje1A + "%");

				int porcentaje2A = estadisJugador2.getAciertosCat2().equals("0") && estadisJugador2.getFallosCat2().equals("0") ? 0 : (Integer.parseInt(estadisJugador2.getAciertosCat2())
						* 100 / (Integer.parseInt(estadisJugador2.getAciertosCat2()) + Integer.parseInt(estadisJugador2.getFallosCat2())));

				TextView porcentaje2 = (TextView) findViewById(R.id.estadis_partida_jug2_porcentaje_cat_2);
				porcentaje2.setText(porcentaje2A + "%");

				int porcentaje3A = estadisJugador2.getAciertosCat3().equals("0") && estadisJugador2.getFallosCat3().equals("0") ? 0 : (Integer.parseInt(estadisJugador2.getAciertosCat3())
						* 100 / (Integer.parseInt(estadisJugador2.getAciertosCat3()) + Integer.parseInt(estadisJugador2.getFallosCat3())));
				TextView porcentaje3 = (TextView) findViewById(R.id.estadis_partida_jug2_porcentaje_cat_3);
				porcentaje3.setText(porcentaje3A + "%");

				int porcentaje4A = estadisJugador2.getAciertosCat4().equals("0") && estadisJugador2.getFallosCat4().equals("0") ? 0 : (Integer.parseInt(estadisJugador2.getAciertosCat4())
						* 100 / (Integer.parseInt(estadisJugador2.getAciertosCat4()) + Integer.parseInt(estadisJugador2.getFallosCat4())));
				TextView porcentaje4 = (TextView) findViewById(R.id.estadis_partida_jug2_porcentaje_cat_4);
				porcentaje4.setText(porcentaje4A + "%");

				int porcentaje5A = estadisJugador2.getAciertosCat5().equals("0") && estadisJugador2.getFallosCat5().equals("0") ? 0 : (Integer.parseInt(estadisJugador2.getAciertosCat5())
						* 100 / (Integer.parseInt(estadisJugador2.getAciertosCat5()) + Integer.parseInt(estadisJugador2.getFallosCat5())));
				TextView porcentaje5 = (TextView) findViewById(R.id.estadis_partida_jug2_porcentaje_cat_5);
				porcentaje5.setText(porcentaje5A + "%");

				int porcentaje6A = estadisJugador2.getAciertosCat6().equals("0") && estadisJugador2.getFallosCat6().equals("0") ? 0 : (Integer.parseInt(estadisJugador2.getAciertosCat6())
						* 100 / (Integer.parseInt(estadisJugador2.getAciertosCat6()) + Integer.parseInt(estadisJugador2.getFallosCat6())));
				TextView porcentaje6 = (TextView) findViewById(R.id.estadis_partida_jug2_porcentaje_cat_6);
				porcentaje6.setText(porcentaje6A + "%");

				int porcentaje7A = estadisJugador2.getAciertosCat7().equals("0") && estadisJugador2.getFallosCat7().equals("0") ? 0 : (Integer.parseInt(estadisJugador2.getAciertosCat7())
						* 100 / (Integer.parseInt(estadisJugador2.getAciertosCat7()) + Integer.parseInt(estadisJugador2.getFallosCat7())));
				TextView porcentaje7 = (TextView) findViewById(R.id.estadis_partida_jug2_porcentaje_cat_7);
				porcentaje7.setText(porcentaje7A + "%");

				// Opponent's overall rate, computed from the total fields and guarded by the
				// fourteen category strings exactly as for the local player.
				int totalA = estadisJugador2.getAciertosCat1().equals("0") && estadisJugador2.getFallosCat1().equals("0") && estadisJugador2.getAciertosCat2().equals("0")
						&& estadisJugador2.getFallosCat2().equals("0") && estadisJugador2.getAciertosCat3().equals("0") && estadisJugador2.getFallosCat3().equals("0")
						&& estadisJugador2.getAciertosCat4().equals("0") && estadisJugador2.getFallosCat4().equals("0") && estadisJugador2.getAciertosCat5().equals("0")
						&& estadisJugador2.getFallosCat5().equals("0") && estadisJugador2.getAciertosCat6().equals("0") && estadisJugador2.getFallosCat6().equals("0")
						&& estadisJugador2.getAciertosCat7().equals("0") && estadisJugador2.getFallosCat7().equals("0") ? 0 : (Integer.parseInt(estadisJugador2.getTotalAciertos()) * 100 / (Integer
						.parseInt(estadisJugador2.getTotalAciertos()) + Integer.parseInt(estadisJugador2.getTotalFallos())));
				TextView porcentajeTotal = (TextView) findViewById(R.id.estadis_partida_jug2_porcentaje_total);
				porcentajeTotal.setText(totalA + "%");

			}
		} catch (Exception e) {
			// do nothing
		}
	}

	/**
	 * super.onDestroy runs first, then the screen's root view is handed to
	 * Utilidades.unbindDrawables while the view hierarchy can still be found by id.
	 */
	@Override
	protected void onDestroy() {

		super.onDestroy();
		Utilidades.unbindDrawables(findViewById(R.id.pantalla_estadis_partida_actual));
		// System.gc only asks the virtual machine for a collection; it may run later or not at
		// all.
		System.gc();
	}
}
