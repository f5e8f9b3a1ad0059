package com.ixtania.vme.gui;

import android.view.View;
import android.widget.LinearLayout;

import com.ixtania.vme.R;

/**
 * Hides the loading overlay; 8 is View.GONE. Skipped when the view or overlay no longer exists.
 */
class VMESearchSongsFragment$2 implements Runnable {
	final VMESearchSongsFragment fragment;

	VMESearchSongsFragment$2(VMESearchSongsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		View localView = this.fragment.getView();
		if (localView != null) {
			LinearLayout localLinearLayout = (LinearLayout) localView
					.findViewById(R.id.ll_loading);
			if (localLinearLayout != null)
				localLinearLayout.setVisibility(8);
		}
	}
}
