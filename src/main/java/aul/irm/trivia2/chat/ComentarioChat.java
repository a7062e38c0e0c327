/*
 * Carries one chat message: its text, its idChat, and whether another player wrote it. It also
 * serves as both request and reply for a chat exchange. PantallaChat clears it before each fetch
 * and then reads the returned list, matching items by idChat so that none is shown twice. It reads
 * somosAmigos, where 0 hides the input and send button.
 */
package aul.irm.trivia2.chat;

import android.support.v4.app.FragmentActivity;

import aul.irm.trivia2.beans.BaseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Clase bean ComentarioChat
 */
public class ComentarioChat extends BaseBean {

	private boolean esMensajeOtro;
	private String texto;
	private String idJugador2;
	private List<ComentarioChat> listaComentarios = new ArrayList<ComentarioChat>();
	private String idChat;
	/**
	 * PantallaChat sets this to 0 before the first fetch and to 1 after each reply.
	 */
	private int consultadoAmigos;
	private int somosAmigos;


	public ComentarioChat() {

	}//fin ComentarioChat

	public ComentarioChat(FragmentActivity context) {
		super(context);
	}//fin ComentarioChat

	public ComentarioChat(boolean esMensajeOtro, String texto, String idChat) {
		this.esMensajeOtro = esMensajeOtro;
		this.texto = texto;
		this.idChat=idChat;
	}//fin ComentarioChat

	/**
	 * Método que borra todos los datos contenidos en ComentarioChat
	 */	
	public void clear() {
		// The list is emptied in place, so it must not be null. The player ids, idChat and both
		// friendship flags are kept, so the same object can be reused for the next fetch.
		this.listaComentarios.clear();
		this.texto = null;
		this.esMensajeOtro = false;
	}//fin clear

	public List<ComentarioChat> getListaComentarios() {
		return listaComentarios;
	}

	public void setListaComentarios(List<ComentarioChat> listaComentarios) {
		this.listaComentarios = listaComentarios;
	}

	public String getIdJugador2() {
		return idJugador2;
	}

	public void setIdJugador2(String idJugador2) {
		this.idJugador2 = idJugador2;
	}

	public boolean isEsMensajeOtro() {
		return esMensajeOtro;
	}

	public void setEsMensajeOtro(boolean esMensajeOtro) {
		this.esMensajeOtro = esMensajeOtro;
	}

	public String getTexto() {
		return texto;
	}

	public void setTexto(String texto) {
		this.texto = texto;
	}

	public String getIdChat() {
		return idChat;
	}

	public void setIdChat(String idChat) {
		this.idChat = idChat;
	}

	public int getConsultadoAmigos() {
		return consultadoAmigos;
	}

	public void setConsultadoAmigos(int consultadoAmigos) {
		this.consultadoAmigos = consultadoAmigos;
	}

	public int getSomosAmigos() {
		return somosAmigos;
	}

	public void setSomosAmigos(int somosAmigos) {
		this.somosAmigos = somosAmigos;
	}

}
