/*
 * Genre record keyed by genre_id rather than id, carrying a name and a kind string; it converts
 * between a map, a cursor row and ContentValues for the genres table.
 */
package com.elveto.playanywhere.data.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.elveto.playanywhere.cache.InventoryItem;

import java.io.Serializable;
import java.util.Map;

public class Genre implements InventoryItem, Serializable {

  /**
   * The first column is genre_id, which getIdColumn and fromMap also use, so the three must stay
   * in step.
   */
  public final static String[] COLUMNS = { 
	  "genre_id", 
	  "name", 
	  "kind"
  };
	
	private final long id;
	private final String name;
	private final String kind;
	
	public Genre() {
	  this.id = 0;
		this.name = null;
		this.kind = null;
	}
	
	public Genre (long id, String name, String kind) {
	  this.id = id;
		this.name = name;
		this.kind = kind;
	}
	
	@Override
	public long getId() {
	  return id;
	}	
	
	@Override
	public InventoryItem fromCursor(Cursor cursor) {
		// Column positions 0, 1 and 2 line up with COLUMNS.
		long id = cursor.getLong(0);
		String name = cursor.getString(1);
		String kind = cursor.getString(2);
		return new Genre(id, name, kind);
	}	
	
	@Override
	public InventoryItem merge(InventoryItem item) {
	  
	  // Builds a copy of item; an argument that is not a Genre fails on the cast.
	  Long id = item.getId();
	  String name = item.getName();
	  String kind = ((Genre) item).getKind();
	  
	  return new Genre(id, name, kind);
	}
	
	@Override
	public InventoryItem fromMap(Map map) {
	  
	  // The map key is genre_id, not id; a missing value leads to a NullPointerException on
	  // unboxing.
	  Long id = (Long) map.get("genre_id");
	  String name = (String) map.get("name");
	  String kind = (String) map.get("kind");
	  
		return new Genre(id, name, kind);
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	public String getKind() {
	  return kind;
	}

	@Override
	public String getIdColumn() {
	  return "genre_id";
	}
	
	@Override
  public String getTableName() {
    return "genres";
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
	  cv.put(COLUMNS[2], kind);
	  
	  return cv;
	}
}
