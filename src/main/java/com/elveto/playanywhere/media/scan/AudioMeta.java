/*
 * Serializable record describing one scanned media file: its device, path, hash, server media id
 * and upload details, plus a changeable upload state and two flags. Being Serializable lets
 * MediaUploadService receive it as the AUDIO_META Intent extra. The settings scan map keeps these
 * records keyed by hash, as TrackRegistrar reads them.
 */
package com.elveto.playanywhere.media.scan;

import java.io.Serializable;

public class AudioMeta implements Serializable
{
    /**
     * DeviceId must itself be Serializable, or serializing this object fails with
     * NotSerializableException.
     */
    private DeviceId  deviceId;
    private  String   path;
    private  String   hash;
    private  String   mediaId;
    private  String   kind;
    /**
     * MediaUploadService compares this with "true" regardless of case; any other text blocks the
     * upload.
     */
    private  String   uploadable;
    private  String   uploadUrl;
    private  String   mediaKind;
    private  boolean     valid;
    private  boolean     flagged;
    
    private UploadState  state;
    
    /**
     * The argument order differs from the field order (kind, mediaKind, uploadUrl, then
     * uploadable), so callers must pass uploadUrl before uploadable.
     */
    public AudioMeta(DeviceId deviceId, String path, String hash, String mediaId, String kind, String mediaKind, String uploadUrl, String uploadable)
    {
        // Stores a new DeviceId built from the argument rather than keeping the caller's object.
        this.deviceId = new DeviceId(deviceId);
        this.path = path;
        this.hash = hash;
        this.mediaId = mediaId;
        this.kind = kind;
        this.uploadable = uploadable;
        this.uploadUrl = uploadUrl;
        this.mediaKind = mediaKind;
        
        // New entries start VIRGIN and not valid, so MediaUploadService may upload them and
        // TrackRegistrar puts them into a registration batch.
        this.state = UploadState.VIRGIN;
        this.valid = false;
        this.flagged = false;
    }

    public DeviceId getDeviceId()
    {
        return deviceId;
    }

    public void setMediaKind(String mediaKind)
    {
        this.mediaKind = mediaKind;
    }

    public void setState(UploadState state)
    {
        this.state = state;
    }

    public void setValid(boolean valid)
    {
        this.valid = valid;
    }

    public String getPath()
    {
        return path;
    }

    public void setUploadUrl(String uploadUrl)
    {
        this.uploadUrl = uploadUrl;
    }

    public void setFlagged(boolean flagged)
    {
        this.flagged = flagged;
    }

    public String getHash()
    {
        return hash;
    }
    
    public void setHash(String hash)
    {
        this.hash = hash;
    }
    
    public String getMediaId()
    {
        return mediaId;
    }

    public void setUploadable(String uploadable)
    {
        this.uploadable = uploadable;
    }

    public String getKind()
    {
        return kind;
    }

    public String getMediaKind()
    {
        return mediaKind;
    }

    public String getUploadUrl()
    {
        return uploadUrl;
    }

    public String getUploadable()
    {
        return uploadable;
    }

    public UploadState getState()
    {
        return state;
    }

    public boolean isValid()
    {
        return valid;
    }

    public boolean isFlagged()
    {
        return flagged;
    }
}
