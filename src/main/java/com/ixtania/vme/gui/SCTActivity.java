package com.ixtania.vme.gui;

import android.app.Activity;

import com.elveto.playanywhere.util.GlobalApplicationData;

/**
 * Base activity that tracks whether the application is in the foreground.
 */
public class SCTActivity extends Activity {

	@Override
	protected void onPause() {
		super.onPause();
		// Shared foreground flag: cleared on pause and set on resume, so it follows whichever
		// activity is showing.
		GlobalApplicationData.enabled = false;
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		GlobalApplicationData.enabled = true;
	}

}
