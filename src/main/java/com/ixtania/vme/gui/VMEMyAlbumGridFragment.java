/*
 * Shows the user's albums as a grid driven by an AlbumGridAdapter. The adapter supplies the cells
 * and handles taps, long taps and scrolling. onViewCreated caches the root view, builds the
 * adapter, wires the grid and shows the loading view. It then sends message 1000, which calls
 * loadAlbums one second later. setThumbnail, showErrorMessage and showLoading post their view
 * changes through parentActivity.runOnUiThread, so any thread may call them. They do nothing
 * between onDetach and the next onAttach, while parentActivity is null. openAlbumDetail starts
 * VMEMyAlbumDetailActivity for one album id.
 */
package com.ixtania.vme.gui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixtania.vme.R;
import com.ixtania.vme.gui.controller.AlbumGridAdapter;

public class VMEMyAlbumGridFragment extends Fragment {
	/* GUI related elements. */
	public GridView gridView;

	private View rootView;

	private static final String TAG = VMEMyAlbumGridFragment.class
			.getSimpleName();
	private Activity parentActivity;
	AlbumGridAdapter gridController;

	/**
	 * The no-argument Handler runs on the looper of the thread that builds the fragment. Message
	 * 1000 starts the album load.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				gridController.loadAlbums();
				break;
			}
		}
	};

	public void setupGridView() {
		Activity activity = parentActivity;
		View rootView = getView();
		// Needs both an attached activity and a root view; otherwise the grid is left unwired.
		if (activity != null && rootView != null) {
			gridView = (GridView) rootView.findViewById(R.id.gv_album_thumbnail);

			if (gridView != null) {
				gridView.setAdapter(gridController);
				gridView.setOnItemClickListener(gridController);
				gridView.setOnItemLongClickListener(gridController);
				gridView.setOnScrollListener(gridController);
			}
		}
	}

	public void openAlbumDetail(long albumId) {
		Activity activity = parentActivity;
		if (activity != null) {
			Intent intent = new Intent(activity.getBaseContext(),
					VMEMyAlbumDetailActivity.class);
			// The key must match the getLongExtra("Id", -1) call in VMEMyAlbumDetailActivity.
			intent.putExtra("Id", albumId);
			startActivity(intent);
		}
	}

	public void setThumbnail(final Bitmap bitmap, final int position) {
		Activity activity = parentActivity;
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if (gridView != null) {
						// position is the adapter position; subtracting the first visible position
						// gives the child index. For example, with first visible 8, position 10
						// maps to child 2. A cell that has scrolled away gives null, and its
						// bitmap is dropped.
						View view = gridView.getChildAt(position
								- gridView.getFirstVisiblePosition());
						if (view != null) {
							((ImageView) view.findViewById(R.id.ivAlbumArt))
									.setImageDrawable(new BitmapDrawable(bitmap));
						}
					}
				}
			});
		}
	}

	public void showErrorMessage(final boolean flag) {
		Activity activity = parentActivity;
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					View rootView = getView();
					if (rootView != null) {
						View textView = rootView
								.findViewById(R.id.tv_msg_no_albums_found);

						// Hide the grid while the error is shown, else show it
						// and hide the no albums text
						if (gridView != null) {
							// True hides the grid and the no-albums text and shows the error
							// layout. False hides the text and the error layout and shows the
							// grid.
							if (flag) {
								gridView.setVisibility(View.GONE);
							} else {
								textView.setVisibility(View.GONE);

								gridView.setVisibility(View.VISIBLE);
							}
						}

						RelativeLayout layoutViewToShowMessage = (RelativeLayout) rootView
								.findViewById(R.id.rl_layout_my_album_error_msg);
						if (layoutViewToShowMessage != null) {
							if (flag) {
								textView.setVisibility(View.GONE);

								if (layoutViewToShowMessage != null) {
									layoutViewToShowMessage
											.setVisibility(View.VISIBLE);
								}
							} else {
								layoutViewToShowMessage
										.setVisibility(View.GONE);
							}
						}
					}
				}
			});
		}
	}

	public int getMyAlbumGridId() {
		int myAlbumGridId = 0;

		// getResources needs the fragment to be added to an activity, so 0 is returned otherwise.
		if (isAdded()) {

			myAlbumGridId = this.getResources().getInteger(
					R.integer.my_album_grid_id);
		}

		return myAlbumGridId;
	}

	public void showLoading(final boolean startRequired) {
		Activity activity = parentActivity;
		if (activity != null) {

			activity.runOnUiThread(new Runnable() {
				public void run() {
					// Show or hide the loading view

					View rootView = getView();
					if (rootView != null) {
						LinearLayout llLoading = (LinearLayout) rootView
								.findViewById(R.id.ll_loading);
						if (llLoading != null) {
							if (startRequired) {
								llLoading.bringToFront();
								llLoading.setVisibility(View.VISIBLE);
								llLoading.invalidate();
							} else {
								llLoading.setVisibility(View.GONE);
							}
						}
					}
				}
			});
		}
	}

	@Override
	public View getView() {
		// Returns the view cached in onViewCreated when there is one, falling back to the
		// Fragment's own view.
		if (rootView != null) {
			return rootView;
		}
		return super.getView();
	}

	@Override
	public void onDestroyView() {
		// Clearing the cache makes getView fall back to the framework's value once the view is
		// torn down.
		rootView = null;
		super.onDestroyView();
	}

	/* Default methods. */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.parentActivity = activity;
		Log.d(TAG, "onAttach called on parentActivity = " + parentActivity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.album_grid_fragment, container, false);
	}

	@Override
	public void onDestroy() {
		// Removes a pending load, so loadAlbums cannot run after the adapter is released.
		handler.removeMessages(1000);
		if (gridController != null) {

			gridController.release();
		}

		if (gridView != null) {
			gridView = null;
		}

		// onDetach comes after onDestroy, so parentActivity is usually still set here. The loading
		// view is hidden only if a root view is still found when the posted runnable runs.
		showLoading(false);
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		parentActivity = null;
		Log.d(TAG, "onDetach called on parentActivity.");
		super.onDetach();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		if (gridController != null) {
			gridController.setRefreshing(true);
		}
		super.onResume();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		rootView = view;
		gridController = new AlbumGridAdapter(this);

		setupGridView();

		// start by showing loading
		showLoading(true);
		// 1000 is both the message code that handleMessage checks and the delay in milliseconds.
		handler.sendEmptyMessageDelayed(1000, 1000);
	}
}
