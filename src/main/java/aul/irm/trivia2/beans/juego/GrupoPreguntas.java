/*
 * Request and response bean for a batch of questions. The request carries category and language
 * with the session fields, and jsonToBean fills preguntas with PreguntaReto objects built from the
 * response's JSON array.
 */
package aul.irm.trivia2.beans.juego;

import aul.irm.trivia2.beans.BaseBean;

import java.util.ArrayList;

/**
 * Grupo de preguntas de una categoria e idioma que se pide al servidor para tenerlas guardadas.
 */
public class GrupoPreguntas extends BaseBean {

	int categoria;
	String idioma;
	ArrayList<PreguntaReto> preguntas = new ArrayList<PreguntaReto>();

	public GrupoPreguntas() {
	}

	public GrupoPreguntas(BaseBean baseBean) {
		super(baseBean);
	}

	public int getCategoria() {
		return categoria;
	}

	public void setCategoria(int categoria) {
		this.categoria = categoria;
	}

	public void setIdioma(String idioma) {
		this.idioma = idioma;
	}

	/**
	 * The list starts empty, not null. A response with a preguntas array replaces it with a new
	 * list instead of appending.
	 */
	public ArrayList<PreguntaReto> getPreguntas() {
		return preguntas;
	}
}
