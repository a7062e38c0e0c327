package servidorjuego;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Datos en memoria del servidor de pruebas (no es el servidor real del juego): usuarios,
 * sesiones, partidas, duelos, chats y el fichero de preguntas propio.
 */
final class Estado {

	/** Contadores de estadisticas: 0-6 aciertos de las categorias 1-7, 7-13 fallos. */
	static final int RETOS_GANADOS = 14, RETOS_PERDIDOS = 15, ESTRELLAS_GANADAS = 16,
			ESTRELLAS_PERDIDAS = 17, NUM_CONTADORES = 18;

	static final class Jugador {
		String id, nombre, mail = "", pass, idFB, idFBMico;
		boolean invitado;
		final Set<String> amigos = new LinkedHashSet<String>();
		final Set<String> enemigos = new LinkedHashSet<String>();
		/** Partidas terminadas que este jugador ha quitado de sus listas. */
		final Set<Integer> borradas = new HashSet<Integer>();
		final int[] solo = new int[NUM_CONTADORES];
	}

	static final class Partida {
		int id;
		/** "1" tablero, "2" tres en raya, "3" duelo de preguntas. */
		String modo, idioma;
		boolean multi;
		/** El primero es quien la creo. */
		final List<String> jugadores = new ArrayList<String>();
		/** 0 esperando rival, 1 esperando que el invitado acepte, -1 empezada. */
		int pendiente = -1;
		/** 1 en juego, 2 terminada, 3 abandonada. */
		int estado = 1;
		String ganador = "0", turno;
		long actualizada = System.currentTimeMillis(), terminada;
		final Map<String, int[]> estadis = new HashMap<String, int[]>();
		// Tablero
		final Map<String, Integer> casilla = new HashMap<String, Integer>();
		final Map<String, int[]> estrellas = new HashMap<String, int[]>();
		// Tres en raya
		final String[] dueno = { "0", "0", "0", "0", "0", "0", "0", "0", "0" };
		final int[] aciertos3r = new int[9];
		final int[] categorias3r = new int[9];
		int ultimaCasilla = -1;
		String ultimoJugador, duenoAnterior;
		boolean ultimaTomada;
		// Duelo de preguntas
		final int[] categoriasDuelo = new int[4];
		final Map<String, int[]> puntos = new HashMap<String, int[]>();
		final Map<String, Integer> rondasJugadas = new HashMap<String, Integer>();
		// Chat de la partida multijugador
		final List<Mensaje> chat = new ArrayList<Mensaje>();

		int[] estadis(String idJugador) {
			int[] e = estadis.get(idJugador);
			if (e == null) {
				e = new int[NUM_CONTADORES];
				estadis.put(idJugador, e);
			}
			return e;
		}

		String otro(String idJugador) {
			for (String j : jugadores) {
				if (!j.equals(idJugador)) {
					return j;
				}
			}
			return null;
		}

		String siguiente(String idJugador) {
			return jugadores.get((jugadores.indexOf(idJugador) + 1) % jugadores.size());
		}
	}

	/** Reto (duelo de 7 preguntas) dentro de una partida de tablero. */
	static final class Reto {
		int id, idPartida;
		String retador, retado;
		final List<Pregunta> preguntas = new ArrayList<Pregunta>();
		/** Aciertos de cada uno, cuando ha respondido. */
		final Map<String, Integer> aciertos = new HashMap<String, Integer>();
		final Set<String> vistos = new HashSet<String>();
		/** Tras responder los dos: "0" empate o el id del ganador; estrella que pierde el perdedor. */
		String ganador;
		int estrellita;
	}

	static final class Mensaje {
		String id, de, para, texto;
		long fecha = System.currentTimeMillis();
		boolean leido;
	}

	static final class Pregunta {
		int id, categoria, dificultad, correcta;
		String idioma, texto;
		final String[] respuestas = new String[4];
	}

	final Map<String, Jugador> jugadores = new LinkedHashMap<String, Jugador>();
	final Map<String, String> sesiones = new HashMap<String, String>();
	final Map<Integer, Partida> partidas = new LinkedHashMap<Integer, Partida>();
	final Map<Integer, Reto> retos = new HashMap<Integer, Reto>();
	/** Chat entre dos jugadores, fuera de las partidas. */
	final List<Mensaje> mensajes = new ArrayList<Mensaje>();
	final List<Pregunta> preguntas = new ArrayList<Pregunta>();
	/** Por donde va cada jugador en cada idioma y categoria, para no repetir enseguida. */
	final Map<String, Integer> cursores = new HashMap<String, Integer>();
	int ultimoJugador, ultimaPartida, ultimoReto, ultimoMensaje;

	Estado() {
		try (InputStream in = Estado.class.getResourceAsStream("/servidorjuego/preguntas.txt")) {
			BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			String linea;
			while ((linea = r.readLine()) != null) {
				String[] t = linea.split("\\|");
				if (linea.startsWith("#") || t.length != 9) {
					continue;
				}
				Pregunta p = new Pregunta();
				p.id = preguntas.size() + 1;
				p.idioma = t[0];
				p.categoria = Integer.parseInt(t[1]);
				p.dificultad = Integer.parseInt(t[2]);
				p.correcta = Integer.parseInt(t[3]);
				p.texto = t[4];
				System.arraycopy(t, 5, p.respuestas, 0, 4);
				preguntas.add(p);
			}
		} catch (Exception e) {
			throw new IllegalStateException("No se puede leer servidorjuego/preguntas.txt", e);
		}
	}

	/**
	 * Siguiente pregunta de la categoria (1-7) en el idioma pedido; un idioma sin preguntas usa
	 * las de "es" ("lt" y vacio) o las de "en" (el resto).
	 */
	Pregunta siguientePregunta(String idJugador, String idioma, int categoria) {
		int cat = ((Math.max(categoria, 1) - 1) % 7) + 1;
		String lengua = idioma == null || idioma.isEmpty() || idioma.equalsIgnoreCase("lt") ? "es" : idioma;
		List<Pregunta> lista = new ArrayList<Pregunta>();
		for (String l : new String[] { lengua, "en", "es" }) {
			for (Pregunta p : preguntas) {
				if (p.idioma.equalsIgnoreCase(l) && p.categoria == cat) {
					lista.add(p);
				}
			}
			if (!lista.isEmpty()) {
				break;
			}
		}
		String clave = idJugador + "|" + lengua + "|" + cat;
		Integer n = cursores.get(clave);
		int i = n == null ? 0 : n;
		cursores.put(clave, i + 1);
		return lista.get(i % lista.size());
	}
}
