/*
 * Builds and posts the ongoing playback notification for a track, picking one of three builders by
 * the device's API level. A single instance comes from getInstance. showNotification is the entry
 * point: it stores the caller's context in a static field that every builder, populate method and
 * button intent then reads, so it has to run before any of them. On newer platforms the compact
 * and expanded RemoteViews are filled from the now-playing service's state, and each button gets a
 * broadcast PendingIntent keyed by its view id. updateCurrentNotification2 posts under id 1002 at
 * once, onEvent reposts when event 315 brings a bitmap, and clearNotification2 cancels id 1002.
 */
package com.ixtania.vme.gui.controller;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.elveto.playanywhere.data.model.Track;
import com.elveto.playanywhere.music.NowPlayingService;
import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.R;
import com.ixtania.vme.cmservices.NowPlayingConnection;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.request.TrackNotificationSender;
import com.ixtania.vme.gui.VMEListWidgetProvider;
import com.ixtania.vme.gui.VMENotificationLanding;
import com.ixtania.vme.log.LogHub;

import java.util.Hashtable;

/**
 * Lazily created singleton. context and notificationManager are static and shared by every call,
 * while albumArt keeps the bitmap used by the last compact build.
 */
public class VmeNotificationManager implements EventListener
{

    private static VmeNotificationManager instance = null;
    /**
     * Written by showNotification through this.context, or by clearNotification2 from the
     * application context when still null; the builders and populate methods read it instead of
     * taking a context parameter.
     */
    private static Context context = null;
    private static NotificationManager notificationManager;
    /**
     * Bitmap from the last populateCompactViews call, or the blank thumbnail when that call got
     * null; updateCurrentNotification2 passes it back into showNotification.
     */
    private Bitmap albumArt;
    /**
     * Private so instances come only from getInstance.
     */
    private VmeNotificationManager()
    { }

    /**
     * Chooses the builder by SDK_INT: below HONEYCOMB (API 11) the legacy builder, from 11 up to
     * but not including JELLY_BEAN (16) the compact-only builder, from 16 on the one with compact
     * and expanded views. On API 14, for example, buildHoneycombNotification runs. A null track
     * posts nothing. Posting again with the same id replaces the earlier notification.
     */
    final void showNotification(long notificationId, Track track, Context context, Bitmap bitmap)
    {
        int ApiLevel = Build.VERSION.SDK_INT;
        // Has to come before the builder calls, which all read the static context.
        this.context = context;
        if (track != null)
        {
            notificationManager = (NotificationManager)VmeNotificationManager.context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = null;

            if (ApiLevel < Build.VERSION_CODES.HONEYCOMB)
            {
                notification = buildLegacyNotification(track);
            }
            else if (ApiLevel >= Build.VERSION_CODES.HONEYCOMB && ApiLevel < Build.VERSION_CODES.JELLY_BEAN)
            {
                notification = buildHoneycombNotification(track, bitmap);
            }
            else if (ApiLevel >= Build.VERSION_CODES.JELLY_BEAN)
            {
                notification = buildJellyBeanNotification(track, bitmap);
            }

            if (notificationManager == null)
            {
                LogHub.logInfo("notification", "Notification manager null");
            }
            if (notification == null)
            {
                LogHub.logInfo("notification", "Notification  null");
            }

            // The long id is narrowed to int; the ids used in this class, such as 1002, fit
            // without change.
            notificationManager.notify((int) notificationId, notification);

        }

    }

    private NotificationState state = NotificationState.IDLE;

