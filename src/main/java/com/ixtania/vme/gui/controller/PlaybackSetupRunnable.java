/*
 * Carries a profile checker and a VideoView to the UI thread, where checkProfile runs with the
 * controller as its listener; fetchNetworkParams posts it after measuring bandwidth on its own
 * thread.
 */
package com.ixtania.vme.gui.controller;

import android.widget.VideoView;

import com.app.video.VideoProfileChecker;

class PlaybackSetupRunnable implements Runnable {
	final VideoBaseController controller;
	private final VideoView videoView;
	private final VideoProfileChecker checker;
	PlaybackSetupRunnable(VideoBaseController controller, VideoProfileChecker profileChecker, VideoView videoView) {
		this.controller = controller;
		this.checker = profileChecker;
		this.videoView = videoView;
	}

	@Override
	public void run() {
		checker.checkProfile(videoView, controller);
	}
}
