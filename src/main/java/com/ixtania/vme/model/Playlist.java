/*
 * Holds one playlist's metadata and its song list, which is loaded on demand from the server in
 * pages of 200. getPlaylistSongs queues the caller's menu action id and then takes one of three
 * paths: it fires the refresh at once when songs are held, waits when a request is already in
 * flight, or starts paging. Each matching reply on notifier 3 is gathered into pendingSongs until
 * a short or empty page arrives. The gathered list then becomes songs, and
 * EVENT_REFRESH_PLAYLIST_SONGLIST fires on notifier 8 once per queued action. The listener is
 * registered only while a page request is outstanding.
 */
package com.ixtania.vme.model;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.data.event.EventNotifier;
import com.ixtania.vme.request.GetPlaylistDetail;
import com.ixtania.vme.request.GetPlaylistSongs;

import java.util.Vector;

public class Playlist implements EventListener
{
   private long id;
   private String name;
   private String imageUrl;
   /**
    * Complete song list; null until loading finishes.
    */
   private Vector songs;
   /**
    * Pages gathered while a load is in progress; moved into songs and cleared when loading
    * completes.
    */
   private Vector pendingSongs;
   /**
    * Menu action ids, stored as Strings, queued by getPlaylistSongs until the next refresh is
    * fired.
    */
   private Vector pendingMenuActions;
   /**
    * Inclusive, 1-based range of the next song request. The three-argument constructor sets
    * 1..200; the two-argument one leaves both at -1.
    */
   private long startIndex = -1;
   private long endIndex = -1;

   private String subtitle;
   private int songCount;
   private long lastUpdate;
   /**
    * True from the first page request until the songs are loaded or the load fails; it keeps a
    * second caller from starting a parallel load.
    */
   private boolean requested = false;
   private boolean loaded = false;

   public Playlist(long id, String name)
   {
      DebugLog.log("DataModel", "VMEPlaylist.VMEPlaylist(1 params)  : playlist id = " + id);
      this.id = id;
      this.name = name;
   }

   public Playlist(long id, String name, String imageUrl)
   {
      DebugLog.log("DataModel", "VMEPlaylist.VMEPlaylist(3 params)  : playlist id = " + id);
      this.id = id;
      this.name = name;
      this.imageUrl = imageUrl;

      this.startIndex = 1;
      this.endIndex = 200;
      this.songs = null;
   }

   /**
    * The caller guarantees pendingSongs is non-null here, since this runs only when pendingSongs
    * already holds songs.
    */
   private void appendSongs(Vector additionalSongs)
   {
      if (additionalSongs != null)
      {
         for (int i = 0; i < additionalSongs.size(); i++)
         {
            pendingSongs.addElement(additionalSongs.elementAt(i));
         }
      }
   }

   /**
    * One Vector is reused for every dispatch: [this, action]. Index 1 is removed after each
    * dispatch so the next action takes its place. For example, queued "3" and "7" dispatch
    * [playlist, "3"] and then [playlist, "7"]. With no data or an empty queue, a single null event
    * is dispatched instead.
    */
   private void fireSongListEvent(boolean hasData) {
      EventHub hub = EventHub.getInstance();
      EventNotifier notifier = hub.getNotifier(8);
      Vector vec = new Vector();
      if (hasData && pendingMenuActions != null && pendingMenuActions.size() > 0) {
         vec.addElement(this);
         for (int i = 0; i < pendingMenuActions.size(); i++) {
            String menuAction = (String)pendingMenuActions.elementAt(i);
            vec.addElement(menuAction);
            DebugLog.log("DataModel", "VMEPlaylist.fireEvent() firing EVENT_REFRESH_PLAYLIST_SONGLIST : plalist id = " + this.id + " : menu action = " + menuAction);
            notifier.dispatchEvent(32, vec); // EVENT_REFRESH_PLAYLIST_SONGLIST
            vec.removeElementAt(1);
         }
      } else {
         DebugLog.log("DataModel", "VMEPlaylist.fireEvent() firing EVENT_REFRESH_PLAYLIST_SONGLIST with eventObject == null : plalist id = " + this.id);
         notifier.dispatchEvent(32, null);
      }
      // The queue is cleared on both paths, so the next getPlaylistSongs starts a fresh one.
      pendingMenuActions = null;
   }


   private void registerListener()
   {
      DebugLog.log("DataModel", "VMEPlaylist.registerListener() playlist id:" + id);
      EventHub eventHub = EventHub.getInstance();
      eventHub.getNotifier(3).addListener(this, 1000);
   }

   private void unregisterListener()
   {
      DebugLog.log("DataModel", "VMEPlaylist.unregisterListener() playlist id:" + id);
      EventHub eventHub = EventHub.getInstance();
      eventHub.getNotifier(3).removeListener(this);
   }

   /**
    * Registers before sending so the reply is not dispatched before this playlist is listening.
    */
   private void requestSongs()
   {
      DebugLog.log("DataModel", "VMEPlaylist.getSongsFromServer() fetching songs from server" + " : playlist id = " + id + " : start = " + startIndex + " : end = " + endIndex);

      registerListener();
      (new GetPlaylistSongs(id, startIndex, endIndex)).send();
   }

   /**
    * songs is set and requested is cleared before the event fires, so listeners calling getSongs()
    * see the full list.
    */
   private void onSongsLoaded()
   {
      this.songs = pendingSongs;
      requested = false;
      fireSongListEvent(true);
      pendingSongs = null;
   }


