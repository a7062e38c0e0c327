package aul.irm.trivia2.utils;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import aul.irm.trivia2.beans.servidor.PeticionesPendientes;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Stores one pending board action per game. The file name is the bare game id with no prefix, so
 * each insert for a game replaces the previous request.
 */
public class FicheroPeticiones {

    /**
     * Metodo que se encarga de insertar la gestion del tablero de un jugador que aun no ha respondido
     * 
     * @param peticion
     *            , peticion recibida por parametro
     * @throws Exception
     */
    public static void insertarPeticion(PeticionesPendientes peticion, FragmentActivity context) throws Exception {
        try {
            CypherClave cypherClave = new CypherClave();
            StringBuffer sBuffer = new StringBuffer();
            // Four fields in this order: user, game, data, board action. getPeticion reads them
            // back by position, so the data must not contain the separator, or the later fields
            // shift.
            sBuffer.append(peticion.getIdUsuario()).append(Constantes.SEPARADOR_FICHERO).append(peticion.getIdPartida())
                    .append(Constantes.SEPARADOR_FICHERO).append(peticion.getDatos()).append(Constantes.SEPARADOR_FICHERO)
                    .append(peticion.getAccionTablero());

            // El metodo openFileOutput desde una aplicación android ya crea
            // automaticamente el fichero solicitado si existe, en caso contrario lo crea
            OutputStreamWriter osw;

            osw = new OutputStreamWriter(context.openFileOutput(String.valueOf(peticion.getIdPartida()), Context.MODE_PRIVATE));

            osw.write(CypherClave.bytesToHex(cypherClave.encrypt(sBuffer.toString())));
            osw.close();
        } catch (Exception e) {
            // Se lanza la propia excepcion
            throw e;
        }
    }

    /**
     * Metodo que se encarga de cargar lo que contiene el fichero de peticiones
     * 
     * @return peticiones
     * @throws Exception
     */
    public static PeticionesPendientes getPeticion(int idPartida, FragmentActivity context) throws Exception {
        try {
            CypherClave cypherClave = new CypherClave();
            BufferedReader readerConfiguracion;
            PeticionesPendientes peticiones = new PeticionesPendientes();

            readerConfiguracion = new BufferedReader(new InputStreamReader(context.openFileInput(String.valueOf(idPartida))));
            String linea = "";
            // If reading or decrypting fails, linea stays empty or holds the undecrypted line.
            try {
                linea = readerConfiguracion.readLine();
                linea = new String(cypherClave.decrypt(linea)).trim();
            } catch (Exception e) {
                // El fichero esta vacio
            }
            readerConfiguracion.close();

            // An empty line splits into a single empty element, so index 1 throws and the
            // exception goes to the caller. A missing file already throws at openFileInput, so
            // check existePeticion first.
            String[] peticionesTmp = linea.split(Constantes.SEPARADOR_FICHERO);
            peticiones.setIdUsuario(peticionesTmp[0]);
            peticiones.setIdPartida(Integer.valueOf(peticionesTmp[1]));
            peticiones.setDatos(peticionesTmp[2]);
            peticiones.setAccionTablero(Integer.valueOf(peticionesTmp[3]));

            return peticiones;
        } catch (Exception e) {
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
    public static void eliminarPeticion(int idPartida, FragmentActivity context) throws Exception {
        try {
            context.deleteFile(String.valueOf(idPartida));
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
    public static boolean existePeticion(int idPartida, FragmentActivity context) throws Exception {
        try {
            new InputStreamReader(context.openFileInput(String.valueOf(idPartida))).close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
