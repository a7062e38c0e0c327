/*
 * Holds the session data that every request bean carries to the server. Subclasses add their own
 * data fields. Utilidades.beanToJson reads every non-static, non-transient field of the class and
 * its superclasses by reflection and sends each one under its field name. Utilidades.jsonToBean
 * writes response keys back into fields of the same name, so these fields are filled in both
 * directions.
 */
package aul.irm.trivia2.beans;

import android.support.v4.app.FragmentActivity;

/**
 * Superclase de todos los beans que viajan al servidor: lleva el usuario, la accion pedida, el
 * token de la sesion y el identificador del dispositivo.
 */
public class BaseBean {

	/**
	 * Actividad con la que se ha creado el bean. Es transient: nunca se escribe en el JSON.
	 */
	protected transient FragmentActivity actividad;

	/**
	 * Identificador numerico del usuario, en texto (es el _id de la tabla de usuarios).
	 */
	String idUsuario;
	/**
	 * Field names are the JSON keys, so renaming any of these fields changes what the server
	 * receives and what jsonToBean fills.
	 */
	String accion;
	String token;
	String newToken;
	String deviceID;

	public BaseBean() {
	}

	public BaseBean(FragmentActivity actividad) {
		this.actividad = actividad;
	}

	/**
	 * Copia del bean recibido el usuario, el token (el del bean origen, aunque lo guarde una
	 * subclase), el dispositivo y la actividad. La accion y el token nuevo no se copian.
	 */
	public BaseBean(BaseBean otro) {
		if (otro != null) {
			this.actividad = otro.actividad;
			this.idUsuario = otro.getIdUsuario();
			// The token goes through setToken instead of a direct field write, so a subclass that
			// overrides the accessors still gets the copied value.
			this.setToken(otro.getToken());
			// deviceID has no getter, so it is read straight from the field, which is possible
			// because the source is also a BaseBean.
			this.deviceID = otro.deviceID;
		}
	}

	public String getIdUsuario() {
		return idUsuario;
	}

	public void setIdUsuario(String idUsuario) {
		this.idUsuario = idUsuario;
	}

	public String getAccion() {
		return accion;
	}

	public void setAccion(String accion) {
		this.accion = accion;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getNewToken() {
		return newToken;
	}

	public void setNewToken(String newToken) {
		this.newToken = newToken;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}
}
