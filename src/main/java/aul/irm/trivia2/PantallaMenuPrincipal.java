/*
 * Shows the main menu and turns each tapped entry into a launch of another screen, passing on the
 * player id and, where needed, the finished-games count that this activity received in its own
 * intent. The exit entry logs the player out: it deletes the local user row and the multiplayer
 * file, logs out of Facebook, clears the stored Facebook id and opens the login screen. The share
 * entry registers a Facebook callback and then either starts a login or opens the feed dialog at
 * once, depending on the current access token and the stored user.
 */
package aul.irm.trivia2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import aul.irm.trivia2.beans.Usuario;
import aul.irm.trivia2.db.UsuariosDBAdapter;
import aul.irm.trivia2.fb.OnFacebookRequest;
import aul.irm.trivia2.fb.PantallaGenericaFacebook;
import aul.irm.trivia2.login.PantallaLogin;
import aul.irm.trivia2.utils.FicheroMultijugador;
import aul.irm.trivia2.utils.Utilidades;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import java.util.ArrayList;

public class PantallaMenuPrincipal extends PantallaGenericaFacebook {

	/**
	 * Player id from the ID_JUGADOR extra, forwarded to most screens and parsed as an integer row
	 * key on logout.
	 */
	private String idUsuario;

	/**
	 * Forwarded only to the finished-games screen.
	 */
	private int numPartidasMias;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pantalla_menu_principal);

		// The launching intent must carry extras, since getExtras() is used without a null check.
		Bundle params = getIntent().getExtras();

		idUsuario = params.getString("ID_JUGADOR");
		numPartidasMias = params.getInt("PARAM_NUM_PARTIDAS_MIAS");

		gestionarBotones();

	};

	private void gestionarBotones() {
		ImageView btnVolver = (ImageView) findViewById(R.id.btn_menu_prin_volver);
		btnVolver.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				onBackPressed();

			}
		});

		LinearLayout btnPreferenciasUsuario = (LinearLayout) findViewById(R.id.pant_menu_prin_usuario);
		btnPreferenciasUsuario.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// BOTON PREF USUARIO
				Intent intent = new Intent(PantallaMenuPrincipal.this, PantallaPrefUsu.class);
				intent.putExtra("ID_JUGADOR", idUsuario);
				startActivity(intent);
			}
		});

		LinearLayout btnPreferenciasJuego = (LinearLayout) findViewById(R.id.pant_menu_prin_juego);
		btnPreferenciasJuego.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// BOTON PREF JUEGO
				Intent intent = new Intent(PantallaMenuPrincipal.this, PantallaPrefJuego.class);
				intent.putExtra("ID_JUGADOR", idUsuario);
				startActivity(intent);
			}
		});

		LinearLayout btnPartidasTerm = (LinearLayout) findViewById(R.id.pant_menu_prin_partidas_term);
		btnPartidasTerm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// BOTON PARTIDAS TERMINADAS
				Intent intent = new Intent(PantallaMenuPrincipal.this, PantallaPartidasTerminadas.class);
				intent.putExtra("ID_JUGADOR", idUsuario);
				intent.putExtra("PARAM_NUM_PARTIDAS_MIAS", numPartidasMias);
				startActivity(intent);
			}
		});

		LinearLayout btnEstadisticas = (LinearLayout) findViewById(R.id.pant_menu_prin_estadisticas);
		btnEstadisticas.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// BOTON ESTADISTICAS
				Intent intent = new Intent(PantallaMenuPrincipal.this,
						PantallaEstadisSeleccionar.class);
				intent.putExtra("ID_JUGADOR", idUsuario);
				intent.putExtra("PANTALLA_ESTADIS_VOLVER", "PANTALLA_MENU");
				startActivity(intent);
			}
		});

		LinearLayout btnRanking = (LinearLayout) findViewById(R.id.pant_menu_prin_ranking);
		btnRanking.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// BOTON RANKING
				Intent intent = new Intent(PantallaMenuPrincipal.this, PantallaRanking.class);
				intent.putExtra("ID_JUGADOR", idUsuario);
				intent.putExtra("mostrarAnuncio", true);
				startActivity(intent);
			}
		});

		LinearLayout btnTutorial = (LinearLayout) findViewById(R.id.pant_menu_prin_ayuda);
		btnTutorial.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// BOTON TUTORIAL
				Intent intent = new Intent(PantallaMenuPrincipal.this, PantallaTutorial.class);
				startActivity(intent);
			}
		});

		LinearLayout btnMasJuegos = (LinearLayout) findViewById(R.id.pant_menu_prin_mas_juegos);
		btnMasJuegos.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// BOTON MAS JUEGOS
				String url = "http://www.games.example";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});

		// The share_fb view starts the Facebook publish flow.
		LinearLayout btnCompartirFB = (LinearLayout) findViewById(R.id.share_fb);
		btnCompartirFB.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				publicarFacebook();
			}

		});

		LinearLayout btnSalir = (LinearLayout) findViewById(R.id.pant_menu_prin_salir);
		btnSalir.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Logout runs only with a non-empty id, which must be a decimal integer because it
				// is parsed as the row key.
				if (idUsuario != null && !idUsuario.equals("")) {

					UsuariosDBAdapter usuDbHelper = new UsuariosDBAdapter(PantallaMenuPrincipal.this);
					usuDbHelper.open();
					usuDbHelper.eliminar(Integer.parseInt(idUsuario));
					usuDbHelper.close();

					// A failure deleting the multiplayer file is caught and does not stop the rest
					// of the logout.
					try {
						FicheroMultijugador.eliminar(PantallaMenuPrincipal.this);
					} catch (Exception e) {
						
					}

					LoginManager.getInstance().logOut();
					// Removes idFB from the preference file named after the base class's simple
					// name, so a later share starts without the old Facebook id.
					getSharedPreferences(PantallaGenericaFacebook.class.getSimpleName(), MODE_PRIVATE).edit().remove("idFB").commit();

					// Cerrando PantallaMenuPpal
					finish();

					// finish() does not stop this method, so the login screen still starts, and
					// this menu is no longer on the back stack behind it.
					Intent intent = new Intent(PantallaMenuPrincipal.this, PantallaLogin.class);
					startActivity(intent);

				}

			}
		});

	}

	@Override
	public void onBackPressed() {
		// After the default back handling the home screen is started explicitly, so back always
		// leads there.
		super.onBackPressed();
		Intent intent = new Intent(this, PantallaPrincipal.class);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees drawables under the root layout once the activity is destroyed.
		Utilidades.unbindDrawables(findViewById(R.id.pantalla_menu_principal));
		System.gc();
	}


	
	public void publicarFacebook() {
		
		// Both onSuccessLogin and onPublishPermisions open the same feed dialog, so the post goes
		// out after either a login or a permission grant; the other two callbacks do nothing.
		setOnFacebookRequest(new OnFacebookRequest() {

			@Override
			public void onSuccessLogin() {
				publishFeedDialog(getString(R.string.caption_fb_invitar), getString(R.string.caption_fb_invitar), "http://www.app.example/img/icon.jpg");
			}

			@Override
			public void onListaAmigos(ArrayList<Usuario> lista) {
				
			}

			@Override
			public void onPublishPermisions() {
				publishFeedDialog(getString(R.string.caption_fb_invitar), getString(R.string.caption_fb_invitar), "http://www.app.example/img/icon.jpg");
				
			}

			@Override
			public void onFailLogin() {
				
			}
			
		});
		
		// Must run before the token check, because mUsuario is read right after it.
		obtenerUsuarioDeBDPropia();
			
				// With a token but no stored Facebook id, log in again; with a token and an id,
				// publish now; with no token, log in.
				if (AccessToken.getCurrentAccessToken() != null) {
					if (mUsuario.getIdFB() == null) {
						hacerLogin = true;
						loginFB();
					} else {
						publishFeedDialog(getString(R.string.caption_fb_invitar), getString(R.string.caption_fb_invitar), "http://www.app.example/img/icon.jpg");
					}
				} else {
					try {
						loginFB();
						// The flag is set only after loginFB() returns, so if it throws the flag
						// stays as it was and the trace is printed.
						hacerLogin = true;
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}

	}


	
}
