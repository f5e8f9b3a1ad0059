/*
 * Wraps FlurryAgent behind a lazily created singleton: the first getInstance call configures
 * Flurry once, startSession and endSession bracket a session for a given Context, and each log
 * method packs its arguments into a map of named string parameters and sends it as one named
 * Flurry event. The event names are the static fields below; song and video events also carry the
 * local start time, formatted at the moment of the call.
 */
package com.ixtania.vme.gui.controller;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.ixtania.vme.Core;
import com.ixtania.vme.log.LogHub;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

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
   * 60000 ms, i.e. 60 seconds, handed to Flurry as the gap after endSession within which a new
   * startSession continues the same session instead of opening a new one.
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

  public static Analytics getInstance()
  {
    // The null check means initFlurry runs only on the first call; later calls return the same
    // object without touching Flurry settings.
    if (instance == null)
    {
      instance = new Analytics();
      initFlurry();
    }
    return instance;
  }

  private static void initFlurry()
  {
		try
		{
	      // The session timeout and log switch are set before the user lookup, so they stay
	      // applied even when reading the user throws and the catch below skips only the user id.
	      FlurryAgent.setContinueSessionMillis(sessionContinueMillis);
	      FlurryAgent.setLogEnabled(false);
	      // Concatenating with "" sends a null user name as the text "null"; a null user from
	      // getVmeUser throws NullPointerException, which the catch logs.
	      FlurryAgent.setUserId("" + Core.getInstance().getVmeUser().getUserName());
		}
		catch (Exception e)
		{
			LogHub.logInfo("VMEFlurryController", "VMEFlurryController._init() " + e.toString());
		}
  }

  /**
   * Formats the current time in the default locale's date-time style, so the text differs between
   * devices; any exception yields an empty string rather than failing the event.
   */
  private String currentTimeString()
  {
    String timeString = "";
    try
    {
      DateFormat dateFormat = DateFormat.getDateTimeInstance();
      Calendar calendar = Calendar.getInstance();
      timeString = dateFormat.format(calendar.getTime());
    }
    catch (Exception e)
    {
    }
    return timeString;
  }

  public void endSession(Context context)
  {
    FlurryAgent.onEndSession(context);
  }

  public void logAlbumDetail(String title, String source)
  {
    HashMap params = new HashMap();
    params.put("Title", title);
    params.put("Source", source);
    FlurryAgent.logEvent(albumDetailEvent, params);
  }

  public void logFavourite(String title, String source, String type)
  {
    HashMap params = new HashMap();
    params.put("Title", title);
    params.put("Source", source);
    params.put("Type", type);
    FlurryAgent.logEvent(favouriteEvent, params);
  }

  public void logMenuDrawer(String category, String subCategory)
  {
    HashMap params = new HashMap();
    params.put("Category", category);
    params.put("SubCategory", subCategory);
    FlurryAgent.logEvent(menuDrawerEvent, params);
  }

  public void logPlaceholder(String paramString1, String paramString2)
  {
  }

  public void logPlaylistDetail(String title, String source)
  {
    HashMap params = new HashMap();
    params.put("Title", title);
    params.put("Source", source);
    FlurryAgent.logEvent(playlistDetailEvent, params);
  }

  public void logDownloadAll()
  {
    HashMap params = new HashMap();
    // Key and value are the same fixed text, so this event always carries one constant parameter.
    params.put("downloadAll", "downloadAll");
    FlurryAgent.logEvent(downloadAllEvent, params);
  }
  
  public void logHomeBanner()
  {
    HashMap params = new HashMap();
    params.put("homeBanner", "homeBanner");
    FlurryAgent.logEvent(homeBannerEvent, params);
  }
  
  public void logRelatedVideo(String title)
  {
    HashMap params = new HashMap();
    params.put("Title", title);
    FlurryAgent.logEvent(relatedVideoEvent, params);
  }
  
  public void logSearch(String searchTerm)
  {
    HashMap params = new HashMap();
    // The event name doubles as the parameter key: searching for "jazz" logs event Search with
    // {Search=jazz}.
    params.put(searchEvent, searchTerm);
    FlurryAgent.logEvent(searchEvent, params);
  }

  /**
   * Takes source before title, unlike logAlbumDetail and logFavourite, so callers must follow this
   * order.
   */
  public void logShare(String source, String title, String mediaType, String shareType)
  {
    HashMap params = new HashMap();
    params.put("Title", title);
    params.put("Source", source);
    params.put("MediaType", mediaType);
    params.put("ShareType", shareType);
    FlurryAgent.logEvent(shareEvent, params);
  }

  public void logSongPlayed(String title, String subSection, String album, String source)
  {
    HashMap params = new HashMap();
    params.put("Title", title);
    params.put("SubSection", subSection);
    params.put("Album", album);
    params.put("Source", source);
    params.put("StartTime", currentTimeString());
    FlurryAgent.logEvent(songPlayedEvent, params);
  }

  public void logVideoPlayed(String title, String subSection)
  {
    HashMap params = new HashMap();
    params.put("Title", title);
    params.put("SubSection", subSection);
    params.put("StartTime", currentTimeString());
    FlurryAgent.logEvent(videoPlayedEvent, params);
  }

	public void setCaptureUncaught(boolean e)
	{
		FlurryAgent.setCaptureUncaughtExceptions(e);
	}

  public void startSession(Context context)
  {
    FlurryAgent.onStartSession(context, "YOUR_FLURRY_API_KEY");
  }
}
