/*
 * Callbacks through which the Facebook base activity reports login success or failure and delivers
 * the fetched friend list.
 */
package aul.irm.trivia2.fb;

import aul.irm.trivia2.beans.Usuario;

import java.util.ArrayList;

public interface OnFacebookRequest {
	public void onSuccessLogin();
	public void onFailLogin();
	public void onListaAmigos(ArrayList<Usuario> lista);
	public void onPublishPermisions();
}
