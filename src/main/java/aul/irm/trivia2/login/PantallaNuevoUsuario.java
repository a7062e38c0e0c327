/*
 * Registers a new player account. The screen checks the name, mail and both password fields in a
 * fixed order and sends a "crear_usuario_sin_correo" request through HacerPeticion. The create
 * button's listener clears itself on click and is set again by hacerOnclickCrearCuenta when the
 * server reports a failure. On success the returned user is stored locally through
 * UsuariosDBAdapter, and the player's name and id are passed to PantallaPrincipal. Back, from the
 * on-screen button or the system key, closes this screen and opens PantallaInicial.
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

public class PantallaNuevoUsuario extends FragmentActivity {

	private EditText mTxtNombre;
	private EditText mTxtMail;
	private EditText mTxtClave1;
	private EditText mTxtClave2;
	/**
	 * Holds the user built from the form and sent to the server. The callback declares its own
	 * local usuario for the server's bean, which hides this field.
	 */
	Usuario usuario;

	/**
	 * Created each time a request is sent, and dismissed by the server callback or the catch
	 * block.
	 */
	private TrivialProgressDialog mTrivialProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pantalla_nuevo_usuario);

		mTxtNombre = (EditText) findViewById(R.id.editUsuarioNuevo);
		mTxtMail = (EditText) findViewById(R.id.editMail);
		mTxtClave1 = (EditText) findViewById(R.id.editPass);
		mTxtClave2 = (EditText) findViewById(R.id.editPass2);
		
		ImageView btnCrearCuenta = (ImageView) findViewById(R.id.alta_usuario);
		hacerOnclickCrearCuenta(btnCrearCuenta);
		((ImageView)findViewById(R.id.volver)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
				
			}
		});
	}

	/**
	 * Called from onCreate and again from the callback's failure branch, because a click removes
	 * the listener.
	 */
	private void hacerOnclickCrearCuenta(ImageView btnCrearCuenta) {
		btnCrearCuenta.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentManager mFragmentManager=  getSupportFragmentManager();

				// The checks stop at the first failure, and each failure shows a type 1 alert. The
				// order is: blank name, name length, short password, passwords that differ, bad
				// mail, then odd symbols in the password.
				if (mTxtNombre.getText().toString().trim().length() == 0) {
					TrivialAlertDialog trivialAlertDialog = TrivialAlertDialog
							.newInstance(1, getString(R.string.error_usuario));
					trivialAlertDialog.show(mFragmentManager, "error");
					return;
				}
				// The length is taken on the untrimmed text. "ab" fails, "abc" passes and a
				// 14-character name fails. Leading or trailing spaces count, so " ab" passes.
				if (mTxtNombre.getText().toString().length() < 3 || mTxtNombre.getText().toString().length() > 13) {
					TrivialAlertDialog trivialAlertDialog = TrivialAlertDialog
							.newInstance(1, getString(R.string.error_usuario_corto_largo));
					trivialAlertDialog.show(mFragmentManager, "error");
					return;
				}

				else {
					// Measured before trimming, so spaces count toward the minimum of 3.
					if (mTxtClave1.getText().toString().length() < 3) {
						TrivialAlertDialog trivialAlertDialog = TrivialAlertDialog
								.newInstance(1, getString(R.string.cambiar_pass_demasiado_corta));
						trivialAlertDialog.show(mFragmentManager, "error");
						return;
					}
					if (!mTxtClave1.getText().toString().equals(mTxtClave2.getText().toString())) {
						
						// Muestra las claves en texto plano para que el usuario vea la diferencia
						((EditText) findViewById(R.id.editPass))
								.setInputType(InputType.TYPE_CLASS_TEXT);
						((EditText) findViewById(R.id.editPass2))
								.setInputType(InputType.TYPE_CLASS_TEXT);
						TrivialAlertDialog trivialAlertDialog = TrivialAlertDialog
								.newInstance(1, getString(R.string.pass_distintas));
						trivialAlertDialog.show(mFragmentManager, "error");
						return;
					} else {
						if (mTxtMail.getText().toString().trim().length() != 0 && !mTxtMail.getText().toString().matches("[a-zA-Z0-9._-]+@([a-zA-Z0-9-]+\\.)+[a-zA-Z]+")) {
							TrivialAlertDialog trivialAlertDialog = TrivialAlertDialog
									.newInstance(1, getString(R.string.error_mail));
							trivialAlertDialog.show(mFragmentManager, "error");
							return;
						}
						else if(Utilidades.contieneSimbolosRaros(mTxtClave2
								.getText().toString())){
								TrivialAlertDialog trivialAlertDialog = TrivialAlertDialog
										.newInstance(1,
												getString(R.string.cambiar_pass_caracteres_extranos));
								trivialAlertDialog.show(mFragmentManager, "error");
								return;
						}

						// Evita pulsaciones repetidas mientras se procesa la petición
						v.setOnClickListener(null);
						try {

							usuario = new Usuario();
							// The name is trimmed, has its accents replaced and is escaped for
							// JSON before it is sent.
							usuario.setNombre(Utilidades
									.escaparDatoJSON(Utilidades.reemplazarAcentos(mTxtNombre
											.getText().toString().trim())));
							usuario.setMail(mTxtMail.getText().toString().trim());
							// The password is trimmed, has its accents replaced, is encrypted by
							// CypherClave and is sent as a hex string.
							byte[] claveEncriptada = new CypherClave().encrypt(Utilidades.reemplazarAcentos(mTxtClave1
									.getText().toString().trim()));
							String claveHex = CypherClave
									.bytesToHex(claveEncriptada);
							usuario.setPass(claveHex);
							HacerPeticion hacerPeticion = new HacerPeticion();
							OnRespuestaServidorListener listener = new OnRespuestaServidorListener() {

								@Override
								public void onRepuestaServidor(
										RespuestaServidor respuestaServidor) {

									if (respuestaServidor != null) {
										if (respuestaServidor.isCorrecto()) {
											UsuariosDBAdapter mUsuariosDBAdapter = new UsuariosDBAdapter(PantallaNuevoUsuario.this);
											mUsuariosDBAdapter.open();
											Usuario usuario = (Usuario) respuestaServidor
													.getBean();
											// Replaces the name in the server's bean with the raw
											// typed text. The local row and NOMBRE_JUGADOR
											// therefore get the unescaped, untrimmed name.
											usuario.setNombre(PantallaNuevoUsuario.this.mTxtNombre.getText().toString());
											mUsuariosDBAdapter.insertar(usuario);
											mUsuariosDBAdapter.close();
											Intent intent = new Intent(PantallaNuevoUsuario.this, PantallaPrincipal.class);
											Bundle bundle = new Bundle();
											bundle.putString("NOMBRE_JUGADOR", usuario.getNombre());
											bundle.putString("ID_JUGADOR", usuario.getIdUsuario());
											intent.putExtras(bundle);
											// Set before startActivity, so the flag is already
											// true when PantallaPrincipal starts.
											Constantes.PARAM_RECARGAR_USU=true;
											startActivity(intent);
											finish();

										} else {
											// Vuelve a activar el botón de crear cuenta
											ImageView btnCrearCuenta = (ImageView) findViewById(R.id.alta_usuario);
											hacerOnclickCrearCuenta(btnCrearCuenta);
											
										}
										// Runs for any non-null response, whether it succeeded or
										// failed.
										mTrivialProgressDialog.dismissAllowingStateLoss();

									}

								}
							};

							hacerPeticion.setListener(listener);
							mTrivialProgressDialog = TrivialProgressDialog
									.newInstance(getString(R.string.buscando___));
							mTrivialProgressDialog.show(
									getSupportFragmentManager(), "d");
							hacerPeticion
									.hacerPeticionServidor(
											"crear_usuario_sin_correo",
											usuario, PantallaNuevoUsuario.this);
						} catch (Exception e) {
							// Shows the error and then restarts this screen as a new instance,
							// which clears every field.
							mTrivialProgressDialog.dismissAllowingStateLoss();
							TrivialAlertDialog trivialAlertDialog = TrivialAlertDialog
									.newInstance(1, e.getMessage());
							trivialAlertDialog.show(mFragmentManager, "error");
							finish();
							startActivity(new Intent(
									PantallaNuevoUsuario.this,
									PantallaNuevoUsuario.class));
						}

					}
				}
			}

		});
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
		startActivity(new Intent(PantallaNuevoUsuario.this,
				PantallaInicial.class));
	}

}
