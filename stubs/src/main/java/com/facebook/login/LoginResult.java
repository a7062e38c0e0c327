// Stand-in for the Facebook SDK's LoginResult, for this project's build and tests.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

	/**
	 * No getAccessToken here, unlike the SDK.
	 */
	private final AccessToken accessToken;

	LoginResult(AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	@Override
	public String toString() {
		return "{LoginResult token:" + accessToken + "}";
	}
}
