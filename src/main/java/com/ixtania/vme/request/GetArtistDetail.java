/*
 * Fetches the biography text and detail-size image for one artist, writes them onto the MediaEntry
 * it was given, then dispatches that same object. formRequest uses the entry's id and the detail
 * image size. parseResponse fills the entry and calls fireEvent, passing null on a non-zero status
 * or any parsing error.
 */
package com.ixtania.vme.request;

import org.json.JSONObject;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.Core;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventNotifier;
import com.ixtania.vme.model.MediaEntry;

/********************************************
 * Class to get artist detail.
 * 
 */

public class GetArtistDetail extends ServerRequest {

	private MediaEntry artist = null;

	public GetArtistDetail(MediaEntry artistItem) {
		DebugLog.log("ServerCommunication", "GetArtistDetail.GetArtistDetail() artist id = " + artistItem.getId());
		// The entry is kept by reference and modified in place when the reply arrives.
		artist = artistItem;
	}

	@Override
	protected String formRequest() {
		String requestUrl = null;
		
		try {
			Core core = Core.getInstance();
			// Detail image size, not the grid size used by the album lists.
			int imgSize = core.getDetailImageSize();

			if (artist != null) {
				requestUrl = "?lang=" + ServerConfig.language + "&artist_id=" + artist.getId() + "&size=" + imgSize;
				requestUrl = ServerConfig.getServerUrl() + "get_artist_detail.php" + requestUrl;
				DebugLog.log("ServerCommunication", "GetArtistDetail.formRequest() RequestUrl : " + requestUrl);
			}
		} catch (Exception e) {
			DebugLog.log("ServerCommunication", "GetArtistDetail.formRequest() Exception : " + e);
			if(AppConfig.debugEnabled)
				e.printStackTrace();
		}
		
		return requestUrl;
	}

	@Override
	public void fireEvent(Object obj) {
		EventNotifier notifier = EventHub.getInstance().getNotifier(11);
		DebugLog.log("ServerCommunication", "GetArtistDetail.fireEvent() EVENT_ARTISTDETAIL_RECEIVED : artist id = " + artist.getId());
		notifier.dispatchEvent(62, obj);
	}

	@Override
	protected void parseResponse(String response) {
		DebugLog.log("ServerCommunication", "GetArtistDetail.parseResponse() Response JSON string : " + response);
		
		try {
			JSONObject jsonObj = new JSONObject(response);
			int status = jsonObj.getInt("status");

			if (status == 0) {
				// With status 0, the response object and both keys are required; a missing one
				// throws before either setter runs, so the entry stays unchanged and the catch
				// fires null.
				JSONObject jsonObjResponse = jsonObj.getJSONObject("response");
				String artistDetail = jsonObjResponse.getString("artist_detail").trim();
				String artistArt = jsonObjResponse.getString("artist_art");
				// artist_art goes into extra info and the trimmed detail text into info.
				artist.setExtraInfo(artistArt);
				artist.setInfo(artistDetail);
				fireEvent(artist);
			} else {
				fireEvent(null);
			}
		} catch (Exception e) {
			DebugLog.log("ServerCommunication", "GetArtistDetail.parseResponse() Exception : " + e);
			if(AppConfig.debugEnabled)
				e.printStackTrace();
			fireEvent(null);
		}
	}
}
