/*
 * Shows the video grid. A single VideoListAdapter, created in onCreate, supplies the rows and
 * handles item clicks, scrolling, long clicks and the refresh button once the view exists. The
 * adapter and other callers change the screen through the public methods, which post their work to
 * the parent activity's UI thread and do nothing once the fragment is detached. The loading
 * overlay is shown when the view is created and hidden at once only when Core's favourites model
 * already holds items.
 */
package com.ixtania.vme.gui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtania.vme.Core;
import com.ixtania.vme.R;
import com.ixtania.vme.model.Videos;
import com.ixtania.vme.gui.controller.VideoListAdapter;
import com.ixtania.vme.gui.utils.CustomButton;
import com.ixtania.vme.log.LogHub;

public class VMEHomeVideosFragment extends Fragment {
	private static final String TAG = VMEHomeVideosFragment.class
			.getSimpleName();
	/**
	 * Built in onCreate, before any view exists, so that initGridView, onResume and showEmptyState
	 * can all use the same instance.
	 */
	VideoListAdapter adapter;
	GridView gridView;
	/**
	 * Set in onAttach and cleared in onDetach; each UI-posting method checks it for null, so calls
	 * made after detach are dropped.
	 */
	private Activity activity; // Parent activity.

	

	/**
	 * Called from onViewCreated, after onCreate has built the adapter. It binds the one adapter as
	 * data source and as click, scroll and long-click listener, then jumps to the adapter's focus
	 * index so a recreated view returns to the last focused item.
	 */
	private void initGridView() {
		View view = getView();
		if (view != null) {
			gridView = (GridView) view.findViewById(R.id.gv_album_list);
			if (gridView != null && adapter != null) {
				gridView.setAdapter(adapter);
				gridView.setOnItemClickListener(adapter);
				gridView.setOnScrollListener(adapter);
				gridView.setOnItemLongClickListener(adapter);
				gridView.setSelection(adapter.getFocusIndex());
			}

		}
	}
	
	/**
	 * Uses gridView without a null check, so it must only be called after initGridView found the
	 * grid and before onDestroy clears it.
	 */
	public void restoreSelection() {
		gridView.setSelection(adapter.getFocusIndex());
	}
	
	/**
	 * Records the position with Core as the current category item before starting the player, so
	 * the started activity and Core refer to the same item. The fixed value 51 goes both into the
	 * "type" extra and to Core.
	 */
	public void openVideoActivity(int position) {
		if (activity != null) {
			Intent intent = new Intent(activity.getBaseContext(), VMEVideoBaseActivity.class);
			intent.putExtra("pos", position);
			intent.putExtra("type", 51);
			Core.getInstance().setCurrentCategoryItem(position, 51);
			startActivity(intent);
		}
	}
	
