package com.ixtania.vme.gui;

import android.support.v4.app.Fragment;

import com.ixtania.vme.R;

/**
 * My Account tabs: eight pages whose fragments are created on demand and cached in
 * activity.fragments.
 */
class MyAccountPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter implements com.viewpagerindicator.IconPagerAdapter {
	
	final VMEMyAccountBaseActivity activity;

	public MyAccountPagerAdapter(VMEMyAccountBaseActivity activity, android.support.v4.app.FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

	// fragment shown on the page, created on first use
	@Override
	public Fragment getItem(int position) {
		
		// activity.fragments must already hold one slot per page, null where no fragment exists
		// yet. Its size is the page count.
		Fragment fragment = (Fragment) activity.fragments.get(position);
		if (fragment == null) {
			switch (position) {
			case 0:
				{
					fragment = new VMEMySubscriptionFragment(activity.downloadContentId);
				}
				break;
			
			case 1:
				{
					fragment = new VMEMyStreamFragment();
				}
				break;
			
			case 2: {
				fragment = new VMEMySongsFragment();
				break;
			}
			case 3: {
				fragment = new VMEMyPlaylistFragment();
				break;
			}
	
			case 4:
			{
				fragment = new VMEMyAlbumGridFragment();
				break;
			}
	
			case 5:
			{
				fragment = new VMEMyBuddyFragment();
				break;
			}
	
			case 6:
			{
				fragment = new VMEMyVideosFragment();
				break;
			}

			case 7:
			{
				fragment = new VMEMyNotificationFragment();
				break;
			}
			}
		}

		// Writing back caches the new fragment so later calls reuse it. A position past 7 stores
		// and returns null.
		activity.fragments.set(position, fragment);
		return fragment;
	}

	// page count
	@Override
	public int getCount() {
		return activity.fragments.size();
	}

	// normal tab icon
	@Override
	public int getIconResId(int index) {
		return R.drawable.ic_my_normal;
	}

	// page title
	@Override
	public CharSequence getPageTitle(int position) {
		// Positions past 7 have no title and return null.
		String title = null;
		switch (position) {

		case 0:
			{
				title = activity.getString(R.string.title_subscription);
				break;
			}
		
		case 1:
			{
				title = activity.getString(R.string.title_streams);
				break;
			}

		case 2:
			{
				title = activity.getString(R.string.title_Songs);
				break;
			}
		case 3:
			{
				title = activity.getString(R.string.title_Playlist);
				break;
			}
		case 4:
			{
				title = activity.getString(R.string.title_Album);
				break;
			}
		case 5:
			{
				title = activity.getString(R.string.title_Buddy_List);
				break;
			}

		case 6:
			{
				title = activity.getString(R.string.title_Videos);
				break;
			}

		case 7:
			{
				title = activity.getString(R.string.title_Notifications);
				break;
			}
		}
		return title;
	}

	// selected tab icon
	@Override
	public int getSelectedIconResId(int position) {
		return R.drawable.ic_my_pressed;
	}

	// pressed tab background
	@Override
	public int getSelectedBackgroundResId(int position) {
		return R.drawable.tab_pressed;
	}

	// normal tab background
	@Override
	public int getBackgroundResId(int position) {
		return R.drawable.tab_normal;
	}

}
