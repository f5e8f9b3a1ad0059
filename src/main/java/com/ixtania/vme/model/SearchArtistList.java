/*
 * Paged artist results for one search query, using the inherited MediaList paging. Ranges are
 * requested as SearchRequest type "A" on the search notifier 16. Event 317 replies are handed to
 * onDataReceived. Refreshes go out as event 318 on notifier 17, carrying [query, data].
 */
package com.ixtania.vme.model;

import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventNotifier;
import com.ixtania.vme.request.SearchRequest;

import java.util.Vector;

public class SearchArtistList extends MediaList
{
  private String query=null;

  public SearchArtistList(String query)
  {
     super();

     this.query = query;

     // init receives 45, 200 and false.
     init(45, 200, false);
  }

  @Override
  public int onEvent(int eventType, Object eventObject)
  {
     switch (eventType)
     {
        case 317:
          // A reply that is not a Vector throws ClassCastException here; it is swallowed without
          // logging, and onDataReceived still runs.
          try {
             // type check only; the result is not used
             Vector payload = (Vector)eventObject;
          } catch (Exception e) {
          }
           try {
              onDataReceived(eventObject);
           } catch (Exception ex) {
              // Only logged; no stack trace is printed, even when AppConfig.debug is set.
              DebugLog.log("DataModel", "VMESearchArtist.eventNotify() Exception : " + ex);
           }
           
           break;
     }
     return 2;
  }

  @Override
  public void registerListener()
  {
     EventHub eventHub = EventHub.getInstance();
     EventNotifier notifier = eventHub.getNotifier(16);
     notifier.addListener(this, 1000);
  }
  @Override
  protected void requestRange(int start, int end)
  {
     SearchRequest searchReq = new SearchRequest(query, "A", start, end);
     searchReq.send();
  }                 
  @Override
  protected void fireEvent(Object eventObject)
  {
     // [query, eventObject], matching the payload shape of the album search refresh.
     Vector payload = new Vector();
     payload.addElement(query);
     payload.addElement(eventObject);
     
     EventHub eventHub = EventHub.getInstance();
     EventNotifier notifier = eventHub.getNotifier(17);
     notifier.dispatchEvent(318, payload);
  }
  @Override
  protected void onPageLoaded(Vector items, int start, int end)
  {
  }
  public void close()
  {
     EventHub eventHub = EventHub.getInstance();
     eventHub.getNotifier(16).removeListener(this);
  }  

 }
