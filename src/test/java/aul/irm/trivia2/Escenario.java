/*
 * Base of the app's job tests. Before each test it starts a fresh game server, puts its URL in the
 * trivia2.servidor property and signs out any Facebook TestAccount; after each test it stops the
 * server. The UI helpers work on Robolectric's paused main looper: they open activities, click
 * views and type into them, follow the next started activity, and find or accept dialogs, with
 * every wait done by esperar, which polls a condition against a deadline. A second player sends
 * encrypted JSON straight to the server over HTTP, and other helpers read back the user and token
 * the app stored.
 */
package aul.irm.trivia2;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import aul.irm.trivia2.login.PantallaInicial;
import aul.irm.trivia2.utils.Cypher;
import aul.irm.trivia2.utils.CypherClave;

import com.facebook.TestAccount;

import servidorjuego.ServidorJuego;

/**
 * Base de las pruebas de los trabajos de la app: arranca el sustituto del servidor del juego,
 * apunta la app a el y da lo que todas las pruebas usan (abrir pantallas, pulsar, esperar
 * la respuesta del servidor, los dialogos, y un segundo jugador que habla con el servidor
 * como lo haria otro movil).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Escenario {

	/**
	 * Set again for each test in arrancarServidor; peticion posts to its URL.
	 */
	protected ServidorJuego servidor;

	@Before
	public void arrancarServidor() throws Exception {
		servidor = ServidorJuego.arrancar();
		System.setProperty("trivia2.servidor", servidor.getUrl());
		// Clears any Facebook account left by an earlier test.
		TestAccount.signOut();
	}

	@After
	public void pararServidor() {
		servidor.parar();
	}

	protected Context contexto() {
		return RuntimeEnvironment.getApplication();
	}

	/** Ejecuta lo pendiente del hilo principal. */
	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Espera (acotado) a que se cumpla la condicion, dejando correr el hilo principal. */
	protected void esperar(BooleanSupplier condicion) {
		// The 15 s deadline makes a stuck wait fail through the assert, with a message, instead of
		// hanging. The first idle lets a condition that only needs pending tasks pass without
		// sleeping. Each 15 ms sleep gives background threads such as HTTP calls time to run, and
		// the idle after it delivers what they posted to the main thread.
		long fin = System.currentTimeMillis() + 15000;
		idle();
		while (!condicion.getAsBoolean()) {
			assertTrue("la condicion no se cumplio a tiempo", System.currentTimeMillis() < fin);
			try {
				Thread.sleep(15);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			idle();
		}
	}

	protected <T extends Activity> ActivityController<T> controlador(Class<T> clase, Intent intent) {
		// setup drives the activity through create, start, postCreate, resume and visible.
		return Robolectric.buildActivity(clase, intent).setup();
	}

	protected <T extends Activity> T abrir(Class<T> clase) {
		return abrir(clase, new Intent(contexto(), clase));
	}

	protected <T extends Activity> T abrir(Class<T> clase, Intent intent) {
		T a = controlador(clase, intent).get();
		// Runs what the activity posted while starting, before the caller inspects it.
		idle();
		return a;
	}

	protected void pulsar(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull("no hay vista " + a.getResources().getResourceEntryName(id), v);
		// performClick returns false when the view has no click listener, so the assert catches a
		// click that does nothing.
		assertTrue(v.performClick());
		idle();
	}

	protected void escribir(Activity a, int id, String texto) {
		((TextView) a.findViewById(id)).setText(texto);
	}

	/** Espera a que la pantalla arranque otra de la clase dada y la abre con su intent. */
	protected <T extends Activity> T seguir(Activity desde, Class<T> clase) {
		// The one-element array lets the lambda keep the intent. getNextStartedActivity consumes
		// intents, so intents for other classes are thrown away while waiting, and the wanted one
		// must be the next of its class.
		Intent[] siguiente = new Intent[1];
		esperar(() -> {
			Intent i = shadowOf(desde).getNextStartedActivity();
			if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(clase.getName())) {
				siguiente[0] = i;
			}
			return siguiente[0] != null;
		});
		return abrir(clase, siguiente[0]);
	}

	/** El dialogo (support) que se muestra ahora en la pantalla con esa etiqueta o cualquiera si es null. */
	protected DialogFragment dialogo(FragmentActivity a) {
		// A null fragment list means no dialog is open.
		if (a.getSupportFragmentManager().getFragments() == null) {
			return null;
		}
		// Returns the first added DialogFragment whose dialog is showing, in the fragment
		// manager's order.
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f instanceof DialogFragment && f.isAdded() && ((DialogFragment) f).getDialog() != null
					&& ((DialogFragment) f).getDialog().isShowing()) {
				return (DialogFragment) f;
			}
		}
		return null;
	}

	/** Espera al dialogo que muestre el texto dado y lo devuelve. */
	protected DialogFragment esperarDialogo(FragmentActivity a, String texto) {
		DialogFragment[] d = new DialogFragment[1];
		esperar(() -> {
			d[0] = dialogo(a);
			// dialogo is looked up again on every pass, so a dialog that replaces another is
			// picked up. The text is searched through the dialog's whole view tree.
			return d[0] != null && contiene(d[0].getDialog().getWindow().getDecorView(), texto);
		});
		return d[0];
	}

	/** Pulsa en el dialogo mostrado la vista de ese id. */
	protected void pulsarEnDialogo(FragmentActivity a, int id) {
		DialogFragment d = dialogo(a);
		assertNotNull("no hay dialogo", d);
		View v = d.getDialog().findViewById(id);
		assertNotNull("el dialogo no tiene " + a.getResources().getResourceEntryName(id), v);
		// Unlike pulsar, the click result is not asserted.
		v.performClick();
		idle();
	}

	/** Espera al aviso que muestre el texto, aunque haya otro dialogo abierto (p. ej. el de progreso), y pulsa su bt_aceptar. */
	protected void aceptarAviso(FragmentActivity a, String texto) {
		View[] boton = new View[1];
		esperar(() -> {
			// Checks every dialog, not only the first one showing, so a progress dialog open
			// alongside does not hide the matching notice; when several match, the last one found
			// wins.
			for (Fragment f : a.getSupportFragmentManager().getFragments()) {
				if (f instanceof DialogFragment && f.isAdded() && ((DialogFragment) f).getDialog() != null
						&& ((DialogFragment) f).getDialog().isShowing()
						&& contiene(((DialogFragment) f).getDialog().getWindow().getDecorView(), texto)) {
					// Stays null when the matching dialog has no bt_aceptar, which keeps the wait
					// going until the deadline.
					boton[0] = ((DialogFragment) f).getDialog().findViewById(R.id.bt_aceptar);
				}
			}
			return boton[0] != null;
		});
		assertTrue(boton[0].performClick());
		idle();
	}

	/** El usuario guardado en la base de datos de la app: {_id, usuario, mail, invitado}, o null si no hay. */
	protected String[] usuarioGuardado() {
		// Opens a new adapter on each call and closes both cursor and database before returning,
		// so every call reads the current table. Only the first row is returned.
		aul.irm.trivia2.db.UsuariosDBAdapter<?> db = new aul.irm.trivia2.db.UsuariosDBAdapter<>(contexto());
		db.open();
		android.database.Cursor c = db.fetchAll();
		String[] u = c.moveToFirst() ? new String[] { c.getString(c.getColumnIndexOrThrow("_id")),
				c.getString(c.getColumnIndexOrThrow("usuario")), c.getString(c.getColumnIndexOrThrow("mail")),
				c.getString(c.getColumnIndexOrThrow("invitado")) } : null;
		c.close();
		db.close();
		return u;
	}

	/** El usuario de la app como jugador para comoRival: {idUsuario, token guardado}. */
	protected String[] comoYo() {
		// Needs a stored user: with none, usuarioGuardado returns null and indexing it throws. The
		// token defaults to "" when none is stored.
		return new String[] { usuarioGuardado()[0],
				contexto().getSharedPreferences("triviados", Context.MODE_PRIVATE).getString("token", "") };
	}

	/** Espera la pregunta (chat.Chateo) que se muestra, pulsa la respuesta correcta o una mala y deja pasar la pausa tras ella; da el texto de la pregunta. */
	protected String responderPregunta(FragmentActivity a, boolean bien) {
		aul.irm.trivia2.chat.Chateo[] c = new aul.irm.trivia2.chat.Chateo[1];
		esperar(() -> {
			for (Fragment f : a.getSupportFragmentManager().getFragments()) {
				// A Chateo is cast to DialogFragment, so it must be one.
				if (f instanceof aul.irm.trivia2.chat.Chateo && f.isAdded() && ((DialogFragment) f).getDialog() != null
						&& ((DialogFragment) f).getDialog().isShowing()) {
					c[0] = (aul.irm.trivia2.chat.Chateo) f;
				}
			}
			return c[0] != null;
		});
		String texto = ((TextView) c[0].getDialog().findViewById(R.id.texto_pregunta)).getText().toString();
		// The value of "b6" is used as a 1-based index into ids.
		int correcta = c[0].getArguments().getInt("b6");
		int[] ids = { R.id.bRes1, R.id.bRes2, R.id.bRes3, R.id.bRes4 };
		// For a wrong answer, correcta % 4 + 1 picks the next button and wraps from 4 back to 1.
		// Correct answer 2 clicks bRes3; correct answer 4 clicks bRes1.
		assertTrue(c[0].getDialog().findViewById(ids[(bien ? correcta : correcta % 4 + 1) - 1]).performClick());
		// Moves the paused clock forward 1.6 s so the delayed step after an answer runs before the
		// caller goes on.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1600));
		return texto;
	}

	/** Categoria (1-7) de la pregunta con ese texto en el fichero de preguntas del sustituto del servidor. */
	protected static int categoriaDe(String pregunta) throws Exception {
		try (java.io.BufferedReader r = new java.io.BufferedReader(new java.io.InputStreamReader(
				ServidorJuego.class.getResourceAsStream("/servidorjuego/preguntas.txt"), StandardCharsets.UTF_8))) {
			for (String l; (l = r.readLine()) != null;) {
				// Only lines with exactly nine '|'-separated fields count: field 4 is compared
				// with the question text and field 1 is parsed as the category.
				String[] t = l.split("\\|");
				if (t.length == 9 && t[4].equals(pregunta)) {
					return Integer.parseInt(t[1]);
				}
			}
		}
		// Reached only when no line matches, so an unknown question fails the test.
		throw new AssertionError("pregunta desconocida: " + pregunta);
	}

	/** Si la vista o alguna de sus hijas muestra el texto. */
	protected static boolean contiene(View v, String texto) {
		// A substring match, so a short text also matches a longer label that contains it.
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(texto)) {
			return true;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				if (contiene(g.getChildAt(i), texto)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Espera a que la lista (un ViewGroup de la pantalla) tenga una fila que muestre el texto y la devuelve. */
	protected View fila(Activity a, int lista, String texto) {
		View[] f = new View[1];
		esperar(() -> {
			android.view.ViewGroup l = (android.view.ViewGroup) a.findViewById(lista);
			// The loop stops at the first matching row; the ternary sets f[0] back to null for
			// rows that don't match.
			for (int i = 0; i < l.getChildCount() && f[0] == null; i++) {
				f[0] = contiene(l.getChildAt(i), texto) ? l.getChildAt(i) : null;
			}
			return f[0] != null;
		});
		return f[0];
	}

	/** Entra como invitado desde la pantalla inicial, como un usuario nuevo, y deja la principal abierta. */
	protected PantallaPrincipal entrarComoInvitado() {
		PantallaInicial inicial = abrir(PantallaInicial.class);
		pulsar(inicial, R.id.btn_invitado);
		return seguir(inicial, PantallaPrincipal.class);
	}

	// ---- el otro jugador: habla con el sustituto del servidor como lo haria otro movil ----

	/** Un jugador con cuenta creada en el servidor: {idUsuario, token}. */
	protected String[] crearRival(String nombre) throws Exception {
		// Each rival gets the password "clave1", encrypted with CypherClave and hex-encoded. The
		// token is empty because the account has no session yet.
		JSONObject r = peticion(new JSONObject().put("accion", "crear_usuario_sin_correo").put("nombre", nombre)
				.put("mail", "").put("pass", CypherClave.bytesToHex(new CypherClave().encrypt("clave1"))), "");
		// The full reply is the failure message.
		assertTrue(r.toString(), r.getBoolean("correcto"));
		return new String[] { r.getString("idUsuario"), r.getString("newToken") };
	}

	/** Una peticion del rival (id y token de crearRival) con los datos dados. */
	protected JSONObject comoRival(String[] rival, String accion, JSONObject datos) throws Exception {
		// Adds the action and the rival's id to the given object, which is changed in place, and
		// sends the request with the rival's token.
		return peticion(datos.put("accion", accion).put("idUsuario", rival[0]), rival[1]);
	}

	private JSONObject peticion(JSONObject datos, String token) throws Exception {
		// Every request carries the token and the fixed deviceID "rival", so the server sees a
		// device other than the app.
		datos.put("token", token).put("deviceID", "rival");
		// A new connection is opened for each request.
		HttpURLConnection c = (HttpURLConnection) new URL(servidor.getUrl()).openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		try (OutputStream out = c.getOutputStream()) {
			// The body is the JSON text, encrypted with Cypher and sent as hex.
			out.write(Cypher.bytesToHex(new Cypher().encrypt(datos.toString())).getBytes(StandardCharsets.UTF_8));
		}
		String hex = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// The reply is read as hex, decrypted, and trimmed of characters up to U+0020 at both ends
		// before parsing.
		return new JSONObject(new String(new Cypher().decrypt(hex), StandardCharsets.UTF_8).trim());
	}
}