    /**
     * Uses the compact custom layout as the whole content and adds FLAG_NO_CLEAR, so a clear-all
     * leaves the notification in place. Tapping opens VMENotificationLanding with extra type 3;
     * FLAG_CANCEL_CURRENT drops any earlier PendingIntent matching request code 0, so the newest
     * intent is the one delivered.
     */
    @SuppressLint("NewApi")
    private Notification buildHoneycombNotification(Track track, Bitmap bitmap)
    {

        Intent intent = new Intent(context, VMENotificationLanding.class);
        intent.putExtra("type", 3);
        NotificationCompat.Builder b = new  NotificationCompat.Builder(context);
        b.setSmallIcon(R.drawable.ic_launcher);
        b.setContentTitle(track.getName());
        b.setContentText("Details");
        b.setContent(populateCompactViews(new RemoteViews(context.getPackageName(),R.layout.notification_widget),track,bitmap));
        Notification notification = b.build();
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT );
        return notification;
    }

    /**
     * Sets title and artist text, album art (the blank thumbnail when bitmap is null, also kept in
     * albumArt) and a click intent for each of the seven buttons, then sets button visibility from
     * the now-playing service. A playlist of two or more tracks shows enabled prev and next,
     * otherwise their disabled variants; pause shows while playing or loading, play otherwise.
     */
    private RemoteViews populateCompactViews(RemoteViews customNotificationRemoteView,Track track,Bitmap bitmap)
    {
        NowPlayingConnection nowPlayingConnection = NowPlayingConnection.getInstance(context);
        NowPlayingService nowPlayingService = null;
        if (nowPlayingConnection != null) {
            nowPlayingService = nowPlayingConnection.getNowPlayingService();
        }
        customNotificationRemoteView.setTextViewText(R.id.notification_song_Name, track.getName());
        customNotificationRemoteView.setTextViewText(R.id.notification_album_artist_name, track.getArtistName());
        albumArt = bitmap;
        if (albumArt == null) {
            albumArt = BitmapFactory.decodeResource(context.getResources(), R.drawable.thumbnail_blank_50x50);
        }
        customNotificationRemoteView.setImageViewBitmap(R.id.notification_album_img, albumArt);
        // Enabled and disabled variants both get intents, because which one of each pair is
        // visible changes with playback state; the view id passed in is what tells the receiver
        // which button was pressed.
        customNotificationRemoteView.setOnClickPendingIntent(R.id.notification_prevbtn, createButtonIntent(context, R.id.notification_prevbtn));
        customNotificationRemoteView.setOnClickPendingIntent(R.id.notification_prevbtn_disabled, createButtonIntent(context, R.id.notification_prevbtn_disabled));
        customNotificationRemoteView.setOnClickPendingIntent(R.id.notification_playbtn, createButtonIntent(context, R.id.notification_playbtn));
        customNotificationRemoteView.setOnClickPendingIntent(R.id.notification_pausebtn, createButtonIntent(context, R.id.notification_pausebtn));
        customNotificationRemoteView.setOnClickPendingIntent(R.id.notification_nextbtn, createButtonIntent(context, R.id.notification_nextbtn));
        customNotificationRemoteView.setOnClickPendingIntent(R.id.notification_nextbtn_disabled, createButtonIntent(context, R.id.notification_nextbtn_disabled));
        customNotificationRemoteView.setOnClickPendingIntent(R.id.notification_crossbtn, createButtonIntent(context, R.id.notification_crossbtn));


        // Without a service the buttons keep the layout's default visibility, while the text, art
        // and intents set above are already in place.
        if (nowPlayingService == null)
        {
            return customNotificationRemoteView;
        }
        // A playlist of exactly one track counts as having nothing before or after, so both prev
        // and next show their disabled form.
        if (nowPlayingService.getPlaylistSize() > 1)
        {
            customNotificationRemoteView.setViewVisibility(R.id.notification_nextbtn, View.VISIBLE);
            customNotificationRemoteView.setViewVisibility(R.id.notification_nextbtn_disabled, View.INVISIBLE);
            customNotificationRemoteView.setViewVisibility(R.id.notification_prevbtn, View.VISIBLE);
            customNotificationRemoteView.setViewVisibility(R.id.notification_prevbtn_disabled, View.INVISIBLE);
        }
        else
        {
            customNotificationRemoteView.setViewVisibility(R.id.notification_nextbtn, View.INVISIBLE);
            customNotificationRemoteView.setViewVisibility(R.id.notification_nextbtn_disabled, View.VISIBLE);
            customNotificationRemoteView.setViewVisibility(R.id.notification_prevbtn, View.INVISIBLE);
            customNotificationRemoteView.setViewVisibility(R.id.notification_prevbtn_disabled, View.VISIBLE);
        }
        // Loading counts as playing, so the user can pause a track that is still buffering.
        if (nowPlayingService.isPlaying() || nowPlayingService.isLoading())
        {

            customNotificationRemoteView.setViewVisibility(R.id.notification_playbtn, View.INVISIBLE);
            customNotificationRemoteView.setViewVisibility(R.id.notification_pausebtn, View.VISIBLE);
        }
        else
        {

            customNotificationRemoteView.setViewVisibility(R.id.notification_playbtn, View.VISIBLE);
            customNotificationRemoteView.setViewVisibility(R.id.notification_pausebtn, View.INVISIBLE);
        }
    return  customNotificationRemoteView;
    }

    /**
     * Fills the expanded layout like populateCompactViews, adding shuffle and repeat controls, for
     * twelve button intents in all. Unlike the compact filler it swaps a null bitmap for the blank
     * thumbnail only locally and does not touch albumArt.
     */
    private RemoteViews populateExpandedViews(RemoteViews expandedNotificationRemoteView,Track track,Bitmap bitmap)
    {
        NowPlayingConnection nowPlayingConnection = NowPlayingConnection.getInstance(context);
        NowPlayingService nowPlayingService = null;
        if (nowPlayingConnection != null) {
            nowPlayingService = nowPlayingConnection.getNowPlayingService();
        }
        expandedNotificationRemoteView.setTextViewText(R.id.expanded_notification_song_Name, track.getName());
        expandedNotificationRemoteView.setTextViewText(R.id.expanded_notification_album_artist_name, track.getArtistName());

        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.thumbnail_blank_50x50);
        }
        expandedNotificationRemoteView.setImageViewBitmap(R.id.expanded_notification_album_img, bitmap);

        expandedNotificationRemoteView.setOnClickPendingIntent(R.id.expanded_notification_prevbtn, createButtonIntent(context, R.id.expanded_notification_prevbtn));
        expandedNotificationRemoteView.setOnClickPendingIntent(R.id.expanded_notification_prevbtn_disabled, createButtonIntent(context, R.id.expanded_notification_prevbtn_disabled));
        expandedNotificationRemoteView.setOnClickPendingIntent(R.id.expanded_notification_playbtn, createButtonIntent(context, R.id.expanded_notification_playbtn));
        expandedNotificationRemoteView.setOnClickPendingIntent(R.id.expanded_notification_pausebtn, createButtonIntent(context, R.id.expanded_notification_pausebtn));
        expandedNotificationRemoteView.setOnClickPendingIntent(R.id.expanded_notification_nextbtn, createButtonIntent(context, R.id.expanded_notification_nextbtn));
        expandedNotificationRemoteView.setOnClickPendingIntent(R.id.expanded_notification_nextbtn_disabled, createButtonIntent(context, R.id.expanded_notification_nextbtn_disabled));
        expandedNotificationRemoteView.setOnClickPendingIntent(R.id.expanded_notification_crossbtn, createButtonIntent(context, R.id.expanded_notification_crossbtn));
        expandedNotificationRemoteView.setOnClickPendingIntent(R.id.expanded_notification_shufflebtn_disabled, createButtonIntent(context, R.id.expanded_notification_shufflebtn_disabled));
        expandedNotificationRemoteView.setOnClickPendingIntent(R.id.expanded_notification_shufflebtn, createButtonIntent(context, R.id.expanded_notification_shufflebtn));
        expandedNotificationRemoteView.setOnClickPendingIntent(R.id.expanded_notification_repeatbtn_disabled, createButtonIntent(context, R.id.expanded_notification_repeatbtn_disabled));
        expandedNotificationRemoteView.setOnClickPendingIntent(R.id.expanded_notification_repeatbtn, createButtonIntent(context, R.id.expanded_notification_repeatbtn));
        expandedNotificationRemoteView.setOnClickPendingIntent(R.id.expanded_notification_repeatbtn_repeatOne, createButtonIntent(context, R.id.expanded_notification_repeatbtn_repeatOne));
        if (nowPlayingService == null) {
            return expandedNotificationRemoteView;
        }

        if (nowPlayingService.getPlaylistSize() > 1) {
            expandedNotificationRemoteView.setViewVisibility(R.id.expanded_notification_nextbtn, View.VISIBLE);
            expandedNotificationRemoteView.setViewVisibility(R.id.expanded_notification_nextbtn_disabled, View.INVISIBLE);
            expandedNotificationRemoteView.setViewVisibility(R.id.expanded_notification_prevbtn, View.VISIBLE);
            expandedNotificationRemoteView.setViewVisibility(R.id.expanded_notification_prevbtn_disabled, View.INVISIBLE);
        } else {
            expandedNotificationRemoteView.setViewVisibility(R.id.expanded_notification_nextbtn, View.INVISIBLE);
            expandedNotificationRemoteView.setViewVisibility(R.id.expanded_notification_nextbtn_disabled, View.VISIBLE);
            expandedNotificationRemoteView.setViewVisibility(R.id.expanded_notification_prevbtn, View.INVISIBLE);
            expandedNotificationRemoteView.setViewVisibility(R.id.expanded_notification_prevbtn_disabled, View.VISIBLE);
        }

        if (nowPlayingService.isPlaying() || nowPlayingService.isLoading()) {
            expandedNotificationRemoteView.setViewVisibility(R.id.expanded_notification_playbtn, View.INVISIBLE);
            expandedNotificationRemoteView.setViewVisibility(R.id.expanded_notification_pausebtn, View.VISIBLE);

        } else {
            expandedNotificationRemoteView.setViewVisibility(R.id.expanded_notification_playbtn, View.VISIBLE);
            expandedNotificationRemoteView.setViewVisibility(R.id.expanded_notification_pausebtn, View.INVISIBLE);

        }
        //SHUFFLE UI
        if ((nowPlayingService.getPlaylistSize() > 0) && nowPlayingService.hasNext()) {
            // Shuffle shows enabled only when the playlist is non-empty and the service reports
            // hasNext; in every other case the disabled variant shows.
            expandedNotificationRemoteView.setViewVisibility(R.id.expanded_notification_shufflebtn_disabled, View.INVISIBLE);
            expandedNotificationRemoteView.setViewVisibility(R.id.expanded_notification_shufflebtn, View.VISIBLE);
        } else {
            expandedNotificationRemoteView.setViewVisibility(R.id.expanded_notification_shufflebtn, View.INVISIBLE);
            expandedNotificationRemoteView.setViewVisibility(R.id.expanded_notification_shufflebtn_disabled, View.VISIBLE);
        }

        // REPEAT UI
        if ((nowPlayingService.getPlaylistSize() > 0) && nowPlayingService.hasPrevious()) {
            // Three-way repeat display: a non-empty playlist with hasPrevious shows the plain
            // repeat button; failing that, isRepeating shows repeatOne; otherwise the disabled
            // one. Each branch sets all three, so exactly one is visible. With three tracks,
            // hasPrevious false and isRepeating true, repeatOne shows.
            expandedNotificationRemoteView.setViewVisibility(R.id.expanded_notification_repeatbtn_disabled, View.INVISIBLE);
            expandedNotificationRemoteView.setViewVisibility(R.id.expanded_notification_repeatbtn_repeatOne, View.INVISIBLE);
            expandedNotificationRemoteView.setViewVisibility(R.id.expanded_notification_repeatbtn, View.VISIBLE);
        } else {
            if ((nowPlayingService.getPlaylistSize() > 0) && (nowPlayingService.isRepeating())) {
                expandedNotificationRemoteView.setViewVisibility(R.id.expanded_notification_repeatbtn_disabled, View.INVISIBLE);
                expandedNotificationRemoteView.setViewVisibility(R.id.expanded_notification_repeatbtn, View.INVISIBLE);
                expandedNotificationRemoteView.setViewVisibility(R.id.expanded_notification_repeatbtn_repeatOne, View.VISIBLE);
            } else {
                expandedNotificationRemoteView.setViewVisibility(R.id.expanded_notification_repeatbtn, View.INVISIBLE);
                expandedNotificationRemoteView.setViewVisibility(R.id.expanded_notification_repeatbtn_disabled, View.VISIBLE);
                expandedNotificationRemoteView.setViewVisibility(R.id.expanded_notification_repeatbtn_repeatOne, View.INVISIBLE);
            }
        }
        return  expandedNotificationRemoteView;
    }

    /**
     * Sets the compact layout as normal content and the expanded layout as bigContentView, the
     * view Jelly Bean and later show when the notification is expanded. Both layouts get the same
     * track and bitmap, and the tap opens VMENotificationLanding with extra type 3.
     */
    @SuppressLint("NewApi")
    private Notification buildJellyBeanNotification(Track track, Bitmap bitmap)
    {
        Intent intent = new Intent(context, VMENotificationLanding.class);
        intent.putExtra("type", 3);

        NotificationCompat.Builder b = new  NotificationCompat.Builder(context);
        b.setContentTitle(track.getName());
        b.setContentText("Details");
        b.setSmallIcon(R.drawable.ic_launcher);

        /* customNotificationRemoteView */
        RemoteViews remoteCompactViews = new RemoteViews(context.getPackageName(),R.layout.notification_widget);
        /* expandedNotificationRemoteView */
        RemoteViews remoteExpandedViews = new RemoteViews(context.getPackageName(),R.layout.notification_widget_expanded);

        remoteCompactViews = populateCompactViews(remoteCompactViews,track,bitmap);
        remoteExpandedViews = populateExpandedViews(remoteExpandedViews,track,bitmap);
        // Set Custom View for Notification
        b.setContent(remoteCompactViews);
        // The style wraps the builder, so build is called on the style below and still picks up
        // the title, icon and compact content.
        NotificationCompat.BigPictureStyle jbStyle = new  NotificationCompat.BigPictureStyle(b);
        
        // The expanded views are set below as the big content view;
        // the compact views have already been set
        Bitmap temp;
        // BigPictureStyle is given a picture in every case; the launcher icon is used when no art
        // was passed.
        if (bitmap == null) {
            temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        } else {
            temp = bitmap;
        }
        Notification nb = jbStyle.bigPicture(temp).build();
        // Assigned after build, so the custom expanded layout replaces whatever big view the style
        // produced.
        nb.bigContentView = remoteExpandedViews;
        // Same landing intent and FLAG_CANCEL_CURRENT handling as the Honeycomb builder.
        nb.contentIntent = PendingIntent.getActivity(context, 0, intent,PendingIntent.FLAG_CANCEL_CURRENT);
        return nb;
    }


    /**
     * The null check and creation sit inside a lock on the class, so two first calls at once still
     * end up with the same instance.
     */
    public static VmeNotificationManager getInstance()
    {
        synchronized (VmeNotificationManager.class)
        {
            if (instance == null)
            {
                instance = new VmeNotificationManager();
            }
        }
        return instance;
    }

    /**
     * Only event type 315 is acted on; its data is a Hashtable holding _track, _notificationId,
     * _context and the bitmap under data. The notification is then rebuilt with that bitmap on the
     * main thread. Every other event type is only logged, and 3 is returned for every event.
     */
    @Override
    public int onEvent(int eventType, Object data)
    {
        LogHub.logInfo("VMENotificationManager", "eventNotify() : event type = " + eventType);
        switch (eventType)
        {
            case 315:
            {
                // The listener registration runs even when data is null.
                EventHub.getInstance().getNotifier(33).addListener(this, 500);
                if (data != null)
                {
                    // The values are cast and unboxed directly, so _notificationId must hold a
                    // Long and _track must be non-null, since its name is logged before use.
                    final Hashtable<String, Object> hashtable = (Hashtable<String, Object>) data;
                    final Track track = (Track) hashtable.get("_track");
                    LogHub.logDebug("VMENotificationManager", "eventNotify(): Got image for : " + track.getName());
                    final long notificationId = (Long) hashtable.get("_notificationId");
                    final Context context = (Context) hashtable.get("_context");
                    final Bitmap bitmap = (Bitmap) hashtable.get("data");
                    // Without a main handler the event ends here and no notification is posted.
                    Handler mainHandler = GlobalApplicationData.getMainHandler();
                    if (mainHandler == null)
                    { }
                    else
                    {
                        // Posting moves showNotification, and the RemoteViews work in it, onto the
                        // main thread.
                        mainHandler.post(new Runnable()
                        {
                            public void run()
                            {
                                showNotification(notificationId, track, context, bitmap);
                            }
                        });
                    }
                }
                break;
            }
            default:
            {
                break;
            }
        }
        return 3;
    }

    /**
     * Builds a broadcast to VMEListWidgetProvider with action action_notification_clicked and a
     * data URI of custom: followed by the view id, so an id of 42 gives custom:42. Because the
     * data differs per button, the intents are not equal under filterEquals and all can share
     * request code 0 without replacing one another; FLAG_UPDATE_CURRENT refreshes an existing
     * match instead of making a new one.
     */
    public PendingIntent createButtonIntent(Context context, int buttonTag)
    {
        Intent buttonIntent = new Intent(context, VMEListWidgetProvider.class);
        buttonIntent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        buttonIntent.setData(Uri.parse("custom:" + buttonTag));
        buttonIntent.setAction("action_notification_clicked");
        PendingIntent buttonPending = PendingIntent.getBroadcast(context, 0, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        return buttonPending;
    }

    /**
     * A null track goes straight to showNotification, which then posts nothing. Otherwise it
     * registers for notifier 33, starts a TrackNotificationSender for the track's local path with
     * id 1002, and at once posts the notification using albumArt, the bitmap from the last compact
     * build, or null before any build. An event 315 delivered later to onEvent reposts it with the
     * bitmap that event carries.
     */
    public void updateCurrentNotification2(Track track, Context context)
    {
        if (track == null)
        {
            showNotification(1002, track, context, null);
        }
        else
        {
            LogHub.logDebug("VMENotificationManager", "updateCurrentNotification(): get album art for : " + track.getName());
            // Registers this object as a listener on notifier 33 with 500 before the sender below
            // is started.
            EventHub.getInstance().getNotifier(33).addListener(this, 500);

            TrackNotificationSender sender = new TrackNotificationSender(track.getLocalPath(), 1002, track, context);
            sender.resolve();
            showNotification(1002, track, context, albumArt);

        }
    }

    /**
     * Cancels id 1002, the id updateCurrentNotification2 posts under. If showNotification has
     * never set the static context, the application context from GlobalApplicationData is used and
     * kept for later calls. When no context or NotificationManager is available it only logs.
     */
    public void clearNotification2()
    {
        if (context == null)
        {
            LogHub.logInfo("VMENotificationManager", "clearNotification() _context is null, reassigning");
            context = GlobalApplicationData.appContext;
        }
        if (context != null)
        {
            // Fetched again here, so the manager is available even if showNotification never ran.
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null)
            {
                LogHub.logInfo("VMENotificationManager", "clearNotification()");
                notificationManager.cancel(1002);
            }
            else
            {
                LogHub.logInfo("VMENotificationManager", "clearNotification() notification manager null");
            }
        }
        else
        {
            LogHub.logInfo("VMENotificationManager", "clearNotification() _context null");
        }
    }

    /**
     * Use buildLegacyNotification to generate notification for api below 11
     */
    private Notification buildLegacyNotification(Track track){
        /* Intent that will be invoked when the user taps the notification */
        Intent intent = new Intent(context, VMENotificationLanding.class);
        // The landing activity gets the same type extra, 3, as in the newer builders.
        intent.putExtra("type", 3);

        String _notificationTitle = track.getName();
        // Content text joins album and artist with a slash, so album A by artist B reads A / B.
        String t = track.getAlbumName() + " / " + track.getArtistName();

        //create the Notification object
        Notification notification = new Notification(R.drawable.ic_launcher,_notificationTitle ,System.currentTimeMillis());
        // FLAG_NO_CLEAR keeps the notification through a clear-all, as in the Honeycomb builder.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        //Create Pending Intent
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        //Set the title, text and click intent of the notification
        notification.setLatestEventInfo(context, _notificationTitle, (null == t ? "" : t), pendingIntent);


        return notification;
    }
}
