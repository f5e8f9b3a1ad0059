/*
 * Builds the request URL for one album's song list, turns the JSON reply into MediaItem objects
 * stored on that album, and reports the outcome through the event hub. formRequest reads the album
 * field to form the query. parseResponse fills that same album and then calls fireEvent, passing
 * null when the status is non-zero, the array is absent or parsing throws. cancelOtherRequests
 * clears the shared album field, after which formRequest yields null.
 */
package com.ixtania.vme.request;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventNotifier;
import com.ixtania.vme.model.Album;
import com.ixtania.vme.model.MediaItem;

/********************************************
 * Class to get song list of an album.
 * 
 */

public class GetAlbumSongs extends ServerRequest {

	private long startIndex = -1;
	private long endIndex = -1;
	/**
	 * Passed back as a string, as the second element of the success payload.
	 */
	private int menuAction = -1;
	private Album album	= null;

	public GetAlbumSongs(Album album, int menuAction) {
		DebugLog.log("ServerCommunication", "GetAlbumSongs.GetAlbumSongs() album id = " + album.getAlbumId() + " : menu action = " + menuAction);
		this.album = album;
		this.menuAction = menuAction;
	}

	public GetAlbumSongs(Album album, int menuAction, boolean deleteDownload) {
		DebugLog.log("ServerCommunication", "GetAlbumSongs.GetAlbumSongs() album id = " + album.getAlbumId() + " : menu action = " + menuAction);
		this.album = album;
		this.menuAction = menuAction;
	}

	@Override
	protected String formRequest() {
		// Stays null when no album is set, so formRequest then returns null instead of a URL.
		String requestUrl = null;
		
		try {
			if(album != null) {
				// The query is built first and the server base plus script name is prefixed
				// afterwards, e.g. language en and album 42 gives
				// get_album_songs.php?lang=en&album_id=42 after the server URL.
				requestUrl = "?lang=" + ServerConfig.language + "&album_id=" + album.getAlbumId();
				if(startIndex != -1 && endIndex != -1) {
					requestUrl += ("&start=" + startIndex + "&end=" + endIndex);
				}
				requestUrl = ServerConfig.getServerUrl() + "get_album_songs.php" + requestUrl;
				DebugLog.log("ServerCommunication", "GetAlbumSongs.formRequest() RequestUrl : " + requestUrl);
			}
		} catch(Exception e) {
			DebugLog.log("ServerCommunication", "GetAlbumSongs.formRequest() Exception : " + e);
			if(AppConfig.debugEnabled)
				e.printStackTrace();
		}
		
		return requestUrl;
	}

	@Override
	public void fireEvent(Object obj) {
		EventNotifier notifier = EventHub.getInstance().getNotifier(5);
		DebugLog.log("ServerCommunication", "GetAlbumSongs.fireEvent() EVENT_ALBUMSONGS_RECEIVED");
		notifier.dispatchEvent(53, obj);
	}

	@Override
	protected void parseResponse(String response) {
		DebugLog.log("ServerCommunication", "GetAlbumSongs.parseResponse() Response JSON string : " + response);
		
		try {
			JSONObject jsonObj = new JSONObject(response);
			int status = jsonObj.getInt("status");
			Vector songList = new Vector();
			
			// optJSONArray returns null instead of throwing when response is missing or not an
			// array, so such replies take the null-event branch.
			if(status == 0 && jsonObj.optJSONArray("response") != null) {
				JSONArray arrSongs = jsonObj.getJSONArray("response");
				JSONObject objResponse = null;
				MediaItem itemMedia = null;
				for (int i = 0; i < arrSongs.length(); i++) {
					objResponse = arrSongs.getJSONObject(i);
					long songId = objResponse.getLong("content_id");
					// getString throws if any of these keys is missing, which abandons the whole
					// list and ends in fireEvent(null) from the catch.
					String songTitle = objResponse.getString("content_name").trim();
					String artistName = objResponse.getString("credit").trim();
					double duration = objResponse.getDouble("duration");
					long albumId = objResponse.getLong("album_id");
					String albumTitle = objResponse.getString("album_name").trim();
					int tuneId = objResponse.getInt("tune_id");
					
					itemMedia = new MediaItem(songId, songTitle, artistName, duration, albumId, albumTitle, tuneId);
					songList.addElement(itemMedia);
				}
				// Replaces the album's list with the parsed songs; an empty array still sets an
				// empty Vector and fires the success event.
				album.setVideoList(songList);
				
				// Payload layout: element 0 is the album, element 1 the menu action as a string.
				Vector dispData = new Vector();
				dispData.addElement(album);
				dispData.addElement("" + menuAction);
				fireEvent(dispData);
			} else {
				fireEvent(null);
			}
		} catch (Exception e) {
			DebugLog.log("ServerCommunication", "GetAlbumSongs.parseResponse() Exception : " + e);
			if(AppConfig.debugEnabled)
				e.printStackTrace();
			fireEvent(null);
		}
	}
	
	/**
	 * With the album dropped, setVideoList in parseResponse throws, so a reply arriving afterwards
	 * is turned into a null event instead of being stored.
	 */
	public void cancelOtherRequests() {
		album = null;
	}
}
