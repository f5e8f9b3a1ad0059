/*
 * Loads the stored playlists on a background thread and then shows a dialog for adding to a
 * playlist, built from the results. doInBackground delegates to loadPlaylists, and onPostExecute
 * delegates to showPlaylistDialog on the UI thread. The results are written into the owning
 * AddToPlaylistController's fields (playlists, playlistNames, selectedPosition, dialog), and the
 * owner is also wired in as the dialog's listener. If no playlists exist, a two-option dialog for
 * creating one is shown instead of the chooser.
 */
package com.ixtania.vme.gui.controller;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.elveto.playanywhere.cache.InventoryItem;
import com.elveto.playanywhere.data.model.Playlist;
import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.R;
import com.ixtania.vme.gui.dialog.CustomDialogBox;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class GetPlaylistTask extends AsyncTask<Void, Void, ArrayList<InventoryItem>> {
	
	/**
	 * Held weakly so that a running task does not keep the Activity alive; showPlaylistDialog
	 * checks it before touching any UI.
	 */
	private final WeakReference<Activity> activityRef;

	final AddToPlaylistController owner;
	
	public GetPlaylistTask(AddToPlaylistController $owner, Context $context) {
		owner = $owner;
		// The $context argument is not used; owner.context must be an Activity, or this cast
		// throws.
		activityRef = new WeakReference<Activity>((Activity) owner.context);
	}
	
	/*
	 * Utility method for fetch playlist data from DB.
	 */
	private ArrayList<InventoryItem> queryPlaylists() {
		ArrayList<InventoryItem> tempPlaylists = new ArrayList<InventoryItem>();
		
		try {
			// If this query throws, the empty list created above is returned, so the caller sees
			// the same case as "no playlists".
			tempPlaylists = GlobalApplicationData.getSettings().queryRecords(new Playlist(), null, "name");
		} catch (Exception e) {
			DebugLog.log("AddToPlaylist", "AddToPlaylistController$GetPlaylist._getPlaylistFromDatabase() Exception : " + e);
			e.printStackTrace();
		}
		return tempPlaylists;
	}
	
	protected ArrayList<InventoryItem> loadPlaylists(Void...params){
		return queryPlaylists();
	}
	
	protected void showPlaylistDialog(ArrayList<InventoryItem> result){
		super.onPostExecute(result);
		if(activityRef.get()!=null && !activityRef.get().isFinishing()){
			// Reset to 0, which is the prompt entry that gets inserted at the head of
			// playlistNames below.
			owner.selectedPosition = 0;
			owner.playlists = result;
			owner.playlistNames = new ArrayList<String>();
			// A null result is treated the same as an empty one.
			if (owner.playlists == null || owner.playlists.isEmpty()) {
				DebugLog.log("AddToPlaylist", "AddToPlaylistController$GetPlaylist.onPostExecute() No user created playlist exists");
				Object buttonLables[] = new Object[] { 
						owner.context.getString(R.string.lbl_create_playlist), 
						owner.context.getString(R.string.lbl_give_a_name_to_playlist), 
						owner.context.getString(R.string.lbl_playlist_1) };
				
				owner.dialog = new CustomDialogBox(
						owner.context, 
						buttonLables, 
						2, 
						owner.self, 
						null, 
						owner.context.getResources().getDrawable(R.drawable.dialog_error_icon));
			} else {
				for (int i = 0; i < owner.playlists.size(); i++) {
					// Assumes every returned item is a Playlist; any other type makes this cast
					// throw.
					Playlist playlist = (Playlist)owner.playlists.get(i);
					owner.playlistNames.add(playlist.getName());
				}
				// The prompt goes in at index 0, so spinner index i maps to playlists index i-1.
				// For example, playlists [A, B] give names [prompt, A, B].
				owner.playlistNames.add(0, owner.context.getString(R.string.lbl_choose_playlist));
				Object buttonLables[] = new Object[] { 
						owner.context.getString(R.string.lbl_add_to_playlist), 
						owner.context.getString(R.string.lbl_create_a_new_playlist), 
						owner.context.getString(R.string.lbl_playlist_1), 
						owner.playlistNames };
				
				// **** show dialog
				owner.dialog = new CustomDialogBox(
						owner.context, 
						buttonLables, 
						3, 
						owner.self, 
						null, 
						owner.context.getResources().getDrawable(R.drawable.dialog_error_icon));
				// Listeners are attached only in this branch, because only the chooser dialog
				// exposes a name input and a spinner.
				owner.dialog.getPlaylistNameInput().addTextChangedListener(owner);
				owner.dialog.getSpinner().setOnItemSelectedListener(owner);
				owner.dialog.getSpinner().setOnTouchListener(owner);
			}
			
			owner.dialog.show();
		}
	}

	@Override
	protected ArrayList<InventoryItem> doInBackground(Void... params) {
		return loadPlaylists(params);
	}

	@Override
	protected void onPostExecute(ArrayList<InventoryItem> result) {
		showPlaylistDialog(result);
	}
}
