/*
 * Describes a player. It holds account data such as mail, name and password, social-login ids and
 * names, new friend and enemy ids, the game mode and a player list, plus lists of found users,
 * friends and enemies. Three constructors are available: one forwards a FragmentActivity to the
 * matching BaseBean constructor, one forwards another BaseBean, and one takes no arguments.
 */
package aul.irm.trivia2.beans;

import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;

public class Usuario extends BaseBean {
	
	/**
	 * These three lists are never set up here, so they stay null until their setters run, unlike
	 * the lists in the ranking beans.
	 */
	ArrayList<Usuario> listaUsuariosEncontrados;
	ArrayList<Usuario> listaAmigosEncontrados;
	ArrayList<Usuario> listaEnemigosEncontrados;
	
	String idJugador2;
	String mail;
	String nombre;
	String pass;
	String idioma;
	String idNuevoAmigo;
	String idNuevoEnemigo;
	
	String idFB;
	String nombreFB;
	String nombrePilaFB;
	String nombreUnicoFB;
	String token;
	/**
	 * Starts as "5.0" and has a getter but no setter; since the field is package-private, only
	 * code in this package can change it.
	 */
	String version  = "5.0";
	String passNuevo;
	/**
	 * Defaults to "0"; apart from version, every other string field starts null.
	 */
	String invitado = "0";
	String nombreNuevo;
	String modoJuego;
	String idFBMico;
	
	ArrayList<String> jugadores;

	public Usuario(FragmentActivity baseActivity) {
		super(baseActivity);
	
	}
	
	/**
	 * Passes another bean to BaseBean's matching constructor, which decides what it takes from
	 * that bean.
	 */
	public Usuario(BaseBean soyYo) {
		super(soyYo);
	
	}

	public Usuario() {
		
	}

	public ArrayList<Usuario> getListaUsuariosEncontrados() {
		return listaUsuariosEncontrados;
	}

	public void setListaUsuariosEncontrados(
			ArrayList<Usuario> listaUsuariosEncontrados) {
		this.listaUsuariosEncontrados = listaUsuariosEncontrados;
	}

	public ArrayList<Usuario> getListaAmigosEncontrados() {
		return listaAmigosEncontrados;
	}

	public void setListaAmigosEncontrados(ArrayList<Usuario> listaAmigosEncontrados) {
		this.listaAmigosEncontrados = listaAmigosEncontrados;
	}

	public ArrayList<Usuario> getListaEnemigosEncontrados() {
		return listaEnemigosEncontrados;
	}

	public void setListaEnemigosEncontrados(
			ArrayList<Usuario> listaEnemigosEncontrados) {
		this.listaEnemigosEncontrados = listaEnemigosEncontrados;
	}

	public String getIdJugador2() {
		return idJugador2;
	}

	public void setIdJugador2(String idJugador2) {
		this.idJugador2 = idJugador2;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public String getIdNuevoAmigo() {
		return idNuevoAmigo;
	}

	public void setIdNuevoAmigo(String idNuevoAmigo) {
		this.idNuevoAmigo = idNuevoAmigo;
	}

	public String getIdNuevoEnemigo() {
		return idNuevoEnemigo;
	}

	public void setIdNuevoEnemigo(String idNuevoEnemigo) {
		this.idNuevoEnemigo = idNuevoEnemigo;
	}

	/**
	 * Returns only the name, so wherever a Usuario is turned into text, as in string
	 * concatenation, just the name shows; with no name set it returns null.
	 */
	@Override
	public String toString() {
		return this.nombre;
	}

	public String getIdioma() {
		return idioma;
	}

	public void setIdioma(String idioma) {
		this.idioma = idioma;
	}

	public String getVersion() {
		return version;
	}

	public String getIdFB() {
		return idFB;
	}

	public void setIdFB(String idFB) {
		this.idFB = idFB;
	}

	public String getNombreFB() {
		return nombreFB;
	}

	public void setNombreFB(String nombreFB) {
		this.nombreFB = nombreFB;
	}

	public String getNombrePilaFB() {
		return nombrePilaFB;
	}

	public void setNombrePilaFB(String nombrePilaFB) {
		this.nombrePilaFB = nombrePilaFB;
	}

	public String getNombreUnicoFB() {
		return nombreUnicoFB;
	}

	public void setNombreUnicoFB(String nombreUnicoFB) {
		this.nombreUnicoFB = nombreUnicoFB;
	}

	/**
	 * Overrides BaseBean's accessor with this class's own token field, so a call made through a
	 * BaseBean reference reads the value stored here.
	 */
	@Override
	public String getToken() {
		return token;
	}

	@Override
	public void setToken(String token) {
		this.token = token;
	}

	public String getPassNuevo() {
		return passNuevo;
	}

	public void setPassNuevo(String passNuevo) {
		this.passNuevo = passNuevo;
	}

	public String getInvitado() {
		return invitado;
	}

	public void setInvitado(String invitado) {
		this.invitado = invitado;
	}

	public String getNombreNuevo() {
		return nombreNuevo;
	}

	public void setNombreNuevo(String nombreNuevo) {
		this.nombreNuevo = nombreNuevo;
	}

	public String getModoJuego() {
		return modoJuego;
	}

	public void setModoJuego(String modoJuego) {
		this.modoJuego = modoJuego;
	}

	public ArrayList<String> getJugadores() {
		return jugadores;
	}

	public void setJugadores(ArrayList<String> jugadores) {
		this.jugadores = jugadores;
	}

	public String getIdFBMico() {
		return idFBMico;
	}

	public void setIdFBMico(String idFBMico) {
		this.idFBMico = idFBMico;
	}
	
	
	
}
