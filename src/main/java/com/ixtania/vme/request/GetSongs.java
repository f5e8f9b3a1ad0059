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
 * Forms the request for Songs API and parses the response.
 *
 */
public class GetSongs extends ServerRequest {

	
	/** The start. */
	private long start = -1;
	
	/** The end. */
	private long end = -1;
	
	/** Category id for which songs list needs to be fetched. */
	private String categoryId = null;
	
	/**
	 * With this constructor start and end stay -1. No paging is sent, and the result range reads
	 * "-1" to size - 2, e.g. "-1" and "2" for 4 items.
	 */
	public GetSongs() {
		
		DebugLog.log("ServerCommunication", "GetSongs.GetSongs()");
	}
	
	
	/**
	 * Instantiates a new gets the songs.
	 *
	 * @param start the start
	 * @param end the end
	 */
	public GetSongs(long start, long end) {
		
		DebugLog.log("ServerCommunication", "GetSongs.GetSongs() : " + "start = " + start + " : " + "end = " + end);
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
			int imageSize = core.getListImageSize();
			// The category is captured here and compared again in parseResponse. A null category
			// yields a null URL.
			categoryId = core.getAppData().getCurrentCategoriesAsString();
			
			if(categoryId != null) {
				String params = "?lang=" + ServerConfig.language + "&category_id=" + categoryId;
				params += "&size=" + imageSize;
				
				if(start != -1 && end != -1) {
					params += "&start=" + start + "&end=" + end; 
				}
				
				requestUrl = ServerConfig.getServerUrl() + "get_songs.php" + params;
				
				DebugLog.log("ServerCommunication", "GetSongs.formRequest() RequestUrl : " + requestUrl);
			}
		} catch(Exception e) {
			
			DebugLog.log("ServerCommunication", "GetSongs.formRequest() Exception : " + e);
			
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
		
		// Notifier 2 is shared with the song detail event; this request dispatches event id 1 on
		// it.
		EventNotifier notifier = EventHub.getInstance().getNotifier(2);
		
		DebugLog.log("ServerCommunication", "GetSongs.fireEvent() EVENT_SONGSLIST_RECEIVED");
		
		notifier.dispatchEvent(1, result);
		
	}

	/* (non-Javadoc)
	 * @see com.ixtania.vme.request.ServerRequest#parseResponse(java.lang.String)
	 */
	@Override
	protected void parseResponse(String jsonResponse) {
		
		DebugLog.log("ServerCommunication", "GetSongs.parseResponse() GetSongs/parseResponse Response JSON string : " + jsonResponse);
		
		// When the current category differs from the captured one, the response is dropped with no
		// event at all. A null categoryId always passes the check.
		try {

			// Ignore the response if the category changed since the request was formed.
			if (categoryId == null|| (categoryId.equals(Core.getInstance().getAppData().getCurrentCategoriesAsString())))
			{
			JSONObject jsonObject = new JSONObject(jsonResponse);
			
			int status = jsonObject.getInt("status");
			// A missing or non-array response field is treated like an error status and fires
			// null.
			if(status == 0 && jsonObject.optJSONArray("response") != null ) {
							
				JSONArray jsonCategoyArray = jsonObject.getJSONArray("response");  
				
				Vector songsList = new Vector();
				
				for (int i = 0; i < jsonCategoyArray.length(); i++){ 
					JSONObject mediaItem = jsonCategoyArray.getJSONObject(i);
					
					long id = mediaItem.getLong("content_id");
					String title = mediaItem.getString("content_name").trim();
					long albumId = mediaItem.getLong("album_id");
					String albumName = mediaItem.getString("album_name").trim();
					int year = mediaItem.getInt("release_year");
					double duration = mediaItem.getDouble("duration");
					int tuneId = (int) mediaItem.getInt("tune_id");
					String albumArt = mediaItem.getString("album_art");
					String credit = mediaItem.getString("credit").trim();
					String lang = mediaItem.getString("language").trim();

					songsList.addElement(new MediaItem(id, title, albumId, albumName, 
							albumArt, credit, lang, year, duration, tuneId));
				}
				
				// Create a vector to send it to listeners.
				Vector collection = new Vector();
				
				// Set the range of result.
				collection.addElement("" + start);
				// The range is start and start + size - 1 as strings. For example, start 20 with
				// 10 songs gives "20" and "29", and an empty page gives "19".
				collection.addElement("" + (start + songsList.size() - 1));
				
				// Add the list.
				collection.addElement(songsList);

				// We have now received the response so fire event
				this.fireEvent(collection);
			}
			else {
				// If there is error then fire event with null.
				this.fireEvent(null);
			}
			}
		} catch (Exception e) {
			
			DebugLog.log("ServerCommunication", "GetSongs.parseResponse() Exception : " + e);
			
			if(AppConfig.debug)
				e.printStackTrace();
			
			
			// If exception then fire event with null.
			this.fireEvent(null);
		}
		
		return;
	}

}
