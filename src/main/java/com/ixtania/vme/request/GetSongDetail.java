package com.ixtania.vme.request;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.Core;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.model.MediaItem;

import org.json.JSONObject;

/**
 * Forms the request for Song Detail API and parses the response.
 *
 */
public class GetSongDetail extends ServerRequest {

	
	/** MediaItem used to fetch the song detail. */
	private MediaItem song = null;
	
	/**
	 * Instantiates a new gets the song detail.
	 *
	 * @param song the song
	 */
	public GetSongDetail(MediaItem song) {
		
		// The song must not be null while AppConfig.debug is set, since its id is read for the
		// log.
		if(AppConfig.debug)
			DebugLog.log("ServerCommunication", "GetSongDetail.GetSongDetail() song id=" + song.getMediaId());
		
		this.song = song;
	}
	
	
	/**
	 * Sets the MediaItem for which details has to be retrieved .
	 *
	 * @param song the song
	 * @param flag the flag
	 */
	public GetSongDetail(MediaItem song,boolean flag) {
		
		if(AppConfig.debug)
			DebugLog.log("ServerCommunication", "GetSongDetail.GetSongDetail() song id=" + song.getMediaId());
		
		this.song = song;
	}
	
	/* (non-Javadoc)
	 * @see com.ixtania.vme.request.ServerRequest#formRequest()
	 */
	@Override
	protected String formRequest() {
		
		String requestUrl = null;
		
		try {
			int imageSize = Core.getInstance().getDetailImageSize();
			
			// A null song leaves the URL null.
			if(song != null) {
				String params = "?lang=" + ServerConfig.language + "&content_id=" + song.getMediaId();
				params += "&size=" + imageSize;
				
				requestUrl = ServerConfig.getServerUrl() + "get_song_detail.php" + params;
				
				if(AppConfig.debug)
					DebugLog.log("ServerCommunication", "GetSongDetail.formRequest() RequestUrl : " + requestUrl);
			}
		} catch(Exception e) {
			
			if(AppConfig.debug) {
				DebugLog.log("ServerCommunication", "GetSongDetail.formRequest() Exception : " + e);
				e.printStackTrace();
			}
			
			
		}
		
		return requestUrl;
	}

	/* (non-Javadoc)
	 * @see com.ixtania.vme.request.ServerRequest#fireEvent(java.lang.Object)
	 */
	@Override
	public void fireEvent(Object result) {
		
		// Listeners are called before the log line reads the song id.
		EventHub.getInstance().getNotifier(2).dispatchEvent(2, result);
		
		if(AppConfig.debug)
			DebugLog.log("ServerCommunication", "GetSongDetail.fireEvent() EVENT_SONGDETAIL_RECEIVED fired : song id = " + song.getMediaId());
		
	}	

	/* (non-Javadoc)
	 * @see com.ixtania.vme.request.ServerRequest#parseResponse(java.lang.String)
	 */
	@Override
	protected void parseResponse(String jsonResponse) {
		
		if(AppConfig.debug)
			DebugLog.log("ServerCommunication", "GetSongDetail.parseResponse() Response JSON string : " + jsonResponse);
		
		try {
			// A missing field, a missing response object, or a throw from a listener during the
			// success dispatch all end in the catch. That catch then dispatches null.
			JSONObject rootObj = new JSONObject(jsonResponse);
			int status = rootObj.getInt("status");
			
			// Status 0 fires an event with the song; any other status fires an event with null.
			if(status == 0) {
				JSONObject cat = rootObj.getJSONObject("response");  
				String title = cat.getString("content_name").trim();
				String desc = cat.getString("content_description").trim();
				long albumId = cat.getLong("album_id");
				String albumName = cat.getString("album_name").trim();
				int year = cat.getInt("releaseyear");
				double duration = cat.getDouble("duration");
				String actors = cat.getString("actor").trim();
				String credit = cat.getString("credit").trim();
				int sequence = cat.getInt("tune_id");
				String singer = cat.getString("singer").trim();
				String lyricist = cat.getString("lyricist").trim();
				String genre = cat.getString("genre").trim();
				String lang = cat.getString("language").trim();
				String director = cat.getString("director").trim();
				String producer = cat.getString("producer").trim();
				String musicdirector = cat.getString("musicdirector").trim();
				String imageUrl = cat.getString("album_art");
				
				// populate fills the same MediaItem given to the constructor, and that object is
				// the event payload.
				this.song.populate(title, desc, albumId, albumName, imageUrl, credit, lang, year, duration, director, producer, musicdirector, singer, actors, genre, lyricist, sequence);
				
				// We have now received the response fire event
				this.fireEvent(song);
			} else {
				this.fireEvent(null);
			}
		} catch (Exception e) {
			
			// Exception occurred but still fire event with null
			this.fireEvent(null);
			
			if(AppConfig.debug) {
				DebugLog.log("ServerCommunication", "GetSongDetail.parseResponse() Exception : " + e);
				e.printStackTrace();
			}
			
			
		}
		
		return;
	}

}
