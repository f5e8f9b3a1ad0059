/*
 * Server request that reports a plan-offer step for the user. The mode chosen at construction
 * picks both the mode parameter sent to update_xolo_user.php and the event sent on notifier 13:
 * 1106 for mode 1 and 1108 for mode 2. parseResponse turns the reply into a vector of status and
 * message, or null on failure, and passes it to fireEvent.
 */
package com.ixtania.vme.xolo;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventNotifier;
import com.ixtania.vme.request.ServerRequest;

import java.util.Vector;

import org.json.JSONObject;

public class UpdateXoloUser extends ServerRequest {
	
	/**
	 * A value of 1 sends offer_init and 2 sends offer_start; any other value sends an empty mode
	 * and dispatches no event.
	 */
	private int mode;

	// Constructor
	public UpdateXoloUser(int mode) {
		this.mode = mode;
		
		DebugLog.log("ServerCommunication",
				"UpdateXOLOUser.UpdateXOLOUser()");
		enableErrors();
	}

	@Override
	protected String formRequest() {
		String requestUrl = null;

		try {
			
			String modeValue = "";
			switch (mode) {
				case 1:
					modeValue = "offer_init";
					break;
				case 2:
					modeValue = "offer_start";
					break;
			}
			
			requestUrl = ServerConfig.getServerUrl() + "update_xolo_user.php"
					+ "?mode=" + modeValue;

			DebugLog.log("ServerCommunication",
					"UpdateXOLOUser.formRequest() RequestUrl : " + requestUrl);
		} catch (Exception e) {
			DebugLog.log("ServerCommunication",
					"UpdateXOLOUser.formRequest() Exception : " + e);

			if (AppConfig.debugEnabled)
				e.printStackTrace();
		}

		return requestUrl;
	}

	@Override
	public void fireEvent(Object object) {

		// Get event notifier for XOLO user events
		EventNotifier myNotifier = EventHub.getInstance().getNotifier(13);

		DebugLog.log("ServerCommunication",
				"UpdateXOLOUser.fireEvent() EVENT_UPDATE_XOLO_USER");

		// Modes other than 1 and 2 only log; nothing is dispatched.
		if (mode == 1)
			myNotifier
					.dispatchEvent(
							1106,
							object);
		else if (mode == 2)
			myNotifier
					.dispatchEvent(
							1108,
							object);
	}

	@Override
	protected void parseResponse(String result) {
		DebugLog.log("ServerCommunication",
				"UpdateXOLOUser.parseResponse() Response JSON string : "
						+ result);

		try {
			JSONObject rootObj = new JSONObject(result);

			// Getting root elements of response
			int rootStatus = rootObj.getInt("status");

			Vector datas = new Vector();
			datas.addElement(rootStatus);

			String rootMessage = null;
			// The message may be an object holding its own message field or a plain string. A
			// status 1 reply whose message object holds ok yields [1, ok]. A plain string makes
			// getJSONObject throw, so the fallback reads it directly. If the fallback also throws,
			// the outer catch fires null.
			try {
				JSONObject messageObj = rootObj.getJSONObject("message");
				rootMessage = messageObj.getString("message");
			} catch(Exception e) {
				rootMessage = rootObj.getString("message");
			}
			datas.addElement(rootMessage);
			
			fireEvent(datas);

		} catch (Exception e) {
			DebugLog.log("ServerCommunication",
					"UpdateXOLOUser.parseResponse() Exception : " + e);

			if (AppConfig.debugEnabled)
				e.printStackTrace();

			// In case of any exception, fire the event without data
			fireEvent(null);
		}
	}

}
