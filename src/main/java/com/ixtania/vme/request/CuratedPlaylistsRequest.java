/*
 * Fetches the curated playlists for entries 1 to 50 and keeps the last raw reply in a private
 * cache file. The shared instance's send refuses to start while fetching is set. formRequest
 * replays any cached reply through handleResponse before building the URL, and parseResponse
 * stores and parses only a reply that differs from the cache. handleResponse turns the JSON array
 * into Playlist objects and calls fireEvent, which clears fetching and dispatches event 44 on
 * notifier 3 with a three-element Vector or null.
 */
package com.ixtania.vme.request;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;

import com.app.io.IoUtils;
import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.AppConfig;
import com.ixtania.vme.Core;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventNotifier;
import com.ixtania.vme.model.Playlist;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class CuratedPlaylistsRequest extends ServerRequest
{
    private static CuratedPlaylistsRequest instance;
    private static String cacheFileName = "CURATEDPLAYLIST.data";

    /**
     * The constructor fixes these at 1 and 50, and nothing in this class changes them afterwards,
     * so the page range is always sent.
     */
    private long startIndex = -1;
    private long endIndex = -1;

    /**
     * Set by send and again after a cached replay. Cleared by fireEvent, by an unchanged network
     * reply, or when super.send returns 1.
     */
    private boolean fetching = false;

    public static CuratedPlaylistsRequest getInstance()
    {
        if (instance == null)
            instance = new CuratedPlaylistsRequest();
        return instance;
    }

    private CuratedPlaylistsRequest()
    {
        startIndex = 1;
        endIndex = 50;
        DebugLog.log("ServerCommunication", "GetCuratedPlaylists.GetCuratedPlaylists()");
    }

    /**
     * Overwrites the app-private cache file with the raw reply as a serialized String. Errors are
     * only logged.
     */
    public static void saveCache(String data)
    {
        try
        {
            FileOutputStream fileOut;
            fileOut = GlobalApplicationData.appContext.openFileOutput(cacheFileName, Context.MODE_PRIVATE);

            ObjectOutputStream objectOut;
            objectOut = new ObjectOutputStream(fileOut);
            objectOut.writeObject(data);
            objectOut.close();
            Log.i("GetCuratedPlaylist", "data saved successfully");
        }
        catch (Exception e)
        {
            Log.i("GetCuratedPlaylist", "saveHomeData() Exception:- " + e.toString());
        }
    }

    /**
     * Fires one event per call. The payload holds, in order, the start index, the last index and
     * the playlist list, with indices as strings. The last index is startIndex plus the count
     * minus one: 50 playlists give "1" and "50", and 12 give "1" and "12". Each playlist needs
     * playlist_id, playlist_name and playlist_art, or the exception path fires null.
     */
    private void handleResponse(String data)
    {
        Vector list = new Vector();
        try
        {
            JSONObject docSchemaObj = new JSONObject(data);

            if (docSchemaObj.getInt("status") == 0)
            {
                if (docSchemaObj.optJSONArray("response") != null)
                {
                    JSONArray playlistsArr = docSchemaObj.getJSONArray("response");
                    for (int i = 0; i < playlistsArr.length(); i++)
                    {
                        JSONObject obj = playlistsArr.getJSONObject(i);
                        long pId = obj.getLong("playlist_id");
                        String pName = obj.getString("playlist_name").trim();
                        String pArtImgUrl = obj.getString("playlist_art");
                        Playlist playlist = new Playlist(pId, pName, pArtImgUrl);
                        list.addElement(playlist);
                    }

                    Vector reqInfo = new Vector();
                    reqInfo.addElement("" + startIndex);
                    reqInfo.addElement("" + (startIndex + list.size() - 1));
                    reqInfo.addElement(list);
                    fireEvent(reqInfo);
                }
                else
                    fireEvent(null);
            }
            else
                fireEvent(null);
        }
        catch (Exception e)
        {
            DebugLog.log("ServerCommunication",
                    "GetCuratedPlaylists.parseResponse() Exception : " + e);
            if (AppConfig.debug)
                e.printStackTrace();
            fireEvent(null);
        }

    }

    /**
     * Returns null when the cache file is missing, unreadable or not a String. The stream is
     * closed on both the success and the failure path.
     */
    public static String loadCache()
    {
        String response = null;
        FileInputStream fileIn = null;
        try
        {
            fileIn = GlobalApplicationData.appContext.openFileInput(cacheFileName);

            ObjectInputStream objectIn;

            objectIn = new ObjectInputStream(fileIn);
            response = (String)objectIn.readObject();

            objectIn.close();

        }
        catch (Exception e)
        {
            IoUtils.closeQuietly(fileIn);
            Log.i("GetCuratedPlaylist", "getHomeData() Exception:- " + e.toString());
        }
        return response;
    }

    @Override
    protected String formRequest()
    {
        String result = loadCache();

        // deliver the cached copy first
        if (result != null && !result.equalsIgnoreCase(""))
        {
            // The cached copy fires an event with the same page indices as a fresh reply. The
            // fetch stays outstanding until the network reply.
            handleResponse(result);
            fetching = true;
        }

        String requestUrl = null;

        try
        {
			// The core list image size is only a fallback. When an application context exists, it
			// is replaced by 28 dp converted to pixels, for example 56.0 at a density of 2.0. The
			// value is a float, so it is sent with a decimal point, as in "&size=56.0".
			float imageSize = Core.getInstance().getListImageSize();

			Context ctx = GlobalApplicationData.getAppContext();
			if(ctx!=null){
				imageSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, ctx.getResources().getDisplayMetrics());
			}
			
            String urlParams = "?lang=" + ServerConfig.language
                    + "&size=" + imageSize;
            if ((startIndex != -1) && (endIndex != -1))
                urlParams += "&start=" + startIndex + "&end=" + endIndex;
            requestUrl = ServerConfig.getServerUrl() + "home_playlists.php" + urlParams;
            DebugLog.log("ServerCommunication", "GetCuratedPlaylists.formRequest() RequestUrl : " + requestUrl);
        }
        catch (Exception e)
        {
            DebugLog.log("ServerCommunication",
                    "GetCuratedPlaylists.formRequest() Exception : " + e);
            if (AppConfig.debug)
                e.printStackTrace();
        }

        return requestUrl;
    }

    @Override
    public void fireEvent(Object obj)
    {
        // Clearing here ends the guard for every event, including one fired from a cached replay.
        // That is why formRequest sets the flag again after the replay.
        fetching = false;

        EventNotifier notifier = EventHub.getInstance().getNotifier(3);
        DebugLog.log("ServerCommunication",
                "GetCuratedPlaylists.fireEvent() EVENT_PLAYLISTS_RECEIVED");
        notifier.dispatchEvent(44, obj);
    }

    @Override
    protected void parseResponse(String data)
    {
        clearRequestUrl();

        DebugLog.log("ServerCommunication",
                "GetCuratedPlaylists.parseResponse() Response JSON string : " + data);

        // skip a response that matches the cached copy
        String last_res = loadCache();
        if (last_res != null)
        {
            // An unchanged reply fires no event because the cached copy
            // was already delivered. A null reply is dropped only when a cache exists.
            if (data == null || data.equals(last_res))
            {
                fetching = false;
                return;
            }
            else
            {
                // A changed reply replaces the cache before it is parsed, so the next formRequest
                // replays it.
                saveCache(data);
            }
        }
        else
        {
            saveCache(data);
        }

        handleResponse(data);
    }

    @Override
    public int send()
    {
        // Returns 0 without sending while a fetch is outstanding. A super.send result of 1 clears
        // the flag at once so a later send can try again.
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
}
