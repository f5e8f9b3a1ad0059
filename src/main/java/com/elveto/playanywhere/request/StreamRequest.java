/*
 * Builds a request for streaming or downloading one media item, configured through setters rather
 * than a constructor. The headers come mostly from the settings object held by
 * GlobalApplicationData. The body carries a formats map whose content type and bitrate depend on
 * kind and download mode, with bitrates taken from the shared BitrateManager.
 */
package com.elveto.playanywhere.request;

import com.elveto.playanywhere.cache.DatabaseManager;
import com.elveto.playanywhere.logging.Logger;
import com.elveto.playanywhere.util.BitrateManager;
import com.elveto.playanywhere.util.GlobalApplicationData;

import java.util.HashMap;
import java.util.Map;

/**
 * StreamRequest request object
 */
public class StreamRequest extends BaseRequest {
    /**
     * mediaId stays 0 unless setMediaId is called.
     */
    private long mediaId;
    private String kind;
    private String namespace;
    private String downloadMode;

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

    public void setMediaId(long mediaId) {
        this.mediaId = mediaId;
    }

    /**
     * {@inheritDoc}
     *
     * media object contain:
     *
     * <ul>
     *     <li>formats</li>
     *     <li>media_id</li>
     *     <li>media_kind</li>
     *     <li>media_id_ns, if set</li>
     * </ul>
     *
     */
    @Override
    public Map<Object, Object> getBody(String to) {
        Map<Object, Object> formats = new HashMap<Object, Object>();
        Map<Object, Object> bodyParams = new HashMap<Object, Object>();

        BitrateManager bmgr = GlobalApplicationData.bitrateManager;

        // The video check is case-sensitive, so a kind of "Video" or null takes the audio branch
        // and is sent as track.
        if (kind != null && kind.equals("video")) {
            // For video, the content type is read from GlobalApplicationData.lastMessage and the
            // bitrate is the manager's fallback value.
            formats.put("content", GlobalApplicationData.lastMessage);
            formats.put("bitrate", bmgr.getFallback());
            formats.put("protocol", "HTTP");
            bodyParams.put("media_kind", "video");

        } else {
            formats.put("content", "audio/mp3");
            // Only a downloadMode equal to download, ignoring case, picks the download bitrate.
            // Null or any other value picks the stream bitrate.
            if (downloadMode != null && downloadMode.equalsIgnoreCase("download")) {
                formats.put("bitrate", bmgr.getAudioDownloadBitrate());
            } else {
                formats.put("bitrate", bmgr.getAudioStreamBitrate());
            }
            formats.put("protocol", "HTTP");
            bodyParams.put("media_kind", "track");
        }

        bodyParams.put("formats", formats);
        bodyParams.put("media_id", mediaId);
        // Without a non-empty namespace, media_id_ns is left out and its absence is logged at info
        // level.
        if (namespace != null && namespace.length() > 0) {
            bodyParams.put("media_id_ns", namespace);
        } else {
            Logger.info("VME", "NameSpace not set");
        }
        return bodyParams;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setDownloadMode(String downloadMode) {
        this.downloadMode = downloadMode;
    }
}
