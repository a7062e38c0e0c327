// Stand-in for the Facebook SDK's AccessToken, for this project's build and tests.
package com.facebook;

public class AccessToken {

	final String userId;

	AccessToken(String userId) {
		this.userId = userId;
	}

	/** Null until a test signs in an account (TestAccount.signIn) or a login succeeds. */
	public static AccessToken getCurrentAccessToken() {
		return TestAccount.currentToken;
	}

	@Override
	public String toString() {
		return "{AccessToken userId:" + userId + "}";
	}
}
