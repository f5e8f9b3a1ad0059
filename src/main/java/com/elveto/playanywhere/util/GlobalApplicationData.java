/*
 * Application subclass that builds the app-wide singletons in onCreate and publishes them through
 * static fields and getters, so any class can reach them without a Context. Construction order
 * matters. The context is stored first and the settings database next. The cache manager, proxies
 * and scan manager all take that settings instance, and the registrar takes the scan manager.
 * Getters return null until onCreate has run, and a proxy that fails to start stays null. The
 * class also holds global flags, a network type read at start-up, logger listeners and a crash
 * hook.
 */
package com.elveto.playanywhere.util;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.elveto.playanywhere.cache.CacheManager;
import com.elveto.playanywhere.cache.DatabaseManager;
import com.elveto.playanywhere.logging.FileLogListener;
import com.elveto.playanywhere.logging.LogcatListener;
import com.elveto.playanywhere.logging.Logger;
import com.elveto.playanywhere.connection.CachedRequestHandler;
import com.elveto.playanywhere.connection.ProxyServer;
import com.elveto.playanywhere.media.scan.RegistrationSyncManager;
import com.elveto.playanywhere.media.scan.TrackRegistrar;
import com.elveto.playanywhere.music.MusicManager;

import java.io.File;
import java.io.IOException;
import java.lang.Thread.UncaughtExceptionHandler;

public class GlobalApplicationData extends Application {

	public static  String		sessionKey = null;

	private static DatabaseManager	settings;
	public static Context appContext;

	public static boolean debugEnabled = false;
	public static boolean flagE = false;
	public static boolean flagF = false;
	public static boolean flagG = false;
	public static boolean flagH = false;
	public static boolean flagI = false;

	public static boolean dataReady = false;

	/**
	 * Set from TelephonyManager in onCreate. BitrateManager compares it with 1 and 2 (GPRS and
	 * EDGE).
	 */
	public static int    networkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;

	private static MusicManager		musicManager;
	private static CacheManager			mediaLibrary;
	private static ProxyServer		playerService;
	private static CachedRequestHandler	downloadService;
	private static Handler		mainHandler;
	private static RegistrationSyncManager		mediaScanner;
	private static TrackRegistrar		scanResults;
	private static FileLogListener		fileLogger;
	private static LogcatListener		logCollector;

	public static boolean enabled= true;

	public static BitrateManager bitrateManager = null;
	public static String lastMessage = null;
	
	public static boolean paused = false;

	// Set when a server resync command (10004) arrives while offline.
	public static boolean syncPending = false;

	/**
	 * Needs appContext, which onCreate sets. It replaces the instance built in onCreate, and
	 * objects that already received the old one keep it.
	 */
	public static void initSettings() {
		settings = new DatabaseManager(appContext);
	}

	public static void initLoggers(String logFileName, boolean enableLog,boolean enableLc){

		// Each listener is created at most once while its field is non-null. If building the file
		// logger throws, the field stays null, so a later call can try again.
		if (fileLogger == null) {
			if(enableLog){
				try {
					File sdRoot = Environment.getExternalStorageDirectory();					
					// The file path is the external storage root plus the given name, for example
					// "app.log" becomes "<root>/app.log".
					String logDir = sdRoot.getAbsolutePath() + File.separator + logFileName;
					fileLogger = new FileLogListener("CM", logDir);
					if (fileLogger != null) {
						Logger.addListener(fileLogger);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		if (logCollector == null) {
			if(enableLc){
				logCollector = new LogcatListener();
				if (logCollector != null) {
					Logger.addListener(logCollector);
				}
			}
		}
	}

	public static DatabaseManager getSettings() {
		return settings;
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static MusicManager getMusicManager() {
		return musicManager;
	}

	public static ProxyServer getPlayerService() {
		return playerService;
	}

	public static CachedRequestHandler getDownloadService() {
		return downloadService;
	}	

	public static CacheManager getMediaLibrary() {
		return mediaLibrary;
	}

	public static RegistrationSyncManager getMediaScanner() {
		return mediaScanner;
	}


	public static TrackRegistrar getScanResults() {
		return scanResults;
	}

	public static Handler getMainHandler() {
		return mainHandler;
	}

	public static boolean isMobileNetwork2() {

		ConnectivityManager cm =
				(ConnectivityManager) getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);

		// Looks only at the mobile network's state, not at which network is active, and logs the
		// outcome.
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (info!=null && info.isConnected()) {
			Logger.info( "isMobileNetwork()", "On mobile network");
			return true;
		}
		else{
			Logger.info( "isMobileNetwork()", "Not on mobile network");
			return false;
		}

	}
	
	public static boolean isWifiNetwork(){
		ConnectivityManager cm =
				(ConnectivityManager) getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// True when Wi-Fi is connected, whether or not another network is also up.
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (info!=null && info.isConnected()) {
			return true;
		}
		else{
			return false;
		}
	}


	/**
	 * The listener fields are not cleared, so a later initLoggers call still sees them non-null
	 * and does not register them again.
	 */
	public static void closeLoggers() {
		if (fileLogger != null) {
			Logger.removeListener(fileLogger);
		}
		if (logCollector != null) {
			Logger.removeListener(logCollector);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// A no-argument Handler binds to the looper of the thread running onCreate, which is the
		// main thread, so work posted to it runs on the UI thread.
		mainHandler = new Handler();
		// Application Context is needed for
		// context sensitive methods like Android UI libraries,
		// like getting references to System Level Services for UI,
		// inflate UI layouts from xml, start activity
		appContext = getApplicationContext();

		// appContext must already be set here, because every service below is built from it, and
		// settings must exist before the cache manager and proxies that take it.
		settings    = new DatabaseManager(appContext);
		musicManager     = new MusicManager(appContext);
		mediaLibrary     = new CacheManager(appContext, settings);
		// Local HTTP proxies on 127.0.0.1: playerService relays streams (caching them on the
		// way), downloadService serves the cached track files.
		try {
			// If this constructor throws, downloadService is never built and stays null.
			playerService = new ProxyServer(mediaLibrary, settings);
			// Each proxy runs on its own named thread. If the second constructor throws, the first
			// proxy keeps running.
			new Thread(playerService, "ProxyServer").start();
			downloadService = new CachedRequestHandler(mediaLibrary, settings);
			new Thread(downloadService, "CachedRequestHandler").start();
		} catch (IOException e) {
			Logger.error("GlobalApplicationData", "Local proxy not started: " + e);
		}
		mediaScanner     = new RegistrationSyncManager(appContext, settings);
		// 100 tracks per registration batch, MediaScanManager's default
		scanResults      = new TrackRegistrar(appContext, mediaScanner, 100);
		// Get the current device network data
		TelephonyManager telephonyManager = (TelephonyManager) this.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
		// getSystemService can return null for the telephony service, in which case networkType
		// stays NETWORK_TYPE_UNKNOWN.
		if (telephonyManager != null) {
			networkType = telephonyManager.getNetworkType();

			Logger.info( "Network", "GlobalApplicationData.onCreate() Network Type = "+ networkType );

		}
		// The previous handler is captured before it is replaced so the new one can pass crashes
		// on to it.
		final UncaughtExceptionHandler defaultUEH = Thread.getDefaultUncaughtExceptionHandler();

		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler() {

			@Override
			public void uncaughtException(Thread thread, Throwable ex)
			{
				Logger.debug( "UEH", "uncaughtException" );
				ex.printStackTrace();
				// Delegating keeps the platform's normal crash handling, such as ending the
				// process, after the local logging.
				defaultUEH.uncaughtException(thread, ex);
			}

		});

	}
}
