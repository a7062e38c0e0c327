package aul.irm.trivia2.utils;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Clase para gestionar el fichero del contador de publicidad
 */
public class FicheroMostrarPubli {

    /**
     * Metodo que se encarga de actualiza el fichero de publicidad
     * 
     * @param context
     */
    public static void actualizar(FragmentActivity context, int numActual) {
        // Stores numActual plus one, so the caller passes the count it last read; for example, 3
        // becomes 4. Write failures are ignored and leave the old value.
        try {
            StringBuffer sBuffer = new StringBuffer();
            sBuffer.append(numActual + 1);

            // El metodo openFileOutput desde una aplicación android ya crea
            // automaticamente el fichero solicitado si existe, en caso contrario lo crea
            OutputStreamWriter osw;

            osw = new OutputStreamWriter(context.openFileOutput("NUM_PUBLI", Context.MODE_PRIVATE));

            osw.write(sBuffer.toString());
            osw.close();
        } catch (Exception e) {
        }
    }

    /**
     * Metodo que se encarga de cargar lo que contiene el fichero de publicidad
     * 
     * NOTA: Si el fichero no existe se crea y se pone a 1 el contador
     * 
     * @return numPubli
     */
    public static Integer obtener(FragmentActivity context) {
        // Returns 1 both when the file is missing and on any read or parse failure, such as an
        // empty file or non-numeric text.
        try {
            if (FicheroMostrarPubli.existeFicheroPubli(context)) {
                // Si existe se lee el contador
                BufferedReader readerConfiguracion = new BufferedReader(new InputStreamReader(context.openFileInput("NUM_PUBLI")));
                // readLine gives null on an empty file. The resulting exception is caught below
                // and yields 1.
                String numPubli = readerConfiguracion.readLine().trim();
                readerConfiguracion.close();
                return Integer.parseInt(numPubli);
            } else {
                // Lo crea y se pone 1
                resetear(context);
            }
        } catch (Exception e) {
        }
        return 1;
    }

    /**
     * Metodo que se encarga de resetar el fichero de publicidad, poniendo a 1 el contador
     * 
     * @param context
     */
    public static void resetear(FragmentActivity context) {
        // Same format as actualizar: the counter as plain decimal text, not encrypted.
        try {
            StringBuffer sBuffer = new StringBuffer();
            sBuffer.append(1);

            // El metodo openFileOutput desde una aplicación android ya crea
            // automaticamente el fichero solicitado si existe, en caso contrario lo crea
            OutputStreamWriter osw;

            osw = new OutputStreamWriter(context.openFileOutput("NUM_PUBLI", Context.MODE_PRIVATE));

            osw.write(sBuffer.toString());
            osw.close();
        } catch (Exception e) {
        }

    }

    /**
     * Metodo que comprueba la existencia del fichero de publicidad o no
     * 
     * @return true si existe, false en caso contrario
     * @throws Exception
     */
    public static boolean existeFicheroPubli(FragmentActivity context) throws Exception {
        try {
            new InputStreamReader(context.openFileInput("NUM_PUBLI")).close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
