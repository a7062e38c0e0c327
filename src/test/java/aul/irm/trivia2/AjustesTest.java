/*
 * Exercises the user-preferences and game-preferences screens end to end under Robolectric. It
 * drives their views through the helpers inherited from Escenario, then checks three things: the
 * stored user record, the "triviados" shared preferences, and how other screens react to those
 * values. The private helpers log in, reach a screen through the main menu, and read the resource
 * id a drawable was created from. Order matters inside each test: a preference must be saved
 * before the screen that reads it is opened. abrirTresRaya resets the sonidos counter and posts
 * fresh notifications, so every call gives an independent measurement.
 */
package aul.irm.trivia2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import aul.irm.trivia2.login.PantallaLogin;

/** J40 preferencias de usuario y J41 preferencias de juego. */
public class AjustesTest extends Escenario {

	private String s(int id) {
		return contexto().getString(id);
	}

	/**
	 * Logs in through the real login form and returns the main screen it starts. Because it goes
	 * through the form, a successful return also proves that the server accepted that name and
	 * password.
	 */
	private PantallaPrincipal entrarComo(String nombre, String clave) {
		PantallaLogin login = abrir(PantallaLogin.class);
		escribir(login, R.id.editUsuario, nombre);
		escribir(login, R.id.editPass, clave);
		pulsar(login, R.id.btn_login_entrar);
		return seguir(login, PantallaPrincipal.class);
	}

	/**
	 * Always goes main screen, then options menu, then the chosen entry. The preference screens
	 * are therefore opened with whatever extras the menu passes, not with extras built by the
	 * test.
	 */
	private <T extends Activity> T delMenu(PantallaPrincipal p, int entrada, Class<T> clase) {
		pulsar(p, R.id.btn_opciones);
		PantallaMenuPrincipal menu = seguir(p, PantallaMenuPrincipal.class);
		pulsar(menu, entrada);
		return seguir(menu, clase);
	}

