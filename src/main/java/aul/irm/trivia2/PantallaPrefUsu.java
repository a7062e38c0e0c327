/*
 * Lets the player change their account settings: password, e-mail and user name. Guests get a
 * layout that shows only the name section, plus a repeat field for a new password. onCreate reads
 * the first row of the local users table into fields, picks the layout from the invitado value and
 * wires the buttons. Each button listener validates its fields, shows a progress dialog, encrypts
 * the typed passwords as hex, fills a Usuario and hands it to an actualizar...EnServidor method.
 * That method's server callback dismisses the dialog and, for e-mail and name, writes the returned
 * user into the local database.
 */
package aul.irm.trivia2;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import aul.irm.trivia2.beans.Usuario;
import aul.irm.trivia2.beans.servidor.RespuestaServidor;
import aul.irm.trivia2.db.UsuariosDBAdapter;
import aul.irm.trivia2.dialogos.OnAlertListener;
import aul.irm.trivia2.dialogos.TrivialAlertDialog;
import aul.irm.trivia2.dialogos.TrivialProgressDialog;
import aul.irm.trivia2.server.HacerPeticion;
import aul.irm.trivia2.server.OnRespuestaServidorListener;
import aul.irm.trivia2.utils.Constantes;
import aul.irm.trivia2.utils.CypherClave;
import aul.irm.trivia2.utils.Utilidades;

public class PantallaPrefUsu extends FragmentActivity {
	
	/**
	 * Opened and closed around each use, once in onCreate and again inside the e-mail and name
	 * callbacks, so it is not left open between them.
	 */
	private UsuariosDBAdapter<Usuario> mDbHelper;
	/**
	 * Shared between a click listener, which creates and shows it, and the server callback, which
	 * dismisses it; each click replaces the previous instance.
	 */
	private TrivialProgressDialog mTrivialProgressDialog;
	
	/**
	 * idUsuario comes from the launching intent, and nombreUsuario, mail and invitado come from
	 * the local users row. nombreNuevo is set only by the name listener and is read by both the
	 * e-mail and name callbacks.
	 */
	private String idUsuario, nombreUsuario = null, mail, invitado, nombreNuevo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    // Must come before setContentView, because window features cannot be requested once
	    // content is set.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pantalla_pref_usu);
		// Keeps the soft keyboard from opening on entry, even though the screen starts with
		// editable fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		Bundle bundle = this.getIntent().getExtras();
	    //Extraemos los datos metidos.
		idUsuario = bundle.getString("ID_JUGADOR");
		
		mDbHelper =  new UsuariosDBAdapter<Usuario>(this);
		mDbHelper.open();
		// Only the first row is read, so the screen relies on that row being the current player.
		Cursor c = mDbHelper.fetchAll();
		try {
			// On an empty table moveToFirst returns false and the getString calls throw. The catch
			// shows the message, the three fields stay null, neither layout branch below runs, and
			// only the name button gets wired.
			c.moveToFirst();
			nombreUsuario = c.getString(c.getColumnIndexOrThrow("usuario"));
			mail = c.getString(c.getColumnIndexOrThrow("mail"));
			invitado = c.getString(c.getColumnIndexOrThrow("invitado"));
			
		} catch (Exception e) {
			TrivialAlertDialog.newInstance(1, e.getMessage()).show(this.getSupportFragmentManager(), "error");
		}
		mDbHelper.close();
		c.close();
	    
	    //Si es invitado:
	    if (invitado!=null && invitado.equals("1")) {

	    	findViewById(R.id.seccion_normal).setVisibility(View.GONE);
	    	findViewById(R.id.texto_nueva_clave_repetir_invitado).setVisibility(View.VISIBLE);	        
	    	findViewById(R.id.editPass2Invitado).setVisibility(View.VISIBLE);
	    	
	    }
	    else if (nombreUsuario!=null) {
	    	((TextView)findViewById(R.id.texto_usuario_usu)).setText(nombreUsuario);	    
	        ((EditText)findViewById(R.id.editMail)).setText(mail);
	    
	        // The e-mail and password buttons are wired only here, for registered users; the name
	        // button below is wired in every case.
	        hacerBotonCorreoOnclick((ImageView) findViewById(R.id.bt_aceptar_correo)); //botón correo [listener]
	        hacerBotonClaveOnclick((ImageView) findViewById(R.id.bt_aceptar_clave)); //botón clave [listener]
	        ((TextView)findViewById(R.id.texto_nueva_clave_invitado)). //clave nueva a secas
	        		setText(getString(R.string.clave));
	    }
        ((TextView)findViewById(R.id.editNombreUsuario)).setText(nombreUsuario);	
        hacerBotonNombreOnclick((ImageView) findViewById(R.id.bt_aceptar_clave_invitado)); //botón nombre [listener]	   
        
