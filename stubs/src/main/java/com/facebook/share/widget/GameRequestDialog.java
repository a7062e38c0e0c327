// Stand-in for the Facebook SDK's GameRequestDialog, for this project's build and tests.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.TestAccount;
import com.facebook.share.model.GameRequestContent;

/**
 * Shows nothing; TestAccount.gameRequests() records the message shown, and the registered callback
 * gets onSuccess through the main looper.
 */
public class GameRequestDialog {

	public static final class Result {
		private Result() {
		}
	}

	private FacebookCallback<Result> callback;

	public GameRequestDialog(Activity activity) {
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
		this.callback = callback;
	}

	public void show(GameRequestContent content) {
		TestAccount.gameRequestShown(content.getMessage());
		final FacebookCallback<Result> callback = this.callback;
		if (callback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Always onSuccess; the SDK's dialog can also end in onCancel or onError.
				callback.onSuccess(new Result());
			}
		});
	}
}
