/*
 * Campaign play event with a campaign id, play time and media URL; nothing in this class assigns
 * them, so they keep default values.
 */
package com.elveto.playanywhere.events;

import java.io.Serializable;

public class CampaignPlayEvent extends BaseEvent implements Serializable {
    private String campaignId;
    private long playTime;
    private String mediaUrl;

    public String getCampaignId() {
        return campaignId;
    }

    public long getPlayTime() {
        return playTime;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }
}
