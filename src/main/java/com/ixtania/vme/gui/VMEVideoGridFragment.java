/*
 * Shows a grid of video thumbnails whose data, item clicks, long clicks, scrolling and empty-view
 * refresh button are all handled by one VideoGridAdapter. The adapter is built in onCreate from
 * the static source id and mode, attached to the GridView in onViewCreated and released in
 * onDestroy. setThumbnail, updateEmptyView, showLoading and hideLoading post their work to the UI
 * thread through the attached activity, so other threads may call them. Once the fragment is
 * detached they do nothing. openVideo finishes the host activity and starts the video activity for
 * the chosen position.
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
import com.ixtania.vme.gui.controller.VideoGridAdapter;
import com.ixtania.vme.gui.utils.CustomButton;
import com.ixtania.vme.log.LogHub;

public class VMEVideoGridFragment extends Fragment {

	// Kept static so that instances created through the default constructor reuse the last values.
	private static int sourceId;
	private static int mode;

	final private static String TAG = VMEVideoGridFragment.class.getSimpleName();
	
	/**
	 * Created in onCreate and null before it; it serves as the grid's data source and as every
	 * listener on the grid and the refresh button.
	 */
	VideoGridAdapter adapter;
	GridView gridView;

	private Activity parentActivity;

	public VMEVideoGridFragment() {
		super();

	}	

	public VMEVideoGridFragment(int setId, int mode) {
		super();
		sourceId = setId;
		VMEVideoGridFragment.mode = mode;
	}
	

	
	private void setupGridView() {
		View view = this.getView();
		if (view != null) {

			// This runs from onViewCreated, so getView already returns the inflated layout and the
			// adapter from onCreate exists.
			gridView = (GridView) view.findViewById(R.id.gv_video_thumbnail);
			if (gridView != null) {
				gridView.setAdapter(adapter);
				gridView.setOnItemLongClickListener(adapter);
				gridView.setOnItemClickListener(adapter);
				gridView.setOnScrollListener(adapter);
				// The adapter's remaining count is used as the item index to scroll to, and
				// restoreSelection repeats the same step.
				gridView.setSelection(adapter.getRemainingCount());
			}
		}
	}

	public void restoreSelection() {
		// gridView is only set between onViewCreated and onDestroy, so calling this outside that
		// window throws a NullPointerException.
		gridView.setSelection(adapter.getRemainingCount());
	}
	
	public void openVideo(int position) {

		if (parentActivity != null) {
			// The constant 52 goes both into the "type" extra and to Core.setCurrentCategoryItem,
			// so the two must be changed together.
			Intent intent = new Intent(parentActivity.getBaseContext(), VMEVideoBaseActivity.class);
			intent.putExtra("pos", position);
			intent.putExtra("type", 52);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			// The host is finished and Core is given the position before the new activity starts,
			// so Core already holds the selected item when it launches.
			parentActivity.finish();
			Core.getInstance().setCurrentCategoryItem(position, 52);
			startActivity(intent);
		}
	}

	public void setThumbnail(final Bitmap bitmap, final int position) {

		if (this.parentActivity != null) {
			this.parentActivity.runOnUiThread(new Runnable() {

				public void run() {

					if(gridView != null){
						int start = gridView.getFirstVisiblePosition();
						int end = gridView.getLastVisiblePosition();

						// Only rows on screen exist as children, and child indexes count from the
						// first visible row. With start 10, end 17 and position 12, the child at
						// index 2 is updated, while position 20 is skipped.
						if(!((position < start ) || (position > end)) ){

							View itemView = gridView.getChildAt(position - start);

							ImageView imageView = itemView != null ? (ImageView) itemView.findViewById(R.id.iv_video_image) : null;
							if (itemView != null && imageView != null) {

								BitmapDrawable image = new BitmapDrawable(bitmap);
								if (image != null)
									imageView.setImageDrawable(image);
							}
						}
					}
				}
			});
		} else {
			LogHub.logInfo("VMEHomeSongsFragment", "getActivity is null");

		}
	}

	/**
	 * Toggles between the grid and the "no videos" message with its refresh button. The button's
	 * clicks go to the adapter only while it is shown, and the listener is cleared when it is
	 * hidden.
	 */
	public void updateEmptyView(final boolean showEmptyView) {
		if (this.parentActivity != null) {
			this.parentActivity.runOnUiThread(new Runnable() {

				public void run() {
					View view = VMEVideoGridFragment.this.getView();

					if(gridView != null){
						if(showEmptyView){
							gridView.setVisibility(View.GONE);
						} else{
							gridView.setVisibility(View.VISIBLE);
						}
					}
					if (view != null) {
						TextView textView = (TextView) view.findViewById(R.id.tv_msg_no_videos_found);
						CustomButton btnRefresh = (CustomButton) view.findViewById(R.id.btn_video_refresh);

						if (textView != null && btnRefresh != null) {
							if (showEmptyView) {
								textView.setVisibility(View.VISIBLE);
								textView.setText(R.string.tv_no_videos_msg);
								btnRefresh.setVisibility(View.VISIBLE);
								btnRefresh.setOnClickListener(adapter);

							} else {
								textView.setVisibility(View.GONE);
								btnRefresh.setVisibility(View.GONE);
								btnRefresh.setOnClickListener(null);
							}
						}
					}
				}
			});
		}
	}
	
	public void showLoading() {
		if (this.parentActivity != null) {
			this.parentActivity.runOnUiThread(new Runnable() {

				public void run() {
					View view = getView();
					if (view != null) {

						LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.ll_loading);
						
						if(linearLayout!= null) {
							// The overlay is raised above the grid so it is drawn on top of the
							// thumbnails while it is visible.
							linearLayout.bringToFront();
							linearLayout.setVisibility(View.VISIBLE);
							linearLayout.invalidate();
						}
					}
				}
			});
		}
	}
	
	public void hideLoading() {
		if (this.parentActivity != null) {
			this.parentActivity.runOnUiThread(new Runnable() {

				public void run() {

					View view = getView();
					if (view != null) {

						LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.ll_loading);
						if(linearLayout!= null) {
							linearLayout.setVisibility(View.GONE);
						}
					}
				}
			});
		}
	}
	
	public int getListId() {
		// getResources needs an attached activity, so 0 is returned whenever the fragment is not
		// added.
		if (this.isAdded()) {
			return getResources().getInteger(R.integer.songs_list_id);
		}
		return 0;
	}
	
	public void refreshGrid(){
		// Any exception, including the one thrown when gridView was already cleared in onDestroy,
		// is ignored.
		try {
			gridView.bringToFront();
			gridView.invalidate();
			
		} catch (Exception e) {
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		parentActivity = activity;

		LogHub.logDebug(TAG, "onAttach called on parentActivity = " + parentActivity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// sourceId and mode are static, so they come from the most recent two-argument
		// constructor, even for an instance the system recreated.
		adapter = new VideoGridAdapter(this, sourceId, mode);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.video_grid_fragment, container, false);
	}

	@Override
	public void onDestroy () {
		
		if (adapter != null) {
			adapter.release();
		}
		if (gridView != null) {
			// Clearing the grid makes later setThumbnail and updateEmptyView calls skip it.
			// hideLoading still posts only while an activity is attached.
			gridView = null;
		}
		this.hideLoading();
		super.onDestroy();
	}
	
	@Override
	public void onDetach() {
		parentActivity = null;

		LogHub.logDebug(TAG, "onDetach called on parentActivity.");

		super.onDetach();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setupGridView();
		
		// The loading overlay appears as soon as the view exists and stays until hideLoading is
		// called.
		showLoading();
	}
}
