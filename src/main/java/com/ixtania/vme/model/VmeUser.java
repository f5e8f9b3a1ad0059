/*
 * Holds the user's profile and session data and persists it with Java serialization in the app's
 * private file VMUSER.data through saveUser and loadUser. The msisdn is mirrored into the
 * GlobalApplicationData settings: setMsisdn writes positive values there, and both constructors go
 * through setMsisdn. getMsisdn reads the settings back when the field holds no positive number.
 * lastSync is read and written only through synchronized methods.
 */
package com.ixtania.vme.model;

import android.content.Context;

import com.app.io.IoUtils;
import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.log.LogHub;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class VmeUser implements Serializable {
	/**
	 * Holds -1 until a positive number is set; zero or negative values never replace it.
	 */
	private long msisdn = -1;
	private String userName;
	private boolean loggedIn;

	private String token;
	private int pageCount;
	private int level;
	private int age;

	/**
	 * Holds -1 until setLastSync is called.
	 */
	private long lastSync = -1;

	private boolean active;
	private String email;
	private String region;
	private String city;
	private boolean verified;

	/**
	 * Static, so serialization does not write it; every saveUser and loadUser call uses this same
	 * file.
	 */
	private static String fileName = "VMUSER.data";

	/**
	 * A non-positive msisdn leaves the field at -1 and writes nothing to settings, but the
	 * remaining fields are still set.
	 */
	public VmeUser(long msisdn, int level, int pageCount, int age,
			String email, String region, String city) {
		LogHub.logDebug("VM", "VMEUser.VMEUser()" + "1:" + msisdn);

		setMsisdn(msisdn);
		this.level = level;
		this.pageCount = pageCount;
		this.age = age;
		this.email = email;
		this.region = region;
		this.city = city;
	}

	/**
	 * Leaves level at 0 and otherwise matches the other constructor.
	 */
	public VmeUser(long msisdn, int pageCount, int age, String email,
			String region, String city) {
		LogHub.logDebug("VM", "VMEUser.VMEUser()" + "2:" + msisdn);

		setMsisdn(msisdn);
		this.pageCount = pageCount;
		this.age = age;
		this.email = email;
		this.region = region;
		this.city = city;
	}

	/**
	 * Overwrites any earlier file. Failures are only logged, so the caller cannot tell whether the
	 * save succeeded. The finally block closes the file stream even when the object stream was
	 * never created.
	 */
	public static void saveUser(VmeUser user) {
		FileOutputStream fos = null;
		try {
			fos = GlobalApplicationData.appContext
					.openFileOutput(fileName, Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(user);
			oos.close();
			LogHub.logInfo("VM", "VME user saved successfully");
		} catch (Exception e) {
			LogHub.logInfo("VM", "_saveVMEUser() Exception:- " + e.toString());
		} finally {
			IoUtils.closeQuietly(fos);
		}
	}

	/**
	 * Returns null when the file is missing or unreadable, or when it holds another type;
	 * exceptions are logged, not thrown.
	 */
	public static VmeUser loadUser() {
		VmeUser user = null;
		FileInputStream fis = null;
		try {
			fis = GlobalApplicationData.appContext
					.openFileInput(fileName);
			ObjectInputStream ois = new ObjectInputStream(fis);
			user = (VmeUser) ois.readObject();
			ois.close();
		} catch (Exception e) {

			LogHub.logInfo("VM", "_getVMEUser() Exception:- " + e.toString());
		} finally {
			IoUtils.closeQuietly(fis);
		}
		return user;
	}

	private boolean isOnline() {
		return true;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * Only positive values are stored and passed to GlobalApplicationData.getSettings().setMsisdn. Zero or negative
	 * values are logged and keep the previous value, initially -1.
	 */
	public void setMsisdn(long msisdn) {
		if (msisdn > 0) {
			this.msisdn = msisdn;
			LogHub.logDebug("VM", "VMEUser.setMsisdn():" + msisdn);
			GlobalApplicationData.getSettings().setMsisdn(msisdn);
		} else
			LogHub.logDebug("VM", "VMEUser.setMsisdn(): MSISDN is wrong."
					+ msisdn);
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;

	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;

	}

	public final synchronized void setLastSync(long time) {
		lastSync = time;

	}

	public void setToken(String token) {
		this.token = token;

	}

	public void setActive(boolean active) {
		this.active = active;

	}

	public boolean isActive() {
		return active;
	}

	public String getUserName() {
		return userName;
	}

	public void setAge(int age) {
		this.age = age;

	}

	public void setEmail(String email) {
		this.email = email;

	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	public String getToken() {
		return token;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	/**
	 * When no positive msisdn is stored, the value comes from GlobalApplicationData.getSettings().getMsisdn()
	 * instead.
	 */
	public long getMsisdn() {
		long msisdn = 0;

		if (this.msisdn > 0) {
			msisdn = this.msisdn;
		} else {
			msisdn = GlobalApplicationData.getSettings().getMsisdn();
		}

		// Every call logs the value it returns, whichever source it came from.
		LogHub.logDebug("VM", "VMEUser.getMsisdn():" + msisdn);

		return msisdn;
	}

	public void setCity(String city) {
		this.city = city;

	}

	public int getLevel() {
		return level;
	}

	public boolean isVerified() {
		return verified;
	}

	/**
	 * Returns lastSync because isOnline returns true. Locking on this instance pairs it with
	 * setLastSync.
	 */
	public final synchronized long getLastSync() {
		long lastsync;

		if (isOnline())
			lastsync = lastSync;
		else
			lastsync = getMsisdn();

		return lastsync;
	}

}
