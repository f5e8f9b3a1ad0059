/*
 * Requests one page of notifications, bounded by start and end, and turns the reply into
 * NotificationItem objects. parseResponse counts unread items while building the list, then
 * dispatches a four-element Vector through fireEvent. A non-zero status, a missing array or any
 * parse failure dispatches null instead.
 */
package com.ixtania.vme.request;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventNotifier;
import com.ixtania.vme.model.NotificationItem;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetNotification extends ServerRequest {

	/**
	 * Both bounds are sent in the query exactly as passed to the constructor, with no range check.
	 */
	private int start = -1;
	private int end = -1;

	public GetNotification(int start, int end) {
		DebugLog.log("ServerCommunication",
				"GetNotification.GetNotification() start = " + start
						+ " : end = " + end);
		this.start = start;
		this.end = end;
	}

	/**
	 * Form Request String
	 * 
	 * @return String requestUrl
	 */
	@Override
	protected String formRequest() {
		String requestUrl = null;
		try {

			String params = "&start=" + this.start + "&end=" + this.end;

			// formating request
			requestUrl = ServerConfig.getServerUrl() + "get_notification.php" + "?lang="
					+ ServerConfig.language;
			requestUrl += params;
			DebugLog.log("ServerCommunication",
					"GetNotification.formRequest() RequestUrl : " + requestUrl);

		} catch (Exception e) {

			DebugLog.log("ServerCommunication",
					"GetNotification.formRequest() Exception : " + e);
			if (AppConfig.debugEnabled) {
				e.printStackTrace();
			}
		}

		return requestUrl;
	}

	// notifier of notification list
	@Override
	public void fireEvent(Object arg) {
		EventNotifier notifier = EventHub.getInstance().getNotifier(25);
		DebugLog.log("ServerCommunication",
				"GetNotification.fireEvent() EVENT_NOTIFICATIONLIST_RECEIVED");
		notifier.dispatchEvent(221, arg);
	}

	/**
	 * parse comeback response
	 */
	@Override
	protected void parseResponse(String responseJsonString) {

		DebugLog.log(
				"ServerCommunication",
				"GetNotification.parseResponse() Response JSON string : "
						+ responseJsonString);

		try {
			JSONObject responseJson = new JSONObject(responseJsonString);
			int status = responseJson.getInt("status");
			// optJSONArray returns null instead of throwing when response is absent or not an
			// array, so that case reaches the else branch.
			if (status == 0 && responseJson.optJSONArray("response") != null) {
				JSONArray notificationArray = responseJson
						.getJSONArray("response");
				Vector notificationList = new Vector();
				int unreadFlag = 0;
				for (int i = 0; i < notificationArray.length(); i++) {
					JSONObject content = notificationArray.getJSONObject(i);
					long notification_id = content.getLong("notification_id");
					String notification_type = content.getString(
							"notification_type").trim();
					String notification_message = content.getString(
							"notification_message").trim();
					String notification_for = content.getString(
							"notification_for").trim();
					String notification_time = content.getString(
							"notification_time").trim();
					boolean notification_read_flag = true;

					// Only a read flag of 0 counts as unread; any other value marks the item read.
					int read_flag = content.getInt("notification_read_flag");
					if (read_flag == 0) {
						notification_read_flag = false;
						unreadFlag++;
					}

					NotificationItem notificationItem = new NotificationItem(
							notification_id, notification_type,
							notification_message, notification_for,
							notification_time, notification_read_flag);
					notificationList.addElement(notificationItem);
				}

				// Payload: unread count, the item list, start, and the index of the last item,
				// with the numbers as strings. For example, start 10 with 5 items gives "10" and
				// "14"; an empty page gives an end one below start.
				Vector resultVec = new Vector();
				resultVec.addElement("" + unreadFlag);
				resultVec.addElement(notificationList);
				resultVec.addElement("" + start);
				resultVec.addElement("" + (start + notificationList.size() - 1));

				fireEvent(resultVec);
			} else {
				fireEvent(null);
			}

		} catch (Exception e) {

			DebugLog.log("ServerCommunication",
					"GetNotification.parseResponse() Exception : " + e);
			if (AppConfig.debugEnabled) {
				e.printStackTrace();
			}
			// A missing field in any one item or bad JSON aborts the whole page, so listeners must
			// accept a null argument.
			fireEvent(null);
		}
	}

}
