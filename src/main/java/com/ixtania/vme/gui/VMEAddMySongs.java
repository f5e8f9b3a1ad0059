/*
 * Hosts the song picker for adding songs to a playlist or to the now playing queue, and it behaves
 * differently depending on the "Calling Activity" intent extra. onCreate inflates one of two
 * layouts into the base root view and places it below the spinner bar or the menu bar. It then
 * builds the tab pager and wires the selection, cancel and done views to the controller taken from
 * the pager adapter. In now playing mode, onStart also binds the mini player buttons to the shared
 * MiniPlayerController and syncs their state. The controller calls back into refreshTab,
 * initSlidingPanel, updatePanelHeight and openWebView.
 */
package com.ixtania.vme.gui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elveto.playanywhere.music.NowPlayingService;
import com.ixtania.vme.R;
import com.ixtania.vme.gui.controller.AddMySongsController;
import com.ixtania.vme.gui.controller.MiniPlayerController;
import com.viewpagerindicator.TabPageIndicator;

/**
 * Screen for adding songs,
 * opened from the playlist editor or from the now playing screen.
 */
public class VMEAddMySongs extends VMEBaseClass {

	
	/**
	 * Pager for the song tabs; its adapter supplies the AddMySongsController used by every click
	 * listener in this screen.
	 */
	ViewPager songsPager;
	NowPlayingPagerAdapter pagerAdapter;
	TextView songsSelectedText;
	/**
	 * Taken from the "Calling Activity" extra in onCreate and compared case-insensitively with
	 * "Edit Playlist Activity" or "Edit Now playing Activity"; any other value gets the now
	 * playing layout but keeps the spinner bar.
	 */
	String callingActivity;
	
	/**
	 * Enables or disables the mini player buttons from the queue size. Example: with one song,
	 * previous and next are disabled but play, repeat and shuffle are enabled. With a null
	 * service, all five are disabled.
	 */
	private void updateButtonStates(NowPlayingService nps) 
	{
		try
		{
			// Each view is null-checked because it may be missing from the layout that was
			// inflated.
			ImageView prev 		= (ImageView)findViewById(R.id.iv_mini_player_previous);
			ImageView play 		= (ImageView)findViewById(R.id.iv_play);
			ImageView next 		= (ImageView)findViewById(R.id.iv_mini_player_next);
			ImageView repeat	= (ImageView)findViewById(R.id.iv_repeat);
			ImageView shuffle	= (ImageView)findViewById(R.id.iv_shuffle);

			if(nps != null) {
				
				//set enabled/disabled for previous/next button
				if(nps.getPlaylistSize() > 1) {
					
					if(next != null)
						next.setEnabled(true);
					
					if(prev != null)
						prev.setEnabled(true);
				}
				else {
					
					if(next != null)
						next.setEnabled(false);
					
					if(prev != null)
						prev.setEnabled(false);
				}
				
				//set enabled/disabled for play/pause, repeat and shuffle buttons
				if(nps.getPlaylistSize() > 0) {
					
					if(play != null)
						play.setEnabled(true);

					if(repeat != null)
						repeat.setEnabled(true);
					
					if(shuffle != null)
						shuffle.setEnabled(true);
				}
				else {
					
					if(play != null)
						play.setEnabled(false);
					
					if(repeat != null)
						repeat.setEnabled(false);
					
					if(shuffle != null)
						shuffle.setEnabled(false);
				}
				
			} else {
			
				if(next != null)
					next.setEnabled(false);
				
				if(prev != null)
					prev.setEnabled(false);

				if(play != null)
					play.setEnabled(false);

				if(repeat != null)
					repeat.setEnabled(false);
				
				if(shuffle != null)
					shuffle.setEnabled(false);
			}
		}
		catch(Exception ex) 
		{
            ex.printStackTrace();
        }
	}
	
	/**
	 * Despite the name, this only attaches mPlaybackController as the click listener of the five
	 * mini player buttons; if the controller is null, their listeners are cleared.
	 */
	private void clearDrawerSearchText() 
	{
		ImageView repeat 	= (ImageView)findViewById(R.id.iv_repeat);
		if(repeat != null)
			repeat.setOnClickListener(mPlaybackController);

		ImageView prev 	= (ImageView)findViewById(R.id.iv_mini_player_previous);
		if(prev != null)
			prev.setOnClickListener(mPlaybackController);

		ImageView play 	= (ImageView)findViewById(R.id.iv_play);
		if(play != null)
			play.setOnClickListener(mPlaybackController);
		
		ImageView next 	= (ImageView)findViewById(R.id.iv_mini_player_next);
		if(next != null)
			next.setOnClickListener(mPlaybackController);
		
		ImageView shuffle 	= (ImageView)findViewById(R.id.iv_shuffle);
		if(shuffle != null)
			shuffle.setOnClickListener(mPlaybackController);
	
	}
	
	/**
	 * Passes the tab index and the song data straight to the pager adapter.
	 */
	public void refreshTab(int page, String songs) {
		pagerAdapter.updateTabData(page, songs);
	}

