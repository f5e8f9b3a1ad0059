/*
 * Pauses the shared mini player when a headset is pulled out, and does nothing for any other
 * broadcast.
 */
package com.ixtania.vme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixtania.vme.gui.controller.MiniPlayerController;
import com.ixtania.vme.log.LogHub;

/**
 * Pauses playback when the headset is unplugged (HEADSET_PLUG with state 0).
 */
public class HeadsetIntentReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// A broadcast without a state extra reads as -1, so it never triggers a pause.
		if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()) && intent.getIntExtra("state", -1) == 0)
		{
			LogHub.logInfo("HeadsetIntentReceiver", "headset unplugged");
			MiniPlayerController controller = MiniPlayerController.getInstance();
			// The pause is asked for only while the controller holds a now-playing service, so an
			// unplug with no player bound does nothing.
			if (controller.getNowPlayingService() != null)
			{
				controller.pausePlayback();
			}
		}
	}
}
