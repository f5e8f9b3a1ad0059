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
	private int clickedId;
	private boolean clicked;
	private long time = System.currentTimeMillis();

	public MediaItem(long actionId, long notificationId, String text,
			String title, String action, String actionText) {
		this.actionId = actionId;
		this.notificationId = notificationId;
		this.text = text;
		this.title = title;
		this.action = action;
		this.actionText = actionText;
	}

	public long getActionId() {
		return actionId;
	}

	public long getNotificationId() {
		return notificationId;
	}

	public String getText() {
		return text;
	}

	public String getTitle() {
		return title;
	}

	/** The push "action": song, video, album, playlist, artist, url_ext, url_native, location... */
	public String getAction() {
		return action;
	}

	public String getActionText() {
		return actionText;
	}

	/** The button the user tapped (1 open, 3 play, 4 download, 5 share); 0 when none. */
	public int getClickedId() {
		return clickedId;
	}

	public void setClickedId(int clickedId) {
		this.clickedId = clickedId;
	}

	public void markClicked() {
		this.clicked = true;
	}

	/** When this item was received or read back from the cache. */
	public long getTime() {
		return time;
	}
}
