/*
 * Robolectric tests of the main screen (PantallaPrincipal) and what can be done from its four
 * lists: your turn, their turn, waiting for confirmation, and finished. Each test first sets up
 * games on the test server by acting as rivals through comoRival. It then opens the screen, waits
 * for the lists to fill, and checks rows, dialogs and the next activity started. Private helpers
 * find views by id, look for a shown dialog by its text, and send swipe gestures. Most checks
 * depend on the order of server calls, because games get the ids 1, 2, 3… in the order they are
 * created.
 */
package aul.irm.trivia2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import aul.irm.trivia2.utils.Constantes;
import aul.irm.trivia2.utils.CypherClave;
import aul.irm.trivia2.utils.Cypher;
import aul.irm.trivia2.utils.FicheroCanceladas;

import com.sun.net.httpserver.HttpServer;

/** J9-J16: las listas de la pantalla principal y lo que se hace desde ellas. */
public class PrincipalTest extends Escenario {


	/**
	 * Reads the same "triviados" preferences file the app writes, so the tests can check the
	 * token, the tutorial flag and the promotion counter directly.
	 */
	private SharedPreferences prefs() {
		return contexto().getSharedPreferences("triviados", Context.MODE_PRIVATE);
	}

	private static LinearLayout lista(Activity p, int id) {
		return (LinearLayout) p.findViewById(id);
	}

	private static int filas(Activity p, int id) {
		return lista(p, id).getChildCount();
	}

