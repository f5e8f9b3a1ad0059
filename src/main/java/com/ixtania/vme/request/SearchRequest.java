/*
 * Runs a paged search of one type on search.php and turns the result list into model objects for
 * the event hub. The type code chosen at construction drives all three steps: which image size
 * goes into the URL, which JSON array and model class parseResponse uses, and which event id
 * fireEvent dispatches. S yields MediaItem, AL Album, V Video and A MediaEntry, all collected in
 * one vector. Any other code sends no size, parses no items and dispatches nothing.
 */
package com.ixtania.vme.request;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.Core;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.StringUtils;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventNotifier;
import com.ixtania.vme.model.Album;
import com.ixtania.vme.model.MediaEntry;
import com.ixtania.vme.model.MediaItem;
import com.ixtania.vme.model.Video;
import com.ixtania.vme.download.HttpCommunication;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchRequest extends ServerRequest {

	private String searchText = null;
	private String searchType = null;
	/**
	 * Bounds of the requested page, with -1 meaning not set. start is also echoed back in the
	 * event.
	 */
	private long start = -1;
	private long end = -1;
	
	public SearchRequest(String searchText, String searchType, 
						   long start, long end)
	{
		DebugLog.log("ServerCommunication", "Search.Search() searchText = " 
					 + searchText + " : searchType = " + searchType + 
					 " : start = " + start + " : end = " + end);
					 
		// store request data
		this.searchText = searchText;
		this.searchType = searchType;
		this.start = start;
		this.end = end;		
	}
	
	@Override
	protected String formRequest()
	{
		String requestUrl = null;
						
		try
		{
			Core core = Core.getInstance();
			
			// If either value is null, requestUrl stays null and null is returned.
			if(searchText != null && searchType != null)
			{
				// The field is overwritten with the encoded text, and that encoded form is what
				// parseResponse later puts in the event.
				searchText = HttpCommunication.urlEncode(searchText);
				requestUrl = ServerConfig.getServerUrl() + "search.php" +
							 "?lang=" + ServerConfig.language +
							 "&search_text=" + searchText +
							 "&type_id=" + searchType;
				
				// The range is sent only when both bounds are set. A single -1 drops both; for
				// example, start 0 with end -1 sends no range.
				if(!(start == -1 || end == -1))
				{
					requestUrl += "&start=" + start +
								  "&end=" + end;
				}
	
				if(searchType.equals("S"))
					requestUrl += "&size=" + core.getListImageSize();
			
				else if (searchType.equals("AL"))
					requestUrl += "&size=" + core.getGridImageSize();
			
				else if (searchType.equals("V"))
					requestUrl += "&size=" + core.getVideoArtWidth();
				
				else if (searchType.equals("A"))
					requestUrl += "&size=" + core.getListImageSize();
					
				// Any space still left in the assembled URL becomes %20 before the URL is
				// returned.
				requestUrl = StringUtils.replaceAll(requestUrl, " ", "%20");	
									
				DebugLog.log("ServerCommunication", "Search.formRequest() RequestUrl : " 
						 			+ requestUrl);
			}
		}
		catch(Exception e)
		{
			DebugLog.log("ServerCommunication", "Search.formRequest() Exception : " + e);
			
			if(AppConfig.debugMode)
				e.printStackTrace();
		}
		
		return requestUrl;
	}
	
	@Override
	public void fireEvent(Object data)
	{
		EventNotifier eventNotifier = null;
		EventHub ehub = EventHub.getInstance();
		int eventType = -1;
		
		//get the notifier
		eventNotifier = ehub.getNotifier(16);
		
		// fire search event based on its type
		if(searchType.equals("S"))
		{
			eventType = 131;
			
			DebugLog.log("ServerCommunication", "Search.fireEvent() firing EVENT_SEARCH_SONGS_RECEIVED");
		}
		else if(searchType.equals("AL"))
		{
			eventType = 132;
			
			DebugLog.log("ServerCommunication", "Search.fireEvent() firing EVENT_SEARCH_ALBUMS_RECEIVED");
		}
		else if(searchType.equals("V"))
		{
			eventType = 135;
			
			DebugLog.log("ServerCommunication", "Search.fireEvent() firing EVENT_SEARCH_VIDEOS_RECEIVED");
		}
		else if(searchType.equals("A"))
		{
			eventType = 317;
			
			DebugLog.log("ServerCommunication", "Search.fireEvent() firing EVENT_SEARCH_ARTISTS_RECEIVED");
		}
		
		//dispatch the event, only for a known search type
		if(eventType != -1)
			eventNotifier.dispatchEvent(eventType, data);
	}
	
	@Override
	protected void parseResponse(String response)
	{
		DebugLog.log("ServerCommunication", "Search.parseResponse() Response JSON string : " 
					 + response); 
		
		try
		{
			JSONObject jsonResponse = null;
	
			jsonResponse = new JSONObject(response);
			
			Vector songs = new Vector();
			MediaItem media = null;
			Album album = null;
			Video video = null;
			MediaEntry artist = null;
			
			JSONObject rsObject = null;
			JSONArray jsonmessage1, jsonmessage2, jsonmessage3, jsonmessage4; 
			
			// Success needs status 0 and an object under "response"; otherwise null data is
			// dispatched. A missing array for the type is not an error: the event is still fired,
			// with an empty list.
			if(jsonResponse.getInt("status") == 0 && jsonResponse.optJSONObject("response") != null)
			{
				rsObject = jsonResponse.getJSONObject("response");
										
				if(searchType.equals("S"))
				{					
					if(rsObject.optJSONArray("track") != null)
					{
						jsonmessage2 = rsObject.getJSONArray("track");  
													
						// One entry missing a required key throws and aborts the whole list, so
						// listeners get null rather than a partial result.
						for(int i = 0; i < jsonmessage2.length(); i++)
						{
							JSONObject dataObject = jsonmessage2.getJSONObject(i);
							
							long contentId = dataObject.getLong("content_id");
							String songName = dataObject.getString("content_name").trim();
							long albumId = dataObject.getLong("album_id");
							String albumName = dataObject.getString("album_name").trim();
							String artistName = dataObject.getString("credit").trim();	
							String songArt = dataObject.getString("album_art");
										
							media = new MediaItem(contentId, songName, albumId, 
													  albumName, songArt, artistName);
														
							songs.addElement(media);
						}
					}
				}
				else if(searchType.equals("AL"))
				{
					if(rsObject.optJSONArray("album") != null)
					{
						jsonmessage3 = rsObject.getJSONArray("album");
						
						for(int i = 0; i < jsonmessage3.length(); i++)
						{
							JSONObject dataObject = jsonmessage3.getJSONObject(i);
							
							long albumId = dataObject.getLong("album_id");
							String albumName = dataObject.getString("album_name").trim();
							String AlbumArt = dataObject.getString("album_art");
											
							album = new Album(albumId, albumName, AlbumArt);
								
							songs.addElement(album);
						}						
					}
				}
				else if(searchType.equals("V"))
				{
					if(rsObject.optJSONArray("video") != null)
					{
						jsonmessage1 = rsObject.getJSONArray("video");
						
						for(int i = 0; i < jsonmessage1.length(); i++)
						{
							JSONObject dataObject = jsonmessage1.getJSONObject(i);
										
							long contentId = dataObject.getLong("content_id");
							String name = dataObject.getString("content_name").trim();
							long albumId = dataObject.getLong("album_id");
							String albumName = dataObject.getString("album_name").trim();
							String videoArt = dataObject.getString("album_art");
											
							video = new Video(contentId, name, albumId, 
												  albumName, videoArt);
													
							songs.addElement(video);
						}						
					}
				}
				else if(searchType.equals("A"))
				{
					if(rsObject.optJSONArray("artist") != null)
					{
						jsonmessage4 = rsObject.getJSONArray("artist");
						Vector temp = new Vector();
						
						for(int i = 0; i < jsonmessage4.length(); i++)
						{
							JSONObject dataObject = jsonmessage4.getJSONObject(i);
							
							// Artist entries use camelCase keys, unlike the snake_case keys of the
							// other types.
							long artistId = dataObject.getLong("artistId");
							String artistName = dataObject.getString("artistTitle").trim();
							String artistArt = dataObject.getString("album_art");
											
							artist = new MediaEntry(artistId, artistName, artistArt);
											
							songs.addElement(artist);
						}						
					}
				}
				
				// combine the response data from this request
				// and request data we sent and pass it to event notifier
				Vector eventData = new Vector();
				// The last index comes from the items actually returned, not from end. Start 20
				// with 10 items gives "20" and "29"; with no items it gives "20" and "19".
				eventData.addElement("" + start);
				eventData.addElement("" + (start + songs.size() - 1));
				// Element order: first index, last index, item vector, encoded search text.
				eventData.addElement(songs);
				eventData.addElement(searchText);
				
				// fire the event
				fireEvent(eventData);
			}
			else
			{
				fireEvent(null);
			}
		}
		catch(Exception e)
		{
			DebugLog.log("ServerCommunication", "Search.parseResponse() Exception : " + e);
			
			if(AppConfig.debugMode)
				e.printStackTrace();
			
			fireEvent(null);
		}
	}
}
