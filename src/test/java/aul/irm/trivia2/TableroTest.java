/*
 * Robolectric tests of the board game in PantallaTablero, for two players and for several. The app
 * is driven through its screen while the other players act through comoRival on the test server.
 * Because the die is random, tiradaGuardada stores a throw with FicheroTiradas and reloads, so the
 * board offers a known pair of squares. responder answers the shown question right or wrong, using
 * the correct index the question carries. Dialogs are found by their fragment tag, and comeback
 * after a lost connection is simulated by removing the active network and restoring it. Server
 * views through info_partida check turn, stars and challenges after each step.
 */
package aul.irm.trivia2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import aul.irm.trivia2.beans.juego.Jugada;
import aul.irm.trivia2.chat.Chateo;
import aul.irm.trivia2.dialogos.TrivialEstrellitasMulti;
import aul.irm.trivia2.utils.FicheroPeticiones;
import aul.irm.trivia2.utils.FicheroPreguntas;
import aul.irm.trivia2.utils.FicheroTiradas;

/**
 * El tablero (PantallaTablero + ChatGeneral) a dos y multijugador: J23 tiradas, preguntas y
 * estrellitas, J24 retos, J25 ronda final, J26 paso sin enviar, J27 fin de partida, J31
 * estadisticas de la partida y J32 el rival como amigo. La tirada del dado es al azar: donde la
 * prueba necesita una casilla concreta usa una tirada guardada (FicheroTiradas), la que la app
 * guarda al tirar y vuelve a usar al volver a la pantalla.
 */
public class TableroTest extends Escenario {

	/** Partida de tablero que crea quien con el otro, que la acepta: empieza quien. */
	private int partida(String[] quien, String[] otro) throws Exception {
		// The inviter is the one who starts once the other accepts.
		assertTrue(comoRival(quien, "partida_usuario", new JSONObject().put("idJugador2", otro[0]).put("idioma", "es"))
				.getBoolean("correcto"));
		// Takes the first pending game of the invited player, which here is the invitation just
		// sent.
		int id = comoRival(otro, "datos_principal", new JSONObject()).getJSONArray("listaJugadasPendientes")
				.getJSONObject(0).getInt("idPartida");
		assertTrue(comoRival(otro, "aceptar_partida", new JSONObject().put("idPartida", id)).getBoolean("correcto"));
		return id;
	}

	/** Jugada mandada por el movil de ese jugador. */
	private void jugada(String[] j, int id, int casilla, int cat, int estrellita, int acertada) throws Exception {
		comoRival(j, "toma_jugada", new JSONObject().put("idPartida", id).put("casilla", casilla).put("categoria", cat)
				.put("estrellita", estrellita).put("acertada", acertada));
	}

	/** El rival gana la estrellita de Deportes (casilla 8) y falla en la 9: me toca. */
	private void rivalConDeportes(String[] rival, int id) throws Exception {
		// Square 8 holds the Sports star (category 6). The miss on square 9 passes the turn and
		// leaves the rival's piece on 9.
		jugada(rival, id, 8, 6, 1, 1);
		jugada(rival, id, 9, 1, 0, 0);
	}

	private JSONObject vista(String[] jugador, int id) throws Exception {
		return comoRival(jugador, "info_partida", new JSONObject().put("idPartida", id));
	}

	private int estrella(String[] jugador, int id, int cat) throws Exception {
		// estrellitas is indexed from 0, so category 6 is at index 5.
		return vista(jugador, id).getJSONArray("estrellitas").getInt(cat - 1);
	}

