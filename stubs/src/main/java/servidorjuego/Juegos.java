package servidorjuego;

import static servidorjuego.ServidorJuego.error;
import static servidorjuego.ServidorJuego.numero;
import static servidorjuego.ServidorJuego.ok;
import static servidorjuego.ServidorJuego.texto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import servidorjuego.Estado.Jugador;
import servidorjuego.Estado.Mensaje;
import servidorjuego.Estado.Partida;
import servidorjuego.Estado.Pregunta;
import servidorjuego.Estado.Reto;

/**
 * Acciones de partidas del servidor de pruebas (no es el servidor real del juego): listas, altas,
 * tablero con retos y ronda final, tres en raya y duelo de preguntas. Solo las reglas que las
 * pantallas de la app necesitan para seguir adelante.
 */
final class Juegos {

	private final Estado estado;
	private final Random azar = new Random();

	Juegos(Estado estado) {
		this.estado = estado;
	}

	/** Respuesta a una accion de partidas, o null si la accion no es de partidas. */
	JSONObject responder(String accion, JSONObject p, Jugador yo) throws JSONException {
		String modo = accion.contains("3r") ? "2" : accion.contains("duelo_preg") ? "3" : "1";
		switch (accion) {
		case "datos_principal":
			return listas(yo, false);
		case "listado_partidas_terminadas_unico":
			return listas(yo, true);
		case "partida_usuario":
		case "crear_partida_3r":
		case "crear_partida_duelo_preg":
			return invitar(modo, texto(p, "idioma"), yo, estado.jugadores.get(texto(p, "idJugador2")));
		case "partida_con_usuario_fb":
		case "crear_partida_3r_fb":
		case "crear_partida_duelo_preg_fb":
			return invitar(modo, texto(p, "idioma"), yo, ServidorJuego.porFacebook(estado, texto(p, "idJugador2")));
		case "partida_aleatoria":
		case "crear_partida_aleatoria_3r":
		case "crear_partida_aleatoria_duelo_preg":
			return aleatoria(modo, texto(p, "idioma"), yo);
		case "partida_multijugador":
			return multijugador(p, yo);
		case "eliminar_partidas_terminadas":
			for (Partida g : estado.partidas.values()) {
				if (g.estado > 1 && g.jugadores.contains(yo.id)) {
					yo.borradas.add(g.id);
				}
			}
			return ok();
		case "dame_grupo_preguntas":
			JSONArray grupo = new JSONArray();
			for (int i = 0; i < 10; i++) {
				grupo.put(pregunta(estado.siguientePregunta(yo.id, texto(p, "idioma"), numero(p, "categoria"))));
			}
			return ok().put("preguntas", grupo).put("categoria", numero(p, "categoria"));
		case "dame_preguntas_reto":
		case "toma_respuestas_reto":
		case "info_fin_reto":
			return reto(accion, p, yo);
		default:
			break;
		}
		if (!accion.matches("(aceptar_partida|terminar_partida|eliminar_partida|ding|info_partida|mandar_ronda).*"
				+ "|toma_jugada|nuevo_reto|hacer_ronda_final")) {
			return null;
		}
		Partida g = estado.partidas.get(numero(p, "idPartida"));
		if (g == null || !g.jugadores.contains(yo.id)) {
			return error("error_sin_datos");
		}
		boolean miTurno = g.estado == 1 && g.pendiente < 0 && yo.id.equals(g.turno);
		if (accion.startsWith("aceptar_partida")) {
			if (g.pendiente != 1 || g.jugadores.get(0).equals(yo.id)) {
				return error("error_sin_datos");
			}
			empezar(g);
			return ok();
		} else if (accion.startsWith("terminar_partida")) {
			if (g.estado == 1) {
				String ganador = g.otro(yo.id);
				for (String j : g.jugadores) {
					if (!j.equals(yo.id) && estrellas(g, j) > estrellas(g, ganador)) {
						ganador = j;
					}
				}
				terminar(g, ganador == null ? "0" : ganador, 3);
			}
			return ok();
		} else if (accion.startsWith("eliminar_partida")) {
			if (g.estado == 1) {
				return error("error_sin_datos");
			}
			yo.borradas.add(g.id);
			return ok();
		} else if (accion.startsWith("ding")) {
			return ok().put("mensaje", "ding_enviado");
		} else if (accion.startsWith("info_partida")) {
			return unir(ok(), vista(g, yo));
		} else if (accion.equals("mandar_ronda_3r")) {
			if (miTurno && "2".equals(g.modo)) {
				rondaTresRaya(g, yo, numero(p, "casilla"), numero(p, "aciertos"));
				sumarEstadis(g, yo, p);
			}
			return unir(ok(), vista(g, yo));
		} else if (accion.equals("mandar_ronda_duelo_preg")) {
			if (miTurno && "3".equals(g.modo)) {
				rondaDuelo(g, yo, numero(p, "aciertos"));
				sumarEstadis(g, yo, p);
			}
			return unir(ok(), vista(g, yo));
		} else if (!"1".equals(g.modo) || !miTurno) {
			// Tablero fuera de turno: un reenvio ya aplicado no cambia nada.
			return accion.equals("toma_jugada") || accion.equals("mandar_ronda_final") ? ok()
					: error("le_toca_jugar");
		} else if (accion.equals("toma_jugada")) {
			jugada(g, yo, p);
			sumarEstadis(g, yo, p);
			return ok();
		} else if (accion.equals("nuevo_reto")) {
			g.casilla.put(yo.id, numero(p, "casilla"));
			// Un reto reenviado sustituye al que aun no ha respondido nadie.
			for (Iterator<Reto> it = estado.retos.values().iterator(); it.hasNext();) {
				Reto viejo = it.next();
				if (viejo.idPartida == g.id && viejo.aciertos.isEmpty()) {
					it.remove();
				}
			}
			Reto r = new Reto();
			r.id = ++estado.ultimoReto;
			r.idPartida = g.id;
			r.retador = yo.id;
			String retado = String.valueOf(numero(p, "idRetado"));
			r.retado = g.jugadores.contains(retado) && !retado.equals(yo.id) ? retado : g.otro(yo.id);
			for (int i = 0; i < 7; i++) {
				r.preguntas.add(estado.siguientePregunta(yo.id, g.idioma, i + 1));
			}
			estado.retos.put(r.id, r);
			g.actualizada = System.currentTimeMillis();
			return ok().put("idReto", String.valueOf(r.id));
		} else if (accion.equals("hacer_ronda_final")) {
			if (numero(p, "casilla") > 0) {
				g.casilla.put(yo.id, numero(p, "casilla"));
			}
			JSONArray siete = new JSONArray();
			for (int i = 0; i < 7; i++) {
				siete.put(pregunta(estado.siguientePregunta(yo.id, g.idioma, i + 1)));
			}
			return ok().put("preguntas", siete);
		} else {
			// mandar_ronda_final: 4 o mas aciertos de 7 gana la partida.
			sumarEstadis(g, yo, p);
			if (unos(p.optJSONArray("respuestas")) >= 4) {
				terminar(g, yo.id, 2);
			} else {
				g.turno = g.siguiente(yo.id);
				g.actualizada = System.currentTimeMillis();
			}
			return ok();
		}
	}

