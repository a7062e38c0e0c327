/*
 * Holds the outcome of a server call: a success flag, a message and a bean that receives the
 * reply's data. procesarRepuesta parses the JSON reply and copies its fields into the bean only
 * when correcto is true, so the bean must be set through the constructor or setBean before
 * parsing.
 */
package aul.irm.trivia2.beans.servidor;

import aul.irm.trivia2.beans.BaseBean;
import aul.irm.trivia2.utils.Utilidades;

import org.json.JSONException;
import org.json.JSONObject;

public class RespuestaServidor {
	
	boolean correcto;
	String mensaje;
	BaseBean bean;
	
	public RespuestaServidor(){
		;
	}

	public RespuestaServidor(BaseBean bean){
		this.bean=bean;
	}
	
	public boolean isCorrecto() {
		return correcto;
	}

	public void setCorrecto(boolean correcto) {
		this.correcto = correcto;
	}

	public String getMensaje() {
		return mensaje;
	}

	public void setMensaje(String mensaje) {
		this.mensaje = mensaje;
	}
	
	public BaseBean getBean() {
		return bean;
	}

	public void setBean(BaseBean bean) {
		this.bean = bean;
	}


	/**
	 * Parse failures are caught and turned into correcto=false with the exception text as mensaje,
	 * so the declared JSONException never leaves this method.
	 */
	public void procesarRepuesta(String respuesta) throws JSONException{
		try {
			JSONObject jso=new JSONObject(respuesta);
			correcto=jso.getBoolean("correcto");
			mensaje=jso.getString("mensaje");
			//Si la respuesta es correcta obtengo los datos:
			if(correcto){
				Utilidades.jsonToBean(respuesta, bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			//Establezco el error
			this.correcto=false;
			this.mensaje=e.getMessage();
		}catch (Exception e) {
			e.printStackTrace();
			//Establezco el error
			this.correcto=false;
			this.mensaje=e.getMessage();
		}
		
	}

	
}
