/*
 * Asks the msisdn_check endpoint for the subscriber details behind the current session. A status 0
 * reply becomes a VmeUser, which is dispatched on notifier 14 as event 117. When Core already
 * holds a user, that object is updated with the new values; otherwise a new one is built. A
 * non-zero status dispatches null, and so does any parse failure, so receivers cannot tell the two
 * apart.
 */
package com.ixtania.vme.request;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.CryptoUtils;
import com.ixtania.vme.Core;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventNotifier;
import com.ixtania.vme.model.VmeUser;

import org.json.JSONObject;

public class MsisdnCheckRequest extends ServerRequest {

    // Constructor
    public MsisdnCheckRequest() {
        DebugLog.log("ServerCommunication", "MsisdnCheck.MsisdnCheck()");
        this.enableErrors();
    }

    // Overrides
    @Override
    protected String formRequest() {
        String requestUrl = null;

        try {
            // Example: language en gives <server>msisdn_check.php?lang=en; the language is the
            // only parameter sent.
            requestUrl = ServerConfig.getServerUrl() + "msisdn_check.php";
            requestUrl += "?lang=" + ServerConfig.language;
            DebugLog.log("ServerCommunication", "MsisdnCheck.formRequest() RequestUrl : " + requestUrl);
        } catch (Exception e) {
            DebugLog.log("ServerCommunication", "MsisdnCheck.formRequest() Exception : " + e);
            if (AppConfig.debugEnabled) {
                e.printStackTrace();
            }
        }

        return requestUrl;
    }

    // Overrides
    @Override
    public void fireEvent(Object data) {
        EventNotifier notifier = EventHub.getInstance().getNotifier(14);
        DebugLog.log("ServerCommunication", "MsisdnCheck.fireEvent() EVENT_VMEUSR_RECEIVED");
        notifier.dispatchEvent(117, data);
    }

    // Overrides
    @Override
    protected void parseResponse(String response) {
        DebugLog.log("ServerCommunication", "MsisdnCheck.parseResponse() Response JSON string : "
                + response);
        VmeUser user;
        try {
            JSONObject json = new JSONObject(response);
            int status = json.getInt("status");

            // Stays null unless status is 0, so a refused lookup reaches receivers as null.
            user = null;
            if (status == 0) {
                // Parse VmeUser object info
                JSONObject item = json.getJSONObject("response");
                // The msisdn arrives as a String and is converted to a long through CryptoUtils;
                // any exception from that conversion falls to the catch and dispatches null.
                long msisdn = CryptoUtils.getInstance().toLong(item.getString("msisdn"));
                // Each of these reads throws on a missing key, so one absent field drops the whole
                // user and dispatches null.
                int operator_id = item.getInt("operator_id");
                int circle_id = item.getInt("circle_id");
                String circle_name = item.getString("circle_name");
                String operator_name = item.getString("operator_name");
                String subscription_status = item.getString("network_code");

                // When Core already returns a user, it gets the same six values the constructor
                // would otherwise receive, passed in the same order.
                user = Core.getInstance().getVmeUser();
                if (user == null) {
                    user = new VmeUser(
                            msisdn, operator_id, circle_id, circle_name, operator_name,
                            subscription_status);
                } else {
                    user.setMsisdn(msisdn);
                    user.setPageCount(operator_id);
                    user.setAge(circle_id);
                    user.setEmail(circle_name);
                    user.setRegion(operator_name);
                    user.setCity(subscription_status);
                }
            }
            fireEvent(user);
        } catch (Exception e) {
            DebugLog.log("ServerCommunication", "MsisdnCheck.parseResponse() Exception : " + e);
            if (AppConfig.debugEnabled) {
                e.printStackTrace();
            }
            fireEvent(null);
        }
    }
}
