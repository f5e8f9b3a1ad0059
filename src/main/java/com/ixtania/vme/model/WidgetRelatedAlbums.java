/*
 * Pages the albums related to one album for a widget. The constructor wraps the album id in a new
 * Album, registers on notifier 5 and initialises with 15 and 15. requestRange sends
 * GetRelatedAlbumsRequest for that album, event 55 data goes to onDataReceived, and fireEvent
 * republishes it as event 23 on notifier 9. AlbumList also listens on notifier 5 but handles only
 * event 51, so neither class acts on the other's event.
 */
package com.ixtania.vme.model;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.data.event.EventNotifier;
import com.ixtania.vme.request.GetRelatedAlbumsRequest;

import java.util.Vector;

public class WidgetRelatedAlbums extends MediaList implements EventListener{

	/**
	 * Album built from the id alone; it is the target of related-album requests, and
	 * unregisterListener sets it to null.
	 */
	private Album albums = null; 
	
	
	public WidgetRelatedAlbums(long id){
		super();
		DebugLog.log("DataModel","VMEWidgetRelatedAlbums.VMEWidgetRelatedAlbums()" + " album id = " + id);
		albums = new Album(id);
		this.registerListener();
		init(15, 15, false);
	}
	
	@Override
	public int onEvent(int event, Object data) {
		switch (event) {
		case 55:
		{
			try
			{
				DebugLog.log("DataModel","VMEWidgetRelatedAlbums.eventNotify() EVENT_RELATEDALBUMS_WIDGET_RECEIVED");
				onDataReceived(data);
			}
			catch (Exception e)
			{
				DebugLog.log("DataModel","VMEWidgetRelatedAlbums.eventNotify() Exception : " +e);
				if(AppConfig.debugEnabled)
					e.printStackTrace();
			}
			break;
		}	

		}
		
		// Every event returns 2, including events the switch does not handle.
		return 2;	
	}

	@Override
	public void registerListener() {
		EventHub.getInstance().getNotifier(5).addListener(this, 1000);
		
		DebugLog.log("DataModel","VMEWidgetRelatedAlbums.registerListener() EVENT_NOTIFIER_ALBUMS registered");
	}

	@Override
	protected void requestRange(int start, int count) {
		new GetRelatedAlbumsRequest(albums, start, count, true, false).send();
	}

	@Override
	protected void fireEvent(Object data) {
		// Get event notifier
		EventNotifier myNotifier = EventHub.getInstance().getNotifier(9);

		DebugLog.log("DataModel","VMEWidgetRelatedAlbums.fireEvent() firing EVENT_REFRESH_WIDGET_RELATED_ALBUMLIST");
		myNotifier.dispatchEvent(23, data);
	}

	@Override
	protected void onPageLoaded(Vector itemsInRange, int start, int end) {
		// Nothing to do here for widget list
	}

	public void unregisterListener() {
		EventHub.getInstance().getNotifier(5).removeListener(this);
		
		DebugLog.log("DataModel","VMEWidgetRelatedAlbums.close() EVENT_NOTIFIER_ALBUMS unregistered");
		
		albums = null;
	}

}
