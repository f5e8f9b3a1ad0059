/*
 * Builds the header and body maps for a client version request. The headers carry app version, app
 * code, session id and hardware id, and the body carries only the client version, all read from
 * AppInfo.
 */
package com.elveto.playanywhere.request;

import java.util.HashMap;
import java.util.Map;

/**
 * ClientVersionRequest request object
 */
public class ClientVersionRequest extends BaseRequest {

    private Map<Object, Object> headerParams;
    private Map<Object, Object> bodyParams;

    @Override
    public Map<Object, Object> getHeaders(String url) {
        // A new map is made on each call, so a map returned earlier is not changed by a later
        // call.
        this.headerParams = new HashMap<Object, Object>();

        headerParams.put("app_ver", AppInfo.getAppVersion());
        headerParams.put("app_code", AppInfo.getAppCode());
        headerParams.put("session_id", AppInfo.getSessionId());
        headerParams.put("hardware_id", AppInfo.getHardwareId());
        return headerParams;
    }


    /**
     * {@inheritDoc}
     * <p/>
     * body object contain:
     * <p/>
     * <ul>
     * <li>client_version</li>
     * </ul>
     */
    @Override
    public Map<Object, Object> getBody(String url) {
        bodyParams = new HashMap<Object, Object>();
        bodyParams.put("client_version", AppInfo.getClientVersion());
        return bodyParams;
    }


}
