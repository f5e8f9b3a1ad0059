/*
 * Asks unsubscribe.php to end a subscription plan, and publishes the server's status and message
 * as event 103 on notifier 13. A plan id of -1 is the unset value and produces no URL. Bad JSON,
 * or a missing status or message, dispatches null instead.
 */
package com.ixtania.vme.request;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventNotifier;

import java.util.Vector;

import org.json.JSONObject;

public class UnsubscribeRequest extends ServerRequest {

	/**
	 * -1 means no plan, and formRequest returns null for it.
	 */
	private long planId = -1;
	
	public UnsubscribeRequest(long planId)
	{
		DebugLog.log("ServerCommunication", "Unsubscribe.Unsubscribe() plan_id = " + planId);
		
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
			if(planId != -1)
			{
				requestUrl = ServerConfig.getServerUrl() + "unsubscribe.php" +
							 "?lang=" + ServerConfig.language +
							 "&plan_id=" + planId;
									
				DebugLog.log("ServerCommunication", "Unsubscribe.formRequest() RequestUrl : " 
													 + requestUrl);
			}
		}
		catch(Exception e)
		{
			DebugLog.log("ServerCommunication", "Unsubscribe.formRequest() Exception : " + e);
			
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
							
		// This is the same notifier as the consent request; only the event id, 103 here, tells the
		// two replies apart.
		eventType = 13;
		
		//get the notifier
		eventNotifier = ehub.getNotifier(eventType);
		
		// get the type specific event no
		eventType = 103;
		
		DebugLog.log("ServerCommunication", "unsubscribe.fireEvent() EVENT_UNSUBSCRIPTION_REQUEST_SUCCESSFUL");		
		
		//dispatch the event
		eventNotifier.dispatchEvent(eventType, data);
	}

	@Override
	protected void parseResponse(String response) 
	{
		DebugLog.log("ServerCommunication", "Unsubscribe.parseResponse() Response JSON string : " 
					 + response); 
		
		try
		{
			JSONObject jsonResponse = null;
	
			jsonResponse = new JSONObject(response);
									
			int responseStatus = jsonResponse.getInt("status");
			String responseMessage = jsonResponse.getString("message");
			
			// Two string elements: the status as text, then the message.
			Vector eventData = new Vector();
			eventData.addElement("" + responseStatus);
			eventData.addElement(responseMessage);
			
			// fire the event
			fireEvent(eventData);
		}
		catch(Exception e)
		{
			DebugLog.log("ServerCommunication", "Unsubscribe.parseResponse() Exception : " + e);
			
			if(AppConfig.debugMode)
				e.printStackTrace();
			
			fireEvent(null);
		}
	}
}
