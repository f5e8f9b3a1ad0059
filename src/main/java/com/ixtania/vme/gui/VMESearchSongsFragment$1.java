package com.ixtania.vme.gui;

import android.view.View;
import android.widget.LinearLayout;

import com.ixtania.vme.R;

/**
 * Shows the loading overlay on the UI thread and brings it above the list. 0 is View.VISIBLE. Does
 * nothing if the view or overlay no longer exists.
 */
class VMESearchSongsFragment$1 implements Runnable {
	final VMESearchSongsFragment fragment;

	VMESearchSongsFragment$1(VMESearchSongsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		View localView = this.fragment.getView();
		if (localView != null) {
			LinearLayout localLinearLayout = (LinearLayout) localView
					.findViewById(R.id.ll_loading);
			if (localLinearLayout != null) {
				localLinearLayout.bringToFront();
				localLinearLayout.setVisibility(0);
				localLinearLayout.invalidate();
			}
		}
	}
}
