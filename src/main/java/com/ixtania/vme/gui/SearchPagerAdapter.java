/*
 * Builds the four search result tabs. Each position looks up a code in ServerConfig.categoryNames,
 * and that code picks the fragment, the title and both icons, so tab order follows the array.
 * Fragments are given activity.searchText when they are created. A fragment that
 * FragmentPagerAdapter already holds is reused and keeps the text it was built with.
 */
package com.ixtania.vme.gui;

import android.support.v4.app.Fragment;

import com.ixtania.vme.R;
import com.ixtania.vme.data.ServerConfig;

public class SearchPagerAdapter extends android.support.v4.app.FragmentPagerAdapter implements com.viewpagerindicator.IconPagerAdapter {

	final VMESearchBaseActivity activity;

	public SearchPagerAdapter(VMESearchBaseActivity searchBaseActivity, android.support.v4.app.FragmentManager fm) {
		super(fm);
		this.activity = searchBaseActivity;
	}


	// fragment shown on the page
	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		// categoryNames needs at least four entries, because getCount is fixed at 4. "V" gives
		// videos, "AL" albums, "S" songs and "A" artists, and only the album fragment also
		// receives the activity. Any other code returns a null fragment.
		String catCode = ServerConfig.categoryNames[position];
		if (catCode.equals("V")) {
			fragment = new VMESearchVideosFragment(activity.searchText);
		} else 
			if (catCode.equals("AL")) {
			fragment = new VMESearchAlbumsFragment(activity.searchText,activity);
		} else 
			if (catCode.equals("S")) {
			fragment = new VMESearchSongsFragment(activity.searchText);
		} else 
			if (catCode.equals("A")) {
			fragment =  new VMESearchArtistFragment(activity.searchText);
		}
		return fragment;
		
	}

	// page count
	@Override
	public int getCount() {
		// A fixed count, independent of the length of categoryNames.
		return 4;
	}

	// normal tab background
	@Override
	public int getBackgroundResId(int position) {
		return R.drawable.tab_normal;
	}

	// pressed tab background
	@Override
	public int getSelectedBackgroundResId(int position) {
		return R.drawable.tab_pressed;
	}

	
	// page title
	@Override
	public CharSequence getPageTitle(int position) {

		// Uses the same code lookup as getItem; an unknown code gives a null title.
		String catCode = ServerConfig.categoryNames[position];
		if (catCode.equals("V")) {
			return activity.getString(R.string.title_Videos);
		} else if (catCode.equals("AL")) {
			return activity.getString(R.string.title_Album);
		} else if (catCode.equals("S")) {
			return activity.getString(R.string.title_Songs);
		} else if (catCode.equals("A")) {
			return activity.getString(R.string.title_Artist);
		}

		return null;
	}



	// selected tab icon
	@Override
	public int getSelectedIconResId(int position) {
		String catCode = ServerConfig.categoryNames[position];
		if (catCode.equals("V")) {
			return R.drawable.icon_video_pressed;
		} else if (catCode.equals("AL")) {
			return R.drawable.icon_album_pressed;
		} else if (catCode.equals("S")) {
			return R.drawable.icon_song_pressed;
		} else if (catCode.equals("A")) {
			return R.drawable.icon_artist_pressed;
		}

		// An unknown code returns 0 instead of a drawable id; getIconResId does the same.
		return 0;
	}

	// normal tab icon
	@Override
	public int getIconResId(int position) {
		String catCode = ServerConfig.categoryNames[position];
		if (catCode.equals("V")) {
			return R.drawable.icon_video_normal;
		} else if (catCode.equals("AL")) {
			return R.drawable.icon_album_normal;
		} else if (catCode.equals("S")) {
			return R.drawable.icon_song_normal;
		} else if (catCode.equals("A")) {
			return R.drawable.icon_artist_normal;
		}

		return 0;
	}
	
}
