/*
 * Stores push notifications on disk as a JSON array in the app cache directory and looks them up
 * by notification id. One shared instance, from getInstance, keeps an in-memory list that serves
 * as a read cache. add and remove rewrite the whole file and then empty that list, so the next
 * findById reloads from disk. Converting between MediaItem and JSON uses the keys actionId,
 * notificationId, text, title, action and actionText.
 */
package com.ixtania.vme.notification;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import com.elveto.playanywhere.util.GlobalApplicationData;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class NotificationCache {

	/**
	 * Created lazily on the first getInstance call.
	 */
	private static NotificationCache instance=null;
	/**
	 * Acts as a cache of the file. Empty means it has not been loaded yet, so findById triggers a
	 * reload.
	 */
	private ArrayList<MediaItem> items=null;
	/**
	 * Kept only in memory. It starts at 0 for each new instance and is never written to the file.
	 */
	private long lastUpdated=0;
	
	/**
	 * Evaluated when the instance is built, so GlobalApplicationData.appContext must be set before
	 * the first getInstance call.
	 */
	private String filePath =GlobalApplicationData.appContext.getCacheDir().getAbsolutePath()+"/"+"pushnotifications.json";
	
	private NotificationCache(){
		items = new ArrayList<MediaItem>();
	}
	
	private MediaItem fromJson(JSONObject json){
		MediaItem item=null;
		try
		{
			// json-simple parses whole numbers as Long. A missing key unboxes null and throws, and
			// the catch then returns a null item.
			long actionId = (Long)json.get("actionId");
			long notificationId = (Long)json.get("notificationId");
			String text = (String)json.get("text");
			String title = (String)json.get("title");
			String action = (String)json.get("action");
			String actionText = (String)json.get("actionText");	
			item = new MediaItem(actionId, notificationId, text, title, action, actionText);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return item;
	}
	
	private void writeFile(String jsonItems){
		try {
		    File file = new File(this.filePath);

		    // if file doesnt exists, then create it
		    if (!file.exists()) {
			// An empty file is created even when jsonItems is null and nothing is written.
			file.createNewFile();
		    }
		    if(jsonItems!=null){
		    	// FileWriter without the append flag replaces the file. The caller passes the
		    	// complete array each time, with the new or removed entry already applied.
		    	FileWriter fw = new FileWriter(file.getAbsoluteFile());
			    BufferedWriter bw = new BufferedWriter(fw);
			    bw.write(jsonItems);
			    bw.close();	
		    }		    

		  } catch (IOException e) {
			e.printStackTrace();
		  }
	}
	
	private JSONObject toJson(MediaItem item){
		JSONObject json = new JSONObject();
		
		try
		{
			json.put("actionId", item.getActionId());
			json.put("notificationId", item.getNotificationId());
			json.put("text", item.getText());
			json.put("title", item.getTitle());
			json.put("action", item.getAction());
			json.put("actionText", item.getActionText());	
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return json;
	}
	
	/**
	 * new instance if not exists
	 * @return the shared cache
	 */
	public static NotificationCache getInstance(){
		if(instance==null){
			instance = new NotificationCache();
		}
		return instance;
	}
	
	private void appendAndWrite(JSONObject json){
		String jsonItems = buildJsonString(json);	
		this.writeFile(jsonItems);	
	}
	
	private String buildJsonString(JSONObject json){
		String jsonItems = null;
		
		try
		{
			JSONArray arr = readFile();	
			// A missing or unreadable file starts a new empty array. The wrapper object only
			// serves to create it.
			if(arr==null){
				JSONObject listItems = new JSONObject();   
				listItems.put("pushnotifications", new JSONArray());				
				arr = (JSONArray)listItems.get("pushnotifications");
			}
			arr.add(json);
			// If the file holds JSON that is not an array, the cast in readFile throws
			// ClassCastException, which is caught here. The method returns null and the file is
			// left unchanged.
			jsonItems = arr.toString();	
		}
		catch(Exception ex){
			ex.printStackTrace();
		}	
		
		return jsonItems;
	}
	
	private void loadFromFile(){
		JSONArray arr = readFile();
	    if(arr!=null){
	    	int size = arr.size();
	    	for(int i=0;i< size;i++){
				JSONObject jsonItem = (JSONObject)arr.get(i);
				MediaItem item = fromJson(jsonItem);	    			
				if(this.items!=null){
					this.items.add(item);
				}
			}					
	    }
	}
	
	private JSONArray readFile(){
		JSONArray  parsedArray = null;
	    try 
	    {			
	    	// A missing file returns null without an exception, which callers treat as "no
	    	// notifications yet".
	    	boolean isExists = new File(filePath).exists();
			if(isExists){
				FileReader reader = new FileReader(filePath);
				try {
					JSONParser parser = new JSONParser();
					Object obj = parser.parse(reader);
					parsedArray = (JSONArray)obj;
				} finally {
					reader.close();
				}
			}
		  } catch (IOException e) {
			e.printStackTrace();
		  } catch (ParseException e) {
			e.printStackTrace();
		}	
	    return parsedArray;
	}
	
	/**
	 * Returns the serialized array minus the first entry with this id. It returns null when the
	 * file is missing.
	 */
	private String removeFromFile(long notificationId){
		String jsonItems = null;;
		JSONArray arr = readFile();
	    if(arr!=null){
	    	int size = arr.size();
	    	for(int i=0;i< size;i++){			
				JSONObject jsonItem = (JSONObject)arr.get(i);	
				MediaItem item = fromJson(jsonItem);
				if(item.getNotificationId()==notificationId){
					// Removes only the first match. The break also keeps the loop from running
					// past the shrunken array.
					arr.remove(jsonItem);
					break;
				}
			}	
	    	// Serialized even when no entry matched, so remove rewrites the file unchanged in that
	    	// case.
	    	jsonItems = arr.toString();
	    }
	    return jsonItems;
	}
	
	/**
	 * get last updated
	 * @return
	 */
	public long getLastUpdated(){
		return lastUpdated;
	}
	
	/**
	 * set last updated 
	 * @param timestampe
	 */
	public void setLastUpdated(long timestampe){
		this.lastUpdated=timestampe;
	}	
	
	
	/**
	 * add item to cache
	 */
	public void add(MediaItem item){	
		JSONObject json = toJson(item);
		appendAndWrite(json);
		// As in remove: the next findById reloads from the file and so sees the new item.
		if(items!=null){
			items.clear();
		}
	}
	
	/**
	 * find item by notificationId
	 * @param notificationId
	 * @return
	 */
	public MediaItem findById(long notificationId){
		
		// Loads from disk only when the list is empty, so entries survive between lookups until
		// add or remove clears it.
		if(items==null || items.size()==0){
			loadFromFile();
		}
		
		if(items!=null){
			for(int i=0;i<items.size();i++){
				MediaItem item = items.get(i);
				// Linear scan that returns the first item with a matching id, or null after the
				// loop when none matches.
				if(item.getNotificationId()==notificationId){
					return item;
				}
			}					
		}
		return null;
	}
	
	/**
	 * remove from cache
	 * @param notificationId
	 */
	public void remove(long notificationId){	
		// A null result, meaning no file exists, skips the write and leaves the disk untouched.
		String jsonItems = removeFromFile(notificationId);	
		if(jsonItems!=null){
			writeFile(jsonItems);
		}
		if(items!=null && items.size()>0){
			items.clear();
		}	
	}
	
}
