/*
 * Fetches the home screen's category and album lists from the server and keeps the last raw reply
 * in a private app file. One shared instance is used, and send() uses requestInProgress to avoid
 * overlapping requests. When a request is formed, any cached reply is parsed and dispatched first.
 * parseResponse then compares the network reply with the cache and only saves and parses it when
 * it differs. Parsed results go out through fireEvent as a two-element Vector: the category list
 * and a parallel list of album lists.
 */
package com.ixtania.vme.request;

import android.content.Context;
import android.util.Log;

import com.app.io.IoUtils;
import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.Core;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventNotifier;
import com.ixtania.vme.model.Album;
import com.ixtania.vme.request2.AsyncOperation;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNewHomeAlbums extends ServerRequest {

	/**
	 * Set by send() and again by formRequest after a cached dispatch. Cleared by fireEvent, by
	 * parseResponse, and by a send() whose base call returns 1. While it is true, send() returns 0
	 * and sends nothing.
	 */
	private boolean requestInProgress = false;
	private static GetNewHomeAlbums instance = null;

	/**
	 * Name of the file in the app's private storage that holds the serialized last server reply.
	 */
	private static String cacheFileName = "HOMESCREEN.data";

	private GetNewHomeAlbums() {		
	}

	/**
	 * Creates the shared instance on the first call and returns that same object afterwards, so
	 * the in-progress flag carries over between callers.
	 */
	public static GetNewHomeAlbums cancelOtherRequests() {
		if (instance == null) {
			instance = new GetNewHomeAlbums();
		}
		return instance;
	}

	/**
	 * Builds one AsyncOperation per entry of response.data and, in the same order, one list of
	 * Album objects from that entry's content.content array, so index i in both lists refers to
	 * the same category. Only a status of 0 leads to a dispatch. A JSONException from any missing
	 * required field drops the whole reply with no event.
	 */
	private void parseAlbums(String responseJsonString) {
		DebugLog.log("ServerCommunication", "GetNewHomeAlbums.parseResponse() : response:" + responseJsonString);
		try {
			ArrayList categories = new ArrayList();
			ArrayList albumLists = new ArrayList();

			JSONObject responseJson = new JSONObject(responseJsonString);
			int status = responseJson.getInt("status");
			JSONObject main = responseJson.getJSONObject("response");
			if (status == 0 && main != null) {

				JSONArray data = main.getJSONArray("data");

				for (int i = 0; i < data.length(); i++) {
					JSONObject category_json = data.getJSONObject(i);
					int category_id = category_json.getInt("categoryId");
					String category_name = category_json.getString("categoryName").trim();
					int subcatId = category_json.getInt("subcategoryId");
					String subcatName = category_json.getString("subcategoryName").trim();
					int new_flag = 0;
					// NewFlag is optional; if it is absent or not an int it stays 0.
					try {
						new_flag = category_json.getInt("NewFlag");
					} catch (Exception e) {
						new_flag = 0;
					}
					// The display name joins the category and subcategory names with one space, so
					// "Pop" and "Hits" give "Pop Hits".
					AsyncOperation category = new AsyncOperation(category_id,
							category_name + " " + subcatName, subcatId,
							subcatName, new_flag);
					categories.add(category);
					JSONObject contentObj = category_json
							.getJSONObject("content");
					JSONArray contents = contentObj.getJSONArray("content");
					ArrayList albumList = new ArrayList();
					for (int j = 0; j < contents.length(); j++) {
						JSONObject contentJson = contents.getJSONObject(j);
						String albumName = contentJson.getString("album");
						long albumId = contentJson.getLong("album_id");
						String imageUrl = "";
						int imageSize = Core.getInstance().getGridImageSize();
						// The image key depends on the grid size: 80 reads imgjpeg80, 130 and 180
						// both read imgjpeg100, and any other size leaves the URL as an empty
						// string.
						switch (imageSize) {
						case 80:
							imageUrl = contentJson.getString("imgjpeg80");
							break;
						case 130:
							imageUrl = contentJson.getString("imgjpeg100");
							break;
						case 180:
							imageUrl = contentJson.getString("imgjpeg100");
							break;
						default:
							break;
						}

						Album album = new Album(albumId, albumName, imageUrl);
						albumList.add(album);
					}
					albumLists.add(albumList);
				}
				// Payload layout: element 0 is the category list and element 1 is the list of
				// album lists.
				Vector listCatenAlbums = new Vector();
				listCatenAlbums.addElement(categories);
				listCatenAlbums.addElement(albumLists);
				fireEvent(listCatenAlbums);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void saveHomeData2(String home_data) {
		try {

			// MODE_PRIVATE replaces any earlier file, so only the latest reply is kept. Failures
			// are only logged.
			FileOutputStream fos = GlobalApplicationData.appContext
					.openFileOutput(cacheFileName, Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(home_data);
			os.close();
			Log.i("GetNewHomeAlbums", "data saved successfully");
		} catch (Exception e) {
			Log.i("GetNewHomeAlbums", "saveHomeData() Exception:- "
					+ e.toString());
		}
	}

	/**
	 * Returns the cached reply, or null when the file is missing or cannot be read or cast to
	 * String. On success, closing the object stream also closes the file stream.
	 */
	public static String loadHomeData() {
		String home_screen_data = null;
		FileInputStream fos = null;
		try {
			fos = GlobalApplicationData.appContext
					.openFileInput(cacheFileName);
			ObjectInputStream os = new ObjectInputStream(fos);
			home_screen_data = (String) os.readObject();
			os.close();
		} catch (Exception e) {
			IoUtils.closeQuietly(fos);
			Log.i("GetNewHomeAlbums", "getHomeData() Exception:- "
					+ e.toString());
		}
		return home_screen_data;
	}

	@Override
	protected String formRequest() {
		String requestUrl = null;

		// The cached copy is parsed and dispatched before the URL is built, so listeners see
		// cached content first. The request stays in progress until the network reply.
		String home_data = loadHomeData();
		if (home_data != null && !home_data.equalsIgnoreCase("")) {
			parseAlbums(home_data);
			// parseAlbums ends in fireEvent, which clears the flag, so it is set again here to
			// keep send() blocked until parseResponse runs.
			requestInProgress = true;
		}

		try {
			requestUrl = ServerConfig.getServerUrl() + "get_category_album.php";
			DebugLog.log("ServerCommunication",
					"GetNewHomeAlbums.formRequest() RequestUrl : " + requestUrl);
		} catch (Exception e) {
			DebugLog.log("ServerCommunication",
					"GetNewHomeAlbums.formRequest() Exception : " + e);
		}

		return requestUrl;
	}

	@Override
	public void fireEvent(Object arg) {
		// Finished. turn flag off.
		requestInProgress = false;

		// Both the cached parse and the fresh parse dispatch through here, so listeners may
		// receive this event twice for one send.
		EventNotifier notifier = EventHub.getInstance().getNotifier(6);
		DebugLog.log("ServerCommunication",
				"GetCategories.fireEvent() EVENT_NEW_CATEGORIES_ALBUMS_RECEIVED");
		notifier.dispatchEvent(1307, arg);

	}

	@Override
	protected void parseResponse(String responseJsonString) {

		clearRequestUrl();

		// A response equal to the cache is neither saved nor parsed again, since
		// formRequest already dispatched that copy. A null response with an existing cache also
		// takes this branch.
		String home_data = loadHomeData();
		if (home_data != null) {
			if (responseJsonString != null
					&& !responseJsonString.equals(home_data)) {
				saveHomeData2(responseJsonString);
			} else {
				// We have already downloaded that data.
				requestInProgress = false;
				return;
			}
		} else {
			saveHomeData2(responseJsonString);
		}

		// we have got new category list from server.
		parseAlbums(responseJsonString);
		requestInProgress = false;
	}

	@Override
	public int send() {
		// While a request is in progress, returns 0 without sending. The flag is cleared once
		// the response has been handled.
		if (requestInProgress == false) {
			// indicate processing of request
			requestInProgress = true;
			// Runs the base request. If it returns 1, the flag is dropped at once so a later call
			// can send again.
			int status = super.send();
			if (status == 1) {
				requestInProgress = false;
			}
			return status;
		}
		return 0;
	}
}
