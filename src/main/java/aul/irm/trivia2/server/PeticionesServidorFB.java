/*
 * Runs one HttpFlowFB request off the main thread and hands the reply string to an OnRespuestaFB
 * listener. doInBackground sends the first argument through hacerPeticion and wraps any non-null
 * reply in a list. hacerPeticion returns null when there is no connection or the send throws.
 * onPostExecute calls the listener only when that list holds a reply, so failures produce no
 * callback at all. The connectivity check uses the activity given to the first constructor; the
 * listener comes from the second constructor or setListener.
 */
package aul.irm.trivia2.server;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import aul.irm.trivia2.utils.HttpFlowFB;
import aul.irm.trivia2.utils.Utilidades;

import java.util.ArrayList;

public class PeticionesServidorFB extends AsyncTask<String, Integer, ArrayList<String>> {

    private OnRespuestaFB listener;

    private FragmentActivity m_activity;

    public PeticionesServidorFB(FragmentActivity activity) {
        m_activity = activity;
    }

    public PeticionesServidorFB(OnRespuestaFB listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
    }

    public String hacerPeticion(final String args) throws Exception {
        try {

            if (!Utilidades.exiteConexionInternet(m_activity)) {
                return null;
            }

            return HttpFlowFB.enviarServidor(args);

        } catch (Exception e) {
        }

        return null;
    }

    @Override
    protected ArrayList<String> doInBackground(String... args) {
        ArrayList<String> devolver = new ArrayList<String>();
        try {

            String respuesta = hacerPeticion(args[0]);
            if (respuesta != null) {
                devolver.add(respuesta);
            }

        } catch (Exception e) {
            e.printStackTrace();

        }

        return devolver;
    }

    @Override
    protected void onPostExecute(ArrayList<String> jsonFB) {

        if (listener != null && jsonFB.size() != 0) {
            listener.onRepuestaServidor(jsonFB.get(0));
        }
    }

    public void setListener(OnRespuestaFB listener) {
        this.listener = listener;
    }

}
