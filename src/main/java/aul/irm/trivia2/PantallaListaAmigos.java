/*
 * Lists the current player's friends and enemies fetched from the server, and lets the player
 * start a game with a friend, remove an entry, open statistics or open a chat. onCreate reads the
 * player id and the "amigo_enemigo" mode, then calls buscarAmigosEnemigos. That method shows a
 * progress dialog and sends "listar_amigos_enemigos"; the response callback draws both lists with
 * ponerListaAmigosEnemigos, which closes the dialog. The shared mUsuario holds the found lists and
 * carries the request data for the list and create-game calls. In "buscar_multijugador" mode,
 * tapping a friend adds them to the multiplayer opponent list instead of offering a new game.
 */
package aul.irm.trivia2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import aul.irm.trivia2.beans.Usuario;
import aul.irm.trivia2.beans.servidor.RespuestaServidor;
import aul.irm.trivia2.chat.PantallaChat;
import aul.irm.trivia2.dialogos.OnAlertListener;
import aul.irm.trivia2.dialogos.OnConfirmarListener;
import aul.irm.trivia2.dialogos.TrivialAlertDialog;
import aul.irm.trivia2.dialogos.TrivialConfirmDialog;
import aul.irm.trivia2.dialogos.TrivialProgressDialog;
import aul.irm.trivia2.multiplayer.PantallaNuevaPartidaMultiplayer;
import aul.irm.trivia2.server.HacerPeticion;
import aul.irm.trivia2.server.OnRespuestaServidorListener;
import aul.irm.trivia2.utils.FicheroMultijugador;
import aul.irm.trivia2.utils.Utilidades;

import java.util.ArrayList;
import java.util.List;

/**
 * Pantalla donde se muestran los amigos y enemigos del jugador actual.
 * 
 * 
 */
public class PantallaListaAmigos extends FragmentActivity {

