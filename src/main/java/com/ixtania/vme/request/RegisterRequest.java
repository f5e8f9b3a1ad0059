/*
 * Requests registration from the register endpoint with only the language as a parameter, and
 * dispatches the result on notifier 13 as event 107. parseResponse builds a Vector of the status
 * as a String followed by the server message. It dispatches null when the reply is not JSON or
 * lacks either field.
 */
package com.ixtania.vme.request;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventNotifier;

import java.util.Vector;

import org.json.JSONObject;

public class RegisterRequest extends ServerRequest {

    public RegisterRequest() {
        DebugLog.log("ServerCommunication", "Register.Register()");
        this.enableErrors();
    }

    // Overrides
    @Override
    protected String formRequest() {
        String requestUrl = null;

        try {
            // Example: language en gives <server>register.php?lang=en.
            requestUrl = ServerConfig.getServerUrl() + "register.php";
            requestUrl += "?lang=" + ServerConfig.language;
            DebugLog.log("ServerCommunication", "Register.formRequest() RequestUrl : " + requestUrl);
        } catch (Exception e) {
            DebugLog.log("ServerCommunication", "Register.formRequest() Exception : " + e);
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
        DebugLog.log("ServerCommunication", "Register.fireEvent() EVENT_REGISTER_RESPONSE_RECEIVED");
        // Event 107 separates this reply from RegisterPlanRequest's event 108 on the same
        // notifier.
        notifier.dispatchEvent(107, data);
    }

    // Overrides
    @Override
    protected void parseResponse(String response) {
        DebugLog.log("ServerCommunication", "Register.parseResponse() Response JSON string : " + response);
        Vector result;
        try {
            JSONObject json = new JSONObject(response);
            int status = json.getInt("status");
            String message = json.getString("message");

            result = new Vector();
            // The status is converted with + "", so 0 becomes "0" and receivers compare strings.
            result.addElement(status + "");
            result.addElement(message);
            fireEvent(result);
        } catch (Exception e) {
            DebugLog.log("ServerCommunication", "Register.parseResponse() Exception : " + e);
            if (AppConfig.debugEnabled) {
                e.printStackTrace();
            }
            fireEvent(null);
        }
    }
}
