/*
 * Sends a plan id to unsubscribe_consent_vme.php and reports the server's status and message. Its
 * URL depends on shared state: the static AccessKeyRequest.lastResponse is read when formRequest
 * runs, and its value at that moment goes out as the p parameter. Replies go out on notifier 13 as
 * event 110, beside UnsubscribeRequest's event 103 on the same notifier.
 */
package com.ixtania.vme.request;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventNotifier;

import java.util.Vector;

import org.json.JSONObject;

public class UnsubscribeConsentVmeRequest extends ServerRequest {

	private long planId;
	
	public UnsubscribeConsentVmeRequest(long planId)
	{
		DebugLog.log("ServerCommunication", "UnsubscribeConsentVme.UnsubscribeConsentVme() planId = " + planId);
		
		enableErrors();
		
		// store request data
		this.planId = planId;
	}
	
	@Override
	protected String formRequest() 
	{
		String requestUrl = null;
				
		try
		{			
			// lastResponse is inserted as it is, without URL encoding; if it is null, the
			// concatenation writes the text "null".
			requestUrl = ServerConfig.getServerUrl() + "unsubscribe_consent_vme.php" +
						 "?p=" + AccessKeyRequest.lastResponse +
						 "&lang=" + ServerConfig.language;
			
			// planId is not checked, so -1 is sent as given.
			requestUrl += "&plan_id=" + planId;
									
			DebugLog.log("ServerCommunication", "UnsubscribeConsentVme.formRequest() RequestUrl : " 
													 + requestUrl);
		}
		catch(Exception e)
		{
			DebugLog.log("ServerCommunication", "UnsubscribeConsentVme.formRequest() Exception : " + e);
			
			if(AppConfig.debugMode)
				e.printStackTrace();
		}
		
		return requestUrl;
	}

	@Override
	public void fireEvent(Object data) 
	{
		EventNotifier eventNotifier = null;
		EventHub ehub = EventHub.getInstance();
		int eventType = -1;
							
		eventType = 13;
		
		//get the notifier
		eventNotifier = ehub.getNotifier(eventType);
		
		// get the type specific event no
		eventType = 110;
		
		DebugLog.log("ServerCommunication", "UnsubscribeConsentVme.fireEvent() EVENT_UNSUBSCRIBECONSENTVME_RESPONSE_RECEIVED");		
		
		//dispatch the event
		eventNotifier.dispatchEvent(eventType, data);
	}

	@Override
	protected void parseResponse(String response) 
	{
		DebugLog.log("ServerCommunication", "UnsubscribeConsentVme.parseResponse() Response JSON string : " 
					 + response); 
		
		try
		{
			JSONObject jsonResponse = null;
	
			jsonResponse = new JSONObject(response);
									
			int responseStatus = jsonResponse.getInt("status");
			String responseMessage = jsonResponse.getString("message");
			
			Vector eventData = new Vector();
			// The status is stored as a string, so status 0 becomes "0"; the message follows it.
			eventData.addElement("" + responseStatus);
			eventData.addElement(responseMessage);
			
			// fire the event
			fireEvent(eventData);
		}
		catch(Exception e)
		{
			DebugLog.log("ServerCommunication", "UnsubscribeConsentVme.parseResponse() Exception : " + e);
			
			if(AppConfig.debugMode)
				e.printStackTrace();
			
			fireEvent(null);
		}
	}
}
