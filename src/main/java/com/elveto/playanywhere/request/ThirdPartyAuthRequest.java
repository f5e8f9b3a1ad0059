/*
 * Builds a third-party authentication request. The headers carry lc_id, partner_id, the server
 * timestamp, ws_ver, app_ver, app_code and session_id read from AppInfo, and the body carries the
 * third-party type and token given to the constructor.
 */
package com.elveto.playanywhere.request;

import java.util.HashMap;
import java.util.Map;

public class ThirdPartyAuthRequest extends BaseRequest {
    private String thirdPartyType;
    private String token;


    public ThirdPartyAuthRequest(String thirdPartyType, String token) {
        this.thirdPartyType = thirdPartyType;
        this.token = token;
    }

    @Override
    public Map<Object, Object> getHeaders(String url) {
        // Headers and body are built in new local maps on each call, so no state is kept between
        // calls.
        Map<Object, Object> headerParams = new HashMap<Object, Object>();

        headerParams.put("lc_id", AppInfo.getLcId());
        headerParams.put("partner_id", AppInfo.getPartnerId());
        headerParams.put("timestamp", AppInfo.getServerTime());
        headerParams.put("ws_ver", AppInfo.getWsVersion());
        headerParams.put("app_ver", AppInfo.getAppVersion());
        headerParams.put("app_code", AppInfo.getAppCode());
        headerParams.put("session_id", AppInfo.getSessionId());


        return headerParams;
    }

    /**
     * {@inheritDoc}
     * <p/>
     * body object contain:
     * <p/>
     * <ul>
     * <li>third_party_type</li>
     * <li>third_party_auth_data: token</li>
     * </ul>
     */

    @Override
    public Map<Object, Object> getBody(String url) {
        Map<Object, Object> params = new HashMap<Object, Object>();

        params.put("third_party_type", thirdPartyType);

        // The token is nested one level down, so the body holds third_party_type next to a
        // third_party_auth_data map whose only key is token.
        Map<Object, Object> thirdPartyAuthData = new HashMap<Object, Object>();
        thirdPartyAuthData.put("token", token);
        params.put("third_party_auth_data", thirdPartyAuthData);

        return params;
    }
}
