package com.ixtania.vme.gui.controller;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.ixtania.vme.Core;
import com.ixtania.vme.log.LogHub;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Singleton that sends named events, each with a map of string parameters, to Flurry.
 */
public class Analytics
{
  private static String albumDetailEvent = "AlbumDetail";
  private static String downloadAllEvent = "downloadAll";
  private static String downloadEvent = "Download";
  private static String favouriteEvent = "Favourite";
  private static Analytics instance = null;
  private static String menuDrawerEvent = "MenuDrawer";
  private static String playlistDetailEvent = "PlaylistDetail";
  /**
   * 60000 ms, so 60 seconds; this value is handed to setContinueSessionMillis.
   */
  private static long sessionContinueMillis = 60000L;
  private static String shareEvent = "Share";
  private static String songPlayedEvent = "SongPlayed";
  private static String subscriptionEvent = "Subscription";
  private static String videoPlayedEvent = "VideoPlayed";
  private static String homeBannerEvent = "homeBanner";
  private static String relatedVideoEvent = "RelatedVideo";
  private static String addToPlaylistEvent = "AddToPlaylist";
  private static String savePlaylistEvent = "SavePlaylist";
  private static String searchEvent = "Search";

  private Analytics()
  {
  }

  /**
   * Flurry is set up only on the call that creates the instance, never again.
   */
  public static Analytics getInstance()
  {
    if (instance == null)
    {
      instance = new Analytics();
      initFlurry();
    }
    return instance;
  }

  private static void initFlurry()
  {
		// Any exception here, including one from the user lookup, is logged and ignored, so
		// getInstance still returns the instance.
		try
		{
	      FlurryAgent.setContinueSessionMillis(sessionContinueMillis);
	      FlurryAgent.setLogEnabled(false);
	      // Appending to an empty string turns the user id into a String, whatever its type.
	      FlurryAgent.setUserId("" + Core.getInstance().getVmeUser().getUserName());
		}
		catch (Exception localException)
		{
			LogHub.logInfo("VMEFlurryController", "VMEFlurryController._init() " + localException.toString());
		}
  }

  /**
   * Returns the current local date and time in the default date-time format, or an empty string if
   * formatting throws.
   */
  private String currentTimeString()
  {
    String str1 = "";
    try
    {
      DateFormat localDateFormat = DateFormat.getDateTimeInstance();
      Calendar localCalendar = Calendar.getInstance();
      str1 = localDateFormat.format(localCalendar.getTime());
    }
    catch (Exception localException)
    {
    }
    return str1;
  }

  public void endSession(Context paramContext)
  {
    FlurryAgent.onEndSession(paramContext);
  }

  public void logAlbumDetail(String paramString1, String paramString2)
  {
    HashMap localHashMap = new HashMap();
    localHashMap.put("Title", paramString1);
    localHashMap.put("Source", paramString2);
    FlurryAgent.logEvent(albumDetailEvent, localHashMap);
  }

  public void logFavourite(String paramString1, String paramString2, String paramString3)
  {
    HashMap localHashMap = new HashMap();
    localHashMap.put("Title", paramString1);
    localHashMap.put("Source", paramString2);
    localHashMap.put("Type", paramString3);
    FlurryAgent.logEvent(favouriteEvent, localHashMap);
  }

  public void logMenuDrawer(String paramString1, String paramString2)
  {
    HashMap localHashMap = new HashMap();
    localHashMap.put("Category", paramString1);
    localHashMap.put("SubCategory", paramString2);
    FlurryAgent.logEvent(menuDrawerEvent, localHashMap);
  }

  public void logPlaceholder(String paramString1, String paramString2)
  {
  }

  public void logPlaylistDetail(String paramString1, String paramString2)
  {
    HashMap localHashMap = new HashMap();
    localHashMap.put("Title", paramString1);
    localHashMap.put("Source", paramString2);
    FlurryAgent.logEvent(playlistDetailEvent, localHashMap);
  }

  /**
   * No real data is sent here; the map holds a fixed marker pair next to the event name.
   */
  public void logDownloadAll()
  {
    HashMap localHashMap = new HashMap();
    localHashMap.put("downloadAll", "downloadAll");
    FlurryAgent.logEvent(downloadAllEvent, localHashMap);
  }
  
  public void logHomeBanner()
  {
    HashMap localHashMap = new HashMap();
    localHashMap.put("homeBanner", "homeBanner");
    FlurryAgent.logEvent(homeBannerEvent, localHashMap);
  }
  
  public void logRelatedVideo(String paramString1)
  {
    HashMap localHashMap = new HashMap();
    localHashMap.put("Title", paramString1);
    FlurryAgent.logEvent(relatedVideoEvent, localHashMap);
  }
  
  public void logSearch(String paramString)
  {
    HashMap localHashMap = new HashMap();
    // The parameter key is the event name itself, "Search", not a "Title" key.
    localHashMap.put(searchEvent, paramString);
    FlurryAgent.logEvent(searchEvent, localHashMap);
  }

  /**
   * The first argument goes under "Source" and the second under "Title", unlike the other log
   * methods.
   */
  public void logShare(String paramString1, String paramString2, String paramString3, String paramString4)
  {
    HashMap localHashMap = new HashMap();
    localHashMap.put("Title", paramString2);
    localHashMap.put("Source", paramString1);
    localHashMap.put("MediaType", paramString3);
    localHashMap.put("ShareType", paramString4);
    FlurryAgent.logEvent(shareEvent, localHashMap);
  }

  public void logSongPlayed(String paramString1, String paramString2, String paramString3, String paramString4)
  {
    HashMap localHashMap = new HashMap();
    localHashMap.put("Title", paramString1);
    localHashMap.put("SubSection", paramString2);
    localHashMap.put("Album", paramString3);
    localHashMap.put("Source", paramString4);
    // StartTime is the moment this event is logged, not when playback actually began.
    localHashMap.put("StartTime", currentTimeString());
    FlurryAgent.logEvent(songPlayedEvent, localHashMap);
  }

  public void logVideoPlayed(String paramString1, String paramString2)
  {
    HashMap localHashMap = new HashMap();
    localHashMap.put("Title", paramString1);
    localHashMap.put("SubSection", paramString2);
    localHashMap.put("StartTime", currentTimeString());
    FlurryAgent.logEvent(videoPlayedEvent, localHashMap);
  }

	public void setCaptureUncaught(boolean e)
	{
		FlurryAgent.setCaptureUncaughtExceptions(e);
	}

  public void startSession(Context paramContext)
  {
    FlurryAgent.onStartSession(paramContext, "YOUR_FLURRY_API_KEY");
  }
}
