/*
 * Keeps one pending move per match in an encrypted private file named "JUG_TRES_RAYA" plus the
 * match id, so it can be resent later. insertarPeticion writes the match id, user id, square and
 * hit count. existePeticion, getPeticion and eliminarPeticion let a caller check, read back and
 * remove that record by the same id.
 */
package aul.irm.trivia2.utils;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import aul.irm.trivia2.beans.juego.DatosListaJugadas;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FicheroPeticionesTresRaya {
	
	public static void insertarPeticion(int idPartida, String idUsuario, int casilla, int aciertos, FragmentActivity activ) throws Exception {
		try {
			CypherClave cryp = new CypherClave();
			
			StringBuffer texto = new StringBuffer();
			texto.append(idPartida).append(Constantes.SEPARADOR_FICHERO)
				.append(idUsuario).append(Constantes.SEPARADOR_FICHERO)
				.append(casilla).append(Constantes.SEPARADOR_FICHERO)
				.append(aciertos).append(Constantes.SEPARADOR_FICHERO);
			OutputStreamWriter fout;
			// MODE_PRIVATE overwrites the file, so a newer move for the same match replaces the
			// previous one.
			fout = new OutputStreamWriter(activ.openFileOutput("JUG_TRES_RAYA" + idPartida, Context.MODE_PRIVATE));
			try {
				fout.write(CypherClave.bytesToHex(cryp.encrypt(texto.toString())));
			} finally {
				fout.close();
			}
		} catch (Exception e) {
			Log.e("Ficheros", "Error al escribir fichero a memoria interna", e);
			throw e;
		}
	}
	
	public static DatosListaJugadas getPeticion(String idPartida, FragmentActivity activity) throws Exception {
		try {			
			CypherClave cryp = new CypherClave();
			
			DatosListaJugadas bean = new DatosListaJugadas();
			BufferedReader fin = new BufferedReader(new InputStreamReader(activity.openFileInput("JUG_TRES_RAYA" + idPartida)));
			String resultAux = "";
			// A read or decrypt failure is swallowed here. Any parse failure below then lands in
			// the outer catch, which deletes the file before rethrowing, so an unreadable record
			// is not kept.
			try {
				resultAux = fin.readLine();
				resultAux = new String(cryp.decrypt(resultAux)).trim();				
			} catch (Exception e) {}
			fin.close();
			
			String[] trozos = resultAux.split(Constantes.SEPARADOR_FICHERO);
			bean.setIdPartida(Integer.valueOf(trozos[0]));
			bean.setIdUsuario(trozos[1]);
			bean.setCasilla(Integer.valueOf(trozos[2]));
			bean.setAciertos(Integer.valueOf(trozos[3]));
			
			return bean;
		} catch (Exception e) {
			eliminarPeticion(idPartida, activity);
			throw e;
		}
	}
	
	public static void eliminarPeticion(String idPartida, FragmentActivity activity) throws Exception {
		try {
			activity.deleteFile("JUG_TRES_RAYA" + idPartida);
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Existence is tested by opening the file; any failure returns false.
	 */
	public static boolean existePeticion(String idPartida, FragmentActivity activity) throws Exception {
		try {
			new InputStreamReader(activity.openFileInput("JUG_TRES_RAYA" + idPartida)).close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
