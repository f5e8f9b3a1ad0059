package com.elveto.playanywhere.request;

import com.elveto.playanywhere.events.BaseEvent;
import com.elveto.playanywhere.events.CampaignPlayEvent;
import com.elveto.playanywhere.events.NotificationEvent;
import com.elveto.playanywhere.events.PlayEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends one event (PlayEvent.py, CampaignPlayEvent.py or MediaEvent.py Create) through the
 * BaseRequest transport. call returns the reply map, or null when the event was not sent
 * (no reply, or a code other than 200).
 */
public class RpcClient extends BaseRequest {
    private BaseEvent event;

    public void setParams(BaseEvent event) {
        this.event = event;
    }

    public Object call(String service, String method, String fmt) {
        Map<Object, Object> reply = sendRequest(service, method, fmt);
        // an event the server refuses (e.g. 401, no session yet) is not sent: it is kept for later
        return reply != null && "200".equals(String.valueOf(reply.get("code"))) ? reply : null;
    }

    @Override
    public Map<Object, Object> getHeaders(String url) {
        Map<Object, Object> headerParams = new HashMap<Object, Object>();
        headerParams.put("app_ver", AppInfo.getAppVersion());
        headerParams.put("app_code", AppInfo.getAppCode());
        headerParams.put("session_id", AppInfo.getSessionId());
        headerParams.put("hardware_id", AppInfo.getHardwareId());
        return headerParams;
    }

    /**
     * PlayEvents are built (NowPlayingService.play2, PlayEventCreate) with their fields holding
     * other values than the names say: timestamp = consumer id, name = device id, duration =
     * delivery id, contentId = start time (server time), lastPlayed = media id, url = media kind,
     * sessionId = media id namespace. They are sent under the names of what they hold.
     */
    @Override
    public Map<Object, Object> getBody(String url) {
        Map<Object, Object> bodyParams = new HashMap<Object, Object>();
        if (event instanceof PlayEvent) {
            PlayEvent play = (PlayEvent) event;
            bodyParams.put("consumer_id", play.getTimestamp());
            bodyParams.put("device_id", play.getName());
            bodyParams.put("delivery_id", play.getDuration());
            bodyParams.put("completed", play.isCompleted());
            bodyParams.put("status", play.getStatus());
            bodyParams.put("start_time", play.getContentId());
            bodyParams.put("start_offset", play.getStartOffset());
            bodyParams.put("end_offset", play.getEndOffset());
            bodyParams.put("media_id", play.getLastPlayed());
            bodyParams.put("media_kind", play.getUrl());
            bodyParams.put("source", play.getSource() != null ? play.getSource().name() : null);
            bodyParams.put("bitrate", play.getBitrate());
            bodyParams.put("quality", play.getQuality());
            bodyParams.put("repeat_count", play.getRepeatCount());
            if (play.getSessionId() != null) {
                bodyParams.put("media_id_ns", play.getSessionId());
            }
        } else if (event instanceof CampaignPlayEvent) {
            CampaignPlayEvent campaign = (CampaignPlayEvent) event;
            bodyParams.put("campaign_id", campaign.getCampaignId());
            bodyParams.put("play_time", campaign.getPlayTime());
            bodyParams.put("media_url", campaign.getMediaUrl());
        } else if (event instanceof NotificationEvent) {
            NotificationEvent notification = (NotificationEvent) event;
            bodyParams.put("notification_id", notification.getNotificationId());
            bodyParams.put("event_type", notification.getType() != null ? notification.getType().name() : null);
            bodyParams.put("kind", notification.getKind());
            // NotificationEvent.getContentId gives the server time the event was made.
            bodyParams.put("timestamp", notification.getContentId());
        }
        return bodyParams;
    }
}
