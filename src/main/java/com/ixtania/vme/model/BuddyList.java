/*
 * Collects the whole buddy list from the server in batches of 200 and publishes it once as event
 * 251. One shared instance listens for event 201. requestBuddyList resets state and asks for
 * entries 1 to 200, and each full reply triggers the next batch until a short or empty one ends
 * the run. The requesting flag blocks new runs while batches are still arriving.
 */
package com.ixtania.vme.model;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.data.event.EventNotifier;
import com.ixtania.vme.request.BuddyRequest;

import java.util.Vector;

public class BuddyList implements EventListener {

	private Vector	buddies;
	/**
	 * Range of the next batch. Reset sets them to 1 and 200, and each full batch moves them up by
	 * 200.
	 */
	private int nextStart	= -1;
	private int nextEnd		= -1;
	private boolean requesting = false;
	private static BuddyList instance =  null;

	
	private BuddyList()
	{
		DebugLog.log("DataModel", "VMEBuddies.VMEBuddies()");
		registerListener();
		reset();
	}	
	
	/**
	 * Created lazily on the first call, and later calls return the same object, so its listener is
	 * registered only once.
	 */
	public static BuddyList getInstance()
	{
		DebugLog.log("DataModel", "VMEBuddies.getInstance()");
		if(instance == null)
		{
			instance = new BuddyList();
		}
		return instance;
	}	
	
	private void fireEvent(Object eventObject) {
		
		EventNotifier notifier = EventHub.getInstance().getNotifier(28);
		DebugLog.log("ServerCommunication", "VMEBuddies.fireEvent() firing EVENT_REFRESH_BUDDYLIST");
		notifier.dispatchEvent(251, eventObject);
	}
	
	/**
	 * Adds entries to the end in reply order. A null batch is ignored, and duplicates are kept.
	 */
	private void appendBuddies(Vector b) {
		
		if(b != null){
			
			if(buddies == null) {
			
				buddies = new Vector();
			}
			
			for(int i = 0; i < b.size(); i++) {
				buddies.addElement(b.elementAt(i));	
			}
		}
	}	
	
	private void reset() {
		
		this.buddies		= new Vector();
		this.nextStart		= 1;
		this.nextEnd		= 200;
		this.requesting		= false;
	}
	
	private void registerListener() {
		
		EventHub.getInstance().getNotifier(23).addListener(this, 500);
		DebugLog.log("DataModel", "VMEBuddies.registerListener() EVENT_NOTIFIER_BUDDY registered");		
	}
	
	private void requestNextBatch() {
		
		BuddyRequest request = new BuddyRequest(nextStart,nextEnd);
		request.send();
	}

	public int onEvent(int eventId, Object eventObject) {
		

		switch(eventId) {
		
			case 201 : // EVENT_BUDDYLIST_RECEIVED
				
				try {
					DebugLog.log("DataModel", "VMEBuddies.eventNotify() EVENT_BUDDYLIST_RECEIVED ");
					
					if(eventObject != null) {
						
						Vector results		= (Vector) eventObject;
						// Element 0 is a status string, and only 0 is handled as success. Any
						// other status clears requesting but fires no event, so listeners are not
						// told.
						int status			= Integer.parseInt((String) results.elementAt(0));
						
						if(status == 0){
							
							Vector list		= (Vector) results.elementAt(1);
							
							appendBuddies(list);
							
							int newStart	= Integer.parseInt(results.elementAt(2).toString());
							int newEnd		= Integer.parseInt(results.elementAt(3).toString());
							
							DebugLog.log("DataModel", "VMEBuddies.eventNotify() newStart = " + newStart + " : newEnd = " + newEnd);
							// A non-empty batch ending on a multiple of 200 counts as full, so another
							// batch is asked for. For example, newEnd 400 requests 401..600.
							if(list != null && list.size() > 0 && (newEnd % 200) == 0) {
								
								DebugLog.log("DataModel", "VMEBuddies.eventNotify() requesting next batch of buddy");
								nextStart =  newEnd + 1;
								nextEnd = newEnd + 200;
								requestNextBatch();
								
							} else {
								
								DebugLog.log("DataModel", "VMEBuddies.eventNotify() all buddies received");
								
								requesting = false;
								fireEvent(buddies);
							}
							
						} else {
							requesting = false;
						}
						
					} else {
						// invalid request
						
						if(nextStart == 1){ // error occured right in initial request
							reset();
						} else{
							requesting = false;
						}	
						fireEvent(buddies);
					}
				} catch (Exception e) {
					DebugLog.log("DataModel", "VMEBuddies.eventNotify() Exception : " + e);
					if (AppConfig.debug)
						e.printStackTrace();
					
					requesting = false;
					// A malformed reply, such as a non-numeric status, ends the run with a null
					// event instead of the partial list.
					fireEvent(null);
				}
				break;
			
		}
		
		return 2;
	}

	public void requestBuddyList() {
		
		DebugLog.log("DataModel", "VMEBuddies.requestBuddyList() data requested = " + requesting);
		
		// A call during a running fetch does nothing, because reset would drop the batches already
		// collected.
		if(requesting == false) {
			
			reset();
			requestNextBatch();
			requesting = true;
		}		
	}
}
