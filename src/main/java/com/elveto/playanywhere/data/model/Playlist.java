/*
 * Playlist whose track order is stored as one space-separated string of track ids, which the
 * constructor splits into a list. The tracks list is filled separately through setTracks and is
 * never stored. A map may carry a medialist of entries instead of the string, and fromMap flattens
 * it into the same string form.
 */
package com.elveto.playanywhere.data.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.elveto.playanywhere.cache.InventoryItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Playlist implements InventoryItem, Serializable {
	
  public final static String[] COLUMNS = { 
    "id", 
    "name", 
    "tracklist" 
  };

  private long id;
	private String name;
	private String tracklist;
  /**
   * Parsed from tracklist by the three-argument constructor; the no-argument constructor leaves it
   * null.
   */
  private List<String> trackIds;
	private ArrayList<Track> tracks;
	
	public Playlist() {
	  this.id = 0;
		this.name = null;
		this.tracklist = null;
		this.trackIds = null;
	}
	
	public Playlist (long id, String name, String tracklist) {
	  this.id = id;
		this.name = name;
		this.tracklist = tracklist;
		this.trackIds = new ArrayList<String>();
		// The track list is a space-separated list of track ids
		if(this.tracklist != null && !this.tracklist.equalsIgnoreCase("")) {
		  String[] ids = tracklist.split(" ");
      if(ids != null && ids.length > 0) {
        for(String i : ids) {
          this.trackIds.add(i);
        }
      }
		}
	}
	
	@Override
	public long getId() {
	  return id;
	}
	
	@Override
	public InventoryItem fromCursor(Cursor cursor) {
	  long id = cursor.getLong(0);
		String name = cursor.getString(1);
		String tracklist = cursor.getString(2);
		return new Playlist(id, name, tracklist);
	}
	
	@Override
	public InventoryItem merge(InventoryItem item) {
	  
	  Long id = item.getId();
	  String name = item.getName();
	  String tracklist = ((Playlist) item).getTracklist();
	  
	  return new Playlist(id, name, tracklist);
	}
	
	@Override
	@SuppressWarnings("rawtypes")
	public InventoryItem fromMap(Map map) {
	  
	  Long id = (Long) map.get("id");
	  String name = (String) map.get("name");
	  String tracklist = "";
	  
    // Each medialist entry whose values include "track" adds its media_id plus a space; entries
    // {media_id 7, track} and {media_id 9, video} give "7 " before trimming.
    if(map.containsKey("medialist")) {
      ArrayList<Map> tracks = (ArrayList) map.get("medialist");
      
      for(Map t : tracks) {
        if(t.containsValue("track")) {
          tracklist += t.get("media_id") + " ";
        }
      }
      
      // Removes the trailing separator so splitting yields no extra token; a list with no track
      // entries ends up as an empty string.
      tracklist = tracklist.trim();
    } else {
      // Without medialist the string is taken as it is and may be null, which the constructor
      // treats as no tracks.
      tracklist = (String) map.get("tracklist");
    }
	  
		return new Playlist(id, name, tracklist);
	}
	
	public void setTracks(ArrayList<Track> tracks) {
	  this.tracks = tracks;
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	public String getTracklist() {
		return tracklist;
	}
	
	public ArrayList<Track> getTracks() {
	  return tracks;
	}

	@Override
	public String getIdColumn() {
	  return "id";
	}
	
	@Override
  public String getTableName() {
    return "playlists";
  }
  
	@Override
  public String[] getColumns() {
    return COLUMNS;
  }
	
	@Override
	public ContentValues getContentValues() {
	  ContentValues cv = new ContentValues();
	  
	  cv.put(COLUMNS[0], id);
	  cv.put(COLUMNS[1], name);
	  cv.put(COLUMNS[2], tracklist);
	  
	  return cv;
	}
}
