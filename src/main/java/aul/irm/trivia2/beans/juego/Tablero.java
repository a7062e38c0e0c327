package aul.irm.trivia2.beans.juego;

import java.util.ArrayList;
import java.util.List;

/**
 * Gestiona (proporciona) datos del tablero
 */
public class Tablero {

	/**
	 * Board positions run from 1 to TOTAL_CASILLAS; obtenerPosicion wraps around using this value.
	 */
	private static final int TOTAL_CASILLAS = 49;

	/**
	 * Entry i holds the casilla number of position i + 1. Keep exactly TOTAL_CASILLAS entries, in
	 * board order.
	 */
	private List<Integer> listaCasillas = new ArrayList<Integer>();

	public Tablero() {
		listaCasillas.add(11);
		listaCasillas.add(7);
		listaCasillas.add(20);
		listaCasillas.add(4);
		listaCasillas.add(3);
		listaCasillas.add(20);
		listaCasillas.add(2);
		listaCasillas.add(16);
		listaCasillas.add(1);
		listaCasillas.add(20);
		listaCasillas.add(5);
		listaCasillas.add(7);
		listaCasillas.add(21);
		listaCasillas.add(4);
		listaCasillas.add(12);
		listaCasillas.add(6);
		listaCasillas.add(20);
		listaCasillas.add(3);
		listaCasillas.add(1);
		listaCasillas.add(20);
		listaCasillas.add(5);
		listaCasillas.add(14);
		listaCasillas.add(2);
		listaCasillas.add(20);
		listaCasillas.add(7);
		listaCasillas.add(6);
		listaCasillas.add(20);
		listaCasillas.add(3);
		listaCasillas.add(15);
		listaCasillas.add(4);
		listaCasillas.add(20);
		listaCasillas.add(1);
		listaCasillas.add(2);
		listaCasillas.add(20);
		listaCasillas.add(7);
		listaCasillas.add(13);
		listaCasillas.add(5);
		listaCasillas.add(21);
		listaCasillas.add(6);
		listaCasillas.add(4);
		listaCasillas.add(20);
		listaCasillas.add(1);
		listaCasillas.add(17);
		listaCasillas.add(3);
		listaCasillas.add(20);
		listaCasillas.add(2);
		listaCasillas.add(5);
		listaCasillas.add(20);
		listaCasillas.add(6);
	}

	/**
	 * Devuelve las dos posiciones alcanzables desde posicionActual avanzando (valor1)
	 * o retrocediendo (valor2) tirada casillas, dando la vuelta al tablero.
	 */
	public Par obtenerPosicion(int tirada, int posicionActual) {
		Par par = new Par();
		int posicionMasTirada = posicionActual + tirada;

		// Wraps only once. With posicionActual in 1..49 and tirada in 0..49, the result stays in
		// 1..49. Example: 47 + 5 = 52, so the result is 3.
		if (posicionMasTirada > TOTAL_CASILLAS) {
			par.setValor1(posicionMasTirada - TOTAL_CASILLAS);
		} else {
			par.setValor1(posicionMasTirada);
		}

		int posicionMenosTirada = posicionActual - tirada;

		// Example going back: 2 - 5 = -3, so the result is 49 + 2 - 5 = 46. If tirada equals
		// posicionActual, the result is 49 rather than 0.
		if (posicionMenosTirada < 1) {
			par.setValor2((TOTAL_CASILLAS + posicionActual) - tirada);
		} else {
			par.setValor2(posicionMenosTirada);
		}

		return par;
	}

	/**
	 * Teniendo en cuenta la posición proporciona el número de casilla
	 * 
	 * @param posicion posición en el tablero; 0 equivale a la última posición (TOTAL_CASILLAS)
	 * @return el número de casilla en esa posición
	 */
	public int obtenerCasilla(int posicion) {
		int posicionNueva = posicion;

		if (posicionNueva == 0) {
			posicionNueva = TOTAL_CASILLAS;
		}

		// The list is zero-based, so position p reads index p - 1.
		return listaCasillas.get(posicionNueva - 1);
	}

}
