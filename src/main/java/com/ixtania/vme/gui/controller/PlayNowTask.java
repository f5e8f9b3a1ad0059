/*
 * Loads a user playlist's tracks off the UI thread. Then, on the UI thread, it plays them, queues
 * them or adds them to playlists according to the controller's menuAction. The controller must set
 * menuAction before calling execute, because it is read only when the load finishes.
 */
package com.ixtania.vme.gui.controller;

import android.app.Activity;
import android.os.AsyncTask;

import com.elveto.playanywhere.cache.InventoryItem;
import com.elveto.playanywhere.data.model.Track;
import com.ixtania.vme.R;
import com.ixtania.vme.gui.utils.ToastHelper;
import com.ixtania.vme.log.LogHub;

import java.util.ArrayList;

class PlayNowTask extends AsyncTask<Void, Void, ArrayList<InventoryItem>>{
	
	PlayNowTask(final PlaylistLongPressController controller) {
		this.controller = controller;
	}

	final PlaylistLongPressController controller;
	
	@Override
	protected ArrayList<InventoryItem> doInBackground(Void... arg0) {
		// Query errors are caught inside loadPlaylistTracks, which then returns an empty list
		// instead of throwing.
		return controller.loadPlaylistTracks();
	}
	
	@Override
	protected void onPostExecute(ArrayList<InventoryItem> playlistTracks) {
		super.onPostExecute(playlistTracks);

		// Only a null result leads to the toast below; an empty list still reaches the action
		// branches.
		if( playlistTracks != null ){
			
			// toSongList casts every item to Track.
			final ArrayList<Track> tracks = controller.toSongList(playlistTracks);
			
			if (controller.menuAction == "MENU PLAY NOW") {
				ContextMenuController.getInstance().setContext(controller.context);
				ContextMenuController.getInstance().playMySongs2(tracks,true);
			} else if (controller.menuAction == "MENU ADD TO QUEUE") {
				ContextMenuController.getInstance().setContext(controller.context);
				ContextMenuController.getInstance().enqueueMySongs(tracks);
			} else if (controller.menuAction == "MENU ADD TO PLAYLIST" && tracks != null) {
				LogHub.logInfo("AddToPlaylist", "PlaylistLongPressController.GetPlaylistTracks.onPostExecute() CM track list size = "+tracks.size());
				// Nothing is added when the list is empty or the context is gone.
				if( tracks.size()>0 && controller.context != null )
					new AddToPlaylistController( controller.context ).addTracksToPlaylists( tracks );

			}
		} else {
			// Empty playlist case
			ToastHelper.showToast( controller.context.getString(R.string.msg_play_no_songs), (Activity) controller.context );
		}
	}
	
}
