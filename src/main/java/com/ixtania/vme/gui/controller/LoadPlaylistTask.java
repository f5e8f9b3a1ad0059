/*
 * Reloads the playlist list for a MyPlaylistAdapter off the UI thread, then stores the result in
 * the adapter and refreshes the owning fragment's loading and error state.
 */
package com.ixtania.vme.gui.controller;

import android.os.AsyncTask;

import com.elveto.playanywhere.cache.InventoryItem;
import com.ixtania.vme.gui.utils.UIUtils;
import com.ixtania.vme.log.LogHub;

import java.util.ArrayList;

class LoadPlaylistTask extends AsyncTask<Void,Void,ArrayList<InventoryItem>> {
	
	final MyPlaylistAdapter owner;
	
	LoadPlaylistTask(MyPlaylistAdapter $owner){
		owner = $owner;
	}
	
	protected ArrayList<InventoryItem> fetchPlaylists(Void...params){
		return UIUtils.loadTracks();
	}

	protected void showPlaylists(ArrayList<InventoryItem> result){
		super.onPostExecute(result);
		
		// The fragment is null once the adapter has been detached, so a late result is simply
		// dropped.
		if (owner.fragment != null) {
			owner.playlists = result;
			owner.fragment.showLoading(false);
			
			if (owner.playlists != null && owner.playlists.size() > 0) {
				owner.fragment.showErrorMessage(false);
			} else {
				// Both null and empty results show the error message.
				owner.fragment.showErrorMessage(true);
			}
			
			// Needed so that getCount reads the new list size and the rows redraw.
			owner.notifyDataSetChanged();
			
			if (result != null && result.size() > 0) {
				// Nothing so far
			} else {
				LogHub.logInfo("VMEMyPlaylistController", "Playlist is empty");
				owner.fragment.showErrorMessage(true);
			}
		}
	}

	@Override
	protected ArrayList<InventoryItem> doInBackground(Void... params) {
		return fetchPlaylists(params);
	}
	
	@Override
	protected void onPostExecute(ArrayList<InventoryItem> result) {
		showPlaylists(result);
	};
}
