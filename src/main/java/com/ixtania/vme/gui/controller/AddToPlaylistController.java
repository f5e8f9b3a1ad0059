/*
 * Adds songs or tracks to a new or existing playlist, working in one of three modes chosen by the
 * public add methods: 1 for a list of MediaItem, 2 for tracks added straight by id, and 3 for a
 * mixed list split by track source. Each add method stores its items in fields and starts a
 * GetPlaylistTask with this controller, unless a dialog is already open. On the dialog's OK button
 * the controller either runs a PlaylistOperation at once or first submits a
 * MediaOwnershipCreateBatch. The batch's ids come back through onEvent as event 1302, and
 * submitToSelectedPlaylist then creates or updates the playlist. Events 124 and 125 report the
 * playlist result, show a toast and release the listener that the constructor registered on
 * notifier 15.
 */
package com.ixtania.vme.gui.controller;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.elveto.playanywhere.cache.InventoryItem;
import com.elveto.playanywhere.data.model.IdValuePair;
import com.elveto.playanywhere.data.model.Playlist;
import com.elveto.playanywhere.data.model.Track;
import com.ixtania.vme.Core;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.R;
import com.ixtania.vme.cmservices.MediaOwnershipCreateBatch;
import com.ixtania.vme.cmservices.PlaylistOperation;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.data.event.EventNotifier;
import com.ixtania.vme.model.MediaItem;
import com.ixtania.vme.gui.dialog.CustomDialogBox;
import com.ixtania.vme.gui.utils.ToastHelper;
import com.ixtania.vme.log.LogHub;

import java.util.ArrayList;
import java.util.List;

public class AddToPlaylistController implements TextWatcher, View.OnClickListener, View.OnTouchListener, AdapterView.OnItemSelectedListener, EventListener {

	private final String tag = "AddToPlaylist";
	CustomDialogBox dialog = null;
	Context context = null;
	/**
	 * Spinner position read from the dialog; 0 means a new name was typed, and any higher value
	 * picks playlists at index position minus 1.
	 */
	int selectedPosition = 0;
	/**
	 * Entries are cast to Playlist when used, offset by one from the spinner positions.
	 */
	ArrayList<InventoryItem> playlists = null;
	ArrayList<Track> cmTracks = null;
	/**
	 * Ids filled from the ownership batch result, plus the source-2 track ids in mode 3;
	 * getTrackList reads this list.
	 */
	private ArrayList<Long> trackIds = null;
	/**
	 * The first entry lines up with spinner position 0 rather than a real playlist, so it is
	 * removed before the duplicate-name check.
	 */
	ArrayList<String> playlistNames = null;
	ArrayList<MediaItem> vmeSongs = null;
	ArrayList<Track> vmeTracks = null;
	/**
	 * 0 until an add method runs; afterwards it picks the branch in createPlaylist,
	 * createNewPlaylist, updatePlaylist, createMediaOwnershipBatch and the success toast.
	 */
	int mode = 0;
	/**
	 * Kept so submitToSelectedPlaylist can still create the playlist after the asynchronous
	 * ownership batch has finished.
	 */
	private String playlistName;
	AddToPlaylistController self = null;
	

	/**
	 * Registration happens here, so every instance must reach release() through a toast, a result
	 * event or cancel, or it stays on notifier 15.
	 */
	public AddToPlaylistController(Context context) {
		DebugLog.log(tag, "AddToPlaylistController.AddToPlaylistController()");
		registerListener();
		this.context = context;
		self = this;
	}
	
