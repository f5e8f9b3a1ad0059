package com.elveto.playanywhere.request;

import com.elveto.playanywhere.cache.DatabaseManager;
import com.elveto.playanywhere.data.model.IdValuePair;
import com.elveto.playanywhere.util.GlobalApplicationData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Request for multiple mediaItems
 */
public class MediaItemsRequest extends BaseRequest {
    private long mediaId;
    private String mediaLookupId;
    private String mediaKind;
    private String namespace;
    private List<IdValuePair> items;
    private String ownershipType;
    private boolean multiple;


    /**
     *
     * @param mediaId : mediaId of the specified media item
     * @param mediaLookupId : mediaLookupCode of the specified media item
     * @param namespace : namespace for whatever id is being passed in
     * @param mediaKind : kind of media item being requested, or null for "track"
     */
    public MediaItemsRequest(long  mediaId, String mediaLookupId, String namespace, String mediaKind) {
        // Single-item form: getBody sends media_id, media_kind and media_lookup_id, and leaves
        // ownership_type out.
        this.mediaId = mediaId;
        this.mediaLookupId = mediaLookupId;
        this.namespace = namespace;
        // A null kind becomes "track", so media_kind is never null in the single-item body.
        if (mediaKind != null) {
            this.mediaKind = mediaKind;
        } else {
            this.mediaKind = "track";
        }
        multiple = false;
    }

    /**
     *
     * @param items A List<IdValuePair>.  Items within that pair are the mediaId and mediaKind (id, value) of items requested
     * @param ownershipType the ownership type
     * @param namespace The namespace for whatever id is being used.
     */
    public MediaItemsRequest(List<IdValuePair> items, String ownershipType, String namespace) {
        // Batch form: items must be non-null when getBody runs, because it is iterated without a
        // check; an empty list sends an empty media_items list.
        this.items = items;
        this.ownershipType = ownershipType;
        this.namespace = namespace;
        multiple = true;
    }

    /**
     * Headers are read from the settings store on each call, so they carry the current lc_id,
     * server time and session.
     */
    @Override
    public Map<Object, Object> getHeaders(String url) {
        Map<Object, Object> headerParams = new HashMap<Object, Object>();
        DatabaseManager map = GlobalApplicationData.getSettings();
        headerParams.put("lc_id", map.getUserName());
        headerParams.put("partner_id", map.getUserId());
        headerParams.put("timestamp", map.getServerTime());
        headerParams.put("ws_ver", map.getEmail());
        headerParams.put("app_ver", AppInfo.getAppVersion());
        headerParams.put("app_code", map.getDeviceToken());
        headerParams.put("session_id", map.getSessionId());
        return headerParams;
    }

    /**
     * The body shape depends on which constructor was used; media_id_ns is added in both forms,
     * even when namespace is null.
     */
    @Override
    public Map<Object, Object> getBody(String to) {
        ArrayList list = new ArrayList();
        Map<Object, Object> bodyParams = new HashMap<Object, Object>();

        if (multiple) {
            for (IdValuePair p : items) {
                HashMap<Object, Object> x = new HashMap<Object, Object>();
                // Each pair's id goes out as media_id and its value as media_kind, e.g. (42,
                // "video") becomes {media_id: 42, media_kind: "video"}.
                x.put("media_id", p.getId());
                x.put("media_kind", p.getValue());
                list.add(x);
            }
            bodyParams.put("media_items", list);
            bodyParams.put("ownership_type", ownershipType);
        } else {
            bodyParams.put("media_id", mediaId);
            bodyParams.put("media_kind", mediaKind);
            bodyParams.put("media_lookup_id", mediaLookupId);
        }
        bodyParams.put("media_id_ns", namespace);

        return bodyParams;
    }
}
