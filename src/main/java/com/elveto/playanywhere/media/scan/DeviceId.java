package com.elveto.playanywhere.media.scan;

import java.io.Serializable;

/**
 * The tags that identify a scanned audio file on the device: title, artist, album and track
 * number. Serializable, as it is stored inside AudioMeta.
 */
public class DeviceId implements Serializable
{
    private String title;
    private String artist;
    private String album;
    private Integer trackNumber;

    public DeviceId(String title, String artist, String album, Integer trackNumber)
    {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.trackNumber = trackNumber;
    }

    public DeviceId(DeviceId other)
    {
        this(other.title, other.artist, other.album, other.trackNumber);
    }

    public String getTitle()
    {
        return title;
    }

    public String getArtist()
    {
        return artist;
    }

    public String getAlbum()
    {
        return album;
    }

    public Integer getTrackNumber()
    {
        return trackNumber;
    }
}
