/*
 * Collects the user's selections of songs, albums and playlists on the add-my-songs screen and
 * turns them into text for database queries and a summary. The add and remove methods keep three
 * ID lists in step with the UI, and they ask the owning VMEAddMySongs activity to rebuild its
 * sliding panel after each change. The update methods build comma-separated ID text, and the load
 * methods splice that text into SQL IN clauses, so each update must run before the load that reads
 * its field. onClick maps taps to activity calls, and the done button shows a blocking progress
 * dialog before starting InitTask with this controller.
 */
package com.ixtania.vme.gui.controller;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;

import com.elveto.playanywhere.cache.InventoryItem;
import com.elveto.playanywhere.data.model.Playlist;
import com.elveto.playanywhere.data.model.Track;
import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.R;
import com.ixtania.vme.gui.VMEAddMySongs;
import com.ixtania.vme.gui.utils.ProgressBarDialog;

import java.util.ArrayList;

public class AddMySongsController implements OnClickListener {

	/**
	 * IDs are kept in tap order; the add methods never check for duplicates, and each remove call
	 * drops only the first equal entry.
	 */
	private ArrayList<Long> selectedSongIds;
	private ArrayList<Long> selectedAlbumIds;
	private ArrayList<Long> selectedPlaylistIds;
	
	/**
	 * Written by the update methods and read by the load methods; both fields stay null until
	 * their update method first runs.
	 */
	private String albumIdsText, playlistIdsText;
	
	private ViewPager viewPager;
	ArrayList<InventoryItem> songList;
	VMEAddMySongs activity;
	ProgressBarDialog loadingDialog;
	String summary = "";
	String summaryText;
	
	public AddMySongsController() {
	}
	
	/**
	 * The context is cast straight to VMEAddMySongs, so it must be that activity. The no-argument
	 * constructor leaves the lists and activity null, so the counts, add, remove and most clicks
	 * need this constructor.
	 */
	public AddMySongsController(Context context) {
		activity = (VMEAddMySongs) context;
		selectedSongIds = new ArrayList<Long>();
		selectedAlbumIds = new ArrayList<Long>();
		selectedPlaylistIds = new ArrayList<Long>();
	}
	
	/**
	 * Despite its name, this joins the items' getId() values with single spaces, so items with IDs
	 * 9 and 12 give "9 12". A null or empty list gives "".
	 */
	private String joinSongNames( ArrayList<InventoryItem> inventoryItems ){
		if(inventoryItems != null) {
			String idsText = "";
			for(int i = 0; i < inventoryItems.size(); i++ ){
				idsText += inventoryItems.get(i).getId();
				if(i < inventoryItems.size() - 1 ) idsText += " ";
			}
			
			return idsText;
		} else return "";
	}
	
	/**
	 * Fills albumIdsText from selectedPlaylistIds, so [3, 8] gives "3, 8"; a null or empty list
	 * leaves "".
	 */
	final void updateAlbumIdsText() {
		albumIdsText = "";
		if(selectedPlaylistIds != null && !selectedPlaylistIds.isEmpty()) {
			for(int i = 0; i < selectedPlaylistIds.size(); i++ ){
				albumIdsText += selectedPlaylistIds.get(i);
				if(i < selectedPlaylistIds.size() - 1 ) albumIdsText += ", ";
			}
		}
	}
	
	/**
	 * Fills playlistIdsText from selectedAlbumIds, using the same ", " format.
	 */
	final void updatePlaylistIdsText() {
		playlistIdsText = "";
		if(selectedAlbumIds != null && !selectedAlbumIds.isEmpty()) {
			for(int i = 0; i < selectedAlbumIds.size(); i++ ){
				playlistIdsText += selectedAlbumIds.get(i);
				if(i < selectedAlbumIds.size() - 1 ) playlistIdsText += ", ";
			}
		}
	}
	
	/**
	 * Joins the selected song IDs, the songList IDs and summaryText, with one space only between
	 * non-empty parts. Example: selected [5, 7], songList holding ID 9 and summaryText "1 2" give
	 * "5 7 9 1 2".
	 */
	final void updateSummary() {
		summary = "";
		summary += joinSelectedSongIds();
		// The separator test looks at songList itself, not at its joined text.
		if(!summary.equals("") && songList != null && !songList.isEmpty()) summary += " ";
		summary += joinSongNames(songList);
		if(!summary.equals("") && summaryText != null && !summaryText.equals("")) summary += " ";
		summary += summaryText;
	}
	
