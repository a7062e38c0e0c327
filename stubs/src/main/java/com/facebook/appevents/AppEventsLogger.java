// Stand-in for the Facebook SDK's AppEventsLogger, for this project's build and tests.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {

	private AppEventsLogger() {
	}

	/** No events are logged. */
	public static void activateApp(Context context) {
	}
}
