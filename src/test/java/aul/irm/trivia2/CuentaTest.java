/*
 * Account tests for the guest entry, login checks, an expired session, sign-up form checks,
 * password recovery, Facebook sign-in, the help link and sign-out. Each test clicks real views,
 * follows the activity each screen starts, and dismisses dialogs by matching their message text,
 * all through the Escenario helpers. Results are checked in the app's local user table
 * (usuarioGuardado) and in the "triviados" preferences. Accounts that must already exist on the
 * server are created as rivals through crearRival.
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

import android.content.Intent;
import aul.irm.trivia2.beans.Usuario;
import aul.irm.trivia2.db.UsuariosDBAdapter;
import aul.irm.trivia2.login.PantallaInicial;
import aul.irm.trivia2.login.PantallaLogin;
import aul.irm.trivia2.login.PantallaNuevoUsuario;
import aul.irm.trivia2.login.PantallaRecuperarPass;
import aul.irm.trivia2.utils.CypherClave;
import aul.irm.trivia2.utils.FicheroMultijugador;

import com.facebook.login.LoginManager;
import com.facebook.TestAccount;

/** J2-J8: invitado, entrar, alta, recuperar la clave, Facebook, ayuda y salir. */
public class CuentaTest extends Escenario {

	/**
	 * Resolves a string resource through the application context, so expected dialog texts match
	 * what the app shows.
	 */
	private String s(int id) {
		return contexto().getString(id);
	}

	/**
	 * The caller must first set up the TestAccount state; the Facebook button then has to end on
	 * the main screen.
	 */
	private PantallaPrincipal entrarConFacebook() {
		PantallaInicial inicial = abrir(PantallaInicial.class);
		pulsar(inicial, R.id.btn_facebook);
		return seguir(inicial, PantallaPrincipal.class);
	}

	/**
	 * Goes through the options menu to its exit item and returns the login screen it lands on, so
	 * callers can check the cleared state.
	 */
	private PantallaLogin salirPorElMenu(PantallaPrincipal p) {
		pulsar(p, R.id.btn_opciones);
		PantallaMenuPrincipal menu = seguir(p, PantallaMenuPrincipal.class);
		pulsar(menu, R.id.pant_menu_prin_salir);
		return seguir(menu, PantallaLogin.class);
	}

	@Test
	public void invitadoQuedaGuardadoYEntraALaPrincipal() {
		PantallaPrincipal p = entrarComoInvitado();
		String[] u = usuarioGuardado();
		// Index 3 is the invitado column; "1" marks a guest account.
		assertEquals("1", u[3]);
		assertFalse(contexto().getSharedPreferences("triviados", 0).getString("token", "").isEmpty());
		assertFalse(p.isFinishing());
	}

	@Test
	public void loginRechazaLoIncompletoYLaClaveMalaYLuegoEntra() throws Exception {
		String[] ana = crearRival("Ana");
		PantallaInicial inicial = abrir(PantallaInicial.class);
		pulsar(inicial, R.id.btn_acceder);
		PantallaLogin login = seguir(inicial, PantallaLogin.class);
		// An empty form must show the user error. Each aceptarAviso also closes its dialog, so the
		// next click reaches the form.
		pulsar(login, R.id.btn_login_entrar);
		aceptarAviso(login, s(R.string.error_usuario));
		escribir(login, R.id.editUsuario, "Ana");
		// A two-character password must give the too-short warning, not the wrong-password one.
		escribir(login, R.id.editPass, "cl");
		pulsar(login, R.id.btn_login_entrar);
		aceptarAviso(login, s(R.string.cambiar_pass_demasiado_corta));
		escribir(login, R.id.editPass, "otra1");
		pulsar(login, R.id.btn_login_entrar);
		aceptarAviso(login, s(R.string.error_tu_clave_));
		// A rejected login stores no user locally.
		assertNull(usuarioGuardado());
		// el nombre va sin espacios alrededor y sin acentos, como en el alta
		escribir(login, R.id.editUsuario, " Ána ");
		escribir(login, R.id.editPass, "clave1");
		pulsar(login, R.id.btn_login_entrar);
		// " Ána " must resolve to the "Ana" account, so the stored id has to equal the one
		// crearRival returned.
		assertFalse(seguir(login, PantallaPrincipal.class).isFinishing());
		assertEquals(ana[0], usuarioGuardado()[0]);
	}

