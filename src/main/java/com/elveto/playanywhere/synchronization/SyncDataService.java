/*
 * Runs one inventory sync for each intent and sends a start broadcast before it and a done
 * broadcast after it. The done broadcast is what lets the cache receiver load newly synced tracks.
 * A static flag turns away requests that arrive while a sync is running.
 */
package com.elveto.playanywhere.synchronization;

import android.app.IntentService;
import android.content.Intent;

import com.elveto.playanywhere.logging.Logger;

public class SyncDataService extends IntentService {

	private static boolean syncInProgress = false;

	private SyncManager syncManager;

	public SyncDataService() {
		super("SyncDataService");
		Logger.info("SyncDataService", "start");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Each service instance gets its own SyncManager, which takes the settings store in its
		// constructor.
		syncManager = new SyncManager();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.info("SyncDataService", "stop");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Intent StartSyncingData, DoneSyncingData;		
		Logger.info("SyncDataService", "onHandleIntent()");
		// While the static flag is set, a request ends with stopSelf and no sync is done.
		if (!syncInProgress) {
			syncInProgress = true;	
			StartSyncingData = new Intent("com.elveto.playanywhere.intent.action.start_syncing_data");
			Logger.info("SyncDataService", " SENDING BROADCAST ACTION_START_SYNCING_DATA");
			sendBroadcast(StartSyncingData);
			syncManager.startSync();
			DoneSyncingData = new Intent("com.elveto.playanywhere.intent.action.done_syncing_data");
			Logger.info("SyncDataService", " SENDING BROADCAST ACTION_DONE_SYNCING_DATA");
			sendBroadcast(DoneSyncingData);
			syncInProgress = false;
			stopSelf();
		} else {
			stopSelf();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
}
