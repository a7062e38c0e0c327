package aul.irm.trivia2.utils;

/**
 * Constantes y banderas compartidas por las pantallas.
 */
public class Constantes {

	/**
	 * A true cuando el usuario guardado ha cambiado y la pantalla principal debe volver a leerlo.
	 */
	public static boolean PARAM_RECARGAR_USU = false;

	/**
	 * Separa los campos en los ficheros privados del juego. Se usa tal cual en String.split, asi
	 * que no lleva metacaracteres de expresiones regulares, y no aparece en el JSON, en los nombres
	 * ni en el texto de las preguntas.
	 */
	public static final String SEPARADOR_FICHERO = "#SEPF#";
}
