/*
 * Fetches tracks by id off the UI thread through NowPlayingAdapter2. On the UI thread it appends
 * them to the controller's tracks when that list exists, stores them as queuedSongs and calls
 * saveAndPlaySongs. Edit mode is ended on both the controller and the activity whether or not
 * tracks were loaded.
 */
package com.ixtania.vme.gui.controller;

import android.os.AsyncTask;

import com.elveto.playanywhere.cache.InventoryItem;

import java.util.ArrayList;

class PlaylistLoadTask2 extends AsyncTask<Void, Void, ArrayList<InventoryItem>> {

	final NowPlayingAdapter2 controller;

	PlaylistLoadTask2(NowPlayingAdapter2 controller) {
		super();
		this.controller = controller;
	}

	@Override
	protected ArrayList<InventoryItem> doInBackground(Void... params) {

		return controller.getTracksByIds();

	}

	@Override
	protected void onPostExecute(ArrayList<InventoryItem> tracks) {
		super.onPostExecute(tracks);
		if (tracks != null) {
			// add tracks or set
			if (controller.tracks != null)
				controller.tracks.addAll(tracks);
			controller.queuedSongs = tracks;
			controller.saveAndPlaySongs();
		}
		controller.editing = false;
		controller.activity.exitEditMode();
	}

}
