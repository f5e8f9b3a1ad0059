/*
 * Backs a list of one playlist's songs and routes taps on its rows and on the playlist-wide
 * buttons to playback, queue, download, favourites, sharing and add-to-playlist actions. The
 * constructor registers on event notifiers 8 and 10, then asks the playlist for its songs with
 * usecase 21. Songs returned at once are shown immediately, while songs delivered later arrive
 * through onEvent type 32, which replaces _songs and may run a follow-up action chosen by the
 * usecase. _menuPosition records the single row whose action drawer is open and is read by
 * getView, onClick and onItemClick. unregisterListeners detaches from both notifiers and clears
 * the fragment reference.
 */
package com.ixtania.vme.gui.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixtania.vme.R;
import com.ixtania.vme.Core;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.model.MediaItem;
import com.ixtania.vme.model.Playlist;
import com.ixtania.vme.download.DownloadController;
import com.ixtania.vme.gui.VMEPlaylistDetailFragment;
import com.ixtania.vme.log.LogHub;

import java.util.ArrayList;
import java.util.Vector;

public class PlaylistDetailAdapter extends BaseAdapter implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, EventListener {

	private VMEPlaylistDetailFragment _fragment = null;
	private Playlist _playlist;
	private int _playlistId;
	/**
	 * Null until some load yields songs, and getCount reports 0 meanwhile; every load replaces the
	 * whole list rather than appending to it.
	 */
	private ArrayList<MediaItem> _songs;
	private int _pendingLoads = 0;

	// Drawer Panel Handling.
	private int _menuPosition = -1;

	// ImageLoader
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Listeners are registered before the load starts so that a type 32 event answering the load
	 * reaches this adapter.
	 */
	public PlaylistDetailAdapter(VMEPlaylistDetailFragment fragment, int playlistId) {
		_fragment = fragment;
		_playlistId = playlistId;
		registerListeners();
		loadPlaylistSongs();
	}

	/**
	 * Plays only the song at pos, wrapped in a one-element list; pos must be a valid index of
	 * _songs, and nothing happens while _songs is null.
	 */
	private void playSongAt(int pos) {
		if (_songs != null) {
			MediaItem song = _songs.get(pos);

			ArrayList<MediaItem> songList = new ArrayList<MediaItem>();
			songList.add(song);
			ContextMenuController.getInstance().setContext(_fragment);
			ContextMenuController.getInstance().playSongs2(songList, true);
		}
	}

	/**
	 * An empty list is only logged, and nothing is passed on once the fragment reference has been
	 * cleared.
	 */
	private void addSongsToPlaylist(ArrayList<MediaItem> songList) {
		if (songList != null) {

			LogHub.logInfo("AddToPlaylist", "VMEPlaylistDetailController.addSongsToPlaylist() songList.size() = " + songList.size());
			if (songList.size() > 0 && _fragment != null) {
				new AddToPlaylistController(_fragment).addSongListToPlaylist(songList);
			}
		}
	}

	/**
	 * Both registrations use the value 1000 and are undone by unregisterListeners, which removes
	 * the adapter from the same two notifiers.
	 */
	private void registerListeners() {
		EventHub.getInstance().getNotifier(8).addListener(this, 1000);
		EventHub.getInstance().getNotifier(10).addListener(this, 1000);
	}


	/**
	 * When getPlaylistSongs returns songs at once they are shown here; when it returns null the
	 * loading indicator stays up until a type 32 event with usecase 21 delivers them. Any
	 * exception hides the indicator and is only logged.
	 */
	private void loadPlaylistSongs() {
		// Get the data to populate the view.
		try {
			_fragment.showLoading();
			_playlist = getPlaylist();

			if (_playlist != null) {
				Vector songs = _playlist.getPlaylistSongs(21); // load songs
				if (songs != null) {
					_songs = new ArrayList<MediaItem>(songs);
					_fragment.hideLoading();
					playPlaylistSongs();
					updateSongsOnUi();
				}
			}
		} catch (Exception ee) {
			_fragment.hideLoading();
			LogHub.logInfo("PlaylistDetail", "VMEPlaylistDetailController.getPlaylistSongs()" );
		}
	}	

