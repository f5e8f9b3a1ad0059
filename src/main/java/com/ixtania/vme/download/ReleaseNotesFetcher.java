/*
 * Asks the server for release notes, sending the access key as the request body. The JSON reply is
 * turned into a Vector that starts with the status and, when the status is 1, adds the title and
 * the content lines joined by newlines. The Vector is then dispatched as event 316 on notifier 33.
 */
package com.ixtania.vme.download;

import android.util.Log;

import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventNotifier;
import com.ixtania.vme.request.ServerRequest;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseNotesFetcher extends ServerRequest {

	@Override
	protected String formRequest() {
		return ServerConfig.getAccessKey();
	}

	@Override
	protected void parseResponse(final String response) {
		try {
			// Malformed JSON, or a missing status, response, title or content, raises
			// JSONException; it is logged, and no event fires.
			final JSONObject mainData = new JSONObject(response);
			final int status = mainData.getInt("status");
			final Vector<Object> params = new Vector<Object>();
			params.addElement(status);
			final JSONObject responseObject;
			// For any status other than 1, the event carries only the status.
			if (status == 1) {
				responseObject = mainData.getJSONObject("response");
				final String title = (String) responseObject.get("title");
				final JSONArray content = responseObject.getJSONArray("content");
				String contentTxt = "";
				if (content != null) {
					final String[] temp = new String[content.length()];
					for (int i = 0; i < content.length(); i++) {
						// Each line is followed by a newline, so ["a","b"] becomes "a\nb\n".
						contentTxt = contentTxt + content.getString(i) + "\n";
						temp[i] = content.getString(i);
					}
				}
				params.addElement(title);
				params.addElement(contentTxt);
			}
			fireEvent(params);
		} catch (final JSONException e) {
			Log.d("VM", "GetReleaseNotes.parseResponse():" + e.toString());
		}
	}

	@Override
	public void fireEvent(final Object params) {
		final EventNotifier notifier = EventHub.getInstance().getNotifier(33);
		notifier.dispatchEvent(316, params);
	}

}
