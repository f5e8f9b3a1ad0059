package com.ixtania.vme.request;

import android.content.Context;
import android.util.TypedValue;

import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.AppConfig;
import com.ixtania.vme.Core;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventNotifier;
import com.ixtania.vme.model.Playlist;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A request class for getting the complete list of playlists from the server.
 * This includes the playlist id, name and artwork of all the playlists.
 * 
 */
public class GetPlaylistsRequest extends ServerRequest {

	private long start = -1;
	private long end = -1;
	private String categoryId = null;

	/**
	 * Constructs and returns a request object for getting the complete list of
	 * playlists from the server.
	 */
	public GetPlaylistsRequest() {
		DebugLog.log("ServerCommunication", "GetPlaylists.GetPlaylists()");
	}

	/**
	 * Constructs and returns a request object for getting a sub-set list of
	 * playlists from the server. This includes only between "start" and "end"
	 * number of playlists.
	 * 
	 * @param start
	 *            The starting index of the required subset.
	 * @param end
	 *            The ending index of the required subset.
	 */
	public GetPlaylistsRequest(long start, long end) {
		DebugLog.log("ServerCommunication", "GetPlaylists.GetPlaylists() : start = " + start
				+ " : end = " + end);
		this.start = start;
		this.end = end;
	}

	/**
	 * Forms the string url that is sent to the server. The url is either for
	 * the complete list of playlists or a sub-set of the list depending on the
	 * start and end values.
	 */
	@Override
	protected String formRequest() {
		String url = null;
		try {

			Core core = Core.getInstance();
			int imageSize = core.getListImageSize();
			//We need to pass the category_id in categories api call
			categoryId = core.getAppData().getCurrentCategoriesAsString();
			float size = (float) imageSize;

			if (categoryId != null) {

				Context context = GlobalApplicationData.getAppContext();
				if (context != null) {
					size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
							28, context.getResources().getDisplayMetrics());
				}

				url = "?lang=" + ServerConfig.language + "&category_id="
						+ categoryId +

						"&size=" + size;

				if (start != -1 && end != -1) {
					url = url + "&start=" + start + "&end=" + end;
				}
				url = ServerConfig.getServerUrl() + "get_playlists.php" + url;
				DebugLog.log("ServerCommunication", "GetPlaylists.formRequest() RequestUrl : " + url);
			}

		} catch (Exception e) {
			DebugLog.log("ServerCommunication", "GetPlaylists.formRequest() Exception : " + e);
			if (AppConfig.debug) {
				e.printStackTrace();
			}
		}
		return url;
	}

	/**
	 * Fires an event indicating that a response from the server has been
	 * received.
	 */
	@Override
	public void fireEvent(Object response) {
		EventNotifier notifier = EventHub.getInstance().getNotifier(
				3);
		DebugLog.log("ServerCommunication", "GetPlaylists.fireEvent() EVENT_PLAYLISTS_RECEIVED");
		notifier.dispatchEvent(41, response);
	}

	/**
	 * Parses the JSON string retrieved from the server into a vector of
	 * Playlist objects and fires it together with the start and end indices.
	 */
	@Override
	protected void parseResponse(String response) {
		DebugLog.log("ServerCommunication", "GetPlaylists.parseResponse() Response JSON string : "
				+ response);
		Vector playlists = new Vector();
		try {
			// Responses for a category that is no longer selected are ignored.
			if (categoryId == null || categoryId.equals(Core.getInstance().getAppData()
					.getCurrentCategoriesAsString())) {
				JSONObject jObj = new JSONObject(response);
				int status = jObj.getInt("status");
				if (status == 0) {
					if (jObj.optJSONArray("response") != null) {
						JSONArray jArry = jObj.getJSONArray("response");
						for (int i = 0; i < jArry.length(); i++) {
							JSONObject jObject = jArry.getJSONObject(i);
							long playlistId = jObject.getLong("playlist_id");
							String name = jObject.getString("playlist_name").trim();
							String image_url = jObject.getString("playlist_art");
							// Creating a playlist object for every playlist
							// information received from the server. The
							// information about a playlist includes the
							// playlist id, name and artwork url.
							Playlist playlist = new Playlist(playlistId, name,
									image_url);
							playlists.addElement(playlist);
						}
						// A vector to store the data, the start and end
						// indices and the playlist vector.
						Vector result = new Vector();
						result.addElement("" + start);
						result.addElement("" + (start + playlists.size() - 1));
						result.addElement(playlists);
						fireEvent(result);
					} else {
						fireEvent(null);
					}
				} else {
					fireEvent(null);
				}
			}
		} catch (Exception e) {
			DebugLog.log("ServerCommunication", "GetPlaylists.parseResponse() Exception : " + e);
			if (AppConfig.debug) {
				e.printStackTrace();
			}
			fireEvent(null);
		}
	}
}
