/*
 * Reads the now-playing tracks from the database off the UI thread. On the UI thread it calls the
 * controller's stopLoading, replaces its tracks with the result and refreshes the list.
 */
package com.ixtania.vme.gui.controller;

import android.os.AsyncTask;

import com.elveto.playanywhere.cache.InventoryItem;
import com.ixtania.vme.log.LogHub;

import java.util.ArrayList;

class TrackLoadTask3 extends AsyncTask<Void, Void, ArrayList<InventoryItem>> {

	final NowPlayingAdapter2 controller;

	TrackLoadTask3(NowPlayingAdapter2 controller) {
		super();
		this.controller = controller;
	}

	@Override
	protected ArrayList<InventoryItem> doInBackground(Void... params) {
		ArrayList<InventoryItem> subtracks = controller.loadTracksFromDatabase();

		LogHub.logInfo("NPBaseController GEt Tracks doInBackgroung()", "" + subtracks.size() + "---");

		return subtracks;
	}

	@Override
	protected void onPostExecute(ArrayList<InventoryItem> arrayList) {
		controller.stopLoading();
		// The previous list is replaced, not merged as PlaylistLoadTask2 does.
		controller.tracks = arrayList;
		LogHub.logInfo("NPBaseController GEt Tracks onpostexecute()", "" + controller.tracks.size() + "---");
		controller.notifyDataSetChanged();
	}

}
