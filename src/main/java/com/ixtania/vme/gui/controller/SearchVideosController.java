/*
 * Adapts Core's shared search model into a grid of video tiles and handles taps, long presses and
 * scrolling for it. Result events from two EventHub notifiers registered in the constructor
 * refresh the grid when their query equals searchQuery, and thumbnail events set bitmaps by
 * position. Scrolling to either edge calls setListState, which flags loadingMore and asks the
 * model for videos at that state. release removes the listeners, resets the model and nulls
 * fragment, so no other method may run after it.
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
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixtania.vme.Core;
import com.ixtania.vme.R;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.model.SearchModel;
import com.ixtania.vme.model.Video;
import com.ixtania.vme.gui.VMESearchVideosFragment;
import com.ixtania.vme.log.LogHub;

import java.util.Vector;

public class SearchVideosController extends BaseAdapter implements View.OnClickListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, EventListener, ItemActionListener {

	/**
	 * Model taken at construction or on a query change; the adapter methods read Core's model
	 * directly instead.
	 */
	SearchModel videoList;

	/**
	 * Set by setListState for states 1 and 2 and cleared only by setListState with another state;
	 * it keeps a null payload from showing the no-results view during a load.
	 */
	private boolean loadingMore = false;

	private int listOffset = 0;

	String searchQuery;

	boolean resultsReady = false;

	private boolean scrollInProgress = false;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	VMESearchVideosFragment fragment;

	private boolean scrolling = false;
	/**
	 * Loaded once in the constructor and shared by every tile.
	 */
	private Drawable placeholder;

	public SearchVideosController(VMESearchVideosFragment activity, String _searchQuery) {

		searchQuery = _searchQuery;
		fragment = activity;
		videoList = Core.getInstance().getSearchQueryModel();
		EventHub.getInstance().getNotifier(17).addListener(this, 1000);
		EventHub.getInstance().getNotifier(10).addListener(this, 1000);
		// Uses the fragment's resources, so the fragment must already be attached when the
		// controller is built.
		placeholder = fragment.getResources().getDrawable(R.drawable.default_video);
	}

	/**
	 * Returns 3 for a thumbnail whose list id is 0 or differs from the grid's id, and 2 otherwise.
	 */
	@Override
	public int onEvent(int i, Object o) {
		final Object object = o;
		switch (i) {
		// search video list received
		case 144:
			fragment.hideLoading();
			if (o != null) {
				if (fragment.getActivity() != null) {
					fragment.getActivity().runOnUiThread(new Runnable() {
						public void run() {
							try {
								// Index 0 holds the query and index 1 a Vector of video data; a
								// null or different query leaves the grid as is.
								Vector obj = (Vector) object;
								String songlistID = (String) obj.get(0);
								if (songlistID != null && songlistID.equals(searchQuery) && !songlistID.equals("")) {
									Vector songData = (Vector) obj.get(1);
									if (songData != null && songData.size() != 0) {
										fragment.showResults();
										fragment.redrawGrid();
										notifyDataSetChanged();
										resultsReady = true;
										LogHub.logInfo("VMESearch", "Search video : not empty");
									} else {
										// Empty results show the no-results view only when the
										// model's video total is at most zero.
										if (videoList != null && videoList.getVideoTotal() <= 0) {
											fragment.showResultsNotAvailableView();
										}
										LogHub.logInfo("VMESearch", "Search Video: null empty size zero");
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

				} else {
					LogHub.logInfo("VMESearchVideosController", "_searchAlbumsFragment.getActivity() null");
				}
			} else {
				LogHub.logInfo("SEARCH", "event object is null");
				if (!loadingMore && videoList != null && videoList.getVideoTotal() <= 0) {
					fragment.showResultsNotAvailableView();
				}
			}
			break;
		// thumbnail loaded
		case 81:
			try {
				Object[] thumbLists = (Object[]) o;
				Bitmap bm = (Bitmap) thumbLists[0];
				int pos = ((Integer) thumbLists[1]).intValue();
				int listId = ((Integer) thumbLists[2]).intValue();
				// Unlike the song list, positions go to the fragment as given, with no window
				// offset.
				if (listId != fragment.getGridId() || listId == 0) {
					return 3;
				} else {
					if (bm != null) {
						fragment.setImageBitmap(bm, pos);
					}
				}
			} catch (Exception e) {
				e.getMessage();
			}
			break;
		}

		return 2;
	}

	public void release() {
		EventHub.getInstance().getNotifier(17).removeListener(this);
		EventHub.getInstance().getNotifier(10).removeListener(this);

		videoList.reset();

		SearchEventHub.getInstance().removeListener(this);

		fragment = null;
	}

	public void setListState(int state) {
		// states 1 and 2 mean a page load is in progress
		if (!(state == 2 || state == 1)) {
			loadingMore = false;
		} else {
			loadingMore = true;
			fragment.showLoading();
		}

		if (videoList != null) {
			videoList.hasVideoAt(state);
		}
	}

	/**
	 * Non-empty text that differs from searchQuery ignoring case replaces the query, resets and
	 * closes the old model, takes Core's current one and sets state 0.
	 */
	@Override
	public void onItemAction(String data, int tag, int count) {
		String search = data;
		if (!search.equals("") && !search.equalsIgnoreCase(searchQuery)) {
			this.searchQuery = search;
			fragment.showSearchLoading();
			videoList.reset();
			videoList.close();
			videoList = Core.getInstance().getSearchQueryModel();
			this.setListState(0);
		}
	}

	/*** Adapter Methods ***/
	@Override
	public int getCount() {
		SearchModel videoList = Core.getInstance().getSearchQueryModel();
		if (videoList != null) {
			int size = videoList.getVideoCount();
			return size;
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		Object result = null;
		SearchModel videoList = Core.getInstance().getSearchQueryModel();
		if (videoList != null) {
			result = videoList.getVideo(position);
		}
		return result;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = null;

		// Tiles are reused through convertView; the title, detail text, image and tag are written
		// on every call.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) fragment.getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			rowView = (ViewGroup) inflater.inflate(R.layout.video_list_row, null);
		} else {
			rowView = convertView;
		}

		Video video = null;
		SearchModel videoList = Core.getInstance().getSearchQueryModel();
		if (videoList != null) {
			video = videoList.getVideo(position);
		}
		if (video != null) {

			ImageView thumbnailImageView = (ImageView) rowView.findViewById(R.id.iv_video_image);
			ImageButton imgPlay = (ImageButton) rowView.findViewById(R.id.video_detail_img_play);

			// get songs data and show it to the Search List
			TextView tv_song_name = (TextView) rowView.findViewById(R.id.tv_song_name);
			TextView tv_song_details_bold = (TextView) rowView.findViewById(R.id.tv_song_details_bold);

			tv_song_name.setText(video.getTitle());
			tv_song_details_bold.setText(video.getStreamUrl());

			GridView videoGrid = (GridView) parent;

			// The image loader receives getArtistName's value as the image source, with the shared
			// placeholder.
			imageLoader.displayImage(video.getArtistName(), thumbnailImageView, Core.getInstance().buildDisplayOptions(placeholder));

			imgPlay.setOnClickListener(this);
			// onClick reads this tag back from the play button's parent.
			rowView.setTag(position);
		}
		return rowView;
	}

	/** OnClick Handler **/
	@Override
	public void onClick(View v) {
		int id = v.getId();

		// A missing or non-Integer tag leaves pos at -1, and that value is still passed to
		// openVideo.
		View vParent = (View) v.getParent();
		int pos = -1;
		try {
			pos = (Integer) vParent.getTag();
		} catch (Exception e) {
			pos = -1;
		}

		switch (id) {
		case R.id.video_detail_img_play:
			fragment.openVideo(pos);
			break;
		}

	}

	/** OnItemClick & Long Click Handler **/
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		fragment.openVideo(position);
	}

	/**
	 * Shows a VideoContextMenu for the tapped video and always returns true, consuming the long
	 * press.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// load menu
		Video video = null;
		SearchModel videoList = Core.getInstance().getSearchQueryModel();
		if (videoList != null) {
			video = videoList.getVideo(position);
			if (video != null) {

				VideoContextMenu vcm = new VideoContextMenu(fragment, video, position);
				vcm.showMenu();

			}
		}
		return true;
	}

	@Override
	public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// lastRow reaching totalItemCount means the last tile is visible, e.g. 12 + 6 = 18 of 18.
		int lastRow = firstVisibleItem + visibleItemCount;
		if (videoList != null) {
			videoList.getVideosStart();
		}
		// Each scroll callback that meets these conditions calls setListState, whatever
		// loadingMore holds.
		if (visibleItemCount > 0 && lastRow == totalItemCount) {
			// add new list
			resultsReady = false;
			listOffset = totalItemCount;

			setListState(2);
		} else if (visibleItemCount > 0 && firstVisibleItem < 8) {
			// get new list
			resultsReady = false;
			// Backward request while one of the first eight tiles is visible; listOffset rewinds
			// to 0.
			listOffset = 0;
			setListState(1);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int scrollState) {
		// Idle clears scrolling; any other state sets it and clears scrollInProgress.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			scrolling = false;
		} else {
			scrollInProgress = false;
			scrolling = true;
		}

	}
}
