/*
 * Pages the video list through MediaList. requestRange sends GetVideos for a range, video-list
 * data arrives as event 181 on notifier 21 and goes to onDataReceived, and fireEvent republishes
 * it as event 191 on notifier 22. It registers with 500 as the second addListener argument, where
 * the album lists pass 1000, and does nothing when a page is loaded.
 */
package com.ixtania.vme.model;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.data.event.EventNotifier;
import com.ixtania.vme.request.GetVideos;

import java.util.Vector;

public class Videos extends MediaList implements EventListener{
	
	public Videos() {
		super(33,200);
		
		DebugLog.log("DataModel","VMEVideos.VMEVideos()");
	}
	
	/**
	 * Exceptions from onDataReceived are logged, not rethrown, and every event returns 2.
	 */
	@Override
	public int onEvent(int event, Object data) {
		switch (event) {
			case 181:
			{
				try
				{
					DebugLog.log("DataModel","VMEVideos.eventNotify() EVENT_VIDEOLIST_RECEIVED");
					onDataReceived(data);

				}
				catch (Exception e)
				{
					DebugLog.log("DataModel","VMEVideos.eventNotify() Exception : " +e);
					if(AppConfig.debugEnabled)
						e.printStackTrace();
				}
				break;
			}	
				
		}
		
		return 2;
	}
	
	/**
	 * Casts the item at index, so an entry that is not a Video throws ClassCastException.
	 */
	public Video getVideo(int index) {
		return (Video)this.getItem(index);
	}

	@Override
	public void registerListener() {
		EventHub.getInstance().getNotifier(21).addListener(this, 500);
		
		DebugLog.log("DataModel","VMEVideos.registerListener() EVENT_NOTIFIER_VIDEO registered");
		
	}

	@Override
	protected void requestRange(int start, int count) {
		new GetVideos(start, count).send();
	}

	@Override
	protected void fireEvent(Object data) {
		// Get event notifier for video list refresh
		EventNotifier myNotifier = EventHub.getInstance().getNotifier(22);

		DebugLog.log("DataModel","VMEVideos.fireEvent() firing EVENT_REFRESH_VIDEOLIST");
		myNotifier.dispatchEvent(191, data);
		
		
	}

	@Override
	protected void onPageLoaded(Vector itemsInRange, int start, int end) {
		//Nothing to be done here for video
		
	}

	public void unregisterListener() {
		EventHub.getInstance().getNotifier(21).removeListener(this);
		
		DebugLog.log("DataModel","VMEVideos.close() EVENT_NOTIFIER_VIDEO unregistered");
		
	}

}
