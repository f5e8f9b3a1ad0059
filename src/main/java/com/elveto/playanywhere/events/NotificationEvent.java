/*
 * Event for a notification, sent through EventManager's notification branch. The two-argument
 * constructor sets kind to "notification" and stores the settings' server time in its own field,
 * which getContentId returns instead of the inherited contentId.
 */
package com.elveto.playanywhere.events;

import com.elveto.playanywhere.util.GlobalApplicationData;

import java.io.Serializable;

public class NotificationEvent extends BaseEvent implements Serializable {
    private long notificationId;
    private NotificationType type;
    private String kind;
    private String contentId2;

    public NotificationEvent() {
    }

    public NotificationEvent(long notificationId, NotificationType type) {
        this.notificationId = notificationId;
        this.type = type;
        kind = "notification";
        contentId2 = GlobalApplicationData.getSettings().getServerTime();
    }

    public long getNotificationId() {
        return notificationId;
    }

    public NotificationType getType() {
        return type;
    }

    public String getKind() {
        return kind;
    }

    @Override
    public String getContentId() {
        return contentId2;
    }
}
