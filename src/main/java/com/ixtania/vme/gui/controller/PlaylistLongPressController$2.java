package com.ixtania.vme.gui.controller;

import com.ixtania.vme.R;
import com.ixtania.vme.gui.utils.ToastHelper;

/**
 * Runs on the UI thread when the delete result is -1, showing the failure toast.
 */
class PlaylistLongPressController$2 implements Runnable {

	PlaylistLongPressController$2(final PlaylistLongPressController controller) {
		this.controller = controller;
	}
	
	final PlaylistLongPressController controller;
	
	@Override
	public void run() {
		ToastHelper.showToastResource(R.string.lbl_playlist_deletion_unsuccessful);
	}
}
