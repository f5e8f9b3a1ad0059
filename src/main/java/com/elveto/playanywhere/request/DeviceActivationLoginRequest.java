package com.elveto.playanywhere.request;

import com.elveto.playanywhere.util.GlobalApplicationData;

import java.util.HashMap;
import java.util.Map;

/**
 * DeviceActivationLoginRequest request body (DeviceActivationLogin.py Create): logs the device in
 * with the activation code, getting session_id, consumer_id, household_id and passkey back.
 */
public class DeviceActivationLoginRequest extends BaseRequest {
    private String activationKey;

    public DeviceActivationLoginRequest(String activationKey) {
        this.activationKey = activationKey;
    }

    /**
     * {@inheritDoc}
     *
     * body object contain:
     *
     * <ul>
     *     <li>activation_code</li>
     *     <li>device_id (the id Device.py gave)</li>
     *     <li>partner_id</li>
     *     <li>app_code</li>
     *     <li>app_ver</li>
     * </ul>
     */
    @Override
    public Map<Object, Object> getBody(String url) {
        Map<Object, Object> params = new HashMap<Object, Object>();
        params.put("activation_code", activationKey);
        params.put("device_id", GlobalApplicationData.getSettings().getStoredDeviceId());
        params.put("partner_id", AppInfo.getPartnerId());
        params.put("app_code", AppInfo.getAppCode());
        params.put("app_ver", AppInfo.getAppVersion());
        return params;
    }
}