	/**
	 * The data-set notification is posted through runOnUiThread so the adapter is notified on the
	 * UI thread whichever thread calls this method.
	 */
	private void updateSongsOnUi() {

		_fragment.bringListToFront();
		_fragment.hideMiniPlayerProgress();

		_fragment.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshAdapter();
			}
		});
	}

	final void refreshAdapter() {
		notifyDataSetChanged();
	}

	private Playlist getPlaylist() {

		Playlist playlist = null;
		// The id -963 selects the playlist held by NotificationHandlingController; every other id
		// is looked up in the data list model.
		if (_playlistId == -963) {
			// the playlist comes from the notification handling controller
			playlist = NotificationHandlingController.getInstance((Context) null).getPlaylist();
		} else {
			// we get the playlist from standard data model
			playlist = Core.getInstance().getDataListModel().getPlaylist(_playlistId);
		}
		return playlist;
	}

	/**
	 * Only the -963 playlist plays automatically, and it plays the whole loaded list rather than a
	 * single song.
	 */
	private void playPlaylistSongs() {
		// songs of the notification playlist are played right after loading
		if (_playlistId == -963) {
			if (_songs != null) {
				ContextMenuController.getInstance().setContext(_fragment);
				ContextMenuController.getInstance().playSongs2(_songs, true);
			}
		}
	}

	/**
	 * Type 32 carries a Vector of [Playlist, usecase] and type 81 an Object array of [Bitmap,
	 * index, screen id]. Returns 3 when a thumbnail is refused and 2 in every other case,
	 * including unknown types and a caught thumbnail exception.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public int onEvent(final int type, Object data) {

		switch (type) {
		case 32: // songs of a playlist loaded

			if (data != null) {
				Vector eventData = (Vector) data;
				Playlist playlist = (Playlist) eventData.get(0);
				Vector songs = playlist.getSongs();

				// The usecase is parsed from toString(), so an Integer or a numeric String both
				// work; for example Integer 25 becomes "25" and then 25. A non-numeric value
				// throws NumberFormatException, which this case does not catch.
				int usecase = Integer.parseInt(eventData.get(1).toString());

				if (songs != null) {

					// _songs is replaced for every usecase. Usecase 21 notifies the list through
					// updateSongsOnUi, the other usecases notify it here.
					_songs = new ArrayList<MediaItem>(songs);
					// Example: usecase 22 replaces _songs, posts a refresh here, then adds all
					// songs to favourites; usecase 21 skips this refresh because updateSongsOnUi
					// posts its own.
					if (usecase != 21 && _fragment != null) {
						_fragment.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								refreshAdapter();
							}
						});
					}

					if (usecase == 21) { // load songs

						_fragment.hideMiniPlayerProgress();
						_fragment.hideLoading();
						playPlaylistSongs();
						updateSongsOnUi();

					} else if (usecase == 22) { // add to favourites

						ContextMenuController.getInstance().addSongsToFavourites(_songs);

					} else if (usecase == 25) { // add to playlist

						if(_songs != null && _songs.size() > 0 && _fragment != null) {
							LogHub.logInfo("AddToPlaylist", "VMEPlaylistDetailController.eventNotify() songList.size() = " + _songs.size());
							new AddToPlaylistController(_fragment).addSongListToPlaylist(_songs);
						}

					} else if(usecase == 28) { // quick play

						ContextMenuController.getInstance().setContext(_fragment);
						ContextMenuController.getInstance().playSongs2(_songs, true);
					}
				} else {
					// Null songs or null data both end the wait by hiding the loading indicator,
					// leaving _songs unchanged.
					if (_fragment != null)
						_fragment.hideLoading();
				}
			} else {
				if (_fragment != null)
					_fragment.hideLoading();
			}
			break;

		case 81: // thumbnail loaded
			try {
				// A wrong array shape or element type throws inside this try, is caught and
				// ignored, and the method then returns 2.
				Object arr[] = (Object[]) data;
				Bitmap bmp = (Bitmap) arr[0];
				int thumbIdx = (Integer) arr[1];
				int fragmentId=(Integer)arr[2];
				// A thumbnail is accepted only when its id equals the current fragment's
				// getScreenId(). An index of -1 is accepted but nothing is drawn.
				if (bmp != null && _fragment != null && fragmentId == _fragment.getScreenId()) {
					if(thumbIdx!=-1){

						_fragment.setThumbnail(bmp,thumbIdx);
					}
				} else
					return 3; // refused
			} catch (Exception e) {
				e.getMessage();
			}



			break;
		}
		return 2; // handled
	}

	/**
	 * After this call _fragment is null, so the handlers that test it for null do nothing; this
	 * undoes the registration made by the constructor.
	 */
	public void unregisterListeners(){
		EventHub.getInstance().getNotifier(8).removeListener(this);
		EventHub.getInstance().getNotifier(10).removeListener(this);
		_fragment = null;
	}

	@Override
	public int getCount() {
		return (_songs != null)?_songs.size():0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the MediaItem; the click handlers read songs
		// straight from _songs.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {

		// Recycled rows are reused as given, so every per-song state below (texts, favourite
		// button, caller-tune visibility, drawer side, tags) is set again on each call.
		if (convertView == null) {
			LayoutInflater parentInflater = (LayoutInflater) _fragment.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = (ViewGroup) parentInflater.inflate(R.layout.song_list_row, null);
		}
		MediaItem song = _songs.get(pos);
		if (song != null) {

			ImageView ivSongImage = (ImageView) convertView.findViewById(R.id.iv_song_image);
			ImageView ivMenuIcon = (ImageView) convertView.findViewById(R.id.iv_menu_icon);
			LinearLayout llSongMetaData = (LinearLayout) convertView.findViewById(R.id.ll_song_metadata);
			TextView tvSongName = (TextView) convertView.findViewById(R.id.tv_song_name);
			TextView tvSongDetailBold = (TextView) convertView.findViewById(R.id.tv_song_details_bold);
			TextView tvSongDetailRegular = (TextView) convertView.findViewById(R.id.tv_song_details_regular);
			TextView tvNowPlayingSlash = (TextView) convertView.findViewById(R.id.tv_now_playing_slash);

			ImageView ivPlayNow = (ImageView) convertView.findViewById(R.id.iv_playNow);
			ImageView ivAddToQueue = (ImageView) convertView.findViewById(R.id.iv_addToQueue);
			ImageView ivDownload = (ImageView) convertView.findViewById(R.id.iv_download);
			ImageView ivAddToNowPlaying = (ImageView) convertView.findViewById(R.id.iv_add_to_np);
			ImageView ivAddToFav = (ImageView) convertView.findViewById(R.id.iv_add_to_fav);
			ImageView ivShare = (ImageView) convertView.findViewById(R.id.iv_share);
			ImageButton ivFacebook = (ImageButton)convertView.findViewById(R.id.iv_facebook);
			ImageButton ivTwitter =(ImageButton) convertView.findViewById(R.id.iv_twitter);
			ImageButton ivSms = (ImageButton)convertView.findViewById(R.id.iv_shareSMS);
			ImageButton ivCallerTune= (ImageButton)convertView.findViewById(R.id.iv_callerTune);

			tvSongName.setText(song.getTitle());
			tvSongDetailBold.setText(song.getStreamUrl());
			tvSongDetailRegular.setText(song.getDescription());

			// The " / " separator appears only when both the stream URL and the description are
			// non-empty; for example a stream URL "abc" with description "" shows no slash.
			if(song.getStreamUrl().equals("") || song.getDescription().equals("")){

				if(tvNowPlayingSlash != null){
					tvNowPlayingSlash.setText("");
				}
			}else{

				if(tvNowPlayingSlash != null){
					tvNowPlayingSlash.setText(" / ");
				}
			}

			// Load the image using ImageLoader
			Drawable drawable = _fragment.getResources().getDrawable(R.drawable.thumbnail_blank_50x50);
			// The value of getArtistName() is what the image loader receives as the image source,
			// with the blank 50x50 thumbnail as placeholder.
			imageLoader.displayImage(song.getArtistName(), ivSongImage, Core.getInstance().buildDisplayOptions(drawable));

			ivMenuIcon.setImageResource(R.drawable.playlist_cm);

			ivSongImage.setOnClickListener(this);

			ivMenuIcon.setOnClickListener(this);

			ivPlayNow.setOnClickListener(this);

			ivAddToQueue.setOnClickListener(this);

			ivDownload.setOnClickListener(this);

			ivAddToNowPlaying.setOnClickListener(this);

			// Listener and enabled state are both set in each branch because a recycled row may
			// still carry another song's state.
			if (song.isFavorite()) { // already a favourite
				ivAddToFav.setOnClickListener(null);
				ivAddToFav.setEnabled(false);
			} else {
				ivAddToFav.setOnClickListener(this);
				ivAddToFav.setEnabled(true);
			}

			ivShare.setOnClickListener(this);

			ivFacebook.setOnClickListener(this);
			ivTwitter.setOnClickListener(this);
			ivSms.setOnClickListener(this);
			// A sort order of 0 hides the caller-tune button with INVISIBLE, keeping its space in
			// the layout; any other value shows it and wires its click.
			if(song.getSortOrder() == 0){

				ivCallerTune.setVisibility(View.INVISIBLE);
			}else{
				ivCallerTune.setVisibility(View.VISIBLE);
				ivCallerTune.setOnClickListener(this);
			}

			RelativeLayout leftSide = (RelativeLayout) convertView.findViewById(R.id.leftside_content); 
			RelativeLayout rightSide = (RelativeLayout) convertView.findViewById(R.id.rightside_content);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);


			// The row at _menuPosition shows its right-side panel with the menu icon on the left;
			// a recycled row left in that state is switched back to the left side with the icon on
			// the right, and rows already on the left side are not touched.
			if (_menuPosition == pos) {

				leftSide.setVisibility(View.GONE); rightSide.setVisibility(View.VISIBLE);

				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				ivMenuIcon.setLayoutParams(params);

			} else if (leftSide.getVisibility() == View.GONE) {

				leftSide.setVisibility(View.VISIBLE); rightSide.setVisibility(View.GONE);

				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				ivMenuIcon.setLayoutParams(params);

			}

			// Tag the row parts with the position so onClick can find the song
			leftSide.setTag(Integer.valueOf(pos)); rightSide.setTag(Integer.valueOf(pos));
			// onClick reads the position from the clicked view's parent, so each container holding
			// row buttons carries the position, and recycled rows are re-tagged here.
			convertView.findViewById(R.id.rl_inside_horizontalScroll).setTag(Integer.valueOf(pos));
			convertView.setTag(Integer.valueOf(pos));
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {

		// A tagged parent means a row control at that position; an untagged parent is taken to be
		// one of the playlist-wide buttons handled in the else branch.
		View vg = (View) v.getParent();

		// The tag is null for the bottom buttons
		if (vg.getTag() != null) {

			int position = ((Integer) vg.getTag()).intValue();
			int vId = v.getId();
			MediaItem song = _songs.get(position);
			ArrayList<MediaItem> songList;
			switch (vId) {
			case R.id.iv_song_image:
				playSongAt(position);
				break;
			case R.id.iv_menu_icon:

				// click on the same . in same row icon to hide song drawer
				if (_menuPosition != position) {

					// Example: with row 3 open, tapping row 5's menu icon first calls
					// setMiniPlayerBottomMargin(3), then sets _menuPosition to 5; tapping row 5
					// again sets it back to -1.
					if (_menuPosition != -1) {
						_fragment.setMiniPlayerBottomMargin(_menuPosition);
					}
				}

				_menuPosition = (_menuPosition == position) ? -1 : position;
				_fragment.slideContextMenu((View) v.getParent());

				break;
			case R.id.iv_playNow:
				songList = new ArrayList<MediaItem>();
				songList.add(song);
				ContextMenuController.getInstance().setContext(_fragment);
				ContextMenuController.getInstance().playSongs2(songList, true);
				break;
			case R.id.iv_addToQueue:
				songList = new ArrayList<MediaItem>();
				songList.add(song);
				ContextMenuController.getInstance().setContext(_fragment);
				ContextMenuController.getInstance().enqueueSongs(songList);
				break;
			case R.id.iv_download:
				if (_fragment != null && song != null) {
					DownloadController dc = DownloadController.getInstance(_fragment);
					if (dc != null)
						dc.queueVmeSong(song);
				}
				break;

			case R.id.iv_add_to_np:
				if(song != null && _fragment != null) {
					LogHub.logInfo("AddToPlaylist", "VMEAlbumDetailController.onClick() Playlist Song id = " + song.getMediaId());
					new AddToPlaylistController(_fragment).addSongToPlaylist(song);
				}
				break;
			case R.id.iv_add_to_fav:
				songList = new ArrayList<MediaItem>();
				songList.add(song);
				ContextMenuController.getInstance().setContext(_fragment);
				ContextMenuController.getInstance().addSongsToFavourites(songList);
				// Disabling the view and marking the song favourite keep the button disabled when
				// getView rebinds this row.
				v.setOnClickListener(null);
				v.setEnabled(false);
				song.setFavorite(true);
				break;
			case R.id.iv_share:
				ContextMenuController.getInstance().setContext(_fragment);
				ContextMenuController.getInstance().shareViaIntent(song, 117);
				break;
			case R.id.iv_facebook:
				ContextMenuController.getInstance().setContext(_fragment);
				ContextMenuController.getInstance().shareOnFacebook(song, 117);
				break;
			case R.id.iv_twitter:
				ContextMenuController.getInstance().setContext(_fragment);
				ContextMenuController.getInstance().shareOnTwitter(song, 117);
				break;
			case R.id.iv_shareSMS:
				ContextMenuController.getInstance().setContext(_fragment);
				ContextMenuController.getInstance().shareBySms(song, 117);
				break;			

			case R.id.iv_callerTune:
				if(song != null){
					ContextMenuController.getInstance().setContext(_fragment);
					ContextMenuController.getInstance().setCallerTune2(song.getTitle(), song.getThumbnailUrl(),song.getMediaId());
				}
				break;			

			}
			// else is for bottom buttons
		} else {
			switch (v.getId()) {

			// If songs are not loaded yet, a synchronous load with usecase 28 is tried; when that
			// returns null nothing plays here, and playback waits for the type 32 event with
			// usecase 28.
			case R.id.btn_playlistdetail_play:
				ContextMenuController.getInstance().setContext(_fragment);
				if (_songs != null) {
					ContextMenuController.getInstance().playSongs2(_songs, true);
				}else{
					if (_playlist != null) {
						Vector songs = _playlist.getPlaylistSongs(28); // quick play
						if (songs != null) {
							_songs = new ArrayList<MediaItem>(songs);
							refreshAdapter();
							ContextMenuController.getInstance().playSongs2(_songs, true);
						}
					}
				}

				break;

			// Same pattern as play: a null result for usecase 25 defers the action to the type 32
			// event.
			case R.id.btn_playlistdetail_addtoplaylist:
				if (_songs != null) {
					addSongsToPlaylist(_songs);
				}else{
					if (_playlist != null) {
						Vector songs = _playlist.getPlaylistSongs(25); // add to playlist
						if (songs != null) {
							_songs = new ArrayList<MediaItem>(songs);
							refreshAdapter();
							addSongsToPlaylist(_songs);
						}
					}
				}
				break;

			case R.id.btn_playlistdetail_addtofavourite:
				
				// Requires both the playlist and its loaded songs; with songs not yet loaded,
				// nothing happens and the button stays enabled.
				if (_playlist != null && _songs != null) {
					ArrayList<MediaItem> songList = new ArrayList<MediaItem>(_songs);
					if (songList != null) {
						ContextMenuController.getInstance().setContext(_fragment);
						ContextMenuController.getInstance().addSongsToFavourites(songList);
					}
					_playlist.setLoaded(true);
					_fragment.disableFavoriteButton();
				}
				
				break;
			case R.id.btn_playlistdetail_facebook:
				ContextMenuController.getInstance().setContext(_fragment);
				ContextMenuController.getInstance().shareOnFacebook(_playlist, 113);
				break;
			case R.id.btn_playlistdetail_twitter:
				ContextMenuController.getInstance().setContext(_fragment);
				ContextMenuController.getInstance().shareOnTwitter(_playlist, 113);
				break;
			case R.id.btn_playlistdetail_sms:
				ContextMenuController.getInstance().setContext(_fragment);
				ContextMenuController.getInstance().shareBySms(_playlist, 113);
				break;
			case R.id.btn_playlistdetail_share:
				ContextMenuController.getInstance().setContext(_fragment);
				ContextMenuController.getInstance().shareViaIntent(_playlist, 113);
				break;	

			default:
				break;
			}
		}
	}

	/**
	 * A tap on the row whose drawer is open does not start playback.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if (position != _menuPosition) {
			playSongAt(position);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int pos,
			long id) {
		if (_songs != null) {
			MediaItem song = _songs.get(pos);
			if (song != null) {
				new SongLongPressController(_fragment, song).showDialog();
			}
		}
		// Returning true consumes the long press so no item click follows it.
		return true;
	}
}
