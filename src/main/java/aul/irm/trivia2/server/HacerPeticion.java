/*
 * Sends one action request to the game server and turns the reply into a RespuestaServidor for the
 * caller's listener. hacerPeticionServidor checks connectivity and stamps the bean with the device
 * id and stored token. It then serialises the bean to JSON, encrypts and hex-encodes it, and posts
 * it through one AsyncHttpClient shared by all instances. The response callbacks decrypt the body,
 * apply per-action rules for empty or failed replies and store rotated tokens; on an expired
 * session they clear the local user and open the login screen. setListener must be called before
 * the request, because every outcome is read from the listener field when the callback fires.
 */
package aul.irm.trivia2.server;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import aul.irm.trivia2.R;
import aul.irm.trivia2.beans.BaseBean;
import aul.irm.trivia2.beans.servidor.PeticionServidor;
import aul.irm.trivia2.beans.servidor.RespuestaServidor;
import aul.irm.trivia2.db.UsuariosDBAdapter;
import aul.irm.trivia2.dialogos.OnAlertListener;
import aul.irm.trivia2.dialogos.TrivialAlertDialog;
import aul.irm.trivia2.login.PantallaLogin;
import aul.irm.trivia2.utils.Cypher;
import aul.irm.trivia2.utils.Utilidades;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

public class HacerPeticion implements OnRespuestaServidorListener {

    /**
     * Static, so all requests share one client, and the 30 second timeout set in each call applies
     * to every later request.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Read from the asynchronous callbacks, so replacing it after a request is sent changes who
     * receives that request's reply.
     */
    OnRespuestaServidorListener listener;

