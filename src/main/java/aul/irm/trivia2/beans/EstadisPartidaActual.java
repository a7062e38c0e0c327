/*
 * Holds one match's statistics as text: hits and misses in each of seven categories, challenges
 * won and lost, stars won and lost, and matches won and lost. It also holds the match id, a second
 * player id and a language. Every counter starts at "0", so the totals can be computed before any
 * setter runs. The two total getters parse the seven per-category strings and add them, and their
 * setters store nothing, so the totals always follow the per-category values. A list of the same
 * type lets one instance carry several rows.
 */
package aul.irm.trivia2.beans;

import java.util.ArrayList;
import java.util.List;

public class EstadisPartidaActual extends BaseBean{
	
	/**
	 * Starts empty rather than null, so callers can iterate or add without a check; the setter
	 * puts the caller's own list object in its place.
	 */
	private List<EstadisPartidaActual> listaEstadisPartidaActual = new ArrayList<EstadisPartidaActual>();
	
	private int idPartida;
	
	/**
	 * Counts are kept as decimal strings and must stay parseable by Integer.parseInt, or
	 * getTotalAciertos throws NumberFormatException.
	 */
	private String aciertosCat1 = "0";
	private String aciertosCat2 = "0";
	private String aciertosCat3 = "0";
	private String aciertosCat4 = "0";
	private String aciertosCat5 = "0";
	private String aciertosCat6 = "0";
	private String aciertosCat7 = "0";
	
	/**
	 * Same rule as the hit counts: getTotalFallos parses all seven of these.
	 */
	private String fallosCat1 = "0";
	private String fallosCat2 = "0";
	private String fallosCat3 = "0";
	private String fallosCat4 = "0";
	private String fallosCat5 = "0";
	private String fallosCat6 = "0";
	private String fallosCat7 = "0";
	
	private String retosGanados = "0";
	
	private String retosPerdidos = "0";
	
	private String estrellasGanadas = "0";
	
	private String estrellasPerdidas = "0";
	
	private String partidasGanadas = "0";
	private String partidasPerdidas = "0";
	
	/**
	 * Unlike the counters, this id is an int and defaults to 0.
	 */
	private int idJugador2;
	
	private String idioma;
	
	public EstadisPartidaActual() {
		super();
	}

	public List<EstadisPartidaActual> getListaEstadisPartidaActual() {
		return listaEstadisPartidaActual;
	}

	public void setListaEstadisPartidaActual(
			List<EstadisPartidaActual> listaEstadisPartidaActual) {
		this.listaEstadisPartidaActual = listaEstadisPartidaActual;
	}
	
	public int getIdPartida() {
		return idPartida;
	}

	public void setIdPartida(int idPartida) {
		this.idPartida = idPartida;
	}

	public String getAciertosCat1() {
		return aciertosCat1;
	}

	public void setAciertosCat1(String aciertosCat1) {
		this.aciertosCat1 = aciertosCat1;
	}

	public String getAciertosCat2() {
		return aciertosCat2;
	}

	public void setAciertosCat2(String aciertosCat2) {
		this.aciertosCat2 = aciertosCat2;
	}

	public String getAciertosCat3() {
		return aciertosCat3;
	}

	public void setAciertosCat3(String aciertosCat3) {
		this.aciertosCat3 = aciertosCat3;
	}

	public String getAciertosCat4() {
		return aciertosCat4;
	}

	public void setAciertosCat4(String aciertosCat4) {
		this.aciertosCat4 = aciertosCat4;
	}

	public String getAciertosCat5() {
		return aciertosCat5;
	}

	public void setAciertosCat5(String aciertosCat5) {
		this.aciertosCat5 = aciertosCat5;
	}

	public String getAciertosCat6() {
		return aciertosCat6;
	}

	public int getIdJugador2() {
		return idJugador2;
	}

	public void setIdJugador2(int idJugador2) {
		this.idJugador2 = idJugador2;
	}

	public void setAciertosCat6(String aciertosCat6) {
		this.aciertosCat6 = aciertosCat6;
	}

	public String getAciertosCat7() {
		return aciertosCat7;
	}

	public void setAciertosCat7(String aciertosCat7) {
		this.aciertosCat7 = aciertosCat7;
	}

