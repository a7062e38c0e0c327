/*
 * Checks the rules of the 49-square board in Tablero: one throw gives a forward and a backward
 * destination, wrapping around the board, and each square's content code, where 11-17 are the star
 * squares and 21 is the challenge square.
 */
package aul.irm.trivia2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import aul.irm.trivia2.beans.juego.Par;
import aul.irm.trivia2.beans.juego.Tablero;

/** Reglas del tablero de 49 casillas (beans/juego/Tablero): a donde lleva una tirada y que hay en cada casilla. */
public class TableroReglasTest {

	private static void destinos(int desde, int tirada, int adelante, int atras) {
		// Note the argument order: the throw comes first, then the starting square. valor1 is the
		// forward square and valor2 the backward one.
		Par p = new Tablero().obtenerPosicion(tirada, desde);
		assertEquals("adelante desde " + desde + " con " + tirada, adelante, p.getValor1());
		assertEquals("atras desde " + desde + " con " + tirada, atras, p.getValor2());
	}

	@Test
	public void unaTiradaDaDosDestinosDandoLaVuelta() {
		// Without wrapping: 10 + 3 = 13 and 10 - 3 = 7.
		destinos(10, 3, 13, 7);
		// Desde la salida (0) hacia atras se entra por la 49.
		destinos(0, 4, 4, 45);
		// Pasada la 49 se sigue por la 1, y por debajo de la 1 se sigue por la 49.
		destinos(47, 5, 3, 42);
		// 47 + 5 = 52 gives 52 - 49 = 3 forward, and 49 + 2 = 51 gives 2, so 49 wraps to 1.
		destinos(49, 2, 2, 47);
		// 2 - 5 = -3 gives -3 + 49 = 46 backward.
		destinos(2, 5, 7, 46);
		// 3 - 3 = 0 maps to 49, never to 0, because 0 is the start and not a board square.
		destinos(3, 3, 6, 49);
		// 44 + 6 = 50 gives 1.
		destinos(44, 6, 1, 38);
	}

	@Test
	public void cadaCategoriaTieneUnaCasillaDeEstrellitaYHayDosDeReto() {
		Tablero t = new Tablero();
		// Size 22, so content codes 0 to 21 can be used as indexes.
		int[] cuantas = new int[22];
		for (int pos = 1; pos <= 49; pos++) {
			cuantas[t.obtenerCasilla(pos)]++;
		}
		for (int estrella = 11; estrella <= 17; estrella++) {
			assertEquals("estrellita " + estrella, 1, cuantas[estrella]);
		}
		// Code 21 (challenge) appears exactly twice, on squares 13 and 38. Square 8 holds star
		// code 16, the one the board tests use as Sports.
		assertEquals(2, cuantas[21]);
		assertEquals(21, t.obtenerCasilla(13));
		assertEquals(21, t.obtenerCasilla(38));
		assertEquals(16, t.obtenerCasilla(8));
		// La salida (0) es la casilla de antes de la 1: la 49.
		assertEquals(t.obtenerCasilla(49), t.obtenerCasilla(0));
	}
}
