/*
 * Paged album results for one search query, using the inherited MediaList paging. Ranges are
 * requested as SearchRequest type "AL" and answered on notifier 16, which SearchModel and the
 * other search lists also use. Event 132 replies go straight to onDataReceived without checking
 * which query they belong to. Refreshes go out as event 142 on notifier 17, wrapped together with
 * the query.
 */
package com.ixtania.vme.model;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventNotifier;
import com.ixtania.vme.request.SearchRequest;

import java.util.Vector;

public class SearchAlbumList extends MediaList
{
  private String query=null;

  public SearchAlbumList(String query)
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
        case 132:
           try
           {
              // A null or malformed reply is handled, or thrown, inside the inherited
              // onDataReceived.
              onDataReceived(eventObject);
           }
           catch (Exception e)
           {
              DebugLog.log("DataModel", "VMESearchAlbums.eventNotify() Exception : " + e);
              if (AppConfig.debug)
              {
                 e.printStackTrace();
              }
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
     SearchRequest searchReq = new SearchRequest(query, "AL", start, end);
     searchReq.send();
  }                 
  @Override
  protected void fireEvent(Object eventObject)
  {
     // Payload is [query, eventObject], so a listener can tell which search the refresh belongs
     // to.
     Vector payload = new Vector();
     payload.addElement(query);
     payload.addElement(eventObject);
     
     EventHub eventHub = EventHub.getInstance();
     EventNotifier notifier = eventHub.getNotifier(17);
     notifier.dispatchEvent(142, payload);
  }
  @Override
  protected void onPageLoaded(Vector items, int start, int end)
  {
  }
  /**
   * Only removes the listener; results already held remain.
   */
  public void close()
  {
     EventHub eventHub = EventHub.getInstance();
     eventHub.getNotifier(16).removeListener(this);
  }  

 }
