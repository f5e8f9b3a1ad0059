/*
 * Holds one notification whose values are fixed by the constructor, except the read flag, which
 * setRead can change later. getDate returns the time string as given, with no parsing.
 */
package com.ixtania.vme.model;

/**
 * An in-app notification (get_notification.php).
 */
public class NotificationItem {

	private long id;
	private String type;
	private String message;
	private String notificationFor;
	private String time;
	private boolean read;

	public NotificationItem(long id, String type, String message,
			String notificationFor, String time, boolean read) {
		this.id = id;
		this.type = type;
		this.message = message;
		this.notificationFor = notificationFor;
		this.time = time;
		this.read = read;
	}

	public long getId() {
		return id;
	}

	public String getMessage() {
		return message;
	}

	public String getDate() {
		return time;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}
