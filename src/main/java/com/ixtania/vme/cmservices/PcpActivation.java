/*
 * Creates a partner consumer for the configured app id and reports the returned activation code as
 * event 113 on notifier 14. It runs without authentication through ServerOperation and
 * RequestRunnable. parseResponse2 fires the code as a String, or null when the response does not
 * carry it.
 */
package com.ixtania.vme.cmservices;

import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventNotifier;
import com.ixtania.vme.log.LogHub;

import java.util.Map;

public class PcpActivation extends ServerOperation {

    public PcpActivation() {
        super.requiresAuth = false;
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected Map<Object, Object> performOperation2() {
        Map response = null;
        try {
            // The first argument is an explicitly cast null map.
            response = (Map) GlobalApplicationData.getSettings().createPartnerConsumer((Map) null,
                    ServerConfig.appId);
        } catch (Exception e) {
            LogHub.logInfo("PCP", "performOperation() Exception");
            e.printStackTrace();
        }

        return response;
    }

    @Override
    protected void fireEvent2(Object data) {
        EventNotifier notifier = EventHub.getInstance().getNotifier(14);
        notifier.dispatchEvent(113,
                data);
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected void parseResponse2(Map<Object, Object> response) {
        String activationCode = null;
        try {

            if (response != null) {
                // A response without a data map throws on map.get and ends in the catch, which
                // also fires null. Listeners therefore see null both for a missing code and for a
                // failure.
                Map map = (Map) response.get("data");
                activationCode = (String) map.get("activation_code");
            }

            fireEvent2(activationCode);
        } catch (Exception e) {
            fireEvent2(null);
            LogHub.logInfo("PCP", "parseResponse() Exception");
            e.printStackTrace();
        }

    }
}
