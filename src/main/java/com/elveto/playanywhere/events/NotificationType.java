/*
 * The two values a NotificationEvent's type can take.
 */
package com.elveto.playanywhere.events;

public enum NotificationType {
    notification_rcpt, notification_click
}
