/*
 * Loads the category tree from the server and keeps the last raw reply in a private cache file, so
 * listeners can get categories before the network answers. One shared instance is used. send
 * refuses to start while the fetching flag is set. formRequest first replays the cached reply
 * through handleResponse, and parseResponse compares the network reply with the cache, storing and
 * parsing it only when it differs. handleResponse builds nested Category objects through
 * parseCategories, appends a fixed "My Account" entry and calls fireEvent, which clears the flag
 * and dispatches event 71 on notifier 6.
 */
package com.ixtania.vme.request;

import android.content.Context;
import android.util.Log;

import com.app.io.IoUtils;
import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.AppConfig;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventNotifier;
import com.ixtania.vme.model.Category;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoriesRequest extends ServerRequest
{
   private static CategoriesRequest instance;

   /**
    * Guards against overlapping fetches. send sets it; fireEvent clears it, as do parseResponse on
    * an unchanged reply and send when super.send returns 1.
    */
   private boolean fetching = false;
   
   private static String cacheFileName = "CATEGORIES.data";

   /**
    * Creates the shared instance on the first call and returns the same object on later calls.
    */
   public static CategoriesRequest getInstance()
   {
      if (instance == null)
         instance = new CategoriesRequest();
      return instance;
   }

   private CategoriesRequest()
   {
      DebugLog.log("ServerCommunication", "GetCategories.GetCategories()");
      enableErrors();
   }
   /**
    * Writes the raw reply string as a serialized Java object to the app's private file storage,
    * replacing the earlier copy. Any failure is only logged.
    */
   public static void saveCache(String categories)
   {
      try
      {
         FileOutputStream fileOut;
         fileOut = GlobalApplicationData.appContext.openFileOutput(cacheFileName, Context.MODE_PRIVATE);

         ObjectOutputStream objectOut;
         objectOut = new ObjectOutputStream(fileOut);
         objectOut.writeObject(categories);
         objectOut.close();
         Log.i("GetCategories", "data saved successfully");
      }
      catch (Exception e)
      {
         Log.i("GetCategories", "saveHomeData() Exception:- " + e.toString());
      }
   }
    
    /**
     * Returns the cached string, or null when the file is absent, unreadable or holds something
     * other than a String. The stream is closed on both the success and the failure path.
     */
    public static String loadCache()
    {
       String categories = null;
       FileInputStream fileIn = null;
        try
        {
            fileIn = GlobalApplicationData.appContext.openFileInput(cacheFileName);

            ObjectInputStream objectIn;
            objectIn = new ObjectInputStream(fileIn);
            categories = (String) objectIn.readObject();

            objectIn.close();

        }
        catch (Exception e)
        {
            IoUtils.closeQuietly(fileIn);
            Log.i("GetCategories", "getHomeData() Exception:- " + e.toString());
        }
     return categories;
    }


   @Override
   public int send()
   {
      // Returns 0 without sending when a fetch is already running. Otherwise it returns the result
      // of super.send, and a result of 1 clears the flag at once.
      int status = 0; // unset

      // only one fetch at a time
      if (!fetching)
      {
         fetching = true;
         status = super.send();
         if (status == 1)
            fetching = false;
      }

      return status;
   }

   @Override
   protected String formRequest()
   {
      String result = loadCache();
      
      // deliver the cached copy first
      if(result!=null && !result.equalsIgnoreCase("")){
   	  handleResponse(result);
      }
      
      String requestUrl = null;

      try
      {
         requestUrl = ServerConfig.getServerUrl() + "get_categories.php" + "?lang=" + ServerConfig.language;

         DebugLog.log("ServerCommunication", "GetCategories.formRequest() RequestUrl : " + requestUrl);
      }
      catch (Exception e)
      {
         DebugLog.log("ServerCommunication", "GetCategories.formRequest() Exception : " + e);
         if (AppConfig.debug)
            e.printStackTrace();
      }

      return requestUrl;
   }

   @Override
   public void fireEvent(Object obj)
   {
      fetching = false;
      
      EventNotifier notifier = EventHub.getInstance().getNotifier(6);
      DebugLog.log("ServerCommunication", "GetCategories.fireEvent() EVENT_CATEGORIES_RECEIVED");
      notifier.dispatchEvent(71, obj);
   }


   
   /**
    * Fires exactly one event per call: the category list ending in "My Account" when status is 0,
    * null otherwise. A missing response or categories object makes the following lookups throw,
    * and the catch fires null.
    */
   private void handleResponse(String data){
       DebugLog.log("ServerCommunication", "GetCategories.parseResponse() Response JSON string : " + data);

       try
       {

           JSONObject docSchemaObj = new JSONObject(data);

           if (docSchemaObj.getInt("status") == 0)
           {
               JSONObject resp = docSchemaObj.optJSONObject("response");
               JSONObject cats = resp.optJSONObject("categories");
               if (cats.optJSONArray("category") != null)
               {
                   JSONArray categoriesArr = docSchemaObj.getJSONObject("response").getJSONObject("categories").getJSONArray("category");
                   Vector catlist = new Vector();
                   catlist = parseCategories(categoriesArr);
                   // "My Account" is added only to the top-level list, with id 0, not subscribed
                   // and view 0.
                   catlist.addElement(new Category(0, "My Account", false, 0));
                   DebugLog.log("ServerCommunication", "GetCategories.parseResponse() category 'My Account' added");
                   fireEvent(catlist);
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
           DebugLog.log("ServerCommunication", "GetCategories.parseResponse() Exception : " + e);
           if (AppConfig.debug)
               e.printStackTrace();
           fireEvent(null);
       }
   
   }
   @Override
   protected void parseResponse(String data)
   {
       clearRequestUrl();
    
       // skip a response that matches the cached copy
       String last_res = loadCache();
       // An unchanged reply fires no event, since the cached copy was
       // already delivered from formRequest. A null reply is dropped only when a cache exists.
       if(last_res!=null)
       {
           if(data==null||data.equals(last_res))
           {
               fetching = false;
               return;
           }
           else
           {
               // A changed reply replaces the cache before it is parsed, so the next formRequest
               // replays this reply.
               saveCache(data);
           }
       }
       else
       {
           saveCache(data);
       }

       handleResponse(data);
   }

   /**
    * Builds one Category for each element of arr, recursing into any nested "category" array to
    * make subcategories at any depth. Each element needs an "attr" object with an int id, a string
    * name and an int isdefault. Otherwise the JSONException propagates to handleResponse, which
    * fires null.
    */
   private Vector parseCategories(JSONArray arr) throws JSONException
   {
      Vector categories = new Vector();

      for (int i = 0; i < arr.length(); i++)
      {
         JSONObject objJSON = arr.getJSONObject(i);
         
         JSONObject attrJSON = objJSON.getJSONObject("attr");

         int catId = attrJSON.getInt("id");
         String catName = attrJSON.getString("name");
         boolean isUserSubscribed;
         // Any non-zero isdefault, such as 2, counts as subscribed.
         if (attrJSON.getInt("isdefault") == 0)
            isUserSubscribed = false;
         else
            isUserSubscribed = true;
         
         // optInt yields 0 when "view" is absent or not numeric.
         int view = attrJSON.optInt("view"); 
         DebugLog.log("ServerCommunication", "GetCategories.parseResponse() category id = " + catId + " : name = " + catName + " : isDefault = " + isUserSubscribed + " : view = "+view);

         Category category = new Category(catId, catName, isUserSubscribed,view);

         if (objJSON.optJSONArray("category") != null)
         {
            JSONArray catArr = objJSON.getJSONArray("category");
            category.setSubCategories(parseCategories(catArr));
         }

         // append to the category list
         categories.addElement(category);
      }
      
      return categories;
   }
}
