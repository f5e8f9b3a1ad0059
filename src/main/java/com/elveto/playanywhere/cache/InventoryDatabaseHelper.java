/*
 * Defines the SQLite schema for the local inventory cache, stored in a file named inventory.db at
 * schema version 3, and hands out one shared helper. onCreate builds every table for a fresh
 * install. onUpgrade only adds the playlist_id column that version 3 brought to the two track
 * tables.
 */
package com.elveto.playanywhere.cache;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elveto.playanywhere.logging.Logger;

/**
 * Creates database with different tables
 * 
 */
public class InventoryDatabaseHelper extends SQLiteOpenHelper {
	
	/**
	 * Later getInstance calls ignore their context argument and return the helper built from the
	 * first call.
	 */
	private static InventoryDatabaseHelper instance = null;
	
	private InventoryDatabaseHelper(Context context) {
		// Version 3 must match the schema that onCreate writes; raising it makes SQLiteOpenHelper
		// call onUpgrade on existing databases.
		super(context, "inventory.db", null, 3);
	}	
	
	static public InventoryDatabaseHelper getInstance(Context context) {
		if(instance == null) {
			instance = new InventoryDatabaseHelper(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// tracks and vme_tracks share one column layout and have no primary key, so several rows
		// can carry the same id; playlist_id is already here, so fresh installs never need the
		// upgrade step.
		db.execSQL("CREATE TABLE tracks (id INTEGER,name TEXT,album_id INTEGER,artist_id INTEGER,track_number INTEGER,"
					+ "is_cached INTEGER, delivery_id INTEGER, do_not_cache INTEGER, limit_duration INTEGER,"
					+ "ownership_type TEXT,is_rated INTEGER,album_name TEXT,artist_name TEXT,third_party_id TEXT,playlist_id INTEGER);");
		
		db.execSQL("CREATE TABLE vme_tracks (id INTEGER,name TEXT,album_id INTEGER,artist_id INTEGER,track_number INTEGER,"
				+ "is_cached INTEGER, delivery_id INTEGER, do_not_cache INTEGER, limit_duration INTEGER,"
				+ "ownership_type TEXT,is_rated INTEGER,album_name TEXT,artist_name TEXT,third_party_id TEXT,playlist_id INTEGER);");

		db.execSQL("CREATE TABLE albums (id INTEGER,name TEXT,artist_id INTEGER,label TEXT,third_party_id TEXT,PRIMARY KEY (id));");
		
		db.execSQL("CREATE TABLE artists (id INTEGER,name TEXT,PRIMARY KEY (id));");
		
		db.execSQL("CREATE TABLE genres (genre_id INTEGER,name TEXT,kind TEXT,PRIMARY KEY (genre_id));");
		
		// media_genres and ratings are keyed by media_id alone, so each media item holds at most
		// one row in each, whatever its kind.
		db.execSQL("CREATE TABLE media_genres (genre_id INTEGER,media_id INTEGER,kind TEXT,PRIMARY KEY (media_id));");
		
		db.execSQL("CREATE TABLE playlists (id INTEGER,name TEXT,tracklist TEXT,PRIMARY KEY (id));");
		
		db.execSQL("CREATE TABLE channels (id INTEGER,name TEXT,medium TEXT,country_id INTEGER,PRIMARY KEY (id));");
		
		db.execSQL("CREATE TABLE ratings (media_id INTEGER,kind TEXT,value INTEGER,PRIMARY KEY (media_id));");
		db.execSQL("CREATE TABLE musicvideos (id INTEGER,name TEXT,album_id INTEGER,artist_id INTEGER,track_number INTEGER,"
					+ "ownership_type TEXT,third_party_id TEXT,can_be_shared INTEGER,can_purchase INTEGER,is_rated INTEGER,"
					+ "PRIMARY KEY (id));");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		try {
			Logger.debug("CM","InventoryDatabaseHelper.onUpgrade() called");
			
			// Only an upgrade ending exactly at version 3 runs these statements: going from 2 to 3
			// adds the column to both track tables, while any other newVersion skips them.
			if(oldVersion<3 && newVersion==3){
				
				db.execSQL("ALTER TABLE vme_tracks ADD COLUMN playlist_id INTEGER");
				db.execSQL("ALTER TABLE tracks ADD COLUMN playlist_id INTEGER");
			}
			
		} catch (SQLException e) {
				// The failure is logged and swallowed, so onUpgrade returns normally and
				// SQLiteOpenHelper still records the new version even if a column was not added.
				Logger.debug("CM","InventoryDatabaseHelper.onUpgrade():"+e.toString());
		}

	}
}
