/*
 * Loads the now-playing tracks for a NowPlayingAdapter: the database lookup runs in
 * doInBackground, and onPostExecute, on the UI thread, replaces the adapter's list and redraws it.
 */
package com.ixtania.vme.gui.controller;

import android.os.AsyncTask;

import com.elveto.playanywhere.cache.InventoryItem;
import com.ixtania.vme.log.LogHub;

import java.util.ArrayList;

/**
 * The track load task
 */
class TrackLoadTask2 extends
		AsyncTask<Void, Void, ArrayList<InventoryItem>> {
	final NowPlayingAdapter adapter;

	TrackLoadTask2(NowPlayingAdapter adapter) {
		super();
		this.adapter=adapter;
	}

	@Override
	protected ArrayList<InventoryItem> doInBackground(Void... params) {
		// load tracks from the database
		ArrayList<InventoryItem> trackList = adapter.loadTracksFromDatabase();
		LogHub.logInfo("NPBaseController GEt Tracks doInBackgroung()",
				trackList.size() + "---");
		return trackList;
	}

	/**
	 * The list is replaced wholesale, so changes made to the old list while the load ran are
	 * discarded.
	 */
	@Override
	protected void onPostExecute(ArrayList<InventoryItem> trackList) {
		// hand the tracks to the adapter
		adapter.tracks = trackList;
		LogHub.logInfo("NPBaseController GEt Tracks onpostexecute()",
				adapter.tracks.size() + "---");
		adapter.notifyDataSetChanged();
	}
}
