/*
 * Request bean for starting a multiplayer match: a language and a list of player ids, serialized
 * to JSON together with the BaseBean session fields.
 */
package aul.irm.trivia2.beans;

import aul.irm.trivia2.beans.juego.ParString;

import java.util.ArrayList;
import java.util.List;

/**
 * Peticion de una partida multijugador: el idioma y los identificadores de los jugadores.
 */
public class PartidaMultijugador extends BaseBean {

	String idioma;
	ArrayList<String> listaJugadores = new ArrayList<String>();

	public PartidaMultijugador() {
	}

	public void setIdioma(String idioma) {
		this.idioma = idioma;
	}

	public void setListaJugadores(ArrayList<String> listaJugadores) {
		this.listaJugadores = listaJugadores;
	}

	/**
	 * Copia a listaJugadores el identificador (valor1) de cada jugador elegido.
	 */
	public void pasarListaJugadores(List<ParString> jugadores) {
		// A new list replaces the previous one, so a null input leaves an empty list rather than
		// the old players; for example, entries with valor1 "12" and "40" give ["12","40"].
		this.listaJugadores = new ArrayList<String>();
		if (jugadores != null) {
			for (ParString jugador : jugadores) {
				this.listaJugadores.add(jugador.getValor1());
			}
		}
	}
}
