package aul.irm.trivia2.utils;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Clase destinada a generar, obtener, actualizar y eliminar los ficheros de estadisticas que aportan informacion sobre el nivel de los jugadores que juegan en
 * cada partida
 */
public class FicheroEstadis {

	/**
	 * Metodo que se encarga de reemplazar el contenido de fichero de estadisticas sumando un acierto o un fallo en el nivel recibido
	 * 
	 * @param acierto
	 *            , true si la pregunta ha sido acertada, false en caso contrario
	 * @param idPartida
	 *            , identificador de la partida
	 * @param nivelSala
	 *            , nivel de la pregunta
	 * @throws Exception
	 */
	public static void insertarAciertoFallo(boolean acierto, Integer idPartida, Integer nivelSala, FragmentActivity context) throws Exception {
		try {
			// Hits per level sit at indexes 0-6 and misses at 7-13, so a miss at level 2 goes to
			// index 9. nivelSala must be 0-6; anything else throws out of bounds and nothing is
			// written. Adding 7 changes only this local reference, not the caller's Integer.
			if (!acierto) {
				nivelSala += 7;
			}
			CypherClave cypherClave = new CypherClave();
			Integer[] estadis = FicheroEstadis.obtenerFicheroEstadis(idPartida, context);
			estadis[nivelSala] = estadis[nivelSala] + 1;
			StringBuffer sBuffer = new StringBuffer();
			// All 14 counters are written in index order, matching the parsing in
			// obtenerFicheroEstadis. Adding a level means changing both places and the offset of
			// 7.
			sBuffer.append(estadis[0]).append(Constantes.SEPARADOR_FICHERO).append(estadis[1]).append(Constantes.SEPARADOR_FICHERO).append(estadis[2])
					.append(Constantes.SEPARADOR_FICHERO).append(estadis[3]).append(Constantes.SEPARADOR_FICHERO).append(estadis[4])
					.append(Constantes.SEPARADOR_FICHERO).append(estadis[5]).append(Constantes.SEPARADOR_FICHERO).append(estadis[6])
					.append(Constantes.SEPARADOR_FICHERO).append(estadis[7]).append(Constantes.SEPARADOR_FICHERO).append(estadis[8])
					.append(Constantes.SEPARADOR_FICHERO).append(estadis[9]).append(Constantes.SEPARADOR_FICHERO).append(estadis[10])
					.append(Constantes.SEPARADOR_FICHERO).append(estadis[11]).append(Constantes.SEPARADOR_FICHERO).append(estadis[12])
					.append(Constantes.SEPARADOR_FICHERO).append(estadis[13]);

			// El metodo openFileOutput desde una aplicación android ya crea
			// automaticamente el fichero solicitado si existe, en caso contrario lo crea
			OutputStreamWriter osw = new OutputStreamWriter(context.openFileOutput("E" + String.valueOf(idPartida),
					Context.MODE_PRIVATE));

			osw.write(CypherClave.bytesToHex(cypherClave.encrypt(sBuffer.toString())));
			osw.close();
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Metodo que se encarga de cargar lo que contiene el fichero de estadisticas
	 * 
	 * @return estadisticas, array de Integers con las estadisticas del nivel de los oponentes
	 * @throws Exception
	 */
	public static Integer[] obtenerFicheroEstadis(Integer idPartida, FragmentActivity context) throws Exception {
		try {
			CypherClave cypherClave = new CypherClave();
			// When there is no file yet, all zeros are returned, so the first insert for a game
			// starts from zero.
			Integer estadis[] = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }; // Aciertos (0-6) y fallos (7-13) por nivel
			if (FicheroEstadis.existeFicheroEstadis(idPartida, context)) {
				// Si existe se cargan los datos existentes en arrays
				BufferedReader readerConfiguracion = new BufferedReader(new InputStreamReader(context.openFileInput("E"
						+ String.valueOf(idPartida))));
				String linea = new String(cypherClave.decrypt(readerConfiguracion.readLine())).trim();
				readerConfiguracion.close();
				// A stored line with fewer than 14 fields makes the parsing below throw, and the
				// caller gets that exception instead of zeros.
				String[] configuracionTmp = linea.split(Constantes.SEPARADOR_FICHERO);

				estadis[0] = Integer.valueOf(configuracionTmp[0]);
				estadis[1] = Integer.valueOf(configuracionTmp[1]);
				estadis[2] = Integer.valueOf(configuracionTmp[2]);
				estadis[3] = Integer.valueOf(configuracionTmp[3]);
				estadis[4] = Integer.valueOf(configuracionTmp[4]);
				estadis[5] = Integer.valueOf(configuracionTmp[5]);
				estadis[6] = Integer.valueOf(configuracionTmp[6]);
				estadis[7] = Integer.valueOf(configuracionTmp[7]);
				estadis[8] = Integer.valueOf(configuracionTmp[8]);
				estadis[9] = Integer.valueOf(configuracionTmp[9]);
				estadis[10] = Integer.valueOf(configuracionTmp[10]);
				estadis[11] = Integer.valueOf(configuracionTmp[11]);
				estadis[12] = Integer.valueOf(configuracionTmp[12]);
				estadis[13] = Integer.valueOf(configuracionTmp[13]);
			}
			return estadis;

		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Metodo que elimina el fichero de estadisticas
	 * 
	 * @param idPartida
	 * @param context
	 * @throws Exception
	 */
	public static void eliminarFicheroEstadis(Integer idPartida, FragmentActivity context) throws Exception {
		try {
			context.deleteFile("E" + String.valueOf(idPartida));
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Metodo que comprueba si existe el fichero de estadisticas o no
	 * 
	 * @return true si existe, false en caso contrario
	 * @throws Exception
	 */
	public static boolean existeFicheroEstadis(Integer idPartida, FragmentActivity context) throws Exception {
		try {
			new InputStreamReader(context.openFileInput("E" + String.valueOf(idPartida))).close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
