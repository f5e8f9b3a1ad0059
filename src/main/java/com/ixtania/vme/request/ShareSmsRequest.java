/*
 * Asks share_sms.php to send a friend a text message about a content item, and reports the
 * server's status and message as an event. All request data is fixed at construction. formRequest
 * adds the optional album and track names, and parseResponse passes the status, the message and
 * the friend's number to fireEvent, or null on any failure.
 */
package com.ixtania.vme.request;

import com.ixtania.vme.CryptoUtils;
import com.ixtania.vme.AppConfig;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventNotifier;
import com.ixtania.vme.download.HttpCommunication;

import java.util.Vector;

import org.json.JSONObject;

public class ShareSmsRequest extends ServerRequest {

	private final long contentId;
	private final long friendMsisdn;
	private final String contentType;
	private final String contentName;
	private final String albumName;
	
	public ShareSmsRequest(long contentId, long friendMsisdn, String contenttype,
							String contentName, String albumName) 
	{
		DebugLog.log("ServerCommunication", "ShareSms.ShareSms() friend Msisdn = " + friendMsisdn);
							
		// Unlike the search requests, errors are enabled here unconditionally.
		enableErrors();
		
		// store request data
		this.contentId = contentId;
		this.friendMsisdn = friendMsisdn;
		this.contentType = contenttype;
		this.contentName = contentName;
		this.albumName = albumName;
	}
	
	@Override
	protected String formRequest() 
	{
		String requestAppend = null;
		String requestUrl = null;
		String type = null;
						
		try
		{
			// The number is turned into its decimal string and passed through
			// CryptoUtils.toPlainText before it goes into the URL. The result is not URL-encoded
			// here.
			requestAppend = "?lang=" + ServerConfig.language + 
							"&friend_msisdn=" + (CryptoUtils.getInstance().toPlainText("" + friendMsisdn))+
							"&type=" + contentType +
							"&content_id=" + contentId;
			
			// A null or empty album name leaves out aname entirely.
			if(albumName != null && albumName.length() > 0)
				requestAppend += "&aname=" + HttpCommunication.urlEncode(albumName);
			
			// songs and videos also carry the track name
			type = contentType;
			// Writing "S".equals(type) keeps a null type from throwing. Other types, such as AL,
			// send no track name.
			if("S".equals(type) || "V".equals(type))
			{
				requestAppend += "&tname=" + HttpCommunication.urlEncode(contentName);
			}
						
			requestUrl = ServerConfig.getServerUrl() + "share_sms.php" +
					 	 requestAppend;
			
			DebugLog.log("ServerCommunication", "ShareSms.formRequest() RequestUrl : " 
			 						 + requestUrl);
		}
		catch(Exception e)
		{
			DebugLog.log("ServerCommunication", "ShareSms.formRequest() Exception : " + e);
			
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
				
		// 24 selects the notifier; 211 is the event id dispatched through it.
		eventType = 24;
		
		//get the notifier
		eventNotifier = ehub.getNotifier(eventType);

		eventType = 211;

		DebugLog.log("ServerCommunication", "ShareSms.fireEvent() EVENT_SMS_SHARED");		
						
		//dispatch the event
		eventNotifier.dispatchEvent(eventType, data);
	}

	@Override
	protected void parseResponse(String response) 
	{
		DebugLog.log("ServerCommunication", "ShareSms.parseResponse() Response JSON string : " 
					 + response); 
		
		try
		{
			JSONObject jsonResponse = null;
	
			jsonResponse = new JSONObject(response);
									
			int responseStatus = jsonResponse.getInt("status");
			String responseMessage = jsonResponse.getString("message");
			
			Vector eventData = new Vector();
			// All three elements are strings, the status and the friend's number included.
			eventData.addElement("" + responseStatus);
			eventData.addElement("" + responseMessage);
			eventData.addElement("" + friendMsisdn);
			
			// fire the event
			fireEvent(eventData);
		}
		catch(Exception e)
		{
			DebugLog.log("ServerCommunication", "ShareSms.parseResponse() Exception : " + e);
			
			if(AppConfig.debugMode)
				e.printStackTrace();
			
			fireEvent(null);
		}
	}
}
