/*
 * Adapts Core's shared search model into rows of a song list and handles the list's taps, long
 * presses and scrolling. Results arrive through onEvent from two EventHub notifiers registered in
 * the constructor. When a payload's query equals searchQuery, the fragment is redrawn and the
 * adapter is notified; thumbnail events are mapped into the current page window. Scrolling near
 * either end calls setListState with 2 or 1, which sets loadingMore and asks the model for another
 * page, and the next result event clears loadingMore. release removes the listeners, resets the
 * model and nulls fragment, so no fragment-using method may run after it.
 */
package com.ixtania.vme.gui.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixtania.vme.Core;
import com.ixtania.vme.R;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.model.MediaItem;
import com.ixtania.vme.model.SearchModel;
import com.ixtania.vme.download.DownloadController;
import com.ixtania.vme.gui.VMESearchSongsFragment;
import com.ixtania.vme.log.LogHub;

import java.util.ArrayList;
import java.util.Vector;

public class SearchSongsController extends BaseAdapter implements View.OnClickListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, EventListener, ItemActionListener {

	/**
	 * Model taken at construction or on a query change; onScroll, setListState and onEvent read
	 * it, while the adapter and click methods fetch Core's model afresh on every call.
	 */
	SearchModel songList;

	/**
	 * True from a setListState call with state 1 or 2 until the next result event of type 141;
	 * while set, onScroll requests no further page and a null result payload does not show the
	 * no-results view.
	 */
	private boolean loadingMore = false;

	/**
	 * Row count at the last forward page request, or 0 after a backward request or a new query;
	 * exposed through getListOffset.
	 */
	private int listOffset = 0;

	/**
	 * Incoming result payloads must equal this exactly (case-sensitive) to be shown, while
	 * onItemAction compares new text against it ignoring case.
	 */
	String searchQuery;

	/**
	 * Set true once a non-empty matching result has been drawn, and false again when onScroll
	 * requests another page.
	 */
	boolean resultsReady = false;

	/**
	 * Set to 2 for a forward page request and 1 for a backward one.
	 */
	private int loadMode = 0;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Position of the row whose side menu is open, or -1 when none; getView uses it to pick which
	 * half of each row shows, and onItemClick ignores taps on that row.
	 */
	private int contextMenuPos = -1;
	/**
	 * Model window (songs start and end) captured when a page is requested; setThumbnail accepts
	 * only positions inside it and shifts them to be relative to rangeStart.
	 */
	private int rangeStart, rangeEnd;

	VMESearchSongsFragment fragment;

	/**
	 * Registers on notifiers 17 and 10 with the value 1000; release removes both registrations.
	 */
	public SearchSongsController(String _searchQuery, VMESearchSongsFragment activity) {
		super();
		this.fragment = activity;
		this.searchQuery = _searchQuery;
		this.songList = Core.getInstance().getSearchQueryModel();

		EventHub.getInstance().getNotifier(17).addListener(this, 1000);
		EventHub.getInstance().getNotifier(10).addListener(this, 1000);

	}

	private void setThumbnail(final Bitmap bitmap, final int pos) {

		// Bounds are inclusive: with rangeStart 20 and rangeEnd 39, pos 25 becomes view index 5
		// and pos 40 is dropped.
		if (pos < rangeStart || pos > rangeEnd)
			return;
		int trueP = pos - rangeStart;

		if (trueP < 0)
			return;
		fragment.setImageBitmap(bitmap, trueP);
	}

	/**
	 * Wraps the song at the position in a one-element list and passes it to ContextMenuController
	 * for enqueueing, after setContext supplies the current activity; a missing model or song does
	 * nothing.
	 */
	private void queueSongAt(final int position) {
		SearchModel songList = Core.getInstance().getSearchQueryModel();
		MediaItem song = null;
		if (songList != null) {
			song = songList.getSong(position);
			if (song != null) {
				ArrayList<MediaItem> songsArrayList = new ArrayList<MediaItem>();
				songsArrayList.add(song);
				ContextMenuController.getInstance().setContext(fragment.getActivity());
				ContextMenuController.getInstance().enqueueSongs(songsArrayList);
			}
		}
	}