	private void turnoDe(String[] jugador, int id) {
		// info_partida is called inside a lambda that cannot throw checked exceptions, so failures
		// are rethrown unchecked.
		esperar(() -> {
			try {
				return vista(jugador, id).getBoolean("tuturno");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	private JSONObject respuestas(String clave, Object valor, int aciertos) throws Exception {
		JSONArray r = new JSONArray();
		// Always 7 answers: the first `aciertos` are "1" and the rest "0". For example, 3 gives
		// 1,1,1,0,0,0,0.
		for (int i = 0; i < 7; i++) {
			r.put(i < aciertos ? "1" : "0");
		}
		return new JSONObject().put(clave, valor).put("respuestas", r);
	}

	/** Abre la principal y en ella la primera partida de la lista dada (el tutorial del modo, J10, ya visto). */
	private PantallaTablero abrirTablero(int lista) {
		// With the board tutorial marked as seen, the first tap on a row opens the board directly
		// and not the tutorial.
		contexto().getSharedPreferences("triviados", 0).edit().putBoolean("TUTORIAL_TABLERO", true).commit();
		PantallaPrincipal p = abrir(PantallaPrincipal.class);
		ViewGroup filas = p.findViewById(lista);
		esperar(() -> filas.getChildCount() > 0);
		assertTrue(filas.getChildAt(0).performClick());
		return seguir(p, PantallaTablero.class);
	}

	/** Tirada guardada en esa casilla y recargar (info_partida): el tablero la usa y ofrece las dos casillas. */
	private void tiradaGuardada(PantallaTablero t, int idPartida, int casilla, int tirada) throws Exception {
		// The throw is stored for the app's own user and game. The reload below makes the board
		// read it back and show the two options.
		Jugada j = new Jugada();
		j.setIdUsuario(comoYo()[0]);
		j.setIdPartida(idPartida);
		j.setCasilla(casilla);
		j.setTirada(tirada);
		FicheroTiradas.insertarTirada(j, t);
		pulsar(t, R.id.pant_tab_reload);
		esperar(() -> visible(t, R.id.pant_tabl_opcion_1));
	}

	/** Con la tirada guardada va a la opcion 1 (adelante) o 2 (atras) y responde bien o mal. */
	private void mover(PantallaTablero t, int id, int desde, int tirada, int opcion, boolean bien) throws Exception {
		tiradaGuardada(t, id, desde, tirada);
		// Option 1 goes to the forward square and option 2 to the backward one.
		pulsar(t, opcion == 1 ? R.id.pant_tabl_opcion_1 : R.id.pant_tabl_opcion_2);
		responder(t, bien);
	}

	/** Desde la salida a la 5 y a la 8, estrellita de Deportes ganada (con el servidor al dia). */
	private void ganarDeportes(PantallaTablero t, int id) throws Exception {
		// From the start, 0 + 5 reaches 5 (History, answered right). Then 5 + 3 reaches square 8,
		// the Sports star, which gives the star dialog.
		mover(t, id, 0, 5, 1, true);
		mover(t, id, 5, 3, 1, true);
		pulsarDialogo(t, "correcto", t.getString(R.string.has_conseguido_estrellita), R.id.bt_aceptar);
		// Waits for the request that records the star to finish before the next step.
		hastaRespuesta(t);
	}

	/** Reto en la 38 (salida, 44, 38) con las 7 bien; el rival lo pierde despues con 0. */
	private void retoGanado(PantallaTablero t, String[] rival, int id) throws Exception {
		// Starting at 0, going back 5 reaches 44. From 44, going back 6 reaches 38, the challenge
		// square, whose option label becomes a_por_el_reto.
		mover(t, id, 0, 5, 2, true);
		tiradaGuardada(t, id, 44, 6);
		assertEquals(t.getString(R.string.a_por_el_reto), texto(t, R.id.pant_tabl_opcion_2));
		pulsar(t, R.id.pant_tabl_opcion_2);
		for (int i = 0; i < 7; i++) {
			responder(t, true);
		}
		pulsarDialogo(t, "fin_reto", t.getString(R.string.espera_reto), R.id.bt_aceptar);
		// The challenge id comes from the rival's view of the game; the rival then fetches the 7
		// questions and answers all of them wrong.
		String idReto = vista(rival, id).getString("idReto");
		assertEquals(7, comoRival(rival, "dame_preguntas_reto", new JSONObject().put("idReto", idReto))
				.getJSONArray("preguntas").length());
		comoRival(rival, "toma_respuestas_reto", respuestas("idReto", idReto, 0));
	}

	private DialogFragment mostrado(FragmentActivity a, String tag) {
		Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
		// Matches by tag only while the fragment is added and its dialog is showing; anything else
		// yields null.
		return f instanceof DialogFragment && f.isAdded() && ((DialogFragment) f).getDialog() != null
				&& ((DialogFragment) f).getDialog().isShowing() ? (DialogFragment) f : null;
	}

	/** Espera a que se cierre el dialogo de espera de la peticion. */
	private void hastaRespuesta(FragmentActivity a) {
		esperar(() -> mostrado(a, "cargando") == null);
	}

	/** Espera la pregunta, pulsa la respuesta buena (la trae la pregunta) o otra, y deja pasar la pausa. */
	private void responder(FragmentActivity a, boolean bien) {
		DialogFragment[] c = new DialogFragment[1];
		esperar(() -> (c[0] = mostrado(a, "pregunta")) instanceof Chateo);
		// "b6" holds the right answer as 1-4. A wrong pick uses correcta % 4 + 1, which always
		// differs from it: 4 maps to 1 and 1 maps to 2.
		int correcta = c[0].getArguments().getInt("b6");
		int[] ids = { R.id.bRes1, R.id.bRes2, R.id.bRes3, R.id.bRes4 };
		assertTrue(c[0].getDialog().findViewById(ids[(bien ? correcta : correcta % 4 + 1) - 1]).performClick());
		// Moves the main looper 1.6 s ahead so the pause after an answer ends before the next
		// step.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
	}

	/** Responde sin conexion: el envio no sale, se acepta su aviso y vuelve la conexion (luego se ofrece reenviarlo). */
	private void responderSinConexion(PantallaTablero t, boolean bien) {
		// The current network is kept so it can be restored. Setting null makes the app see no
		// connection while it sends.
		NetworkInfo conectada = red().getActiveNetworkInfo();
		// Sending fails, the app's connection error (a dialog with an empty tag) is accepted, and
		// the network comes back. The request is kept for the reintento dialog.
		shadowOf(red()).setActiveNetworkInfo(null);
		responder(t, bien);
		pulsarDialogo(t, "", t.getString(R.string.error_sin_conexion), R.id.bt_aceptar);
		shadowOf(red()).setActiveNetworkInfo(conectada);
	}

	/** Espera el dialogo de esa etiqueta, comprueba su texto y pulsa su boton (aceptar o cancelar). */
	private void pulsarDialogo(FragmentActivity a, String tag, String texto, int boton) {
		DialogFragment[] d = new DialogFragment[1];
		// The result is kept in an array because the lambda can only write to a final reference.
		esperar(() -> (d[0] = mostrado(a, tag)) != null);
		assertTrue(contiene(d[0].getDialog().getWindow().getDecorView(), texto));
		assertTrue(d[0].getDialog().findViewById(boton).performClick());
		idle();
	}

	/** En la lista de jugadores (TrivialEstrellitasMulti) de tantas filas pulsa la de ese nombre. */
	private void elegirJugador(FragmentActivity a, String nombre, int filas) {
		DialogFragment[] d = new DialogFragment[1];
		esperar(() -> (d[0] = mostrado(a, "pantEstrellitasMul")) != null);
		ViewGroup lista = d[0].getDialog().findViewById(R.id.lista_datos_estrellitas_multijugador);
		// The number of rows is checked first, so the test also proves which players were offered.
		assertEquals(filas, lista.getChildCount());
		for (int i = 0; i < filas; i++) {
			if (contiene(lista.getChildAt(i), nombre)) {
				assertTrue(lista.getChildAt(i).performClick());
				idle();
				return;
			}
		}
		// No row shows the name.
		throw new AssertionError("no esta " + nombre);
	}

	/** Tras tirar el dado, pulsa la opcion de una categoria normal (1-7) y da su casilla. */
	private int elegirCategoriaNormal(PantallaTablero t) {
		int[][] opciones = { { R.id.pant_tabl_opcion_1, R.id.posible_casilla_1 }, { R.id.pant_tabl_opcion_2, R.id.posible_casilla_2 } };
		// Goes through categories 1-7 and picks the first option whose label matches a category
		// name. Options labelled otherwise, such as the challenge, are never chosen.
		for (int i = 1; i <= 7; i++) {
			String cat = t.getString(t.getResources().getIdentifier("categoria" + i, "string", t.getPackageName()));
			for (int[] op : opciones) {
				if (texto(t, op[0]).equals(cat)) {
					// The square is read before the click.
					int casilla = casilla(t, op[1]);
					pulsar(t, op[0]);
					return casilla;
				}
			}
		}
		throw new AssertionError("ninguna opcion de categoria normal");
	}

	/** Casilla (1-49) en la que esta la ficha o marca, 0 si no se ve. */
	private static int casilla(FragmentActivity a, int id) {
		View v = a.findViewById(id);
		// The marker's parent view has a resource name whose text after the first 12 characters is
		// the square number. An invisible marker counts as 0.
		return v.getVisibility() != View.VISIBLE ? 0
				: Integer.parseInt(a.getResources().getResourceEntryName(((View) v.getParent()).getId()).substring(12));
	}

	private static String texto(FragmentActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean visible(FragmentActivity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private ConnectivityManager red() {
		// Its shadow's active network info is what the tests set to null to cut the connection.
		return (ConnectivityManager) contexto().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	@Test
	public void aciertoVuelveATirarYFalloPasaElTurno() throws Exception {
		entrarComoInvitado();
		String[] yo = comoYo(), rival = crearRival("Rival");
		// The app invites, so the app starts.
		int id = partida(yo, rival);
		PantallaTablero t = abrirTablero(R.id.lista_datos_te_toca_jugar);
		assertEquals("Rival", texto(t, R.id.nombre_jugador2));
		// Desde la salida con un 5: adelante la 5 (Historia) o atras la 44.
		tiradaGuardada(t, id, 0, 5);
		// From 0 with a 5: 5 forward, and 49 - 5 + 0 = 44 backward.
		assertEquals(5, casilla(t, R.id.posible_casilla_1));
		assertEquals(44, casilla(t, R.id.posible_casilla_2));
		assertEquals(t.getString(R.string.categoria3), texto(t, R.id.pant_tabl_opcion_1));
		pulsar(t, R.id.pant_tabl_opcion_1);
		responder(t, true);
		// Acierto: la ficha en la 5, la pregunta salio del grupo pedido (10, queda 9) y se vuelve a tirar.
		assertEquals(5, casilla(t, R.id.ficha_jugador_1));
		// Right answers take a question from category 3's group, which leaves 9 in "es".
		assertEquals(9, FicheroPreguntas.comprobarNumeroPreguntas(3, t, "es"));
		// After a right answer the turn stays with the player, who throws again.
		assertTrue(vista(yo, id).getBoolean("tuturno"));
		pulsar(t, R.id.pant_tabl_dado);
		// The die here is not stored, so the destination is whatever was thrown.
		int destino = elegirCategoriaNormal(t);
		responder(t, false);
		// Fallo: toma_jugada deja la ficha en su casilla y el turno pasa al rival.
		turnoDe(rival, id);
		// casilla_otro in the rival's view is where the app's piece stopped after the miss.
		assertEquals(destino, vista(rival, id).getInt("casilla_otro"));
		assertEquals(destino, casilla(t, R.id.ficha_jugador_1));
		assertTrue(!visible(t, R.id.pant_tabl_dado));
	}

	@Test
	public void estrellaGanadaRobadaGuardadaYPerdida() throws Exception {
		entrarComoInvitado();
		String[] yo = comoYo(), rival = crearRival("Rival");
		// The rival invites and starts, so after rivalConDeportes it is the app's turn.
		int id = partida(rival, yo);
		// The rival's piece is on 9 and the rival has the Sports star.
		rivalConDeportes(rival, id);
		PantallaTablero t = abrirTablero(R.id.lista_datos_te_toca_jugar);
		// Sports (category 6) is drawn in the cat2 view, so only the rival's cat2 icon shows for
		// now.
		assertEquals(9, casilla(t, R.id.ficha_jugador_2));
		// Deportes (6) se pinta en la vista cat2.
		assertTrue(visible(t, R.id.pant_tabl_jug2_cat2) && !visible(t, R.id.pant_tabl_jug1_cat2));
		// Ganada: acierto en la casilla de estrellita de una categoria que no tengo.
		ganarDeportes(t, id);
		// The star is checked both on screen and on the server.
		assertTrue(visible(t, R.id.pant_tabl_jug1_cat2));
		assertEquals(1, estrella(yo, id, 6));
		// Robada: acierto en ella otra vez teniendola, y el rival tambien la tiene.
		mover(t, id, 8, 1, 1, true);
		// 8 + 1 reaches 9 and 9 - 1 reaches 8 again. A right answer on the star already owned
		// while the rival also has it takes the rival's star.
		mover(t, id, 9, 1, 2, true);
		pulsarDialogo(t, "correcto", String.format(t.getString(R.string.le_has_quitado_una_estrellita_a), "Rival"),
				R.id.bt_aceptar);
		hastaRespuesta(t);
		// The rival's icon goes and the server shows the star removed from the rival.
		assertTrue(!visible(t, R.id.pant_tabl_jug2_cat2));
		assertEquals(0, estrella(rival, id, 6));
		// Guardada: acierto en ella sin que el rival la tenga: nada que mandar, se sigue tirando.
		mover(t, id, 8, 1, 1, true);
		mover(t, id, 9, 1, 2, true);
		// Right on the owned star when no one else has it: no "correcto" dialog, the die shows
		// again and the star stays.
		assertNull(mostrado(t, "correcto"));
		assertTrue(visible(t, R.id.pant_tabl_dado) && visible(t, R.id.pant_tabl_jug1_cat2));
		// Perdida: fallo en ella teniendola; la jugada (aqui sin conexion, y reenviada) dice que la pierdo; el turno pasa.
		mover(t, id, 8, 1, 1, true);
		// The second move is done by hand so the answer can be sent with no connection.
		tiradaGuardada(t, id, 9, 1);
		pulsar(t, R.id.pant_tabl_opcion_2);
		responderSinConexion(t, false);
		// The stored request, not yet sent, already marks the lost star with hayEstrellaPerdida 1.
		assertEquals(1, new JSONObject(FicheroPeticiones.getPeticion(id, t).getDatos()).getInt("hayEstrellaPerdida"));
		pulsarDialogo(t, "reintento", t.getString(R.string.texto_datos_sin_enviar), R.id.bt_aceptar);
		// Accepting reintento sends it again: the icon goes, the turn passes and the server shows
		// 0.
		assertTrue(!visible(t, R.id.pant_tabl_jug1_cat2));
		turnoDe(rival, id);
		assertEquals(0, estrella(yo, id, 6));
	}

	@Test
	public void retoEnLaCasillaRetoEntranteYResultados() throws Exception {
		entrarComoInvitado();
		String[] yo = comoYo(), rival = crearRival("Rival");
		int id = partida(rival, yo);
		rivalConDeportes(rival, id);
		PantallaTablero t = abrirTablero(R.id.lista_datos_te_toca_jugar);
		// Reaches square 38 and wins the challenge 7 to 0 while the rival waits.
		retoGanado(t, rival, id);
		// Al recargar se ve el resultado (info_fin_reto): gano y el rival pierde su estrellita.
		pulsar(t, R.id.pant_tab_reload);
		// The reload shows the challenge result together with the rival's lost Sports star,
		// because the challenger won.
		pulsarDialogo(t, "fin_reto", String.format(t.getString(R.string.reto_ganado), 7, 0)
				+ String.format(t.getString(R.string.estrella_pierde_otro), t.getString(R.string.categoria6)), R.id.bt_aceptar);
		assertTrue(!visible(t, R.id.pant_tabl_jug2_cat2));
		// "0" means the game has no open challenge.
		assertEquals("0", vista(yo, id).getString("idReto"));
		// Fallo, y el rival me reta: segundo reto en la misma visita, que pierdo 2 a 3.
		pulsar(t, R.id.pant_tabl_dado);
		elegirCategoriaNormal(t);
		responder(t, false);
		turnoDe(rival, id);
		String otroReto = comoRival(rival, "nuevo_reto", new JSONObject().put("idPartida", id).put("casilla", 13)
				.put("idRetado", yo[0])).getString("idReto");
		// The rival challenges the app from square 13 and gets 3 right.
		comoRival(rival, "toma_respuestas_reto", respuestas("idReto", otroReto, 3));
		// Tras un fallo la primera vuelta a la pantalla es la del anuncio a pantalla completa (aqui ninguno).
		pulsar(t, R.id.pant_tab_reload);
		// Two reloads: after a miss, the first one is used up by the full-screen ad step, so only
		// the second shows the challenge.
		pulsar(t, R.id.pant_tab_reload);
		pulsarDialogo(t, "fin_reto", t.getString(R.string.has_sido_retado), R.id.bt_aceptar);
		// Six answers, 2 of them right. The seventh is sent wrong with no connection, so the total
		// is 2 against 3.
		for (int i = 0; i < 6; i++) {
			responder(t, i < 2);
		}
		// Las respuestas que no salen se ofrecen otra vez.
		responderSinConexion(t, false);
		// The retry sends the answers held back. The loss text adds that the app keeps its star.
		pulsarDialogo(t, "reintento", t.getString(R.string.texto_datos_sin_enviar), R.id.bt_aceptar);
		// The app is defending here, so losing only costs its turn.
		pulsarDialogo(t, "fin_reto", String.format(t.getString(R.string.reto_perdido), 2, 3)
				+ t.getString(R.string.estrella_no_pierdes_tu), R.id.bt_aceptar);
		turnoDe(rival, id);
		// Un reto empatado 4 a 4: sigue el retador, el retado no vuelve a tirar.
		String empate = comoRival(rival, "nuevo_reto", new JSONObject().put("idPartida", id).put("casilla", 13)
				.put("idRetado", yo[0])).getString("idReto");
		// The rival gets 4 right, and the app also answers 4 of 7 right.
		comoRival(rival, "toma_respuestas_reto", respuestas("idReto", empate, 4));
		pulsar(t, R.id.pant_tab_reload);
		pulsarDialogo(t, "fin_reto", t.getString(R.string.has_sido_retado), R.id.bt_aceptar);
		for (int i = 0; i < 7; i++) {
			responder(t, i < 4);
		}
		pulsarDialogo(t, "fin_reto", String.format(t.getString(R.string.reto_empate), 4, 4), R.id.bt_aceptar);
		// A tie goes to the challenger: the app does not throw again and the turn goes back to the
		// rival.
		assertFalse(visible(t, R.id.pant_tabl_dado));
		turnoDe(rival, id);
	}

	@Test
	public void rondaFinalConSieteEstrellas() throws Exception {
		entrarComoInvitado();
		String[] yo = comoYo(), rival = crearRival("Rival");
		int id = partida(yo, rival);
		// The app's own credentials send right answers on star squares for categories 2-7, so it
		// already has six stars.
		for (int cat = 2; cat <= 7; cat++) {
			jugada(yo, id, 1, cat, 1, 1);
		}
		PantallaTablero t = abrirTablero(R.id.lista_datos_te_toca_jugar);
		// La septima (Geografia, casilla 1) lleva a la ronda final: 3 de 7 no bastan y el turno pasa.
		mover(t, id, 0, 1, 1, true);
		pulsarDialogo(t, "correcto", t.getString(R.string.has_conseguido_estrellita), R.id.bt_aceptar);
		// The seventh star opens the final round at once. 3 right out of 7 is not enough.
		for (int i = 0; i < 7; i++) {
			responder(t, i < 3);
		}
		// A failed final round passes the turn.
		pulsarDialogo(t, "error", String.format(t.getString(R.string.texto_ronda_fallada), 3), R.id.bt_aceptar);
		turnoDe(rival, id);
		// The rival misses, which gives the turn back.
		jugada(rival, id, 9, 1, 0, 0);
		// Vuelve el turno: otra ronda; con 4 se gana la partida y la revancha crea otra.
		pulsar(t, R.id.pant_tab_reload);
		// Back on the board, the final round starts again. Six answers with 4 right, and a seventh
		// sent wrong offline, make 4, which wins.
		for (int i = 0; i < 6; i++) {
			responder(t, i < 4);
		}
		// La ronda que no sale se ofrece otra vez.
		responderSinConexion(t, false);
		pulsarDialogo(t, "reintento", t.getString(R.string.texto_datos_sin_enviar), R.id.bt_aceptar);
		// After winning, the rematch dialog creates a new game.
		pulsarDialogo(t, "fin_partida", String.format(t.getString(R.string.ganado_ronda), 4), R.id.bt_aceptar);
		// Accepting creado_partida returns to the main screen.
		pulsarDialogo(t, "error", t.getString(R.string.creado_partida), R.id.bt_aceptar);
		assertEquals(PantallaPrincipal.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
		// The rival sees the app as the winner and the rematch as an invitation with tipoPendiente
		// 2.
		JSONObject suya = comoRival(rival, "datos_principal", new JSONObject());
		assertEquals(yo[0], suya.getJSONArray("listaJugadasTerminadas").getJSONObject(0).getString("ganador"));
		// The rematch invitation is the first entry in the rival's pending list.
		assertEquals(2, suya.getJSONArray("listaJugadasPendientes").getJSONObject(0).getInt("tipoPendiente"));
	}

	@Test
	public void pasoSinEnviarSeOfreceYReenviaEnLaSiguienteVisita() throws Exception {
		entrarComoInvitado();
		String[] yo = comoYo(), rival = crearRival("Rival");
		int id = partida(yo, rival);
		// The app starts and wins the challenge on 38 7 to 0.
		retoGanado(abrirTablero(R.id.lista_datos_te_toca_jugar), rival, id);
		// Sin conexion el resultado del reto (info_fin_reto) no sale: se ofrece mandarlo; no, y se sale.
		NetworkInfo conectada = red().getActiveNetworkInfo();
		// The network is removed only once the main list has loaded, so that only the board's
		// sends fail.
		PantallaPrincipal p = abrir(PantallaPrincipal.class);
		ViewGroup filas = p.findViewById(R.id.lista_datos_te_toca_jugar);
		esperar(() -> filas.getChildCount() > 0);
		// From here on the board's requests fail.
		shadowOf(red()).setActiveNetworkInfo(null);
		filas.getChildAt(0).performClick();
		PantallaTablero t = seguir(p, PantallaTablero.class);
		pulsarDialogo(t, "", t.getString(R.string.error_sin_conexion), R.id.bt_aceptar);
		// Refusing the resend keeps the request stored for this game.
		pulsarDialogo(t, "reintento", t.getString(R.string.texto_datos_sin_enviar), R.id.bt_cancelar);
		// The request survives leaving the board, so the next visit can offer it again.
		assertTrue(FicheroPeticiones.existePeticion(id, t));
		shadowOf(red()).setActiveNetworkInfo(conectada);
		// Siguiente visita: se ofrece otra vez, se manda y el juego sigue desde la casilla 38.
		PantallaTablero t2 = abrirTablero(R.id.lista_datos_te_toca_jugar);
		// Next visit: the retry is offered before play, and sending it shows the result.
		pulsarDialogo(t2, "reintento", t2.getString(R.string.texto_datos_sin_enviar), R.id.bt_aceptar);
		pulsarDialogo(t2, "fin_reto", String.format(t2.getString(R.string.reto_ganado), 7, 0), R.id.bt_aceptar);
		// Once sent, the stored request is removed and the challenge is closed.
		assertTrue(!FicheroPeticiones.existePeticion(id, t2));
		assertEquals("0", vista(yo, id).getString("idReto"));
		pulsar(t2, R.id.pant_tabl_dado);
		// From 38 a throw of 1-6 goes forward to 39-44 and back to 38 - tirada. That is 76 -
		// adelante: forward 41 means a throw of 3, which goes back to 35.
		int adelante = casilla(t2, R.id.posible_casilla_1);
		assertTrue("desde la 38: " + adelante, adelante > 38 && adelante <= 44);
		assertEquals(76 - adelante, casilla(t2, R.id.posible_casilla_2));
	}

	@Test
	public void finDePartidaPerdidaRendidaYRevancha() throws Exception {
		entrarComoInvitado();
		String[] yo = comoYo(), rival = crearRival("Rival");
		// Every end-of-game message ends with this rematch offer naming the rival.
		String revancha = "\n" + String.format(contexto().getString(R.string.volver_jugar), "Rival");
		// Perdida: el rival gana su ronda final; al abrirla se me dice y la revancha crea otra partida.
		int id = partida(rival, yo);
		// The rival holds all seven stars, plays its final round from square 1 and gets 5 right,
		// so the game is lost for the app.
		for (int cat = 1; cat <= 7; cat++) {
			jugada(rival, id, 1, cat, 1, 1);
		}
		// The final round is opened before its answers are sent.
		comoRival(rival, "hacer_ronda_final", new JSONObject().put("idPartida", id).put("casilla", 1));
		comoRival(rival, "mandar_ronda_final", respuestas("idPartida", id, 5));
		PantallaTablero t = abrirTablero(R.id.lista_datos_terminadas);
		// Opened from the finished list, the loss message is shown with the rematch offer.
		// Accepting creates a new game.
		pulsarDialogo(t, "fin_partida", t.getString(R.string.perdido) + revancha, R.id.bt_aceptar);
		pulsarDialogo(t, "error", t.getString(R.string.creado_partida), R.id.bt_aceptar);
		// The new game reaches the rival as a rematch invitation.
		assertEquals(2, comoRival(rival, "datos_principal", new JSONObject()).getJSONArray("listaJugadasPendientes")
				.getJSONObject(0).getInt("tipoPendiente"));
		// Rendida por mi y por el rival.
		id = partida(yo, rival);
		// The app surrenders its own game.
		comoRival(yo, "terminar_partida", new JSONObject().put("idPartida", id));
		t = abrirTablero(R.id.lista_datos_terminadas);
		pulsarDialogo(t, "fin_partida", t.getString(R.string.tu_rendido) + revancha, R.id.bt_cancelar);
		// Each cancel turns the rematch down. This case has the rival surrender, giving another
		// message.
		id = partida(yo, rival);
		// This time the rival surrenders.
		comoRival(rival, "terminar_partida", new JSONObject().put("idPartida", id));
		t = abrirTablero(R.id.lista_datos_terminadas);
		pulsarDialogo(t, "fin_partida", t.getString(R.string.rival_rendido) + revancha, R.id.bt_cancelar);
	}

	@Test
	public void estadisticasDeLaPartidaYRivalComoAmigo() throws Exception {
		entrarComoInvitado();
		String[] yo = comoYo(), rival = crearRival("Rival");
		int id = partida(rival, yo);
		// El movil del rival manda sus aciertos y fallos con la jugada.
		comoRival(rival, "toma_jugada", new JSONObject().put("idPartida", id).put("casilla", 9).put("categoria", 1)
				.put("aciertoCat1", 2).put("falloCat1", 1));
		// The rival's phone sends its category 1 counts, 2 right and 1 wrong, with the move. No
		// acertada means a miss, so the turn passes to the app.
		PantallaTablero t = abrirTablero(R.id.lista_datos_te_toca_jugar);
		// 0 + 5 reaches square 5 (category 3), and a wrong answer there gives the app one category
		// 3 miss.
		mover(t, id, 0, 5, 1, false);
		turnoDe(rival, id);
		pulsar(t, R.id.pant_tab_estadis);
		PantallaEstadisPartidaActual e = seguir(t, PantallaEstadisPartidaActual.class);
		// Waits for the stats to load; the app's own tab shows first.
		esperar(() -> texto(e, R.id.estadis_partida_jug1_fallos_cat_3).equals("1"));
		assertEquals("0", texto(e, R.id.estadis_partida_jug1_aciertos_cat_3));
		assertTrue(visible(e, R.id.tab1) && !visible(e, R.id.tab2));
		// bt_estadis_el switches to the rival's tab with the counts sent by the rival's phone.
		pulsar(e, R.id.bt_estadis_el);
		assertTrue(!visible(e, R.id.tab1) && visible(e, R.id.tab2));
		assertEquals("Rival", texto(e, R.id.nombre_jug_2));
		// The rival's right answers in category 1 show the 2 sent with the move.
		assertEquals("2", texto(e, R.id.estadis_partida_jug2_aciertos_cat_1));
		// El rival como amigo: si la peticion no sale (sin conexion) no se da por anadido; con conexion si.
		NetworkInfo conectada = red().getActiveNetworkInfo();
		// With no connection the add-friend request fails. After the connection error, the success
		// dialog (tag "error") must not appear.
		shadowOf(red()).setActiveNetworkInfo(null);
		pulsar(t, R.id.pant_tab_add_amigo);
		pulsarDialogo(t, "confirmar", t.getString(R.string.desea_aniadir_amigo), R.id.bt_aceptar);
		pulsarDialogo(t, "", t.getString(R.string.error_sin_conexion), R.id.bt_aceptar);
		// No success dialog was shown.
		assertNull(mostrado(t, "error"));
		shadowOf(red()).setActiveNetworkInfo(conectada);
		// The server list is also empty, so the failed request added no one.
		assertEquals(0, comoRival(yo, "listar_amigos_enemigos", new JSONObject()).getJSONArray("listaAmigosEncontrados").length());
		// Connected again, the same steps show the success dialog and the friend list holds the
		// rival.
		pulsar(t, R.id.pant_tab_add_amigo);
		pulsarDialogo(t, "confirmar", t.getString(R.string.desea_aniadir_amigo), R.id.bt_aceptar);
		pulsarDialogo(t, "error", t.getString(R.string.amigo_añadido_correctamente), R.id.bt_aceptar);
		assertEquals("Rival", comoRival(yo, "listar_amigos_enemigos", new JSONObject()).getJSONArray("listaAmigosEncontrados")
				.getJSONObject(0).getString("nombre"));
	}

	@Test
	public void multijugadorEligeAQuienRobarARetarYDeQuienVerEstadisticas() throws Exception {
		entrarComoInvitado();
		String[] yo = comoYo(), ana = crearRival("Ana"), beto = crearRival("Beto");
		// Ana's game includes the app and Beto; its id is the first entry of Ana's own games.
		assertTrue(comoRival(ana, "partida_multijugador", new JSONObject().put("idioma", "es")
				.put("listaJugadores", new JSONArray().put(yo[0]).put(beto[0]))).getBoolean("correcto"));
		// Ana's game is her own turn, so it is the first of her games.
		int id = comoRival(ana, "datos_principal", new JSONObject()).getJSONArray("listaJugadasMias").getJSONObject(0)
				.getInt("idPartida");
		rivalConDeportes(ana, id);
		PantallaTablero t = abrirTablero(R.id.lista_datos_te_toca_jugar);
		// Ana's piece is on square 9, in the multiplayer piece slot.
		assertEquals(9, casilla(t, R.id.ficha_multi_1));
		// With several players, the star list button replaces the single rival's name.
		assertTrue(visible(t, R.id.btn_estrellitas_multijugador) && texto(t, R.id.nombre_jugador2).isEmpty());
		ganarDeportes(t, id);
		// Robo: solo Ana tiene la de Deportes y se la elige.
		mover(t, id, 8, 1, 1, true);
		// With only Ana holding the Sports star, the player list offers a single row.
		mover(t, id, 9, 1, 2, true);
		// Only Ana has the star, so the list has one row and she is chosen.
		elegirJugador(t, "Ana", 1);
		pulsarDialogo(t, "correcto", String.format(t.getString(R.string.le_has_quitado_una_estrellita_a), "Ana"),
				R.id.bt_aceptar);
		// The server then shows Ana's star removed.
		hastaRespuesta(t);
		assertEquals(0, estrella(ana, id, 6));
		// Reto en la 13: se elige a Beto de los dos.
		tiradaGuardada(t, id, 8, 5);
		// 8 + 5 reaches 13, the other challenge square. Both rivals can be challenged and Beto is
		// chosen.
		pulsar(t, R.id.pant_tabl_opcion_1);
		// The challenge is sent to Beto, chosen from the two rows.
		elegirJugador(t, "Beto", 2);
		for (int i = 0; i < 7; i++) {
			responder(t, true);
		}
		pulsarDialogo(t, "fin_reto", t.getString(R.string.espera_reto), R.id.bt_aceptar);
		// Only Beto has an open challenge; Ana's stays "0".
		assertTrue(!vista(beto, id).getString("idReto").equals("0"));
		assertEquals("0", vista(ana, id).getString("idReto"));
		// Estadisticas de la partida frente a Ana: mis dos estrellitas (ganada y robada), la que ella perdio.
		pulsar(t, R.id.pant_tab_estadis);
		// The stats button asks which rival to compare with, and Ana is picked from two rows.
		elegirJugador(t, "Ana", 2);
		PantallaEstadisPartidaActual e = seguir(t, PantallaEstadisPartidaActual.class);
		// The app won two stars, one gained and one taken, and Ana lost the one taken.
		esperar(() -> texto(e, R.id.estadis_partida_jug1_estrellas_ganadas).equals("2"));
		assertEquals("Ana", texto(e, R.id.nombre_jug_2));
		assertEquals("1", texto(e, R.id.estadis_partida_jug2_estrellas_perdidas));
	}

	@Test
	public void estrellitasMultiTrasGirarLaPantallaNoSeCaeAlTocar() {
		// Hosts the dialog in a plain activity, with no game behind it.
		org.robolectric.android.controller.ActivityController<FragmentActivity> c = controlador(FragmentActivity.class,
				new android.content.Intent(contexto(), FragmentActivity.class));
		// Two players with seven zero stars each, names and ids given in the same order.
		TrivialEstrellitasMulti d = TrivialEstrellitasMulti.newInstance(
				new ArrayList<int[]>(Arrays.asList(new int[7], new int[7])), new ArrayList<String>(Arrays.asList("Ana", "Beto")),
				new ArrayList<String>(Arrays.asList("1", "2")), false);
		// The listener set here does nothing.
		d.setOnEstrellitasListener(id -> {
		});
		// It is shown under the tag elegirJugador looks for.
		d.show(c.get().getSupportFragmentManager(), "pantEstrellitasMul");
		idle();
		// Al girar el dialogo se crea de nuevo sin oyente.
		c.recreate();
		// recreate rebuilds the activity and restores the dialog without the listener set above.
		// c.get() now returns the new activity.
		idle();
		// Tapping a row in the restored dialog must not throw; the test passes if the click goes
		// through.
		elegirJugador(c.get(), "Beto", 2);
	}
}
