/*
 * Plays a fixed set of games straight through the server, then opens the statistics, ranking and
 * finished-games screens and compares what they show with those games. jugarPartidas must run
 * first in each test: it fills the shared fields yo and rafa and the three game ids that the
 * assertions use. The helpers turn a screen into one string of its visible texts, so each
 * assertion checks a whole table at once.
 */
package aul.irm.trivia2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringJoiner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


/** J37 estadisticas, J38 rankings y J39 partidas terminadas, con cifras de partidas jugadas en el servidor. */
public class EstadisRankingTest extends Escenario {

	/**
	 * yo is the app's own guest as {id, token} from comoYo; rafa is the rival from crearRival.
	 */
	private String[] yo, rafa;
	/**
	 * Ids of the board game, the three-in-a-row game and the question duel, in that order.
	 */
	private int tablero, tresRaya, duelo;

	private void enviar(String[] quien, String accion, JSONObject datos) throws Exception {
		// Every action sent here must succeed; the failure message holds the action name and the
		// reply.
		JSONObject r = comoRival(quien, accion, datos);
		assertTrue(accion + " " + r, r.getBoolean("correcto"));
	}

	/** Partida creada por uno y aceptada por el otro; devuelve su id. */
	private int partida(String[] crea, String[] invitado, String modo, String idioma) throws Exception {
		// An empty mode uses the board-game actions partida_usuario and aceptar_partida; any other
		// mode becomes a suffix, such as _3r or _duelo_preg.
		enviar(crea, modo.isEmpty() ? "partida_usuario" : "crear_partida_" + modo,
				new JSONObject().put("idJugador2", invitado[0]).put("idioma", idioma).put("modoJuego", "1"));
		// Takes the first pending game of the invited player as the new one.
		int id = comoRival(invitado, "datos_principal", new JSONObject()).getJSONArray("listaJugadasPendientes")
				.getJSONObject(0).getInt("idPartida");
		enviar(invitado, modo.isEmpty() ? "aceptar_partida" : "aceptar_partida_" + modo, new JSONObject().put("idPartida", id));
		return id;
	}

	/**
	 * El invitado gana a Rafa una partida de tablero (ronda final: 2 aciertos y 1 fallo de la categoria 1, 1 acierto
	 * de la 4), pierde una de tres en raya (se rinde) y gana un duelo de futbol (2 aciertos y 3 fallos de la 5; se
	 * rinde Rafa); juega una ronda en solitario (3 aciertos y 1 fallo de la 2) y hace amigo a Rafa. Tere no juega.
	 */
	private PantallaPrincipal jugarPartidas() throws Exception {
		PantallaPrincipal principal = entrarComoInvitado();
		yo = comoYo();
		rafa = crearRival("Rafa");
		crearRival("Tere");
		tablero = partida(yo, rafa, "", "es");
		// Seven answers; the per-category figures are 2 hits and 1 miss in category 1, and 1 hit
		// in category 4.
		enviar(yo, "mandar_ronda_final", new JSONObject().put("idPartida", tablero).put("respuestas", new JSONArray("[1,1,1,1,0,0,0]"))
				.put("aciertoCat1", 2).put("falloCat1", 1).put("aciertoCat4", 1));
		// Rafa creates the game and the guest accepts it; when the guest then ends it, Rafa wins.
		tresRaya = partida(rafa, yo, "3r", "es");
		enviar(yo, "terminar_partida_3r", new JSONObject().put("idPartida", tresRaya));
		// The duel uses the language "fut_es", which is why its figures appear only in the
		// football statistics.
		duelo = partida(yo, rafa, "duelo_preg", "fut_es");
		// 2 hits and 3 misses in category 5; Rafa then ends the duel, so the guest wins it.
		enviar(yo, "mandar_ronda_duelo_preg", new JSONObject().put("idPartida", duelo).put("aciertos", 2).put("aciertoCat5", 2).put("falloCat5", 3));
		enviar(rafa, "terminar_partida_duelo_preg", new JSONObject().put("idPartida", duelo));
		enviar(yo, "actualizar_estadis_jugar_solo", new JSONObject().put("idioma", "es").put("aciertosCat2", 3).put("fallosCat2", 1));
		// Makes Rafa a friend, so he shows in the friend list and in the friend rankings.
		enviar(yo, "nuevo_amigo", new JSONObject().put("idNuevoAmigo", rafa[0]));
		return principal;
	}

