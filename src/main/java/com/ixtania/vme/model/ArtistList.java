/*
 * Keeps a paged window of artists for one letter filter on top of MediaList. Construction
 * registers for artist events and asks for the first page through init. Replies arrive as event
 * 61, are checked against the letter and are handed to onDataReceived, which updates the window
 * and calls fireEvent to publish the list as event 91.
 */
package com.ixtania.vme.model;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.data.event.EventNotifier;
import com.ixtania.vme.request.ArtistsRequest;

import java.util.Vector;

public class ArtistList extends MediaList implements EventListener {
	
	private char letter;

	public ArtistList(char letterFilter)
	{
		DebugLog.log("DataModel", "VMEArtists.VMEArtists()");
		registerListener();
		this.letter = letterFilter;
		// Page size 33 and window size 200. With prefetch false, items 1 to 33 are requested at
		// once, since the window starts empty.
		init(33, 200, false);
	}

	public int onEvent(int eventId, Object eventObject) {
		
		switch(eventId)
		{	
			case 61 : // EVENT_ARTISTLIST_RECEIVED
				
				try
				{
					if(eventObject != null)
					{
						Vector results = new Vector(4);
						results = (Vector) eventObject;
						
						// Element 3 of the reply carries the letter the request was made for. A
						// null reply skips this check and goes to onDataReceived, which clears the
						// request flags and fires a null event.
						Character requestLetter = (Character) results.elementAt(3);
						
						// response belongs to another letter
						if(letter != requestLetter.charValue())
						{
							return 3;
						}
					}
					
					DebugLog.log("DataModel", "VMEArtists.eventNotify() EVENT_ARTISTLIST_RECEIVED");
					
					onDataReceived(eventObject);
					
				
				} catch (Exception e) {
					DebugLog.log("DataModel", "VMEArtists.eventNotify() Exception : " + e);
					if(AppConfig.debug)
					{
						e.printStackTrace();
					}
				}
				break;
				
			default :
				break;
		}
		
		
		return 2;
	
	}

	public MediaEntry getArtist(int i) {
		return (MediaEntry)getItem(i);
	}

	public void registerListener() {
		EventHub.getInstance().getNotifier(11).addListener(this, 1000);
		DebugLog.log("DataModel", "VMEArtists.registerListener() EVENT_NOTIFIER_ARTISTS registered");
	}

	protected void requestRange(int s, int e) {
		ArtistsRequest request = new ArtistsRequest(letter,s,e);
		request.send();
	}

	protected void fireEvent(Object eventObject) {	
		EventNotifier notifier = EventHub.getInstance().getNotifier(12);
		DebugLog.log("DataModel", "VMEArtists.fireEvent() firing EVENT_REFRESH_ARTISTLIST");
		notifier.dispatchEvent(91, eventObject);
		
	}

	protected void onPageLoaded(Vector page, int s, int e) {	
	}

	public void close() {
		EventHub.getInstance().getNotifier(11).removeListener(this);
		DebugLog.log("DataModel", "VMEArtists.close() EVENT_NOTIFIER_ARTISTS unregistered");
		letter = 0;
		
	}
}
