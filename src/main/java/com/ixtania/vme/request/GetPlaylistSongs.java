/*
 * Fetches the songs of one playlist, optionally limited to a start..end range, and turns each
 * reply entry into a MediaItem. formRequest adds the range only when both bounds are set.
 * parseResponse dispatches a four-element Vector through fireEvent, or null on a non-zero status,
 * a missing array or a parse error. It uses the same notifier, 3, as GetPlaylistDetail but with
 * its own event id.
 */
package com.ixtania.vme.request;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.Core;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventNotifier;
import com.ixtania.vme.model.MediaItem;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Get Playlist Songs
 */
public class GetPlaylistSongs extends ServerRequest {
	/**
	 * A value of -1 means unset. An unset playlist id yields no URL, and an unset start or end
	 * drops the range from the query.
	 */
	private long playlistId = -1;
	private long start = -1;
	private long end = -1;

	public GetPlaylistSongs(long playlistId, long start, long end) {
		DebugLog.log("ServerCommunication", "GetPlaylistSongs.GetPlaylistSongs() playlist id = " + playlistId
				+ " : start = " + start + " : end = " + end);
		this.playlistId = playlistId;
		this.start = start;
		this.end = end;

	}

	/**
	 * create request
	 */
	@Override
	protected String formRequest() {
		String requestUrl = null;
		try {
			int size = Core.getInstance().getListImageSize();
			if (playlistId != -1) {
				String playlistSongsQuery = "?lang=" + ServerConfig.language + "&playlist_id=" + playlistId
						+ "&size=" + size;
				// Both bounds must be set; if only one is set, the query carries no range at all.
				if (start != -1 && end != -1) {
					playlistSongsQuery += "&start=" + start + "&end=" + end;
				}
				// formating request
				requestUrl = ServerConfig.getServerUrl() + "get_playlist_songs.php" + playlistSongsQuery;
				DebugLog.log("ServerCommunication","GetPlaylistSongs.formRequest() RequestUrl : " + requestUrl);
			}

		} catch (Exception e) {
			DebugLog.log("ServerCommunication", "GetPlaylistSongs.formRequest() Exception : " + e);
			if (AppConfig.debugEnabled) {
				e.printStackTrace();
			}
		}

		return requestUrl;
	}

	// notifier of playlist songs
	@Override
	public void fireEvent(Object arg) {
		EventNotifier notifier = EventHub.getInstance().getNotifier(3);
		DebugLog.log("ServerCommunication",
				"GetPlaylistSongs.fireEvent() EVENT_PLAYLISTSONGS_RECEIVED : plalist id = " + playlistId);
		notifier.dispatchEvent(43, arg);
	}

	/**
	 * parse comeback response
	 */
	@Override
	protected void parseResponse(String responseJsonString) {

		DebugLog.log("ServerCommunication", "GetPlaylistSongs.parseResponse() "
				+ " for playlistId:" + playlistId + ": start = " + start
				+ " : end = " + end + " : Response JSON string : "
				+ responseJsonString);

		try {
			JSONObject responseJson = new JSONObject(responseJsonString);
			Vector songs = new Vector(); // Store album-songs fetched from
											// response

			int status = responseJson.getInt("status");
			// optJSONArray avoids an exception when the array is missing and sends that case to
			// the null event.
			if (status == 0 && responseJson.optJSONArray("response") != null) {

				JSONArray dataArray = responseJson.getJSONArray("response");
				for (int i = 0; i < dataArray.length(); i++) {
					JSONObject content = dataArray.getJSONObject(i);
					long content_id = content.getLong("content_id");
					String content_name = content.getString("content_name")
							.trim();
					long album_id = content.getLong("album_id");
					String album_name = content.getString("album_name").trim();
					int release_year = content.getInt("release_year");
					double duration = content.getDouble("duration");
					String album_art = content.getString("album_art");
					String credit = content.getString("credit").trim();
					String language = content.getString("language").trim();
					int tuneId = content.getInt("tune_id");

					MediaItem song = new MediaItem(content_id, content_name,
							album_id, album_name, album_art, credit, language,
							release_year, duration, tuneId);
					songs.addElement(song);
				}
				// Payload: playlist id, song list, start, and the index of the last song, with the
				// numbers as strings, so listeners can match the page to its playlist. For
				// example, start 0 with 25 songs gives "0" and "24".
				Vector resultVec = new Vector();
				resultVec.addElement(playlistId + "");
				resultVec.addElement(songs);
				resultVec.addElement("" + start);
				resultVec.addElement("" + (start + songs.size() - 1));

				DebugLog.log("ServerCommunication", "GetPlaylistSongs.parseResponse() "
						+ " Firing event for playlistId:" + playlistId);

				fireEvent(resultVec);
			}

			else {
				fireEvent(null);
			}
		} catch (Exception e) {
			DebugLog.log("ServerCommunication", "GetPlaylistSongs.parseResponse() Exception : " + e);
			if (AppConfig.debugEnabled) {
				e.printStackTrace();
			}
			// A missing or mistyped field in any one song discards the whole page, and listeners
			// receive null.
			fireEvent(null);
		}
	}
}
