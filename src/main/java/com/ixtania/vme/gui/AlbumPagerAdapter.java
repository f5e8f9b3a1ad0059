package com.ixtania.vme.gui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ixtania.vme.R;
import com.viewpagerindicator.IconPagerAdapter;

/**
 * The Class AlbumPagerAdapter.
 */
public class AlbumPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter implements IconPagerAdapter
{

	/** The activity. */
	final VMEAlbumBaseActivity activity;

	/**
	 * Instantiates a new album pager adapter.
	 * 
	 * @param activity
	 *            the activity
	 * @param fm
	 *            the fm
	 */
	public AlbumPagerAdapter(VMEAlbumBaseActivity activity, FragmentManager fm)
	{
		// Four pages; index 0 to 3 must mean the same page in getItem, getIconResId, getPageTitle and getSelectedIconResId, and getCount() must
		// stay 4.
		super(fm);
		this.activity = activity;
	}

	/* Fragment shown on the given page. */
	@Override
	public Fragment getItem(int i)
	{
		// Each call builds a new fragment from the activity's current albumId and albumType. An
		// index outside 0 to 3 gives null.
		return i == 0 ? new VMEAlbumInfoFragment(activity.albumId, activity.albumType) : i == 1 ? new VMEAlbumDetailFragment(activity.albumId, activity.albumType)
				: i == 2 ? new VMEAlbumVideosFragment(activity.albumId, activity.albumType) : i == 3 ? new VMERelatedAlbumGridFragment(activity.albumId, activity.albumType) : null;
	}

	/* Number of pages. */
	@Override
	public int getCount()
	{
		return 4;
	}

	/* Normal tab icon for the given page. */
	@Override
	public int getIconResId(int index)
	{
		switch (index)
		{
			case 0:
				return R.drawable.icon_album_info_normal;
			case 1:
				return R.drawable.icon_song_normal;
			case 2:
				return R.drawable.icon_video_normal;
			case 3:
				return R.drawable.icon_album_normal;
		}
		// 0 is returned for an index outside 0 to 3.
		return 0;
	}

	/* Title of the given page. */
	@Override
	public CharSequence getPageTitle(int position)
	{
		switch (position)
		{
			case 0:
				return activity.getString(R.string.title_Album_info);
			case 1:
				return getSongsTitle();
			case 2:
				return activity.getString(R.string.title_Videos);
			case 3:
				return activity.getString(R.string.title_Related_album);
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
				return R.drawable.icon_song_pressed;
			case 2:
				return R.drawable.icon_video_pressed;
			case 3:
				return R.drawable.icon_album_pressed;
		}

		return 0;
	}

	/**
	 * Gets the songs title.
	 * 
	 * @return the songs title
	 */
	private String getSongsTitle()
	{
		return activity.getString(R.string.title_Songs);
	}

	/* Background of the selected tab. */
	@Override
	public int getSelectedBackgroundResId(int i)
	{
		// The same background is used for every page, whatever the index.
		return R.drawable.tab_pressed;
	}

	/* Background of an unselected tab. */
	@Override
	public int getBackgroundResId(int i)
	{
		return R.drawable.tab_normal;
	}
}
