/*
 * Lets the player pick a Facebook friend and start a new game against them. onCreate rebuilds the
 * user from the intent extra and the stored Facebook id, shows a progress dialog, and either
 * starts a Facebook login or loads the friend list at once. The OnFacebookRequest callbacks then
 * send the Facebook id to the server, fill the friend list, or close the progress dialog. Tapping
 * a friend asks for confirmation, then invitarPartida sends a server request chosen by the stored
 * game mode and, on success, returns to the main screen. mUsuario and mTrivialProgressDialog are
 * shared across all these steps.
 */
package aul.irm.trivia2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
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
import aul.irm.trivia2.fb.OnFacebookRequest;
import aul.irm.trivia2.fb.PantallaGenericaFacebook;
import aul.irm.trivia2.server.HacerPeticion;
import aul.irm.trivia2.server.OnRespuestaServidorListener;
import aul.irm.trivia2.utils.Utilidades;

import com.facebook.AccessToken;
import com.facebook.login.widget.ProfilePictureView;

import java.util.ArrayList;

public class PantallaNuevaPartidaFB extends PantallaGenericaFacebook {

	/**
	 * Replaced by invitarPartida, so each dismiss call closes whichever progress dialog was shown
	 * last.
	 */
	private TrivialProgressDialog mTrivialProgressDialog;

	private String mIdUsuario;

