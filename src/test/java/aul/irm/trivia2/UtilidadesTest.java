/*
 * Unit-level tests of shared helpers, each using a bare FragmentActivity or the test context. They
 * cover the JSON mapping of beans (Partidas, Usuario) in both directions and the encrypted
 * pending-request files. They also check the Cypher and CypherClave round-trips and the daily
 * cancel limit stored in CANCEL. The remaining checks are the same-rival limit read from
 * FicheroPartidas, the reuse of progress and question dialogs, and how resource names are turned
 * into text.
 */
package aul.irm.trivia2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import aul.irm.trivia2.beans.Usuario;
import aul.irm.trivia2.beans.juego.Casilla3R;
import aul.irm.trivia2.beans.juego.DatosListaJugadas;
import aul.irm.trivia2.beans.juego.Partidas;
import aul.irm.trivia2.beans.servidor.PeticionesPendientes;
import aul.irm.trivia2.dialogos.TrivialPreguntasDialog;
import aul.irm.trivia2.dialogos.TrivialProgressDialog;
import aul.irm.trivia2.utils.Constantes;
import aul.irm.trivia2.utils.Cypher;
import aul.irm.trivia2.utils.CypherClave;
import aul.irm.trivia2.utils.FicheroCanceladas;
import aul.irm.trivia2.utils.FicheroPartidas;
import aul.irm.trivia2.utils.FicheroPeticiones;
import aul.irm.trivia2.utils.Utilidades;

/** Reglas de las clases propias: JSON de los beans, cifrado, limites de cancelar y de partidas con un rival, textos, dialogos. */
public class UtilidadesTest extends Escenario {

	private FragmentActivity actividad() {
		// A plain activity is enough here: it supplies a Context for files and a FragmentManager
		// for dialogs.
		return abrir(FragmentActivity.class);
	}

	@Test
	public void beanAJsonYDeVueltaConLasCuatroListasDePartidas() throws Exception {
		// Four lists are filled: one entry in mine and one in finished. The other two stay empty,
		// to show that empty lists survive the round-trip.
		Partidas enviada = new Partidas(actividad());
		enviada.setIdUsuario("7");
		enviada.setToken("tk");
		DatosListaJugadas multi = new DatosListaJugadas();
		multi.setIdPartida(3);
		multi.setJugador2("Rafa \"el\" 2");
		multi.setEstrellitas(new int[] { 1, 0, 0, 1, 0, 0, 0 });
		multi.setJugadores(new ArrayList<String>(Arrays.asList("Ana", "Tere")));
		multi.getEstrellitas_multi().add(new int[] { 0, 1, 0, 0, 0, 0, 1 });
		DatosListaJugadas tresRaya = new DatosListaJugadas();
		Casilla3R casilla = new Casilla3R();
		casilla.setIdUsuario("7");
		casilla.setAciertos(4);
		casilla.setCategoria(8);
		tresRaya.setCasillas3R(new ArrayList<Casilla3R>(Arrays.asList(casilla)));
		tresRaya.setGanador("7");
		enviada.getListaJugadasMias().add(multi);
		enviada.getListaJugadasTerminadas().add(tresRaya);

		// La actividad con la que se creo no viaja; el token si.
		JSONObject json = new JSONObject(Utilidades.beanToJson(enviada));
		assertFalse(json.has("actividad"));
		assertEquals("tk", json.getString("token"));

		// La respuesta se vuelca en otro bean: las claves sin campo se saltan y lo que no viene se conserva.
		json.remove("idUsuario");
		json.put("correcto", true).put("mensaje", "OK");
		Partidas recibida = new Partidas();
		recibida.setIdUsuario("9");
		Utilidades.jsonToBean(json.toString(), recibida);
		assertEquals("9", recibida.getIdUsuario());
		DatosListaJugadas m = recibida.getListaJugadasMias().get(0);
		assertEquals(3, m.getIdPartida());
		assertEquals("Rafa \"el\" 2", m.getJugador2());
		assertArrayEquals(new int[] { 1, 0, 0, 1, 0, 0, 0 }, m.getEstrellitas());
		assertEquals(Arrays.asList("Ana", "Tere"), m.getJugadores());
		assertArrayEquals(new int[] { 0, 1, 0, 0, 0, 0, 1 }, m.getEstrellitas_multi().get(0));
		Casilla3R c = recibida.getListaJugadasTerminadas().get(0).getCasillas3R().get(0);
		assertEquals("7/4/8", c.getIdUsuario() + "/" + c.getAciertos() + "/" + c.getCategoria());
		assertTrue(recibida.getListaJugadasOtro().isEmpty() && recibida.getListaJugadasPendientes().isEmpty());

		// Usuario guarda su propio token: se escribe una sola vez. Lo escapado por escaparDatoJSON no se escapa otra vez.
		Usuario u = new Usuario();
		u.setToken("abc");
		// The value is escaped once here, and beanToJson must not escape it again. Otherwise
		// parsing would not give back the original quotes and backslash.
		u.setNombre(Utilidades.escaparDatoJSON("di \"hola\" \\ ya"));
		String texto = Utilidades.beanToJson(u);
		// With limit -1, split keeps trailing empty parts, so n occurrences give n + 1 parts; a
		// count of 1 means the token is written once.
		assertEquals(1, texto.split("\"token\"", -1).length - 1);
		Usuario vuelta = (Usuario) Utilidades.jsonToBean(texto, new Usuario());
		assertEquals("abc", vuelta.getToken());
		assertEquals("di \"hola\" \\ ya", vuelta.getNombre());
	}

