/*
 * Covers creating new games from the new-game menu against the server: the language flag and mode
 * choice, a random rival, a rival found by name, a Facebook friend, and multiplayer. Games are
 * checked from the rival's side through partidasDe, and modoUnicaPartida asserts that exactly one
 * game exists before reading its mode. Most flows use buscarOpo to reach the opponent screen from
 * a fresh guest login, and confirmarPartida to accept the two dialogs that end on the main screen.
 * The chosen language and mode are read straight from the triviados preferences.
 */
package aul.irm.trivia2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import aul.irm.trivia2.beans.juego.ParString;
import aul.irm.trivia2.multiplayer.PantallaNuevaPartidaMultiplayer;
import aul.irm.trivia2.utils.FicheroMultijugador;

import com.facebook.TestAccount;
import com.facebook.login.LoginManager;

/** J18-J22: el menu de nueva partida, rival al azar, por nombre, amigo de Facebook y multijugador. */
public class NuevaPartidaTest extends Escenario {

	private SharedPreferences prefs() {
		return contexto().getSharedPreferences("triviados", Context.MODE_PRIVATE);
	}

	private String texto(int id) {
		return contexto().getString(id);
	}

	/**
	 * A flag counts as on when its image was created from the given drawable resource, so on and
	 * off are told apart by resource id.
	 */
	private boolean encendida(FragmentActivity a, int bandera, int dibujo) {
		return shadowOf(((ImageView) a.findViewById(bandera)).getDrawable()).getCreatedFromResId() == dibujo;
	}

	/** Desde la principal, el boton de nueva partida. */
	private PantallaNuevaPartida nuevaPartida() {
		PantallaPrincipal principal = entrarComoInvitado();
		pulsar(principal, R.id.btn_nueva_partida);
		return seguir(principal, PantallaNuevaPartida.class);
	}

	/** Las partidas en marcha y por empezar de un jugador, vistas desde el servidor. */
	private JSONArray partidasDe(String[] jugador) throws Exception {
		JSONObject r = comoRival(jugador, "datos_principal", new JSONObject());
		JSONArray todas = new JSONArray();
		// The three lists are concatenated in a fixed order, so index 0 only means something when
		// there is a single game, as modoUnicaPartida requires.
		for (String lista : new String[] { "listaJugadasMias", "listaJugadasOtro", "listaJugadasPendientes" }) {
			JSONArray l = r.getJSONArray(lista);
			for (int i = 0; i < l.length(); i++) {
				todas.put(l.getJSONObject(i));
			}
		}
		return todas;
	}

	/** El modo de la unica partida del jugador. */
	private String modoUnicaPartida(String[] jugador) throws Exception {
		JSONArray l = partidasDe(jugador);
		// Passing the list as the message shows the actual games when the count is not one.
		assertEquals(l.toString(), 1, l.length());
		return l.getJSONObject(0).getString("modoJuego");
	}

	private void tocar(View v) {
		// performClick returns false when the view has no click listener, so a row that cannot be
		// tapped fails here; idle then runs the work the click posted.
		assertTrue(v.performClick());
		idle();
	}

	/** Busca en PantallaBuscarAmigo y toca la fila del nombre. */
	private void buscarYTocar(PantallaBuscarAmigo buscar, String texto, String nombre) {
		escribir(buscar, R.id.editBuscarUsu, texto);
		pulsar(buscar, R.id.bt_buscar_usu);
		tocar(fila(buscar, R.id.lista_usuarios, nombre));
	}

	/** Confirma la nueva partida y acepta el aviso de creada: se abre la principal. */
	private PantallaPrincipal confirmarPartida(FragmentActivity a) {
		// The first dialog asks for confirmation and the second reports the game as created; both
		// are accepted in that order before the main screen is expected.
		aceptarAviso(a, texto(R.string.nueva_partida_con_usuario));
		aceptarAviso(a, texto(R.string.creado_partida));
		return seguir(a, PantallaPrincipal.class);
	}

