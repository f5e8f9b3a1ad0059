/*
 * Fetches an access key from the server and then, depending on the mode, starts a follow-up
 * request: billing for subscribe, an unsubscribe consent request, or a value-pack request to a
 * given API url. formRequest builds the url from the stored server url. parseResponse reads
 * status, message and response from the JSON reply. fireEvent then either chains the next request
 * on success or dispatches a failure event on notifier 13. The params table supplies the ids and
 * texts that the chosen mode needs.
 */
package com.ixtania.vme.request;

import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONObject;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventNotifier;

/**
 * A request class for requesting an access key from the server. Depending on
 * the mode, a billing or an unsubscribe request is sent once the key has been
 * received.
 * 
 */
public class AccessKeyRequest extends ServerRequest {

	/**
	 * Must hold the Long and String values the mode reads: contentId, planId and the content texts
	 * for subscribe, otherwise planIdToUnsubscribe (plus apiUrl for the API mode); a missing Long
	 * fails on unboxing.
	 */
	private Hashtable<String, Object> params;
	private String responseKey = "response";
	private String messageKey = "message";
	private String statusKey = "status";
	/**
	 * Any value other than the three MODE constants makes fireEvent only record lastResponse, or
	 * do nothing when the response is null.
	 */
	private int mode = 0;

	public static int MODE_SUBSCRIBE = 100;
	public static int MODE_UNSUBSCRIBE = 101;
	public static int MODE_UNSUBSCRIBE_API = 102;

	public static String lastResponse;

	private boolean withBillingUrl = false;

	public AccessKeyRequest(int mode, Hashtable<String, Object> params) {
		this.mode = mode;
		this.params = params;
	}

	public AccessKeyRequest(int mode, Hashtable<String, Object> params,
			boolean withBillingUrl) {
		this.mode = mode;
		this.params = params;
		this.withBillingUrl = withBillingUrl;
	}

	/**
	 * Forms the string url that is sent to the server.
	 */
	@Override
	protected String formRequest() {
		String requestUrl = null;
		try {
			// The server url is used as a plain prefix, so it is expected to end with a slash; for
			// example, a base ending in / gives base + accesskey.php?ex=1.
			requestUrl = ServerConfig.getServerUrl() + "accesskey.php"
					+ "?ex=1";
		} catch (Exception e) {
			DebugLog.log("ServerCommunication", "AccessKey.formRequest() Exception : " + e);
		}
		DebugLog.log("ServerCommunication", "AccessKey.formRequest() RequestUrl : " + requestUrl);
		return requestUrl;
	}

	/**
	 * Fires an event indicating that a response from the server has been
	 * received.
	 */
	@Override
	public void fireEvent(Object response) {
		// A null response means the request failed through a non-zero status, bad JSON or a parse
		// error; each mode reports this on notifier 13 with its own event id and parameters.
		if (response == null) {
			DebugLog.log("ServerCommunication",
					"AccessKey.fireEvent() ACCESSKEY_RESPONSE is null");
			if (mode == MODE_SUBSCRIBE) {
				EventNotifier notifier = EventHub
						.getInstance()
						.getNotifier(13);
				Vector prms = new Vector();
				prms.add("2");
				prms.add("");
				prms.add(((Long) params.get("contentId")).longValue());
				notifier.dispatchEvent(109,
						prms);
				
			} else if (mode == MODE_UNSUBSCRIBE) {
				EventNotifier notifier = EventHub
						.getInstance()
						.getNotifier(13);
				Vector prms = new Vector();
				prms.add("Failed to unsubscribe");
				notifier.dispatchEvent(103,
						prms);
			} else if (mode == MODE_UNSUBSCRIBE_API) {
				EventNotifier notifier = EventHub.getInstance().getNotifier(
						13);
				Vector prms = new Vector();
				prms.add("2");
				prms.add("");
				notifier.dispatchEvent(1101,
						prms);
			}
		} else {
			DebugLog.log("ServerCommunication",
					"AccessKey.fireEvent() ACCESSKEY_RESPONSE is not null");
			// Keeps the key text for later use before the chained request is built.
			lastResponse = (String) ((Hashtable) response).get(responseKey);
			if (mode == MODE_SUBSCRIBE) {
				long contentId = (Long) params.get("contentId");
				String contentTitle = (String) params.get("contentTitle");
				String albumName = (String) params.get("albumName");
				String contentType = (String) params.get("contentType");
				String contentQuality = (String) params.get("CONTENT_QUALITY_LOW");
				long planId = (Long) params.get("planId");
				String deviceModel = (String) params.get("deviceModel");
				String billingUrl = "";
				// A missing entry gives null, while a value that is not a String is caught here
				// and leaves the empty default.
				try {
					billingUrl = (String) params.get("billingUrl");
				} catch (Exception ex) {
				}
				Billing billing = null;
				// withBillingUrl selects the Billing constructor that also takes the billing url.
				if (withBillingUrl) {
					billing = new Billing(contentId, contentTitle, albumName,
							contentType, contentQuality, planId, deviceModel,
							true, billingUrl);
				} else {
					billing = new Billing(contentId, contentTitle, albumName,
							contentType, contentQuality, planId, deviceModel);
				}
				billing.send();
			} else if (mode == MODE_UNSUBSCRIBE) {

				long planIdToUnsubscribe = (Long) params
						.get("planIdToUnsubscribe");
				UnsubscribeConsentVmeRequest request = new UnsubscribeConsentVmeRequest(
						planIdToUnsubscribe);
				request.send();
			} else if (mode == MODE_UNSUBSCRIBE_API) {

				long planIdToUnsubscribe = (Long) params
						.get("planIdToUnsubscribe");

				String apiUrl = (String) params.get("apiUrl");
				ValuePackSubscribe request = new ValuePackSubscribe(apiUrl,
						planIdToUnsubscribe);
				request.send();
			}
		}
	}

	/**
	 * Parses the response data received from the server.
	 */
	@Override
	protected void parseResponse(String data) {
		try {
			JSONObject jObj = new JSONObject(data);
			int status = jObj.getInt(statusKey);
			String message = jObj.getString(messageKey);
			String response = jObj.getString(responseKey);

			// Only status 0 counts as success; the three values are repacked into a Hashtable for
			// fireEvent.
			if (status == 0) {
				Hashtable responseInfo = new Hashtable();
				responseInfo.put(statusKey, status);
				responseInfo.put(messageKey, message);
				responseInfo.put(responseKey, response);
				fireEvent(responseInfo);
			} else {
				fireEvent(null);
			}
		} catch (Exception ex) {
			DebugLog.log("ServerCommunication", "Unsubscribe.parseResponse() Exception : " + ex);
			if (AppConfig.debug) {
				ex.printStackTrace();
			}
			fireEvent(null);
		}
		lastResponse = "YOUR_DEFAULT_ACCESS_KEY";
	}

}
