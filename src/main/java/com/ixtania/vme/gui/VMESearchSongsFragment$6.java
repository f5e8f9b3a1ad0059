package com.ixtania.vme.gui;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixtania.vme.R;

/**
 * Shows the song list and hides the error message and loading overlay.
 */
class VMESearchSongsFragment$6 implements Runnable {
	final VMESearchSongsFragment fragment;

	VMESearchSongsFragment$6(VMESearchSongsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		View localView = this.fragment.getView();
		if (localView != null) {
			RelativeLayout localRelativeLayout = (RelativeLayout) localView
					.findViewById(R.id.rl_layout_search_error_msg);
			localRelativeLayout.setVisibility(8);
			// The overlay hide is posted and takes effect after this run ends.
			this.fragment.hideLoading();
			ListView localListView = (ListView) localView
					.findViewById(R.id.lv_songs_list);
			localListView.setVisibility(0);
		}
	}
}
