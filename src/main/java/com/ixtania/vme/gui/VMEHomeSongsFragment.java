/*
 * Shows the song-list tab of the home pager as a ListView fed by a SongListAdapter. The adapter is
 * built in onCreate and also serves as the list's scroll listener and the refresh button's click
 * handler. onViewCreated binds the list and shows the loading overlay, then hides it at once if
 * Core's data model already holds songs. The public methods let other code refresh single visible
 * rows, swap the list for a no-songs message and toggle the overlay. Several of them post their
 * work to the UI thread through the activity, which onAttach stores and onDetach clears.
 */
package com.ixtania.vme.gui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtania.vme.Core;
import com.ixtania.vme.R;
import com.ixtania.vme.model.SongsListModel;
import com.ixtania.vme.gui.controller.SongListAdapter;
import com.ixtania.vme.gui.utils.CustomButton;
import com.ixtania.vme.log.LogHub;

public class VMEHomeSongsFragment extends Fragment {

	ListView listView;

	SongListAdapter adapter;
	
	private Activity activity;
	private static final String TAG = VMEHomeSongsFragment.class.getSimpleName();

	/**
	 * Needs the adapter from onCreate and a created view; it scrolls the list to the adapter's
	 * focus index.
	 */
	private void setupListView() {
		View root = getView();
		if (root != null) {
			listView = (ListView) root.findViewById(R.id.lv_songs_list);
			if (listView != null) {
				listView.setAdapter(adapter);
				listView.setOnScrollListener(adapter);
				listView.setSelection(adapter.getFocusIndex());
			}
		}
	}

	/**
	 * Works only while listView is bound, which is from onViewCreated until onDestroy.
	 */
	public void scrollToSelectedSong() {
		listView.setSelection(adapter.getFocusIndex());
	}

	/**
	 * Turns an adapter position into a child index; with the first visible row at 10, index 12 is
	 * child 2, and any row outside the visible range is left as it is.
	 */
	public void refreshSongItem(int index) {
		if (listView != null) {
			int first = listView.getFirstVisiblePosition();
			int last = listView.getLastVisiblePosition();

			// if item not found do nothing
			if (index < first || index > last)
				return;

			// if item found refresh item
			View view = listView.getChildAt(index - first);
			toggleMenuLayout(view);

		}
	}

