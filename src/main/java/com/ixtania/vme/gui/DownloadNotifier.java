/*
 * Posts and updates a custom-layout download notification through one shared instance. Each
 * showDownloadNotification call creates any missing NotificationManager, Notification, RemoteViews
 * and file-view Intent. It then picks a layout state and tap target from the status and progress
 * pair and posts the notification under the given id. Afterwards it drops all cached objects
 * unless the update is a downloading one with progress of at most 100, so progress updates of one
 * download reuse the same Notification and RemoteViews.
 */
package com.ixtania.vme.gui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import com.ixtania.vme.R;

/**
 * Class to setup download notifications
 */
public class DownloadNotifier {

	/**
	 * Created lazily by getInstance and never replaced, so every caller shares the cached
	 * notification objects below.
	 */
	private static DownloadNotifier instance = null;

	private Notification notification = null;
	private NotificationManager notificationManager = null;
	private Intent intent = null;
	private PendingIntent pendingIntent = null;
	private RemoteViews remoteViews = null;

	private DownloadNotifier() {
	}

	/**
	 * Method to return the instance of this DownloadNotifier class
	 * 
	 * @return instance of this class
	 */
	public static DownloadNotifier getInstance() {
		if (instance == null) {
			instance = new DownloadNotifier();
		}
		return instance;
	}

	/**
	 * Method to show the download notification on item download
	 * 
	 * @param context
	 *            instance of context to update the notification
	 * @param filePath
	 *            path of the downloaded file
	 * @param fileName
	 *            name of the downloaded file to be shown in notification
	 * @param progress
	 *            progress of the download
	 * @param notificationId
	 *            identifier for the current notification
	 * @param status
	 *            status of the download (1 downloading, 2 complete,
	 *            3 failed, 4 initializing), so as to show the appropriate
	 *            notification
	 */
	public void showDownloadNotification(Context context, String filePath, String fileName,
			int progress, int notificationId, int status) {

		if (notificationManager == null) {
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		if (notification == null) {
			// The timestamp is taken when the notification is first created, so it stays at the
			// first update for the whole cached download.
			notification = new Notification(R.drawable.ic_download_arrow, null, System.currentTimeMillis());
		}

		if (remoteViews == null) {
			remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_download);
		}

		if (intent == null) {
			intent = new Intent(Intent.ACTION_VIEW);
			// This file-view intent becomes the tap target only when no branch below builds one,
			// e.g. a first call with status 2 and progress 90.
			intent.setDataAndType(Uri.parse("file://" + filePath), "");
		}

		remoteViews.setImageViewResource(R.id.ivDownloadImage, R.drawable.ic_download_arrow);
		// Status 1 with progress up to 100 shows the bar and a percentage: progress 40 gives a bar
		// at 40 of 100 and the text "40%".
		if (progress <= 100 && status == 1) {

			remoteViews.setViewVisibility(R.id.progressBar1, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.tvDownloadPercentage, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.tvDownloadStatus, View.VISIBLE);
			remoteViews.setProgressBar(R.id.progressBar1, 100, progress, false);
			remoteViews.setTextViewText(R.id.tvDownloadFileName, fileName);
			remoteViews.setTextViewText(R.id.tvDownloadPercentage, progress + "%");
			remoteViews.setTextViewText(R.id.tvDownloadStatus, "Downloading");
			notification.contentView = remoteViews;

			intent = new Intent(context, VMENotificationLanding.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("type", 11);
			intent.putExtra("file", fileName);
			// The notification id is the request code, so each download has its own pending
			// intent, and FLAG_CANCEL_CURRENT replaces the previous one for the same id with these
			// extras.
			pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
					PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		} else if (progress < 100 && status == 3) {

			// Status 3 below 100 hides the bar and percentage and shows the failure text; the tap
			// target is an empty intent under request code 0.
			remoteViews.setViewVisibility(R.id.tvDownloadStatus, View.VISIBLE);
			remoteViews.setTextViewText(R.id.tvDownloadStatus, "Download Failed");
			remoteViews.setTextViewText(R.id.tvDownloadFileName, fileName);
			remoteViews.setViewVisibility(R.id.progressBar1, View.GONE);
			remoteViews.setViewVisibility(R.id.tvDownloadPercentage, View.GONE);
			notification.contentView = remoteViews;
			intent = new Intent();
			pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.contentIntent = pendingIntent;
			notificationManager.notify(notificationId, notification);

		} else if (progress == 100 && status == 2) {

			// Status 2 needs progress of exactly 100; the landing activity then gets type 1
			// instead of the 11 used while downloading.
			remoteViews.setViewVisibility(R.id.tvDownloadStatus, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.progressBar1, View.GONE);
			remoteViews.setTextViewText(R.id.tvDownloadFileName, fileName);
			remoteViews.setTextViewText(R.id.tvDownloadStatus, "Download Complete");
			remoteViews.setViewVisibility(R.id.tvDownloadPercentage, View.GONE);
			notification.contentView = remoteViews;

			intent = new Intent(context, VMENotificationLanding.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("type", 1);
			intent.putExtra("file", fileName);
			pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
					PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			// Sets the content intent built above.
			notification.contentIntent = pendingIntent;

		} else if (progress < 100 && status == 4) {
			// Status 4 below 100 puts "Downloading" in the file-name view beside the initializing
			// text, with no bar.
			remoteViews.setViewVisibility(R.id.tvDownloadFileName, View.VISIBLE);
			remoteViews.setTextViewText(R.id.tvDownloadFileName, "Downloading");
			remoteViews.setViewVisibility(R.id.tvDownloadStatus, View.VISIBLE);
			remoteViews.setTextViewText(R.id.tvDownloadStatus, "Initializing download");
			remoteViews.setViewVisibility(R.id.progressBar1, View.GONE);
			remoteViews.setViewVisibility(R.id.tvDownloadPercentage, View.GONE);
			notification.contentView = remoteViews;
			intent = new Intent();
			pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.contentIntent = pendingIntent;
			notificationManager.notify(notificationId, notification);

		}

		// Only null when no branch above matched and no earlier update cached one.
		if (pendingIntent == null) {
			pendingIntent = PendingIntent.getActivity(context, 0, intent,
					PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		}

		// FLAG_AUTO_CANCEL removes the notification when the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.contentIntent = pendingIntent;
		notificationManager.notify(notificationId, notification);

		// keep the notification state only while a download is in progress
		if (progress > 100 || status != 1) {
			// Clearing these makes the next download start from a new Notification and RemoteViews
			// rather than the ones just shown.
			remoteViews = null;
			notification = null;
			notificationManager = null;
			intent = null;
			pendingIntent = null;
		}
	}

	/**
	 * Method to cancel all the download notifications
	 */
	public void cancelNotifications() {
		// After any update that is not a downloading one the manager is cleared, so this call does
		// nothing until the next download update.
		if (notificationManager != null) {
			notificationManager.cancelAll();
		}
	}
}
