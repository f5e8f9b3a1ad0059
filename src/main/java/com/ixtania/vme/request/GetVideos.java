package com.ixtania.vme.request;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.Core;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventNotifier;
import com.ixtania.vme.model.Video;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Forms the request for Videos API and parses the response.
 * 
 */
public class GetVideos extends ServerRequest {

	/** The start. */
	private long start = -1;

	/** The end. */
	private long end = -1;

	/** Category id for which videos list needs to be fetched. */
	private String categoryId = null;

	/**
	 * With this constructor start and end stay -1. No paging is sent, and the range reads "-1" to
	 * size - 2.
	 */
	public GetVideos() {

		DebugLog.log("ServerCommunication",
				"GetVideos.GetVideos(0 params)");
	}

	/**
	 * Instantiates a new gets the videos.
	 * 
	 * @param start
	 *            the start
	 * @param end
	 *            the end
	 */
	public GetVideos(long start, long end) {
		DebugLog.log("ServerCommunication", "GetVideos.GetVideos(2 params) : "
				+ "start = " + start + " : " + "end = " + end);
		this.start = start;
		this.end = end;
	}

	/* (non-Javadoc)
	 * @see com.ixtania.vme.request.ServerRequest#formRequest()
	 */
	@Override
	protected String formRequest() {

		String requestUrl = null;

		try {
			Core core = Core.getInstance();
			int imageSize = core.getVideoArtWidth();
			// The category is captured here and compared again in parseResponse. A null category
			// yields a null URL.
			categoryId = core.getAppData().getCurrentCategoriesAsString();

			if (categoryId != null) {
				String params = "?lang=" + ServerConfig.language
						+ "&category_id=" + categoryId;
				params += "&size=" + imageSize;

				if (start != -1 && end != -1) {
					params += "&start=" + start + "&end=" + end;
				}

				requestUrl = ServerConfig.getServerUrl() + "get_videos.php"
						+ params;

				// The URL is logged only with AppConfig.debug set.
				if (AppConfig.debug)
					DebugLog.log("ServerCommunication",
							"GetVideos.formRequest() RequestUrl : "
									+ requestUrl);
			}
		} catch (Exception e) {

			DebugLog.log("ServerCommunication",
					"GetVideos.formRequest() Exception : " + e);

			if (AppConfig.debug)
				e.printStackTrace();

		}

		return requestUrl;
	}

	/* (non-Javadoc)
	 * @see com.ixtania.vme.request.ServerRequest#fireEvent(java.lang.Object)
	 */
	@Override
	public void fireEvent(Object result) {

		// Notifier 21 is shared with the related videos and video detail events; this one
		// dispatches 181.
		EventNotifier notifer = EventHub.getInstance().getNotifier(
				21);

		DebugLog.log("ServerCommunication",
				"GetVideos.fireEvent() EVENT_VIDEOLIST_RECEIVED");

		notifer.dispatchEvent(181,
				result);
	}

	/* (non-Javadoc)
	 * @see com.ixtania.vme.request.ServerRequest#parseResponse(java.lang.String)
	 */
	@Override
	protected void parseResponse(String jsonResponse) {

		DebugLog.log("ServerCommunication",
				"GetVideos.parseResponse() Response JSON string : "
						+ jsonResponse);

		// When the current category differs from the captured one, the response is dropped and no
		// event fires. A null categoryId always passes the check.
		try {

			// Ignore the response if the category changed since the request was formed.
			if (categoryId == null
					|| ((categoryId.equals(Core.getInstance().getAppData()
							.getCurrentCategoriesAsString())) == true)) {
				JSONObject jsonObject = new JSONObject(jsonResponse);

				// A missing or non-array response field is treated like an error status and fires
				// null.
				if (jsonObject.getInt("status") == 0
						&& jsonObject.optJSONArray("response") != null) {

					JSONArray jsonCategoryArray = jsonObject
							.getJSONArray("response");

					Vector videosVector = new Vector();

					for (int i = 0; i < jsonCategoryArray.length(); i++) {
						JSONObject mediaItem = jsonCategoryArray
								.getJSONObject(i);

						long id = mediaItem.getLong("content_id");
						// The list uses the key contentName, unlike content_name in the song and
						// detail responses.
						String title = mediaItem.getString("contentName")
								.trim();
						long albumId = mediaItem.getLong("album_id");
						String albumName = mediaItem.getString("album_name")
								.trim();
						String albumArt = mediaItem.getString("album_art");
						String credit = mediaItem.getString("credit").trim();
						String lang = mediaItem.getString("language").trim();
						int year = mediaItem.getInt("release_year");
						double duration = mediaItem.getDouble("duration");

						Video media = new Video(id, title, albumId, albumName,
								albumArt, credit, lang, year, duration);

						videosVector.addElement(media);
					}

					// Create a vector to send it to listeners.
					Vector collection = new Vector();

					// Set the range of result.
					collection.addElement("" + start);
					// For example, start 0 with 12 videos gives "0" and "11"; an empty page gives
					// "-1" as the last index.
					collection.addElement("" + (start + videosVector.size() - 1));

					// Add the list.
					collection.addElement(videosVector);

					// We have now received the response so fire event
					this.fireEvent(collection);

				} else {
					// If there is an error then fire event with null.
					this.fireEvent(null);
				}
			}
		} catch (Exception e) {

			DebugLog.log("ServerCommunication",
					"GetVideos.parseResponse() Exception : " + e);

			if (AppConfig.debug)
				e.printStackTrace();

			// In case of some exception fire event with null.
			this.fireEvent(null);
		}

		return;
	}

}
