/*
 * Builds requests to the server's buddy.php endpoint that list, add, edit or remove buddies, then
 * parses the JSON reply into a Vector and dispatches it on an event notifier. The action, fixed at
 * construction, steers all three overridden methods: formRequest picks which query parameters to
 * append, parseResponse decides whether to build a buddy list, and fireEvent picks the event id.
 * The start and end indices given to the list constructor go into the query and are also echoed
 * back as the range in the parsed reply.
 */
package com.ixtania.vme.request;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.CryptoUtils;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.download.HttpCommunication;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventNotifier;
import com.ixtania.vme.model.Buddy;

public class BuddyRequest extends ServerRequest {

    private String action;
    private Buddy buddy;
    /**
     * -1 means no range was given; formRequest sends start and end only when neither index is -1,
     * and parseResponse reports startIndex back to listeners.
     */
    private int startIndex = -1;
    private int endIndex = -1;

    /**
     * Always uses the list action; passing -1 for either bound gives a list request with no start
     * and end parameters.
     */
    public BuddyRequest(int start, int end) {
        super();
        this.action = "list";
        DebugLog.log("ServerCommunication", "Buddy.Buddy() action = " + action + " : start = " + start + " : end = " + end);
        enableErrors();
        this.startIndex = start;
        this.endIndex = end;
    }

    /**
     * The add, edit and remove branches dereference buddy, so with a null buddy formRequest
     * catches the exception and returns null; for an action outside the four handled strings only
     * lang and action are sent.
     */
    public BuddyRequest(String action, Buddy buddy) {
        super();
        DebugLog.log("ServerCommunication", "Buddy.Buddy() action = " + action);
        enableErrors();
        this.action = action;
        this.buddy = buddy;
    }

    @Override
    protected String formRequest() {
        String url = null;
        try {
            // lang and action are always present and the rest depends on the action; for example,
            // list with start 0 and end 19 appends "&start=0&end=19" after "&action=list".
            String urlParams = "?lang=" + ServerConfig.language + "&action=" + action;

            if (action.equals("list")) {
                if (startIndex != -1 && endIndex != -1) {
                    urlParams += "&start=" + startIndex + "&end=" + endIndex;
                }
            } else if (action.equals("add")) {
                // The name and message are URL-encoded, while the msisdn is turned into its
                // decimal string and passed through CryptoUtils.toPlainText instead.
                urlParams += "&buddy_name=" + HttpCommunication.urlEncode(buddy.getName()) +
                             "&buddy_msisdn=" + CryptoUtils.getInstance().toPlainText(buddy.getMsisdn() + "");

                // The message is optional; a null message leaves buddy_msg out of the query
                // entirely.
                if (buddy.getMessage() != null) {
                    urlParams += "&buddy_msg=" + HttpCommunication.urlEncode(buddy.getMessage());
                }
            } else if (action.equals("edit")) {
                // Edit sends the same fields as add plus buddy_id, which identifies the record
                // being changed.
                urlParams += "&buddy_name=" + HttpCommunication.urlEncode(buddy.getName()) +
                             "&buddy_msisdn=" + CryptoUtils.getInstance().toPlainText(buddy.getMsisdn() + "") +
                             "&buddy_id=" + buddy.getId();

                if (buddy.getMessage() != null) {
                    urlParams += "&buddy_msg=" + HttpCommunication.urlEncode(buddy.getMessage());
                }
            } else if (action.equals("remove")) {
                urlParams += "&buddy_id=" + buddy.getId();
            }

            url = ServerConfig.getServerUrl() + "buddy.php" + urlParams;
            DebugLog.log("ServerCommunication", "Buddy.formRequest() RequestUrl : " + url);
        } catch (Exception e) {
            DebugLog.log("ServerCommunication", "Buddy.formRequest() Exception : " + e);
            if (AppConfig.debug) {
                e.printStackTrace();
            }
        }
        return url;
    }

    @Override
    public void fireEvent(Object object) {
        // Every action uses notifier 23 and only the event id differs: list 201, add 202, edit
        // 204, remove 203, so the ids do not follow the branch order.
        EventNotifier notifier = EventHub.getInstance().getNotifier(23);
        if (action == "list") {
            DebugLog.log("ServerCommunication", "Buddy.fireEvent() EVENT_BUDDYLIST_RECEIVED");
            notifier.dispatchEvent(201, object);
        } else if (action.equals("add")) {
            DebugLog.log("ServerCommunication", "Buddy.fireEvent() EVENT_BUDDY_ADDED");
            notifier.dispatchEvent(202, object);
        } else if (action.equals("edit")) {
            DebugLog.log("ServerCommunication", "Buddy.fireEvent() EVENT_BUDDY_EDITED");
            notifier.dispatchEvent(204, object);
        } else if (action.equals("remove")) {
            DebugLog.log("ServerCommunication", "Buddy.fireEvent() EVENT_BUDDY_REMOVED");
            notifier.dispatchEvent(203, object);
        }
    }

    @Override
    protected void parseResponse(String jsonString) {
        DebugLog.log("ServerCommunication", "Buddy.parseResponse() Response JSON string : " + jsonString);
        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            int status = jsonObject.getInt("status");
            // The first element is always the status as a String; what follows depends on the
            // outcome.
            Vector responseDetails = new Vector();
            responseDetails.addElement("" + status);
            // Only a successful list reply builds buddies; any other status or action reads
            // "message" instead, and a missing message throws into the catch below.
            if (status == 0 && this.action == "list") {
                if (jsonObject.optJSONArray("response") != null) {
                    JSONArray jResponse = jsonObject.getJSONArray("response");
                    Vector buddyVector = new Vector();
                    for (int i = 0; i < jResponse.length(); i++) {
                        JSONObject jBuddy = jResponse.getJSONObject(i);

                        long buddyId = jBuddy.getLong("buddy_id");
                        String buddyName = jBuddy.getString("buddy_name").trim();
                        // The msisdn arrives as a string and CryptoUtils.toLong turns it back into
                        // the long that Buddy stores.
                        long buddyMsisdn = CryptoUtils.getInstance().toLong(jBuddy.getString("buddy_msisdn"));

                        Buddy buddy = new Buddy(buddyId, buddyName, buddyMsisdn);
                        buddyVector.addElement(buddy);
                    }
                    // The success layout is [status, buddies, startIndex, last index], with last
                    // index = start + count - 1; for example, start 10 with 5 buddies gives "14",
                    // and start 10 with no buddies gives "9".
                    responseDetails.addElement(buddyVector);
                    responseDetails.addElement("" + startIndex);
                    responseDetails.addElement("" + (startIndex + buddyVector.size() - 1));
                } else {
                    // A successful list reply without a response array dispatches null rather than
                    // a Vector, the same payload as a parse failure.
                    fireEvent((Object) null);
                    return;
                }
            } else {
                String message = jsonObject.getString("message");
                responseDetails.addElement(message);
            }
            fireEvent(responseDetails);
        } catch (Exception e) {
            // Malformed JSON or a missing key also dispatches null, so listeners of every buddy
            // event must handle a null payload.
            fireEvent(null);
            DebugLog.log("ServerCommunication", "Buddy.parseResponse() Exception : " + e);
            if (AppConfig.debug) {
                e.printStackTrace();
            }
        }
    }
}
