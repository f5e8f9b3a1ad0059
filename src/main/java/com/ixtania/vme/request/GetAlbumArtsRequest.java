/*
 * Requests art URLs for a batch of content ids from getalbumarts.php in one call and dispatches
 * [status, message, list] as event 82 on notifier 10. Each entry of the list is a UserSession
 * whose token holds the art URL and whose timestamp holds the content id, so listeners unpack it
 * that way. Null or empty ids give a null URL.
 */
package com.ixtania.vme.request;

import android.util.Log;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventNotifier;

public class GetAlbumArtsRequest extends ServerRequest {

    private long albumId = -1;
    private int size;
    private long[] contentIds;

    public GetAlbumArtsRequest(final long []contentIds, int size) {
        super();
        this.size = size;
        this.contentIds = contentIds;
    }

    /**
     * Returns null for null input or when either key is missing; the JSONException is logged and
     * swallowed, so one bad entry does not spoil the rest of the batch.
     */
    private UserSession parseAlbumArt(JSONObject jObject) {
        UserSession userSession = null;
        if (jObject != null) {
            try {
                long albumId = jObject.getLong("content_id");
                String url = jObject.getString("album_art");

                userSession = new UserSession();
                userSession.setToken(url);
                userSession.setTimestamp(albumId);
            } catch (JSONException e) {
                Log.e("VM", "GetAlbumArts.getObjectDetails():" + e.toString());
            }
        }
        return userSession;
    }

    @Override
    protected String formRequest() {
        String url = null;
      
        try {
        	StringBuffer buf = new StringBuffer();
        	// Null or empty ids build no query, and url stays null.
        	if(contentIds != null && contentIds.length > 0 ){
        		for (int i = 0; i < contentIds.length; i++) {
        			buf.append(contentIds[i]+",");
				}
        		// Removes the trailing comma; for example, ids {5, 7, 9} become "5,7,9".
        		buf.deleteCharAt(buf.length()-1);
        		 String urlParams = "?lang=" + ServerConfig.language ;
                 
                 urlParams += "&content_id=" + buf.toString() + "&size=" + size;
                 url = ServerConfig.getServerUrl() + "getalbumarts.php" + urlParams;
        	} else {
        		url=null;
        	}
            
            DebugLog.log("ServerCommunication", "GetAlbumArts.formRequest() RequestUrl : " + url);
        } catch (Exception e) {
            DebugLog.log("ServerCommunication", "GetAlbumArts.formRequest() Exception : " + e);
            if (AppConfig.debug) {
                e.printStackTrace();
            }
        }
        return url;
    }

    @Override
    public void fireEvent(Object object) {
        EventNotifier notifier = EventHub.getInstance().getNotifier(10);
        DebugLog.log("ServerCommunication", "GetAlbumArts.fireEvent() EVENT_THUMBNAIL_URLS_RECEIVED");
        notifier.dispatchEvent(82, object);
    }

    @Override
    protected void parseResponse(String jsonString) {
        DebugLog.log("ServerCommunication", "GetAlbumArts.parseResponse() Response JSON string : " + jsonString);
        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            int status = jsonObject.getInt("status");
            // message is required even on success; if it is missing the whole parse fails and null
            // is dispatched.
            String message = jsonObject.getString("message");
            Vector responseDetails = new Vector();
            responseDetails.addElement("" + status);
            responseDetails.addElement(message);
            // The list is added only on success with an array; otherwise the Vector holds just two
            // elements, so listeners must check its size.
            if (status == 0 && jsonObject.optJSONArray("response") != null) {
                JSONArray jResponse = jsonObject.getJSONArray("response");
               
                // Get the item details
                Vector itemVector = new Vector(jResponse.length());
                for (int i = 0; i < jResponse.length(); i++) {
                    // The cast means an element that is not an object throws a ClassCastException,
                    // and the outer catch then dispatches null for the whole batch.
                    JSONObject jObject = (JSONObject) jResponse.get(i);
                    UserSession userSession = parseAlbumArt(jObject);
                    
                    // Skipped entries make the list shorter than the request and break position
                    // matching with the ids; the timestamp carries each content id for matching.
                    if (userSession != null) {
                        itemVector.add(userSession);
                    }
                }
                responseDetails.add(itemVector);
            }
            fireEvent(responseDetails);
        } catch (Exception e) {
            // Listeners receive null instead of a Vector for any parse failure.
            fireEvent(null);
            DebugLog.log("ServerCommunication", "GetAlbumArts.parseResponse() Exception : " + e);
            if (AppConfig.debug) {
                e.printStackTrace();
            }
        }
    }
}
