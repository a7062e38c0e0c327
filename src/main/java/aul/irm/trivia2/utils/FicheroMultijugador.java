package aul.irm.trivia2.utils;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import aul.irm.trivia2.beans.juego.ParString;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Clase destinada a generar, obtener, actualizar y eliminar los fichero necesario para el control de la lista de jugadores de una partida multijugador
 */
public class FicheroMultijugador {

	/**
	 * This separator splits the id from the name inside each entry, and entries are joined with
	 * SEPARADOR_FICHERO. Neither an id nor a name may contain either separator, or reading splits
	 * them in the wrong places.
	 */
	private static final String SEPARADOR_ID_NOMBRE = "@#_@@#";

	/**
	 * Metodo que se encarga de insertar un jugador dentro del fichero de la partida si aun no existe
	 * 
	 * @param idJugadorFuturo
	 *            , identificador del jugador por parametro
	 */
	public static void insertar(String idJugadorFuturo, String nombre, FragmentActivity context) {
		// Rewrites the whole file with the existing players plus the new one at the end. A player
		// whose id is already stored is left as is, even if the name differs. All failures are
		// ignored.
		try {
			CypherClave cypherClave = new CypherClave();
			List<ParString> jugadores = obtener(context);

			if (!existeJugador(idJugadorFuturo, context)) {
				StringBuffer sBuffer = new StringBuffer();
				for (ParString tmp : jugadores) {
					sBuffer.append(tmp.getValor1()).append(SEPARADOR_ID_NOMBRE).append(tmp.getValor2()).append(Constantes.SEPARADOR_FICHERO);
				}
				// The last entry gets no trailing separator, matching the format eliminarJugador
				// writes.
				sBuffer.append(idJugadorFuturo).append(SEPARADOR_ID_NOMBRE).append(nombre);

				// El metodo openFileOutput desde una aplicación android ya crea
				// automaticamente el fichero solicitado si existe,
				// en caso contrario lo crea
				OutputStreamWriter osw = new OutputStreamWriter(context.openFileOutput("MULTIJ", Context.MODE_PRIVATE));

				osw.write(CypherClave.bytesToHex(cypherClave.encrypt(sBuffer.toString())));
				osw.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Metodo que obtiene el fichero de jugadores de partidas multijugador
	 * 
	 * @return Lista de dobles con la idJugadorFuturo y el nombre de cada uno
	 */
	public static List<ParString> obtener(FragmentActivity context) {
		// Created before the try, so a failure partway through parsing still returns the players
		// read so far. With no file, the list is empty.
		List<ParString> jugadores = new ArrayList<ParString>();
		try {
			CypherClave cypherClave = new CypherClave();
			if (FicheroMultijugador.existeFicheroMulti(context)) {
				// Si existe se cargan los datos existentes en la lista
				BufferedReader readerConfiguracion = new BufferedReader(new InputStreamReader(context.openFileInput("MULTIJ")));
				String linea = new String(cypherClave.decrypt(readerConfiguracion.readLine())).trim();
				readerConfiguracion.close();

				String[] jugadoresTmp = linea.split(Constantes.SEPARADOR_FICHERO);
				for (String tmp : jugadoresTmp) {
					ParString doble = new ParString();
					doble.setValor1(tmp.split(SEPARADOR_ID_NOMBRE)[0]);
					// The limit -1 keeps the trailing empty string, so an entry with an empty name
					// still has index 1.
					doble.setValor2(tmp.split(SEPARADOR_ID_NOMBRE, -1)[1]);
					jugadores.add(doble);
				}
			}
		} catch (Exception e) {
		}
		return jugadores;
	}

	/**
	 * Metodo que se encarga de eliminar del fichero a un jugador concreto
	 * 
	 * @param idJugadorFuturo
	 *            , identificador del jugador por parametro
	 */
	public static void eliminarJugador(String idJugadorFuturo, FragmentActivity context) {
		try {
			List<ParString> jugadores = new ArrayList<ParString>();
			CypherClave cypherClave = new CypherClave();
			if (FicheroMultijugador.existeFicheroMulti(context)) {
				// Si existe se cargan los datos existentes en la lista
				BufferedReader readerConfiguracion = new BufferedReader(new InputStreamReader(context.openFileInput("MULTIJ")));
				String linea = new String(cypherClave.decrypt(readerConfiguracion.readLine())).trim();
				readerConfiguracion.close();

				String[] jugadoresTmp = linea.split(Constantes.SEPARADOR_FICHERO);
				for (String jug : jugadoresTmp) {
					// Every entry with this id is dropped, not only the first.
					if (!jug.split(SEPARADOR_ID_NOMBRE)[0].equals(idJugadorFuturo)) {
						ParString doble = new ParString();
						doble.setValor1(jug.split(SEPARADOR_ID_NOMBRE)[0]);
						doble.setValor2(jug.split(SEPARADOR_ID_NOMBRE, -1)[1]);
						jugadores.add(doble);
					}
				}
			}
			// With no file, or once the last player is removed, the list is empty and the file is
			// deleted instead of being written empty.
			if (jugadores.size() > 0) {
				int i = 1;
				StringBuffer sBuffer = new StringBuffer();
				for (ParString tmp : jugadores) {
					sBuffer.append(tmp.getValor1()).append(SEPARADOR_ID_NOMBRE).append(tmp.getValor2());
					if (i < jugadores.size()) {
						sBuffer.append(Constantes.SEPARADOR_FICHERO);
					}
					i++;
				}

				// El metodo openFileOutput desde una aplicación android ya crea
				// automaticamente el fichero solicitado si existe,
				// en caso contrario lo crea
				OutputStreamWriter osw = new OutputStreamWriter(context.openFileOutput("MULTIJ", Context.MODE_PRIVATE));

				osw.write(CypherClave.bytesToHex(cypherClave.encrypt(sBuffer.toString())));
				osw.close();
			} else { // Si no hay ninguno se elimina el fichero directamente
				eliminar(context);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Metodo que se encarga de eliminar el fichero multijugador
	 */
	public static void eliminar(FragmentActivity context) {
		try {
			context.deleteFile("MULTIJ");
		} catch (Exception e) {
		}
	}

	/**
	 * Metodo que comprueba si exsite un jugador dentro del fichero de partidas multijugador o no
	 * 
	 * @return true si existe el jugador, false en caso contrario
	 */
	public static boolean existeJugador(String idJugadorFuturo, FragmentActivity context) {
		// Reads and decrypts the whole file on each call; any failure answers false.
		try {
			CypherClave cypherClave = new CypherClave();
			if (FicheroMultijugador.existeFicheroMulti(context)) {
				// Si existe se cargan los datos existentes en arrays
				BufferedReader readerConfiguracion = new BufferedReader(new InputStreamReader(context.openFileInput("MULTIJ")));
				String linea = new String(cypherClave.decrypt(readerConfiguracion.readLine())).trim();
				readerConfiguracion.close();
				String[] jugadoresTmp = linea.split(Constantes.SEPARADOR_FICHERO);
				for (String tmp : jugadoresTmp) {
					if (tmp.split(SEPARADOR_ID_NOMBRE)[0].equals(idJugadorFuturo))
						return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Metodo que comprueba si existe el fichero de partidas multijugador o no
	 * 
	 * @return true si existe, false en caso contrario
	 */
	public static boolean existeFicheroMulti(FragmentActivity context) {
		try {
			new InputStreamReader(context.openFileInput("MULTIJ")).close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
