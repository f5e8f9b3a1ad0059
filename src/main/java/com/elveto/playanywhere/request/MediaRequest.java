/*
 * Builds a request for one media item. The body carries the id, kind, language and revision passed
 * to the constructor, and the headers carry app version, app code, session id and hardware id from
 * AppInfo.
 */
package com.elveto.playanywhere.request;

import java.util.HashMap;
import java.util.Map;

/**
 * MediaRequest request body
 */
public class MediaRequest extends BaseRequest{
    private Map<Object, Object> headerParams;
    private Map<Object, Object> bodyParams;

    private String mediaId;
    private String language;
    private String kind;
    private String revision;

    /**
     * The parameter order is id, kind, language, revision, which differs from the field order, so
     * callers must pass kind second.
     */
    public MediaRequest(String mediaId, String kind, String language, String revision) {
        this.mediaId = mediaId;
        this.kind = kind;
        this.language = language;
        this.revision = revision;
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
     * media object contain:
     *
     * <ul>
     *     <li>media_id</li>
     *     <li>kind</li>
     *     <li>language</li>
     *     <li>revision</li>
     * </ul>
     *
     */

    @Override
    public Map<Object, Object> getBody(String url) {
        // Each call makes a new map, and null arguments are sent as null values.
        bodyParams = new HashMap<Object, Object>();
        bodyParams.put("media_id", mediaId);
        bodyParams.put("kind", kind);
        bodyParams.put("language", language);
        bodyParams.put("revision", revision);
        return bodyParams;
    }
}