	/**
	 * Returns the resource id the ImageView's drawable was inflated from. This lets the tests tell
	 * the on and off switch images apart.
	 */
	private static int imagen(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void usuarioCambiaCorreoClaveYNombreConSusRechazos() throws Exception {
		crearRival("Ana");
		crearRival("Bea");
		// Two other accounts exist so that a later rename to "Bea" collides with a taken name.
		PantallaPrefUsu pref = delMenu(entrarComo("Ana", "clave1"), R.id.pant_menu_prin_usuario, PantallaPrefUsu.class);
		// un correo valido con subdominio, cifras, mayusculas y un espacio al final
		escribir(pref, R.id.editMail, "ana@Correo2.mail-es.com ");
		// A wrong current password must block the email change before the right one is tried.
		escribir(pref, R.id.editClaveMail, "mala1");
		pulsar(pref, R.id.bt_aceptar_correo);
		aceptarAviso(pref, s(R.string.error_modificar_mail_clave));
		escribir(pref, R.id.editClaveMail, "clave1");
		pulsar(pref, R.id.bt_aceptar_correo);
		aceptarAviso(pref, s(R.string.actualizacion_clave_correcta));
		// The trailing space is dropped when saved. Index 2 of the stored user is the email.
		assertEquals("ana@Correo2.mail-es.com", usuarioGuardado()[2]);

		// {anterior, nueva, repetida, aviso}: distintas, corta, simbolos, anterior mala y bien
		String[][] claves = { { "clave1", "nueva1", "nueva2", s(R.string.pass_distintas) },
				{ "clave1", "ab", "ab", s(R.string.cambiar_pass_demasiado_corta) },
				{ "clave1", "nu$va", "nu$va", s(R.string.cambiar_pass_caracteres_extranos) },
				{ "mala1", "nueva1", "nueva1", s(R.string.error_tu_clave_) },
				{ "clave1", "nueva1", "nueva1", s(R.string.actualizacion_pass_correcta) } };
		// Every row reuses the same form. Only the last row succeeds, so the password is still
		// "clave1" for each rejected attempt and only becomes "nueva1" at the end.
		for (String[] c : claves) {
			escribir(pref, R.id.editClaveAnterior, c[0]);
			escribir(pref, R.id.editPass, c[1]);
			escribir(pref, R.id.editPass2, c[2]);
			pulsar(pref, R.id.bt_aceptar_clave);
			aceptarAviso(pref, c[3]);
		}

		escribir(pref, R.id.editNombreUsuario, "Bea");
		// This uses the password that was just set. The first rename is refused because "Bea" is
		// taken.
		escribir(pref, R.id.editPassInvitado, "nueva1");
		pulsar(pref, R.id.bt_aceptar_clave_invitado);
		aceptarAviso(pref, s(R.string.error_usuario));
		escribir(pref, R.id.editNombreUsuario, "Anabel");
		pulsar(pref, R.id.bt_aceptar_clave_invitado);
		aceptarAviso(pref, s(R.string.actualizacion_nombre_correcto));
		assertEquals("Anabel", usuarioGuardado()[1]);
		// A successful rename sends the user back to the main menu.
		assertEquals(PantallaMenuPrincipal.class.getName(), shadowOf(pref).getNextStartedActivity().getComponent().getClassName());
		// el servidor guarda el nombre y la clave nuevos
		assertFalse(entrarComo("Anabel", "nueva1").isFinishing());
	}

	@Test
	public void invitadoPasaAUsuarioYLaPrincipalLoRecarga() {
		entrarComoInvitado();
		// A controller is kept, not a plain activity, so the main screen can later be paused and
		// resumed to make it reload the renamed user.
		ActivityController<PantallaPrincipal> c = controlador(PantallaPrincipal.class, new Intent(contexto(), PantallaPrincipal.class));
		PantallaPrincipal p = c.get();
		PantallaPrefUsu pref = delMenu(p, R.id.pant_menu_prin_usuario, PantallaPrefUsu.class);
		// A guest does not get the normal section; only the guest form, which also asks for the
		// repeated password, is shown.
		assertEquals(View.GONE, pref.findViewById(R.id.seccion_normal).getVisibility());
		escribir(pref, R.id.editNombreUsuario, "Carla");
		escribir(pref, R.id.editPassInvitado, "clave9");
		escribir(pref, R.id.editPass2Invitado, "clave8");
		pulsar(pref, R.id.bt_aceptar_clave_invitado);
		aceptarAviso(pref, s(R.string.pass_distintas));
		escribir(pref, R.id.editPass2Invitado, "clave9");
		pulsar(pref, R.id.bt_aceptar_clave_invitado);
		aceptarAviso(pref, s(R.string.actualizacion_nombre_correcto));
		String[] u = usuarioGuardado();
		assertEquals("Carla", u[1]);
		// After converting, index 3 of the stored user is expected to read "0".
		assertEquals("0", u[3]);

		c.pause().resume();
		idle();
		pulsar(p, R.id.btn_nueva_partida);
		Intent i;
		// Earlier screens have already queued other started activities, so intents are drained
		// until the new-game screen appears.
		do {
			i = shadowOf(p).getNextStartedActivity();
		} while (!i.getComponent().getClassName().equals(PantallaNuevaPartida.class.getName()));
		assertEquals("Carla", i.getStringExtra("NOMBRE_JUGADOR"));
		assertFalse(entrarComo("Carla", "clave9").isFinishing());
	}

	private static final int[] INTERRUPTORES = { R.id.check_colores, R.id.check_tablero_dalt, R.id.check_ocultar_chat,
			R.id.check_sonido_juego, R.id.check_aviso_sonido, R.id.check_aviso_vibracion, R.id.check_aviso_luminoso,
			R.id.check_aviso_agrupar, R.id.check_aviso_seguir_jug, R.id.check_recibir_avisos };

	@Test
	public void losDiezInterruptoresYElTonoSeGuardanYSeMuestran() {
		// A guest is enough here, because game preferences do not depend on having an account.
		PantallaPrefJuego pj = delMenu(entrarComoInvitado(), R.id.pant_menu_prin_juego, PantallaPrefJuego.class);
		// Presses all ten switches once in order. The last one, check_recibir_avisos, turns
		// notifications off, and that also forces every notification sub-switch off.
		for (int id : INTERRUPTORES) {
			pulsar(pj, id);
		}
		// con los avisos apagados ninguno de los suyos se enciende
		pulsar(pj, R.id.check_aviso_sonido);
		// The same "triviados" preferences file is read by the other screens in this class and in
		// AmigosChatTest.
		SharedPreferences prefs = contexto().getSharedPreferences("triviados", Context.MODE_PRIVATE);
		// Switched on, the colour setting is stored as 2, while the other two display switches
		// store 1.
		assertEquals(2, prefs.getInt("colores_interfaz", -1));
		assertEquals(1, prefs.getInt("tablero_daltonicos", -1));
		assertEquals(1, prefs.getInt("ocultar_chat", -1));
		for (String k : new String[] { "sonido_juego", "notificar", "sonido_notificar", "vibr_notificar", "luz_notificar",
				"agru_notificar", "ding_notificar" }) {
			assertEquals(k, 0, prefs.getInt(k, -1));
		}
		pulsar(pj, R.id.abrir_elegir_tono);
		ShadowActivity.IntentForResult elegir = shadowOf(pj).getNextStartedActivityForResult();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, elegir.intent.getAction());
		Uri tono = Uri.parse("content://tonos/7");
		// Simulates the ringtone picker returning a content URI. The screen must store its string
		// form under "tono_notificar".
		shadowOf(pj).receiveResult(elegir.intent, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tono));
		assertEquals(tono.toString(), prefs.getString("tono_notificar", null));

