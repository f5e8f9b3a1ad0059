package com.ixtania.vme.gui;

import com.elveto.playanywhere.util.GlobalApplicationData;

/**
 * Clears what the session leaves behind when the app exits (VMEBaseClass.exitApp2,
 * VMEHelpScreen.exitApp), after playback is stopped and the models are cleared.
 */
public class SessionCleaner {

	private static SessionCleaner instance = null;

	public static SessionCleaner getInstance() {
		if (instance == null) {
			instance = new SessionCleaner();
		}
		return instance;
	}

	/**
	 * Deletes the files this session cached in the app's cache directory.
	 */
	public void clear() {
		GlobalApplicationData.getSettings().clearCache(GlobalApplicationData.getAppContext());
	}
}
