/*
 * Handles the home-screen widget host's configure request for the list widget and reports the
 * result back to the host. On Ice Cream Sandwich and later, a configure intent with a usable
 * widget id gets RESULT_OK carrying that id. The song-list and album-grid views of every list
 * widget are then refreshed. Older systems get a toast and RESULT_CANCELED. Each time the screen
 * is destroyed it starts the widget updater service.
 */
package com.ixtania.vme.gui;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.ixtania.vme.R;
import com.ixtania.vme.gui.utils.ToastHelper;
import com.ixtania.vme.log.LogHub;
import com.ixtania.vme.services.VMEWidgetUpdaterService;

public class ConfigurationActivity extends SCTActivity {

	
	/**
	 * Starts as INVALID_APPWIDGET_ID so the id stays invalid if the intent carries no extra.
	 */
	private int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		int currentAPIVersion = android.os.Build.VERSION.SDK_INT;
		
	    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        ComponentName cn = new ComponentName(getApplicationContext(),VMEListWidgetProvider.class );
        // Collects the ids of every widget of this provider, not only the one being configured, so
        // the refresh below reaches all of them.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(cn);

		    Intent intent = getIntent();
		    LogHub.logInfo("Widget","ConfigurationActivity.onCreate() intent action = "+
		    		intent.getAction()
		    				);
		    // The current field value is the fallback, so a missing extra leaves
		    // INVALID_APPWIDGET_ID in place.
		    widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		    LogHub.logInfo("Widget","ConfigurationActivity.onCreate() configuration activity for id = "+widgetId);
			  		    
		    // The refresh below calls notifyAppWidgetViewDataChanged, which needs collection
		    // widgets from newer API levels, so older systems are turned away.
		    if (currentAPIVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
		    	if(intent != null && AppWidgetManager.ACTION_APPWIDGET_CONFIGURE.equals(intent
		    	        .getAction())) {
		    	  // let's configure the widget
		    		if(widgetId != 0){
		    		    
		    		    Intent resultValue = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
		    		    		widgetId);
		    		  // The widget host reads this result with the same widget id to decide
		    		  // whether to keep the widget.
		    		  setResult(RESULT_OK, resultValue);
		    		  
		    		    appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widget_songlist);
		    		    appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widget_albumgrid);
		    		    VMEListWidgetProvider.updateListWidgets(this, appWidgetManager, appWidgetIds);
		    		}
		    		// finish runs only inside the configure branch. An intent with any other
		    		// action on a supported system leaves the activity open.
		    		finish();
		    	}
			}else{
				ToastHelper.showToast("Widget not supported for this OS", this);
				setResult(RESULT_CANCELED);
				finish();
			}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogHub.logInfo("Widget","ConfigurationActivity.onDestroy()" );

		// Sends ACTION_APPWIDGET_UPDATE to the updater service whenever the screen goes away,
		// whichever branch onCreate took.
		Intent intent = new Intent(this, VMEWidgetUpdaterService.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		startService(intent);
	}
	
}
