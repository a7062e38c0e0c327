/*
 * Carries the data of a final round: its game and round ids, language and type, the questions with
 * their ids and the answers, and hit and miss counts for seven categories. It also holds the board
 * square, the current question index and a ganado value. It has the same shape as Reto but has no
 * challenged-player id, state, aciertos1, aciertos2 or estrellita, and it fills the category
 * counts the same way from a fourteen-slot array. getPreguntas and getRespuestas replace a null
 * list with an empty one, while getIdPreguntas returns whatever was stored.
 */
package aul.irm.trivia2.beans.juego;

import aul.irm.trivia2.beans.BaseBean;

import java.util.ArrayList;

public class RondaFinal extends BaseBean {


	private int idPartida;
	private int idRonda;
	private String idioma;
	private int tipo;
	/**
	 * Starts empty; if setPreguntas stores null, getPreguntas undoes it by building a new empty
	 * list.
	 */
	private ArrayList<PreguntaReto> preguntas = new ArrayList<PreguntaReto>();
	private ArrayList<String> idPreguntas = new ArrayList<String>();
	private ArrayList<String> respuestas = new ArrayList<String>();



	private int aciertoCat1;
	private int aciertoCat2;
	private int aciertoCat3;
	private int aciertoCat4;
	private int aciertoCat5;
	private int aciertoCat6;
	private int aciertoCat7;
	private int falloCat1;
	private int falloCat2;
	private int falloCat3;
	private int falloCat4;
	private int falloCat5;
	private int falloCat6;
	private int falloCat7;

	private int casilla;

	/**
	 * Starts at 0, the index of the first question.
	 */
	private int preguntaActual = 0;
	/**
	 * Holds -1 until setGanado stores another value.
	 */
	private int ganado = -1;



	/**
	 * Posiciones 0-6: aciertos de las categorías 1-7; posiciones 7-13: fallos de las categorías 1-7
	 */
	public void setListaCatAciertosFallos(Integer[] listaCatAciertosFallos ){
		// Index i below 7 goes to aciertoCat(i+1), and index i from 7 upward goes to
		// falloCat(i-6); for example, index 11 sets falloCat5. Fewer than fourteen slots throws
		// ArrayIndexOutOfBoundsException, and a null element throws NullPointerException when
		// unboxed. In both cases the earlier slots have already been stored.
		this.setAciertoCat1(listaCatAciertosFallos[0]);
		this.setAciertoCat2(listaCatAciertosFallos[1]);
		this.setAciertoCat3(listaCatAciertosFallos[2]);
		this.setAciertoCat4(listaCatAciertosFallos[3]);
		this.setAciertoCat5(listaCatAciertosFallos[4]);
		this.setAciertoCat6(listaCatAciertosFallos[5]);
		this.setAciertoCat7(listaCatAciertosFallos[6]);
		this.setFalloCat1(listaCatAciertosFallos[7]);
		this.setFalloCat2(listaCatAciertosFallos[8]);
		this.setFalloCat3(listaCatAciertosFallos[9]);
		this.setFalloCat4(listaCatAciertosFallos[10]);
		this.setFalloCat5(listaCatAciertosFallos[11]);
		this.setFalloCat6(listaCatAciertosFallos[12]);
		this.setFalloCat7(listaCatAciertosFallos[13]);

	}



	/**
	 * The only constructor: the given bean goes to BaseBean, and the remaining fields keep their
	 * declared defaults.
	 */
	public RondaFinal(BaseBean baseBean) {
		super(baseBean);
	}


	public int getIdPartida() {
		return idPartida;
	}

	public void setIdPartida(int idPartida) {
		this.idPartida = idPartida;
	}


	public ArrayList<PreguntaReto> getPreguntas() {
		// Recreates a null list so callers always get a list they can add to.
		if (preguntas == null) {
			preguntas = new ArrayList<PreguntaReto>();
		}

		return preguntas;
	}

	public void setPreguntas(ArrayList<PreguntaReto> preguntas) {
		this.preguntas = preguntas;
	}

