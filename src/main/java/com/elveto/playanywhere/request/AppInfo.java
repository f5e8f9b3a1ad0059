package com.elveto.playanywhere.request;

import android.content.pm.PackageManager;

import com.elveto.playanywhere.cache.DatabaseManager;
import com.elveto.playanywhere.util.GlobalApplicationData;

/**
 * The values the request headers and bodies carry, read from the settings DatabaseManager keeps.
 * The CM server config is stored there under other names (see Core.loadConfigFromResources):
 * lc_id as user name, partner_id as user id, ws_ver as email, app_code as device token and the
 * app id (the "apps/<id>" part of the base URL) as app id.
 */
public class AppInfo {

	private static DatabaseManager settings() {
		return GlobalApplicationData.getSettings();
	}

	public static String getLcId() {
		return settings().getUserName();
	}

	public static String getPartnerId() {
		return settings().getUserId();
	}

	public static String getWsVersion() {
		return settings().getEmail();
	}

	public static String getAppCode() {
		return settings().getDeviceToken();
	}

	public static String getAppId() {
		return settings().getAppId();
	}

	public static String getSessionId() {
		return settings().getSessionId();
	}

	public static String getServerTime() {
		return settings().getServerTime();
	}

	public static String getTimestamp() {
		return settings().getServerTime();
	}

	public static String getLocalTimestamp() {
		return settings().getLocalTimestamp();
	}

	public static int getConsumerId() {
		return settings().getConsumerId();
	}

	public static int getConsumerRevision() {
		return settings().getConsumerClientRevision();
	}

	public static String getClientVersion() {
		return settings().getClientVersion();
	}

	public static String getHardwareId() {
		return settings().getDeviceId();
	}

	public static String getDeviceModel() {
		return settings().getDeviceDescription();
	}

	public static String getPackageVersion() throws PackageManager.NameNotFoundException {
		return settings().getAppVersion();
	}

	/**
	 * The package version name, or "" when the package cannot be looked up.
	 */
	public static String getAppVersion() {
		try {
			return settings().getAppVersion();
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