    public void hacerPeticionServidor(final String accion, final BaseBean beanPeticion,
                                      final FragmentActivity m_activity) throws Exception {
        // Without a connection nothing is sent; the failure is shown in an alert, and the listener
        // gets the unsuccessful result only after the alert is acknowledged.
        if (!Utilidades.exiteConexionInternet(m_activity)) {
            final RespuestaServidor resultados = new RespuestaServidor();
            resultados.setCorrecto(false);
            resultados.setMensaje(m_activity.getString(R.string.error_sin_conexion));

            FragmentManager fm = m_activity.getSupportFragmentManager();
            TrivialAlertDialog dialog = TrivialAlertDialog.newInstance(1,
                    Utilidades.obtenerCadenaRecurso(resultados.getMensaje(), m_activity));
            dialog.setOnAlertListener(new OnAlertListener() {
                @Override
                public void onAlert() {
                    if (listener != null) {
                        listener.onRepuestaServidor(resultados);
                    }
                }
            });
            dialog.show(fm, "");
            return;
        }

        final PeticionServidor peticion = new PeticionServidor(accion, beanPeticion);
        String android_id = Settings.Secure.getString(m_activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Device id and token are set on the bean before serialising, so they travel inside the
        // encrypted JSON rather than as HTTP headers.
        beanPeticion.setDeviceID(android_id);

        // Obtenemos el preferences del usuario y el token.
        String token = m_activity.getApplicationContext().getSharedPreferences("triviados",
                Context.MODE_PRIVATE).getString("token", "");
        // When no token has been stored yet, the bean gets an empty string.
        beanPeticion.setToken(token);

        final String json = Utilidades.beanToJson(beanPeticion);
        Cypher cypher = new Cypher();
        // The encrypted bytes are hex-encoded so the body can be sent as text in the StringEntity.
        final String stringEnc = Cypher.bytesToHex(cypher.encrypt(json));

        StringEntity entity = new StringEntity(stringEnc);
        entity.setContentEncoding(new BasicHeader("Content-Type", "application/json"));

        client.setTimeout(30000);
        // The endpoint can be overridden with the trivia2.servidor system property; otherwise the
        // built-in default address is used.
        client.post(m_activity, System.getProperty("trivia2.servidor", "http://www.servidor-juego.example/peticionTAnd2.php"), entity, "application/json",
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        // called before request is started

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                        try {
                            final RespuestaServidor resultados = new RespuestaServidor(
                                    peticion.getDatos());

                            if (responseBody != null) {

                                Cypher cypher = new Cypher();
                                // A non-null body is decrypted and procesarRepuesta fills the
                                // result from the resulting JSON; the checks below then read its
                                // flag and message.
                                String enc = new String(responseBody);

                                String json2 = new String(cypher.decrypt(enc));
                                resultados.procesarRepuesta(json2);
                            } else {

                                // For an empty body, actions are matched by substring with
                                // contains, and the first branch whose name appears in the action
                                // wins. Chat loads count as success with no message, chat sends as
                                // failure, and a question-group request as success with an
                                // explanatory message.
                                if (beanPeticion.getAccion().contains("mostrar_chat_nuevo")
                                        || beanPeticion.getAccion().contains("mostrar_chat_multi")) {
                                    resultados.setCorrecto(true);
                                    resultados.setMensaje("");
                                } else if (beanPeticion.getAccion().contains("guardar_chat_nuevo")
                                        || beanPeticion.getAccion().contains("guardar_chat_multi")) {
                                    resultados.setCorrecto(false);
                                    resultados.setMensaje(m_activity
                                            .getString(R.string.error_chat_msj_no_enviado));
                                } else if (beanPeticion.getAccion().contains("dame_grupo_preguntas")) {
                                    resultados.setCorrecto(true);
                                    resultados.setMensaje(m_activity.getString(R.string.error_grupo_preguntas));
                                } else if (beanPeticion.getAccion().contains("datos_principal")
                                        || beanPeticion.getAccion().contains("toma_jugada")
                                        || beanPeticion.getAccion().contains(
                                        "obtener_estadis_totales")

                                        || beanPeticion.getAccion().contains(
                                        "obtener_estadis_top_10_amigos")
                                        || beanPeticion.getAccion().contains(
                                        "obtener_estadis_top_10_semanal")
                                        || beanPeticion.getAccion().contains(
                                        "obtener_estadis_top_10_diario")
                                        || beanPeticion.getAccion().contains(
                                        "obtener_estadis_top_10_porcentaje")
                                        || beanPeticion.getAccion().contains(
                                        "obtener_estadis_top_10")

                                        || beanPeticion.getAccion().contains(
                                        "toma_respuestas_reto")
                                        || beanPeticion.getAccion().contains(
                                        "mandar_ronda_final")) {
                                    // Acciones para las que una
                                    // respuesta vacia no es un error
                                    resultados.setCorrecto(true);
                                    resultados.setMensaje("");
                                } else {
                                    // El servidor no ha
                                    // devuelto nada
                                    resultados.setCorrecto(false);
                                    // Any other action with an empty body is treated as a
                                    // connection error.
                                    resultados.setMensaje(m_activity.getString(R.string.error_conexion));
                                }
                            }
                            // With no listener set, the result is dropped entirely, including the
                            // expired-session handling below.
                            if (listener != null) {
                                if (!resultados.isCorrecto()) {
                                    // "old_token" marks an expired session: the stored user is
                                    // deleted locally and the login screen opens with
                                    // PARAM_SESSION_CADUCADA set, and the listener is never
                                    // called.
                                    if (resultados.getMensaje().equalsIgnoreCase("old_token")) {
                                        Intent intent = new Intent(m_activity, PantallaLogin.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("PARAM_SESSION_CADUCADA", true);
                                        intent.putExtras(bundle);

                                        // Eliminamos el usuario de la tabla para borrar la
                                        // sesion.
                                        UsuariosDBAdapter uDbHelper = new UsuariosDBAdapter(m_activity
                                                .getApplicationContext());
                                        uDbHelper.open();
                                        Cursor cur = uDbHelper.fetchAll();
                                        // Only the first row of the users table is removed; an
                                        // empty table leaves nothing to delete.
                                        if (cur.moveToFirst()) {
                                            int columnIndex = cur.getColumnIndexOrThrow("_id");
                                            String id = cur.getString(columnIndex);
                                            uDbHelper.eliminar(Integer.parseInt(id));

                                        }
                                        // Cerramos el cursor y la
                                        // base de datos.
                                        uDbHelper.close();
                                        cur.close();
                                        // The calling activity finishes after starting login, so
                                        // the screen that used the expired session is not left
                                        // behind it.
                                        m_activity.startActivity(intent);
                                        m_activity.finish();

                                    } else {
                                        // Other failures show the message in an alert and call the
                                        // listener once it is dismissed, so callers react after
                                        // the user has read the error.
                                        FragmentManager fm = m_activity.getSupportFragmentManager();
                                        TrivialAlertDialog dialog = TrivialAlertDialog.newInstance(
                                                1,
                                                Utilidades.obtenerCadenaRecurso(resultados.getMensaje(),
                                                        m_activity));
                                        dialog.setOnAlertListener(new OnAlertListener() {
                                            @Override
                                            public void onAlert() {
                                                listener.onRepuestaServidor(resultados);
                                            }
                                        });
                                        dialog.show(fm, "error");
                                    }

                                } else {
                                    // Evaluates as "new_token" OR (a non-blank new token), because
                                    // && binds tighter than ||. The new token is preferred; when
                                    // only the message says "new_token", the bean's current token
                                    // is saved if it is non-blank.
                                    if (resultados.getMensaje().equalsIgnoreCase("new_token")
                                            || resultados.getBean().getNewToken() != null
                                            && resultados.getBean().getNewToken().trim().length() > 0) {
                                        BaseBean bean = resultados.getBean();
                                        SharedPreferences.Editor editor = m_activity.getApplicationContext()
                                                .getSharedPreferences("triviados", Context.MODE_PRIVATE)
                                                .edit();
                                        if (bean.getNewToken() != null
                                                && bean.getNewToken().trim().length() > 0) {
                                            editor.putString("token", bean.getNewToken());
                                            // Cleared once stored, so the bean passed to the
                                            // listener has an empty new token.
                                            bean.setNewToken("");
                                        } else if (bean.getToken().trim().length() > 0) {
                                            editor.putString("token", bean.getToken());
                                        }
                                        // commit writes synchronously, so the token is saved
                                        // before the listener runs.
                                        editor.commit();
                                    }

                                    listener.onRepuestaServidor(resultados);
                                }

                            }
                        } catch (Exception e) {
                            // Any exception while decrypting or handling the reply becomes a
                            // failed result with the generic no-data message, delivered directly
                            // without an alert.
                            final RespuestaServidor resultados = new RespuestaServidor(null);
                            resultados.setCorrecto(false);
                            resultados.setMensaje(m_activity.getString(R.string.error_sin_datos));
                            listener.onRepuestaServidor(resultados);
                        }
                    }

                    @Override
                    public void onRetry(int retryNo) {
                        // called when request is retried

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        // called when the request fails

                        final RespuestaServidor resultados = new RespuestaServidor(null);

                        // Acciones para las que el fallo no se
                        // muestra como error
                        if (beanPeticion.getAccion().contains("datos_principal")
                                || beanPeticion.getAccion().contains("toma_jugada")
                                || beanPeticion.getAccion().contains(
                                "obtener_estadis_totales")

                                || beanPeticion.getAccion().contains(
                                "obtener_estadis_top_10_amigos")
                                || beanPeticion.getAccion().contains(
                                "obtener_estadis_top_10_semanal")
                                || beanPeticion.getAccion().contains(
                                "obtener_estadis_top_10_diario")
                                || beanPeticion.getAccion().contains(
                                "obtener_estadis_top_10_porcentaje")
                                || beanPeticion.getAccion().contains(
                                "obtener_estadis_top_10")

                                || beanPeticion.getAccion().contains(
                                "toma_respuestas_reto")
                                || beanPeticion.getAccion().contains(
                                "mandar_ronda_final")) {

                            // For the same actions that accept an empty body, a network failure is
                            // reported as success with no message and no alert.
                            resultados.setCorrecto(true);
                            resultados.setMensaje("");
                            listener.onRepuestaServidor(resultados);
                        } else {
                            // Every other failure shows the no-data alert and reaches the listener
                            // only after it is dismissed.
                            resultados.setCorrecto(false);
                            resultados.setMensaje(m_activity.getString(R.string.error_sin_datos));

                            FragmentManager fm = m_activity.getSupportFragmentManager();
                            TrivialAlertDialog dialog = TrivialAlertDialog.newInstance(1,
                                    m_activity.getString(R.string.error_sin_datos));
                            dialog.setOnAlertListener(new OnAlertListener() {
                                @Override
                                public void onAlert() {
                                    listener.onRepuestaServidor(resultados);
                                }
                            });
                            dialog.show(fm, "error");
                        }
                    }

                });
    }

    /**
     * Must be called before hacerPeticionServidor, since each callback reads the field at the
     * moment it fires.
     */
    public void setListener(OnRespuestaServidorListener listener) {
        this.listener = listener;
    }

    /**
     * Empty implementation; nothing in this class calls it.
     */
    @Override
    public void onRepuestaServidor(RespuestaServidor resultados) {

    }

}
