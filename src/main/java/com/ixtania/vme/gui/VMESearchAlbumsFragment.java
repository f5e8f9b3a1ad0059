/*
 * Shows album search results for one query string as a thumbnail grid, switching among a loading
 * panel, the grid and a no-results message. onCreate builds a SearchAlbumsAdapter for the query.
 * onViewCreated binds that adapter to the grid as its adapter and its click, long-click and scroll
 * listener, then adds it as a listener on the SearchEventHub singleton, and onDestroy closes it.
 * The show methods and setAlbumBitmap post their view changes to the attached activity's UI thread
 * and do nothing while the fragment is detached. Opening an album starts the album screen with
 * type 13 and leaves the search screen beneath it.
 */
package com.ixtania.vme.gui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixtania.vme.Core;
import com.ixtania.vme.R;
import com.ixtania.vme.gui.controller.SearchAlbumsAdapter;
import com.ixtania.vme.gui.controller.SearchEventHub;
import com.ixtania.vme.log.LogHub;

public class VMESearchAlbumsFragment extends Fragment {
	
	private final static String TAG = VMESearchAlbumsFragment.class.getSimpleName();
	
	private VMESearchBaseActivity searchActivity;
	/**
	 * Set in onAttach and nulled in onDetach; every UI method checks it before posting to the UI
	 * thread.
	 */
	private Activity activity;
	/**
	 * Stored in the arguments by the two-argument constructor, so it is restored in onCreate after
	 * recreation.
	 */
	private String searchQuery;
	
