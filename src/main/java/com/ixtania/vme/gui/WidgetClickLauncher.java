/*
 * Activity that logs and then finishes itself in onCreate, so starting it shows no screen of its
 * own.
 */
package com.ixtania.vme.gui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class WidgetClickLauncher extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("WidgetClickLauncher","I will finish myself");
		finish();
	}
}
