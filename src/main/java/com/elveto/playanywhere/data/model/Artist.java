/*
 * Artist record with only an id and a name, converted between a key/value map, a cursor row and
 * ContentValues for the artists table; the no-argument instance acts as a factory for the other
 * forms.
 */
package com.elveto.playanywhere.data.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.elveto.playanywhere.cache.InventoryItem;

import java.io.Serializable;
import java.util.Map;

public class Artist implements InventoryItem, Serializable {

	public final static String[] COLUMNS = { 
	  "id",
	  "name"
  };
  
	private final long id;
	private final String name;
	
	public Artist() {
	  this.id = 0;
		this.name = null;
	}
	
	public Artist (long id, String name) {
	  this.id = id;
		this.name = name;
	}
	
	@Override
	public long getId() {
	  return id;
	}	
	
	@Override
	public InventoryItem fromCursor(Cursor cursor) {
		 // Column 0 is the id and column 1 the name, matching COLUMNS.
		 long id = cursor.getLong(0);
		 String name = cursor.getString(1);
		 return new Artist(id, name);
	}	
	
	@Override
	public InventoryItem merge(InventoryItem item) {
	  
	  // Copies item's id and name into a new Artist; this instance's own values play no part.
	  Long id = item.getId();
	  String name = item.getName();
	  
	  return new Artist(id, name);
	}
	
	@Override
	public InventoryItem fromMap(Map map) {
	  
	  // A missing id makes the unboxing in the constructor call throw NullPointerException.
	  Long id = (Long) map.get("id");
	  String name = (String) map.get("name");
	  
		return new Artist(id, name);
	}
	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getIdColumn() {
	  return "id";
	}
	
	@Override
  public String getTableName() {
    return "artists";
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
	  
	  return cv;
	}
}
