/*
 * Music video record with album, artist, track, ownership and sharing fields, stored in the
 * musicvideos table and built from a cursor row, a key/value map or another instance. The ten
 * COLUMNS are persisted, with rated written as 0 or 1. note and position are mutable extras that
 * callers set, and they are never stored or merged. canBeShared and canPurchase are kept as ints,
 * with 1 meaning true.
 */
package com.elveto.playanywhere.data.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.elveto.playanywhere.cache.InventoryItem;

import java.io.Serializable;
import java.util.Map;

public class MusicVideo implements InventoryItem, Serializable {

  /**
   * These indices drive both fromCursor and getContentValues; is_rated at index 9 is stored as an
   * integer flag.
   */
  public final static String[] COLUMNS = {
	  "id",
	  "name",
	  "album_id",
	  "artist_id",
	  "track_number",
	  "ownership_type",
	  "third_party_id",
	  "can_be_shared",
	  "can_purchase",
	  "is_rated"
  };

  private final long id;
  private final String name;
  private final long albumId;
  private final long artistId;
  private final int trackNumber;
  private final String ownershipType;
  private final String thirdPartyId;
  private final int canBeShared;
  private final int canPurchase;
  /**
   * Stays false unless the ten-argument constructor or setRated changes it; fromMap never sets it.
   */
  private boolean rated = false;
  /**
   * Not part of COLUMNS, so these fields survive neither storage nor merge.
   */
  private String note;
  private long position;
  private int level = 2;
	
	/**
	 * Empty factory instance: zero ids, null strings, flags set to 0 and rated false.
	 */
	public MusicVideo() {
	  this.id = 0;
		this.name = null;
		this.albumId = 0;
		this.artistId = 0;
		this.trackNumber = 0;
		this.ownershipType = null;
		this.thirdPartyId = null;
		this.canBeShared = 0;
		this.canPurchase = 0;
	}
	
	/**
	 * Nine-argument form used by fromMap; rated keeps its false default.
	 */
	public MusicVideo (long id, String name, long albumId, long artistId, int trackNumber, String ownershipType, String thirdPartyId, int canBeShared, int canPurchase) {
	  this.id = id;
		this.name = name;
		this.albumId = albumId;
		this.artistId = artistId;
		this.trackNumber = trackNumber;
		this.ownershipType = ownershipType;
		this.thirdPartyId = thirdPartyId;
		this.canBeShared = canBeShared;
		this.canPurchase = canPurchase;
	}
	
	public MusicVideo (long id, String name, long albumId, long artistId, int trackNumber, String ownershipType, String thirdPartyId, int canBeShared, int canPurchase, boolean rated) {
	  this.id = id;
		this.name = name;
		this.albumId = albumId;
		this.artistId = artistId;
		this.trackNumber = trackNumber;
		this.ownershipType = ownershipType;
		this.thirdPartyId = thirdPartyId;
		this.canBeShared = canBeShared;
		this.canPurchase = canPurchase;
    this.rated = rated;
	}
	
	@Override
	public long getId() {
	  return id;
	}
	
	@Override
	public InventoryItem fromCursor(Cursor cursor) {

	  long id = cursor.getLong(0);
	  String name = cursor.getString(1);
	  long albumId = cursor.getLong(2);
	  long artistId = cursor.getLong(3);
	  int trackNumber = cursor.getInt(4);
    String ownershipType = cursor.getString(5);
    String thirdPartyId = cursor.getString(6);
    int canBeShared = cursor.getInt(7);
    int canPurchase = cursor.getInt(8);
    // Any positive stored value counts as rated; 0 or a negative value reads as false.
    boolean rated = cursor.getInt(9) > 0;
	  
	  return new MusicVideo(id, name, albumId, artistId, trackNumber, ownershipType, thirdPartyId, canBeShared, canPurchase, rated);
	}
	
	@Override
	public InventoryItem merge(InventoryItem item) {
	  
	  // The cast happens once up front, so an argument that is not a MusicVideo fails before any
	  // field is read.
	  MusicVideo musicVideo = (MusicVideo) item;
	  
	  // Copies item's stored fields and its rated flag; note and position are dropped.
	  Long id = musicVideo.getId();
	  String name = musicVideo.getName();
	  Long albumId = musicVideo.getAlbumId();
	  Long artistId = musicVideo.getArtistId();
	  int trackNumber = musicVideo.getTrackNumber();
	  String ownershipType = musicVideo.getOwnershipType();
	  String thirdPartyId = musicVideo.getThirdPartyId();
	  int canBeShared = musicVideo.getCanBeShared();
	  int canPurchase = musicVideo.getCanPurchase();
	  boolean rated = musicVideo.isRated();
	  
	  return new MusicVideo(id, name, albumId, artistId, trackNumber, ownershipType, thirdPartyId, canBeShared, canPurchase, rated);
	}
	
	@Override
	@SuppressWarnings("rawtypes")
	public InventoryItem fromMap(Map map) {
	  
	  Long id = (Long) map.get("id");
	  String name = (String) map.get("name");
	  Long albumId = (Long) map.get("album_id");
    Long artistId = (Long) map.get("artist_id");
    // track_number arrives as a Long and is narrowed to int; a missing key throws
    // NullPointerException.
    int trackNumber = ((Long) map.get("track_number")).intValue();
    String ownershipType = (String) map.get("ownership_type");
    String thirdPartyId = (String) map.get("third_party_id");
    // The flag arrives as a string: "TRUE" or "true" gives 1, "false" or any other text gives 0,
    // and a missing key throws NullPointerException.
    int canBeShared = ((String) map.get("can_be_shared")).equalsIgnoreCase("true") ? 1 : 0;
    int canPurchase = ((String) map.get("can_purchase")).equalsIgnoreCase("true") ? 1 : 0;
    
    // Uses the nine-argument constructor, so videos built from a map start unrated until setRated
    // is called.
    return new MusicVideo(id, name, albumId, artistId, trackNumber, ownershipType, thirdPartyId, canBeShared, canPurchase);
	}
	
	public void setPosition(long position) {
	  this.position = position;
	}
	
	public void setNote(String note) {
	  this.note = note;
	}
	
	public void setRated(boolean rated) {
	  this.rated = rated;
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	public long getAlbumId() {
		return albumId;
	}
	
	public long getArtistId() {
	  return artistId;
	}
	
	public int getTrackNumber() {
	  return trackNumber;
	}
	
	public String getOwnershipType() {
	  return ownershipType;
	}
	
	public String getThirdPartyId() {
	  return thirdPartyId;
	}
	
	public int getCanBeShared() {
	  return canBeShared;
	}
	
	public int getCanPurchase() {
	  return canPurchase;
	}
	
	public String getNote() {
	  return note;
	}
	
	public long getPosition() {
	  return position;
	}
	
	public boolean isRated() {
	  return rated;
	}

	@Override
	public String getIdColumn() {
	  return "id";
	}
	
	@Override
  public String getTableName() {
    return "musicvideos";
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
	  cv.put(COLUMNS[2], albumId);
	  cv.put(COLUMNS[3], artistId);
	  cv.put(COLUMNS[4], trackNumber);
	  cv.put(COLUMNS[5], ownershipType);
	  cv.put(COLUMNS[6], thirdPartyId);
	  cv.put(COLUMNS[7], canBeShared);
	  cv.put(COLUMNS[8], canPurchase);
	  // The boolean becomes 1 or 0 to fit the integer column, which fromCursor reads back with a
	  // greater-than-zero test.
	  cv.put(COLUMNS[9], rated ? 1 : 0);
	  
	  return cv;
	}
}
