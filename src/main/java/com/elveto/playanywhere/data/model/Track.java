/*
 * Holds one track's catalogue data and cache state, and converts it to and from database rows.
 * Instances also act as row factories for DatabaseManager. fromCursor reads columns by position in
 * the order of columns, and getContentValues writes the same names. getTableName picks vme_tracks
 * for source 1 and tracks otherwise. Album and artist names and the stream URL are loaded lazily
 * through the settings DatabaseManager and kept on the instance. Id, name, album, artist, track
 * number and third-party id are final; the other fields can change.
 */
package com.elveto.playanywhere.data.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.elveto.playanywhere.cache.DatabaseManager;
import com.elveto.playanywhere.cache.InventoryItem;
import com.elveto.playanywhere.logging.Logger;
import com.elveto.playanywhere.util.AppUtils;
import com.elveto.playanywhere.util.GlobalApplicationData;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Track implements  InventoryItem, Serializable {

	private final String name;
	private final long albumId;
	private final long artistId;
	private final int trackNumber;
	private final long trackId;
	private boolean cached;
	private boolean streamFetched = false;
	/**
	 * Filled from limit_duration when stream data is fetched; 0 until then unless a constructor
	 * sets it.
	 */
	private int limitDuration;
	private long deliveryId;
	private boolean doNotCache;
	private String streamUrl;
	/**
	 * Set to the current time when getStreamUrl2 receives media data; 0 means no fetch on this
	 * instance.
	 */
	private long streamFetchTime;
	private String ownershipType;
	private boolean rated = false;
	private String albumName;
	private String artistName;
	private final String thirdPartyId;
	private long playlistId;

	// Track Source
	private int source = 2; 
	
	/**
	 * Not written to the database and not carried over by copy.
	 */
	private String localPath;
	private static final String TAG = "Track";
	
	/**
	 * Blank instance with source 2, usable as a query prototype, as CacheManager does with
	 * queryRecords.
	 */
	public Track() {
		this.trackId = 0;
		this.name = null;
		this.albumId = 0;
		this.artistId = 0;
		this.trackNumber = 0;
		this.cached = false;
		this.source = 2;
		this.thirdPartyId = null;
	}
	
	public Track(long id, String name, long albumId, long artistId, int trackNumber, boolean cached, 
			String ownershipType, String thirdPartyId) {
		this.trackId  = id;
		this.name = name;
		this.albumId = albumId;
		this.artistId = artistId;
		this.trackNumber = trackNumber;
		this.cached = cached;
		this.ownershipType = ownershipType;
		this.thirdPartyId = thirdPartyId;
		
	}
	
	public Track(long id, String name, long albumId, long artistId, int trackNumber, boolean cached, 
			int limitDuration, long delivery_id, boolean do_not_cache, String ownershipType, boolean rated, String albumName, String artistName, String thirdPartyId, String streamUrl, long streamFetchTime) {
		this.trackId  = id;
		this.name = name;
		this.albumId = albumId;
		this.artistId = artistId;
		this.trackNumber = trackNumber;
		this.cached = cached;
		
		this.limitDuration = limitDuration;
		this.deliveryId = delivery_id;
		this.doNotCache = do_not_cache;
		
		this.ownershipType = ownershipType;
		this.rated = rated;
		
		this.albumName = albumName;
		this.artistName = artistName;
		
		this.thirdPartyId = thirdPartyId;
		this.streamUrl = streamUrl;
		this.streamFetchTime = streamFetchTime;
		
	}

	/**
	 * Assigns source directly rather than through setSource; cached keeps its default false either
	 * way.
	 */
	public Track(long id, String name, long albumId, int source, String albumname, String artistname) {
		this.trackId  = id;
		this.name = name;
		this.albumId = albumId;
		this.artistId = 0;
		this.trackNumber = 0;
		this.source = source;
		this.albumName = albumname;
		this.artistName = artistname;
		this.thirdPartyId = null;
		
	}

	@Override
	public long getId() {
		return trackId;
	}

	/**
	 * Reads by index, so the query must select columns in the order of the columns array; flag
	 * columns are true for any value above 0. The stream URL starts null and the fetch time 0, so
	 * getStreamUrl2 fetches on first use.
	 */
	@Override
	public InventoryItem fromCursor(Cursor cursor) {
				long id = cursor.getLong(0);
				String name = cursor.getString(1);
				long albumId = cursor.getLong(2);
				long artistId = cursor.getLong(3);
				int trackNumber = cursor.getInt(4);
				boolean cached = (cursor.getInt(5) > 0) ? true : false;
				long deliveryId = cursor.getLong(6);
				boolean doNotCache = (cursor.getInt(7) > 0) ? true : false;
				int limitDuration = cursor.getInt(8);
				String ownershipType = cursor.getString(9);
				boolean rated = (cursor.getInt(10) > 0) ? true : false;
				String albumName = cursor.getString(11);
				String artistName = cursor.getString(12);
				String thirdPartyId = cursor.getString(13);
				long tPlaylistID = cursor.getInt(14);
				Track t = new Track(id,name,albumId,artistId,trackNumber,cached,limitDuration,deliveryId,doNotCache,ownershipType,rated,albumName,artistName,thirdPartyId,null,0L);
				t.setPlaylistId(tPlaylistID);
				return t;
	}
	
	/**
	 * Builds a new Track whose id, names, numbering, ownership, rating and playlist come from
	 * source. cached, limitDuration, deliveryId and doNotCache come from this record. The stream
	 * URL is dropped, and source falls back to the default 2.
	 */
	@Override
	public InventoryItem merge(InventoryItem source) {
		Track concreteSource = (Track) source;
		Track t;
		Long concreteSourceId = concreteSource.getId();
		String sourceName = concreteSource.getName();
		Long sourceAlbumId = concreteSource.getAlbumId();
		Long sourceArtistId = concreteSource.getArtistId();
		int sourceTrackNumber = concreteSource.getTrackNumber();
		String sourceOwnershipType = concreteSource.getOwnershipType();
		boolean sourceRated = concreteSource.isRated();
		String sourceAlbumName = concreteSource.getAlbumName();
		String sourceArtistName = concreteSource.getArtistName();
		String sourceThirdPartyId = concreteSource.getThirdPartyId();
		
		long playlistID = concreteSource.getPlaylistId();
		Logger.debug(TAG, "Reading DB: Track.getInitializedObject(Itemable): playlistId"+playlistID);
		
		t = new Track(concreteSourceId, sourceName, sourceAlbumId, sourceArtistId, sourceTrackNumber, cached, limitDuration, deliveryId, doNotCache, sourceOwnershipType, sourceRated, sourceAlbumName, sourceArtistName, sourceThirdPartyId, null,0l);
		t.setPlaylistId(playlistID);
		return t;
	}
	


	/**
	 * id, album_id, artist_id and track_number must be present as Long values; a missing or
	 * differently typed value fails with a cast or unboxing exception.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public InventoryItem fromMap(Map map) {

		Long id = (Long)map.get("id");
		String name = (String)map.get("name");
		Long albumId = (Long)map.get("album_id");
		Long artistId = (Long)map.get("artist_id");
		int trackNumber = ((Long)map.get("track_number")).intValue(); 
		
		
		
		String ownershipType = (String)map.get("ownership_type");
		String thirdPartyId = (String)map.get("third_party_id");
		// Items built from a map always start uncached. They keep this record's source, so
		// vme_tracks rows stay in vme_tracks.
		Track t = new Track(id, name, albumId, artistId, trackNumber, false, ownershipType, thirdPartyId);
		t.setSource(source);
		return t;
	}
	
	
	/**
	 * Switching to source 1 also clears cached, so call order matters: setCached(true) followed by
	 * setSource(1) leaves it false.
	 */
	public void setSource(int source) {
		this.source = source;
		if(this.source==1){
			this.cached = false;
		}
	}
	
	public void setPlaylistId(long playlistId) {
		this.playlistId = playlistId;
	}
	
	
	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}
	
	public void setCached(boolean cached) {
		this.cached = cached;
	}

	@Override
	public String getName() {
		return this.name;
	}
	
	public void setRated(boolean rated) {
		this.rated = rated;
	}
	
	public long getStreamFetchTime() {
		return streamFetchTime;
	}
	
	public long getAlbumId() {
		return this.albumId;
	}

	public long getArtistId() {
		return this.artistId;
	}

	
	@Override
	public String getIdColumn() {
		return "id";
	} 
	
	/**
	 * Any source other than 1, including the default 2, maps to the tracks table.
	 */
	@Override
	public String getTableName() {
		return (this.source==1)?"vme_tracks":"tracks";
	}
	
	/**
	 * Each name's position is the cursor index that fromCursor reads, so reordering this array
	 * would misread rows.
	 */
	public static final String[] columns = {
		"id", 
		"name", 
		"album_id",
		"artist_id",
		"track_number", 
		"is_cached",
		"delivery_id",
		"do_not_cache",
		"limit_duration",
		"ownership_type",
		"is_rated",
		"album_name",
		"artist_name",
		"third_party_id",
		"playlist_id"
	};
	

	@Override
	public String[] getColumns() {
		return columns;
	}

	/**
	 * Flags are stored as 1 or 0, matching the > 0 test in fromCursor.
	 */
	@Override
	public ContentValues getContentValues() {
		ContentValues vals = new ContentValues();
		vals.put("id", trackId);
		vals.put("name", name);
		vals.put("album_id", albumId);
		
		vals.put("artist_id", artistId);
		vals.put("track_number", trackNumber);
		vals.put("is_cached", (cached)?1:0);
		vals.put("delivery_id", deliveryId);
		vals.put("do_not_cache",(doNotCache)?1:0);
		vals.put("limit_duration", limitDuration);
		vals.put("ownership_type", ownershipType);
		vals.put("is_rated", (rated)?1:0);
		vals.put("album_name", albumName);
		vals.put("artist_name", artistName);
		vals.put("third_party_id", thirdPartyId);
		vals.put("playlist_id", playlistId);
		return vals;
	}
	
	public int getTrackNumber() {
		return this.trackNumber;
	}
	
	public boolean isCached() {
		return this.cached;
	}
	
	public int getSource() {
		return this.source;
	}
	
	
	/**
	 * For source 2, a null name is looked up by albumId and kept on the instance. A null lookup
	 * result is retried on the next call. Other sources return the stored value unchanged.
	 */
	public String getAlbumName() {
		
		if(this.source==2 && albumName==null){
			this.albumName = GlobalApplicationData.getSettings().getAlbumName(this.albumId);
		}
		return this.albumName;
	}

	public String getArtistName() {
		// Same lazy lookup as getAlbumName, keyed by artistId.
		if(this.source==2 && artistName==null){
			this.artistName = GlobalApplicationData.getSettings().getArtistName(this.artistId);
		}
		return this.artistName;
	}

	/**
	 * Returns the stored URL when it is non-empty. Otherwise it asks handleMedia for media data,
	 * passing a fixed tag only for source 1. A non-null map updates the delivery id, do-not-cache
	 * flag, limit and fetch time, and saves the record. Either way, the URL is then taken from
	 * getStreamUrl. Any exception clears the URL and returns null.
	 */
	public String getStreamUrl2() {

		try {
			if(TextUtils.isEmpty(streamUrl)) {
				
				DatabaseManager db = GlobalApplicationData.getSettings();
				
				String comm = (source==1)?"ixtania":null;
				HashMap<String, Object> map = db.handleMedia(trackId, comm);

				AppUtils.recordTimestamp(0);
				if(map != null) {
					Logger.info( TAG, "result brfore trackStream URL " + streamUrl );
					streamUrl  = (String) map.get("handle");
					Logger.info(TAG, "result after trackStream URL " + streamUrl);
					// delivery_id must be a Long in the map; anything else makes the cast throw,
					// and the method returns null.
					deliveryId  = (Long) map.get("delivery_id");
					
					// parseBoolean gives true only for "true" in any letter case; a missing value
					// gives false.
					doNotCache  = Boolean.parseBoolean((String) map.get("do_not_cache"));
					String limit = (String) map.get("limit_duration");
					this.streamFetchTime = System.currentTimeMillis();
					// Without limit_duration, the previous limit is kept.
					if(limit!=null){
						limitDuration = Integer.parseInt(limit);
					}
					
					db.updateRecord(this);
					streamFetched = true;
					
				}
				Logger.info(TAG, "Before trackStream URL " + streamUrl);
				Logger.info(TAG, "After trackStream URL " + streamUrl);
				streamUrl = db.getStreamUrl(trackId, source);
				Logger.info( TAG, "Stream URL received from ixtania server is " + streamUrl );
			}
		} catch (Exception e) {
			Logger.info(TAG, "getStreamUrl() Exception : " + streamUrl );
			streamUrl = null;
			return null;
		}
		return streamUrl;
	}

	public String refreshStreamUrl() {
		// Clearing the URL first makes getStreamUrl2 fetch again instead of returning the stored
		// value.
		streamUrl = null;
		return getStreamUrl2();
	}

	public String getLocalPath() {
		return localPath;
	}

	public long getDeliveryId() {
		return deliveryId;
	}

	public boolean isDoNotCache() {
		return doNotCache;
	}

	public String getOwnershipType() {
		return ownershipType;
	}

	public boolean isRated() {
		return rated;
	}
	
	public boolean isPurchase() {
		// Exact, case-sensitive match; a null ownership type gives false.
		return ownershipType != null && ownershipType.equals("purchase");
	}

	public String getThirdPartyId() {
		
		return thirdPartyId;
	}
	
	/**
	 * Copies every stored field except localPath and the fetched flag. Because setSource runs
	 * after the constructor, a source-1 copy always has cached set to false.
	 */
	public Track copy(){
		Track t = new Track(trackId,name,albumId,artistId,trackNumber,cached,limitDuration,deliveryId,doNotCache,ownershipType,rated,albumName,artistName,thirdPartyId,streamUrl,streamFetchTime);
		t.setSource(source);
		t.setPlaylistId(playlistId);
		return t;
	}

	public long getPlaylistId() {
		return playlistId;
	}

}
