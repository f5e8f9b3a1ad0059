/*
 * Loads the now playing tracks from the database on a background thread. Then, on the UI thread,
 * it stores them in the activity, hides the loading dialog and builds the views.
 */
package com.ixtania.vme.gui;

import android.os.AsyncTask;

import com.elveto.playanywhere.cache.InventoryItem;
import com.ixtania.vme.log.LogHub;

import java.util.ArrayList;

class LoadTracksTask extends AsyncTask<Void, Void, ArrayList<InventoryItem>> {
	final VmeNowPlayingEditListActivity activity;

	LoadTracksTask(VmeNowPlayingEditListActivity activity) {
		this.activity = activity;
	}

	@Override
	protected ArrayList<InventoryItem> doInBackground(Void... params) {
		return loadTracks(params);
	}

	protected ArrayList<InventoryItem> loadTracks(Void... params) {
		ArrayList<InventoryItem> nowPlayingSongs = activity
				.getTracksFromDatabase();
		LogHub.logInfo(
				"NPBaseController GEt Tracks doInBackgroung()",
				nowPlayingSongs.size() + "---");
		return nowPlayingSongs;
	}

	@Override
	protected void onPostExecute(ArrayList<InventoryItem> result) {
		onTracksLoaded(result);
	}

	protected void onTracksLoaded(ArrayList<InventoryItem> result) {
		// The list is stored before setupViews runs, so the views are built from it.
		// getTracksFromDatabase must return a non-null list, because size is called on the result
		// in both phases.
		activity.nowPlayingSongs = result;
		LogHub.logInfo(
				"NPBaseController GEt Tracks onpostexecute()",
				activity.nowPlayingSongs.size() + "---");

		activity.hideLoadingDialog();
		activity.setupViews();
	}

}
