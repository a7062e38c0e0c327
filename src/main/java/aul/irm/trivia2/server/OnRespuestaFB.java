/*
 * Callback that receives the raw reply string from a PeticionesServidorFB request.
 */
package aul.irm.trivia2.server;

public interface OnRespuestaFB {
	void onRepuestaServidor(String jsonFB);
}
