/*
 * Callback through which HacerPeticion delivers each processed server result.
 */
package aul.irm.trivia2.server;

import aul.irm.trivia2.beans.servidor.RespuestaServidor;

public interface OnRespuestaServidorListener {
	void onRepuestaServidor(RespuestaServidor resultados);
}
