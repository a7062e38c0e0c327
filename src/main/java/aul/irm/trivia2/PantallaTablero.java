package aul.irm.trivia2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

import aul.irm.trivia2.beans.Usuario;
import aul.irm.trivia2.chat.ChatGeneral;
import aul.irm.trivia2.fb.OnFacebookRequest;
import aul.irm.trivia2.fb.PantallaGenericaFacebook;
import aul.irm.trivia2.utils.Utilidades;

import com.facebook.AccessToken;

import java.util.ArrayList;

/**
 * Board screen. The chat logic lives in ChatGeneral, which receives each lifecycle call forwarded
 * from here.
 */
public class PantallaTablero extends PantallaGenericaFacebook {

	private Usuario mUsuarioTabl;
	private ChatGeneral chatGeneral;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // Quitamos el titulo de
														// la actividad
		setContentView(R.layout.pantalla_tablero);

		// ChatGeneral gets the app-private "triviados" preferences and the application context.
		chatGeneral = new ChatGeneral(getSupportFragmentManager(), this, mUsuarioTabl,getSharedPreferences("triviados", Context.MODE_PRIVATE),getApplicationContext());
		chatGeneral.onCreate();
	}

	// Pasa el nuevo intent al chat de la clase ChatGeneral.
	@Override
	protected void onNewIntent(Intent intent) {
		// New intents go to the chat; setIntent keeps onBackPressed on this intent's extras.
		setIntent(intent);
		chatGeneral.onNewIntent(intent);
	}

	// Se llama cuando se pausa la activity
	@Override
	protected void onPause() {
		
		// Any exception from super.onPause or the chat pause is swallowed.
		try {
			super.onPause();
			this.chatGeneral.onPause();

		} catch (Exception e) {

		}
	}

	// Se llama cuando se vuelve a la activity
	@Override
	protected void onResume() {
		super.onResume();
		// Portrait orientation is requested again on every resume.
		PantallaTablero.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		this.chatGeneral.onResume();
	}	

	@Override
	public void onStop() {
		super.onStop();
		
		this.chatGeneral.onStop();

	}

	// Metodo que es llamado al apretar el boton de volver atras del
	// dispositivo.
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent pantallaAnterior;
		Bundle extras = getIntent().getExtras();
		// Back returns to the finished-games screen, with the player id, only when PANT_TERMINADAS
		// is true. Otherwise it opens the main screen.
		if (extras != null && extras.getBoolean("PANT_TERMINADAS")) {
			pantallaAnterior = new Intent(this, PantallaPartidasTerminadas.class);
			pantallaAnterior.putExtra("ID_JUGADOR", extras.getString("ID_JUGADOR"));
		} else {
			pantallaAnterior = new Intent(this, PantallaPrincipal.class);
		}
		startActivity(pantallaAnterior);
		finish();
	}

	/** Se llama cuando se destruye la actividad */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			Utilidades.unbindDrawables(findViewById(R.id.pantalla_principal));
			System.gc();
		} catch (Exception e) {

		}
	}
	
	/**
	 * Shares descripcion as plain text through ACTION_SEND.
	 */
	public void postearFB(String nombre, String descripcion, String enlace){
		Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, descripcion);
        share.setType("text/plain");
        startActivity(share);
	}

	/**
	 * Both the login-success and publish-permission callbacks lead to the same feed dialog. Failed
	 * logins and friend lists are ignored.
	 */
	public void publicarFacebook(final String caption, final String description, final String picture) {
		setOnFacebookRequest(new OnFacebookRequest() {
			
			@Override
			public void onSuccessLogin() {							
				publishFeedDialog(caption,description,picture);
			}
					
			@Override
			public void onPublishPermisions() {
				publishFeedDialog(caption,description,picture);
			}
			
			@Override
			public void onListaAmigos(ArrayList<Usuario> result) {
			}

			@Override
			public void onFailLogin() {			
			}
		});	
		
		obtenerUsuarioDeBDPropia(); //Recupero el usuario de la BD propia.
		
		// Without a current access token, the post waits for onSuccessLogin after loginFB.
		if (AccessToken.getCurrentAccessToken() == null) { //Si no hay sesion de Facebook iniciada, primero se hace el login.
			hacerLogin=true;
			loginFB();
		} else {
			publishFeedDialog(caption,description,picture);
		}
	}
}