	/**
	 * Player id taken from the intent and passed on to every screen opened from here.
	 */
	private String mIdUsuario;
	/**
	 * Screen mode, also forwarded to the statistics screen; it is never null after onCreate.
	 */
	private String tipo;
	/**
	 * Request object for the list and create-game calls; its found lists are read after the list
	 * response.
	 */
	private Usuario mUsuario;
	/**
	 * Replaced on each search or game creation; closed by ponerListaAmigosEnemigos, the
	 * create-game callback or the error paths.
	 */
	private TrivialProgressDialog mTrivialProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pantalla_lista_amigos);

		Bundle b = getIntent().getExtras();
		mIdUsuario = b.getString("ID_JUGADOR");
		tipo = b.getString("amigo_enemigo");
		// A missing extra becomes "" so the value forwarded at the statistics button is not null.
		if (tipo == null) {
			tipo = "";
		}

		// Multiplayer picking shows only friends and hides the enemy header and the add-new
		// section.
		if ("buscar_multijugador".equals(tipo)) {
			((LinearLayout) findViewById(R.id.enemigos_cab)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.layout_amigo_nuevo)).setVisibility(View.GONE);
		}

		mUsuario = new Usuario(this);
		mUsuario.setIdUsuario(mIdUsuario);
		// The search starts before the buttons are wired.
		buscarAmigosEnemigos();
		gestionarBotones();

	}

	private void gestionarBotones() {

		((ImageView) findViewById(R.id.btn_menu_prin_volver)).setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				onBackPressed();
			}
		});

		((LinearLayout) findViewById(R.id.amigo_nuevo)).setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Removing the listener stops a second tap from opening another search screen.
				v.setOnClickListener(null);
				// This screen finishes first, so going back from the search screen does not return
				// to this list.
				PantallaListaAmigos.this.finish();
				Intent intent = new Intent(PantallaListaAmigos.this, PantallaBuscarAmigo.class);
				intent.putExtra("ID_JUGADOR", mIdUsuario);
				intent.putExtra("amigo_enemigo", "amigo");
				startActivity(intent);

			}
		});
		
		((LinearLayout) findViewById(R.id.enemigo_nuevo)).setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				v.setOnClickListener(null);
				PantallaListaAmigos.this.finish();
				Intent intent = new Intent(PantallaListaAmigos.this, PantallaBuscarAmigo.class);
				intent.putExtra("ID_JUGADOR", mIdUsuario);
				intent.putExtra("amigo_enemigo", "enemigo");
				startActivity(intent);
			}
		});
	}

	/**
	 * Función que busca los amigos y enemigos del jugador actual y que luego
	 * los muestra en la pantalla.
	 */
	private void buscarAmigosEnemigos() {

		// The dialog is shown before the request and is closed in ponerListaAmigosEnemigos or in
		// the catch below.
		mTrivialProgressDialog = TrivialProgressDialog.newInstance(getString(R.string.buscando___));
		try {
			FragmentManager fragmentManager = getSupportFragmentManager();
			mTrivialProgressDialog.show(fragmentManager, getString(R.string.buscando));

			HacerPeticion listarAmigos = new HacerPeticion();
			listarAmigos.setListener(new OnRespuestaServidorListener() {

				// The response itself is not inspected; both lists are redrawn from mUsuario
				// whatever the outcome.
				public void onRepuestaServidor(RespuestaServidor respuesta) {
					ponerListaAmigosEnemigos("amigo");
					ponerListaAmigosEnemigos("enemigo");
				}
			});

			// Previous results are emptied first, so a refresh after a removal starts from empty
			// lists; the null checks cover lists that were never created.
			if (mUsuario.getListaAmigosEncontrados() != null) {
				mUsuario.getListaAmigosEncontrados().clear();
			}
			if (mUsuario.getListaEnemigosEncontrados() != null) {
				mUsuario.getListaEnemigosEncontrados().clear();
			}
			listarAmigos.hacerPeticionServidor("listar_amigos_enemigos", mUsuario, this);
		} catch (Exception e) {
			mTrivialProgressDialog.dismissAllowingStateLoss();
			FragmentManager fragmentManager = getSupportFragmentManager();
			TrivialAlertDialog.newInstance(1, e.getMessage()).show(fragmentManager, "error");
		}
	}

	/**
	 * Función que se encarga de montar la lista de amigos o enemigos.
	 * 
	 * @param tipoLista El tipo de lista que se quiere montar.
	 */
	private void ponerListaAmigosEnemigos(String tipoLista) {
		LinearLayout lista;
		List<Usuario> listaUsuarios;
		// Any value other than "amigo" selects the enemy list and container.
		if ("amigo".equals(tipoLista)) {
			lista = (LinearLayout) findViewById(R.id.lista_amigos);
			listaUsuarios = mUsuario.getListaAmigosEncontrados();
		} else {
			lista = (LinearLayout) findViewById(R.id.lista_enemigos);
			listaUsuarios = mUsuario.getListaEnemigosEncontrados();
		}
		
		if (lista != null) {
			// Clearing the container stops a repeated call, such as the refresh after a removal,
			// from adding rows twice.
			lista.removeAllViews();
		}

		if (listaUsuarios != null) {
			for (final Usuario usu : listaUsuarios) {
				// Inflated with lista as parent for layout params but not attached; the row is
				// added at the end of the loop.
				View opo = getLayoutInflater().inflate(R.layout.seccion_nombre, lista, false);
				// The row tag holds the user's id, which is read back when the row is tapped.
				opo.setTag(usu.getIdUsuario());

				TextView nombre = (TextView) opo.findViewById(R.id.usuario);
				nombre.setText(usu.getNombre());

				// Only friend rows respond to a tap; enemy rows get just the delete, statistics
				// and chat buttons.
				if ("amigo".equals(tipoLista)) {
					opo.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							// A null name becomes the string "null" through String.valueOf instead
							// of throwing.
							if (Utilidades.demasiadasPartidasMismo(String.valueOf(usu.getNombre()), PantallaListaAmigos.this)) {
								FragmentManager fragmentManager = getSupportFragmentManager();
								TrivialAlertDialog.newInstance(1, getString(R.string.partidas_mismo))
										.show(fragmentManager, "error");
							} else {
								// In multiplayer mode the friend is added to the opponent list;
								// otherwise a new two-player game is offered with the id from the
								// row tag.
								if ("buscar_multijugador".equals(tipo)) {
									pedirConfirmacionAniadirMultijugador(usu);
								} else {
									pedirConfirmacionNuevaPartida(String.valueOf(v.getTag()));
								}
							}
						}
					});

					ImageView eliminar = (ImageView) opo.findViewById(R.id.borrar_usuario);
					// Multiplayer mode hides the delete button and its parent container.
					if ("buscar_multijugador".equals(tipo)) {
						eliminar.setVisibility(View.GONE);
						((View) eliminar.getParent()).setVisibility(View.GONE);
					} else {
						eliminar.setTag(usu.getIdUsuario());
						eliminar.setOnClickListener(new OnClickListener() {

							public void onClick(View v) {
								// Fresh request object that carries the current player as
								// idUsuario and the chosen entry as idJugador2.
								Usuario usuario = new Usuario();
								usuario.setIdUsuario(mIdUsuario);
								usuario.setIdJugador2(String.valueOf(v.getTag()));
								// Passing "amigo" selects dialog 7 and the "eliminar_amigo"
								// request.
								pedirConfirmacionEliminarAmigoEnemigo(usuario, "amigo");
							}
						});
					}
				} else {
					ImageView eliminar = (ImageView) opo.findViewById(R.id.borrar_usuario);
					if ("buscar_multijugador".equals(tipo)) {
						eliminar.setVisibility(View.GONE);
						((View) eliminar.getParent()).setVisibility(View.GONE);
					} else {
						eliminar.setTag(usu.getIdUsuario());
						eliminar.setOnClickListener(new OnClickListener() {

							public void onClick(View v) {
								Usuario usuario = new Usuario();
								usuario.setIdUsuario(mIdUsuario);
								usuario.setIdJugador2(String.valueOf(v.getTag()));
								// Passing "enemigo" selects dialog 8 and the "eliminar_enemigo"
								// request.
								pedirConfirmacionEliminarAmigoEnemigo(usuario, "enemigo");
							}
						});
					}
				}

				ImageView estadis = (ImageView) opo.findViewById(R.id.bt_estadis);
				estadis.setTag(usu.getIdUsuario());
				estadis.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						Intent intent = new Intent(PantallaListaAmigos.this, PantallaEstadis.class);
						intent.putExtra("amigo_enemigo", tipo);
						// Tells the statistics screen it was opened from this list, alongside both
						// player ids.
						intent.putExtra("PANTALLA_ESTADIS_VOLVER", "PANTALLA_LISTA_AMIG_ENE");
						intent.putExtra("ID_JUGADOR", mIdUsuario);
						intent.putExtra("ID_JUGADOR_2",  String.valueOf(v.getTag()));
						startActivity(intent);
					}
				});
				
				ImageView chat = (ImageView) opo.findViewById(R.id.bt_chat);
				chat.setTag(usu.getIdUsuario());
				chat.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						Intent intent = new Intent(PantallaListaAmigos.this, PantallaChat.class);
						intent.putExtra("ID_JUGADOR", mIdUsuario);
						intent.putExtra("ID_JUGADOR_2", String.valueOf(v.getTag()));
						// Both values are sent as ints, not strings.
						intent.putExtra("ID_PARTIDA", 0);
						intent.putExtra("PANT_PRINCIPAL", 2);
						PantallaListaAmigos.this.startActivity(intent);
					}
				});

				// Hides the separator on the row equal to the last list element. With an empty
				// list the loop does not run, so get(size - 1) is never reached.
				if (usu.equals(listaUsuarios.get(listaUsuarios.size() - 1))) {
					ImageView separador = (ImageView) opo.findViewById(R.id.separador_amigos);
					separador.setVisibility(View.GONE);
				}

				lista.addView(opo);	
			}
		}
		// Runs even when the list is null, so an empty response still closes the dialog. Each
		// response reaches this line twice, once per list.
		mTrivialProgressDialog.dismissAllowingStateLoss();
	}

	/**
	 * Modal que aparece al seleccionar una nueva partida.
	 */
	private void pedirConfirmacionNuevaPartida(final String jugador2) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		TrivialConfirmDialog confirmar = TrivialConfirmDialog.newInstance(9,
				getString(R.string.nueva_partida_con_usuario), "");
		confirmar.setOnConfirmarListener(new OnConfirmarListener() {

			public void onRechazado() {}

			public void onConfirmado() {
				try {
					// A new progress dialog replaces the field, so the callback below closes this
					// one.
					mTrivialProgressDialog = TrivialProgressDialog.newInstance(getString(R.string.buscando___));
					FragmentManager fragmentManager = getSupportFragmentManager();
					mTrivialProgressDialog.show(fragmentManager, getString(R.string.buscando));

					HacerPeticion crearPartida = new HacerPeticion();
					crearPartida.setListener(new OnRespuestaServidorListener() {

						public void onRepuestaServidor(RespuestaServidor respuesta) {
							// On failure only the progress dialog is closed and no alert is shown.
							if (respuesta.isCorrecto()) {
								FragmentManager fragmentManager = getSupportFragmentManager();
								TrivialAlertDialog alerta = TrivialAlertDialog.newInstance(3,
										getString(R.string.creado_partida));
								alerta.setOnAlertListener(new OnAlertListener() {

									public void onAlert() {
										// Confirming the success alert opens PantallaPrincipal and
										// finishes this screen.
										startActivity(new Intent(PantallaListaAmigos.this, PantallaPrincipal.class));
										PantallaListaAmigos.this.finish();
									}
								});
								alerta.show(fragmentManager, "error");
							}
							mTrivialProgressDialog.dismissAllowingStateLoss();
						}
					});

					mUsuario.setIdJugador2(jugador2);
					// Language and game mode come from the "triviados" preferences and default to
					// "".
					mUsuario.setIdioma(getSharedPreferences("triviados", Context.MODE_PRIVATE).getString("IDIOMA", ""));
					String modoPartida = getSharedPreferences("triviados", Context.MODE_PRIVATE).getString("modo_partida", "");
					mUsuario.setModoJuego(modoPartida);
					ArrayList<String> jugadores = new ArrayList<String>();
					// The opponent is added first, then the current player.
					jugadores.add(jugador2);
					jugadores.add(mIdUsuario);
					mUsuario.setJugadores(jugadores);
					// The mode picks the request: "2" sends "crear_partida_3r", "3" sends
					// "crear_partida_duelo_preg", and anything else, including the "" default,
					// sends "partida_usuario".
					if (modoPartida.equals("2")) {
						crearPartida.hacerPeticionServidor("crear_partida_3r", mUsuario, PantallaListaAmigos.this);
					} else if (modoPartida.equals("3")) {
						crearPartida.hacerPeticionServidor("crear_partida_duelo_preg", mUsuario, PantallaListaAmigos.this);
					} else {
						crearPartida.hacerPeticionServidor("partida_usuario", mUsuario, PantallaListaAmigos.this);
					}
				} catch (Exception e) {
					mTrivialProgressDialog.dismissAllowingStateLoss();
					FragmentManager fragmentManager = getSupportFragmentManager();
					TrivialAlertDialog.newInstance(1, e.getMessage()).show(fragmentManager, "error");
				}
			}
		});
		confirmar.show(fragmentManager, "confirmar");
	}

	/**
	 * Función que se activa cuando se quiere eliminar un amigo o enemigo de la
	 * lista.
	 * 
	 * @param usuario El jugador actual.
	 * @param tipo El tipo que se quiere eliminar (amigo o enemigo).
	 */
	private void pedirConfirmacionEliminarAmigoEnemigo(final Usuario usuario, final String tipo) {

		FragmentManager fragmentManager = getSupportFragmentManager();
		TrivialConfirmDialog confirmar;
		// A type other than "amigo" uses dialog 8 and the enemy message.
		if ("amigo".equals(tipo)) {
			confirmar = TrivialConfirmDialog.newInstance(7,
					getString(R.string.desea_eliminar_amigo), "");
		} else {
			confirmar = TrivialConfirmDialog.newInstance(8,
					getString(R.string.desea_eliminar_enemigo), "");
		}
		confirmar.setOnConfirmarListener(new OnConfirmarListener() {

			public void onRechazado() {}

			public void onConfirmado() {
				try {
					// No progress dialog is shown here; a successful removal reruns the whole
					// search, which shows one and redraws both lists.
					HacerPeticion eliminarAmigo = new HacerPeticion();

					eliminarAmigo.setListener(new OnRespuestaServidorListener() {

						public void onRepuestaServidor(RespuestaServidor respuesta) {
							if (respuesta.isCorrecto()) {
								buscarAmigosEnemigos();
							}
						}
					});
					if ("amigo".equals(tipo)) {
						eliminarAmigo.hacerPeticionServidor("eliminar_amigo", usuario, PantallaListaAmigos.this);
					} else {
						eliminarAmigo.hacerPeticionServidor("eliminar_enemigo", usuario, PantallaListaAmigos.this);
					}
				} catch (Exception e) {
					FragmentManager fragmentManager = getSupportFragmentManager();
					TrivialAlertDialog.newInstance(1, e.getMessage()).show(fragmentManager, "error");
				}
			}
		});
		confirmar.show(fragmentManager, "confirmar");
	}

	/**
	 * Modal que aparece para preguntar si queremos añadir el jugador
	 * seleccionado al listado de contrincantes multijugador.
	 * 
	 * @param usu El amigo que se quiere añadir.
	 */
	private void pedirConfirmacionAniadirMultijugador(final Usuario usu) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		TrivialConfirmDialog confirmar = TrivialConfirmDialog.newInstance(16,
				getString(R.string.aniadir_juga_multi), "");
		confirmar.setOnConfirmarListener(new OnConfirmarListener() {

			public void onRechazado() {}

			public void onConfirmado() {
				try {
					// Exceptions from the insert are ignored, so the screen goes back whether or
					// not it succeeded.
					FicheroMultijugador.insertar(usu.getIdUsuario(), usu.getNombre(), PantallaListaAmigos.this);
				} catch (Exception e) {}
				// In this mode going back leads to PantallaNuevaPartidaMultiplayer.
				onBackPressed();
			}
		});
		confirmar.show(fragmentManager, "confirmar");
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent;
		// Multiplayer picking returns to the multiplayer setup; every other mode returns to
		// PantallaBuscarOpo.
		if ("buscar_multijugador".equals(tipo)) {
			intent = new Intent(this, PantallaNuevaPartidaMultiplayer.class);
		} else {
			intent = new Intent(this, PantallaBuscarOpo.class);
		}
		intent.putExtra("ID_JUGADOR", mIdUsuario);
		startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // Unbinds the drawables under the layout root, then asks the VM to collect garbage.
	    Utilidades.unbindDrawables(findViewById(R.id.pantalla_lista_amigos));
	    System.gc();
	}
}
