package aul.irm.trivia2.utils;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import aul.irm.trivia2.beans.juego.Jugada;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Stores the last move of each game that has not reached the server yet, in the private file "T" +
 * idPartida.
 */
public class FicheroTiradas {
	
	/**
	 * Método para escribir en el fichero el último movimiento de un jugador,
	 * para insertarlo en el servidor cuando pueda
	 * @throws Exception
	 */
	public static void insertarTirada(Jugada jugada, FragmentActivity activ) throws Exception {
		try {
			CypherClave cryp = new CypherClave();
			
			StringBuffer texto = new StringBuffer();
			// The field order must match the indices that getTirada reads.
			texto.append(jugada.getIdUsuario()).append(Constantes.SEPARADOR_FICHERO)
				.append(jugada.getIdPartida()).append(Constantes.SEPARADOR_FICHERO)
				.append(jugada.getCasilla()).append(Constantes.SEPARADOR_FICHERO)
				.append(jugada.getTirada());
			OutputStreamWriter fout;
			// MODE_PRIVATE replaces any earlier move for the same game, so only the most recent
			// one is waiting.
			fout = new OutputStreamWriter(activ.openFileOutput("T" + String.valueOf(jugada.getIdPartida()), Context.MODE_PRIVATE));
			fout.write(CypherClave.bytesToHex(cryp.encrypt(texto.toString())));
			fout.close();
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Método para obtener del fichero la tirada de un usuario que no se ha podido insertar en el servidor
	 * @throws Exception
	 */
	public static Jugada getTirada(int idPartida, FragmentActivity activ) throws Exception {
		// A decrypt error is swallowed. Unlike the request readers, a parse failure here rethrows
		// without deleting the file.
		try {
			CypherClave cryp = new CypherClave();
			
			Jugada bean = new Jugada();
			BufferedReader fin = new BufferedReader(new InputStreamReader(activ.openFileInput("T" + String.valueOf(idPartida))));
			String linea = "";
			try {
				linea = fin.readLine();
				linea = new String(cryp.decrypt(linea)).trim();				
			} catch (Exception e) {}
			fin.close();
			String[] trozos = linea.split(Constantes.SEPARADOR_FICHERO);
			bean.setIdUsuario(trozos[0]);
			bean.setIdPartida(Integer.valueOf(trozos[1]));
			bean.setCasilla(Integer.valueOf(trozos[2]));
			// The last field has no separator after it and is trimmed before parsing.
			bean.setTirada(Integer.valueOf(trozos[3].trim()));
			
			return bean;
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Método para eliminar una tirada del fichero de tiradas. Se eliminará cuando se haya insertado
	 * correctamente en el servidor.
	 * @param idPartida partida a la que pertenece la tirada
	 * @throws Exception
	 */
	public static void eliminarTirada(int idPartida, FragmentActivity activ) throws Exception {
		try {
			activ.deleteFile(("T" + String.valueOf(idPartida)));
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Método para ver si existe o no la tirada
	 * @throws Exception
	 */
	public static boolean existeTirada(int idPartida, FragmentActivity activ) throws Exception {
		// Any failure to open the file counts as having no stored move.
		try {
			new InputStreamReader(activ.openFileInput("T" + String.valueOf(idPartida))).close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
