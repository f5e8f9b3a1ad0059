/*
 * Fetches a page of artists under one letter, limited to the categories currently selected in the
 * app data. formRequest stores the current category string in categoryId and builds the query from
 * it. parseResponse checks that the same categories are still current, then turns the JSON reply
 * into MediaEntry objects and passes them to fireEvent, which dispatches event 61 on notifier 11.
 * formRequest must run before parseResponse, because the staleness check compares against the
 * value formRequest stored.
 */
package com.ixtania.vme.request;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.Core;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventNotifier;
import com.ixtania.vme.model.MediaEntry;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArtistsRequest extends ServerRequest
{
   private long startIndex = -1;
   private long endIndex = -1;
   /**
    * Set by formRequest from the app data. It stays null when no categories are current, and then
    * no URL is built.
    */
   private String categoryId = null;
   private char alphabet;

   public ArtistsRequest(char alpha, long startIdx, long endIdx)
   {
      if (AppConfig.debug)
         DebugLog.log("ServerCommunication", "GetArtists.GetArtists() alphabet = " + alpha + " : start = " + startIdx + " : end = " + endIdx);
      alphabet = alpha;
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
         
         // Kept in the field so parseResponse can tell whether the category selection changed
         // while the request was outstanding.
         categoryId = core.getAppData().getCurrentCategoriesAsString();

         if (categoryId != null)
         {
            String urlParams = "?lang=" + ServerConfig.language + "&category_id=" + categoryId + "&alpha=" + alphabet + "&size=" + imageSize;
            if ((startIndex != -1) && (endIndex != -1))
               urlParams += "&start=" + startIndex + "&end=" + endIndex;
            requestUrl = ServerConfig.getServerUrl() + "get_artists.php" + urlParams;
            DebugLog.log("ServerCommunication", "GetArtists.formRequest() RequestUrl : " + requestUrl);
         }
      }
      catch (Exception e)
      {
         DebugLog.log("ServerCommunication", "GetArtists.formRequest() Exception : " + e);
         if (AppConfig.debug)
            e.printStackTrace();
      }

      return requestUrl;
   }

   @Override
   public void fireEvent(Object obj)
   {
      EventNotifier notifier = EventHub.getInstance().getNotifier(11);
      DebugLog.log("ServerCommunication", "GetArtistssts.fireEvent() EVENT_ARTISTLIST_RECEIVED");
      notifier.dispatchEvent(61, obj);
   }

   @Override
   protected void parseResponse(String data)
   {
      DebugLog.log("ServerCommunication", "GetArtists.parseResponse() Response JSON string : " + data);

      try
      {
         // ignore responses for a category that is no longer the current one
         if ((categoryId == null) || categoryId.equals(Core.getInstance().getAppData().getCurrentCategoriesAsString()))
         {
            JSONObject docSchemaObj = new JSONObject(data);
            if (docSchemaObj.getInt("status") == 0)
            {
               if (docSchemaObj.optJSONArray("response") != null)
               {
                  JSONArray artistArr = docSchemaObj.getJSONArray("response");
                  Vector list = new Vector();

                  for (int i = 0; i < artistArr.length(); i++)
                  {
                     JSONObject artistObj = artistArr.getJSONObject(i);
                     long id = artistObj.getLong("artist_id");
                     String name = artistObj.getString("artist_name").trim();
                     // Each artist needs artist_id, artist_name and artist_img. A missing one
                     // throws, and the catch reports the whole page as null.
                     String artImgUrl = artistObj.getString("artist_img");
                     MediaEntry item = new MediaEntry(id, name, artImgUrl);
                     list.addElement(item);
                  }

                  // The payload holds, in order, the start index, the last index, the artist list
                  // and the letter. The last index counts the artists returned: start 1 with 30
                  // artists gives "30". The letter is boxed as a Character in the fourth slot.
                  Vector reqInfo = new Vector();
                  reqInfo.addElement("" + startIndex);
                  reqInfo.addElement("" + (startIndex + list.size() - 1));
                  reqInfo.addElement(list);
                  reqInfo.addElement(new Character(alphabet));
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
      }
      catch (Exception e)
      {
         // Any exception, including one thrown by the category check itself, fires a null event.
         DebugLog.log("ServerCommunication", "GetArtistssts.parseResponse() Exception : " + e);
         if (AppConfig.debug)
            e.printStackTrace();
         fireEvent(null);
      }
   }
}