	@Test
	public void elCifradoDaElTextoDeVueltaEnUnFicheroPrivadoYEnElTrafico() throws Exception {
		FragmentActivity a = actividad();
		PeticionesPendientes p = new PeticionesPendientes();
		p.setIdUsuario("7");
		p.setIdPartida(12);
		p.setDatos("{\"pregunta\":\"¿Qué año?\"}");
		p.setAccionTablero(2);
		FicheroPeticiones.insertarPeticion(p, a);
		// The request file is named after idPartida ("12"), and its first line must be lowercase
		// hex only, so the plain text never appears in the file.
		try (BufferedReader r = new BufferedReader(new InputStreamReader(a.openFileInput("12")))) {
			assertTrue(r.readLine().matches("[0-9a-f]+"));
		}
		PeticionesPendientes leida = FicheroPeticiones.getPeticion(12, a);
		// The fields are joined with "|" so a single assertion covers all four, including the
		// non-ASCII question text.
		assertEquals("7|12|{\"pregunta\":\"¿Qué año?\"}|2",
				leida.getIdUsuario() + "|" + leida.getIdPartida() + "|" + leida.getDatos() + "|" + leida.getAccionTablero());
		FicheroPeticiones.eliminarPeticion(12, a);
		assertFalse(FicheroPeticiones.existePeticion(12, a));

		String peticion = "{\"accion\":\"login\",\"nombre\":\"Ñoño\"}";
		Cypher cypher = new Cypher();
		// decrypt returns bytes; they are read as UTF-8 to keep "Ñ", and trimmed before comparing,
		// so trailing blanks in the decrypted bytes don't count.
		assertEquals(peticion, new String(cypher.decrypt(Cypher.bytesToHex(cypher.encrypt(peticion))), StandardCharsets.UTF_8).trim());
		// La clave cifrada se compara en el servidor: la misma clave da siempre el mismo texto.
		assertEquals(CypherClave.bytesToHex(new CypherClave().encrypt("clave1")), CypherClave.bytesToHex(new CypherClave().encrypt("clave1")));
	}

	private void ficheroCanceladas(FragmentActivity a, String fecha, int num) throws Exception {
		// Writes CANCEL directly as a date and count joined by SEPARADOR_FICHERO, encrypted with
		// CypherClave and hex-encoded. This lets the test set up a file from another day.
		try (OutputStreamWriter w = new OutputStreamWriter(a.openFileOutput("CANCEL", Context.MODE_PRIVATE))) {
			w.write(CypherClave.bytesToHex(new CypherClave().encrypt(fecha + Constantes.SEPARADOR_FICHERO + num)));
		}
	}

