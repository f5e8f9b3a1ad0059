/*
 * Fetches one page of an artist's songs from the server and passes the result to listeners as an
 * event. formRequest builds the query URL from the artist id, the list image size and the optional
 * page range. parseResponse turns the JSON reply into MediaItem objects and calls fireEvent, which
 * dispatches event 63 on notifier 11. Each parse ends in exactly one event: a four-element Vector
 * on success, or null on a non-zero status, a missing response array or any exception.
 */
package com.ixtania.vme.request;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.Core;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventNotifier;
import com.ixtania.vme.model.MediaItem;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArtistSongsRequest extends ServerRequest
{
   /**
    * -1 means unset. artistId must be positive for a URL to be formed, and the page range is sent
    * only when both indices differ from -1.
    */
   private long artistId = -1;
   private long startIndex = -1;
   private long endIndex = -1;

   public ArtistSongsRequest(long id, long startIdx, long endIdx)
   {
      DebugLog.log("ServerCommunication", "GetArtistSongs.GetArtistSongs() artist id = " + id + " : start = " + startIdx + " : end = " + endIdx);
      artistId = id;
      startIndex = startIdx;
      endIndex = endIdx;
   }

   @Override
   protected String formRequest()
   {
      String requestUrl = null;

      try
      {
         Core core = Core.getInstance();
         int imageSize = core.getListImageSize();

         // For an id of 0 or below no URL is built, and formRequest returns null.
         if (artistId > 0)
         {
            String urlParams = "?lang=" + ServerConfig.language + "&artist_id=" + artistId + "&size=" + imageSize;
            // The range is sent whole or not at all: with start 1 and end -1, neither start nor
            // end appears in the URL.
            if ((startIndex != -1) && (endIndex != -1))
               urlParams += "&start=" + startIndex + "&end=" + endIndex;
            requestUrl = ServerConfig.getServerUrl() + "get_artist_songs.php" + urlParams;
            DebugLog.log("ServerCommunication", "GetArtistSongs.formRequest() RequestUrl : " + requestUrl);
         }
      }
      catch (Exception e)
      {
         DebugLog.log("ServerCommunication", "GetArtistSongs.formRequest() Exception : " + e);
         if (AppConfig.debug)
            e.printStackTrace();
      }

      return requestUrl;
   }

   @Override
   public void fireEvent(Object obj)
   {
      EventNotifier notifier = EventHub.getInstance().getNotifier(11);
      DebugLog.log("ServerCommunication", "GetArtistSongs.fireEvent() EVENT_ARTISTSONGS_RECEIVED");
      notifier.dispatchEvent(63, obj);
   }

   @Override
   protected void parseResponse(String data)
   {
      DebugLog.log("ServerCommunication", "GetArtistSongs.parseResponse() Response JSON string : " + data);

      try
      {
         JSONObject docSchemaObj = new JSONObject(data);

         Vector list = new Vector();

         if (docSchemaObj.getInt("status") == 0)
         {
            if (docSchemaObj.optJSONArray("response") != null)
            {
               JSONArray songsArr = docSchemaObj.getJSONArray("response");

               for (int i = 0; i < songsArr.length(); i++)
               {
                  JSONObject artistObj = songsArr.getJSONObject(i);
                  // Each field is read with a strict getter, so one song missing any of them
                  // throws. The whole page is then reported as null rather than partially.
                  long cId = artistObj.getLong("content_id");
                  String cName = artistObj.getString("content_name").trim();
                  long aId = artistObj.getLong("album_id");
                  String aName = artistObj.getString("album_name").trim();
                  String artImgUrl = artistObj.getString("album_art");
                  String credit = artistObj.getString("credit").trim();
                  MediaItem song = new MediaItem(cId, cName, aId, aName, artImgUrl, credit);
                  list.addElement(song);
               }

               // The payload holds, in order, the start index, the last index, the song list and
               // the artist id, with indices and id as strings. The last index comes from the
               // number of songs returned, not from endIndex: start 21 with 7 songs gives "27",
               // and an empty array gives "20".
               Vector reqInfo = new Vector();
               reqInfo.addElement("" + startIndex);
               reqInfo.addElement("" + (startIndex + list.size() - 1));
               reqInfo.addElement(list);
               reqInfo.addElement("" + artistId);
               fireEvent(reqInfo);
            }
            else
            {
               fireEvent(null);
            }
         }
         else
         {
            fireEvent(null);
         }
      }
      catch (Exception e)
      {
         DebugLog.log("ServerCommunication", "GetArtistSongs.parseResponse() Exception : " + e);
         if (AppConfig.debug)
            e.printStackTrace();
         fireEvent(null);
      }
   }
}
