/*
 * Drives the long-press menu for a playlist in one of two modes, fixed by the constructor. Mode 1
 * wraps an app Playlist whose songs are held in memory as MediaItems, so its actions run at once.
 * Mode 2 wraps a stored playlist entry whose tracks PlayNowTask fetches later, using menuAction to
 * pick the action. Both constructors register with two EventHub notifiers and show a
 * CustomDialogBox whose buttons call onClick. onEvent enables the dialog's buttons once this
 * controller's songs arrive and reports playlist deletion results, posting both to the UI thread;
 * every click ends by releasing the listeners.
 */
package com.ixtania.vme.gui.controller;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;

import com.elveto.playanywhere.cache.InventoryItem;
import com.elveto.playanywhere.data.model.Track;
import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.R;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.model.MediaItem;
import com.ixtania.vme.model.Playlist;
import com.ixtania.vme.gui.VMEMyPlaylistFragment;
import com.ixtania.vme.gui.dialog.CustomDialogBox;
import com.ixtania.vme.gui.utils.ToastHelper;
import com.ixtania.vme.log.LogHub;

import java.util.ArrayList;
import java.util.Vector;

public class PlaylistLongPressController implements OnClickListener,EventListener {
	
	/**
	 * Set only by the fragment constructor and used by the edit action.
	 */
	private VMEMyPlaylistFragment playlistFragment;
	private Playlist playlist;
	private com.elveto.playanywhere.data.model.Playlist playlistEntry;
	/**
	 * Null after dismissDialog, which is why EnableButtonsRunnable checks it before use.
	 */
	CustomDialogBox dialog;
	/**
	 * Cast to Activity in several places, so it must be an Activity.
	 */
	Context context;
	// 1: VME playlist, 2: user's own playlist
	private int mode;
	/**
	 * Mode 1 songs; null until the playlist supplies them, and each mode 1 action checks for them
	 * first.
	 */
	Vector<MediaItem> songs = null;
	/**
	 * Set by onClick just before PlayNowTask starts and read when that task finishes.
	 */
	String menuAction = null;
	/**
	 * Receives confirmDelete for the delete action; null in mode 1.
	 */
	private MyPlaylistAdapter deleter = null;
	
	public PlaylistLongPressController( Context context, Playlist playlist) {
		// Registration comes before the songs are requested, so the answering event tagged 1234
		// can reach onEvent.
		registerListeners();
		this.context = context;
		this.playlist = playlist;
		mode = 1;
		showDialog();
		songs = playlist.getPlaylistSongs(1234);
		// Buttons are enabled here only when getSongs already returns songs; otherwise they wait
		// for the event handled in onEvent.
		if(playlist != null) {
			songs = playlist.getSongs();
			if(songs != null && dialog != null)dialog.setButtonsEnabled(true); 
		}
	}
	
	public PlaylistLongPressController( Fragment fragment, 
			com.elveto.playanywhere.data.model.Playlist playlistEntry, 
			MyPlaylistAdapter deleter) {
		registerListeners();
		// The context comes from the fragment's activity, which showDialog and onClick cast to
		// Activity.
		this.context = fragment.getActivity();
		this.playlistFragment = (VMEMyPlaylistFragment) fragment;
		this.playlistEntry = playlistEntry;
		this.mode = 2;
		this.deleter = deleter;
		// No tracks are loaded here; mode 2 queries them only when play now or add to queue is
		// chosen.
		showDialog();
	}
	
	/**
	 * Casts each item to Track, so a non-Track item throws ClassCastException, and a null list
	 * throws NullPointerException; PlayNowTask checks for null before calling.
	 */
	final ArrayList<Track> toSongList(final ArrayList<InventoryItem> tracks){
		final ArrayList<Track> list = new ArrayList<Track>();
		
		for(int i=0; i<tracks.size(); i++ ){
			list.add( (Track) tracks.get(i) );
		}
		
		return list;
	}
	
	/**
	 * The same two notifiers are removed in unregisterListeners.
	 */
	private void registerListeners() {
		EventHub.getInstance().getNotifier(15).addListener(this, 1000);
		EventHub.getInstance().getNotifier(8).addListener(this, 1000);
	}
	
	/**
	 * The stored tracklist holds space-separated track IDs, and replacing each space with ", "
	 * turns "12 40 7" into "id IN (12, 40, 7)". Exceptions are printed and the empty list from
	 * before the try is returned. This runs on PlayNowTask's background thread.
	 */
	final ArrayList<InventoryItem> loadPlaylistTracks(){
		ArrayList<InventoryItem> list = new ArrayList<InventoryItem>();
		
		try {
			list = GlobalApplicationData.getSettings().queryRecords( new Track(), "id IN (" + playlistEntry.getTracklist().replace(" ", ", ") + ")", null );

		} catch (Exception e) {
			e.printStackTrace();
		}

		
		return list;
	}

