/*
 * Feeds the home video grid from Core's favourites model, a paged Videos list, and reacts to
 * events from three EventHub notifiers. getCount, getItem and getView read the model by position.
 * onScroll asks the model for the next or previous page when the grid reaches its end or top.
 * Paging is gated by pendingLoad, which is cleared on each request and set again only when event
 * 191 is handled. Taps play a video through the fragment, and long presses open a
 * VideoContextMenu. releaseListeners unregisters the adapter and drops the fragment.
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
import com.ixtania.vme.model.Video;
import com.ixtania.vme.model.Videos;
import com.ixtania.vme.gui.VMEHomeVideosFragment;
import com.ixtania.vme.log.LogHub;

public class VideoListAdapter extends BaseAdapter implements
		View.OnClickListener, View.OnLongClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, EventListener {

	/**
	 * The absolute index recorded when a page is requested. getFocusIndex turns it into an index
	 * within the loaded page.
	 */
	int scrollOffset = 0;
	private boolean pendingLoad = false;
	private boolean scrollLocked = false;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private boolean isScrolling = false;
	VMEHomeVideosFragment fragment;
	private Drawable placeholder;

	public VideoListAdapter(VMEHomeVideosFragment _fragment) {
		fragment = _fragment;

		// These registrations stay active until releaseListeners removes them.
		EventHub.getInstance().getNotifier(22).addListener(this, 1000);
		EventHub.getInstance().getNotifier(10).addListener(this, 1000);
		EventHub.getInstance().getNotifier(19).addListener(this, 1000);

		placeholder = fragment.getResources().getDrawable(
				R.drawable.default_video);
	}

	/**
	 * The position is relative to the model's loaded page. The analytics call is skipped when no
	 * video is found there, but the activity is opened regardless.
	 */
	private void playVideo(int position) {
		Videos model = Core.getInstance().getFavouritesModel();
		Video _video = model.getVideo(position);
		if (_video != null)
			Analytics.getInstance().logVideoPlayed(_video.getTitle(),
					"Home videos");
		fragment.openVideoActivity(position);
	}

	private void showContextMenu(int position) {
		Video _video = Core.getInstance().getFavouritesModel()
				.getVideo(position);
		if (_video != null) {
			VideoContextMenu vcm = new VideoContextMenu(fragment, _video,
					position);
			vcm.showMenu();
		}
	}

	@Override
	public int onEvent(int eventID, final Object data) {
		// Stays 2 unless a thumbnail belongs to another list, in which case it becomes 3.
		int response = 2;
		switch (eventID) {

		// data: { bitmap, item index, list id }
		case 81:
			try {
				// A malformed payload throws on the casts. The exception is caught and printed,
				// and the response stays 2.
				Object[] dataArray = (Object[]) data;
				Bitmap bitmap = (Bitmap) dataArray[0];
				int index = ((Integer) dataArray[1]).intValue();
				int id = ((Integer) dataArray[2]).intValue();
				if (id == fragment.getListId()) {
					if (bitmap != null)
						fragment.setThumbnail(bitmap, index);
				} else {
					response = 3;
				}
			}

			catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case 161:

			// The work is posted to the UI thread because notifyDataSetChanged must run there.
			// Nothing happens if the fragment has no activity.
			if (fragment.getActivity() != null)
			fragment.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					scrollOffset = 0;
					Videos model = Core.getInstance().getFavouritesModel();
					if (model != null)
						fragment.showLoading();
					notifyDataSetChanged();
				}
			});
			break;

		case 191:
			// hideLoading runs on the calling thread, while the grid refresh below is posted to
			// the UI thread.
			fragment.hideLoading();
			Videos model = Core.getInstance().getFavouritesModel();
			if (model != null && model.getSize() > 0) {
				if (fragment.getActivity() != null) {
					fragment.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								fragment.showEmptyState(false);
								// The grid is refreshed and the selection restored only when the
								// event carries data.
								if (data != null) {
									fragment.bringGridToFront();
									notifyDataSetChanged();
									fragment.restoreSelection();
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} else {
					LogHub.logInfo("VMEVideosController",
							"_songsFragment.getActivity() null");

				}
			} else {
				LogHub.logInfo("VMEVideoGridController",
						"eventNotify() Empty VMEVideo list");
				fragment.showEmptyState(true);
			}

			// Set whether or not the list is empty, which re-arms paging in onScroll.
			pendingLoad = true;
			break;

		}

		return response;
	}

	public void releaseListeners() {
		EventHub.getInstance().getNotifier(22).removeListener(this);
		EventHub.getInstance().getNotifier(10).removeListener(this);
		EventHub.getInstance().getNotifier(19).removeListener(this);
		fragment = null;
	}

	public void updateFocus(int action) {
		Videos model = Core.getInstance().getFavouritesModel();
		if (model != null) {
			// A true result from navigate makes the loading indicator show. Refresh passes 0,
			// onScroll passes 2 at the end of the list and 1 at the top.
			if (model.navigate(action)) {
				fragment.showLoading();
			} else {
				fragment.hideLoading();
				fragment.showEmptyState(false);
			}
		}
	}

	public void setScrollLocked(boolean locked) {
		this.scrollLocked = locked;
	}

	/**
	 * Example: a request at the end of a 20-item page that starts at 40 sets scrollOffset to 60.
	 * While the start is still 40, the method returns 20. Any exception, such as a null model,
	 * makes it return 0.
	 */
	public int getFocusIndex() {
		int ret = 0;
		try {
			Videos model = Core.getInstance().getFavouritesModel();
			ret = scrollOffset - model.getCurrentStart();
		} catch (Exception e) {
			LogHub.logInfo("VMEVideosController",
					"VMEVideosController.getFocusIndex()" + e.toString());
		}
		return ret;
	}

	/** Get item count **/
	@Override
	public int getCount() {
		int count = 0;
		Videos model = Core.getInstance().getFavouritesModel();
		if (model != null) {
			// Asking for the count of an empty model calls navigate(0), so the count can start a
			// load. The size is read after that call.
			if (model.getSize() == 0) {
				model.navigate(0);
			}
			count = model.getSize();
		}
		return count;
	}

	/** Get item at a specific position **/
	@Override
	public Object getItem(int i) {
		Object obj = null;
		Videos model = Core.getInstance().getFavouritesModel();
		if (model != null) {
			obj = model.getVideo(i);
		}
		return obj;

	}

	/** Get item ID at a specific position **/
	@Override
	public long getItemId(int i) {

		// The position itself serves as the id.
		return i;
	}

	/** Get view at a specific position **/
	@Override
	public View getView(final int position, View convertView,
			ViewGroup viewGroup) {

		VideoRowHolder holder;
		// A new row is inflated only when the grid has none to recycle. Its views are cached in a
		// VideoRowHolder stored as the row's tag.
		if (convertView == null) {
			convertView = (ViewGroup) ((LayoutInflater) fragment.getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.video_list_row, null);
			holder = new VideoRowHolder(this);
			holder.thumbnail = (ImageView) convertView
					.findViewById(R.id.iv_video_image);
			holder.playButton = (ImageButton) convertView
					.findViewById(R.id.video_detail_img_play);
			holder.titleText = (TextView) convertView
					.findViewById(R.id.tv_song_name);
			holder.detailsText = (TextView) convertView
					.findViewById(R.id.tv_song_details_bold);

			convertView.setTag(holder);

		} else {
			holder = (VideoRowHolder) convertView.getTag();

		}

		// Updated on every bind, because a recycled row may now show another position. The click
		// handlers read it back.
		holder.position = position;

		Videos model = Core.getInstance().getFavouritesModel();
		Video _video = null;
		if (model != null) {

			_video = model.getVideo(position);

		}
		// When no video exists at this position, a recycled row keeps its previous title, details
		// and image.
		if (_video != null) {
			holder.titleText.setText(_video.getTitle());
			holder.detailsText.setText(_video.getStreamUrl());
			GridView gridView = (GridView) viewGroup;

			imageLoader.displayImage(_video.getThumbnailUrl(),
					holder.thumbnail, Core.getInstance()
							.buildDisplayOptions(placeholder));
			// Both listeners are this adapter. They find the position through the play button's
			// parent, so that parent must be the tagged row view.
			holder.playButton.setOnClickListener(this);
			holder.playButton.setOnLongClickListener(this);

		}
		return (convertView);
	}

	/** Handles click events **/
	@Override
	public void onClick(View v) {

		View row = (View) v.getParent();
		VideoRowHolder holder;
		// Stays -1 when the clicked view's parent has no VideoRowHolder tag, as with the refresh
		// button. The lookup error is swallowed.
		int position = -1;
		try {
			holder = (VideoRowHolder) row.getTag();
			position = holder.position;
		} catch (Exception e) {
		}

		switch (v.getId()) {

		case R.id.btn_video_refresh:
			fragment.showEmptyState(false);
			updateFocus(0);
			break;

		case R.id.video_detail_img_play:
			playVideo(position);
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		playVideo(position);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position,
			long id) {
		showContextMenu(position);
		// Returning true consumes the long press so no item click follows it.
		return true;
	}

	@Override
	public boolean onLongClick(View v) {

		if (v.getId() == R.id.video_detail_img_play) {
			View row = (View) v.getParent();
			VideoRowHolder holder;

			try {
				holder = (VideoRowHolder) row.getTag();
				showContextMenu(holder.position);
			} catch (Exception e) {

			}

		}
		return true;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Example: firstVisibleItem 12 and visibleItemCount 8 with totalItemCount 20 give
		// lastInScreen 20, so the last row is visible.
		int lastInScreen = firstVisibleItem + visibleItemCount;

		int cacheSize = 0;

		Videos model = Core.getInstance().getFavouritesModel();
		if (model != null) {
			// The model's start index, the absolute position of its first loaded item. Zero when
			// there is no model.
			cacheSize = model.getCurrentStart();
		}

		// reached the end of the list: load the next page
		if ((visibleItemCount > 0) && (lastInScreen == totalItemCount)
				&& pendingLoad) {
			pendingLoad = false;
			// Continuing the example with a start of 40, scrollOffset becomes 60 before the next
			// page is requested.
			scrollOffset = totalItemCount + cacheSize;
			updateFocus(2);

		}

		// reached the top of the list: load the previous page
		if ((visibleItemCount > 0) && (firstVisibleItem == 0) && cacheSize > 1
				&& pendingLoad) {

			pendingLoad = false;
			scrollOffset = cacheSize;
			updateFocus(1);

		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			isScrolling = false;
		} else {
			// Any scroll movement clears scrollLocked.
			scrollLocked = false;
			isScrolling = true;
		}
	}

}
