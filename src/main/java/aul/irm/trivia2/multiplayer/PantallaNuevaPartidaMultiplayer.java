/*
 * Lets the player assemble a multiplayer game from a locally stored list of opponents and send it
 * to the server. The list is read from FicheroMultijugador on every onResume and rebuilt as rows.
 * Each row carries the player id as a tag, so its delete button can remove that entry and redraw
 * the list. The add buttons leave this screen for the search or friends screens, passing the user
 * id and the "buscar_multijugador" mode. Creating the game needs 2 to 5 players and a
 * confirmation, then a HacerPeticion call whose successful reply clears the stored list and
 * returns to the main screen.
 */
package aul.irm.trivia2.multiplayer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import aul.irm.trivia2.PantallaBuscarAmigo;
import aul.irm.trivia2.PantallaListaAmigos;
import aul.irm.trivia2.PantallaNuevaPartida;
import aul.irm.trivia2.PantallaPrincipal;
import aul.irm.trivia2.R;
import aul.irm.trivia2.beans.PartidaMultijugador;
import aul.irm.trivia2.beans.juego.ParString;
import aul.irm.trivia2.beans.servidor.RespuestaServidor;
import aul.irm.trivia2.dialogos.OnAlertListener;
import aul.irm.trivia2.dialogos.OnConfirmarListener;
import aul.irm.trivia2.dialogos.TrivialAlertDialog;
import aul.irm.trivia2.dialogos.TrivialConfirmDialog;
import aul.irm.trivia2.dialogos.TrivialProgressDialog;
import aul.irm.trivia2.server.HacerPeticion;
import aul.irm.trivia2.server.OnRespuestaServidorListener;
import aul.irm.trivia2.utils.FicheroMultijugador;

import java.util.List;

public class PantallaNuevaPartidaMultiplayer extends FragmentActivity {

