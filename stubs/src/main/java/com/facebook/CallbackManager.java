// Stand-in for the Facebook SDK's CallbackManager, for this project's build and tests.
package com.facebook;

import android.content.Intent;

/** Nothing here comes back through activity results, so onActivityResult handles nothing. */
public interface CallbackManager {

	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new CallbackManager() {
				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					return false;
				}
			};
		}
	}
}
