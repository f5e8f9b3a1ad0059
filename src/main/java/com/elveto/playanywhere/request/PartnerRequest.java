/*
 * Builds a request body holding only the partner id and app code, both read from AppInfo.
 */
package com.elveto.playanywhere.request;

import java.util.HashMap;
import java.util.Map;

/**
 * PartnerRequest request body
 */
public class PartnerRequest extends BaseRequest {
    /**
     * One map serves every getBody call, so repeated calls overwrite the same two keys and return
     * the same instance.
     */
    private Map<Object, Object> params = new HashMap<Object, Object>();

    /**
     * {@inheritDoc}
     *
     * body object contain:
     *
     * <ul>
     *     <li>partner_id</li>
     *     <li>app_code</li>
     * </ul>
     *
     */
    @Override
    public Map<Object, Object> getBody(String url) {
        params.put("partner_id", AppInfo.getPartnerId());
        params.put("app_code", AppInfo.getAppCode());
        return params;
    }
}
