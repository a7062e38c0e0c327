package aul.irm.trivia2.utils;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import aul.irm.trivia2.beans.juego.Jugada;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Clase destinada a generar, obtener, actualizar y eliminar los ficheros de las casillas
 */
public class FicheroCasilla {

	/**
	 * Metodo que se encarga de crear el fichero con la casilla actual
	 * 
	 * @param jugada
	 *            , jugada recibida por parametro
	 * @throws Exception
	 */
	public static void insertarCasilla(Jugada jugada, FragmentActivity context) throws Exception {
		// There is one file per game, named "C" plus the game id, and it is overwritten on every
		// call.
		try {
			CypherClave cypherClave = new CypherClave();
			StringBuffer sBuffer = new StringBuffer();
			// split drops the trailing separator again when reading, so only field 0 is used.
			sBuffer.append(jugada.getCasilla()).append(Constantes.SEPARADOR_FICHERO);

			// El metodo openFileOutput desde una aplicación android ya crea
			// automaticamente el fichero solicitado si existe, en caso contrario lo crea
			OutputStreamWriter osw = new OutputStreamWriter(context.openFileOutput("C" + String.valueOf(jugada.getIdPartida()),
					Context.MODE_PRIVATE));

			osw.write(CypherClave.bytesToHex(cypherClave.encrypt(sBuffer.toString())));
			osw.close();
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Metodo que se encarga de cargar lo que contiene el fichero de casilla, en este caso el numero de casilla
	 * 
	 * @return casilla, casilla actual.
	 * @throws Exception
	 */
	public static int getCasilla(int idPartida, FragmentActivity context) throws Exception {
		try {
			CypherClave cypherClave = new CypherClave();
			// There is no existence check here. A missing file makes openFileInput throw and that
			// exception reaches the caller, so call existeCasilla first where the file may be
			// absent.
			BufferedReader readerConfiguracion = new BufferedReader(new InputStreamReader(context.openFileInput("C" + idPartida)));
			String linea = new String(cypherClave.decrypt(readerConfiguracion.readLine())).trim();
			readerConfiguracion.close();
			String[] jugadaTmp = linea.split(Constantes.SEPARADOR_FICHERO);

			return Integer.valueOf(jugadaTmp[0]);
		} catch (Exception e) {
			// Se lanza la propia excepcion
			throw e;
		}
	}

	/**
	 * Metodo que elimina el fichero de casilla
	 * 
	 * @param idPartida
	 * @param context
	 */
	public static void eliminarCasilla(int idPartida, FragmentActivity context) {
		// deleteFile reports a missing file by returning false rather than throwing, so this can
		// be called for any id.
		context.deleteFile("C" + idPartida);
	}

	/**
	 * Metodo que comprueba si existe el fichero de casilla o no
	 * 
	 * @return true si existe, false en caso contrario
	 * @throws Exception
	 */
	public static boolean existeCasilla(int idPartida, FragmentActivity context) throws Exception {
		try {
			new InputStreamReader(context.openFileInput("C" + idPartida)).close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

}
