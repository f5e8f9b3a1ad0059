/*
 * Server request that checks the state of a plan offer. formRequest builds the check_xolo_plan.php
 * URL, and parseResponse reads the JSON reply into a five-element vector. fireEvent publishes that
 * vector as event 1107 on notifier 13. A parse failure publishes null instead, so listeners
 * receive null rather than no event.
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

public class CheckXoloPlan extends ServerRequest {

	// Constructor
	public CheckXoloPlan() {
		DebugLog.log("ServerCommunication",
				"CheckXOLOPlan.CheckXOLOPlan() contentId = ");
		enableErrors();
	}

	@Override
	protected String formRequest() {
		// Stays null, and is returned as null, if getServerUrl throws.
		String requestUrl = null;

		try {
			requestUrl = ServerConfig.getServerUrl() + "check_xolo_plan.php";

			DebugLog.log("ServerCommunication",
					"CheckXOLOPlan.formRequest() RequestUrl : " + requestUrl);
		} catch (Exception e) {
			DebugLog.log("ServerCommunication",
					"CheckXOLOPlan.formRequest() Exception : " + e);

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
				"CheckXOLOPlan.fireEvent() EVENT_CHECK_XOLO_USER");

		myNotifier
				.dispatchEvent(1107, object);
	}

	@Override
	protected void parseResponse(String result) {
		DebugLog.log("ServerCommunication",
				"CheckXOLOPlan.parseResponse() Response JSON string : "
						+ result);

		try {
			// The expected shape is a top-level status, message and response object, where
			// response holds status, flag_offer_started and flag_offer_ended. Any missing key or
			// wrong type throws and leads to the null event below.
			JSONObject rootObj = new JSONObject(result);

			// Getting root elements of response
			int rootStatus = rootObj.getInt("status");

			String rootMessage = rootObj.getString("message");

			JSONObject responseObj = rootObj.getJSONObject("response");

			// Getting elements inside response
			int status = responseObj.getInt("status");
			
			int offerStarted = responseObj.getInt("flag_offer_started");
			int offerEnded = responseObj.getInt("flag_offer_ended");

			// Listeners read the vector by position: root status, root message, response status,
			// offer-started flag, offer-ended flag, with the ints boxed as Integer. For example,
			// status 1, message ok, response status 0 and flags 1 and 0 give [1, ok, 0, 1, 0].
			Vector datas = new Vector();
			datas.addElement(rootStatus);
			datas.addElement(rootMessage);
			datas.addElement(status);
			datas.addElement(offerStarted);
			datas.addElement(offerEnded);

			fireEvent(datas);

		} catch (Exception e) {
			DebugLog.log("ServerCommunication",
					"CheckXOLOPlan.parseResponse() Exception : " + e);

			if (AppConfig.debugEnabled)
				e.printStackTrace();

			// In case of any exception, fire the event without data
			fireEvent(null);
		}
	}

}
