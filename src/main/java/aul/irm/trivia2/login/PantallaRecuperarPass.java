/*
 * Asks the server to recover a player's password, identifying the player by name and mail. The
 * button handler checks that the name is not blank and the mail matches the pattern. It then shows
 * the progress dialog made in onCreate, fills a Usuario with name, mail and device language, and
 * passes it to the static recuperarContrasena. That method sends "recuperar_contrasena_con_correo"
 * through HacerPeticion. Its callback closes the dialog and, on success, shows a type 2 alert with
 * the recovery text. Being static, recuperarContrasena works only from its arguments: the user,
 * the host activity and the dialog.
 */
package aul.irm.trivia2.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import aul.irm.trivia2.R;
import aul.irm.trivia2.beans.Usuario;
import aul.irm.trivia2.beans.servidor.RespuestaServidor;
import aul.irm.trivia2.dialogos.TrivialAlertDialog;
import aul.irm.trivia2.dialogos.TrivialProgressDialog;
import aul.irm.trivia2.server.HacerPeticion;
import aul.irm.trivia2.server.OnRespuestaServidorListener;
import aul.irm.trivia2.utils.Utilidades;

import java.util.Locale;

public class PantallaRecuperarPass extends FragmentActivity {
	
	private EditText mTxtMail;
	private EditText mTxtNombre;
	/**
	 * One instance is created in onCreate and reused for every request.
	 */
	private TrivialProgressDialog mTrivialProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pantalla_recuperar_pass);
		mTrivialProgressDialog = TrivialProgressDialog
				.newInstance(getString(R.string.buscando___));
		this.mTxtNombre=(EditText)findViewById(R.id.editUsuarioRecuperar);
		this.mTxtMail=(EditText)findViewById(R.id.editMailRecuperar);
		ImageView btnRecuperarPass = (ImageView)findViewById(R.id.btn_recuperar_pass);
		hacerBotonRecuperarPass(btnRecuperarPass);
		((ImageView)findViewById(R.id.volver)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				onBackPressed();
				
			}
		});
		
	}
	private void hacerBotonRecuperarPass(final ImageView btnRecuperarPass) {
		btnRecuperarPass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					FragmentManager mFragmentManager=  getSupportFragmentManager();
					if(mTxtNombre.getText().toString().trim().length()==0){
						TrivialAlertDialog trivialAlertDialog = TrivialAlertDialog
								.newInstance(1, getString(R.string.error_usuario));
						trivialAlertDialog.show(mFragmentManager, "error");
						return;
					}
					if(!mTxtMail.getText().toString().matches("[a-zA-Z0-9._-]+@([a-zA-Z0-9-]+\\.)+[a-zA-Z]+")){
						TrivialAlertDialog trivialAlertDialog = TrivialAlertDialog
								.newInstance(1, getString(R.string.error_mail));
						trivialAlertDialog.show(mFragmentManager, "error");
						return;
					}
					else{
						// The listener is cleared here and set again after recuperarContrasena
						// returns. It is not waiting for the server's answer.
						v.setOnClickListener(null);
						// The dialog's tag is the string resource buscando.
						mTrivialProgressDialog.show(mFragmentManager, getString(R.string.buscando));
						Usuario usuario = new Usuario();
						// The name is sent trimmed and without accents, as at sign-up. The language
						// is the device locale's code, for example "es".
						usuario.setNombre(Utilidades.escaparDatoJSON(Utilidades.reemplazarAcentos(mTxtNombre.getText().toString().trim())));
						// Not trimmed, but validation has already rejected any spaces.
						usuario.setMail(mTxtMail.getText().toString());
						usuario.setIdioma(Locale.getDefault().getLanguage());
						recuperarContrasena(usuario,PantallaRecuperarPass.this,mTrivialProgressDialog);
						// Runs right after the request is sent, so the button works again while
						// the answer is still pending.
						ImageView btnRecuperarPass = (ImageView)findViewById(R.id.btn_recuperar_pass);
						hacerBotonRecuperarPass(btnRecuperarPass);
					}
				} catch (Exception e) {
					if(mTrivialProgressDialog!=null){
						mTrivialProgressDialog.dismissAllowingStateLoss();
					}
					FragmentManager mFragmentManager=  getSupportFragmentManager();
					TrivialAlertDialog trivialAlertDialog = TrivialAlertDialog
							.newInstance(1, e.getMessage());
					trivialAlertDialog.show(mFragmentManager, "error");
				}
			}

			

		});
	}
	/**
	 * Needs the activity for its fragment manager and strings, and the dialog so the callback can
	 * close it.
	 */
	public static void recuperarContrasena(Usuario usuario,
			final FragmentActivity activity, 
			final TrivialProgressDialog progressDialog
			) {
		try {
			HacerPeticion hacerPeticion = new HacerPeticion();
			OnRespuestaServidorListener respuestaServidorListener = new OnRespuestaServidorListener() {

				
				@Override
				public void onRepuestaServidor(
						RespuestaServidor respuestaServidor) {
					if(respuestaServidor != null){
						
						// The dialog is closed only if it is visible, and only for a non-null
						// response.
						if(progressDialog.isVisible()){
							progressDialog.dismissAllowingStateLoss();
						}
						// A failed response shows no message here; only the dialog is closed.
						if(respuestaServidor.isCorrecto()){
							FragmentManager mFragmentManager = activity.getSupportFragmentManager();
							TrivialAlertDialog trivialAlertDialog = TrivialAlertDialog
									.newInstance(2, activity.getString(R.string.texto_recuperar_pass));
							trivialAlertDialog.show(mFragmentManager, "error");
						}
					}
					
				}
			};
			hacerPeticion.setListener(respuestaServidorListener);
			// The call returns before the answer arrives, and the result comes back through the
			// listener.
			hacerPeticion.hacerPeticionServidor(
					"recuperar_contrasena_con_correo", usuario, activity);
		} catch (Exception e) {
			// Only errors thrown while building or sending the request land here, and the progress
			// dialog is closed before the error is shown.
			if(progressDialog!=null){
				progressDialog.dismissAllowingStateLoss();
			}
			FragmentManager mFragmentManager=  activity.getSupportFragmentManager();
			TrivialAlertDialog trivialAlertDialog = TrivialAlertDialog
					.newInstance(1, e.getMessage());
			trivialAlertDialog.show(mFragmentManager, "error");
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Keeps the soft keyboard hidden each time the screen comes back to the front.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	@Override
	public void onBackPressed() {
		// Opens PantallaInicial explicitly instead of going back through the activity stack.
		finish();
		startActivity(new Intent(PantallaRecuperarPass.this,
				PantallaInicial.class));
	}

}
