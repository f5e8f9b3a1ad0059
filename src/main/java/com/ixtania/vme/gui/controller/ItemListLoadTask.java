/*
 * Loads tracks off the UI thread through UIUtils.loadTracks. On the UI thread it replaces the
 * owner adapter's curatedPlaylists with the non-null results, each cast to Playlist, and then
 * refreshes the adapter.
 */
package com.ixtania.vme.gui.controller;

import android.os.AsyncTask;

import com.elveto.playanywhere.cache.InventoryItem;
import com.elveto.playanywhere.data.model.Playlist;
import com.ixtania.vme.gui.utils.UIUtils;

import java.util.ArrayList;

class ItemListLoadTask extends AsyncTask<Void, Void, ArrayList<InventoryItem>> {

	final PlaylistExpandableAdapter owner;

	ItemListLoadTask(PlaylistExpandableAdapter owner) {
		super();
		this.owner = owner;
	}

	@Override
	protected ArrayList<InventoryItem> doInBackground(Void... params) {
		return UIUtils.loadTracks();
	}

	@Override
	protected void onPostExecute(ArrayList<InventoryItem> albums) {
		super.onPostExecute(albums);
		if (albums != null) {
			owner.curatedPlaylists.clear();
			for (int i = 0; i < albums.size(); i++) {
				Playlist album = (Playlist) albums.get(i);
				if (album != null) {
					owner.curatedPlaylists.add(album);
				}
			}

		}

		// This runs even on a null result, so the list redraws with its previous contents.
		owner.notifyDataSetChanged();
	}

}
