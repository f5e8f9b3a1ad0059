/*
 * Channel record holding a name, a medium string and a country id, mapped to the channels table
 * through the order of COLUMNS for both cursor reads and ContentValues writes. The default
 * instance serves as a factory, and fromMap, fromCursor and merge each return a new Channel rather
 * than changing this one.
 */
package com.elveto.playanywhere.data.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.elveto.playanywhere.cache.InventoryItem;

import java.io.Serializable;
import java.util.Map;

public class Channel implements InventoryItem, Serializable {

  /**
   * fromCursor and getContentValues both index into this array, so its order is the column
   * contract for the table.
   */
  public final static String[] COLUMNS = { 
    "id", 
    "name", 
    "medium", 
    "country_id" 
  };
	
  private final long id;
	private final String name;
	private final String medium;
	private final long countryId;
	
	public Channel() {
	  this.id = 0;
		this.name = null;
		this.medium = null;
		this.countryId = 0;
	}
	
	public Channel (long id, String name, String medium, long countryId) {
	  this.id = id;
		this.name = name;
		this.medium = medium;
		this.countryId = countryId;
	}
	
	@Override
	public long getId() {
	  return id;
	}
	
	@Override
	public InventoryItem fromCursor(Cursor cursor) {
		// Reads by position: 0 id, 1 name, 2 medium, 3 country id.
		long id = cursor.getLong(0);
	  String name = cursor.getString(1);
		String medium = cursor.getString(2);
		long countryId = cursor.getLong(3);
		return new Channel(id, name, medium, countryId);
	}	
	
	@Override
	public InventoryItem merge(InventoryItem item) {
	  
	  // The result depends on item alone; item must be a Channel, or the casts below fail.
	  Long id = item.getId();
	  String name = item.getName();
	  String medium = ((Channel) item).getMedium();
	  Long countryId  = ((Channel) item).getCountryId();
	  
	  return new Channel(id, name, medium, countryId);
	}
	
	@Override
	public InventoryItem fromMap(Map map) {
	  
	  // id and country_id are cast to Long; a missing key gives null and unboxing it throws
	  // NullPointerException, while an Integer value fails the cast.
	  Long id = (Long) map.get("id");
	  String name = (String) map.get("name");
	  String medium = (String) map.get("medium");
	  Long countryId  = (Long) map.get("country_id");
	  
		return new Channel(id, name, medium, countryId);
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	public long getCountryId() {
		return countryId;
	}
	
	public String getMedium() {
	  return medium;
	}

	@Override
	public String getIdColumn() {
	  return "id";
	}
	
	@Override
  public String getTableName() {
    return "channels";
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
	  cv.put(COLUMNS[2], medium);
	  cv.put(COLUMNS[3], countryId);
	  
	  return cv;
	}
}