	private JSONObject listas(Jugador yo, boolean soloTerminadas) throws JSONException {
		JSONArray mias = new JSONArray(), otro = new JSONArray(), pendientes = new JSONArray(),
				terminadas = new JSONArray();
		List<Partida> lista = new ArrayList<Partida>(estado.partidas.values());
		Collections.reverse(lista);
		for (Partida g : lista) {
			if (!g.jugadores.contains(yo.id) || yo.borradas.contains(g.id)) {
				continue;
			}
			JSONObject v = vista(g, yo);
			if (g.estado > 1) {
				terminadas.put(v);
			} else if (g.pendiente >= 0) {
				pendientes.put(v);
			} else if (yo.id.equals(g.turno)) {
				mias.put(v);
			} else {
				otro.put(v);
			}
		}
		JSONObject r = ok().put("listaJugadasTerminadas", terminadas);
		if (!soloTerminadas) {
			r.put("listaJugadasMias", mias).put("listaJugadasOtro", otro)
					.put("listaJugadasPendientes", pendientes).put("mostrarPubliNumVeces", 3)
					.put("mostrarPubliAmazonServidor", 0);
		}
		return r;
	}

	/** DatosListaJugadas de la partida vista por yo. */
	JSONObject vista(Partida g, Jugador yo) throws JSONException {
		String idOtro = g.otro(yo.id);
		Jugador otro = idOtro == null ? null : estado.jugadores.get(idOtro);
		long minutos = (System.currentTimeMillis() - g.actualizada) / 60000;
		JSONObject d = new JSONObject().put("idPartida", g.id).put("modoJuego", g.modo)
				.put("partidaMultiple", g.multi ? "SI" : "NO")
				.put("idJugador2", idOtro == null ? 0 : Integer.parseInt(idOtro))
				.put("jugador2", otro == null ? "" : otro.nombre).put("idioma", g.idioma)
				.put("tuturno", g.estado == 1 && g.pendiente < 0 && yo.id.equals(g.turno))
				.put("estado", g.estado).put("ganador", g.ganador)
				.put("tipoPendiente", g.pendiente < 0 ? 3 : g.pendiente == 0 ? 0 : g.jugadores.get(0).equals(yo.id) ? 1 : 2)
				.put("dias", (int) (minutos / 1440)).put("horas", (int) (minutos % 1440 / 60))
				.put("minutos", (int) (minutos % 60)).put("mostrarPubliNumVeces", 3)
				.put("mostrarPubliAmazonServidor", 0);
		int chatNuevo = 0;
		long fechaUltimoChat = 0;
		for (Mensaje m : estado.mensajes) {
			if (!g.multi && !m.leido && m.de.equals(idOtro) && m.para.equals(yo.id)) {
				chatNuevo = 1;
			}
		}
		for (Mensaje m : g.chat) {
			if (!m.de.equals(yo.id)) {
				fechaUltimoChat = m.fecha / 1000;
			}
		}
		d.put("chat", chatNuevo).put("fechaUltimoChat", fechaUltimoChat);
		if ("1".equals(g.modo)) {
			JSONArray casillas = new JSONArray(), contrarios = new JSONArray(), nombres = new JSONArray(),
					estrellitasMulti = new JSONArray();
			for (String j : g.jugadores) {
				if (!j.equals(yo.id)) {
					casillas.put(String.valueOf(casilla(g, j)));
					contrarios.put(j);
					nombres.put(estado.jugadores.get(j).nombre);
					estrellitasMulti.put(new JSONArray(estrellitas(g, j)));
				}
			}
			d.put("casilla", casilla(g, yo.id)).put("casilla_otro", casilla(g, idOtro))
					.put("estrellitas", new JSONArray(estrellitas(g, yo.id)))
					.put("estrellitas_otro", new JSONArray(estrellitas(g, idOtro)))
					.put("idReto", idReto(g, yo)).put("casillas", casillas).put("contrarios", contrarios)
					.put("jugadores", nombres).put("estrellitas_multi", estrellitasMulti);
		} else if ("2".equals(g.modo)) {
			JSONArray celdas = new JSONArray();
			for (int c = 0; c < 9; c++) {
				int icono = 0;
				if (c == g.ultimaCasilla) {
					icono = g.ultimaTomada && yo.id.equals(g.duenoAnterior) && !yo.id.equals(g.ultimoJugador) ? 3
							: g.ultimaTomada ? 1 : 2;
				}
				celdas.put(new JSONObject().put("idUsuario", g.dueno[c]).put("aciertos", g.aciertos3r[c])
						.put("categoria", g.categorias3r[c]).put("icono", icono));
			}
			d.put("casillas3R", celdas);
		} else {
			int ronda = 5;
			for (String j : g.jugadores) {
				ronda = Math.min(ronda, rondas(g, j) + 1);
			}
			d.put("ronda", g.estado > 1 ? 5 : ronda).put("categoriasDuelo", new JSONArray(g.categoriasDuelo))
					.put("puntos1", new JSONArray(puntos(g, yo.id))).put("puntos2", new JSONArray(puntos(g, idOtro)));
		}
		return d;
	}

