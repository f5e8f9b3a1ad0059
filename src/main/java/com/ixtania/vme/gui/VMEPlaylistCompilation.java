/*
 * An activity screen that lists playlists in an expandable list, placed in the base layout in
 * place of its pager. onCreate inserts the playlist layout, shows a loading indicator, creates the
 * compilation adapter and then posts PopulateRunnable. Its initExpandableList hides the indicator
 * and connects a PlaylistExpandableAdapter to the adapter's playlists. The floating icon is
 * enabled while the screen is resumed and hidden when it is paused or destroyed. Row helpers for
 * the sliding context menu and album images act only on rows of listView that are on screen.
 */
package com.ixtania.vme.gui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtania.vme.R;
import com.ixtania.vme.gui.controller.PlaylistCompilationAdapter;
import com.ixtania.vme.gui.controller.PlaylistExpandableAdapter;

import java.util.Vector;

public class VMEPlaylistCompilation extends VMEBaseClass {

	private LinearLayout loadingLayout;
	private long playlistId = -1;
	private long selectedTrackId = -1;
	/**
	 * Read by AlbumImageUpdater and slideContextMenuAt, both of which skip their work while it is
	 * null.
	 */
	ListView listView;
	public ExpandableListView expandableListView;

	private PlaylistCompilationAdapter compilationAdapter;
	private PlaylistExpandableAdapter playlistAdapter;

	public long getPlaylistId() {
		return this.playlistId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initLoadingView follows the base onCreate because it looks up views such as pager and
		// rootView. The adapter is created before populateListAsync because initExpandableList
		// does nothing while it is null.
		initLoadingView();
		this.compilationAdapter = new PlaylistCompilationAdapter(this);
		setPaused(false);
		// When called on the UI thread, runOnUiThread runs the runnable at once, so the list is
		// built before onCreate returns.
		this.populateListAsync();
	}
	
	
	public int	getListId() {
		int		id = 0;

		// Falls back to 0 when the integer resource cannot be read, swallowing any exception.
		try {
			id = getResources().getInteger(R.integer.playlist_list_id);
		}
		catch (Exception exc) {}
		return id;
	}
    
    
    /**
     * Hides the floating icon while paused; acts only when the service is set and bound.
     */
    private void	setPaused (boolean bPaused) {
    	if ((floatingIconService != null) && (serviceBound)) {
    		floatingIconService.setVisibilityEnabled(!bPaused);
    	}
    		
    }
    
    @Override
    protected	void onPause () {
    	super.onPause();
    	this.setPaused(true);
    }

    @Override
    protected	void onResume () {
    	super.onResume();
    	this.setPaused(false);
    	showIconName();
    }

    @Override
    protected	void onDestroy () {
    	super.onDestroy();
    	this.setPaused(true);
    	if (this.compilationAdapter != null)
    		this.compilationAdapter.destroy();
    }
	                                          
	private void initLoadingView() {
		// The base pager is hidden, and the inflated playlist layout is added to rootView instead,
		// placed below rl_spinnerParent.
		findViewById(R.id.pager).setVisibility(View.GONE);
		LayoutInflater inflater = (LayoutInflater) this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View myView = inflater.inflate(R.layout.playlist, null);

		FrameLayout framelayout = (FrameLayout) this.getWindow().getDecorView().findViewById(android.R.id.content);

		RelativeLayout rootView = (RelativeLayout) this.findViewById(R.id.rootView);
		
		rootView.addView(myView);

		// The view was inflated without a parent, so its layout params are set here after addView.
		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lParams.addRule(RelativeLayout.BELOW, R.id.rl_spinnerParent);
		myView.setLayoutParams(lParams);

		RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.rl_topbar_back);
		topLayout.setVisibility(View.VISIBLE);
		
		loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
		if (loadingLayout != null) {
			// Stays visible until initExpandableList hides it.
			loadingLayout.setVisibility(View.VISIBLE);
		}
	}

	private void showIconName() {
		TextView categoryNameTextView = (TextView) findViewById(R.id.tv_category_name);
		// tv_category_name must be present in the current layout, while rl_icon_name is shown only
		// if it is found.
		categoryNameTextView.setVisibility(View.GONE);

		RelativeLayout iconNameLayout = (RelativeLayout) findViewById(R.id.rl_icon_name);
		if (iconNameLayout != null) {
			iconNameLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		final boolean visible = onBackPressedCollapse();
		// The default back handling runs only when onBackPressedCollapse returns false.
		if (!visible) {
			super.onBackPressed();
		}
	}
	
	public void	slideContextMenuAt (int i) {
		if (this.listView != null) {
			int		v,l;
			v = this.listView.getFirstVisiblePosition();
			l = this.listView.getLastVisiblePosition();
			// i is an adapter position. Only on-screen rows have a child, at index i minus the
			// first visible position.
			if ((i >= v) && (i <= l)) {
				slideContextMenu (this.listView.getChildAt(i - v));
			}
		}
	}

	public void setPlaylistId(long playlistId) {
		this.playlistId = playlistId;
	}

	public void	setSelectedTrackId (long	l) {
		this.selectedTrackId = l;
	}
	
	public void setAlbumImage(Bitmap bitmap, int index) {
		// Callable from any thread. By the time the update runs, the row may be off screen, and
		// the image is then dropped.
		this.runOnUiThread(new AlbumImageUpdater(this, index, bitmap));
	}
    
    public void	populateListAsync () {
    	this.runOnUiThread(new PopulateRunnable(this));
    }
	    
    public long				getSelectedTrackId () {
    	return this.selectedTrackId;
    }
	    
    public void					initExpandableList () {
    	if (this.compilationAdapter != null) {
    		Vector		playLists = this.compilationAdapter.getPlaylists();

    		// The loading indicator is hidden even when there are no playlists, and in that case
    		// no list adapter is set.
    		if (this.loadingLayout != null)
    			this.loadingLayout.setVisibility(View.GONE);
    		if (playLists != null) {
    			expandableListView = (ExpandableListView) findViewById(R.id.expListView);
    			this.playlistAdapter = new PlaylistExpandableAdapter(this, expandableListView, playLists,this);
    			expandableListView.setAdapter(this.playlistAdapter);
    			this.compilationAdapter.setListener(this.playlistAdapter);
    		}
    	}
	}
	
	/**
	 * Toggles a row between its left and right content and moves the menu icon to the opposite
	 * edge. If the right side is shown, the left side appears and the icon aligns right; otherwise
	 * the reverse happens. Any failure, such as a row lacking these views, is printed and ignored.
	 */
	public void slideContextMenu (View convertView) {
		try
		{
			RelativeLayout leftLayout = (RelativeLayout) convertView.findViewById(R.id.leftside_content);
			RelativeLayout rightLayout = (RelativeLayout) convertView.findViewById(R.id.rightside_content);
			if (rightLayout.getVisibility() == View.VISIBLE) {
				rightLayout.setVisibility(View.GONE);
				leftLayout.setVisibility(View.VISIBLE);
				ImageView leftMenuIcon = (ImageView) convertView.findViewById(R.id.iv_playlist_menu_icon);
				
				RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				mLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				leftMenuIcon.setLayoutParams(mLayoutParams);
	
			} else {
				rightLayout.setVisibility(View.VISIBLE);
				leftLayout.setVisibility(View.GONE);
				ImageView leftMenuIcon = (ImageView) convertView.findViewById(R.id.iv_playlist_menu_icon);
				RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				mLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);			
				leftMenuIcon.setLayoutParams(mLayoutParams);
	
			}
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		collapsePanelIfExpanded();
	}
	
}
