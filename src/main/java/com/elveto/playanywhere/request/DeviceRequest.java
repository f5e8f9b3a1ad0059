package com.elveto.playanywhere.request;

import com.elveto.playanywhere.util.GlobalApplicationData;

import java.util.HashMap;
import java.util.Map;

/**
 * DeviceRequest request body (Device.py Create): registers this device and gets back the
 * server's device_id.
 */
public class DeviceRequest extends BaseRequest {

    /**
     * {@inheritDoc}
     *
     * body object contain:
     *
     * <ul>
     *     <li>partner_id</li>
     *     <li>app_code</li>
     *     <li>hardware_id (IMEI, or the Wi-Fi MAC address)</li>
     *     <li>hardware_id_type ("imei" or "mac addr")</li>
     *     <li>device_model_name</li>
     * </ul>
     */
    @Override
    public Map<Object, Object> getBody(String url) {
        Map<Object, Object> params = new HashMap<Object, Object>();
        params.put("partner_id", AppInfo.getPartnerId());
        params.put("app_code", AppInfo.getAppCode());
        params.put("hardware_id", AppInfo.getHardwareId());
        params.put("hardware_id_type", GlobalApplicationData.getSettings().getDeviceIdSource());
        params.put("device_model_name", AppInfo.getDeviceModel());
        return params;
    }
}
