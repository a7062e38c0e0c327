package aul.irm.trivia2.dialogos;

/**
 * Listener que recoge la información del mensaje estrellitas con la lista de jugadores
 * 
 */
public interface OnEstrellitasMultiListener {
	
	/**
	 * Receives the id of the player picked to be challenged.
	 */
	public void onJugadorRetado(String idJugador);

}
