/*
 * Calls check_rj_offer_plan.php, optionally with sub=YES, and turns the offer-status reply into a
 * seven-element Vector dispatched on notifier 40. The subscribe flag, fixed at construction,
 * selects both the query and the event id: 1113 when set, 1112 when not. A reply that cannot be
 * parsed dispatches null on the same event.
 */
package com.ixtania.vme.request;

import java.util.Vector;

import org.json.JSONObject;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventNotifier;

public class CheckRajasthanCircleRequest extends ServerRequest {

    /**
     * Chosen once in the constructor; both formRequest and fireEvent read it, so one instance
     * always talks to one variant.
     */
    private boolean subscribe;

    public CheckRajasthanCircleRequest(boolean subscribe) {
        super();
        this.subscribe = subscribe;
        DebugLog.log("ServerCommunication", "CheckRajasthanCircle.CheckRajasthanCircle()");
        enableErrors();
    }

    @Override
    protected String formRequest() {
        String url = null;
        try {
            url = ServerConfig.getServerUrl() + "check_rj_offer_plan.php";
            // Only true adds a query; false sends the bare endpoint URL.
            if (subscribe) {
                url += "?sub=YES";
            }
            DebugLog.log("ServerCommunication", "CheckRajasthanCircle.formRequest() RequestUrl : " + url);
        } catch (Exception e) {
            DebugLog.log("ServerCommunication", "CheckRajasthanCircle.formRequest() Exception : " + e);
            if (AppConfig.debug) {
                e.printStackTrace();
            }
        }
        return url;
    }

    @Override
    public void fireEvent(Object object) {
        // Both branches use notifier 40 and log the same text; only the event id tells listeners
        // which variant replied.
        if (subscribe) {
            EventNotifier notifier = EventHub.getInstance().getNotifier(40);
            DebugLog.log("ServerCommunication", "CheckRajasthanCircle.fireEvent() EVENT_RAJASTHAN_CIRCLE");
            notifier.dispatchEvent(1113, object);
        } else {
            EventNotifier notifier = EventHub.getInstance().getNotifier(40);
            DebugLog.log("ServerCommunication", "CheckRajasthanCircle.fireEvent() EVENT_RAJASTHAN_CIRCLE");
            notifier.dispatchEvent(1112, object);
        }
    }

    @Override
    protected void parseResponse(String jsonString) {
        DebugLog.log("ServerCommunication", "CheckRajasthanCircle.parseResponse() Response JSON string : " + jsonString);
        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            int status = jsonObject.getInt("status");
            String message = jsonObject.getString("message");
            JSONObject jResponse = jsonObject.getJSONObject("response");
            int res_status = jResponse.getInt("status");
            int flag_started = jResponse.getInt("flag_offer_started");
            int flag_ended = jResponse.getInt("flag_offer_ended");
            // Empty-string defaults keep the Vector at seven entries even when the optional fields
            // are missing.
            String display_message = "";
            String title = "";
            // The two reads run in order, so if display_message exists but title does not,
            // display_message keeps its value and title stays "".
            try {
                display_message = jResponse.getString("display_message");
                title = jResponse.getString("title");
            } catch (Exception e) {
                // display_message and title are optional
            }

            // The order is outer status, message, inner status, started flag, ended flag,
            // display_message, title; the ints are boxed Integers.
            Vector responseDetails = new Vector();
            responseDetails.addElement(status);
            responseDetails.addElement(message);
            responseDetails.addElement(res_status);
            responseDetails.addElement(flag_started);
            responseDetails.addElement(flag_ended);
            responseDetails.addElement(display_message);
            responseDetails.addElement(title);
            fireEvent(responseDetails);
        } catch (Exception e) {
            DebugLog.log("ServerCommunication", "CheckRajasthanCircle.parseResponse() Exception : " + e);
            if (AppConfig.debug) {
                e.printStackTrace();
            }
            // A missing required key, such as flag_offer_ended, drops the whole reply and
            // dispatches null.
            fireEvent(null);
        }
    }
}
