/*
 * Start screen offering manual login, account creation, password recovery, help, guest play and
 * the inherited Facebook login. Every route except help finishes this activity after launching its
 * target, so getting back here depends on the target relaunching it. The guest and Facebook routes
 * end the same way: the user is stored, Constantes.PARAM_RECARGAR_USU is raised, and
 * PantallaPrincipal opens with the player's name and id as extras.
 */
package aul.irm.trivia2.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import aul.irm.trivia2.PantallaPrincipal;
import aul.irm.trivia2.R;
import aul.irm.trivia2.beans.Usuario;
import aul.irm.trivia2.beans.servidor.RespuestaServidor;
import aul.irm.trivia2.db.UsuariosDBAdapter;
import aul.irm.trivia2.dialogos.TrivialAlertDialog;
import aul.irm.trivia2.dialogos.TrivialProgressDialog;
import aul.irm.trivia2.fb.OnFacebookRequest;
import aul.irm.trivia2.fb.PantallaGenericaFacebook;
import aul.irm.trivia2.server.HacerPeticion;
import aul.irm.trivia2.server.OnRespuestaServidorListener;
import aul.irm.trivia2.utils.Constantes;

import java.util.ArrayList;

public class PantallaInicial extends PantallaGenericaFacebook {

	/**
	 * Created in crearInvitado just before the request is sent, and dismissed when any non-null
	 * response arrives.
	 */
	private TrivialProgressDialog mTrivialProgressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs the base setup first, which initialises the Facebook SDK and loads the stored user
		// into mUsuario.
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, because window features cannot be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pantalla_inicial);
		
		((LinearLayout)findViewById(R.id.btn_acceder)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PantallaInicial.this, PantallaLogin.class);
				
				startActivity(intent);
				// Finishing keeps this screen off the back stack; PantallaLogin relaunches it when
				// back is pressed.
				finish();
			}
		});
		
		((LinearLayout)findViewById(R.id.btn_crear)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PantallaInicial.this, PantallaNuevoUsuario.class);
				startActivity(intent);
				finish();
			}
		});
		
		((LinearLayout)findViewById(R.id.btn_recuperar_pass)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				Intent intent = new Intent(PantallaInicial.this, PantallaRecuperarPass.class);
				startActivity(intent);
				finish();
			}
		});
		
		((LinearLayout)findViewById(R.id.btn_ayuda)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.quiz-help.example/ayuda/ayuda.html"));
				// Help opens in the browser without finishing this screen, so back returns here.
				startActivity(browserIntent);
			}
		});
		
		((LinearLayout)findViewById(R.id.btn_invitado)).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				crearInvitado();
			}
		});
		
		((LinearLayout)findViewById(R.id.btn_facebook)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loginFB();
				
				// The listener is set after loginFB starts, which works because results only
				// arrive later through onActivityResult; only success is handled, while failure
				// and friend results are ignored.
				setOnFacebookRequest(new OnFacebookRequest() {
					
					@Override
					public void onSuccessLogin() {
						
						Intent intent = new Intent(PantallaInicial.this, PantallaPrincipal.class);
						
						// Name and id come from mUsuario as the base class filled it during login.
						String nombreJugador = mUsuario.getNombre();
						String idJugador = mUsuario.getIdUsuario();
						
						Bundle bundle = new Bundle();
						bundle.putString("NOMBRE_JUGADOR", nombreJugador);
						bundle.putString("ID_JUGADOR", idJugador);
						
						intent.putExtras(bundle);
						
						Constantes.PARAM_RECARGAR_USU = true;
						
						startActivity(intent);
						finish();
					}
					
					@Override
					public void onFailLogin() {}
					
					@Override
					public void onListaAmigos(ArrayList<Usuario> lista) {}
					
					@Override
					public void onPublishPermisions() {}
				});
				
			}
		});
		
	}
	@Override
	public void onBackPressed() {
		// Back on the start screen kills the whole process instead of just finishing the activity.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * Asks the server for a guest account using an empty Usuario; on success it stores the account
	 * locally and enters the main screen, while a progress dialog covers the wait.
	 */
	private void crearInvitado() {
		try {
			
			Usuario usuario = new Usuario();
			
			HacerPeticion peticion = new HacerPeticion();
			peticion.setListener(new OnRespuestaServidorListener() {
				
				@Override
				public void onRepuestaServidor(RespuestaServidor respuesta) {
					if(respuesta != null) {
						if(respuesta.isCorrecto()) {
							
							UsuariosDBAdapter db = new UsuariosDBAdapter(PantallaInicial.this);
							db.open();
							Usuario usuario = (Usuario)respuesta.getBean();
							// The stored user is flagged as a guest, and its name is copied into
							// the mail field.
							usuario.setInvitado("1");
							usuario.setMail(usuario.getNombre());
							db.insertar(usuario);
							db.close();
							
							Intent intent = new Intent(PantallaInicial.this, PantallaPrincipal.class);
							
							String nombreJugador = usuario.getNombre();
							String idJugador = usuario.getIdUsuario();
							
							Bundle bundle = new Bundle();
							bundle.putString("NOMBRE_JUGADOR", nombreJugador);
							bundle.putString("ID_JUGADOR", idJugador);
							
							intent.putExtras(bundle);
							
							Constantes.PARAM_RECARGAR_USU = true;
							
							startActivity(intent);
							finish();
						}
						
						// Dismissed for any non-null response, success or not; a failed response
						// leaves the user on this screen.
						mTrivialProgressDialog.dismissAllowingStateLoss();
					}
				}
			});
			
			// Shown before sending, so the dialog already exists when the response handler
			// dismisses it.
			mTrivialProgressDialog = TrivialProgressDialog.newInstance(getString(R.string.buscando___));
			mTrivialProgressDialog.show(getSupportFragmentManager(), "d");
			
			peticion.hacerPeticionServidor("crear_invitado", usuario, this);
			
			
		} catch (Exception e) {
			
			// On an exception the error is shown, then this activity finishes and a fresh instance
			// of it is started.
			mTrivialProgressDialog.dismissAllowingStateLoss();
			
			TrivialAlertDialog dialog = TrivialAlertDialog.newInstance(1, e.getMessage());
			dialog.show(getSupportFragmentManager(), "error");
			
			finish();
			Intent pantallaInicial = new Intent(PantallaInicial.this, PantallaInicial.class);
			startActivity(pantallaInicial);
		}
	}
}
