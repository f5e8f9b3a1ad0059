/*
 * Requests streaming details for a content item from stream.php, sending the network speed,
 * network type and content format given by the caller. parseResponse packs the reply's status,
 * message and response string together with the content id. fireEvent delivers that through
 * notifier 22 as event 193, or delivers null when the reply cannot be read.
 */
package com.ixtania.vme.request;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventNotifier;

import java.util.Vector;

import org.json.JSONObject;

public class StreamRequest extends ServerRequest {

	/**
	 * -1 is the unset value, and formRequest returns null for it.
	 */
	private long contentId = -1;
	private int networkSpeed = -1;
	private String networkType = null;
	private String contentFormat = null;
	
	public StreamRequest(long contentId, int networkSpeed, String networkType, 
						 String contentFormat) 
	{
		DebugLog.log("ServerCommunication", "Stream.Stream() contentId = " + contentId);
		
		enableErrors();
		
		// store request data
		this.contentId = contentId;
		this.networkSpeed = networkSpeed;
		this.networkType = networkType;
		this.contentFormat = contentFormat;
	}
	
	@Override
	protected String formRequest() 
	{
		String requestUrl = null;
				
		try
		{
			// With contentId -1 no URL is built and null is returned.
			if(contentId != -1)
			{
				requestUrl = ServerConfig.getServerUrl() + "stream.php" +
							 "?lang=" + ServerConfig.language +
							 "&content_id=" + contentId;
				
				// The network values go in as given; a null type or format appears as the text
				// "null".
				requestUrl += "&network_speed=" + networkSpeed +
							  "&network_type=" + networkType +
							  "&content_format=" + contentFormat;
										
				DebugLog.log("ServerCommunication", "Stream.formRequest() RequestUrl : " 
													 + requestUrl);
			}
		}
		catch(Exception e)
		{
			DebugLog.log("ServerCommunication", "Stream.formRequest() Exception : " + e);
			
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
					
		eventType = 22;
		
		//get the notifier
		eventNotifier = ehub.getNotifier(eventType);
		
		// get the specific event no
		eventType = 193;
		
		DebugLog.log("ServerCommunication", "Stream.fireEvent() EVENT_VIDEO_STREAM_RECEIVED");		
		
		//dispatch the event
		eventNotifier.dispatchEvent(eventType, data);
	}

	@Override
	protected void parseResponse(String response) 
	{
		DebugLog.log("ServerCommunication", "Stream.parseResponse() Response JSON string : " 
					 + response); 
		
		try
		{
			JSONObject jsonResponse = null;
	
			jsonResponse = new JSONObject(response);
									
			// status, message and response are all required; if any one is missing, this throws
			// and listeners get null.
			int responseStatus = jsonResponse.getInt("status");
			String responseMessage = jsonResponse.getString("message");
			String response_1 = jsonResponse.getString("response");
			
			Vector eventData = new Vector();
			eventData.addElement("" + responseStatus);
			eventData.addElement(responseMessage);
			eventData.addElement(response_1);
			// contentId is autoboxed to a Long. It is the fourth element, after the string status,
			// the message and the response text.
			eventData.addElement(contentId);
			
			// fire the event
			fireEvent(eventData);
		}
		catch(Exception e)
		{
			DebugLog.log("ServerCommunication", "Stream.parseResponse() Exception : " + e);
			
			if(AppConfig.debugMode)
				e.printStackTrace();
			
			fireEvent(null);
		}
	}
}