	/**
	 * The visible range is checked inside the runnable, at run time, so a row that scrolled away
	 * meanwhile is not given the image.
	 */
	public void setSongImage(final Bitmap bitmap, final int position) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (listView != null) {
						int first = listView.getFirstVisiblePosition();
						int last = listView.getLastVisiblePosition();

						// if item not found do nothing
						if (position < first || position > last)
							return;

						// if item found refresh item
						View view = listView.getChildAt(position - first);

						if (view != null) {
							ImageView song_image = (ImageView) view
									.findViewById(R.id.iv_song_image);
							song_image.setImageDrawable(new BitmapDrawable(
									bitmap));
							song_image.invalidate();
						}
					}
				}
			});
		} else {
			LogHub.logInfo("VMEHomeSongsFragment", "getActivity is null");

		}
	}

	/**
	 * Swaps which of the two content panels is shown and moves the menu icon to the opposite edge:
	 * if the right panel was visible, the left panel is shown and the icon aligns to the parent's
	 * right; otherwise the reverse. A missing view or a null row only prints a stack trace.
	 */
	public void toggleMenuLayout(View view) {
		try {
			RelativeLayout leftSideContent = (RelativeLayout) view
					.findViewById(R.id.leftside_content);
			RelativeLayout rightSideContent = (RelativeLayout) view
					.findViewById(R.id.rightside_content);

			if (rightSideContent.getVisibility() == View.VISIBLE) {// left view
																	// active
																	// right
																	// layout
																	// gone
				rightSideContent.setVisibility(View.GONE);
				leftSideContent.setVisibility(View.VISIBLE);

				ImageView menuIcon = (ImageView) view
						.findViewById(R.id.iv_menu_icon);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

				params.addRule(RelativeLayout.CENTER_VERTICAL);
				menuIcon.setLayoutParams(params);

			} else {/*
					 * right view active left layout gone
					 */

				rightSideContent.setVisibility(View.VISIBLE);
				leftSideContent.setVisibility(View.GONE);

				ImageView menuIcon = (ImageView) view
						.findViewById(R.id.iv_menu_icon);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);

				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

				params.addRule(RelativeLayout.CENTER_VERTICAL);

				menuIcon.setLayoutParams(params);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * When visible is true, the list is hidden and the message and refresh button are shown, with
	 * the adapter wired as the click handler. When false, the list returns and the button's
	 * listener is removed.
	 */
	public void setNoSongsVisible(final boolean visible) {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					View parent = getView();
					if (parent == null) {
						return;
					}
					TextView tv_noSongs = (TextView) parent
							.findViewById(R.id.tv_msg_no_songs_found);
					CustomButton btn_refresh = (CustomButton) parent
							.findViewById(R.id.btn_song_refresh);

					if (listView != null) {
						if (visible) {
							listView.setVisibility(View.GONE);
						} else {
							tv_noSongs.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
						}
					}

					if (parent != null && tv_noSongs != null
							&& btn_refresh != null) {
						if (visible) {
							tv_noSongs.setVisibility(View.VISIBLE);
							tv_noSongs.setText(R.string.tv_no_songs_msg);
							btn_refresh.setVisibility(View.VISIBLE);
							btn_refresh.setOnClickListener(adapter);

						} else {
							tv_noSongs.setVisibility(View.GONE);
							btn_refresh.setVisibility(View.GONE);
							btn_refresh.setOnClickListener(null);
						}
					}
				}
			});
		}
	}

	/**
	 * bringToFront makes the overlay draw above the list even though both share the parent.
	 */
	public void showLoading() {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					View parent = getView();
					if (parent != null) {
						LinearLayout ll_loading = (LinearLayout) parent
								.findViewById(R.id.ll_loading);
						if (ll_loading != null) {
							ll_loading.bringToFront();
							ll_loading.setVisibility(View.VISIBLE);
							ll_loading.invalidate();
						}
					}
				}
			});
		}
	}

	public void hideLoading() {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					View parent = getView();
					if (parent != null) {
						LinearLayout ll_loading = (LinearLayout) parent
								.findViewById(R.id.ll_loading);
						if (ll_loading != null) {
							ll_loading.setVisibility(View.GONE);
						}
					}
				}
			});
		}
	}

	/**
	 * Returns 0 when the fragment is not added, because the resources are read through the
	 * attached activity.
	 */
	public int getSongsListId() {

		if (isAdded()) {
			return getResources().getInteger(R.integer.songs_list_id);
		}
		return 0;
	}

	public void bringListToFront() {
		try {
			listView.bringToFront();
			listView.invalidate();
		} catch (Exception e) {

		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		LogHub.logDebug(TAG, "onAttach called on parentActivity = " + activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter is built here, before the view exists, so that setupListView can bind it in
		// onViewCreated.
		adapter = new SongListAdapter(VMEHomeSongsFragment.this);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.songs_list, container, false);
	}

	@Override
	public void onDestroy() {

		if (adapter != null) {
			adapter.release();
		}

		// onDestroy runs before onDetach, so the activity is still set and the hide is posted to
		// the UI thread.
		hideLoading();

		// Clearing listView makes refreshSongItem and setSongImage do nothing after the fragment
		// is destroyed.
		listView = null;
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		activity = null;
		LogHub.logDebug(TAG, "onDetach called on parentActivity.");
		super.onDetach();
	}

	@Override
	public void onResume() {
		if (adapter != null) {
			// Runs before super.onResume, so the adapter is already in scrolling mode when the
			// fragment resumes.
			adapter.setScrolling(true);
		}
		super.onResume();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setupListView();
		showLoading();
		// The overlay stays up only when Core has no model or the model is empty.
		SongsListModel model = Core.getInstance().getDataModel();
		if (model != null && model.getSize() > 0) {
			hideLoading();
		}

	}
}
