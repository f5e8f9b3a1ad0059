/*
 * Fetches the plan catalogue for the account or for one content item and splits the reply into
 * subscribed plans and several groups of offerable plans. Each constructor fills a different mix
 * of subscription, contentId and contentType, and formRequest appends only the fields that are
 * set. parseResponse runs the response object through parseSubscribedPlans once and parsePlanList
 * four times, packs the results into one Vector and hands it to fireEvent, whose target depends on
 * allPlansFlag. Parsing subscribed plans also switches the global ServerConfig debug setting as a
 * side effect.
 */
package com.ixtania.vme.request;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.CryptoUtils;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventNotifier;
import com.ixtania.vme.model.ContentSubscription;
import com.ixtania.vme.model.PlanItem;

/********************************************
 * Class to Get all plan - Subscribed/Not subscribed/Upsell etc.
 * 
 */
public class GetAllPlan extends ServerRequest {
	private String contentType = null;
	/**
	 * -1 means not set: it keeps mysub out of the URL and is sent as "-1" in the first payload
	 * element.
	 */
	private int subscription = -1;
	/**
	 * Only values above zero reach the URL, so 0 and -1 both mean no content filter.
	 */
	private long contentId = -1;
	/**
	 * Defaults to false; only the int/boolean constructor sets it, and it redirects the result to
	 * a different notifier and event.
	 */
	private boolean allPlansFlag;

	public GetAllPlan(int sub) {
		DebugLog.log("ServerCommunication", "GetAllPlan.GetAllPlan() mySub = " + sub);
		enableErrors();
		subscription = sub;
	}

	public GetAllPlan(int sub, boolean flag) {
		DebugLog.log("ServerCommunication", "GetAllPlan.GetAllPlan() mySub = " + sub);
		enableErrors();
		subscription = sub;
		this.allPlansFlag = flag;
	}

	public GetAllPlan(long id, int sub) {
		DebugLog.log("ServerCommunication", "GetAllPlan.GetAllPlan() contentId = " + id);
		enableErrors();
		contentId = id;
		subscription = sub;
	}

	public GetAllPlan(String type, long id) {
		DebugLog.log("ServerCommunication", "GetAllPlan.GetAllPlan() contentType = " + type);
		enableErrors();
		contentType = type;
		contentId = id;
	}