	/**
	 * In playlist mode the base class refreshes its own now playing area; otherwise the button
	 * states are set here first, then the icons are updated.
	 */
	public void updateNowPlayingData(NowPlayingService nps) {
		if(callingActivity.equalsIgnoreCase("Edit Playlist Activity"))
		{
			super.refreshNowPlaying();
		}
		else
		{
			updateButtonStates(nps);
			
			if(nps != null) 
			{
				try
				{
					ImageView play 		= (ImageView)findViewById(R.id.iv_play);
					if(play != null) 
					{
						// Drawable 1 is shown while the service is playing or still loading, and
						// drawable 0 otherwise.
						if(nps.isPlaying() == true || nps.isLoading() == true) 
							play.setImageDrawable(createPlayPauseDrawable(1));
						else
							play.setImageDrawable(createPlayPauseDrawable(0));
					}
					
					ImageView repeat 		= (ImageView)findViewById(R.id.iv_repeat);
					if(repeat != null) 
						repeat.setSelected(nps.hasPrevious());
					
					ImageView shuffle 		= (ImageView)findViewById(R.id.iv_shuffle);
					if(shuffle != null) 
						shuffle.setSelected(nps.hasNext());
				}
				catch(Exception ex) 
				{
	                ex.printStackTrace();
	            }
			}
			
		}
	}
	/**
	 * Returns the table to the caller as "updatedListAfterAdd" with RESULT_OK, then closes this
	 * screen. Cancel passes "", which returns RESULT_CANCELED.
	 */
	public void openWebView(String table)
	{
		Intent intent = new Intent();
		intent.putExtra("updatedListAfterAdd", table);
		setResult(table.length() > 0 ? RESULT_OK : RESULT_CANCELED,intent);
		finish();
		
	}
	private AddMySongsController filterController;
	/**
	 * Toggles the bottom row of select, invert and clear buttons, and keeps the expand checkbox
	 * and the colors of the selected-count strip in step with it.
	 */
	public void updatePanelHeight() {
		
		LinearLayout buttonHeight = (LinearLayout) findViewById(R.id.ll_select_invert_clear);
		RelativeLayout rl_songsSelected = (RelativeLayout) findViewById(R.id.ll_songsSelected);
		CheckBox checklist = (CheckBox)findViewById(R.id.iv_expand);
		songsSelectedText = (TextView)findViewById(R.id.tv_songsSelected);
		if(buttonHeight.getVisibility() == View.GONE) {
			buttonHeight.setVisibility(View.VISIBLE);
			checklist.setChecked(true);
			// The highlight text color is only applied when the count label has text; collapsing
			// always resets the color.
			if(!songsSelectedText.getText().equals(""))
			songsSelectedText.setTextColor(getResources().getColor(R.color.add_my_song_bottom_buttons_tv_songsSelected_text_color));
			rl_songsSelected.setBackgroundColor(getResources().getColor(R.color.add_my_song_bottom_buttons_ll_songsSelected_background_color));
		} else{
			buttonHeight.setVisibility(View.GONE);
			songsSelectedText.setTextColor(getResources().getColor(R.color.add_my_song_bottom_buttons_tv_songsUnSelected_text_color));
			rl_songsSelected.setBackgroundColor(getResources().getColor(R.color.add_my_song_bottom_buttons_ll_songsUnSelected_background_color));
			checklist.setChecked(false);
		}
	}
	/**
	 * Shows the selected song, playlist and album counts.
	 */
	public void initSlidingPanel() {
		
		// R.string.filterSelection_text must take three integers in this order: songs, playlists,
		// albums. The controller keeps album ids under its playlist names and the reverse.
		int songCount = filterController.getSongCount();
		int playlistCount = filterController.getAlbumCount();
		int albumCount = filterController.getPlaylistCount();
		// Looked up again so this works even before updatePanelHeight has set the field.
		songsSelectedText = (TextView)findViewById(R.id.tv_songsSelected);
		songsSelectedText.setText(String.format(getString(R.string.filterSelection_text),songCount,playlistCount,albumCount));
	}
	
