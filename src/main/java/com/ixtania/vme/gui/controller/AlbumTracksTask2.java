/*
 * Loads an album's tracks off the UI thread through the controller's loadAlbumSongs. Back on the
 * UI thread it converts them to Track objects and performs the menu action stored in the
 * controller's pendingAction: queueing, adding to playlists, playing now or adding to favourites.
 * pendingAction is cleared only when tracks were found. A null or empty result shows the "no songs
 * in album" toast instead and leaves pendingAction as it was.
 */
package com.ixtania.vme.gui.controller;

import android.os.AsyncTask;

import com.elveto.playanywhere.cache.InventoryItem;
import com.elveto.playanywhere.data.model.Track;
import com.ixtania.vme.R;
import com.ixtania.vme.gui.utils.ToastHelper;
import com.ixtania.vme.log.LogHub;

import java.util.ArrayList;

class AlbumTracksTask2 extends AsyncTask<Void, Void, ArrayList<InventoryItem>> {

	/**
	 * The controller does the loading and conversion, and supplies the context for the follow-up
	 * controllers and the pending action string.
	 */
	final AlbumLongPressController controller;

	AlbumTracksTask2(AlbumLongPressController controller) {
		super();
		this.controller = controller;
	}

	@Override
	protected ArrayList<InventoryItem> doInBackground(Void... params) {

		ArrayList<InventoryItem> tracks = controller.loadAlbumSongs();

		return tracks;
	}

	@Override
	protected void onPostExecute(ArrayList<InventoryItem> tracks) {
		super.onPostExecute(tracks);
		if (tracks != null && tracks.size() > 0) {
			ArrayList<Track> albumTracks = controller.convertSongs(tracks);
			// start playlist manager task
			if (controller.pendingAction != null) {
				if (controller.pendingAction.equals("MENU ADD TO QUEUE")) {
					ContextMenuController.getInstance().setContext(controller.context);
					ContextMenuController.getInstance().enqueueMySongs(albumTracks);
				} else if (controller.pendingAction.equals("MENU ADD TO PLAYLIST")) {
					if (albumTracks != null) {
						LogHub.logInfo("AddToPlaylist", "AlbumLongPressController.GetAlbumTracks.onPostExecute() album track list size = "
								+ albumTracks.size());

						if (albumTracks.size() > 0 && controller.context != null) {
							new AddToPlaylistController(controller.context).addTracksToPlaylists(albumTracks);
						}
					}
				} else if (controller.pendingAction.equals("MENU PLAY NOW")) {
					ContextMenuController.getInstance().setContext(controller.context);
					ContextMenuController.getInstance().playMySongs2(albumTracks, true);
				} else if (controller.pendingAction.equals("MENU ADD TO favourites")) {
					ContextMenuController.getInstance().setContext(controller.context);
					ContextMenuController.getInstance().addMySongsToFavourites(albumTracks);
				}
			}
			controller.pendingAction = null;
		} else {
			ToastHelper.showToastResource(R.string.lbl_no_songs_in_album);
		}
	}

}