	/* Parse the subscribed Plan list */
	private Vector parseSubscribedPlans(JSONObject jsonObj, String objName) {
		// Turns the named array into ContentSubscription objects. Returns null when the key is
		// missing, not an array or empty, and also on any JSONException, in which case every item
		// already parsed is discarded; other runtime exceptions, for example from CryptoUtils,
		// escape to parseResponse.
		try {
			ContentSubscription subscriptionItem = null;
			Vector planList = null;

			if (jsonObj.optJSONArray(objName) != null) {
				JSONArray jsonArray = jsonObj.getJSONArray(objName);
				if (jsonArray != null && jsonArray.length() != 0) {
					planList = new Vector();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject listItem = jsonArray.getJSONObject(i);
						long planId = listItem.getLong("plan_id");
						String planType = listItem.getString("plan_type")
								.trim();
						String renewalDate = listItem
								.getString("renewal_date").trim();
						// msisdn arrives as a string and is converted through CryptoUtils rather
						// than parsed directly.
						long msisdn = CryptoUtils.getInstance().toLong(
								listItem.getString("msisdn"));
						int dnwdBal = listItem.getInt("download_balance");
						int subsStatus = listItem.getInt("subscription_status");
						String newPlanName = listItem.getString("plan_name_new")
								.trim();
						String message = listItem.getString("message_new")
								.trim();
						int planPrice = listItem.getInt("price");
						String networkType = listItem
								.getString("plan_network_type");
						String streamAllowed = listItem
								.getString("stream_allowed");
						String downloadAllowed = listItem
								.getString("download_allowed");
						int disableClick = listItem.getInt("disable_click");
						// The duration key is read into dnwlBal and passed as the last constructor
						// argument.
						int dnwlBal = listItem.getInt("duration");
						// plan_new_type is optional: if reading it throws, the empty default stays
						// and parsing continues.
						String planNewType = "";
						try {
							planNewType = listItem.getString("plan_new_type");
						} catch (Exception e) {
						}

						// Every item overwrites the global debug switch, so the last plan in the
						// array decides it: on when that plan has type S and network type D,
						// compared ignoring case.
						if (planType.equalsIgnoreCase("S")
								&& networkType.equalsIgnoreCase("D")) {
							ServerConfig.setDebugEnabled(true);
						} else {
							ServerConfig.setDebugEnabled(false);
						}

						subscriptionItem = new ContentSubscription(planId,
								msisdn, dnwdBal, subsStatus, renewalDate,
								planType, newPlanName, message, planPrice,
								streamAllowed, downloadAllowed, networkType,
								disableClick, planNewType, dnwlBal);

						// Any value other than N, in any case, counts as expired, e.g. Y or an
						// empty string gives true. Both keys are required; a missing one throws
						// JSONException and the method returns null for the whole list.
						final boolean isLimitedPlanExpire = !listItem.getString(
								"is_limitedplan_expire").equalsIgnoreCase("N");
						final String limitedPlanExpireMsg = listItem.getString(
								"is_limitedplan_expire_msg").trim();
						subscriptionItem.setLimitedPlanExpire(isLimitedPlanExpire);
						subscriptionItem.setLimitedPlanExpireMsg(limitedPlanExpireMsg);
						planList.addElement(subscriptionItem);
					}
				} else {
					DebugLog.log("ServerCommunication",
							"GetAllPlan.parseSubscribedPlanlistJson() Empty : " + objName);
				}
			} else {
				DebugLog.log("ServerCommunication",
						"GetAllPlan.parseSubscribedPlanlistJson() No plans for " + objName);
			}
			return planList;
		} catch (JSONException e) {
			DebugLog.log("ServerCommunication", "GetAllPlan.parseSubscribedPlanlistJson() Exception : " + e);
			if (AppConfig.debugEnabled) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/* Parse Plan list */
	private Vector parsePlanList(JSONObject jsonObj, String objName) {
		// Same shape as parseSubscribedPlans but builds PlanItem objects, returning null for a
		// missing, non-array or empty key and null on any JSONException.
		try {
			PlanItem planItem = null;
			Vector planList = null;

			if (jsonObj.optJSONArray(objName) != null) {
				JSONArray jsonArray = jsonObj.getJSONArray(objName);
				if (jsonArray != null && jsonArray.length() != 0) {
					planList = new Vector();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject listItem = jsonArray.getJSONObject(i);
						long planId = listItem.getLong("plan_id");
						String planName = listItem.getString("plan_name_new")
								.trim();
						int amount = listItem.getInt("price");
						int duration = listItem.getInt("duration");
						String description = listItem.getString("message_new")
								.trim();
						String show = listItem.getString("show");
						long mediaId = listItem.getLong("elveto_id");
						String type = listItem.getString("plan_type");
						String apiUrl = listItem.getString("api_url");
						String networkType = listItem
								.getString("plan_network_type");
						// updatePlan is never read from the reply and is always passed as an empty
						// string.
						String updatePlan = "";
						String newPlanType = "";
						int disableClick = 0;
						// Both optional fields share one try, so if disable_click is missing the
						// read stops there and plan_new_type stays empty even when present;
						// disableClick then keeps 0.
						try {
							disableClick = listItem.getInt("disable_click");
							newPlanType = listItem.getString("plan_new_type");
						} catch (Exception e) {
						}

						planItem = new PlanItem(planId, planName, amount,
								duration, description, show, mediaId, type,
								apiUrl, networkType, updatePlan, disableClick,
								newPlanType);

						planList.addElement(planItem);
					}
				} else {
					DebugLog.log("ServerCommunication","GetAllPlan.parsePlanlistJson() Empty : " + objName);
				}
			} else {
				DebugLog.log("ServerCommunication","GetAllPlan.parsePlanlistJson() No plans for " + objName);
			}
			return planList;
		} catch (JSONException e) {
			DebugLog.log("ServerCommunication", "GetAllPlan.parsePlanlistJson() Exception : " + e);
			if (AppConfig.debugEnabled) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	protected String formRequest() {
		String requestUrl = null;

		try {
			// The base URL always carries the language; other parameters are appended only when
			// set, e.g. new GetAllPlan("song", 77) adds &cont_type=song&content_id=77 and no
			// mysub.
			requestUrl = ServerConfig.getServerUrl() + "get_all_plan.php"
					+ "?lang=" + ServerConfig.language;
			if (contentType != null) {
				requestUrl += ("&cont_type=" + contentType);
			}
			if (contentId > 0) {
				requestUrl += ("&content_id=" + contentId);
			}
			if (subscription != -1) {
				requestUrl += ("&mysub=" + subscription);
			}
			DebugLog.log("ServerCommunication", "GetAllPlan.formRequest() RequestUrl : "
							+ requestUrl);
		} catch (Exception e) {
			DebugLog.log("ServerCommunication", "GetAllPlan.formRequest() Exception : " + e);
			if (AppConfig.debugEnabled)
				e.printStackTrace();
		}
		return requestUrl;
	}

	@Override
	public void fireEvent(Object obj) {
		// allPlansFlag sends the payload as event 403 on notifier 38; otherwise it goes as event
		// 101 on notifier 13.
		if (allPlansFlag) {
			EventNotifier notifier = EventHub.getInstance().getNotifier(38);
			DebugLog.log("ServerCommunication", "GetAllPlan.fireEvent() EVENT_ALLPLANS_RECEIVED");
			notifier.dispatchEvent(403, obj);
		} else {
			EventNotifier notifier = EventHub.getInstance().getNotifier(13);
			DebugLog.log("ServerCommunication", "GetAllPlan.fireEvent() EVENT_ALLPLANS_RECEIVED");
			notifier.dispatchEvent(101, obj);
		}
	}

	@Override
	protected void parseResponse(String response) {
		DebugLog.log("ServerCommunication", "GetAllPlan.parseResponse() Response JSON string : " + response);

		try {
			JSONObject jsonObj = new JSONObject(response);
			int status = jsonObj.getInt("status");
			Vector dispData = null;
			// Here the response must be an object holding several named arrays, unlike the album
			// requests, which expect an array.
			if (status == 0 && jsonObj.optJSONObject("response") != null) {
				jsonObj = jsonObj.getJSONObject("response");
				if (jsonObj != null) {
					// Payload layout by index: 0 subscription as a string, 1 subscribed plans, 2
					// plans to display, 3 to 5 the streaming, alacarte and valuepack upsell
					// groups. Any list element may be null when its key is missing or empty.
					dispData = new Vector();
					dispData.addElement("" + subscription);
					dispData.addElement(parseSubscribedPlans(jsonObj,"subscription_check"));
					dispData.addElement(parsePlanList(jsonObj, "plan_to_display"));
					dispData.addElement(parsePlanList(jsonObj,"plan_to_upsell_streaming"));
					dispData.addElement(parsePlanList(jsonObj,"plan_to_upsell_alacarte"));
					dispData.addElement(parsePlanList(jsonObj,"plan_to_upsell_valuepack"));
					
					fireEvent(dispData);
				}
			} else {
				fireEvent(null);
			}
		} catch (Exception e) {
			// A runtime failure in any group, including non-JSON exceptions from the
			// subscribed-plan parser, discards the whole payload and fires null.
			DebugLog.log("ServerCommunication", "GetAllPlan.parseResponse() Exception : " + e);
			if (AppConfig.debugEnabled)
				e.printStackTrace();
			fireEvent(null);
		}
	}
}
