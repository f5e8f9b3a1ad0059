/*
 * Timer-thread task that, unless the controller has been released, posts a ControlsHideRunnable so
 * pauseIfPlaying runs on the UI thread.
 */
package com.ixtania.vme.gui.controller;

import java.util.TimerTask;

class ControlsHideTask extends TimerTask {
	final VideoBaseController controller;

	ControlsHideTask(VideoBaseController trackingController) {
		this.controller = trackingController;
	}

	@Override
	public void run() {
		if (controller.activity == null) {
			return;
		}
		controller.activity.runOnUiThread(new ControlsHideRunnable(this));
	}
}
