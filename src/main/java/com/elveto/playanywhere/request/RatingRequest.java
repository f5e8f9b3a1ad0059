/*
 * Builds the headers and body for giving one rating to a single media item or to a list of items.
 * The constructor chosen sets multiple, and getBody uses it to send either media_id and media_kind
 * or a media_items list. Consumer id, consumer revision and rating are always included, and
 * media_id_ns only when a non-empty namespace is set.
 */
package com.elveto.playanywhere.request;

import com.elveto.playanywhere.data.model.IdValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RatingRequest extends BaseRequest {
    private Long mediaId;
    private String mediaKind;
    private String rating;
    private String namespace;

    List<IdValuePair> items;
    boolean multiple;

    private Map<Object, Object> headerParams;
    private Map<Object, Object> bodyParams;

    /**
     * The single-item form leaves namespace null, so media_id_ns is sent only if setNamespace is
     * later called with a non-empty value.
     */
    public RatingRequest(Long mediaId, String mediaKind, String rating) {
        super();
        this.mediaId = mediaId;
        this.mediaKind = mediaKind;
        this.rating = rating;
        this.multiple = false;
    }

    /**
     * pairs must be non-null, since getBody iterates over it. Each pair's id becomes media_id and
     * its value becomes media_kind.
     */
    public RatingRequest(List<IdValuePair> pairs, String rating, String namespace) {
        super();
        this.items = pairs;
        this.rating = rating;
        this.namespace = namespace;
        this.multiple = true;
    }

    @Override
    public Map<Object, Object> getHeaders(String url) {
        headerParams = new HashMap<Object, Object>();

        headerParams.put("app_ver", AppInfo.getAppVersion());
        headerParams.put("app_code", AppInfo.getAppCode());
        headerParams.put("session_id", AppInfo.getSessionId());
        headerParams.put("hardware_id", AppInfo.getHardwareId());
        return headerParams;
    }

    /**
     * {@inheritDoc}
     *
     * media rating object contain:
     *
     * <ul>
     * <li>consumer_id</li>
     * <li>consumer_revision</li>
     * <li>media_items, or media_id and media_kind</li>
     * <li>rating</li>
     * <li>media_id_ns, if set</li>
     * </ul>
     *
     */

    @Override
    public Map<Object, Object> getBody(String url) {
        bodyParams = new HashMap<Object, Object>();

        bodyParams.put("consumer_id", AppInfo.getConsumerId());
        bodyParams.put("consumer_revision", AppInfo.getConsumerRevision());


        ArrayList list = new ArrayList();
        if (multiple) {
            // For example, pairs (5, track) and (9, video) give a media_items list of two maps:
            // media_id 5 with media_kind track, then media_id 9 with media_kind video.
            for (IdValuePair p : items) {
                HashMap<Object, Object> x = new HashMap<Object, Object>();
                x.put("media_id", p.getId());
                x.put("media_kind", p.getValue());
                list.add(x);
            }
            bodyParams.put("media_items", list);
        } else {
            bodyParams.put("media_id", mediaId);
            bodyParams.put("media_kind", mediaKind);

        }

        // rating is put even when it is null.
        bodyParams.put("rating", rating);

        if (namespace != null && namespace.length() > 0) {
            bodyParams.put("media_id_ns", namespace);
        }


        return bodyParams;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

}
