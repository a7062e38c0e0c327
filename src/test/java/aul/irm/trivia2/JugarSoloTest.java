/*
 * Drives the solo practice screen against the server and checks the per-category hit and miss
 * counts that the server stores. estadisSolo flattens those counts into a fixed string that each
 * test compares. pantallaSolo builds the launch intent from the saved user's id, so every test
 * logs in as a guest first. The third test pauses and stops the activity mid-round to check that a
 * local file holds the unsent round until the next visit sends it.
 */
package aul.irm.trivia2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;

/** J30: practica en solitario, sus estadisticas por categoria y la ronda pendiente. */
public class JugarSoloTest extends Escenario {

	/** Estadisticas en solitario del usuario de la app segun el servidor: aciertos 1-7 y fallos 1-7. */
	private String estadisSolo() throws Exception {
		JSONObject e = comoRival(comoYo(), "obtener_estadis_jugar_solo", new JSONObject().put("idioma", "es"));
		StringBuilder s = new StringBuilder();
		// Produces seven values per kind, separated by a space. For example, 4 hits and 3 misses
		// in category 3 give "0040000 0030000", and trim drops the trailing space. Each value is
		// appended as returned, so the format assumes single-digit counts.
		for (String tipo : new String[] { "aciertosCat", "fallosCat" }) {
			for (int c = 1; c <= 7; c++) {
				s.append(e.getString(tipo + c));
			}
			s.append(' ');
		}
		return s.toString().trim();
	}

	private Intent pantallaSolo() {
		return new Intent(contexto(), PantallaJugarSolo.class).putExtra("ID_JUGADOR", usuarioGuardado()[0]);
	}

	@Test
	public void unaCategoriaDesdeNuevaPartidaYSusEstadisticas() throws Exception {
		PantallaPrincipal principal = entrarComoInvitado();
		pulsar(principal, R.id.btn_nueva_partida);
		PantallaNuevaPartida nueva = seguir(principal, PantallaNuevaPartida.class);
		pulsar(nueva, R.id.pant_nuev_par_aprende_solo);
		PantallaJugarSolo solo = seguir(nueva, PantallaJugarSolo.class);

		pulsar(solo, R.id.id_cat_3);
		esperarDialogo(solo, "Vas a empezar una ronda de preguntas de");
		pulsarEnDialogo(solo, R.id.bt_aceptar);
		// Alternating answers over the seven questions makes indices 0, 2, 4 and 6 right and 1, 3
		// and 5 wrong, which gives the 4 hits and 3 misses checked below, all in category 3.
		for (int i = 0; i < 7; i++) {
			assertEquals(3, categoriaDe(responderPregunta(solo, i % 2 == 0)));
		}
		esperarDialogo(solo, "Preguntas acertadas: 4.\n" + solo.getString(R.string.aciertos_2));
		assertEquals("0040000 0030000", estadisSolo());

		PantallaEstadisSeleccionar seleccionar = abrir(PantallaEstadisSeleccionar.class,
				new Intent(contexto(), PantallaEstadisSeleccionar.class).putExtra("ID_JUGADOR", usuarioGuardado()[0]));
		pulsar(seleccionar, R.id.bt_estadis_jugar_solo);
		PantallaEstadis estadis = seguir(seleccionar, PantallaEstadis.class);
		esperar(() -> contiene(estadis.findViewById(R.id.estadis_aciertos_cat_3), "4"));
		assertTrue(contiene(estadis.findViewById(R.id.estadis_fallos_cat_3), "3"));
		assertTrue(contiene(estadis.findViewById(R.id.estadis_aciertos_cat_1), "0"));
	}

	@Test
	public void todasLasCategoriasCuentaCadaRespuestaEnLaSuya() throws Exception {
		entrarComoInvitado();
		PantallaJugarSolo solo = abrir(PantallaJugarSolo.class, pantallaSolo());
		pulsar(solo, R.id.id_cat_todas);
		esperarDialogo(solo, solo.getString(R.string.vas_a_iniciar_preguntas_todas));
		pulsarEnDialogo(solo, R.id.bt_aceptar);
		List<Integer> categorias = new ArrayList<Integer>();
		for (int i = 0; i < 7; i++) {
			// Se aciertan las de las categorias 6 y 3, segunda y sexta de la ronda.
			categorias.add(categoriaDe(responderPregunta(solo, i == 1 || i == 5)));
		}
		assertEquals(Arrays.asList(1, 6, 2, 4, 5, 3, 7), categorias);
		esperarDialogo(solo, "Preguntas acertadas: 2.\n" + solo.getString(R.string.aciertos_1));
		// Every category gets exactly one question, so each position is 1 in exactly one of the
		// two strings: hits at positions 3 and 6, misses at the other five.
		assertEquals("0010010 1101101", estadisSolo());
	}

	@Test
	public void rondaDejadaAMitadSeEnviaEnLaSiguienteVisita() throws Exception {
		entrarComoInvitado();
		ActivityController<PantallaJugarSolo> c = controlador(PantallaJugarSolo.class, pantallaSolo());
		PantallaJugarSolo solo = c.get();
		pulsar(solo, R.id.id_cat_todas);
		pulsarEnDialogo(solo, R.id.bt_aceptar);
		responderPregunta(solo, false);
		assertEquals(6, categoriaDe(responderPregunta(solo, true)));
		// Stopping after two answers leaves the round in the file named after the user id. The
		// server still reports all zeros, so nothing has been sent yet.
		c.pause().stop();
		String fichero = "JUG_SOLO_" + usuarioGuardado()[0];
		assertTrue(Arrays.asList(contexto().fileList()).contains(fichero));
		assertEquals("0000000 0000000", estadisSolo());

		abrir(PantallaJugarSolo.class, pantallaSolo());
		// Reopening the screen sends the pending round. The file disappearing marks when that
		// upload has finished, so the stats are read only afterwards: one hit in category 6, plus
		// the first wrong answer and five unanswered questions as misses.
		esperar(() -> !Arrays.asList(contexto().fileList()).contains(fichero));
		// Las preguntas sin responder cuentan como falladas.
		assertEquals("0000010 1111101", estadisSolo());
		assertFalse(Arrays.asList(contexto().fileList()).contains(fichero));
	}
}
