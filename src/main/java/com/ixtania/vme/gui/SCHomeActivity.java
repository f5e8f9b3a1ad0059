/*
 * Home screen that pages through tabbed fragments with a ViewPager and a TabPageIndicator. On each
 * resume it reopens the tab stored in shared preferences. Back first collapses anything open, then
 * leaves search mode, and only then closes the screen with RESULT_OK.
 */
package com.ixtania.vme.gui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixtania.vme.R;
import com.ixtania.vme.data.ServerConfig;
import com.viewpagerindicator.TabPageIndicator;

import java.util.Vector;

public class SCHomeActivity extends VMEBaseClass {

	HomePagerAdapter2 pagerAdapter;
	ViewPager pager;
	Vector<Fragment> fragments;

	@Override
	public void onItemAction(int action,int itemId) {
		// The screen is finished before the base class handles the item action, so the home screen
		// does not stay on the back stack behind whatever that action opens.
		finish();
		super.onItemAction(action,itemId);
	}

	@Override
	public void onBackPressed() {
		// Back steps through states in order: a collapse handled by onBackPressedCollapse consumes
		// the press, then search mode is exited, and only then does the activity close.
		if (!onBackPressedCollapse()) {
			if (mSearchMode) {
				mSearchMode = false;
				findViewById(R.id.drawerMenuBarSearch).setVisibility(View.GONE);
				findViewById(R.id.drawerMenuBarNormal).setVisibility(
						View.VISIBLE);
			} else {
				setResult(RESULT_OK);
				super.onBackPressed();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The initial capacity is 4, but the loop adds five null slots. The Vector grows to hold
		// them.
		fragments = new Vector<Fragment>(4);
		for (int i = 0; i < 5; i++) {
			fragments.add(i, null);
		}
	
		pagerAdapter = new HomePagerAdapter2(this, this.getSupportFragmentManager());
		pager = (ViewPager) findViewById(R.id.pager);
		TabPageIndicator titleIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		titleIndicator.setVisibility(View.VISIBLE);
		pager.setAdapter(pagerAdapter);
		
		titleIndicator.setViewPager(pager);
		// Keeps up to four pages on each side of the current one alive, so switching tabs does not
		// recreate their fragments.
		pager.setOffscreenPageLimit(4);
	}

	@Override
	protected void onResume() {
		super.onResume();
	
		SharedPreferences settings = getSharedPreferences(
				ServerConfig.defaultTabPrefsName, MODE_PRIVATE);
		// When nothing is stored, the default position 1 opens the second tab, not the first.
		int lastPosition = settings.getInt(
				ServerConfig.defaultTabPositionKey, 1);
		pager.setCurrentItem(lastPosition);
	
	}
}
