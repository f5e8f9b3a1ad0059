package com.ixtania.vme.gui;

import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.ixtania.vme.R;

/**
 * Shows the video grid and hides the error message and loading overlay.
 */
class VMESearchVideosFragment$4 implements Runnable {
	final VMESearchVideosFragment fragment;

	VMESearchVideosFragment$4(VMESearchVideosFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		View localView = this.fragment.getView();
		if (localView != null) {
			RelativeLayout localRelativeLayout = (RelativeLayout) localView
					.findViewById(R.id.rl_layout_video_error_msg);
			// hideLoading posts again, so the overlay goes away after this run ends.
			this.fragment.hideLoading();
			// The grid is looked up again when setupGrid returned before binding it or onDestroy
			// cleared it.
			if (this.fragment.gridView == null)
				this.fragment.gridView = ((GridView) localView
						.findViewById(R.id.gv_album_list));
			localRelativeLayout.setVisibility(8);
			this.fragment.gridView.setVisibility(0);
		}
	}
}
