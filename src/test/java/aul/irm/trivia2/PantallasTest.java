/*
 * Launches every activity declared in the package's manifest with the extras its callers pass.
 * Each must show a view inflated from a layout and no visible alert dialog fragment. Before the
 * loop the test adds a friend rival and three accepted games of different modes, so the board,
 * three-in-a-row, duel and chat screens get real game ids. In the llamadas map, a null value means
 * launch with no extras, a bundle means ID_JUGADOR plus that bundle, and a missing name means
 * ID_JUGADOR alone.
 */
package aul.irm.trivia2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import aul.irm.trivia2.dialogos.TrivialAlertDialog;

/** Cada Activity del manifiesto se crea con los extras que le pasan sus llamadores y muestra un layout de la app. */
public class PantallasTest extends Escenario {

	private static Bundle extras(Object... claveValor) {
		Bundle b = new Bundle();
		// Arguments are read as key/value pairs. Integer and Boolean values keep their type and
		// anything else is cast to String, so an odd count, a non-String key or a value of another
		// type throws.
		for (int i = 0; i < claveValor.length; i += 2) {
			Object v = claveValor[i + 1];
			if (v instanceof Integer) {
				b.putInt((String) claveValor[i], (Integer) v);
			} else if (v instanceof Boolean) {
				b.putBoolean((String) claveValor[i], (Boolean) v);
			} else {
				b.putString((String) claveValor[i], (String) v);
			}
		}
		return b;
	}

	/** Partida del modo ("" tablero, "3r", "duelo_preg") del jugador con el rival, aceptada. */
	private int partida(String[] yo, String[] rival, String modo) throws Exception {
		JSONObject datos = new JSONObject().put("idJugador2", rival[0]).put("idioma", "es").put("modoJuego", "1");
		// Board games use the plain endpoint names; other modes append the mode, so 3r gives
		// crear_partida_3r and aceptar_partida_3r.
		assertTrue(comoRival(yo, modo.isEmpty() ? "partida_usuario" : "crear_partida_" + modo, datos).getBoolean("correcto"));
		// The id is taken from the first pending game of the rival, which assumes the rival has no
		// other pending game at this point.
		int id = comoRival(rival, "datos_principal", new JSONObject()).getJSONArray("listaJugadasPendientes")
				.getJSONObject(0).getInt("idPartida");
		comoRival(rival, modo.isEmpty() ? "aceptar_partida" : "aceptar_partida_" + modo, new JSONObject().put("idPartida", id));
		return id;
	}

	@Test
	public void cadaPantallaDelManifiestoMuestraSuLayout() throws Exception {
		entrarComoInvitado();
		String[] yo = comoYo();
		String[] rafa = crearRival("Rafa");
		// Amigos: si no, el chat con Rafa avisa con una alerta de que no se puede chatear.
		comoRival(yo, "nuevo_amigo", new JSONObject().put("idNuevoAmigo", rafa[0]));
		// The games are created one after another, and each is accepted before the next is
		// created, which keeps the rival's pending list at a single entry whenever partida reads
		// it.
		int tablero = partida(yo, rafa, ""), tresRaya = partida(yo, rafa, "3r"), duelo = partida(yo, rafa, "duelo_preg");

		// Los extras que pasa un llamador de cada pantalla; el resto recibe solo ID_JUGADOR o nada.
		Map<String, Bundle> llamadas = new HashMap<String, Bundle>();
		llamadas.put("PantallaMenuPrincipal", extras("PARAM_NUM_PARTIDAS_MIAS", 0));
		llamadas.put("PantallaPartidasTerminadas", extras("PARAM_NUM_PARTIDAS_MIAS", 0));
		llamadas.put("PantallaEstadisSeleccionar", extras("PANTALLA_ESTADIS_VOLVER", "PANTALLA_MENU"));
		llamadas.put("PantallaRanking", extras("mostrarAnuncio", true));
		llamadas.put("PantallaRankingTop10Ganadas", extras("TIPO_RANKING", "PANTALLA_TOP_10_GANADAS"));
		llamadas.put("PantallaBuscarAmigo", extras("amigo_enemigo", "amigo"));
		llamadas.put("PantallaNuevaPartida", extras("NOMBRE_JUGADOR", "Invitado1"));
		llamadas.put("PantallaTablero", extras("ID_PARTIDA", tablero, "IDIOMA", "es", "NOMBRE_JUGADOR_2", "Rafa"));
		llamadas.put("PantallaTresRaya", extras("ID_PARTIDA", tresRaya, "PARAM_NUM_PARTIDAS_MIAS", 1));
		llamadas.put("PantallaDueloPreg", extras("ID_PARTIDA", duelo, "PARAM_NUM_PARTIDAS_MIAS", 1));
		llamadas.put("PantallaEstadisPartidaActual", extras("ID_PARTIDA", tablero, "NOMBRE_JUGADOR_2", "Rafa", "IDIOMA", "es"));
		llamadas.put("PantallaTutorialModosJuego", extras("ID_PARTIDA", tablero, "PARAM_MODO_TUTORIAL", "1"));
		llamadas.put("PantallaChat", extras("ID_JUGADOR_2", rafa[0], "ID_PARTIDA", tablero, "PANT_PRINCIPAL", 1));
		llamadas.put("PantallaChatMulti", extras("ID_PARTIDA", tablero, "PANT_PRINCIPAL", 1));
		for (String sinExtras : new String[] { "PantallaSplash", "PantallaInicial", "PantallaLogin", "PantallaNuevoUsuario",
				"PantallaRecuperarPass", "PantallaTutorial", "PantallaPrincipal", "PantallaDatosPartida" }) {
			llamadas.put(sinExtras, null);
		}

		// Activities are read from the installed package, so a new manifest entry is covered
		// without editing the test; the length check stops an empty or partial list from passing.
		ActivityInfo[] actividades = contexto().getPackageManager()
				.getPackageInfo(contexto().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		assertTrue(actividades.length > 30);
		for (ActivityInfo info : actividades) {
			// asSubclass throws for a manifest entry that is not an Activity.
			Class<? extends Activity> clase = Class.forName(info.name).asSubclass(Activity.class);
			Intent intent = new Intent(contexto(), clase);
			String nombre = clase.getSimpleName();
			// For example, PantallaSplash maps to null and gets no extras, PantallaRanking gets
			// ID_JUGADOR plus mostrarAnuncio, and an unlisted screen gets ID_JUGADOR with an empty
			// bundle.
			if (!llamadas.containsKey(nombre) || llamadas.get(nombre) != null) {
				intent.putExtra("ID_JUGADOR", yo[0]);
				intent.putExtras(llamadas.containsKey(nombre) ? llamadas.get(nombre) : new Bundle());
			}
			Activity a = abrir(clase, intent);
			// The first child of the content frame is the screen's root view. It must come from a
			// resource of type layout, so a screen that shows nothing, or whose root was not
			// inflated from a layout, fails under its own name.
			View raiz = ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
			assertNotNull(nombre + " no muestra nada", raiz);
			assertEquals(nombre, "layout", a.getResources().getResourceTypeName(raiz.getSourceLayoutResId()));
			// Las pantallas que capturan lo que falla en onCreate lo muestran en una alerta.
			List<Fragment> fragmentos = a instanceof FragmentActivity ? ((FragmentActivity) a).getSupportFragmentManager().getFragments() : null;
			for (Fragment f : fragmentos == null ? new ArrayList<Fragment>() : fragmentos) {
				assertFalse(nombre + " muestra una alerta", f instanceof TrivialAlertDialog && f.isAdded());
			}
		}
	}
}
