package com.ixtania.vme.gui;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixtania.vme.R;

/**
 * Hides both the list and the error message so only the loading overlay shows during a new search.
 */
class VMESearchSongsFragment$5 implements Runnable {
	final VMESearchSongsFragment fragment;

	VMESearchSongsFragment$5(VMESearchSongsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		View localView = this.fragment.getView();
		if (localView != null) {
			ListView localListView = (ListView) localView
					.findViewById(R.id.lv_songs_list);
			localListView.setVisibility(8);
			RelativeLayout localRelativeLayout = (RelativeLayout) localView
					.findViewById(R.id.rl_layout_search_error_msg);
			if (localRelativeLayout != null) {
				localRelativeLayout.setVisibility(8);
			}
			new RelativeLayout.LayoutParams(-2, -2).addRule(14);
			// showLoading posts again, so the overlay appears only after this runnable returns.
			this.fragment.showLoading();
		}
	}
}
