package com.ixtania.vme.gui.controller;

/**
 * Posted to the UI thread once songs have arrived. It enables the buttons only if the dialog is
 * still open.
 */
class PlaylistLongPressController$1 implements Runnable {

	PlaylistLongPressController$1(final PlaylistLongPressController controller) {
		this.controller = controller;
	}
	
	final PlaylistLongPressController controller;
	
	@Override
	public void run() {
		if(controller.dialog != null) controller.dialog.setButtonsEnabled(true);
	}
}