	private JSONObject invitar(String modo, String idioma, Jugador yo, Jugador rival) throws JSONException {
		if (rival == null || rival == yo) {
			return error("error_usuario");
		}
		Partida g = nueva(modo, idioma, yo);
		g.jugadores.add(rival.id);
		g.pendiente = 1;
		return ok();
	}

	/** Se une a una partida de otro que espera rival; si no hay, reta a otro jugador cualquiera. */
	private JSONObject aleatoria(String modo, String idioma, Jugador yo) throws JSONException {
		String lengua = idioma.isEmpty() ? "es" : idioma;
		for (Partida g : estado.partidas.values()) {
			if (g.pendiente == 0 && g.estado == 1 && g.modo.equals(modo) && g.idioma.equals(lengua)
					&& !g.jugadores.contains(yo.id)) {
				g.jugadores.add(yo.id);
				empezar(g);
				return ok();
			}
		}
		List<String> otros = new ArrayList<String>();
		for (Jugador j : estado.jugadores.values()) {
			if (j != yo && !yo.enemigos.contains(j.id) && !j.enemigos.contains(yo.id)) {
				otros.add(j.id);
			}
		}
		Partida g = nueva(modo, idioma, yo);
		if (otros.isEmpty()) {
			g.pendiente = 0;
		} else {
			g.jugadores.add(otros.get(azar.nextInt(otros.size())));
			empezar(g);
		}
		return ok();
	}

