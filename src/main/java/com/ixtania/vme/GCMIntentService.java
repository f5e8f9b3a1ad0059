package com.ixtania.vme;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.ixtania.vme.data.event.EventHub;

/**
 * Receives the GCM broadcasts: a push message goes to GcmServerUtility.handleMessage, and
 * registration results go to GcmServerUtility as notifier 29 events 271 (new id), 272
 * (unregistered) and 274 (error); getInstance() makes sure it listens there.
 */
public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		GcmServerUtility.getInstance().handleMessage(intent.getExtras());
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		GcmServerUtility.getInstance();
		EventHub.getInstance().getNotifier(29).dispatchEvent(271, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		GcmServerUtility.getInstance();
		EventHub.getInstance().getNotifier(29).dispatchEvent(272, registrationId);
	}

	@Override
	protected void onError(Context context, String errorId) {
		GcmServerUtility.getInstance();
		EventHub.getInstance().getNotifier(29).dispatchEvent(274, errorId);
	}
}
