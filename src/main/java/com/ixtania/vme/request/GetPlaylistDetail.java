/*
 * Fetches summary details for one playlist and writes them into the Playlist object given to the
 * constructor. formRequest builds the URL from the playlist id, the detail image size and the
 * current categories. parseResponse updates the playlist's name and two other fields, then
 * dispatches that same object, or null on failure.
 */
package com.ixtania.vme.request;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.Core;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventNotifier;
import com.ixtania.vme.model.Playlist;

import org.json.JSONObject;

public class GetPlaylistDetail extends ServerRequest {

	/**
	 * Request instance variables
	 */
	private String categoryId = null;
	private Playlist playlist = null;

	/**
	 * Request Constructor
	 * 
	 * @param playlist
	 */
	public GetPlaylistDetail(Playlist playlist) {
		DebugLog.log("ServerCommunication",
				"GetPlaylistDetail.GetPlaylistDetail() playlist id="
						+ playlist.getId());
		this.playlist = playlist;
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
			Core core = Core.getInstance();
			int detailImageSize = core.getDetailImageSize();
			// Read again on each formRequest call, so the URL reflects the categories current at
			// send time.
			categoryId = core.getAppData().getCurrentCategoriesAsString();

			if (playlist != null) {
				String playlistIdString = "?lang=" + ServerConfig.language + "&playlist_id="
						+ playlist.getId() + "&size=" + detailImageSize
						+ "&category_id=" + categoryId;
				// formating request
				requestUrl = ServerConfig.getServerUrl()
						+ "get_playlist_detail.php" + playlistIdString;
				DebugLog.log("ServerCommunication",
						"GetPlaylistDetail.formRequest() RequestUrl : "
								+ requestUrl);
			}
		} catch (Exception e) {

			DebugLog.log("ServerCommunication",
					"GetPlaylistDetail.formRequest() Exception : " + e);
			if (AppConfig.debugEnabled) {
				e.printStackTrace();
			}
		}

		return requestUrl;
	}

	// notifier of playlist detail
	@Override
	public void fireEvent(Object arg) {
		EventNotifier notifier = EventHub.getInstance().getNotifier(3);
		DebugLog.log("ServerCommunication",
				"GetPlaylistDetail.fireEvent() EVENT_PLAYLISTDETAIL_RECEIVED : playlist id = "
						+ playlist.getId());
		notifier.dispatchEvent(42, arg);
	}

	/**
	 * parse comeback response
	 */
	@Override
	protected void parseResponse(String responseJsonString) {

	
		DebugLog.log("ServerCommunication",
				"GetPlaylistDetail.parseResponse() Response JSON string : "
						+ responseJsonString);

		try {
			JSONObject responseJson = new JSONObject(responseJsonString);
			int status = responseJson.getInt("status");
			// Only status 0 is parsed; any other status and any exception dispatch null.
			if (status == 0) {
				JSONObject response = responseJson.getJSONObject("response");
				int numberOfSongs = response.getInt("number_of_songs");
				String playlistArt = response.getString("playlist_art");
				String playlistName = response.getString("playlist_name");
				// The caller's own Playlist instance is changed in place: number_of_songs goes
				// into setLastUpdate and playlist_art into setSubtitle.
				this.playlist.setName(playlistName);
				this.playlist.setLastUpdate(numberOfSongs);
				this.playlist.setSubtitle(playlistArt);
				fireEvent(this.playlist);
			} else {
				fireEvent(null);
			}
		} catch (Exception e) {

			DebugLog.log("ServerCommunication",
					"GetPlaylistDetail.parseResponse() Exception : " + e);
			if (AppConfig.debugEnabled) {
				e.printStackTrace();
			}
			fireEvent(null);
		}
	}
}
