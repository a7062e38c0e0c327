// Stand-in for the Facebook SDK's FacebookSdk, for this project's build and tests.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	private FacebookSdk() {
	}

	/** Nothing to set up. */
	public static void sdkInitialize(Context context) {
	}
}
