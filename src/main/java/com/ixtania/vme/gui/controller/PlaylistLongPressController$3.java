package com.ixtania.vme.gui.controller;

import com.ixtania.vme.R;
import com.ixtania.vme.gui.utils.ToastHelper;

/**
 * Runs on the UI thread when the delete result is 0, showing the success toast.
 */
class PlaylistLongPressController$3 implements Runnable {

	PlaylistLongPressController$3(final PlaylistLongPressController controller) {
		this.controller = controller;
	}
	
	final PlaylistLongPressController controller;
	
	@Override
	public void run() {
		ToastHelper.showToastResource(R.string.lbl_playlist_deletion_successful);
	}
}
