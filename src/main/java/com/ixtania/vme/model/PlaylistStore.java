/*
 * Paged list of playlists that relies on the inherited MediaList for paging. It overrides the
 * hooks that send GetPlaylistsRequest for a range, listen on notifier 3 and publish refreshes as
 * event 31 on notifier 8. Event 41 replies go to the inherited onDataReceived. Playlist objects
 * also listen on notifier 3, but they handle only event 43.
 */
package com.ixtania.vme.model;

import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.data.event.EventNotifier;
import com.ixtania.vme.request.GetPlaylistsRequest;

import java.util.Vector;

public class PlaylistStore extends MediaList implements EventListener
{
  public PlaylistStore(int defaultWindowSize)
  {
     super();
     int windowSize = defaultWindowSize;
     // The caller's window size goes to init together with 200 and false.
     this.init(windowSize, 200, false);
  }
   
  @Override
  public int onEvent(int eventType, Object eventObject)
  {
     switch (eventType)
     {
        case 41:
            // The stack trace prints even when AppConfig.debug is off.
            try {
                onDataReceived(eventObject);
            }
            catch(Exception e) {
                    DebugLog.log("DataModel", "VMEPlaylists.eventNotify() Exception");
                    e.printStackTrace();
            }                           
           break;
     }
     return 2;
  }

  public Playlist getPlaylist(int index)
  {
     return (Playlist) getItem(index);
  }


  @Override
  public void registerListener()
  {
     EventHub eventHub = EventHub.getInstance();
     EventNotifier notifier = eventHub.getNotifier(3); // EVENT_NOTIFIER_PLAYLISTS
     notifier.addListener(this, 1000);
     DebugLog.log("DataModel", "VMEPlaylists.registerListener() EVENT_NOTIFIER_PLAYLISTS registered");
  }

  @Override
  protected void requestRange(int start, int end)
  {
     (new GetPlaylistsRequest(start, end)).send();
  }

  @Override
  protected void fireEvent(Object eventObject) {
     EventHub eventHub = EventHub.getInstance();
     EventNotifier notifier = eventHub.getNotifier(8);
     notifier.dispatchEvent(31, eventObject);
  }

  /**
   * Nothing extra is done per page.
   */
  @Override
  protected void onPageLoaded(Vector items, int start, int end) {
  }

  /**
   * Only removes the listener; the items already held are kept.
   */
  public void close()
  {
     EventHub eventHub = EventHub.getInstance();
     eventHub.getNotifier(3).removeListener(this);
     DebugLog.log("DataModel", "VMEPlaylists.close() EVENT_NOTIFIER_PLAYLISTS unregistered");
  }

 }
