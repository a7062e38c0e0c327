/*
 * Plain data holder for one tic-tac-toe cell as exchanged in JSON: owner id, hits, category and
 * icon state code, with getters and setters only.
 */
package aul.irm.trivia2.beans.juego;

/**
 * Casilla del tablero de tres en raya.
 */
public class Casilla3R {

	/**
	 * Dueño de la casilla; "0" cuando esta libre.
	 */
	String idUsuario = "0";
	/**
	 * Aciertos (0-5) con los que se gano la casilla.
	 */
	int aciertos;
	/**
	 * Categoria de la casilla (1-7; 8 todas, la del centro).
	 */
	int categoria;
	/**
	 * 0 ninguno, 1 conseguida, 2 fallada, 3 te la han quitado.
	 */
	int icono;

	/**
	 * Utilidades.nuevaInstancia calls this constructor when it builds cells from a JSON list, so
	 * the field defaults (owner "0") apply to any key the server leaves out.
	 */
	public Casilla3R() {
	}

	public String getIdUsuario() {
		return idUsuario;
	}

	public void setIdUsuario(String idUsuario) {
		this.idUsuario = idUsuario;
	}

	public int getAciertos() {
		return aciertos;
	}

	public void setAciertos(int aciertos) {
		this.aciertos = aciertos;
	}

	public int getCategoria() {
		return categoria;
	}

	public void setCategoria(int categoria) {
		this.categoria = categoria;
	}

	public int getIcono() {
		return icono;
	}

	public void setIcono(int icono) {
		this.icono = icono;
	}
}
