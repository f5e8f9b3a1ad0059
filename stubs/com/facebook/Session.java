// Stand-in for the Facebook Android SDK 3.x class com.facebook.Session (not served): no sign-in,
// nothing sent, no session. There is never an open session; asking for one reports a failed login.
package com.facebook;

import android.app.Activity;

public class Session {

	/** Callback that receives the session state. */
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static final Session activeSession = new Session();

	private Session() {
	}

	/** The one session there is: never opened. */
	public static Session getActiveSession() {
		return activeSession;
	}

	public boolean isOpened() {
		return false;
	}

	/** No login UI and no session: the callback hears at once that the login failed. */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		if (callback != null) {
			callback.call(activeSession, SessionState.CLOSED_LOGIN_FAILED,
					new FacebookException("Facebook sign-in is not available"));
		}
		return activeSession;
	}
}
