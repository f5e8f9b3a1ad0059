package com.ixtania.vme.gui;

import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.ixtania.vme.R;
import com.ixtania.vme.log.LogHub;

/**
 * Replaces the video grid with the error message when a search returns nothing.
 */
class VMESearchVideosFragment$5 implements Runnable {
	final VMESearchVideosFragment fragment;

	VMESearchVideosFragment$5(VMESearchVideosFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		LogHub.logInfo("SEARCH", "showResultsNotAvailableView started");
		View localView = this.fragment.getView();
		if (localView != null) {
			// The grid is looked up again when setupGrid returned early or onDestroy cleared it.
			if (this.fragment.gridView == null)
				this.fragment.gridView = ((GridView) localView
						.findViewById(R.id.gv_album_list));
			this.fragment.gridView.setVisibility(8);
			// hideLoading posts another runnable, so the overlay goes away after this run.
			this.fragment.hideLoading();
			RelativeLayout localRelativeLayout = (RelativeLayout) localView
					.findViewById(R.id.rl_layout_video_error_msg);
			if (localRelativeLayout != null) {
				localRelativeLayout.setVisibility(0);
			}
			new RelativeLayout.LayoutParams(-2, -2).addRule(13);
		}
	}
}
