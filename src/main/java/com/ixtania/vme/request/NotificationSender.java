/*
 * Loads a notification image on a background thread and delivers a Hashtable on notifier 33 as
 * event 315. The Hashtable holds the title, details, id, action and, when the image loaded, the
 * bitmap. resolve starts the load and delivers once the attempts end, with or without the image.
 * onEvent offers a second route: on event 81 it reads a bitmap from an array payload and delivers
 * a similar Hashtable, without the action, when the array's tag equals getExpectedTag.
 */
package com.ixtania.vme.request;

import android.graphics.Bitmap;
import android.util.Log;

import com.elveto.playanywhere.util.GlobalApplicationData;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixtania.vme.Core;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.data.event.EventNotifier;

import java.util.Hashtable;

public class NotificationSender implements EventListener {

    /**
     * Set once in the constructor, then read both from the loader thread and from onEvent.
     */
    String imageUrl, title, details, action;
    long notificationId;

    public NotificationSender(String imgUrl, String _t, String _d, long n_id, String action) {
        this.imageUrl = imgUrl;
        this.title = _t;
        this.details = _d;
        this.action = action;
        this.notificationId = n_id;
    }

    /**
     * Shares notifier 33 and event 315 with the track sender, so receivers tell the two payloads
     * apart by their keys.
     */
    final void deliver(Object obj) {
        EventNotifier notifier = EventHub.getInstance().getNotifier(33);
        notifier.dispatchEvent(315, obj);
    }

    private long getExpectedTag() {
        return 827364284234234L;
    }

    @Override
    public int onEvent(int id, Object obj) {
        int r = 3;
        switch (id) {
            case 81:
                if (obj != null) {
                    // Expected payload layout: index 0 a Bitmap, which may be null, index 1 an
                    // Integer and index 2 an Integer tag. Any other layout throws
                    // ClassCastException.
                    Object[] resources = (Object[]) obj;
                    Bitmap bm = (Bitmap) resources[0];
                    ((Integer) resources[1]).intValue();
                    long tag = ((Integer) resources[2]).intValue();
                    if (tag == getExpectedTag()) {
                        Hashtable hashtable = new Hashtable();
                        hashtable.put("_title", title);
                        hashtable.put("_details", details);
                        if (bm != null) {
                            hashtable.put("data", bm);
                        }
                        hashtable.put("_notificationId", notificationId);
                        deliver(hashtable);
                    }
                    // Any non-null payload on event 81 returns 2 whether or not the tag matched;
                    // every other case returns 3.
                    r = 2;
                }
                break;
        }
        return r;
    }

    public void resolve() {

        new Thread() {
            @Override
            public void run() {
                Bitmap bm = null;
                ImageLoader cMedia = ImageLoader.getInstance();
                try {
                    Core.initImageLoader(GlobalApplicationData.getAppContext());

                    // Up to three attempts to load the image
                    if (cMedia != null && imageUrl != null) {
                        // After a null result the loop waits 500 ms before the next try, so three
                        // misses take at least 1.5 s. An exception skips the wait and retries at
                        // once.
                        for (int i = 0; i < 3; i++) {
                            try {
                                bm = cMedia.loadImageSync(imageUrl);
                                if (bm != null) {
                                    break;
                                }
                                Thread.sleep(500);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                } catch (Exception e) {
                    Log.d("VM", "ResolveNotificationUrl.send():" + e.toString());
                }

                // Hashtable rejects null values, which is why the bitmap key is added only when
                // loading succeeded.
                Hashtable hashtable = new Hashtable();
                hashtable.put("_title", title);
                hashtable.put("_details", details);
                if (bm != null) {
                    hashtable.put("data", bm);
                }
                hashtable.put("_notificationId", notificationId);
                hashtable.put("_action", action);
                deliver(hashtable);
            }
        }.start();
    }
}
