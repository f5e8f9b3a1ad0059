package com.elveto.playanywhere.request;

import android.content.Intent;

import com.elveto.playanywhere.logging.Logger;
import com.elveto.playanywhere.synchronization.ServerCommandManager;
import com.elveto.playanywhere.util.GlobalApplicationData;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Client transport of the CM JSON-RPC web services. Each request class supplies its headers and
 * body; sendRequest puts them on the wire in one fixed framing:
 *
 * <pre>
 * POST DatabaseManager.getBaseUrl() + service        (e.g. .../jsonrpc/Time.py)
 * Content-Type: application/json; charset=UTF-8
 * {"jsonrpc":"2.0", "method":method, "params":{"headers":{...}, "body":{...}}, "id":n}
 * </pre>
 *
 * "headers" is getHeaders(url) (or buildParams(url)), "body" is getBody(url) (or
 * buildPayload(url)); a builder that gives none sends {}. The fmt argument ("jsonrpc" or
 * "json-rpc") does not change the framing.
 *
 * The reply is one JSON object, {"code":200, "data":...}, parsed with json-simple: numbers are
 * Long, objects are maps, arrays are lists. That map is what sendRequest returns. A transport
 * error, a non-200 HTTP status or an unparsable reply gives null.
 */
public class BaseRequest {

	private static final String TAG = "BaseRequest";

	private static long nextId = 1;

	public Map<Object, Object> getHeaders(String url) {
		return null;
	}

	public Map<Object, Object> getBody(String url) {
		return null;
	}

	public Map<Object, Object> buildParams(String url) {
		return getHeaders(url);
	}

	public Map<Object, Object> buildPayload(String url) {
		return getBody(url);
	}

	@SuppressWarnings("unchecked")
	public Map<Object, Object> sendRequest(String service, String method, String fmt) {
		String url = GlobalApplicationData.getSettings().getBaseUrl() + service;
		Map<Object, Object> headers = buildParams(url);
		Map<Object, Object> body = buildPayload(url);

		JSONObject params = new JSONObject();
		params.put("headers", headers != null ? headers : new HashMap<Object, Object>());
		params.put("body", body != null ? body : new HashMap<Object, Object>());
		JSONObject request = new JSONObject();
		request.put("jsonrpc", "2.0");
		request.put("method", method);
		request.put("params", params);
		synchronized (BaseRequest.class) {
			request.put("id", nextId++);
		}

		Logger.info(TAG, "POST " + url + " " + method);
		StringBuilder reply = post(url, request.toJSONString());
		if (reply == null) {
			return null;
		}
		try {
			Object parsed = new JSONParser().parse(reply.toString());
			if (!(parsed instanceof Map)) {
				return null;
			}
			Map<Object, Object> result = (Map<Object, Object>) parsed;
			sendResponseBroadcast(service, method, result.get("code"));
			// any reply may carry server_commands (e.g. 10004: resync the inventory now)
			ServerCommandManager.dispatchCommands(GlobalApplicationData.getAppContext(), (HashMap<Object, Object>) result);
			return result;
		} catch (ParseException e) {
			Logger.error(TAG, "Unparsable reply from " + service + ": " + e);
			return null;
		}
	}

	/**
	 * Tells the app (ElvetoWSResponseEventReceiver) about the server answers it reacts to: the
	 * outcome of Session.py Create, an authorization failure (401) and a call the consumer's plan
	 * does not allow (403). A refused SessionValidation.py is not an authorization failure: its
	 * caller, ValidateSessionTask, reports that result to Core itself.
	 */
	private void sendResponseBroadcast(String service, String method, Object code) {
		String action = null;
		String codeText = String.valueOf(code);
		if (service.equals("Session.py") && method.equals("Create")) {
			action = codeText.equals("200") ? "session_create_complete" : "session_create_error";
		} else if (codeText.equals("401") && !service.equals("SessionValidation.py")) {
			action = "authorization_failure_error";
		} else if (codeText.equals("403")) {
			action = "not_allowed_by_plan_rights";
		}
		if (action != null && GlobalApplicationData.getAppContext() != null) {
			GlobalApplicationData.getAppContext().sendBroadcast(
					new Intent("com.elveto.playanywhere.intent.action." + action));
		}
	}

	private StringBuilder post(String url, String content) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(content.getBytes("UTF-8"));
			out.close();
			return readReply(conn);
		} catch (IOException e) {
			Logger.error(TAG, "Request to " + url + " failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Plain GET of url; the reply text, or null on failure. name only labels the log lines.
	 */
	public StringBuilder fetchContent(String url, String name) {
		HttpURLConnection conn = null;
		try {
			Logger.info(TAG, "GET " + name + ": " + url);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("GET");
			return readReply(conn);
		} catch (IOException e) {
			Logger.error(TAG, "GET " + name + " failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private StringBuilder readReply(HttpURLConnection conn) throws IOException {
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			Logger.error(TAG, "HTTP " + conn.getResponseCode() + " from " + conn.getURL());
			return null;
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
		StringBuilder content = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			content.append(line).append('\n');
		}
		reader.close();
		return content;
	}
}
