/*
 * Handles media button broadcasts: when the headset hook key is released it toggles playback
 * through MiniPlayerController, and it ignores every other action or key. It also stores the
 * NowPlayingService from NowPlayingConnection in a field.
 */
package com.ixtania.vme.gui.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.elveto.playanywhere.music.NowPlayingService;
import com.ixtania.vme.cmservices.NowPlayingConnection;
import com.ixtania.vme.log.LogHub;

public class MediaButtonIntentReceiver extends BroadcastReceiver {
	NowPlayingService nowPlayingService;
    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
            return;
        }
        KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

        NowPlayingConnection nowPlayingConnection = NowPlayingConnection.getInstance(context);
        if (null != nowPlayingConnection) {
        	nowPlayingService = nowPlayingConnection.getNowPlayingService();
        }

        int keycode = event.getKeyCode();
        int action = event.getAction();
        // Only ACTION_UP is handled, so one press and release toggles playback once rather than
        // twice.
        if (KeyEvent.KEYCODE_HEADSETHOOK == keycode && KeyEvent.ACTION_UP == action) {
        	LogHub.logInfo("KEYCODE_HEADSETHOOK", "MEDIA_BUTTON");
        	MiniPlayerController.getInstance().togglePlayback();
        }
    }
}
