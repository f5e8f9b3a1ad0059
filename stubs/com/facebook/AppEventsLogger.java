// Stand-in for the Facebook Android SDK 3.x class com.facebook.AppEventsLogger (not served):
// nothing is logged or sent.
package com.facebook;

import android.content.Context;

public class AppEventsLogger {

	private AppEventsLogger() {
	}

	/** Reports nothing. */
	public static void activateApp(Context context, String applicationId) {
	}
}
