/*
 * Turns two custom broadcast actions into events with null data: the offline-device action fires
 * 263 on notifier 4, and the check-plans-status action fires 1105 on notifier 13. Any other action
 * is ignored.
 */
package com.ixtania.vme.gui.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.log.LogHub;

public class NetworkEventReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals("com.elveto.playanywhere.intent.action.offlinedevice")) {
			
			LogHub.logInfo("NetworkEventReceiver", "Device not online broadcast received.");
			EventHub.getInstance().getNotifier(4).dispatchEvent(263, null);

		} else if (intent.getAction().equals("com.elveto.playanywhere.intent.action.checkplansstatus")) {
			
			EventHub.getInstance().getNotifier(13).dispatchEvent(1105, null);

		}
	}
}
