/*
 * Robolectric tests that drive the tic-tac-toe and question-duel screens against the rival's side
 * of the same game. crearPartida sets a game up through action requests, and vista, ronda and
 * estadis read or change it from either player's side. The screen under test is opened with the
 * extras built by partida, and the test then waits for what it shows. Saved rounds in
 * JUG_TRES_RAYA and JUG_DUELO_PREG files, and stats files named "E" plus the id, are checked
 * through hayFichero. Each test signs in as a guest first, so comoYo() and usuarioGuardado() refer
 * to that user.
 */
package aul.irm.trivia2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import aul.irm.trivia2.chat.PantallaChat;

/**
 * J28 tres en raya, J29 duelo de preguntas, y en estos dos modos J27 (fin de partida y revancha),
 * J32 (anadir al rival como amigo) y el boton de chat.
 */
public class TresRayaDueloTest extends Escenario {

	/** Partida del modo ("3r" o "duelo_preg") que crea quien la crea y acepta el otro; empieza quien la crea. */
	private int crearPartida(String[] crea, String[] acepta, String modo) throws Exception {
		// Element 0 of each player array is used as that player's id, both in requests and when
		// compared with idUsuario in replies.
		assertTrue(comoRival(crea, "crear_partida_" + modo, new JSONObject().put("idJugador2", acepta[0]).put("idioma", "es"))
				.getBoolean("correcto"));
		// Assumes the new game is the first entry in the accepting player's pending list.
		int id = comoRival(acepta, "datos_principal", new JSONObject()).getJSONArray("listaJugadasPendientes")
				.getJSONObject(0).getInt("idPartida");
		assertTrue(comoRival(acepta, "aceptar_partida_" + modo, new JSONObject().put("idPartida", id)).getBoolean("correcto"));
		return id;
	}

	/** La partida como la abre la pantalla principal. */
	private Intent partida(Class<?> pantalla, int idPartida) {
		// The player id comes from the saved user, not from the crea/acepta arrays.
		// PARAM_NUM_PARTIDAS_MIAS is fixed at 1 for every screen these tests open.
		return new Intent(contexto(), pantalla).putExtra("ID_JUGADOR", usuarioGuardado()[0]).putExtra("ID_PARTIDA", idPartida)
				.putExtra("PARAM_NUM_PARTIDAS_MIAS", 1);
	}

	/**
	 * Reads the game state from the given player's side, so tuturno is that player's turn flag.
	 */
	private JSONObject vista(String[] jugador, String modo, int id) throws Exception {
		return comoRival(jugador, "info_partida_" + modo, new JSONObject().put("idPartida", id));
	}

	/**
	 * Plays a whole round without the UI: casilla is a 0-based box index (4 is casilla_5), and
	 * aciertos is the number of right answers reported.
	 */
	private void ronda(String[] jugador, String modo, int id, int casilla, int aciertos) throws Exception {
		assertTrue(comoRival(jugador, "mandar_ronda_" + modo, new JSONObject().put("idPartida", id).put("casilla", casilla)
				.put("aciertos", aciertos)).getBoolean("correcto"));
	}

	/** Aciertos y fallos de la categoria en las estadisticas de la partida del usuario de la app. */
	private String estadis(int id, int categoria) throws Exception {
		// Takes only the first stats entry. For 3 right and 2 wrong answers in category cat, the
		// result is "3/2".
		JSONObject e = comoRival(comoYo(), "obtener_estadis_partida", new JSONObject().put("idPartida", id))
				.getJSONArray("listaEstadisPartidaActual").getJSONObject(0);
		return e.getString("aciertosCat" + categoria) + "/" + e.getString("fallosCat" + categoria);
	}

	private boolean hayFichero(String nombre) {
		// Lists the app's private files in the test context, which is where the screens keep saved
		// rounds and stats.
		return Arrays.asList(contexto().fileList()).contains(nombre);
	}

