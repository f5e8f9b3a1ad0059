package com.ixtania.vme.gui;

import android.support.v4.app.Fragment;

import com.ixtania.vme.R;

/**
 * Class to setup the swipe functionality in Home tabs 
 */
public class HomePagerAdapter2 extends android.support.v4.app.FragmentStatePagerAdapter implements com.viewpagerindicator.IconPagerAdapter{
	/**
	 * The activity whose fragments list caches one fragment per tab.
	 */
	final SCHomeActivity homeActivity;
	public HomePagerAdapter2(SCHomeActivity scActivity, android.support.v4.app.FragmentManager fm) {
		super(fm);
		homeActivity=scActivity;
	}
 
	/**
	 * Method to return the Fragment for the selected tab, creating it on
	 * first use
	 * 
	 * @param position
	 * 				Position of the selected item
	 */
	@Override
	public Fragment getItem(int position) {

		Fragment f;
		
		// Each tab's fragment is created once and stored back, so later calls return the same
		// instance. The list needs a slot for each position, since set replaces rather than adds.
		// Positions above 3 store and return null.
		f = ((Fragment) homeActivity.fragments.get(position));
		if (f == null) {
			if (position == 0) {
				f = new VMEPlaylistFragment();
			} else if (position == 1) {
				f = new VMEAlbumGridFragment(-1, 11);
			} else if (position == 2) {
				f = new VMEHomeVideosFragment();
			} 
			else if (position == 3) {
				f = new VMEHomeSongsFragment();
			} 
		}
		homeActivity.fragments.set(position, f);
		return f;
	}
	
 
	/**
	 * Method to return the number of Fragments in Homescreen.
	 * 
	 * @return Number of Fragments
	 */
	@Override
	public int getCount() {
		return 4;
	}
	
	/**
	 * Returns the normal tab icon for the given position
	 */
	@Override
	public int getIconResId(int index) {		
		// Positions beyond 3 return 0.
		int resId=0;
		switch (index) {
		case 0:			
			resId=R.drawable.icon_playlist_normal;
			break;
		case 1:			
			resId=R.drawable.icon_album_normal;
			break;
		case 2:			
			resId=R.drawable.icon_video_normal;
			break;
		case 3:
			resId=R.drawable.icon_song_normal;
			break;

		default:
			break;
		}
		return resId;
	}
	
	/**
	 * Returns the tab title for the given position
	 */
	@Override
	 public CharSequence getPageTitle(int position){
		
		 // Returns null for positions outside 0 to 3.
		 CharSequence cs=null;
		 switch (position) {
		case 0:
			cs = homeActivity.getString(R.string.title_Playlist);
			break;
		case 1:
			cs = homeActivity.getString(R.string.title_Album);
			break;
		case 2:
			cs = homeActivity.getString(R.string.title_Videos);
			break;
		case 3:
			cs = homeActivity.getString(R.string.title_Songs);
			break;
		}
		return cs;
	}
	
	/**
	 * Returns the selected tab icon for the given position
	 */
	@Override
	public int getSelectedIconResId(int postion) {
		// As with the normal icons, positions beyond 3 return 0.
		int resId=0;
		switch (postion) {
		case 0:			
			resId=R.drawable.icon_playlist_pressed;
			break;
		case 1:			
			resId=R.drawable.icon_album_pressed;
			break;
		case 2:			
			resId=R.drawable.icon_video_pressed;
			break;
		case 3:
			resId=R.drawable.icon_song_pressed;
			break;

		default:
			break;
		}
		return resId;
	}
	
	/**
	 * Returns the selected tab background
	 */
	@Override
	public int getSelectedBackgroundResId(int postion) {
		return R.drawable.tab_pressed;
	}
	
	/**
	 * Returns the normal tab background
	 */
	@Override
	public int getBackgroundResId(int postion) {
		return R.drawable.tab_normal;
	}

}
