/*
 * Lists the user's playlists through a MyPlaylistAdapter created in onViewCreated, which acts as
 * adapter, click listener and long-click listener. After binding, onViewCreated shows the loading
 * overlay and schedules message 1000 one second later, and its handler asks the adapter to reload.
 * Error and loading views are switched by runnables posted to the activity's UI thread, which find
 * views through the overridden getView. onDestroy cancels a pending reload and detaches the
 * adapter.
 */
package com.ixtania.vme.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.elveto.playanywhere.cache.InventoryItem;
import com.ixtania.vme.R;
import com.ixtania.vme.gui.controller.MyPlaylistAdapter;

import java.util.ArrayList;

public class VMEMyPlaylistFragment extends Fragment {
	private static final String TAG = VMEMyPlaylistFragment.class.getSimpleName();
	private Activity parentActivity;
	private View rootView;

	/**
	 * These fields are package-private so MyPlaylistErrorRunnable can toggle listView, and both
	 * stay null until onViewCreated.
	 */
	MyPlaylistAdapter adapter;
	ListView listView;
	
	// This is for received messages in main thread
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				adapter.reloadPlaylists();
				break;
			default:
				break;
			}
		}
	};


	private void setupListView() {
		View v = getView();
		if (v != null) {
			// onPlaylistsLoaded calls this again, which resets the same adapter and listeners on
			// the list.
			listView = (ListView)v.findViewById(R.id.lv_songs_list);
			if (listView != null) {
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(adapter);
				listView.setOnItemLongClickListener(adapter);
			}
		}
	}

	/**
	 * Toggles the context menu of the row at the given position if it is visible.
	 * @param position
	 */
	public void slideItemMenu(int position)
	{
		if(listView!=null)
		{
			// Subtracting the first visible position gives the child index: with first 3, position
			// 5 maps to child 2, and off-screen rows are skipped.
			int first=listView.getFirstVisiblePosition();
			int lastPosition=listView.getLastVisiblePosition();
			if(position >=first && position<=lastPosition) 
			{
				slideContextMenu(listView.getChildAt(position-first));
			}
		}
	}

	/**
	 * This function for open a detail of playlist
	 * @param Id
	 */
	public void openPlaylistDetail(long Id){

		if(parentActivity!=null)
		{
			Intent intent = new Intent(parentActivity.getBaseContext(), VMEMyPlaylistDetailActivity.class);
			// VMEMyPlaylistDetailActivity.onCreate reads this back with a default of -1.
			intent.putExtra("Id", Id);
		    startActivity(intent);
		}
	}

	/**
	 * This function use for open edit playlist 
	 * @param Id
	 * @param Name
	 */
	public void openEditPlaylist(long Id, String Name) {

		if (parentActivity != null) {

			Intent intent = new Intent(parentActivity.getBaseContext(), VMEEditMyPlaylistActivity.class);
			intent.putExtra("PLAYLIST_ID_TO_EDIT", Id);
			intent.putExtra("PLAYLIST_NAME_TO_EDIT", Name);
			// Because the fragment starts the activity, the request 11 result returns to this
			// fragment's onActivityResult, which only calls super.
			startActivityForResult(intent, 11);
		}
	}

	/**
	 * Toggles a row between its left and right content and moves the menu icon to the matching side.
	 * @param currentListView
	 */
	public void slideContextMenu(View currentListView)
	{
		// Any failure, such as a row missing one of these views, is printed and the toggle is
		// abandoned.
		try 
		{
			RelativeLayout LeftMenu=  (RelativeLayout) currentListView.findViewById(R.id.leftside_content);
			RelativeLayout RightMenu=  (RelativeLayout) currentListView.findViewById(R.id.rightside_content);

			if(RightMenu.getVisibility()==View.VISIBLE)
			{
				RightMenu.setVisibility(View.GONE);
				LeftMenu.setVisibility(View.VISIBLE);

				ImageView image=(ImageView) currentListView.findViewById(R.id.iv_my_playlist_menu_icon);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				image.setLayoutParams(params);

			}
			else
			{
				RightMenu.setVisibility(View.VISIBLE);
				LeftMenu.setVisibility(View.GONE);
				ImageView image=(ImageView) currentListView.findViewById(R.id.iv_my_playlist_menu_icon);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				image.setLayoutParams(params);
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Called when the playlists are loaded; binds the list view again.
	 * @param plList
	 */
	public void onPlaylistsLoaded(ArrayList<InventoryItem> plList) {
		// The loaded list is not used here; only the list binding is refreshed.
		setupListView();
	}

	/**
	 * This function use for showing error message
	 * @param show
	 */
	public void showErrorMessage(boolean show) {
		if (parentActivity != null) {
			parentActivity.runOnUiThread(new MyPlaylistErrorRunnable(this, show));
		}
	}

	/**
	 * Shows or hides the loading indicator.
	 * @param show
	 */
	public void showLoading(boolean show) {
		if (parentActivity != null) {
			parentActivity.runOnUiThread(new MyPlaylistLoadingRunnable(this, show));
		}
	}
	
	/**
	 * Returns the view saved in onViewCreated, which onDestroyView clears.
	 */
	@Override
	public View getView() {
		// Falls back to Fragment.getView before onViewCreated runs or after onDestroyView clears
		// rootView.
		return rootView != null ? rootView : super.getView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		parentActivity = activity;
		Log.d(TAG, "onAttach called on parentActivity = " + parentActivity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.songs_list, container, false);
	}

	@Override
	public void onDestroy() {
		// This cancels a pending reload so handleMessage cannot reach the adapter after it is
		// detached.
		handler.removeMessages(1000);
		if (adapter != null) { adapter.detach(); }
		listView = null;
		// onDetach runs after onDestroy, so parentActivity is still set and the hide is actually
		// posted.
		showLoading(false);
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		rootView = null;
		super.onDestroyView();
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
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		rootView = view;
		adapter = new MyPlaylistAdapter(this);
		setupListView();

		showLoading(true);
		// One second later message 1000 triggers adapter.reloadPlaylists, and the overlay stays up
		// until showLoading(false) is called.
		handler.sendEmptyMessageDelayed(1000, 1000);
	}
}
