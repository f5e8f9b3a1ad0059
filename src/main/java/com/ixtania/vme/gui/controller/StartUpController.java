/*
 * Moves VMEActivity on from start-up in response to hub events. The constructor subscribes the
 * controller to notifiers 19 and 6, and close() removes it from both. Event 71 and event 162 with
 * a true payload show the home screen, each gated by Core's start-up flags. Event 162 with any
 * other payload finishes the app, and events 301 and 302 open login with false and true.
 */
package com.ixtania.vme.gui.controller;

import android.view.View;
import android.widget.AdapterView;

import com.ixtania.vme.Core;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.gui.VMEActivity;
import com.ixtania.vme.log.LogHub;

public class StartUpController implements EventListener, AdapterView.OnItemClickListener {

	private VMEActivity activity;

	/**
	 * Start up UI controller
	 * 
	 * @param vmeActivity
	 */
	public StartUpController(VMEActivity vmeActivity) {
		super();
		this.activity = vmeActivity;
		registerListeners();
	}

	private void registerListeners() {
		EventHub.getInstance().getNotifier(19)
				.addListener(this, 500);
		EventHub.getInstance().getNotifier(6)
				.addListener(this, 100);
	}

	private void unregisterListeners() {
		EventHub.getInstance().getNotifier(19)
				.removeListener(this);
		EventHub.getInstance().getNotifier(6)
				.removeListener(this);
	}

	@Override
	public int onEvent(int type, Object object) {
		switch (type) {

		case 71:
			if (object != null) {
				// With the start-up flag false, home is shown at once; with it true, home is shown
				// only when start-up is complete.
				if (!Core.getInstance().isStartupFlag()
						|| Core.getInstance().isStartupComplete()) {
					// if start-up flag is true, show if and only if
					// start-up complete
					activity.hideProgressAndShowHome();
				}
			}
			break;
		case 162:
			LogHub.logInfo("StartUp",
					"VMEController.eventNotify() EVENT_AUTHENTICATION_COMPLETE");
			if (object != null) {
				// parseBoolean is true only for "true" in any letter case, so a payload such as
				// "yes" finishes the app; a null payload does nothing. Unlike event 71, home is
				// shown here only when the start-up flag is set.
				if (Boolean.parseBoolean(object.toString())) {
					//show home screen
					if (Core.getInstance().isStartupFlag()) {
						activity.hideProgressAndShowHome();
					}
				} else {
					//exit handling
					activity.finishApp();
				}
			}
			break;

		case 301:
			activity.openLogin(false);
			break;

		case 302:
			activity.openLogin(true);
			break;

		}
		return 2;
	}

	public void close() {
		unregisterListeners();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

}
