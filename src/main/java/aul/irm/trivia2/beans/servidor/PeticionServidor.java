/*
 * Wraps a request bean and stamps the given action onto it at construction, so a null bean fails
 * there at once.
 */
package aul.irm.trivia2.beans.servidor;

import aul.irm.trivia2.beans.BaseBean;

public class PeticionServidor {
	
	BaseBean datos;

	public PeticionServidor(String accion, BaseBean datos) {
		this.datos=datos;
		this.datos.setAccion(accion);
	}

	public BaseBean getDatos() {
		return datos;
	}

	public void setDatos(BaseBean datos) {
		this.datos = datos;
	}
	
	
}