	private void unregisterListeners() {
		EventHub.getInstance().getNotifier(15).removeListener(this);
		EventHub.getInstance().getNotifier(8).removeListener(this);
	}

	@Override
	public int onEvent(int eventNumber, Object eventObject) {
		switch (eventNumber) {
		case 32:
			LogHub.logInfo("PlaylistLongPressController", "eventNotify() EVENT_REFRESH_PLAYLIST_SONGLIST received");
			// Event 32 carries the loaded playlist first and the requester's id second. The id is
			// parsed from its string form, so any object whose text is an integer works.
			Vector<Object> vector = (Vector<Object>) eventObject;
			Playlist loadedPlaylist = (Playlist) vector.get(0);
			int callingObjectId = Integer.parseInt(vector.get(1).toString());
			// 1234 is the id this controller passes when requesting the songs
			if(callingObjectId == 1234){
				songs = loadedPlaylist.getSongs();
				// EnableButtonsRunnable runs later on the UI thread and re-checks whether the dialog still exists.
				if(songs != null){
					((Activity) context).runOnUiThread(new EnableButtonsRunnable(this));
				}
			}
			break;
		case 126:
			LogHub.logInfo("PlaylistLongPressController", "eventNotify() EVENT_PLAYLIST_DELETE_COMPLETE received");
			if(eventObject != null) {
				if(eventObject != null) {
					// -1 reports a failed delete and 0 a successful one; any other value shows
					// nothing.
					final int success = (Integer) eventObject;
					if(success == -1) {
						((Activity)context).runOnUiThread(new ShowDeleteFailedRunnable(this));
					} else if(success == 0) {
						((Activity)context).runOnUiThread(new ShowDeleteSucceededRunnable(this));
					}
				}
			}
			break;
		default:
			break;
		}
		return 2;
	}

	/**
	 * Mode 1 uses dialog type 19 with the playlist's name and loaded flag, and mode 2 uses type 20
	 * with the entry's name and false. The dialog is built even while the activity is finishing,
	 * but it is shown only if the activity is not.
	 */
	public void showDialog() {
		Object dialogData[] = null;
		
		if(playlist != null && mode == 1) {
			 dialogData = new Object[] {playlist.getName(), playlist.isLoaded()};
			 dialog = new CustomDialogBox(context, dialogData, 19, this, null);
		}
		if(playlistEntry != null && mode == 2) {
			dialogData = new Object[] {playlistEntry.getName(), false};
			dialog = new CustomDialogBox(context, dialogData, 20, this, null);
		}
		
		if(dialogData != null && dialog != null && context != null && !((Activity)context).isFinishing()) {
			dialog.show();
		}
	}
	
	/**
	 * Repeated calls are no-ops. Nulling the field also stops EnableButtonsRunnable from enabling buttons on a closed
	 * dialog.
	 */
	public void dismissDialog() {
		if(dialog != null) {
			dialog.cancelDialog();
			dialog = null;
		}
	}
	
	public void releaseListeners() {
		unregisterListeners();
	}
	
