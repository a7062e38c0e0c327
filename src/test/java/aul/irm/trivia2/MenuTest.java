/*
 * Exercises the options menu reached from the main screen. menu waits for the main screen's turn
 * list to become visible before pressing the options button. entrada clears earlier recorded
 * starts so it returns only the intent produced by one tap, and abre also launches that intent to
 * prove the target activity accepts it. usuarioApp reads one column of the first row in the local
 * users table; the tests use it to compare the id the menu passes along and the Facebook id saved
 * after linking. The sharing test relies on TestAccount recording each share.
 */
package aul.irm.trivia2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;

import aul.irm.trivia2.beans.Usuario;
import aul.irm.trivia2.db.UsuariosDBAdapter;

import com.facebook.TestAccount;
import com.facebook.login.LoginManager;

/** J17: el menu de la pantalla principal y cada una de sus entradas. */
public class MenuTest extends Escenario {

	/** El menu, abierto desde la principal una vez cargadas sus listas. */
	private PantallaMenuPrincipal menu(PantallaPrincipal p) {
		// 0 is View.VISIBLE; waiting for the list means the main screen has finished loading
		// before the menu is opened.
		esperar(() -> p.findViewById(R.id.listado_tu_turno).getVisibility() == 0);
		pulsar(p, R.id.btn_opciones);
		return seguir(p, PantallaMenuPrincipal.class);
	}

	/** Pulsa la entrada y devuelve el intent que arranca. */
	private Intent entrada(Activity menu, int id) {
		// Without clearing, an activity started by an earlier tap could be returned instead of the
		// one from this tap.
		shadowOf(menu).clearNextStartedActivities();
		pulsar(menu, id);
		return shadowOf(menu).getNextStartedActivity();
	}

	/** La entrada abre esa pantalla, que arranca con lo que se le pasa. */
	private Intent abre(Activity menu, int id, Class<? extends Activity> pantalla) {
		Intent i = entrada(menu, id);
		assertEquals(pantalla.getName(), i.getComponent().getClassName());
		// isFinishing being false means the target did not close itself with the given extras; the
		// simple name labels a failure.
		assertFalse(pantalla.getSimpleName(), abrir(pantalla, i).isFinishing());
		return i;
	}

	@Test
	public void cadaEntradaAbreSuPantalla() throws Exception {
		entrarComoInvitado();
		// una partida en la que le toca a la app
		String[] ana = crearRival("Ana");
		comoRival(ana, "partida_aleatoria", new JSONObject().put("idioma", "es"));
		// This rival move in game 1 sets up the value of 1 asserted below for
		// PARAM_NUM_PARTIDAS_MIAS on the finished-games entry.
		comoRival(ana, "toma_jugada", new JSONObject().put("idPartida", 1).put("casilla", 3).put("categoria", 1));
		PantallaMenuPrincipal m = menu(abrir(PantallaPrincipal.class));
		String yo = m.getIntent().getStringExtra("ID_JUGADOR");
		assertEquals(usuarioApp("_id"), yo);

		assertEquals(yo, abre(m, R.id.pant_menu_prin_usuario, PantallaPrefUsu.class).getStringExtra("ID_JUGADOR"));
		assertEquals(yo, abre(m, R.id.pant_menu_prin_juego, PantallaPrefJuego.class).getStringExtra("ID_JUGADOR"));
		Intent terminadas = abre(m, R.id.pant_menu_prin_partidas_term, PantallaPartidasTerminadas.class);
		assertEquals(yo, terminadas.getStringExtra("ID_JUGADOR"));
		assertEquals(1, terminadas.getIntExtra("PARAM_NUM_PARTIDAS_MIAS", 0));
		Intent estadis = abre(m, R.id.pant_menu_prin_estadisticas, PantallaEstadisSeleccionar.class);
		assertEquals("PANTALLA_MENU", estadis.getStringExtra("PANTALLA_ESTADIS_VOLVER"));
		assertTrue(abre(m, R.id.pant_menu_prin_ranking, PantallaRanking.class).getBooleanExtra("mostrarAnuncio", false));
		abre(m, R.id.pant_menu_prin_ayuda, PantallaTutorial.class);
		// The more-games entry starts a view intent rather than an app activity, so it is checked
		// by action and data only and is not launched.
		Intent web = entrada(m, R.id.pant_menu_prin_mas_juegos);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.games.example", web.getDataString());
		// volver lleva siempre a la principal
		Intent volver = entrada(m, R.id.btn_menu_prin_volver);
		assertTrue(m.isFinishing());
		assertEquals(PantallaPrincipal.class.getName(), volver.getComponent().getClassName());
	}

	/** Una columna del usuario guardado de la app. */
	private String usuarioApp(String columna) {
		UsuariosDBAdapter<Usuario> db = new UsuariosDBAdapter<Usuario>(contexto());
		db.open();
		Cursor c = db.fetchAll();
		// Takes the first row as the app's user; with an empty table moveToFirst finds no row and
		// getString throws.
		c.moveToFirst();
		String valor = c.getString(c.getColumnIndexOrThrow(columna));
		c.close();
		db.close();
		return valor;
	}

	@Test
	public void compartirPorFacebook() {
		PantallaMenuPrincipal m = menu(entrarComoInvitado());
		String yo = usuarioApp("_id");
		String titulo = m.getString(R.string.caption_fb_invitar);
		// sin cuenta de Facebook el inicio de sesion se cancela y no se comparte nada
		pulsar(m, R.id.share_fb);
		// Idling lets the cancelled login complete before the test asserts that nothing was
		// shared.
		idle();
		assertTrue(TestAccount.shares().isEmpty());
		// con una cuenta: el invitado se une a ella en el servidor y despues comparte
		TestAccount.signIn("fb77", "Lia", "Lia Sol", "lia@correo.example", null);
		pulsar(m, R.id.share_fb);
		esperar(() -> TestAccount.shares().size() == 1);
		assertEquals(titulo, TestAccount.shares().get(0));
		// After linking, the guest keeps its local id, and only the id_fb column is filled in.
		assertEquals(yo, usuarioApp("_id"));
		assertEquals("fb77", usuarioApp("id_fb"));
		// ya unido: comparte directamente
		pulsar(m, R.id.share_fb);
		// The assertion comes straight after the tap, with no wait, which checks that sharing
		// happens at once when the account is already linked.
		assertEquals(Arrays.asList(titulo, titulo), TestAccount.shares());
		// con la sesion de Facebook cerrada: la abre de nuevo y comparte
		LoginManager.getInstance().logOut();
		pulsar(m, R.id.share_fb);
		esperar(() -> TestAccount.shares().size() == 3);
	}
}
