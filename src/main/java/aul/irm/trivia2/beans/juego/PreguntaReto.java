/*
 * One multiple-choice question: id, text, four answers, the number of the correct one and the
 * difficulty. GrupoPreguntas builds these from a JSON array by calling the no-argument constructor
 * and setting each field by name, so the field names have to match the server's keys.
 */
package aul.irm.trivia2.beans.juego;

/**
 * Una pregunta con sus cuatro respuestas; correcta es el numero (1-4) de la buena.
 */
public class PreguntaReto {

	int idPregunta;
	String pregunta;
	String res1;
	String res2;
	String res3;
	String res4;
	int correcta;
	int dificultad;

	public PreguntaReto() {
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

	/**
	 * correcta is stored exactly as received; a value outside 1-4 points to none of res1-res4.
	 */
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
}
