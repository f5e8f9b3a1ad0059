/*
 * Creates ownership records for a list of media in one request and reports the result as event
 * 1302 on notifier 15, whatever the action type. The constructor fixes the ownership type from the
 * action type, and performOperation2 sends the list with it. parseResponse2 turns each returned
 * media entry that carries orig_media_id into an IdValuePair. It then fires an array of status,
 * action type and that list.
 */
package com.ixtania.vme.cmservices;

import com.elveto.playanywhere.util.GlobalApplicationData;
import com.elveto.playanywhere.data.model.IdValuePair;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventNotifier;
import com.ixtania.vme.log.LogHub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MediaOwnershipCreateBatch extends ServerOperation {

    private int actionType;
    /**
     * Passed to createMediaOwnershipBatch as given. The list delivered to listeners is built
     * separately from the response.
     */
    private List<IdValuePair> mediaItems;
    /**
     * "purchase" for types 24 and 31, and "trial" otherwise. Listing 22, 25 and 32 separately does
     * not change the result.
     */
    private String ownershipType;

    public MediaOwnershipCreateBatch(List<IdValuePair> mediaItems, int actionType) {
        this.mediaItems = mediaItems;
        this.actionType = actionType;

        if (this.actionType == 24
                || this.actionType == 31) {
            ownershipType = "purchase";
        } else if (this.actionType == 22
                || this.actionType == 25
                || this.actionType == 32) {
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
            response = GlobalApplicationData.getSettings().createMediaOwnershipBatch(
                    mediaItems, ownershipType, "melodica");
        } catch (Exception e) {
            LogHub.logInfo("MediaOwnershipCreateBatch",
                    "performOperation() Exception");
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void fireEvent2(Object data) {
        EventNotifier notifier = EventHub.getInstance().getNotifier(15);
        notifier.dispatchEvent(
                1302, data);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    protected void parseResponse2(Map<Object, Object> response) {
        LogHub.logInfo("MediaOwnershipCreateBatch",
                "parseResponse() response : " + response);
        Object[] result = new Object[3];
        int status = -1;
        // Stays null when the response lacks data or media_items, so listeners can receive status
        // 0 with a null list.
        ArrayList<IdValuePair> idValuePairList = null;
        try {
            if (response != null) {
                if (response.get("code").toString()
                        .equalsIgnoreCase("200")) {
                    if (response.containsKey("data")) {
                        Map map = (Map) response.get("data");
                        if (map.containsKey("media_items")) {
                            ArrayList<Map> cmMediaMapArray = (ArrayList<Map>) map
                                    .get("media_items");

                            // These locals are reused across iterations. Each pair is newly
                            // constructed, so earlier list entries are not overwritten.
                            Map mediaItemMap = null;
                            IdValuePair idValuePair = null;
                            long mediaId = -1;
                            long orgMediaId = -1;
                            String mediaKind = null;

                            idValuePairList = new ArrayList<IdValuePair>();
                            for (int i = 0; i < cmMediaMapArray.size(); i++) {
                                mediaItemMap = cmMediaMapArray.get(i);
                                // Entries without orig_media_id are skipped. For example, three
                                // entries where only the second has the key yield a one-element
                                // list.
                                if (mediaItemMap
                                        .containsKey("orig_media_id")) {
                                    // media_id and orig_media_id must be Longs. A missing media_id
                                    // unboxes null and throws, and the outer catch then fires null
                                    // and drops the whole list.
                                    mediaId = (Long) mediaItemMap
                                            .get("media_id");
                                    orgMediaId = (Long) mediaItemMap
                                            .get("orig_media_id");
                                    mediaKind = (String) mediaItemMap
                                            .get("media_kind");

                                    idValuePair = new IdValuePair(mediaId, orgMediaId,
                                            mediaKind);
                                    idValuePairList.add(idValuePair);
                                }
                            }
                        }
                    }
                    // Code 200 gives status 0 even when no entry qualified.
                    status = 0;
                }
            }
            result[0] = status;
            result[1] = actionType;
            result[2] = idValuePairList;
            fireEvent2(result);
        } catch (Exception e) {
            fireEvent2(null);
            LogHub.logInfo("MediaOwnershipCreateBatch",
                    "parseResponse() Exception");
            e.printStackTrace();
        }
    }
}
