/*
 * Pages the full songs list. requestRange sends GetSongs for a range. Event 1 on notifier 2 passes
 * the reply to onDataReceived, and fireEvent forwards results as event 11 on notifier 7.
 * registerListener adds the model at priority 1000, and close removes it again.
 */
package com.ixtania.vme.model;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.request.GetSongs;

import java.util.Vector;

public class SongsListModel extends MediaList implements EventListener
{
	public SongsListModel(int sortOrder)
	{
		// Unlike the search models, it passes the sort order and 200 to the superclass constructor
		// instead of calling init.
		super(sortOrder, 200);
	}
	
	@Override
	public int onEvent(int eventId, Object arg1)
	{
		switch (eventId) {
		case 1: // songs list received
			try {
				DebugLog.log("DataModel","getSongs VMESongs.eventNotify() EVENT_SONGSLIST_RECEIVED");
				onDataReceived(arg1);
			} catch (Exception ex) {
				DebugLog.log("DataModel", "VMESongs.eventNotify() Exception : "
						+ ex);
				if (AppConfig.debug)
					ex.printStackTrace();

				return 2;
			}
			break;

		default:
			break;
		}

		return 2;
	}
	
	/**
	 * Casts the inherited item at index to MediaItem; any other stored type would throw
	 * ClassCastException.
	 */
	public MediaItem getSong(int index)
	{
		return (MediaItem)getItem(index);
	}
	
	@Override
	public void registerListener() {
		EventHub.getInstance().getNotifier(2).addListener(this, 1000);

		DebugLog.log("DataModel", "VMESongs.registerListener() EVENT_NOTIFIER_SONGS registered");
	}

	@Override
	protected void requestRange(int start, int end) {
		new GetSongs(start, end).send();
	}

	@Override
	protected void fireEvent(Object e) {
		EventHub.getInstance().getNotifier(7)
				.dispatchEvent(11, e);
	}

	@Override
	protected void onPageLoaded(Vector v, int start, int end)
	{
	}

    public void close() {
        EventHub.getInstance().getNotifier(2).removeListener(this);
        DebugLog.log("DataModel", "VMESongs.close() EVENT_NOTIFIER_SONGS unregistered");
    }
}
