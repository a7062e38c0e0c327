/*
 * Base activity that gives its subclasses Facebook login, friend lookup, game requests and link
 * sharing, and reports outcomes to a single OnFacebookRequest listener. onCreate initialises the
 * SDK and a CallbackManager. onActivityResult must forward every result to that manager, because
 * the login and dialog callbacks only fire from there. loginFB chains asynchronous steps: the SDK
 * login, a Graph "me" request, an ids_for_business request, then the server call "login_fb". The
 * user returned by that call is written to the local users table, and its Facebook id is cached in
 * shared preferences. mUsuario holds the locally stored user and is rebuilt by
 * obtenerUsuarioDeBDPropia.
 */
package aul.irm.trivia2.fb;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import aul.irm.trivia2.beans.Usuario;
import aul.irm.trivia2.beans.servidor.RespuestaServidor;
import aul.irm.trivia2.db.UsuariosDBAdapter;
import aul.irm.trivia2.server.HacerPeticion;
import aul.irm.trivia2.server.OnRespuestaServidorListener;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PantallaGenericaFacebook extends FragmentActivity {
	
	/**
	 * Created in onCreate and stopped in onDestroy; its change handler is empty, so token changes
	 * trigger nothing.
	 */
	AccessTokenTracker accessTokenTracker;
	private static final String TAG = "Atriviate";
	
	/**
	 * Set only after the server accepts a Facebook login; the same value is cached under "idFB" in
	 * this class's shared preferences.
	 */
	protected String idFB;
	
	/**
	 * Rebuilt by obtenerUsuarioDeBDPropia from the first stored row, so it holds only the local id
	 * and Facebook id until loginFB fills in name and mail.
	 */
	protected Usuario mUsuario;
	
	private CallbackManager callbackManager;
	
	protected boolean hacerLogin;
	
	/**
	 * Single receiver of login, failure and friend-list outcomes; every call site checks it for
	 * null, so results are dropped while it is unset.
	 */
	OnFacebookRequest listener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Any exception during setup is only logged, and the activity keeps running with whatever
		// fields were assigned before the exception.
		try {
			super.onCreate(savedInstanceState);
			FacebookSdk.sdkInitialize(getApplicationContext());
			AppEventsLogger.activateApp(this);
			callbackManager = CallbackManager.Factory.create();
			accessTokenTracker = new AccessTokenTracker() {
				@Override
				protected void onCurrentAccessTokenChanged(AccessToken oldToken, AccessToken currentToken) {
				}
			};
			// Loads the stored user at startup so subclasses can read mUsuario before any login
			// happens.
			obtenerUsuarioDeBDPropia();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		accessTokenTracker.stopTracking();
	}
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding here is what delivers login and game-request results to the callbacks
		// registered on callbackManager; without it those callbacks never run.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Registers the login callback and then starts the read-permission login; the outcome arrives
	 * later through onActivityResult, so a listener set right after this call is in place by then.
	 */
	public void loginFB() {
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onCancel() {}
			@Override
			public void onError(FacebookException e) {
				Log.e("FB", "Error lg FB", e);
				// A login error also logs the SDK session out before returning.
				LoginManager.getInstance().logOut();
			}
			@Override
			public void onSuccess(LoginResult response) {
				Log.d("FB", response.toString());
				
				// The id is cached only after a server login succeeded, so a stored value means
				// the full flow already completed once, and the Graph and server steps are
				// skipped.
				String idFBGuardado = getSharedPreferences(PantallaGenericaFacebook.class.getSimpleName(), MODE_PRIVATE).getString("idFB", null);
				
				if(idFBGuardado != null) {
					//Si ya tenemos el ID lo dejamos hacer cosas
					if(listener != null) {
						listener.onSuccessLogin();
					}
					return;
				}
				// Asks for the signed-in user's profile; the requested fields are attached after
				// this builder, before executeAsync.
				GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), 
						new GraphRequest.GraphJSONObjectCallback() {
							@Override
							public void onCompleted(JSONObject user, final GraphResponse response) {
								Log.d("FB", response.toString());
								
								String idFB = "";
								try {
									// A missing body or a missing id ends the flow with
									// onFailLogin.
									idFB = response.getJSONObject().getString("id");
								} catch (Exception e) {
									e.printStackTrace();
									if(listener != null) {
										listener.onFailLogin();
									}
									return;
								}
								
								// The second request lists the ids this person has across related
								// apps, and the loop below picks the entry for the app with the
								// checked namespace.
								GraphRequest request2 = new GraphRequest(AccessToken.getCurrentAccessToken(), "/"+ idFB +"/ids_for_business", null, HttpMethod.GET, new GraphRequest.Callback() {
									@Override
									public void onCompleted(GraphResponse response2) {
										try {
											if(response2.getError()==null) {
												JSONArray listaUsuarios = response2.getJSONObject().getJSONArray("data");
												// Reloads mUsuario from the local table before
												// filling it, so the fields set below land on a
												// fresh object rather than on data from an earlier
												// attempt.
												obtenerUsuarioDeBDPropia();
												for(int i=0; i<listaUsuarios.length(); i++) {
													JSONObject user = listaUsuarios.getJSONObject(i);
													// Only an entry whose app namespace matches this
													// string sets idFBMico; if several match, the last
													// one wins, and if none matches the field stays
													// unset.
													if(user.getJSONObject("app").getString("namespace").equalsIgnoreCase("aulirmmicoacademy")) { //Comprobamos que el id pertenece a nuestra app
														mUsuario.setIdFBMico(user.getString("id"));
													}
												}
												
												/**
												 * ** LOGIN USUARIO **
												 */
												try {
													mUsuario.setIdFB(response.getJSONObject().getString("id"));
													mUsuario.setNombre(response.getJSONObject().getString("first_name"));
													// optString yields null when email is absent, which
													// is the case when the user refused that permission.
													mUsuario.setMail(response.getJSONObject().optString("email", null)); //Sin permiso de correo no viene
													
													HacerPeticion peticion = new HacerPeticion();
													peticion.setListener(new OnRespuestaServidorListener() {
														@Override
														public void onRepuestaServidor(RespuestaServidor respuesta) {
															if(respuesta != null) {
																if(respuesta.isCorrecto()) {
																	try {
																		
																		Usuario usuario = (Usuario)respuesta.getBean();
																		UsuariosDBAdapter bd = new UsuariosDBAdapter(PantallaGenericaFacebook.this);
																		bd.open();
																		Cursor usuarios = bd.fetchAll();
																		// The local table is treated as holding one user: if
																		// any row exists it is updated, otherwise the
																		// returned user is inserted.
																		if(usuarios.getCount() > 0) {
																			bd.actualizar(usuario);
																		} else {
																			bd.insertar(usuario);
																		}
																		usuarios.close();
																		bd.close();
																		
																		// Cached only after the local write, so a JSON error
																		// before this point leaves no id, and the next login
																		// repeats the full flow.
																		getSharedPreferences(PantallaGenericaFacebook.class.getSimpleName(), MODE_PRIVATE).edit().putString("idFB", response.getJSONObject().getString("id")).commit();
																		PantallaGenericaFacebook.this.idFB = response.getJSONObject().getString("id");
																		if(listener != null) {
																			listener.onSuccessLogin();
																		}
																	} catch (JSONException e) {
																	}
																}
															}
														}
													});
													// If the server answers null or reports failure, no
													// listener method is called.
													peticion.hacerPeticionServidor("login_fb", mUsuario, PantallaGenericaFacebook.this);
												} catch (Exception e) {
													if(listener != null) {
														listener.onFailLogin();
													}
												}
											} else if(listener != null) {
												// A Graph error on the ids request reports failure;
												// a JSON error while reading this response is only
												// printed.
												listener.onFailLogin();
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
								request2.executeAsync();
							}
						}
				);
				Bundle parameters = new Bundle();
				// These fields shape the "me" response read in the callback above: id, first_name
				// and, when granted, email.
				parameters.putString("fields", "email,name,first_name,last_name,third_party_id"); //SOLICITUD AL LOGIN_FB
				request.setParameters(parameters);
				
				request.executeAsync();
			}
		});
		
		// Requests read permissions; the user may still refuse email, which is why it is read with
		// optString.
		LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email", "user_friends")); //PEDIR PERMISOS
	}
	
	/**
	 * Ends the SDK session; the JSON argument is not used.
	 */
	public void logoutFB(JSONObject user) {
		LoginManager.getInstance().logOut();
	}
	/**
	 * 			MÉTODO PARA PEDIR LOS AMIGOS DE FACEBOOK QUE TIENE EL USUARIO
	 */
	public void amigosFB() {
		// Without a token there is nothing to query, and no listener method is called.
		if (AccessToken.getCurrentAccessToken()==null) {
			return;
		}
		Bundle params = new Bundle();
		params.putString("fields", "id,name,first_name,picture");
		// Friends are looked up by the current profile id; picture and first_name are requested,
		// but only id and name are copied into each Usuario.
		new GraphRequest(AccessToken.getCurrentAccessToken(), "/"+ Profile.getCurrentProfile().getId() +"/friends", params, HttpMethod.GET, new GraphRequest.Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				try {
					/**
					 * 		SERVICIO PARA PASAR LA LISTA DE AMIGOS A LA CAPA QUE INTERVENE
					 */
					ArrayList<Usuario> lista = new ArrayList<Usuario>();
					if(response.getError() != null) { //Sin respuesta (p. ej. sin red) no hay lista
						if(listener != null) {
							// A Graph error is reported through onFailLogin, the same callback
							// used for login failures.
							listener.onFailLogin();
						}
						return;
					}
					
					// An empty data array still reaches onListaAmigos as an empty list; a JSON
					// error is swallowed, and the listener then hears nothing.
					JSONArray listaAmigos = response.getJSONObject().getJSONArray("data");
					for(int i=0; i<listaAmigos.length(); i++) {
						JSONObject amigo = listaAmigos.getJSONObject(i);
						Usuario usuario = new Usuario();
						usuario.setIdFB(amigo.getString("id"));
						usuario.setNombre(amigo.getString("name"));
						lista.add(usuario);
					}
					if(listener != null) {
						listener.onListaAmigos(lista);
					}
					
				} catch (JSONException e) {}
			}
		}).executeAsync();
	}
	
	public void sendRequestDialog(String message) {
		GameRequestDialog requestDialog = new GameRequestDialog(this);
		// All three outcomes are ignored, so the caller gets no notice of sent, cancelled or
		// failed requests.
		requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
			@Override
			public void onSuccess(GameRequestDialog.Result result) {
			}
			@Override
			public void onCancel() {
			}
			@Override
			public void onError(FacebookException error) {
			}
		});
		GameRequestContent content = new GameRequestContent.Builder().setMessage(message).build();
		requestDialog.show(content);
	}
	/**
	 * Shares a link card with a fixed target page: nameProd becomes the title, descProd the
	 * description and linkImage the preview image; AUTOMATIC lets the SDK choose the dialog form.
	 */
	public void publishFeedDialog(String nameProd, String descProd, String linkImage) {
		ShareLinkContent content = new ShareLinkContent.Builder()
				.setContentUrl(Uri.parse("http://www.quiz-game.example/"))
				.setContentTitle(nameProd)
				.setImageUrl(Uri.parse(linkImage))
				.setContentDescription(descProd)
				.build();
		ShareDialog shareDialog = new ShareDialog(this);
		shareDialog.show(content, ShareDialog.Mode.AUTOMATIC); 
	}
	
	protected void republicar() {
		
	}
	
	public OnFacebookRequest getOnFacebookRequest() {
		return listener;
	}
	public void setOnFacebookRequest(OnFacebookRequest listener) {
		this.listener = listener;
	}
	
	/**
	 * Always replaces mUsuario with a new Usuario, filling the local id and Facebook id from the
	 * first row when the table has one; with an empty table mUsuario stays blank. Any failure,
	 * such as a missing column, finishes the activity.
	 */
	protected void obtenerUsuarioDeBDPropia() {
		try {
			
			mUsuario = new Usuario();
			UsuariosDBAdapter db = new UsuariosDBAdapter(this);
			db.open();
			Cursor usuario = db.fetchAll();
			if(usuario.getCount() > 0) {
				usuario.moveToFirst();
				mUsuario.setIdUsuario(usuario.getString(usuario.getColumnIndexOrThrow("_id")));
				mUsuario.setIdFB(usuario.getString(usuario.getColumnIndexOrThrow("id_fb")));
			}
			db.close();
			usuario.close();
			
		} catch (Exception e) {
			finish();
		}
	}
}