	//video ko thumbnail 
	public void setThumbnail(final Bitmap bitmap, final int position) {
		// May be called from any thread. The bitmap is applied on the UI thread, and only if the
		// position is on screen, because the GridView keeps child views only for the visible rows.
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Get the GridView and check if the item is visible
					if (gridView != null) {
						int firstVisiblePosition = gridView.getFirstVisiblePosition();
						int lastVisiblePosition = gridView.getLastVisiblePosition();
						// Child indexes count from the first visible row. With rows 12 to 20 on
						// screen, position 15 maps to child 15 − 12 = 3, and position 25 is
						// ignored.
						if ((position >= firstVisiblePosition)
								&& (position <= lastVisiblePosition)) {
							// Get view for the visible position.
							View wantedView = gridView.getChildAt(position - firstVisiblePosition);

							ImageView image = wantedView != null ? (ImageView) wantedView
									.findViewById(R.id.iv_video_image) : null;

							if ((wantedView != null) && (image != null)) {
								BitmapDrawable d = new BitmapDrawable(bitmap);
								if (d != null) {
									image.setImageDrawable(d);
								}
							}
						}
					}

				}
			});
		} else {
			// Detached fragment: the bitmap is dropped and only a log line is written.
			LogHub.logInfo("VMEHomeSongsFragment", "getActivity is null");
		}
	}
	
	/**
	 * Switches between the grid and the no-videos message with its refresh button. While the
	 * button is shown, its clicks go to the adapter, and the listener is cleared when it is
	 * hidden. The message and button change only when both views are found.
	 */
	public void showEmptyState(final boolean showEmpty) {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					View view = getView();
					if (gridView != null) {
						if (showEmpty) {
							gridView.setVisibility(View.GONE);
						} else {
							gridView.setVisibility(View.VISIBLE);
						}
					}

					if (view != null) {

						TextView tvMsgNoVidoesFound = (TextView) view
								.findViewById(R.id.tv_msg_no_videos_found);
						CustomButton btnRefresh = (CustomButton) view
								.findViewById(R.id.btn_video_refresh);

						if ((tvMsgNoVidoesFound != null)
								&& (btnRefresh != null)) {
							if (showEmpty) {
								tvMsgNoVidoesFound.setVisibility(View.VISIBLE);
								tvMsgNoVidoesFound
										.setText(R.string.tv_no_videos_msg);
								btnRefresh.setVisibility(View.VISIBLE);
								btnRefresh.setOnClickListener(adapter);
							} else {
								tvMsgNoVidoesFound.setVisibility(View.GONE);
								btnRefresh.setVisibility(View.GONE);
								btnRefresh.setOnClickListener(null);
							}
						}
					}

				}
			});
		}
	}

	/**
	 * bringToFront makes the overlay draw above the grid, which bringGridToFront can otherwise
	 * raise over it.
	 */
	public void showLoading() {
		if (activity!= null) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					View view = getView();

					if (view != null) {
						LinearLayout loadingIndicator = (LinearLayout) view
								.findViewById(R.id.ll_loading);

						if (loadingIndicator != null) {
							loadingIndicator.bringToFront();
							loadingIndicator.setVisibility(View.VISIBLE);
							loadingIndicator.invalidate();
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
					View view = getView();

					if (view != null) {
						LinearLayout loadingIndicator = (LinearLayout) view
								.findViewById(R.id.ll_loading);

						if (loadingIndicator != null) {
							loadingIndicator.setVisibility(View.GONE);
						}
					}

				}
			});
		}
	}

	/**
	 * Resources can only be read while the fragment is added; otherwise 0 is returned, and callers
	 * must treat 0 as no id.
	 */
	public int getListId() {
		if (this.isAdded()) {
			return getResources().getInteger(R.integer.videos_list_id);
		}
		return 0;
	}
	//To bring the gridview to front.
		public void bringGridToFront()
		{
			// Any exception, including the one from a null grid after onDestroy, is caught and
			// ignored, so the call then has no effect.
			try{
				gridView.bringToFront();
				gridView.invalidate();
			}catch(Exception ex){
				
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
		adapter = new VideoListAdapter(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.video_list, container, false);
		return view;
	}

	@Override
	public void onDestroy() {
		// Adapter listeners are released before the grid reference is dropped. hideLoading still
		// posts here because onDetach, which clears activity, runs after onDestroy.
		if(adapter!=null)
		adapter.releaseListeners();
		hideLoading();
		gridView = null;
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		activity = null;
		LogHub.logDebug(TAG, "onDetach called on parentActivity.");
		super.onDetach();
	}

	@Override
	public void onPause() {
		
		super.onPause();
		
	}

	@Override
	public void onResume() {
		// Sets the adapter's scroll lock on every resume, before the superclass resume runs.
		adapter.setScrollLocked(true);
		
		super.onResume();
		
	}

	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The overlay goes up before the grid is bound. If the favourites model is null or empty,
		// it stays up until a later hideLoading call.
		showLoading();
		initGridView();

		Videos model = Core.getInstance().getFavouritesModel();

		if ((model != null) && (model.getSize() > 0)) {

			hideLoading();
		}

	}

}
