/*
 * Activates the device with a login code and, on success, stores the session id, household and
 * consumer ids, passkey and limited-free-mode flag in the settings database. It runs as a
 * ServerOperation without authentication. RequestRunnable calls performOperation2 and hands a
 * non-empty response to parseResponse2, which reports the result as event 114 on notifier 14. The
 * status is fired as an Integer, 0 or -1, or null when an exception escapes.
 */
package com.ixtania.vme.cmservices;

import com.elveto.playanywhere.util.GlobalApplicationData;
import com.elveto.playanywhere.cache.DatabaseManager;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventNotifier;
import com.ixtania.vme.log.LogHub;

import java.util.Map;

public class DeviceActivationLogin extends ServerOperation {

    /**
     * Passed to activateDevice unchanged on every attempt, including retries and dialog-driven
     * re-executions.
     */
    String loginCode;

    public DeviceActivationLogin(String loginCode) {
        this.loginCode = loginCode;
        super.requiresAuth = false;
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected Map<Object, Object> performOperation2() {
        Map response = null;
        try {
            response = (Map) GlobalApplicationData.getSettings().activateDevice(loginCode);
        } catch (Exception e) {
            LogHub.logInfo("DeviceActivationLogin", "performOperation() Exception");
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void fireEvent2(Object data) {
        EventNotifier notifier = EventHub.getInstance().getNotifier(14);
        notifier.dispatchEvent(114, data);
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected void parseResponse2(Map<Object, Object> response) {
        int status = -1;
        try {
            if (response != null) {

                // Success is judged by the presence of a data map, not by the response code.
                if (response.get("data") != null) {
                    // This inner catch turns a missing field, a failed cast or a non-numeric id
                    // into status -1 rather than a null event. Settings written before the failing
                    // step stay written; for example, a bad consumer_id leaves the new session and
                    // household ids stored.
                    try {
                        Map map = (Map) response.get("data");
                        String sessionId = (String) map.get("session_id");
                        Object householdId = map.get("household_id");
                        Object consumerId = map.get("consumer_id");
                        String passkey = (String) map.get("passkey");

                        Map limitedFreeModeMap = (Map) map.get("client_functionalities");
                        String limitedFreeMode = (String) limitedFreeModeMap.get("limited_free_mode");

                        DatabaseManager settings = GlobalApplicationData.getSettings();
                        settings.setSessionId(sessionId);
                        // Ids may arrive as any type. toString then parseInt accepts a Long 42 or
                        // a String "42", but throws on null or "4.2".
                        settings.setHouseholdId(Integer.parseInt(householdId.toString()));
                        settings.setConsumerId(Integer.parseInt(consumerId.toString()));
                        settings.setPasskey(passkey);
                        settings.setLimitedFreeMode(limitedFreeMode);

                        status = 0;
                    } catch (Exception e) {
                        status = -1;
                    }

                }
            }

            // Fires the autoboxed Integer status, not a String as CreateDevice does.
            fireEvent2(status);

        } catch (Exception e) {
            fireEvent2(null);
            LogHub.logInfo("DeviceActivationLogin", "parseResponse() Exception");
            e.printStackTrace();
        }
    }
}
