/*
 * Sends the user's partial search text to the predictive search endpoint and reports the
 * suggestions on notifier 17 as event 134. formRequest URL-encodes the text and adds a result cap.
 * parseResponse collects each entry's value into a String array and pairs it with the original
 * text, so receivers can match suggestions to the query that produced them.
 */
package com.ixtania.vme.request;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.download.HttpCommunication;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventNotifier;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class PredictiveSearchRequest extends ServerRequest {
    private String searchText;
    /**
     * Fixed at 5 here, so every URL carries max_value=5; -1 is the value formRequest treats as no
     * cap.
     */
    private int maxResults = 5;

    public PredictiveSearchRequest(String searchText, boolean isPreLogin) {
        DebugLog.log("ServerCommunication",
                "PredectiveSearch.PredectiveSearch() searchText = " + searchText);
        this.searchText = searchText;
    }

    // Overrides
    @Override
    protected String formRequest() {
        String requestUrl = null;

        try {
            // Encoding keeps characters such as spaces and & from breaking the query string.
            String encodedText = HttpCommunication.urlEncode(searchText);
            // Example: text abc gives <server>predective_search.php?search_text=abc&max_value=5.
            requestUrl = ServerConfig.getServerUrl() + "predective_search.php";
            requestUrl += "?search_text=" + encodedText;
            if (maxResults != -1) {
                requestUrl += "&max_value=" + maxResults;
            }
            DebugLog.log("ServerCommunication",
                    "PredectiveSearch.formRequest() RequestUrl : " + requestUrl);
        } catch (Exception e) {
            DebugLog.log("ServerCommunication", "PredectiveSearch.formRequest() Exception : " + e);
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
        notifier = EventHub.getInstance().getNotifier(17);
        DebugLog.log("ServerCommunication",
                "PredectiveSearch.fireEvent() firing EVENT_SEARCH_PREDICTIVERESULTS_RECEIVED");
        notifier.dispatchEvent(134, data);
    }

    // Overrides
    @Override
    protected void parseResponse(String response) {
        DebugLog.log("ServerCommunication", "PredectiveSearch.parseResponse() Response JSON string : " + response);
        Vector result;
        try {
            JSONObject json = new JSONObject(response);
            int status = json.getInt("status");

            result = null;
            // optJSONObject returns null when response is missing, and calling optJSONArray on
            // that null throws, so that case also ends in the catch and dispatches null.
            if (status == 0 && json.optJSONObject("response").optJSONArray("search") != null) {
                JSONArray searchArray = json.getJSONObject("response").getJSONArray("search");
                // Sized from the array, so an empty search array still yields a Vector, holding a
                // zero-length String[].
                String[] keywords = new String[searchArray.length()];

                for (int i = 0; i < searchArray.length(); i++) {
                    // Each element must be an object with a value string; one malformed element
                    // fails the whole reply.
                    keywords[i] = searchArray.getJSONObject(i).getString("value");
                }
                result = new Vector();
                // Index 0 holds the query text as sent, before encoding, and index 1 the keywords
                // in server order.
                result.addElement(searchText);
                result.addElement(keywords);
            }
            // Without suggestions result stays null, so null is reported once.
            fireEvent(result);
        } catch (Exception e) {
            DebugLog.log("ServerCommunication",
                    "PredectiveSearch.parseResponse() Exception : " + e);
            if (AppConfig.debugEnabled) {
                e.printStackTrace();
            }
            fireEvent(null);
        }
    }
}
