// Stand-in for the GCM client library class com.google.android.gcm.GCMRegistrar (not served):
// no registration takes place, so there is never a registration id.
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {

	private GCMRegistrar() {
	}

	/** Nothing to check: the stand-in never talks to Google services. */
	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	/** "" = not registered, which is always the case here. */
	public static String getRegistrationId(Context context) {
		return "";
	}

	/** Sends nothing; no id ever arrives. */
	public static void register(Context context, String... senderIds) {
	}
}