	private PantallaMenuPrincipal menu(PantallaPrincipal principal) {
		pulsar(principal, R.id.btn_opciones);
		return seguir(principal, PantallaMenuPrincipal.class);
	}

	private static String texto(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Espera a que la pantalla de estadisticas cierre su dialogo de carga y da "aciertos/fallos/porcentaje" de las categorias y el total. */
	private String cifras(PantallaEstadis e) {
		// The loading dialog carries the tag "buscando"; once it is gone, the figures have been
		// filled in.
		esperar(() -> e.getSupportFragmentManager().findFragmentByTag("buscando") == null);
		StringBuilder s = new StringBuilder();
		// For each category and the total, the three figures follow each other: a slash after hits
		// and after misses, and a space after the percentage, as in "2/1/66% ". Won and lost games
		// come last, as "won-lost".
		for (String cat : new String[] { "cat_1", "cat_2", "cat_3", "cat_4", "cat_5", "cat_6", "cat_7", "total" }) {
			for (String cifra : new String[] { "aciertos_", "fallos_", "porcentaje_" }) {
				// View ids are found by name, such as estadis_aciertos_cat_1, so all eight groups
				// share one loop.
				s.append(texto(e, e.getResources().getIdentifier("estadis_" + cifra + cat, "id", e.getPackageName())))
						.append(cifra.equals("porcentaje_") ? " " : "/");
			}
		}
		return s.append(texto(e, R.id.estadis_partidas_ganadas)).append('-').append(texto(e, R.id.estadis_partidas_perdidas)).toString();
	}

	@Test
	public void estadisticasPropiasYDeOtroJugador() throws Exception {
		PantallaEstadisSeleccionar sel = seguirDesde(menu(jugarPartidas()), R.id.pant_menu_prin_estadisticas, PantallaEstadisSeleccionar.class);

		// Todos los idiomas menos el futbol: 2 de 3 son el 66%, 0 de 0 el 0%, y el total 3 de 4 el 75%.
		assertEquals("2/1/66% 0/0/0% 0/0/0% 1/0/100% 0/0/0% 0/0/0% 0/0/0% 3/1/75% 1-1",
				cifras(seguirDesde(sel, R.id.bt_estadis_idiomas, PantallaEstadis.class)));
		PantallaEstadis futbol = seguirDesde(sel, R.id.bt_estadis_futbol, PantallaEstadis.class);
		// Football only: category 5 has 2 of 5 right, giving 40%. The duel is the one game won,
		// hence "1-0".
		assertEquals("0/0/0% 0/0/0% 0/0/0% 0/0/0% 2/3/40% 0/0/0% 0/0/0% 2/3/40% 1-0", cifras(futbol));
		// In football statistics, the fifth category label changes to its football name.
		assertEquals(contexto().getString(R.string.categoria5_fut), texto(futbol, R.id.text_cat5));
		PantallaEstadis solo = seguirDesde(sel, R.id.bt_estadis_jugar_solo, PantallaEstadis.class);
		// Solo play: category 2 has 3 of 4 right, giving 75%, and no games count, hence "0-0".
		assertEquals("0/0/0% 3/1/75% 0/0/0% 0/0/0% 0/0/0% 0/0/0% 0/0/0% 3/1/75% 0-0", cifras(solo));
		// The games section is hidden in solo-play statistics.
		assertEquals(View.GONE, solo.findViewById(R.id.id_sec_partidas).getVisibility());

		// Las de Rafa, desde la lista de amigos y desde la busqueda: gano la de tres en raya y perdio la de tablero.
		PantallaListaAmigos amigos = abrir(PantallaListaAmigos.class,
				new Intent(contexto(), PantallaListaAmigos.class).putExtra("ID_JUGADOR", yo[0]));
		ViewGroup lista = amigos.findViewById(R.id.lista_amigos);
		esperar(() -> lista.getChildCount() == 1);
		lista.getChildAt(0).findViewById(R.id.bt_estadis).performClick();
		// All the answer figures are zero because Rafa sent no answers.
		assertEquals("0/0/0% 0/0/0% 0/0/0% 0/0/0% 0/0/0% 0/0/0% 0/0/0% 0/0/0% 1-1", cifras(seguir(amigos, PantallaEstadis.class)));

		PantallaBuscarAmigo buscar = abrir(PantallaBuscarAmigo.class, new Intent(contexto(), PantallaBuscarAmigo.class)
				.putExtra("ID_JUGADOR", yo[0]).putExtra("amigo_enemigo", "usuario"));
		// "raf" must match Rafa only, not Tere, so exactly one row appears.
		escribir(buscar, R.id.editBuscarUsu, "raf");
		pulsar(buscar, R.id.bt_buscar_usu);
		ViewGroup encontrados = buscar.findViewById(R.id.lista_usuarios);
		esperar(() -> encontrados.getChildCount() == 1);
		encontrados.getChildAt(0).findViewById(R.id.bt_estadis).performClick();
		// Only the won-lost figures are checked here.
		assertTrue(cifras(seguir(buscar, PantallaEstadis.class)).endsWith("1-1"));
	}

	/** Textos visibles de cada fila de la lista (filas separadas por ", "). */
	private static String filas(Activity a, int lista) {
		// Each row's texts are joined by spaces and the rows by ", ".
		ViewGroup g = a.findViewById(lista);
		StringJoiner filas = new StringJoiner(", ");
		for (int i = 0; i < g.getChildCount(); i++) {
			StringJoiner fila = new StringJoiner(" ");
			textos(g.getChildAt(i), fila);
			filas.add(fila.toString());
		}
		return filas.toString();
	}

	private static void textos(View v, StringJoiner s) {
		// An invisible view is skipped together with all its children; TextView texts are added in
		// tree order.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		} else if (v instanceof TextView) {
			s.add(((TextView) v).getText());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				textos(((ViewGroup) v).getChildAt(i), s);
			}
		}
	}

	/** El ranking del boton: "titulo: top 10 / datos del usuario". */
	private String top10(PantallaRanking ranking, int boton) {
		// Waits for at least one ranking row before reading, since the rows arrive after the
		// server answers.
		PantallaRankingTop10Ganadas r = seguirDesde(ranking, boton, PantallaRankingTop10Ganadas.class);
		esperar(() -> ((ViewGroup) r.findViewById(R.id.lista_ranking_partidas_ganadas)).getChildCount() > 0);
		return texto(r, R.id.texto_ranking) + ": " + filas(r, R.id.lista_ranking_partidas_ganadas) + " / "
				+ filas(r, R.id.lista_ranking_tus_datos);
	}

	@Test
	public void rankings() throws Exception {
		PantallaRanking ranking = seguirDesde(menu(jugarPartidas()), R.id.pant_menu_prin_ranking, PantallaRanking.class);

		// Cada boton pide su ranking: ganadas de tablero, porcentaje de ganadas de todas, ganadas de la semana y del
		// dia, de tablero entre amigos, de tres en raya y de duelo; con la posicion o el porcentaje del usuario.
		assertEquals("Top 10: partidas ganadas: 1 Invitado1 1, 2 Rafa 0, 3 Tere 0 / Tu posición 1, Total de jugadores 3",
				top10(ranking, R.id.pant_rank_bnt_rank_top_10_gan));
		assertEquals("Top 10: porcentaje de partidas ganadas: 1 Invitado1 66, 2 Rafa 33 / Tu porcentaje 66",
				top10(ranking, R.id.pant_rank_bnt_rank_top_10_porcentaje));
		assertEquals("Top 10 de la semana: 1 Invitado1 2, 2 Rafa 1, 3 Tere 0 / ", top10(ranking, R.id.pant_rank_bnt_rank_top_10_semanal));
		assertEquals("Top 10 de hoy: 1 Invitado1 2, 2 Rafa 1, 3 Tere 0 / ", top10(ranking, R.id.pant_rank_bnt_rank_top_10_diario));
		assertEquals("Top 10 de tus amigos: 1 Invitado1 1, 2 Rafa 0 / ", top10(ranking, R.id.pant_rank_bnt_rank_top_10_gan_amigos));
		assertEquals("Top 10: tres en raya: 1 Rafa 1, 2 Invitado1 0, 3 Tere 0 / Tu posición 2, Total de jugadores 3",
				top10(ranking, R.id.pant_rank_bnt_rank_top_10_tres_raya));
		assertEquals("Top 10: duelo de preguntas: 1 Invitado1 1, 2 Rafa 0, 3 Tere 0 / Tu posición 1, Total de jugadores 3",
				top10(ranking, R.id.pant_rank_bnt_rank_top_10_duelo_preg));

		// Ganadas y perdidas contra cada amigo.
		PantallaRankingAmigosGanPer ganPer = seguirDesde(ranking, R.id.pant_rank_bnt_rank_top_10_gan_per_amigos, PantallaRankingAmigosGanPer.class);
		// Waits for the first row, since the list is filled from the server.
		esperar(() -> ((ViewGroup) ganPer.findViewById(R.id.lista_ranking_partidas_ganadas)).getChildCount() > 0);
		// The guest won 2 games against Rafa and lost 1.
		assertEquals("Rafa 2 1", filas(ganPer, R.id.lista_ranking_partidas_ganadas));

		// El torneo, que se abre por intent: 3 puntos por partida ganada.
		PantallaRankingTorneo torneo = abrir(PantallaRankingTorneo.class,
				new Intent(contexto(), PantallaRankingTorneo.class).putExtra("ID_JUGADOR", yo[0]));
		esperar(() -> ((ViewGroup) torneo.findViewById(R.id.lista_ranking_tus_datos)).getChildCount() > 0);
		assertEquals("1 Invitado1 6, 2 Rafa 3, 3 Tere 0 / Tu posición 1, Tus puntos 6, Total de jugadores 3",
				filas(torneo, R.id.lista_ranking_partidas_ganadas) + " / " + filas(torneo, R.id.lista_ranking_tus_datos));
	}

	private static List<Object> etiquetas(Activity a, int lista) {
		// Collects each row's tag, which the finished-games screen holds as the game id.
		List<Object> l = new ArrayList<Object>();
		ViewGroup g = a.findViewById(lista);
		for (int i = 0; i < g.getChildCount(); i++) {
			l.add(g.getChildAt(i).getTag());
		}
		return l;
	}

	@Test
	public void partidasTerminadas() throws Exception {
		PantallaPartidasTerminadas term = seguirDesde(menu(jugarPartidas()), R.id.pant_menu_prin_partidas_term,
				PantallaPartidasTerminadas.class);
		ViewGroup ganadas = term.findViewById(R.id.lista_datos_ganadas);
		esperar(() -> ganadas.getChildCount() == 2);
		// Won games are listed duel first, then board; the only lost game is the three-in-a-row.
		assertEquals(Arrays.asList(duelo, tablero), etiquetas(term, R.id.lista_datos_ganadas));
		assertEquals(Arrays.asList(tresRaya), etiquetas(term, R.id.lista_datos_perdidas));

		// Cada una se abre en la pantalla de su modo, que carga la partida terminada.
		Class<?>[] pantallas = { PantallaDueloPreg.class, PantallaTablero.class };
		// The won rows open in list order, so each one is checked against its screen in pantallas;
		// every screen must show the rival's name.
		for (int i = 0; i < 2; i++) {
			ganadas.getChildAt(i).performClick();
			Activity a = seguir(term, pantallas[i].asSubclass(Activity.class));
			esperar(() -> contiene(a.getWindow().getDecorView(), "Rafa"));
		}
		ViewGroup perdidas = term.findViewById(R.id.lista_datos_perdidas);
		perdidas.getChildAt(0).performClick();
		PantallaTresRaya tres = seguir(term, PantallaTresRaya.class);
		// The screen gets the game id through the ID_PARTIDA extra.
		assertEquals(tresRaya, tres.getIntent().getIntExtra("ID_PARTIDA", 0));
		esperar(() -> contiene(tres.getWindow().getDecorView(), "Rafa"));

		// Borrar una (se pide confirmacion) y luego todas.
		perdidas.getChildAt(0).findViewById(R.id.borrar).performClick();
		esperarDialogo(term, contexto().getString(R.string.desea_eliminar_partida));
		pulsarEnDialogo(term, R.id.bt_aceptar);
		esperar(() -> perdidas.getChildCount() == 0 && ganadas.getChildCount() == 2);
		pulsar(term, R.id.borrar_todas_partidas);
		esperarDialogo(term, contexto().getString(R.string.desea_eliminar_todas_partidas_terminadas));
		pulsarEnDialogo(term, R.id.bt_aceptar);
		// Deleting all shows a second notice after the confirmation, and that one must be accepted
		// as well.
		esperarDialogo(term, contexto().getString(R.string.partidas_eliminadas));
		pulsarEnDialogo(term, R.id.bt_aceptar);
		esperar(() -> ganadas.getChildCount() == 0);
		// The server's finished list is empty too, so the deletion reached the server and not just
		// the screen.
		assertEquals(0, comoRival(yo, "datos_principal", new JSONObject()).getJSONArray("listaJugadasTerminadas").length());
	}

	private <T extends Activity> T seguirDesde(Activity a, int boton, Class<T> clase) {
		// Clicks the button, then waits for the activity of the given class that it starts and
		// opens it.
		pulsar(a, boton);
		return seguir(a, clase);
	}
}
