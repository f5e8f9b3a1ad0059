/*
 * Link row tying a media id to a genre id and kind in the media_genres table. getId and
 * getIdColumn both point at the media side, not the genre, and getName has no stored name behind
 * it.
 */
package com.elveto.playanywhere.data.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.elveto.playanywhere.cache.InventoryItem;

import java.io.Serializable;
import java.util.Map;

public class MediaGenre implements InventoryItem, Serializable {
  
	public final static String[] COLUMNS = {
		"genre_id",
		"media_id",
		"kind"
	};

  /**
   * There is no getter for this field, so merge reads it directly on the other instance.
   */
  private final long genreId;
	private final long mediaId;
	private final String kind;
	
	public MediaGenre() {
		this.genreId = 0;
		this.mediaId = 0;
		this.kind = null;
	}
	
	public MediaGenre (long genreId, long mediaId, String kind) {
	  this.genreId = genreId;
		this.mediaId = mediaId;
		this.kind = kind;
	}
	
	/**
	 * Returns mediaId, in line with getIdColumn; the genre id is never exposed as the id.
	 */
	@Override
	public long getId() {
	  return mediaId;
	}
	
	@Override
	public InventoryItem fromCursor(Cursor cursor) {
	  // Positions follow COLUMNS: genre at 0, media at 1, kind at 2.
	  long genreId = cursor.getLong(0);
		long mediaId = cursor.getLong(1);
		String kind = cursor.getString(2);
		return new MediaGenre(genreId, mediaId, kind);
	}
	
	@Override
	public InventoryItem merge(InventoryItem item) {
	  
	  // All three values come from item, which must be a MediaGenre.
	  Long id = ((MediaGenre) item).genreId;
	  Long mediaId = ((MediaGenre) item).getMediaId();
	  String kind = ((MediaGenre) item).getKind();
	  
	  return new MediaGenre(id, mediaId, kind);
	}
	
	@Override
	public InventoryItem fromMap(Map map) {
	  
	  // Both ids must be Long values present in the map, or unboxing them into the constructor
	  // throws NullPointerException.
	  Long genreId = (Long) map.get("genre_id");
	  Long mediaId = (Long) map.get("media_id");
	  String kind = (String) map.get("kind");
	  
		return new MediaGenre(genreId, mediaId, kind);
	}
	
	@Override
	public String getName() {
		return "";
	}
	
	public long getMediaId() {
		return mediaId;
	}
	
	public String getKind() {
	  return kind;
	}
	
	@Override
  public String getIdColumn() {
    return "media_id";
  }
	
	@Override
  public String getTableName() {
    return "media_genres";
  }
  
	
	@Override
	public String[] getColumns() {
	  return COLUMNS;
	}
	
	@Override
	public ContentValues getContentValues() {
	  ContentValues cv = new ContentValues();
	  
	  cv.put(COLUMNS[0], genreId);
	  cv.put(COLUMNS[1], mediaId);
	  cv.put(COLUMNS[2], kind);
	  
	  return cv;
	}
}