	@Test
	public void unTokenQueElServidorNoDioLlevaAlLoginConSesionCaducada() {
		Usuario viejo = new Usuario();
		viejo.setIdUsuario("41");
		viejo.setNombre("Viejo");
		viejo.setMail("");
		// Seeds a local user and a token that the server never issued. Opening the main screen
		// must then clear the user and show the login screen with the session-expired notice.
		UsuariosDBAdapter<Usuario> db = new UsuariosDBAdapter<Usuario>(contexto());
		db.open();
		db.insertar(viejo);
		db.close();
		// commit writes synchronously, so the token is already stored when the main screen starts.
		contexto().getSharedPreferences("triviados", 0).edit().putString("token", "caducado").commit();
		PantallaPrincipal p = abrir(PantallaPrincipal.class);
		PantallaLogin login = seguir(p, PantallaLogin.class);
		assertNull(usuarioGuardado());
		aceptarAviso(login, s(R.string.error_session_caducada));
	}

	@Test
	public void altaCompruebaElFormularioYElNombreOcupado() throws Exception {
		crearRival("Ana");
		PantallaInicial inicial = abrir(PantallaInicial.class);
		pulsar(inicial, R.id.btn_crear);
		PantallaNuevoUsuario alta = seguir(inicial, PantallaNuevoUsuario.class);
		// The checks run in order: "Lu" is too short, then the passwords differ, then "malo@" is a
		// bad mail. With an empty mail, the only remaining problem is the name "Ana", already
		// taken by the rival, and that shows the user error.
		escribir(alta, R.id.editUsuarioNuevo, "Lu");
		pulsar(alta, R.id.alta_usuario);
		aceptarAviso(alta, s(R.string.error_usuario_corto_largo));
		escribir(alta, R.id.editUsuarioNuevo, "Ana");
		escribir(alta, R.id.editPass, "abc1");
		escribir(alta, R.id.editPass2, "abc2");
		pulsar(alta, R.id.alta_usuario);
		aceptarAviso(alta, s(R.string.pass_distintas));
		escribir(alta, R.id.editPass2, "abc1");
		escribir(alta, R.id.editMail, "malo@");
		pulsar(alta, R.id.alta_usuario);
		aceptarAviso(alta, s(R.string.error_mail));
		escribir(alta, R.id.editMail, "");
		pulsar(alta, R.id.alta_usuario);
		aceptarAviso(alta, s(R.string.error_usuario));
		escribir(alta, R.id.editUsuarioNuevo, "Lucia");
		escribir(alta, R.id.editMail, "lucia@mail.com");
		pulsar(alta, R.id.alta_usuario);
		assertFalse(seguir(alta, PantallaPrincipal.class).isFinishing());
		String[] u = usuarioGuardado();
		assertEquals("Lucia", u[1]);
		assertEquals("lucia@mail.com", u[2]);
		// "0" in the invitado column marks a registered account, as opposed to a guest.
		assertEquals("0", u[3]);
	}

