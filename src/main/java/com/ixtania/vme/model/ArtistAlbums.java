/*
 * Pages one artist's albums through MediaList. The constructor registers on notifier 11 before
 * calling init, and requestRange sends GetArtistAlbums for the stored artist id. onEvent passes
 * event 64 data to onDataReceived only when the container id in the payload matches that artist.
 * fireEvent republishes the results as event 92 on notifier 12.
 */
package com.ixtania.vme.model;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.data.event.EventNotifier;
import com.ixtania.vme.request.GetArtistAlbums;

import java.util.Vector;

public class ArtistAlbums extends MediaList implements EventListener {


	/**
	 * Holds -1 until the constructor sets it, and again after unregisterListener.
	 */
	private long artistId = -1;
	
	public ArtistAlbums(long id){
		super();
		
		DebugLog.log("DataModel","VMEArtistAlbums.VMEArtistAlbums()" + " artist id = " + id);
		artistId = id;
		this.registerListener();
		init(45, 200, false);
	}
	
	@Override
	public int onEvent(int event, Object data) {

		switch (event) {
			case 64:
			{
				try
				{
					
					// A null payload skips the id check and still reaches onDataReceived.
					if(data != null) {
						Vector params = new Vector(4);
						params = (Vector)data;
						// The payload is read as a vector whose fourth element is the container id
						// as a string. A non-vector payload or a non-numeric id throws, and the
						// catch below logs it.
						long containerId = Long.parseLong((String)params.elementAt(3));
						
						// Ignore albums that belong to another artist
						if(artistId != containerId)
							return 3;
					}
					
					DebugLog.log("DataModel","VMEArtistAlbums.eventNotify() EVENT_ARTISTALBUMS_RECEIVED");
					onDataReceived(data);

				}
				catch (Exception e)
				{
					DebugLog.log("DataModel","VMEArtistAlbums.eventNotify() Exception : " +e);
					if(AppConfig.debugEnabled)
						e.printStackTrace();
				}
				break;
			}	
				
		}
		
		// Matching, null and failing payloads, and every other event, return 2; only another
		// artist's data returns 3 above.
		return 2;
	}

	@Override
	public void registerListener() {
		EventHub.getInstance().getNotifier(11).addListener(this, 1000);
		
		DebugLog.log("DataModel","VMEArtistAlbums.registerListener() EVENT_NOTIFIER_ARTISTS registered");
	}

	@Override
	protected void requestRange(int start, int count) {
		new GetArtistAlbums(artistId, start, count).send();
	}

	@Override
	protected void fireEvent(Object data) {
		// Get event notifier for artist album list refresh
		EventNotifier myNotifier = EventHub.getInstance().getNotifier(12);

		DebugLog.log("DataModel","VMEArtistAlbums.fireEvent() firing EVENT_REFRESH_ARTIST_ALBUMLIST");
		myNotifier.dispatchEvent(92, data);
	}

	@Override
	protected void onPageLoaded(Vector itemsInRange, int start, int end) {
		
	}

	public void unregisterListener() {
		EventHub.getInstance().getNotifier(11).removeListener(this);
		
		DebugLog.log("DataModel","VMEArtistAlbums.close() EVENT_NOTIFIER_ARTISTS unregistered");
		
		artistId = -1;
	}

	
}
