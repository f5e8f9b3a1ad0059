/*
 * Asks the server's stream1.php for a media URL for one content item and reports the answer
 * through the event hub. formRequest builds the query from the values stored at construction,
 * parseResponse turns the JSON reply into a four-element vector, and fireEvent hands that vector
 * to the notifier, or null when the reply cannot be read. The request code given at construction
 * comes back unchanged in the event data, so the receiver can match a reply to its call.
 */
package com.ixtania.vme.request;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.Core;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventNotifier;

import java.util.Vector;

import org.json.JSONObject;

public class MediaUrlRequest extends ServerRequest{

	private long contentId;
	private int contentSubType;
	private char downloadType;
	private char streamType;

	/**
	 * Caller-chosen tag that is not sent to the server; parseResponse puts it back as the second
	 * element of the event data.
	 */
	private int requestCode;

	public MediaUrlRequest(long contentId,char streamType ,int contentSubType,char downloadType, int requestCode) 
	{
		// errors are only enabled on the Blackberry build
		if("Android".equals("Blackberry"))
			enableErrors();

		// store request data
		this.contentId = contentId;
		this.streamType = streamType;
		this.contentSubType = contentSubType;
		this.downloadType = downloadType;

		this.requestCode = requestCode;
	}

	@Override
	protected String formRequest() 
	{
		// Short fallback URL without lang, download_type or size. It is returned when contentId is
		// -1, or when building the full URL throws, for example if Core cannot supply the art
		// size.
		String requestUrl = ServerConfig.getServerUrl() + "stream1.php" +
							"?content_id=" + contentId +
							"&stream_type=" + streamType +
							"&content_sub_type=" + contentSubType;
							
		try
		{
			// The full URL adds the language, the download type and the art width and height, read
			// from Core when the URL is built. A contentId of -1 keeps the short form.
			if(contentId != -1)
			{
				requestUrl = ServerConfig.getServerUrl() + "stream1.php" +
				"?lang=" + ServerConfig.language +
				"&content_id=" + contentId +
				"&stream_type=" + streamType +
				"&content_sub_type=" + contentSubType+
				"&download_type="+downloadType+
				"&width=" + Core.getInstance().getArtWidth()+
				"&height=" + Core.getInstance().getArtHeight();

				DebugLog.log("ServerCommunication", "Stream1.formRequest() RequestUrl : " 
						+ requestUrl);
			}
		}
		catch(Exception e)
		{
			DebugLog.log("ServerCommunication", "Stream1.formRequest() Exception : " + e);

			if(AppConfig.debugMode)
				e.printStackTrace();
		}

		return requestUrl;
	}

	@Override
	public void fireEvent(Object data) 
	{
		// on Blackberry a missing response is still reported,
		// carrying only the request code and the content id
		if("Android".equals("Blackberry"))
		{
			if(data == null)
			{
							
				Vector eventData = new Vector();
				eventData.addElement(null);
				eventData.addElement(new Integer(requestCode));
				eventData.addElement(null);
				eventData.addElement(new Long(contentId));
				
				data = eventData; 			
			}
		}
		
		
		EventNotifier eventNotifier = null;
		EventHub ehub = EventHub.getInstance();
		int eventType = -1;

		// The same variable is used twice: 30 selects the notifier and 281 is the event id
		// dispatched through it.
		eventType = 30;

		//get the notifier
		eventNotifier = ehub.getNotifier(eventType);

		eventType = 281;

		DebugLog.log("ServerCommunication", "Stream1.fireEvent() EVENT_MEDIA_URL_RECEIVED");		

		//dispatch the event
		eventNotifier.dispatchEvent(eventType, data);
		
		
	}

	@Override
	protected void parseResponse(String response) 
	{		
		DebugLog.log("ServerCommunication", "Stream1.parseResponse(): " + response);

		try
		{
			JSONObject jsonResponse = null;

			// Malformed JSON throws here and reaches the catch, which still notifies listeners,
			// with null data.
			jsonResponse = new JSONObject(response);

			int responseStatus = jsonResponse.getInt("status");		

			String contentUrl = jsonResponse.getString("response");	

			// combine the response data from this request
			// and request data we sent and pass it to event notifier
			Vector eventData = new Vector();
			// Element order is fixed for receivers: status, request code, URL from "response",
			// content id. A reply missing "status" or "response" throws before this point and ends
			// in fireEvent(null).
			eventData.addElement(new Integer(responseStatus));
			eventData.addElement(new Integer(requestCode));
			eventData.addElement(contentUrl);
			eventData.addElement(new Long(contentId));

			// fire the event
			fireEvent(eventData);

		}
		catch(Exception e)
		{
			DebugLog.log("ServerCommunication", "Stream1.parseResponse() Exception : " + e);

			if(AppConfig.debugMode)
				e.printStackTrace();

			fireEvent(null);
		}   
	}
}
