/*
 * Request bean for a new match against a random rival. It adds only idioma to the BaseBean session
 * fields and has no getter for it, since the value is only sent.
 */
package aul.irm.trivia2.beans.juego;

import android.support.v4.app.FragmentActivity;

import aul.irm.trivia2.beans.BaseBean;

/**
 * Peticion de una partida nueva contra un rival al azar en un idioma.
 */
public class NuevaPartida extends BaseBean {

	String idioma;

	public NuevaPartida() {
	}

	public NuevaPartida(FragmentActivity activity) {
		super(activity);
	}

	public void setIdioma(String idioma) {
		this.idioma = idioma;
	}
}
