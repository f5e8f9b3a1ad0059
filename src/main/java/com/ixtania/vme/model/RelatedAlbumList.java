/*
 * Paged list of albums related to one source album, using the inherited MediaList paging. Ranges
 * are requested with GetRelatedAlbumsRequest, replies arrive on notifier 5, and refreshes go out
 * as event 22 on notifier 9. Replies for any album arrive on the same notifier, so onEvent passes
 * on only a reply whose element 3 has the source album's id; a null reply is passed on as it is.
 */
package com.ixtania.vme.model;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.data.event.EventNotifier;
import com.ixtania.vme.request.GetRelatedAlbumsRequest;

import java.util.Vector;

public class RelatedAlbumList extends MediaList implements EventListener
{
  /**
   * Source album whose related albums are listed; used to send requests and to filter replies.
   */
  private Album album;

  public RelatedAlbumList(Album album)
  {
     super();

     this.album = album;
     // init receives 20, 200 and true.
     init(20, 200, true);
  }  
  @Override
  public int onEvent(int eventType, Object eventObject)
  {
      switch (eventType)
      {
         case 54: // EVENT_RELATEDALBUMS_RECEIVED
            try
            {
                    DebugLog.log("DataModel", "VMERelatedAlbums.eventNotify() EVENT_RELATEDALBUMS_RECEIVED");

                    if (eventObject != null)
                    {
                            Vector response = (Vector)eventObject;
                            Album album = (Album)response.elementAt(3);
                            // Matching is by album id rather than by reference, so a different
                            // Album object for the same album is accepted. A short reply or a
                            // non-Album element 3 throws, and the exception is logged.
                            if (album.getAlbumId() == this.album.getAlbumId()) {
                                    onDataReceived(eventObject);
                            } else {
                                    DebugLog.log("DataModel", "VMERelatedAlbums.eventNotify() EVENT_RELATEDALBUMS_RECEIVED"+" | NOT for current album");
                            }
                    }
                    else
                    {
                            onDataReceived(eventObject);
                    }
            }
            catch (Exception e)
            {
               DebugLog.log("DataModel", "VMERelatedAlbums.eventNotify() Exception : " + e);
               if (AppConfig.debug)
               {
                  e.printStackTrace();
               }
            }
            break;
      }
      return 2;
  }

  public Album getAlbum(int index)
  {
      return (Album) getItem(index);
  }

  @Override
  public void registerListener()
  {
     EventHub eventHub = EventHub.getInstance();
     EventNotifier notifier = eventHub.getNotifier(5); // EVENT_NOTIFIER_ALBUMS
     notifier.addListener(this, 1000);
     DebugLog.log("DataModel", "VMERelatedAlbums.registerListener() EVENT_NOTIFIER_ALBUMS registered");
  }
  @Override
  protected void requestRange(int start, int end)
  {
     (new GetRelatedAlbumsRequest(album, start, end, false)).send();
  }
  @Override
  protected void fireEvent(Object eventObject)
  {
     EventHub eventHub = EventHub.getInstance();
     EventNotifier notifier = eventHub.getNotifier(9);
     notifier.dispatchEvent(22, eventObject);
  }
  @Override
  protected void onPageLoaded(Vector items, int start, int end)
  {
  }
  public void close()
  {
     EventHub eventHub = EventHub.getInstance();
     eventHub.getNotifier(5).removeListener(this);
     DebugLog.log("DataModel", "VMERelatedAlbums.close() EVENT_NOTIFIER_ALBUMS unregistered");
  }
  /**
   * Returns whatever the inherited navigate reports for this index.
   */
  public boolean hasItem(int index){
  	return navigate(index);
  }
  
 }
