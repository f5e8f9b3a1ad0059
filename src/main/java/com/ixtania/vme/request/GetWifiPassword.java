package com.ixtania.vme.request;

import com.ixtania.vme.DebugLog;
import com.ixtania.vme.AppConfig;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventNotifier;

import java.util.Vector;

import org.json.JSONObject;

/**
 * Forms the request for WiFi Password API and parses the response.
 * 
 */
public class GetWifiPassword extends ServerRequest {
	
	
	/** Value stored in ServerConfig.lastUpdateTime when the request is formed; -1 skips the request. */
	public long passwordId;
	
	/**
	 * Instantiates a new WiFi password request.
	 */
	public GetWifiPassword(long timeStamp) {
		

		// A timeStamp of -1 makes formRequest return an empty URL and leaves
		// ServerConfig.lastUpdateTime unchanged.
		this.passwordId = timeStamp;
		DebugLog.log("ServerCommunication",
				"GetWifiPassword.GetWiFiPassword() :" + this.passwordId);
	}

	
	/* (non-Javadoc)
	 * @see com.ixtania.vme.request.ServerRequest#formRequest()
	 */
	@Override
	protected String formRequest() {

		String requestUrl = ""; // Stays empty if no request is formed.

		try {
			
			// Only form the request when a valid id is set.
			if(passwordId != -1) {
				
				requestUrl = ServerConfig.getServerUrl() + "get_wifi_password.php";
				
				// lastUpdateTime is updated when the request is formed, before any response
				// arrives.
				ServerConfig.lastUpdateTime = passwordId;
				DebugLog.log("ServerCommunication",
						"GetWifiPassword.formRequest() RequestUrl : "
								+ requestUrl);
			
					}
		} catch (Exception e) {

			DebugLog.log("ServerCommunication",
					"GetWifiPassword.formRequest() Exception : " + e);

			if (AppConfig.debug)
				e.printStackTrace();
		}
		
		return requestUrl;
	}

	/* (non-Javadoc)
	 * @see com.ixtania.vme.request.ServerRequest#fireEvent(java.lang.Object)
	 */
	@Override
	public void fireEvent(Object result) {
		
		EventNotifier notifer = EventHub.getInstance().getNotifier(13);
		
		DebugLog.log("ServerCommunication", "GetWifiPassword.fireEvent() EVENT_WIFI_PASSWORD_RECEIVED");
		
		notifer.dispatchEvent(1102, result);

		return;
	}

	/* (non-Javadoc)
	 * @see com.ixtania.vme.request.ServerRequest#parseResponse(java.lang.String)
	 */
	@Override
	protected void parseResponse(String jsonResponse) {

		// The response carries the password, so it is not logged.
		DebugLog.log("ServerCommunication",
				"GetWifiPassword.parseResponse()");

		try {

			JSONObject jsonObject = new JSONObject(jsonResponse);

			// Read the response object for data.
			int status = jsonObject.getInt("status");
			// The status is not checked, so every parsed response is passed on. Both response and
			// message must be present, or listeners get null.
			String response= jsonObject.getString("response");
			String messege = jsonObject.getString("message");
			
			// Finally receive the response 
			Vector collection = new Vector();
			// The status is boxed as an Integer, not a string as in the list requests. Element
			// order is status, response, message.
			collection.addElement(new Integer(status));
			collection.addElement(response);
			collection.addElement(messege);
			fireEvent(collection);
			
		} catch (Exception e) {

			DebugLog.log("ServerCommunication",
					"GetWifiPassword.parseResponse() Exception : " + e);

			if (AppConfig.debug)
				e.printStackTrace();

			// In case of exception fire event with null.
			fireEvent(null);
		}

		return;
	}
}
