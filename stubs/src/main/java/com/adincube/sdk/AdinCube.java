// Stand-in for the AdinCube SDK, for this project's build and tests: it shows no ad.
package com.adincube.sdk;

import android.app.Activity;

public final class AdinCube {

	private AdinCube() {
	}

	public static void setAppKey(String appKey) {
	}

	public static final class UserConsent {

		private UserConsent() {
		}

		/** Asks nothing. */
		public static void ask(Activity activity) {
		}
	}

	public static final class Interstitial {

		private Interstitial() {
		}

		public static void init(Activity activity) {
		}

		/** No interstitial is ever loaded. */
		public static boolean isReady(Activity activity) {
			// The SDK returns true once an interstitial has loaded.
			return false;
		}

		public static void show(Activity activity) {
		}
	}
}
