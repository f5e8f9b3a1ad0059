/*
 * Keeps the simple and list home-screen widgets and the playback notification in line with the
 * playing service, and turns widget and notification taps into playback commands. onStartCommand
 * dispatches on the intent action. Taps go through handleWidgetClick. Update and refresh actions
 * rebuild the widgets at once, or from short-lived threads that sleep a few seconds first. The
 * first non-null intent also starts a 1500 ms loop that redraws the progress bars and does a full
 * rebuild whenever refreshPending is set. initWidgetIds re-reads widget ids and managers before
 * most rebuilds, EventHub events feed in album art, related albums and album songs, and cleanup
 * clears widgets and notification before ending the process.
 */
package com.ixtania.vme.services;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.elveto.playanywhere.cache.InventoryItem;
import com.elveto.playanywhere.data.model.Track;
import com.elveto.playanywhere.music.NowPlayingService;
import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.AppConfig;
import com.ixtania.vme.Core;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.R;
import com.ixtania.vme.cmservices.NowPlayingConnection;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.model.Album;
import com.ixtania.vme.model.MediaItem;
import com.ixtania.vme.download.ThumbnailLoader;
import com.ixtania.vme.gui.VMEListWidgetProvider;
import com.ixtania.vme.gui.VMESimpleWidgetProvider;
import com.ixtania.vme.gui.WidgetClickLauncher;
import com.ixtania.vme.gui.controller.ContextMenuController;
import com.ixtania.vme.gui.controller.MiniPlayerController;
import com.ixtania.vme.gui.controller.MiniPlayerController2;
import com.ixtania.vme.gui.controller.VmeNotificationManager;
import com.ixtania.vme.gui.utils.ToastHelper;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Started service that keeps the simple and list home-screen widgets and the playback notification
 * in step with nowPlayingService. Updates that set only a few views (progress, controls, art, tab
 * visibility, collection refreshes) go through partiallyUpdateAppWidget and keep the rest of what the
 * widget shows. The updateAppWidget calls (now-playing and cleared texts) replace the widget's views
 * with a fresh RemoteViews that holds only the settings made in that call.
 */
public class VMEWidgetUpdaterService extends Service implements EventListener {

	private static final String TAG = "Widget";

	/**
	 * Ids of the placed simple and list widgets, filled by initWidgetIds; they stay null until it
	 * first runs, and every per-widget loop below iterates over them.
	 */
	int[] simpleWidgetIds;
	int[] listWidgetIds;

	AppWidgetManager simpleWidgetManager = null;
	ComponentName simpleWidgetComponent = null;

	AppWidgetManager listWidgetManager = null;
	ComponentName listWidgetComponent = null;

	/**
	 * Source of nowPlayingService; both are looked up again by initPlayingComponent whenever the
	 * service reference is still null.
	 */
	com.ixtania.vme.cmservices.NowPlayingConnection serviceHolder = null;

	NowPlayingService nowPlayingService = null;
	/**
	 * Shared with other classes through static access: relatedAlbums is replaced on event 23 and
	 * indexed by grid taps, clickedPosition holds the row from the last tap intent, and playlist
	 * is only emptied here.
	 */
	public static ArrayList<Album> relatedAlbums;
	public static int clickedPosition = -1;
	public static ArrayList<InventoryItem> playlist = null;
	/**
	 * Last batch of items handed to ContextMenuController.playSongs2, from an album tap or an
	 * album-songs event.
	 */
	private ArrayList<MediaItem> songQueue;

	/**
	 * Set once by startUpdateThread and never reset, so the periodic loop is started at most once
	 * per service instance.
	 */
	Thread updateThread = null;
	/**
	 * Starts true, but startUpdateThread clears it before the first tick; playback taps set it
	 * again so the next tick, at most 1500 ms later, runs fullRefresh.
	 */
	boolean refreshPending = true;

	/**
	 * Either R.id.album_grid_layout or R.id.song_list_layout after the first tab switch; -1 until
	 * then, which makes toggleListView do nothing.
	 */
	int currentViewLayout = -1;
	private int retryCount = 0;

	private boolean initialized = false;

	private ScreenLockReceiver screenLockReceiver = null;

	// Album id for which related albums were last requested
	private long lastRelatedAlbumId = -1L;

