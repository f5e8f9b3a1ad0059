/*
 * Shows song search results for one query in a list, alternating with a loading overlay and an
 * error panel. The query travels in the fragment arguments. onCreate builds a
 * SearchSongsController from it, and onViewCreated binds that controller as the list's adapter and
 * all its listeners, then registers it with SearchEventHub. The public show, hide and image
 * methods post small static Runnables through the attached activity, so their view work runs on
 * the UI thread whatever thread calls them. While detached, the activity field is null and those
 * posts are dropped.
 */
package com.ixtania.vme.gui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.ixtania.vme.R;
import com.ixtania.vme.gui.controller.SearchEventHub;
import com.ixtania.vme.gui.controller.SearchSongsController;
import com.ixtania.vme.log.LogHub;

public class VMESearchSongsFragment extends Fragment {
	private static final String TAG = VMESearchSongsFragment.class.getSimpleName();
	/**
	 * Set in onAttach and cleared in onDetach. Every posting method checks it, so nothing is
	 * posted while the fragment is detached.
	 */
	private Activity activity;
	private String query;
	/**
	 * Bound in createListView. It stays null if the view or list was missing, and updateItemView
	 * and SetRowImageRunnable check for that.
	 */
	ListView listView;
	/**
	 * Acts as the list adapter and as its click, long-click and scroll listener.
	 */
	SearchSongsController adapter;
	public VMESearchSongsFragment(){
		
	}
	/**
	 * The query is kept in the arguments too, so an instance the system recreates through the
	 * no-argument constructor gets it back in onCreate.
	 */
	public VMESearchSongsFragment(String query){
		this.query = query;
		Bundle args = new Bundle();
		args.putString("query", query);
		setArguments(args);
	}
	/**
	 * Any missing view or list returns early and leaves the list unbound. The scroll restore runs
	 * only after the adapter is set.
	 */
	private void createListView(){
		LogHub.logInfo("Search", "VMESearchSongsFragment._createListView()");
		View view = getView();
		if(view == null){
			return;
		}
			listView = (ListView) view.findViewById(R.id.lv_songs_list);
			if(listView == null){
				return;
			}			
				
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(adapter);
			listView.setOnScrollListener(adapter);
			listView.setOnItemLongClickListener(adapter);

			scrollToSelection();
	}
	/**
	 * Needs listView to be set, so it is only reached through createListView after the list is
	 * found.
	 */
	public void scrollToSelection() {
		listView.setSelection(adapter.getListOffset()); 
	}
	/**
	 * ListView holds children only for on-screen rows, so the adapter position is turned into a
	 * child index. With rows 10 to 15 visible, position 12 maps to child 2, and positions outside
	 * that range are ignored.
	 */
	public void updateItemView(int position) {
		if(listView != null){
		int firstVisiblePos = listView.getFirstVisiblePosition();
		int lastVisiblePos = listView.getLastVisiblePosition();
		if(position < firstVisiblePos || position > lastVisiblePos){
			return;
		}
		View view = listView.getChildAt(position - firstVisiblePos);
		toggleSideMenu(view);
		}
	}
	/**
	 * The visibility check is repeated on the UI thread, because the list may scroll between this
	 * call and the post running.
	 */
	public void setImageBitmap(final Bitmap imageBitmap, final int position) {
		LogHub.logInfo("Search", "VMESearchSongsFragment.setImgeBitmap() started : "+position);
		if(activity != null){
			activity.runOnUiThread(new SetRowImageRunnable(this, position, imageBitmap)); 
		}
		
	}
	/**
	 * If the right pane shows, it is hidden, the left pane is shown and the menu icon is pinned to
	 * the right edge. Otherwise the reverse happens, with the icon on the left edge. Fresh
	 * LayoutParams replace the icon's old rules, so the previous alignment does not linger.
	 */
	public void toggleSideMenu(View v){
		RelativeLayout leftlayout = (RelativeLayout) v.findViewById(R.id.leftside_content);
		RelativeLayout rightlayout = (RelativeLayout) v.findViewById(R.id.rightside_content);
		if(rightlayout.getVisibility()==View.VISIBLE){
			rightlayout.setVisibility(View.GONE);
			leftlayout.setVisibility(View.VISIBLE);
			ImageView iv_menu = (ImageView) v.findViewById(R.id.iv_menu_icon);
			LayoutParams rulep = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rulep.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rulep.addRule(RelativeLayout.CENTER_VERTICAL);
			iv_menu.setLayoutParams(rulep);
		}else{
			rightlayout.setVisibility(View.VISIBLE);
			leftlayout.setVisibility(View.GONE);
			ImageView iv_menu = (ImageView) v.findViewById(R.id.iv_menu_icon);
			LayoutParams rulep = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rulep.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rulep.addRule(RelativeLayout.CENTER_VERTICAL);
			iv_menu.setLayoutParams(rulep);
		}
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
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			query = getArguments().getString("query");
		}
		adapter = new SearchSongsController(query,this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.search_songs_list, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		showLoading();
		createListView();
		SearchEventHub.getInstance().addListener(adapter);
	}
	public void showResultsNotAvailableView(){
		if(activity != null){
			activity.runOnUiThread(new ShowNoResultsRunnable(this));
			
		}
	}
	public void showSearchLoading(){
		if(activity != null){
			activity.runOnUiThread(new ShowSearchLoadingRunnable(this));
			
		}
	}
	public void showResults(){
		if(activity != null){
			activity.runOnUiThread(new ShowResultsRunnable(this));
			
		}
	}
	/**
	 * Returns 0 when the fragment is not added, because getResources needs an attached host.
	 */
	public int getListId() {
		int listId = 0;
		if (isAdded()) {
			listId = getResources()
					.getInteger(R.integer.search_songs_list_id);
		}
		return listId;
	}
	@Override
	public void onResume() {
		adapter.resetContextMenu();
		super.onResume();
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
	
	/**
	 * The controller is released first. The closing hideLoading posts only if the activity is
	 * still attached.
	 */
	@Override
	public void onDestroy() {
		if (adapter != null) {
			adapter.release();
		}
		hideLoading();
		super.onDestroy();		
	}
	/**
	 * Any exception, including listView still being null, is swallowed, so the call does nothing
	 * before the list is bound.
	 */
	public void redrawList() {
		try{
			listView.bringToFront();
			listView.invalidate();
			}
			catch (Exception e) {
			}
	}
	

	/**
	 * Shows the loading overlay on the UI thread and brings it above the list. Does
	 * nothing if the view or overlay no longer exists.
	 */
	private static class ShowLoadingRunnable implements Runnable {
		final VMESearchSongsFragment fragment;

		ShowLoadingRunnable(VMESearchSongsFragment fragment) {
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
		final VMESearchSongsFragment fragment;

		HideLoadingRunnable(VMESearchSongsFragment fragment) {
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
	 * If the list has scrolled since the post, an off-screen position has no child row and the
	 * image is dropped.
	 */
	private static class SetRowImageRunnable implements Runnable {
		final VMESearchSongsFragment fragment;
		private final int position;
		private final Bitmap imageBitmap;

		SetRowImageRunnable(VMESearchSongsFragment fragment,
				int position, Bitmap imageBitmap) {
			this.fragment = fragment;
			this.position = position;
			this.imageBitmap = imageBitmap;
		}

		@Override
		public void run() {
			if (this.fragment.listView == null)
				return;
			int firstVisiblePosition = this.fragment.listView.getFirstVisiblePosition();
			int lastVisiblePosition = this.fragment.listView.getLastVisiblePosition();
			if ((this.position < firstVisiblePosition) || (this.position > lastVisiblePosition))
				return;
			View rowView = this.fragment.listView.getChildAt(this.position - firstVisiblePosition);
			if (rowView != null) {
				ImageView songImage = (ImageView) rowView
						.findViewById(R.id.iv_song_image);
				songImage.setImageBitmap(this.imageBitmap);
			}
		}
	}

	/**
	 * Swaps the list for the error panel. The list is used without a null check. hideLoading is
	 * called on the UI thread here, so runOnUiThread runs its Runnable at once instead of queueing
	 * it.
	 */
	private static class ShowNoResultsRunnable implements Runnable {
		final VMESearchSongsFragment fragment;

		ShowNoResultsRunnable(VMESearchSongsFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void run() {
			LogHub.logInfo("Search",
					"VMESearchSongsFragment.showResultsNotAvailableView() started");
			View view = this.fragment.getView();
			if (view != null) {
				ListView songsList = (ListView) view
						.findViewById(R.id.lv_songs_list);
				songsList.setVisibility(View.GONE);
				this.fragment.hideLoading();
				RelativeLayout errorLayout = (RelativeLayout) view
						.findViewById(R.id.rl_layout_search_error_msg);
				if (errorLayout != null) {
					errorLayout.setVisibility(View.VISIBLE);
				}
				new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).addRule(RelativeLayout.CENTER_IN_PARENT);
			}
		}
	}

	/**
	 * Returns to the loading state for a new search: the list and error panel are hidden, then the
	 * overlay is shown.
	 */
	private static class ShowSearchLoadingRunnable implements Runnable {
		final VMESearchSongsFragment fragment;

		ShowSearchLoadingRunnable(VMESearchSongsFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void run() {
			View view = this.fragment.getView();
			if (view != null) {
				ListView songsList = (ListView) view
						.findViewById(R.id.lv_songs_list);
				songsList.setVisibility(View.GONE);
				RelativeLayout errorLayout = (RelativeLayout) view
						.findViewById(R.id.rl_layout_search_error_msg);
				if (errorLayout != null) {
					errorLayout.setVisibility(View.GONE);
				}
				new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).addRule(RelativeLayout.CENTER_HORIZONTAL);
				this.fragment.showLoading();
			}
		}
	}

	/**
	 * Reverses ShowNoResultsRunnable: the error panel and overlay are hidden and the list is
	 * shown. The error layout is used without a null check.
	 */
	private static class ShowResultsRunnable implements Runnable {
		final VMESearchSongsFragment fragment;

		ShowResultsRunnable(VMESearchSongsFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void run() {
			View view = this.fragment.getView();
			if (view != null) {
				RelativeLayout errorLayout = (RelativeLayout) view
						.findViewById(R.id.rl_layout_search_error_msg);
				errorLayout.setVisibility(View.GONE);
				this.fragment.hideLoading();
				ListView songsList = (ListView) view
						.findViewById(R.id.lv_songs_list);
				songsList.setVisibility(View.VISIBLE);
			}
		}
	}
}
