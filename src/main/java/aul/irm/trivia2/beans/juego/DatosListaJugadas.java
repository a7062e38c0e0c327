/*
 * Carries one match's state between client and server in both directions. jsonToBean fills it from
 * a list or game response. The same object, after the round's cell, round number, hits and
 * per-category statistics are set, is serialized back by beanToJson. Fields for the board,
 * tic-tac-toe, the question duel and multiplayer all sit in one class. Only the keys a response
 * contains change a field; the others keep their defaults or earlier values, and arrays and lists
 * are replaced as a whole when present.
 */
package aul.irm.trivia2.beans.juego;

import android.support.v4.app.FragmentActivity;

import aul.irm.trivia2.beans.BaseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Datos de una partida vista desde el usuario que la consulta: una fila de las listas de la
 * pantalla principal o el estado de una partida de tablero, tres en raya o duelo de preguntas.
 * Tambien es el bean que se envia con la ronda jugada (casilla, ronda, aciertos y estadisticas).
 */
public class DatosListaJugadas extends BaseBean {

	/**
	 * Int fields still accept numeric text from the JSON: "57" is parsed to 57 by convertirValor,
	 * while non-numeric text leaves the previous value.
	 */
	int idPartida;
	/**
	 * idJugador2 is numeric while jugador2 is text; jsonToBean sets each one from its own key, and
	 * nothing keeps them consistent.
	 */
	int idJugador2;
	String jugador2;
	String idioma;
	/**
	 * "1" tablero, "2" tres en raya, "3" duelo de preguntas.
	 */
	String modoJuego;
	/**
	 * "SI" o "NO"; nunca es null.
	 */
	String partidaMultiple = "NO";
	/**
	 * Partidas sin empezar: 0 esperando rival, 1 esperando que el rival acepte, 2 te toca aceptar.
	 */
	int tipoPendiente;
	/**
	 * Read through getTuturno, not isTuturno. convertirValor stores true for JSON true, a non-zero
	 * number, or the text "1" or "SI".
	 */
	boolean tuturno;
	/**
	 * 1 en marcha, 2 terminada, 3 rendida, 4 caducada.
	 */
	int estado;
	/**
	 * Identificador del ganador en texto ("0" empate).
	 */
	String ganador;
	/**
	 * PosicionarImgJugadoresTablero draws a token only for positions 1-49, so the default 0, or
	 * any other value outside that range, hides it when passed there.
	 */
	int casilla;
	int casilla_otro;
	int chat;
	/**
	 * A long field, because convertirValor narrows int fields with Number.intValue, which would
	 * wrap values outside the int range.
	 */
	long fechaUltimoChat;
	/**
	 * "0" sin reto, "N" un reto pendiente, "N-" un reto terminado por ver.
	 */
	String idReto = "0";
	int ronda;
	/**
	 * aciertos has a setter but no getter, so it only travels to the server; jsonToBean can still
	 * overwrite it because it writes fields directly.
	 */
	int aciertos;

	/**
	 * Una posicion por categoria (1-7); distinto de 0 cuando se tiene la estrellita.
	 */
	int[] estrellitas = new int[7];
	/**
	 * Both star arrays start as seven zeros, so they are never null before a response arrives; a
	 * JSON array of another length replaces them with that length.
	 */
	int[] estrellitas_otro = new int[7];
	/**
	 * Duelo de preguntas: aciertos por ronda del usuario (puntos1) y del rival (puntos2), y la
	 * categoria de cada ronda.
	 */
	int[] puntos1;
	/**
	 * puntos2 and categoriasDuelo, like puntos1, stay null until the JSON carries them, so readers
	 * must check for null; escribirObjeto leaves null fields out when sending.
	 */
	int[] puntos2;
	int[] categoriasDuelo;

	/**
	 * Multijugador: casillas y nombres de los jugadores, identificadores de los contrarios y las
	 * estrellitas de cada jugador en el mismo orden que jugadores.
	 */
	ArrayList<String> casillas;
	/**
	 * contrarios, jugadores and casillas are null until set. A JSON array of numbers is stored as
	 * text, so 3 becomes "3" and a whole double 3.0 also becomes "3".
	 */
	ArrayList<String> contrarios;
	ArrayList<String> jugadores;
	/**
	 * Each inner JSON array becomes an int[] of its own length, because convertirValor reads the
	 * element type int[] from the declared generic type of this field.
	 */
	ArrayList<int[]> estrellitas_multi = new ArrayList<int[]>();

	/**
	 * Tres en raya: las 9 casillas del tablero.
	 */
	List<Casilla3R> casillas3R;