	/**
	 * Registers the screen receiver only on API 17 and higher, looks up the playing service and
	 * subscribes to EventHub before any start command arrives.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		DebugLog.log(TAG, "VMEWidgetUpdaterService.onCreate()");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			screenLockReceiver = new ScreenLockReceiver();
			// The same receiver is registered three times with one action each; a single
			// unregisterReceiver in onDestroy removes all of these registrations.
			registerReceiver(screenLockReceiver, new IntentFilter(
					Intent.ACTION_SCREEN_ON));
			registerReceiver(screenLockReceiver, new IntentFilter(
					Intent.ACTION_SCREEN_OFF));
			registerReceiver(screenLockReceiver, new IntentFilter(
					Intent.ACTION_USER_PRESENT));
		}

		initPlayingComponent();
		registerEventListeners();

	}

	/**
	 * The orientation is read from the current resources rather than from newConfig. Any portrait
	 * or landscape change triggers a full rebuild, and the grid/list tab is then re-applied in
	 * every case.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DebugLog.log(TAG, "VMEWidgetUpdaterService.onConfigurationChanged()");
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE
				|| orientation == Configuration.ORIENTATION_PORTRAIT) {
			fullRefresh();
		}
		toggleListView();

	}

	/**
	 * exitApplication ends with System.exit(0), so the process terminates inside that call.
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();
		Log.i("Widget", "onDestroy");
		// Cleanly exit the application, and call System.exit at last.
		exitApplication();
		unregisterEventListeners();

		if (screenLockReceiver != null) {
			unregisterReceiver(screenLockReceiver);
		}

		serviceHolder = null;
		nowPlayingService = null;

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Widget ids are read first, so every branch below, and the control refresh at the end,
		// sees the widgets placed right now.
		this.initWidgetIds();
		if (intent == null) {
			// A null intent skips the action dispatch and does not start the update loop; only the
			// controls and the tab are refreshed.
			DebugLog.log(TAG,
					"VMEWidgetUpdaterService.onStartCommand() null intent in onstartcommand");
		} else {
			DebugLog.log(TAG,
					"VMEWidgetUpdaterService.onStartCommand() intent action = "
							+ intent.getAction());
			if (nowPlayingService == null) {
				initPlayingComponent();
			}
			// The three tap actions share one path; the tapped view id travels as the
			// scheme-specific part of the intent data, and list rows add the "clickPostion" extra.
			if ("action_list_widget_clicked".equals(intent.getAction())
					|| "action_notification_clicked".equals(intent.getAction()) || "action_widget_clicked".equals(intent.getAction())) {

				VMEWidgetUpdaterService.clickedPosition = intent.getIntExtra(
						"clickPostion", -1);
				Uri data = intent.getData();
				if (data != null) {
					// The scheme-specific part must be a decimal view id; Integer.parseInt throws
					// NumberFormatException otherwise, and nothing in this method catches it.
					int buttonId = Integer
							.parseInt(data.getSchemeSpecificPart());
					handleWidgetClick(buttonId);
				}
			} else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent
					.getAction())
					|| AppWidgetManager.ACTION_APPWIDGET_CONFIGURE
							.equals(intent.getAction())
					|| AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED
							.equals(intent.getAction())) {
				// Several delayed refreshes are stacked here. In portrait, fullRefresh starts a
				// 2000 ms and a 5000 ms thread, and the two startRefreshThread calls add two more
				// 5000 ms threads, so refreshWidgets runs about 2 s after this and then three
				// times about 5 s after it.
				MiniPlayerController.getInstance().setContext(this);
				loadAlbumsAsync();
				updateList();
				startRefreshThread();
				fullRefresh();
				startRefreshThread();
			} else if ("action_refresh_widget".equals(intent.getAction())) {
				startRefreshThreadAsync();
			} else if ("action_refresh_widget_list".equals(intent.getAction())) {
				// Refreshes the notification and starts the background track load, then rebuilds
				// the widgets about 2 s later, or 3 s in landscape.
				showNotification();
				loadAlbumsAsync();
				startRefreshThreadAsync();
			} else if ("action_update_notification".equals(intent.getAction())) {
				showNotification();
			} else if ("action_clear_list".equals(intent.getAction())) {
				clearWidgetList();
			} else if ("action_cleanup".equals(intent.getAction())) {
				// exitApplication already calls stopSelf and then System.exit, so the process ends
				// before the stopSelf on the next line is reached.
				exitApplication();
				stopSelf();
			} else if ("action_block_widgets".equals(intent.getAction())) {
				VmeNotificationManager.getInstance().clearNotification2();
			} else if ("action_update_track_related_albums".equals(intent
					.getAction())) {
				updateTrackRelatedAlbums();
			}

			// Runs after every non-null intent, but the loop is only created the first time.
			startUpdateThread();
		}

		refreshWidgetControls();
		toggleListView();

		// START_NOT_STICKY: if the process is killed, the system does not recreate the service
		// unless new start intents are pending.
		return Service.START_NOT_STICKY;
	}

	/*
	 * Cleans up all the service resources and exits the process.
	 */
	private void exitApplication() {
		// Order matters: the widgets and notification are cleared while the process still runs,
		// because System.exit on the last line ends it and no later call in any caller is reached.
		GlobalApplicationData.paused = false;
		clearWidgetList();
		VmeNotificationManager.getInstance().clearNotification2();
		DebugLog.log(TAG,
				"VMEWidgetUpdaterService.cleanup() Exit Application");
		stopSelf();
		System.exit(0);
	}
	/*
	 * This clears the entire list and resets the widgets.
	 */
	final void clearWidgetList() {
		// Before initWidgetIds has run, the id arrays are null and the loops in the helpers throw;
		// the catch below logs that, like any other failure, instead of letting it escape.
		try {
				if (nowPlayingService != null) {
					// Repeat is switched off and the shared album and playlist lists are emptied
					// first, so the collection refreshes at the end reload from empty data.
					nowPlayingService.setRepeatMode(false);
				}
				if (relatedAlbums != null) {
					relatedAlbums.clear();
				}
				if (playlist != null) {
					playlist.clear();
				}
				clearProgressBars();
				disableAllWidgetControls();
				notifyGridDataSetChanged();
				notifyListDataSetChanged();

		
		} catch (Exception e) {
			DebugLog.log(TAG,
					"VMEWidgetUpdaterService.clearWidgetList() Exception : "
							+ e);
			if (AppConfig.DEBUG)
				e.printStackTrace();
		}

	}
	////////////////////////////////clear Texts functions//////////////////////////////////////////////////////// 
	/**
	 * Clears the texts and the progress of the simple and list widgets.
	 */
	private void clearProgressBars() {
		// The text clears use updateAppWidget, which replaces the whole widget views, so the seek
		// bars are reset afterwards as partial updates. A maximum of 0 with progress 0 draws an
		// empty bar.
		clearListTexts();
		clearSimpleTexts();
		for (int simpleWidgetId : simpleWidgetIds) {
			RemoteViews views = new RemoteViews(getApplicationContext()
					.getPackageName(), R.layout.simple_widget);
			views.setProgressBar(R.id.touch_widget_seekBar, 0, 0, false);
			// simpleWidgetManager is used without a null check, so this relies on initWidgetIds
			// having run before.
			simpleWidgetManager.partiallyUpdateAppWidget(simpleWidgetId, views);
		}

		for (int listWidgetId : listWidgetIds) {
			RemoteViews views = new RemoteViews(
					getApplicationContext().getPackageName(),
					R.layout.list_widget);
			views.setProgressBar(R.id.list_widget_seekBar, 0, 0, false);
			listWidgetManager.partiallyUpdateAppWidget(listWidgetId, views);
		}
	}
	/**
	 * Clear simple widget TextViews.
	 */
	private void clearSimpleTexts() {
		for (int simpleWidgetId : simpleWidgetIds) {
			RemoteViews views = new RemoteViews(getApplicationContext()
					.getPackageName(), R.layout.simple_widget);
			// With no playing service the RemoteViews carries no settings, and updateAppWidget
			// below still replaces the widget views with it.
			if(nowPlayingService != null){
			views.setTextViewText(R.id.touch_widget_artistname, "");
			views.setImageViewBitmap(R.id.album_image, BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_launcher));
			views.setTextViewText(R.id.song_title, getString(R.string.lbl_no_songs_added));

			}
			if (simpleWidgetManager != null) {
				simpleWidgetManager.updateAppWidget(simpleWidgetId, views);
			}
		}
	}
	
	/**
	 * Clear List widget TextViews.
	 */
	private void clearListTexts() {
		for (int listWidgetId : listWidgetIds) {
			RemoteViews views;
				views = new RemoteViews(getApplicationContext()
						.getPackageName(), R.layout.list_widget);
			// Same rule as for the simple widget: placeholder art and the "no songs" text are set
			// only while a playing service is known.
			if(nowPlayingService != null){
			views.setTextViewText(R.id.list_widget_artistname, "");
			views.setImageViewBitmap(R.id.list_widget_album_image, BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_launcher));
			views.setTextViewText(R.id.list_widget_song_title, getString(R.string.lbl_no_songs_added));
			}
			if (listWidgetManager != null) {
				listWidgetManager.updateAppWidget(listWidgetId, views);
			}
		}
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Starts the asynchronous track loading task.
	 */
	private void loadAlbumsAsync() {
		
		// Runs UpdaterTrackLoadTask as an AsyncTask-style execute() with this service passed in;
		// its work happens off this call.
		new UpdaterTrackLoadTask(VMEWidgetUpdaterService.this).execute();

	}

	/**
	 * Re-applies the currently selected grid or list layout.
	 */
	private void toggleListView() {

		// Passes the current layout as the one to show, so the visible tab is restored, not
		// flipped. For example, with the grid showing, switchListView(grid, list) hides the list
		// again after a rebuild.
		if (currentViewLayout == R.id.album_grid_layout) {
			switchListView(currentViewLayout, R.id.song_list_layout);
		} else if (currentViewLayout == R.id.song_list_layout) {
			switchListView(currentViewLayout, R.id.album_grid_layout);
		}
	}

	/**
	 * Starts a thread which refreshes the widgets after a delay.
	 */
	private void startRefreshThread() {
		// Fire-and-forget thread: it sleeps 7000 ms in landscape or 5000 ms otherwise and then
		// rebuilds widgets and controls from that background thread. An interrupt only cuts the
		// wait short.
		Thread thread = new Thread() {

			@Override
			public void run() {
				try {

					Configuration conf = getBaseContext().getResources().getConfiguration();

					if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
						Thread.sleep(7000);

					} else {
						Thread.sleep(5000);

					}

				} catch (InterruptedException e) {
					if (AppConfig.DEBUG)
						e.printStackTrace();
				}
				refreshWidgets();
			}

		};

		thread.start();

	}

	/*
	 * Whenever we need to refresh both list and simple widgets use this method.
	 */
	final void refreshWidgets() {
		// The rebuild goes first because its updateAppWidget calls replace the whole views; the
		// control icons are then layered on top through partial updates.
		updateWidgets();
		refreshWidgetControls();
	}

	/**
	 * Processes the actions received from the widgets and the notification.
	 * 
	 * @param buttonId
	 */
	private void handleWidgetClick(int buttonId) {
		// With no playing service every tap is ignored, including art taps that would only open
		// the activity and tab switches.
		if (nowPlayingService != null) {

			nowPlayingService.getCurrentTrack();
			switch (buttonId) {
			case R.id.prevbtn: 
			case R.id.notification_prevbtn: 
			case R.id.notification_prevbtn_disabled:
			case R.id.expanded_notification_prevbtn:
			case R.id.list_widget_prevbtn: {
				DebugLog.log(TAG,
						"VMEWidgetUpdaterService.handleWidgetClickActions() prev clicked");
				// Previous and next only act when the playlist holds more than one track; with one
				// track or none, the tap does nothing and no refresh is scheduled.
				if (nowPlayingService.getPlaylistSize() > 1) {
					nowPlayingService.playPrevious();
	                refreshWidgets();
					refreshPending = true;
				} 
				break;
			}
			case R.id.nextbtn: 
			case R.id.notification_nextbtn: 
			case R.id.notification_nextbtn_disabled:
			case R.id.expanded_notification_nextbtn:
			case R.id.list_widget_nextbtn: {
				DebugLog.log(TAG,
						"VMEWidgetUpdaterService.handleWidgetClickActions() next clicked");
				if (nowPlayingService.getPlaylistSize() > 1) {
					nowPlayingService.playNext2();
	                refreshWidgets();
					refreshPending = true;
	            }
				break;
			}
			case R.id.pause_playbtn:
			case R.id.notification_pausebtn: 
			case R.id.notification_playbtn: 
			case R.id.expanded_notification_pausebtn:
			case R.id.expanded_notification_playbtn:
			case R.id.list_widget_pause_playbtn: {
				DebugLog.log(TAG,
						"VMEWidgetUpdaterService.handleWidgetClickActions() play clicked");
				if (nowPlayingService.isPlaying()) {
					nowPlayingService.pause2();
				} else {
					nowPlayingService.play2();
				}
                // The widgets are rebuilt right away and again on the next loop tick through
                // refreshPending, and the notification is updated to show the new play or pause
                // state.
                refreshWidgets();
				refreshPending = true;
				showNotification();
				
				break;
			}
			case R.id.shufflebtn:
			case R.id.list_widget_shufflebtn: 
			case R.id.expanded_notification_shufflebtn:
			case R.id.expanded_notification_shufflebtn_disabled:{
				DebugLog.log(TAG,
						"VMEWidgetUpdaterService.handleWidgetClickActions() shuffle clicked");
				// Shuffle and repeat taps only toggle through MiniPlayerController and refresh
				// MiniPlayerController2; the widget icons change on the next rebuild.
				MiniPlayerController.getInstance().toggleShuffle();
				MiniPlayerController2.getInstance().refreshUi();
				break;
			}

			case R.id.repeatbtn: 
			case R.id.expanded_notification_repeatbtn:
			case R.id.expanded_notification_repeatbtn_disabled:
			case R.id.list_widget_repeatbtn:
			case R.id.expanded_notification_repeatbtn_repeatOne:
			{
				DebugLog.log(TAG,
						"VMEWidgetUpdaterService.handleWidgetClickActions() repeat clicked");
				MiniPlayerController.getInstance().toggleRepeat();
				MiniPlayerController2.getInstance().refreshUi();
				break;
			}
			case R.id.list_widget_album_image:
			case R.id.album_image: {
				launchWidgetActivity();
				break;
			}

			case R.id.widget_songlist: {
				// clickedPosition, the row tapped in the song list, is passed to seekTo after
				// playback stops, and then the track is loaded; a position of -1 only refreshes
				// the list and widgets.
				if (VMEWidgetUpdaterService.clickedPosition != -1) {
					DebugLog.log(TAG,
							"VMEWidgetUpdaterService.handleWidgetClickActions() clickedListPosition = "
									+ VMEWidgetUpdaterService.clickedPosition);
						nowPlayingService.stop2();
						nowPlayingService.seekTo(clickedPosition);
						nowPlayingService.loadTrackToPlay2();
				}
				updateList();
				refreshWidgets();
				break;
			}

			case R.id.widget_albumgrid: {
				if (VMEWidgetUpdaterService.clickedPosition != -1) {
					DebugLog.log(TAG,
							"VMEWidgetUpdaterService.handleWidgetClickActions() clickedGridPosition = "
									+ VMEWidgetUpdaterService.clickedPosition);
				}

				// clickedPosition indexes relatedAlbums directly, so it must be a valid index into
				// the list last received with the album event. A position of -1 queues nothing.
				if (relatedAlbums != null && VMEWidgetUpdaterService.clickedPosition != -1) {
					// A stale position can exceed the list size, and ArrayList.get then throws
					// IndexOutOfBoundsException, which nothing on this path catches.
					Album tmpAlbum = relatedAlbums
							.get(VMEWidgetUpdaterService.clickedPosition);
					setQueueFromAlbum(tmpAlbum);
				
				}
				break;
			}
			
			case R.id.widget_recommendedBtn: {
				// Each tab button shows its own layout and hides the other; switchListView also
				// records the choice in currentViewLayout for later rebuilds.
				switchListView(R.id.album_grid_layout, R.id.song_list_layout);
				break;
			}
			
			case R.id.widget_now_playingBtn: {
				switchListView(R.id.song_list_layout, R.id.album_grid_layout);
				break;
			}
			case R.id.notification_crossbtn:
			case R.id.expanded_notification_crossbtn: {
				// Both close buttons only dismiss the notification; playback keeps its state.
				VmeNotificationManager.getInstance().clearNotification2();
				break;
			}
			}

	}

	}

	/**
	 * Toggles between list and grid view in the list widget.
	 * 
	 * @param showId
	 *            id which will be shown.
	 * @param hideId
	 *            id which will be hide.
	 */
	private void switchListView(int showId, int hideId) {

		// Stored before the loop so the underline choice below follows the layout being shown.
		// With no list widgets placed, only this field changes.
		currentViewLayout = showId;

		for (int listWidgetId : listWidgetIds) {
			RemoteViews views = new RemoteViews(getApplicationContext()
					.getPackageName(), R.layout.list_widget);
			views.setViewVisibility(hideId, View.GONE);
			views.setViewVisibility(showId, View.VISIBLE);
			// The red underline marks the active tab: the recommended tab for the album grid and
			// the now-playing tab for the song list. The line under the other tab is INVISIBLE,
			// not GONE, so the tab bar keeps its layout.
			if (currentViewLayout == R.id.album_grid_layout) {
				views.setViewVisibility(R.id.iv_widget_recommendedBtn_red_line,
						View.VISIBLE);
				views.setViewVisibility(R.id.iv_widget_now_playingBtn_red_line,
						View.INVISIBLE);
			} else if (currentViewLayout == R.id.song_list_layout) {
				views.setViewVisibility(R.id.iv_widget_recommendedBtn_red_line,
						View.INVISIBLE);
				views.setViewVisibility(R.id.iv_widget_now_playingBtn_red_line,
						View.VISIBLE);
			}
			listWidgetManager.partiallyUpdateAppWidget(listWidgetId, views);
		}
	}

	/*
	 * Refresh the entire widget by updating all the xml for both simple and the
	 * list widget.
	 */
	final void fullRefresh() {
		// Ids are re-read so the provider helpers get the current widgets. On API 14 and higher,
		// both widget kinds are rebuilt by VMEListWidgetProvider; below that, only the simple
		// widgets are.
		this.initWidgetIds();
		/*
		 * If the phones' SDK version is greater than or equal to Android 4.0 and
		 * above specific APIs are used, and hence we update above APIs specific
		 * widget
		 */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			VMEListWidgetProvider.updateListWidgets(this, listWidgetManager,
					listWidgetIds);
			// The simple widget should be updated aswell
			VMEListWidgetProvider.updateSimpleWidgets(this,
					simpleWidgetManager, simpleWidgetIds);
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			VMEListWidgetProvider.updateSimpleWidgets(this,
					simpleWidgetManager, simpleWidgetIds);
		}
		// After the rebuild, two delayed refreshes follow, about 2 s and 5 s later in portrait or
		// 3 s and 7 s in landscape. Because the loop's fullRefresh comes here too, each
		// refreshPending tick queues both of them.
		startRefreshThreadAsync();
		startRefreshThread();
		toggleListView();
	}

	/**
	 * Starts a thread which refreshes the widgets after a short delay.
	 */
	private void startRefreshThreadAsync() {
		// Same pattern as startRefreshThread with shorter waits: 3000 ms in landscape, 2000 ms
		// otherwise.
		Thread thread = new Thread() {

			@Override
			public void run() {
				try {

					Configuration conf = getBaseContext().getResources().getConfiguration();

					if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
						Thread.sleep(3000);

					} else {
						Thread.sleep(2000);

					}

				} catch (InterruptedException e) {
					if (AppConfig.DEBUG)
						e.printStackTrace();
				}
				refreshWidgets();
			}

		};

		thread.start();
	}
	
	
	/**
	 * Intializes the Simple Widget and List Widget IDs. These will be used by
	 * the Appwidget manager to update the xml layout.
	 */
	private void initWidgetIds() {
		// New widgets that were placed and old ones that were removed show up here, since the ids
		// are fetched afresh on every call rather than cached at startup.
		simpleWidgetComponent = new ComponentName(getApplicationContext(),
				VMESimpleWidgetProvider.class);
		simpleWidgetManager = AppWidgetManager
				.getInstance(getApplicationContext());
		simpleWidgetIds = simpleWidgetManager
				.getAppWidgetIds(simpleWidgetComponent);

		// get list widget ids.
		listWidgetComponent = new ComponentName(getApplicationContext(),
				VMEListWidgetProvider.class);
		listWidgetManager = AppWidgetManager
				.getInstance(getApplicationContext());
		listWidgetIds = listWidgetManager
				.getAppWidgetIds(listWidgetComponent);
	}

	/**
	 * Initializes the playing service which provides controls to play
	 * songs from widgets.
	 */
	private void initPlayingComponent() {
		// NowPlayingConnection may not yet hold a service; nowPlayingService then stays null, and
		// onStartCommand and updateWidgets call this again later.
		serviceHolder = com.ixtania.vme.cmservices.NowPlayingConnection
				.getInstance(getApplicationContext());

		if (serviceHolder != null) {
			nowPlayingService = serviceHolder.getNowPlayingService();
			if (nowPlayingService != null) {
				DebugLog.log(TAG, "VMEWidgetUpdaterService.initPlayingComponent()");
				MiniPlayerController.getInstance().setContext(this);
			}

		}
	}

	/**
	 * Launch the Widget activity.
	 */
	private void launchWidgetActivity() {
		// The activity opens only when Core reports a current instance. FLAG_ACTIVITY_NEW_TASK is
		// required to start an activity from a service context.
		if (Core.getCurrentInstance() != null) {
			Intent i = new Intent(this, WidgetClickLauncher.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}
	}

	/**
	 * Create or update notification.
	 */
	private void showNotification() {
		// The notification is built from whatever getCurrentTrack returns at this moment; nothing
		// happens without a playing service.
		if (nowPlayingService != null) {
			VmeNotificationManager.getInstance().updateCurrentNotification2(
					nowPlayingService.getCurrentTrack(), this);
		}

	}

	/**
	 * Update both simple and list widgets.
	 */
	private void updateWidgets() {
		// Ids are refreshed and the service is looked up again if needed, so both update passes
		// below see current state. The simple widgets go first, then the list widgets.
		this.initWidgetIds();
		// If play service is null, init again
		if (nowPlayingService == null) {
			DebugLog.log(TAG,
					"VMEWidgetUpdaterService.updatewidget()  service null : init new");
			initPlayingComponent();

		}

		updateSimpleWidget();
		updateListWidget();

	}

	////////////////////////////Widget controls functions///////////////////////////////////////////////////////////////
	private void disableAllWidgetControls() {
		disableListWidgetControls();
		disableSimpleWidgetControls();
	}

	private void disableSimpleWidgetControls() {
		for (int simpleWidgetId : simpleWidgetIds) {
			// Update simple widget
			RemoteViews simpleWidgetView = new RemoteViews(getApplicationContext()
					.getPackageName(), R.layout.simple_widget);
			// The simple widget's disabled icons are sent as decoded bitmaps; the list widget
			// below uses resource ids, and it also greys out shuffle and repeat.
			simpleWidgetView.setImageViewBitmap(R.id.nextbtn, loadBitmapResource(R.drawable.widget_next_disabled));
			simpleWidgetView.setImageViewBitmap(R.id.prevbtn, loadBitmapResource(R.drawable.widget_back_disabled));
			simpleWidgetView.setImageViewBitmap(R.id.pause_playbtn, loadBitmapResource(R.drawable.widget_play_disabled));
			if (simpleWidgetManager != null) {
				simpleWidgetManager.partiallyUpdateAppWidget(simpleWidgetId, simpleWidgetView);
			}
			
		}
	}

	private Bitmap loadBitmapResource(int resourceId) {
		// Decodes a fresh Bitmap from resources on every call, so each update ships its own bitmap
		// copy in the RemoteViews.
		return BitmapFactory.decodeResource(getResources(), resourceId);
	}

	private void disableListWidgetControls(){
		for (int listWidgetId : listWidgetIds) {
			// Update list widget
			
			RemoteViews listWidgetView;
			listWidgetView = new RemoteViews(
					getApplicationContext().getPackageName(),
					R.layout.list_widget);

			listWidgetView.setImageViewResource(R.id.list_widget_nextbtn,R.drawable.widget_next_disabled);
			listWidgetView.setImageViewResource(R.id.list_widget_prevbtn,R.drawable.widget_back_disabled);
			listWidgetView.setImageViewResource(R.id.list_widget_pause_playbtn,R.drawable.widget_play_disabled);
			listWidgetView.setImageViewResource(R.id.list_widget_shufflebtn,R.drawable.widget_shuffle_disabled);
			listWidgetView.setImageViewResource(R.id.list_widget_repeatbtn,R.drawable.widget_repeat_disabled);
			if (listWidgetManager != null) {
			listWidgetManager.partiallyUpdateAppWidget(listWidgetId,
					listWidgetView);
				
			}
		}
	}
	
	private void refreshWidgetControls() {
		refreshListWidgetControls();
		refreshSimpleWidgetControls();
	}
	/**
	 * Icon rules: next and prev are enabled only when the playlist holds more than one track.
	 * Play/pause is enabled when it holds at least one, and shows pause while playing or loading.
	 * Shuffle is marked selected when the list is non-empty and hasNext() is true, and repeat when
	 * hasPrevious() is true. For example, one playing track gives disabled next/prev, a pause
	 * icon, and unselected shuffle and repeat.
	 */
	private void refreshSimpleWidgetControls(){
		for (int simpleWidgetId : simpleWidgetIds) {
			RemoteViews simpleWidgetView = new RemoteViews(getApplicationContext()
					.getPackageName(), R.layout.simple_widget);
			if (nowPlayingService != null) {
				// next
				if (nowPlayingService.getPlaylistSize() > 1) {
					simpleWidgetView.setImageViewResource(R.id.nextbtn, R.drawable.widget_next_selector);
					simpleWidgetView.setImageViewResource(R.id.prevbtn, R.drawable.widget_back_selector);
				} else {
					simpleWidgetView.setImageViewResource(R.id.nextbtn, R.drawable.widget_next_selector_disabled);
					simpleWidgetView.setImageViewResource(R.id.prevbtn, R.drawable.widget_back_selector_disabled);
				}
				// pause_play
				if (nowPlayingService.getPlaylistSize() > 0) {
					if (nowPlayingService.isPlaying() || nowPlayingService.isLoading())   {
						simpleWidgetView.setImageViewBitmap(R.id.pause_playbtn, loadBitmapResource(R.drawable.widget_pause_normal));
					} else {
						simpleWidgetView.setImageViewBitmap(R.id.pause_playbtn, loadBitmapResource(R.drawable.widget_play_normal));
					}
				} else {
					simpleWidgetView.setImageViewBitmap(R.id.pause_playbtn, loadBitmapResource(R.drawable.widget_play_disabled));
				}
				// shuffle
				if (nowPlayingService.getPlaylistSize() > 0 && nowPlayingService.hasNext()) {
					simpleWidgetView.setImageViewResource(R.id.shufflebtn, R.drawable.widget_shuffle_selector_selected);
				} else {
					simpleWidgetView.setImageViewResource(R.id.shufflebtn, R.drawable.widget_shuffle_selector_disabled);
				}
				//repeat
				if (nowPlayingService.getPlaylistSize() > 0 && nowPlayingService.hasPrevious()) {
					simpleWidgetView.setImageViewResource(R.id.repeatbtn, R.drawable.widget_repeat_selector_selected);
				} else {
					simpleWidgetView.setImageViewResource(R.id.repeatbtn, R.drawable.widget_repeat_selector_disabled);
				}
			
			} else {

				// next
				simpleWidgetView.setImageViewBitmap(R.id.nextbtn, loadBitmapResource(R.drawable.widget_next_disabled));
				//prev
				simpleWidgetView.setImageViewBitmap(R.id.prevbtn, loadBitmapResource(R.drawable.widget_back_disabled));
				//pause_play
				simpleWidgetView.setImageViewBitmap(R.id.pause_playbtn, loadBitmapResource(R.drawable.widget_play_disabled));

			}
			if (simpleWidgetManager != null) {
				simpleWidgetManager.partiallyUpdateAppWidget(simpleWidgetId, simpleWidgetView);
			}
		
		}
	}
	
	/**
	 * Uses the same icon rules as the simple widget; the difference is that without a service all
	 * five buttons, shuffle and repeat included, get disabled icons.
	 */
	private void refreshListWidgetControls(){
		for (int listWidgetId : listWidgetIds) {
			// Update list widget
			
			RemoteViews listWidgetView;
			listWidgetView = new RemoteViews(
					getApplicationContext().getPackageName(),
					R.layout.list_widget);

			if (nowPlayingService != null) {
				// next
				if (nowPlayingService.getPlaylistSize() > 1) {
					listWidgetView.setImageViewResource(R.id.list_widget_nextbtn, R.drawable.widget_next_selector);
					listWidgetView.setImageViewResource(R.id.list_widget_prevbtn, R.drawable.widget_back_selector);
				} else {
					listWidgetView.setImageViewResource(R.id.list_widget_nextbtn, R.drawable.widget_next_selector_disabled);
					listWidgetView.setImageViewResource(R.id.list_widget_prevbtn, R.drawable.widget_back_selector_disabled);
				}
				// pause_play
				if (nowPlayingService.getPlaylistSize() > 0) {
					if (nowPlayingService.isPlaying()
							|| nowPlayingService.isLoading()) {
						listWidgetView.setImageViewBitmap(R.id.list_widget_pause_playbtn, loadBitmapResource(R.drawable.widget_pause_normal));
					} else {
						listWidgetView.setImageViewBitmap(R.id.list_widget_pause_playbtn, loadBitmapResource(R.drawable.widget_play_normal));
					}
				} else {
					listWidgetView.setImageViewBitmap(R.id.list_widget_pause_playbtn, loadBitmapResource(R.drawable.widget_play_disabled));
				}
				// shuffle
				if (nowPlayingService.getPlaylistSize() > 0 && nowPlayingService.hasNext()) {
					listWidgetView.setImageViewResource(R.id.list_widget_shufflebtn, R.drawable.widget_shuffle_selector_selected);
				} else {
					listWidgetView.setImageViewResource(R.id.list_widget_shufflebtn, R.drawable.widget_shuffle_selector_disabled);
				}
				//repeat
				if (nowPlayingService.getPlaylistSize() > 0 && nowPlayingService.hasPrevious()) {
					listWidgetView.setImageViewResource(R.id.list_widget_repeatbtn, R.drawable.widget_repeat_selector_selected);
				} else {
					listWidgetView.setImageViewResource(R.id.list_widget_repeatbtn, R.drawable.widget_repeat_selector_disabled);
				}
			} else {

				// next
				listWidgetView.setImageViewResource(R.id.list_widget_nextbtn,R.drawable.widget_next_disabled);
				// prev
				listWidgetView.setImageViewResource(R.id.list_widget_prevbtn,R.drawable.widget_back_disabled);
				// pause_play
				listWidgetView.setImageViewResource(R.id.list_widget_pause_playbtn,R.drawable.widget_play_disabled);
				// shuffle
				listWidgetView.setImageViewResource(R.id.list_widget_shufflebtn,R.drawable.widget_shuffle_disabled);
				// repeat
				listWidgetView.setImageViewResource(R.id.list_widget_repeatbtn,R.drawable.widget_repeat_disabled);
				

			}
			if (listWidgetManager != null) {
			listWidgetManager.partiallyUpdateAppWidget(listWidgetId,
					listWidgetView);
				
			}
		}
	}
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Updates list widget viewed data.
	 */
	@SuppressLint("NewApi")
	final void updateList() {
		// Collection views need API 14. Each pass notifies every list widget that both the song
		// list and the album grid changed, then sends a partial update with no settings.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

			DebugLog.log(TAG, "VMEWidgetUpdaterService.updateList()");
			for (int listWidgetId : listWidgetIds) {
				RemoteViews listWidgetViews = new RemoteViews(
						getApplicationContext().getPackageName(),
						R.layout.list_widget);
				if (listWidgetManager != null) {
					listWidgetManager.notifyAppWidgetViewDataChanged(
							listWidgetIds, R.id.widget_songlist);
					listWidgetManager.notifyAppWidgetViewDataChanged(
							listWidgetIds, R.id.widget_albumgrid);
					listWidgetManager
							.partiallyUpdateAppWidget(listWidgetId, listWidgetViews);
				}
			}
		}
	}
	
	/**
	 * Loads the album art for the given track.
	 * 
	 * @param track
	 */
	private void updateSongDisplay(Track track) {
		// The MediaItem carries the track's own id, so the current-track check in loadAlbumArt
		// matches. Its thumbnail URL comes from MiniPlayerController.getSongId.
		MediaItem mediaItem = new MediaItem(track.getId(), track.getName(),
				track.getAlbumId(), track.getAlbumName(), null,
				track.getArtistName());
		mediaItem.setThumbnailUrl(MiniPlayerController.getInstance().getSongId());
		loadAlbumArt(mediaItem);
	}

	/**
	 * Loads the thumbnail of the given item if it is still the playing track
	 * and shows it on the widgets.
	 * 
	 * @param mediaItem
	 */
	private void loadAlbumArt(MediaItem mediaItem) {
		// Art is dropped when the track changed in the meantime, to keep a slow load from painting
		// the wrong cover. Without a playing service the check is skipped and the load goes ahead.
		if (nowPlayingService != null) {
			Track currentPlayingTrack = nowPlayingService.getCurrentTrack();
			if (currentPlayingTrack == null
					|| currentPlayingTrack.getId() != mediaItem.getMediaId()) {
				Log.i("Widget",
						"VMEWidgetUpdaterService.getBitmapForPlayingSong() current playing song is different");
				return;
			}

		}

		// requestBitmap may return null, and then the widgets keep their current image; a non-null
		// bitmap is pushed to both widget kinds.
		Bitmap outputBitmap = new ThumbnailLoader(1,
				mediaItem.getPublished(), mediaItem.getThumbnailUrl(),
				(int) mediaItem.getPublished(), getResources().getInteger(R.integer.widget_now_playing_id), Core.getInstance().getGridImageSize()).requestBitmap();
		if (outputBitmap != null)
			notifyNowPlayingChanged(outputBitmap);
	}

	/**
	 * Loads the album art for an item received with an event, if it has a
	 * web thumbnail.
	 * 
	 * @param object
	 */
	private void loadArtFromEvent(Object object) {
		// A wrong object type throws ClassCastException, which the catch prints. Art is loaded
		// only when the thumbnail URL contains "htt".
		try {
			MediaItem mediaItem = (MediaItem) object;
			
			if(mediaItem != null){
			
			String imageUrl = mediaItem.getThumbnailUrl();
			if (imageUrl != null && imageUrl.contains("htt")) {
				loadAlbumArt(mediaItem);
			}
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	/**
	 * Requests the albums related to the given track, unless they were
	 * already requested for the same album.
	 * 
	 * @param track
	 */
	private void updateRelatedAlbum(Track track) {
		long albumId;
		// Items with source 1 already carry the album id needed for related albums; any other
		// source is mapped through the settings' getThirdPartyAlbumId.
		if (track.getSource() == 1) {
			DebugLog.log(TAG,
					"VMEWidgetUpdaterService.getTrackRelatedAlbums() VME track name = " + track.getName() + " : album id ="
							+ track.getAlbumId());
			albumId = track.getAlbumId();
		} else {
			DebugLog.log(TAG,
					"VMEWidgetUpdaterService.getTrackRelatedAlbums() CM track name = " + track.getName() + " : album id ="
							+ track.getAlbumId());
			albumId = GlobalApplicationData.getSettings().getThirdPartyAlbumId(track.getAlbumId());
		}
		DebugLog.log(TAG, "VMEWidgetUpdaterService.getTrackRelatedAlbums() VME album Id = " + albumId);
		// -1 means no usable album id. Repeated tracks from one album request once: playing two
		// tracks of album 42 in a row calls setContentModel(42) only for the first.
		if (albumId != -1L && lastRelatedAlbumId != albumId) {
			Core.getInstance().setContentModel(albumId);
			lastRelatedAlbumId = albumId;
		}
	}

	/**
	 * Updates the albums related to the currently playing track, which
	 * are shown in the widget grid.
	 */
	private void updateTrackRelatedAlbums() {
		// Runs for the "action_update_track_related_albums" start command and does nothing without
		// a service or a current track.
		if (nowPlayingService != null) {
			Track currentTrack = nowPlayingService.getCurrentTrack();
			if (currentTrack != null) {
				updateRelatedAlbum(currentTrack);
			}
		}
	}

	/**
	 * To set current played song in the simple widget.
	 */
	private void updateSimpleWidget() {
		// Managers are fetched here only if still null. The id array is read regardless, so it
		// also relies on an earlier initWidgetIds call.
		if (simpleWidgetManager == null) {
			// code to initialise widget ids
			this.initWidgetIds();
		}
		for (int simpleWidgetId : simpleWidgetIds) {
			// update simple widget
			RemoteViews simpleWidgetViews = new RemoteViews(
					getApplicationContext().getPackageName(),
					R.layout.simple_widget);
			// updateWidgets tries to initialise nowPlayingService just before. A null service or
			// current track leaves the widget unchanged.
			Track currentPlayingTrack = nowPlayingService != null ? nowPlayingService.getCurrentTrack() : null;
			if (currentPlayingTrack != null) {
				String artistName = currentPlayingTrack.getArtistName();
				if (artistName == null)
					artistName = getString(R.string.msg_no_data);
				// A null artist or song name shows R.string.msg_no_data instead. The title is
				// upper-cased with the default locale.
				simpleWidgetViews.setTextViewText(R.id.touch_widget_artistname,
						"Artist: " + artistName);

				String songName = currentPlayingTrack.getName();

				if (songName == null)
					songName = getString(R.string.msg_no_data);
				
				simpleWidgetViews.setTextViewText(R.id.song_title, songName.toUpperCase());
				
				if (nowPlayingService.isPlaying()
						|| nowPlayingService.isLoading()) {
					simpleWidgetViews.setImageViewResource(R.id.pause_playbtn, R.drawable.widget_pause_selector);
				} else {
					simpleWidgetViews.setImageViewResource(R.id.pause_playbtn, R.drawable.widget_play_selector);
				}
				

				if (simpleWidgetManager != null) {
					// updateAppWidget replaces the widget's views with only these texts and the
					// play/pause icon. The art and control icons are re-applied right after as
					// partial updates.
					simpleWidgetManager.updateAppWidget(simpleWidgetId,
							simpleWidgetViews);
				}

				// Both calls act on every simple widget, not just simpleWidgetId, so with two
				// simple widgets placed they run twice.
				updateSongDisplay(currentPlayingTrack);
				refreshSimpleWidgetControls();
			} else {
				DebugLog.log(TAG,
						"VMEWidgetUpdaterService.updateSimpleWidget() CurrentPlayingTrack null");
			}
		}
	}
	
	/**
	 * Updates list widget. currently playing song info is updated.
	 */
	@SuppressLint("NewApi")
	private void updateListWidget() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (listWidgetManager == null) {
				// code to initialise widget ids
				this.initWidgetIds();
			}
			for (int listWidgetId : listWidgetIds) {
				// update list widget
				RemoteViews listWidgetViews;
				listWidgetViews = new RemoteViews(getApplicationContext()
						.getPackageName(), R.layout.list_widget);
				// Rebuilt the same way as the simple widget. Here the artist text is concatenated
				// as returned, and only a null song name is replaced.
				Track currentPlayingTrack = nowPlayingService != null ? nowPlayingService.getCurrentTrack() : null;
				if (currentPlayingTrack != null) {

					listWidgetViews.setTextViewText(R.id.list_widget_artistname, "Artist: "
							+ currentPlayingTrack.getArtistName());

					String songName = currentPlayingTrack.getName();
					if (songName == null)
						songName = getString(R.string.msg_no_data);
					listWidgetViews.setTextViewText(R.id.list_widget_song_title, songName.toUpperCase());

					if (nowPlayingService.isPlaying()
							|| nowPlayingService.isLoading()) {
						listWidgetViews.setImageViewResource(R.id.list_widget_pause_playbtn, R.drawable.widget_pause_selector);
					} else {
						listWidgetViews.setImageViewResource(R.id.list_widget_pause_playbtn, R.drawable.widget_play_selector);
					}

					if (listWidgetManager != null) {
						listWidgetManager.updateAppWidget(listWidgetId,
								listWidgetViews);
					}

					updateSongDisplay(currentPlayingTrack);
					refreshListWidgetControls();
				} else {
					DebugLog.log(TAG,
							"VMEWidgetUpdaterService.updateListWidget() CurrentPlayingTrack null");
				}

			}
			// Runs once after the loop so the song list of every list widget reloads for the new
			// current track.
			notifyListDataSetChanged();

		}
	}
	/**
	 * Handler on which the periodic update runnable is posted.
	 */
	Handler handler = new Handler();

	/**
	 * The first run happens on updateThread. Each run then re-posts itself to handler, which was
	 * created on the thread that built the service, so later ticks run there every 1500 ms for as
	 * long as the process lives. When refreshPending is true, a tick clears it and rebuilds every
	 * widget before the progress bars are redrawn.
	 */
	Runnable updateRunnable = new Runnable() {
		public void run() {
			if (refreshPending) {
				refreshPending = false;
				// fullRefresh also starts its two delayed refresh threads, so each pending tick
				// adds two more widget rebuilds a few seconds later.
				VMEWidgetUpdaterService.this.fullRefresh();
			}

			updateProgressBars();

			handler.postDelayed(this, 1500);
		}
	};
	
	/**
	 * Starts the periodic widget update once.
	 */
	private void startUpdateThread() {
		// The thread runs the runnable once and ends; from then on the runnable lives on handler's
		// queue. Clearing refreshPending here means the first tick only draws progress.
		if (updateThread == null) {
			
			updateThread = new Thread(this.updateRunnable);
			refreshPending = false;
			updateThread.start();
		}
	}

	/**
	 * Returns null because the service is used only through start commands; binding is not
	 * supported.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/*
	 * Registering for all the events from different controllers and receivers
	 */
	private void registerEventListeners() {

		// The same listener is registered with notifiers 2, 9, 5 and 10, each with the argument
		// 1000; unregisterEventListeners must remove it from exactly this set.
		EventHub.getInstance().getNotifier(2).addListener(this, 1000);
		EventHub.getInstance().getNotifier(9).addListener(this, 1000);
		EventHub.getInstance().getNotifier(5).addListener(this, 1000);
		EventHub.getInstance().getNotifier(10).addListener(this, 1000);

	}

	/*
	 * Reverses the registrations made in onCreate.
	 */
	private void unregisterEventListeners() {

		EventHub.getInstance().getNotifier(2).removeListener(this);
		EventHub.getInstance().getNotifier(9).removeListener(this);
		EventHub.getInstance().getNotifier(5).removeListener(this);
		EventHub.getInstance().getNotifier(10).removeListener(this);

	}

	/**
	 * Receives the events this service is registered for.
	 * 
	 * @param eventID
	 *            The ID assigned to the event.
	 * @param eventObject
	 *            Data sent with event.
	 */
	@Override
	public int onEvent(int eventID, Object eventObject) {

		switch (eventID) {
		case 2: {
			// A non-MediaItem payload throws ClassCastException here, outside any try, so it
			// escapes onEvent. Only items not marked downloaded get their art loaded.
			MediaItem mediaItem = (MediaItem) eventObject;

			if (mediaItem != null && !mediaItem.isDownloaded()) {
				loadArtFromEvent(eventObject);
			}

			break;
		}
		case 23: {
			DebugLog.log(TAG,
					"VMEWidgetUpdaterService.eventNotify() EVENT_REFRESH_WIDGET_RELATED_ALBUMLIST");
			if (eventObject != null) {

				// Unchecked cast. The vector is copied into a new ArrayList that replaces the
				// shared relatedAlbums, then the grid reloads; a null payload keeps the old list.
				Vector<Album> albums = (Vector<Album>) eventObject;
				VMEWidgetUpdaterService.relatedAlbums = new ArrayList<Album>(
						albums);

				notifyGridDataSetChanged();

			} else {
				DebugLog.log(TAG,
						"VMEWidgetUpdaterService.eventNotify() EVENT_REFRESH_WIDGET_RELATED_ALBUMLIST : eventObject==null");
			}
			break;
		}
		case 53:
			DebugLog.log(TAG,
					"VMEWidgetUpdaterService.eventNotify() EVENT_ALBUMSONGS_RECEIVED");
			if (eventObject != null) {
				// The payload is expected as [Album, type]. The type is parsed from its string
				// form, and only the value 39 queues the album's video list for playback.
				Vector<?> list = (Vector<?>) eventObject;
				Album albumObj = (Album) list.get(0);
				int muVideosType = Integer.parseInt(list.get(1).toString());
				if (muVideosType == 39) {

					Vector<MediaItem> temp = albumObj.getVideoList();
					if (temp != null) {
						songQueue = new ArrayList<MediaItem>(temp);
						ContextMenuController.getInstance().setContext(this);
						ContextMenuController.getInstance().playSongs2(songQueue, false);
					}

				}
			}
			break;
		case 81: {
			try {
				// The payload is expected as [Bitmap, Integer, Integer]. The third value decides
				// the case: 0 falls through to return 3, the related-album grid id is ignored, and
				// the now-playing id pushes a non-null bitmap onto the widgets.
				Object[] temp = (Object[]) eventObject;
				Bitmap outputBitmap = (Bitmap) temp[0];
				int artWidth = (Integer) temp[1];
				int loadType = (Integer) temp[2];
				
				int widgetRelatedAlbumsGridId = getResources().getInteger(R.integer.widget_related_album_grid_id);
				int nowPlayingId = getResources().getInteger(R.integer.widget_now_playing_id);
				if (loadType != 0 && loadType == widgetRelatedAlbumsGridId) {
					break;
				}
				if (loadType != 0 && loadType == nowPlayingId) {
					if (outputBitmap != null) {
						notifyNowPlayingChanged(outputBitmap);
					}
					break;
				}
				// Any other load type returns 3; every path that breaks out of the switch,
				// including caught exceptions, returns 2.
				return 3;

			} catch (Exception exp) {
				exp.printStackTrace();
			}

			break;

		}
		default:
			break;
		}
		return 2;
	}

	/**
	 * setProgressBar takes the maximum first and the progress second. The duration is the full bar
	 * and the current position is its fill, so a duration of 200000 with a position of 50000 shows
	 * the bar a quarter full. Without a playing service the bars are left as they are.
	 */
	protected void updateProgressBars() {
		if (nowPlayingService == null)
			return;
		for (int simpleWidgetId : simpleWidgetIds) {
			RemoteViews simpleWidgetViews = new RemoteViews(
					getApplicationContext().getPackageName(),
					R.layout.simple_widget);

			// Both managers are used without null checks, so this needs initWidgetIds to have run,
			// which onStartCommand does before starting the loop.
			simpleWidgetViews.setProgressBar(R.id.touch_widget_seekBar,
					nowPlayingService.getDuration(),
					nowPlayingService.getCurrentPosition(), false);
			simpleWidgetManager.partiallyUpdateAppWidget(simpleWidgetId,
					simpleWidgetViews);
		}

		for (int listWidgetId : listWidgetIds) {
			RemoteViews listWidgetViews;
			listWidgetViews = new RemoteViews(getApplicationContext()
					.getPackageName(), R.layout.list_widget);
			listWidgetViews.setProgressBar(R.id.list_widget_seekBar,
					nowPlayingService.getDuration(),
					nowPlayingService.getCurrentPosition(), false);
			listWidgetManager.partiallyUpdateAppWidget(listWidgetId, listWidgetViews);
		}
	}

/////////////////////////////////////notify Events functions///////////////////////////////////////////////////////////////
	
	/**
	 * Shows the given now playing image on the list and simple widgets.
	 */
	@SuppressLint("NewApi")
	public void notifyNowPlayingChanged(Bitmap bitmap) {
		// Below API 14, neither widget kind gets the image. setBitmap calls the ImageView's
		// setImageBitmap method by name through RemoteViews.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			DebugLog.log(TAG,
					"VMEWidgetUpdaterService.notifyNowPlayingDataSetChanged() updating list");
			for (int listWidgetId : listWidgetIds) {
				DebugLog.log(TAG,
						"VMEWidgetUpdaterService.notifyNowPlayingDataSetChanged() updateing list for "
								+ listWidgetId);
				if (listWidgetManager != null) {
					RemoteViews views = new RemoteViews(getPackageName(),
							R.layout.list_widget);
					views.setBitmap(R.id.list_widget_album_image, "setImageBitmap", bitmap);
					listWidgetManager.notifyAppWidgetViewDataChanged(
							listWidgetIds, R.id.list_widget_album_image);
					
					listWidgetManager.partiallyUpdateAppWidget(listWidgetId, views);
				}
			}
			for (int simpleWidgetId : simpleWidgetIds) {
				DebugLog.log(TAG,
						"VMEWidgetUpdaterService.notifyNowPlayingDataSetChanged() updateing list for "
								+ simpleWidgetId);
				if (simpleWidgetManager != null) {
					RemoteViews views = new RemoteViews(
							getApplicationContext().getPackageName(),
							R.layout.simple_widget);
					views.setBitmap(R.id.album_image, "setImageBitmap", bitmap);

					// The simple-widget pass also sends the data-changed notice for the list
					// widgets' album image id before updating its own image.
					simpleWidgetManager.notifyAppWidgetViewDataChanged(
							listWidgetIds, R.id.list_widget_album_image);
					simpleWidgetManager.partiallyUpdateAppWidget(simpleWidgetId, views);
				}
			}
		}
	}

	public void setQueueFromAlbum(Album album) {
		// Loads the album's items with type 39. A null album or a null result queues nothing and
		// shows no toast.
		if (album != null) {
			// This local relatedAlbums hides the static field of the same name; the shared list of
			// related albums is not changed here.
			Vector<MediaItem> relatedAlbums = album
					.loadVideos(39);

			if (relatedAlbums != null) {
				songQueue = new ArrayList<MediaItem>(relatedAlbums);
				ContextMenuController.getInstance().setContext(this);
				// The second argument is true only when nothing is playing. nowPlayingService is
				// used without a null check, so callers must have one, as handleWidgetClick does.
				ContextMenuController.getInstance().playSongs2(songQueue,
						!nowPlayingService.isPlaying());
				ToastHelper.showToastResource(R.string.msg_songs_added_to_queue);
			}
		}
	}

	/**
	 * Notifies the album grid of the list widgets that its data changed.
	 */
	@SuppressLint("NewApi")
	public void notifyGridDataSetChanged() {
		// Each loop pass notifies all list widgets that the album grid changed, so N widgets give
		// N notices for all N; the partial update carries no settings.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
			DebugLog.log(TAG,
					"VMEWidgetUpdaterService.notifyGridDataSetChanged() updating list");
			for (int listWidgetId : listWidgetIds) {
				RemoteViews views = new RemoteViews(
						getApplicationContext().getPackageName(),
						R.layout.list_widget);
				if (listWidgetManager != null) {
					listWidgetManager
							.notifyAppWidgetViewDataChanged(listWidgetIds,
									R.id.widget_albumgrid);

					listWidgetManager.partiallyUpdateAppWidget(listWidgetId, views);
				}
			}
		}
	}
	
	/**
	 * Song list refresh. Refreshes song list.
	 */
	@SuppressLint("NewApi")
	public void notifyListDataSetChanged() {
		// Same pattern as notifyGridDataSetChanged, for the song list collection instead of the
		// album grid.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
			DebugLog.log(TAG,
					"VMEWidgetUpdaterService.notifyListDataSetChanged() updating list");
			for (int listWidgetId : listWidgetIds) {
				DebugLog.log(TAG,
						"VMEWidgetUpdaterService.notifyListDataSetChanged() updateing list for "
								+ listWidgetId);
				RemoteViews views = new RemoteViews(
						getApplicationContext().getPackageName(),
						R.layout.list_widget);
				if (listWidgetManager != null) {
					listWidgetManager.notifyAppWidgetViewDataChanged(
							listWidgetIds, R.id.widget_songlist);
					listWidgetManager.partiallyUpdateAppWidget(listWidgetId, views);
				}
			}
		}
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	@SuppressLint("NewApi")
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		// Swiping the app's task away ends the whole process through exitApplication.
		Log.i("Widget", "onTaskRemoved");
		// Cleanly exit the application, and call System.exit at last.
		exitApplication();
		
		// exitApplication calls System.exit first, so this super call is not reached in practice.
		super.onTaskRemoved(rootIntent);
	}
	
	/**
	 * Refreshes the widgets when the screen becomes usable again.
	 */
	public class ScreenLockReceiver extends BroadcastReceiver {

		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			// Refreshes once the keyguard is not locked, so SCREEN_ON without a lock screen and
			// USER_PRESENT after unlock both rebuild the widgets, while SCREEN_OFF or a locked
			// screen does not.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				KeyguardManager kgm = (KeyguardManager) context
						.getSystemService(Context.KEYGUARD_SERVICE);
				if (!kgm.isKeyguardLocked()) {
					refreshWidgets();
				}

			} else {
				// Older releases use the PowerManager screen state; from KITKAT_WATCH on,
				// isInteractive is tried if isScreenOn throws.
				boolean screenOn;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
					 try {
								screenOn = ((PowerManager)context .getSystemService(Context.POWER_SERVICE)).isScreenOn();
							}catch (Exception e) {
						screenOn = ((PowerManager)  context .getSystemService(Context.POWER_SERVICE)).isInteractive();
							}
				} else {
					screenOn = ((PowerManager)  context .getSystemService(Context.POWER_SERVICE)).isScreenOn();

				}
				if (screenOn) {
					refreshWidgets();

				}
			}
		}

	}
}