	/**
	 * Reads albumIdsText as it stands, so call updateAlbumIdsText first. On any exception the
	 * trace is printed and the empty list created before the try is returned; otherwise the result
	 * is whatever queryRecords returns.
	 */
	final ArrayList<InventoryItem> loadAlbumSongs() {
		ArrayList<InventoryItem> list = new ArrayList<InventoryItem>();
		
		try {
			list = GlobalApplicationData.getSettings().queryRecords( new Track(), "album_id IN("+ albumIdsText +")", null );
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}
	
	/**
	 * Loads the Playlist rows named in playlistIdsText and joins their tracklists with spaces, so
	 * tracklists "1 2" and "4" give "1 2 4". Call updatePlaylistIdsText first. An exception or a
	 * null query result yields "".
	 */
	final String loadSelectedNames(){
		String tracklist = "";
		
		try {
			final ArrayList<InventoryItem> list = GlobalApplicationData.getSettings().queryRecords( new Playlist(), "id IN("+playlistIdsText+")", null );
			
			if( list != null ){
				tracklist = "";
				for ( int i = 0; i < list.size(); i++ ) {
					tracklist += ((Playlist) list.get(i)).getTracklist();
					if(i < list.size() - 1 ) tracklist += " ";
				}
				return tracklist;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return tracklist;
	}
	
	private String joinSelectedSongIds() {
		String listString = "";
		for(int i = 0; i < selectedSongIds.size(); i++ ){
			listString += selectedSongIds.get(i);
			if(i < selectedSongIds.size() - 1 ) listString += " ";
		}
		
		return listString;
	}

	public int getSongCount() {
		return selectedSongIds.size();
	}

	/**
	 * Each add or remove asks the activity to rebuild its sliding panel, so the panel follows the
	 * lists.
	 */
	protected void addSongId(long id) {
		selectedSongIds.add(id);
		activity.initSlidingPanel();
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
	}

	public int getPlaylistCount() {
		return selectedPlaylistIds.size();
	}

	protected void addAlbumId(long id) {
		selectedAlbumIds.add(id);
		activity.initSlidingPanel();
	}

	public int getAlbumCount() {
		return selectedAlbumIds.size();
	}

	protected void addPlaylistId(long id) {
		selectedPlaylistIds.add(id);
		activity.initSlidingPanel();
	}
	
	public void showLoading() {
		// The null check stops repeated done taps from stacking dialogs; hideLoading clears the
		// field so the next call creates a new one.
		if(activity != null && loadingDialog == null) {
			loadingDialog = new ProgressBarDialog(activity);
			if(loadingDialog != null)loadingDialog.showNonCancelable();
		}
	}

	protected void removeSongId(long id) {
		// Long.valueOf makes this call remove(Object) rather than remove(int), so the ID is
		// matched by value and not read as a list position.
		selectedSongIds.remove(Long.valueOf(id));
		activity.initSlidingPanel();
	}

	public void hideLoading() {
		if(activity != null) {
			if(loadingDialog != null)loadingDialog.hideDialog();
			loadingDialog = null;
		}
	}

	protected void removeAlbumId(long id) {
		selectedAlbumIds.remove(Long.valueOf(id));
		activity.initSlidingPanel();
	}

	protected void removePlaylistId(long id) {
		selectedPlaylistIds.remove(Long.valueOf(id));
		activity.initSlidingPanel();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ll_select_all:
			// Selection commands act on the tab at the pager's current page and are ignored until
			// setViewPager has been called.
			if(viewPager != null) {
				int position = viewPager.getCurrentItem();
				activity.refreshTab(position, "select_all");
			}
			break;
		case R.id.ll_invert_selection:
			if(viewPager != null) {
				int position = viewPager.getCurrentItem();
				activity.refreshTab(position, "invert_selection");
			}
			break;
		case R.id.ll_clear_selection:
			if(viewPager != null) {
				int position = viewPager.getCurrentItem();
				activity.refreshTab(position, "clear_selection");
			}
			break;
			
		case R.id.ll_songsSelected:
			activity.updatePanelHeight();
			break;
		case R.id.iv_expand:
			activity.updatePanelHeight();
			break;
			
		case R.id.btn_cancel:
			activity.openWebView("");
			
			break;
		case R.id.btn_done:
			// The dialog is non-cancelable, so the screen stays blocked until hideLoading runs.
			showLoading();
			(new InitTask(this)).execute();
			break;

		// Both margins and the close button behave like the back key.
		case R.id.left_margin:case R.id.right_margin:case R.id.now_playing_btn_close:
			activity.onBackPressed();
			break;
			
		default:
			break;
		}
	}
	
}
