package aul.irm.trivia2.utils;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Clase destinada a generar, obtener, actualizar y eliminar el fichero NUM_PARTIDAS necesario para el control de los identificacdores de cada partida
 */
public class FicheroPartidas {

	/**
	 * Metodo que se encarga de actualizar el fichero NUM_PARTIDAS
	 * 
	 * @param numPartida
	 *            , valor que se guarda en el fichero
	 */
	public static void actualizar(FragmentActivity context, String numPartida) {
		// Stores the text as given, unencrypted. obtener returns it with surrounding whitespace
		// trimmed.
		try {
			StringBuffer sBuffer = new StringBuffer();
			sBuffer.append(numPartida);

			// El metodo openFileOutput desde una aplicación android ya crea
			// automaticamente el fichero solicitado si existe,
			// en caso contrario lo crea
			OutputStreamWriter osw;

			osw = new OutputStreamWriter(context.openFileOutput("NUM_PARTIDAS", Context.MODE_PRIVATE));

			osw.write(sBuffer.toString());
			osw.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Metodo que se encarga de resetear el fichero NUM_PARTIDAS
	 */
	public static void resetear(FragmentActivity context) {
		try {
			StringBuffer sBuffer = new StringBuffer();
			sBuffer.append(1);

			// El metodo openFileOutput desde una aplicación android ya crea
			// automaticamente el fichero solicitado si existe,
			// en caso contrario lo crea
			OutputStreamWriter osw;

			osw = new OutputStreamWriter(context.openFileOutput("NUM_PARTIDAS", Context.MODE_PRIVATE));

			osw.write(sBuffer.toString());
			osw.close();
		} catch (Exception e) {
		}

	}

	/**
	 * Metodo que se encarga de cargar lo que contiene el fichero de partidas, en este caso el numero de partidas
	 * 
	 * NOTA: Si el fichero no existe se crea y se pone a 1 el contador
	 * 
	 * @return partidas, numero actual disponible para la partida actual.
	 */
	public static String obtener(FragmentActivity context) {
		// With no file, this writes "1" and returns it, as the next call reads it. An empty string
		// is returned on any read failure, such as an empty file.
		try {
			if (FicheroPartidas.existeFichero(context)) {
				// Si existe se lee el contador
				BufferedReader readerConfiguracion = new BufferedReader(new InputStreamReader(context.openFileInput("NUM_PARTIDAS")));
				String numPartidas = readerConfiguracion.readLine();
				readerConfiguracion.close();
				return numPartidas.trim();
			} else {
				// Lo crea y se pone 1
				resetear(context);
				return "1";
			}
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * Metodo que comprueba la existencia del fichero de partidas o no
	 * 
	 * @return true si existe, false en caso contrario
	 * @throws Exception
	 */
	public static boolean existeFichero(FragmentActivity context) throws Exception {
		try {
			// Any failure to open counts as absent.
			new InputStreamReader(context.openFileInput("NUM_PARTIDAS")).close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
