package com.ixtania.vme.request;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.Core;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventNotifier;
import com.ixtania.vme.model.Video;

import org.json.JSONObject;

/**
 * Forms the request for Content Detail API and parses the response.
 *
 */
public class GetVideoSongDetail extends ServerRequest {

	
	/** Video used to fetch the song or video detail. */
	private Video video = null;
	
	/** Sequence set on the video once its detail is received. */
	private int tuneId;
	
	/**
	 * Instantiates a new gets the video song detail.
	 *
	 * @param video the video
	 */
	public GetVideoSongDetail(Video video) {
		
		// A null video is accepted. formRequest then returns null, and parseResponse fails at
		// populate and fires null.
		if(video != null)
			DebugLog.log("ServerCommunication", "GetVideoSongDetail.GetVideoSongDetail() video id=" + video.getMediaId());
		
		this.video = video;		
	}
	
	/* (non-Javadoc)
	 * @see com.ixtania.vme.request.ServerRequest#formRequest()
	 */
	@Override
	protected String formRequest() {
		String requestUrl = null;
		int videoSize = 0;
		try {
			videoSize = Core.getInstance().getVideoArtWidth();
			if(video != null) {
				
				String params = "?lang=" + ServerConfig.language + "&content_id=" + video.getMediaId();
				params += "&size=" + videoSize;
				requestUrl = ServerConfig.getServerUrl() + "get_video_song_detail.php" + params;
				DebugLog.log("ServerCommunication", "GetVideoSongDetail.formRequest() RequestUrl : " + requestUrl);
			}
		} catch(Exception e) {
			DebugLog.log("ServerCommunication", "GetVideoSongDetail.formRequest() Exception : " + e);
			if(AppConfig.debug)
				e.printStackTrace();
		}
		
		return requestUrl;
		
	}
		
	/**
	 * Must be called before the response is parsed; otherwise the sequence set is the field
	 * default 0.
	 */
	public void setTuneId(int tuneId) {
		
		this.tuneId = tuneId;
	}
	/* (non-Javadoc)
	 * @see com.ixtania.vme.request.ServerRequest#fireEvent(java.lang.Object)
	 */
	@Override
	public void fireEvent(Object result) {
				
		EventNotifier notifier = EventHub.getInstance().getNotifier(21);
		
		if (video == null)			
			DebugLog.log("ServerCommunication", "GetVideoSongDetail.fireEvent() EVENT_VIDEODETAIL_RECEIVED : null");
		else
			DebugLog.log("ServerCommunication", "GetVideoSongDetail.fireEvent() EVENT_VIDEODETAIL_RECEIVED : video id = " + video.getMediaId());
		
		// Shares notifier 21 with the video list (181) and related videos (183) events.
		notifier.dispatchEvent(182, result);
	}

	/* (non-Javadoc)
	 * @see com.ixtania.vme.request.ServerRequest#parseResponse(java.lang.String)
	 */
	@Override
	protected void parseResponse(String jsonResponse) {
		
		DebugLog.log("ServerCommunication", "GetVideoSongDetail.parseResponse() Response JSON string : " + jsonResponse);
		
		try {
			// The success payload is the same Video instance passed in. A throw from a listener
			// during that dispatch reaches the catch, which fires null as a second event.
			JSONObject jsonObject = new JSONObject(jsonResponse);
			int status = jsonObject.getInt("status");
			
			// Unlike the song detail request, a nonzero status still notifies listeners, with
			// null.
			if(status == 0) {
				JSONObject cat = jsonObject.getJSONObject("response");  
				
				String title = cat.getString("content_name").trim();
				String desc = cat.getString("content_description").trim();
				long albumId = cat.getLong("album_id");
				String albumName = cat.getString("album_name").trim();
				String imageUrl = cat.getString("album_art");
				String credit = cat.getString("credit").trim();
				int year = cat.getInt("releaseyear");
				String lang = cat.getString("language").trim();
				double duration = cat.getDouble("duration");
				String director = cat.getString("director").trim();
				String producer = cat.getString("producer").trim();
				String musicDirector = cat.getString("musicdirector").trim();
				String actors = cat.getString("actor").trim();
				String singer = cat.getString("singer").trim();
				String lyricist = cat.getString("lyricist").trim();
				String genre = cat.getString("genre").trim();

				// populate is given 0 in the sequence position. The sequence comes from tuneId
				// through the setSequence call that follows, not from the response.
				video.populate(title, desc, albumId, albumName, 
						imageUrl, credit, lang, year, duration, director, producer, musicDirector, singer, actors, genre, lyricist, 0);
				
				video.setSequence(tuneId);
				
				// We have now received the response so fire event
				this.fireEvent(video);
			} else {
				
				// If there was some error then fire event with null.
				this.fireEvent(null);
			}
		} catch (Exception e) {
			
			DebugLog.log("ServerCommunication", "GetVideoSongDetail.parseResponse() Exception : " + e);
			
			if(AppConfig.debug)
				e.printStackTrace();
			
			
			// If there was some exception then fire event with null.
			this.fireEvent(null);
			
		}
		
	
		return;
	}

}
