/*
 * Fetches the device record through settings.readDevice() and publishes the outcome as event 111
 * on notifier 14. ServerOperation.execute runs performOperation2 on a RequestRunnable thread, and
 * that runnable passes a non-empty response to parseResponse2. parseResponse2 stores the returned
 * device id and existing-device value in settings before it fires. No authentication is required,
 * so the request can run before startup completes.
 */
package com.ixtania.vme.cmservices;

import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.AppConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventNotifier;
import com.ixtania.vme.log.LogHub;

import java.util.Map;

public class CreateDevice extends ServerOperation {

    /**
     * Clearing requiresAuth lets RequestRunnable send this request even while Core startup is
     * still incomplete.
     */
    public CreateDevice() {
        super.requiresAuth = false;
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected Map<Object, Object> performOperation2() {
        Map response = null;

        try {
            // Any exception is logged and becomes a null return, which RequestRunnable treats as a
            // failed attempt and retries.
            response = (Map) GlobalApplicationData.getSettings().readDevice();
        } catch (Exception e) {
            LogHub.logInfo("CreateDevice", "performOperation() Exception");
            e.printStackTrace();
        }
        return response;

    }

    @Override
    protected void fireEvent2(Object data) {
        EventNotifier notifier = EventHub.getInstance().getNotifier(14);
        notifier.dispatchEvent(111, data);
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected void parseResponse2(Map<Object, Object> response) {

        int status = -1;
        try {
            if (response != null) {

                // Only a code of "200", compared ignoring case after toString, counts as success.
                // A missing code key throws, and the catch below handles it as a failure.
                if (response.get("code").toString()
                        .equalsIgnoreCase("200")) {

                    Map map = (Map) response.get("data");
                    String deviceId = (String) map
                            .get("device_id");
                    String existingDevice = (String) map
                            .get("existing_device");
                    GlobalApplicationData.getSettings().setDeviceId(deviceId);
                    GlobalApplicationData.getSettings().setExistingDevice(existingDevice);

                    status = 0;
                }

            }
            // The status goes out as a String: "0" on success, or "-1" when the response is null
            // or its code is not 200. An exception, such as a missing data map, fires null
            // instead.
            fireEvent2(status + "");
        } catch (Exception e) {
            LogHub.logInfo("CreateDevice", "parseResponse() Exception : " + e);
            if (AppConfig.debugEnabled) {
                e.printStackTrace();
            }
            fireEvent2(null);
        }
    }
}
