package com.ixtania.vme;

/**
 * Build-wide debug switches. All start off; Core turns the file and logcat loggers on for a
 * debuggable build.
 */
public class AppConfig
{
	/** Debug code paths (stack traces, extra output). */
	public static final boolean DEBUG = false;
	public static boolean debug = DEBUG;
	public static boolean debugEnabled = DEBUG;
	public static boolean debugMode = DEBUG;

	/** DebugLog messages go to LogHub only when set. */
	public static boolean debugLogging = DEBUG;

	/** Set by Core from DeviceInfo.isDebugBuild(). */
	public static boolean fileLogEnabled = false;
	public static boolean logcatEnabled = false;
}
