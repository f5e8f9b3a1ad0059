// Stand-in for the MobileAppTracker (MAT) SDK class com.mobileapptracker.MobileAppTracker (not served):
// measures nothing, keeps no id and sends nothing.
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;

public class MobileAppTracker {

	private static MobileAppTracker instance;

	private MobileAppTracker() {
	}

	public static synchronized void init(Context context, String advertiserId, String conversionKey) {
		if (instance == null) {
			instance = new MobileAppTracker();
		}
	}

	/** Null until init is called. */
	public static synchronized MobileAppTracker getInstance() {
		return instance;
	}

	public void setReferralSources(Activity activity) {
	}

	/** The tracker flag the caller switches on under its obfuscated name; nothing depends on it here. */
	public void a(boolean flag) {
	}

	/** The id is not kept. */
	public void setGoogleAdvertisingId(String advertisingId, boolean limitAdTracking) {
	}

	public void measureSession() {
	}
}
