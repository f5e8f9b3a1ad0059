package com.ixtania.vme.gui;

import android.os.AsyncTask;

import com.elveto.playanywhere.cache.InventoryItem;

import java.util.ArrayList;

/**
 * Fetches more songs in the background and appends them to the activity's now playing list.
 */
class LoadMoreTracksTask extends AsyncTask<Void, Void, ArrayList<InventoryItem>> {
	final VmeNowPlayingEditListActivity activity;

	LoadMoreTracksTask(VmeNowPlayingEditListActivity activity) {
		this.activity = activity;
	}

	@Override
	protected ArrayList<InventoryItem> doInBackground(Void... params) {
		return loadMoreTracks(params);
	}

	/**
	 * Loads further songs and appends them to the now playing list.
	 */

	protected ArrayList<InventoryItem> loadMoreTracks(Void... params) {

		ArrayList<InventoryItem> songs = activity.getSongsByIds();

		// This runs on the background thread. When either list is null, nothing is appended and
		// only the loading dialog is hidden. The songs are appended on the UI thread afterwards.
		if (activity.nowPlayingSongs != null && songs != null) {
			activity.pendingSongs = songs;
			activity.saveSongsToDatabase();
			activity.loadNowPlayingSongs();
		} else {
			activity.hideLoadingDialog();
		}

		return songs;
	}

	@Override
	protected void onPostExecute(ArrayList<InventoryItem> result) {
		onMoreTracksLoaded(result);
	}

	protected void onMoreTracksLoaded(ArrayList<InventoryItem> result) {
		// Append the loaded songs to the now playing list on the UI thread.
		if (activity.nowPlayingSongs != null && result != null) {
			activity.nowPlayingSongs.addAll(result);
		}
		super.onPostExecute(result);
	}

}
