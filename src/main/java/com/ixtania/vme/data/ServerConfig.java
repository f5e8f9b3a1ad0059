package com.ixtania.vme.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.elveto.playanywhere.util.GlobalApplicationData;

/**
 * A static class that contains the base url of the server to which the all
 * requests are sent.
 * 
 */
public class ServerConfig {
	/**
	 * Flag to determine if the application is running in test mode.
	 */
	public static boolean isTest = true;

	public static boolean isProduction = !isTest;

	/**
	 * Debug flag, set through setDebugEnabled().
	 */
	public static boolean debugEnabled = false;

	/**
	 * The last update time.
	 */
	public static long lastUpdateTime = -1L;

	/**
	 * Access key kept for later requests.
	 */
	private static String accessKey;

	private static String clientId;

	/**
	 * Flag to enable/disable offline mode.
	 */
	public static boolean offline = false;

	/**
	 * Set from R.string.appUpdate: when true, VMEActivity checks for an app update before home.
	 */
	public static boolean isSubscribed = false;
	
	public static final String[] supportEmails = new String[] {
		"support@musicapp.example",
		"help@musicapp.example"
	};
	
	public static String partnerId = "";

	/**
	 * The base url of the remote server with which the VME is communicating.
	 */
	public static String serverUrl = "";
	/**
	 * Shared preferences key under which the server url is stored.
	 */
	public static String serverUrlKey="url";
	/**
	 * String constant denoting the initial base url of the remote server with
	 * which the VME is communicating
	 */
	public static String serverInitUrl = "http://203.0.113.10/init/index.php";

	/**
	 * Language code sent with the requests.
	 */
	public static String language = "en";
	/**
	 * Timeout in milliseconds.
	 */
	public static int timeoutMillis=5000; 
	private static int retryCount;
	/**
	 * The device id.
	 */
	private static String deviceId;
	/**
	 * Flag to indicate whether VME and partner application supports HTTPS
	 */
	public static boolean httpsSupported = false;
	/**
	 * Application id.
	 * 
	 */
	public static String appId = "YOUR_APP_ID";
	
	public static String contentBaseUrl=null;
	
	/**
	 * Terms of service URL.
	 * 
	 */
	public static String termsUrl="http://203.0.113.10/vmtnc.php";
	/**
	 * Privacy Policy URL.
	 * 
	 */
	public static String privacyPolicyUrl="http://203.0.113.10/vmpp.php";
	/**
	 * FAQ URL.
	 * 
	 */
	public static String faqUrl=null;
	/**
	 * Contact URL.
	 * 
	 */
	public static String contactUrl=null;
	
	/**
	 * Number of banners to be displayed in each caroussel.
	 */
	public static int bannerCount = 5;

	/**
	 * Returns the server url, loading it from the shared preferences when it
	 * has not been set yet.
	 * 
	 * @return String
	 */
	public static String getServerUrl() {
		try {
			if(serverUrl == null ||serverUrl.length()==0){
				serverUrl=loadServerUrlFromPrefs();
			}
		} catch(Exception e) {
			Log.d("VM", "VMECommonConstants.getVMEServerUrl():"+e.toString());
		}
		return serverUrl;
	}
	
	/**
	 * Sets the retry count.
	 * 
	 * @param count
	 *            The retry count.
	 */
	public static void setRetryCount(int count) {
		retryCount = count;
	}

	/**
	 * Sets the client id.
	 * 
	 * @param id
	 *            Set the clientId
	 */
	public static void setClientId(String id) {
		clientId = id;
	}

	/**
	 * Sets the debug flag.
	 * 
	 * @param state
	 *            Set the debug settings
	 */
	public static void setDebugEnabled(boolean state) {
		debugEnabled = state;
	}

