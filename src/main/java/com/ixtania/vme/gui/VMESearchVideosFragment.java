/*
 * Shows video search results for one query in a grid, alternating with a loading overlay and an
 * error panel. onCreate builds a SearchVideosController from the argument query. onViewCreated
 * shows the overlay, binds the controller to the grid as adapter and listeners, and registers it
 * with SearchEventHub. Public show, hide and image methods post static Runnables through the
 * attached activity so view changes run on the UI thread, and they drop the request while
 * detached. openVideo records a tapped position in Core and starts VMEVideoBaseActivity for it.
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
import android.widget.RelativeLayout;

import com.ixtania.vme.Core;
import com.ixtania.vme.R;
import com.ixtania.vme.gui.controller.SearchEventHub;
import com.ixtania.vme.gui.controller.SearchVideosController;
import com.ixtania.vme.log.LogHub;

public class VMESearchVideosFragment extends Fragment{
	/**
	 * Set in onAttach and cleared in onDetach. Every posting method and openVideo check it first.
	 */
	private Activity activity;
	private static final String TAG = VMESearchVideosFragment.class.getSimpleName();
	private String query;
	/**
	 * Set in setupGrid and nulled in onDestroy. The result Runnables look it up again from the
	 * view when it is null.
	 */
	GridView gridView;
	SearchVideosController adapter;
	public VMESearchVideosFragment(){
		
	}
	/**
	 * The query is copied into the arguments so onCreate can read it back after recreation.
	 */
	public VMESearchVideosFragment(String query){
		this.query = query;
		Bundle args = new Bundle();
		args.putString("query", query);
		setArguments(args);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			query = getArguments().getString("query");
		}
		adapter = new SearchVideosController(this,query);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.search_video_list, container, false);
	}
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		showLoading();
		setupGrid();
		SearchEventHub.getInstance().addListener(adapter);
	}
	
	
	@Override
	public void onDestroy() {
		if (gridView != null) {
			gridView = null;
		}
		if (adapter != null) {
			adapter.release();
		}
		hideLoading();
		super.onDestroy();
	}

	/**
	 * A detached activity, no view, no grid or no adapter each end setup early and leave the grid
	 * without an adapter.
	 */
	private void setupGrid() {
		Activity activity = this.activity;
		if(activity == null){
			return;
		}
		View view = getView();
		if(view == null){
			return;
		}
		gridView = (GridView) view.findViewById(R.id.gv_album_list);
		if(gridView == null){
			return;
		}

			if(adapter == null){
				return;
			}

				// Luu id dang focus, neu co
				View itemFocus = gridView.getFocusedChild();
				gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(adapter);
			gridView.setOnScrollListener(adapter);
			gridView.setOnItemLongClickListener(adapter);
			if (itemFocus != null) {
				// Yeu cau focus cho item da tung duoc focus truoc do
				itemFocus.requestFocus();
			}
			

		
	}
	/**
	 * Returns 0 when the fragment is not added, because getResources needs an attached host.
	 */
	public int getGridId(){
		int gridId = 0;
		if(isAdded()){
			gridId = getResources().getInteger(R.integer.search_video_grid_id);
		}
		return gridId;
	}
	/**
	 * The same position and type 53 go into the intent and into Core. Both must stay in
	 * step. Nothing opens while detached.
	 */
	public void openVideo(int currentPos){
		if(activity != null){
			Intent _videoIntent = new Intent(activity.getBaseContext(), VMEVideoBaseActivity.class);			
			_videoIntent.putExtra("pos", currentPos);
			_videoIntent.putExtra("type", 53);
			Core.getInstance().setCurrentCategoryItem(currentPos, 53);
			startActivity(_videoIntent);
		}
	}
	/**
	 * SetCellImageRunnable applies the bitmap on the UI thread, and only if the position is still
	 * visible.
	 */
	public void setImageBitmap(final Bitmap imageBitmap, final int position) {
		
		LogHub.logInfo("VMEAlbumGridFragment", "setImgeBitmap started");
		if(activity != null){
			activity.runOnUiThread(new SetCellImageRunnable(this, position, imageBitmap)); 
		}
		
	}
	@Override
	public void onDetach() {
		activity = null;
		LogHub.logDebug(TAG, "onDetach called on parentActivity.");
		super.onDetach();
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		LogHub.logDebug(TAG, "onAttach called on parentActivity = " + this.activity);
	}
	public void showLoading() {
		if(activity != null){
			activity.runOnUiThread(new ShowLoadingRunnable(this));
		}
		
	}
	public void hideLoading() {
		if(activity != null){
			activity.runOnUiThread(new HideLoadingRunnable(this));
		}
		
	}
	public void showResults(){
		if(activity != null){
			activity.runOnUiThread(new ShowResultsRunnable(this));
			
		}
	}
	public void showResultsNotAvailableView(){
		if(activity != null){
			activity.runOnUiThread(new ShowNoResultsRunnable(this));
			
		}
	}
	public void showSearchLoading() {
		if(activity != null){
			activity.runOnUiThread(new ShowSearchLoadingRunnable(this));
			
		}
		
	}
	/**
	 * Any exception, including gridView being null before setup or after onDestroy, is swallowed.
	 */
	public void redrawGrid() {
		try{
			gridView.bringToFront();
			gridView.invalidate();
			}
			catch (Exception e) {
			}
	}

	/**
	 * The adapter position maps to a child of the visible cells: with cells 8 to 19 visible,
	 * position 10 is child 2. Off-screen positions, a missing cell and a cell without the image
	 * view are all skipped.
	 */
	private static class SetCellImageRunnable implements Runnable {
		final VMESearchVideosFragment fragment;
		private final int position;
		private final Bitmap imageBitmap;

		SetCellImageRunnable(VMESearchVideosFragment fragment,
				int position, Bitmap imageBitmap) {
			this.fragment = fragment;
			this.position = position;
			this.imageBitmap = imageBitmap;
		}

		@Override
		public void run() {
			if (this.fragment.gridView == null)
				return;
			int firstVisiblePosition = this.fragment.gridView.getFirstVisiblePosition();
			int lastVisiblePosition = this.fragment.gridView.getLastVisiblePosition();
			if ((this.position < firstVisiblePosition) || (this.position > lastVisiblePosition))
				return;
			View cellView = this.fragment.gridView.getChildAt(this.position - firstVisiblePosition);
			ImageView videoImage = cellView != null ? (ImageView) cellView
					.findViewById(R.id.iv_video_image) : null;
			if ((cellView != null) && (videoImage != null)) {
				BitmapDrawable drawable = new BitmapDrawable(
						this.imageBitmap);
				if (drawable != null)
					videoImage.setImageDrawable(drawable);
			}
		}
	}

	/**
	 * Shows the loading overlay on the UI thread and brings it above the grid. Does
	 * nothing if the view or overlay no longer exists.
	 */
	private static class ShowLoadingRunnable implements Runnable {
		final VMESearchVideosFragment fragment;

		ShowLoadingRunnable(VMESearchVideosFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void run() {
			View view = this.fragment.getView();
			if (view != null) {
				LinearLayout loadingLayout = (LinearLayout) view
						.findViewById(R.id.ll_loading);
				if (loadingLayout != null) {
					loadingLayout.bringToFront();
					loadingLayout.setVisibility(View.VISIBLE);
					loadingLayout.invalidate();
				}
			}
		}
	}

	/**
	 * Hides the loading overlay. Skipped when the view or overlay no longer exists.
	 */
	private static class HideLoadingRunnable implements Runnable {
		final VMESearchVideosFragment fragment;

		HideLoadingRunnable(VMESearchVideosFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void run() {
			View view = this.fragment.getView();
			if (view != null) {
				LinearLayout loadingLayout = (LinearLayout) view
						.findViewById(R.id.ll_loading);
				if (loadingLayout != null)
					loadingLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Looks the grid up from the view if gridView is null, then hides the error panel and overlay
	 * and shows the grid. The error layout is used without a null check.
	 */
	private static class ShowResultsRunnable implements Runnable {
		final VMESearchVideosFragment fragment;

		ShowResultsRunnable(VMESearchVideosFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void run() {
			View view = this.fragment.getView();
			if (view != null) {
				RelativeLayout errorLayout = (RelativeLayout) view
						.findViewById(R.id.rl_layout_video_error_msg);
				this.fragment.hideLoading();
				if (this.fragment.gridView == null)
					this.fragment.gridView = ((GridView) view
							.findViewById(R.id.gv_album_list));
				errorLayout.setVisibility(View.GONE);
				this.fragment.gridView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Hides the grid and overlay and shows the error panel. hideLoading runs its Runnable at once,
	 * since this already runs on the UI thread.
	 */
	private static class ShowNoResultsRunnable implements Runnable {
		final VMESearchVideosFragment fragment;

		ShowNoResultsRunnable(VMESearchVideosFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void run() {
			LogHub.logInfo("SEARCH", "showResultsNotAvailableView started");
			View view = this.fragment.getView();
			if (view != null) {
				if (this.fragment.gridView == null)
					this.fragment.gridView = ((GridView) view
							.findViewById(R.id.gv_album_list));
				this.fragment.gridView.setVisibility(View.GONE);
				this.fragment.hideLoading();
				RelativeLayout errorLayout = (RelativeLayout) view
						.findViewById(R.id.rl_layout_video_error_msg);
				if (errorLayout != null) {
					errorLayout.setVisibility(View.VISIBLE);
				}
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT).addRule(RelativeLayout.CENTER_IN_PARENT);
			}
		}
	}

	/**
	 * Resets to the loading state for a new search: the grid and error panel are hidden, then the
	 * overlay is shown.
	 */
	private static class ShowSearchLoadingRunnable implements Runnable {
		final VMESearchVideosFragment fragment;

		ShowSearchLoadingRunnable(VMESearchVideosFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void run() {
			View view = this.fragment.getView();
			if (view != null) {
				if (this.fragment.gridView == null)
					this.fragment.gridView = ((GridView) view
							.findViewById(R.id.gv_album_list));
				this.fragment.gridView.setVisibility(View.GONE);
				RelativeLayout errorLayout = (RelativeLayout) view
						.findViewById(R.id.rl_layout_video_error_msg);
				if (errorLayout != null) {
					errorLayout.setVisibility(View.GONE);
				}
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT).addRule(RelativeLayout.CENTER_HORIZONTAL);
				this.fragment.showLoading();
			}
		}
	}
}