	public String getFallosCat1() {
		return fallosCat1;
	}

	public void setFallosCat1(String fallosCat1) {
		this.fallosCat1 = fallosCat1;
	}

	public String getFallosCat2() {
		return fallosCat2;
	}

	public void setFallosCat2(String fallosCat2) {
		this.fallosCat2 = fallosCat2;
	}

	public String getFallosCat3() {
		return fallosCat3;
	}

	public void setFallosCat3(String fallosCat3) {
		this.fallosCat3 = fallosCat3;
	}

	public String getFallosCat4() {
		return fallosCat4;
	}

	public void setFallosCat4(String fallosCat4) {
		this.fallosCat4 = fallosCat4;
	}

	public String getFallosCat5() {
		return fallosCat5;
	}

	public void setFallosCat5(String fallosCat5) {
		this.fallosCat5 = fallosCat5;
	}

	public String getFallosCat6() {
		return fallosCat6;
	}

	public void setFallosCat6(String fallosCat6) {
		this.fallosCat6 = fallosCat6;
	}

	public String getFallosCat7() {
		return fallosCat7;
	}

	public void setFallosCat7(String fallosCat7) {
		this.fallosCat7 = fallosCat7;
	}

	public String getRetosGanados() {
		return retosGanados;
	}

	public void setRetosGanados(String retosGanados) {
		this.retosGanados = retosGanados;
	}

	public String getRetosPerdidos() {
		return retosPerdidos;
	}

	public void setRetosPerdidos(String retosPerdidos) {
		this.retosPerdidos = retosPerdidos;
	}
	
	public String getEstrellasGanadas() {
		return estrellasGanadas;
	}

	public void setEstrellasGanadas(String estrellasGanadas) {
		this.estrellasGanadas = estrellasGanadas;
	}

	public String getEstrellasPerdidas() {
		return estrellasPerdidas;
	}

	public void setEstrellasPerdidas(String estrellasPerdidas) {
		this.estrellasPerdidas = estrellasPerdidas;
	}

	
	/**
	 * Takes a value and discards it; the total is never stored and is recomputed by the getter on
	 * each call.
	 */
	public void setTotalAciertos(String totalAciertos) {
	}

	/**
	 * Sums the seven hit counts on every call. Example: "3","0","2","0","1","0","0" parse to
	 * 3+0+2+0+1+0+0 = 6 and return "6". A null or non-numeric count throws NumberFormatException,
	 * and a sum past Integer.MAX_VALUE wraps around.
	 */
	public String getTotalAciertos() {
		int totalAciertos = 0;
		totalAciertos = Integer.parseInt(aciertosCat1) + Integer.parseInt(aciertosCat2) + Integer.parseInt(aciertosCat3)
		 + Integer.parseInt(aciertosCat4) + Integer.parseInt(aciertosCat5) + Integer.parseInt(aciertosCat6) +
		 Integer.parseInt(aciertosCat7);
		
		return "" + totalAciertos;
	}
	
	/**
	 * Like setTotalAciertos, ignores its argument.
	 */
	public void setTotalFallos(String totalFallos) {}

	/**
	 * Same computation over the seven miss counts, with the same failure on null or non-numeric
	 * text.
	 */
	public String getTotalFallos() {
		int totalFallos = 0;
		totalFallos = Integer.parseInt(fallosCat1) + Integer.parseInt(fallosCat2) + Integer.parseInt(fallosCat3)
		 + Integer.parseInt(fallosCat4) + Integer.parseInt(fallosCat5) + Integer.parseInt(fallosCat6) +
		 Integer.parseInt(fallosCat7);
		return "" + totalFallos;
	}

	public String getPartidasGanadas() {
		return partidasGanadas;
	}

	public void setPartidasGanadas(String partidasGanadas) {
		this.partidasGanadas = partidasGanadas;
	}

	public String getPartidasPerdidas() {
		return partidasPerdidas;
	}

	public void setPartidasPerdidas(String partidasPerdidas) {
		this.partidasPerdidas = partidasPerdidas;
	}

	public String getIdioma() {
		return idioma;
	}

	public void setIdioma(String idioma) {
		this.idioma = idioma;
	}
	
}
