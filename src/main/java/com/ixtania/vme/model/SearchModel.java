/*
 * Front for one search query. The constructor listens on notifier 16 and sends a
 * SearchCountRequest. The event 133 reply sets the per-type totals and creates the four paged
 * result lists (songs, albums, videos, artists) for the same query, then forwards the reply as
 * event 143 on notifier 17. Until that reply arrives, the count and item getters return 0, null or
 * false, and the totals stay at -1. close() stops listening and closes whichever lists were
 * created.
 */
package com.ixtania.vme.model;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.data.event.EventNotifier;
import com.ixtania.vme.request.SearchCountRequest;

import java.io.Serializable;
import java.util.Vector;

public class SearchModel implements EventListener, Serializable
{
   /**
    * All four lists stay null until the count reply arrives.
    */
   private SongSearchModel songs      = null;
   private SearchAlbumList albums     = null;
   private VideoSearchModel videos     = null;
   private SearchArtistList artists    = null;

   private String           query;

   /**
    * -1 means the count reply has not been received.
    */
   private long             songTotal    = -1;
   private long             albumTotal   = -1;
   private long             videoTotal   = -1;
   private long             artistTotal  = -1;


   public SearchModel(String query)
   {
      DebugLog.log("DataModel", "VMESearch.VMESearch()");

      this.query = query;

      // Registered before the request is sent so the count reply cannot arrive unheard.
      EventHub eventHub = EventHub.getInstance();
      EventNotifier notifier = eventHub.getNotifier(16);
      notifier.addListener(this, 1000);

      (new SearchCountRequest(query)).send();
   }

   public int getAlbumCount()
   {
      return this.albums!=null?this.albums.getSize():0;
   }

   @Override
   public int onEvent(int eventType, Object eventObject)
   {
      // Each path returns 2.
      int retval = 2;
      switch (eventType)
      {
         case 133:
            // Reply layout: elements 1 to 4 are decimal Strings giving the song, album, video and
            // artist totals; element 0 is not read here. A non-numeric total throws out of onEvent
            // before the lists are built and before event 143 is sent.
            if (eventObject != null)
            {
               Vector response = (Vector) eventObject;

               songTotal   = Long.parseLong((String) response.elementAt(1));
               albumTotal  = Long.parseLong((String) response.elementAt(2));
               videoTotal  = Long.parseLong((String) response.elementAt(3));
               artistTotal = Long.parseLong((String) response.elementAt(4));

               songs      = new SongSearchModel(query);
               albums     = new SearchAlbumList(query);
               videos     = new VideoSearchModel(query);
               artists    = new SearchArtistList(query);
            }

            // Dispatched even for a null reply, in which case the lists stay null and the totals
            // stay -1.
            EventHub eventHub = EventHub.getInstance();
            EventNotifier notifier = eventHub.getNotifier(17);
            notifier.dispatchEvent(143, eventObject);
                     
            break;
      }
      return retval;
   }

   public Album getAlbum(int position)
   {
      // The position is passed unchanged to the list's getItem.
      return this.albums!=null?(Album)this.albums.getItem(position):null;
   }

   public int getSongCount()
   {
      return this.songs!=null?(this.songs).getSize():0;
   }

   public MediaItem getSong(int position)
   {
      return this.songs!=null?(MediaItem) (this.songs).getItem(position):null;
   }      

   public int getVideoCount()
   {
      return this.videos!=null?(this.videos).getSize():0;
   }

   public Video getVideo(int position)
   {
      return this.videos!=null?(Video) (this.videos).getItem(position):null;
   }

   public int getArtistCount()
   {
      return this.artists!=null?(this.artists).getSize():0;
   }

   public MediaEntry getArtist(int position)
   {
      return this.artists!=null?(MediaEntry) (this.artists).getItem(position):null;
   }

   /* Start of the song range currently held */
   public long getSongsStart() {
     return this.songs!=null?this.songs.getCurrentStart():0;
   }

   /* Navigates the song results to the given position */
   public boolean hasSongAt(int position) {
     return this.songs!=null?this.songs.navigate(position):false;
   }         

   /* End of the song range currently held */
   public long getSongsEnd() {
     return this.songs!=null?this.songs.getCurrentEnd():0;
   }

   /* Navigates the album results to the given position */
   public boolean hasAlbumAt(int position) {
     return this.albums!=null?this.albums.navigate(position):false;
   }            

   /* Start of the album range currently held */
   public long getAlbumsStart() {
     return this.albums!=null?this.albums.getCurrentStart():0;
   }

   /* Navigates the video results to the given position */
   public boolean hasVideoAt(int position) {
     return this.videos!=null?this.videos.navigate(position):false;
   }            

   /* Start of the video range currently held */
   public long getVideosStart() {
     return this.videos!=null?this.videos.getCurrentStart():0;
   }

   /* Navigates the artist results to the given position */
   public boolean hasArtistAt(int position) {
     return this.artists!=null?this.artists.navigate(position):false;
   }            

   /*
    return the number of songs returned by server
   */
   public long getSongTotal()
   {
      return songTotal;
   }

   /*
    return the number of albums returned by server
   */
   public long getAlbumTotal()
   {
      return albumTotal;
   }

   /*
    return the number of videos returned by server
   */
   public long getVideoTotal()
   {
      return videoTotal;
   }

   /*
    return the number of artists returned by server
   */
   public long getArtistTotal()
   {
      return artistTotal;
   }


   /**
    * Its own listener is removed first, so a late count reply cannot create new lists after
    * closing. Lists that were never created are skipped.
    */
   public void close()
   {
      EventHub eventHub = EventHub.getInstance();
      eventHub.getNotifier(16).removeListener(this);

      if (albums != null) {
         albums.close();
      }
      if (songs != null) {
         songs.close();
      }
      if (videos != null) {
         videos.close();
      }
      if (artists != null) {
         artists.close();
      }
   }


   /**
    * All four resets share one try block. Before the count reply the lists are null, so the first
    * call throws and nothing is reset; if any reset throws, the ones after it are skipped. The
    * exception is only logged.
    */
   public void reset()
   {
        try
        {
           albums.reset();
           songs.reset();
           videos.reset();
           artists.reset();  
       }
       catch (Exception me)
       {
       			DebugLog.log("DataModel", "VMESearch.reset() Exception : " + me.toString());
			   	if (AppConfig.debug)
			   	{
			   		me.printStackTrace();
			   	}
			   }
       
    }      
}
