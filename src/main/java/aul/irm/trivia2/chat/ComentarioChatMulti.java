/*
 * Bean for one message of a chat tied to a game, holding its text, author, a date stored as an
 * int, and whether another player wrote it. It also holds a list of messages of the same type, so
 * one instance can carry a whole batch.
 */
package aul.irm.trivia2.chat;

import android.support.v4.app.FragmentActivity;

import aul.irm.trivia2.beans.BaseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Clase bean ComentarioChatMulti
 */
public class ComentarioChatMulti extends BaseBean {

	private boolean esMensajeOtro;
	private String texto;
	private long idPartida;
	private String jugador;
	private int fecha;
	/**
	 * Starts as an empty list. setListaComentariosMulti stores the caller's list itself, so a
	 * later clear() empties that shared list too.
	 */
	private List<ComentarioChatMulti> listaComentariosMulti = new ArrayList<ComentarioChatMulti>();
	private String idChat;

	public ComentarioChatMulti() {

	}//fin ComentarioChatMulti

	public ComentarioChatMulti(FragmentActivity context) {
		super(context);
	}//fin ComentarioChatMulti

	public ComentarioChatMulti(boolean esMensajeOtro, String texto, String idChat,String jugador) {
		this.esMensajeOtro = esMensajeOtro;
		this.texto = texto;
		this.idChat=idChat;
		this.jugador=jugador;
	}//fin ComentarioChatMulti

	/**
	 * Método que borra todos los datos contenidos en ComentarioChatMulti
	 */	
	public void clear() {
		// Resets the message content and the list but leaves idPartida and idChat, so the instance
		// keeps pointing at the same game and chat.
		this.listaComentariosMulti.clear();
		this.texto = null;
		this.jugador = null;
		this.fecha = 0;
		this.esMensajeOtro = false;
	}//fin clear

	public boolean isEsMensajeOtro() {
		return esMensajeOtro;
	}

	public List<ComentarioChatMulti> getListaComentariosMulti() {
		return listaComentariosMulti;
	}

	public void setListaComentariosMulti(
			List<ComentarioChatMulti> listaComentariosMulti) {
		this.listaComentariosMulti = listaComentariosMulti;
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

	public long getIdPartida() {
		return idPartida;
	}

	public void setIdPartida(long idPartida) {
		this.idPartida = idPartida;
	}

	public String getJugador() {
		return jugador;
	}

	public void setJugador(String jugador) {
		this.jugador = jugador;
	}

	public int getFecha() {
		return fecha;
	}

	public void setFecha(int fecha) {
		this.fecha = fecha;
	}

	public String getIdChat() {
		return idChat;
	}

	public void setIdChat(String idChat) {
		this.idChat = idChat;
	}

	
}
