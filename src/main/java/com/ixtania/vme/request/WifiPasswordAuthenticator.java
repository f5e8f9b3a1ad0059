/*
 * Checks a one-time code for a subscriber: formRequest packs the id and code into a Base64 query
 * for wifi_password_auth.php, and parseResponse flattens the nested JSON reply into a vector sent
 * as event 1104 on notifier 13. Error dialogs are not enabled, so most failures reach listeners as
 * a null event instead of a dialog.
 */
package com.ixtania.vme.request;

import android.util.Base64;

import java.util.Vector;

import org.json.JSONObject;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.download.HttpCommunication;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventNotifier;

public class WifiPasswordAuthenticator extends ServerRequest {

	private long subscriberId;
	private int otpCode;
	public WifiPasswordAuthenticator( long subscriberId, int otpCode) {
		this.subscriberId = subscriberId;
		this.otpCode = otpCode;
	}

	protected String formRequest(){
		// Starts empty rather than null, so a subscriberId of -1 returns an empty URL.
		String ret = "";
		try {
			if(subscriberId!=-1){
				// E.g. id 42 and code 1234 give "42|1234"; Base64.DEFAULT ends its output with a
				// newline, which trim removes, and urlEncode escapes the + / = characters Base64
				// can produce.
				String param=subscriberId+"|"+otpCode;
				// The code is masked in this log, and the whole query in the URL log below.
				DebugLog.log( "ServerCommunication", "WifiPasswordAuthenticator.formRequest() param:"+subscriberId+"|****");        	
				byte[] byteArray	= Base64.encode(param.getBytes(), Base64.DEFAULT);
				String query=new String(byteArray).trim();
				ret = ServerConfig.getServerUrl() + "wifi_password_auth.php"
				+ "?q=" + HttpCommunication.urlEncode(query);
				DebugLog.log( "ServerCommunication", "WifiPasswordAuthenticator.formRequest() RequestUrl : " + ServerConfig.getServerUrl() + "wifi_password_auth.php?q=****");
			}
		}
		catch( Exception e ){
			DebugLog.log( "ServerCommunication", "WifiPasswordAuthenticator.formRequest() Exception : " + e);
			if(AppConfig.debug){
				e.printStackTrace();
			}
		}
		return ret;
	}
	public void fireEvent(Object result){
		EventNotifier eventNotifier = EventHub.getInstance( ).getNotifier( 13 );
		DebugLog.log( "ServerCommunication", "WifiPasswordAuthenticator.fireEvent() EVENT_WIFI_OTP_AUTHENTICATED");
		eventNotifier.dispatchEvent( 1104, result );        
	}

	protected void parseResponse( String response ){
		DebugLog.log( "ServerCommunication", "WifiPasswordAuthenticator.parseResponse(): "+response );
		try {
			JSONObject jsonObject=new JSONObject(response);	
			int status=jsonObject.getInt("status");

			Vector<Object>data=new Vector<Object>();
			// Every reply vector starts with the top-level status as an Integer.
			data.addElement(new Integer(status));
			// Status 0 yields nine elements in order: status, authentication status and message,
			// subscription_check status and message, then access_free_stream_wifi status, message,
			// end_date and current_date. Any missing key sends the reply to the outer catch and a
			// null event.
			if(status == 0){
				JSONObject jsonObjectResponse=jsonObject.getJSONObject("response");
				JSONObject jsonObjectAuthentication=jsonObjectResponse.getJSONObject("authentication");
				int authStatus=jsonObjectAuthentication.getInt("status");
				String authMessage=jsonObjectAuthentication.getString("message");

				data.addElement(new Integer(authStatus));
				data.addElement(authMessage);

				JSONObject jsonObjectSubCheck=jsonObjectResponse.getJSONObject("subscription_check");
				int subCheckStatus=jsonObjectSubCheck.getInt("status");
				String subCheckMessage=jsonObjectSubCheck.getString("message");		

				data.addElement(new Integer(subCheckStatus));
				data.addElement(subCheckMessage);

				JSONObject jsonObjectfreeStreamWifi=jsonObjectResponse.getJSONObject("access_free_stream_wifi");
				int freeStreamWifiStatus=jsonObjectfreeStreamWifi.getInt("status");
				String freeStreamWifiMessage=jsonObjectfreeStreamWifi.getString("message");
				String end_date=jsonObjectfreeStreamWifi.getString("end_date");
				String current_date=jsonObjectfreeStreamWifi.getString("current_date");

				data.addElement(new Integer(freeStreamWifiStatus));
				data.addElement(freeStreamWifiMessage);
				data.addElement(end_date);
				data.addElement(current_date);
				
			}
			else{
				// On a non-zero status, if response.status is readable the vector holds the status
				// alone; otherwise -1 and the top-level message follow, three elements in all, and
				// a missing message falls to the outer catch.
				try {
					JSONObject jsonObjectResponse = jsonObject.getJSONObject("response");
					jsonObjectResponse.getInt("status");
				}
				catch (Exception e) {
					data.addElement(new Integer(-1));
					data.add(jsonObject.getString("message"));
				}
			}
			fireEvent(data);
		}catch (Exception e) {
			DebugLog.log( "ServerCommunication", "WifiPasswordAuthenticator.parseResponse() Exception : " + e );
			if(AppConfig.debug){
				e.printStackTrace();
			}
			// JSON parse error
			fireEvent(null);
		}
	}

}
