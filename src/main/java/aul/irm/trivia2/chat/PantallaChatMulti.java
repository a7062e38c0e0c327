/*
 * Shows the chat of one multiplayer game and keeps it current by polling the server. onCreate
 * reads the player id, game id and return target from the intent extras, fills the chat bean and
 * installs an empty adapter. onResume then starts a runnable that reschedules itself on the
 * handler every five seconds and asks the server for the game's comments. Each poll response is
 * merged into the adapter by chat id, so comments already shown are not added again. Sending
 * reuses the same bean to post the typed text and appends it locally once the server accepts it,
 * and pausing, destroying or going back cancels the pending poll.
 */
package aul.irm.trivia2.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import aul.irm.trivia2.PantallaPrincipal;
import aul.irm.trivia2.PantallaTablero;
import aul.irm.trivia2.R;
import aul.irm.trivia2.beans.servidor.RespuestaServidor;
import aul.irm.trivia2.dialogos.TrivialAlertDialog;
import aul.irm.trivia2.dialogos.TrivialProgressDialog;
import aul.irm.trivia2.server.HacerPeticion;
import aul.irm.trivia2.server.OnRespuestaServidorListener;
import aul.irm.trivia2.utils.FicheroChatMulti;
import aul.irm.trivia2.utils.Utilidades;

import java.util.List;

public class PantallaChatMulti extends FragmentActivity {

    private ChatArrayAdapterMulti adapter;
    private ListView lista_chat;
    private EditText editText1;
    /**
     * Delay in milliseconds between two polls, passed to postDelayed.
     */
    public static final int TIEMPO_REFRESCO_CHAT = 5000;
    /**
     * One bean serves both requests: it carries the game and user ids to the server, receives the
     * comment list on each poll and holds the text being sent.
     */
    private ComentarioChatMulti chat;
    private String idJugador1;
    private int idPartida;
    private TrivialProgressDialog mTrivialProgressDialog;
    /**
     * Extra PANT_PRINCIPAL; 1 makes back navigation open PantallaPrincipal, any other value
     * PantallaTablero.
     */
    private int principal = 0;
    /**
     * True while the list shows its last row; polled comments only move the list to the end in
     * that case, so reading older messages is not interrupted.
     */
    private boolean scrollFinal = true;

    /**
     * Created with the activity on the main thread, so posted runs of the poll execute on that
     * thread.
     */
    Handler handler = new Handler();

