/*
 * Builds the headers of a session request from AppInfo: app version, app code, session id and
 * hardware id.
 */
package com.elveto.playanywhere.request;

import java.util.HashMap;
import java.util.Map;

/**
 * SessionRequest request object
 */
public class SessionRequest extends BaseRequest{

    private Map<Object, Object> headerParams;

    @Override
    public Map<Object, Object> getHeaders(String url) {
        // A new map on each call leaves maps returned earlier unchanged.
        headerParams = new HashMap<Object, Object>();

        headerParams.put("app_ver", AppInfo.getAppVersion());
        headerParams.put("app_code", AppInfo.getAppCode());
        headerParams.put("session_id", AppInfo.getSessionId());
        headerParams.put("hardware_id", AppInfo.getHardwareId());
        return headerParams;
    }
}
