/*
 * Shows or hides the fragment's loading overlay on the UI thread, posted by
 * VMEMyPlaylistFragment.showLoading. It does nothing once the fragment has no view or the layout
 * lacks the overlay.
 */
package com.ixtania.vme.gui;

import android.view.View;
import android.widget.LinearLayout;

import com.ixtania.vme.R;

class MyPlaylistLoadingRunnable implements Runnable {

	final VMEMyPlaylistFragment fragment;
	private final boolean loading;

	MyPlaylistLoadingRunnable(VMEMyPlaylistFragment fragment, boolean show) {
		this.fragment = fragment;
		loading = show;
	}
	
	@Override
	public void run() {
		View v = fragment.getView();
		if (v != null) {
			LinearLayout ll = (LinearLayout)v.findViewById(R.id.ll_loading);
			if (ll != null) {
				if (loading) {
					// bringToFront lifts the overlay above its siblings so it covers the list
					// while it is visible.
					ll.bringToFront();
					ll.setVisibility(View.VISIBLE);
					ll.invalidate();
				} else {
					ll.setVisibility(View.GONE);
				}
			}
		}
	}
}
