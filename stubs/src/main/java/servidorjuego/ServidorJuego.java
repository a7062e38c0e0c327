package servidorjuego;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import aul.irm.trivia2.utils.Cypher;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import servidorjuego.Estado.Jugador;
import servidorjuego.Estado.Mensaje;
import servidorjuego.Estado.Partida;

/**
 * Sustituto sencillo del servidor remoto del juego, para las ejecuciones y pruebas de este
 * proyecto; no es el servidor real. Un servidor HTTP en 127.0.0.1 que habla el protocolo de la
 * app (peticion y respuesta cifradas con utils.Cypher, en hexadecimal) y guarda en memoria
 * usuarios, sesiones, partidas, jugadas, amigos, chats y estadisticas; cada respuesta sale de lo
 * que se le ha enviado antes.
 *
 * <pre>
 * ServidorJuego s = ServidorJuego.arrancar();
 * System.setProperty("trivia2.servidor", s.getUrl());
 * ...
 * s.parar();
 * </pre>
 */
public final class ServidorJuego {

	private final HttpServer http;
	private final Estado estado = new Estado();
	private final Juegos juegos = new Juegos(estado);

	private ServidorJuego(int puerto) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
		http.createContext("/", this::atender);
		http.start();
	}

	/** Arranca en un puerto libre de 127.0.0.1. */
	public static ServidorJuego arrancar() throws IOException {
		return new ServidorJuego(0);
	}

	/** Arranca en el puerto dado de 127.0.0.1 (0: uno libre). */
	public static ServidorJuego arrancar(int puerto) throws IOException {
		return new ServidorJuego(puerto);
	}

	/** Direccion a la que la app debe hacer sus peticiones (propiedad trivia2.servidor). */
	public String getUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/peticionTAnd2.php";
	}

	public void parar() {
		http.stop(0);
	}

	private void atender(HttpExchange ex) throws IOException {
		String respuesta;
		try (InputStream in = ex.getRequestBody()) {
			ByteArrayOutputStream cuerpo = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				cuerpo.write(buf, 0, n);
			}
			Cypher cypher = new Cypher();
			String json = new String(cypher.decrypt(cuerpo.toString("UTF-8").trim()), StandardCharsets.UTF_8).trim();
			JSONObject r;
			try {
				r = responder(new JSONObject(json));
			} catch (Exception e) {
				r = error("error_sin_datos");
			}
			respuesta = Cypher.bytesToHex(cypher.encrypt(r.toString()));
		} catch (Exception e) {
			ex.sendResponseHeaders(400, -1);
			ex.close();
			return;
		}
		byte[] salida = respuesta.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain");
		ex.sendResponseHeaders(200, salida.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(salida);
		}
	}

	synchronized JSONObject responder(JSONObject p) throws JSONException {
		String accion = texto(p, "accion");
		switch (accion) {
		case "crear_invitado":
			Jugador invitado = nuevoJugador(nombreLibre("Invitado" + (estado.ultimoJugador + 1)));
			invitado.invitado = true;
			return ok().put("idUsuario", invitado.id).put("nombre", invitado.nombre).put("mail", invitado.mail)
					.put("newToken", sesion(invitado));
		case "login":
			Jugador j = porNombre(texto(p, "nombre"));
			if (j == null || j.invitado) {
				return error("error_usuario");
			}
			return texto(p, "pass").equals(j.pass) ? cuenta(j) : error("error_tu_clave_");
		case "crear_usuario_sin_correo":
			String nombre = texto(p, "nombre").trim(), mail = texto(p, "mail").trim();
			if (nombre.length() < 3 || nombre.length() > 13) {
				return error("error_usuario_corto_largo");
			} else if (porNombre(nombre) != null) {
				return error("error_usuario");
			} else if (!mail.isEmpty() && !mailValido(mail)) {
				return error("error_mail");
			}
			Jugador nuevo = nuevoJugador(nombre);
			nuevo.mail = mail;
			nuevo.pass = texto(p, "pass");
			return ok().put("idUsuario", nuevo.id).put("mail", mail).put("invitado", "0").put("newToken", sesion(nuevo));
		case "recuperar_contrasena_con_correo":
			Jugador olvido = porNombre(texto(p, "nombre"));
			return olvido != null && !olvido.mail.isEmpty() && olvido.mail.equalsIgnoreCase(texto(p, "mail").trim())
					? ok() : error("error_mail");
		case "login_fb":
			String idFB = texto(p, "idFB");
			if (idFB.isEmpty()) {
				return error("error_usuario");
			}
			Jugador fb = porFacebook(estado, idFB);
			Jugador actual = estado.jugadores.get(texto(p, "idUsuario"));
			if (fb == null && actual != null && actual.idFB == null) {
				fb = actual;
			} else if (fb == null) {
				fb = nuevoJugador(nombreLibre(texto(p, "nombre").isEmpty() ? "Jugador" : texto(p, "nombre")));
				fb.mail = texto(p, "mail");
			}
			fb.idFB = idFB;
			fb.invitado = false;
			if (!texto(p, "idFBMico").isEmpty()) {
				fb.idFBMico = texto(p, "idFBMico");
			}
			return cuenta(fb);
		default:
			break;
		}
		String idSesion = estado.sesiones.get(texto(p, "token"));
		Jugador yo = idSesion == null ? null : estado.jugadores.get(idSesion);
		if (yo == null) {
			return error("old_token");
		}
		JSONObject r = responderCuenta(accion, p, yo);
		if (r == null) {
			r = juegos.responder(accion, p, yo);
		}
		return r != null ? r : error("error_sin_datos");
	}

	/** Cuenta, amigos, chat, estadisticas y rankings. */
	private JSONObject responderCuenta(String accion, JSONObject p, Jugador yo) throws JSONException {
		switch (accion) {
		case "guardar_id_fb":
			yo.idFB = texto(p, "idFB");
			return ok();
		case "modificar_mail":
			String mail = texto(p, "mail").trim();
			if (!texto(p, "pass").equals(yo.pass)) {
				return error("error_modificar_mail_clave");
			} else if (!mailValido(mail)) {
				return error("error_mail");
			}
			yo.mail = mail;
			return ok().put("idUsuario", yo.id).put("mail", mail);
		case "modificar_clave_por_id":
			if (!texto(p, "pass").equals(yo.pass)) {
				return error("error_tu_clave_");
			}
			yo.pass = texto(p, "passNuevo");
			return ok();
		case "modificar_nombreusuario_con_clave":
			String nombreNuevo = texto(p, "nombreNuevo").trim();
			Jugador otro = porNombre(nombreNuevo);
			if (nombreNuevo.length() < 3 || nombreNuevo.length() > 13) {
				return error("error_usuario_corto_largo");
			} else if (otro != null && otro != yo) {
				return error("error_usuario");
			}
			yo.nombre = nombreNuevo;
			if (yo.invitado) {
				yo.pass = texto(p, "passNuevo");
				yo.invitado = false;
			}
			return ok().put("idUsuario", yo.id);
		case "buscar_posibles_amigos":
		case "buscar_posibles_enemigos":
			String buscado = normalizar(texto(p, "nombre"));
			List<Jugador> encontrados = new ArrayList<Jugador>();
			for (Jugador j : estado.jugadores.values()) {
				if (j != yo && normalizar(j.nombre).contains(buscado)) {
					encontrados.add(j);
				}
			}
			return ok().put("listaUsuariosEncontrados", usuarios(encontrados));
		case "nuevo_amigo":
		case "nuevo_enemigo":
			boolean amigo = accion.equals("nuevo_amigo");
			Jugador elegido = estado.jugadores.get(texto(p, amigo ? "idNuevoAmigo" : "idNuevoEnemigo"));
			if (elegido == null || elegido == yo) {
				return error("error_usuario");
			}
			(amigo ? yo.enemigos : yo.amigos).remove(elegido.id);
			(amigo ? yo.amigos : yo.enemigos).add(elegido.id);
			return ok();
		case "eliminar_amigo":
			yo.amigos.remove(texto(p, "idJugador2"));
			return ok();
		case "eliminar_enemigo":
			yo.enemigos.remove(texto(p, "idJugador2"));
			return ok();
		case "listar_amigos_enemigos":
			return ok().put("listaAmigosEncontrados", usuarios(lista(yo.amigos)))
					.put("listaEnemigosEncontrados", usuarios(lista(yo.enemigos)));
		case "mostrar_chat":
			return mostrarChat(yo, texto(p, "idJugador2"));
		case "guardar_chat":
			String para = texto(p, "idJugador2");
			if (!sonAmigos(yo, para)) {
				return error("amigos_para_chat");
			}
			return guardarMensaje(estado.mensajes, yo, para, texto(p, "texto"));
		case "mostrar_chat_multi":
		case "guardar_chat_multi":
			Partida g = estado.partidas.get(numero(p, "idPartida"));
			if (g == null || !g.jugadores.contains(yo.id)) {
				return error("error_sin_datos");
			} else if (accion.equals("guardar_chat_multi")) {
				return guardarMensaje(g.chat, yo, null, texto(p, "texto"));
			}
			JSONArray comentarios = new JSONArray();
			for (int i = g.chat.size() - 1; i >= 0; i--) {
				Mensaje m = g.chat.get(i);
				comentarios.put(new JSONObject().put("idChat", m.id).put("texto", m.texto)
						.put("jugador", estado.jugadores.get(m.de).nombre).put("esMensajeOtro", !m.de.equals(yo.id))
						.put("fecha", (int) (m.fecha / 1000)));
			}
			return ok().put("listaComentariosMulti", comentarios);
		case "actualizar_estadis_jugar_solo":
			for (int i = 1; i <= 7; i++) {
				yo.solo[i - 1] += numero(p, "aciertosCat" + i);
				yo.solo[i + 6] += numero(p, "fallosCat" + i);
			}
			return ok();
		case "obtener_estadis_totales":
		case "obtener_estadis_jugar_solo":
			Jugador de = estado.jugadores.containsKey(texto(p, "idUsuario")) ? estado.jugadores.get(texto(p, "idUsuario")) : yo;
			if (accion.equals("obtener_estadis_jugar_solo")) {
				return unirEstadis(ok(), de.solo, 0, 0);
			}
			boolean futbol = "fut_es".equals(texto(p, "idioma"));
			int[] suma = new int[Estado.NUM_CONTADORES];
			int[] resultado = new int[2];
			for (Partida h : estado.partidas.values()) {
				if (h.jugadores.contains(de.id) && futbol == "fut_es".equals(h.idioma)) {
					int[] e = h.estadis(de.id);
					for (int i = 0; i < suma.length; i++) {
						suma[i] += e[i];
					}
					contarResultado(h, de.id, resultado);
				}
			}
			return unirEstadis(ok(), suma, resultado[0], resultado[1]);
		case "obtener_estadis_partida":
			Partida h = estado.partidas.get(numero(p, "idPartida"));
			if (h == null || !h.jugadores.contains(yo.id)) {
				return error("error_sin_datos");
			}
			List<String> ids = new ArrayList<String>(h.jugadores);
			ids.remove(yo.id);
			ids.add(0, yo.id);
			JSONArray listaEstadis = new JSONArray();
			for (String id : ids) {
				int[] res = new int[2];
				contarResultado(h, id, res);
				listaEstadis.put(unirEstadis(new JSONObject().put("idUsuario", id), h.estadis(id), res[0], res[1]));
			}
			return ok().put("listaEstadisPartidaActual", listaEstadis);
		case "obtener_estadis_ganadas_perdidas_amigos":
			JSONArray nombres = new JSONArray(), idGanador = new JSONArray(), numGanadas = new JSONArray();
			for (Jugador a : lista(yo.amigos)) {
				int[] res = new int[2];
				for (Partida k : estado.partidas.values()) {
					if (!k.multi && k.jugadores.contains(yo.id) && k.jugadores.contains(a.id)) {
						contarResultado(k, yo.id, res);
					}
				}
				nombres.put(a.nombre).put(a.nombre);
				idGanador.put(yo.id).put(a.id);
				numGanadas.put(String.valueOf(res[0])).put(String.valueOf(res[1]));
			}
			return ok().put("listaNombres", nombres).put("listaIdGanador", idGanador).put("listaNumGanadas", numGanadas);
		default:
			return accion.startsWith("obtener_estadis_top_10") ? ranking(accion, yo) : null;
		}
	}

	private JSONObject mostrarChat(Jugador yo, String con) throws JSONException {
		JSONArray comentarios = new JSONArray();
		boolean amigos = sonAmigos(yo, con);
		for (int i = estado.mensajes.size() - 1; amigos && i >= 0; i--) {
			Mensaje m = estado.mensajes.get(i);
			if (m.de.equals(yo.id) && m.para.equals(con) || m.de.equals(con) && m.para.equals(yo.id)) {
				comentarios.put(new JSONObject().put("idChat", m.id).put("texto", m.texto)
						.put("esMensajeOtro", !m.de.equals(yo.id)));
				m.leido |= m.para.equals(yo.id);
			}
		}
		return ok().put("listaComentarios", comentarios).put("somosAmigos", amigos ? 1 : 0);
	}

	private JSONObject guardarMensaje(List<Mensaje> lista, Jugador yo, String para, String texto) throws JSONException {
		if (texto.trim().isEmpty()) {
			return error("error_chat_msj_no_enviado");
		} else if (texto.length() > 100) {
			return error("chat_texto_largo");
		}
		Mensaje m = new Mensaje();
		m.id = String.valueOf(++estado.ultimoMensaje);
		m.de = yo.id;
		m.para = para;
		m.texto = texto;
		lista.add(m);
		return ok().put("mensaje", m.id);
	}

	/**
	 * Los diez primeros de cada ranking y la posicion de quien pregunta. Se cuentan partidas
	 * terminadas: ganadas del tablero, de tres en raya, de duelo, de la semana o del dia; porcentajes
	 * de ganadas y de aciertos; y puntos del torneo (3 por victoria, 1 por empate).
	 */
	private JSONObject ranking(String accion, Jugador yo) throws JSONException {
		String tipo = accion.substring("obtener_estadis_top_10".length());
		long ahora = System.currentTimeMillis();
		List<Jugador> candidatos = new ArrayList<Jugador>();
		final List<Integer> valores = new ArrayList<Integer>();
		for (Jugador j : estado.jugadores.values()) {
			if (tipo.equals("_amigos") && j != yo && !yo.amigos.contains(j.id)) {
				continue;
			}
			int ganadas = 0, terminadas = 0, puntos = 0, aciertos = 0, respuestas = 0;
			for (Partida g : estado.partidas.values()) {
				if (!g.jugadores.contains(j.id)) {
					continue;
				}
				int[] e = g.estadis(j.id);
				for (int i = 0; i < 14; i++) {
					respuestas += e[i];
					aciertos += i < 7 ? e[i] : 0;
				}
				boolean gana = g.estado > 1 && g.ganador.equals(j.id);
				boolean cuenta = tipo.equals("_3r") ? "2".equals(g.modo) : tipo.equals("_duelo_preg") ? "3".equals(g.modo)
						: tipo.equals("_semanal") ? ahora - g.terminada < 7L * 86400000
						: tipo.equals("_diario") ? ahora - g.terminada < 86400000L
						: tipo.isEmpty() || tipo.equals("_amigos") ? "1".equals(g.modo) : true;
				terminadas += g.estado > 1 ? 1 : 0;
				ganadas += gana && cuenta ? 1 : 0;
				puntos += gana ? 3 : g.estado > 1 && g.ganador.equals("0") ? 1 : 0;
			}
			if (tipo.equals("_porcentaje") && terminadas == 0 || tipo.equals("_porcentaje_preguntas") && respuestas == 0) {
				continue;
			}
			candidatos.add(j);
			valores.add(tipo.equals("_porcentaje") ? ganadas * 100 / terminadas
					: tipo.equals("_porcentaje_preguntas") ? aciertos * 100 / respuestas
					: tipo.equals("_torneo") ? puntos : ganadas);
		}
		List<Integer> orden = new ArrayList<Integer>();
		for (int i = 0; i < candidatos.size(); i++) {
			orden.add(i);
		}
		Collections.sort(orden, new Comparator<Integer>() {
			@Override
			public int compare(Integer a, Integer b) {
				return valores.get(b) - valores.get(a);
			}
		});
		JSONArray nombres = new JSONArray(), numeros = new JSONArray();
		String posicion = null, mio = "0";
		for (int i = 0; i < orden.size(); i++) {
			Jugador j = candidatos.get(orden.get(i));
			if (i < 10) {
				nombres.put(j.nombre);
				numeros.put(String.valueOf(valores.get(orden.get(i))));
			}
			if (j == yo) {
				posicion = String.valueOf(i + 1);
				mio = String.valueOf(valores.get(orden.get(i)));
			}
		}
		JSONObject r = ok().put("listaNombres", nombres).put("listaNumPartidasGanadas", numeros)
				.put("totalUsu", String.valueOf(estado.jugadores.size())).put("puntosUsuario", mio)
				.put("porcentajeGanadas", mio);
		return posicion == null ? r : r.put("posicionUsuario", posicion);
	}

	private static void contarResultado(Partida g, String id, int[] ganadasPerdidas) {
		if (g.estado > 1 && g.ganador.equals(id)) {
			ganadasPerdidas[0]++;
		} else if (g.estado > 1 && !g.ganador.equals("0")) {
			ganadasPerdidas[1]++;
		}
	}

	private static JSONObject unirEstadis(JSONObject o, int[] e, int ganadas, int perdidas) throws JSONException {
		for (int i = 1; i <= 7; i++) {
			o.put("aciertosCat" + i, String.valueOf(e[i - 1])).put("fallosCat" + i, String.valueOf(e[i + 6]));
		}
		return o.put("retosGanados", String.valueOf(e[Estado.RETOS_GANADOS]))
				.put("retosPerdidos", String.valueOf(e[Estado.RETOS_PERDIDOS]))
				.put("estrellasGanadas", String.valueOf(e[Estado.ESTRELLAS_GANADAS]))
				.put("estrellasPerdidas", String.valueOf(e[Estado.ESTRELLAS_PERDIDAS]))
				.put("partidasGanadas", String.valueOf(ganadas)).put("partidasPerdidas", String.valueOf(perdidas));
	}

	private JSONObject cuenta(Jugador j) throws JSONException {
		return ok().put("idUsuario", j.id).put("nombre", j.nombre).put("mail", j.mail)
				.put("invitado", j.invitado ? "1" : "0").put("idFB", j.idFB).put("newToken", sesion(j));
	}

	private String sesion(Jugador j) {
		String token = UUID.randomUUID().toString();
		estado.sesiones.put(token, j.id);
		return token;
	}

	private Jugador nuevoJugador(String nombre) {
		Jugador j = new Jugador();
		j.id = String.valueOf(++estado.ultimoJugador);
		j.nombre = nombre;
		estado.jugadores.put(j.id, j);
		return j;
	}

	private String nombreLibre(String nombre) {
		String libre = nombre;
		for (int i = 2; porNombre(libre) != null; i++) {
			libre = nombre + i;
		}
		return libre;
	}

	private Jugador porNombre(String nombre) {
		for (Jugador j : estado.jugadores.values()) {
			if (j.nombre.equalsIgnoreCase(nombre.trim())) {
				return j;
			}
		}
		return null;
	}

	static Jugador porFacebook(Estado estado, String idFB) {
		for (Jugador j : estado.jugadores.values()) {
			if (!idFB.isEmpty() && (idFB.equals(j.idFB) || idFB.equals(j.idFBMico))) {
				return j;
			}
		}
		return null;
	}

	private boolean sonAmigos(Jugador yo, String otro) {
		Jugador j = estado.jugadores.get(otro);
		return j != null && (yo.amigos.contains(otro) || j.amigos.contains(yo.id));
	}

	private List<Jugador> lista(Iterable<String> ids) {
		List<Jugador> l = new ArrayList<Jugador>();
		for (String id : ids) {
			l.add(estado.jugadores.get(id));
		}
		return l;
	}

	private static JSONArray usuarios(List<Jugador> lista) throws JSONException {
		JSONArray a = new JSONArray();
		for (Jugador j : lista) {
			a.put(new JSONObject().put("idUsuario", j.id).put("nombre", j.nombre));
		}
		return a;
	}

	private static boolean mailValido(String mail) {
		return mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	}

	private static String normalizar(String s) {
		return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase().trim();
	}

	static JSONObject ok() throws JSONException {
		return new JSONObject().put("correcto", true).put("mensaje", "OK");
	}

	static JSONObject error(String clave) throws JSONException {
		return new JSONObject().put("correcto", false).put("mensaje", clave);
	}

	static String texto(JSONObject o, String clave) {
		return o.isNull(clave) ? "" : o.optString(clave, "");
	}

	static int numero(JSONObject o, String clave) {
		Object v = o.opt(clave);
		if (v instanceof Number) {
			return ((Number) v).intValue();
		}
		try {
			return v == null ? 0 : Integer.parseInt(v.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
