package aul.irm.trivia2.beans.servidor;

import aul.irm.trivia2.beans.BaseBean;

/**
 * Bean que almacena la accion del tablero que hay que realizar en una partida
 *
 */
public class PeticionesPendientes extends BaseBean{
	
	/**
	 * accionTablero and its datos string both apply to the game identified by idPartida.
	 */
	int accionTablero;
	String datos;
	
	int idPartida;

	public int getIdPartida() {
		return idPartida;
	}

	public void setIdPartida(int idPartida) {
		this.idPartida = idPartida;
	}
	
	public String getDatos() {
		return datos;
	}

	public void setDatos(String datos) {
		this.datos = datos;
	}

	public int getAccionTablero() {
		return accionTablero;
	}

	public void setAccionTablero(int accionTablero) {
		this.accionTablero = accionTablero;
	}
	
	
}