   public int getSongCount()
   {
      return songCount;
   }

   /**
    * Reply layout: [0] playlist id, [1] Vector of songs, [2] start, [3] end. Replies for other
    * playlists are ignored, and the listener stays registered for them. A null reply ends loading
    * with whatever pendingSongs holds.
    */
   @Override
   public int onEvent(int eventType, Object eventObject)
   {
      switch (eventType)
      {
         case 43: // EVENT_PLAYLISTSONGS_RECEIVED
            try
            {
               if (eventObject != null)
               {
                  Vector vec = (Vector) eventObject;

                  long pid = Long.parseLong(vec.elementAt(0).toString());
                  if (pid == this.id)
                  {
                     DebugLog.log("DataModel", "VMEPlaylist.eventNotify() EVENT_PLAYLISTSONGS_RECEIVED : eventObject != null");
                     // Unregistered on every matching reply; requestSongs registers again if
                     // another page is needed.
                     unregisterListener();
                     Vector songsReveived = (Vector) vec.elementAt(1);

                     // The first page is adopted as pendingSongs directly, and later pages are
                     // appended to it.
                     if (pendingSongs == null || pendingSongs.size() == 0)
                     {
                        pendingSongs = songsReveived;
                     }
                     else
                     {
                        appendSongs(songsReveived);
                     }

                     long newStart = Long.parseLong(vec.elementAt(2).toString());
                     long newEnd = Long.parseLong(vec.elementAt(3).toString());
                     DebugLog.log("DataModel", "VMEPlaylist.eventNotify() : plalist id = " + id +
                                  " : newStart = " + newStart + " : newEnd = " + newEnd);

                     // Same end-of-list rule as the range: a newEnd of 200 leads to a request for
                     // 201..400, while a newEnd of 173 gives 173 % 200 != 0, so loading ends.
                     if (songsReveived == null || songsReveived.size() == 0 ||  newEnd % 200 != 0) {
                        DebugLog.log("DataModel", "VMEPlaylist.eventNotify() all songs received : plalist id = " + id);
                        this.onSongsLoaded();
                     } else {
                        DebugLog.log("DataModel", "VMEPlaylist.eventNotify() requesting next batch of songs : plalist id = " + id);
                        this.startIndex = newEnd + 1; //counting starts from 1
                        this.endIndex = newEnd + 200;
                        requestSongs();
                     }
                  }
                  else
                  {
                     DebugLog.log("DataModel", "VMEPlaylist.eventNotify() EVENT_PLAYLISTSONGS_RECEIVED : eventObject!=null playlistId="+pid+"this.id="+this.id);
                  }
               }
               else
               {
                  DebugLog.log("DataModel", "VMEPlaylist.eventNotify() EVENT_PLAYLISTSONGS_RECEIVED : eventObject == null");
                  onSongsLoaded();
               }
            }
            catch (Exception ex) //eventObject will be a Vector (pId,songs,start,end)
            {
               // On failure, partial pages are dropped and listening stops. A null refresh event
               // tells waiting callers there is no data and clears the queued actions; the next
               // getPlaylistSongs starts a fresh load.
               DebugLog.log("DataModel", "VMEPlaylist.eventNotify() Exception : " + ex);
               if (AppConfig.debug) ex.printStackTrace();

               unregisterListener();
               requested = false;
               pendingSongs = null;
               this.fireSongListEvent(false);
            }

            break;
      }
      return 2;
   }

   public void setSongCount(int count) {
      songCount = count;
   }

   public void setLastUpdate(long ts) {
      lastUpdate = ts;
   }

   public void setName(String name) {
      this.name = name;
   }

   public void setSongs(Vector songs) {
      this.songs = songs;
   }

   public void setLoaded(boolean loaded) {
      this.loaded = loaded;
   }

   //async
   public Vector getPlaylistSongs(int menuActionId)
   {
      // Always returns null; the songs reach the caller through event 32. For example, two calls
      // before the first reply queue both action ids and send only one request, and both actions
      // are dispatched once loading completes.
      DebugLog.log("DataModel", "VMEPlaylist.getPlaylistSongs() playlist id = " + id + " : menu action = " + menuActionId);

      if (pendingMenuActions == null) {
         pendingMenuActions = new Vector();
      }
      pendingMenuActions.addElement("" + menuActionId);

      if (songs != null)
      {
         //songs already present, so notify the listeners
         DebugLog.log("DataModel", "VMEPlaylist.getPlaylistSongs() songs already present : playlist id = " + id);
         fireSongListEvent(true);
      } else if (requested) {
         DebugLog.log("DataModel", "VMEPlaylist.getPlaylistSongs() songs already requested to server : playlist id = " + id);
      } else {
         requested = true;
         requestSongs();
      }

      return null;
   }

   /**
    * Sends a detail request carrying this playlist object.
    */
   public void loadDetails() {
      (new GetPlaylistDetail(this)).send();
   }

   public void setSubtitle(String subtitle) {
      this.subtitle = subtitle;
   }

   public long getId()
   {
      return id;
   }
   public String getName()
   {
      return name;
   }
   public String getImageUrl()
   {
      return imageUrl;
   }
   public String getSubtitle()
   {
      return subtitle;
   }
   public Vector getSongs()
   {
      return songs;
   }       

   public boolean isLoaded() {
      return loaded;
   }       

}
