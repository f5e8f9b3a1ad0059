/*
 * Forwards each message to Android logcat under the tag VM, using info for every level other than
 * debug or error.
 */
package com.ixtania.vme.log;

import android.util.Log;

public class LogcatLogger implements Logger {
	
	private String tag = "VM";
	
	@Override
	public void log(int level, String msg) {
		switch(level) {
		case Log.DEBUG:
			Log.d(tag, msg);
			break;
		case Log.ERROR:
			Log.e(tag, msg);
			break;
		case Log.INFO:
			Log.i(tag, msg);
			break;
		default:
			Log.i(tag, msg);
		}
	}
}