	@Test
	public void recuperarLaClaveAvisaSoloSiNombreYCorreoCasan() throws Exception {
		String[] ana = crearRival("Ana");
		// Encrypted and hex-encoded the same way crearRival sent "clave1", so the server takes it
		// as Ana's current password when she changes her mail.
		String clave = CypherClave.bytesToHex(new CypherClave().encrypt("clave1"));
		assertTrue(comoRival(ana, "modificar_mail", new JSONObject().put("mail", "ana@mail.com").put("pass", clave))
				.getBoolean("correcto"));
		PantallaInicial inicial = abrir(PantallaInicial.class);
		pulsar(inicial, R.id.btn_recuperar_pass);
		PantallaRecuperarPass r = seguir(inicial, PantallaRecuperarPass.class);
		escribir(r, R.id.editUsuarioRecuperar, "Ana");
		// A mail that does not match Ana's gives the mail error; only the matching one gives the
		// recovery notice.
		escribir(r, R.id.editMailRecuperar, "otra@mail.com");
		pulsar(r, R.id.btn_recuperar_pass);
		aceptarAviso(r, s(R.string.error_mail));
		escribir(r, R.id.editMailRecuperar, "ana@mail.com");
		pulsar(r, R.id.btn_recuperar_pass);
		aceptarAviso(r, s(R.string.texto_recuperar_pass));
		// un correo valido con subdominio, guion, cifra y mayusculas
		assertTrue(comoRival(ana, "modificar_mail", new JSONObject().put("mail", "Ana@Correo.mi-casa2.ES").put("pass", clave))
				.getBoolean("correcto"));
		escribir(r, R.id.editMailRecuperar, "Ana@Correo.mi-casa2.ES");
		pulsar(r, R.id.btn_recuperar_pass);
		aceptarAviso(r, s(R.string.texto_recuperar_pass));
	}

	@Test
	public void facebookEntraYVuelveAEntrarTrasSalir() {
		// Prepares a Facebook account; logOut clears any SDK session so the button starts a fresh
		// login.
		TestAccount.signIn("fb77", "Luis", "Luis Perez", "luis@mail.com", null);
		LoginManager.getInstance().logOut();
		PantallaPrincipal p = entrarConFacebook();
		String[] u = usuarioGuardado();
		assertEquals("Luis", u[1]);
		salirPorElMenu(p);
		assertNull(usuarioGuardado());
		PantallaPrincipal otraVez = entrarConFacebook();
		// After signing out, the second Facebook login must go through the server again and get
		// back the same id as the first.
		assertNotNull("el segundo login no paso por el servidor", usuarioGuardado());
		assertEquals(u[0], usuarioGuardado()[0]);
		assertFalse(otraVez.isFinishing());
	}

	@Test
	public void facebookSinPermisoDeCorreoTambienEntra() {
		// A null mail models a user who did not grant the email permission.
		TestAccount.signIn("fb78", "Eva", "Eva Gil", null, null);
		LoginManager.getInstance().logOut();
		assertFalse(entrarConFacebook().isFinishing());
		assertEquals("Eva", usuarioGuardado()[1]);
	}

	@Test
	public void unUsuarioSinCorreoSeGuarda() {
		Usuario sinCorreo = new Usuario();
		sinCorreo.setIdUsuario("42");
		sinCorreo.setNombre("Invitado42");
		UsuariosDBAdapter<Usuario> db = new UsuariosDBAdapter<Usuario>(contexto());
		db.open();
		// -1 is the failure value of insertar; a user with no mail set must still be inserted.
		assertTrue(db.insertar(sinCorreo) != -1);
		db.close();
		assertEquals("42", usuarioGuardado()[0]);
	}

	@Test
	public void ayudaAbreLaPaginaDeAyuda() {
		PantallaInicial inicial = abrir(PantallaInicial.class);
		pulsar(inicial, R.id.btn_ayuda);
		// Help opens no screen of the app, only an ACTION_VIEW intent with an http URI, so the
		// test inspects the intent instead of following it.
		Intent i = shadowOf(inicial).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertTrue(i.getData().toString().startsWith("http"));
	}

	@Test
	public void salirBorraElUsuarioYLaListaMultijugador() {
		PantallaPrincipal p = entrarComoInvitado();
		// Adds an entry so that sign-out has a multiplayer file to remove.
		FicheroMultijugador.insertar("5", "Bea", p);
		PantallaLogin login = salirPorElMenu(p);
		assertNull(usuarioGuardado());
		assertFalse(FicheroMultijugador.existeFicheroMulti(login));
	}
}
