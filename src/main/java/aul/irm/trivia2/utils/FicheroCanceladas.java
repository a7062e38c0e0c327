package aul.irm.trivia2.utils;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Clase destinada a generar, obtener, actualizar y eliminar el fichero CANCEL necesario para el control de las cancelaciones
 * 
 */
public class FicheroCanceladas {

	/**
	 * Metodo que se encarga de reemplazar el contenido de fichero de las cancelaciones actualizando el numero de cancelaciones con el parametro recibido y la fecha
	 * actual
	 * 
	 * @param canceladas
	 *            , numero de cancelaciones recibido por parametro
	 * @throws Exception
	 */
	public static void insertar(int canceladas, FragmentActivity context) throws Exception {
		// Replaces the whole file, so it only ever holds one date and one count. The count is
		// stored exactly as passed and is never added to what was there.
		try {
			Date hoy = Calendar.getInstance().getTime();
			// The date is eight digits, year then month then day, in the device's default time
			// zone. getFechaUltima returns this same text.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			String fecha = sdf.format(hoy);

			CypherClave cypherClave = new CypherClave();
			StringBuffer sBuffer = new StringBuffer();
			sBuffer.append(fecha).append(Constantes.SEPARADOR_FICHERO).append(canceladas);

			// El metodo openFileOutput desde una aplicación android ya crea
			// automaticamente el fichero solicitado si existe, en caso contrario lo crea
			OutputStreamWriter osw = new OutputStreamWriter(context.openFileOutput("CANCEL",
					Context.MODE_PRIVATE));

			// The file holds one line: the encrypted text run through bytesToHex. The readers pass
			// that line straight to decrypt.
			osw.write(CypherClave.bytesToHex(cypherClave.encrypt(sBuffer.toString())));
			osw.close();
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Metodo que se encarga de cargar lo que contiene el fichero de cancelacion, en este caso la fecha de la ultima cancelacion producida
	 * 
	 * @return Fecha de la ultima cancelacion realizada, en formato String
	 * @throws Exception
	 */
	public static String getFechaUltima(FragmentActivity context) throws Exception {
		try {
			String linea = "";
			if (FicheroCanceladas.existeFichero(context)) {
				CypherClave cypherClave = new CypherClave();
				BufferedReader readerConfiguracion = new BufferedReader(new InputStreamReader(context.openFileInput("CANCEL")));
				// If reading or decrypting fails, linea keeps its last value, either empty or the
				// undecrypted line, and that text is split below.
				try {
					linea = readerConfiguracion.readLine();
					linea = new String(cypherClave.decrypt(linea)).trim();
				} catch (Exception e) {
				}
				readerConfiguracion.close();

				return linea.split(Constantes.SEPARADOR_FICHERO)[0];
			} else {
				return "";
			}
		} catch (Exception e) {
			// Se lanza la propia excepcion
			throw e;
		}
	}

	/**
	 * Metodo que se encarga de cargar lo que contiene el fichero de cancelaciones, en este caso el numero de cancelaciones
	 * 
	 * @return Numero de cancelaciones
	 * @throws Exception
	 */
	public static int getNum(FragmentActivity context) throws Exception {
		try {
			if (FicheroCanceladas.existeFichero(context)) {
				// Si existe se cargan los datos existentes en arrays
				CypherClave cypherClave = new CypherClave();
				BufferedReader readerConfiguracion = new BufferedReader(new InputStreamReader(context.openFileInput("CANCEL")));
				String linea = "";

				try {
					linea = readerConfiguracion.readLine();
					linea = new String(cypherClave.decrypt(linea)).trim();
				} catch (Exception e) {
				}

				readerConfiguracion.close();

				// Expects two fields, date then count. An empty line splits into a single element,
				// so index 1 throws and the exception reaches the caller.
				String[] cancelacionesTmp = linea.split(Constantes.SEPARADOR_FICHERO);
				Log.d("getNum", "CANCELADAS " + cancelacionesTmp[1] + " FECHA " + cancelacionesTmp[0]);

				return Integer.valueOf(cancelacionesTmp[1]);
			} else {
				return 0;
			}
		} catch (Exception e) {
			// Se lanza la propia excepcion
			throw e;
		}
	}

	/**
	 * Metodo que elimina el fichero de cancelaciones
	 * 
	 * @throws Exception
	 */
	public static void eliminar(int canceladas, FragmentActivity context) throws Exception {
		try {
			context.deleteFile("CANCEL");
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Metodo que comprueba si existe el fichero de cancelaciones o no
	 * 
	 * @return true si existe, false en caso contrario
	 * @throws Exception
	 */
	public static boolean existeFichero(FragmentActivity context) throws Exception {
		// Any failure to open counts as absent, not only a missing file.
		try {
			new InputStreamReader(context.openFileInput("CANCEL")).close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
