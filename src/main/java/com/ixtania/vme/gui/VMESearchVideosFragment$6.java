package com.ixtania.vme.gui;

import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.ixtania.vme.R;

/**
 * Hides both the grid and the error message so only the loading overlay shows during a new search.
 */
class VMESearchVideosFragment$6 implements Runnable {
	final VMESearchVideosFragment fragment;

	VMESearchVideosFragment$6(VMESearchVideosFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		View localView = this.fragment.getView();
		if (localView != null) {
			// The grid is looked up again when setupGrid returned early or onDestroy cleared it.
			if (this.fragment.gridView == null)
				this.fragment.gridView = ((GridView) localView
						.findViewById(R.id.gv_album_list));
			this.fragment.gridView.setVisibility(8);
			RelativeLayout localRelativeLayout = (RelativeLayout) localView
					.findViewById(R.id.rl_layout_video_error_msg);
			if (localRelativeLayout != null) {
				localRelativeLayout.setVisibility(8);
			}
			new RelativeLayout.LayoutParams(-2, -2).addRule(14);
			// showLoading posts again, so the overlay appears only after this runnable returns.
			this.fragment.showLoading();
		}
	}
}