	private int imagen(FragmentActivity a, int id) {
		// Compares resource ids rather than Drawable objects, using the id that Robolectric
		// records when the image is loaded.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** No se ha empezado ninguna ronda: ni pregunta ni espera de preguntas. */
	private void sinRonda(FragmentActivity a) {
		// Runs pending main-thread work first, so a round that was about to start would already be
		// visible.
		idle();
		assertNull(a.getSupportFragmentManager().findFragmentByTag("pregunta"));
		assertNull(a.getSupportFragmentManager().findFragmentByTag("cargando"));
	}

	/** Espera el dialogo de fin de partida con ese texto y da su tipo. */
	private int finDePartida(FragmentActivity a, String texto) {
		// The dialog's tipoMensaje argument is returned so callers can compare it. These tests
		// expect 11 for a lost or surrendered game and 10 for a won one.
		return esperarDialogo(a, texto).getArguments().getInt("tipoMensaje");
	}

	@Test
	public void tresRayaSeJuegaUnaCasilla() throws Exception {
		entrarComoInvitado();
		String[] rival = crearRival("Rival3r");
		int id = crearPartida(comoYo(), rival, "3r");
		PantallaTresRaya p = abrir(PantallaTresRaya.class, partida(PantallaTresRaya.class, id));
		esperar(() -> contiene(p.findViewById(R.id.nombre_jugador2), "Rival3r"));
		// The category of box 0 is read from the rival's view, so the check doesn't depend on what
		// the screen displays.
		int cat = vista(rival, "3r", id).getJSONArray("casillas3R").getJSONObject(0).getInt("categoria");
		assertEquals(R.drawable.bt_ico_tres_raya_todo, imagen(p, R.id.casilla_5));
		assertEquals(R.drawable.bt_ico_tres_raya_0, imagen(p, R.id.casilla_1_boton));

		// Five questions: the first three (i = 0..2) are right and the last two wrong, so the box
		// shows 3 and the stats "3/2".
		pulsar(p, R.id.casilla_1);
		for (int i = 0; i < 5; i++) {
			assertEquals(cat, categoriaDe(responderPregunta(p, i < 3)));
		}
		esperar(() -> contiene(p.findViewById(R.id.casilla_1_preg_acertadas), "3"));
		// After the round, the box's icon changes from bt_ico_tres_raya_0 to bt_ico_tres_raya_1.
		assertEquals(R.drawable.bt_ico_tres_raya_1, imagen(p, R.id.casilla_1_boton));
		JSONObject v = vista(rival, "3r", id);
		assertEquals(comoYo()[0], v.getJSONArray("casillas3R").getJSONObject(0).getString("idUsuario"));
		// Sending the round hands the turn to the rival.
		assertTrue(v.getBoolean("tuturno"));
		// Las estadisticas locales de la ronda (fichero E) se envian con ella y se borran.
		assertEquals("3/2", estadis(id, cat));
		assertFalse(hayFichero("E" + id));
		assertFalse(hayFichero("JUG_TRES_RAYA" + id));
	}

	@Test
	public void tresRayaSoloSeJuegaEnTuTurnoYEnCasillasQueSePuedenGanar() throws Exception {
		entrarComoInvitado();
		String[] yo = comoYo(), rival = crearRival("Rival3r");
		// The rival creates the game, so the rival moves first and tapping a box shows
		// le_toca_jugar without starting a round.
		int id = crearPartida(rival, yo, "3r");
		PantallaTresRaya p = abrir(PantallaTresRaya.class, partida(PantallaTresRaya.class, id));
		esperar(() -> contiene(p.findViewById(R.id.nombre_jugador2), "Rival3r"));
		pulsar(p, R.id.casilla_2);
		esperarDialogo(p, p.getString(R.string.le_toca_jugar));
		pulsarEnDialogo(p, R.id.bt_aceptar);
		sinRonda(p);

		// The rival takes box 0 with 5 hits, the user box 2 with 3, and the rival box 6 with 1. It
		// is then the user's turn again, and the reload button fetches this state.
		ronda(rival, "3r", id, 0, 5);
		ronda(yo, "3r", id, 2, 3);
		ronda(rival, "3r", id, 6, 1);
		pulsar(p, R.id.pant_tres_raya_reload);
		esperar(() -> contiene(p.findViewById(R.id.casilla_3_preg_acertadas), "3"));
		// Neither box can be won here: box 1 is the rival's with the full 5 hits, and box 3 is
		// already the user's. So neither tap starts a round.
		pulsar(p, R.id.casilla_1); // del rival con 5 aciertos
		pulsar(p, R.id.casilla_3); // mia
		sinRonda(p);

		// La casilla central pasa por las categorias: 1->6->2->4->5->3->7->1.
		int[] siguiente = { 0, 6, 4, 7, 5, 3, 2, 1 };
		pulsar(p, R.id.casilla_5);
		int cat = categoriaDe(responderPregunta(p, true));
		HashSet<Integer> vistas = new HashSet<Integer>(Arrays.asList(cat));
		// Each of the five right answers moves to the next category, so five distinct categories
		// must be seen. The box then records 5 hits and belongs to the user.
		for (int i = 1; i < 5; i++) {
			int otra = categoriaDe(responderPregunta(p, true));
			assertEquals(siguiente[cat], otra);
			vistas.add(cat = otra);
		}
		assertEquals(5, vistas.size());
		esperar(() -> contiene(p.findViewById(R.id.casilla_5_preg_acertadas), "5"));
		assertEquals(yo[0], vista(rival, "3r", id).getJSONArray("casillas3R").getJSONObject(4).getString("idUsuario"));
	}

	@Test
	public void tresRayaRondaDejadaAMitadSeReenviaAlVolver() throws Exception {
		entrarComoInvitado();
		String[] rival = crearRival("Rival3r");
		int id = crearPartida(comoYo(), rival, "3r");
		// Box 1 (casilla_2) is the one the user plays and leaves part-way.
		int cat = vista(rival, "3r", id).getJSONArray("casillas3R").getJSONObject(1).getInt("categoria");
		ActivityController<PantallaTresRaya> c = controlador(PantallaTresRaya.class, partida(PantallaTresRaya.class, id));
		PantallaTresRaya p = c.get();
		esperar(() -> contiene(p.findViewById(R.id.nombre_jugador2), "Rival3r"));
		pulsar(p, R.id.casilla_2);
		for (int i = 0; i < 3; i++) {
			responderPregunta(p, true);
		}
		// Pausing and stopping after three of five answers keeps the round in JUG_TRES_RAYA
		// without sending it, so the turn stays with the user.
		c.pause().stop();
		assertTrue(hayFichero("JUG_TRES_RAYA" + id));
		assertFalse(vista(rival, "3r", id).getBoolean("tuturno"));

		PantallaTresRaya otra = abrir(PantallaTresRaya.class, partida(PantallaTresRaya.class, id));
		// Opening the game again sends the saved round and deletes the file. Only the three
		// answered questions count, so the stats are "3/0".
		esperar(() -> !hayFichero("JUG_TRES_RAYA" + id) && contiene(otra.findViewById(R.id.casilla_2_preg_acertadas), "3"));
		JSONObject v = vista(rival, "3r", id);
		assertEquals(comoYo()[0], v.getJSONArray("casillas3R").getJSONObject(1).getString("idUsuario"));
		assertTrue(v.getBoolean("tuturno"));
		assertEquals("3/0", estadis(id, cat));
	}

	@Test
	public void dueloPregRondasYRondaDejadaAMitad() throws Exception {
		entrarComoInvitado();
		String[] rival = crearRival("RivalDuelo");
		int id = crearPartida(comoYo(), rival, "duelo_preg");
		int cat1 = vista(rival, "duelo_preg", id).getJSONArray("categoriasDuelo").getInt(0);
		ActivityController<PantallaDueloPreg> c = controlador(PantallaDueloPreg.class, partida(PantallaDueloPreg.class, id));
		PantallaDueloPreg p = c.get();
		esperar(() -> p.findViewById(R.id.bt_jugar).getVisibility() == View.VISIBLE);
		pulsar(p, R.id.bt_jugar);
		for (int i = 0; i < 5; i++) {
			// Four of five right (i = 0..3), all in the duel's first category; the stats are
			// therefore "4/1".
			assertEquals(cat1, categoriaDe(responderPregunta(p, i < 4)));
		}
		esperar(() -> contiene(p.findViewById(R.id.casilla_1_jug_1), "4"));
		// The rival has not played round 1 yet, so the rival's cell shows "-" and the play button
		// disappears until it is the user's turn again.
		assertTrue(contiene(p.findViewById(R.id.casilla_1_jug_2), "-"));
		assertTrue(contiene(p.findViewById(R.id.casilla_total_jug_1), "4"));
		assertEquals(View.GONE, p.findViewById(R.id.bt_jugar).getVisibility());
		assertEquals("4/1", estadis(id, cat1));

		// El rival juega la ronda 1 y, como la cerro el, empieza la 2; se vuelve a la partida.
		ronda(rival, "duelo_preg", id, 0, 2);
		ronda(rival, "duelo_preg", id, 0, 3);
		c.pause().stop();
		c = controlador(PantallaDueloPreg.class, partida(PantallaDueloPreg.class, id));
		PantallaDueloPreg q = c.get();
		esperar(() -> contiene(q.findViewById(R.id.casilla_1_jug_2), "2"));
		assertTrue(contiene(q.findViewById(R.id.casilla_2_jug_2), "-"));
		assertTrue(contiene(q.findViewById(R.id.casilla_total_jug_2), "2"));
		pulsar(q, R.id.bt_jugar);
		responderPregunta(q, true);
		responderPregunta(q, true);
		// Two answers and then leaving keeps round 2 in JUG_DUELO_PREG.
		c.pause().stop();
		assertTrue(hayFichero("JUG_DUELO_PREG" + id));

		PantallaDueloPreg otra = abrir(PantallaDueloPreg.class, partida(PantallaDueloPreg.class, id));
		// When the saved round is sent, the rival's round-2 score appears. Totals: user 4 + 2 = 6,
		// rival 2 + 3 = 5, and the game moves on to round 3.
		esperar(() -> !hayFichero("JUG_DUELO_PREG" + id) && contiene(otra.findViewById(R.id.casilla_2_jug_1), "2"));
		assertTrue(contiene(otra.findViewById(R.id.casilla_2_jug_2), "3"));
		assertTrue(contiene(otra.findViewById(R.id.casilla_total_jug_1), "6"));
		assertTrue(contiene(otra.findViewById(R.id.casilla_total_jug_2), "5"));
		assertEquals(3, vista(rival, "duelo_preg", id).getInt("ronda"));
	}

	@Test
	public void tresRayaFinDePartidaPerdidaRendidaYRevancha() throws Exception {
		entrarComoInvitado();
		String[] yo = comoYo(), rival = crearRival("Rival3r");
		int perdida = crearPartida(rival, yo, "3r");
		// The rival wins boxes 0, 1 and 2 in turn, and the user's two turns go to box 8 with no
		// hits. The game is over before the screen opens.
		for (int c = 0; c < 3; c++) {
			ronda(rival, "3r", perdida, c, 5);
			if (c < 2) {
				ronda(yo, "3r", perdida, 8, 0);
			}
		}
		PantallaTresRaya p = abrir(PantallaTresRaya.class, partida(PantallaTresRaya.class, perdida));
		assertEquals(11, finDePartida(p, p.getString(R.string.perdido)));

		int rendida = crearPartida(yo, rival, "3r");
		assertTrue(comoRival(yo, "terminar_partida_3r", new JSONObject().put("idPartida", rendida)).getBoolean("correcto"));
		PantallaTresRaya q = abrir(PantallaTresRaya.class, partida(PantallaTresRaya.class, rendida));
		// The surrender text is followed by the rematch offer with the rival's name. Accepting it
		// creates a new game and returns to PantallaPrincipal.
		assertEquals(11, finDePartida(q, q.getString(R.string.tu_rendido) + "\n" + q.getString(R.string.volver_jugar, "Rival3r")));
		pulsarEnDialogo(q, R.id.bt_aceptar);
		aceptarAviso(q, q.getString(R.string.creado_partida));
		seguir(q, PantallaPrincipal.class);
		JSONObject nueva = comoRival(rival, "datos_principal", new JSONObject()).getJSONArray("listaJugadasPendientes").getJSONObject(0);
		// The rematch reaches the rival as the first pending entry, with these modoJuego and
		// tipoPendiente values.
		assertEquals("2", nueva.getString("modoJuego"));
		assertEquals(2, nueva.getInt("tipoPendiente"));
	}

	@Test
	public void dueloPregFinDePartidaGanadaYRendida() throws Exception {
		entrarComoInvitado();
		String[] yo = comoYo(), rival = crearRival("RivalDuelo");
		int ganada = crearPartida(rival, yo, "duelo_preg");
		for (int i = 0; i < 8; i++) {
			// The turn flag decides who plays each of the 8 rounds, which works out to 4 each. At
			// 3 hits per user round, the user's total is 12 against the rival's 4.
			boolean mio = vista(yo, "duelo_preg", ganada).getBoolean("tuturno");
			ronda(mio ? yo : rival, "duelo_preg", ganada, 0, mio ? 3 : 1);
		}
		assertEquals(2, vista(yo, "duelo_preg", ganada).getInt("estado"));
		PantallaDueloPreg p = abrir(PantallaDueloPreg.class, partida(PantallaDueloPreg.class, ganada));
		assertEquals(10, finDePartida(p, p.getString(R.string.ganado)));
		assertTrue(contiene(p.findViewById(R.id.casilla_total_jug_1), "12"));

		int rendida = crearPartida(yo, rival, "duelo_preg");
		assertTrue(comoRival(yo, "terminar_partida_duelo_preg", new JSONObject().put("idPartida", rendida)).getBoolean("correcto"));
		PantallaDueloPreg q = abrir(PantallaDueloPreg.class, partida(PantallaDueloPreg.class, rendida));
		assertEquals(11, finDePartida(q, q.getString(R.string.tu_rendido)));
	}

	@Test
	public void anadirAlRivalComoAmigoYAbrirSuChat() throws Exception {
		entrarComoInvitado();
		String[] yo = comoYo();
		// Una partida que aun espera rival: no hay a quien anadir y el servidor lo rechaza.
		assertTrue(comoRival(yo, "crear_partida_aleatoria_3r", new JSONObject().put("idioma", "es")).getBoolean("correcto"));
		// The random game has no second player, so the add-friend request has no one to add and
		// the error_usuario notice is expected.
		int sinRival = comoRival(yo, "datos_principal", new JSONObject()).getJSONArray("listaJugadasPendientes")
				.getJSONObject(0).getInt("idPartida");
		String[] rival = crearRival("RivalAmigo");
		PantallaTresRaya p = abrir(PantallaTresRaya.class, partida(PantallaTresRaya.class, sinRival));
		pulsar(p, R.id.pant_tres_raya_add_amigo);
		esperarDialogo(p, p.getString(R.string.desea_aniadir_amigo));
		pulsarEnDialogo(p, R.id.bt_aceptar);
		aceptarAviso(p, p.getString(R.string.error_usuario));
		// Either no dialog is left, or the one left is not the success message.
		assertTrue(dialogo(p) == null || !contiene(dialogo(p).getDialog().getWindow().getDecorView(),
				p.getString(R.string.amigo_añadido_correctamente)));

		int duelo = crearPartida(yo, rival, "duelo_preg");
		PantallaDueloPreg q = abrir(PantallaDueloPreg.class, partida(PantallaDueloPreg.class, duelo));
		esperar(() -> contiene(q.findViewById(R.id.nombre_jugador2), "RivalAmigo"));
		pulsar(q, R.id.duelo_preg_add_amigo);
		pulsarEnDialogo(q, R.id.bt_aceptar);
		aceptarAviso(q, q.getString(R.string.amigo_añadido_correctamente));
		assertTrue(comoRival(yo, "listar_amigos_enemigos", new JSONObject()).getJSONArray("listaAmigosEncontrados")
				.toString().contains("RivalAmigo"));
		pulsar(q, R.id.duelo_preg_chat);
		// The chat screen receives the rival's id in ID_JUGADOR_2; the same check is done from the
		// tic-tac-toe screen below.
		assertEquals(rival[0], seguir(q, PantallaChat.class).getIntent().getStringExtra("ID_JUGADOR_2"));

		int tresRaya = crearPartida(yo, rival, "3r");
		PantallaTresRaya r = abrir(PantallaTresRaya.class, partida(PantallaTresRaya.class, tresRaya));
		esperar(() -> contiene(r.findViewById(R.id.nombre_jugador2), "RivalAmigo"));
		pulsar(r, R.id.pant_tres_raya_chat);
		assertEquals(rival[0], seguir(r, PantallaChat.class).getIntent().getStringExtra("ID_JUGADOR_2"));
	}
}
