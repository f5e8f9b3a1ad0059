/*
 * Builds a billing request URL from content and plan details, sends it through ServerRequest, and
 * turns the JSON reply into a status, message and content id dispatched on notifier 13. Whether
 * extraParams is non-empty chooses both the URL shape in formRequest and the event id in
 * fireEvent, so the two stay in step. The constructors turn on error dialogs, so network failures
 * in send offer a retry instead of a null event.
 */
package com.ixtania.vme.request;

import java.util.Vector;

import org.json.JSONObject;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventNotifier;
import com.ixtania.vme.download.HttpCommunication;

public class Billing extends ServerRequest {
	private long contentId;
	private String contentTitle;
	private String albumName;
	private String contentType;
	private String contentQty;
	private long planId;
	private String model;
	/**
	 * Stays false with the seven-argument constructor, which also leaves extraParams null and so
	 * always selects the billing.php form.
	 */
	private boolean forceBilling=false;
	private String extraParams;

	public Billing(long contentId, String contentTitle, String albumName, String contentType, String contentQty, long planId, String model) {
		DebugLog.log( "ServerCommunication", "Billing.Billing() contentId = " + contentId);
		enableErrors();
		this.contentId = contentId;
		this.contentTitle = contentTitle;
		this.albumName = albumName;
		this.contentType = contentType;
		this.contentQty = contentQty;
		this.planId = planId;
		this.model = model;
	}

	public Billing(long contentId,String contentTitle, String albumName, String contentType, String contentQty, long planId, String model,boolean forceBilling,String extraParams) {
		DebugLog.log( "ServerCommunication", "Billing.Billing() contentId = " + contentId);
		enableErrors();
		this.contentId = contentId;
		this.contentTitle = contentTitle;
		this.albumName = albumName;
		this.contentType = contentType;
		this.contentQty = contentQty;
		this.planId = planId;
		this.model = model;
		this.forceBilling = forceBilling;
		this.extraParams	= extraParams;
	}

	protected String formRequest(){
		String ret = null;
		try {
			// A non-empty extraParams is appended right after the server URL as path and query,
			// e.g. "other.php?x=1" gives SERVER/other.php?x=1&p=KEY&lang=LANG, and neither plan_id
			// nor force is added in that form; null or empty falls back to billing.php.
			if(extraParams!=null){
				if(extraParams.length()>0){
					ret = ServerConfig.getServerUrl() + extraParams + "&p=" + AccessKeyRequest.lastResponse
					+ "&lang=" + ServerConfig.language;
				}else{
					ret = ServerConfig.getServerUrl() + "billing.php"
					+ "?p=" + AccessKeyRequest.lastResponse
					+ "&lang=" + ServerConfig.language;
					ret+="&plan_id="+planId;
					if(forceBilling){
						ret+="&force=1";
					}
				}				
			}else{
				ret = ServerConfig.getServerUrl() + "billing.php"
				+ "?p=" + AccessKeyRequest.lastResponse
				+ "&lang=" + ServerConfig.language;
				ret+="&plan_id="+planId;
				if(forceBilling){
					ret+="&force=1";
				}
			}

			// The three free-text values are encoded and stored back into their fields before
			// being appended; contentId and contentType are appended as they are.
			albumName=HttpCommunication.urlEncode(albumName);
			contentTitle=HttpCommunication.urlEncode(contentTitle);
			model=HttpCommunication.urlEncode(model);

			ret+="&album_name=" + albumName
			+ "&content_title=" + contentTitle
			+ "&content_id=" + contentId
			+ "&content_type=" + contentType;

			if(model!= null){
				ret+="&model="+model;
			}
			if(contentQty!= null){
				ret+="&content_qty="+contentQty;
			}

			DebugLog.log( "ServerCommunication", "Billing.formRequest() RequestUrl : " + ret);        	
		}
		catch( Exception e ){
			DebugLog.log( "ServerCommunication", "Billing.formRequest() Exception : " + e);
			if(AppConfig.debug){
				e.printStackTrace();
			}
		}
		return ret;
	}
	public void fireEvent(Object result){
		// Event id 1000 goes out when extraParams is non-empty and 109 otherwise, mirroring the
		// URL choice in formRequest.
		if(extraParams!=null){
			if(extraParams.length()>0){
				EventNotifier eventNotifier = EventHub.getInstance( ).getNotifier( 13 );
				DebugLog.log( "ServerCommunication", "Billing.fireEvent() EVENT_BILLING_NEW_RESPONSE_RECEIVED");
				eventNotifier.dispatchEvent( 1000, result );   
			}else{
				EventNotifier eventNotifier = EventHub.getInstance( ).getNotifier( 13 );
				DebugLog.log( "ServerCommunication", "Billing.fireEvent() EVENT_BILLING_RESPONSE_RECEIVED");
				eventNotifier.dispatchEvent( 109, result );  
			}
		}else{
			EventNotifier eventNotifier = EventHub.getInstance( ).getNotifier( 13 );
			DebugLog.log( "ServerCommunication", "Billing.fireEvent() EVENT_BILLING_RESPONSE_RECEIVED");
			eventNotifier.dispatchEvent( 109, result );  			
		}
	}

	protected void parseResponse( String responseString ){
		DebugLog.log( "ServerCommunication", "Billing.parseResponse() Response JSON string : " + responseString );

		try {
			JSONObject jsonObject=new JSONObject(responseString);	
			int status=jsonObject.getInt("status");

			String message=jsonObject.getString("message"); 

			// Listeners get three elements: the status as a String, e.g. "0" rather than Integer
			// 0, the message, and the boxed content id of the item billed.
			Vector<Object> jsonData=new Vector<Object>();
			jsonData.addElement(status+"");
			jsonData.addElement(message);				
			jsonData.addElement(contentId);

			fireEvent(jsonData);
		}
		catch( Exception e ){
			DebugLog.log( "ServerCommunication", "Billing.parseResponse() Exception : " + e );
			if(AppConfig.debug){
				e.printStackTrace();
			}

			// JSON parse error
			fireEvent(null);
		}
	}
}
