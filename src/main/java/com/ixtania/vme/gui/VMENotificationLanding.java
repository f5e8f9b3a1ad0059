/*
 * Entry activity for notification taps, which reads an integer "type" extra and routes to a file
 * viewer, the home screen, the download queue or a notification-click flow. A data URI holding
 * JSON with a "clickedId" is treated as an action-button click and handled before the type
 * dispatch. The notification flows send a click event and then choose VMEActivity for a cold start
 * or VMENewHomeBaseActivity when a Core instance exists. Most paths finish this activity once they
 * have launched the next screen.
 */
package com.ixtania.vme.gui;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.elveto.playanywhere.events.EventManager;
import com.elveto.playanywhere.events.NotificationEvent;
import com.elveto.playanywhere.events.NotificationType;
import com.ixtania.vme.Core;
import com.ixtania.vme.R;
import com.ixtania.vme.download.DownloadController;
import com.ixtania.vme.log.LogHub;
import com.ixtania.vme.notification.MediaItem;
import com.ixtania.vme.notification.NotificationCache;

import java.io.File;

import org.json.JSONObject;

public class VMENotificationLanding extends Activity {
	
	/**
	 * Stays -1 when the intent has no extras, because the NullPointerException from reading the
	 * bundle is swallowed and the dispatch then just finishes.
	 */
	private int type = -1;
	/**
	 * Read from the "id" extra and used both as the cache key and, cast to int, as the
	 * notification id to cancel.
	 */
	private long notificationId;
	private String logTag = "VMENotificationLanding";
	
	/**
	 * An existing Core instance means the app is already running, so home is brought forward;
	 * otherwise the app starts through VMEActivity.
	 */
	private void openHomeScreen() {
	  if (Core.getCurrentInstance() != null) {
	    Intent fileIntent = new Intent(this,VMENewHomeBaseActivity.class);
		fileIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(fileIntent);
	  } else {
		startActivity(new Intent(this, VMEActivity.class));
	  }
	  finish();
	}
	
	private void handlePushAction(final long id, int clickedId, long time) {
      LogHub.logInfo("pushNotificationWithAction", "pushNotificationWithAction");
      try {
	   	 // The event is sent on a separate thread so that sending it does not block the UI thread.
	   	 new Thread() {
		  public void run() {
			 NotificationEvent event = new NotificationEvent(id, NotificationType.notification_click);
		     EventManager.getInstance().sendEvent(event);
		  }
	   	 }.start();
      }catch (Exception e) {
        LogHub.logDebug("VM", "VMENotificationLanding.pushNotificationWithAction(): Exception:" + e.toString());
	  }
	  
	  Intent fileIntent;
	  // On a cold start the id is handed to VMEActivity; otherwise the startup flag and the
	  // cache's last-updated id are set before home is reopened.
	  if (Core.getCurrentInstance() == null) {
	     fileIntent = new Intent(this,VMEActivity.class);
	     fileIntent.putExtra("id", id);
	  } else {
	     Core.getCurrentInstance().setStartupFlag(true);
	     NotificationCache.getInstance().setLastUpdated(notificationId);
		 fileIntent = new Intent(this,VMENewHomeBaseActivity.class);
		 fileIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      }
		startActivity(fileIntent);
		finish();
	}

	private void openFile(String fileName) {
		try {
			
	        String type = "video/mp4";
			if(fileName.contains(".mp3")){
				type = "audio/*";
	        } else if(fileName.contains(".mp4")){
	            type = "video/mp4";
		    }else{
	        	return;
	        }

			File externalStorage = Environment.getExternalStorageDirectory();
			// Files are looked up in a folder named after the app string, directly under external
			// storage.
			String path = externalStorage.getAbsolutePath() + File.separator + getString(R.string.app_name)
					+ File.separator + fileName;

			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			File file = new File(path);
			intent.setDataAndType(Uri.fromFile(file), type);
			startActivity(intent);
		} catch (Exception e) {
			LogHub.logInfo(logTag, " _openFolder() Exception: " + e.toString());
		}
	}
	
	private void handleFileIntent() {
	  String fileName = getIntent().getExtras().getString("file");
	  // finish only marks the activity to close after this callback, so openFile still runs and
	  // starts the viewer.
	  finish();
	  openFile(fileName);
	}
	
	private void stopPlayback() {
		final DownloadController dc = DownloadController.peekInstance();
		if (dc != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Skipped when the activity is already finishing, since the queue screen would
					// then be opened from a closing activity.
					if (!isFinishing()) {
						dc.openQueueActivity();
						finish();
					}
				}
			});
		} else {
			finish();
		}
	}
	
    private void handlePushNotification() {
	  LogHub.logInfo("_pushNotification", "_pushNotification");
      try {
   	    // A null cache entry or any other failure skips the rest of this block, and the empty
   	    // catch lets navigation go ahead anyway.
   	    MediaItem mediaItem = NotificationCache.getInstance().findById(notificationId);
   	    mediaItem.markClicked();
		NotificationEvent event = new NotificationEvent(notificationId, NotificationType.notification_click);
		EventManager.getInstance().sendEvent(event);
      } catch (Exception e) {
    	  
      }
      
      Intent fileIntent;
	  if (Core.getCurrentInstance() == null) {
        fileIntent = new Intent(this,VMEActivity.class);
        fileIntent.putExtra("id", notificationId);
	  } else {
        Core.getCurrentInstance().setStartupFlag(true);
        NotificationCache.getInstance().setLastUpdated(notificationId);
		fileIntent = new Intent(this,VMENewHomeBaseActivity.class);
		fileIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      }
		startActivity(fileIntent);
		finish();
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
		setContentView(R.layout.splash);
		try{
		Bundle bundle = getIntent().getExtras();
		// getInt returns 0 for a missing key, which is handled the same way as -1.
		type = bundle.getInt("type");
		try {
			Uri uri = getIntent().getData();
			if (uri != null) {
			  String url = uri.toString();
			  // The data URI's text is parsed as JSON; a failed parse is logged and handling falls
			  // through to the type dispatch.
			  JSONObject jsonObject = new JSONObject(url);
			  int clickedId = jsonObject.getInt("clickedId");
			  LogHub.logDebug("VM","VMENotificationLanding.onCreate() Url:" + url);
			  notificationId = bundle.getLong("id");
  	   	      MediaItem mediaItem = NotificationCache.getInstance().findById(notificationId);
  	   	      mediaItem.setClickedId(clickedId);
  	          NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	          // NotificationManager ids are ints, so the long id is cast before cancelling.
	          mNotificationManager.cancel((int)notificationId);
	          handlePushAction(notificationId, clickedId, mediaItem.getTime());
	          // Returning skips the type dispatch, so an action click is never also handled as a
	          // plain type.
	          return;
			}
	      } catch (Exception e) {
	     	 LogHub.logDebug("VM","VMENotificationLanding.onCreate() Exception:" + e.toString());
	      }
	      
		}catch (Exception e) {
		}
		// Types other than -1, 0, 1, 2, 3 and 11 match no branch and leave this activity open.
		if(type == -1 || type == 0) {
			
		finish();
		} else if (type == 1) {
		   handleFileIntent();
		} else if (type == 2) {
	  	   notificationId = getIntent().getExtras().getLong("id");
		   handlePushNotification();
		} else if (type == 3) {
		   openHomeScreen();
        } else if (type == 11) {
     	   stopPlayback();
        }
	}

}
