/*
 * Builds a PlayEvent when playback starts and reports it on a background thread when playback
 * stops. onPlayStart2 must run first, because onPlayStop2 does nothing while playEvent is null.
 * Each report is handed to PlayEventRunnable through a fresh PlayEventCreate that holds the
 * current event.
 */
package com.ixtania.vme.cmservices;

import com.elveto.playanywhere.events.PlayEvent;
import com.elveto.playanywhere.events.PlaybackSource;
import com.elveto.playanywhere.util.GlobalApplicationData;
import com.elveto.playanywhere.cache.DatabaseManager;
import com.ixtania.vme.log.LogHub;

public class PlayEventCreate {

    /**
     * Replaced on every onPlayStart2 and kept after a stop, so a second stop reports the same
     * object again.
     */
    PlayEvent playEvent;

    public void reportPlayEvent() {
        PlayEventCreate snapshot = new PlayEventCreate();
        snapshot.playEvent = playEvent;
        new Thread(new PlayEventRunnable(snapshot)).start();
    }

    public void onPlayStart2(long mediaId, long contentId,
                            String mediaType, int actionType, String sessionKey) {
        LogHub.logInfo("PlayEventCreate", "onPlayStart() medid id : " + mediaId);
        DatabaseManager settings = GlobalApplicationData.getSettings();

        PlaybackSource source = null;
        // Action type 31 marks download playback; any other value counts as streamed.
        if (actionType == 31) {
            source = PlaybackSource.DOWNLOAD;
        } else {
            source = PlaybackSource.STREAM;
        }
        // Consumer id, stored device id and server time are read from settings at start time. The
        // remaining literal arguments are fixed starting values, and onPlayStop2 later adds
        // completion, status and quality.
        playEvent = new PlayEvent(settings.getConsumerId(),
                settings.getStoredDeviceId(), contentId, false, 0,
                settings.getServerTime(), 0.0f, 0.0f, mediaId, mediaType, source, 0, 0);
        // The session id set here is a fixed string. sessionKey only decides whether it is set.
        if (playEvent != null && sessionKey != null) {
            playEvent.setSessionId("melodica");
        }
        if (playEvent != null && "video".equals(mediaType) && actionType == 31) {
            // Only downloaded video passes the current GlobalApplicationData.networkType value to
            // setRepeatCount.
            playEvent.setRepeatCount(GlobalApplicationData.networkType);
        }
    }

    public void onPlayStop2(boolean completed, int status, int bitrate) {
        LogHub.logInfo("PlayEventCreate",
                "onPlayStop() media id : " + (playEvent != null ? playEvent.getLastPlayed() : null));

        if (playEvent != null) {
            playEvent.setCompleted(completed);
            playEvent.setStatus(status);
            playEvent.setQuality(bitrate);
            // The worker is handed the playEvent held at this call, so a later onPlayStart2
            // does not change what it reports.
            reportPlayEvent();
        }
    }
}
