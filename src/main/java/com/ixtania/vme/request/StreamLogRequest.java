/*
 * Reports playback of a content item, with its duration, to stream_log.php. The stream type and
 * bitrate are read from shared application state when the URL is built, not at construction. The
 * reply is parsed and logged, but fireEvent has an empty body, so nothing is dispatched.
 */
package com.ixtania.vme.request;

import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.AppConfig;
import com.ixtania.vme.Core;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.ServerConfig;

import java.util.Vector;

import org.json.JSONObject;

public class StreamLogRequest extends ServerRequest {

	private long contentId;
	private String contentType;
	private long duration;
	
	/**
	 * Unlike the stream and share requests, this constructor does not call enableErrors.
	 */
	public StreamLogRequest(long contentid, String contentType, long duration){
		DebugLog.log("ServerCommunication", "StreamLog.StreamLog() contentId = " + contentid);
		this.contentId=contentid;
		this.contentType=contentType;
		this.duration = duration;	
		}

	@Override
	protected String formRequest() 
	{
		String requestUrl = null;
		
		try
		{				
			// Both values come from global state at build time, so they reflect the bitrate and
			// subscription current at that moment. If either lookup throws, the catch leaves
			// requestUrl null.
			String subType = GlobalApplicationData.bitrateManager.getAudioStreamBitrate();
			String streamType = Core.getInstance().getSubscriptionType();
			
			requestUrl = ServerConfig.getServerUrl() + "stream_log.php" +
			"?lang=" + ServerConfig.language;
			
			requestUrl = requestUrl + 
			"&content_id=" + contentId + 
			"&content_type=" + contentType +
			"&stream_type=" + streamType +
			"&duration=" + duration +
			"&content_sub_type=" + subType;
			
			DebugLog.log("ServerCommunication", "StreamLog.formRequest() RequestUrl : " 
				 		+ requestUrl);
		}
		catch(Exception e)
		{
			DebugLog.log("ServerCommunication", "StreamLog.formRequest() Exception : " + e);   
			
			if(AppConfig.debugMode)
				e.printStackTrace();
		}
		
		return requestUrl;
	}

	@Override
	public void fireEvent(Object data)
	{
		// we dont need to handle response of this event
	}
	
	@Override
	protected void parseResponse(String response) 
	{
		DebugLog.log("ServerCommunication", "StreamLog.parseResponse() Response JSON string : " 
					 + response); 
		
		try
		{
			JSONObject jsonResponse = null;
			
			jsonResponse = new JSONObject(response);
			
			int responseStatus = jsonResponse.getInt("status");
			String responseMessage = jsonResponse.getString("message");
			
			// The vector follows the pattern of the other requests, but the empty fireEvent
			// discards it, as it does the null sent from the catch.
			Vector eventData = new Vector();
			eventData.addElement("" + responseStatus);
			eventData.addElement(responseMessage);
			
			// fire the event
			fireEvent(eventData);
		}
		catch(Exception e)
		{
			DebugLog.log("ServerCommunication", "StreamLog.parseResponse() Exception : " + e);
			
			if(AppConfig.debugMode)
				e.printStackTrace();
			
			fireEvent(null);
		}
	}
}
