// Stand-in for the Flurry analytics SDK class com.flurry.android.FlurryAgent (not served):
// no session is started, no id is kept and nothing is sent.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {

	private FlurryAgent() {
	}

	public static void setContinueSessionMillis(long millis) {
	}

	public static void setLogEnabled(boolean enabled) {
	}

	public static void setUserId(String userId) {
	}

	public static void setCaptureUncaughtExceptions(boolean capture) {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
	}
}
