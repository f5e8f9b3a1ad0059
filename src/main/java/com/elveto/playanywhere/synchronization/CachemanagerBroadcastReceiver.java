/*
 * Starts a resync that was put off while offline once connectivity returns. For the "Album" or
 * "Insense" category it also drives the cache manager: after a sync finishes it loads uncached
 * tracks, and on a connectivity change it hands over the intent. Both cache actions run only when
 * no caching run is active.
 */
package com.elveto.playanywhere.synchronization;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.elveto.playanywhere.cache.CacheManager;
import com.elveto.playanywhere.util.AppUtils;
import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.R;

public class CachemanagerBroadcastReceiver extends BroadcastReceiver {

	private CacheManager cacheManager;
	private String category;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// a resync asked for while offline (ServerCommandsService) runs once the network is back
		if (action.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION) && GlobalApplicationData.syncPending
				&& AppUtils.isNetworkAvailable()) {
			// Cleared first so a later connectivity broadcast does not start a second sync for the
			// same request.
			GlobalApplicationData.syncPending = false;
			context.startService(new Intent(context, SyncDataService.class));
		}
		// The category comes from a resource value that is read again on each broadcast.
		category = context.getResources().getString(R.dimen.artist_list_listview_margin_right);
		if (category.equalsIgnoreCase("Album") || category.equalsIgnoreCase("Insense")) {
			cacheManager = GlobalApplicationData.getMediaLibrary();
			// Makes sure the cache directory exists before either cache action below runs.
			CacheManager.createCacheDir();
			if (action.equalsIgnoreCase("com.elveto.playanywhere.intent.action.done_syncing_data")) {
				if (!CacheManager.isCaching()) {
					cacheManager.loadUncachedTracks();
				}
			} else if (action.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
				if (!CacheManager.isCaching()) {
					cacheManager.onConnectivityChanged(intent);
				}
			}
		} else if (action.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION) && !GlobalApplicationData.sessionKey.equalsIgnoreCase("Albums") && !GlobalApplicationData.sessionKey.equalsIgnoreCase("Music")) {
			if (category.equalsIgnoreCase("Insense")) {
			}
		}
	}
}