	/**
	 * This routine returns the track list appended with tracks got from cm api 
	 * @param tracksList - string with space separated cm track ids
	 * @return - string with space separated cm track ids
	 */
	private String getTrackList(String tracksList){
		// Appends trackIds to an existing space-separated id string: "7 9" with trackIds [3, 4]
		// gives "7 9 3 4", and "" with [3] gives "3".
		if (!tracksList.equals("")) {
			tracksList += " ";
		}
		if (trackIds != null) {
			int size = trackIds.size();
			for (int i = 0; i < size; i++) {
				tracksList += trackIds.get(i);
				if (i < (size - 1)) {
					tracksList += " ";
				}
			}
		}
		LogHub.logInfo(tag, "AddToPlaylistController.getTrackList() tracklist = " + tracksList);
		return tracksList;
	}
	
	
	public void addPlayingListTracksToPlaylist(ArrayList<Track> tracks){
		LogHub.logInfo(tag, "AddToPlaylistController.addPlayingListTracksToPlaylist() Playing list track list legth = " + tracks.size() );
		// A second request while a dialog is open is ignored and leaves the stored lists
		// untouched.
		if (dialog==null) {
			mode = 3;
			separateTracksAndVmeTracks(tracks);
			new GetPlaylistTask(this, this.context).execute();
		}
	}
	

	/**
	 * This routine separates CM and VME tracks into two different tracks and
	 * stores it in their respective ArrayList.
	 * @param tracks passed play-able tracks.
	 */
	private void separateTracksAndVmeTracks(ArrayList<Track> tracks) {
		if (cmTracks == null) {
			cmTracks = new ArrayList<Track>();
		} else {
			cmTracks.clear();
		}
		if (vmeTracks == null) {
			vmeTracks = new ArrayList<Track>();
		} else {
			vmeTracks.clear();	
		}
		// Source 2 goes to cmTracks and source 1 to vmeTracks; tracks with any other source are
		// dropped, and the lists are cleared first so that repeated calls do not pile up.
		for (Track track : tracks) {
			if (track.getSource() == 2)
				cmTracks.add(track);
			else if (track.getSource() == 1)
				vmeTracks.add(track);
		}
		LogHub.logInfo(tag, "AddToPlaylistController.separateTracksAndVmeTracks() CM track list legth = " + cmTracks.size() + " : VME track list legth = " + vmeTracks.size() );
	}
	
	public void addTracksToPlaylists(ArrayList<Track> tracks){
		LogHub.logInfo(tag, "AddToPlaylistController.addTracksToPlaylists() CM track list legth = " + tracks.size() );
		if (dialog == null) {
			// Stores the caller's list itself, so later changes by the caller show up here.
			this.cmTracks = tracks;
			mode = 2;
			new GetPlaylistTask(this, this.context).execute();
		}
	}
	
	public void addSongListToPlaylist(ArrayList<MediaItem> songs) {
		LogHub.logInfo(tag, "AddToPlaylistController.addSongListToPlaylist() VMESong list legth = " + songs.size() );
		
		// Before startup completes no dialog is started, and release() removes the listener
		// registered in the constructor.
		if (Core.getInstance().isStartupComplete() == false)
		{
			ToastHelper.showToastOnMainThread("Authentication is in progress.\nPlease try after some time.");
			this.release();
			return;
		}
		
		if (dialog == null) {
			this.vmeSongs = songs;
			mode = 1;
			new GetPlaylistTask(this, this.context).execute();
		}
	}

	
	private void createPlaylist(String receivedplayListName){
		LogHub.logInfo(tag, "AddToPlaylistController.createPlaylist() receivedplayListName = " + receivedplayListName);
		if (receivedplayListName == null || receivedplayListName.length() <= 0) {
			displayToast();
			return;
		}
		
		String playListName = receivedplayListName.trim();
		LogHub.logInfo(tag, "AddToPlaylistController.createPlaylist() playListName = " + playListName);
		// Checked again after trimming, so a name of only spaces, such as "   ", also gets the
		// toast.
		if (playListName == null || playListName.length() <= 0) {
			displayToast();
			return;
		}
		
		// Mode 2 takes ids from cmTracks, and the other modes take them from trackIds. In mode 3
		// with only source-2 tracks no batch ran and trackIds is empty, so the ids fall back to
		// cmTracks.
		String tracklist = "";
		if (mode == 2) {
			tracklist = this.getTrackListFromTracks(tracklist);
		} else {
			tracklist = this.getTrackList(tracklist);
			if (mode == 3) {
				if (trackIds == null || trackIds.size() == 0) {
					tracklist = this.getTrackListFromTracks(tracklist);
				}
			}
		}
		
		// Id 0 together with "Create" asks for a new playlist rather than an update of an existing
		// one.
		PlaylistOperation playlistOperation = new PlaylistOperation(0, playListName.trim(), tracklist, "Create");
		playlistOperation.execute();		
	}
	/**
	 * This routine returns the track list appended with tracks(CM) 
	 * @param tracksList - string with space separated cm track ids
	 * @return - string with space separated cm track ids
	 */
	private String getTrackListFromTracks(String tracksList){
		// Same joining as getTrackList but with cmTracks ids: "" with tracks of id 5 and 6 gives
		// "5 6".
		if (!tracksList.equals("")) {
			tracksList += " ";
		}
		if (this.cmTracks != null) {
			int size = this.cmTracks.size();
			for (int i = 0; i < size; i++) {
				tracksList += this.cmTracks.get(i).getId();
				if (i < (size - 1)) {
					tracksList += " ";
				}
			}
		}
		LogHub.logInfo(tag, "AddToPlaylistController.getTrackListFromTracks() tracklist = " + tracksList);
		return tracksList;
	}
	
