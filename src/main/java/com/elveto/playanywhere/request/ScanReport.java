/*
 * Turns a map of scanned audio tracks into the two maps a BaseRequest sends: device identity
 * params taken from AppInfo, and a payload listing each track with its tags. The constructor keeps
 * its own copy of the track map, and each build call replaces the stored maps instead of adding to
 * them.
 */
package com.elveto.playanywhere.request;

import com.elveto.playanywhere.request.AppInfo;
import com.elveto.playanywhere.media.scan.AudioMeta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ScanReport extends BaseRequest {
    private Map<Object, Object> deviceParams;
    private Map<Object, Object> scanPayload;
    private String mediaKind;
    private ArrayList<Map<String, Object>> tracks;
    private Map<String, AudioMeta> scannedTracks;

    public ScanReport(String mediaKind2, Map<String, AudioMeta> scannedTracks2) {
        this.mediaKind = mediaKind2;
        // The copy means later changes to the caller's map do not change this report.
        this.scannedTracks = new HashMap<>(scannedTracks2);
    }

    @Override
    public Map<Object, Object> buildParams(String ip) {
        this.deviceParams = new HashMap<>();
        this.deviceParams.put("app_ver", AppInfo.getAppVersion());
        this.deviceParams.put("app_code", AppInfo.getAppId());
        this.deviceParams.put("session_id", AppInfo.getSessionId());
        this.deviceParams.put("hardware_id", AppInfo.getHardwareId());
        return this.deviceParams;
    }

    @Override
    public Map<Object, Object> buildPayload(String ip) {
        this.scanPayload = new HashMap<>();
        this.tracks = new ArrayList<>();
        // Tracks appear in HashMap iteration order, not in the order the caller supplied them.
        for (Map.Entry<String, AudioMeta> entry : this.scannedTracks.entrySet()) {
            Map<String, Object> data = new HashMap<>();
            data.put("album", entry.getValue().getDeviceId().getAlbum());
            data.put("artist", entry.getValue().getDeviceId().getArtist());
            data.put("title", entry.getValue().getDeviceId().getTitle());
            data.put("track_number", entry.getValue().getDeviceId().getTrackNumber());
            // The md5sum key is filled from getPath as it stands.
            data.put("md5sum", entry.getValue().getPath());
            ArrayList<Object> metas = new ArrayList<>();
            Map<String, Object> map = new HashMap<>();
            // A track gets one meta entry only when getUploadUrl is non-empty; otherwise its meta
            // list is sent empty. A null upload URL throws NullPointerException here.
            if (!entry.getValue().getUploadUrl().equals("")) {
                map.put("album", entry.getValue().getDeviceId().getAlbum());
                map.put("artist", entry.getValue().getDeviceId().getArtist());
                map.put("title", entry.getValue().getDeviceId().getTitle());
                map.put("track_number", entry.getValue().getDeviceId().getTrackNumber());
                map.put("external_id", entry.getValue().getUploadUrl());
                map.put("third_party_score", entry.getValue().getMediaKind());
                map.put("third_party", "MG");
                map.put("isrc", "");
                metas.add(map);
            }
            data.put("meta", metas);
            this.tracks.add(data);
        }
        // Resulting shape: {"data": {"media_kind": kind, "media_set": [track maps]}}.
        HashMap<String, Object> media = new HashMap<>();
        media.put("media_kind", this.mediaKind);
        media.put("media_set", this.tracks);
        this.scanPayload.put("data", media);
        return this.scanPayload;
    }
}
