package com.ixtania.vme.gui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.ixtania.vme.Core;
import com.ixtania.vme.R;
import com.ixtania.vme.gui.controller.SearchEventHub;
import com.ixtania.vme.gui.controller.SearchVideosController;
import com.ixtania.vme.log.LogHub;

/**
 * Search result grid for videos. The SearchVideosController fills the cells and handles item
 * clicks, long clicks and scrolling.
 */
public class VMESearchVideosFragment extends Fragment{
	private Activity activity;
	private static final String TAG = VMESearchVideosFragment.class.getSimpleName();
	private String query;
	GridView gridView;
	SearchVideosController adapter;
	public VMESearchVideosFragment(){
		
	}
	public VMESearchVideosFragment(String query){
		this.query = query;
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before the view so onViewCreated can bind it. The fragment comes first here,
		// unlike the songs controller.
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
		// The overlay is shown before the grid is bound and stays until a later call hides it.
		showLoading();
		setupGrid();
		SearchEventHub.getInstance().addListener(adapter);
	}
	
	
	@Override
	public void onDestroy() {
		// Dropping the reference makes pending image posts skip their update. The show and hide
		// runnables look the grid up again from the view if they need it.
		if (gridView != null) {
			gridView = null;
		}
		// adapter is still null if onCreate never ran.
		if (adapter != null) {
			adapter.release();
		}
		hideLoading();
		super.onDestroy();
	}

	/**
	 * Needs an attached activity, an existing view, the grid and the controller. If any of them is
	 * missing it returns without binding.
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
				// The controller serves as both adapter and listener, so all three listeners point
				// at the same object.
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
	 * Returns 0 when the fragment is not added, because getResources needs an attached activity.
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
	 * Safe to call from a background thread: the update is posted to the activity, and it is
	 * dropped while the fragment is detached.
	 */
	public void setImageBitmap(final Bitmap imageBitmap, final int position) {
		
		LogHub.logInfo("VMEAlbumGridFragment", "setImgeBitmap started");
		if(activity != null){
			activity.runOnUiThread(new VMESearchVideosFragment$1(this, position, imageBitmap)); 
		}
		
	}
	@Override
	public void onDetach() {
		// Clearing this makes every later show, hide or image post a no-op.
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
			activity.runOnUiThread(new VMESearchVideosFragment$2(this));
		}
		
	}
	public void hideLoading() {
		if(activity != null){
			activity.runOnUiThread(new VMESearchVideosFragment$3(this));
		}
		
	}
	public void showResults(){
		if(activity != null){
			activity.runOnUiThread(new VMESearchVideosFragment$4(this));
			
		}
	}
	public void showResultsNotAvailableView(){
		if(activity != null){
			activity.runOnUiThread(new VMESearchVideosFragment$5(this));
			
		}
	}
	public void showSearchLoading() {
		if(activity != null){
			activity.runOnUiThread(new VMESearchVideosFragment$6(this));
			
		}
		
	}
	public void redrawGrid() {
		try{
			gridView.bringToFront();
			gridView.invalidate();
			}
			catch (Exception e) {
			}
	}
}