	@Override
	public void onClick(View v) {
		LogHub.logInfo("PlaylistLongPressController", "onClick()");

		switch (v.getId()) {
		case R.id.rl_context_menu_play_now:case R.id.img_context_menu_play:
			// Mode 1 copies the in-memory songs and plays them at once; mode 2 hands off to
			// PlayNowTask.
			if(mode==1){
				if(playlist != null && songs != null) {	
					ArrayList<MediaItem> songList = new ArrayList<MediaItem>(songs);
					if(songList != null) {
						dismissDialog();
						ContextMenuController.getInstance().setContext(context);
						ContextMenuController.getInstance().playSongs2(songList, true);
					}
				}
			} else if(mode == 2) {
				dismissDialog();
				// menuAction must be set before execute, because PlayNowTask reads it in
				// onPostExecute.
				menuAction = "MENU PLAY NOW";
				(new PlayNowTask(this)).execute();
			}
			break;
			
		case R.id.rl_context_menu_add_to_queue:case R.id.img_context_menu_add_to_queue:
			if(mode == 1){
				if(playlist != null && songs != null) {
					ArrayList<MediaItem> songList = new ArrayList<MediaItem>(songs);
					if(songList != null) {
						dismissDialog();
						ContextMenuController.getInstance().setContext(context);
						ContextMenuController.getInstance().enqueueSongs(songList);
					}
				}
			} else if(mode == 2) {
				dismissDialog();
				menuAction = "MENU ADD TO QUEUE";
				(new PlayNowTask(this)).execute();
			}
			
			break;
		
		case R.id.rl_context_menu_editMyPlaylist:case R.id.img_context_menu_editMyPlaylist:
			// Both playlistFragment and playlistEntry come from the fragment constructor.
			dismissDialog();
			playlistFragment.openEditPlaylist(playlistEntry.getId(), playlistEntry.getName());
			break;
			
		case R.id.rl_context_menu_deleteMyPlaylist:case R.id.img_context_menu_deleteMyPlaylist:
			dismissDialog();
			// Deletion is handed to the adapter's confirmDelete; nothing happens unless both the
			// adapter and the entry are present.
			if(deleter != null && playlistEntry != null)deleter.confirmDelete(playlistEntry);
			break;
		
		case R.id.rl_context_menu_add_to_favourites:case R.id.img_context_menu_add_to_favourites:
			// Favourites apply only in mode 1. On success the playlist is marked loaded, and
			// showDialog passes that flag to the dialog the next time.
			if(mode == 1){
				if(playlist != null && songs != null){
					ArrayList<MediaItem> songList = new ArrayList<MediaItem>(songs);
					if(songList != null){
						dismissDialog();
						ContextMenuController.getInstance().setContext(context);
						if(ContextMenuController.getInstance().addSongsToFavourites(songList)){
							playlist.setLoaded(true);
						}
					}
				}
			}
			break;
			
		case R.id.rl_context_menu_add_to_playlist:case R.id.img_context_menu_add_to_playlist:
			// The dialog closes in every mode, even in mode 2, where nothing else happens.
			dismissDialog();
			if( mode==1 && playlist != null && songs != null ){
				ArrayList<MediaItem> songList = new ArrayList<MediaItem>(songs);
				if( songList != null ){
					LogHub.logInfo("AddToPlaylist", "PlaylistLongPressController.onClick() VME songlist size = "+songList.size());
					if( songList.size() > 0 && context != null )
						new AddToPlaylistController( context ).addSongListToPlaylist(songList);
				}
			}
			break;
			
		case R.id.rl_context_menu_facebook:case R.id.img_context_menu_facebook:
			// Each share action is mode 1 only and passes the playlist with the same code, 113.
			if(mode == 1 && playlist != null){
				dismissDialog();
				ContextMenuController.getInstance().setContext(context);
				ContextMenuController.getInstance().shareOnFacebook(playlist, 113);
			}
			break;
			
		case R.id.rl_context_menu_twitter:case R.id.img_context_menu_twitter:
			if(mode == 1 && playlist != null){
				dismissDialog();
				ContextMenuController.getInstance().setContext(context);
				ContextMenuController.getInstance().shareOnTwitter(playlist, 113);
			}
			break;
		
		case R.id.rl_context_menu_shareSMS:case R.id.img_context_menu_shareSMS:
			if(mode == 1 && playlist != null){
				dismissDialog();
				ContextMenuController.getInstance().setContext(context);
				ContextMenuController.getInstance().shareBySms(playlist, 113);
			}
			break;
		
		case R.id.rl_context_menu_share:case R.id.img_context_menu_share:
			if(mode == 1 && playlist != null){
				dismissDialog();
				ContextMenuController.getInstance().setContext(context);
				ContextMenuController.getInstance().shareViaIntent(playlist, 113);
			}
			break;
		
		default:
			break;
		}
		
		// Runs after every click, matched or not, so events that arrive after any tap are no
		// longer handled by this controller.
		releaseListeners();
	}

	private static class EnableButtonsRunnable implements Runnable {

		EnableButtonsRunnable(final PlaylistLongPressController controller) {
			this.controller = controller;
		}
		
		final PlaylistLongPressController controller;
		
		@Override
		public void run() {
			if(controller.dialog != null) controller.dialog.setButtonsEnabled(true);
		}
	}

	private static class ShowDeleteFailedRunnable implements Runnable {

		ShowDeleteFailedRunnable(final PlaylistLongPressController controller) {
			this.controller = controller;
		}
		
		final PlaylistLongPressController controller;
		
		@Override
		public void run() {
			// Runs on the UI thread, posted from onEvent.
			ToastHelper.showToastResource(R.string.lbl_playlist_deletion_unsuccessful);
		}
	}

	private static class ShowDeleteSucceededRunnable implements Runnable {

		ShowDeleteSucceededRunnable(final PlaylistLongPressController controller) {
			this.controller = controller;
		}
		
		final PlaylistLongPressController controller;
		
		@Override
		public void run() {
			ToastHelper.showToastResource(R.string.lbl_playlist_deletion_successful);
		}
	}
}
