/*
 * Static helpers: a session id read from the stored settings, per-code timestamps kept in a static
 * map, and checks for whether this app's process is in the foreground and whether a network is
 * connected.
 */
package com.elveto.playanywhere.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AppUtils {

	/**
	 * Maps a message code to the last time it was recorded, in epoch milliseconds; a repeated code
	 * overwrites its earlier entry.
	 */
	private static HashMap<Integer, Long> messageCodes = new HashMap<Integer, Long>();

	private static boolean initializePortIn1550Range = true;

	public static String getSessionId()
	{
		// Needs GlobalApplicationData.onCreate to have set the settings first, otherwise this
		// dereferences null.
		return GlobalApplicationData.getSettings().getServerTime();
	}


	public static String recordTimestamp(int messageCode) {

		// Stores the current time and then formats that stored value with Date.toString.
		AppUtils.messageCodes.put(messageCode, (new Date()).getTime());
		return new Date(AppUtils.messageCodes.get(messageCode)).toString();
	}

	public static boolean isAppInForeground(Context context) {
		String packageName = context.getPackageName();
		ActivityManager activityManager =
				(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses =
				activityManager.getRunningAppProcesses();
		// Only the first process whose name matches the package name, ignoring case, is checked;
		// no match returns false.
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equalsIgnoreCase(packageName)) {
				return (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
			}
		}
		return false;
	}

	public static boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager)
				GlobalApplicationData.getAppContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// All three conditions must hold, so having no active network at all gives false.
		return (networkInfo != null) &&
				networkInfo.isConnected() &&
				networkInfo.isAvailable();
	}

}
