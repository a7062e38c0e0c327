/*
 * Describes one board move; the same object is sent to the server and then refilled from its
 * response. The client sets the match, roll, chosen cell and chosen answer. Values such as the
 * question, the correct option, whether it was answered correctly and the star and steal results
 * come back through jsonToBean into the same fields. Every int and boolean is always written to
 * the JSON, while strings are written only when not null.
 */
package aul.irm.trivia2.beans.juego;

import aul.irm.trivia2.beans.BaseBean;

/**
 * Jugada en el tablero: la tirada, la casilla elegida, la pregunta hecha con su respuesta y lo
 * que se gana o se pierde (estrellita, robo). Es el bean que se envia con toma_jugada.
 */
public class Jugada extends BaseBean {

	/**
	 * Unlike DatosListaJugadas, idReto has no default value here, so it is left out of the JSON
	 * until it is set.
	 */
	int idPartida;
	String idioma;
	String idReto;
	int tirada;
	/**
	 * true cuando ya se han tirado los dados en este turno.
	 */
	boolean dados;
	int casilla;
	int categoria;

	/**
	 * Pregunta hecha: respuestas 1-4, correcta la buena y respuesta la elegida.
	 */
	int idPregunta;
	/**
	 * When these texts are sent, any backslash escape sequences already in them are copied as they
	 * are by escribirCadena instead of being escaped a second time.
	 */
	String pregunta;
	String res1;
	String res2;
	String res3;
	String res4;
	/**
	 * correcta and respuesta share the 1-4 numbering, so the chosen answer is the correct one
	 * exactly when the two are equal.
	 */
	int correcta;
	int dificultad;
	int respuesta;

	/**
	 * 1 cuando la respuesta ha sido acertada.
	 */
	int acertada;
	/**
	 * Categoria de la estrellita en juego en la casilla.
	 */
	int estrellita;
	/**
	 * 1 cuando se roba la estrellita al rival; en multijugador a idJugadorRoboEstrellaMulti.
	 */
	int robo;
	int idJugadorRoboEstrellaMulti;
	int hayEstrellaPerdida;
	/**
	 * true cuando la casilla lleva a un reto.
	 */
	boolean reto;

	/**
	 * Aciertos (aciertoCatN) y fallos (falloCatN) por categoria.
	 */
	int aciertoCat1;
	/**
	 * The counters have no getters and are only sent; as ints they always appear in the JSON, as 0
	 * when unset.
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
	 * This is the only constructor and it takes no activity, so actividad stays null and the
	 * session data must be set through the BaseBean setters.
	 */
	public Jugada() {
	}

	/**
	 * Reparte la lista de 14 valores: posiciones 0-6 aciertos de las categorias 1-7 y 7-13 fallos.
	 */
	public void setListaCatAciertosFallos(Integer[] listaCatAciertosFallos) {
		// Same layout as DatosListaJugadas.setListaCatAciertosFallos and the same 14 non-null
		// elements are needed; for example, index 3 fills aciertoCat4 and index 10 fills
		// falloCat4.
		this.aciertoCat1 = listaCatAciertosFallos[0];
		this.aciertoCat2 = listaCatAciertosFallos[1];
		this.aciertoCat3 = listaCatAciertosFallos[2];
		this.aciertoCat4 = listaCatAciertosFallos[3];
		this.aciertoCat5 = listaCatAciertosFallos[4];
		this.aciertoCat6 = listaCatAciertosFallos[5];
		this.aciertoCat7 = listaCatAciertosFallos[6];
		this.falloCat1 = listaCatAciertosFallos[7];
		this.falloCat2 = listaCatAciertosFallos[8];
		this.falloCat3 = listaCatAciertosFallos[9];
		this.falloCat4 = listaCatAciertosFallos[10];
		this.falloCat5 = listaCatAciertosFallos[11];
		this.falloCat6 = listaCatAciertosFallos[12];
		this.falloCat7 = listaCatAciertosFallos[13];
	}

	public int getIdPartida() {
		return idPartida;
	}

	public void setIdPartida(int idPartida) {
		this.idPartida = idPartida;
	}

	public String getIdioma() {
		return idioma;
	}

	public void setIdioma(String idioma) {
		this.idioma = idioma;
	}

	public String getIdReto() {
		return idReto;
	}

	public void setIdReto(String idReto) {
		this.idReto = idReto;
	}

	public int getTirada() {
		return tirada;
	}

	public void setTirada(int tirada) {
		this.tirada = tirada;
	}

	/**
	 * Accessor names do not affect the JSON, which uses field names, so isDados and isReto can
	 * differ in style from getTuturno in DatosListaJugadas.
	 */
	public boolean isDados() {
		return dados;
	}

	public void setDados(boolean dados) {
		this.dados = dados;
	}

	public int getCasilla() {
		return casilla;
	}

	public void setCasilla(int casilla) {
		this.casilla = casilla;
	}

	public int getCategoria() {
		return categoria;
	}

	public void setCategoria(int categoria) {
		this.categoria = categoria;
	}

	public int getIdPregunta() {
		return idPregunta;
	}

	public void setIdPregunta(int idPregunta) {
		this.idPregunta = idPregunta;
	}

	public String getPregunta() {
		return pregunta;
	}

	public void setPregunta(String pregunta) {
		this.pregunta = pregunta;
	}

	public String getRes1() {
		return res1;
	}

	public void setRes1(String res1) {
		this.res1 = res1;
	}

	public String getRes2() {
		return res2;
	}

	public void setRes2(String res2) {
		this.res2 = res2;
	}

	public String getRes3() {
		return res3;
	}

	public void setRes3(String res3) {
		this.res3 = res3;
	}

	public String getRes4() {
		return res4;
	}

	public void setRes4(String res4) {
		this.res4 = res4;
	}

	public int getCorrecta() {
		return correcta;
	}

	public void setCorrecta(int correcta) {
		this.correcta = correcta;
	}

	public int getDificultad() {
		return dificultad;
	}

	public void setDificultad(int dificultad) {
		this.dificultad = dificultad;
	}

	/**
	 * respuesta uses the same 1-4 range as correcta and is 0 until set.
	 */
	public int getRespuesta() {
		return respuesta;
	}

	public void setRespuesta(int respuesta) {
		this.respuesta = respuesta;
	}

	/**
	 * acertada is an int, not a boolean, so a JSON true arrives as 1 and false as 0 through
	 * aNumero.
	 */
	public int getAcertada() {
		return acertada;
	}

	public void setAcertada(int acertada) {
		this.acertada = acertada;
	}

	public int getEstrellita() {
		return estrellita;
	}

	public void setEstrellita(int estrellita) {
		this.estrellita = estrellita;
	}

	public int getRobo() {
		return robo;
	}

	public void setRobo(int robo) {
		this.robo = robo;
	}

	public int getIdJugadorRoboEstrellaMulti() {
		return idJugadorRoboEstrellaMulti;
	}

	public void setIdJugadorRoboEstrellaMulti(int idJugadorRoboEstrellaMulti) {
		this.idJugadorRoboEstrellaMulti = idJugadorRoboEstrellaMulti;
	}

	public int getHayEstrellaPerdida() {
		return hayEstrellaPerdida;
	}

	public void setHayEstrellaPerdida(int hayEstrellaPerdida) {
		this.hayEstrellaPerdida = hayEstrellaPerdida;
	}

	public boolean isReto() {
		return reto;
	}

	public void setReto(boolean reto) {
		this.reto = reto;
	}
}
