/*
 * Video counterpart of SongSearchModel. It uses the same key, init values and notifier 16
 * registration, but sends SearchRequest type "V", reacts to event 135 and republishes as event 144
 * on notifier 17.
 */
package com.ixtania.vme.model;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.request.SearchRequest;

import java.util.Vector;

public class VideoSearchModel extends MediaList 
{
	private String key = null;
	
	public VideoSearchModel(String key) {
		this.key = key;
		init(45, 200, false);
	}
	
	@Override
	public int onEvent(int eventId, Object arg1)
	{
	    switch (eventId)
	    {
	        case 135: // video search results received
	            try
	            {
		            onDataReceived(arg1);
	            }
	            catch (Exception ex)
	            {
	                DebugLog.log("DataModel", "VMESearchVideos.eventNotify() Exception : " + ex);
	                if (AppConfig.debug) ex.printStackTrace();
	                // Returning 2 on failure, as on success, keeps the event going to
	                // lower-priority listeners instead of stopping dispatch.
	                return 2;
	            }	            
	            break;
	        default:
	            break;
	    }
	    
	    return 2;
	}
	
    @Override
    public void registerListener()
    {
        EventHub.getInstance().getNotifier(16).addListener(this, 1000);
    }
    
	@Override
	protected void requestRange(int start, int end)
	{
		new SearchRequest(key, "V", start, end).send();
	}
	
	@Override
	protected void fireEvent(Object e)
	{
		// The payload is a two-element Vector, key first and then results, so receivers on
		// notifier 17 can tell which search the results belong to.
		Vector midVect = new Vector();
		midVect.addElement(key);
		midVect.addElement(e);
		EventHub.getInstance().getNotifier(17).dispatchEvent(144, midVect);
	}

	@Override
	protected void onPageLoaded(Vector v, int start, int end)
	{
	}
	
	
	public void close() {
		EventHub.getInstance().getNotifier(16).removeListener(this);			
	}
}
