package aul.irm.trivia2.beans.juego;

import android.support.v4.app.FragmentActivity;

import aul.irm.trivia2.beans.BaseBean;

import java.util.ArrayList;

/**
 * Contiene los datos generales sobre el usuario en el juego.
 */
public class Partidas extends BaseBean {

	/**
	 * Bean holding the user's login data, tournament flags and the four lists of games.
	 */
	String nombre;
	String pass;
	String mail;
	/**
	 * Starts at "5.0" unless setVersion replaces it.
	 */
	String version = "5.0";
	/**
	 * These tournament flags are strings, not booleans, and start as "NO" until a setter changes
	 * them.
	 */
	String hayTorneo = "NO";
	String mostrarPubliTorneo = "NO";
	String apuntadoTorneo = "NO";
	int idPartida;
	/**
	 * Publicidad que manda el servidor: cada cuantas partidas abiertas toca el anuncio a pantalla
	 * completa, y el indicador de la publicidad de Amazon.
	 */
	int mostrarPubliNumVeces;
	int mostrarPubliAmazonServidor;

	DatosListaJugadas infoPartida;

	/**
	 * The lists start empty rather than null. The setters below do not guard against null, so only
	 * these initial values guarantee a non-null list.
	 */
	ArrayList<DatosListaJugadas> listaJugadasMias = new ArrayList<DatosListaJugadas>();
	ArrayList<DatosListaJugadas> listaJugadasOtro = new ArrayList<DatosListaJugadas>();
	ArrayList<DatosListaJugadas> listaJugadasPendientes = new ArrayList<DatosListaJugadas>();
	ArrayList<DatosListaJugadas> listaJugadasTerminadas = new ArrayList<DatosListaJugadas>();

	public Partidas() {
	}

	/**
	 * All three constructors leave the fields at their defaults; only the BaseBean part differs.
	 */
	public Partidas(FragmentActivity activity) {
		super(activity);
	}

	public Partidas(BaseBean baseBean) {
		super(baseBean);
	}

	/**
	 * @return the infoPartida
	 */
	public DatosListaJugadas getInfoPartida() {
		return infoPartida;
	}

	/**
	 * @param infoPartida
	 *            the infoPartida to set
	 */
	public void setInfoPartida(DatosListaJugadas infoPartida) {
		this.infoPartida = infoPartida;
	}

	/**
	 * @return the idPartida
	 */
	public int getIdPartida() {
		return idPartida;
	}

	/**
	 * @param idPartida
	 *            the idPartida to set
	 */
	public void setIdPartida(int idPartida) {
		this.idPartida = idPartida;
	}

	/**
	 * @return the listaJugadasMias
	 */
	public ArrayList<DatosListaJugadas> getListaJugadasMias() {
		// Returns the live list, so callers that add or remove entries change this bean's
		// contents.
		return listaJugadasMias;
	}

	/**
	 * @param listaJugadasMias
	 *            the listaJugadasMias to set
	 */
	public void setListaJugadasMias(ArrayList<DatosListaJugadas> listaJugadasMias) {
		this.listaJugadasMias = listaJugadasMias;
	}

	/**
	 * @return the listaJugadasOtro
	 */
	public ArrayList<DatosListaJugadas> getListaJugadasOtro() {
		return listaJugadasOtro;
	}

	/**
	 * @param listaJugadasOtro
	 *            the listaJugadasOtro to set
	 */
	public void setListaJugadasOtro(ArrayList<DatosListaJugadas> listaJugadasOtro) {
		this.listaJugadasOtro = listaJugadasOtro;
	}

	/**
	 * @return the listaJugadasPendientes
	 */
	public ArrayList<DatosListaJugadas> getListaJugadasPendientes() {
		return listaJugadasPendientes;
	}

	/**
	 * @param listaJugadasPendientes
	 *            the listaJugadasPendientes to set
	 */
	public void setListaJugadasPendientes(ArrayList<DatosListaJugadas> listaJugadasPendientes) {
		this.listaJugadasPendientes = listaJugadasPendientes;
	}

	/**
	 * @return the listaJugadasTerminadas
	 */
	public ArrayList<DatosListaJugadas> getListaJugadasTerminadas() {
		return listaJugadasTerminadas;
	}

	/**
	 * @param listaJugadasTerminadas
	 *            the listaJugadasTerminadas to set
	 */
	public void setListaJugadasTerminadas(ArrayList<DatosListaJugadas> listaJugadasTerminadas) {
		this.listaJugadasTerminadas = listaJugadasTerminadas;
	}

	/**
	 * @return the version
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * @param version
	 *            the version to set
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * @return the nombre
	 */
	public String getNombre() {
		return nombre;
	}

	/**
	 * @param nombre
	 *            the nombre to set
	 */
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	/**
	 * @return the pass
	 */
	public String getPass() {
		return pass;
	}

	/**
	 * @param pass
	 *            the pass to set
	 */
	public void setPass(String pass) {
		this.pass = pass;
	}

	/**
	 * @return the mail
	 */
	public String getMail() {
		return mail;
	}

	/**
	 * @param mail
	 *            the mail to set
	 */
	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getHayTorneo() {
		return this.hayTorneo;
	}

	public void setHayTorneo(String hayTorneo) {
		this.hayTorneo = hayTorneo;
	}

	public String getMostrarPubliTorneo() {
		return this.mostrarPubliTorneo;
	}

	public void setMostrarPubliTorneo(String mostrarPubliTorneo) {
		this.mostrarPubliTorneo = mostrarPubliTorneo;
	}

	public String getApuntadoTorneo() {
		return this.apuntadoTorneo;
	}

	public void setApuntadoTorneo(String apuntadoTorneo) {
		this.apuntadoTorneo = apuntadoTorneo;
	}

	public int getMostrarPubliNumVeces() {
		return this.mostrarPubliNumVeces;
	}

	public int getMostrarPubliAmazonServidor() {
		return this.mostrarPubliAmazonServidor;
	}

}
