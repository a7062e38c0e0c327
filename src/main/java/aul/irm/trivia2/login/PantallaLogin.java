/*
 * Name-and-password login screen. On submit, the fields are validated; then the button's click
 * listener is removed, a progress dialog is shown and a "login" request is sent with the name and
 * the hex-encoded encrypted password. A correct response stores the returned user locally and
 * opens PantallaPrincipal. An incorrect one re-attaches the listener and hides the dialog so the
 * user can try again. Back always returns to PantallaInicial by relaunching it.
 */
package aul.irm.trivia2.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import aul.irm.trivia2.PantallaPrincipal;
import aul.irm.trivia2.R;
import aul.irm.trivia2.beans.Usuario;
import aul.irm.trivia2.beans.servidor.RespuestaServidor;
import aul.irm.trivia2.db.UsuariosDBAdapter;
import aul.irm.trivia2.dialogos.TrivialAlertDialog;
import aul.irm.trivia2.dialogos.TrivialProgressDialog;
import aul.irm.trivia2.server.HacerPeticion;
import aul.irm.trivia2.server.OnRespuestaServidorListener;
import aul.irm.trivia2.utils.Constantes;
import aul.irm.trivia2.utils.CypherClave;
import aul.irm.trivia2.utils.Utilidades;

public class PantallaLogin extends FragmentActivity {

	private TrivialProgressDialog mTrivialProgressDialog;
	
	private EditText mTxtNombre;
	private EditText mTxtPass;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pantalla_login);
		
		Bundle mBundle = this.getIntent().getExtras();
		
		if (mBundle != null) {
			// A caller can pass PARAM_SESSION_CADUCADA to open this screen with an expired-session
			// alert already showing.
			if(mBundle.getBoolean("PARAM_SESSION_CADUCADA")) {
				TrivialAlertDialog dialog = TrivialAlertDialog.newInstance(1, getString(R.string.error_session_caducada));
				dialog.show(getSupportFragmentManager(), "error");
			}
		}
		// Created once and reused for every attempt, which is why login checks isVisible before
		// dismissing it.
		mTrivialProgressDialog = TrivialProgressDialog.newInstance(getString(R.string.buscando___));
		
		mTxtNombre = (EditText)findViewById(R.id.editUsuario);
		mTxtPass = (EditText)findViewById(R.id.editPass);
		
		ImageView btnOk = (ImageView)findViewById(R.id.btn_login_entrar);
		hacerBotonOnclick(btnOk);
		
		ImageView btnVolver = (ImageView)findViewById(R.id.volver);
		btnVolver.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * Attaches the submit handler; it is called again after a rejected login, because a valid
	 * submit clears the listener.
	 */
	private void hacerBotonOnclick(final ImageView btn) {
		
		btn.setOnClickListener((new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					
					FragmentManager fm = getSupportFragmentManager();
					
					// The name is checked after trimming, so input made only of spaces is
					// rejected.
					if(mTxtNombre.getText().toString().trim().length() == 0) {
						TrivialAlertDialog dialog = TrivialAlertDialog.newInstance(1, getString(R.string.error_usuario));
						dialog.show(fm, "error");
						
					} else if(mTxtPass.getText().toString().length() < 3) {
						// The password length is checked on the raw text: "ab" is rejected and
						// "abc" passes.
						TrivialAlertDialog dialog = TrivialAlertDialog.newInstance(1, getString(R.string.cambiar_pass_demasiado_corta));
						dialog.show(fm, "error");
						
					} else {
						
						// Removing the listener stops repeated taps from sending duplicate
						// requests while one is in flight.
						btn.setOnClickListener(null);
						mTrivialProgressDialog.show(fm, getString(R.string.buscando));
						
						Usuario usuario = new Usuario();
						// The name passes through accent replacement and then JSON escaping before
						// it is sent.
						usuario.setNombre(Utilidades.escaparDatoJSON(Utilidades.reemplazarAcentos(mTxtNombre.getText().toString().trim())));
						
						CypherClave cypher = new CypherClave();
						// The password is trimmed, encrypted, and sent only in its hex form.
						String pass = CypherClave.bytesToHex(cypher.encrypt(mTxtPass.getText().toString().trim()));
						
						usuario.setPass(pass);
						login(usuario);
					}
				
				} catch (Exception e) {
					
					// An exception while preparing the request dismisses the dialog and shows the
					// exception message in an alert.
					if(mTrivialProgressDialog != null) {
						mTrivialProgressDialog.dismissAllowingStateLoss();
					}
					
					FragmentManager fm = getSupportFragmentManager();
					TrivialAlertDialog dialog = TrivialAlertDialog.newInstance(1, e.getMessage());
					dialog.show(fm, "error");
				}
			}
		}));
	}
	
	
	/**
	 * Sends the request and handles the reply asynchronously through the listener; an exception
	 * thrown while sending propagates to the click handler.
	 */
	private void login(Usuario usuario) throws Exception {
		
		HacerPeticion peticion = new HacerPeticion();
		
		peticion.setListener(new OnRespuestaServidorListener() {
			
			@Override
			public void onRepuestaServidor(RespuestaServidor respuesta) {
				
				if(respuesta != null) {
					if(respuesta.isCorrecto()) {
						Usuario usuario = (Usuario)respuesta.getBean();
						
						UsuariosDBAdapter db = new UsuariosDBAdapter(PantallaLogin.this);
						db.open();
						// Inserts the returned user without checking for an existing row.
						db.insertar(usuario);
						db.close();
						
						Intent intent = new Intent(PantallaLogin.this, PantallaPrincipal.class);
						
						Bundle bundle = new Bundle();
						bundle.putString("NOMBRE_JUGADOR", usuario.getNombre());
						bundle.putString("ID_JUGADOR", usuario.getIdUsuario());
						
						intent.putExtras(bundle);
						
						Constantes.PARAM_RECARGAR_USU = true;
						
						startActivity(intent);
						finish();
						
					} else {
						// A rejected login switches the password field's input type and re-enables
						// the submit button for another attempt.
						EditText txtPass = (EditText)findViewById(R.id.editPass);
						txtPass.setInputType(InputType.TYPE_CLASS_TEXT);
						
						ImageView btnOk = (ImageView)findViewById(R.id.btn_login_entrar);
						hacerBotonOnclick(btnOk);
						
						// isVisible avoids dismissing the reused dialog when it is not currently
						// showing.
						if(mTrivialProgressDialog.isVisible()) {
							mTrivialProgressDialog.dismissAllowingStateLoss();
						}
						
					}
				}
			}
		});
		
		peticion.hacerPeticionServidor("login", usuario, this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Keeps the soft keyboard hidden each time the screen resumes.
		this.getWindow().setSoftInputMode(
		WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	@Override
	public void onBackPressed() {
		
		// PantallaInicial finished itself when opening this screen, so it is started again instead
		// of being expected on the back stack.
		finish();
		Intent intent = new Intent(this, PantallaInicial.class);
		startActivity(intent);
	}
}
