/*
 * A two-page pager for one video: page 0 is the info fragment and page 1 the related-video grid.
 * Both are built from activity.position and activity.type, and the titles match. Any other
 * position gives a null fragment and a null title.
 */
package com.ixtania.vme.gui;

import android.support.v4.app.Fragment;

import com.ixtania.vme.R;

public class VideoPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

	final VMEVideoBaseActivity activity;

	public VideoPagerAdapter(VMEVideoBaseActivity activity, android.support.v4.app.FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

	// fragment shown on the page
	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		if (position == 0) {
			fragment = new VMEVideoInfoFragment(activity.position,activity.type);
		} else if (position == 1) {
			fragment = new VMEVideoGridFragment(activity.position,activity.type);
		}
		return fragment;
	}

	// page count
	@Override
	public int getCount() {
		return 2;
	}

	// page title
	@Override
	public CharSequence getPageTitle(int position) {
		String title = null;
		switch (position) {
		case 0:
			title = activity.getString(R.string.title_Video_info);
			break;
		case 1:
			title = activity.getString(R.string.title_Related_video);
			break;
		}
		return title;
	}


}
