/*
 * Static hub that prefixes each message with a level tag and passes it to every registered Logger.
 * A message is dropped when it is null, when its level is not above minLevel, or when no listener
 * is registered.
 */
package com.ixtania.vme.log;

import android.util.Log;

import java.util.Vector;

public abstract class LogHub {

	static int sequence = 0;

	private static int minLevel = 1;

	private static Vector<Logger> listeners = new Vector<Logger>();

	private static final String[] levelPrefixes = buildLevelPrefixes();

	/**
	 * The level must lie between 0 and 7 or the array lookup throws; index 0 is left null, so
	 * level 0 gets the fallback prefix " 0: ".
	 */
	public static String getLevelPrefix(int level) {
		String s = levelPrefixes[level];
		if (s == null) {
			s = " " + level + ": ";
		}
		return s;
	}

	public synchronized static void log(int level, String msg) {
		// With minLevel at 1, level 1 and below are dropped, while Log.VERBOSE (2) passes.
		if (msg == null || minLevel >= level) {
			return;
		}
		final int n = listeners.size();
		if (n < 1) {
			return;
		}

		final String m = getLevelPrefix(level) + msg;

		for (int i = 0; i < n; ++i) {
			listeners.elementAt(i).log(level, m);
		}
	}

	public static void addListener(Logger listener) {
		if (!listeners.contains(listener)) {
			listeners.addElement(listener);
		}
	}

	public static void logInfo(String tag, String logMsg) {
		log(Log.INFO, tag + ":" + logMsg);
	}

	private static String[] buildLevelPrefixes() {
		String[] r = new String[8];
		r[1] = " a: ";
		r[Log.VERBOSE] = " v: ";
		r[Log.DEBUG] = " d: ";
		r[Log.INFO] = " i: ";
		r[Log.WARN] = " w: ";
		r[Log.ERROR] = " e: ";
		r[7] = " f: ";
		return r;
	}

	public static void removeListener(Logger listener) {
		if (listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}
	public static void logError(String tag, String logMsg) {
		log(Log.ERROR, tag + ":" + logMsg);
	}

	public static void logDebug(String tag, String logMsg) {		
		log(Log.DEBUG, tag + ":" + logMsg);
	}

	public static void logVerbose(String tag, String logMsg) {
		log(Log.VERBOSE, tag + ":" + logMsg);
	}
}
