/*
 * Builds a request that sends a media item's id, kind and MD5 checksum, as given to the
 * constructor, in the body. The headers carry app version, app code, session id and hardware id
 * from AppInfo.
 */
package com.elveto.playanywhere.request;

import java.util.HashMap;
import java.util.Map;

/**
 * MediaChecksumRequest request body
 */
public class MediaChecksumRequest extends BaseRequest{
    private Map<Object, Object> headerParams;
    private Map<Object, Object> bodyParams;

    private String mediaId;
    private String mediaKind;
    private String md5sum;

    public MediaChecksumRequest(String mediaId, String mediaKind, String md5sum) {
        this.mediaId = mediaId;
        this.mediaKind = mediaKind;
        this.md5sum = md5sum;
    }

    @Override
    public Map<Object, Object> getHeaders(String url) {
        // A fresh header map on each call keeps a map returned earlier from being changed.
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
     * media object contain:
     *
     * <ul>
     *     <li>md5sum</li>
     *     <li>media_id</li>
     *     <li>media_kind</li>
     * </ul>
     *
     */

    @Override
    public Map<Object, Object> getBody(String url) {
        // Values are put as given, so a null id, kind or checksum is stored as a null value rather
        // than left out.
        bodyParams = new HashMap<Object, Object>();
        bodyParams.put("media_id", mediaId);
        bodyParams.put("media_kind", mediaKind);
        bodyParams.put("md5sum", md5sum);
        return bodyParams;
    }
}
