package aul.irm.trivia2.utils;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Keeps the last chat time for each game in a file named "FC" plus the game id. Unlike the other
 * files here, it is written as plain text, not through CypherClave.
 */
public class FicheroChatMulti {

    /**
     * Metodo que se encarga de guardar la fecha del ultimo chat de la partida
     * 
     * @throws Exception
     */
    public static void insertarFechaChat(int idPartida, long lastChat, FragmentActivity context) throws Exception {
        try {
            StringBuffer sBuffer = new StringBuffer();
            sBuffer.append(lastChat);

            // El metodo openFileOutput desde una aplicación android ya crea
            // automaticamente el fichero solicitado si existe, en caso contrario lo crea
            OutputStreamWriter osw;

            // Overwrites any earlier value for the same game.
            osw = new OutputStreamWriter(context.openFileOutput("FC" + idPartida, Context.MODE_PRIVATE));

            osw.write(sBuffer.toString());
            osw.close();
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Metodo que se encarga de cargar lo que contiene el fichero de chats, en este caso la fecha del ultimo chat
     * 
     * @return fecha del ultimo chat, 0 si no se puede leer
     * @throws Exception
     */
    public static long getFechaChat(int idPartida, FragmentActivity context) throws Exception {
        BufferedReader readerConfiguracion;
        try {
            // Every failure below returns 0, so 0 means either no stored time or an unreadable
            // one, and callers cannot tell these apart.
            readerConfiguracion = new BufferedReader(new InputStreamReader(context.openFileInput("FC" + idPartida)));
        } catch (Exception e1) {
            return 0;
        }
        String linea;
        try {
            linea = readerConfiguracion.readLine();
        } catch (Exception e) {
            return 0;
        }
        try {
            readerConfiguracion.close();
            // An empty file gives a null line, and Long.valueOf then throws, which also ends in 0.
            return Long.valueOf(linea);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Metodo que se encarga de eliminar lo que contiene el fichero de Chats
     * 
     * @throws Exception
     */
    public static void eliminarFechaChat(int idPartida, FragmentActivity context) throws Exception {
        try {
            context.deleteFile("FC" + idPartida);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Metodo que comprueba la existencia del fichero de chats o no
     * 
     * @return true si existe, false en caso contrario
     * @throws Exception
     */
    public static boolean existeFechaChat(int idPartida, FragmentActivity context) throws Exception {
        try {
            new InputStreamReader(context.openFileInput("FC" + idPartida)).close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