	private static boolean visible(Activity p, int id) {
		return p.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Ana (la unica otra) empieza partidas con la app en los modos dados; le toca a ella. */
	private String[] anaEmpieza(String... acciones) throws Exception {
		// ana[0] is used as her player id in requests, and the whole array is her identity for
		// comoRival. Each action creates one game, so the games get consecutive ids in the order
		// given.
		String[] ana = crearRival("Ana");
		for (String a : acciones) {
			comoRival(ana, a, new JSONObject().put("idioma", "es"));
		}
		return ana;
	}

	/** La principal abierta de nuevo, con sus listas cargadas. */
	private PantallaPrincipal recargada() {
		PantallaPrincipal p = abrir(PantallaPrincipal.class);
		// The "your turn" section only becomes visible once the lists have been loaded, so waiting
		// for it means the rows can be read.
		esperar(() -> visible(p, R.id.listado_tu_turno));
		return p;
	}

	/** El dialogo mostrado con ese texto (puede haber otro, el de "cargando", a la vez). */
	private static DialogFragment conTexto(FragmentActivity a, String texto) {
		// Looks for the dialog by its visible text rather than by fragment tag, because the
		// "loading" dialog can be showing at the same time. Returns null when no showing dialog
		// contains the text.
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
					&& ((DialogFragment) f).getDialog().isShowing()
					&& contiene(((DialogFragment) f).getDialog().getWindow().getDecorView(), texto)) {
				return (DialogFragment) f;
			}
		}
		return null;
	}

	/** Espera al dialogo con ese texto y pulsa su boton de aceptar. */
	private void aceptarDialogo(FragmentActivity a, String texto) {
		esperar(() -> conTexto(a, texto) != null);
		// performClick returns true only if a click listener ran, so the assertion also proves the
		// accept button is wired up. idle() lets any posted work from the click finish.
		assertTrue(conTexto(a, texto).getDialog().findViewById(R.id.bt_aceptar).performClick());
		idle();
	}

	private void pulsarEn(View fila, int id) {
		assertTrue(fila.findViewById(id).performClick());
		idle();
	}

	private Intent siguiente(Activity a) {
		// getNextStartedActivity removes the intent from the shadow's queue, so each call checks
		// the next activity started after the one checked before.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull(i);
		return i;
	}

	private static int imagen(View fila, int id) {
		// The drawable's creating resource id tells which image the row shows, for example
		// oponente_rosa once the pink star has been won.
		return shadowOf(((ImageView) fila.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void lasCuatroListasConSusFilas() throws Exception {
		// Signs in as a guest; with no games, only "your turn" with its start-a-game button is
		// shown.
		PantallaPrincipal p = entrarComoInvitado();
		// sin partidas: solo "te toca" con el boton de empezar una
		PantallaPrincipal primera = p;
		esperar(() -> visible(primera, R.id.empezar_nuevo_juego));
		assertFalse(visible(p, R.id.listado_su_turno) || visible(p, R.id.listado_por_empezar)
				|| visible(p, R.id.listado_terminadas));
		String yo = usuarioGuardado()[0];
		// tablero: Ana gana la estrella rosa y falla: te toca
		String[] ana = anaEmpieza("partida_aleatoria", "partida_aleatoria", "crear_partida_aleatoria_duelo_preg");
		// Game 1 (board): Ana hits square 3 in category 2 and wins its star, then misses square 4,
		// which gives the turn to the app. Game 2 is surrendered, so it goes to the finished list.
		comoRival(ana, "toma_jugada", new JSONObject().put("idPartida", 1).put("casilla", 3).put("categoria", 2)
				.put("acertada", 1).put("estrellita", 1));
		comoRival(ana, "toma_jugada", new JSONObject().put("idPartida", 1).put("casilla", 4).put("categoria", 1));
		comoRival(ana, "terminar_partida", new JSONObject().put("idPartida", 2));
		// duelo: Ana hace 1 en la ronda 1, la app 3 en la 1 y 2 en la 2: le toca a Ana
		String[] app = { yo, prefs().getString("token", "") };
		// app is the app's own credentials, so comoRival can play its rounds. The order matters:
		// Ana's round 1 goes first, then the app's rounds 1 and 2, which leaves the turn with Ana.
		for (Object[] ronda : new Object[][] { { ana, 1 }, { app, 3 }, { app, 2 } }) {
			comoRival((String[]) ronda[0], "mandar_ronda_duelo_preg", new JSONObject().put("idPartida", 3)
					.put("aciertos", ronda[1]));
		}
		// This invitation is the fourth game and lands in the list waiting for confirmation.
		comoRival(ana, "partida_usuario", new JSONObject().put("idJugador2", yo).put("idioma", "es").put("modoJuego", "1"));
		// multijugador de Bea con la app y Ana; Bea gana la azul y le sigue tocando
		String[] bea = crearRival("Bea");
		// Bea's multiplayer game is number 5. After her correct answer on the star it is still her
		// turn, so it is listed under their turn.
		comoRival(bea, "partida_multijugador", new JSONObject().put("idioma", "es")
				.put("listaJugadores", new JSONArray().put(yo).put(ana[0])));
		comoRival(bea, "toma_jugada", new JSONObject().put("idPartida", 5).put("casilla", 5).put("categoria", 1)
				.put("acertada", 1).put("estrellita", 1));

		// After reloading, the start button is hidden because there are games.
		p = recargada();
		assertFalse(visible(p, R.id.empezar_nuevo_juego));
		// Board game 1 is the only row under "your turn". The reminder bell is hidden there
		// because you cannot remind a rival when it is your own turn.
		View mia = lista(p, R.id.lista_datos_te_toca_jugar).getChildAt(0);
		assertTrue(contiene(mia, "Ana"));
		assertEquals(R.drawable.oponente_rosa, imagen(mia, R.id.petalo_rosa));
		assertEquals(View.GONE, mia.findViewById(R.id.campana).getVisibility());

		// The two rows are duel 3 and multiplayer 5. Rows are found by their tag, which is the
		// game id as a string.
		assertEquals(2, filas(p, R.id.lista_datos_le_toca_jugar));
		// Each row of the multiplayer game lists the other players only (Bea then Ana), not the
		// app, and the bell shows because it is someone else's turn.
		View multi = lista(p, R.id.lista_datos_le_toca_jugar).findViewWithTag("5");
		LinearLayout jugadores = (LinearLayout) multi.findViewById(R.id.lista_estrellitas_multi);
		assertEquals(2, jugadores.getChildCount());
		assertTrue(contiene(jugadores.getChildAt(0), "Bea") && contiene(jugadores.getChildAt(1), "Ana"));
		assertEquals(R.drawable.oponente_azul, imagen(jugadores.getChildAt(0), R.id.petalo_azul));
		assertEquals(View.VISIBLE, multi.findViewById(R.id.campana).getVisibility());
		// marcador del duelo: las rondas cerradas de los dos y la actual solo la propia
		View duelo = lista(p, R.id.lista_datos_le_toca_jugar).findViewWithTag("3");
		// The app's 3 + 2 = 5 counts its current round as well, while Ana's side counts only her
		// closed round 1, which gives "5 - 1".
		assertEquals("5 - 1", ((TextView) duelo.findViewById(R.id.puntos)).getText().toString());

		assertEquals(1, filas(p, R.id.lista_datos_pendientes_confirmar));
		assertTrue(contiene(lista(p, R.id.lista_datos_pendientes_confirmar), "Confirmar partida Ana"));
		assertEquals(1, filas(p, R.id.lista_datos_terminadas));
		assertTrue(contiene(lista(p, R.id.lista_datos_terminadas), "Ana"));
	}

	@Test
	public void cargaFallidaYDeslizarParaRecargar() throws Exception {
		entrarComoInvitado();
		anaEmpieza("partida_aleatoria");
		// un servidor que responde con un error
		HttpServer roto = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The body is encrypted with Cypher and hex-encoded, the form the app decodes, so the app
		// reads it as a normal reply with correcto false.
		byte[] b = Cypher.bytesToHex(new Cypher().encrypt("{\"correcto\":false,\"mensaje\":\"error_sin_datos\"}"))
				.getBytes(StandardCharsets.UTF_8);
		// A status of 200 with an explicit length is sent, so the failure comes from the JSON
		// content and not from HTTP.
		roto.createContext("/", ex -> {
			ex.sendResponseHeaders(200, b.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(b);
			}
		});
		roto.start();
		try {
			// Port 0 at create time gave a free port. The real port is read back here to point the
			// app at the broken server.
			System.setProperty("trivia2.servidor", "http://127.0.0.1:" + roto.getAddress().getPort() + "/");
			PantallaPrincipal p = abrir(PantallaPrincipal.class);
			aceptarDialogo(p, "No se han recibido datos");
			assertTrue(visible(p, R.id.refrescar_pantalla));
			assertFalse(visible(p, R.id.listado_su_turno));

			// Pointing back to the working server before the swipe means the reload made by the
			// gesture succeeds.
			System.setProperty("trivia2.servidor", servidor.getUrl());
			deslizarHaciaAbajo(p.findViewById(R.id.scroll_principal));
			// The one row is Ana's game from anaEmpieza, which is her turn; seeing it proves the
			// pull-to-refresh reload ran.
			esperar(() -> filas(p, R.id.lista_datos_le_toca_jugar) == 1);
			assertFalse(visible(p, R.id.refrescar_pantalla));
		} finally {
			// stop(0) closes the server without waiting, and it runs even when an assertion fails.
			roto.stop(0);
		}
	}

	/**
	 * A downward drag on the same x: DOWN at y=50, then MOVE events at y = 60, 90 … 600 (19
	 * events), then UP at 600. The event time grows with y, so the gesture lasts 700 ms.
	 */
	private void deslizarHaciaAbajo(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int y = 60; y <= 600; y += 30) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
		idle();
	}

	@Test
	public void abrirUnaPartidaSegunSuModoConElTutorialLaPrimeraVez() throws Exception {
		entrarComoInvitado();
		// The games get ids 1, 2, 3 in the same order as modes 1, 2, 3. So the loop index is both
		// the row tag and the expected tutorial mode.
		anaEmpieza("partida_aleatoria", "crear_partida_aleatoria_3r", "crear_partida_aleatoria_duelo_preg");
		PantallaPrincipal p = recargada();
		esperar(() -> filas(p, R.id.lista_datos_le_toca_jugar) == 3);
		Class<?>[] pantallas = { PantallaTablero.class, PantallaTresRaya.class, PantallaDueloPreg.class };
		// The first tap on each mode opens its tutorial. One tap on the tutorial opens the game. A
		// second tap on the row skips the tutorial, so the tutorial is remembered per mode.
		for (int id = 1; id <= 3; id++) {
			View fila = lista(p, R.id.lista_datos_le_toca_jugar).findViewWithTag(String.valueOf(id));
			assertTrue(fila.performClick());
			Intent tuto = siguiente(p);
			assertEquals(PantallaTutorialModosJuego.class.getName(), tuto.getComponent().getClassName());
			assertEquals(String.valueOf(id), tuto.getStringExtra("PARAM_MODO_TUTORIAL"));
			// el tutorial, con un toque, lleva a la partida
			PantallaTutorialModosJuego t = abrir(PantallaTutorialModosJuego.class, tuto);
			pulsar(t, R.id.tutorial);
			Intent juego = siguiente(t);
			assertEquals(pantallas[id - 1].getName(), juego.getComponent().getClassName());
			assertEquals(id, juego.getIntExtra("ID_PARTIDA", 0));
			// la segunda vez, directa a la partida
			assertTrue(fila.performClick());
			// The intent queue was emptied by the earlier siguiente calls, so this is the intent
			// from the second tap.
			juego = siguiente(p);
			assertEquals(pantallas[id - 1].getName(), juego.getComponent().getClassName());
			assertEquals(id, juego.getIntExtra("ID_PARTIDA", 0));
			Activity a = abrir(pantallas[id - 1].asSubclass(Activity.class), juego);
			esperar(() -> contiene(a.getWindow().getDecorView(), "Ana"));
		}
	}

	@Test
	public void aceptarInvitacionesDeCadaModo() throws Exception {
		entrarComoInvitado();
		String yo = usuarioGuardado()[0];
		String[] ana = crearRival("Ana");
		// One invitation per mode, all addressed to the app.
		for (String accion : new String[] { "partida_usuario", "crear_partida_3r", "crear_partida_duelo_preg" }) {
			comoRival(ana, accion, new JSONObject().put("idJugador2", yo).put("idioma", "es"));
		}
		PantallaPrincipal p = recargada();
		assertEquals(3, filas(p, R.id.lista_datos_pendientes_confirmar));
		// The first row is always accepted, because accepting removes it from the list. quedan
		// copies n because the lambda needs a variable that is effectively final. With 3 rows,
		// "your turn" is expected to grow to 1, 2 and then 3.
		for (int n = 2; n >= 0; n--) {
			assertTrue(lista(p, R.id.lista_datos_pendientes_confirmar).getChildAt(0).performClick());
			aceptarDialogo(p, "¿Quieres jugar una partida con Ana?");
			int quedan = n;
			esperar(() -> filas(p, R.id.lista_datos_le_toca_jugar) == 3 - quedan);
		}
		assertFalse(visible(p, R.id.listado_por_empezar));
		// empieza quien invito: las tres en su lista de "te toca"
		assertEquals(3, comoRival(ana, "datos_principal", new JSONObject()).getJSONArray("listaJugadasMias").length());
	}

	@Test
	public void abandonarConElLimiteDiario() throws Exception {
		entrarComoInvitado();
		String[] ana = anaEmpieza("crear_partida_aleatoria_3r", "crear_partida_aleatoria_duelo_preg");
		PantallaPrincipal p = recargada();
		esperar(() -> filas(p, R.id.lista_datos_le_toca_jugar) == 2);
		// lejos del limite: la pregunta de siempre; se abandona y Ana gana
		pulsarEn(lista(p, R.id.lista_datos_le_toca_jugar).getChildAt(0), R.id.borrar);
		// With a low abandon count the usual question is shown. Abandoning ends the game with
		// estado 3 and Ana as the winner.
		aceptarDialogo(p, "¿Seguro que quieres abandonar la partida?");
		esperar(() -> filas(p, R.id.lista_datos_terminadas) == 1);
		// Each abandon adds one to the count that FicheroCanceladas keeps for the day.
		assertEquals(1, FicheroCanceladas.getNum(p));
		JSONObject terminada = comoRival(ana, "datos_principal", new JSONObject()).getJSONArray("listaJugadasTerminadas")
				.getJSONObject(0);
		assertEquals(3, terminada.getInt("estado"));
		assertEquals(ana[0], terminada.getString("ganador"));
		// cerca del limite: aviso
		FicheroCanceladas.insertar(4, p);
		// After insertar(4) the count is near the limit, so the warning text replaces the plain
		// question, and the game is still abandoned.
		pulsarEn(lista(p, R.id.lista_datos_le_toca_jugar).getChildAt(0), R.id.borrar);
		aceptarDialogo(p, "Has abandonado muchas partidas en poco tiempo.");
		esperar(() -> filas(p, R.id.lista_datos_terminadas) == 2);
		// pasado el limite no deja empezar otra
		shadowOf(p).clearNextStartedActivities();
		// The queue is cleared first, so the null check below only covers this press. Over the
		// limit, the new-game button shows the wait dialog and starts nothing.
		pulsar(p, R.id.btn_nueva_partida);
		assertNotNull(conTexto(p, "Espera un poco antes de empezar otra."));
		assertNull(shadowOf(p).getNextStartedActivity());
		// lo de otro dia no cuenta
		try (OutputStream out = contexto().openFileOutput("CANCEL", Context.MODE_PRIVATE)) {
			// Overwrites the app's CANCEL file with a record for another day holding 9 abandons,
			// encrypted with CypherClave and hex-encoded. MODE_PRIVATE replaces the old content.
			out.write(CypherClave.bytesToHex(new CypherClave().encrypt("20000101" + Constantes.SEPARADOR_FICHERO + 9))
					.getBytes(StandardCharsets.UTF_8));
		}
		// A count from another day does not apply, so the new-game screen opens.
		pulsar(p, R.id.btn_nueva_partida);
		assertEquals(PantallaNuevaPartida.class.getName(), siguiente(p).getComponent().getClassName());
	}

	@Test
	public void eliminarUnaTerminadaYTodas() throws Exception {
		entrarComoInvitado();
		String[] ana = anaEmpieza("partida_aleatoria", "crear_partida_aleatoria_3r", "crear_partida_aleatoria_duelo_preg");
		for (int id = 1; id <= 3; id++) {
			comoRival(ana, "terminar_partida", new JSONObject().put("idPartida", id));
		}
		PantallaPrincipal p = recargada();
		esperar(() -> filas(p, R.id.lista_datos_terminadas) == 3);
		// The finished rows are tagged by game id, so game 2 can be removed from the middle.
		pulsarEn(lista(p, R.id.lista_datos_terminadas).findViewWithTag("2"), R.id.borrar);
		aceptarDialogo(p, "¿Quieres eliminar esta partida de la lista?");
		esperar(() -> filas(p, R.id.lista_datos_terminadas) == 2);
		assertNull(lista(p, R.id.lista_datos_terminadas).findViewWithTag("2"));

		// Deleting all takes two dialogs: the confirmation, then the "deleted" notice.
		pulsar(p, R.id.borrar_todas_partidas);
		aceptarDialogo(p, "¿Quieres eliminar todas las partidas terminadas?");
		aceptarDialogo(p, "Partidas eliminadas.");
		// la recarga oculta la seccion al pedir; las filas solo se quitan con la respuesta
		esperar(() -> filas(p, R.id.lista_datos_terminadas) == 0 && !visible(p, R.id.listado_terminadas));
		// Ana las sigue viendo
		assertEquals(3, comoRival(ana, "datos_principal", new JSONObject()).getJSONArray("listaJugadasTerminadas").length());
	}

	@Test
	public void recordarAlRival() throws Exception {
		entrarComoInvitado();
		anaEmpieza("crear_partida_aleatoria_3r");
		PantallaPrincipal p = recargada();
		esperar(() -> filas(p, R.id.lista_datos_le_toca_jugar) == 1);
		// The bell on a row from "their turn" sends the reminder, and success is confirmed by a
		// dialog.
		pulsarEn(lista(p, R.id.lista_datos_le_toca_jugar).getChildAt(0), R.id.campana);
		esperar(() -> conTexto(p, "Le hemos recordado a tu rival que le toca jugar.") != null);
	}

	@Test
	public void tutorialDeLaPrimeraVez() {
		PantallaPrincipal p = entrarComoInvitado();
		// The first guest sign-in always starts the tutorial.
		PantallaTutorial t = seguir(p, PantallaTutorial.class);
		View hoja = t.findViewById(R.id.tutorial);
		// Swiping right (from 100 to 300) means going back; on the first page it stays put. Two
		// swipes left reach the end.
		deslizar(hoja, 100, 300); // hacia atras en la primera: sigue en ella
		deslizar(hoja, 300, 100);
		assertFalse(t.isFinishing());
		assertEquals(0, prefs().getInt("colores_interfaz", 0));
		// Finishing the tutorial stores colores_interfaz = 1, which stops it from showing again.
		deslizar(hoja, 300, 100);
		assertTrue(t.isFinishing());
		assertEquals(1, prefs().getInt("colores_interfaz", 0));
		// ya no vuelve a salir
		PantallaPrincipal otra = recargada();
		// A freshly opened main screen starts no activity, so the tutorial is not shown again.
		assertNull(shadowOf(otra).getNextStartedActivity());
	}

	/**
	 * A swipe with only DOWN and UP at y=200, 100 ms apart; its direction comes from desde versus
	 * hasta.
	 */
	private void deslizar(View v, float desde, float hasta) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, desde, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, hasta, 200, 0));
		idle();
	}

	@Test
	public void promocionDesdeLaOctavaVez() {
		// The sign-in counts as visit 1.
		entrarComoInvitado(); // primera vez
		ActivityController<PantallaPrincipal> c = controlador(PantallaPrincipal.class,
				new Intent(contexto(), PantallaPrincipal.class));
		PantallaPrincipal p = c.get();
		// Each pause/resume counts as another visit. Visits 2 to 7 show no promotion, and the
		// resume after visit 7 makes visit 8, which shows it.
		for (int vez = 2; vez < 8; vez++) {
			idle();
			assertNull(publi(p));
			c.pause().resume();
		}
		// Visit 8: the promotion dialog (tag "publi") is expected now.
		idle();
		// "luego": otra vez dentro de siete
		pulsarPubli(p, R.id.bt_mas_tarde);
		// The default of 9 means a missing key can pass neither as 0 nor as -1. "Later" resets the
		// counter to 0.
		assertEquals(0, prefs().getInt("MOSTRAR_PUBLI_COLOCATRIS", 9));
		// "no": nunca mas
		prefs().edit().putInt("MOSTRAR_PUBLI_COLOCATRIS", 7).commit();
		// Storing 7 and then resuming brings the counter to the visit that shows the promotion
		// again.
		c.pause().resume();
		idle();
		pulsarPubli(p, R.id.bt_cancelar);
		// "No" stores -1, and later resumes show nothing.
		assertEquals(-1, prefs().getInt("MOSTRAR_PUBLI_COLOCATRIS", 9));
		c.pause().resume();
		idle();
		assertNull(publi(p));
		// "ver": nunca mas y abre la tienda
		prefs().edit().putInt("MOSTRAR_PUBLI_COLOCATRIS", 7).commit();
		c.pause().resume();
		idle();
		// Cleared so that siguiente below returns the store intent, not an older one.
		shadowOf(p).clearNextStartedActivities();
		pulsarPubli(p, R.id.bt_aceptar);
		assertEquals(-1, prefs().getInt("MOSTRAR_PUBLI_COLOCATRIS", 9));
		Intent tienda = siguiente(p);
		assertEquals(Intent.ACTION_VIEW, tienda.getAction());
		// "See" also stores -1 and opens the store page with ACTION_VIEW.
		assertTrue(tienda.getDataString().contains("play.google.com"));
	}

	private DialogFragment publi(PantallaPrincipal p) {
		// A dialog counts only while it is added and showing; a stored fragment that is dismissed
		// or has no dialog yields null.
		DialogFragment d = (DialogFragment) p.getSupportFragmentManager().findFragmentByTag("publi");
		return d != null && d.getDialog() != null && d.getDialog().isShowing() ? d : null;
	}

	private void pulsarPubli(PantallaPrincipal p, int boton) {
		// After the button is clicked, the dialog must be gone.
		DialogFragment d = publi(p);
		assertNotNull("no hay promocion", d);
		assertTrue(d.getDialog().findViewById(boton).performClick());
		idle();
		assertNull(publi(p));
	}
}