	private void registerListener() {
		EventNotifier notifier = EventHub.getInstance().getNotifier(15);
		DebugLog.log(tag, "AddToPlaylistController.registerListener() EVENT_NOTIFIER_CM_INVENTORY");
		notifier.addListener(this, 1000);
	}
	
	/**
	 * context must be an Activity or the cast throws; the toast is posted with runOnUiThread
	 * because this is reached from onEvent.
	 */
	private void showOperationFailedToast(){
		((Activity)context).runOnUiThread(new Runnable() {
			public void run() {
				ToastHelper.showToastResource(R.string.lbl_playlist_CreateUpdate_operation_failed);
			}
		});
	}

	/**
	 * Runs after a successful ownership batch. A positive selectedPosition merges trackIds into
	 * that playlist's existing tracklist, and otherwise a playlist named with the saved
	 * playlistName is created.
	 */
	private void submitToSelectedPlaylist(){
			if (selectedPosition > 0) {
				Playlist selectedPlaylist = (Playlist) playlists.get(selectedPosition - 1);
				long playlistId = selectedPlaylist.getId();
				String playListName = selectedPlaylist.getName();		
				String tracklist = "";
				tracklist = this.getTrackList(selectedPlaylist.getTracklist());
				
				PlaylistOperation playlistOperation = new PlaylistOperation(playlistId, playListName, tracklist, "Update");
				playlistOperation.execute();
			}
		else
		{
			createPlaylist(playlistName);
		}
	}
	
	private void createNewPlaylist(){
		// dialog must be non-null here; onClick checks it before calling.
		playlistName = dialog.getPlaylistName().trim();
		LogHub.logInfo(tag, "AddToPlaylistController.createNewPlaylist() playList Name = " + playlistName);
		if (playlistName.length() > 0) {

			// Items of source 1 need the ownership batch first, and creation then continues from
			// onEvent. In mode 3 a single source-1 track sends the whole list through the batch,
			// and the source-2 ids are added after it returns.
			if (mode == 2) { //Only CM
				createPlaylist(playlistName);
			} else if (mode == 1) { //Only VME
				createMediaOwnershipBatch();
			} else if (mode == 3) { //Playing List
				if (vmeTracks != null && vmeTracks.size() > 0) {
					createMediaOwnershipBatch();
				} else if (cmTracks != null && cmTracks.size() > 0) {
					createPlaylist(playlistName);
				}
			}
		}
		else
		{
			displayToast();
		}
	}
	
