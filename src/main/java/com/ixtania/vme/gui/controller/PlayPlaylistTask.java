/*
 * Fetches the tracks of the adapter's selectedPlaylist in the background. On the UI thread it then
 * hands them to ContextMenuController to play, or shows a toast when nothing was returned.
 */
package com.ixtania.vme.gui.controller;

import android.os.AsyncTask;

import com.elveto.playanywhere.cache.InventoryItem;
import com.elveto.playanywhere.data.model.Track;
import com.ixtania.vme.R;
import com.ixtania.vme.gui.utils.ToastHelper;
import com.ixtania.vme.gui.utils.UIUtils;

import java.util.ArrayList;

class PlayPlaylistTask extends AsyncTask<Void,Void,ArrayList<InventoryItem>> {

	final MyPlaylistAdapter owner;

	PlayPlaylistTask(MyPlaylistAdapter $owner){
		owner = $owner;
	}

	protected ArrayList<InventoryItem> fetchSongs(Void...params){
		// Reads owner.selectedPlaylist, which MyPlaylistAdapter.onClick sets just before starting
		// this task.
		return UIUtils.loadTracksByIds(owner.selectedPlaylist);	
	}

	protected void playSongs(ArrayList<InventoryItem> result){
		super.onPostExecute(result);
		// Only a null result leads to the toast; an empty list is still passed on for playback.
		if (result != null) {
			ArrayList<Track> tempList = UIUtils.castToTracks(result);
			// The context is set first so that playMySongs2 works against the fragment's current
			// Activity.
			ContextMenuController.getInstance().setContext(owner.fragment.getActivity());
			ContextMenuController.getInstance().playMySongs2(tempList, true);
		} else {
			ToastHelper.showToast(owner.fragment.getActivity().getString(R.string.msg_play_no_songs),owner.fragment.getActivity());
		}
	}

	@Override
	protected ArrayList<InventoryItem> doInBackground(Void... params) {
		return fetchSongs(params);
	}

	@Override
	protected void onPostExecute(ArrayList<InventoryItem> result) {
		playSongs(result);
	}
}