        //Boton de atras
        ((ImageView)findViewById(R.id.btn_menu_prin_volver)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();				
			}
		});
	    
	}

	/**
	 * Checks run in this order, and each failing step shows its own alert and stops: new passwords
	 * equal, new password longer than two characters, no odd symbols, old password not blank. Only
	 * then is the progress dialog shown and both old and new passwords encrypted and sent.
	 */
	private void hacerBotonClaveOnclick(ImageView imageView) { //al pulsar para cambiar la clave
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				FragmentManager fm = getSupportFragmentManager();
				mTrivialProgressDialog = TrivialProgressDialog.newInstance(getString(R.string.buscando___));
				try {
					if (clavesIguales()) {	
						if (tamanioClaves()) {
							if (!caracteresProhibidos()) {
								EditText viejaPass = ((EditText)findViewById(R.id.editClaveAnterior));
								// A blank old password such as "   " trims to length 0 and is
								// rejected before any request is made.
								if (viejaPass.getText().toString().trim().length() == 0) {
									TrivialAlertDialog.newInstance(1, getString(R.string.error_modificar_mail_clave)).show(fm, "error");
								} else { 
									mTrivialProgressDialog.show(fm, "buscando");
									EditText pass1 = ((EditText)findViewById(R.id.editPass));									
									//cifrado
									CypherClave c = new CypherClave();
									// Both passwords are trimmed before encryption, so leading or
									// trailing spaces typed in the fields are never sent.
									String claveNueva = CypherClave.bytesToHex(c.encrypt(pass1.getText().toString().trim()));
									String claveVieja = CypherClave.bytesToHex(c.encrypt(viejaPass.getText().toString().trim()));

									Usuario user = new Usuario();
									user.setIdUsuario(idUsuario);
									user.setNombre(Utilidades.escaparDatoJSON(nombreUsuario));
									user.setPass(claveVieja);
									user.setPassNuevo(claveNueva);
									
									try {
										actualizarClaveEnServidor(user);
									} catch (Exception e) {
										mTrivialProgressDialog.dismissAllowingStateLoss();
										TrivialAlertDialog.newInstance(1, e.getMessage()).show(fm, "error");
									}
								}
							} else {
								TrivialAlertDialog.newInstance(1, getString(R.string.cambiar_pass_caracteres_extranos)).show(fm, "error");
							}
						} else {

							TrivialAlertDialog.newInstance(1, getString(R.string.cambiar_pass_demasiado_corta)).show(fm, "error");
						}
					} else {
						((EditText)findViewById(R.id.editPass)).setInputType(InputType.TYPE_CLASS_TEXT);
						((EditText)findViewById(R.id.editPass2)).setInputType(InputType.TYPE_CLASS_TEXT);
						((EditText)findViewById(R.id.editClaveAnterior)).setInputType(InputType.TYPE_CLASS_TEXT);
						TrivialAlertDialog.newInstance(1, getString(R.string.pass_distintas)).show(fm, "error");
					}
					
				} catch (Exception e) {
					TrivialAlertDialog.newInstance(1, e.getMessage()).show(fm, "error");
					if (mTrivialProgressDialog!=null) {
						mTrivialProgressDialog.dismissAllowingStateLoss();
					}
				}
				
			}
		});		
	}
	
	
	/**
	 * Serves both layouts. For a guest, the two guest password fields must match; for a registered
	 * user that comparison is skipped. The length and symbol checks still apply to
	 * editPassInvitado in both cases, so a name change always needs that field to hold at least
	 * three characters.
	 */
	private void hacerBotonNombreOnclick(ImageView imageView) { //al pulsar para cambiar el nombre
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				FragmentManager fm = getSupportFragmentManager();
				mTrivialProgressDialog = TrivialProgressDialog.newInstance(getString(R.string.buscando___));
				try {
					if (clavesIgualesInvitado()) {	
						if (tamanioClavesInvitado()) {
							if (!caracteresProhibidosInvitado()) {									
								EditText newName = ((EditText)findViewById(R.id.editNombreUsuario));
									
								nombreNuevo = newName.getText().toString().trim();
								// Trimmed length must be 3 to 13 inclusive: "ab" (2) and any
								// 14-character name are rejected, and "abc" is accepted.
								if (nombreNuevo.length() < 3 || nombreNuevo.length() > 13) {
									TrivialAlertDialog.newInstance(1, getString(R.string.error_usuario_corto_largo)).show(fm, "error");
								} else {
									mTrivialProgressDialog.show(fm, "buscando");
									EditText pass1 = ((EditText)findViewById(R.id.editPassInvitado));
									//cifrado
									CypherClave c = new CypherClave();
									String invitadoPass = CypherClave.bytesToHex(c.encrypt(pass1.getText().toString().trim()));

									Usuario user = new Usuario();
									user.setIdUsuario(idUsuario);
									user.setNombre(Utilidades.escaparDatoJSON(nombreUsuario));
									// The sent name goes through reemplazarAcentos and then
									// escaparDatoJSON. The nombreNuevo field keeps the trimmed
									// text as typed, and the callback copies that into the user it
									// stores locally.
									user.setNombreNuevo(Utilidades.escaparDatoJSON(Utilidades.reemplazarAcentos(nombreNuevo)));
									user.setPassNuevo(invitadoPass);
									user.setInvitado(invitado);
									
									try {
										actualizarNombreEnServidor(user);
									} catch (Exception e) {
										mTrivialProgressDialog.dismissAllowingStateLoss();
										TrivialAlertDialog.newInstance(1, e.getMessage()).show(fm, "error");
									}									
										
								}
							} else {
								TrivialAlertDialog.newInstance(1, getString(R.string.cambiar_pass_caracteres_extranos)).show(fm, "error");
							}
						} else {
							TrivialAlertDialog.newInstance(1, getString(R.string.cambiar_pass_demasiado_corta)).show(fm, "error");
						}
					} else {
						((EditText)findViewById(R.id.editPass)).setInputType(InputType.TYPE_CLASS_TEXT);
						((EditText)findViewById(R.id.editPass2)).setInputType(InputType.TYPE_CLASS_TEXT);
						((EditText)findViewById(R.id.editClaveAnterior)).setInputType(InputType.TYPE_CLASS_TEXT);
						((EditText)findViewById(R.id.editPassInvitado)).setInputType(InputType.TYPE_CLASS_TEXT);
						((EditText)findViewById(R.id.editPass2Invitado)).setInputType(InputType.TYPE_CLASS_TEXT);
						TrivialAlertDialog.newInstance(1, getString(R.string.pass_distintas)).show(fm, "error");
					}
					
				} catch (Exception e) {
					TrivialAlertDialog.newInstance(1, e.getMessage()).show(fm, "error");
					if (mTrivialProgressDialog!=null) {
						mTrivialProgressDialog.dismissAllowingStateLoss();
					}
				}
				
			}
		});		
	}
	 
	
	/**
	 * Builds a request whose callback runs with the server's answer. Only a non-null, correct
	 * answer shows the confirmation, and the progress dialog is dismissed on every outcome, null
	 * included. Unlike the e-mail and name updates, nothing is written to the local database on
	 * success.
	 */
	private void actualizarClaveEnServidor(Usuario user) throws Exception {

		HacerPeticion hp = new HacerPeticion();	
		hp.setListener(new OnRespuestaServidorListener() {
			
			@Override
			public void onRepuestaServidor(RespuestaServidor servidor) {
				if (servidor!=null) {
					if (servidor.isCorrecto()) {
						FragmentManager fm = getSupportFragmentManager();
						TrivialAlertDialog.newInstance(2, getString(R.string.actualizacion_pass_correcta)).show(fm, "error");
					}
				}
				if (mTrivialProgressDialog!=null) {
					mTrivialProgressDialog.dismissAllowingStateLoss();
				}
			}
		});
		// The first argument selects the server operation this request performs.
		hp.hacerPeticionServidor("modificar_clave_por_id", user, this);		
		
	}

	/**
	 * An empty e-mail field skips the format check and is let through; a non-empty one must match
	 * the pattern. The current password is always required and is sent encrypted with the request.
	 */
	private void hacerBotonCorreoOnclick(ImageView imageView) {
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mTrivialProgressDialog = TrivialProgressDialog.newInstance(getString(R.string.buscando___));				
				FragmentManager fm = getSupportFragmentManager();
				try {
					EditText mail = ((EditText)findViewById(R.id.editMail));
					EditText passNeeded = ((EditText)findViewById(R.id.editClaveMail));
					if (mail.getText().toString().trim().length()!=0 && !mail.getText().toString().trim().matches("[a-zA-Z0-9._-]+@([a-zA-Z0-9-]+\\.)+[a-zA-Z]+")) {
						TrivialAlertDialog.newInstance(1, getString(R.string.error_mail)).show(fm, "error");
					}
					else if (passNeeded.getText().toString().trim().length()==0) {
						TrivialAlertDialog.newInstance(1, getString(R.string.error_tu_clave_)).show(fm, "error");
					} else { //Si el formato de mail y la clave OK
						mTrivialProgressDialog.show(fm, "buscando");
						//cifrado
						CypherClave c = new CypherClave();
						String clavePass = CypherClave.bytesToHex(c.encrypt(passNeeded.getText().toString().trim()));						
						
						Usuario user = new Usuario();
						user.setIdUsuario(idUsuario);
						user.setNombre(Utilidades.escaparDatoJSON(nombreUsuario));
						// The mail is sent trimmed, as the format check saw it.
						user.setMail(mail.getText().toString().trim());
						user.setPass(clavePass);
						
						try {
							actualizarCorreoEnServidor(user);
						} catch (Exception e) {							
							mTrivialProgressDialog.dismissAllowingStateLoss();
							TrivialAlertDialog.newInstance(1, e.getMessage()).show(fm, "error");
						}
					}
					
				} catch (Exception e) {					
					if (mTrivialProgressDialog!=null) {
						mTrivialProgressDialog.dismissAllowingStateLoss();
					}
					TrivialAlertDialog.newInstance(1, e.getMessage()).show(fm, "error");
				}
				
			}
		});	
	}
	
	/**
	 * On a correct answer, the Usuario taken from the response bean gets nombreNuevo copied in and
	 * is written to the local table via actualizarEmail. On a non-null but failed answer, the
	 * password field is switched to plain text so the user can check what was typed.
	 */
	private void actualizarCorreoEnServidor(Usuario user) throws Exception {

		HacerPeticion hp = new HacerPeticion();	
		hp.setListener(new OnRespuestaServidorListener() {
			
			@Override
			public void onRepuestaServidor(RespuestaServidor servidor) {
				if (servidor!=null) {
					
					if (servidor.isCorrecto()) {
						Usuario user=(Usuario) servidor.getBean();
						user.setNombreNuevo(nombreNuevo);
						mDbHelper.open();
						mDbHelper.actualizarEmail(user);
						mDbHelper.close();
						FragmentManager fm = getSupportFragmentManager();
						TrivialAlertDialog.newInstance(2, getString(R.string.actualizacion_clave_correcta)).show(fm, "error");

					} else {
						((EditText)findViewById(R.id.editClaveMail)).setInputType(InputType.TYPE_CLASS_TEXT);
					}
				}
				if (mTrivialProgressDialog!=null) {
					mTrivialProgressDialog.dismissAllowingStateLoss();
				}
			}
		});
		hp.hacerPeticionServidor("modificar_mail", user, this);		
		
	}
	
	
	/**
	 * Follows the e-mail update's flow, but stores the user with actualizarNombre, raises
	 * Constantes.PARAM_RECARGAR_USU, and attaches a listener to the confirmation dialog so that
	 * its alert callback leaves the screen through onBackPressed.
	 */
	private void actualizarNombreEnServidor(Usuario user) throws Exception {

		HacerPeticion hp = new HacerPeticion();	
		hp.setListener(new OnRespuestaServidorListener() {
			
			@Override
			public void onRepuestaServidor(RespuestaServidor servidor) {
				if (servidor!=null) {
					
					if (servidor.isCorrecto()) {
						Usuario user=(Usuario) servidor.getBean();
						user.setNombreNuevo(nombreNuevo);
						mDbHelper.open();
						mDbHelper.actualizarNombre(user);
						mDbHelper.close();
						// Set only here, on a successful name change, and it remains true for any
						// other code that reads the static later.
						Constantes.PARAM_RECARGAR_USU = true;
						FragmentManager fm = getSupportFragmentManager();
						TrivialAlertDialog t = TrivialAlertDialog.newInstance(2, getString(R.string.actualizacion_nombre_correcto));
						t.setOnAlertListener(new OnAlertListener() {
							
							@Override
							public void onAlert() {
								onBackPressed(); //ya hago el redirect
							}
						});
						t.show(fm, "error");

					} else {
						((EditText)findViewById(R.id.editClaveMail)).setInputType(InputType.TYPE_CLASS_TEXT);
					}
				}
				if (mTrivialProgressDialog!=null) {
					mTrivialProgressDialog.dismissAllowingStateLoss();
				}
			}
		});
		hp.hacerPeticionServidor("modificar_nombreusuario_con_clave", user, this);		
		
	}
	
	/**
	 * Compares the trimmed new passwords, so "abc" and "abc " count as equal.
	 */
	private boolean clavesIguales() {
		EditText pass1 = ((EditText)findViewById(R.id.editPass));
		EditText pass2 = ((EditText)findViewById(R.id.editPass2));

		String pass_1=pass1.getText().toString().trim();
		String pass_2=pass2.getText().toString().trim();
		return (pass_1.equals(pass_2));
	}
	
	private boolean clavesIgualesInvitado() {
		// Only invitado "0" skips the comparison; a guest, or any other value, must type the same
		// password twice.
		if (invitado.equals("0")) { //Solo mira si es invitado
			return true;
		}
		
		EditText pass1 = ((EditText)findViewById(R.id.editPassInvitado));
		EditText pass2 = ((EditText)findViewById(R.id.editPass2Invitado));

		String pass_1=pass1.getText().toString().trim();
		String pass_2=pass2.getText().toString().trim();
		return (pass_1.equals(pass_2));
	}
	
	/**
	 * Requires more than two characters after trimming: "ab" fails and "abc" passes.
	 * tamanioClavesInvitado applies the same rule to the guest field.
	 */
	private boolean tamanioClaves() {
		EditText pass1 = ((EditText)findViewById(R.id.editPass));
		String pass_1=pass1.getText().toString().trim();
		return (pass_1.length() > 2);
	}
	
	private boolean tamanioClavesInvitado() {
		EditText pass1 = ((EditText)findViewById(R.id.editPassInvitado));
		String pass_1=pass1.getText().toString().trim();
		return (pass_1.length() > 2);
	}
	
	/**
	 * Returns true when the trimmed new password holds characters flagged by
	 * Utilidades.contieneSimbolosRaros; the callers negate the result, so true blocks the change.
	 */
	private boolean caracteresProhibidos() {
		EditText pass1 = ((EditText)findViewById(R.id.editPass));
		String pass_1=pass1.getText().toString().trim();
		return (Utilidades.contieneSimbolosRaros(pass_1));
	}
	private boolean caracteresProhibidosInvitado() {
		EditText pass1 = ((EditText)findViewById(R.id.editPassInvitado));
		String pass_1=pass1.getText().toString().trim();
		return (Utilidades.contieneSimbolosRaros(pass_1));
	}
	
	/**
	 * After the default back handling, the main menu is started again with the same player id.
	 * Every exit path lands there: the hardware key, the on-screen back button and the name-change
	 * confirmation.
	 */
	@Override
    public void onBackPressed() {		
	    super.onBackPressed();
	    Intent i = new Intent(this, PantallaMenuPrincipal.class);
	    i.putExtra("ID_JUGADOR", idUsuario);
		startActivity(i);
	}
	
}
