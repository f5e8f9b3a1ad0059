/*
 * Handles binding to the floating icon service for an SCTFragmentActivity by writing the bound
 * flag and service object into that activity class's static fields. On connect the binder must be
 * a FloatingIconBinder, and the service is stored before onFloatingIconReady runs so the activity
 * can use it there. A disconnect clears both fields without any callback.
 */
package com.ixtania.vme.gui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ixtania.vme.gui.dialog.FloatingIconBinder;
import com.ixtania.vme.DebugLog;

class FloatingIconServiceConnection implements ServiceConnection{
	
	final SCTFragmentActivity activity;
	FloatingIconServiceConnection(SCTFragmentActivity activity) {
		this.activity=activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		DebugLog.log("VM", "VMEFloatingIconServiceConnection.on service connected");
		SCTFragmentActivity.serviceBound = true;
		SCTFragmentActivity.floatingIconService = ((FloatingIconBinder)binder).getService();
		activity.onFloatingIconReady();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		DebugLog.log("VM", "VMEFloatingIconServiceConnection.on service disconnected");
		SCTFragmentActivity.serviceBound = false;
		SCTFragmentActivity.floatingIconService = null;
	}

}
