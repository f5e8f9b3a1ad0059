/*
 * Backs the now-playing list: each row shows a track's name, album and artist, marks the playing
 * row, and can swap to a panel of action buttons for download, favourite, playlist, sharing and
 * caller tune. Tracks are loaded off the UI thread by TrackLoadTask2, which reads the playback
 * service's playlist ids, looks each one up in the database, then hands the list back and triggers
 * a redraw. Clicks, item taps and long presses read row positions from view tags or list positions
 * and act on the shared tracks list, playingPosition and menuPosition. The constructor subscribes
 * to an event notifier, so onStop must be called to unsubscribe.
 */
package com.ixtania.vme.gui.controller;

import android.app.Activity;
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
import com.ixtania.vme.gui.VMENowPlayingFragment;
import com.ixtania.vme.gui.utils.ToastHelper;
import com.ixtania.vme.log.LogHub;

import java.util.ArrayList;

public class NowPlayingAdapter extends BaseAdapter implements View.OnClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		EventListener {
	/**
	 * Context used to reach the playback connection, inflate rows, broadcast and show toasts; it
	 * is also handed to the share, download and playlist controllers.
	 */
	private Activity activity;
	private VMENowPlayingFragment fragment;
	/**
	 * Track list shown by the adapter; package-visible so TrackLoadTask2 can replace it, and null
	 * until the first load completes, in which case getCount reports zero.
	 */
	ArrayList<InventoryItem> tracks = null;
	private boolean editMode = false;
	private String filter = "";
	/**
	 * Index in tracks of the row marked as playing, or -1 when none is; getView compares each
	 * row's position against it.
	 */
	private int playingPosition = -1;
	/**
	 * Index of the row whose action panel is open, or -1; tapping the menu icon again on the same
	 * row closes it.
	 */
	private int menuPosition = -1;
	/**
	 * Row toggled by the tag-driven actions at the top of onClick, -1 when none.
	 */
	private int selectedRow = -1;
	private ArrayList<InventoryItem> pendingTracks;

	public NowPlayingAdapter(Activity activity, VMENowPlayingFragment fragment) {
		this.activity = activity;
		this.fragment = fragment;
		registerListener();
	}

	/**
	 * Row views carry position + 1 as an Integer tag (see getView), so one is subtracted; e.g. tag
	 * 3 gives row 2. A missing or non-Integer tag throws inside the try and the method falls back
	 * to 0, the first row.
	 */
	private int getPositionFromTag(View v) {
		int position = 0;
		try {
			Integer positionInteger = (Integer) v.getTag();
			position = positionInteger.intValue() - 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return position;
	}

	/**
	 * Casts every item to Track, so the list must hold only Track instances or a
	 * ClassCastException escapes; an empty list gives an empty result.
	 */
	private ArrayList<Track> toTrackList(ArrayList<InventoryItem> items) {
		ArrayList<Track> trackList = new ArrayList<Track>();
		for (int i = 0; i < items.size(); i++) {
			trackList.add((Track) items.get(i));
		}
		return trackList;
	}

	/**
	 * Removes the row locally, then passes the same index to the service's selectTrack.
	 * playingPosition moves down only when the removed row had a lower index: removing row 2 while
	 * row 5 plays leaves row 4 playing; removing the playing row itself leaves the index
	 * unchanged. The shift is skipped when no connection exists.
	 */
	private void removeTrack(int position) {
		if (tracks != null) {
			tracks.remove(position);
		}
		NowPlayingConnection npConnection = NowPlayingConnection
				.getInstance(activity);
		if (npConnection != null) {
			npConnection.getNowPlayingService().selectTrack(position);
			if (position < playingPosition) {
				playingPosition--;
			}
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});

	}

	private void registerListener() {
		// Subscribes this adapter to notifier 19, passing 500 as the second argument; it stays
		// subscribed until onStop runs unregisterListener.
		EventHub.getInstance().getNotifier(19).addListener(this, 500);
	}

	private void unregisterListener() {
		EventHub.getInstance().getNotifier(19).removeListener(this);
	}

	@Override
	public int onEvent(int eventType, Object data) {
		// Only event 302 is acted on, by asking the fragment to reopen its subscription; every
		// event type, handled or not, returns 2.
		switch (eventType) {
		case 302:

			refreshFragment();
			break;
		}

		return 2;
	}