		// A fresh instance of the screen, built from the saved values only, must show the same
		// switch states.
		PantallaPrefJuego otra = abrir(PantallaPrefJuego.class,
				new Intent(contexto(), PantallaPrefJuego.class).putExtra("ID_JUGADOR", usuarioGuardado()[0]));
		for (int i = 0; i < INTERRUPTORES.length; i++) {
			// Only the first three (colours, colour-blind board, hide chat) are on. Game sound was
			// toggled off from its default, and all the notification ones were forced off by the
			// master switch.
			assertEquals(i < 3 ? R.drawable.bt_check_on : R.drawable.bt_check_off, imagen(otra, INTERRUPTORES[i]));
		}
		pulsar(otra, R.id.abrir_elegir_tono);
		// The saved tone is passed back to the picker as the existing URI, so the picker opens on
		// it.
		assertEquals(tono, shadowOf(otra).getNextStartedActivityForResult().intent
				.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
		// apagar los avisos apaga tambien, y guarda apagados, los que estaban encendidos
		pulsar(otra, R.id.check_recibir_avisos);
		// With notifications back on, the sound sub-switch can turn on and stores 1.
		pulsar(otra, R.id.check_aviso_sonido);
		assertEquals(1, prefs.getInt("sonido_notificar", -1));
		pulsar(otra, R.id.check_recibir_avisos);
		assertEquals(0, prefs.getInt("sonido_notificar", -1));
	}

	/**
	 * Counts MediaPlayer instances created since the last abrirTresRaya. The count is reset there,
	 * so each opening is measured on its own.
	 */
	private int sonidos;

