/*
 * Loads a playlist's tracks by id off the UI thread and stores them on that playlist. Mode 101
 * then only refreshes the owner adapter so the expanded playlist shows its tracks; any other mode
 * plays them at once through ContextMenuController. Only the first Playlist passed to execute is
 * used, and it is kept in item so onPostExecute updates the same object.
 */
package com.ixtania.vme.gui.controller;

import android.os.AsyncTask;

import com.elveto.playanywhere.cache.InventoryItem;
import com.elveto.playanywhere.data.model.Playlist;
import com.elveto.playanywhere.data.model.Track;
import com.ixtania.vme.gui.utils.UIUtils;

import java.util.ArrayList;

class SongListLoadTask extends AsyncTask<Playlist, Void, ArrayList<InventoryItem>> {

	final PlaylistExpandableAdapter owner;
	private int mode = 0;
	private Playlist item;

	public SongListLoadTask(PlaylistExpandableAdapter owner, int mode) {
		super();
		this.owner = owner;
		this.mode = mode;
	}

	@Override
	protected ArrayList<InventoryItem> doInBackground(Playlist... subItems) {
		this.item = subItems[0];
		return UIUtils.loadTracksByIds(item);
	}

	@Override
	protected void onPostExecute(ArrayList<InventoryItem> songs) {
		super.onPostExecute(songs);
		if (songs != null) {
			ArrayList<Track> mediaItems = UIUtils.castToTracks(songs);
			// A null result leaves the playlist's tracks unchanged and skips both the refresh and
			// the playback.
			this.item.setTracks(mediaItems);
			// 101: expand the playlist in the list, otherwise play it
			if (mode == 101) {
				owner.notifyDataSetChanged();
			} else {
				ContextMenuController.getInstance().playMySongs2(mediaItems, true);
			}
		}

	}

}
