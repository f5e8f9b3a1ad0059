/*
 * Builds a request to the stream-detail endpoint on the configured server, with no parameters, and
 * turns the JSON reply into a list of media items that carry only an id and a title. parseResponse
 * reads the status, the message and the response array, then passes fireEvent a three-element
 * Vector: the status as a string, the message, and the item Vector. fireEvent dispatches event 311
 * through notifier 31. On a non-zero status, a missing array or any parse exception, listeners
 * receive null instead of the Vector.
 */
package com.ixtania.vme.request;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventNotifier;
import com.ixtania.vme.model.MediaItem;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description GetStreamDetails class is used to access the stream detail.
 *
 */


public class GetStreamDetail extends ServerRequest {
	
	/**
	 * Creates stream request.
	 */
	public GetStreamDetail() {
		DebugLog.log("ServerCommunication", "GetStreamDetail.GetStreamDetail()");
	}
	
	/**
	 * Form the request for media.
	 */
	@Override
	protected String formRequest() {
		
		// Stays empty if reading the server URL throws, so callers get "" rather than null.
		String requestUrl = "";
		
		try {
			requestUrl = ServerConfig.getServerUrl() + "get_stream_detail.php";
				
				DebugLog.log("ServerCommunication", "GetStreamDetail.formRequest() RequestUrl : " + requestUrl);
			
		} catch(Exception e) {
			
			DebugLog.log("ServerCommunication", "GetStreamDetail.formRequest() Exception : " + e);
			
			if(AppConfig.debug)
				e.printStackTrace();
			
		}
		
		return requestUrl;
	}

	/**
	 * Fires event notification when receives response.
	 */
	@Override
	public void fireEvent(Object response) {
		
		EventNotifier notifier = EventHub.getInstance().getNotifier(31);
		
		DebugLog.log("ServerCommunication", "GetStreamDetail.fireEvent() EVENT_MYSTREAMS_RECEIVED");
		
		notifier.dispatchEvent(311, response);
		
	}

	/**
	 * Parses Stream Data in Json format.
	 */
	@Override
	protected void parseResponse(String jsonResponse) {
		
		DebugLog.log("ServerCommunication", "GetStreamDetail.parseResponse() Response JSON string : " + jsonResponse);
		
		try {
			JSONObject jsonObject = new JSONObject(jsonResponse);
			
			int status = jsonObject.getInt("status");
			// Read before the status check, so a reply without "message" throws and ends in a null
			// event even when the status is 0.
			String message = jsonObject.getString("message");
			// Any other status, or no response array, fires a null event.
			if(status == 0 && jsonObject.optJSONArray("response") != null ) {
				
				JSONArray jsonMediaArray = jsonObject.getJSONArray("response");  
				
				Vector videosVector = new Vector();

				for (int i = 0; i < jsonMediaArray.length(); i++){ 
					JSONObject streamItem = jsonMediaArray.getJSONObject(i);
					
					// One item missing either field throws and discards the whole list in favour
					// of a null event.
					long id = streamItem.getLong("content_id");
					String title = streamItem.getString("content_title").trim();
					
					MediaItem streamObject = new MediaItem(id, title);
					videosVector.addElement(streamObject);
				}
				
				// Finally receive the response
				Vector collection = new Vector();
				// Always "0" here, since this branch runs only on status 0.
				collection.addElement("" + status);
				collection.addElement(message);
				collection.addElement(videosVector);
				
				fireEvent(collection);
				
			} else {
				fireEvent(null);
			}
		} catch (Exception e) {
			
			DebugLog.log("ServerCommunication", "GetStreamDetail.parseResponse() Exception : " + e);
			
			if(AppConfig.debug)
				e.printStackTrace();
			
			// Also reached if a listener throws during the success dispatch, which then sends a
			// second event with null.
			fireEvent(null);
		}
	
	
		return;
	}

	
	
}
