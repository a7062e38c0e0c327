// Stand-in for the Facebook SDK's FacebookRequestError, for this project's build and tests.
package com.facebook;

public class FacebookRequestError {

	private final String mensaje;

	FacebookRequestError(String mensaje) {
		this.mensaje = mensaje;
	}

	@Override
	public String toString() {
		return "{FacebookRequestError " + mensaje + "}";
	}
}
