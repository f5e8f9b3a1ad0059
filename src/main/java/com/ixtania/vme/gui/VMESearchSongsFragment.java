package com.ixtania.vme.gui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.ixtania.vme.R;
import com.ixtania.vme.gui.controller.SearchEventHub;
import com.ixtania.vme.gui.controller.SearchSongsController;
import com.ixtania.vme.log.LogHub;

/**
 * Search result list for songs. The SearchSongsController made in onCreate supplies the rows and
 * handles item clicks, long clicks and scrolling.
 */
public class VMESearchSongsFragment extends Fragment {
	private static final String TAG = VMESearchSongsFragment.class.getSimpleName();
	private Activity activity;
	private String query;
	ListView listView;
	SearchSongsController adapter;
	public VMESearchSongsFragment(){
		
	}
	/**
	 * The query lives only in this field. An instance built with the no-argument constructor
	 * passes a null query to the controller.
	 */
	public VMESearchSongsFragment(String query){
		this.query = query;
		
	}
	/**
	 * Runs from onViewCreated, once the view exists. It returns without binding anything if the
	 * view or the list is missing.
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

			// Restores the controller's list offset. listView must be set by this point because
			// scrollToSelection does not check it.
			scrollToSelection();
	}
	/**
	 * Callers must make sure createListView has bound the list first; a null listView throws here.
	 */
	public void scrollToSelection() {
		listView.setSelection(adapter.getListOffset()); 
	}
	/**
	 * Only rows on screen have a child view. getChildAt takes an index relative to the first
	 * visible row, so position 12 with first visible 10 is child 2.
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
	 * Safe to call from a background thread: the update is posted to the activity, and it is
	 * dropped while the fragment is detached.
	 */
	public void setImageBitmap(final Bitmap imageBitmap, final int position) {
		LogHub.logInfo("Search", "VMESearchSongsFragment.setImgeBitmap() started : "+position);
		if(activity != null){
			activity.runOnUiThread(new VMESearchSongsFragment$3(this, position, imageBitmap)); 
		}
		
	}
	/**
	 * Switches a row between its left and right panels and puts the menu icon on the side opposite
	 * the panel now shown. All three child views must exist in v.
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
	/**
	 * Posted to the UI thread so background callers can use it. Does nothing while detached.
	 */
	public void showLoading() {
		if(activity != null){
			activity.runOnUiThread(new VMESearchSongsFragment$1(this));
		}
	}
	
	public void hideLoading() {
		if(activity != null){
			activity.runOnUiThread(new VMESearchSongsFragment$2(this));
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before any view exists, so onViewCreated and onResume can rely on it. It gets
		// the query captured at construction.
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
		// The overlay comes up before the list is bound and stays until showResults or
		// showResultsNotAvailableView hides it.
		showLoading();
		createListView();
		// Subscribes the controller to search events. This runs each time the view is created.
		SearchEventHub.getInstance().addListener(adapter);
	}
	public void showResultsNotAvailableView(){
		if(activity != null){
			activity.runOnUiThread(new VMESearchSongsFragment$4(this));
			
		}
	}
	public void showSearchLoading(){
		if(activity != null){
			activity.runOnUiThread(new VMESearchSongsFragment$5(this));
			
		}
	}
	public void showResults(){
		if(activity != null){
			activity.runOnUiThread(new VMESearchSongsFragment$6(this));
			
		}
	}
	/**
	 * Returns 0 when the fragment is not added, because getResources needs an attached activity.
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
		// The context menu state is reset on every return to this fragment, before super.onResume.
		adapter.resetContextMenu();
		super.onResume();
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
	
	@Override
	public void onDestroy() {
		// adapter is still null if onCreate never ran.
		if (adapter != null) {
			adapter.release();
		}
		// Posted only while still attached. If the view is already gone, the runnable finds
		// nothing and does nothing.
		hideLoading();
		super.onDestroy();		
	}
	public void redrawList() {
		try{
			listView.bringToFront();
			listView.invalidate();
			}
			catch (Exception e) {
			}
	}
	

}
