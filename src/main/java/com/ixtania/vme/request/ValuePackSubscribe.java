/*
 * Subscribes to a plan through a caller-supplied base URL and reports the JSON status and message
 * as event 1101 on notifier 13. Error dialogs are enabled, so network failures ask the user to
 * retry.
 */
package com.ixtania.vme.request;

import java.util.Vector;

import org.json.JSONObject;

import com.ixtania.vme.DebugLog;
import com.ixtania.vme.AppConfig;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventNotifier;

public class ValuePackSubscribe extends ServerRequest {
	/**
	 * Used as the whole address before the query; send rejects the request unless it contains
	 * serverInitUrl or the current server URL.
	 */
	private String baseUrl;
	private long planId;

	public ValuePackSubscribe(String baseUrl, long planId) {
		DebugLog.log( "ServerCommunication", "ValuePackSubscribe.ValuePackSubscribe() planId = " + planId);
		enableErrors();
		this.baseUrl = baseUrl;
		this.planId = planId;
	}

	protected String formRequest(){
		String ret = null;
		try {
			// E.g. base B and plan 5 give B?p=KEY&lang=LANG&plan_id=5; the query always opens with
			// "?".
			ret = baseUrl + "?p=" + AccessKeyRequest.lastResponse
			+ "&lang=" + ServerConfig.language
			+ "&plan_id=" + planId;
			DebugLog.log( "ServerCommunication", "ValuePackSubscribe.formRequest() RequestUrl : " + ret);        	
		}
		catch( Exception e ){
			DebugLog.log( "ServerCommunication", "ValuePackSubscribe.formRequest() Exception : " + e);
			if(AppConfig.debug){
				e.printStackTrace();
			}
		}
		return ret;
	}
	public void fireEvent(Object result){
		EventNotifier eventNotifier = EventHub.getInstance( ).getNotifier( 13 );
		DebugLog.log( "ServerCommunication", "ValuePackSubscribe.fireEvent() EVENT_VALUEPACKSUBSCRIBE_RESPONSE_RECEIVED");
		eventNotifier.dispatchEvent( 1101, result );        
	}

	protected void parseResponse( String responseString ){
		DebugLog.log( "ServerCommunication", "ValuePackSubscribe.parseResponse() Response JSON string : " + responseString );
		try {
			JSONObject jsonObject=new JSONObject(responseString);	
			int status=jsonObject.getInt("status");
			String message=jsonObject.getString("message"); 

			Vector<Object> jsonData=new Vector<Object>();
			// A two-element vector: the status as a String, then the message.
			jsonData.addElement(status+"");
			jsonData.addElement(message);

			fireEvent(jsonData);
		}
		catch( Exception e ){
			DebugLog.log( "ServerCommunication", "ValuePackSubscribe.parseResponse() Exception : " + e );
			if(AppConfig.debug){
				e.printStackTrace();
			}

			// JSON parse error
			fireEvent(null);
		}
	}
}
