/*
 * Album record moved between a key/value map, a database cursor row and ContentValues for the
 * albums table; the no-argument instance serves as a factory whose fromCursor, fromMap and merge
 * each build a new immutable Album. The order of COLUMNS drives both cursor reads and
 * ContentValues writes, and extra is a mutable side value that is neither stored nor merged.
 */
package com.elveto.playanywhere.data.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.elveto.playanywhere.cache.InventoryItem;

import java.io.Serializable;
import java.util.Map;

public class Album implements InventoryItem, Serializable {

	/**
	 * fromCursor reads by index, so any query feeding it must request these columns in exactly
	 * this order.
	 */
	public final static String[] COLUMNS = {
		"id",
		"name",
		"artist_id",
		"label",
		"third_party_id"
	};

  private String extra;
  private final long id;
	private final String name;
	private final long artistId;
	private final String label;
	private final String thirdPartyId;
	
  /**
   * Zero id and null fields; useful as a receiver for calling fromCursor or fromMap.
   */
  public Album() {
    this.id = 0;
  	this.name = null;
  	this.artistId = 0;
  	this.label = null;
  	this.thirdPartyId = null;
  }
  
	public Album(long id, String name, long artistId, String label) {
	  this.id = id;
		this.name = name;
		this.artistId = artistId;
		this.label = label;
		this.thirdPartyId = null;
	}
	
	public Album(long id, String name, long artistId, String label, String thirdPartyId) {
	  this.id = id;
		this.name = name;
		this.artistId = artistId;
		this.label = label;
		this.thirdPartyId = thirdPartyId;
	}
	
	@Override
	public long getId() {
	  return id;
	}	
	
	@Override
	public InventoryItem fromCursor(Cursor cursor) {
	  // Indices 0 to 4 follow COLUMNS; a query with another column order would put values into the
	  // wrong fields without any error.
	  long id = cursor.getLong(0);
		String name = cursor.getString(1);
		long artistId = cursor.getLong(2);
		String label = cursor.getString(3);
		String thirdPartyId = cursor.getString(4);
	  return new Album(id, name, artistId, label, thirdPartyId);
	}
	
	@Override
	public InventoryItem merge(InventoryItem item) {
	  
	  // Ignores this instance and copies every stored field from item, which must be an Album or
	  // the cast throws ClassCastException; extra is not carried over.
	  Long id = item.getId();
	  String name = item.getName();
	  Long artistId = ((Album) item).getArtistId();
	  String label = ((Album) item).getLabel();
	  String thirdPartyId = ((Album) item).getThirdPartyId();
	  
	  return new Album(id, name, artistId, label, thirdPartyId);
	}
	
	@Override
	public InventoryItem fromMap(Map map) {
	  
	  // id and artist_id must be present as Long values, since unboxing a null for the long
	  // constructor parameters throws NullPointerException.
	  Long id = (Long) map.get("id");
	  String name = (String) map.get("name");
	  Long artistId = (Long) map.get("artist_id");
	  String label = (String) map.get("label");
	  String thirdPartyId = (String) map.get("third_party_id");
	  
		return new Album(id, name, artistId, label, thirdPartyId);
	}
	
	public void setExtra(String extra) {
	  this.extra = extra;
	}

	@Override
	public String getName() {
		return name;
	}
	
	public long getArtistId() {
		return artistId;
	}

	public String getLabel() {
		return label;
	}

	public String getThirdPartyId() {
		return thirdPartyId;
	}
	
	@Override
	public String getIdColumn() {
	  return "id";
	}
	
	@Override
  public String getTableName() {
    return "albums";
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
	  cv.put(COLUMNS[2], artistId);
	  cv.put(COLUMNS[3], label);
	  cv.put(COLUMNS[4], thirdPartyId);
	  
	  return cv;
	}

  public String getExtra() {
    return extra;
  }
}
