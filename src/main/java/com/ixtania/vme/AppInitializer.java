package com.ixtania.vme;

import android.app.Activity;
import android.content.Context;

import com.elveto.playanywhere.util.GlobalApplicationData;

/**
 * Makes sure the shared settings exist before the start-up checks run (VMEActivity.createUi).
 */
public class AppInitializer
{
	private static AppInitializer instance;

	public static synchronized AppInitializer getInstance()
	{
		if (instance == null)
		{
			instance = new AppInitializer();
		}
		return instance;
	}

	public void initialize(Context context)
	{
		if (GlobalApplicationData.getSettings() == null)
		{
			GlobalApplicationData.initSettings();
		}
	}

	/** Runs on a worker thread beside the device checks; Core.init loads the app data, so nothing else is needed here. */
	public void preload(Activity activity)
	{
	}
}
