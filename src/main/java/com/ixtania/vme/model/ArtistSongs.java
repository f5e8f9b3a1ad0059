/*
 * Keeps a paged window of songs for one artist id on top of MediaList, fetched 33 at a time with a
 * window of 200. Replies come as event 63 on the same notifier that ArtistList listens on, are
 * matched to the artist id and passed to onDataReceived. Refreshed lists go out as event 93.
 */
package com.ixtania.vme.model;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.data.event.EventNotifier;
import com.ixtania.vme.request.ArtistSongsRequest;

import java.util.Vector;

public class ArtistSongs extends MediaList implements EventListener{


	private long artistId = -1;

	public ArtistSongs(long artistId)
	{
		DebugLog.log("DataModel", "VMEArtistSongs.VMEArtistSongs() artist id = "+artistId);
		this.artistId = artistId;
		registerListener();
		init(33, 200, false);
	}
	
	public int onEvent(int eventId, Object eventObject) {

		switch (eventId) {
		case 63: // EVENT_ARTISTSONGS_RECEIVED
			try {
				if(eventObject != null)
				{
					Vector results = new Vector(4);
					results = (Vector) eventObject;

					// Here the id comes back as a String in element 3 and is parsed, so a
					// non-numeric value throws and is only logged below. A reply for another
					// artist returns 3 without touching the list.
					long requestArtistId = Long.parseLong((String) results.elementAt(3));

					// response belongs to another artist
					if(artistId != requestArtistId )
					{
						return 3;
					}
				}
				
				DebugLog.log("DataModel", "VMEArtistSongs.eventNotify() EVENT_ARTISTSONGS_RECEIVED");

				onDataReceived(eventObject);
			} catch (Exception e) {
				DebugLog.log("DataModel", "VMEArtistSongs.eventNotify() Exception : " + e);
				if (AppConfig.debug)
					e.printStackTrace();
			}
			break;

		default:
			break;
		}

		return 2;
	
	}

	public void registerListener() {
		EventHub.getInstance().getNotifier(11).addListener(this, 1000);
		DebugLog.log("DataModel", "VMEArtistSongs.registerListener() EVENT_NOTIFIER_ARTISTS registered");
	}

	protected void requestRange(int s, int e) {
		ArtistSongsRequest request = new ArtistSongsRequest(artistId,s,e);
		request.send();
	}

	protected void fireEvent(Object eventObject) {	
		EventNotifier notifier = EventHub.getInstance().getNotifier(12);
		DebugLog.log("DataModel", "VMEArtistSongs.fireEvent() firing EVENT_REFRESH_ARTIST_SONGLIST");
		notifier.dispatchEvent(93, eventObject);
	}

	protected void onPageLoaded(Vector page, int s, int e) {	

	}

	public void close() {
		EventHub.getInstance().getNotifier(11).removeListener(this);
		DebugLog.log("DataModel", "VMEArtistSongs.close() EVENT_NOTIFIER_ARTISTS unregistered");
		// Leaves -1 as the id, the same value the field starts with.
		artistId = -1;
	}
}
