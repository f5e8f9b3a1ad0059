/*
 * Tells the server the user's offer reached a stage, offer_init for type 1 or offer_start for type
 * 2, and dispatches the reply on notifier 39 under an event id matching the type. parseResponse
 * reduces the JSON to a status and a message, and error dialogs are enabled for network failures.
 */
package com.ixtania.vme.request;

import java.util.Vector;

import org.json.JSONObject;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventNotifier;

public class UpdateOfferPlan extends ServerRequest {


	private int offerType;
	public UpdateOfferPlan(int offerType) {
		this.offerType =offerType;
		DebugLog.log( "ServerCommunication", "UpdateOfferPlan.UpdateOfferPlan()");
		enableErrors();
	}

	protected String formRequest(){
		String ret = null;
		try {

			String subName="";
			// Any other type leaves mode empty, so the URL ends in "?mode=".
			switch (offerType) {
			case 1:
				subName = "offer_init";
				break;
			case 2:
				subName = "offer_start";
				break;
			}
			ret= ServerConfig.getServerUrl() + "update_offer_user.php"
			+ "?mode="+subName;
			DebugLog.log( "ServerCommunication", "UpdateOfferPlan.formRequest() RequestUrl : " + ret);        	
		}
		catch( Exception e ){
			DebugLog.log( "ServerCommunication", "UpdateOfferPlan.formRequest() Exception : " + e);
			if(AppConfig.debug){
				e.printStackTrace();
			}
		}
		return ret;
	}
	public void fireEvent(Object result){
		EventNotifier eventNotifier = EventHub.getInstance( ).getNotifier( 39 );
		DebugLog.log( "ServerCommunication", "UpdateOfferPlan.fireEvent() EVENT_UPDATE_USER");

		// For types other than 1 and 2 nothing is dispatched, not even a failure.
		if(offerType==1){
			eventNotifier.dispatchEvent( 1109, result );  
		}else if(offerType==2){
			eventNotifier.dispatchEvent( 1111, result ); 
		}
	}

	protected void parseResponse( String responseString ){
		DebugLog.log( "ServerCommunication", "UpdateOfferPlan.parseResponse() Response JSON string : " + responseString );

		try {
			JSONObject jsonObject=new JSONObject(responseString);	
			int status=jsonObject.getInt("status");
			String message=""; 
			Vector<Object> jsonData=new Vector<Object>();
			// The status is added as an Integer here, not a String as in Billing.
			jsonData.addElement(status);
			try{
				// The message may be nested, as {"message":{"message":"..."}}, or a plain string;
				// if neither exists the outer catch reports null.
				message=jsonObject.getJSONObject("message").getString("message");
			}catch (Exception e) {	
				message=jsonObject.getString("message");
			}
			jsonData.addElement(message);

			fireEvent(jsonData);
		}
		catch( Exception e ){
			DebugLog.log( "ServerCommunication", "UpdateOfferPlan.parseResponse() Exception : " + e );
			if(AppConfig.debug){
				e.printStackTrace();
			}

			// JSON parse error
			fireEvent(null);
		}
	}
}
