// Stand-in for the Facebook Android SDK 3.x enum com.facebook.SessionState (not served).
package com.facebook;

public enum SessionState {
	CREATED(false), OPENING(false), OPENED(true), OPENED_TOKEN_UPDATED(true), CLOSED_LOGIN_FAILED(false), CLOSED(false);

	private final boolean opened;

	SessionState(boolean opened) {
		this.opened = opened;
	}

	public boolean isOpened() {
		return opened;
	}
}
