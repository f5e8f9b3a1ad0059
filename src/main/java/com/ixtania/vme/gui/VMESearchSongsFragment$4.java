package com.ixtania.vme.gui;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixtania.vme.R;
import com.ixtania.vme.log.LogHub;

/**
 * Replaces the song list with the error message when a search returns nothing.
 */
class VMESearchSongsFragment$4 implements Runnable {
	final VMESearchSongsFragment fragment;

	VMESearchSongsFragment$4(VMESearchSongsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		LogHub.logInfo("Search",
				"VMESearchSongsFragment.showResultsNotAvailableView() started");
		View localView = this.fragment.getView();
		if (localView != null) {
			ListView localListView = (ListView) localView
					.findViewById(R.id.lv_songs_list);
			localListView.setVisibility(8);
			// hideLoading posts another runnable, so the overlay disappears on a later pass of the
			// UI thread, not during this run.
			this.fragment.hideLoading();
			RelativeLayout localRelativeLayout = (RelativeLayout) localView
					.findViewById(R.id.rl_layout_search_error_msg);
			if (localRelativeLayout != null) {
				localRelativeLayout.setVisibility(0);
			}
			new RelativeLayout.LayoutParams(-2, -2).addRule(13);
		}
	}
}
