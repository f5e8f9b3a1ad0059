/*
 * Requests a page of albums by one artist, parses the reply into Album objects and dispatches them
 * with the page bounds and the artist id. formRequest produces a URL only for a positive artist
 * id. parseResponse builds the payload and calls fireEvent, passing null when the status is
 * non-zero, the array is absent or parsing throws.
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
 * Class to get album list of an artist.
 * 
 */

public class GetArtistAlbums extends ServerRequest {

	/**
	 * The -1 default is never sent: formRequest requires a value above zero and otherwise returns
	 * null.
	 */
	private long artistId = -1;
	private long startIndex = -1;
	private long endIndex = -1;

	public GetArtistAlbums(long artistId, long start, long end) {
		DebugLog.log("ServerCommunication", "GetArtistAlbums.GetArtistAlbums() artist id = " + artistId + " : start = " + start + " : end = " + end);
		this.artistId = artistId;
		startIndex = start;
		endIndex = end;
	}

	@Override
	protected String formRequest() {
		String requestUrl = null;
		
		try {
			Core core = Core.getInstance();
			// Uses the grid image size, the same size GetAlbums asks for.
			int imgSize = core.getGridImageSize();

			if (artistId > 0) {
				requestUrl = "?lang=" + ServerConfig.language + "&artist_id=" + artistId + "&size=" + imgSize;
				// Paging is added only when both bounds differ from -1, e.g. start 0 and end 19
				// adds &start=0&end=19.
				if (startIndex != -1 && endIndex != -1)
					requestUrl += ("&start=" + startIndex + "&end=" + endIndex);
				requestUrl = ServerConfig.getServerUrl() + "get_artist_albums.php" + requestUrl;
				DebugLog.log("ServerCommunication", "GetArtistAlbums.formRequest() RequestUrl : " + requestUrl);
			}
		} catch(Exception e) {
			DebugLog.log("ServerCommunication", "GetArtistAlbums.formRequest() Exception : " + e);
			if(AppConfig.debugEnabled)
				e.printStackTrace();
		}
		
		return requestUrl;
	}

	@Override
	public void fireEvent(Object obj) {
		EventNotifier notifier = EventHub.getInstance().getNotifier(11);
		DebugLog.log("ServerCommunication", "GetArtistAlbums.fireEvent() firing EVENT_ARTISTALBUMS_RECEIVED");
		notifier.dispatchEvent(64, obj);
	}

	@Override
	protected void parseResponse(String response) {
		DebugLog.log("ServerCommunication", "GetArtistAlbums.parseResponse() Response JSON string : " + response);
		
		try {
			JSONObject jsonObj = new JSONObject(response);
			int status = jsonObj.getInt("status");
			Vector dispData = new Vector();
			
			if(status == 0 && jsonObj.optJSONArray("response") != null) {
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
				// The end index comes from the number of albums actually returned, e.g. start 0
				// with 5 albums gives 4; an empty array gives start minus one.
				albumData.addElement("" + (startIndex + dispData.size() - 1));
				albumData.addElement(dispData);
				// The artist id is the fourth element, after start, end and the album list.
				albumData.addElement("" + artistId);
				fireEvent(albumData);
			} else {
				fireEvent(null);
			}
		} catch (Exception e) {
			DebugLog.log("ServerCommunication", "GetArtistAlbums.parseResponse() Exception : " + e);
			if(AppConfig.debugEnabled)
				e.printStackTrace();
			fireEvent(null);
		}
	}
}
