/*
 * Gathers album art for a track notification and delivers a Hashtable on notifier 33 as event 315.
 * The Hashtable holds the track, notification id, context and, when the art loaded, the art
 * itself. When an art URL is already known, resolve loads it at once on a background thread.
 * Without one, a source 2 track first requests its media details; onEvent picks up the thumbnail
 * URL when event 2 arrives and then starts the same load. Other sources deliver without art.
 */
package com.ixtania.vme.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.elveto.playanywhere.data.model.Track;
import com.elveto.playanywhere.util.GlobalApplicationData;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixtania.vme.Core;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.data.event.EventNotifier;
import com.ixtania.vme.model.MediaItem;

import java.util.Hashtable;

public class TrackNotificationSender implements EventListener {

    /**
     * Either set by the constructor or replaced by the media item's thumbnail URL in onEvent
     * before loading starts.
     */
    String albumArtUrl;
    long notificationId;
    Track track;
    Context context;

    public TrackNotificationSender(String imgUrl, int n_id, Track track, Context context) {
        this.albumArtUrl = imgUrl;
        // The int id is stored widened to long, so the payload carries a Long.
        this.notificationId = n_id;
        this.track = track;
        this.context = context;
    }

    final void deliver(Object obj) {
        EventNotifier notifier = EventHub.getInstance().getNotifier(33);
        notifier.dispatchEvent(315, obj);
    }

    private void resolveAlbumArt() {

        new Thread() {
            @Override
            public void run() {
                Bitmap albumArt = null;
                ImageLoader cImage = ImageLoader.getInstance();
                try {
                    Core.initImageLoader(GlobalApplicationData.getAppContext());

                    // Up to three attempts to load the album art
                    if (cImage != null && albumArtUrl != null) {
                        // Same retry rule as the notification sender: after a null result the loop
                        // waits 500 ms, and an exception retries at once. After three tries the
                        // payload is delivered with or without art.
                        for (int i = 0; i < 3; i++) {
                            try {
                                albumArt = cImage.loadImageSync(albumArtUrl);
                                if (albumArt != null) {
                                    break;
                                }
                                Thread.sleep(500);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                } catch (Exception e) {
                    Log.d("ResolveTrackAlbumArtUrl", "send() Exception : " + e.toString());
                }

                Hashtable hashtable = new Hashtable();
                hashtable.put("_track", track);
                hashtable.put("_notificationId", notificationId);
                hashtable.put("_context", context);
                // Hashtable rejects null values, so the data key is present only when loading
                // succeeded, and receivers must check for the key.
                if (albumArt != null) {
                    hashtable.put("data", albumArt);
                }
                deliver(hashtable);
            }
        }.start();
    }

    @Override
    public int onEvent(int eventId, Object data) {
        switch (eventId) {
            case 2:
                // Removed it from event list now.
                EventHub.getInstance().getNotifier(2).removeListener(this);
                // A null item leaves albumArtUrl null, so the load is skipped and the payload is
                // delivered without art.
                MediaItem mediaItem = (MediaItem) data;
                if (mediaItem != null) {
                    albumArtUrl = mediaItem.getThumbnailUrl();
                }

                resolveAlbumArt();
                break;
        }
        // Returns 3 for every event, including those the switch ignores.
        return 3;
    }

    public void resolve() {
        // Without an album art url, wait for the media details before loading it.
        if (albumArtUrl == null) {
            // Only source 2 requests media details. For other sources nothing is requested here,
            // so the payload is delivered without art.
            if (track.getSource() == 2) {
                // Registered before submit so that a reply on notifier 2 cannot arrive before this
                // sender is listening.
                EventHub.getInstance().getNotifier(2).addListener(this, 500);
                long id = track.getId();
                // The request uses the third-party id that settings map from the track id, not the
                // track id itself.
                new MediaItem(GlobalApplicationData.getSettings().getThirdPartyTrackId(id)).submit();
            } else {
                track.getId();
                resolveAlbumArt();
            }
        } else {
            // A known URL skips the media lookup entirely and starts loading at once.
            resolveAlbumArt();
        }
    }

}
