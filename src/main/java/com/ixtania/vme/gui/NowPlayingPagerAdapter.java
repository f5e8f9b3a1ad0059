/*
 * Supplies a three-tab pager of album, song and playlist fragments, with titles and normal and
 * pressed icons for a tab indicator. getItem builds each tab's fragment with this adapter as its
 * argument. instantiateItem records the fragment the pager actually uses at each position, and
 * updateTabData uses those records to forward a selection command to one tab. One
 * AddMySongsController, created with the adapter, is shared through getController.
 */
package com.ixtania.vme.gui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.ixtania.vme.R;
import com.ixtania.vme.gui.controller.AddMySongsController;

public class NowPlayingPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter implements
		com.viewpagerindicator.IconPagerAdapter {

	private Fragment albumFragment;

	private Fragment songsFragment;

	private Fragment playlistFragment;

	/** Context in which the adapter has been created. */
	Context context;

	/**
	 * Created once per adapter, so every caller of getController gets the same controller.
	 */
	private AddMySongsController controller;

	public NowPlayingPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
		this.context = context;
		controller = new AddMySongsController(context);
	}

	@Override
	public Fragment getItem(int position) {

		Fragment fragment;
		if(position == 0)
		{
			fragment = new VMENowPlayingMyAlbumFragment(this);
			albumFragment = fragment;
		}
		else if(position == 1)
		{
			fragment = new VMENowPlayingMySongsFragment(this);
			songsFragment = fragment;
		}
		else if(position == 2)
		{
			fragment = new VMENowPlayingMyPlaylistFragment(this);
			playlistFragment = fragment;
		}
		else
		{
			// Not reached through the pager while getCount returns 3; any other position gets an
			// empty Fragment.
			fragment = new Fragment();
		}
		return fragment;

	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object item = super.instantiateItem(container, position);
		// Restored fragments do not pass through getItem, so they are kept here as well.
		if(position == 0)
		{
			albumFragment = (Fragment) item;
		}
		else if(position == 1)
		{
			songsFragment = (Fragment) item;
		}
		else if(position == 2)
		{
			playlistFragment = (Fragment) item;
		}
		return item;
	}

	/**
	 * Forwards a selection command to one tab's fragment. That tab must already have been
	 * instantiated by the adapter, or its field is still null.
	 */
	public void updateTabData(int position, String letters) {
		switch (position) {
		case 0:
			// The album tab takes applySelectionCommand, while the song and playlist tabs take
			// updateSelection. Each receives the position and letters unchanged.
			VMENowPlayingMyAlbumFragment fragment = (VMENowPlayingMyAlbumFragment) albumFragment;
			fragment.applySelectionCommand(position, letters);
			break;

		case 1:
			VMENowPlayingMySongsFragment songsFieldFragment = (VMENowPlayingMySongsFragment) songsFragment;
			songsFieldFragment.updateSelection(position, letters);
			break;

		case 2:
			VMENowPlayingMyPlaylistFragment playlistFieldFragment = (VMENowPlayingMyPlaylistFragment) playlistFragment;
			playlistFieldFragment.updateSelection(position, letters);
			break;
		// Positions outside 0 to 2 are ignored.
		default:
			break;
		}

	}

	@Override
	public int getCount() {
		return 3;
	}

	@Override
	public int getIconResId(int position) {
	
		// Positions outside 0 to 2 return 0.
		int resource = 0;
		
		switch (position) {
		case 0:
			resource = R.drawable.icon_album_normal;
			break;
		case 1:
			resource = R.drawable.icon_song_normal;
			break;
		case 2:
			resource = R.drawable.icon_playlist_normal;
			break;

		default:
			break;
		}
		return resource;
	}
	

	public AddMySongsController getController() {
		return controller;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {

		// Positions outside 0 to 2 return null. A null context yields an empty title instead of an
		// exception.
		String title = null;

		switch (position) {
		case 0:
			title = context != null ? context.getString(R.string.title_now_playing_my_ablums) : "";
			break;
		case 1:
			title = context != null ? context.getString(R.string.title_now_playing_my_songs) : "";
			break;
		case 2:
			title = context != null ? context.getString(R.string.title_now_playing_my_playlist) : "";
			break;
		}

		return title;
	}

	@Override
	public int getSelectedIconResId(int position) {

		int resource = 0;

		switch (position) {
		
		case 0:
			resource = R.drawable.icon_album_pressed;
			break;
		case 1:
			resource = R.drawable.icon_song_pressed;
			break;
			
		case 2:
			resource = R.drawable.icon_playlist_pressed;
			break;

		default:
			break;
		}
		return resource;

	}

	@Override
	public int getSelectedBackgroundResId(int position) {
		
		int resource = 0;
		
		// Every tab shares the same pressed background, and getBackgroundResId likewise returns
		// tab_normal for every position.
		resource = R.drawable.tab_pressed;
		
		return resource;
	}

	@Override
	public int getBackgroundResId(int position) {
		int resource = 0;
		
		resource = R.drawable.tab_normal;
		
		return resource;
	}

}
