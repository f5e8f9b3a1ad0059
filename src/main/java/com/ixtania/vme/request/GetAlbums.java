/*
 * Requests a page of albums for either the currently selected categories or a home-list tag range,
 * parses the reply into Album objects and dispatches them with the page bounds. formRequest
 * decides the category string and stores it in categoryId. parseResponse compares that stored
 * value with the current categories and drops the reply without any event if they no longer match.
 * homeList chooses both the category source and which event fireEvent dispatches.
 */
package com.ixtania.vme.request;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.Core;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventNotifier;
import com.ixtania.vme.model.Album;

/********************************************
 * Class to get list of latest albums.
 * 
 */

public class GetAlbums extends ServerRequest {

	private long startIndex = -1;
	private long endIndex = -1;
	
	/**
	 * Set by formRequest and read by parseResponse to detect replies for categories that are no
	 * longer selected.
	 */
	private String categoryId = null;
	/**
	 * Package-private, so code in the same package can switch this request to the tag range held
	 * in tagStart and tagEnd.
	 */
	boolean homeList = false;
	int tagStart = -1, tagEnd = -1;

	public GetAlbums() {
		DebugLog.log("ServerCommunication", "GetAlbums.GetAlbums()");
	}

	public GetAlbums(long start, long end) {
		DebugLog.log("ServerCommunication", "GetAlbums.GetAlbums() start = " + start + " : end = " + end);
		startIndex = start;
		endIndex = end;
	}

	@Override
	protected String formRequest() {
		String requestUrl = null;
		
		try {
			Core core = Core.getInstance();
			int imgSize = core.getGridImageSize();

			if(homeList) {
				// In home-list mode the category parameter is the tag range, e.g. tagStart 2 and
				// tagEnd 5 gives 2,5.
				categoryId = new String(tagStart + "," + tagEnd);
			} else {
				categoryId = core.getAppData().getCurrentCategoriesAsString();
			}
			
			// A null category string leaves the URL null.
			if(categoryId != null) {
				requestUrl = "?lang=" + ServerConfig.language + "&category_id=" + categoryId + "&size=" + imgSize;
				// Paging is added only when both bounds were given, which the no-argument
				// constructor never does.
				if(startIndex != -1 && endIndex != -1)
					requestUrl += ("&start=" + startIndex + "&end=" + endIndex);
				requestUrl = ServerConfig.getServerUrl() + "get_albums.php" + requestUrl;
				DebugLog.log("ServerCommunication", "GetAlbums.formRequest() RequestUrl : " + requestUrl);
			}
		} catch(Exception e) {
			DebugLog.log("ServerCommunication", "GetAlbums.formRequest() Exception : " + e);
			if(AppConfig.debugEnabled)
				e.printStackTrace();
		}
				
		return requestUrl;
	}

	@Override
	public void fireEvent(Object obj) {
		EventNotifier notifier = EventHub.getInstance().getNotifier(5);
		// homeList picks event 57, otherwise event 51, both on notifier 5.
		if(homeList) {
			DebugLog.log("ServerCommunication", "GetAlbums.fireEvent() EVENT_HOMEALBUMLIST_RECEIVED");
			notifier.dispatchEvent(57, obj);
		} else {
			DebugLog.log("ServerCommunication", "GetAlbums.fireEvent() EVENT_ALBUMSLIST_RECEIVED");
			notifier.dispatchEvent(51, obj);
		}
	}

	@Override
	protected void parseResponse(String response) {
		DebugLog.log("ServerCommunication", "GetAlbums.parseResponse() Response JSON string : " + response);
		
		try {
			// Skips stale replies: if the current categories changed after formRequest ran,
			// nothing is parsed and no event fires. Home-list replies and requests whose
			// categoryId was never set always pass.
			if(homeList || categoryId == null || categoryId.equals(Core.getInstance().getAppData().getCurrentCategoriesAsString())) {
				JSONObject jsonObj = new JSONObject(response);
				int status = jsonObj.getInt("status");
				Vector dispData = null;
				if(status == 0 && jsonObj.optJSONArray("response") != null) {
					dispData = new Vector();
					JSONArray arrAlbums = jsonObj.getJSONArray("response");
					JSONObject objResponse = null;
					Album album = null;
					for (int i = 0; i < arrAlbums.length(); i++) {
						objResponse = arrAlbums.getJSONObject(i);
						long albumId = objResponse.getLong("album_id");
						String albumTitle = objResponse.getString("album_name").trim();
						String imgUrl = objResponse.getString("album_art");
						album = new Album(albumId, albumTitle, imgUrl);
						dispData.addElement(album);
					}
		
					Vector albumData = new Vector();
					albumData.addElement("" + startIndex);
					// The last index is derived from the count actually returned, e.g. start 20
					// with 10 albums gives 20 and 29; an empty array gives an end one below start.
					albumData.addElement("" + (startIndex + dispData.size() - 1));
					albumData.addElement(dispData);
					// Home-list payloads carry the two tag bounds as extra elements, giving five
					// elements instead of three.
					if(homeList) {
						albumData.addElement("" + tagStart);
						albumData.addElement("" + tagEnd);
					}
					
					fireEvent(albumData);
				} else {
					fireEvent(null);
				}
			}
		} catch (Exception e) {
			DebugLog.log("ServerCommunication", "GetAlbums.parseResponse() Exception : " + e);
			if(AppConfig.debugEnabled)
				e.printStackTrace();
			fireEvent(null);
		}
	}
}
