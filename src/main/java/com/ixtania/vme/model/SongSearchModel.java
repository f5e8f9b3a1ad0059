/*
 * Pages song search results for one search key. requestRange sends a SearchRequest of type "S" for
 * a range. Event 131 on notifier 16 hands the reply to onDataReceived, and fireEvent republishes
 * results as event 141 on notifier 17 with the key attached. registerListener and close add and
 * remove the model on notifier 16.
 */
package com.ixtania.vme.model;

import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.request.SearchRequest;

import java.util.Vector;

public class SongSearchModel extends MediaList
{
	private String key = null;
	
	public SongSearchModel(String key) {
		this.key = key;
		init(45, 200, false);
	}
	
	@Override
	public int onEvent(int eventId, Object arg1)
	{
	    switch (eventId)
	    {
	        case 131: // song search results received
	            try
	            {
		            onDataReceived(arg1);
	            }
	            catch (Exception ex)
	            {
	                DebugLog.log("DataModel", "VMESongs.eventNotify() Exception : " + ex);
	                
	                return 2;
	            }
	            break;
	
	        default:
	            break;
	    }
	    
	    // Always returns 2, even after a failure, so other listeners on notifier 16, such as a
	    // video search model, are still called.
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
		new SearchRequest(key, "S", start, end).send();
	}
	
	@Override
	protected void fireEvent(Object e)
	{
		Vector midVect = new Vector();
		midVect.addElement(key);
		midVect.addElement(e);
		EventHub.getInstance().getNotifier(17).dispatchEvent(141, midVect);
	}

	@Override
	protected void onPageLoaded(Vector v, int start, int end)
	{
	}
	
	
	public void close() {
		EventHub.getInstance().getNotifier(16).removeListener(this);			
	}
	
}
