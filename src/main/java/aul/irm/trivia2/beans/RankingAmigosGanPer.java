/*
 * Holds three lists of strings for a friends' ranking of wins: winner ids, win counts and names.
 * Each list starts empty. The getters return the stored list itself, and the setters replace it
 * with the caller's object.
 */
package aul.irm.trivia2.beans;

import java.util.ArrayList;
import java.util.List;

public class RankingAmigosGanPer extends BaseBean {

	private List<String> listaIdGanador = new ArrayList<String>();
	
	public List<String> getListaIdGanador() {
		return listaIdGanador;
	}

	public void setListaIdGanador(List<String> listaIdGanador) {
		this.listaIdGanador = listaIdGanador;
	}
	
	private List<String> listaNumGanadas = new ArrayList<String>();
	
	public List<String> getListaNumGanadas() {
		return listaNumGanadas;
	}

	public void setListaNumGanadas(List<String> listaNumGanadas) {
		this.listaNumGanadas = listaNumGanadas;
	}
	
	private List<String> listaNombres = new ArrayList<String>();
	
	public List<String> getListaNombres() {
		return listaNombres;
	}

	public void setListaNombres(List<String> listaNombres) {
		this.listaNombres = listaNombres;
	}
	
}
