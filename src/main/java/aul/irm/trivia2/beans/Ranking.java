/*
 * Carries ranking results as text: the number of users, the current user's position, and two lists
 * of names and matches won. Both lists start empty. The getters return the stored list itself, and
 * the setters replace it with the caller's list without copying it.
 */
package aul.irm.trivia2.beans;

import java.util.ArrayList;
import java.util.List;

public class Ranking extends BaseBean {
	private String totalUsu;
	public String getTotalUsu() {
		return totalUsu;
	}

	public void setTotalUsu(String totalUsu) {
		this.totalUsu = totalUsu;
	}
	private String posicionUsuario;
	public String getPosicionUsuario() {
		return posicionUsuario;
	}

	public void setPosicionUsuario(String posicionUsuario) {
		this.posicionUsuario = posicionUsuario;
	}

	private List<String> listaNombres = new ArrayList<String>();
	
	public List<String> getListaNombres() {
		return listaNombres;
	}

	public void setListaNombres(List<String> listaNombres) {
		this.listaNombres = listaNombres;
	}
	
	private List<String> listaNumPartidasGanadas = new ArrayList<String>();
	
	public List<String> getListaNumPartidasGanadas() {
		return listaNumPartidasGanadas;
	}

	public void setListaNumPartidasGanadas(List<String> listaNumPartidasGanadas) {
		this.listaNumPartidasGanadas = listaNumPartidasGanadas;
	}
	
}
