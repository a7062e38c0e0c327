package aul.irm.trivia2.dialogos;

/**
 * Listener que recoge la elección del usuario durante la llamada de publicidad
 * 
 */
public interface OnPubliListener {
	
	/**
	 * Llamada tras OK 
	 */
	public void onVer();

	/**
	 * Llamada cuando se responde con el botón "Ver luego";
	 */
	public void onVerLuego();
	
	/**
	 * Llamada cuando se responde con el botón "No quiero verlo";
	 */
	public void onVerNO();


}
