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
 * Forms the request for Related Videos API and parses the response.
 *
 */
public class GetRelatedVideos extends ServerRequest {

	
	/** Video used to fetch the related videos. */
	private Video video = null;
	
	/** The start. */
	private long start = -1;
	
	/** The end. */
	private long end = -1;
	
	/**
	 * Instantiates a new gets the related videos.
	 *
	 * @param video the video
	 * @param start the start
	 * @param end the end
	 */
	public GetRelatedVideos(Video video, long start, long end) {
		// A null video is accepted; formRequest then returns null instead of a URL.
		if(video != null) {
			DebugLog.log("ServerCommunication", "GetRelatedVideos.GetRelatedVideos() video id = " + video.getMediaId() + " : " + "start = " + start + " : " + "end = " + end);
		}
		
		this.video = video;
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
			int videoSize = Core.getInstance().getVideoArtWidth();
			
			if(video != null) {
				String params = "?lang=" + ServerConfig.language + "&video_id=" + video.getMediaId();
				params += "&size=" + videoSize;
				
				// Paging is sent only when both bounds are set; a -1 in either bound leaves out
				// both parameters.
				if(start != -1 && end != -1) {
					params += "&start=" + start + "&end=" + end; 
				}
				
				requestUrl = ServerConfig.getServerUrl() + "get_related_videos.php" + params;
				
				DebugLog.log("ServerCommunication", "GetRelatedVideos.formRequest() RequestUrl : " + requestUrl);
			}
		} catch(Exception e) {
			DebugLog.log("ServerCommunication", "GetRelatedVideos.formRequest() Exception : " + e);
			if(AppConfig.debug)
				e.printStackTrace();
		}
		
		return requestUrl;
		
	}

	/* (non-Javadoc)
	 * @see com.ixtania.vme.request.ServerRequest#fireEvent(java.lang.Object)
	 */
	@Override
	public void fireEvent(Object result) {
		
		// Notifier 21 also carries the video list (181) and video detail (182) events, so
		// listeners tell them apart by event id.
		EventNotifier notifier = EventHub.getInstance().getNotifier(21);
		
		if (video != null)
			DebugLog.log("ServerCommunication", "GetRelatedVideos.fireEvent() EVENT_RELATEDVIDEOS_RECEIVED : video id = " + video.getMediaId());
		
		notifier.dispatchEvent(183, result);
		
	}

	/* (non-Javadoc)
	 * @see com.ixtania.vme.request.ServerRequest#parseResponse(java.lang.String)
	 */
	@Override
	protected void parseResponse(String jsonResponse) {
		DebugLog.log("ServerCommunication", "GetRelatedVideos.parseResponse() Response JSON string : " + jsonResponse);
		
		try {
			JSONObject jsonObject = new JSONObject(jsonResponse);
			
			int status = jsonObject.getInt("status");
			// A missing or non-array response field takes the null-event branch, the same as a
			// nonzero status.
			if(status == 0 && jsonObject.optJSONArray("response") != null ) {
							
				Vector v = new Vector();

				JSONArray cat = jsonObject.getJSONArray("response");  

				for (int i = 0; i < cat.length(); i++){ 
					JSONObject mediaItem = cat.getJSONObject(i);
					
					long id = mediaItem.getLong("content_id");
					// The title comes from the key contentName, not content_name as in the song
					// responses. Any missing key throws, and the whole page becomes a null event.
					String title = mediaItem.getString("contentName").trim();
					long albumId = mediaItem.getLong("album_id");
					String albumName = mediaItem.getString("album_name").trim();
					String albumArt = mediaItem.getString("album_art");
					String credit = mediaItem.getString("credit").trim();
					String lang = mediaItem.getString("language").trim();
					int year = mediaItem.getInt("release_year");
					double duration = mediaItem.getDouble("duration");

					Video media = new Video(id, title, albumId, albumName, 
							albumArt, credit, lang, year, duration);

					v.addElement(media);

				}

				// Finally receive the response
				Vector collection = new Vector();
				
				// Set the range of result.
				collection.addElement("" + start);
				// Element 0 is start and element 1 is the last index, both as strings. For
				// example, start 10 with 5 items gives "10" and "14". An empty list gives start -
				// 1, and an unset start of -1 with 3 items gives "-1" and "1".
				collection.addElement("" + (start + v.size() - 1));
				
				collection.addElement(v);
				// Element 3 is the video the reply is for, so a list can tell its own replies.
				collection.addElement(video);
				fireEvent(collection);
				
			} else {
				
				// If respnse is null or status is not 0 then fire event with null.
				fireEvent(null);
			}

		} catch (Exception e) {
			DebugLog.log("ServerCommunication", "GetRelatedVideos.parseResponse()  Exception : " + e);
			
			if(AppConfig.debug)
				e.printStackTrace();
			
			// If exception occurs then fire event with null.
			fireEvent(null);
		}

	}
}
