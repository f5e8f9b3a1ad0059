/*
 * Fetches the subscription plan list for a given action and turns each entry of the reply into a
 * PlanItem. The action is sent as the act parameter. parseResponse dispatches the Vector of plans
 * through fireEvent, or null on a non-zero status, a missing array or any parse error.
 */
package com.ixtania.vme.request;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventNotifier;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.model.PlanItem;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Get list of subscription plans
 */
public class GetPlanListChange extends ServerRequest {

	private String action = null;

	public GetPlanListChange(String action) {
		DebugLog.log("ServerCommunication",
				"GetPlanListChange.GetPlanListChange() action=" + action);
		this.action = action;
	}

	/**
	 * create request
	 */
	@Override
	protected String formRequest() {
		String requestUrl = null;
		try {
			// With a null action no URL is built and null is returned.
			if (action != null) {
				// formating request
				requestUrl = ServerConfig.getServerUrl()
						+ "get_plan_list_change.php" 
						+ "?lang="
						+ ServerConfig.language
						+ "&act="
						+ action;

				DebugLog.log("ServerCommunication", "GetPlanListChange.formRequest() RequestUrl : "
						+ requestUrl);
			}

		} catch (Exception e) {

			DebugLog.log("ServerCommunication", "GetPlanListChange.formRequest() Exception : "
					+ e);
			if (AppConfig.debugEnabled) {
				e.printStackTrace();
			}
		}

		return requestUrl;
	}

	@Override
	public void fireEvent(Object arg) {
		EventNotifier notifier = EventHub.getInstance().getNotifier(13);
		DebugLog.log("ServerCommunication",
				"GetPlanListChange.parseResponse() EVENT_PLANLIST_CHANGE_RECEIVED");
		notifier.dispatchEvent(105, arg);
	}

	/**
	 * parse comeback response
	 */
	@Override
	protected void parseResponse(String responseJsonString) {

		DebugLog.log(
				"ServerCommunication",
				"GetPlanListChange.parseResponse() Response JSON string : "
						+ responseJsonString);

		try {
			JSONObject responseJson = new JSONObject(responseJsonString);
			Vector planList = new Vector();

			int status = responseJson.getInt("status");
			if (status == 0 && responseJson.optJSONArray("response") != null) {
				JSONArray planArray = responseJson.getJSONArray("response");
				// Every field read below is required. One missing or mistyped field in any plan
				// throws, and the whole list is replaced by a null event.
				for (int i = 0; i < planArray.length(); i++) {
					JSONObject content = planArray.getJSONObject(i);
					long plan_id = content.getLong("plan_id");
					String plan_name = content.getString("plan_name").trim();
					int price = content.getInt("price");
					int duration = content.getInt("duration");
					String message = content.getString("message").trim();
					String show = content.getString("show");
					long elveto_id = content.getLong("elveto_id");
					String plan_type = content.getString("plan_type");
					String api_url = content.getString("api_url");
                   	String plan_network_type = content.getString("plan_network_type");
					int disable = content.getInt("disable_click");					
					String plan_new_type = content.getString("plan_new_type");
					// An empty string fills the eleventh constructor argument; nothing from the
					// reply is read for it.
					PlanItem plan = new PlanItem(plan_id, plan_name, price,
							duration, message, show, elveto_id, plan_type,
							api_url, plan_network_type, "", disable, plan_new_type);
					planList.addElement(plan);

				}

				// A status of 0 with an empty array still dispatches an empty Vector, not null.
				fireEvent(planList);
			} else {
				fireEvent(null);
			}

		} catch (Exception e) {

			DebugLog.log("ServerCommunication", "GetPlanListChange.parseResponse() Exception : "
					+ e);
			if (AppConfig.debugEnabled) {
				e.printStackTrace();
			}
			fireEvent(null);
		}
	}
}
