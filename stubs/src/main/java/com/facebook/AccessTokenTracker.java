// Stand-in for the Facebook SDK's AccessTokenTracker, for this project's build and tests.
package com.facebook;

/** Tracks from construction until stopTracking; told of every change of the current token. */
public abstract class AccessTokenTracker {

	public AccessTokenTracker() {
		// Told at once here; the SDK posts a broadcast.
		TestAccount.trackers.add(this);
	}

	protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

	public void stopTracking() {
		TestAccount.trackers.remove(this);
	}
}
