/*
 * Turns incoming push message bundles into system notifications, and keeps the device's GCM
 * registration id stored and sent to the server. handleMessage first reports receipt, then offers
 * the bundle to the web, song, video, album and playlist handlers in turn. Each handler caches a
 * MediaItem in NotificationCache and posts a notification whose buttons open
 * VMENotificationLanding with a JSON click descriptor. Anything unmatched gets a plain
 * custom-layout notification. The registration id lives in the regId field and a private
 * preferences file, written by register() and by onEvent. Use getInstance(), since only it
 * subscribes the object to notifier 29.
 */
package com.ixtania.vme;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.elveto.playanywhere.events.EventManager;
import com.elveto.playanywhere.events.NotificationEvent;
import com.elveto.playanywhere.events.NotificationType;
import com.elveto.playanywhere.util.GlobalApplicationData;
import com.google.android.gcm.GCMRegistrar;
import com.ixtania.vme.cmservices.ThirdPartyAuthUpdateTask;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.request.NotificationSender;
import com.ixtania.vme.gui.VMENotificationLanding;
import com.ixtania.vme.log.LogHub;
import com.ixtania.vme.notification.MediaItem;
import com.ixtania.vme.notification.NotificationCache;

import java.util.Hashtable;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmServerUtility implements ImageLoadingListener, EventListener
{
	
	/**
	 * Created on the first getInstance() call and reused after that.
	 */
	private static GcmServerUtility instance = null;
    private final static String _TAG = "GCM";
    /**
     * Opened lazily by loadPrefs, so it is null until register(), saveRegId or getRegId first
     * runs.
     */
    private SharedPreferences preferences;

    /**
     * Private preference file and key under which the last saved registration id is kept; a
     * missing value reads back as the empty string.
     */
    private String prefsName = "gcm_id_pref";
	private String regIdKey = "gcm_id";
	/**
	 * The id that sendRegistrationToServer sends; it is set by register() when GCM already has an
	 * id and by onEvent case 271.
	 */
	private String regId = null;
    public static String dateFormat = "dd-MM-yyyy hh:mm:ss aa";
	
	private GcmServerUtility() {}
	
	/**
	 * The first call creates the instance and adds it to notifier 29 with 1000, so events reach
	 * onEvent only after some call to this method; later calls return the same object.
	 */
	public static GcmServerUtility getInstance()
	{
		if(instance == null)
		{
			instance = new GcmServerUtility();
			instance.registerListener();
		}
		
		return instance;
	}

	private void registerListener() {
        EventHub.getInstance().getNotifier(29).addListener(this, 1000);
    }
	
	/**
	 * Needs GlobalApplicationData's context to be set. A failed device or manifest check throws,
	 * and every Exception in this method is only logged, so callers never see an error.
	 */
	public void register()
	{
        try
        {
            Context context = GlobalApplicationData.getAppContext();

            GCMRegistrar.checkDevice(context);
            GCMRegistrar.checkManifest(context);
            loadPrefs(context);
            // Get GCM registration id
            String regId = GCMRegistrar.getRegistrationId(context);
            // This local shadows the field; setRegId copies it over before
            // sendRegistrationToServer reads the field.
            LogHub.logInfo(_TAG,"GCMServerUtility: register: regId->"+regId);
            // Check if regid already presents
            if (regId.equals("")) {
                // Registration is not present, register now with GCM
                GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
            } else {
                // An empty id means GCM has none yet, so GCMRegistrar.register only starts
                // registration, and nothing is stored or sent on that path.
                setRegId(regId);

                // Device is already registered on GCM
                if (getRegId(context).equals(regId)){
                    // Skips registration.
                } else
                {
                    // The id is stored before sending, so a later register() with the same id
                    // skips the upload.
                    saveRegId(context, regId);
                    sendRegistrationToServer();
                }
            }
        }catch (Exception ex){
            LogHub.logError(_TAG,"GCMServerUtility: register: Exception->"+ex.getMessage());
        }
	}

	private void loadPrefs(Context context){
		preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}
	
	private void saveRegId(Context context, String regId){
		// Loads the preferences if no earlier call has done so; commit() writes synchronously.
		if(preferences == null){
			loadPrefs(context);
		}
		 SharedPreferences.Editor ed = preferences.edit();
	     ed.putString(regIdKey,regId);
	     ed.commit();
	}
	
	public String getRegId(Context context){
		if(preferences == null){
			loadPrefs(context);
		}
		// Returns "" when no id has been saved, which never equals a non-empty id from GCM.
		return preferences.getString(regIdKey, "");
	}
	
	private void setRegId(String regId){
		this.regId = regId;
	}
	
	/**
	 * Sends the regId field rather than an argument, so setRegId must run first.
	 */
	private void sendRegistrationToServer() 
	{
		ThirdPartyAuthUpdateTask tpaUpdateTask = new ThirdPartyAuthUpdateTask(regId);
		tpaUpdateTask.execute();
	}

    /**
     * Handlers are tried in order and the first match wins: web, song, video, album, playlist,
     * then the generic fallback. Any exception is logged and the message is dropped after its
     * receipt was already reported. This includes a missing "action" and a non-numeric song, video
     * or album action_id.
     */
    public void handleMessage(Bundle intent){

        try{
            //Send Notification Device Report
            reportMediaEvent(intent);

            Context context = GlobalApplicationData.getAppContext();
            if(!handleWebNotification(context,intent)){
                // Video messages also go to handleSongAction, so they get the same play and
                // download layout, while the cached MediaItem keeps action "video".
                if(isSongAction(context,intent)) {
                    handleSongAction(context, intent);
                }else if(isVideoAction(context,intent)){
                    handleSongAction(context, intent);
                }else if(isAlbumAction(context,intent)){
                    handleAlbumAction(context, intent);
                }else if(isPlaylistAction(context, intent)){
                    handlePlaylistAction(context, intent);
                }
                else{

                    // Reached only when every earlier check failed. action is non-null here,
                    // because handleWebNotification would already have thrown on a missing one.
                    String action = intent.getString("action");
                    String mediaItemStr = "";
                    String actionIdStr = intent.getString("action_id");
                    long actionId = 0;
                    // For other actions, or a missing action_id, the current time in milliseconds
                    // becomes the action id and the raw action_id text is kept as the item's
                    // string. For example, action "news" with action_id "abc" gives actionId = now
                    // and mediaItemStr "abc".
                    if(actionIdStr == null || (!action.equals("song") && !action.equals("album") && !action.equals("video"))){
                        actionId = System.currentTimeMillis();
                        mediaItemStr = actionIdStr;
                    }else{
                        actionId = Long.parseLong(actionIdStr);
                    }

                    String text = intent.getString("text");
                    String title = intent.getString("title");
                    long id = getNotificationId(intent);
                    MediaItem mediaItem = new MediaItem(actionId, id,text,title, action, mediaItemStr);

                    NotificationCache.getInstance().add(mediaItem);
                    LogHub.logInfo(_TAG, "GCMServerUtility: eventNotify: GCM_EVENT_ACTION_ON_MESSAGE: notificationId = "+id+" : action->"+action);

                    NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                    Notification notification = createNotification(context, mediaItem);
                    // The (int) cast keeps only the low 32 bits of the id, so 4294967297 posts as
                    // 1 and replaces any notification already shown with id 1. A missing
                    // notification_id posts as 0.
                    mNotificationManager.notify((int)id, notification);
                }
            }
        }catch(Exception ex){
            LogHub.logInfo(_TAG, "GCMServerUtility.messageReceived() Exception: " + ex.toString());
        }
    }


    /**
     * Returns 0 for a null bundle, a missing "notification_id", or text Long.parseLong rejects,
     * such as "12x"; the parse error is logged at debug level.
     */
    private long getNotificationId(Bundle intent){
        long id = 0;
        try{
            if(intent != null){
                String idString = intent.getString("notification_id");
                if(idString != null){
                    id = Long.parseLong(idString);
                }
            }
        }catch (Exception ex){
            LogHub.logDebug("_TAG", "GCMServerUtility.getNotificationId():"+ex.toString());
        }
        return id;
    }

    private static Notification createNotification(Context context, MediaItem mediaItem){

        // The built notification has no ticker text and no click descriptor data. Clicking it
        // opens VMENotificationLanding with only type 2 and the notification id.
        Notification notification = new Notification(R.drawable.logo_pushnotification, null, System.currentTimeMillis());

        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.layout_push_notification);

        Intent notificationIntent = new Intent(context, VMENotificationLanding.class);
        notificationIntent.putExtra("type", 2);
        notificationIntent.putExtra("id", mediaItem.getNotificationId());

        // The local names are crossed, but so are the views: tvNotificationTitle receives the
        // item's title and tvNotificationText receives its text.
        String strTitle = mediaItem.getText();
        String strText = mediaItem.getTitle();

        contentView.setViewVisibility(R.id.tvNotificationTitle, View.VISIBLE);
        contentView.setTextViewText(R.id.tvNotificationTitle, strText);
        contentView.setViewVisibility(R.id.tvNotificationText, View.VISIBLE);
        contentView.setTextViewText(R.id.tvNotificationText, strTitle);


        int i = (int)mediaItem.getNotificationId();
        // The request code is the int notification id. FLAG_CANCEL_CURRENT cancels an earlier
        // matching PendingIntent with that code, so a reused id replaces the previous click
        // target.
        PendingIntent contentItent = PendingIntent.getActivity(context, i, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        notification.flags |= Notification.FLAG_AUTO_CANCEL;//It makes the status bar notification to goes after we,ve clicked on it.
        notification.defaults |= Notification.DEFAULT_SOUND;// Used to play notification sound
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.contentView = contentView;
        notification.contentIntent = contentItent;

        return notification;
    }

    /**
     * Throws when "action" is missing. handleMessage catches it and drops the message after its
     * receipt was reported. A missing or unparsable action_id leaves the action id at 0.
     * Returns true only for text starting with "http", and that text is then
     * given to NotificationSender in two argument positions.
     */
    private boolean handleWebNotification(Context context, Bundle intent){
        boolean isWebNotification = false;
        String action = intent.getString("action");
        long actionId = 0;
        String mediaItemStr = "";
        String actionIdStr = intent.getString("action_id");
        // Unlike the other checks, this one ignores case. A playlist action_id has the form
        // number, slash, string (see parsePlaylistId); a malformed or missing value leaves 0 and
        // "".
        if(action.equalsIgnoreCase("playlist")){
            Object[] playlist = parsePlaylistId(actionIdStr);
            if(playlist != null){
                actionId = (Long)playlist[0];
                mediaItemStr = (String)playlist[1];
            }
        }else if(actionIdStr != null){
            try{
                actionId = Long.parseLong(actionIdStr);
            }catch(NumberFormatException ex){
                actionId = 0;
            }
        }

        String text = intent.getString("text");
        String title = intent.getString("title");
        long id = getNotificationId(intent);
        // A web notification is only cached and handed to NotificationSender here; nothing is
        // posted to NotificationManager in this method.
        if(text != null && text.startsWith("http")){
            isWebNotification = true;
            MediaItem mediaItem = new MediaItem(actionId, id,text,title, action, mediaItemStr);
            NotificationCache.getInstance().add(mediaItem);
            // A message with no title is cached but neither subscribes to notifier 33 nor starts a
            // sender.
            if(text != null && title != null){
                EventHub.getInstance().getNotifier(33).addListener(this,500);
                new NotificationSender(text, title, text, id, action).resolve();
            }
        }
        return isWebNotification;
    }

    /**
     * Matches only when action_id is present and action is exactly "song", case-sensitive. The id
     * itself is not checked until handleSongAction parses it.
     */
    private boolean isSongAction(Context context, Bundle intent){
        boolean isSongAction = false;
        String action = intent.getString("action");
        String actionIdStr = intent.getString("action_id");
        if(actionIdStr != null && action.equals("song")){
            isSongAction = true;
        }

        return isSongAction;
    }


    /**
     * Same rule as isSongAction, for the exact action "video".
     */
    private boolean isVideoAction(Context context, Bundle intent){
        boolean isVideoAction = false;
        String action = intent.getString("action");
        String actionIdStr = intent.getString("action_id");
        if(actionIdStr != null && action.equals("video")){
            isVideoAction = true;
        }

        return isVideoAction;
    }

    /**
     * Long.parseLong throws for a non-numeric action_id such as "abc", and the exception reaches
     * the catch in handleMessage, so nothing is cached or shown. The MediaItem gets null as its
     * string part.
     */
    private void handleSongAction(Context context, Bundle intent){
        String action = intent.getString("action");
        String actionIdStr = intent.getString("action_id");
        long actionId = Long.parseLong(actionIdStr);
        String text = intent.getString("text");
        String title = intent.getString("title");
        long id = getNotificationId(intent);
        MediaItem mediaItem = new MediaItem(actionId, id,text,title, action,null);

        NotificationCache.getInstance().add(mediaItem);
        showActionsNotification(title,text,id,actionId);
    }
    /**
     * Same rule as isSongAction, for the exact action "album".
     */
    private boolean isAlbumAction(Context context, Bundle intent){
        boolean isAlbumAction = false;
        String action = intent.getString("action");
        String actionIdStr = intent.getString("action_id");
        if(actionIdStr != null && action.equals("album")){
            isAlbumAction = true;
        }

        return isAlbumAction;
    }

    /**
     * Same parse rule as handleSongAction, but the expanded layout offers play and share instead
     * of play and download.
     */
    private void handleAlbumAction(Context context, Bundle intent){
        String action = intent.getString("action");
        long actionId = Long.parseLong(intent.getString("action_id"));
        String text = intent.getString("text");
        String title = intent.getString("title");
        long id = getNotificationId(intent);
        MediaItem mediaItem = new MediaItem(actionId, id, text, title, action, null);

        NotificationCache.getInstance().add(mediaItem);
        showAlbumNotification(title, text, id, actionId);
    }

    /**
     * Checks only that action_id is present; its number-slash-string shape is checked later by
     * parsePlaylistId in handlePlaylistAction.
     */
    private boolean isPlaylistAction(Context context, Bundle intent){
        boolean isPlaylistAction = false;
        String action = intent.getString("action");
        String actionIdStr = intent.getString("action_id");
        if(actionIdStr != null && action.equals("playlist")){
            isPlaylistAction = true;
        }

        return isPlaylistAction;
    }

    /**
     * Splits at the first slash: "42/desk-7" gives {42L, "desk-7"}. Null input, no slash
     * (substring end -1), or an empty or non-numeric first part such as "/x" throws inside the
     * try, and the method returns null.
     */
    private Object[] parsePlaylistId(String actionIdStr){
        Object[] retVal = null;
        try{
            int startIndex = actionIdStr.indexOf("/");
            long id = Long.valueOf(actionIdStr.substring(0,startIndex));
            String desktopActionId = actionIdStr.substring(startIndex+1, actionIdStr.length());
            retVal = new Object[]{id, desktopActionId};
        }catch (Exception ex){
            System.out.println("GCMServerUtility.handlePlaylistNotification():"+ex.toString());
        }

        return retVal;
    }

    /**
     * A malformed action_id drops the message silently, with nothing cached or shown. Playlists
     * reuse showAlbumNotification, so they get the album layout with play and share.
     */
    private void handlePlaylistAction(Context context, Bundle intent){
        String action = intent.getString("action");
        String actionIdStr = intent.getString("action_id");
        Object[] playlist = parsePlaylistId(actionIdStr);
        if(playlist != null){
            long actionId = (Long)playlist[0];
            String desktopPlaylistId = (String)playlist[1];
            String text = intent.getString("text");
            String title = intent.getString("title");
            long id = getNotificationId(intent);
            MediaItem mediaItem = new MediaItem(actionId, id,text,title, action, desktopPlaylistId);

            NotificationCache.getInstance().add(mediaItem);
            showAlbumNotification(title, text, id, actionId);
        }
    }

    @SuppressLint("NewApi")
    private void applyExpandedLayout(Notification notification, Context context, long notificationId, String title, String details, Bitmap bitmap, String action){
        // Does nothing below API 16, Jelly Bean. Each button is bound on its text, icon and
        // container views, so a tap on any of them fires the same intent.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            RemoteViews rvExpanded = new RemoteViews(context.getPackageName(), R.layout.expanded_notification_with_image);
            // Song and video show share, play and download with click ids 5, 3 and 4; any other
            // action shows only share (5) and play (3). action must be non-null, which
            // showNotificationWithImage ensures.
            if(action.equals("song") || action.equals("video")){
                rvExpanded.setViewVisibility(R.id.ll_album_controls, View.GONE);
                rvExpanded.setViewVisibility(R.id.ll_song_controls, View.VISIBLE);
                PendingIntent shareAction = createActionIntent(5, context, notificationId);
                rvExpanded.setOnClickPendingIntent(R.id.txtShareS, shareAction);
                rvExpanded.setOnClickPendingIntent(R.id.ivShareS, shareAction);
                rvExpanded.setOnClickPendingIntent(R.id.llShareS, shareAction);
                PendingIntent playAction = createActionIntent(3, context, notificationId);
                rvExpanded.setOnClickPendingIntent(R.id.txtPlayS, playAction);
                rvExpanded.setOnClickPendingIntent(R.id.ivPlayS, playAction);
                rvExpanded.setOnClickPendingIntent(R.id.llPlayS, playAction);
                PendingIntent downloadAction = createActionIntent(4, context, notificationId);
                rvExpanded.setOnClickPendingIntent(R.id.txtDownloadS, downloadAction);
                rvExpanded.setOnClickPendingIntent(R.id.ivDownloadS, downloadAction);
                rvExpanded.setOnClickPendingIntent(R.id.llDownloadS, downloadAction);
            }else{
                rvExpanded.setViewVisibility(R.id.ll_album_controls, View.VISIBLE);
                rvExpanded.setViewVisibility(R.id.ll_song_controls, View.GONE);
                PendingIntent shareAction = createActionIntent(5, context, notificationId);
                rvExpanded.setOnClickPendingIntent(R.id.txtShareA, shareAction);
                rvExpanded.setOnClickPendingIntent(R.id.ivShareA, shareAction);
                rvExpanded.setOnClickPendingIntent(R.id.llShareA, shareAction);
                PendingIntent playAction = createActionIntent(3, context, notificationId);
                rvExpanded.setOnClickPendingIntent(R.id.txtPlayA, playAction);
                rvExpanded.setOnClickPendingIntent(R.id.ivPlayA, playAction);
                rvExpanded.setOnClickPendingIntent(R.id.llPlayA, playAction);
            }

            rvExpanded.setTextViewText(R.id.title, title);
            // Without a bitmap, the image view keeps whatever the layout defines.
            if(bitmap != null){
                rvExpanded.setImageViewBitmap(R.id.ivImage, bitmap);
            }

            //-----------apply expanded layout
            notification.bigContentView = rvExpanded;
            notification.priority = Notification.PRIORITY_MAX;
        }
    }

    @SuppressLint("NewApi")
    private void showNotificationWithImage(String title, String text, Bitmap image, long id, String type){
        // Shows nothing unless title, text and type are all non-null. Unlike the action
        // notifications, this one is not auto-cancelled.
        if(title != null && text != null && type != null){
            Context context = GlobalApplicationData.getAppContext();

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.logo_pushnotification)
                            .setContentTitle(title)
                            .setAutoCancel(false);

            NotificationCompat.BigPictureStyle pictureStyle = new NotificationCompat.BigPictureStyle();
            mBuilder.setStyle(pictureStyle);
            if(image != null){
                pictureStyle.bigPicture(image);
            }
            pictureStyle.setBigContentTitle(title);
            pictureStyle.setSummaryText(text);

            // A body click uses click id 1 with a descriptor whose actionId is 0, because
            // createActionIntent does not carry a real action id.
            PendingIntent action = createActionIntent(1, context, id);
            mBuilder.setContentIntent(action);

            Notification notification = mBuilder.build();
            //applying custom layouts======
            RemoteViews contentView = createRichContentView(notification, context, id, title, text);
            // The custom content view is set after build(), replacing the collapsed view the
            // builder produced. applyExpandedLayout then replaces the expanded view on API 16 and
            // up.
            notification.contentView = contentView;

            applyExpandedLayout(notification, context, id, title, text, image, type);

            //----show notification
            NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify((int)id, notification);
        }
    }

    @SuppressLint("NewApi")
    private void showActionsNotification(String title, String text, long id, long actionId){
        Context context = GlobalApplicationData.getAppContext();

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.logo_pushnotification)
                        .setContentTitle(title)
                        .setContentText(text)
                        .setAutoCancel(true);

        NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle();
        mBuilder.setStyle(textStyle);
        textStyle.setBigContentTitle(title);
        textStyle.bigText(text);

        // A body click carries click id 1 and the real action id. On API 16 and up, the expanded
        // view becomes the layout with play (3) and download (4).
        PendingIntent action = createActionIntentWithId(1, context, id, actionId);
        mBuilder.setContentIntent(action);

        Notification notification = mBuilder.build();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            RemoteViews contentView = createActionContentView(notification, context, id, title, text, actionId);
            notification.bigContentView = contentView;
            notification.priority = Notification.PRIORITY_MAX;
        }

        NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify((int) id, notification);
    }

    @SuppressLint("NewApi")
    private void showAlbumNotification(String title, String text, long id, long actionId){
        Context context = GlobalApplicationData.getAppContext();

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.logo_pushnotification)
                        .setContentTitle(title)
                        .setContentText(text)
                        .setAutoCancel(true);

        NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle();
        mBuilder.setStyle(textStyle);
        textStyle.setBigContentTitle(title);
        textStyle.bigText(text);

        // Same as showActionsNotification except that the expanded layout offers play (3) and
        // share (5).
        PendingIntent action = createActionIntentWithId(1, context, id, actionId);
        mBuilder.setContentIntent(action);

        Notification notification = mBuilder.build();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            RemoteViews contentView = createAlbumContentView(notification, context, id, title, text, actionId);
            notification.bigContentView = contentView;

            notification.priority = Notification.PRIORITY_MAX;
        }

        NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify((int) id, notification);
    }

    /**
     * Reports receipt of the notification.
     */
    private void reportMediaEvent(Bundle intent){
        try{
            // Reports with id 0 when notification_id is missing. Any failure is logged and
            // swallowed, so handleMessage still goes on to display the message.
            long id = getNotificationId(intent);
            NotificationEvent notEvent = new NotificationEvent(id, NotificationType.notification_rcpt);
            EventManager.getInstance().reportNotification(notEvent);
        }catch(Exception ex){
            LogHub.logInfo("GCM","GCMServerUtility.reportMediaEvent() EventManager Exception: " + ex.toString());
            ex.printStackTrace();
        }
    }

    private RemoteViews createRichContentView(Notification notification, Context context, long id, String title, String details){
        RemoteViews contentView = null;
        contentView = new RemoteViews(context.getPackageName(), R.layout.notification_with_actions_rich);
        contentView.setTextViewText(R.id.title, title);
        // Only the title text is set here. The details view is hidden when details is null or
        // starts with "http", as web notification texts do.
        if(details == null || details.startsWith("http")){
            contentView.setViewVisibility(R.id.details, View.GONE);
        }
        return contentView;
    }

    private RemoteViews createActionContentView(Notification notification, Context context, long id, String title, String details, long actionId){
        RemoteViews contentView = null;
        contentView = new RemoteViews(context.getPackageName(), R.layout.notification_with_actions);
        contentView.setTextViewText(R.id.title, title);
        contentView.setTextViewText(R.id.details, details);

        //======play actions
        PendingIntent playAction = createActionIntentWithId(3, context, id, actionId);
        contentView.setOnClickPendingIntent(R.id.txtPlay, playAction);
        contentView.setOnClickPendingIntent(R.id.ivPlay, playAction);
        contentView.setOnClickPendingIntent(R.id.llPlay, playAction);
        //======download actions
        PendingIntent downloadAction = createActionIntentWithId(4, context, id, actionId);
        contentView.setOnClickPendingIntent(R.id.txtDownloadS, downloadAction);
        contentView.setOnClickPendingIntent(R.id.ivDownloadS, downloadAction);
        contentView.setOnClickPendingIntent(R.id.llDownloadS, downloadAction);

        return contentView;
    }

    private RemoteViews createAlbumContentView(Notification notification, Context context, long id, String title, String details, long actionId){
        RemoteViews contentView = null;
        contentView = new RemoteViews(context.getPackageName(), R.layout.notification_with_actions_album);
        contentView.setTextViewText(R.id.title, title);
        contentView.setTextViewText(R.id.details, details);

        //======play actions
        PendingIntent playAction = createActionIntentWithId(3, context, id, actionId);
        contentView.setOnClickPendingIntent(R.id.llPlay, playAction);
        contentView.setOnClickPendingIntent(R.id.ivPlay, playAction);
        contentView.setOnClickPendingIntent(R.id.txtPlay, playAction);

        //======share actions
        PendingIntent shareAction = createActionIntentWithId(5, context, id, actionId);
        contentView.setOnClickPendingIntent(R.id.txtShareS, shareAction);
        contentView.setOnClickPendingIntent(R.id.ivShareS, shareAction);
        contentView.setOnClickPendingIntent(R.id.llShareS, shareAction);

        return contentView;
    }

    /**
     * Stores a JSON click descriptor such as {"clickedId":5,"actionId":0} as the intent's data.
     * Data is part of Intent.filterEquals, so one notification's share, play and download intents
     * stay distinct even though they share a request code. FLAG_CANCEL_CURRENT therefore only
     * replaces an intent with the same id and click id. A JSONException leaves the intent without
     * data.
     */
    private PendingIntent createActionIntent(int actionId, Context context, long id){
        Intent notificationIntent = new Intent(context, VMENotificationLanding.class);
        notificationIntent.putExtra("type", 2);
        notificationIntent.putExtra("id", id);
        try{
            JSONObject jo = new JSONObject();
            jo.put("clickedId", actionId);
            jo.put("actionId", 0);
            notificationIntent.setData(Uri.parse(jo.toString()));
        }catch(JSONException jex){}

        return PendingIntent.getActivity(context, (int)id, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Like createActionIntent, but records the real action id: clickId 3 and actionId 987 give
     * data {"clickedId":3,"actionId":987}. It also sets the intent action, which is likewise part
     * of filterEquals.
     */
    private PendingIntent createActionIntentWithId(int clickId, Context context, long id, long actionId){
        Intent notificationIntent = new Intent(context, VMENotificationLanding.class);
        notificationIntent.putExtra("type", 2);
        notificationIntent.putExtra("id", id); //notification id
        try{
            JSONObject jo = new JSONObject();
            jo.put("clickedId", clickId);      //click id
            jo.put("actionId", actionId); //action id
            notificationIntent.setData(Uri.parse(jo.toString()));
        }catch(JSONException jex){}

        notificationIntent.setAction("com.ixtania.vme");
        return PendingIntent.getActivity(context, (int)id, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public int onEvent(int i, Object o) {
        LogHub.logInfo(_TAG, "GCMServerUtility: eventNotify: eventType->"+i);
        int retVal = 3;
        switch (i)
        {
            case 271: // new GCM registration id
            {
                // The payload must be a String. The id is saved and sent even when it equals the
                // stored one, unlike in register().
                String regId = (String) o;
                setRegId(regId);

                //---save gcm id
                saveRegId(GlobalApplicationData.getAppContext(), regId);

                sendRegistrationToServer();
                retVal = 2;
                break;
            }

            case 272:
            {
                onEventIgnored();
                retVal = 2;
                break;
            }

            case 274: // GCM error
            {
                LogHub.logInfo(_TAG, "GCMServerUtility: eventNotify: GCM_EVENT_ACTION_ON_ERROR: errorId->" + (String) o);
                retVal = 2;
                break;
            }

            // A null payload, or the player notification's payload (TrackNotificationSender, with
            // "_track"), is ignored and 3 is returned. The values are copied into final locals
            // so the Runnable posted through getMainHandler can capture them.
            case 315: {
                // A payload that is not a Hashtable throws ClassCastException, and a missing
                // "_notificationId" throws when unboxed to long.
                if(o != null && !((Hashtable)o).containsKey("_track")){
                    Hashtable ht = (Hashtable)o;
                    final String title = (String)ht.get("_title");
                    final String text = (String)ht.get("_details");
                    final Bitmap image = (Bitmap)ht.get("data");
                    final long notificationId = (Long)ht.get("_notificationId");
                    final String action = (String)ht.get("_action");

                    // Posted to the main handler, so the notification is built and shown on the
                    // main thread whatever thread dispatched the event.
                    GlobalApplicationData.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            showNotificationWithImage(title, text, image, notificationId, action);
                        }
                    });
                    retVal = 2;
                }

                break;
            }

            default:
                break;
        }
        return retVal;
    }

    /**
     * Empty; case 272 calls it, so that event only logs and returns 2.
     */
    public void onEventIgnored() {

    }

    /**
     * All four ImageLoadingListener callbacks are empty, so image-loading results passed to this
     * object have no effect.
     */
    @Override
    public void onLoadingStarted(String s, View view) {

    }

    @Override
    public void onLoadingComplete(String s, View view, Bitmap bitmap) {

    }

    @Override
    public void onLoadingFailed(String s, View view, FailReason b) {

    }

    @Override
    public void onLoadingCancelled(String s, View view) {

    }
}
