/*
 * Requests plan registration from the register_plan endpoint, sending only the language. It
 * dispatches the server's status and message on notifier 13 as event 108. The reply becomes a
 * two-entry Vector with the status first as a String. A reply that is not JSON, or lacks status or
 * message, dispatches null.
 */
package com.ixtania.vme.request;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventNotifier;

import java.util.Vector;

import org.json.JSONObject;

public class RegisterPlanRequest extends ServerRequest {

    // Constructor
    public RegisterPlanRequest() {
        DebugLog.log("ServerCommunication", "RegisterPlan.RegisterPlan()");
        this.enableErrors();
    }

    // Overrides
    @Override
    protected String formRequest() {
        String requestUrl = null;

        try {
            // Example: language en gives <server>register_plan.php?lang=en.
            requestUrl = ServerConfig.getServerUrl() + "register_plan.php";
            requestUrl += "?lang=" + ServerConfig.language;
            DebugLog.log("ServerCommunication", "RegisterPlan.formRequest() RequestUrl : "
                    + requestUrl);
        } catch (Exception e) {
            DebugLog.log("ServerCommunication", "RegisterPlan.formRequest() Exception : " + e);
            if (AppConfig.debugEnabled) {
                e.printStackTrace();
            }
        }

        return requestUrl;
    }

    // Overrides
    @Override
    public void fireEvent(Object data) {
        EventNotifier notifier;
        notifier = EventHub.getInstance().getNotifier(13);
        DebugLog.log("ServerCommunication",
                "RegisterPlan.fireEvent() EVENT_REGISTERPLAN_RESPONSE_RECEIVED");
        // RegisterRequest uses the same notifier 13 but event 107, so listeners tell the two
        // replies apart by event id.
        notifier.dispatchEvent(108, data);
    }

    // Overrides
    @Override
    protected void parseResponse(String response) {
        DebugLog.log("ServerCommunication",
                "RegisterPlan.parseResponse() Response JSON string : " + response);
        Vector result;
        try {
            JSONObject json = new JSONObject(response);
            int status = json.getInt("status");
            // Both fields are read before the Vector is built, so a missing message dispatches
            // null rather than a status-only Vector.
            String message = json.getString("message");

            result = new Vector();
            // The status is converted with + "", so 0 becomes "0" and receivers compare strings.
            result.addElement(status + "");
            result.addElement(message);
            fireEvent(result);
        } catch (Exception e) {
            DebugLog.log("ServerCommunication", "RegisterPlan.parseResponse() Exception : " + e);
            if (AppConfig.debugEnabled) {
                e.printStackTrace();
            }
            fireEvent(null);
        }
    }
}
