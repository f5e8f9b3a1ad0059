/*
 * Kills the app process on launch, calling finish() first and then System.exit(0), which stops the
 * process at once.
 */
package com.ixtania.vme.gui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Finishes itself and terminates the process.
 */
public class FinisherActivity extends Activity {

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("VM", "FinisherActivity.onCreate(): will call exit(0) now.");

			finish();
		System.exit(0);

	}



	
}