	/**
	 * Reads the server url from the shared preferences.
	 */
	public static String loadServerUrlFromPrefs() {
		String str = null;
		try {
			Context context = GlobalApplicationData.getAppContext();

			if (context != null) {
				SharedPreferences prefs = context.getSharedPreferences("ServerUrlPrefs",
						Context.MODE_PRIVATE);

				if (prefs != null) {
					str = prefs.getString(serverUrlKey, "");
				}
			}
		} catch (Exception e) {
			Log.d("VM", "VMECommonConstants.getUrlFromSharedPreference():"+e.toString());
		}
		return str;
	}
	/**
	 * Sets the device id .
	 * 
	 * @param deviceid
	 *            . The device id to be set to 'deviceId'.
	 */
	public static void setDeviceId(String deviceid) {
		deviceId = deviceid;
	}
	
	public static void setOffline(boolean status){
		offline=status;
	}

	/**
	 * Sets the server url and stores it in the shared preferences.
	 * 
	 * @param serverurl
	 */
	public static void setServerUrl(String serverurl) {
		try {
			serverUrl = serverurl;
			if(serverurl !=null){
				saveServerUrlToPrefs(serverurl);	
			}
		} catch(Exception e) {
			Log.d("VM", "VMECommonConstants.setVMEServerUrl():"+e.toString());
		}
	}
	
	/**
	 * the default value is enable.
	 * 
	 * @param enabled
	 */
	public static void setBannerEnabled(boolean enabled) {

		SharedPreferences sp = GlobalApplicationData.getAppContext()
				.getSharedPreferences(defaultTabPrefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = sp.edit();
		edt.putBoolean(bannerPrefKey, enabled);
		edt.commit();
	}

	/**
	 * Returns the offline status of the application.
	 * 
	 * @return boolean
	 */
	public static boolean isOffline() {
		return (offline);
	}

	public final static synchronized String getAccessKey() {
		return (accessKey);
	}

	private static String bannerPrefKey = "caroussel_banner";
	private static String defaultTabCode;
	private static int defaultTabIndex = -1;
	public static String defaultTabPrefsName = "default_tab_pref";
	public static String defaultTabPositionKey = "default_tab_position";

	public static void setDefaultTab(String defaultTab) {
		defaultTabCode = defaultTab;
		if (defaultTab.equalsIgnoreCase("P")) {
			defaultTabIndex = 0;
		} else if (defaultTab.equalsIgnoreCase("A")) {
			defaultTabIndex = 1;
		} else if (defaultTab.equalsIgnoreCase("V")) {
			defaultTabIndex = 2;
		} else if (defaultTab.equalsIgnoreCase("S")) {
			defaultTabIndex = 3;
		} else if (defaultTab.equalsIgnoreCase("AR")) {
			defaultTabIndex = 4;
		}
		SharedPreferences sp = GlobalApplicationData.getAppContext()
				.getSharedPreferences(defaultTabPrefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = sp.edit();
		edt.putInt(defaultTabPositionKey, defaultTabIndex);
		edt.commit();
	}

	public static void toggleBannerEnabled() {
		if (!isBannerEnabled()) {
			setBannerEnabled(true);
		} else {
			setBannerEnabled(false);
		}
	}

	public static void setAccessKey(String key) {
		accessKey = key;
	}

	public static int itemLimitSmall = 100;
	public static int itemLimitMedium = 200;
	public static int itemLimitLarge = 300;

	private static void saveServerUrlToPrefs(String serverUrl) {
		try {
			Context context = GlobalApplicationData.getAppContext();
			
			if (context != null) {
				SharedPreferences prefs = context.getSharedPreferences("ServerUrlPrefs",
						Context.MODE_PRIVATE);

				if (prefs != null) {
					prefs.edit().putString(serverUrlKey, serverUrl).commit();
				}
			}
		} catch (Exception e) {
			Log.d("VM", "VMECommonConstants.saveInSharedPreference():"+e.toString());
		}
	}
	public static int maxItems = 10;

	public static String[] categoryNames = null;

	public static boolean isBannerEnabled() {
		SharedPreferences sp = GlobalApplicationData.getAppContext()
				.getSharedPreferences(defaultTabPrefsName, Context.MODE_PRIVATE);
		return sp.getBoolean(bannerPrefKey, true);
	}
}
