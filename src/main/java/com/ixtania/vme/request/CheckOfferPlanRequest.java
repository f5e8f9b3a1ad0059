/*
 * Asks check_offer_plan.php, with no query parameters, for the user's offer state and turns the
 * JSON reply into a six-element Vector that it dispatches as event 1110 on notifier 39.
 * parseResponse ends in exactly one fireEvent call, with either the Vector or null when parsing
 * fails.
 */
package com.ixtania.vme.request;

import java.util.Vector;

import org.json.JSONObject;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventNotifier;

public class CheckOfferPlanRequest extends ServerRequest {

    public CheckOfferPlanRequest() {
        DebugLog.log("ServerCommunication", "CheckOfferPlan.CheckOfferPlan() contentId = ");
        enableErrors();
    }

    @Override
    protected String formRequest() {
        String url = null;
        try {
            // The URL is fixed; unlike most requests here it carries no lang parameter.
            url = ServerConfig.getServerUrl() + "check_offer_plan.php";
            DebugLog.log("ServerCommunication", "CheckOfferPlan.formRequest() RequestUrl : " + url);
        } catch (Exception e) {
            DebugLog.log("ServerCommunication", "CheckOfferPlan.formRequest() Exception : " + e);
            if (AppConfig.debug) {
                e.printStackTrace();
            }
        }
        return url;
    }

    @Override
    public void fireEvent(Object object) {
        EventNotifier notifier = EventHub.getInstance().getNotifier(39);
        DebugLog.log("ServerCommunication", "CheckOfferPlan.fireEvent() EVENT_CHECK_USER");
        notifier.dispatchEvent(1110, object);
    }

    @Override
    protected void parseResponse(String jsonString) {
        DebugLog.log("ServerCommunication", "CheckOfferPlan.parseResponse() Response JSON string : " + jsonString);
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            int status = jsonObject.getInt("status");
            // Every key read here is required, including message and the inner response object;
            // one missing key throws and discards the whole reply.
            String message = jsonObject.getString("message");
            JSONObject jResponse = jsonObject.getJSONObject("response");
            int res = jResponse.getInt("status");
            int flag_started = jResponse.getInt("flag_offer_started");
            int flag_ended = jResponse.getInt("flag_offer_ended");
            String offer_check = jResponse.getString("call_url");
            // The order is outer status, message, inner status, offer-started flag, offer-ended
            // flag, call_url; the ints are stored as boxed Integers rather than the status Strings
            // other requests use, so listeners must cast by position.
            Vector responseDetails = new Vector();
            responseDetails.addElement(status);
            responseDetails.addElement(message);
            responseDetails.addElement(res);
            responseDetails.addElement(flag_started);
            responseDetails.addElement(flag_ended);
            responseDetails.addElement(offer_check);
            fireEvent(responseDetails);
        } catch (Exception e) {
            DebugLog.log("ServerCommunication", "CheckOfferPlan.parseResponse() Exception : " + e);
            if (AppConfig.debug) {
                e.printStackTrace();
            }
            // null is the only failure signal listeners receive for this event.
            fireEvent((Object) null);
        }
    }
}
