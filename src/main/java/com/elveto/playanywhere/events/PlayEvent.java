/*
 * Play event for one playback of content, adding duration, last-played time, source, URL, bitrate,
 * quality, session id and repeat count to the base event fields. Session id and repeat count are
 * not constructor arguments and are set afterwards through setters.
 */
package com.elveto.playanywhere.events;

import java.io.Serializable;

public class PlayEvent extends BaseEvent implements Serializable {
    private String sessionId;
    private int repeatCount;

    private long duration;
    private long lastPlayed;
    private PlaybackSource source;
    private String url;
    private int bitrate;
    private int quality;

    public PlayEvent() {
    }

    /**
     * Argument order differs from field order: duration comes right after name, before completed.
     */
    public PlayEvent(final long timestamp, final String name, final long duration, final boolean completed, final int status, final String contentId,
            final float startOffset, final float endOffset, final long lastPlayed, final String url, final PlaybackSource source, final int bitrate,
            final int quality) {
        super(timestamp, name, completed, status, contentId, startOffset, endOffset);
        this.duration = duration;
        this.lastPlayed = lastPlayed;
        this.url = url;
        this.source = source;
        this.bitrate = bitrate;
        this.quality = quality;
    }

    public long getLastPlayed() {
        return lastPlayed;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUrl() {
        return url;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public long getDuration() {
        return duration;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    @Override
    public boolean isCompleted() {
        return completed;
    }

    public PlaybackSource getSource() {
        return source;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getQuality() {
        return quality;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    /**
     * Builds a new event with the same values through the full constructor. Session id is copied
     * only when non-null and repeat count only when positive, so a negative repeat count becomes 0
     * in the copy.
     */
    public PlayEvent copy() {
        PlayEvent event = new PlayEvent(super.getTimestamp(), super.getName(), duration, completed, super.getStatus(), super.getContentId(), super.getStartOffset(),
                super.getEndOffset(), lastPlayed, url, source, bitrate, quality);
        if (sessionId != null) {
            event.setSessionId(sessionId);
        }
        if (repeatCount > 0) {
            event.setRepeatCount(repeatCount);
        }
        return event;
    }
}