	/**
	 * Also releases the listener, so an empty name ends this controller's flow.
	 */
	private void displayToast() {
		LogHub.logInfo(tag, "AddToPlaylistController.displayToast() called:" + playlistName);
		((Activity)context).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				ToastHelper.showToastResource(R.string.lbl_please_enter_name_of_playlist);				
			}
		});
		
		this.release();
	}

	private void updatePlaylist(){
		selectedPosition = dialog.getSelectedPosition();
		LogHub.logInfo(tag, "AddToPlaylistController.updatePlaylist() spinner selected playlist position = " + selectedPosition);
		if (selectedPosition > 0) {
			//Playlist is selected in spinner
			Playlist selectedPlaylist = (Playlist) playlists.get(selectedPosition - 1);
			long playlistId = selectedPlaylist.getId();
			String playListName = selectedPlaylist.getName();
			LogHub.logInfo(tag, "AddToPlaylistController.updatePlaylist() selected playListName = " + playListName);
			// Mode 2 updates at once with the chosen playlist's tracklist followed by the cmTracks
			// ids; modes that hold source-1 items go through the batch and
			// submitToSelectedPlaylist.
			if (mode == 2) { //Only CM
				PlaylistOperation playlistOperation = new PlaylistOperation(playlistId, playListName, this.getTrackListFromTracks(selectedPlaylist.getTracklist()), "Update");
				playlistOperation.execute();
			} else if (mode == 1) { //Only VME
				createMediaOwnershipBatch();
			} else if (mode == 3) { //Playing List
				if (vmeTracks != null && vmeTracks.size() > 0) {
					createMediaOwnershipBatch();
				} else if (cmTracks != null && cmTracks.size() > 0) {
					PlaylistOperation playlistOperation = new PlaylistOperation(playlistId, playListName, this.getTrackListFromTracks(selectedPlaylist.getTracklist()), "Update");
					playlistOperation.execute();
				}
			}
		} else {
			// Trimmed before checking; a blank result shows a toast and releases the listener.
			playlistName = dialog.getPlaylistName().trim();
			LogHub.logInfo(tag, "AddToPlaylistController.updatePlaylist() playList Name entered by user = " + playlistName);
			if (playlistName.length() > 0) {
				// Works on a copy so that removing the first entry does not change playlistNames
				// itself.
				ArrayList<String> names = new ArrayList<String>(playlistNames);
				names.remove(0);
				// The match ignores case, so "rock" is rejected when "Rock" exists; the controller
				// is then released without creating anything.
				if (containsPlaylistName(playlistName, names)) {
					ToastHelper.showToastResource(R.string.msg_playlist_already_exists);
					this.release();
				} else {
					if (mode == 2) { //Only CM
						createPlaylist(playlistName);
					} else if (mode == 1) { //Only VME
						createMediaOwnershipBatch();
					} else if (mode == 3) { //Playing List
						if (vmeTracks != null && vmeTracks.size() > 0) {
							createMediaOwnershipBatch();
						} else if (cmTracks != null && cmTracks.size() > 0) {
							createPlaylist(playlistName);
						}
					}
				}
			} else {
				displayToast();
			}
		}
	}
		
	
	/**
	 * A null list gives false; the parameter hides the field of the same name.
	 */
	private boolean containsPlaylistName(String name, ArrayList<String> playlistNames) {
		boolean containsPlaylistName = false;
		if (playlistNames == null)
			return containsPlaylistName;
		int size = playlistNames.size();
		for (int i = 0; i < size; i++) {
			String playlistName = playlistNames.get(i);
			if (name.equalsIgnoreCase(playlistName)) {
				containsPlaylistName = true;
				break;
			}
		}
		return containsPlaylistName;
	}

	private void createMediaOwnershipBatch() {
		// A fresh list, so ids from an earlier batch cannot leak into this playlist.
		trackIds = new ArrayList<Long>();
		List<IdValuePair> ownership = new ArrayList<IdValuePair>();
		
		// Mode 3 sends the ids of the source-1 tracks, and mode 1 sends each MediaItem's media id;
		// every pair is tagged "track".
		if (mode == 3) {
			for (Track track : vmeTracks) {
				IdValuePair pair = new IdValuePair(track.getId(), "track");
				ownership.add(pair);
			}
		} else {
			for (MediaItem mediaItem : vmeSongs) {
				IdValuePair pair = new IdValuePair(mediaItem.getMediaId(), "track");
				ownership.add(pair);
			}
		}
		// Type 25 is what onEvent checks to recognise the completion of this batch.
		MediaOwnershipCreateBatch mediaOwnershipCreateBatch = new MediaOwnershipCreateBatch(ownership, 25);
		mediaOwnershipCreateBatch.execute();
	}
	
	@Override
	public int onEvent(int id, Object data) {
		switch (id) {
		
		case 1302: // media ownership batch creation complete
			LogHub.logInfo(tag, "AddToPlaylistController.eventNotify() EVENT_MEDIAOWNERSHIP_CREATEBATCH_COMPLETE received");
			if (data != null) {
				try {
					// Expected layout: index 0 is the status, index 1 the batch type and index 2
					// the List of IdValuePair. Any cast, parse or index failure is caught and
					// logged, which leaves the listener registered and shows no toast.
					Object[] array = (Object[]) data;

					// Parsing through toString accepts a status given either as an Integer or as a
					// String.
					int status = Integer.parseInt(array[0].toString());
					int type = Integer.parseInt(array[1].toString());
					@SuppressWarnings("unchecked")
					List<IdValuePair> cmTrackIds = (List<IdValuePair>) array[2];
					if (status == 0 && type == 25) {
						if (trackIds == null) {
							trackIds = new ArrayList<Long>();
						}
						for (IdValuePair idValuePair : cmTrackIds) {
							trackIds.add(idValuePair.getId());
						}

						// Example: the batch returns ids [11, 12] and cmTracks holds the track
						// with id 5, so trackIds becomes [11, 12, 5] and a new playlist gets the
						// tracklist "11 12 5".
						if (mode == 3 && this.cmTracks != null && (!this.cmTracks.isEmpty())) {
							for (Track track : this.cmTracks) {
								trackIds.add(track.getId());
							}
						}
						submitToSelectedPlaylist();
					} else {
						// Failures of other batch types are ignored.
						if (type == 25) {
								LogHub.logInfo(tag, "AddToPlaylistController.eventNotify() MEDIAOWNERSHIP_CREATEBATCH failed");
								showOperationFailedToast();
								this.release();
						}
					}
				} catch (Exception e) {
					LogHub.logInfo(tag, "AddToPlaylistController.eventNotify() EVENT_MEDIAOWNERSHIP_CREATEBATCH_COMPLETE Exception : " + e);
					e.printStackTrace();
				}
			}
			break;	
		case 124: // playlist create/update complete
		case 125:
			if (data != null) {
				// Status 0 means success; any other value shows the failure toast.
				int status = Integer.parseInt(data.toString());
				if (status == 0) {
					LogHub.logInfo(tag, "AddToPlaylistController.eventNotify() PLAYLIST_CREATE/PLAYLIST_UPDATE success");

					((Activity)context).runOnUiThread(new Runnable() {
						public void run() {
							if (mode == 2) {
								if (cmTracks != null && (!cmTracks.isEmpty())) {
									if (cmTracks.size() == 1) {
										ToastHelper.showToastResource(R.string.lbl_song_added_to_playlist);
									} else {
										ToastHelper.showToastResource(R.string.lbl_songs_added_to_playlist);
									}
								}
							} else if (mode == 3) {
								if (((vmeTracks != null && (!vmeTracks.isEmpty())) || 
										(cmTracks != null && (!cmTracks.isEmpty())))) {
									// Counts both lists: one source-1 track and no source-2 tracks
									// gives the singular message.
									if (vmeTracks.size() + cmTracks.size() == 1) {
										ToastHelper.showToastResource(R.string.lbl_song_added_to_playlist);
									} else {
										ToastHelper.showToastResource(R.string.lbl_songs_added_to_playlist);
									}
								}
							} else {
								if (vmeSongs != null && (!vmeSongs.isEmpty())) {
									if (vmeSongs.size() == 1) {
										ToastHelper.showToastResource(R.string.lbl_song_added_to_playlist);
									} else {
										ToastHelper.showToastResource(R.string.lbl_songs_added_to_playlist);
									}
								}
							}
						}
					});
				} else {
					LogHub.logInfo(tag, "AddToPlaylistController.eventNotify() PLAYLIST_CREATE/PLAYLIST_UPDATE failed");
					showOperationFailedToast();
				}
				// Released after both success and failure, which ends the flow; null data leaves
				// the listener registered.
				this.release();
			}
			break;
			
		}
		return 2;
	}
	
	/**
	 * Only unregisters; closing the dialog is done separately by closeDialog.
	 */
	public void release() {
		this.unregisterListener();
	}
	
	private void unregisterListener() {
		EventNotifier notifier = EventHub.getInstance().getNotifier(15);
		DebugLog.log(tag, "AddToPlaylistController.unRegisterListener() EVENT_NOTIFIER_CM_INVENTORY");
		notifier.removeListener(this);
	}

	

	@Override
	public void afterTextChanged(Editable arg0) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void onClick(View v) {
		// Type 2 is the create dialog and type 3 the add dialog. OK closes the dialog but does not
		// release, because the result still has to arrive as an event or a toast, while cancel
		// releases at once.
		if (v.getId() == R.id.ll_btn_ok) {
			if (dialog != null) {
				switch (dialog.getDialogType()) {
				case 2: // create playlist dialog
					DebugLog.log(tag, "AddToPlaylistController.onClick() CREATE_PLAYLIST_DIALOG");
					createNewPlaylist();
					break;
				case 3: // add to playlist dialog
					DebugLog.log(tag, "AddToPlaylistController.onClick() ADD_TO_PLAYLIST_DIALOG");
					updatePlaylist();
					break;
				}
				closeDialog();
			}
		} else if (v.getId() == R.id.ll_btn_cancel) {
			closeDialog();
			this.release();
		}
	}
	
	/**
	 * With no dialog editText stays null, and the resulting exception is caught and printed along
	 * with any other failure.
	 */
	public void hideKeyboard() {
		EditText editText = null;
		if (dialog != null) {
			editText = dialog.getPlaylistNameInput();
		}
		try{
			InputMethodManager imm = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);	        
			imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);	
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Clearing the field lets the next add call pass its dialog == null check.
	 */
	public void closeDialog(){
		if (dialog != null)
		{
			dialog.cancelDialog();
			dialog = null;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// In the add dialog, typing a name resets the spinner to position 0 so that updatePlaylist
		// takes the new-name branch instead of updating a selected playlist.
		if (dialog != null) {
			if (dialog.getDialogType() == 3) {
				EditText playListNameInput = dialog.getPlaylistNameInput();
				if (!playListNameInput.getText().toString().equals("")) {
					Spinner spinner = dialog.getSpinner();
					spinner.setSelection(0);
				}
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets the spinner still handle the touch after the keyboard is hidden.
		if (v.getId() == R.id.spinner1)
			hideKeyboard();
		return false;
	}

	/**
	 * Wraps one track in a list and follows the mode 2 path.
	 */
	public void addTrackToPlaylist(Track track) {
		ArrayList<Track> track_list = new ArrayList<Track>();
		track_list.add(track);
		addTracksToPlaylists(track_list);
	}

	/**
	 * Wraps one track in a list and follows the mode 3 path, which splits it by source.
	 */
	public void addPlayingTrackToPlaylist(Track track) {
		ArrayList<Track> tracks = new ArrayList<Track>();		
		tracks.add(track);
		addPlayingListTracksToPlaylist(tracks);
	}

	/**
	 * Wraps one item in a list and follows the mode 1 path, including its startup check.
	 */
	public void addSongToPlaylist(MediaItem mediaItem) {
		ArrayList<MediaItem> mediaItems = new ArrayList<MediaItem>();
		mediaItems.add(mediaItem);		
		addSongListToPlaylist(mediaItems);
	}
	


}
