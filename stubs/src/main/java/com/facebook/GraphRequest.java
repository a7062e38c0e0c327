// Stand-in for the Facebook SDK's GraphRequest, for this project's build and tests.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/** Answers from the signed-in account (TestAccount); the answer comes through the main looper. */
public class GraphRequest {

	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final String graphPath;
	private final Callback callback;

	/**
	 * The parameters and httpMethod are dropped; the SDK sends both with the request.
	 */
	public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.accessToken = accessToken;
		this.graphPath = graphPath;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, "/me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				callback.onCompleted(response.getJSONObject(), response);
			}
		});
	}

	/** The answer always holds the same fields, so the fields asked for change nothing. */
	public void setParameters(Bundle parameters) {
	}

	public void executeAsync() {
		// The answer is read now, on the caller's thread; the SDK fetches it in the background.
		final GraphResponse respuesta = TestAccount.answer(accessToken, graphPath);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onCompleted(respuesta);
				}
			}
		});
	}
}