	int idJugadorRoboEstrellaMulti;

	/**
	 * Tiempo que lleva la partida.
	 */
	int dias;
	/**
	 * Utilidades.cadenaFecha takes days, hours and minutes in this form; with all three at 0 it
	 * still produces the minutes text for 0.
	 */
	int horas;
	int minutos;

	int mostrarPubliNumVeces;
	int mostrarPubliAmazonServidor;

	/**
	 * Aciertos (aciertoCatN) y fallos (falloCatN) de la ronda por categoria.
	 */
	int aciertoCat1;
	/**
	 * None of the fourteen counters has a getter; they exist to be serialized, and as ints they
	 * are always written to the JSON, as 0 when unset.
	 */
	int aciertoCat2;
	int aciertoCat3;
	int aciertoCat4;
	int aciertoCat5;
	int aciertoCat6;
	int aciertoCat7;
	int falloCat1;
	int falloCat2;
	int falloCat3;
	int falloCat4;
	int falloCat5;
	int falloCat6;
	int falloCat7;

	/**
	 * Utilidades.nuevaInstancia needs a no-argument constructor to create a bean from a JSON
	 * object; actividad stays null here.
	 */
	public DatosListaJugadas() {
	}

	public DatosListaJugadas(FragmentActivity activity) {
		super(activity);
	}

	/**
	 * Only the session fields are copied from the other bean; accion and all match data start
	 * empty and must be set before sending.
	 */
	public DatosListaJugadas(BaseBean baseBean) {
		super(baseBean);
	}

	/**
	 * Reparte la lista de 14 valores: posiciones 0-6 aciertos de las categorias 1-7 y 7-13 fallos.
	 */
	public void setListaCatAciertosFallos(Integer[] listaCatAciertosFallos) {
		// Needs at least 14 non-null elements. A shorter array throws
		// ArrayIndexOutOfBoundsException after the earlier counters are already assigned, and a
		// null element throws NullPointerException when unboxed. Example:
		// {2,0,1,0,0,0,0,1,1,0,0,0,0,0} sets aciertoCat1 to 2, aciertoCat3 to 1, and falloCat1 and
		// falloCat2 to 1.
		this.aciertoCat1 = listaCatAciertosFallos[0];
		this.aciertoCat2 = listaCatAciertosFallos[1];
		this.aciertoCat3 = listaCatAciertosFallos[2];
		this.aciertoCat4 = listaCatAciertosFallos[3];
		this.aciertoCat5 = listaCatAciertosFallos[4];
		this.aciertoCat6 = listaCatAciertosFallos[5];
		this.aciertoCat7 = listaCatAciertosFallos[6];
		// Failures start at offset 7, so falloCatN reads index N+6; for example, falloCat4 reads
		// index 10.
		this.falloCat1 = listaCatAciertosFallos[7];
		this.falloCat2 = listaCatAciertosFallos[8];
		this.falloCat3 = listaCatAciertosFallos[9];
		this.falloCat4 = listaCatAciertosFallos[10];
		this.falloCat5 = listaCatAciertosFallos[11];
		this.falloCat6 = listaCatAciertosFallos[12];
		this.falloCat7 = listaCatAciertosFallos[13];
	}

	public void setAciertos(int aciertos) {
		this.aciertos = aciertos;
	}

	public int getIdPartida() {
		return idPartida;
	}

	public void setIdPartida(int idPartida) {
		this.idPartida = idPartida;
	}

	public int getIdJugador2() {
		return idJugador2;
	}

	public void setIdJugador2(int idJugador2) {
		this.idJugador2 = idJugador2;
	}

	public String getJugador2() {
		return jugador2;
	}

	public void setJugador2(String jugador2) {
		this.jugador2 = jugador2;
	}

	public String getIdioma() {
		return idioma;
	}

	public void setIdioma(String idioma) {
		this.idioma = idioma;
	}

	public String getModoJuego() {
		return modoJuego;
	}

	public void setModoJuego(String modoJuego) {
		this.modoJuego = modoJuego;
	}

	public String getPartidaMultiple() {
		return partidaMultiple;
	}

	public void setPartidaMultiple(String partidaMultiple) {
		this.partidaMultiple = partidaMultiple;
	}

	public int getTipoPendiente() {
		return tipoPendiente;
	}

	public void setTipoPendiente(int tipoPendiente) {
		this.tipoPendiente = tipoPendiente;
	}

	public boolean getTuturno() {
		return tuturno;
	}