	/**
	 * Returns 3 only for a thumbnail event whose list id differs from the fragment's list,
	 * otherwise 2.
	 */
	@Override
	public int onEvent(int i, Object o) {
		final Object object = o;
		LogHub.logInfo("Search", "VMESearchSongsController.eventNotify() started");
		switch (i) {

		// search song list received
		case 141:
			// hideLoading runs on the calling thread, before the UI work is posted.
			fragment.hideLoading();
			if (o != null) {
				if (fragment.getActivity() != null) {
					// The payload is read and views are touched inside runOnUiThread; a cast or
					// index failure there is caught and printed, leaving the list unchanged.
					fragment.getActivity().runOnUiThread(new Runnable() {
						public void run() {

							try {

								// Element 0 is the query the results belong to and element 1 a
								// Vector of song data; for example, results for an older query are
								// skipped because element 0 differs from searchQuery.
								Vector obj = (Vector) object;
								String songlistID = (String) obj.get(0);

								// only handle results for the current search query
								if (songlistID.equals(searchQuery) && !songlistID.equals("")) {
									Vector songData = (Vector) obj.get(1);
									if (songData != null && songData.size() != 0) {
										fragment.showResults();
										fragment.redrawList();
										notifyDataSetChanged();
										fragment.scrollToSelection();
										resultsReady = true;
										LogHub.logInfo("Search",
												"_searchSongsFragment.eventNotify() search songs non-empty");
									} else if (songList != null && songList.getAlbumTotal() <= 0) {
										// Reached for an empty data vector; the no-results view
										// appears only when the model's getAlbumTotal is at most
										// zero, so an empty page after earlier results leaves the
										// list as is.
										fragment.showResultsNotAvailableView();
										LogHub
												.logInfo("Search",
														"_searchSongsFragment.eventNotify() search songs null | empty size zero");
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});

				} else {
					LogHub.logInfo("Search", "_searchSongsFragment.getActivity() null");
				}
			} else {
				LogHub.logInfo("Search", "_searchSongsFragment.eventNotify() event object is null");
				// With a null payload, the no-results view is skipped while a page load is pending
				// or while the model reports a positive total.
				if (!loadingMore && songList != null && songList.getAlbumTotal() <= 0) {
					fragment.showResultsNotAvailableView();
				}
			}
			// Cleared for every result event whatever the payload, which lets onScroll request the
			// next page.
			loadingMore = false;
			break;
		// thumbnail loaded
		case 81:
			try {
				// Payload is an Object array of bitmap, position and list id; a different shape
				// throws and is caught below.
				Object[] thumbLists = (Object[]) o;
				Bitmap bm = (Bitmap) thumbLists[0];
				int pos = ((Integer) thumbLists[1]).intValue();
				int listId = ((Integer) thumbLists[2]).intValue();
				if (listId != fragment.getListId()) {
					return 3;
				} else {
					if (bm != null) {
						LogHub.logInfo("Thumbnail", "Song Thumbnail set");
						setThumbnail(bm, pos);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

		return 2;
	}

	/**
	 * Undoes the constructor: removes both notifier registrations and the SearchEventHub listener,
	 * resets the model and nulls fragment.
	 */
	public void release() {
		EventHub.getInstance().getNotifier(17).removeListener(this);
		EventHub.getInstance().getNotifier(10).removeListener(this);
		if (songList != null) {
			songList.reset();
		}
		SearchEventHub.getInstance().removeListener(this);
		fragment = null;
	}

	/**
	 * Updates loadingMore and then passes the state to the model's hasSongAt; state 0, as sent by
	 * onItemAction, clears the flag without showing the loading indicator.
	 */
	public void setListState(int state) {
		// states 1 and 2 mean a page load is in progress
		if (state == 2 || state == 1) {
			fragment.showLoading();
			loadingMore = true;
		} else {
			loadingMore = false;
		}
		if (songList != null) {
			songList.hasSongAt(state);
		}
	}

	/**
	 * Treats data as a new query only when it is non-empty and differs ignoring case, so "Rock"
	 * after "rock" is ignored. It resets and closes the old model, takes Core's current model,
	 * rewinds listOffset and calls setListState(0). tag and count are not used.
	 */
	@Override
	public void onItemAction(String data, int tag, int count) {
		String search = data;
		if (!search.equals("") && !search.equalsIgnoreCase(searchQuery)) {
			this.searchQuery = search;
			fragment.showSearchLoading();
			songList.reset();
			songList.close();
			songList = Core.getInstance().getSearchQueryModel();
			listOffset = 0;
			this.setListState(0);
		}

	}

	/**
	 * @return the listOffset
	 */
	public int getListOffset() {
		return listOffset;
	}

	/**
	 * Forgets the open side menu without redrawing; rows change on their next getView.
	 */
	public void resetContextMenu() {
		LogHub.logInfo("Search", "VMESearchSongsController.resetContextMenuOpenedPos()");
		this.contextMenuPos = -1;
	}

	/*** Adapter Methods ***/
	@Override
	public int getCount() {

		// Reads Core's model on every call rather than the songList field, so the count follows
		// whatever model Core currently holds.
		SearchModel songList = Core.getInstance().getSearchQueryModel();
		if (songList != null) {
			return songList.getSongCount();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		Object result = null;
		SearchModel songList = Core.getInstance().getSearchQueryModel();
		if (songList != null) {
			result = songList.getSong(position);
		}
		return result;
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = null;

		// Rows are inflated once and then reused through convertView, so every view setting below
		// is written on each call; a reused row still carries the previous song's state.
		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) fragment.getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			rowView = (ViewGroup) inflater.inflate(R.layout.song_list_row, null);

		} else {
			rowView = convertView;
		}
		MediaItem song = null;
		SearchModel songList = Core.getInstance().getSearchQueryModel();

		if (songList != null) {
			song = songList.getSong(position);
		}
		// If no song exists at the position, the row is returned without being filled.
		if (song != null) {
			ImageView thumbnailImageView = (ImageView) rowView.findViewById(R.id.iv_song_image);
			ImageView iv_menu_icon = (ImageView) rowView.findViewById(R.id.iv_menu_icon);
			LinearLayout ll_song_metadata = (LinearLayout) rowView.findViewById(R.id.ll_song_metadata);
			TextView tv_song_name = (TextView) rowView.findViewById(R.id.tv_song_name);
			TextView tv_song_details_bold = (TextView) rowView.findViewById(R.id.tv_song_details_bold);
			TextView tv_song_details_regular = (TextView) rowView.findViewById(R.id.tv_song_details_regular);
			TextView tv_now_playing_slash = (TextView) rowView.findViewById(R.id.tv_now_playing_slash);

			ImageView imgPlay = (ImageView) rowView.findViewById(R.id.iv_playNow);
			ImageView imgQueue = (ImageView) rowView.findViewById(R.id.iv_addToQueue);
			ImageView imgDownload = (ImageView) rowView.findViewById(R.id.iv_download);
			ImageView iv_add_to_np = (ImageView) rowView.findViewById(R.id.iv_add_to_np);
			ImageView imgAddToFavourite = (ImageView) rowView.findViewById(R.id.iv_add_to_fav);
			ImageView iv_share = (ImageView) rowView.findViewById(R.id.iv_share);
			ImageButton ibFacebook = (ImageButton) rowView.findViewById(R.id.iv_facebook);
			ImageButton ibTwitter = (ImageButton) rowView.findViewById(R.id.iv_twitter);
			ImageButton ibSMS = (ImageButton) rowView.findViewById(R.id.iv_shareSMS);
			ImageButton ibCallerTune = (ImageButton) rowView.findViewById(R.id.iv_callerTune);

			// get songs data and show it to the Search List
			tv_song_name.setText(song.getTitle());
			tv_song_details_bold.setText(song.getStreamUrl());
			tv_song_details_regular.setText(song.getDescription());

			// Show slash in-between only based on bold & regular text availability
			if (!song.getStreamUrl().equals("") && !song.getDescription().equals("")) {
				if (tv_now_playing_slash != null) {
					tv_now_playing_slash.setText(" / ");
				}
			} else {
				if (tv_now_playing_slash != null) {
					tv_now_playing_slash.setText("");
				}
			}

			Drawable placeHolder = fragment.getActivity().getResources().getDrawable(R.drawable.thumbnail_blank_50x50);
			// The image loader receives the song's getArtistName value as the image source, with
			// the blank thumbnail as placeholder and display options built by Core.
			imageLoader.displayImage(song.getArtistName(), thumbnailImageView, Core.getInstance().buildDisplayOptions(
					placeHolder));

			iv_menu_icon.setImageResource(R.drawable.playlist_cm);

			RelativeLayout leftSideLayout = (RelativeLayout) rowView.findViewById(R.id.leftside_content);
			RelativeLayout rightSideLayout = (RelativeLayout) rowView.findViewById(R.id.rightside_content);
			ImageView menuIcon = (ImageView) rowView.findViewById(R.id.iv_menu_icon);

			android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			// The open-menu row hides the left content, shows the right side and pins the menu
			// icon left; any other row is switched back only if a reused row was left in the menu
			// state, which also moves the icon right.
			if (this.contextMenuPos == position) {
				leftSideLayout.setVisibility(View.GONE);
				rightSideLayout.setVisibility(View.VISIBLE);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				menuIcon.setLayoutParams(params);
			} else {
				if (leftSideLayout.getVisibility() == View.GONE) {
					leftSideLayout.setVisibility(View.VISIBLE);
					rightSideLayout.setVisibility(View.GONE);
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					params.addRule(RelativeLayout.CENTER_VERTICAL);
					menuIcon.setLayoutParams(params);
				}
			}

			// set click listener to handle album art image
			thumbnailImageView.setOnClickListener(this);
			iv_menu_icon.setOnClickListener(this);
			imgPlay.setOnClickListener(this);
			imgQueue.setOnClickListener(this);

			imgDownload.setOnClickListener(this);
			iv_add_to_np.setOnClickListener(this);
			// A favourite song's button is disabled and has no listener, so the add-to-favourites
			// case in onClick runs only for non-favourite songs.
			if (song.isFavorite()) {
				imgAddToFavourite.setOnClickListener(null);
				imgAddToFavourite.setEnabled(false);
			} else {
				imgAddToFavourite.setOnClickListener(this);
				imgAddToFavourite.setEnabled(true);
			}
			iv_share.setOnClickListener(this);
			ibFacebook.setOnClickListener(this);
			ibTwitter.setOnClickListener(this);
			ibSMS.setOnClickListener(this);
			ibCallerTune.setOnClickListener(this);

			// Each clickable child's parent carries the position as its tag; onClick reads the tag
			// of the clicked view's parent to find the song.
			View leftContentView = rowView.findViewById(R.id.leftside_content);
			leftContentView.setTag(position);
			View rightContentView = rowView.findViewById(R.id.rightside_content);
			rightContentView.setTag(position);
			View horizontalScrollView = rowView.findViewById(R.id.rl_inside_horizontalScroll);
			horizontalScrollView.setTag(position);
			rowView.setTag(position);

		}
		return rowView;
	}

	/** OnClick Handler **/
	@Override
	public void onClick(View v) {

		// Requires the clicked view's direct parent to carry an Integer tag set in getView; a null
		// tag makes the unboxing throw.
		int albumPosition = (Integer) (((View) v.getParent()).getTag());
		int id = v.getId();
		MediaItem song = null;

		SearchModel songList = Core.getInstance().getSearchQueryModel();
		if (songList != null) {
			song = songList.getSong(albumPosition);
		}

		switch (id) {

		case R.id.iv_song_image:
			queueSongAt(albumPosition);
			break;

		case R.id.iv_menu_icon:
			// Example: with row 3 open, tapping 5 redraws row 3 and opens 5; tapping 5 again
			// resets the position to -1, closing it.
			if (this.contextMenuPos != albumPosition && this.contextMenuPos != -1) {
				fragment.updateItemView(this.contextMenuPos);
			}

			if (this.contextMenuPos == albumPosition) {
				this.contextMenuPos = -1;
			} else {
				this.contextMenuPos = albumPosition;
			}

			fragment.toggleSideMenu(((View) v.getParent()));
			break;

		case R.id.iv_playNow:

			ArrayList<MediaItem> songsArrayList = new ArrayList<MediaItem>();
			songsArrayList.add(song);
			ContextMenuController.getInstance().setContext(fragment.getActivity());
			ContextMenuController.getInstance().playSongs2(songsArrayList, true);

			break;

		case R.id.iv_addToQueue:
			songsArrayList = new ArrayList<MediaItem>();
			songsArrayList.add(song);
			ContextMenuController.getInstance().setContext(fragment.getActivity());
			ContextMenuController.getInstance().enqueueSongs(songsArrayList);
			break;

		case R.id.iv_callerTune:
			if (song != null) {
				ContextMenuController.getInstance().setContext(fragment.getActivity());
				ContextMenuController.getInstance().setCallerTune2(song.getTitle(), song.getThumbnailUrl(),
						song.getMediaId());
			}
			break;

		case R.id.iv_share:

			ContextMenuController.getInstance().setContext(fragment.getActivity());
			// The share, Facebook, Twitter and SMS cases each pass the song with the value 117.
			ContextMenuController.getInstance().shareViaIntent(song, 117);
			break;

		case R.id.iv_facebook:
			ContextMenuController.getInstance().setContext(fragment.getActivity());
			ContextMenuController.getInstance().shareOnFacebook(song, 117);
			break;

		case R.id.iv_twitter:
			ContextMenuController.getInstance().setContext(fragment.getActivity());
			ContextMenuController.getInstance().shareOnTwitter(song, 117);
			break;

		case R.id.iv_shareSMS:
			ContextMenuController.getInstance().setContext(fragment.getActivity());
			ContextMenuController.getInstance().shareBySms(song, 117);
			break;

		case R.id.iv_download:
			// Download is queued only when the activity, the song and a DownloadController are all
			// available.
			if (fragment.getActivity() != null) {
				if (song != null) {
					DownloadController downloadController = DownloadController.getInstance(fragment.getActivity());
					if (downloadController != null) {
						downloadController.queueVmeSong(song);
					}
				}
			}
			break;

		case R.id.iv_add_to_np:

			if (song != null) {
				if (fragment != null) {
					LogHub.logInfo("AddToPlaylist",
							"VMESearchSongsController.onClick() Search Song id = " + song.getMediaId());
					new AddToPlaylistController(fragment.getActivity()).addSongToPlaylist(song);
				}
			}

			break;

		case R.id.iv_add_to_fav:
			ArrayList<MediaItem> songsList = new ArrayList<MediaItem>();
			songsList.add(song);
			ContextMenuController.getInstance().setContext(fragment.getActivity());
			ContextMenuController.getInstance().addSongsToFavourites(songsList);
			// After adding, the button is disabled and the song is flagged favourite, so getView
			// keeps the button disabled on later redraws.
			v.setOnClickListener(null);
			v.setEnabled(false);
			song.setFavorite(true);
			break;

		default:
			break;
		}
	}

	/** OnItemClick & Long Click Handler **/
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

		// Taps on the row with an open side menu are ignored; any other row queues its song.
		if (position != this.contextMenuPos) {
			queueSongAt(position);
		}
	}

	/**
	 * Opens SongLongPressController's dialog for the song at the position and always returns true,
	 * which consumes the long press so no item click follows.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

		// load menu
		MediaItem song = null;
		SearchModel songList = Core.getInstance().getSearchQueryModel();
		if (songList != null) {
			song = songList.getSong(position);
			if (song != null) {
				if (song != null) {
					SongLongPressController _songLongPressController = new SongLongPressController(
							fragment.getActivity(), song);
					_songLongPressController.showDialog();
				}
			}

		}

		return true;
	}

	@Override
	public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// lastRow equals totalItemCount when the final row is visible, e.g. first row 15 plus 5
		// visible gives 20 of 20.
		int lastRow = firstVisibleItem + visibleItemCount;
		long prevSongsStart = 0;
		long total = 0;
		if (songList != null) {
			prevSongsStart = songList.getSongsStart();
			total = songList.getAlbumTotal();
		}
		if (!loadingMore && visibleItemCount > 0 && lastRow == totalItemCount) {

			// add new list
			if (songList != null && prevSongsStart + totalItemCount < total) {
				LogHub.logInfo("VMESongsController", "getNewList");
				resultsReady = false;
				listOffset = totalItemCount;

				loadMode = 2;

				// The window is captured before the request so that later thumbnails map onto it
				// in setThumbnail.
				rangeStart = (int) songList.getSongsStart();
				rangeEnd = (int) songList.getSongsEnd();

				setListState(2);
			}
		} else if (!loadingMore && visibleItemCount > 0 && firstVisibleItem < 8 && prevSongsStart > 1) {
			// get new list
			LogHub.logInfo("VMESongsController", "getNewList");
			resultsReady = false;
			listOffset = 0;
			loadMode = 1;

			// This branch needs prevSongsStart > 1, which only a non-null songList can give, so
			// these calls always have a model.
			rangeStart = (int) songList.getSongsStart();
			rangeEnd = (int) songList.getSongsEnd();

			setListState(1);
		}
	}

	/**
	 * Scroll state changes need no handling; paging is driven by onScroll.
	 */
	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {

	}

}
