package aul.irm.trivia2.utils;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import aul.irm.trivia2.beans.juego.DatosListaJugadas;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Keeps a player's round and hit count for a question duel, in a file named "JUG_DUELO_PREG" plus
 * the game id.
 */
public class FicheroPeticionesDueloPreg {

    /**
     * Metodo que se encarga de guardar la ronda y los aciertos de un jugador en un duelo de preguntas
     * 
     * @param idPartida
     *            , identificador de la partida
     * @throws Exception
     */
    public static void insertarPeticion(int idPartida, String idUsuario, int ronda, int aciertos, FragmentActivity context) throws Exception {
        try {
            CypherClave cypherClave = new CypherClave();
            StringBuffer sBuffer = new StringBuffer();
            // Ends with a separator, but split drops the trailing empty string, so reading gets
            // exactly four fields: game id, user, round, hits.
            sBuffer.append(idPartida).append(Constantes.SEPARADOR_FICHERO).append(idUsuario).append(Constantes.SEPARADOR_FICHERO).append(ronda)
                    .append(Constantes.SEPARADOR_FICHERO).append(aciertos).append(Constantes.SEPARADOR_FICHERO);

            // El metodo openFileOutput desde una aplicación android ya crea
            // automaticamente el fichero solicitado si existe, en caso contrario lo crea
            OutputStreamWriter osw;

            osw = new OutputStreamWriter(context.openFileOutput("JUG_DUELO_PREG" + idPartida, Context.MODE_PRIVATE));

            try {
                osw.write(CypherClave.bytesToHex(cypherClave.encrypt(sBuffer.toString())));
            } finally {
                osw.close();
            }
        } catch (Exception e) {
            // Logged here and still rethrown, so callers must handle it too.
            Log.e("Ficheros", "Error al escribir fichero a memoria interna", e);
            // Se lanza la propia excepcion
            throw e;
        }
    }

    /**
     * Metodo que se encarga de cargar lo que contiene el fichero de peticiones
     * 
     * @return DatosListaJugadas
     * @throws Exception
     */
    public static DatosListaJugadas getPeticion(String idPartida, FragmentActivity context) throws Exception {
        try {
            CypherClave cypherClave = new CypherClave();
            BufferedReader readerConfiguracion;
            DatosListaJugadas peticiones = new DatosListaJugadas();

            // idPartida is a String here but an int when writing. The name matches only if it is
            // the plain decimal form, for example "7" and not "07".
            readerConfiguracion = new BufferedReader(new InputStreamReader(context.openFileInput("JUG_DUELO_PREG" + idPartida)));
            String linea = "";
            try {
                linea = readerConfiguracion.readLine();
                linea = new String(cypherClave.decrypt(linea)).trim();
            } catch (Exception e) {
                // El fichero esta vacio
            }
            readerConfiguracion.close();

            String[] peticionesTmp = linea.split(Constantes.SEPARADOR_FICHERO);
            peticiones.setIdPartida(Integer.valueOf(peticionesTmp[0]));
            peticiones.setIdUsuario(peticionesTmp[1]);
            peticiones.setRonda(Integer.valueOf(peticionesTmp[2]));
            peticiones.setAciertos(Integer.valueOf(peticionesTmp[3]));

            return peticiones;
        } catch (Exception e) {
            // Any failure, including a missing file, deletes the file before rethrowing, so an
            // unreadable record is gone after one failed read.
            eliminarPeticion(idPartida, context);
            // Se lanza la propia excepcion
            throw e;
        }
    }

    /**
     * Metodo que elimina el fichero de peticiones
     * 
     * @param idPartida
     * @param context
     * @throws Exception
     */
    public static void eliminarPeticion(String idPartida, FragmentActivity context) throws Exception {
        try {
            context.deleteFile("JUG_DUELO_PREG" + idPartida);
        } catch (Exception e) {
            // Se lanza la propia excepcion
            throw e;
        }
    }

    /**
     * Metodo que comprueba si existe el fichero de peticiones o no
     * 
     * @return true si existe, false en caso contrario
     * @throws Exception
     */
    public static boolean existePeticion(String idPartida, FragmentActivity context) throws Exception {
        try {
            new InputStreamReader(context.openFileInput("JUG_DUELO_PREG" + idPartida)).close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