	@Test
	public void limitesDeCancelarPartidasYDePartidasConElMismoRival() throws Exception {
		FragmentActivity a = actividad();
		assertEquals(0, Utilidades.puedoCancelarPartida(a));
		// Cinco al dia: con la cuarta se avisa, con la quinta ya no se puede.
		int[] esperado = { 0, 0, 0, 1, 2 };
		for (int n = 1; n <= 5; n++) {
			FicheroCanceladas.insertar(n, a);
			assertEquals("canceladas " + n, esperado[n - 1], Utilidades.puedoCancelarPartida(a));
		}
		// Las de otro dia no cuentan y el fichero se borra.
		ficheroCanceladas(a, "20200101", 5);
		assertEquals(0, Utilidades.puedoCancelarPartida(a));
		assertFalse(FicheroCanceladas.existeFichero(a));

		// Sin fichero se crea con 1 y ya la primera lectura lo da.
		assertEquals("1", FicheroPartidas.obtener(a));
		assertEquals("1", FicheroPartidas.obtener(a));
		// Los nombres de los rivales de las partidas en curso, como los guarda la pantalla principal: tres con el mismo es el limite.
		assertFalse(Utilidades.demasiadasPartidasMismo("Rafa", a));
		String s = Constantes.SEPARADOR_FICHERO;
		// Rivals are stored as names each followed by SEPARADOR_FICHERO. Names match regardless of
		// case: "Rafa" and "rafa" make 2 here, which is under the limit.
		FicheroPartidas.actualizar(a, "Rafa" + s + "Tere" + s + "rafa" + s + "Tere" + s);
		assertFalse(Utilidades.demasiadasPartidasMismo("Rafa", a));
		// "Rafa", "rafa" and "RAFA" make three, which reaches the limit. "Tere" appears once,
		// "Raf" is not matched as a prefix, and null gives false.
		FicheroPartidas.actualizar(a, "Rafa" + s + "Tere" + s + "rafa" + s + "RAFA" + s);
		assertTrue(Utilidades.demasiadasPartidasMismo("Rafa", a));
		assertFalse(Utilidades.demasiadasPartidasMismo("Tere", a));
		assertFalse(Utilidades.demasiadasPartidasMismo("Raf", a));
		assertFalse(Utilidades.demasiadasPartidasMismo(null, a));
	}

	@Test
	public void dialogosDeEsperaYDePregunta() {
		FragmentActivity a = actividad();
		// El de espera vuelto a mostrar con otro texto muestra el nuevo.
		TrivialProgressDialog espera = TrivialProgressDialog.newInstance("Cargando");
		espera.show(a.getSupportFragmentManager(), "espera");
		idle();
		// Dismissed without state checks, then shown again with the three-argument show so the new
		// text replaces "Cargando".
		espera.dismissAllowingStateLoss();
		idle();
		espera.show(a.getSupportFragmentManager(), "espera", "Buscando");
		idle();
		assertTrue(contiene(espera.getDialog().getWindow().getDecorView(), "Buscando"));
		// La pregunta que ya acabo (fuera de tiempo forzado) no avisa otra vez al pasar los 15 s.
		int[] fuera = new int[1];
		TrivialPreguntasDialog pregunta = TrivialPreguntasDialog.newInstance("P", "1", "2", "3", "4", 1);
		// Only onRepuestaPulsada0 is overridden, to count how often the dialog reports the
		// timeout.
		pregunta.setOnRespuestaListener(new TrivialPreguntasDialog() {
			@Override
			public void onRepuestaPulsada0() {
				fuera[0]++;
			}
		});
		pregunta.show(a.getSupportFragmentManager(), "pregunta");
		idle();
		// Forcing the countdown to finish reports once. After more than the 15 s limit on the main
		// looper, the count must still be 1.
		pregunta.getCdt().onFinish();
		idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		assertEquals(1, fuera[0]);
	}

	@Test
	public void cadenaDeRecursoConYSinRecurso() {
		Context c = contexto();
		// A string that is a resource name returns that resource's text. Any other string, a
		// server message or an unknown name, comes back unchanged, and null stays null.
		assertEquals(c.getString(R.string.error_usuario), Utilidades.obtenerCadenaRecurso("error_usuario", c));
		assertEquals("Mensaje del servidor", Utilidades.obtenerCadenaRecurso("Mensaje del servidor", c));
		assertEquals("no_es_un_recurso", Utilidades.obtenerCadenaRecurso("no_es_un_recurso", c));
		assertNull(Utilidades.obtenerCadenaRecurso(null, c));
	}
}
