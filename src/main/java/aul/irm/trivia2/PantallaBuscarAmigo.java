/*
 * Lets the player search other players by name and act on a chosen result, with the action picked
 * by the "amigo_enemigo" extra stored in tipo. onCreate reads the player id, an optional preset
 * search text and tipo, creates the progress dialog and wires the buttons, starting a search at
 * once when preset text is present. A search fills a fresh Usuario in mUsuario and sends a server
 * request, and on reply ponerUsuariosLista draws one row per found user from mUsuario's list.
 * Tapping a row leads, through a confirm dialog, to starting a game, adding a friend or enemy, or
 * adding a multiplayer player, and the server requests among these reuse mUsuario as their body.
 * The back action also returns to a screen chosen by tipo.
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
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import aul.irm.trivia2.beans.Usuario;
import aul.irm.trivia2.beans.servidor.RespuestaServidor;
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

public class PantallaBuscarAmigo extends FragmentActivity {
	/**
	 * Selects both the search request and the row action; the values tested are "usuario",
	 * "buscar_multijugador", "amigo" and "enemigo".
	 */
	private String tipo;
	/**
	 * mIdUsuario is the current player's id, forwarded as ID_JUGADOR to each screen started from
	 * here.
	 */
	private String mIdUsuario, textoBusqueda;
	/**
	 * Created anew by each search and then reused by the add and new-game requests, so those only
	 * run after a search has produced rows.
	 */
	private Usuario mUsuario;
	/**
	 * Shared by the search, add and new-game flows, each showing it before its request and
	 * dismissing it on the reply.
	 */
	private TrivialProgressDialog mTrivialProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pantalla_buscar_amigos);
		// getExtras() is used without a null check, so the starting intent must carry extras.
		Bundle b = getIntent().getExtras();
		mIdUsuario = b.getString("ID_JUGADOR");
		textoBusqueda = b.getString("PANTALLA_BUSCAR_USU_VALOR");
		tipo = b.getString("amigo_enemigo");

		// ponemos ProgressDialog
		mTrivialProgressDialog = TrivialProgressDialog.newInstance(getString(R.string.buscando___));

		// The dialog must exist before this call, since preset search text shows it straight away.
		gestionarBotones();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Keeps the soft keyboard hidden each time the screen resumes.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	// pone los botones de la pantalla
	private void gestionarBotones() {
		// botón volver a la pantalla anterior
		ImageView btVolver = (ImageView) findViewById(R.id.btn_menu_prin_volver);
		btVolver.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// hacemos que se pueda pulsar en botón búsqueda usuario
		ImageView bt_buscar_usu = (ImageView) findViewById(R.id.bt_buscar_usu);
		hacerBotonOnClick(bt_buscar_usu, tipo);
		// lanzamos la búsqueda automática si viene con nombre de usuario
		if (textoBusqueda != null && !textoBusqueda.trim().equals("")) {
			EditText editBuscarUsu = (EditText) findViewById(R.id.editBuscarUsu);
			editBuscarUsu.setText(textoBusqueda);
			buscarUsuarios(editBuscarUsu, textoBusqueda);
		}
	}

	private void hacerBotonOnClick(ImageView bt_buscar_usu, final String tipo) {
		bt_buscar_usu.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The listener is removed on tap so repeated taps don't start overlapping
				// searches. It is set again for short input and once results are drawn.
				v.setOnClickListener(null);
				EditText editBuscarUsu = (EditText) findViewById(R.id.editBuscarUsu);
				String valueBusqueda = Utilidades.reemplazarAcentos(editBuscarUsu.getText().toString());

				// Length is checked after accents are replaced: "ab" gives 2, so an alert is shown
				// and the listener removed above is attached again, while "abc" gives 3 and goes
				// on to the search.
				if (valueBusqueda.length() < 3) {
					String mensajeError = getString(R.string.tiene_poner_nom_mas_largo);
					FragmentManager fm = getSupportFragmentManager();
					TrivialAlertDialog message = TrivialAlertDialog.newInstance(2, mensajeError);
					message.show(fm, "error");
					ImageView bt_buscar_usu = (ImageView) findViewById(R.id.bt_buscar_usu);
					hacerBotonOnClick(bt_buscar_usu, tipo);
				} else {
					buscarUsuarios(editBuscarUsu, valueBusqueda);
				}

			}
		});
	}

	private void buscarUsuarios(EditText editBuscarUsu, String valueBusqueda) {
		try {
			// ponemos ProgressDialog
			FragmentManager fm = getSupportFragmentManager();
			// Reuses the dialog instance created in onCreate unless pedirConfirmacionNuevaPartida
			// has replaced it.
			mTrivialProgressDialog.show(fm, getString(R.string.buscando));
			// A new Usuario per search drops earlier results and any ids set by earlier add or
			// game requests.
			mUsuario = new Usuario();
			mUsuario.setIdUsuario(mIdUsuario);
			// textoBusqueda keeps the typed value; only the request escapes it. It is passed back
			// through the stats screen, so returning from there repeats the search.
			textoBusqueda = valueBusqueda;
			mUsuario.setNombre(Utilidades.escaparDatoJSON(textoBusqueda));
			HacerPeticion hp = new HacerPeticion();

			// preparamos el listener
			OnRespuestaServidorListener listenerRespuesta = new OnRespuestaServidorListener() {
				@Override
				public void onRepuestaServidor(RespuestaServidor respuesta) {
					// The response object is not read; the found users are taken from mUsuario's
					// list, and tipo here is the field's value.
					ponerUsuariosLista(tipo);
				}
			};

			// enviamos la petición de búsqueda de amigo
			hp.setListener(listenerRespuesta);
			// Only "enemigo" searches for possible enemies; every other tipo, including "usuario"
			// and "buscar_multijugador", searches for possible friends.
			if ("enemigo".equals(tipo)) {
				hp.hacerPeticionServidor("buscar_posibles_enemigos", mUsuario, PantallaBuscarAmigo.this);
			} else {
				hp.hacerPeticionServidor("buscar_posibles_amigos", mUsuario, PantallaBuscarAmigo.this);
			}

		} catch (Exception e) {
			// If building or sending the request throws, the dialog is closed and the exception
			// message is shown in an alert.
			mTrivialProgressDialog.dismissAllowingStateLoss();
			FragmentManager fm = getSupportFragmentManager();
			TrivialAlertDialog.newInstance(1, e.getMessage()).show(fm, getString(R.string.error));
		}
	}

	// se encarga de pintar la lista de usuarios/amigos
	private void ponerUsuariosLista(final String tipo) {
		// A null list draws no rows, but the old rows are still cleared and the search button is
		// attached again below.
		List<Usuario> listaUsuEnc = mUsuario.getListaUsuariosEncontrados();

		// borramos lo que haya dentro
		LinearLayout lista = (LinearLayout) findViewById(R.id.lista_usuarios);
		if (lista != null) {
			lista.removeAllViews();
		}

		if (listaUsuEnc != null) {
			for (final Usuario usu : listaUsuEnc) {
				// Inflated without attaching so the row gets the list's layout params, and it is
				// added explicitly at the end of the loop.
				View fila = getLayoutInflater().inflate(R.layout.seccion_nombre, lista, false);
				// The tag carries the found user's id, read back by the row click as the other
				// player's id.
				fila.setTag(usu.getIdUsuario());
				// ponemos el nombre y el onClick
				TextView usuario = (TextView) fila.findViewById(R.id.usuario);
				usuario.setText(usu.getNombre());
				fila.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if ("usuario".equals(tipo)) { // si venimos de la búsqueda de usuario
							// The check goes by the found user's name; when it returns true an
							// alert is shown instead of the confirm dialog.
							if (Utilidades.demasiadasPartidasMismo(String.valueOf(usu.getNombre()), PantallaBuscarAmigo.this)) {
								FragmentManager fm = getSupportFragmentManager();
								String mensajeError = getString(R.string.partidas_mismo);
								TrivialAlertDialog.newInstance(1, mensajeError).show(fm, "error");
							} else {
								pedirConfirmacionNuevaPartida(String.valueOf(v.getTag()));
							}
						} else if ("buscar_multijugador".equals(tipo)) {// si venimos del multijugador
							pedirConfirmacionAniadirMultijugador(usu);
						} else { // si venimos de la pantalla de amigos
							// Here tipo "amigo" adds a friend, and any other value adds an enemy
							// (see pedirConfirmacionAniadirAmigoEnemigo).
							pedirConfirmacionAniadirAmigoEnemigo(String.valueOf(v.getTag()), tipo);
						}
					}

				});
				// borrar usuario
				((ImageView) fila.findViewById(R.id.borrar_usuario)).setVisibility(View.GONE);
				((View) fila.findViewById(R.id.borrar_usuario).getParent()).setVisibility(View.GONE);
				// botón de chat
				((ImageView) fila.findViewById(R.id.bt_chat)).setVisibility(View.GONE);
				((View) fila.findViewById(R.id.bt_chat).getParent()).setVisibility(View.GONE);
				// botón de estadísticas de usuario
				if ("enemigo".equals(tipo)) {
					// Enemy results get no stats button; for other tipos the button opens
					// PantallaEstadis with the same tipo, search text and player ids, so that
					// screen can come back here.
					ImageView bt_estadis = (ImageView) fila.findViewById(R.id.bt_estadis);
					bt_estadis.setVisibility(View.GONE);
					((View) bt_estadis.getParent()).setVisibility(View.GONE);
				} else {
					ImageView bt_estadis = (ImageView) fila.findViewById(R.id.bt_estadis);
					bt_estadis.setTag(usu.getIdUsuario());
					bt_estadis.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(PantallaBuscarAmigo.this, PantallaEstadis.class);
							intent.putExtra("PANTALLA_ESTADIS_VOLVER", "PANTALLA_BUSCAR_USU");
							intent.putExtra("amigo_enemigo", tipo);
							intent.putExtra("PANTALLA_BUSCAR_USU_VALOR", textoBusqueda);
							intent.putExtra("ID_JUGADOR", mIdUsuario);
							intent.putExtra("ID_JUGADOR_2", String.valueOf(v.getTag()));
							startActivity(intent);
						}
					});
				}

				// ponemos la barrita de separación entre ellos
				if (usu.equals(listaUsuEnc.get(listaUsuEnc.size() - 1))) {
					// The separator is hidden only on the row whose user equals the last list
					// entry, so no bar follows the final row.
					ImageView separador_amigos = (ImageView) fila.findViewById(R.id.separador_amigos);
					separador_amigos.setVisibility(View.GONE);
				}

				lista.addView(fila);
			}
		}
		// quitamos el progress dialog de buscando
		mTrivialProgressDialog.dismissAllowingStateLoss();
		// volvemos a poner el onClick para la búsqueda
		ImageView bt_buscar_usu = (ImageView) findViewById(R.id.bt_buscar_usu);
		// Attaching the listener again ends the lock set in the tap handler, once the dialog is
		// dismissed.
		hacerBotonOnClick(bt_buscar_usu, tipo);
	}

	private void pedirConfirmacionAniadirAmigoEnemigo(final String idJugador2, final String tipo) {
		// ponemos el diálogo de confirmación
		final FragmentManager fm = getSupportFragmentManager();
		TrivialConfirmDialog confirm;
		// The friend message goes with dialog type 5, and any other tipo gets the enemy message
		// with type 6.
		if ("amigo".equals(tipo)) {
			String mensajeError = getString(R.string.desea_aniadir_amigo);
			confirm = TrivialConfirmDialog.newInstance(5, mensajeError, "");
		} else {
			String mensajeError = getString(R.string.desea_aniadir_enemigo);
			confirm = TrivialConfirmDialog.newInstance(6, mensajeError, "");
		}
		confirm.setOnConfirmarListener(new OnConfirmarListener() {
			@Override
			public void onConfirmado() {
				try {
					// Shows the same dialog instance the search used, which ponerUsuariosLista has
					// already dismissed.
					mTrivialProgressDialog.show(fm, getString(R.string.buscando));
					HacerPeticion hp = new HacerPeticion();
					// preparamos el listener
					OnRespuestaServidorListener listenerRespuesta = new OnRespuestaServidorListener() {
						@Override
						public void onRepuestaServidor(RespuestaServidor respuesta) {
							// Dismissed before the result is checked, so it closes on refusals
							// too.
							mTrivialProgressDialog.dismissAllowingStateLoss();
							// A refusal has already shown its message: nothing was added.
							if (!respuesta.isCorrecto()) {
								return;
							}
							FragmentManager fm = getSupportFragmentManager();
							TrivialAlertDialog f;
							if ("amigo".equals(tipo)) {
								f = TrivialAlertDialog.newInstance(16, getString(R.string.nuevo_amigo_anadido));
							} else {
								f = TrivialAlertDialog.newInstance(17, getString(R.string.nuevo_enemigo_anadido));
							}
							// preparamos el listener
							f.setOnAlertListener(new OnAlertListener() {
								public void onAlert() {
									// finish runs before the friends list is started, so this
									// screen does not stay behind it.
									finish();
									Intent intent = new Intent(PantallaBuscarAmigo.this, PantallaListaAmigos.class);
									intent.putExtra("ID_JUGADOR", mIdUsuario);
									startActivity(intent);
								}
							});
							f.show(fm, "error");
						}
					};
					// enviamos la petición
					if ("amigo".equals(tipo)) {
						// The chosen id is set on the same mUsuario built by the search, which
						// still carries the current player's id and escaped name.
						mUsuario.setIdNuevoAmigo(idJugador2);
						hp.setListener(listenerRespuesta);
						hp.hacerPeticionServidor("nuevo_amigo", mUsuario, PantallaBuscarAmigo.this);
					} else {
						mUsuario.setIdNuevoEnemigo(idJugador2);
						hp.setListener(listenerRespuesta);
						hp.hacerPeticionServidor("nuevo_enemigo", mUsuario, PantallaBuscarAmigo.this);
					}

				} catch (Exception e) {
					mTrivialProgressDialog.dismissAllowingStateLoss();
					final FragmentManager fm2 = getSupportFragmentManager();
					TrivialAlertDialog.newInstance(1, e.getMessage()).show(fm2, "error");
				}
			}

			@Override
			public void onRechazado() {
				// nada
			}
		});
		confirm.show(fm, "confirmar");
	}

	private void pedirConfirmacionNuevaPartida(final String idUsuEnc) {
		// ponemos el diálogo de confirmación
		final FragmentManager fm = getSupportFragmentManager();
		String mensajeError = getString(R.string.nueva_partida_con_usuario);
		TrivialConfirmDialog confirm = TrivialConfirmDialog.newInstance(9, mensajeError,
				"");
		confirm.setOnConfirmarListener(new OnConfirmarListener() {
			@Override
			public void onConfirmado() {
				try {
					// Replaces the field with a new dialog instance, so later searches and adds in
					// this activity show this one.
					mTrivialProgressDialog = TrivialProgressDialog.newInstance(getString(R.string.buscando___));
					final FragmentManager fm1 = getSupportFragmentManager();
					mTrivialProgressDialog.show(fm1, getString(R.string.buscando));
					HacerPeticion hp = new HacerPeticion();
					// preparamos el listener
					OnRespuestaServidorListener listenerRespuesta = new OnRespuestaServidorListener() {
						@Override
						public void onRepuestaServidor(RespuestaServidor respuesta) {
							// Only a successful reply shows the confirmation; the progress dialog
							// below is dismissed either way.
							if (respuesta.isCorrecto()) {
								FragmentManager fm = getSupportFragmentManager();
								TrivialAlertDialog f;
								f = TrivialAlertDialog.newInstance(3,
										getString(R.string.creado_partida));
								f.setOnAlertListener(new OnAlertListener() {
									public void onAlert() {
										Intent intent = new Intent(PantallaBuscarAmigo.this, PantallaPrincipal.class);
										startActivity(intent);
										// The main screen is started first and this screen is then
										// finished.
										finish();
									}
								});
								f.show(fm, "error");
							}
							mTrivialProgressDialog.dismissAllowingStateLoss();
						}
					};
					// enviamos la petición para que se cree esta partida
					mUsuario.setIdJugador2(idUsuEnc);
					// Language and game mode come from the "triviados" preferences, both
					// defaulting to an empty string.
					mUsuario.setIdioma(getSharedPreferences("triviados", Context.MODE_PRIVATE).getString(
							"IDIOMA", ""));
					String modo = getSharedPreferences("triviados", Context.MODE_PRIVATE).getString(
							"modo_partida", "");
					mUsuario.setModoJuego(modo);
					// The list holds the found user first and the current player second.
					ArrayList<String> jugadores = new ArrayList<String>();
					jugadores.add(idUsuEnc);
					jugadores.add(mIdUsuario);
					mUsuario.setJugadores(jugadores);
					hp.setListener(listenerRespuesta);
					// Modes "2" and "3" use their own create requests; any other value, including
					// the empty default, uses partida_usuario.
					if (modo.equals("2")) {
						hp.hacerPeticionServidor("crear_partida_3r", mUsuario,
								PantallaBuscarAmigo.this);
					} else if (modo.equals("3")) {
						hp.hacerPeticionServidor("crear_partida_duelo_preg", mUsuario,
								PantallaBuscarAmigo.this);
					} else {
						hp.hacerPeticionServidor("partida_usuario", mUsuario,
								PantallaBuscarAmigo.this);
					}

				} catch (Exception e) {
					mTrivialProgressDialog.dismissAllowingStateLoss();
					final FragmentManager fm2 = getSupportFragmentManager();
					TrivialAlertDialog.newInstance(1, e.getMessage()).show(fm2, "error");
				}
			}

			@Override
			public void onRechazado() {
				// nada
			}
		});
		confirm.show(fm, "confirmar");

	}

	private void pedirConfirmacionAniadirMultijugador(final Usuario usu) {
		final FragmentManager fm = getSupportFragmentManager();
		String mensajeError = getString(R.string.aniadir_juga_multi);
		TrivialConfirmDialog confirm = TrivialConfirmDialog.newInstance(16, mensajeError, "");
		confirm.setOnConfirmarListener(new OnConfirmarListener() {
			@Override
			public void onConfirmado() {
				try {
					FicheroMultijugador.insertar(usu.getIdUsuario(), usu.getNombre(), PantallaBuscarAmigo.this);
				} catch (Exception e) {
					// el error se ignora
				}
				// Back runs after the insert attempt in every case, and since this path is only
				// reached with tipo "buscar_multijugador" it returns to
				// PantallaNuevaPartidaMultiplayer.
				onBackPressed();
			}

			@Override
			public void onRechazado() {
				// nada
			}
		});
		confirm.show(fm, "confirmar");
	}

	// METODO BACK
	@Override
	public void onBackPressed() {
		// Besides the default back handling, this finishes and opens a screen chosen by tipo:
		// "usuario" goes to PantallaBuscarOpo, "buscar_multijugador" to the multiplayer new game
		// screen, and every other tipo to PantallaListaAmigos, each with the current player's id.
		super.onBackPressed();
		finish();
		Intent intent;
		if ("usuario".equals(tipo)) {
			intent = new Intent(PantallaBuscarAmigo.this, PantallaBuscarOpo.class);
		} else if ("buscar_multijugador".equals(tipo)) {
			intent = new Intent(PantallaBuscarAmigo.this, PantallaNuevaPartidaMultiplayer.class);
		} else {
			intent = new Intent(PantallaBuscarAmigo.this, PantallaListaAmigos.class);
		}
		intent.putExtra("ID_JUGADOR", mIdUsuario);
		startActivity(intent);
	}

	// METODO DESTROY
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the drawables under the root layout before asking the runtime for a garbage
		// collection.
		Utilidades.unbindDrawables(findViewById(R.id.pantalla_buscar_amigos));
		System.gc();
	}
}
