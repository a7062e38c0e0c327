/*
 * Covers the friends and enemies list, user search, the one-to-one chat, and the chat of a
 * multiplayer game. Each scenario is built by calling the server directly as the guest (yo) or as
 * created rivals through comoRival, then checked on the screens. listaAmigos must run first in
 * every test, because it logs in as the guest and fills yo, which hacer and comoRival(yo, …) need.
 * The chat tests advance the main Looper's clock by set amounts to check the 5-second refresh, and
 * that it stops while paused and after the screen is closed.
 */
package aul.irm.trivia2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import aul.irm.trivia2.chat.ComentarioChat;
import aul.irm.trivia2.chat.ComentarioChatMulti;
import aul.irm.trivia2.chat.PantallaChat;
import aul.irm.trivia2.chat.PantallaChatMulti;
import aul.irm.trivia2.utils.FicheroChatMulti;

/** J33-J36: amigos y enemigos, buscar y anadir, el chat con un jugador y el de una partida multijugador. */
public class AmigosChatTest extends Escenario {

	/** El invitado que juega: {idUsuario, token}, para hablar con el servidor como el. */
	private String[] yo;

	private String texto(int id) {
		return contexto().getString(id);
	}

	/**
	 * Asserts that the view actually had a click listener, then idles so that the resulting
	 * dialogs or started activities are in place.
	 */
	private void tocar(View v) {
		assertTrue(v.performClick());
		idle();
	}

	/** El intent con que la pantalla arranca la siguiente. */
	private Intent siguiente(FragmentActivity a) {
		// Fails at once if the screen started nothing, instead of returning null to the caller.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertTrue(i != null);
		return i;
	}

	/** Entra como invitado y abre la lista de amigos como lo hace la busqueda de rival. */
	private PantallaListaAmigos listaAmigos() {
		// Also stores the guest's id and token in yo. Every later hacer(yo, …) call depends on
		// this having run.
		entrarComoInvitado();
		yo = comoYo();
		PantallaBuscarOpo opo = abrir(PantallaBuscarOpo.class, new Intent(contexto(), PantallaBuscarOpo.class).putExtra("ID_JUGADOR", yo[0]));
		pulsar(opo, R.id.pant_buscar_opo_amigo);
		return seguir(opo, PantallaListaAmigos.class);
	}

	/**
	 * Any call the server rejects fails the test, and the full JSON reply is used as the failure
	 * message.
	 */
	private void hacer(String[] quien, String accion, JSONObject datos) throws Exception {
		JSONObject r = comoRival(quien, accion, datos);
		assertTrue(r.toString(), r.getBoolean("correcto"));
	}

