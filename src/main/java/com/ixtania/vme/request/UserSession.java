/*
 * Plain holder for a session token and its timestamp, with no checks on either value.
 */
package com.ixtania.vme.request;

public class UserSession {
	public String getToken() {
		return mToken;
	}
	public void setTimestamp(long mTimestamp) {
		this.mTimestamp = mTimestamp;
	}
	public void setToken(String mToken) {
		this.mToken = mToken;
	}
	public long getTimestamp() {
		return mTimestamp;
	}
	private String mToken;
	private long mTimestamp;
}
