// Stand-in for the GCM client library class com.google.android.gcm.GCMBroadcastReceiver (not served):
// takes the GCM broadcasts (RECEIVE, REGISTRATION) and starts the app's GCMIntentService with the
// intent it received. Nothing registers with Google, so on this host only broadcasts sent to the
// app directly arrive.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		intent.setClassName(context, "com.ixtania.vme.GCMIntentService");
		context.startService(intent);
	}
}