    Runnable runnable = new Runnable() {
        public void run() {
            refrescarChatCadaTiempo();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.chat_activity_discuss);

        final ImageView btnVolver = (ImageView) findViewById(R.id.btn_menu_prin_volver);
        btnVolver.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });

        editText1 = (EditText) findViewById(R.id.texto_chat);
        editText1.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter sends, so one press does not send twice;
                // returning true consumes the key so no line break is typed.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    guardarTextoEnServidor(editText1.getText().toString().trim());
                    editText1.setText("");
                    return true;
                }
                return false;
            }
        });

        final Button sendButton = (Button) findViewById(R.id.enviar);
        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EditText textoChat = (EditText) findViewById(R.id.texto_chat);
                // Reads through editText1 and clears through a second lookup of the same view id,
                // so both touch the same field.
                guardarTextoEnServidor(editText1.getText().toString().trim());
                textoChat.setText("");
            }
        });

        // The launching intent must carry extras; without them getExtras returns null and this
        // line throws.
        idJugador1 = getIntent().getExtras().getString("ID_JUGADOR");
        idPartida = getIntent().getExtras().getInt("ID_PARTIDA");
        principal = getIntent().getExtras().getInt("PANT_PRINCIPAL");

        chat = new ComentarioChatMulti(this);
        chat.setIdPartida(idPartida);
        chat.setIdUsuario(idJugador1);

        // Stays up until the first poll answer arrives, whose listener dismisses it.
        mTrivialProgressDialog = TrivialProgressDialog.newInstance(getString(R.string.buscando___));
        FragmentManager fragmentManager = getSupportFragmentManager();
        mTrivialProgressDialog.show(fragmentManager, getString(R.string.buscando));

        lista_chat = (ListView) findViewById(R.id.listView1);
        lista_chat.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ListView lw = (ListView) v;

                // At the bottom when the last visible position is the final index, e.g. 20 rows
                // with last visible 19 gives 19 + 1 = 20. Returning false leaves the touch to the
                // ListView so it still scrolls.
                if (((lw.getLastVisiblePosition() + 1) == lista_chat.getCount()))
                    scrollFinal = true;
                else
                    scrollFinal = false;
                return false;
            }
        });


        buscarChatEnServidor();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The poll runs while the screen is in front: it starts here, also after a pause, which
        // stops it.
        runnable.run();
    }

    /**
     * Each call starts with a new empty adapter. The first poll is run by onResume, at once
     * instead of after the delay.
     */
    private void buscarChatEnServidor() {
        adapter = new ChatArrayAdapterMulti(getApplicationContext(), R.layout.chat_listitem_discuss);
        lista_chat.setAdapter(adapter);
    }

    private void refrescarChatCadaTiempo() {
        // Scheduling the next run before the request keeps polling alive even when the request
        // throws, since that exception is swallowed below.
        handler.postDelayed(runnable, TIEMPO_REFRESCO_CHAT);
        try {
            HacerPeticion h = new HacerPeticion();
            h.setListener(new OnRespuestaServidorListener() {
                public void onRepuestaServidor(RespuestaServidor respuesta) {
                    // Merges first, then dismisses the dialog; after the first dismissal the field
                    // is null, so later answers only merge.
                    ponerDialogo();
                    if (mTrivialProgressDialog != null && mTrivialProgressDialog.isVisible()) {
                        mTrivialProgressDialog.dismissAllowingStateLoss();
                        mTrivialProgressDialog = null;
                    }
                }
            });
            chat.clear();
            h.hacerPeticionServidor("mostrar_chat_multi", chat, this);
        } catch (Exception e) {
        }
    }

    private void ponerDialogo() {

        // Nothing happens when the bean or its list is missing or the list is empty.
        if (chat != null && chat.getListaComentariosMulti() != null && chat.getListaComentariosMulti().size() > 0) {
            List<ComentarioChatMulti> lista = chat.getListaComentariosMulti();

            // Walks the response from last to first, comparing each comment's idChat with every
            // adapter row and appending unmatched ones in that order. E.g. response [A, B, C] with
            // B already shown appends C, then A.
            for (int i = lista.size() - 1; i >= 0; i--) {
                ComentarioChatMulti comentario = lista.get(i);
                boolean encontrado = false;
                for (int j = 0; j < adapter.getCount(); j++) {
                    // An exception while reading or comparing a row, such as a null id, is ignored
                    // and counts as no match.
                    try {
                        ComentarioChatMulti comentarioItem = adapter.getItem(j);
                        if (comentarioItem.getIdChat().equals(comentario.getIdChat())) {
                            encontrado = true;
                            break;
                        }
                    } catch (Exception e) {
                    }
                }
                if (!encontrado) {
                    try {
                        // If storing the date fails, an error dialog appears but the comment is
                        // still added below.
                        FicheroChatMulti.insertarFechaChat(idPartida, lista.get(i).getFecha(), this);
                    } catch (Exception e) {
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        TrivialAlertDialog.newInstance(Integer.valueOf(1), e.getMessage()).show(fragmentManager, "error");
                    }
                    adapter.add(lista.get(i));
                }
            }
            // Moves to the end only if the user was at the bottom at the last touch, or has not
            // touched the list yet.
            if (scrollFinal)
                lista_chat.setSelection(lista_chat.getCount());
        }

    }


    private void guardarTextoEnServidor(final String texto) {
        // Blank text is ignored. Both callers trim first, so the limit counts the trimmed text:
        // 101 characters shows the too-long alert and nothing is sent.
        if (texto != null && texto.trim().length() > 0) {
            if (texto.length() > 100){
                FragmentManager fragmentManager = getSupportFragmentManager();
                TrivialAlertDialog.newInstance(Integer.valueOf(1), getString(R.string.chat_texto_largo)).show(fragmentManager, "error");
            }
            else {
                try {
                    HacerPeticion h = new HacerPeticion();
                    // The server gets the JSON-escaped text, while the row added locally uses the
                    // text as typed.
                    chat.setTexto(Utilidades.escaparDatoJSON(texto));
                    h.hacerPeticionServidor("guardar_chat_multi", chat, this);
                    h.setListener(new OnRespuestaServidorListener() {
                        public void onRepuestaServidor(
                                RespuestaServidor respuesta) {
                            // Only an answer marked correct adds the row, with
                            // respuesta.getMensaje() as the third constructor argument; the list
                            // then jumps to the end regardless of scrollFinal.
                            if (respuesta != null && respuesta.isCorrecto()) {
                                adapter.add(new ComentarioChatMulti(false, texto, respuesta.getMensaje(), chat.getJugador()));
                                lista_chat.setSelection(lista_chat.getCount());
                            }
                        }
                    });
                } catch (Exception e) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    TrivialAlertDialog.newInstance(Integer.valueOf(1), e.getMessage()).show(fragmentManager, "error");
                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Cancels the pending poll, then opens the screen chosen by principal with the player and
        // game ids and finishes this one.
        super.onBackPressed();
        if (handler != null && runnable != null)
            handler.removeCallbacks(runnable);

        Intent intent;
        if (principal == 1)
            intent = new Intent(this, PantallaPrincipal.class);
        else
            intent = new Intent(this, PantallaTablero.class);

        intent.putExtra("ID_JUGADOR", idJugador1);
        intent.putExtra("ID_PARTIDA", idPartida);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null && runnable != null)
            handler.removeCallbacks(runnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling again on destruction keeps any queued run from reaching a destroyed activity.
        if (handler != null && runnable != null)
            handler.removeCallbacks(runnable);
    }
}
