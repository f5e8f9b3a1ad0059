/*
 * Base activity that tracks whether the app is in the foreground, drives a shared floating-icon
 * service from that state, and forwards lifecycle calls to the Facebook UiLifecycleHelper and the
 * analytics session. onResume and onPause first set GlobalApplicationData.enabled and then push
 * that flag to the floating icon. The service fields are static, so every subclass instance sees
 * the same service and connection. Each Facebook call is wrapped in try/catch, so a failure there
 * is logged instead of breaking the lifecycle.
 */
package com.ixtania.vme.gui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.elveto.playanywhere.util.GlobalApplicationData;
import com.facebook.AppEventsLogger;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.ixtania.vme.DeviceInfo;
import com.ixtania.vme.R;
import com.ixtania.vme.gui.controller.Analytics;
import com.ixtania.vme.gui.dialog.VMEFloatingIconService;
import com.ixtania.vme.log.LogHub;

public class SCTFragmentActivity extends FragmentActivity {

	/**
	 * The service fields are static, so every activity of this type shares them. Each activity
	 * keeps its own uiHelper, created in its onCreate.
	 */
	protected static boolean serviceBound=false;
	protected static VMEFloatingIconService floatingIconService;
	protected static FloatingIconServiceConnection floatingIconConnection;
	protected UiLifecycleHelper uiHelper;
	
	/**
	 * Reads FLAG_DEBUGGABLE from this package's ApplicationInfo, and answers false if the package
	 * cannot be found.
	 */
	private boolean isDebuggable(Context ctx) {
		boolean debuggable = false;

		PackageManager pm = ctx.getPackageManager();
		try {
			ApplicationInfo appinfo = pm.getApplicationInfo(
					ctx.getPackageName(), 0);
			// The &= writes the masked value back into appinfo.flags, but only this local copy of
			// the flags is changed.
			debuggable = (0 != (appinfo.flags &= ApplicationInfo.FLAG_DEBUGGABLE));
		} catch (PackageManager.NameNotFoundException e) {
			/* debuggable variable will remain false */
		}

		return debuggable;
	}
	
	public UiLifecycleHelper getUiHelper(){
		return uiHelper;
	}
	

	/**
	 * start and bind the floating icon service
	 */
	protected void startFloatingIcon() {
		// The floating icon is started only on Honeycomb and later. On older systems none of the
		// icon methods find a service to act on.
		if (DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {

			// The connection is created once, by the first activity that gets here, and is then
			// reused by every later activity.
			if (floatingIconConnection == null) {
				floatingIconConnection = new FloatingIconServiceConnection(
						this);
			}
			Intent i = new Intent(SCTFragmentActivity.this,
					VMEFloatingIconService.class);
			// The service is started before it is bound, and binding uses flags 0 without
			// BIND_AUTO_CREATE. The service must therefore already be running for the bind to
			// attach.
			startService(i);
			LogHub.logDebug("VM", "VMEFloatingIconService.intent fire");
			bindService(i, floatingIconConnection, 0);
		}
	}
	
	protected void hideFloatingIcon(){
		// Does nothing until floatingIconService is non-null and serviceBound is true.
		if (floatingIconService != null && serviceBound) {			
			floatingIconService.toggleVisibility();
		}
	}
	
	/**
	 * show Floating Icon
	 */
	public void showFloatingIcon(){
		if (floatingIconService != null && serviceBound) {			
			floatingIconService.resetIcon();
		}
	}
	
	/**
	 * override this method to do something when the floating icon is ready
	 */
	protected void onFloatingIconReady(){
		
	}
	
	/**
	 * update floating icon's foreground state
	 */
	protected void updateFloatingIconForeground() {
		// Copies the foreground flag into the service, enabling and showing the icon while the app
		// is in front and disabling and hiding it otherwise. Nothing happens while no service is
		// bound.
		if (floatingIconService != null && serviceBound == true && (GlobalApplicationData.enabled)) { 
			LogHub.logDebug("VM", "VMEFloatingIconServiceConnection.appinforeground");
			floatingIconService.setEnabledByApp(true);
			floatingIconService.setVisibilityEnabled(true);
		} else if (floatingIconService != null && serviceBound == true && (!GlobalApplicationData.enabled)){
			LogHub.logDebug("VM", "VMEFloatingIconServiceConnection.app is not in foreground");
			floatingIconService.setEnabledByApp(false);
			floatingIconService.setVisibilityEnabled(false);
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    try
	    {
	    	// The callback only logs, so a share dialog's success or error changes no state here.
	    	uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
		        @Override
		        public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
		            LogHub.logError("Activity", String.format("Error: %s", error.toString()));
		        }

		        @Override
		        public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
		            LogHub.logInfo("Activity", "Success!");
		        }
		    });
	    }
	    catch(Exception ex)
	    {
	    	// A null uiHelper, left by a failed onCreate, lands here as a NullPointerException,
	    	// and the result is only logged.
	    	LogHub.logInfo(logTag, ex.toString());
	    }

	}
	
	/**
	 * An instance field initializer, so logTag is set before any lifecycle method uses it, even
	 * though it is declared below them.
	 */
	private String logTag="SCTFragmentActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try
		{
			// A null session callback means this activity takes no part in session state changes.
			// It uses the helper only for dialog results and lifecycle forwarding.
			uiHelper = new UiLifecycleHelper(this,null);
			uiHelper.onCreate(savedInstanceState);
		}
		catch(Exception ex)
		{
			LogHub.logInfo(logTag, ex.toString());
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		try
		{
			uiHelper.onDestroy();
		}
		catch(Exception ex)
		{
			LogHub.logInfo(logTag, ex.toString());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The flag must be cleared before updateFloatingIconForeground, which reads it to decide
		// whether to hide the icon.
		GlobalApplicationData.enabled = false;
		updateFloatingIconForeground();
		
		try
		{
			uiHelper.onPause();
		}
		catch(Exception ex)
		{
			LogHub.logInfo(logTag, ex.toString());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is set first so the update that follows shows the icon.
		GlobalApplicationData.enabled = true;
		updateFloatingIconForeground();
		
		try
		{
			uiHelper.onResume();
			AppEventsLogger.activateApp(this,
					getString(R.string.facebook_app_id));
		}
		catch(Exception ex)
		{
			LogHub.logInfo(logTag, ex.toString());
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		
		try
		{
			uiHelper.onSaveInstanceState(bundle);
		}
		catch(Exception ex)
		{
			LogHub.logInfo(logTag, ex.toString());
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Capture uncaught exceptions only when the build is not debuggable
		Analytics.getInstance().setCaptureUncaught(
				!isDebuggable(this));
		// The session started here is closed in onStop, so each visible period of an activity is
		// one analytics session.
		Analytics.getInstance().startSession(
				this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Analytics.getInstance().endSession(
				this);
	}

}
