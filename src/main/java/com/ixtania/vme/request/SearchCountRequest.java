/*
 * Fetches from search_count.php how many songs, videos, albums and artists match a search text,
 * and publishes the counts as an event. formRequest URL-encodes the text and overwrites the field
 * with the encoded form, so the event that parseResponse builds later carries the encoded text. A
 * non-zero status, bad JSON or a missing count all lead to fireEvent(null).
 */
package com.ixtania.vme.request;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventNotifier;
import com.ixtania.vme.download.HttpCommunication;

import java.util.Vector;

import org.json.JSONObject;

public class SearchCountRequest extends ServerRequest {

	/**
	 * Holds the raw text until formRequest runs, and the URL-encoded form after that.
	 */
	private String searchText = null;
	private boolean hasDescription = false;
	
	public SearchCountRequest(String searchText)
	{
		DebugLog.log("ServerCommunication", "SearchCount.SearchCount() searchText = " + searchText);
					 
		// errors are only enabled on the Blackberry build
		if("Android".equals("Blackberry"))
			enableErrors();
					 
		// store request data
		this.searchText = searchText;		
	}
	
	@Override
	protected String formRequest()
	{
		String requestUrl = null;
		
		try
		{						
			// Encoding replaces the field, not a local copy. If urlEncode throws, requestUrl stays
			// null and null is returned.
			searchText = HttpCommunication.urlEncode(searchText);
			
			requestUrl = ServerConfig.getServerUrl() + "search_count.php" +
						 "?lang=" + ServerConfig.language + 
						 "&search_text=" + searchText;
			
			DebugLog.log("ServerCommunication", "SearchCount.formRequest() RequestUrl : " 
			 						 + requestUrl);
		}
		catch(Exception e)
		{
			DebugLog.log("ServerCommunication", "SearchCount.formRequest() Exception : " + e);
			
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
		
		// 16 picks the notifier; 133 is the event id dispatched through it.
		eventType = 16;
		
		//get the notifier
		eventNotifier = ehub.getNotifier(eventType);
		
		eventType = 133;
		
		DebugLog.log("ServerCommunication", "SearchCount.fireEvent() EVENT_SEARCHCOUNTS_RECEIVED");		
		
		//dispatch the event
		eventNotifier.dispatchEvent(eventType, data);
	}
	
	@Override
	protected void parseResponse(String response)
	{
		DebugLog.log("ServerCommunication", "SearchCount.parseResponse() Response JSON string : " 
					 + response); 
		
		try
		{
			JSONObject jsonResponse = null;
			JSONObject rsObject = null;
	
			jsonResponse = new JSONObject(response);
						
			// Only status 0 counts as success; any other status dispatches null data.
			if(jsonResponse.getInt("status") == 0 )
			{	
				rsObject = jsonResponse.getJSONObject("response");	
				long songCount = rsObject.getLong("track_count");
				long videoCount = rsObject.getLong("video_count");
				long albumCount = rsObject.getLong("album_count");
				long artistCount = rsObject.getLong("artist_count");
				
				// Counts go in as strings in the order album, song, video, artist, which differs
				// from the order they are read. Receivers index by position.
				Vector eventData = new Vector();
				eventData.addElement(searchText);
				eventData.addElement("" + albumCount);
				eventData.addElement("" + songCount);
				eventData.addElement("" + videoCount);
				eventData.addElement("" + artistCount);
				
				// desc_flag and artist_id are optional. If desc_flag is missing, nothing more is
				// added and the vector has five elements; if only artist_id is missing, it has
				// six. "yes" in any letter case sets the flag, and anything else clears it.
				try
				{
					String flag = null;

					flag = jsonResponse.getString("desc_flag");

					if(flag.equalsIgnoreCase("yes"))
						hasDescription = true;
					else
						hasDescription = false;

					eventData.addElement(hasDescription);
					
					eventData.addElement(jsonResponse.getLong("artist_id"));
				}
				catch (Exception e)
				{
					// do nothing
				}
				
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
			DebugLog.log("ServerCommunication", "SearchCount.parseResponse() Exception : " + e);
			
			if(AppConfig.debugMode)
				e.printStackTrace();
			
			fireEvent(null);
		}
	}
}