	private JSONObject multijugador(JSONObject p, Jugador yo) throws JSONException {
		JSONArray ids = p.optJSONArray("listaJugadores");
		List<String> rivales = new ArrayList<String>();
		for (int i = 0; ids != null && i < ids.length(); i++) {
			String id = ids.optString(i);
			if (estado.jugadores.containsKey(id) && !id.equals(yo.id) && !rivales.contains(id)) {
				rivales.add(id);
			}
		}
		if (rivales.size() < 2 || rivales.size() > 5) {
			return error("error_multijugador_pocos_jugadores");
		}
		Partida g = nueva("1", texto(p, "idioma"), yo);
		g.multi = true;
		g.jugadores.addAll(rivales);
		empezar(g);
		return ok();
	}

	private Partida nueva(String modo, String idioma, Jugador yo) {
		Partida g = new Partida();
		g.id = ++estado.ultimaPartida;
		g.modo = modo;
		g.idioma = idioma.isEmpty() ? "es" : idioma;
		g.jugadores.add(yo.id);
		g.turno = yo.id;
		estado.partidas.put(g.id, g);
		return g;
	}

	/** La partida empieza: juega primero quien la creo. */
	private void empezar(Partida g) {
		g.pendiente = -1;
		g.turno = g.jugadores.get(0);
		g.actualizada = System.currentTimeMillis();
		Random r = new Random(g.id);
		List<Integer> cats = new ArrayList<Integer>();
		for (int c = 1; c <= 7; c++) {
			cats.add(c);
		}
		Collections.shuffle(cats, r);
		for (int i = 0; i < 4; i++) {
			g.categoriasDuelo[i] = cats.get(i);
		}
		cats.add(1 + r.nextInt(7));
		for (int c = 0, i = 0; c < 9; c++) {
			g.categorias3r[c] = c == 4 ? 8 : cats.get(i++);
		}
	}

	private void terminar(Partida g, String ganador, int fin) {
		g.estado = fin;
		g.ganador = ganador;
		g.terminada = g.actualizada = System.currentTimeMillis();
	}

	/** toma_jugada: mueve la ficha, da o quita estrellas y pasa el turno si ha fallado. */
	private void jugada(Partida g, Jugador yo, JSONObject p) {
		g.casilla.put(yo.id, numero(p, "casilla"));
		int cat = numero(p, "categoria");
		int[] mias = estrellitas(g, yo.id);
		if (cat >= 1 && cat <= 7) {
			if (numero(p, "acertada") == 1) {
				if (numero(p, "robo") == 1) {
					String victima = g.multi ? String.valueOf(numero(p, "idJugadorRoboEstrellaMulti")) : g.otro(yo.id);
					int[] suyas = estrellitas(g, victima);
					if (g.jugadores.contains(victima) && suyas[cat - 1] != 0) {
						suyas[cat - 1] = 0;
						g.estadis(victima)[Estado.ESTRELLAS_PERDIDAS]++;
						g.estadis(yo.id)[Estado.ESTRELLAS_GANADAS]++;
					}
				} else if (numero(p, "estrellita") == 1 && mias[cat - 1] == 0) {
					mias[cat - 1] = 1;
					g.estadis(yo.id)[Estado.ESTRELLAS_GANADAS]++;
				}
			} else if (numero(p, "estrellita") == 1 && mias[cat - 1] != 0) {
				mias[cat - 1] = 0;
				g.estadis(yo.id)[Estado.ESTRELLAS_PERDIDAS]++;
			}
		}
		if (numero(p, "acertada") != 1) {
			g.turno = g.siguiente(yo.id);
		}
		g.actualizada = System.currentTimeMillis();
	}

