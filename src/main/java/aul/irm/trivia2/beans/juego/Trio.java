/*
 * Holder of three strings with plain getters and setters; all three stay null until set, and no
 * value is checked.
 */
package aul.irm.trivia2.beans.juego;

/**
 * Tres textos, por ejemplo nombre, ganadas y perdidas de una fila del ranking.
 */
public class Trio {

	String valor1;
	String valor2;
	String valor3;

	public Trio() {
	}

	public String getValor1() {
		return valor1;
	}

	public void setValor1(String valor1) {
		this.valor1 = valor1;
	}

	public String getValor2() {
		return valor2;
	}

	public void setValor2(String valor2) {
		this.valor2 = valor2;
	}

	public String getValor3() {
		return valor3;
	}

	public void setValor3(String valor3) {
		this.valor3 = valor3;
	}
}
