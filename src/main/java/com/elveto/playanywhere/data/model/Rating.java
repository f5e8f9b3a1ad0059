/*
 * Rating of one media item by kind with an integer value, stored in the ratings table and keyed by
 * media_id. getId returns that media id, and getName returns null because a rating has no name.
 */
package com.elveto.playanywhere.data.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.elveto.playanywhere.cache.InventoryItem;

import java.io.Serializable;
import java.util.Map;

public class Rating implements InventoryItem, Serializable {
	
	public final static String[] COLUMNS = {
	  "media_id",
	  "kind",
	  "value"
	};

  private final long mediaId;
	private final String kind;
	private final int value;

	public Rating() {
		this.mediaId = 0;
		this.kind = null;
		this.value = 0;
	}
	
	public Rating (long mediaId, String kind, int value) {
	  this.mediaId = mediaId;
		this.kind = kind;
		this.value = value;
	}
	
	@Override
	public long getId() {
	  return this.mediaId;
	}
	
	@Override
	public InventoryItem fromCursor(Cursor cursor) {
		// Column 0 is the media id, 1 the kind and 2 the value, following COLUMNS.
		long mediaId = cursor.getLong(0);
		String kind = cursor.getString(1);
		int value = cursor.getInt(2);
		return new Rating(mediaId, kind, value);
	}
	
	@Override
	public InventoryItem merge(InventoryItem item) {
	  
	  // Copies item's media id, kind and value; the cast requires a Rating.
	  long id = item.getId();
	  String kind = ((Rating) item).getKind();
	  int value = ((Rating) item).getValue();
	  
	  return new Rating(id, kind, value);
	}
	
	@Override
	@SuppressWarnings("rawtypes")
	public InventoryItem fromMap(Map map) {
	  
	  // media_id must be a Long present in the map so that it can unbox into the long constructor
	  // parameter.
	  Long mediaId = (Long) map.get("media_id");
	  String kind = (String) map.get("kind");
	  // value arrives as a Long and intValue keeps its low 32 bits, so 5 stays 5 but values beyond
	  // the int range wrap around; a missing key throws NullPointerException.
	  Integer value = ((Long) map.get("value")).intValue();
	  
		return new Rating(mediaId, kind, value);
	}
	
	@Override
	public String getName() {
		return null;
	}
	
	public String getKind() {
	  return this.kind;
	}
	
	public int getValue() {
	  return this.value;
	}
	
	@Override
	public String getIdColumn() {
	  return "media_id";
	}
	
	@Override
  public String getTableName() {
    return "ratings";
  }
	
	@Override
  public String[] getColumns() {
    return COLUMNS;
  }
	
	@Override
	public ContentValues getContentValues() {
	  ContentValues cv = new ContentValues();
	  
	  cv.put(COLUMNS[0], mediaId);
	  cv.put(COLUMNS[1], kind);
	  cv.put(COLUMNS[2], value);

	  
	  return cv;
	}
}