	private JSONObject reto(String accion, JSONObject p, Jugador yo) throws JSONException {
		Reto r = null;
		try {
			r = estado.retos.get(Integer.parseInt(texto(p, "idReto").replace("-", "").trim()));
		} catch (NumberFormatException e) {
			// sin reto
		}
		if (r == null || !yo.id.equals(r.retador) && !yo.id.equals(r.retado)) {
			return error("error_sin_datos");
		}
		Partida g = estado.partidas.get(r.idPartida);
		String otro = yo.id.equals(r.retador) ? r.retado : r.retador;
		if (accion.equals("dame_preguntas_reto")) {
			if (r.aciertos.containsKey(yo.id)) {
				return error("error_dame_preguntas_reto_ya_respondido");
			}
			JSONArray siete = new JSONArray();
			for (Pregunta q : r.preguntas) {
				siete.put(pregunta(q));
			}
			return ok().put("preguntas", siete);
		}
		if (accion.equals("toma_respuestas_reto") && !r.aciertos.containsKey(yo.id)) {
			r.aciertos.put(yo.id, unos(p.optJSONArray("respuestas")));
			sumarEstadis(g, yo, p);
			if (!r.aciertos.containsKey(otro)) {
				g.turno = otro;
			} else {
				int a = r.aciertos.get(r.retador), b = r.aciertos.get(r.retado);
				r.ganador = a > b ? r.retador : b > a ? r.retado : "0";
				if (!r.ganador.equals("0")) {
					String perdedor = r.ganador.equals(r.retador) ? r.retado : r.retador;
					int[] suyas = estrellitas(g, perdedor);
					for (int i = 0; i < 7 && r.estrellita == 0; i++) {
						if (suyas[i] != 0) {
							suyas[i] = 0;
							r.estrellita = i + 1;
							g.estadis(perdedor)[Estado.ESTRELLAS_PERDIDAS]++;
						}
					}
					g.estadis(r.ganador)[Estado.RETOS_GANADOS]++;
					g.estadis(perdedor)[Estado.RETOS_PERDIDOS]++;
				}
				g.turno = r.ganador.equals("0") ? r.retador : r.ganador;
			}
			g.actualizada = System.currentTimeMillis();
		}
		if (accion.equals("info_fin_reto") && r.ganador != null) {
			r.vistos.add(yo.id);
		}
		Integer mios = r.aciertos.get(yo.id), suyos = r.aciertos.get(otro);
		return ok().put("ganador", r.ganador == null ? -1 : Integer.parseInt(r.ganador))
				.put("aciertos1", mios == null ? 0 : mios).put("aciertos2", suyos == null ? 0 : suyos)
				.put("estrellita", r.estrellita).put("idRetado", Integer.parseInt(r.retado));
	}

	/** "N" un reto que yo tengo que responder, "N-" uno terminado que aun no he visto, "0" ninguno. */
	private String idReto(Partida g, Jugador yo) {
		for (Reto r : estado.retos.values()) {
			if (r.idPartida != g.id || g.estado != 1) {
				continue;
			}
			if (!r.aciertos.containsKey(yo.id) && (yo.id.equals(r.retador)
					|| yo.id.equals(r.retado) && r.aciertos.containsKey(r.retador))) {
				return String.valueOf(r.id);
			}
			if (r.ganador != null && yo.id.equals(r.retador) && !r.vistos.contains(yo.id)) {
				return r.id + "-";
			}
		}
		return "0";
	}

