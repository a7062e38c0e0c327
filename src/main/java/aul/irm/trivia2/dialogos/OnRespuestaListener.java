package aul.irm.trivia2.dialogos;

/**
 * Listener que recoge la información de la respuesta.
 * 
 */
public interface OnRespuestaListener {
	
	/**
	 * One method per answer button, numbered 0 to 4.
	 */
	public void onRepuestaPulsada0();
	public void onRepuestaPulsada1();
	public void onRepuestaPulsada2();
	public void onRepuestaPulsada3();
	public void onRepuestaPulsada4();
	
}
