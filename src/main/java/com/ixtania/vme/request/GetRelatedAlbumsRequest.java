package com.ixtania.vme.request;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.Core;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventNotifier;
import com.ixtania.vme.model.Album;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A request class for getting the albums related to a given album from the
 * server. This includes all the information of the albums.
 * 
 */
public class GetRelatedAlbumsRequest extends ServerRequest {

	private long start = -1;
	private long end = -1;
	private Album album;
	private boolean widgetMode = false;

	/**
	 * Constructs and returns a request object for getting the related album
	 * information from the server for a given album.
	 * 
	 * @param album
	 *            The album for which the related albums are required.
	 * @param start
	 *            The starting index of the required subset of albums.
	 * @param end
	 *            The ending index of the required subset of albums.
	 */
	public GetRelatedAlbumsRequest(Album album, long start, long end,
			boolean widget) {
		if (album != null) {
			DebugLog.log("ServerCommunication", "GetRelatedAlbums.GetRelatedAlbums() album id = "
					+ album.getAlbumId() + " : start = " + start + " : end = " + end);
		}
		this.album = album;
		this.start = start;
		this.end = end;
		this.widgetMode = widget;
	}

	public GetRelatedAlbumsRequest(Album album, long start, long end,
			boolean widget,
			boolean similarTracks) {
		if (album != null) {
			DebugLog.log("ServerCommunication", "GetRelatedAlbums.GetRelatedAlbums() album id = "
					+ album.getAlbumId() + " : start = " + start + " : end = " + end);
		}
		this.album = album;
		this.start = start;
		this.end = end;
		this.widgetMode = widget;
	}

	/*
	 * Forms the url for getting the related albums of a given album from the
	 * server.
	 */
	@Override
	protected String formRequest() {
		String url = null;
		try {
			Core core = Core.getInstance();
			int imageSize = core.getGridImageSize();
			if (album != null) {
				url = "?lang=" + ServerConfig.language + "&album_id="
						+ album.getAlbumId() + "&size=" + imageSize;
				if (start != -1 && end != -1) {
					url = url + "&start=" + start + "&end=" + end;
				}
				url = ServerConfig.getServerUrl() + "get_related_albums.php"
						+ url;
				DebugLog.log("ServerCommunication", "GetRelatedAlbums.formRequest() RequestUrl : "
						+ url);
			}
		} catch (Exception e) {
			DebugLog.log("ServerCommunication", "GetRelatedAlbums.formRequest() Exception : " + e);
			if (AppConfig.debug) {
				e.printStackTrace();
			}
		}
		return url;
	}

	@Override
	public void fireEvent(Object response) {
		EventNotifier notifier = EventHub.getInstance().getNotifier(
				5);
		if (widgetMode) {
			DebugLog.log("ServerCommunication",
					"GetRelatedAlbums.fireEvent() EVENT_RELATEDALBUMS_WIDGET_RECEIVED");
			notifier.dispatchEvent(55,
					response);
		} else {
			DebugLog.log("ServerCommunication",
					"GetRelatedAlbums.fireEvent() EVENT_RELATEDALBUMS_RECEIVED");
			notifier.dispatchEvent(54,
					response);
		}
	}

	/**
	 * Parses the JSON string retrieved from the server into a vector of Album
	 * objects and fires it together with the start and end indices and the
	 * source album.
	 */
	@Override
	protected void parseResponse(String response) {
		DebugLog.log("ServerCommunication", "GetRelatedAlbums.parseResponse() Response JSON string : "
				+ response);
		try {
			JSONObject jObj = new JSONObject(response);
			Vector relatedAlbums = new Vector();
			int status = jObj.getInt("status");
			if (status == 0) {
				if (jObj.optJSONArray("response") != null) {
					JSONArray jArry = jObj.getJSONArray("response");

					for (int i = 0; i < jArry.length(); i++) {
						JSONObject jObject = jArry.getJSONObject(i);
						long albumId = jObject.getLong("album_id");
						String albumName = jObject.getString("album_name").trim();
						String image_url = jObject.getString("album_art");

						// Creating a album object for every album information
						// received from the server. The information about a
						// album includes the album id, name and artwork url.
						Album album1 = new Album(albumId, albumName, image_url);
						// Adding the album to the related albums vector.
						relatedAlbums.addElement(album1);
					}
					// A vector to store the data, the start and end indices and
					// the album vector.
					Vector result = new Vector();
					result.addElement("" + start);
					result.addElement("" + (start + relatedAlbums.size() - 1));
					result.addElement(relatedAlbums);
					result.addElement(album);
					fireEvent(result);
				} else {
					fireEvent(null);
				}
			} else {
				fireEvent(null);
			}
		} catch (Exception e) {
			DebugLog.log("ServerCommunication", "GetRelatedAlbums.parseResponse()  Exception : " + e);
			if (AppConfig.debug) {
				e.printStackTrace();
			}
			fireEvent(null);
		}
	}
}
