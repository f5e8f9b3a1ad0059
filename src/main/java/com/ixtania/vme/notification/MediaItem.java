package com.ixtania.vme.notification;

/**
 * A received push notification, as kept in NotificationCache.
 */
public class MediaItem {

	private long actionId;
	private long notificationId;
	private String text;
	private String title;
	private String action;
	private String actionText;

	public MediaItem(long actionId, long notificationId, String text,
			String title, String action, String actionText) {
		this.actionId = actionId;
		this.notificationId = notificationId;
		this.text = text;
		this.title = title;
		this.action = action;
		this.actionText = actionText;
	}
}
