/*
 * Background worker that scans two media locations, registers new tracks with the server, and then
 * re-syncs registration every ten minutes while the app stays in the foreground and registered.
 * Two resource strings decide whether new tracks are saved, synced and run through detection at
 * once, and which flag the registrar passes to its periodic syncs.
 */
package com.elveto.playanywhere.media.scan;

import android.app.IntentService;
import android.content.Intent;

import com.elveto.playanywhere.logging.Logger;
import com.elveto.playanywhere.util.AppUtils;
import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.R;

public class MediaScanAndRegistrationService extends IntentService {

	private static String TAG = "MediaScanAndRegistrationService";
	private static boolean running = false;
	
	public MediaScanAndRegistrationService() {
		super(TAG);
		Logger.info(TAG, "start");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.info(TAG, "stop");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		Logger.info(TAG, "onHandleIntent()");

		// A static flag makes a call return at once while an earlier call has not yet cleared it.
		if (running){
			return;
		}

		running = true;

		MediaScanManager mediaScanner = new MediaScanManager(this);
		RegistrationSyncManager syncRegManager = GlobalApplicationData.getMediaScanner();

		mediaScanner.scanLocation(0);
		mediaScanner.scanLocation(1);

		String albumpref = this.getResources().getString(
				R.dimen.now_playing_mySong_album_name_text_size);
		String trackpref = this.getResources().getString(
				R.dimen.now_playing_mySong_song_name_text_size);

		// Each flag is set only when its resource text is exactly "true".
		boolean forceRegisterAlbum = albumpref.equals("true");
		boolean sendMetaInfo = trackpref.equals("true");

		if (forceRegisterAlbum) {
			mediaScanner.saveNewTracks();
			syncRegManager.syncRegistration(TAG, false);
		}
		else{
			// Without forced registration, a broadcast announces that syncing is done.
			Intent intentMssg = new Intent(
					"com.elveto.playanywhere.intent.action.done_syncing_data");
			Logger.info("SyncDataService",
					" SENDING BROADCAST ACTION_DONE_SYNCING_DATA");
			GlobalApplicationData.getAppContext().sendBroadcast(intentMssg);
		}

		// init must run before registerTracks, since it loads the scan map and the detection
		// client that the registrar uses.
		TrackRegistrar scanResults = GlobalApplicationData.getScanResults();
		scanResults.init();

		scanResults.registerTracks(sendMetaInfo, forceRegisterAlbum, mediaScanner);

		// Sleeps 600000 ms (10 minutes) per pass while the app is in the foreground and
		// registered, and leaves the loop early once all registration is complete.
		while (AppUtils.isAppInForeground(this)
				&& GlobalApplicationData.getSettings().isRegistered()) {
			try {
				//sleep for 10 min
				Thread.sleep(1000 * 60 * 10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			Logger.info(TAG, "Call RegistrationInventory every 10 minutes");
			if(syncRegManager.isAllComplete()) break;
			if (!GlobalApplicationData.getSettings().isRegistered()) 
				break;
			syncRegManager.syncRegistration(TAG,false);
		}
		// Cleared after the loop ends, so the next intent runs a full scan.
		running = false;

	}
}
