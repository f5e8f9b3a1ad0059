/*
 * Requests a media handle for a media item and returns the result through the event hub on
 * notifier 15. The action type picks the handleMediaRequest arguments in performOperation2 and the
 * event id in fireEvent2. parseResponse2 copies handle and delivery_id onto the given MediaItem
 * and sends it to listeners inside an array of status, action type and item. Video play requests
 * set skipRetries, so RequestRunnable makes a single attempt and parses even a null response.
 */
package com.ixtania.vme.cmservices;

import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventNotifier;
import com.ixtania.vme.model.MediaItem;
import com.ixtania.vme.log.LogHub;

import java.util.Map;

public class MediaHandleCreate extends ServerOperation {

    /**
     * Selects both the request arguments and the event id. Values other than 24, 27, 30 and 37
     * send no request.
     */
    private int actionType;
    /**
     * Shared with the caller: parseResponse2 writes the returned handle and delivery id into this
     * same object.
     */
    private MediaItem mediaHandle;
    private String mediaId;

    public MediaHandleCreate(MediaItem mediaHandle, int actionType, String mediaId) {
        this.mediaHandle = mediaHandle;
        this.actionType = actionType;
        this.mediaId = mediaId;
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected Map<Object, Object> performOperation2() {
        Map response = null;
        try {
            // Types 24 and 30 pass mediaId as the second argument, while 27 and 37 pass null.
            // Types 24 and 27 ask for a track download; 30 and 37 ask for video play.
            if (actionType == 24) {
                response = GlobalApplicationData.getSettings().handleMediaRequest(
                        mediaHandle.getMediaId(), mediaId, "track",
                        "download");
            } else if (actionType == 27) {
                response = GlobalApplicationData.getSettings().handleMediaRequest(
                        mediaHandle.getMediaId(), null, "track",
                        "download");
            } else if (actionType == 30) {
                response = GlobalApplicationData.getSettings().handleMediaRequest(
                        mediaHandle.getMediaId(), mediaId, "video",
                        "play");
                // Set only after handleMediaRequest returns. If that call throws, skipRetries
                // stays false and the null result is retried like any other.
                super.skipRetries = true;
            } else if (actionType == 37) {
                response = GlobalApplicationData.getSettings().handleMediaRequest(
                        mediaHandle.getMediaId(), null, "video",
                        "play");
                super.skipRetries = true;
            }
        } catch (Exception e) {
            LogHub.logInfo("MediaHandleCreate",
                    "performOperation() exception");
            e.printStackTrace();
        }
        // Null for an unknown action type or after an exception. RequestRunnable retries a null
        // result unless skipRetries is set.
        return response;
    }

    @Override
    protected void fireEvent2(Object data) {
        EventNotifier notifier = EventHub.getInstance().getNotifier(15);

        // Types 24, 31, 38 and 27 go to event 1305. Every other type, including 30 and 37, goes to
        // event 127.
        if (actionType == 24
                || actionType == 31
                || actionType == 38
                || actionType == 27) {
            LogHub.logInfo("MediaHandleCreate",
                    "fireEvent() EVENT_DOWNLOAD_MEDIAHANDLE_CREATE_COMPLETE");
            notifier.dispatchEvent(
                    1305,
                    data);
        } else {
            LogHub.logInfo("MediaHandleCreate",
                    "fireEvent() EVENT_MEDIAHANDLE_CREATE_COMPLETE");
            notifier.dispatchEvent(
                    127, data);
        }
    }

    @Override
    protected void parseResponse2(Map<Object, Object> response) {
        LogHub.logInfo("MediaHandleCreate", "parseResponse() response : " + response);
        Object[] result = new Object[3];
        int status = -1;
        try {
            if (response != null) {
                // Success means a handle key is present; the response code is not checked.
                if (response.containsKey("handle")) {

                    mediaHandle.setLyrics((String) response.get("handle"));
                    if (response.containsKey("delivery_id")) {
                        // delivery_id must be a Long, just as handle must be a String. Any other
                        // type throws ClassCastException, and the catch then fires null instead of
                        // the array.
                        mediaHandle.setStartOffset((Long) response
                                .get("delivery_id"));
                    }

                    status = 0;
                }
            }
            // Status is 0 only when a handle was found, otherwise -1. With -1, the item is sent
            // unchanged.
            result[0] = status;
            result[1] = actionType;
            result[2] = mediaHandle;

            fireEvent2(result);
        } catch (Exception e) {
            LogHub.logInfo("MediaHandleCreate",
                    "parseResponse() Exception");
            e.printStackTrace();
            fireEvent2(null);
        }
    }
}
