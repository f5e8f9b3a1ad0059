/*
 * Runs on the UI thread for a hide task and calls its controller's pauseIfPlaying.
 */
package com.ixtania.vme.gui.controller;

class ControlsHideRunnable implements Runnable {
	final ControlsHideTask task;

	ControlsHideRunnable(ControlsHideTask hideTask) {
		this.task = hideTask;
	}

	@Override
	public void run() {
		this.task.controller.pauseIfPlaying();
	}
}
