/*
 * Loads the album list off the UI thread and hands it to its AlbumGridAdapter. doInBackground runs
 * the query and requests album art, and onPostExecute, on the UI thread, stores the list in the
 * adapter's items, updates the fragment's loading and error state and refreshes the grid.
 */
package com.ixtania.vme.gui.controller;

import android.os.AsyncTask;

import com.elveto.playanywhere.cache.InventoryItem;
import com.elveto.playanywhere.data.model.Album;
import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.Core;
import com.ixtania.vme.gui.utils.UIUtils;

import java.util.ArrayList;

class AlbumLoadTask extends AsyncTask<Void, Void, ArrayList<InventoryItem>> {

	final AlbumGridAdapter owner;

	AlbumLoadTask(AlbumGridAdapter adapter) {
		owner = adapter;
	}

	protected ArrayList<InventoryItem> queryAlbums(Void[] parms) {
		// Stays empty if the query throws, so the fragment shows its error state instead of
		// failing; a null from queryRecords is passed on as null.
		ArrayList<InventoryItem> albums = new ArrayList<InventoryItem>();
		try {
			albums = GlobalApplicationData.getSettings().queryRecords(new Album(),
					null, "name");
			if (albums != null && albums.size() > 0) {
				UIUtils.requestAlbumArts(albums, Core.getInstance()
						.getGridImageSize());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return albums;
	}

	protected void onAlbumsLoaded(ArrayList<InventoryItem> result) {
		owner.items = result;

		if (owner.fragment != null) {
			owner.fragment.showLoading(false);
			if (owner.items != null && owner.items.size() > 0) {
				owner.fragment.showErrorMessage(false);
			} else {
				owner.fragment.showErrorMessage(true);
			}
		}
		owner.notifyDataSetChanged();
	}

	@Override
	protected ArrayList<InventoryItem> doInBackground(Void... arg0) {
		return queryAlbums(arg0);
	}

	@Override
	protected void onPostExecute(ArrayList<InventoryItem> result) {
		onAlbumsLoaded(result);

	}
}