	/** Tres en raya: la casilla se gana con 3 aciertos, o se roba con mas aciertos que su dueno. */
	private void rondaTresRaya(Partida g, Jugador yo, int c, int aciertos) {
		if (c < 0 || c > 8) {
			return;
		}
		String antes = g.dueno[c];
		boolean tomada = antes.equals("0") ? aciertos >= 3 : !antes.equals(yo.id) && aciertos > g.aciertos3r[c];
		if (tomada) {
			g.dueno[c] = yo.id;
			g.aciertos3r[c] = aciertos;
		}
		g.ultimaCasilla = c;
		g.ultimoJugador = yo.id;
		g.ultimaTomada = tomada;
		g.duenoAnterior = antes;
		int[][] lineas = { { 0, 1, 2 }, { 3, 4, 5 }, { 6, 7, 8 }, { 0, 3, 6 }, { 1, 4, 7 }, { 2, 5, 8 },
				{ 0, 4, 8 }, { 2, 4, 6 } };
		for (int[] l : lineas) {
			if (yo.id.equals(g.dueno[l[0]]) && yo.id.equals(g.dueno[l[1]]) && yo.id.equals(g.dueno[l[2]])) {
				terminar(g, yo.id, 2);
				return;
			}
		}
		boolean cerradas = true;
		for (int i = 0; i < 9; i++) {
			cerradas &= !g.dueno[i].equals("0") && g.aciertos3r[i] == 5;
		}
		if (cerradas) {
			terminar(g, "0", 2);
		} else {
			g.turno = g.otro(yo.id);
			g.actualizada = System.currentTimeMillis();
		}
	}

	/** Duelo de preguntas: cuatro rondas; tras la cuarta gana quien sume mas aciertos. */
	private void rondaDuelo(Partida g, Jugador yo, int aciertos) {
		int n = rondas(g, yo.id);
		if (n >= 4) {
			return;
		}
		puntos(g, yo.id)[n] = aciertos;
		g.rondasJugadas.put(yo.id, n + 1);
		String otro = g.otro(yo.id);
		if (rondas(g, otro) < n + 1) {
			g.turno = otro;
		} else if (n + 1 == 4) {
			int mios = 0, suyos = 0;
			for (int i = 0; i < 4; i++) {
				mios += puntos(g, yo.id)[i];
				suyos += puntos(g, otro)[i];
			}
			terminar(g, mios > suyos ? yo.id : suyos > mios ? otro : "0", 2);
			return;
		}
		g.actualizada = System.currentTimeMillis();
	}

	/** Suma a las estadisticas de la partida los aciertos y fallos por categoria que trae la peticion. */
	private void sumarEstadis(Partida g, Jugador yo, JSONObject p) {
		int[] e = g.estadis(yo.id);
		for (int i = 1; i <= 7; i++) {
			e[i - 1] += numero(p, "aciertoCat" + i);
			e[i + 6] += numero(p, "falloCat" + i);
		}
	}

	private static int unos(JSONArray respuestas) {
		int n = 0;
		for (int i = 0; respuestas != null && i < respuestas.length(); i++) {
			n += "1".equals(respuestas.optString(i)) ? 1 : 0;
		}
		return n;
	}

	private static JSONObject unir(JSONObject a, JSONObject b) throws JSONException {
		for (Iterator<String> k = b.keys(); k.hasNext();) {
			String clave = k.next();
			a.put(clave, b.get(clave));
		}
		return a;
	}

	static JSONObject pregunta(Pregunta q) throws JSONException {
		return new JSONObject().put("idPregunta", q.id).put("pregunta", q.texto).put("res1", q.respuestas[0])
				.put("res2", q.respuestas[1]).put("res3", q.respuestas[2]).put("res4", q.respuestas[3])
				.put("correcta", q.correcta).put("dificultad", q.dificultad);
	}

	private static int casilla(Partida g, String j) {
		Integer c = j == null ? null : g.casilla.get(j);
		return c == null ? 0 : c;
	}

	private static int[] estrellitas(Partida g, String j) {
		if (j == null) {
			return new int[7];
		}
		int[] e = g.estrellas.get(j);
		if (e == null) {
			e = new int[7];
			g.estrellas.put(j, e);
		}
		return e;
	}

	private static int estrellas(Partida g, String j) {
		int n = 0;
		for (int e : estrellitas(g, j)) {
			n += e;
		}
		return n;
	}

	private static int[] puntos(Partida g, String j) {
		if (j == null) {
			return new int[4];
		}
		int[] e = g.puntos.get(j);
		if (e == null) {
			e = new int[4];
			g.puntos.put(j, e);
		}
		return e;
	}

	private static int rondas(Partida g, String j) {
		Integer n = j == null ? null : g.rondasJugadas.get(j);
		return n == null ? 0 : n;
	}
}
