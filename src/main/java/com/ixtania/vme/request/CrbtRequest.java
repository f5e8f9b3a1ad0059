/*
 * Sends caller-tune requests to crbt.php and dispatches the result on notifier 26. The only
 * constructor sets the action to SET, so formRequest sends content_id and tune_id, parseResponse
 * reads the server's tune, price and URL on success, and fireEvent dispatches event 232.
 */
package com.ixtania.vme.request;

import java.util.Vector;

import org.json.JSONObject;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventNotifier;

public class CrbtRequest extends ServerRequest {

    private long contentId;
    private long tuneId;
    private String action;

    /**
     * Sets the action to SET and stores the content id that formRequest sends.
     */
    public CrbtRequest(long contentId) {
        super();
        DebugLog.log("ServerCommunication", "Crbt.Crbt()  GET caller tune : contentId = " + contentId);
        this.action = "SET";
        this.contentId = contentId;
    }

    @Override
    protected String formRequest() {
        String url = null;
        try {
            // For example, content id 42 gives "&action=SET&content_id=42&tune_id=" followed by
            // the tuneId field.
            String urlParams = "?lang=" + ServerConfig.language + "&action=" + action;
            if (action.equals("GET")) {
                urlParams += "&content_id=" + contentId;
            } else if (action.equals("SET")) {
                urlParams += "&content_id=" + contentId + "&tune_id=" + tuneId;
            }
            url = ServerConfig.getServerUrl() + "crbt.php" + urlParams;
            DebugLog.log("ServerCommunication", "Crbt.formRequest() RequestUrl : " + url);
        } catch (Exception e) {
            DebugLog.log("ServerCommunication", "Crbt.formRequest() Exception : " + e);
            if (AppConfig.debug) {
                e.printStackTrace();
            }
        }
        return url;
    }

    @Override
    public void fireEvent(Object object) {
        // GET maps to event 231 and SET to 232; any other action dispatches nothing.
        EventNotifier notifier = EventHub.getInstance().getNotifier(26);
        if (action == "GET") {
            DebugLog.log("ServerCommunication", "Crbt.fireEvent() EVENT_CALLERTUNE_RECEIVED");
            notifier.dispatchEvent(231, object);
        } else if (action == "SET") {
            DebugLog.log("ServerCommunication", "Crbt.fireEvent() EVENT_CALLERTUNE_SET");
            notifier.dispatchEvent(232, object);
        }
    }

    @Override
    protected void parseResponse(String jsonString) {
        DebugLog.log("ServerCommunication", "Crbt.parseResponse() Response JSON string : " + jsonString);
        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            int status = jsonObject.getInt("status");
            Vector responseDetails = new Vector();
            // The status is stored first as a String in every layout.
            responseDetails.addElement("" + status);
            // Only a successful SET reply reads the response object, which must hold content_id,
            // tune_id, PRICE_POINT and CG_URL; if any is missing the exception sends null to
            // listeners.
            if (status == 0 && action.equals("SET")) {
                JSONObject jResponse = jsonObject.getJSONObject("response");
                // These locals shadow the fields, so listeners get the ids the server returned,
                // not the ones that were sent.
                long contentId = jResponse.getLong("content_id");
                long tuneId = jResponse.getLong("tune_id");
                String price = jResponse.getString("PRICE_POINT");
                String url = jResponse.getString("CG_URL");

                DebugLog.log("ServerCommunication", "Crbt.parseResponse() action = " + action + " : contentId = " + contentId + " : tuneId = " + tuneId + " : price = " + price);

                // The success layout is [status, contentId, tuneId, price, url], all Strings; a
                // failure status gives [status, message].
                responseDetails.addElement("" + contentId);
                responseDetails.addElement("" + tuneId);
                responseDetails.addElement("" + price);
                responseDetails.addElement("" + url);
            } else {
                String message = jsonObject.getString("message");
                responseDetails.addElement(message);
            }
            fireEvent(responseDetails);
        } catch (Exception e) {
            // A parse failure dispatches null before logging, so listeners see null rather than a
            // Vector.
            fireEvent(null);
            DebugLog.log("ServerCommunication", "Crbt.parseResponse() Exception : " + e);
            if (AppConfig.debug) {
                e.printStackTrace();
            }
        }
    }
}
