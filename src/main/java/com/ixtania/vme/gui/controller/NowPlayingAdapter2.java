/*
 * Backs the now-playing list screen: it draws each queued track as a row and turns taps on rows,
 * row buttons and the screen's header buttons into calls on the host activity, the player service,
 * the database and the download, share and playlist controllers. Rows come from the tracks field,
 * which the load tasks and the database helpers fill, and are cast to Track wherever they are
 * read. Three index fields are shared by every handler: the playing row, the row whose context
 * menu is slid open, and the row selected in edit mode, each -1 when there is none. The
 * constructor subscribes to an event notifier, so every instance needs a matching release() call.
 * Each row's views carry their list position as a tag, which is how a button click finds its
 * track.
 */
package com.ixtania.vme.gui.controller;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elveto.playanywhere.cache.DatabaseManager;
import com.elveto.playanywhere.cache.InventoryItem;
import com.elveto.playanywhere.data.model.Track;
import com.elveto.playanywhere.music.NowPlayingService;
import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.R;
import com.ixtania.vme.cmservices.NowPlayingConnection;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.model.MediaItem;
import com.ixtania.vme.download.DownloadController;
import com.ixtania.vme.gui.VMENowPlayingBaseActivity;
import com.ixtania.vme.gui.utils.ProgressBarDialog;
import com.ixtania.vme.gui.utils.ToastHelper;
import com.ixtania.vme.log.LogHub;

import java.util.ArrayList;

/**
 * One instance acts as the click, scroll, item-click, long-click and event listener, so all of
 * these handlers read and change the same position fields.
 */