	GridView gridView;	
	/**
	 * Any message rebinds the grid through setupGridView.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		
		public boolean handleMessage(Message msg) {
			setupGridView();
			return true;
		}
	});
	
	SearchAlbumsAdapter adapter;	
	
	public VMESearchAlbumsFragment(){		
	}
	
	/**
	 * Only the query goes into the arguments. The activity reference stays in the field alone and
	 * is not restored when the system recreates the fragment.
	 */
	public VMESearchAlbumsFragment(String searchQuery, VMESearchBaseActivity activity){		
		this.searchQuery = searchQuery;
		this.searchActivity = activity;
		Bundle args = new Bundle();
		args.putString("searchQuery", searchQuery);
		setArguments(args);
	}
	
	
	/**
	 * Binds only when attached, with a view, a grid and an adapter present. The focused child is
	 * read before setAdapter and refocused afterwards, so focus on a cell is kept across
	 * rebinding.
	 */
	final void setupGridView() {
		Activity act = activity;
		if (act != null) {
			View view = getView();
			if (view != null) {
				gridView = (GridView) view.findViewById(R.id.gv_album_thumbnail);
				if (gridView != null && adapter != null) {
					View focusView = gridView.getFocusedChild();
					Display display = act.getWindowManager().getDefaultDisplay();
					int width = 0;
					// Before Honeycomb the width comes from Display.getWidth, and later from
					// getSize. Both give pixels.
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
						width = display.getWidth();
					}else{
						Point size = new Point();
						display.getSize(size);
						width = size.x;
					}
					// Only an exact width of 540 changes the padding, to 61 on the left and right.
					// A width of 1080, for example, keeps the layout's padding.
					if(width == 540){
						gridView.setPadding(61, 0, 61, 0);	
					}					
					gridView.setAdapter(adapter);
					gridView.setOnItemClickListener(adapter);
					gridView.setOnScrollListener(adapter);
					gridView.setOnItemLongClickListener(adapter);
					if(focusView != null){
						focusView.requestFocus();
					}
				}
			}
		}
	}
	
	
	public int getSearchAlbumGridId() {
		// Returns 0 when the fragment is not added, since getResources needs an attached host.
		return  (isAdded() ? getResources().getInteger(R.integer.search_album_grid_id) : 0);
	}	
	
		
	public void openAlbum(int albumId){
		if(activity != null){
			Intent intent = new Intent(activity.getBaseContext(), VMEAlbumBaseActivity.class);
			intent.putExtra("id", albumId);
			intent.putExtra("type", 13);
			Core.getInstance().setCurrentItem(albumId, 13);
			// The search activity is not finished, so back returns to the results. Type 13 goes
			// into both the intent and Core and must match.
			startActivity(intent);
		}
	}
	
	
	/**
	 * Updates only a cell that is on screen. The child index is the adapter position minus the
	 * first visible position, so position 7 with first visible 4 gives child 3. An off-screen
	 * position gives a null child and nothing changes. A child that is not an ImageView throws,
	 * and the exception is caught and printed.
	 */
	public void setAlbumBitmap(final Bitmap bitmap, final int position){
		LogHub.logInfo("VMEAlbumGridFragment", "setImgeBitmap started");
		if(activity != null){
			activity.runOnUiThread(new Runnable() {
				
				public void run() {
					if (gridView != null) {
						try {
							View v = gridView.getChildAt(position - gridView.getFirstVisiblePosition());
							if (v != null) {
								ImageView imageView =  (ImageView) v;
								if (imageView != null) {
								        imageView.setImageDrawable(new BitmapDrawable(bitmap));
								}
							}
		                
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}
	
	
	public void showLoading(){
		if(activity != null){
			activity.runOnUiThread(new Runnable() {
				
				public void run() {
					View view = getView();
					if(view != null){
						LinearLayout loadingLoayout = (LinearLayout) view.findViewById(R.id.ll_loading);
						if(loadingLoayout != null){
							// bringToFront keeps the panel drawn above the grid.
							loadingLoayout.bringToFront();
							loadingLoayout.setVisibility(View.VISIBLE);
							loadingLoayout.invalidate();
						}
					}
				}
			});	
		}
	}
	
	
	public void hideLoading(){
		if(activity != null){
			activity.runOnUiThread(new Runnable() {
				
				public void run() {
					View view = getView();
					if(view != null){
						LinearLayout loadingLoayout = (LinearLayout) view.findViewById(R.id.ll_loading);
						if(loadingLoayout != null){
							loadingLoayout.setVisibility(View.GONE);
						}
					}
				}
			});	
		}
	}
	
	
	/**
	 * Hides loading and the no-results layout and shows the grid. The grid is looked up here if it
	 * is still null, because this can run before setupGridView has stored it.
	 */
	public void showResults(){
		if(activity != null){
			activity.runOnUiThread(new Runnable() {
				
				public void run() {
					View view = getView();
					if(view != null){
						RelativeLayout resultsNotAvailLayout = (RelativeLayout) view.findViewById(R.id.rl_layout_search_error_msg);
						hideLoading();
						if(gridView == null){
							gridView = (GridView) view.findViewById(R.id.gv_album_thumbnail);
						}
						resultsNotAvailLayout.setVisibility(View.GONE);
						gridView.setVisibility(View.VISIBLE);
					}
				}
			});	
		}
	}
	
	
	/**
	 * Hides the grid and shows the no-results layout. hideLoading posts its own runnable, so
	 * loading disappears on a later UI pass than the grid.
	 */
	public void showNoResults(){
		if(activity != null){
			activity.runOnUiThread(new Runnable() {
				
				public void run() {
					LogHub.logInfo("SEARCH", "showResultsNotAvailableView started");
					View view = getView();
					if(view != null){
						if(gridView == null){
							gridView = (GridView) view.findViewById(R.id.gv_album_thumbnail);
						}
						gridView.setVisibility(View.GONE);
						hideLoading();
						RelativeLayout resultsNotAvailLayout = (RelativeLayout) view.findViewById(R.id.rl_layout_search_error_msg);
						if(resultsNotAvailLayout != null){
							resultsNotAvailLayout.setVisibility(View.VISIBLE);
						}
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);	
					}
				}
			});	
		}
	}
	
	
	/**
	 * Hides the grid and the no-results layout, then calls showLoading. showLoading posts again,
	 * so the panel appears on a following UI pass. It runs even when there is no view, but then
	 * does nothing.
	 */
	public void showSearching(){
		if(activity != null){
			activity.runOnUiThread(new Runnable() {
				
				public void run() {
					View view = getView();
					if(view != null){
						if(gridView == null){
							gridView = (GridView) view.findViewById(R.id.gv_album_thumbnail);
						}
						gridView.setVisibility(View.GONE);
						RelativeLayout resultsNotAvailLayout = (RelativeLayout) view.findViewById(R.id.rl_layout_search_error_msg);
						if(resultsNotAvailLayout != null){
							resultsNotAvailLayout.setVisibility(View.GONE);
						}
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);	
					}
					showLoading();					
				}
			});	
		}
	}
	
	
	/**
	 * Refreshes the grid view, if needed.
	 */
	public void refreshGrid(){		
		// Any exception is swallowed, including the one from a null grid before setup or after
		// onDestroy.
		try {
			gridView.bringToFront();
			gridView.invalidate();
		} catch (Exception e) {
		}
	}
	
	
	@Override
	public void onAttach(Activity parentActivity) {
		super.onAttach(parentActivity);
		this.activity = parentActivity;
		LogHub.logDebug(TAG, "onAttach called on parentActivity = " + activity);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// searchQuery comes from the two-argument constructor, or from the arguments it stored when
		// the system recreates the fragment; the adapter is built once per onCreate.
		if (getArguments() != null) {
			searchQuery = getArguments().getString("searchQuery");
		}
		adapter = new SearchAlbumsAdapter(this, searchQuery);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.search_album_grid_fragment, container, false);
	}

	
	@Override
	public void onDestroy() {
		// The grid reference is dropped and the adapter closed before super. hideLoading only
		// takes effect while the activity is still set, because onDetach follows onDestroy.
		if (gridView != null) {
			gridView = null;
		}
		if(adapter != null){
			adapter.close();
		}
		hideLoading();
		super.onDestroy();
	}
	
	
	@Override
	public void onDetach() {
		this.activity = null;
		LogHub.logDebug(TAG, "onDetach called on parentActivity.");
		super.onDetach();
	}
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// This class does not override getView, so the lookups use the framework's view. The
		// adapter is added to SearchEventHub only after it is bound to the grid.
		showLoading();
		setupGridView();
		SearchEventHub.getInstance().addListener(adapter);
	}
}
