/*
 * Paged list of videos related to one source video, using the inherited MediaList paging. Ranges
 * are requested with GetRelatedVideos, replies for event 183 arrive on notifier 21, and refreshes
 * go out as EVENT_REFRESH_RELATEDVIDEOLIST on notifier 22. The paging sizes go straight to the
 * super constructor.
 */
package com.ixtania.vme.model;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.data.event.EventNotifier;
import com.ixtania.vme.request.GetRelatedVideos;

import java.util.Vector;

public class RelatedVideoList extends MediaList implements EventListener
{
  private Video sourceVideo;

  /**
   * A null video is allowed: only the log line is skipped, and the null is kept and passed on to
   * each range request.
   */
  public RelatedVideoList(Video video)
  {
     super(45, 200);
     if (video != null) {
        DebugLog.log("DataModel", "VMERelatedVideos.VMERelatedVideos() for video id = " + video.getMediaId());
     }
     this.sourceVideo = video;
  }

  @Override
  public int onEvent(int eventType, Object eventObject)
  {
      switch (eventType)
      {
         case 183: // EVENT_RELATEDVIDEOS_RECEIVED
            try
            {
               DebugLog.log("DataModel", "VMERelatedVideos.eventNotify() EVENT_RELATEDVIDEOS_RECEIVED");
               // Only replies for this list's video are taken (element 3 is the video the reply
               // is for). A null reply names no video and is taken as it comes.
               if (eventObject == null || ((Vector) eventObject).elementAt(3) == sourceVideo)
               {
                  onDataReceived(eventObject);
               }
            }
            catch (Exception e)
            {
               DebugLog.log("DataModel", "VMERelatedVideos.eventNotify() Exception : " + e);
               if (AppConfig.debug)
               {
                  e.printStackTrace();
               }
            }
            break;
      }
      return 2;
  }

  public Video getVideo(int index)
  {
      return (Video) getItem(index);
  }

  @Override
  public void registerListener()
  {
     EventHub eventHub = EventHub.getInstance();
     EventNotifier notifier = eventHub.getNotifier(21); // EVENT_NOTIFIER_VIDEO
     notifier.addListener(this, 1000);
     DebugLog.log("DataModel", "VMERelatedVideos.registerListener() EVENT_NOTIFIER_VIDEO registered");
  }

  @Override
  protected void requestRange(int start, int end)
  {
     // Every range is requested for the video given at construction.
     new GetRelatedVideos(sourceVideo, start, end).send();
  }

  @Override
  protected void fireEvent(Object eventObject)
  {
     EventHub eventHub = EventHub.getInstance();
     EventNotifier notifier = eventHub.getNotifier(22);
     DebugLog.log("DataModel", "VMERelatedVideos.fireEvent() firing EVENT_REFRESH_RELATEDVIDEOLIST");
     notifier.dispatchEvent(192, eventObject); // EVENT_REFRESH_RELATEDVIDEOLIST
  }

  @Override
  protected void onPageLoaded(Vector items, int start, int end)
  {
  }
  /**
   * Only stops listening; the loaded items stay.
   */
  public void close()
  {
     EventHub eventHub = EventHub.getInstance();
     eventHub.getNotifier(21).removeListener(this);
     DebugLog.log("DataModel", "VMERelatedVideos.close() EVENT_NOTIFIER_VIDEO unregistered");
  }

 }
