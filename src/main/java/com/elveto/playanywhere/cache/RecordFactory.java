/*
 * Maps sync table names to empty InventoryItem objects of the matching model class, and lists the
 * table names that InventoryRepository.applySync accepts. Every name in the list has a branch in
 * createRecord, so a listed name never yields null.
 */
package com.elveto.playanywhere.cache;

import com.elveto.playanywhere.data.model.Album;
import com.elveto.playanywhere.data.model.Artist;
import com.elveto.playanywhere.data.model.Channel;
import com.elveto.playanywhere.data.model.Genre;
import com.elveto.playanywhere.data.model.MediaGenre;
import com.elveto.playanywhere.data.model.MusicVideo;
import com.elveto.playanywhere.data.model.Playlist;
import com.elveto.playanywhere.data.model.Rating;
import com.elveto.playanywhere.data.model.Track;

import java.util.Arrays;
import java.util.List;

public class RecordFactory
{
        
    /**
     * Must stay in step with the branches of createRecord, since applySync skips any table not
     * listed here.
     */
    private static final String[] tableNames = { "tracks", "albums", "artists", "genres", 
    	"media_genres", "playlists", "channels", "ratings", "vme_tracks", "musicvideos"};


    /**
     * Creates new record from name.
     * @param recordname the table name
     * @return an InventoryItem, or null if the name has no record type
     */
    public static InventoryItem createRecord(String recordname) {
    	
    	// A null or empty name throws instead of returning null.
    	if(recordname == null || recordname.length() == 0) {
    		throw new IllegalArgumentException("Argument is empty or null");
    	}
    	
    	InventoryItem item = null;
    	if(recordname.equals("tracks")) {
    		item = new Track();
    	}
    	else if (recordname.equals("albums")) {
    		item = new Album();
    	}
    	else if (recordname.equals("artists")) {
    		item = new Artist();
    	}
    	else if (recordname.equals("genres")) {
    		item = new Genre();
    	}
    	else if (recordname.equals("media_genres")) {
    		item = new MediaGenre();
    	}
    	else if (recordname.equals("playlists")) {
    		item = new Playlist();
    	}
    	else if (recordname.equals("channels")) {
    		item = new Channel();
    	}
    	else if (recordname.equals("ratings")) {
    		item = new Rating();
    	}
    	else if (recordname.equals("vme_tracks")) {
    		// vme_tracks reuses the Track model and is told apart only by source 1; a plain tracks
    		// record leaves source unset.
    		Track track = new Track();
    		track.setSource(1);
    		item = track;
    	}
    	else if (recordname.equals("musicvideos")) {
    		item = new MusicVideo();
    	}

    	return item;
    }

    public static List<String> getTableNames() {
    	// Fixed-size view over the array, so add or remove throws UnsupportedOperationException.
    	return Arrays.asList(tableNames);
    }

}
