// Stand-in for the Facebook SDK's LoginManager, for this project's build and tests.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.TestAccount;

import java.util.Collection;

/**
 * A login succeeds with the account a test signed in (TestAccount.signIn) and is cancelled
 * without one; the result comes through the main looper, like one from the login screen.
 */
public class LoginManager {

	private static final LoginManager instancia = new LoginManager();

	private FacebookCallback<LoginResult> callback;

	private LoginManager() {
	}

	public static LoginManager getInstance() {
		return instancia;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		// The callback is kept here rather than in callbackManager, so no onActivityResult call is
		// needed to deliver the result, as it is in the SDK.
		this.callback = callback;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		final FacebookCallback<LoginResult> callback = this.callback;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				AccessToken token = TestAccount.openSession();
				if (callback == null) {
					return;
				}
				if (token == null) {
					callback.onCancel();
				} else {
					callback.onSuccess(new LoginResult(token));
				}
			}
		});
	}

	/** Clears the current token; the account stays for a new login. */
	public void logOut() {
		TestAccount.closeSession();
	}
}