	public ArrayList<String> getRespuestas() {
		if (respuestas == null) {
			respuestas = new ArrayList<String>();
		}

		return respuestas;
	}

	/**
	 * Keeps the caller's list reference, so both sides see later changes.
	 */
	public void setRespuestas(ArrayList<String> respuestas) {
		this.respuestas = respuestas;
	}




	public int getPreguntaActual() {
		return preguntaActual;
	}

	public void setPreguntaActual(int preguntaActual) {
		this.preguntaActual = preguntaActual;
	}

	public int getIdRonda() {
		return idRonda;
	}

	public void setIdRonda(int idRonda) {
		this.idRonda = idRonda;
	}





	public int getGanado() {
		return ganado;
	}





	public void setGanado(int ganado) {
		this.ganado = ganado;
	}





	public int getCasilla() {
		return casilla;
	}





	public void setCasilla(int casilla) {
		this.casilla = casilla;
	}





	/**
	 * Returns the stored list with no null guard, so after setIdPreguntas(null) callers receive
	 * null.
	 */
	public ArrayList<String> getIdPreguntas() {
		return idPreguntas;
	}





	public void setIdPreguntas(ArrayList<String> idPreguntas) {
		this.idPreguntas = idPreguntas;
	}





	public int getTipo() {
		return tipo;
	}





	public void setTipo(int tipo) {
		this.tipo = tipo;
	}





	public int getAciertoCat1() {
		return aciertoCat1;
	}





	public void setAciertoCat1(int aciertoCat1) {
		this.aciertoCat1 = aciertoCat1;
	}





	public int getAciertoCat2() {
		return aciertoCat2;
	}





	public void setAciertoCat2(int aciertoCat2) {
		this.aciertoCat2 = aciertoCat2;
	}





	public int getAciertoCat3() {
		return aciertoCat3;
	}





	public void setAciertoCat3(int aciertoCat3) {
		this.aciertoCat3 = aciertoCat3;
	}





	public int getAciertoCat4() {
		return aciertoCat4;
	}





	public void setAciertoCat4(int aciertoCat4) {
		this.aciertoCat4 = aciertoCat4;
	}





	public int getAciertoCat5() {
		return aciertoCat5;
	}





	public void setAciertoCat5(int aciertoCat5) {
		this.aciertoCat5 = aciertoCat5;
	}





	public int getAciertoCat6() {
		return aciertoCat6;
	}





	public void setAciertoCat6(int aciertoCat6) {
		this.aciertoCat6 = aciertoCat6;
	}





	public int getAciertoCat7() {
		return aciertoCat7;
	}





	public void setAciertoCat7(int aciertoCat7) {
		this.aciertoCat7 = aciertoCat7;
	}





	public int getFalloCat1() {
		return falloCat1;
	}





	public void setFalloCat1(int falloCat1) {
		this.falloCat1 = falloCat1;
	}





	public int getFalloCat2() {
		return falloCat2;
	}





	public void setFalloCat2(int falloCat2) {
		this.falloCat2 = falloCat2;
	}





	public int getFalloCat3() {
		return falloCat3;
	}





	public void setFalloCat3(int falloCat3) {
		this.falloCat3 = falloCat3;
	}





	public int getFalloCat4() {
		return falloCat4;
	}





	public void setFalloCat4(int falloCat4) {
		this.falloCat4 = falloCat4;
	}





	public int getFalloCat5() {
		return falloCat5;
	}





	public void setFalloCat5(int falloCat5) {
		this.falloCat5 = falloCat5;
	}





	public int getFalloCat6() {
		return falloCat6;
	}





	public void setFalloCat6(int falloCat6) {
		this.falloCat6 = falloCat6;
	}





	public int getFalloCat7() {
		return falloCat7;
	}





	public void setFalloCat7(int falloCat7) {
		this.falloCat7 = falloCat7;
	}





	public String getIdioma() {
		return idioma;
	}





	public void setIdioma(String idioma) {
		this.idioma = idioma;
	}






}