	/**
	 * Función que inicializa la actividad.
	 * 
	 * @param savedInstanceState
	 *            Estado de la actividad onCreate.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pantalla_partida_amigos_fb);
		mTrivialProgressDialog = TrivialProgressDialog.newInstance(getString(R.string.buscando___));
		// The launching intent must carry extras, or getExtras() returns null and this line
		// throws.
		mIdUsuario = getIntent().getExtras().getString("ID_JUGADOR");
		mUsuario = new Usuario(this);
		mUsuario.setIdUsuario(mIdUsuario);
		// Reads the preferences file named after PantallaGenericaFacebook's simple class name; a
		// missing "idFB" key leaves the Facebook id null.
		SharedPreferences prefs = getSharedPreferences(PantallaGenericaFacebook.class.getSimpleName(), Context.MODE_PRIVATE);
		mUsuario.setIdFB(prefs.getString("idFB", null));
		// Shown before login starts; it is closed by onFailLogin or once ponerListaAmigos has
		// rendered the list.
		mTrivialProgressDialog.show(getSupportFragmentManager(), "");
		iniciarLogin();
		ImageView volver = (ImageView) findViewById(R.id.btn_menu_prin_volver);
		volver.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		setOnFacebookRequest(new OnFacebookRequest() {
			@Override
			public void onSuccessLogin() {
				try {
					HacerPeticion peticion = new HacerPeticion();
					// Takes the Facebook id that is now available after login, so the server
					// request below sends the current value.
					mUsuario.setIdFB(idFB);
					peticion.setListener(new OnRespuestaServidorListener() {
						@Override
						public void onRepuestaServidor(RespuestaServidor respuesta) {

						}
					});
					// The response is ignored, and amigosFB below runs whether or not this request
					// throws.
					peticion.hacerPeticionServidor("guardar_id_fb", mUsuario, PantallaNuevaPartidaFB.this);
				} catch (Exception e) {

				}
				amigosFB();

			}

			@Override
			public void onFailLogin() {
				mTrivialProgressDialog.dismissAllowingStateLoss();
			}

			@Override
			public void onListaAmigos(ArrayList<Usuario> lista) {
				ponerListaAmigos(lista);
			}

			@Override
			public void onPublishPermisions() {
				sendRequestDialog(getString(R.string.caption_fb_invitar));
			}
		});
		LinearLayout invitarAmigos = (LinearLayout) findViewById(R.id.invitar_amigos_fb);
		invitarAmigos.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Removing the listener means this tile opens the invite dialog only once for each
				// instance of the activity.
				arg0.setOnClickListener(null);
				sendRequestDialog(getString(R.string.caption_fb_invitar));
			}
		});
	}

	private void iniciarLogin() {
		// With no current Facebook access token, the hacerLogin flag is set before loginFB;
		// otherwise the friends are requested directly.
		if (AccessToken.getCurrentAccessToken() == null) {
			hacerLogin = true;
			loginFB();
		} else {
			amigosFB();
		}
	}

	private void ponerListaAmigos(ArrayList<Usuario> lista) {
		LinearLayout listaAmigos = (LinearLayout) findViewById(R.id.listAmigosFB);
		// Releases drawables held by rows already in the list before new rows are inflated for the
		// given list.
		Utilidades.unbindDrawables(findViewById(R.id.listAmigosFB));
		System.gc();
		for (final Usuario user : lista) {
			// Inflated with the parent but not attached (false), so addView below adds each row
			// exactly once.
			final View itemLista = getLayoutInflater().inflate(R.layout.item_amigo_fb,
					listaAmigos, false);
			listaAmigos = (LinearLayout) findViewById(R.id.listAmigosFB);
			itemLista.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Each row captures its own user, so confirming starts a game with that
					// friend's Facebook id.
					pedirConfirmacionNuevaPartida(user.getIdFB());
				}
			});
			ProfilePictureView fotoPerfilJugador = (ProfilePictureView) itemLista
					.findViewById(R.id.selection_profile_pic);
			fotoPerfilJugador.setProfileId(user.getIdFB());
			fotoPerfilJugador.setPresetSize(ProfilePictureView.SMALL);
			TextView nombre = (TextView) itemLista.findViewById(R.id.nombreAmigo);
			nombre.setText(user.getNombre());
			listaAmigos.addView(itemLista);
		}
		// Runs even for an empty list, so the progress dialog never stays open after the friend
		// list arrives.
		mTrivialProgressDialog.dismissAllowingStateLoss();
	}

	private void pedirConfirmacionNuevaPartida(final String jugador2) {
		FragmentManager fm = getSupportFragmentManager();
		TrivialConfirmDialog dialogoConfirmar = TrivialConfirmDialog.newInstance(
				9, getString(R.string.nueva_partida_con_usuario), "");
		dialogoConfirmar.setOnConfirmarListener(new OnConfirmarListener() {
			@Override
			public void onRechazado() {
			}

			@Override
			public void onConfirmado() {
				invitarPartida(jugador2);
			}

		});
		dialogoConfirmar.show(fm, "confirmar");
	}

	private void invitarPartida(String jugador2) {
		try {
			mTrivialProgressDialog = TrivialProgressDialog
					.newInstance(getString(R.string.buscando___));
			FragmentManager fm = getSupportFragmentManager();
			mTrivialProgressDialog.show(fm, getString(R.string.buscando));
			HacerPeticion peticion = new HacerPeticion();
			peticion.setListener(new OnRespuestaServidorListener() {
				@Override
				public void onRepuestaServidor(RespuestaServidor respuesta) {
					mTrivialProgressDialog.dismissAllowingStateLoss();
					// On an unsuccessful response, only the progress dialog closes and the user
					// stays on this screen.
					if (respuesta.isCorrecto()) {
						FragmentManager fm = getSupportFragmentManager();
						TrivialAlertDialog dialogoCreada = TrivialAlertDialog.newInstance(3,
								getString(R.string.creado_partida));
						dialogoCreada.setOnAlertListener(new OnAlertListener() {
							@Override
							public void onAlert() {
								// Navigation happens only after the user acknowledges the success
								// alert.
								startActivity(new Intent(PantallaNuevaPartidaFB.this,
										PantallaPrincipal.class));
								finish();
							}
						});
						dialogoCreada.show(fm, "error");
					}
				}
			});
			mUsuario.setIdJugador2(jugador2);
			SharedPreferences prefs = getSharedPreferences("triviados",
					Context.MODE_PRIVATE);
			// Both values default to an empty string when missing; an empty mode falls to the last
			// branch below.
			String idioma = prefs.getString("IDIOMA", "");
			mUsuario.setIdioma(idioma);
			String modoPartida = prefs.getString("modo_partida", "");
			mUsuario.setModoJuego(modoPartida);
			ArrayList<String> jugadores = new ArrayList<String>();
			// The order is opponent first, then the current player.
			jugadores.add(jugador2);
			jugadores.add(mIdUsuario);
			mUsuario.setJugadores(jugadores);
			// Mode "1" sends partida_con_usuario_fb and "3" sends crear_partida_duelo_preg_fb; for
			// example, "2" or "" sends crear_partida_3r_fb.
			if (modoPartida.equals("1"))
				peticion.hacerPeticionServidor("partida_con_usuario_fb", mUsuario, this);
			else if (modoPartida.equals("3"))
				peticion.hacerPeticionServidor("crear_partida_duelo_preg_fb", mUsuario, this);
			else
				peticion.hacerPeticionServidor("crear_partida_3r_fb", mUsuario, this);
		} catch (Exception e) {
			// Any exception while building or sending the request closes the progress dialog and
			// shows its message in an alert.
			mTrivialProgressDialog.dismissAllowingStateLoss();
			FragmentManager fm = getSupportFragmentManager();
			TrivialAlertDialog dialogoError = TrivialAlertDialog.newInstance(1,
					e.getMessage());
			dialogoError.show(fm, "error");
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back goes explicitly to PantallaBuscarOpo, passing the player id on so that screen
		// receives it.
		Intent buscarOpo = new Intent(this, PantallaBuscarOpo.class);
		buscarOpo.putExtra("ID_JUGADOR", mIdUsuario);
		startActivity(buscarOpo);
		finish();
	}
}