	/** Nueva partida en el modo del boton dado, hasta PantallaBuscarOpo. */
	private PantallaBuscarOpo buscarOpo(int modo) {
		PantallaNuevaPartida menu = nuevaPartida();
		pulsar(menu, modo);
		return seguir(menu, PantallaBuscarOpo.class);
	}

	@Test
	public void banderasYModosGuardanIdiomaYModo() {
		// The default locale is shared by the whole process, so it is restored in finally even
		// when an assertion fails.
		Locale antes = Locale.getDefault();
		PantallaNuevaPartida menu;
		try {
			// Primera visita: espanol del dispositivo al oeste de la longitud -15 -> latinoamericano.
			Locale.setDefault(new Locale("es", "AR"));
			// The last known network location gives the screen a longitude to compare, and -58.4
			// lies west of -15.
			Location bsas = new Location(LocationManager.NETWORK_PROVIDER);
			bsas.setLongitude(-58.4);
			shadowOf((LocationManager) contexto().getSystemService(Context.LOCATION_SERVICE))
					.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, bsas);
			menu = nuevaPartida();
			assertEquals("lt", prefs().getString("IDIOMA", ""));
			assertTrue(encendida(menu, R.id.idioma_lt_check, R.drawable.bandera_lat_on));
			pulsar(menu, R.id.idioma_fr_check);
			assertEquals("fr", prefs().getString("IDIOMA", ""));
			assertTrue(encendida(menu, R.id.idioma_fr_check, R.drawable.bandera_fr_on));
			assertTrue(encendida(menu, R.id.idioma_lt_check, R.drawable.bandera_lat_off));
			// La eleccion guardada no la pisa el idioma del dispositivo.
			menu = abrir(PantallaNuevaPartida.class, menu.getIntent());
			assertEquals("fr", prefs().getString("IDIOMA", ""));
			assertTrue(encendida(menu, R.id.idioma_fr_check, R.drawable.bandera_fr_on));
		} finally {
			Locale.setDefault(antes);
		}
		String id = menu.getIntent().getStringExtra("ID_JUGADOR");
		int[] modos = { R.id.pant_nuev_par_modo_duelo, R.id.pant_nuev_par_modo_tres_raya, R.id.pant_nuev_par_modo_duelo_preg };
		// The three buttons save modes 1, 2 and 3 in order, and each opens the opponent search
		// with the same player id. The last saved mode is therefore 3, which the final check
		// expects to stay unchanged.
		for (int i = 0; i < modos.length; i++) {
			pulsar(menu, modos[i]);
			assertEquals(String.valueOf(i + 1), prefs().getString("modo_partida", ""));
			assertEquals(id, seguir(menu, PantallaBuscarOpo.class).getIntent().getStringExtra("ID_JUGADOR"));
		}
		// Solo y multijugador no tocan el modo guardado.
		pulsar(menu, R.id.pant_nuev_par_aprende_solo);
		seguir(menu, PantallaJugarSolo.class);
		pulsar(menu, R.id.pant_nuev_par_multi);
		seguir(menu, PantallaNuevaPartidaMultiplayer.class);
		assertEquals("3", prefs().getString("modo_partida", ""));
	}

	@Test
	public void rivalAlAzarSegunElModo() throws Exception {
		String[] rival = crearRival("Rival");
		PantallaBuscarOpo opo = buscarOpo(R.id.pant_nuev_par_modo_tres_raya);
		pulsar(opo, R.id.pant_buscar_opo_aleat_usu);
		PantallaPrincipal principal = confirmarPartida(opo);
		// The three-in-a-row button saved mode 2, and the game on the rival's side carries it.
		assertEquals("2", modoUnicaPartida(rival));
		esperar(() -> contiene(principal.findViewById(R.id.lista_datos_te_toca_jugar), "Rival"));
	}

	@Test
	public void rivalAlAzarRechazadoDejaLaPantallaUsable() throws Exception {
		PantallaBuscarOpo opo = buscarOpo(R.id.pant_nuev_par_modo_duelo);
		// With the server stopped, the random-rival request fails, so the no-data error appears
		// instead of the created notice.
		servidor.parar();
		pulsar(opo, R.id.pant_buscar_opo_aleat_usu);
		aceptarAviso(opo, texto(R.string.nueva_partida_con_usuario));
		aceptarAviso(opo, texto(R.string.error_sin_datos));
		// After the error, the waiting dialog must be gone and a second tap must show the
		// confirmation again, which shows the screen still responds.
		assertNull("el dialogo de espera sigue abierto", dialogo(opo));
		pulsar(opo, R.id.pant_buscar_opo_aleat_usu);
		esperarDialogo(opo, texto(R.string.nueva_partida_con_usuario));
	}

	@Test
	public void rivalPorNombreYDemasiadasPartidasConEl() throws Exception {
		String[] rival = crearRival("Rival");
		PantallaBuscarOpo opo = buscarOpo(R.id.pant_nuev_par_modo_duelo);
		String[] yo = comoYo();
		pulsar(opo, R.id.pant_buscar_opo_buscar_usu);
		PantallaBuscarAmigo buscar = seguir(opo, PantallaBuscarAmigo.class);
		// A two-letter search is refused with a request for a longer name. The three-letter
		// lowercase riv is then accepted and finds the capitalized name.
		escribir(buscar, R.id.editBuscarUsu, "Ri");
		pulsar(buscar, R.id.bt_buscar_usu);
		aceptarAviso(buscar, texto(R.string.tiene_poner_nom_mas_largo));
		buscarYTocar(buscar, "riv", "Rival");
		// La carga de esta principal reescribe los nombres de las partidas: ha de llegar antes que la de la otra.
		PantallaPrincipal primera = confirmarPartida(buscar);
		esperar(() -> contiene(primera.findViewById(R.id.lista_datos_pendientes_confirmar), "Rival"));
		assertEquals("1", modoUnicaPartida(rival));
		// Dos partidas mas con el mismo rival: la principal las apunta y la cuarta se rechaza.
		for (int i = 0; i < 2; i++) {
			// These two games are created directly on the server as the app's user, bypassing the
			// screens, to reach three games with the same rival.
			assertTrue(comoRival(yo, "partida_usuario", new JSONObject().put("idJugador2", rival[0])).getBoolean("correcto"));
		}
		PantallaPrincipal principal = abrir(PantallaPrincipal.class);
		esperar(() -> contiene(principal.findViewById(R.id.lista_datos_pendientes_confirmar), "Rival"));
		// Reopening with the earlier intent restarts the search with the same extras. The fourth
		// attempt gets the same-rival message, and the rival keeps 3 games.
		buscar = abrir(PantallaBuscarAmigo.class, buscar.getIntent());
		buscarYTocar(buscar, "riv", "Rival");
		aceptarAviso(buscar, texto(R.string.partidas_mismo));
		assertEquals(3, partidasDe(rival).length());
	}

	@Test
	public void amigoDeFacebookEInvitacion() throws Exception {
		String[] ana = crearRival("Ana");
		// The rival registers a Facebook id on the server and the test account lists that id as a
		// friend; logging out means the friend screen is reached with the Facebook session closed.
		comoRival(ana, "login_fb", new JSONObject().put("idFB", "fb-ana").put("nombre", "Ana"));
		TestAccount.signIn("fb-yo", "Yo", "Yo Mismo", "yo@correo.es", Arrays.asList(new String[][] { { "fb-ana", "Ana" } }));
		LoginManager.getInstance().logOut();
		PantallaBuscarOpo opo = buscarOpo(R.id.pant_nuev_par_modo_duelo_preg);
		pulsar(opo, R.id.pant_buscar_opo_amigo_fb);
		PantallaNuevaPartidaFB fb = seguir(opo, PantallaNuevaPartidaFB.class);
		tocar(fila(fb, R.id.listAmigosFB, "Ana"));
		confirmarPartida(fb);
		// Mode 3 comes from the question-duel button.
		assertEquals("3", modoUnicaPartida(ana));
		pulsar(fb, R.id.invitar_amigos_fb);
		// The invite button records exactly one game request, whose text is the invitation
		// caption.
		assertEquals(Arrays.asList(texto(R.string.caption_fb_invitar)), TestAccount.gameRequests());
	}

	@Test
	public void multijugadorDeLaBusquedaYDeLosAmigos() throws Exception {
		String[] b = crearRival("Rival Bea"), c = crearRival("Rival Carlos");
		crearRival("Rival Dani");
		PantallaNuevaPartida menu = nuevaPartida();
		String[] yo = comoYo();
		// Only the second created rival becomes a friend, so that rival is added through the
		// friends list while the others are added through search.
		comoRival(yo, "nuevo_amigo", new JSONObject().put("idNuevoAmigo", c[0]));
		pulsar(menu, R.id.pant_nuev_par_multi);
		PantallaNuevaPartidaMultiplayer multi = seguir(menu, PantallaNuevaPartidaMultiplayer.class);
		for (String nombre : new String[] { "Rival Bea", "Rival Dani" }) {
			pulsar(multi, R.id.nuevoJugador);
			PantallaBuscarAmigo buscar = seguir(multi, PantallaBuscarAmigo.class);
			buscarYTocar(buscar, "rival", nombre);
			aceptarAviso(buscar, texto(R.string.aniadir_juga_multi));
			// Accepting the add dialog starts a new multiplayer screen, so multi is reassigned to
			// the newest one on each pass.
			multi = seguir(buscar, PantallaNuevaPartidaMultiplayer.class);
		}
		// The test taps the delete button inside the player's row, not the row itself.
		tocar(fila(multi, R.id.lista_amigos, "Rival Dani").findViewById(R.id.borrar_usuario));
		aceptarAviso(multi, texto(R.string.eliminar_juga_multi));
		assertFalse(contiene(multi.findViewById(R.id.lista_amigos), "Rival Dani"));
		// Con uno solo no se crea.
		pulsar(multi, R.id.bt_aceptar_multiju);
		aceptarAviso(multi, texto(R.string.error_multijugador_pocos_jugadores));
		pulsar(multi, R.id.nuevoJugadorAmigo);
		PantallaListaAmigos amigos = seguir(multi, PantallaListaAmigos.class);
		tocar(fila(amigos, R.id.lista_amigos, "Rival Carlos"));
		aceptarAviso(amigos, texto(R.string.aniadir_juga_multi));
		multi = seguir(amigos, PantallaNuevaPartidaMultiplayer.class);
		// The player added through search still appears on the new screen, so the list carries
		// over between screens.
		assertTrue(contiene(multi.findViewById(R.id.lista_amigos), "Rival Bea"));
		pulsar(multi, R.id.bt_aceptar_multiju);
		confirmarPartida(multi);
		// Each added player ends with exactly one game flagged SI as multiple, and the app's user
		// also has exactly one game.
		for (String[] jugador : new String[][] { b, c }) {
			JSONArray l = partidasDe(jugador);
			assertEquals(1, l.length());
			assertEquals("SI", l.getJSONObject(0).getString("partidaMultiple"));
		}
		assertEquals(1, partidasDe(yo).length());
		// Once the game is created, the local MULTIJ player file no longer exists.
		assertFalse(Arrays.asList(contexto().fileList()).contains("MULTIJ"));
	}

	@Test
	public void multijugadorConservaAlJugadorSinNombre() {
		PantallaNuevaPartidaMultiplayer multi = abrir(PantallaNuevaPartidaMultiplayer.class,
				new Intent(contexto(), PantallaNuevaPartidaMultiplayer.class).putExtra("ID_JUGADOR", "1"));
		// An empty name still produces an entry: both players come back in insertion order as id
		// and name pairs, which joins to 5||6|Bea.
		FicheroMultijugador.insertar("5", "", multi);
		FicheroMultijugador.insertar("6", "Bea", multi);
		List<ParString> jugadores = FicheroMultijugador.obtener(multi);
		assertEquals(2, jugadores.size());
		assertEquals("5||6|Bea", jugadores.get(0).getValor1() + "|" + jugadores.get(0).getValor2() + "|"
				+ jugadores.get(1).getValor1() + "|" + jugadores.get(1).getValor2());
	}
}
