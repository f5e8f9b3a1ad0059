/*
 * Sends a list of notification ids to the mark_read endpoint and reports the server's status and
 * message on notifier 25 as event 222. parseResponse wraps both in a two-entry Vector, with the
 * status first as a String. It dispatches null when the reply is not JSON or lacks either field.
 */
package com.ixtania.vme.request;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventNotifier;

import java.util.Vector;

import org.json.JSONObject;

public class MarkReadRequest extends ServerRequest {
    /**
     * Appended to the URL as given, without encoding, so the caller must pass it already in the
     * form the server accepts.
     */
    private String notificationIds = null;

    public MarkReadRequest(String notificationIds) {
        DebugLog.log("ServerCommunication",
                "MarkRead.MarkRead() Notification id list  = " + notificationIds);
        this.notificationIds = notificationIds;
    }

    // Overrides
    @Override
    protected String formRequest() {
        String requestUrl = null;

        try {
            // With no ids no URL is built and the method returns null.
            if (notificationIds != null) {
                requestUrl = ServerConfig.getServerUrl() + "mark_read.php";
                requestUrl += "?lang=" + ServerConfig.language;
                // Example: language en and ids 7,9 give
                // <server>mark_read.php?lang=en&notification_id=7,9.
                requestUrl += "&notification_id=" + notificationIds;
                DebugLog.log("ServerCommunication", "MarkRead.formRequest() RequestUrl : "
                        + requestUrl);
            }
        } catch (Exception e) {
            DebugLog.log("ServerCommunication", "MarkRead.formRequest() Exception : " + e);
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
        notifier = EventHub.getInstance().getNotifier(25);
        DebugLog.log("ServerCommunication", "MarkRead.fireEvent() EVENT_NOTIFICATION_MARKREAD");
        notifier.dispatchEvent(222, data);
    }

    // Overrides
    @Override
    protected void parseResponse(String response) {
        DebugLog.log("ServerCommunication", "MarkRead.parseResponse() Response JSON string : "
                + response);
        Vector result;
        try {
            JSONObject json = new JSONObject(response);
            int status = json.getInt("status");
            // Both fields are read before the Vector exists, so a reply without a message
            // dispatches null rather than a status-only Vector.
            String message = json.getString("message");

            result = new Vector();
            // The status is stored as a String, e.g. "0", while the message stays exactly as sent.
            result.addElement(status + "");
            result.addElement(message);
            fireEvent(result);
        } catch (Exception e) {
            DebugLog.log("ServerCommunication", "MarkRead.parseResponse() Exception : " + e);
            if (AppConfig.debugEnabled) {
                e.printStackTrace();
            }
            fireEvent(null);
        }
    }
}
