/*
 * Places tokens and markers by moving existing views between the board's cell containers rather
 * than by drawing. Each token or marker is a single view. ponerEnCasilla detaches that view from
 * its current parent and adds it to the target cell, or hides it when the position is out of
 * range. The public methods only choose which view goes where. Every lookup goes through
 * findViewById, so the activity must already show the board layout.
 */
package aul.irm.trivia2.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import aul.irm.trivia2.R;

import java.util.ArrayList;

/**
 * Coloca las fichas de los jugadores y las marcas de las dos casillas posibles en el tablero de
 * pantalla_tablero. Cada casilla N (1-49) es el FrameLayout casilla_tab_N; cada ficha y cada marca
 * es una sola vista que se pasa a la casilla que le toca. Una posicion fuera de 1-49 la oculta.
 */
public class PosicionarImgJugadoresTablero {

	/**
	 * Cells are found by the resource names casilla_tab_1 to casilla_tab_49, so changing the board
	 * size means changing this value and the layout together.
	 */
	private static final int TOTAL_CASILLAS = 49;

	/**
	 * Fichas de los contrarios en multijugador, por el orden de la lista de casillas.
	 */
	private static final int[] FICHAS_MULTI = { R.id.ficha_multi_1, R.id.ficha_multi_2,
			R.id.ficha_multi_3, R.id.ficha_multi_4, R.id.ficha_multi_5 };

	public static void posicionarImagenesJugador_1_EnTablero(Activity act, int pos) {
		ponerEnCasilla(act, R.id.ficha_jugador_1, pos, false);
	}

	public static void posicionarImagenesJugador_2_EnTablero(Activity act, int pos) {
		ponerEnCasilla(act, R.id.ficha_jugador_2, pos, false);
	}

	/**
	 * casillas trae la casilla de cada contrario (texto numerico); sus fichas sustituyen a la del
	 * jugador 2. Los que pasen de cinco no se pintan.
	 */
	public static void posicionarImagenesMultijugador(Activity act, ArrayList<String> casillas) {
		// The second player's token is hidden first, so in multiplayer only the per-rival tokens
		// show.
		ponerEnCasilla(act, R.id.ficha_jugador_2, 0, false);
		for (int i = 0; i < FICHAS_MULTI.length; i++) {
			// A missing or non-numeric entry leaves pos at 0, which hides that token; ["12","x"]
			// puts the first rival token on cell 12 and hides the other four.
			int pos = 0;
			if (casillas != null && i < casillas.size()) {
				try {
					pos = Integer.parseInt(casillas.get(i).trim());
				} catch (Exception e) {
				}
			}
			ponerEnCasilla(act, FICHAS_MULTI[i], pos, false);
		}
	}

	/**
	 * Marca las dos casillas a las que puede ir el jugador (avanzando y retrocediendo).
	 */
	public static void posicionarPosibleImagenesJugador_EnTablero(Activity act, int pos1, int pos2) {
		ponerEnCasilla(act, R.id.posible_casilla_1, pos1, true);
		ponerEnCasilla(act, R.id.posible_casilla_2, pos2, true);
	}

	public static void quitarPosiblesUbicaciones(Activity act) {
		// Position 0 is outside 1-49, so both markers are only hidden and stay inside whichever
		// cell they were in.
		ponerEnCasilla(act, R.id.posible_casilla_1, 0, true);
		ponerEnCasilla(act, R.id.posible_casilla_2, 0, true);
	}

	/**
	 * Pasa la vista idVista a la casilla pos y la muestra. Las marcas van debajo de las fichas.
	 */
	private static void ponerEnCasilla(Activity act, int idVista, int pos, boolean debajo) {
		View vista = act.findViewById(idVista);
		if (pos < 1 || pos > TOTAL_CASILLAS) {
			// GONE keeps the view in its current parent; a later call with a valid position moves
			// it and makes it visible again.
			vista.setVisibility(View.GONE);
			return;
		}
		// getIdentifier returns 0 when the layout has no id of that name; findViewById then gives
		// null and addView throws, so every casilla_tab_N for 1-49 must exist.
		int idCasilla = act.getResources().getIdentifier("casilla_tab_" + pos, "id",
				act.getPackageName());
		ViewGroup casilla = (ViewGroup) act.findViewById(idCasilla);
		ViewGroup padre = (ViewGroup) vista.getParent();
		// When the view is already in the target cell it is not removed and added again, so
		// repeated calls keep its stacking order.
		if (padre != casilla) {
			padre.removeView(vista);
			if (debajo) {
				// Index 0 places a marker behind any token already in the cell, while tokens are
				// appended last and draw on top.
				casilla.addView(vista, 0);
			} else {
				casilla.addView(vista);
			}
		}
		vista.setVisibility(View.VISIBLE);
	}
}
