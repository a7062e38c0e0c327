/*
 * Carries top-ten ranking data as text: the user total, the current user's position, the win
 * percentage and points, plus lists of names and matches won. The single-value fields are null
 * until they are set.
 */
package aul.irm.trivia2.beans;

import java.util.ArrayList;
import java.util.List;

public class RankingTop10Ganadas extends BaseBean {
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

	/**
	 * Both lists start empty, so reading them before any setter gives no entries instead of null.
	 * The setters keep the caller's list object, so later changes to that list show up here.
	 */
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

	private String porcentajeGanadas;
	
	public String getPorcentajeGanadas() {
		return porcentajeGanadas;
	}

	public void setPorcentajeGanadas(String porcentajeGanadas) {
		this.porcentajeGanadas = porcentajeGanadas;
	}

	private String puntosUsuario;
	
	public String getPuntosUsuario() {
		return puntosUsuario;
	}

	public void setPuntosUsuario(String puntosUsuario) {
		this.puntosUsuario = puntosUsuario;
	}
}