    /**
     * Players chosen so far, as pairs whose first value is the id and second the displayed name;
     * reloaded by ponerLista and sent whole when the game is created.
     */
    private List<ParString> listaJugadores;
    private String mIdUsuario;
    /**
     * Created when confirmation is asked and shown only once the player confirms; both the reply
     * listener and the error path dismiss it.
     */
    TrivialProgressDialog mTrivialProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pantalla_nueva_partida_multiplayer);

        // Requires the launching intent to carry extras with "ID_JUGADOR"; the id is forwarded to
        // every screen this one opens and to the request bean.
        mIdUsuario = getIntent().getExtras().getString("ID_JUGADOR");

        gestionarBotones();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate redraws the list each time the screen becomes
        // visible, so entries stored elsewhere show up.
        ponerLista();
    }

    private void gestionarBotones() {
        ImageView volver = (ImageView) findViewById(R.id.btn_menu_prin_volver);
        volver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        LinearLayout nuevoJugador = (LinearLayout) findViewById(R.id.nuevoJugador);
        nuevoJugador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dropping the listener first means a second tap before the activity closes cannot
                // start a second search screen.
                view.setOnClickListener(null);
                finish();
                Intent intent = new Intent(PantallaNuevaPartidaMultiplayer.this,
                        PantallaBuscarAmigo.class);
                intent.putExtra("ID_JUGADOR", mIdUsuario);
                intent.putExtra("amigo_enemigo", "buscar_multijugador");
                startActivity(intent);
            }
        });

        LinearLayout nuevoJugadorAmigo = (LinearLayout) findViewById(R.id.nuevoJugadorAmigo);
        nuevoJugadorAmigo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same single-tap guard as the search button, but this one opens the friends list
                // with the same extras.
                view.setOnClickListener(null);
                finish();
                Intent intent = new Intent(PantallaNuevaPartidaMultiplayer.this,
                        PantallaListaAmigos.class);
                intent.putExtra("ID_JUGADOR", mIdUsuario);
                intent.putExtra("amigo_enemigo", "buscar_multijugador");
                startActivity(intent);
            }
        });

        ImageView crearPartida = (ImageView) findViewById(R.id.bt_aceptar_multiju);
        crearPartida.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepts 2 to 5 players inclusive: with 1 or 6 entries the check fails and the
                // error alert is shown instead of the confirmation.
                if (listaJugadores.size() >= 2 && listaJugadores.size() < 6) {
                    pedirConfirmacionNuevaPartida();
                } else {
                    FragmentManager fm = getSupportFragmentManager();

                    TrivialAlertDialog dialog = TrivialAlertDialog.newInstance(1,
                            getString(R.string.error_multijugador_pocos_jugadores));
                    dialog.show(fm, "error");
                }
            }
        });
    }

    /**
     * Rebuilds the rows from scratch; existing children are removed first so repeated calls, such
     * as after a deletion, do not duplicate entries.
     */
    private void ponerLista() {
        try {
            listaJugadores = FicheroMultijugador.obtener(this);
        } catch (Exception e) {
        }


        LinearLayout listaAmigos = (LinearLayout) findViewById(R.id.lista_amigos);
        if (listaAmigos != null) {
            listaAmigos.removeAllViews();
        }
        for (ParString jugador : listaJugadores) {

            // Inflated with the container as parent but not attached, so the row gets the
            // container's layout params and addView below does the attaching.
            View vista = getLayoutInflater().inflate(R.layout.seccion_nombre, listaAmigos, false);
            vista.setTag(jugador.getValor1());

            TextView usuario = (TextView) vista.findViewById(R.id.usuario);
            usuario.setText(jugador.getValor2());

            ImageView borrarUsuario = (ImageView) vista.findViewById(R.id.borrar_usuario);
            // The delete button gets the id too, so its click handler can read which player to
            // remove from the clicked view itself.
            borrarUsuario.setTag(jugador.getValor1());

            borrarUsuario.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pedirConfirmacionEliminarJugador((String) v.getTag());
                }
            });
            ImageView mostrarEstadi = (ImageView) vista.findViewById(R.id.bt_estadis);
            // Both the statistics button and its parent view are hidden, leaving the row with only
            // the name and the delete button.
            mostrarEstadi.setVisibility(View.GONE);
            ((View) mostrarEstadi.getParent()).setVisibility(View.GONE);

            listaAmigos.addView(vista);
        }
    }

    private void pedirConfirmacionNuevaPartida() {
        // Created before the confirmation dialog so the onConfirmado handler and the reply
        // listener find it already set.
        mTrivialProgressDialog = TrivialProgressDialog.newInstance(getString(R.string.buscando___));

        FragmentManager fm = getSupportFragmentManager();
        TrivialConfirmDialog dialog = TrivialConfirmDialog.newInstance(
                9, getString(R.string.nueva_partida_con_usuario),
                "");
        dialog.setOnConfirmarListener(new OnConfirmarListener() {
            @Override
            public void onConfirmado() {
                try {
                    FragmentManager fm = getSupportFragmentManager();
                    mTrivialProgressDialog.show(fm,
                            getString(R.string.buscando));
                    HacerPeticion peticion;
                    peticion = new HacerPeticion();
                    peticion.setListener(new OnRespuestaServidorListener() {

                        @Override
                        public void onRepuestaServidor(RespuestaServidor resultados) {

                            if (resultados.isCorrecto()) {
                                // The stored player list is cleared only when the server reports
                                // success; the alert's handler then opens the main screen and
                                // finishes this one.
                                FicheroMultijugador.eliminar(PantallaNuevaPartidaMultiplayer.this);
                                FragmentManager fm = getSupportFragmentManager();

                                TrivialAlertDialog dialog = TrivialAlertDialog.newInstance(3,
                                        getString(R.string.creado_partida));
                                dialog.setOnAlertListener(new OnAlertListener() {
                                    @Override
                                    public void onAlert() {
                                        startActivity(new Intent(PantallaNuevaPartidaMultiplayer.this,
                                                PantallaPrincipal.class));
                                        finish();
                                    }
                                });
                                dialog.show(fm, "error");
                            }
                            // Runs for both outcomes, so the progress dialog closes whether or not
                            // the game was created.
                            mTrivialProgressDialog.dismissAllowingStateLoss();
                        }
                    });

                    PartidaMultijugador bean = new PartidaMultijugador();
                    bean.setIdUsuario(mIdUsuario);
                    // The language comes from the same "triviados" preferences where HacerPeticion
                    // reads the token; an unset value is sent as an empty string.
                    SharedPreferences preferences = getSharedPreferences("triviados", Context.MODE_PRIVATE);
                    String idioma = preferences.getString("IDIOMA", "");
                    bean.setIdioma(idioma);
                    bean.pasarListaJugadores(listaJugadores);
                    peticion.hacerPeticionServidor("partida_multijugador", bean,
                            PantallaNuevaPartidaMultiplayer.this);

                } catch (Exception e) {
                    mTrivialProgressDialog.dismissAllowingStateLoss();
                    FragmentManager fm = getSupportFragmentManager();
                    TrivialAlertDialog dialog = TrivialAlertDialog.newInstance(1, e.getMessage());
                    dialog.show(fm, "error");
                }
            }

            @Override
            public void onRechazado() {
            }
        });
        dialog.show(fm, "confirmar");
    }

    private void pedirConfirmacionEliminarJugador(final String id) {
        FragmentManager fm = getSupportFragmentManager();
        TrivialConfirmDialog dialog = TrivialConfirmDialog.newInstance(
                15, getString(R.string.eliminar_juga_multi),
                "");
        dialog.setOnConfirmarListener(new OnConfirmarListener() {
            @Override
            public void onConfirmado() {
                try {
                    // Removes the entry by the id taken from the row tag, then redraws from the
                    // file so the screen matches what is stored.
                    FicheroMultijugador.eliminarJugador(id, PantallaNuevaPartidaMultiplayer.this);
                    ponerLista();
                } catch (Exception e) {
                }
            }

            @Override
            public void onRechazado() {
            }
        });
        dialog.show(fm, "confirmar");
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes this activity; the new-game screen is then opened
        // again with the user id.
        super.onBackPressed();
        Intent intent = new Intent(this, PantallaNuevaPartida.class);
        intent.putExtra("ID_JUGADOR", mIdUsuario);
        startActivity(intent);
    }
}