	/**
	 * Clears in a fixed sequence: empty the local tracks, switch the service to repeat mode and
	 * reset playingPosition (only when connected), dispatch event 314 with {-1, -1} on notifier
	 * 32, broadcast "action_clear_list", stop the fragment's floating icon, then clear the
	 * notification. The broadcast and icon steps are skipped when activity is null.
	 */
	private void clearList() {
		if (tracks != null) {
			tracks.clear();
		}
		NowPlayingConnection nowPlayingConnection = NowPlayingConnection.getInstance(activity);
		if(nowPlayingConnection != null)
		{
			nowPlayingConnection.getNowPlayingService().setRepeatMode(true);
			playingPosition = -1;
		}
		Object[] data1 = { -1, -1 };
		EventHub.getInstance().getNotifier(32).dispatchEvent(314, data1);

		if (activity != null) {
			Intent intent = new Intent("action_clear_list");
			activity.sendBroadcast(intent);
			fragment.stopFloatingIcon();
		}
		VmeNotificationManager.getInstance().clearNotification2();
		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});		

	}

	/**
	 * Load tracks from the database
	 * 
	 * @return the list of the tracks
	 */
	final ArrayList<InventoryItem> loadTracksFromDatabase() {
		// get tracks
		ArrayList<InventoryItem> tracks = new ArrayList<InventoryItem>();
		// Runs on the background thread of TrackLoadTask2. For playlist slot i it queries the
		// database for the id in playingIds[i], using a Track whose source is trackIndexes[i] as
		// the query prototype, and appends every match. A slot with no match adds nothing and
		// several matches add several rows, so list positions can drift from the service's
		// indexes. Any exception stops the loop and the tracks found so far are returned.
		try {
			DatabaseManager dbManager = GlobalApplicationData.getSettings();
			NowPlayingConnection npConnection = NowPlayingConnection
					.getInstance(activity);
			NowPlayingService nps = (npConnection != null) ? npConnection
					.getNowPlayingService() : null;

			if (nps != null) {
				long[] playingIds = nps.getPlayingIds();
				int[] trackIndexes = nps.getTrackIndexes();

				if ((playingIds != null) && (trackIndexes != null)
						&& (dbManager != null)) {
					// The loop bound comes from getPlaylistSize, so both arrays must be at least
					// that long; a shorter array throws, which the catch below turns into a
					// partial list.
					for (int i = 0; i < nps.getPlaylistSize(); i++) {
						// try to find track in the database
						Track track = new Track();
						// set source from the track indexes
						track.setSource(trackIndexes[i]);
						ArrayList<InventoryItem> trackList = dbManager
								.queryRecords(track, "id = " + playingIds[i], null);
						if (trackList != null) {
							for (int j = 0; j < trackList.size(); j++) {
								Track selectedTrack = (Track) trackList.get(j);

								// The source from trackIndexes[i] is set on each matched record
								// too, since later code branches on getSource for downloads,
								// caller tunes and long presses.
								selectedTrack.setSource(trackIndexes[i]);
								tracks.add(selectedTrack);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			LogHub.logInfo("NPBaseController", " _getTracksFromDatabase() Exception : "
					+ e.getMessage());
			e.printStackTrace();
		}
		LogHub.logInfo("NPBaseController", " _getTracksFromDatabase() Track list size = "
				+ tracks.size());
		return tracks;
	}

	private void refreshFragment() {
		fragment.openSubscription();
	}

	/**
	 * Must be called when the owning screen stops; it is the only place the event subscription
	 * made in the constructor is removed.
	 */
	public void onStop() {
		unregisterListener();
	}

	/**
	 * Updates the playing marker and redraws so the indicator moves at once.
	 */
	public void setPlayingPosition(int position) {
		this.playingPosition = position;
		notifyDataSetChanged();
	}

	/**
	 * Only clears the selected row; updateUI is ignored and no redraw is requested.
	 */
	public void resetSelection(boolean updateUI) {
		selectedRow = -1;
	}

	/**
	 * Starts an asynchronous load and returns the list held before it, which is null on the first
	 * call; the loaded list replaces tracks later in TrackLoadTask2.onPostExecute.
	 */
	public ArrayList<InventoryItem> loadTracks() {
		// execute the track load task
		new TrackLoadTask2(this).execute();
		return tracks;
	}

	public int getPlayingPosition() {
		return playingPosition;
	}

	@Override
	public int getCount() {
		return (tracks != null) ? tracks.size() : 0;
	}

	/**
	 * Returns the position itself rather than a track, as getItemId does, so callers get the index
	 * back.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a row only when no recycled view is supplied; recycled rows keep their previous
		// listeners, visibility and layout params until overwritten below.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = (ViewGroup) inflater.inflate(
					R.layout.three_text_two_image, null);
		}
		// An out-of-range position or an unloaded list gives null, and the row is returned without
		// any of its fields filled.
		Track currentTrack = (tracks != null) && (tracks.size() > position)
				&& (position >= 0) ? (Track) tracks.get(position) : null;
		if (currentTrack != null) {

			// get the objects
			ImageView iv_current_playing = (ImageView) convertView
					.findViewById(R.id.iv_currently_playing);

			ImageView onClickListnerView = (ImageView) convertView
					.findViewById(R.id.iv_menu_icon);
			RelativeLayout longPresView = (RelativeLayout) convertView
					.findViewById(R.id.rl_rightside_content);

			RelativeLayout rl_leftSideContent = (RelativeLayout) convertView
			.findViewById(R.id.rl_leftside_content);
		

			TextView songNameText = (TextView) convertView
					.findViewById(R.id.tv_song_name);
			TextView songDetailsTextBold = (TextView) convertView
					.findViewById(R.id.tv_song_details_bold);
			TextView songDetailsTextRegular = (TextView) convertView
					.findViewById(R.id.tv_song_details_regular);
			TextView slashTextView = (TextView) convertView
					.findViewById(R.id.tv_now_playing_slash);

			ImageView downloadImage = (ImageView) convertView
					.findViewById(R.id.iv_download);
			ImageView addTOPlaylistImage = (ImageView) convertView
					.findViewById(R.id.iv_add_to_playlist);
			ImageView addtoFavImage = (ImageView) convertView
					.findViewById(R.id.iv_add_to_fav);
			ImageView shareImage = (ImageView) convertView
					.findViewById(R.id.iv_share);

			ImageButton facebookButton = (ImageButton) convertView
					.findViewById(R.id.iv_facebook);
			ImageButton twitterButton = (ImageButton) convertView
					.findViewById(R.id.iv_twitter);
			ImageButton shareBySMSButton = (ImageButton) convertView
					.findViewById(R.id.iv_shareSMS);
			ImageButton setCallerTuneButton = (ImageButton) convertView
					.findViewById(R.id.iv_callerTune);
			
			

			// set data
			songNameText.setText(currentTrack.getName());
			String title = currentTrack.getAlbumName();
			if (title != null) {
				songDetailsTextBold.setText(title);
			} else {
				songDetailsTextBold.setText("");
			}
			String artistName = currentTrack.getArtistName();
			if (artistName != null) {
				songDetailsTextRegular.setText(currentTrack.getArtistName());
			} else {
				songDetailsTextRegular.setText("");
			}
			// The " / " separator shows only when both album and artist are non-empty; e.g. album
			// "" with artist "X" gives no slash.
			if (((title != null) && (!title.equals("")))
					&& ((artistName != null) && (!artistName.equals("")))) {
				if (slashTextView != null) {
					slashTextView.setText(" / ");
				}
			} else {
				if (slashTextView != null) {
					slashTextView.setText("");
				}
			}

			// Highlight current playing track
			if (position == playingPosition) {
				iv_current_playing.setVisibility(View.VISIBLE);
			} else {
				iv_current_playing.setVisibility(View.INVISIBLE);
			}

			// set onclick listeners.
			onClickListnerView.setOnClickListener(this);
			downloadImage.setOnClickListener(this);
			addTOPlaylistImage.setOnClickListener(this);
			// Rated tracks get a disabled favourite button with no listener; others are
			// re-enabled, which matters when a view recycled from a rated row is reused.
			if(currentTrack.isRated())
			{
				addtoFavImage.setOnClickListener(null);
				addtoFavImage.setEnabled(false);
			}
			else
			{
				addtoFavImage.setOnClickListener(this);
				addtoFavImage.setEnabled(true);
			}
			shareImage.setOnClickListener(this);
			facebookButton.setOnClickListener(this);
			twitterButton.setOnClickListener(this);
			shareBySMSButton.setOnClickListener(this);
			setCallerTuneButton.setOnClickListener(this);

			// Tags hold position + 1, which getPositionFromTag undoes; from here on position is
			// the one-based value, hence the position - 1 comparison below.
			position++;
			longPresView.setTag(position);
			
		    // The row whose index equals menuPosition swaps to the action panel and moves the menu
		    // icon to the left edge. Other rows go back to normal content with the icon on the
		    // right, but only if they were showing the panel, so rows already in normal state keep
		    // their current params.
		    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
	                ViewGroup.LayoutParams.WRAP_CONTENT,
	                ViewGroup.LayoutParams.WRAP_CONTENT );
			// set visibility of elements
			if (menuPosition == position - 1) {
				rl_leftSideContent.setVisibility(View.GONE);
				longPresView.setVisibility(View.VISIBLE);
				
				// change align via code
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				onClickListnerView.setLayoutParams(params);
			}else {
				if (rl_leftSideContent.getVisibility() == View.GONE) {
					rl_leftSideContent.setVisibility(View.VISIBLE);
					longPresView.setVisibility(View.GONE);
					
					// change align via code
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					params.addRule(RelativeLayout.CENTER_VERTICAL);
					onClickListnerView.setLayoutParams(params);
					
				} 
			}

			View horizontalScrollLayout = convertView
					.findViewById(R.id.rl_inside_horizontalScroll);
			horizontalScrollLayout.setTag(position);
		}
		// For a filled row this tag is position + 1, but for an empty row it is the raw position,
		// since the increment happens only inside the branch above.
		convertView.setTag(position);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// check for the button position
		Object[] data = (Object[]) v.getTag();
		// Views whose tag is an Object[] carry {row, action}: action 11 toggles selectedRow for
		// that row and action 12 clears it and removes the row. Any other view is handled by its
		// id below.
		if (data != null) {
			int position = ((Integer) data[0]).intValue();

			// check action
			int action = ((Integer) data[1]).intValue();

			switch (action) {
			case 11:
				if (selectedRow != position)
					;
				if (selectedRow == position) {
					selectedRow = -1;
				} else {
					selectedRow = position;
				}
				break;
			case 12:
				selectedRow = -1;
				removeTrack(position);
				break;
			}
		} else {
			// Row buttons find their row through the tag on their parent view, read by
			// getPositionFromTag.
			View listItem = (View) v.getParent();
			Track track = null;
			switch (v.getId()) {
			case R.id.now_playing_btn_close:
				fragment.onBackPressed();
				break;
			case R.id.right_margin:
				fragment.onBackPressed();
				break;
			case R.id.left_margin:
				fragment.onBackPressed();
				break;
			
			case R.id.now_playing_clear_all: {
				clearList();
			}
				break;
			// Toggles the open panel: tapping row 2's icon sets menuPosition to 2, tapping it
			// again sets -1. Rows show the change the next time getView runs for them.
			case R.id.iv_menu_icon: {
				int position = getPositionFromTag(listItem);
				if (menuPosition != position)
					;
				if (menuPosition == position) {
					menuPosition = -1;
				} else {
					menuPosition = position;
				}
			}
				break;
			case R.id.iv_download: {
				int position = getPositionFromTag(listItem);
				Track downloadTrack = null;
				downloadTrack = (tracks != null) && (tracks.size() > position)
						&& (position >= 0) ? (Track) tracks.get(position)
						: null;
				if ((downloadTrack != null) && (activity != null)) {
					DownloadController controller = DownloadController
							.getInstance(activity);
					if (controller != null) {
						// Source 2 tracks are queued as they are; any other source is wrapped in a
						// MediaItem carrying the id and name, with the album name passed as the
						// stream URL.
						if(downloadTrack.getSource() == 2 )
						{
							
							controller.queueMySong(downloadTrack);
						}
						else		
						{
							MediaItem mediaItem = new MediaItem(downloadTrack.getId());
							mediaItem.setTitle(downloadTrack.getName());
							
							mediaItem.setStreamUrl(downloadTrack.getAlbumName());
							controller.queueVmeSong(mediaItem);
						}
							
									 
					}
				}
			}
				break;
			case R.id.iv_share:
				int position = getPositionFromTag(listItem);
				if ((tracks != null) && (tracks.size() > position)
						&& (position >= 0)) {
					track = (Track) tracks.get(position);
				}
				if ((track != null)) {
					// forward the request to share
					ContextMenuController.getInstance().setContext(
							activity);
					ContextMenuController.getInstance().shareViaIntent(track,
							111);
				}
				break;
			case R.id.iv_add_to_fav: {
				int position1 = getPositionFromTag(listItem);
				Track selectedTrack = null;
				if ((tracks != null) && (tracks.size() > position1)
						&& (position1 >= 0)) {
					selectedTrack = (Track) tracks.get(position1);
				}
				if (selectedTrack != null) {
					// add to list
					ArrayList<Track> trackList = new ArrayList<Track>();
					trackList.add(selectedTrack);

					// forward the request to favourite
					ContextMenuController.getInstance().setContext(
							activity);
					boolean result = ContextMenuController.getInstance()
							.addMySongsToFavourites(trackList);
					// Only a successful favourite disables this button, marks the track rated so
					// recycled rows stay disabled, and refreshes the current notification.
					if (result) {
						v.setOnClickListener(null);
						v.setEnabled(false);
						selectedTrack.setRated(true);
						VmeNotificationManager vmeNotificationManager=VmeNotificationManager.getInstance();
						vmeNotificationManager.updateCurrentNotification2(selectedTrack,activity);
					}
				}
			}
				break;
			case R.id.iv_add_to_playlist: {
				int position2 = getPositionFromTag(listItem);
				Track playlistTrack = null;
				if ((tracks != null) && (tracks.size() > position2)
						&& (position2 >= 0)) {
					playlistTrack = (Track) tracks.get(position2);
				}
				if (playlistTrack != null) {
					LogHub.logInfo("AddToPlaylist",
							"VMENowPlayingBaseController.onClick() track id = "
									+ playlistTrack.getId());
					new AddToPlaylistController(activity)
							.addPlayingTrackToPlaylist(playlistTrack);
				}
			}
				break;
			case R.id.iv_facebook: {
				int position3 = getPositionFromTag(listItem);
				Track facebookTrack = null;
				if ((tracks != null) && (tracks.size() > position3)
						&& (position3 >= 0)) {
					facebookTrack = (Track) tracks.get(position3);
				}
				if (facebookTrack != null) {
					
					ContextMenuController.getInstance().setContext(activity);
					ContextMenuController.getInstance().shareOnFacebook(
							facebookTrack, 111);
				}
			}
				break;
			case R.id.iv_twitter: {
				int position4 = getPositionFromTag(listItem);
				Track twitterSongName = null;
				if ((tracks != null) && (tracks.size() > position4)
						&& (position4 >= 0)) {
					twitterSongName = (Track) tracks.get(position4);
				}
				// check if track is not null then forward the request
				if (twitterSongName != null) {
					// forward the request to share on twitter
					ContextMenuController.getInstance().setContext(
							activity);
					ContextMenuController.getInstance().shareOnTwitter(
							twitterSongName, 111);
				}
			}
				break;
			case R.id.iv_shareSMS: {
				int position4 = getPositionFromTag(listItem);
				Track smsTrack = null;
				if ((tracks != null) && (tracks.size() > position4)
						&& (position4 >= 0)) {
					smsTrack = (Track) tracks.get(position4);
				}
				if (smsTrack != null) {
					// forward the request to send the SMS
					ContextMenuController.getInstance().setContext(
							activity);
					ContextMenuController.getInstance().shareBySms(smsTrack,
							111);
				}
			}
				break;
			case R.id.iv_callerTune: {
				int position4 = getPositionFromTag(listItem);
				Track track1 = null;
				if ((tracks != null) && (tracks.size() > position4)
						&& (position4 >= 0)) {
					track1 = (Track) tracks.get(position4);
				}
				if (track1 != null) {
					// Source 1 uses the track id; source 2 parses the third-party id as a long,
					// and a null or empty one leaves the id at 0. Any other source also sends 0.
					long id = 0;
					// the id depends on the track's source
					if (track1.getSource() == 1) {
						id = track1.getId();
					} else if (track1.getSource() == 2) {
						String thirdPartyId = track1.getThirdPartyId();
						if (thirdPartyId != null && !thirdPartyId.equals("")) {
							id = Long.parseLong(thirdPartyId);
						}
					}
					// forward the request to set the caller tune
					ContextMenuController.getInstance().setContext(
							activity);
					ContextMenuController
							.getInstance()
							.setCallerTune2(track1.getName(),
									track1.getLocalPath(), id);
						}
			}
				break;
			case R.id.btn_nowplaying_addtofavourite:
				// The now-playing buttons take the track from the playback service rather than
				// from tracks, but still require playingPosition to be non-negative; otherwise a
				// toast says there is nothing to act on.
				Track nowPlayingTrack = getCurrentPlayingTrack();
				if ((nowPlayingTrack != null)
						&& (getPlayingPosition() >= 0)
						&& (activity != null)) {
					// add to list
					ArrayList<Track> trackList = new ArrayList<Track>();
					trackList.add(nowPlayingTrack);

					// forward the request to favourite
					ContextMenuController.getInstance().setContext(
							activity);
					if (ContextMenuController.getInstance().addMySongsToFavourites(
							trackList)) {
						nowPlayingTrack.setRated(true);
						fragment.disableFavouriteButton();
					}
				} else {
					ToastHelper.showToast(activity
							.getString(R.string.lbl_no_songs_to_favourite), activity);
				}
				break;
			case R.id.btn_nowplaying_download:
				Track downloadSong = getCurrentPlayingTrack();
				int currentPlayingPosition = getPlayingPosition();
				if ((activity != null) && (downloadSong != null)
						&& (currentPlayingPosition >= 0)) {
					DownloadController controller = DownloadController
							.getInstance(activity);
					if (controller != null) {
						if(downloadSong.getSource() == 2 )
						{
							
							controller.queueMySong(downloadSong);
						}
						else		
						{
							MediaItem mediaItem = new MediaItem(downloadSong.getId());
							mediaItem.setTitle(downloadSong.getName());
							
							mediaItem.setStreamUrl(downloadSong.getAlbumName());
							controller.queueVmeSong(mediaItem);
						}
					}
				} else {
					ToastHelper.showToast(activity
							.getString(R.string.lbl_no_songs_to_download), activity);
				}
				break;
			case R.id.btn_nowplaying_share:
				int currentPlayingPosition2 = getPlayingPosition();
				Track trackNowplaying = getCurrentPlayingTrack();
				if ((currentPlayingPosition2 >= 0)
						&& (trackNowplaying != null)
						&& (activity != null)) {
					LogHub.logDebug("VM", "btn_nowplaying_share: "
							+ currentPlayingPosition2);
					// forward the request to share
					ContextMenuController.getInstance().setContext(
							activity);
					ContextMenuController.getInstance().shareViaIntent(
							trackNowplaying, 111);
				} else {
					ToastHelper.showToast(activity.getString(R.string.lbl_no_songs_to_share), activity);
				}
				break;
			case R.id.btn_nowplaying_shareSMS:
				currentPlayingPosition2 = getPlayingPosition();
				trackNowplaying = getCurrentPlayingTrack();
				if (currentPlayingPosition2 >= 0 && trackNowplaying != null
						&& activity != null) {
					LogHub.logDebug("VM", "btn_nowplaying_shareSMS:"
							+ currentPlayingPosition2);
					// forward the request to send the SMS
					ContextMenuController.getInstance().setContext(
							activity);
					ContextMenuController.getInstance().shareBySms(
							trackNowplaying, 111);
				} else {
					ToastHelper.showToast(activity.getString(R.string.lbl_no_songs_to_share), activity);
				}
				break;

			case R.id.btn_nowplaying_twitter:
				currentPlayingPosition2 = getPlayingPosition();
				trackNowplaying = getCurrentPlayingTrack();
				if ((currentPlayingPosition2 >= 0)
						&& (trackNowplaying != null)
						&& (activity != null)) {
					// forward the request to share on twitter
					ContextMenuController.getInstance().setContext(
							activity);
					ContextMenuController.getInstance().shareOnTwitter(
							trackNowplaying, 111);
				} else {
					ToastHelper.showToast(activity.getString(R.string.lbl_no_songs_to_share), activity);
				}
				break;

			case R.id.btn_nowplaying_facebook:
				currentPlayingPosition2 = getPlayingPosition();
				trackNowplaying = getCurrentPlayingTrack();
				if ((currentPlayingPosition2 >= 0)
						&& (trackNowplaying != null)) {
					// forward the request to share on facebook
					ContextMenuController.getInstance().setContext(
							activity);
					ContextMenuController.getInstance().shareOnFacebook(
							trackNowplaying, 111);
				} else {
					ToastHelper.showToast(activity.getString(R.string.lbl_no_songs_to_share), activity);
				}
				break;
			case R.id.btn_nowplaying_addtoplaylist: {
				Track playingTrack = getCurrentPlayingTrack();
				if ((playingTrack != null) && (playingPosition >= 0)
						&& (activity != null)) {
					LogHub.logInfo("AddToPlaylist",
							"VMENowPlayingBaseController.onClick() playing track id = "
									+ playingTrack.getId());
					new AddToPlaylistController(activity)
							.addPlayingTrackToPlaylist(playingTrack);
				} else {
					ToastHelper.showToast(activity.getString(R.string.lbl_no_songs_to_playlist), activity);
				}
			}
				break;
			// Unlike the other now-playing buttons, this one reads the track from tracks at
			// playingPosition and always sends getId, whatever its source.
			case R.id.btn_nowplaying_callerTune:
				getPositionFromTag(listItem);
				currentPlayingPosition2 = getPlayingPosition();
				if ((currentPlayingPosition2 >= 0) && (tracks != null)
						&& (tracks.size() > currentPlayingPosition2)) {
					Track nowPlayintTrack = (Track) tracks.get(currentPlayingPosition2);
					if (nowPlayintTrack != null) {
						ContextMenuController.getInstance().setContext(
								activity);
						ContextMenuController.getInstance().setCallerTune2(
								nowPlayintTrack.getName(),
								nowPlayintTrack.getLocalPath(), nowPlayintTrack.getId());
							}
					}else{
						ToastHelper.showToast(activity.getString(R.string.lbl_no_songs_for_callertune), 
								activity);
					}
				break;
			case R.id.now_playing_btn_add_all: {
				if (tracks != null && tracks.size() > 0) {
					// Every list item is cast to Track here; an empty or null list shows a toast
					// instead.
					ArrayList<Track> trackList = toTrackList(tracks);

					// open the add to playlist fragment
					AddToPlaylistController controller = new AddToPlaylistController(activity);
					controller.addPlayingListTracksToPlaylist(trackList);
				} else {
					ToastHelper.showToast(activity.getString(R.string.lbl_no_songs_to_playlist), activity);
				}
			}
				break;
			case R.id.now_playing_btn_add_all_edit: {
				editMode = true;
				fragment.openAddSongs();
			}
				break;
			case R.id.now_playing_btn_edit_done: {
				LogHub.logDebug("VM", "Done clicked");
				fragment.showButtons();
			}
				break;
			case R.id.now_playing_btn_edit: {
				pendingTracks = null;
				fragment.onPlaybackIdle();
			}
				break;
			}

		}
		
	}
	

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions run one ahead of track indexes, so position 3 refers to track 2. The
		// tapped row becomes the playing row unless it already is or its action panel is open; no
		// redraw is requested here.
		int current = position - 1;
		if (playingPosition != current && menuPosition != current) {
			playingPosition = current;
		}
	}



	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// show dialog on long click of item
		if (tracks != null) {
			// Same one-ahead offset as onItemClick. Source 2 tracks open the long-press dialog
			// with the Track itself, source 1 tracks with a MediaItem built from id, name, album
			// id and album name, and any other source opens nothing.
			int current = position - 1;
			Track curTrack = null;
			curTrack = (tracks != null) && (tracks.size() > current)
					&& (current >= 0) ? (Track) tracks.get(current) : null;
			if (curTrack != null) {
				// pick the controller by the track's source
				SongLongPressController longPressCtrlr = null;
				if (curTrack.getSource() == 2) {
					longPressCtrlr = new SongLongPressController(activity,
							curTrack, current);
				} else if (curTrack.getSource() == 1) {
					MediaItem mediaItem = new MediaItem(curTrack.getId(),
							curTrack.getName(), curTrack.getAlbumId(),
							curTrack.getAlbumName());
					longPressCtrlr = new SongLongPressController(activity,
							mediaItem, current);
				}
				if (longPressCtrlr != null) {
					// show dialog
					longPressCtrlr.showDialog();
				}
			}
		}
		// Returning true consumes the long press, so the list does not also deliver it as a click.
		return true;
	}

	/**
	 * Asks the playback service for its current track; with no connection the service is null and
	 * the call throws, which the catch turns into a null result, as it does for any other
	 * exception.
	 */
	private Track getCurrentPlayingTrack() {
		Track track = null;
		try {
			NowPlayingConnection npConnection = NowPlayingConnection.getInstance(activity);
			NowPlayingService nps = (npConnection != null) ? npConnection.getNowPlayingService() : null;
			track=nps.getCurrentTrack();
		} catch (Exception e) {
			LogHub.logDebug("VM",
					"VMENowPlayingBaseController.getCurrentPlayingTrack():");
		}
		return track;
	}

}
