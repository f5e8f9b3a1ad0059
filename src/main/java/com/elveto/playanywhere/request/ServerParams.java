/*
 * Builds the request maps for a server parameter call: params identify the app and partner from
 * AppInfo, and the payload carries only the app code.
 */
package com.elveto.playanywhere.request;

import android.content.pm.PackageManager;

import com.elveto.playanywhere.request.AppInfo;

import java.util.HashMap;
import java.util.Map;

public class ServerParams extends BaseRequest {
	/**
	 * Method to build payload for params
	 * 
	 */
	@Override
	public Map<Object, Object> buildParams(String url) {

		String appVer = "";
		try {
			// When the package version lookup throws NameNotFoundException, the version from
			// getAppVersion is sent instead, so app_ver is always set.
			appVer = AppInfo.getPackageVersion();
		} catch (PackageManager.NameNotFoundException e) {
			appVer = AppInfo.getAppVersion();
		}
		 Map<Object, Object> params = new HashMap<Object, Object>();
		params.put("timestamp", AppInfo.getTimestamp());
		params.put("app_id", AppInfo.getAppId());
		params.put("app_ver", appVer);
		params.put("partner_id", AppInfo.getPartnerId());
		params.put("ws_ver", AppInfo.getWsVersion());

		params.put("lc_id", AppInfo.getLcId());
		return params;
	}
	
	/**
	 * Method to build payload for app params
	 * 
	 */
	@Override
	public Map<Object, Object> buildPayload(String url) {

		 Map<Object, Object> params = new HashMap<Object, Object>();
		// Same value as app_id in buildParams, sent here under the key app_code.
		params.put("app_code", AppInfo.getAppId());
		return params;
	}
}
