/*
 * Supplies the home pager with the fragments held in activity.fragments, and gives the tab
 * indicator an icon, title and background for each position. The page count follows that list.
 * Icons cover positions 0 to 4. Titles cover five positions when activity.hasSubCategories is true
 * and four otherwise.
 */
package com.ixtania.vme.gui;

import android.support.v4.app.Fragment;

import com.ixtania.vme.R;

class HomePagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter implements com.viewpagerindicator.IconPagerAdapter {
	
	final VMEHomeBaseActivity activity;
	
	public HomePagerAdapter(VMEHomeBaseActivity baseActivity,android.support.v4.app.FragmentManager fm) {
		super(fm);
		this.activity = baseActivity;
	}

	// fragment shown on the page
	@Override
	public Fragment getItem(int position) {
		// Each element of activity.fragments must be a Fragment, because it is cast here.
		return (Fragment) activity.fragments.get(position);
	}

	// page count
	@Override
	public int getCount() {
		return activity.fragments.size();
	}

	// normal tab icon
	@Override
	public int getIconResId(int index) {
		// Positions 0 to 4 map to the playlist, album, video, song and artist icons; any other
		// index keeps the default star drawable.
		int iconId = R.drawable.add_buddy_single_star;
		switch (index) {
		case 0:
			iconId = R.drawable.icon_playlist_normal;
			break;
		case 1:
			iconId = R.drawable.icon_album_normal;
			break;
		case 2:
			iconId = R.drawable.icon_video_normal;
			break;
		case 3:
			iconId = R.drawable.icon_song_normal;
			break;
		case 4:
			iconId = R.drawable.icon_artist_normal;
			break;
		}
		return iconId;
	}

	// page title
	@Override
	public CharSequence getPageTitle(int position) {
		// With subcategories, position 4 gets the artist title. Without them, position 4 falls
		// through to null, and any position past 4 gives null in both cases.
		if(activity.hasSubCategories){
		switch (position) {
		case 0:
			return activity.getString(R.string.title_Playlist);
		case 1:
			return activity.getString(R.string.title_Album);
		case 2:
			return activity.getString(R.string.title_Videos);
		case 3:
			return activity.getString(R.string.title_Songs);
		case 4:
			return activity.getString(R.string.title_Artist);
		}
			
		}else{
		switch (position) {
		case 0:
			return activity.getString(R.string.title_Playlist);
		case 1:
			return activity.getString(R.string.title_Album);
		case 2:
			return activity.getString(R.string.title_Videos);
		case 3:
			return activity.getString(R.string.title_Songs);
		}
		}
		return null;
	}

	// selected tab icon
	@Override
	public int getSelectedIconResId(int index) {
		// Uses the same position mapping as getIconResId, but with the pressed drawables and the
		// same star fallback.
		int iconId = R.drawable.add_buddy_single_star;
		switch (index) {
		case 0:
			iconId = R.drawable.icon_playlist_pressed;
			break;
		case 1:
			iconId = R.drawable.icon_album_pressed;
			break;
		case 2:
			iconId = R.drawable.icon_video_pressed;
			break;
		case 3:
			iconId = R.drawable.icon_song_pressed;
			break;
		case 4:
			iconId = R.drawable.icon_artist_pressed;
			break;
		}
		return iconId;
	}

	// pressed tab background
	@Override
	public int getSelectedBackgroundResId(int index) {
		// Every tab shares one pressed background and one normal background, whatever its
		// position.
		return R.drawable.tab_pressed;
	}

	// normal tab background
	@Override
	public int getBackgroundResId(int index) {
		return R.drawable.tab_normal;
	}

	

}