	/** Abre la tres en raya (que el rival abandono: suena la victoria) con dos avisos puestos. */
	private PantallaTresRaya abrirTresRaya(String yo, int idPartida) {
		// Posts one notification under the game's id and one under an unrelated id, 999. The tests
		// can then tell whether opening the game clears only its own notification or all of them.
		NotificationManager nm = (NotificationManager) contexto().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = new Notification.Builder(contexto(), "trivia").setSmallIcon(R.drawable.bt_check_on).build();
		nm.notify(idPartida, n);
		nm.notify(999, n);
		sonidos = 0;
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sonidos++);
		PantallaTresRaya t = abrir(PantallaTresRaya.class, new Intent(contexto(), PantallaTresRaya.class)
				.putExtra("ID_JUGADOR", yo).putExtra("ID_PARTIDA", idPartida).putExtra("PARAM_NUM_PARTIDAS_MIAS", 1));
		// Waits until the "rival gave up" dialog is shown, because the victory sound is played in
		// that flow.
		esperar(() -> dialogo(t) != null && contiene(dialogo(t).getDialog().getWindow().getDecorView(), s(R.string.rival_rendido)));
		return t;
	}

	private static int fondo(Activity a, int id) {
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void losInterruptoresSeRespetanDondeSeLeen() throws Exception {
		entrarComoInvitado();
		String yo = usuarioGuardado()[0];
		String[] rival = crearRival("Rival");
		// The rival opens a tic-tac-toe game against the guest and then ends it, so the guest's
		// screen will show the rival-surrendered result.
		assertTrue(comoRival(rival, "crear_partida_3r", new JSONObject().put("idJugador2", yo).put("idioma", "es"))
				.getBoolean("correcto"));
		int tresRaya = comoRival(rival, "datos_principal", new JSONObject()).getJSONArray("listaJugadasPendientes")
				.getJSONObject(0).getInt("idPartida");
		comoRival(rival, "terminar_partida_3r", new JSONObject().put("idPartida", tresRaya));
		// Afterwards the first pending game is a board game, created with modoJuego "1".
		assertTrue(comoRival(rival, "partida_usuario",
				new JSONObject().put("idJugador2", yo).put("idioma", "es").put("modoJuego", "1")).getBoolean("correcto"));
		int tablero = comoRival(rival, "datos_principal", new JSONObject()).getJSONArray("listaJugadasPendientes")
				.getJSONObject(0).getInt("idPartida");
		NotificationManager nm = (NotificationManager) contexto().getSystemService(Context.NOTIFICATION_SERVICE);

		// por defecto: colores normales, chat visible, sonido y se quitan todos los avisos
		PantallaTresRaya t = abrirTresRaya(yo, tresRaya);
		assertEquals(R.drawable.fondo_tablero, fondo(t, R.id.fondo_tres_raya));
		assertEquals(View.VISIBLE, t.findViewById(R.id.pant_tres_raya_chat).getVisibility());
		// With default settings a sound is created, and every notification, including 999, is
		// removed.
		assertTrue(sonidos > 0);
		assertEquals(0, shadowOf(nm).size());

		PantallaPrefJuego pj = abrir(PantallaPrefJuego.class, new Intent(contexto(), PantallaPrefJuego.class).putExtra("ID_JUGADOR", yo));
		// Turns on the three display switches, turns off game sound, and toggles grouping. The
		// next opening must therefore show the light background, hide the chat, play nothing, and
		// remove only this game's notification.
		for (int id : new int[] { R.id.check_colores, R.id.check_tablero_dalt, R.id.check_ocultar_chat, R.id.check_sonido_juego,
				R.id.check_aviso_agrupar }) {
			pulsar(pj, id);
		}
		t = abrirTresRaya(yo, tresRaya);
		assertEquals(R.drawable.fondo_tablero_claro, fondo(t, R.id.fondo_tres_raya));
		assertEquals(View.GONE, t.findViewById(R.id.pant_tres_raya_chat).getVisibility());
		assertEquals(0, sonidos);
		assertNull(shadowOf(nm).getNotification(tresRaya));
		assertNotNull(shadowOf(nm).getNotification(999));

		PantallaTablero tab = abrir(PantallaTablero.class, new Intent(contexto(), PantallaTablero.class)
				.putExtra("ID_JUGADOR", yo).putExtra("ID_PARTIDA", tablero).putExtra("IDIOMA", "es"));
		// The board screen reads the same stored values and shows the colour-blind light board.
		assertEquals(R.drawable.tablero_dalt_claro, imagen(tab, R.id.tablero));
		assertEquals(R.drawable.fondo_tablero_claro, fondo(tab, R.id.fondo_tablero));
	}
}
