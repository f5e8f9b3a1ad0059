/*
 * Builds a time request whose timestamp header and local_time body value both come from
 * AppInfo.getLocalTimestamp. The playlist and third-party auth requests instead take their
 * timestamp header from the server time.
 */
package com.elveto.playanywhere.request;

import java.util.HashMap;
import java.util.Map;

public class TimeRequest extends BaseRequest {

	@Override
	public Map<Object, Object> getHeaders(String url) {
		Map<Object, Object> headerParams = new HashMap<Object, Object>();

		headerParams.put("lc_id", AppInfo.getLcId());
		headerParams.put("partner_id", AppInfo.getPartnerId());
		headerParams.put("timestamp", AppInfo.getLocalTimestamp());
		headerParams.put("ws_ver", AppInfo.getWsVersion());
		headerParams.put("app_ver", AppInfo.getAppVersion());
		headerParams.put("app_code", AppInfo.getAppCode());
		headerParams.put("session_id", AppInfo.getSessionId());

		return headerParams;
	}

	/**
	 * {@inheritDoc} media object contain:
	 *
	 * <ul>
	 * <li>local timestamp</li>
	 * </ul>
	 *
	 */

	@Override
	public Map<Object, Object> getBody(String url) {
		// The body holds only local_time, and a new map is built on each call.
		Map<Object, Object> bodyParams = new HashMap<Object, Object>();

		bodyParams.put("local_time", AppInfo.getLocalTimestamp());

		return bodyParams;
	}

}