	/**
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		boolean ret = onBackPressedCollapse();
		if(ret != true) {
			
			if(mSearchMode == true) {
				
				mSearchMode = false;
				View back = findViewById(R.id.drawerMenuBarSearch);
				back.setVisibility(View.GONE);
				View normal = findViewById(R.id.drawerMenuBarNormal);
				normal.setVisibility(View.VISIBLE);
	        }
			else 
			{
				super.onBackPressed();
			}
		}

	}

	/**
	 * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// The extra is read before super.onCreate, so callingActivity is set before any later
		// lifecycle method compares it.
		Intent intent = getIntent();
		LayoutInflater inflater=null;
		callingActivity = intent.getStringExtra("Calling Activity");
		super.onCreate(savedInstanceState);
		
		inflater=(LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View vwielw = null;
		if(callingActivity.equalsIgnoreCase("Edit Playlist Activity"))
		{
			// rl_inner_nodes is looked up among the views already attached to the window, because
			// the new view is added to rootView only further down.
			vwielw = inflater.inflate(R.layout.add_my_songs, null);
			
			RelativeLayout rlInnerNodes = (RelativeLayout) findViewById(R.id.rl_inner_nodes);
			if(rlInnerNodes != null) 
				rlInnerNodes.setVisibility(View.GONE);

		}
		else
		{
			vwielw = inflater.inflate(R.layout.now_playing_addmysongs, null);
		}
		RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.rootView);
		rlayout.addView(vwielw);
		
		 // The inflated view fills the width. In now playing mode it sits below the menu bar
		 // because the spinner bar is hidden, and in every other mode it sits below the spinner
		 // bar.
		 RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
	             RelativeLayout.LayoutParams.MATCH_PARENT,
	             RelativeLayout.LayoutParams.WRAP_CONTENT);
		 if(callingActivity.equalsIgnoreCase("Edit Now playing Activity"))
		 {
			 	RelativeLayout rlSpinnerParent = (RelativeLayout) rlayout.findViewById(R.id.rl_spinnerParent);
			    if( rlSpinnerParent != null )
			    	rlSpinnerParent.setVisibility(View.GONE);
			    
			    params.addRule(RelativeLayout.BELOW, R.id.drawerMenuBar);
			 }
		 else
		 {
			 params.addRule(RelativeLayout.BELOW, R.id.rl_spinnerParent);
		 }
		 vwielw.setLayoutParams(params);
			
		songsPager = (ViewPager)findViewById(R.id.pagerAddSongs);
		pagerAdapter = new NowPlayingPagerAdapter(getSupportFragmentManager(),this);
		songsPager.setAdapter(pagerAdapter);
		
		TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.indicatorMy);
		indicator.setVisibility(View.VISIBLE);
		indicator.setViewPager(songsPager);
		
		// Hides the base screen's own pager so that only the add-songs pager is visible.
		ViewPager v=(ViewPager)findViewById(R.id.pager);
		v.setVisibility(View.GONE);
		
		// The adapter must exist before its controller can be taken, and the controller needs the
		// pager for later tab handling.
		filterController = pagerAdapter.getController();
		filterController.setViewPager(songsPager);
		if(callingActivity.equalsIgnoreCase("Edit Playlist Activity"))
		{
			String name = intent.getStringExtra("PLAYLIST_NAME_TO_EDIT");
			Spinner spinnerCategoryList = (Spinner) findViewById(R.id.sp_category);
			spinnerCategoryList.setVisibility(View.GONE);
			// Passing a root attaches the top bar to rl_spinnerParent in place of the hidden
			// spinner, which lets tv_playlist_name be found on the next line.
			inflater.inflate(R.layout.edit_my_playlist_top_bar,(ViewGroup) findViewById(R.id.rl_spinnerParent));
			TextView playlist_name = (TextView) findViewById(R.id.tv_playlist_name);
			playlist_name.setText(name);
		}

		
		LinearLayout select_all = (LinearLayout)findViewById(R.id.ll_select_all);
		select_all.setOnClickListener(filterController);
		
		LinearLayout invert_selection = (LinearLayout)findViewById(R.id.ll_invert_selection);
		invert_selection.setOnClickListener(filterController);
		
		LinearLayout clear_selection = (LinearLayout)findViewById(R.id.ll_clear_selection);
		clear_selection.setOnClickListener(filterController);
		
		CheckBox expand = (CheckBox)findViewById(R.id.iv_expand);
		expand.setOnClickListener(filterController);

		RelativeLayout show_hide = (RelativeLayout)findViewById(R.id.ll_songsSelected);
		show_hide.setOnClickListener(filterController);
		
		Button cancel = (Button)findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(filterController);
		
		Button done = (Button)findViewById(R.id.btn_done);
		done.setOnClickListener(filterController);
		
		hideMiniPlayer();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// The margin areas and the close button appear only in the now playing layout, so they are
		// bound here and null-checked.
		if(callingActivity.equalsIgnoreCase("Edit Now playing Activity"))
		{
			LinearLayout left_margin = (LinearLayout)findViewById(R.id.left_margin);
			LinearLayout right_margin = (LinearLayout)findViewById(R.id.right_margin);
			ImageButton close_btn = (ImageButton)findViewById(R.id.now_playing_btn_close);
			if(left_margin != null)
				left_margin.setOnClickListener(filterController);
			if(right_margin != null)
				right_margin.setOnClickListener(filterController);
			if(close_btn != null)
				close_btn.setOnClickListener(filterController);
		}

	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		
		if(callingActivity.equalsIgnoreCase("Edit Now playing Activity"))
		{
			// The mini player buttons are bound before the null check, so a missing controller
			// leaves them without listeners. setActivity then lets the controller call back into
			// this screen.
			mPlaybackController = MiniPlayerController.getInstance();
			clearDrawerSearchText();
			if (mPlaybackController != null) 
			{
				mPlaybackController.setActivity(this);
				updateNowPlayingData(mPlaybackController.getNowPlayingService());
			}
		}

	}

}