public class NowPlayingAdapter2 extends BaseAdapter
		implements
			View.OnClickListener,
			AbsListView.OnScrollListener,
			AdapterView.OnItemClickListener,
			AdapterView.OnItemLongClickListener,
			EventListener {
	/**
	 * Host screen, used for dialogs, UI-thread refreshes and every screen-level action; most
	 * handlers dereference it without a null check.
	 */
	VMENowPlayingBaseActivity activity;
	/**
	 * Rows on display; stays null until a loader sets it, and getCount reports 0 while it is null.
	 */
	ArrayList<InventoryItem> tracks = null;
	
	/**
	 * Registration happens at construction, so the notifier holds this adapter until release()
	 * runs.
	 */
	public NowPlayingAdapter2(VMENowPlayingBaseActivity act) {
		activity = act;
		registerListener();
	}
	/**
	 * Non-null only while a progress dialog is showing; startLoading checks it so repeated calls
	 * do not stack dialogs.
	 */
	ProgressBarDialog loadingHelper;
	/**
	 * Set to true when the add-songs screen is opened from edit mode, and also settable through
	 * setEditing.
	 */
	boolean editing = false;
	/**
	 * Space-separated ids that getTracksByIds turns into a SQL IN list.
	 */
	private String trackIds = "";
	/**
	 * Songs that saveAndPlaySongs writes to the database and hands to the player; the edit button
	 * resets it to null.
	 */
	ArrayList<InventoryItem> queuedSongs;
	/**
	 * Index of the playing row; -1 means nothing is playing, and every header button checks for
	 * it.
	 */
	private int currentPosition = -1;
	/**
	 * Row whose context menu is slid open, or -1; getView and onItemClick both read it.
	 */
	private int menuPosition = -1;
	/**
	 * Row selected in edit mode, or -1; only one row is selected at a time.
	 */
	private int selectedPosition = -1;

	/**
	 * Reads the Integer position tag that getView puts on row layouts. A missing or non-Integer
	 * tag throws inside the try, so the stack trace is printed and 0 is returned, which points the
	 * handler at the first row.
	 */
	private int getTagPosition(View view) {
		int pos = 0;
		try {
			pos = (Integer) view.getTag();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pos;
	}

	/**
	 * Keeps the same order and size and casts every element, so an element that is not a Track
	 * throws ClassCastException.
	 */
	private ArrayList<Track> toPlayableList(ArrayList<InventoryItem> tracks) {
		ArrayList<Track> list = new ArrayList<Track>();
		for (int i = 0; i < tracks.size(); i++) {
			list.add((Track) tracks.get(i));
		}
		return list;
	}

	/**
	 * Drops the row from the local list and passes the same index to the service's selectTrack.
	 * When the removed row sits before the playing one, currentPosition shifts down so it still
	 * marks the same track: playing 5, remove 2, and it becomes 4. Removing the playing row itself
	 * leaves the index unchanged.
	 */
	private void removeTrack(int pos) {
		if (tracks != null) {
			tracks.remove(pos);
		}
		NowPlayingService nps = null;
		NowPlayingConnection con = NowPlayingConnection
				.getInstance(activity);
		if (con != null) {
			nps = con.getNowPlayingService();
			nps.selectTrack(pos);
			if(pos < currentPosition)
			currentPosition--;
		}

		// Posted to the UI thread so the widget refresh runs on the main thread whichever thread
		// called removeTrack.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				activity.refreshWidget();
			}
		});

	}

	private void registerListener() {
		// Subscribes to notifier 19; onEvent reacts to event id 302 delivered through it.
		EventHub.getInstance().getNotifier(19).addListener(this, 500);
	}

	private void unregisterListener() {
		EventHub.getInstance().getNotifier(19).removeListener(this);
	}

	/**
	 * Clears the local list, sets repeat mode on the service and resets the playing index, then
	 * fires event 314 on notifier 32, broadcasts "action_clear_list", leaves edit mode, clears the
	 * notification and refreshes the widget on the UI thread.
	 */
	private void clearList() {
		if (tracks != null) {
			tracks.clear();
		}

		NowPlayingConnection con = NowPlayingConnection.getInstance(activity);
		if (con != null) {
			con.getNowPlayingService().setRepeatMode(true);
			currentPosition = -1;
		}

		Object[] param = new Object[]{-1, -1};
		EventHub.getInstance().getNotifier(32).dispatchEvent(314, param);

		if (activity != null) {
			Intent intent = new Intent("action_clear_list");
			activity.sendBroadcast(intent);

			activity.exitEditMode();
		}

		VmeNotificationManager manager = VmeNotificationManager.getInstance();
		manager.clearNotification2();
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				activity.refreshWidget();

			}
		});
	}

	/**
	 * Rebuilds the queue from the player service. For each playlist index i it queries records
	 * whose id equals playing_ids[i], using a Track template whose source is
	 * playing_trackSources[i]. Results keep playlist order: an index with no record adds nothing,
	 * and an id with several matches adds each of them. The method never returns null. Any
	 * exception, including an id or source array shorter than getPlaylistSize(), is logged and the
	 * list built so far is returned.
	 */
	final ArrayList<InventoryItem> loadTracksFromDatabase() {
		ArrayList<InventoryItem> list_playlist = new ArrayList<InventoryItem>();
		try {
			DatabaseManager dbManager = GlobalApplicationData.getSettings();
			NowPlayingConnection con = NowPlayingConnection
					.getInstance(activity);
			NowPlayingService playerService = null;
			if (con != null) {
				playerService = con.getNowPlayingService();
			}
			if (playerService != null) {
				long[] playing_ids = playerService.getPlayingIds();
				int[] playing_trackSources = playerService.getTrackIndexes();
				if (playing_ids != null && playing_trackSources != null
						&& dbManager != null) {
					for (int i = 0; i < playerService.getPlaylistSize(); i++) {
						Track track = new Track();
						track.setSource(playing_trackSources[i]);
						ArrayList<InventoryItem> db_list = dbManager
								.queryRecords(track, "id = " + playing_ids[i],
										null);
						if (db_list != null) {
							for (int j = 0; j < db_list.size(); j++) {
								Track db_item = (Track) db_list.get(j);
								// The player's source value is copied onto each result because the
								// click and long-click handlers branch on getSource().
								db_item.setSource(playing_trackSources[i]);
								list_playlist.add(db_item);
							}

						}
					}
				}
			}
		} catch (Exception e) {
			LogHub.logInfo("NPBaseController",
					" _getTracksFromDatabase() Exception : " + e.getMessage());
			e.printStackTrace();
		}
		LogHub.logInfo("NPBaseController",
				" _getTracksFromDatabase() Track list size = "
						+ list_playlist.size());
		return list_playlist;
	}

	/**
	 * Writes each queued song to the database and then hands it to the player on its own, in queue
	 * order. The try wraps the whole loop, so an exception, including one from a missing
	 * connection, stops processing; songs already handled stay saved.
	 */
	final void saveAndPlaySongs() {
		try {
			if (queuedSongs != null) {
				for (int i = 0; i < queuedSongs.size(); i++) {
					Track song = (Track) queuedSongs.get(i);
					// Works as an upsert: a count of 0 means no existing row matched, so the song
					// is inserted instead.
					int count = GlobalApplicationData.getSettings().updateRecord(
							song);
					if (count == 0) {
						GlobalApplicationData.getSettings().saveRecord(song);
					} else {
						LogHub.logInfo("VM",
								"playSongs() song updated into database : name = "
										+ song.getName() + " updated count:"
										+ count);
					}

					LogHub.logInfo("Ixtania",
							"VMESongController****Inserted into database id = "
									+ song.getId());
					NowPlayingService nps = NowPlayingConnection.getInstance(
							activity).getNowPlayingService();
					if (nps != null) {
						int index = 0;
						// Loads a one-id list; new boolean[1] holds a single false, and the start
						// index is 0.
						nps.loadTrackList(new long[]{song.getId()},
								new boolean[1], index, 2);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void refreshNowPlaying() {
		activity.openSubscriptionLater();

	}

	/**
	 * Acts only on id 302 and returns 2 for every id, including the ones it ignores.
	 */
	@Override
	public int onEvent(int id, Object param) {
		switch (id) {
			case 302 :
				refreshNowPlaying();
				break;
		}

		return 2;
	}

	/**
	 * Must be called when the screen is done with the adapter, to undo the constructor's
	 * registration.
	 */
	public void release() {
		unregisterListener();
	}

	/**
	 * notifyDataSetChanged makes getView redraw the playing indicator on the new row.
	 */
	public void setCurrentPosition(int pos) {
		currentPosition = pos;
		notifyDataSetChanged();
	}

	public void setTrackIds(String trackIds) {
		this.trackIds = trackIds;
	}

	/**
	 * Clears the edit selection so the next toggle in onClick starts with no row selected; the
	 * argument does not change the outcome.
	 */
	public void resetSelection(boolean isVisible) {
		selectedPosition = -1;
	}

	/**
	 * Shows the blocking dialog and starts the load task, then returns the tracks field as it
	 * stands when execute() returns.
	 */
	public ArrayList<InventoryItem> fetchTracks() {
		startLoading();
		new TrackLoadTask3(this).execute();
		return tracks;
	}
	public void setEditing(boolean editMode) {
		this.editing = editMode;
	}
	/**
	 * The local list shadows the field, so the field is left unchanged. Ids "3 7 9" become the
	 * condition "id IN (3, 7, 9)". On an exception, the empty list made at the start is returned.
	 */
	public ArrayList<InventoryItem> getTracksByIds() {
		ArrayList<InventoryItem> tracks = new ArrayList<InventoryItem>();
		try {
			Track track = new Track();
			tracks = GlobalApplicationData.getSettings().queryRecords(track,
					"id IN (" + trackIds.replace(" ", ", ") + ")",
					null);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return tracks;
	}

	/**
	 * Starts a reload without the progress dialog that fetchTracks shows.
	 */
	public void refreshTracks() {
		new PlaylistLoadTask2(this).execute();
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (tracks != null) {
			count = tracks.size();
		}
		return count;
	}

	/**
	 * The dialog is shown as non-cancelable, so the user cannot dismiss it; only stopLoading hides
	 * it.
	 */
	public void startLoading() {
		if (activity != null && loadingHelper == null) {
			loadingHelper = new ProgressBarDialog(activity);
			if (loadingHelper != null) {
				loadingHelper.showNonCancelable();
			}
		}
	}

	/**
	 * Clearing the reference lets the next startLoading create a new dialog. When activity is null
	 * nothing happens and the helper is kept.
	 */
	public void stopLoading() {
		if (activity != null) {
			if (loadingHelper != null) {
				loadingHelper.hideDialog();
			}
			loadingHelper = null;
		}
	}

	/**
	 * Returns the position itself, not a track; the handlers here read tracks directly by index.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses convertView when given one, or inflates the row layout. It needs tracks to be
	 * non-null and the position to be in range, and it casts the element to Track.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = convertView;
		if (view == null) {
			LayoutInflater mInflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = (ViewGroup) mInflater.inflate(
					R.layout.three_text_two_image, null);
		}

		Track item = (Track) tracks.get(position);
		if (item != null) {

			ImageView currently_playing = (ImageView) view
					.findViewById(R.id.iv_currently_playing);
			ImageView menu_image = (ImageView) view
					.findViewById(R.id.iv_menu_icon);
			RelativeLayout right_layout = (RelativeLayout) view
					.findViewById(R.id.rl_rightside_content);
			RelativeLayout left_layout = (RelativeLayout) view
					.findViewById(R.id.rl_leftside_content);

			TextView song_name = (TextView) view
					.findViewById(R.id.tv_song_name);
			TextView song_detail_bold = (TextView) view
					.findViewById(R.id.tv_song_details_bold);
			TextView song_detail_regular = (TextView) view
					.findViewById(R.id.tv_song_details_regular);
			TextView tv_slash = (TextView) view
					.findViewById(R.id.tv_now_playing_slash);

			ImageView download = (ImageView) view.findViewById(R.id.iv_download);
			ImageView add_playlist = (ImageView) view
					.findViewById(R.id.iv_add_to_playlist);
			ImageView add_favorite = (ImageView) view
					.findViewById(R.id.iv_add_to_fav);
			ImageView share = (ImageView) view.findViewById(R.id.iv_share);

			ImageButton twitter = (ImageButton) view
					.findViewById(R.id.iv_twitter);
			ImageButton facebook = (ImageButton) view
					.findViewById(R.id.iv_facebook);

			ImageButton sms = (ImageButton) view.findViewById(R.id.iv_shareSMS);

			ImageButton caller_tune = (ImageButton) view.findViewById(R.id.iv_callerTune);

			song_name.setText(item.getName());

			// A null album or artist shows as empty text rather than the text left over from a
			// recycled row.
			String album = item.getAlbumName();
			if (album != null) {
				song_detail_bold.setText(album);
			} else {
				song_detail_bold.setText("");
			}
			String artist = item.getArtistName();
			if (artist != null) {
				song_detail_regular.setText(item.getArtistName());
			} else {
				song_detail_regular.setText("");
			}

			// The separator appears only when both parts are non-empty: "Album" and "Artist" give
			// "Album / Artist", while a missing part leaves the slash blank.
			if ((album != null && !album.equals(""))
					&& (artist != null && !artist.equals(""))) {
				if (tv_slash != null) {
					tv_slash.setText(" / ");
				}

			} else if (tv_slash != null) {
				tv_slash.setText("");
			}

			// INVISIBLE rather than GONE keeps the indicator's space, so rows line up whether they
			// are playing or not.
			if (position == currentPosition) {
				currently_playing.setVisibility(View.VISIBLE);
			} else {
				currently_playing.setVisibility(View.INVISIBLE);
			}

			// All row buttons share this adapter as their listener; onClick tells them apart by
			// view id and finds the row through the parent's tag.
			menu_image.setOnClickListener(this);
			download.setOnClickListener(this);
			add_playlist.setOnClickListener(this);

			// Rated tracks get a disabled favourite button; onClick marks a track rated after a
			// successful add, so a rebound row stays disabled.
			if (item.isRated()) {
				add_favorite.setOnClickListener(null);
				add_favorite.setEnabled(false);
			} else {
				add_favorite.setOnClickListener(this);
				add_favorite.setEnabled(true);
			}
			share.setOnClickListener(this);
			twitter.setOnClickListener(this);
			facebook.setOnClickListener(this);
			sms.setOnClickListener(this);
			caller_tune.setOnClickListener(this);

			// Buttons whose parent is this layout resolve their row from this tag in onClick.
			right_layout.setTag(position);

			RelativeLayout.LayoutParams menu_layout_params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);

			// The open-menu row shows the right-side content with the menu icon pinned left. Other
			// rows are reset only when the left side is GONE, as it is in a recycled view that
			// last showed the open menu.
			if (menuPosition == position) {
				left_layout.setVisibility(View.GONE);
				right_layout.setVisibility(View.VISIBLE);
				menu_layout_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				menu_layout_params.addRule(RelativeLayout.CENTER_VERTICAL);
				menu_image.setLayoutParams(menu_layout_params);
			} else {
				if (left_layout.getVisibility() == View.GONE) {
					left_layout.setVisibility(View.VISIBLE);
					right_layout.setVisibility(View.GONE);
					menu_layout_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					menu_layout_params.addRule(RelativeLayout.CENTER_VERTICAL);
					menu_image.setLayoutParams(menu_layout_params);
				}
			}

			// The inner scroll container gets the same position tag, so its children can find
			// their row too.
			view.findViewById(R.id.rl_inside_horizontalScroll).setTag(position);

		}
		// The root view is tagged with its position even when the item is null.
		view.setTag(position);
		return view;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public void onClick(View v) {

		// Edit-mode controls carry a tag of {position, event id}
		Object[] tag_array = (Object[]) v.getTag();

		if (tag_array != null) {
			int position = (Integer) tag_array[0];
			int eventId = (Integer) tag_array[1];
			switch (eventId) {
				// Toggles the edit selection. If another row was selected, it is collapsed through
				// toggleEditItem first. Example: with row 2 selected, tapping row 5 collapses 2
				// and selects 5; tapping 5 again sets the selection back to -1.
				case 11 :
				{

					if (selectedPosition != position) {
						if (selectedPosition != -1) {
							activity.toggleEditItem(selectedPosition);
						}
					}

					if (selectedPosition == position) {
						selectedPosition = -1;
					} else {
						selectedPosition = position;
					}
					activity.toggleEditImage((View) v.getParent().getParent());

					break;
				}
				// The selection is cleared before removal so it cannot point at a shifted row.
				case 12 :
					selectedPosition = -1;
					removeTrack(position);
					break;
			}
		} else {
			View parent_view = (View) v.getParent();
			switch (v.getId()) {
				// Uses the same toggle as edit selection: an open menu on another row slides
				// closed first, and tapping the open row's icon again sets menuPosition to -1.
				case R.id.iv_menu_icon : {
					int position = getTagPosition(parent_view);
					if(menuPosition != position) {
						if(menuPosition != -1) {
							activity.slideContextMenuAt(menuPosition);
						}
					}
					if(menuPosition == position) {
						menuPosition = -1;
					} else {
						menuPosition = position;
					}
					activity.slideContextMenu(((View)v.getParent()));
					break;

				}
				// Source 2 tracks are queued as they are; every other source is wrapped in a
				// MediaItem built from the track's id, name and album name, then queued with
				// queueVmeSong.
				case R.id.iv_download : {
					int position = getTagPosition(parent_view);
					final Track track = (Track) tracks.get(position);
					if (track != null && activity != null) {
						DownloadController dc = DownloadController
								.getInstance(activity);
						if (dc != null) {
							if (track.getSource() == 2) {
								dc.queueMySong(track);
							} else {
								MediaItem song = new MediaItem(track.getId());
								song.setTitle(track.getName());
								song.setStreamUrl(track
										.getAlbumName());
								dc.queueVmeSong(song);
							}
						}
					}
					break;
				}
				// Only on a successful add is this button disabled, the track marked rated so
				// getView keeps it disabled, and the notification updated.
				case R.id.iv_add_to_fav : {
					int position = getTagPosition(parent_view);
					Track track = (Track) tracks.get(position);
					if (track != null) {
						ArrayList<Track> al_tracks = new ArrayList<Track>();
						al_tracks.add(track);
						ContextMenuController.getInstance().setContext(activity);
						if (ContextMenuController.getInstance().addMySongsToFavourites(
								al_tracks)) {
							v.setOnClickListener(null);
							v.setEnabled(false);
							track.setRated(true);
							VmeNotificationManager manager = VmeNotificationManager
									.getInstance();
							manager.updateCurrentNotification2(track, activity);
						}
					}
					break;
				}
				// The row share buttons only check that the list is non-empty and take their row
				// from the parent's tag.
				case R.id.iv_share : {
					int position = getTagPosition(parent_view);
					if(tracks != null && tracks.size() > 0){
						Track track = (Track) tracks.get(position);
						if(track != null)
						{
							ContextMenuController.getInstance().setContext(activity);
							ContextMenuController.getInstance().shareViaIntent(track, 111);
						}
					}
					break;
				}
				case R.id.iv_facebook : {
					int position = getTagPosition(parent_view);
					if(tracks != null && tracks.size() > 0){
						Track track = (Track) tracks.get(position);
						if(track != null)
						{
							ContextMenuController.getInstance().setContext(activity);
							ContextMenuController.getInstance().shareOnFacebook(track, 111);
						}
					}
					break;
				}
				case R.id.iv_twitter :{
					int position = getTagPosition(parent_view);
					if(tracks != null && tracks.size() > 0){
						Track track = (Track) tracks.get(position);
						if(track != null)
						{
							ContextMenuController.getInstance().setContext(activity);
							ContextMenuController.getInstance().shareOnTwitter(track, 111);
						}
					}
					break;
				}
				case R.id.iv_shareSMS :{
					int position = getTagPosition(parent_view);
					if(tracks != null && tracks.size() > 0){
						Track track = (Track) tracks.get(position);
						if(track != null)
						{
							ContextMenuController.getInstance().setContext(activity);
							ContextMenuController.getInstance().shareBySms(track, 111);
						}
					}
					break;
				}
				// The id passed on depends on the source: source 1 uses the track id, source 2
				// parses the third-party id when it is non-empty, and anything else sends 0.
				case R.id.iv_callerTune :{
					int position = getTagPosition(parent_view);
					if(tracks != null && tracks.size() > 0){
						Track track = (Track) tracks.get(position);
						if(track != null)
						{
							long id = 0;
							if(track.getSource() == 1)
							{
								id = track.getId();
							}
							else if(track.getSource() == 2)
							{
								String thirdPartyId = track.getThirdPartyId();
								if(thirdPartyId != null && !thirdPartyId.equals(""))
								{
									id = Long.parseLong(thirdPartyId);
								}
							}
							ContextMenuController.getInstance().setContext(activity);
							ContextMenuController.getInstance().setCallerTune2(track.getName(), track.getLocalPath(), id);
						}
					}
					break;
				}
				// Header variants act on the playing row instead of a tag, and show a toast when
				// nothing is playing or the list is empty; the getTagPosition result is discarded.
				case R.id.btn_nowplaying_callerTune :
				{
					getTagPosition(parent_view);
					if(currentPosition != -1 && tracks != null && tracks.size() > 0){
						Track track = (Track) tracks.get(currentPosition);
						if(track != null)
						{
							ContextMenuController.getInstance().setContext(activity);
							ContextMenuController.getInstance().setCallerTune2(track.getName(), track.getLocalPath(), track.getId());
						}
					} else {
						ToastHelper.showToast(activity.getString(R.string.lbl_no_songs_for_callertune), activity);
					}
				}
					break;
				case R.id.btn_nowplaying_download :
				{
					if(tracks != null && tracks.size() > 0 && currentPosition != -1){
						Track track = (Track) tracks.get(currentPosition);
						if (track != null && activity != null) {
							DownloadController dc = DownloadController
									.getInstance(activity);
							if (dc != null) {
								if (track.getSource() == 2) {
									dc.queueMySong(track);
								} else {
									MediaItem song = new MediaItem(track.getId());
									song.setTitle(track.getName());
									song.setStreamUrl(track
											.getAlbumName());
									dc.queueVmeSong(song);
								}
							}
						}
					} else {
						ToastHelper.showToast(activity.getString(R.string.lbl_no_songs_to_download), activity);
					}
				}
				break;
				// Queued songs are dropped before edit mode starts.
				case R.id.now_playing_btn_edit : {

					queuedSongs = null;
					activity.enterEditMode();
					break;
				}
				case R.id.now_playing_btn_add_all_edit : {
					editing = true;

					activity.openAddSongs();
					break;
				}
				case R.id.now_playing_clear_all : {

					clearList();
					break;
				}
				case R.id.now_playing_btn_edit_done : {
					activity.exitEditMode();
					break;
				}
				
				// Sends the whole queue to the playlist controller in list order.
				case R.id.now_playing_btn_add_all : {
					if (tracks != null && tracks.size() > 0) {
						ArrayList<Track> playAbleItems = toPlayableList(tracks);
						new AddToPlaylistController(activity).addPlayingListTracksToPlaylist(playAbleItems);
					} else{
						ToastHelper.showToast(activity.getString(R.string.lbl_no_songs_to_playlist), activity);
					}
					break;
				}
				// The position is read only for the log line; the track itself comes from
				// currentPosition.
				case R.id.btn_nowplaying_shareSMS :
				{
					int position = getCurrentPosition();
					if(currentPosition != -1 && tracks != null && tracks.size() > 0){
						LogHub.logError("now playing position in onclick",
								String.valueOf(position));
						Track track = (Track) tracks.get(currentPosition);
						if(track != null)
						{
							ContextMenuController.getInstance().setContext(activity);
							ContextMenuController.getInstance().shareBySms(track, 111);
						}
					} else {
						ToastHelper.showToast(activity.getString(R.string.lbl_no_songs_to_share), activity);
					}
				}
					break;
				case R.id.btn_nowplaying_share :
				{
					int position = getCurrentPosition();
					if(currentPosition != -1 && tracks != null && tracks.size() > 0){
						LogHub.logError("now playing position in onclick",
								String.valueOf(position));
						Track track = (Track) tracks.get(currentPosition);
						if(track != null)
						{
							ContextMenuController.getInstance().setContext(activity);
							ContextMenuController.getInstance().shareViaIntent(track, 111);
						}
					} else {
						ToastHelper.showToast(activity.getString(R.string.lbl_no_songs_to_share), activity);
					}
				}
					break;
				case R.id.btn_nowplaying_facebook :
				{
					getCurrentPosition();
					if(currentPosition != -1 && tracks != null && tracks.size() > 0){
						Track track = (Track) tracks.get(currentPosition);
						if(track != null)
						{
							ContextMenuController.getInstance().setContext(activity);
							ContextMenuController.getInstance().shareOnFacebook(track, 111);
						}
					} else {
						ToastHelper.showToast(activity.getString(R.string.lbl_no_songs_to_share), activity);
					}
				}
					break;
				case R.id.btn_nowplaying_twitter :
				{
					getCurrentPosition();
					if(currentPosition != -1 && tracks != null && tracks.size() > 0){
						Track track = (Track) tracks.get(currentPosition);
						if(track != null)
						{
							ContextMenuController.getInstance().setContext(activity);
							ContextMenuController.getInstance().shareOnTwitter(track, 111);
						}
					} else {
						ToastHelper.showToast(activity.getString(R.string.lbl_no_songs_to_share),activity);
					}
				}
					break;
				// The close button and both margins all just finish the screen.
				case R.id.now_playing_btn_close :
				case R.id.right_margin:
				case R.id.left_margin:
					activity.finish();
					break;
				case R.id.btn_nowplaying_addtoplaylist :
				{
					if(tracks != null && tracks.size() > 0 && currentPosition != -1){
						Track track = (Track) tracks.get(currentPosition);
						if(track != null && activity != null) {
							LogHub.logInfo("AddToPlaylist",
									"VMENowPlayingBaseController.onClick() playing track id = " + track.getId());
							new AddToPlaylistController(activity).addPlayingTrackToPlaylist(track);
						}
					} else{
						ToastHelper.showToast(activity.getString(R.string.lbl_no_songs_to_playlist), activity);
					}
					break;
				}
				case R.id.btn_nowplaying_addtofavourite :
				{
					// As with the row button, the track is marked rated and the button disabled
					// only when the add succeeds.
					if(tracks != null && tracks.size() > 0 && currentPosition != -1){
						ArrayList<Track> al_tracks = new ArrayList<Track>();
						Track track = (Track) tracks.get(currentPosition);
						al_tracks.add(track);
						ContextMenuController.getInstance().setContext(activity);
						if (ContextMenuController.getInstance().addMySongsToFavourites(al_tracks)) {
							track.setRated(true);
							activity.disableFavourite();
						}
					} else{
						ToastHelper.showToast(activity.getString(R.string.lbl_no_songs_to_favourite), activity);
					}
					break;
				}
				// Takes the row from the parent's tag, like the other row buttons.
				case R.id.iv_add_to_playlist : {
					int position = getTagPosition(parent_view);
					Track track = (Track) tracks.get(position);
					if (track != null) {
						LogHub.logInfo("AddToPlaylist",
								"VMENowPlayingBaseController.onClick() track id = " + track.getId());
						new AddToPlaylistController(activity).addPlayingTrackToPlaylist(track);
					}
					break;
				}
			}
		}

	}

	/**
	 * Tapping the row that is already playing, or the row with its menu open, does nothing. Any
	 * other row tells the activity and becomes the playing index.
	 */
	@Override
	public void onItemClick(AdapterView<?> listView, View view, int position,
			long id) {
		if (currentPosition != position && menuPosition != position) {
			activity.updatePosition(position);
			currentPosition = position;
		}
	}

	/**
	 * Source 2 builds the dialog from the Track; source 1 builds it from a MediaItem made of the
	 * id, name, album id and album name; any other source shows nothing. Returning true consumes
	 * the long press in every case, so onItemClick does not also fire.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> listView, View view,
			int position, long id) {
		if (tracks != null) {
			Track track = (Track) tracks.get(position);
			if (track != null) {
				SongLongPressController clp = null;
				if (track.getSource() == 2) {
					clp = new SongLongPressController(activity,
							track, position);
				} else if (track.getSource() == 1) {
					MediaItem song = new MediaItem(track.getId(), track.getName(),
							track.getAlbumId(), track.getAlbumName());
					clp = new SongLongPressController(activity,
							song,
							position);
				}

				if (clp != null)
					clp.showDialog();
			}
		}

		return true;
	}

	/**
	 * Scroll callbacks are accepted and ignored.
	 */
	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {

	}

}
