/*
 * Creates an ownership record for one media item and reports the outcome on notifier 15. The
 * constructor maps the action type to an ownership type, and performOperation2 adds a media kind
 * and calls createMediaOwnership. parseResponse2 checks for code 200 before firing an array of
 * status, action type and item. For action type 25, the returned media_id is also written onto the
 * item.
 */
package com.ixtania.vme.cmservices;

import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventNotifier;
import com.ixtania.vme.model.MediaItem;
import com.ixtania.vme.log.LogHub;

import java.util.Map;

public class MediaOwnershipCreate extends ServerOperation {

    private int actionType;
    private MediaItem mediaItem;
    /**
     * "purchase" for types 24 and 31, and "trial" for every other type. The separate 22/25 branch
     * gives the same result as the default.
     */
    private String ownershipType;

    public MediaOwnershipCreate(MediaItem mediaItem, int actionType) {
        this.mediaItem = mediaItem;
        this.actionType = actionType;

        if (this.actionType == 24
                || this.actionType == 31) {
            ownershipType = "purchase";
        } else if (this.actionType == 22
                || this.actionType == 25) {
            ownershipType = "trial";
        } else {
            ownershipType = "trial";
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected Map<Object, Object> performOperation2() {
        Map response = null;
        try {

            String mediaKind = null;
            // Types 24, 22 and 25 map to "track", and 31 maps to "video". Any other type sends a
            // null media kind.
            if (actionType == 24
                    || actionType == 22
                    || actionType == 25) {
                mediaKind = "track";
            } else if (actionType == 31) {
                mediaKind = "video";
            }

            response = GlobalApplicationData.getSettings().createMediaOwnership(
                    mediaItem.getMediaId(), ownershipType, "melodica", mediaKind);
        } catch (Exception e) {
            LogHub.logInfo("MediaOwnershipCreate", "performOperation() Exception");
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void fireEvent2(Object data) {
        EventNotifier notifier = EventHub.getInstance().getNotifier(15);
        // Only the purchase types 24 and 31 use event 1306; all other types use event 122.
        if (actionType == 24
                || actionType == 31) {
            LogHub.logInfo("MediaOwnershipCreate",
                    "fireEvent() EVENT_DOWNLOAD_MEDIAOWNERSHIP_COMPLETE");
            notifier.dispatchEvent(
                    1306, data);
        } else {
            LogHub.logInfo("MediaOwnershipCreate",
                    "fireEvent() EVENT_MEDIAOWNERSHIP_COMPLETE");
            notifier.dispatchEvent(122,
                    data);
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected void parseResponse2(Map<Object, Object> response) {
        LogHub.logInfo("MediaOwnershipCreate", "parseResponse() response : " + response);
        Object[] result = new Object[3];
        int status = -1;
        try {
            if (response != null) {
                if (response.get("code").toString()
                        .equalsIgnoreCase("200")) {
                    // Only type 25 reads data.media_id, which must be a Long, and stores it
                    // through setEndOffset. Other types ignore the data map.
                    if (actionType == 25) {
                        if (response.containsKey("data")) {
                            Map map = (Map) response.get("data");
                            if (map.containsKey("media_id")) {
                                mediaItem.setEndOffset((Long) map
                                        .get("media_id"));
                            }
                        }
                    }
                    // A 200 response counts as success even when type 25 finds no media_id.
                    status = 0;
                }
            }
            result[0] = status;
            result[1] = actionType;
            result[2] = mediaItem;
            fireEvent2(result);
        } catch (Exception e) {
            // Any exception, including a missing code key, fires null rather than the result
            // array.
            fireEvent2(null);
            LogHub.logInfo("MediaOwnershipCreate", "parseResponse() Exception");
            e.printStackTrace();
        }
    }

}
