// Stand-in for the Facebook SDK's Profile, for this project's build and tests.
package com.facebook;

public class Profile {

	private final String id;

	private Profile(String id) {
		this.id = id;
	}

	/** The signed-in account's profile while its token is current; null otherwise. */
	public static Profile getCurrentProfile() {
		AccessToken token = AccessToken.getCurrentAccessToken();
		// A new Profile on each call; the SDK caches one current profile.
		return token == null ? null : new Profile(token.userId);
	}

	public String getId() {
		return id;
	}
}