	/** Los textos que muestra la lista del chat, en orden. */
	private List<String> mensajes(FragmentActivity chat) {
		// The single-player and multiplayer chats use different item classes, so each item is read
		// as whichever one it is. A missing adapter yields an empty list.
		ListAdapter a = ((ListView) chat.findViewById(R.id.listView1)).getAdapter();
		List<String> l = new ArrayList<String>();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			Object o = a.getItem(i);
			l.add(o instanceof ComentarioChat ? ((ComentarioChat) o).getTexto() : ((ComentarioChatMulti) o).getTexto());
		}
		return l;
	}

	@Test
	public void listaDeAmigosYEnemigos() throws Exception {
		String[] ana = crearRival("Rival Ana"), bob = crearRival("Rival Bob");
		PantallaListaAmigos amigos = listaAmigos();
		hacer(yo, "nuevo_amigo", new JSONObject().put("idNuevoAmigo", ana[0]));
		hacer(yo, "nuevo_enemigo", new JSONObject().put("idNuevoEnemigo", bob[0]));
		// Saves game mode "2" before the list is reopened. Tapping a friend later starts a game in
		// this mode, which is checked against the rival's pending game.
		contexto().getSharedPreferences("triviados", Context.MODE_PRIVATE).edit().putString("modo_partida", "2").commit();
		// The friend and enemy were added on the server behind the screen's back, so the list is
		// reopened from the same intent to load them.
		amigos = abrir(PantallaListaAmigos.class, amigos.getIntent());
		View filaAna = fila(amigos, R.id.lista_amigos, "Rival Ana");
		assertTrue(contiene(amigos.findViewById(R.id.lista_enemigos), "Rival Bob"));
		tocar(filaAna.findViewById(R.id.bt_estadis));
		Intent i = siguiente(amigos);
		assertEquals(PantallaEstadis.class.getName(), i.getComponent().getClassName());
		assertEquals(ana[0], i.getStringExtra("ID_JUGADOR_2"));
		tocar(filaAna.findViewById(R.id.bt_chat));
		i = siguiente(amigos);
		assertEquals(PantallaChat.class.getName(), i.getComponent().getClassName());
		assertEquals(ana[0], i.getStringExtra("ID_JUGADOR_2"));
		// Borrar el enemigo recarga las listas.
		tocar(fila(amigos, R.id.lista_enemigos, "Rival Bob").findViewById(R.id.borrar_usuario));
		aceptarAviso(amigos, texto(R.string.desea_eliminar_enemigo));
		// The screen is copied into a variable that the waiting lambdas can capture.
		PantallaListaAmigos a = amigos;
		esperar(() -> ((ViewGroup) a.findViewById(R.id.lista_enemigos)).getChildCount() == 0);
		assertEquals(0, comoRival(yo, "listar_amigos_enemigos", new JSONObject()).getJSONArray("listaEnemigosEncontrados").length());
		// Un toque en el amigo empieza partida en el modo guardado (tres en raya).
		tocar(fila(amigos, R.id.lista_amigos, "Rival Ana"));
		aceptarAviso(amigos, texto(R.string.nueva_partida_con_usuario));
		aceptarAviso(amigos, texto(R.string.creado_partida));
		seguir(amigos, PantallaPrincipal.class);
		JSONArray pendientes = comoRival(ana, "datos_principal", new JSONObject()).getJSONArray("listaJugadasPendientes");
		assertEquals("2", pendientes.getJSONObject(0).getString("modoJuego"));
		// Y borrar el amigo.
		tocar(fila(amigos, R.id.lista_amigos, "Rival Ana").findViewById(R.id.borrar_usuario));
		aceptarAviso(amigos, texto(R.string.desea_eliminar_amigo));
		esperar(() -> ((ViewGroup) a.findViewById(R.id.lista_amigos)).getChildCount() == 0);
	}

	@Test
	public void buscarYAniadirAmigoYEnemigo() throws Exception {
		crearRival("Rival Ana");
		crearRival("Rival Bob");
		PantallaListaAmigos amigos = listaAmigos();
		int[] botones = { R.id.amigo_nuevo, R.id.enemigo_nuevo };
		// Both names match the search text "rival". Each pass picks a different row and a
		// different button: first the friend, then the enemy.
		String[] nombres = { "Rival Ana", "Rival Bob" };
		int[] preguntas = { R.string.desea_aniadir_amigo, R.string.desea_aniadir_enemigo };
		int[] avisos = { R.string.nuevo_amigo_anadido, R.string.nuevo_enemigo_anadido };
		int[] listas = { R.id.lista_amigos, R.id.lista_enemigos };
		for (int k = 0; k < 2; k++) {
			pulsar(amigos, botones[k]);
			PantallaBuscarAmigo buscar = seguir(amigos, PantallaBuscarAmigo.class);
			escribir(buscar, R.id.editBuscarUsu, "rival");
			pulsar(buscar, R.id.bt_buscar_usu);
			tocar(fila(buscar, R.id.lista_usuarios, nombres[k]));
			aceptarAviso(buscar, texto(preguntas[k]));
			// El aviso del enemigo no se titula como el del amigo.
			assertFalse(contiene(esperarDialogo(buscar, texto(avisos[k])).getDialog().getWindow().getDecorView(), texto(avisos[1 - k])));
			aceptarAviso(buscar, texto(avisos[k]));
			amigos = seguir(buscar, PantallaListaAmigos.class);
			fila(amigos, listas[k], nombres[k]);
		}
		JSONObject r = comoRival(yo, "listar_amigos_enemigos", new JSONObject());
		assertEquals(1, r.getJSONArray("listaAmigosEncontrados").length());
		assertEquals(1, r.getJSONArray("listaEnemigosEncontrados").length());
	}

	@Test
	public void amigoRechazadoNoSeMuestraComoAniadido() throws Exception {
		crearRival("Rival Ana");
		PantallaListaAmigos amigos = listaAmigos();
		pulsar(amigos, R.id.amigo_nuevo);
		PantallaBuscarAmigo buscar = seguir(amigos, PantallaBuscarAmigo.class);
		escribir(buscar, R.id.editBuscarUsu, "rival");
		pulsar(buscar, R.id.bt_buscar_usu);
		View f = fila(buscar, R.id.lista_usuarios, "Rival Ana");
		// Un jugador que el servidor ya no conoce: rechaza el nuevo amigo.
		f.setTag("999");
		tocar(f);
		aceptarAviso(buscar, texto(R.string.desea_aniadir_amigo));
		aceptarAviso(buscar, texto(R.string.error_usuario));
		assertNull(dialogo(buscar));
		assertFalse(buscar.isFinishing());
		// Drains every started intent. None may return to the friends list after a rejected add.
		for (Intent i; (i = shadowOf(buscar).getNextStartedActivity()) != null;) {
			assertFalse(i.getComponent().getClassName().equals(PantallaListaAmigos.class.getName()));
		}
	}

	@Test
	public void chatRefrescaCadaCincoSegundosTambienAlVolver() throws Exception {
		String[] ana = crearRival("Rival Ana");
		PantallaListaAmigos amigos = listaAmigos();
		hacer(yo, "nuevo_amigo", new JSONObject().put("idNuevoAmigo", ana[0]));
		hacer(ana, "guardar_chat", new JSONObject().put("idJugador2", yo[0]).put("texto", "hola"));
		amigos = abrir(PantallaListaAmigos.class, amigos.getIntent());
		tocar(fila(amigos, R.id.lista_amigos, "Rival Ana").findViewById(R.id.bt_chat));
		ActivityController<PantallaChat> control = controlador(PantallaChat.class, siguiente(amigos));
		PantallaChat chat = control.get();
		// The message saved by Ana before the chat opened must appear on the first load.
		esperar(() -> mensajes(chat).contains("hola"));
		// Enviar: la burbuja aparece y le llega al otro; mas de 100 letras no se envian.
		escribir(chat, R.id.texto_chat, "que tal");
		pulsar(chat, R.id.enviar);
		esperar(() -> mensajes(chat).contains("que tal"));
		// A 101-character string made of 'a'. It is one over the limit, so it is refused with a
		// warning.
		escribir(chat, R.id.texto_chat, new String(new char[101]).replace('\0', 'a'));
		pulsar(chat, R.id.enviar);
		aceptarAviso(chat, texto(R.string.chat_texto_largo));
		JSONArray deAna = comoRival(ana, "mostrar_chat", new JSONObject().put("idJugador2", yo[0])).getJSONArray("listaComentarios");
		// Ana sees only "hola" and "que tal"; the long text was never sent. Index 0 holds "que
		// tal", the later of the two.
		assertEquals(2, deAna.length());
		assertEquals("que tal", deAna.getJSONObject(0).getString("texto"));
		// Lo nuevo llega a los 5 s, no antes.
		hacer(ana, "guardar_chat", new JSONObject().put("idJugador2", yo[0]).put("texto", "bien"));
		cincoSegundos(chat, "bien");
		// En pausa no pregunta; al volver, si.
		control.pause();
		hacer(ana, "guardar_chat", new JSONObject().put("idJugador2", yo[0]).put("texto", "sigues?"));
		// Six seconds pass while paused, which is more than one refresh period, and still no
		// request is made.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertFalse(mensajes(chat).contains("sigues?"));
		control.resume();
		esperar(() -> mensajes(chat).contains("sigues?"));
		hacer(ana, "guardar_chat", new JSONObject().put("idJugador2", yo[0]).put("texto", "adios"));
		cincoSegundos(chat, "adios");
		// Atras con una consulta en marcha (el servidor la retiene): su respuesta llega y ya no programa otra.
		hacer(ana, "guardar_chat", new JSONObject().put("idJugador2", yo[0]).put("texto", "ultimo"));
		// Holding the server's lock stops the request fired by the 5-second tick from being
		// answered. Back and destroy therefore happen while it is in flight, and its reply arrives
		// only after the lock is released.
		synchronized (servidor) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			chat.onBackPressed();
			control.pause().stop().destroy();
		}
		esperar(() -> mensajes(chat).contains("ultimo"));
		hacer(ana, "guardar_chat", new JSONObject().put("idJugador2", yo[0]).put("texto", "tarde"));
		// About four minutes of Looper time with short real sleeps for background threads. "tarde"
		// never appears, which shows that the late reply did not schedule another refresh.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
			Thread.sleep(25);
		}
		assertFalse(mensajes(chat).contains("tarde"));
	}

	/** El mensaje no esta hasta que pasan los 5 s del refresco y luego si. */
	private void cincoSegundos(PantallaChat chat, String mensaje) {
		// Counts from the last refresh: the message is still absent at 4 s and present after 1 s
		// more. It is only valid right after a refresh.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertFalse(mensajes(chat).contains(mensaje));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		esperar(() -> mensajes(chat).contains(mensaje));
	}

	@Test
	public void chatConQuienNoEsAmigoNoDejaEscribir() throws Exception {
		String[] ana = crearRival("Rival Ana");
		listaAmigos();
		// Una partida en marcha con alguien que no es amigo: su chat se abre desde la principal.
		hacer(yo, "partida_usuario", new JSONObject().put("idJugador2", ana[0]));
		JSONObject pendiente = comoRival(ana, "datos_principal", new JSONObject()).getJSONArray("listaJugadasPendientes").getJSONObject(0);
		hacer(ana, "aceptar_partida", new JSONObject().put("idPartida", pendiente.getInt("idPartida")));
		PantallaPrincipal principal = abrir(PantallaPrincipal.class);
		tocar(burbuja(principal));
		PantallaChat chat = seguir(principal, PantallaChat.class);
		// A chat with a non-friend shows a warning and hides both the input field and the send
		// button.
		esperarDialogo(chat, texto(R.string.amigos_para_chat));
		assertEquals(View.GONE, chat.findViewById(R.id.texto_chat).getVisibility());
		assertEquals(View.GONE, chat.findViewById(R.id.enviar).getVisibility());
	}

	@Test
	public void chatMultijugadorGuardaLaFechaVista() throws Exception {
		String[] bea = crearRival("Rival Bea"), carlos = crearRival("Rival Carlos");
		listaAmigos();
		hacer(yo, "partida_multijugador", new JSONObject().put("idioma", "es").put("listaJugadores", new JSONArray().put(bea[0]).put(carlos[0])));
		// The game the guest created is found among the guest's own games, at index 0.
		int idPartida = comoRival(yo, "datos_principal", new JSONObject()).getJSONArray("listaJugadasMias").getJSONObject(0).getInt("idPartida");
		JSONObject partida = new JSONObject().put("idPartida", idPartida);
		// Copies partida so it keeps only idPartida, allowing it to be reused for Carlos's read
		// request.
		hacer(bea, "guardar_chat_multi", new JSONObject(partida.toString()).put("texto", "hola a todos"));
		PantallaPrincipal principal = abrir(PantallaPrincipal.class);
		ImageView burbuja = burbuja(principal);
		// The bubble uses the "on" image while there is an unread message from Bea.
		assertEquals(R.drawable.estilo_bt_chat_on, shadowOf(burbuja.getDrawable()).getCreatedFromResId());
		tocar(burbuja);
		ActivityController<PantallaChatMulti> control = controlador(PantallaChatMulti.class, siguiente(principal));
		PantallaChatMulti chat = control.get();
		esperar(() -> mensajes(chat).contains("hola a todos"));
		// Opening the chat stores a seen date for this game, and the value must be positive.
		assertTrue(FicheroChatMulti.getFechaChat(idPartida, chat) > 0);
		escribir(chat, R.id.texto_chat, "buenas");
		pulsar(chat, R.id.enviar);
		esperar(() -> mensajes(chat).contains("buenas"));
		JSONArray vistos = comoRival(carlos, "mostrar_chat_multi", partida).getJSONArray("listaComentariosMulti");
		assertEquals("buenas", vistos.getJSONObject(0).getString("texto"));
		// En pausa no pregunta; al volver, si.
		control.pause();
		hacer(bea, "guardar_chat_multi", new JSONObject(partida.toString()).put("texto", "sigues?"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertFalse(mensajes(chat).contains("sigues?"));
		control.resume();
		esperar(() -> mensajes(chat).contains("sigues?"));
		// De vuelta en la principal ya no hay mensajes nuevos.
		assertEquals(R.drawable.estilo_bt_chat, shadowOf(burbuja(abrir(PantallaPrincipal.class)).getDrawable()).getCreatedFromResId());
	}

	private ImageView burbuja(PantallaPrincipal principal) {
		// A one-element array lets the waiting lambda hand back the bubble once the row has
		// loaded.
		ImageView[] b = new ImageView[1];
		esperar(() -> (b[0] = (ImageView) principal.findViewById(R.id.lista_datos_te_toca_jugar).findViewById(R.id.burbuja_chat)) != null);
		return b[0];
	}
}
