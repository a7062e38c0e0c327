/*
 * Pair of ints with plain getters and setters; both values are 0 until set.
 */
package aul.irm.trivia2.beans.juego;

/**
 * Pareja de enteros, por ejemplo las dos casillas a las que se puede mover una ficha.
 */
public class Par {

	int valor1;
	int valor2;

	public Par() {
	}

	public int getValor1() {
		return valor1;
	}

	public void setValor1(int valor1) {
		this.valor1 = valor1;
	}

	public int getValor2() {
		return valor2;
	}

	public void setValor2(int valor2) {
		this.valor2 = valor2;
	}
}
