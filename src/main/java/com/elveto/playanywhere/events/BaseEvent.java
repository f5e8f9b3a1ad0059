/*
 * Serializable base for analytics events, holding when and on what content an event happened, its
 * name, status, completion flag and start and end offsets. The protected constructor sets every
 * field, and only status and completed can change later through setters. The public no-argument
 * constructor leaves numbers at zero, strings null and completed false.
 */
package com.elveto.playanywhere.events;

import java.io.Serializable;

public abstract class BaseEvent implements Serializable {
    protected long timestamp;

    protected String name;
    protected boolean completed;
    protected int status;
    protected String contentId;

    protected float startOffset;
    protected float endOffset;

    public BaseEvent() {
    }

    protected BaseEvent(final long timestamp, final String name, final boolean completed, final int status, final String contentId, final float startOffset,
            final float endOffset) {
        super();
        this.timestamp = timestamp;
        this.name = name;
        this.completed = completed;
        this.status = status;
        this.contentId = contentId;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public boolean isCompleted() {
        return completed;
    }

    public String getContentId() {
        return contentId;
    }

    public float getStartOffset() {
        return startOffset;
    }

    public float getEndOffset() {
        return endOffset;
    }
}
