package com.ixtania.vme.gui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ixtania.vme.R;
import com.viewpagerindicator.IconPagerAdapter;

/**
 * The Class ArtistPagerAdapter.
 */
public class ArtistPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter implements IconPagerAdapter

{

	/** The activity. */
	final VMEArtistBaseActivity activity;

	/**
	 * Instantiates a new artist pager adapter.
	 * 
	 * @param activity
	 *            the activity
	 * @param fm
	 *            the fm
	 */
	public ArtistPagerAdapter(VMEArtistBaseActivity activity, FragmentManager fm)
	{
		// Three pages: info, albums and songs. getCount() must stay 3 to match getItem, getPageTitle and getSelectedIconResId.
		super(fm);
		this.activity = activity;
	}

	/* Fragment shown on the given page. */
	@Override
	public Fragment getItem(int i)
	{
		// Each call builds a new fragment from the activity's current artistType and
		// artistPosition. An index outside 0 to 2 gives null.
		return i == 0 ? new VMEArtistsInfoFragment(activity.artistType, activity.artistPosition) : i == 1 ? new VMEArtistsAlbumsFragment(activity.artistType,
				activity.artistPosition) : i == 2 ? new VMEArtistsSongsFragment(activity.artistType, activity.artistPosition) : null;
	}

	/* Number of pages. */
	@Override
	public int getCount()
	{
		return 3;
	}

	/* Normal tab icon for the given page; none is used here. */
	@Override
	public int getIconResId(int index)
	{

		return 0;
	}

	/* Title of the given page. */
	@Override
	public CharSequence getPageTitle(int position)
	{
		switch (position)
		{
			case 0:
				return activity.getString(R.string.title_Video_info);
			case 1:
				return activity.getString(R.string.title_Album);
			case 2:
				return activity.getString(R.string.title_Songs);
		}
		return null;
	}

	/* Pressed tab icon for the given page. */
	@Override
	public int getSelectedIconResId(int index)
	{
		switch (index)
		{
			case 0:
				return R.drawable.icon_album_info_pressed;
			case 1:
				return R.drawable.icon_album_pressed;
			case 2:
				return R.drawable.icon_song_pressed;

		}

		// 0 is returned for an index outside 0 to 2.
		return 0;
	}

	/* Background of the selected tab. */
	@Override
	public int getSelectedBackgroundResId(int i)
	{
		return R.drawable.tab_pressed;
	}

	/* Background of an unselected tab. */
	@Override
	public int getBackgroundResId(int i)
	{
		return R.drawable.tab_normal;
	}
}