	public void setTuturno(boolean tuturno) {
		this.tuturno = tuturno;
	}

	public int getEstado() {
		return estado;
	}

	public void setEstado(int estado) {
		this.estado = estado;
	}

	public String getGanador() {
		return ganador;
	}

	public void setGanador(String ganador) {
		this.ganador = ganador;
	}

	public int getCasilla() {
		return casilla;
	}

	public void setCasilla(int casilla) {
		this.casilla = casilla;
	}

	public int getCasilla_otro() {
		return casilla_otro;
	}

	public void setCasilla_otro(int casilla_otro) {
		this.casilla_otro = casilla_otro;
	}

	public int getChat() {
		return chat;
	}

	public void setChat(int chat) {
		this.chat = chat;
	}

	public long getFechaUltimoChat() {
		return fechaUltimoChat;
	}

	public void setFechaUltimoChat(long fechaUltimoChat) {
		this.fechaUltimoChat = fechaUltimoChat;
	}

	public String getIdReto() {
		return idReto;
	}

	public void setIdReto(String idReto) {
		this.idReto = idReto;
	}

	public int getRonda() {
		return ronda;
	}

	public void setRonda(int ronda) {
		this.ronda = ronda;
	}

	/**
	 * The getter returns the array itself, not a copy, so changes made by the caller alter what is
	 * serialized later.
	 */
	public int[] getEstrellitas() {
		return estrellitas;
	}

	public void setEstrellitas(int[] estrellitas) {
		this.estrellitas = estrellitas;
	}

	public int[] getEstrellitas_otro() {
		return estrellitas_otro;
	}

	public void setEstrellitas_otro(int[] estrellitas_otro) {
		this.estrellitas_otro = estrellitas_otro;
	}

	public int[] getPuntos1() {
		return puntos1;
	}

	public void setPuntos1(int[] puntos1) {
		this.puntos1 = puntos1;
	}

	public int[] getPuntos2() {
		return puntos2;
	}

	public void setPuntos2(int[] puntos2) {
		this.puntos2 = puntos2;
	}

	public int[] getCategoriasDuelo() {
		return categoriasDuelo;
	}

	public void setCategoriasDuelo(int[] categoriasDuelo) {
		this.categoriasDuelo = categoriasDuelo;
	}

	public ArrayList<String> getCasillas() {
		return casillas;
	}

	public void setCasillas(ArrayList<String> casillas) {
		this.casillas = casillas;
	}

	public ArrayList<String> getContrarios() {
		return contrarios;
	}

	public void setContrarios(ArrayList<String> contrarios) {
		this.contrarios = contrarios;
	}

	public ArrayList<String> getJugadores() {
		return jugadores;
	}

	public void setJugadores(ArrayList<String> jugadores) {
		this.jugadores = jugadores;
	}

	public ArrayList<int[]> getEstrellitas_multi() {
		return estrellitas_multi;
	}

	public void setEstrellitas_multi(ArrayList<int[]> estrellitas_multi) {
		this.estrellitas_multi = estrellitas_multi;
	}

	/**
	 * The list keeps the order of the JSON array, and its length is whatever the server sent.
	 */
	public List<Casilla3R> getCasillas3R() {
		return casillas3R;
	}

	public void setCasillas3R(List<Casilla3R> casillas3R) {
		this.casillas3R = casillas3R;
	}

	public int getIdJugadorRoboEstrellaMulti() {
		return idJugadorRoboEstrellaMulti;
	}

	public void setIdJugadorRoboEstrellaMulti(int idJugadorRoboEstrellaMulti) {
		this.idJugadorRoboEstrellaMulti = idJugadorRoboEstrellaMulti;
	}

	public int getDias() {
		return dias;
	}

	public void setDias(int dias) {
		this.dias = dias;
	}

	public int getHoras() {
		return horas;
	}

	public void setHoras(int horas) {
		this.horas = horas;
	}

	public int getMinutos() {
		return minutos;
	}

	public void setMinutos(int minutos) {
		this.minutos = minutos;
	}

	public int getMostrarPubliNumVeces() {
		return mostrarPubliNumVeces;
	}

	public void setMostrarPubliNumVeces(int mostrarPubliNumVeces) {
		this.mostrarPubliNumVeces = mostrarPubliNumVeces;
	}

	public int getMostrarPubliAmazonServidor() {
		return mostrarPubliAmazonServidor;
	}

	public void setMostrarPubliAmazonServidor(int mostrarPubliAmazonServidor) {
		this.mostrarPubliAmazonServidor = mostrarPubliAmazonServidor;
	}
}
