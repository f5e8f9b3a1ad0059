/*
 * Shows an error dialog by launching the ScrNonUiDialog activity, with at most one launch per
 * error id until that id is released. While GlobalApplicationData.enabled is true, a constructor
 * registers the given listener on EventHub notifier 18 and then tries to claim the error id in a
 * static list. Only the instance that claims the id launches the activity. close2 undoes both
 * steps, and finalize calls it for an instance that still holds its listener.
 */
package com.ixtania.vme.gui;

import android.content.Intent;
import android.os.Bundle;

import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.gui.dialog.ScrNonUiDialog;
import com.ixtania.vme.log.LogHub;

import java.util.ArrayList;

public class ErrorDialog {

	private EventListener error;
	private int errorId;
	/**
	 * True only for the instance that added errorId to openErrorIds. This way close2 removes the
	 * id once, and never for a duplicate that was turned away.
	 */
	private boolean ownsId;
	/**
	 * Error ids currently claimed by a launched dialog. The list is shared by all instances,
	 * guarded by the ErrorDialog class lock and created lazily by the first enabled constructor.
	 */
	private static ArrayList openErrorIds = null;

	public ErrorDialog(int errorId, EventListener error, String dialogTitle,
			String dialogMessage, int buttonCount) {
		LogHub.logInfo("ErrorDialog","ErrorDialog()");
		
		try{
			// Blocks the calling thread for 300 ms before anything else runs. An interrupt only
			// prints the stack trace and carries on.
			Thread.sleep(300);
		}catch(InterruptedException e){
			e.printStackTrace();
		}
		
		if (GlobalApplicationData.enabled) {
			LogHub.logInfo("ErrorDialog",
					"ErrorDialog() AppInForeground");
			this.error = error;
			this.errorId = errorId;
			synchronized (ErrorDialog.class) {
				if (openErrorIds == null) {
					openErrorIds = new ArrayList();
				}
			}
			EventHub.getInstance().getNotifier(18)
					.addListener(this.error, 1000);
			if (!isOnStack()) {
				DebugLog.log("ErrorDialog", "_errorId = " + this.errorId + " is not on stack.");
				Intent intent = new Intent(GlobalApplicationData.getAppContext(),ScrNonUiDialog.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle bundle = new Bundle();
				// Error ids map to dialog types as follows: 6 to 4, 2 to 25, 11 to 33, 9 to 26, 10
				// to 31, and any other id to 13.
				if (errorId == 6) {
					bundle.putInt("dialogType", 4);
				} else if (errorId == 2) {
					bundle.putInt("dialogType", 25);
				} else if (errorId == 11) {
					bundle.putInt("dialogType", 33);
				} else if (errorId == 9) {
					bundle.putInt("dialogType", 26);
				} else if (errorId == 10) {
					bundle.putInt("dialogType", 31);
				} else {
					bundle.putInt("dialogType", 13);
				}
				bundle.putString("dialogTitle", dialogTitle);
				bundle.putString("dialogMessage", dialogMessage);
				bundle.putInt("buttonCount", buttonCount);
				intent.putExtras(bundle);
				GlobalApplicationData.getAppContext().startActivity(intent);
			} else {
				DebugLog.log("ErrorDialog", "_errorId = " + this.errorId + " is on stack.");
			}
		}else{
			LogHub.logInfo("ErrorDialog",
					"ErrorDialog() AppNotInForeground");
		}
	}

	public ErrorDialog(int errorId, EventListener error, String dialogTitle,
			String dialogMessage, int buttonCount, String releaseNotes) {
		LogHub.logInfo("ErrorDialog","ErrorDialog()");
		
		try{
			Thread.sleep(300);
		}catch(InterruptedException e){
			e.printStackTrace();
		}
		
		if (GlobalApplicationData.enabled) {
			LogHub.logInfo("ErrorDialog",
					"ErrorDialog() AppInForeground");
			this.error = error;
			this.errorId = errorId;
			synchronized (ErrorDialog.class) {
				if (openErrorIds == null) {
					openErrorIds = new ArrayList();
				}
			}
			EventHub.getInstance().getNotifier(18)
					.addListener(this.error, 1000);
			if (!isOnStack()) {
				DebugLog.log("ErrorDialog", "_errorId = " + this.errorId + " is not on stack.");
				Intent intent = new Intent(GlobalApplicationData.getAppContext(),ScrNonUiDialog.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle bundle = new Bundle();
				// There is no case for 11 here, so error id 11 gets dialog type 13. This variant
				// also passes releaseNotes.
				if (errorId == 6) {
					bundle.putInt("dialogType", 4);
				} else if (errorId == 2) {
					bundle.putInt("dialogType", 25);
				} else if (errorId == 9) {
					bundle.putInt("dialogType", 26);
				} else if (errorId == 10) {
					bundle.putInt("dialogType", 31);
				} else {
					bundle.putInt("dialogType", 13);
				}
				bundle.putString("dialogTitle", dialogTitle);
				bundle.putString("dialogMessage", dialogMessage);
				bundle.putInt("buttonCount", buttonCount);
				bundle.putString("releaseNotes", releaseNotes);
				intent.putExtras(bundle);
				GlobalApplicationData.getAppContext().startActivity(intent);
			} else {
				DebugLog.log("ErrorDialog", "_errorId = " + this.errorId + " is on stack.");
			}
		}else{
			LogHub.logInfo("ErrorDialog",
					"ErrorDialog() AppNotInForeground");
		}
	}

	/**
	 * Checks and claims in one step under the class lock, so two instances with the same id cannot
	 * both see it as free. For example, the first instance with id 2 adds it and returns false,
	 * and a second returns true and launches nothing.
	 */
	private synchronized boolean isOnStack() {
		synchronized (ErrorDialog.class) {
			if (openErrorIds.contains(this.errorId)) {
				return true;
			}
			openErrorIds.add(Integer.valueOf(this.errorId));
			this.ownsId = true;
			return false;
		}
	}

	public synchronized void close2() {
		DebugLog.log("ErrorDialog","close() _errorId = " + this.errorId);
		EventHub.getInstance().getNotifier(18)
				.removeListener(this.error);
		this.error = null;
		synchronized (ErrorDialog.class) {
			if (this.ownsId) {
				// Boxing to Integer selects remove(Object), which removes the value. An int
				// argument would call remove(int) and remove by index instead.
				openErrorIds.remove(new Integer(this.errorId));
				this.ownsId = false;
			}
		}
	}

	@Override
	public void finalize() {
		if (this.error != null) {
			close2();
		}
		try {
			super.finalize();
		} catch (Throwable t) {
		}
	}
}
