/*
 * Fetches promotional banner entries sized to the screen width and caches the raw reply in a
 * private file. It publishes the parsed BannerItem list both to Core's service list and as an
 * event on notifier 34. Every getInstance call rewrites the shared static altEvent flag, which
 * decides whether formRequest replays the cache and whether fireEvent sends event 404 or 401. The
 * flag must therefore be set through getInstance before send. A network reply identical to the
 * cache fires nothing; a different one is saved and then parsed.
 */
package com.ixtania.vme.request;

import android.content.Context;
import android.util.Log;

import com.app.io.IoUtils;
import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.AppConfig;
import com.ixtania.vme.Core;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventNotifier;
import com.ixtania.vme.model.BannerItem;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicBannerRequest extends ServerRequest

{
    private static DynamicBannerRequest instance;
    /**
     * Static and overwritten on every getInstance call, so the most recent caller's flag applies
     * to whichever request is sent next.
     */
    private static boolean altEvent = false;
    /**
     * Set by send and again after a cached replay. Cleared by fireEvent, by an unchanged reply, by
     * a parse failure, or when super.send returns 1.
     */
    private boolean fetching = false;
    private static String cacheFileName = "DYNAMICBANNER.data";

    public static DynamicBannerRequest getInstance(boolean flag)
    {
        if (instance == null)
            instance = new DynamicBannerRequest();

        altEvent = flag;

        return instance;

    }

    private DynamicBannerRequest()
    {

    }

    @Override
    protected String formRequest()
    {
        // In the alternate mode there is no cached replay, so listeners get only the network
        // result.
        if (!altEvent)
        {
            // Don't read from cache for the alternate event.
            String result = loadCache();

            if (result != null && !result.equalsIgnoreCase(""))
            {
                handleResponse(result);
                // fireEvent cleared the flag during the replay. Setting it again keeps the network
                // fetch guarded until its reply arrives.
                fetching = true;
            }
        }
        String requestUrl = null;
        try
        {
            // The screen width in pixels is sent as the requested banner size. No language
            // parameter is sent.
            int size = (Core.getInstance()).getScreenWidth();
            requestUrl = ServerConfig.getServerUrl() + "get_dynamic_banners.php"
                    + "?size=" + size;

            DebugLog.log("ServerCommunication",
                    "GetDynamicBannerImageUrl.formRequest() RequestUrl : "
                            + requestUrl);

        }
        catch (Exception e)
        {
            DebugLog.log("ServerCommunication",
                    "GetDynamicBannerImageUrl.formRequest() Exception : " + e);
            if (AppConfig.debug)
            {
                e.printStackTrace();
            }
        }

        return requestUrl;
    }

    @Override
    public void fireEvent(Object obj)
    {
        fetching = false;
        EventNotifier notifier = EventHub.getInstance().getNotifier(34);
        if (altEvent)
        {
            DebugLog.log("ServerCommunication",
                    "GetDynamicBannerImageUrl.fireEvent() EVENT_DYNAMIC_BANNER_IMAGE_URL");
            notifier.dispatchEvent(404, obj);
        }
        else
        {
            DebugLog.log("ServerCommunication",
                    "GetDynamicBannerImageUrl.fireEvent() EVENT_DYNAMIC_BANNER_IMAGE_URL");
            notifier.dispatchEvent(401, obj);
        }

    }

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
            Log.i("GetDynamicBannerImageUrl", "data saved successfully");
        }
        catch (Exception e)
        {
            Log.i("GetDynamicBannerImageUrl",
                    "saveDynamicbannerData() Exception:- " + e.toString());
        }

    }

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
            Log.i("GetDynamicBannerImageUrl",
                    "getHomeData() Exception:- " + e.toString());
        }
        return response;
    }

    /**
     * Each element needs an int content_id. img, content_type and CG_URL default to "" when
     * absent. Only entries whose type is "Playlist", compared ignoring case, read playlist_id,
     * which must then be present; all other types get an empty id.
     */
    private void handleResponse(String data)
    {
        DebugLog.log("ServerCommunication",
                "GetDynamicBannerImageUrl.parseResponse() Response JSON string : "
                        + data);

        ArrayList<BannerItem> items = null;
        BannerItem bannerItem = null;
        items = new ArrayList<BannerItem>();

        try
        {
            JSONArray jsonArray = new JSONObject(data)
                    .optJSONArray("response");

            // A reply without a response array leaves jsonArray null. The length call then throws
            // NullPointerException, which the catch below handles.
            for (int t = 0; t < jsonArray.length(); t++)
            {
                JSONObject jsonObject = jsonArray.getJSONObject(t);

                String url = jsonObject.optString("img", "");
                String type = jsonObject.optString("content_type", "");
                String cgURL = jsonObject.optString("CG_URL", "");

                int serialNo = jsonObject.getInt("content_id");

                if (type.equalsIgnoreCase("Playlist"))
                {

                    String playlistId = jsonObject.getString("playlist_id");

                    bannerItem = new BannerItem(serialNo, playlistId, type,
                            url, cgURL);

                }
                else
                {

                    bannerItem = new BannerItem(serialNo, "", type, url, cgURL);
                }

                items.add(bannerItem);
            }

            Vector reqInfo = new Vector();

            reqInfo.addElement(items);
            // The list is handed to Core before the event fires, so Core already holds the new
            // list when listeners are notified.
            Core.getCurrentInstance().setServiceList(items);
            fireEvent(reqInfo);
        }
        catch (JSONException | NullPointerException e)
        {
            // A parse failure fires no event. The flag is cleared and the cache file deleted, so
            // the next formRequest has nothing to replay, and the next parseResponse saves
            // whatever arrives.
            fetching = false;
            GlobalApplicationData.appContext.deleteFile(cacheFileName);
            e.printStackTrace();
        }

    }

    @Override
    protected void parseResponse(String data)
    {
        clearRequestUrl();

        // skip a response that matches the cached copy
        String last_res = loadCache();
        if (last_res != null)
        {
            if (data == null || data.equals(last_res))
            {
                fetching = false;
                return;
            }
            else
            {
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
        // the flag at once.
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
