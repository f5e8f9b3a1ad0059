/*
 * Runs one download request for a song, catalog track or video, from the plan lookup to the
 * hand-off to DownloadController's shared static queue. A download entry method stores the item,
 * its content id and name in fields, then startDownload sends GetAllPlan. Every server reply comes
 * back through EventHub into onEvent, which walks the chain: plans, then the offer or device
 * check, then AccessKeyRequest billing, then media ownership or handle creation, then the media
 * URL. Most replies are acted on only when they carry this instance's contentId. The URL is
 * written into the queue head's key and that head is handed back to the controller. Dialog clicks
 * in onClick and onDismiss steer the same chain, and release() removes the listeners the
 * one-argument constructor adds.
 */
package com.ixtania.vme.download;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.view.View;

import com.elveto.playanywhere.data.model.MusicVideo;
import com.elveto.playanywhere.data.model.Track;
import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.Core;
import com.ixtania.vme.DeviceInfo;
import com.ixtania.vme.OptionParser;
import com.ixtania.vme.R;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.data.event.EventNotifier;
import com.ixtania.vme.model.ContentSubscription;
import com.ixtania.vme.model.MediaItem;
import com.ixtania.vme.model.PlanItem;
import com.ixtania.vme.model.Video;
import com.ixtania.vme.request.AccessKeyRequest;
import com.ixtania.vme.request.CheckOfferPlanRequest;
import com.ixtania.vme.request.CheckRajasthanCircleRequest;
import com.ixtania.vme.request.GetAllPlan;
import com.ixtania.vme.request.MediaUrlRequest;
import com.ixtania.vme.request.UpdateOfferPlan;
import com.ixtania.vme.xolo.CheckXoloPlan;
import com.ixtania.vme.xolo.UpdateXoloUser;
import com.ixtania.vme.cmservices.MediaHandleCreate;
import com.ixtania.vme.cmservices.MediaOwnershipCreate;
import com.ixtania.vme.gui.ErrorDialog;
import com.ixtania.vme.gui.VMEMyAccountBaseActivity;
import com.ixtania.vme.gui.VMEWebView;
import com.ixtania.vme.gui.dialog.CustomDialogBox;
import com.ixtania.vme.gui.dialog.DownloadDialog;
import com.ixtania.vme.gui.dialog.MessageDialog;
import com.ixtania.vme.gui.utils.DeviceUtils;
import com.ixtania.vme.gui.utils.ProgressBarDialog;
import com.ixtania.vme.gui.utils.ToastHelper;
import com.ixtania.vme.log.LogHub;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Queue;
import java.util.Stack;
import java.util.Vector;

public class DownloadController2 implements DialogInterface.OnDismissListener, View.OnClickListener, EventListener {


	/**
	 * Shows a string resource as a toast. When context is an Activity the toast is posted to its
	 * UI thread; otherwise the text is resolved and given to ToastHelper's main-thread helper. The
	 * cast result is kept in the shared activity field, which the dialog helpers also overwrite.
	 */
	private void showMessage(final int messageId)
	{
		activity = null;
		try {
			activity = (Activity) context;
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastHelper.showToastResource(messageId);
				}
			});
		} else {
			ToastHelper.showToastOnMainThread(context.getString(messageId));
		}
	}

	/**
	 * Selects which of the four item fields (track, mySong, myVideo, video) billing and ownership
	 * read. It stays 0 until an entry method accepts an item, and then getMediaType returns null.
	 */
	private int downloadType = 0;
	private final int TYPE_MY_SONG = 1;
	private final int TYPE_TRACK = 2;
	private final int TYPE_MY_VIDEO = 3;
	private final int TYPE_VIDEO = 4;
	Context context = null;
	private Video video;
	private com.elveto.playanywhere.data.model.Track mySong = null;
	private com.elveto.playanywhere.data.model.MusicVideo myVideo = null;
	private MediaItem track = null;
	/**
	 * Id that billing, ownership and URL replies are compared with before they are acted on. For
	 * my-song and my-video items it is parsed from the third-party id; for track and video it is
	 * the media id.
	 */
	private long contentId;
	private String contentName;
	ArrayList<String> options;
	MessageDialog listDialog;

	/**
	 * Registers on notifiers 15, 13 and 30 at priority 1000, so EventHub keeps delivering replies
	 * to this instance until release() is called.
	 */
	public DownloadController2(Context context) {
		this.context = context;
		registerListeners();
	}

	/**
	 * Registers nothing and does not read the flag. Replies arrive only through listeners added
	 * later, as checkXoloDevice and the Continue button do for notifiers 13, 39 and 40.
	 */
	public DownloadController2(Context context, boolean b) {
		this.context = context;
	}


	/**
	 * Joins a trimmed album name and a file name with a slash. For example (" Hits ", "a.mp3")
	 * gives "Hits/a.mp3". A null, empty or all-blank album gives the file name alone, and any
	 * exception gives an empty string.
	 */
	public String getDownloadFileNameWithFolder(String albumName, String fileName) {
		String ixtaniaFile = "";
		try {
			if (albumName != null) {
				albumName = albumName.trim();
			}

			if (albumName != null && albumName.length() > 0) {
				albumName = albumName + "/";
				ixtaniaFile = albumName + fileName;
			} else {
				ixtaniaFile = fileName;
			}
		} catch (Exception exception) {
			LogHub.logInfo("DownloadFileProcessor", "DownloadFileProcessor.getDownloadFileNameWithFolder()  : "
					+ fileName);

			ixtaniaFile = "";
		}

		return ixtaniaFile;
	}


	private long planId = -1;
	private PlanItem currentPlan;
	private PlanItem upsellPlan;

	/**
	 * Builds the plan page URL. For example, api url U, language en, plan 7 and content 42 give
	 * "U?lang=en&plan_id=7&content_id=42". The content_id part is left out while contentId is 0.
	 */
	private String buildPlanUrl(PlanItem plan)
	{
		String planUrl = plan.getApiUrl() + "?lang=" + ServerConfig.language + "&plan_id=" + plan.getPlanId();
		if(contentId != 0) {
			planUrl += ("&content_id=" + contentId);
		}

		return planUrl;
	}

	/**
	 * Set just before GetAllPlan is sent and cleared by the first plans reply, so a plans event
	 * this instance did not ask for is ignored.
	 */
	private boolean downloadPending = false;

	/**
	 * Posts the spinner to the UI thread, then asks for all plans of the item's media type; the
	 * reply is handled as event 101 in onEvent. Without a media type (downloadType still 0) it
	 * hides the spinner and reports a download error instead.
	 */
	private void startDownload()
	{
		Activity currentActivity = (Activity)context;
		if(currentActivity != null) {
			currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showLoading();
				}
			});
		}


		String contentType = getMediaType();

		if(contentType != null)
		{
			// first call for getallplan
			downloadPending = true;
			new GetAllPlan(contentType, contentId).send();
		} else {
			hideLoading();
			handleDownloadError(contentName);
		}
	}

	Activity activity;

	private ProgressBarDialog loadingDialog;

	/**
	 * Each call creates a new ProgressBarDialog and replaces the reference hideLoading closes, so
	 * only the latest spinner can be hidden through this field.
	 */
	public void showLoading() {
		Activity currentActivity = (Activity)context;

		if(currentActivity != null) {
			loadingDialog = new ProgressBarDialog(currentActivity);
		}

		if(loadingDialog != null && !currentActivity.isFinishing() && !loadingDialog.isShowing()) {
			loadingDialog.showCancelable();
		}
	}

	public void hideLoading() {
		if(loadingDialog != null) {
			loadingDialog.hideDialog();
		}
	}

	/**
	 * Both song types map to "audio" and both video types to "video"; any other downloadType gives
	 * null, which startDownload treats as an error.
	 */
	private String getMediaType()
	{
		String contentType = null;
		switch (downloadType) {
			case TYPE_TRACK:
			case TYPE_MY_SONG:
				contentType = "audio";
				break;

			case TYPE_MY_VIDEO:
			case TYPE_VIDEO:
				contentType = "video";
				break;
		}
		return contentType;
	}

	/**
	 * Bills whichever item field matches downloadType, at the planId and sessionToken chosen
	 * earlier. When every item field is null, nothing is sent and no error is shown.
	 */
	private void performPendingDownload()
	{
		// start accesskey request here
		// set planId as parameter
		String contentUrl;
		switch(downloadType) {
			case TYPE_TRACK:
				if (track != null) {
					contentUrl = track.getStreamUrl();
					startBilling(track.getMediaId(), track.getTitle(), contentUrl, "track", planId, sessionToken);
					break;
				}
				// falls through when no item is set
			case TYPE_MY_SONG:
				if (mySong != null && mySong.getThirdPartyId() != null) {
					contentUrl = mySong.getAlbumName();
					startBilling(Long.parseLong(mySong.getThirdPartyId()), mySong.getName(), contentUrl, "track", planId, sessionToken);
					break;
				}
				// falls through when no item is set
			case TYPE_MY_VIDEO:
				if (myVideo != null && myVideo.getThirdPartyId() != null) {
					contentUrl = GlobalApplicationData.getSettings().getAlbumName(myVideo.getAlbumId());
					startBilling(Long.parseLong(myVideo.getThirdPartyId()), myVideo.getName(), contentUrl, "video", planId, sessionToken);
					break;
				}
				// falls through when no item is set
			case TYPE_VIDEO:
				if (video != null) {
					contentUrl = video.getStreamUrl();
					startBilling(video.getMediaId(), video.getTitle(), contentUrl, "video", planId, sessionToken);
				}
				break;
		}
	}

	private File sdCardFile = null;

	/**
	 * Looks for name + ".mp3" in the app folder, e.g. "Song" checks ".../<app name>/Song.mp3".
	 * Returns false when the folder cannot be found or made; if storage is unmounted, that lookup
	 * has already shown the no-SD-card dialog and released listeners. The checked File is kept in
	 * sdCardFile.
	 */
	public boolean isAudioDownloaded(String contentName) {
		boolean ret = false;
		String strFileName = contentName + ".mp3";
		String path = null;

		path = getSdCardFilePath3();
		if (path != null) {
			sdCardFile = new File(path, strFileName);
			if (sdCardFile.exists()) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Same check as isAudioDownloaded, with the ".mp4" extension.
	 */
	public boolean isVideoDownloaded(String contentName) {
		boolean ret = false;
		String strFileName = contentName + ".mp4";
		String path = null;

		path = getSdCardFilePath3();
		if (path != null) {
			sdCardFile = new File(path, strFileName);
			if (sdCardFile.exists()) {
				ret = true;
			}
		}
		return ret;
	}

	CustomDialogBox currentDialog = null;
	Stack<CustomDialogBox> dialogStack;

	/**
	 * Returns the external storage path plus an app-name folder, with a trailing separator. When
	 * storage is not mounted it shows an error dialog and calls release(), so this instance stops
	 * receiving events. Returns null then, when the folder cannot be made, or on any exception.
	 */
	public String getSdCardFilePath3() {
		String path = null;

		try {
			boolean isSdCardMounted = isSdCardMounted();
			LogHub.logInfo("DownloadFileProcessor", "getSdCardFilePath() SD CARD : " + isSdCardMounted);

			String folderName = context.getString(R.string.app_name);

			if (isSdCardMounted == false) {
				showNoSdCard();

				// Release object
				release();
				return null;
			}
			File file = Environment.getExternalStorageDirectory();
			path = file.getAbsolutePath() + File.separator + folderName + File.separator;

			boolean dirPathCreated = false;

			File destDir = new File(path);
			// mkdir creates only the last folder level. When it returns false the method falls
			// through and returns null.
			if (!destDir.isDirectory()) {
				dirPathCreated = destDir.mkdir();
			} else if (destDir != null) {
				// Folder already created;
				dirPathCreated = true;
			}

			if (dirPathCreated) {
				return path;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	private void showNoSdCard() {
		showNoSdCardDialog(context);
	}

	/**
	 * Builds and shows the type 10 error dialog on the calling thread with no click listener, so
	 * its OK button never reaches onClick. showDialog2, by contrast, posts its dialog to the UI
	 * thread.
	 */
	private void showNoSdCardDialog(Context context) {
		LogHub.logInfo("DownloadFileProcessor", "showNoSdCardMessage()  NO SD card");

		Object[] objects;

		if (context != null) {
			objects = new Object[2];
			objects[0] = context.getString(R.string.lbl_no_sd_card_error);
			objects[1] = context.getString(R.string.lbl_no_sd_card);
			currentDialog = new CustomDialogBox(context, objects, 10, null, null, context.getResources().getDrawable(R.drawable.dialog_error_icon));
			currentDialog.show();
		}
	}



	private ErrorDialog pendingTask = null;

	private ThumbnailRequest queueItem = null;

	/**
	 * Closes the current dialog, or the top of dialogStack when none is current. It also removes
	 * that dialog from the stack, so a later call reaches the one beneath; with nothing open it
	 * does nothing.
	 */
	public void dismissCurrentDialog() {
		if (currentDialog == null && dialogStack != null && !dialogStack.isEmpty()) {
			currentDialog = dialogStack.pop();
		}

		if (currentDialog != null) {
			if (dialogStack != null) {
				dialogStack.remove(currentDialog);
			}
			currentDialog.cancelDialog();
			currentDialog = null;
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.ll_btn_ok) {
			if (currentDialog == null && dialogStack != null && !dialogStack.isEmpty()) {
				currentDialog = dialogStack.pop();
			}
			if (currentDialog != null) {
				// Type 5 is the re-download prompt from showDownloadAgainDialog, and type 10 is
				// the error dialog from showDialog2.
				switch (currentDialog.getDialogType()) {
					case 5:
						// OK on the re-download prompt puts the saved queueItem back into the
						// controller's queue. In the "downloadAllFlow" flow it also toasts when
						// the song list is empty and fires event 4 on notifier 37.
						dismissCurrentDialog();

						DownloadController downloadController = DownloadController.peekInstance();

						if(downloadController.getFlowName() != null && downloadController.getFlowName().equalsIgnoreCase("downloadAllFlow")) {
							downloadController.addToDownloadQueue(queueItem);
							if(downloadController.getSongs().size() == 0) {
								showMessage(R.string.str_song_queued);
							}
							EventHub.getInstance().getNotifier(37).dispatchEvent(4, 1);
						} else {
							downloadController.addToDownloadQueue(queueItem);
						}
						break;
					case 10:
						if (currentDialog != null && currentDialog.isShowing()) {
							currentDialog.cancel();
						}
						// OK on an error ends the current item. With one queued item the queue is
						// cleared and event 3 goes out on notifier 36; with more, this instance is
						// released and the controller moves on. With an empty queue only the
						// downloading flag changes.
						DownloadController.setDownloading(false);

						if (DownloadController.getDownloadQueue().size() == 1) {
							DownloadController.getDownloadQueue().clear();
							EventHub.getInstance().getNotifier(36).dispatchEvent(3, 1);
							release();
						} else if (DownloadController.getDownloadQueue().size() > 1) {
							release();

							DownloadController.peekInstance().advanceQueue();
						}
						break;

					default:
						break;
				}
			}

		} else if (view.getId() == R.id.ll_btn_cancel) {
			// Cancel closes the dialog. In the download-all flow it fires event 4 on notifier 37
			// while songs remain and releases otherwise; in other flows it releases once no
			// dialogs and no queued items are left.
			dismissCurrentDialog();
			DownloadController downloadController = DownloadController.peekInstance();

			if(downloadController.getFlowName() != null && downloadController.getFlowName().equalsIgnoreCase("downloadAllFlow")) {
				if(downloadController.getSongs() != null && downloadController.getSongs().size() > 0) {
					EventHub.getInstance().getNotifier(37).dispatchEvent(4, 1);
				} else {
					release();
				}
			} else if (dialogStack.isEmpty() && DownloadController.getDownloadQueue().size() == 0) {

				release();
			} else if (dialogStack.isEmpty()) {
				int size = DownloadController.getDownloadQueue().size();
			}
		} else if(view.getId() == R.id.tv_subscribeLink) {
			// The subscribe link abandons the whole queue, notifies notifier 36, opens the account
			// screen and releases this instance.
			if (alaCarteDialog != null && alaCarteDialog.isShowing()) {
				alaCarteDialog.dismiss();
			}
			DownloadController.setDownloading(false);
			DownloadController.getDownloadQueue().clear();
			EventHub.getInstance().getNotifier(36).dispatchEvent(3, 1);
			startSubscriptionScreen();
			release();
		} else if (view.getId() == R.id.btn_buy) {
			// Buy on the à-la-carte dialog bills the pending item at the planId taken from the
			// plans reply.
			performPendingDownload();

			if (alaCarteDialog != null && alaCarteDialog.isShowing()) {
				alaCarteDialog.dismiss();
			}
		} else if(view.getId() == R.id.iv_close) {
			// The close icon drops the whole queue the same way the subscribe link does, without
			// opening a screen.
			alaCarteDialog.dismiss();
			DownloadController.setDownloading(false);
			DownloadController.getDownloadQueue().clear();
			EventHub.getInstance().getNotifier(36).dispatchEvent(3, 1);
			release();
		} else if(view.getId() == R.id.rl_upsell_1) {
			// The first upsell choice continues billing at the current planId.
			dismissCurrentDialog();
			performPendingDownload();
		} else if(view.getId() == R.id.rl_upsell_2) {
			// The second upsell choice opens upsellPlan's page in VMEWebView. It adds a header
			// flag when HttpCommunication reports offline mode on Wi-Fi; any exception here is
			// swallowed.
			dismissCurrentDialog();
			try {
				activity = (Activity) context;
				if (activity != null && upsellPlan != null) {
					Intent i = new Intent(activity.getBaseContext(),
							VMEWebView.class);
					i.putExtra("url", buildPlanUrl(upsellPlan));
					if (HttpCommunication.isOfflineMode() && HttpCommunication.isWifiConnected()) {
						i.putExtra("header", true);
					}
					activity.startActivity(i);
				}
			} catch (Exception e) {

			}
		} else if(view.getId() == R.id.btnContinue) {
			// Once a type 36 plan list has been shown, Continue opens the subscription screen. On
			// the type 38 circle dialog it marks the choice confirmed, so onDismiss skips the
			// à-la-carte dialog, and repeats the circle check with notifier 40 listening. On other
			// list dialogs it retries billing.
			if (planDialogShown) {
				startSubscriptionScreen();
			} else {
				if(listDialog.getDialogType() == 38) {
					continueConfirmed = true;
					if (listDialog != null && listDialog.isShowing()) {
						listDialog.dismiss();
					}
					EventHub.getInstance().getNotifier(40).addListener(this, 500);
					new CheckRajasthanCircleRequest(true).send();
				} else {
					// retry billing for offer plan
					billingRetry = true;
					dismissAndContinue();
				}
			}
		}

	}

	/**
	 * Opens the account activity at position 0 with the pending content id, clearing activities
	 * above it. A context that is not an Activity ends in the logged exception.
	 */
	private void startSubscriptionScreen() {
		try {
			Activity activity = (Activity) context;
			Intent intent = new Intent(activity, VMEMyAccountBaseActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putExtra("pos", 0);
			intent.putExtra("downloadContentId", contentId);
			activity.startActivity(intent);
		} catch (Exception e) {
			LogHub.logInfo("DownloadFileProcessor",
					"DownloadFileProcessor._startSubScriptionScreen() Exception : " + e);
			e.printStackTrace();
		}
	}

	private void showLimitedPlanExpiredDialog2(String message) {
		LogHub.logInfo("DownloadFileProcessor", "showLimitedPlanExpiredDialog()");
		showDialog2(message);
	}

	private void showDownloadNotAllowedDialog2(String message) {
		LogHub.logInfo("DownloadFileProcessor", "showDownloadNotAllowedDialog()");
		showDialog2(message);
	}

	/**
	 * Posts a type 10 error dialog titled "Error" to the UI thread, with this instance as click
	 * listener. Its OK button therefore reaches onClick's type 10 branch, which advances or clears
	 * the queue. Nothing shows when context is not an Activity or the activity is finishing.
	 */
	private void showDialog2(final String message) {
		LogHub.logInfo("DownloadFileProcessor", "showDialog()");

		if (context != null) {
			activity = null;
			try {
				activity = (Activity) context;
			} catch (Exception e) {
				e.printStackTrace();
			}

			if(activity != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(activity != null && !activity.isFinishing()) {
							Object[] objects = new Object[2];
							objects[0] = "Error";
							objects[1] = message;
							currentDialog = new CustomDialogBox(context, objects, 10, DownloadController2.this, null, context.getResources().getDrawable(R.drawable.dialog_error_icon));
							currentDialog.show();
						}
					}
				});
			}

		}
	}

	/**
	 * Set before a retry or an offer-plan bill. startBilling consumes it: it builds one request
	 * with the extra true argument and then resets the flag.
	 */
	private boolean billingRetry = false;

	/**
	 * Closes the list dialog and bills at the current planId. onDismiss also calls it, when no
	 * plan list was shown and the dismissed list dialog is not type 38.
	 */
	private void dismissAndContinue() {
		if(listDialog != null && listDialog.isShowing()) {
			listDialog.dismiss();
		}
		performPendingDownload();

	}

	/**
	 * Packs the item into a Hashtable for an AccessKeyRequest in subscribe mode; the reply returns
	 * as event 109 or 1000 carrying this content id. Hashtable rejects null values, so a null
	 * title becomes "" and a null albumName or billingUrl is left out. Any exception is turned
	 * into a failed billing event by notifyBillingError.
	 */
	private void startBilling(final long contentId, final String contentTitle, String albumName, String contentType, long planId, String billingUrl) {
		String deviceName = getDeviceModel();

		try {
			LogHub.logDebug("VM",
					"DownloadController.doBilling():" + "contentId" + contentId + " contentTitle" + contentTitle + " albumName" + albumName
							+ " contentType" + contentType + " CONTENT_QUALITY_LOW" + "l" + " planId" + planId + " deviceModel" + deviceName);
			Hashtable<String, Object> contentParams = new Hashtable<String, Object>();

			contentParams.put("contentId", contentId);
			contentParams.put("contentTitle", (contentTitle == null) ? "" : contentTitle);
			if (albumName != null) {
				contentParams.put("albumName", albumName);
			}
			contentParams.put("contentType", contentType);
			contentParams.put("CONTENT_QUALITY_LOW", "l");
			contentParams.put("planId", planId);
			contentParams.put("deviceModel", deviceName);
			if(billingUrl != null && billingUrl.length() > 0) {
				contentParams.put("billingUrl", billingUrl);
			}
			AccessKeyRequest accessKeyRequest;
			if(billingRetry) {
				accessKeyRequest = new AccessKeyRequest(AccessKeyRequest.MODE_SUBSCRIBE, contentParams, true);
				billingRetry = false;
			} else {
				accessKeyRequest = new AccessKeyRequest(AccessKeyRequest.MODE_SUBSCRIBE, contentParams);
			}

			accessKeyRequest.send();
		} catch (Exception exception) {
			LogHub.logDebug("VM", "DownloadController.doBilling():" + exception.toString());
			notifyBillingError();
		}
	}

	/**
	 * Removes only the listeners on notifiers 15, 13 and 30. Listeners on notifiers 39 and 40 are
	 * removed by the handlers of events 1110 to 1113.
	 */
	public void release() {
		unregisterListeners();
	}

	/**
	 * Asks for an audio download URL at the configured audio bitrate, parsed as an int. The event
	 * 281 handler accepts request types 24, 27, 31 and 38, the values callers pass as contentType.
	 */
	private void requestAudioDownload(long contentId, int contentType) {
		int bitRate = Integer.parseInt(GlobalApplicationData.bitrateManager.getAudioDownloadBitrate());
		MediaUrlRequest mediaUrlRequest = new MediaUrlRequest(contentId, 'A', bitRate, 'D', contentType);
		mediaUrlRequest.send();
	}

	/**
	 * Same request for video, using the bitrate manager's fallback value.
	 */
	private void requestVideoDownload(long contentId, int contentType) {
		MediaUrlRequest mediaUrlRequest = new MediaUrlRequest(contentId, 'V',
				Integer.parseInt(GlobalApplicationData.bitrateManager.getFallback()), 'D', contentType);
		mediaUrlRequest.send();
	}

	/**
	 * Entry point for a catalog track: it records the track as TYPE_TRACK with its media id and
	 * title, then starts the plan lookup. A null track is ignored.
	 */
	public void downloadMediaHandle(MediaItem track) {
		if (track != null) {
			downloadType = TYPE_TRACK;
			this.track = track;
			contentId = this.track.getMediaId();
			contentName = this.track.getTitle();
			startDownload();
		}
	}

	/**
	 * Hands the queue head to DownloadController.resumeDownloads when a controller instance
	 * exists; the item is null when the queue was empty.
	 */
	private void enqueueItem(ThumbnailRequest item) {
		DownloadController downloadController = DownloadController.peekInstance();
		if (downloadController != null) {
			downloadController.resumeDownloads(item);
		}
	}

	/**
	 * Runs after billing succeeds. Catalog items first create media ownership (event 1306, request
	 * types 24 and 31), my songs create a media handle (event 1305, type 27), and my videos go
	 * straight to the URL request with type 38.
	 */
	private void requestMediaOwnership() {
		LogHub.logInfo("DownloadFileProcessor", "getStreamToDownload -> call for mediaownership");
		switch (downloadType) {
			case TYPE_TRACK:
				if (track != null) {
					MediaOwnershipCreate ownershipRequest = new MediaOwnershipCreate(track, 24);
					ownershipRequest.execute();
				} else {
					handleDownloadError(null);
				}
				break;

			case TYPE_MY_SONG:
				if (mySong != null) {
					MediaItem item = new MediaItem(mySong.getId());
					item.setTitle(mySong.getName());
					MediaHandleCreate handleRequest = new MediaHandleCreate(item, 27, null);
					handleRequest.execute();
				} else {
					handleDownloadError(null);
				}
				break;

			case TYPE_VIDEO:
				if (video != null) {
					MediaOwnershipCreate ownershipRequest = new MediaOwnershipCreate(video, 31);
					ownershipRequest.execute();
				} else {
					handleDownloadError(null);
				}
				break;

			case TYPE_MY_VIDEO:
				if (myVideo != null && myVideo.getThirdPartyId() != null) {
					requestVideoDownload(Long.parseLong(myVideo
							.getThirdPartyId()), 38);
				} else {
					handleDownloadError(myVideo != null ? myVideo.getName() : null);
				}
				break;
		}
	}

	/**
	 * Toasts the generic error, then releases this instance when the queue is empty or lets the
	 * controller move to its next item. contentTitle is not read, and a null queue also takes the
	 * advance branch.
	 */
	private void handleDownloadError(String contentTitle) {
		showMessage(R.string.str_download_error);

		if (DownloadController.getDownloadQueue() != null && DownloadController.getDownloadQueue().size() == 0) {
			release();
		} else {
			DownloadController.peekInstance().advanceQueue();
		}
	}

	private void onRetry() {
	}

	private void registerListeners() {
		EventHub.getInstance().getNotifier(15).addListener(this, 1000);
		EventHub.getInstance().getNotifier(13).addListener(this, 1000);
		EventHub.getInstance().getNotifier(30).addListener(this, 1000);

	}

	private void unregisterListeners() {
		EventHub.getInstance().getNotifier(15).removeListener(this);
		EventHub.getInstance().getNotifier(13).removeListener(this);
		EventHub.getInstance().getNotifier(30).removeListener(this);
	}

	@Override
	public int onEvent(int eventType, Object eventInfo) {
		int retStatus = 0;

		Vector<Object> tempVector;
		int status = 0;
		Object[] objects = null;
		Vector<Object> planVector = null;
		Vector<ContentSubscription> contentSubscription = null;
		boolean planExists = false;
		MediaItem item = null;
		int requestType = -1;
		String message = null;
		long responseId = -1;

		switch (eventType) {

			// Error-dialog cancel and retry both close pendingTask; retry then calls onRetry.
			case 152: {
				LogHub.logInfo("DownloadFileProcessor", "eventNotify() EVENT_ON_ERROR_CANCEL");
				dismissErrorDialog();
			}
			break;
			case 151: {
				LogHub.logInfo("DownloadFileProcessor", "eventNotify() EVENT_ON_ERROR_RETRY");
				dismissErrorDialog();
				onRetry();
			}
			break;
			case 1305: {
				LogHub.logInfo("DownloadFileProcessor", "eventNotify() EVENT_DOWNLOAD_MEDIAHANDLE_CREATE_COMPLETE");
				if (eventInfo == null) {
					handleDownloadError(contentName);
					retStatus = 2;
					break;
				}

				objects = (Object[]) eventInfo;
				if (objects != null) {
					status = Integer.parseInt(objects[0].toString());
					requestType = Integer.parseInt(objects[1].toString());

					if (status == 0) {
						if (requestType == 27) {
							item = (MediaItem) objects[2];
							// Only a handle for the song being downloaded counts. Its getLyrics
							// value carries the handle, which fills the queue head's key when that
							// key is empty.
							if (item.getMediaId() == mySong.getId() && item != null) {
								LogHub.logInfo("DownloadFileProcessor", "eventNotify() My Song MediaHandle = "
										+ item.getLyrics());
								Queue<ThumbnailRequest> queue = DownloadController.getDownloadQueue();
								ThumbnailRequest thumbnailRequest = null;
								if (queue != null && queue.size() > 0) {
									thumbnailRequest = queue.peek();
									if (thumbnailRequest.getKey().isEmpty()) {
										thumbnailRequest.setKey(item.getLyrics());
									}
								}

								String filePath = item.getLyrics();
								// The hand-off happens only while the controller is not
								// processing. setProcessing(true) keeps later replies from handing
								// the item over again while the flag stays set.
								if (filePath != null && filePath.length() > 0
										&& !DownloadController.isProcessing()) {
									DownloadController.setProcessing(true);
									LogHub.logInfo("DownloadFileProcessor",
											"DownloadFileProcessor.eventNotify() firstDownload");
									enqueueItem(thumbnailRequest);
								}
							}
						}
					} else {
						handleDownloadError(contentName);
					}
				}
			}
			break;

			case 1306:
				LogHub.logInfo("DownloadFileProcessor",
						"DownloadFileProcessor.eventNotify() EVENT_DOWNLOAD_MEDIAOWNERSHIP_COMPLETE");
				if (eventInfo == null) {
					handleDownloadError(contentName);
					retStatus = 2;
					break;
				}

				objects = (Object[]) eventInfo;
				status = Integer.parseInt(objects[0].toString());
				requestType = Integer.parseInt(objects[1].toString());
				item = (MediaItem) objects[2];

				// Ownership replies for another content id are dropped without an error. A success
				// with type 24 asks for the audio URL and type 31 for the video URL.
				if(item.getMediaId()==contentId) {

					if (status == 0 && item != null) {
						LogHub.logInfo("DownloadFileProcessor", "eventNotify() media id = " + item.getMediaId());
						if (requestType == 24) {
							requestAudioDownload(item.getMediaId(), requestType);
						} else if (requestType == 31) {
							requestVideoDownload(item.getMediaId(), requestType);
						}
					} else {
						handleDownloadError(contentName);
					}
				}
				break;

			case 281:
				LogHub.logInfo("DownloadFileProcessor", "DownloadFileProcessor.eventNotify() EVENT_MEDIA_URL_RECEIVED");
				if (eventInfo == null) {
					handleDownloadError(contentName);
					retStatus = 2;
					break;
				}
				tempVector = ((Vector<Object>) eventInfo);
				if (tempVector != null) {
					status = Integer.parseInt(tempVector.elementAt(0).toString());
					requestType = Integer.parseInt(tempVector.elementAt(1).toString());
					String mediaUrl = tempVector.elementAt(2).toString();
					long id = (Long) tempVector.elementAt(3);

					// Replies for another content id only log, so this instance's queue head is
					// left untouched.
					if(id==contentId) {

						LogHub.logInfo("DownloadFileProcessor", "DownloadFileProcessor.eventNotify() Media Url  = " + mediaUrl);

						// For each request type the matching item field must be set. The URL then
						// fills the queue head's key if that key is empty, and the head is handed
						// over when nothing is processing.
						if (status == 0) {
							if (requestType == 31) {
								if (mediaUrl != null && video != null) {
									Queue<ThumbnailRequest> queue = DownloadController.getDownloadQueue();
									ThumbnailRequest thumbnailRequest = null;
									if (queue != null && queue.size() > 0) {
										thumbnailRequest = queue.peek();
										if (thumbnailRequest.getKey().isEmpty()) {
											thumbnailRequest.setKey(mediaUrl);
										}
									}

									if (mediaUrl != null && mediaUrl.length() > 0
											&& !DownloadController.isProcessing()) {

										DownloadController.setProcessing(true);
										LogHub.logInfo("DownloadFileProcessor",
												"DownloadFileProcessor.eventNotify() firstDownload");
										enqueueItem(thumbnailRequest);
									}
								}
							} else if (requestType == 38) {
								if (mediaUrl != null && myVideo != null) {
									Queue<ThumbnailRequest> queue = DownloadController.getDownloadQueue();
									ThumbnailRequest thumbnailRequest = null;

									if (queue != null && queue.size() > 0) {
										thumbnailRequest = queue.peek();
										if (thumbnailRequest.getKey().isEmpty()) {
											thumbnailRequest.setKey(mediaUrl);
										}
									}

									if (mediaUrl != null && mediaUrl.length() > 0
											&& !DownloadController.isProcessing()) {

										DownloadController.setProcessing(true);
										LogHub.logInfo("DownloadFileProcessor",
												"DownloadFileProcessor.eventNotify() firstDownload");
										enqueueItem(thumbnailRequest);
									}
								}
							} else if (requestType == 24) {
								if (mediaUrl != null && track != null) {
									Queue<ThumbnailRequest> queue = DownloadController.getDownloadQueue();
									ThumbnailRequest thumbnailRequest = null;

									if (queue != null && queue.size() > 0) {
										thumbnailRequest = queue.peek();
										if (thumbnailRequest.getKey().isEmpty()) {
											LogHub.logInfo("DownloadFileProcessor", "inside media url");
											thumbnailRequest.setKey(mediaUrl);
										}
									}
									if (mediaUrl != null && mediaUrl.length() > 0 && !DownloadController.isProcessing()) {
										DownloadController.setProcessing(true);
										LogHub.logInfo("DownloadFileProcessor", "DownloadFileProcessor.eventNotify() firstDownload");
										enqueueItem(thumbnailRequest);
									}
								}
							} else if (requestType == 27 && mediaUrl != null && mySong != null) {
								Queue<ThumbnailRequest> queue = DownloadController.getDownloadQueue();
								ThumbnailRequest thumbnailRequest = null;
								if (queue != null && queue.size() > 0) {
									thumbnailRequest = queue.peek();
									if (thumbnailRequest.getKey().isEmpty()) {
										thumbnailRequest.setKey(mediaUrl);
									}
								}
								if (mediaUrl != null && mediaUrl.length() > 0
										&& !DownloadController.isProcessing()) {
									DownloadController.setProcessing(true);
									LogHub.logInfo("DownloadFileProcessor",
											"DownloadFileProcessor.eventNotify() firstDownload");
									enqueueItem(thumbnailRequest);
								}
							}
						} else {
							handleDownloadError(contentName);
						}
					} else {
						LogHub.logInfo("DownloadFileProcessor", "DownloadFileProcessor.eventNotify() ID not samme");
					}
				}
				break;


			case 101:
				// Plans reply. The spinner is hidden on the UI thread before anything else, so it
				// closes on every outcome.
				if(downloadPending) {
					downloadPending = false;

					Activity activity = (Activity)context;
					if(activity != null) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideLoading();
							}
						});
					}

					LogHub.logInfo("DownloadFileProcessor", "DownloadFileProcessor.eventNotify() EVENT_ALLPLANS_RECEIVED");

					if (eventInfo == null) {
						handleDownloadError(contentName);
						retStatus = 2;
						break;
					}

					tempVector = ((Vector<Object>) eventInfo);

					// Status 1 drops the whole queue, as the close icon does. Otherwise element 1
					// holds the user's subscriptions, element 2 the purchasable plans and element
					// 5 optional upsell plans.
					status = Integer.parseInt((String) tempVector.elementAt(0));

					if (status == 1) {
						DownloadController.setDownloading(false);
						DownloadController.getDownloadQueue().clear();
						EventHub.getInstance().getNotifier(36).dispatchEvent(3, 1);
						release();
					} else {
						if (tempVector.elementAt(1) != null) {
							contentSubscription = (Vector<ContentSubscription>) tempVector.elementAt(1);

							if (contentSubscription != null) {
								ContentSubscription dPlan = null;

								for (int i = 0; i < contentSubscription.size(); i++) {
									ContentSubscription subscriptionPlan = contentSubscription.elementAt(i);

									// The first subscription of plan type "D" is used. An active
									// one sets planId and bills at once; an expired one shows its
									// expiry message and stops there.
									if (subscriptionPlan.getPlanType().equalsIgnoreCase("D")) {
										planExists = true;
										dPlan = subscriptionPlan;
										break;
									}
								}

								if (planExists) {
									if (dPlan.isExpired()) {
										LogHub.logInfo("DownloadFileProcessor",
												"DownloadFileProcessor.eventNotify() Limited plan expired");
										showLimitedPlanExpiredDialog2(dPlan.getExpiryMessage());
									} else {
										// call billing to allow access
										// billing succcess should start
										// mediaownew call
										planId = dPlan.getPlanId();
										performPendingDownload();
									}
								}
							}
						}

						// Without a "D" subscription, the last type "A" plan in the list sets
						// planId and currentPlan; for example, "A" plans priced 10 then 15 leave
						// the 15 plan. The first upsell entry is saved for the second upsell
						// button.
						if (!planExists && tempVector.elementAt(2) != null) {

							planVector = (Vector<Object>) tempVector.elementAt(2);
							if (planVector != null) {
								double planAmount = 0.0;

								for (int i = 0; i < planVector.size(); i++) {
									PlanItem planItem = (PlanItem) planVector.get(i);
									if (planItem.getPlanType().equalsIgnoreCase("A")) {
										planAmount = planItem.getPrice();
										planId = planItem.getPlanId();
										// save current plan
										currentPlan = planItem;
									}
								}
								// check for upsellplan
								if (tempVector.elementAt(5) != null) {
									Vector<PlanItem> upsellVector = (Vector<PlanItem>) tempVector.elementAt(5);
									upsellPlan = upsellVector.elementAt(0);
								}

								// Billing waits on this check, whose reply arrives on notifier 13
								// or 39 and chooses between an offer dialog, the à-la-carte dialog
								// and direct billing.
								checkXoloDevice();
							}
						}
					}
				}
				break;

			case 109: {
				LogHub.logInfo("DownloadFileProcessor", "eventNotify() EVENT_BILLING_RESPONSE_RECEIVED");
				if (eventInfo == null) {
					handleDownloadError(contentName);
					retStatus = 2;
					break;
				}
				Vector<Object> billInfo = (Vector<Object>) eventInfo;

				status = Integer.parseInt((String) billInfo.get(0));
				message = (String) billInfo.get(1);
				responseId = (Long) billInfo.get(2);
				// Status 0 continues the flow, 1 shows the server message, empties the queue (as the
				// à-la-carte dialog's close button does) and releases, any other value counts as an
				// error. Replies for another content id are ignored in every branch.
				if (status == 0) {
					// Start media ownership here
					// send request for stream url
					if (responseId == this.contentId) {
						// check for xolo offer status
						if(xoloOfferPending) {
							UpdateXoloUser request2 = new UpdateXoloUser(2);
							request2.send();
						} else {
							LogHub.logInfo("DownloadFileProcessor", "Billing event -> call for mediaownership");
							requestMediaOwnership();
						}
					}
				} else if (status == 1) {
					if (responseId == this.contentId) {
						showDownloadNotAllowedDialog2(message);
						DownloadController.setDownloading(false);
						DownloadController.getDownloadQueue().clear();
						EventHub.getInstance().getNotifier(36).dispatchEvent(3, 1);
						release();
					}
				} else {
					if (responseId == this.contentId) {
						handleDownloadError(contentName);
					}
				}
			}
			break;

			// Same payload as event 109, but the id is checked first. A pending offer sends
			// UpdateOfferPlan with notifier 39 listening, and event 1111 with 1 in element 0 then
			// requests ownership.
			case 1000: {
				LogHub.logInfo("DownloadFileProcessor", "eventNotify() EVENT_BILLING_NEW_RESPONSE_RECEIVED");
				if (eventInfo == null) {
					handleDownloadError(contentName);
					retStatus = 2;
					break;
				}
				Vector<Object> billInfo = (Vector<Object>) eventInfo;

				status = Integer.parseInt((String) billInfo.get(0));
				message = (String) billInfo.get(1);
				responseId = (Long) billInfo.get(2);
				if (responseId == this.contentId) {
					if (status == 0) {
						if (xoloOfferPending) {
							EventHub.getInstance().getNotifier(39).addListener(this, 500);
							new UpdateOfferPlan(2).send();
						} else {
							requestMediaOwnership();
						}
					} else if (status == 1) {
						showDownloadNotAllowedDialog2(message);
						DownloadController.setDownloading(false);
						DownloadController.getDownloadQueue().clear();
						EventHub.getInstance().getNotifier(36).dispatchEvent(3, 1);
						release();
					} else {
						handleDownloadError(contentName);
					}
				}
			}
			break;

			// A result of 1 marks the offer pending, switches planId to the offer plan and retries
			// billing.
			case 1106:
				if (eventInfo != null) {
					int result = (Integer) ((Vector) eventInfo).get(0);
					LogHub.logDebug("VM", "DownloadFileProcessor.eventNotify(): EVENT_UPDATE_XOLO_USER:" + result);
					if (result == 1) {
						xoloOfferPending = true;
						// plan id of the offer
						planId = 145L;
						billingRetry = true;
						performPendingDownload();
					}
				}
				LogHub.logDebug("VM", "DownloadFileProcessor.eventNotify(): EVENT_UPDATE_XOLO_USER: end");
				break;

			// When the offer has not started, UpdateXoloUser(1) is sent. Once it has started,
			// state 1 lists the parsed options in a type 36 dialog and state 2 shows currentPlan's
			// price in the à-la-carte dialog. Otherwise remaining downloads decide whether the
			// offer stays pending before billing at the offer plan.
			case 1107:
				if (eventInfo != null) {
					Vector vector = (Vector) eventInfo;
					int userStatus = (Integer) vector.get(0);
					String optionText = (String) vector.get(1);
					int offerStarted = (Integer) vector.get(2);
					int remainingDownloads = (Integer) vector.get(3);
					int offerState = (Integer) vector.get(4);
					if (userStatus == 1 && offerStarted == 0) {
						LogHub.logDebug("VM",
								"DownloadFileProcessor.eventNotify(): EVENT_CHECK_XOLO_USER: user has not started XOLO offer window");
						new UpdateXoloUser(1).send();
					} else if (userStatus == 1 && offerStarted == 1) {
						if (offerState == 1) {
							options = OptionParser.parseOptions(optionText);
							((Activity) context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Object[] objects = new Object[options.size()];
									for (int i = 0; i < options.size(); i++) {
										objects[i] = options.get(i);
									}
									listDialog = new MessageDialog(context, objects, 36, null, null);
									listDialog.show();
									planDialogShown = true;
								}
							});
						} else if (offerState == 2) {
							showAlaCarteDialog("" + (double) currentPlan.getPrice());
						} else if (remainingDownloads > 0) {
							xoloOfferPending = true;
							planId = 145L;
							billingRetry = true;
							performPendingDownload();
						} else if (remainingDownloads == 0) {
							planId = 145L;
							billingRetry = true;
							performPendingDownload();
						}
					}
				}
				LogHub.logDebug("VM", "DownloadFileProcessor.eventNotify(): EVENT_CHECK_XOLO_USER: end");
				break;

			// Status 1 shows the parsed options in a type 35 dialog with this instance as both
			// listeners, so dismissing it continues through onDismiss.
			case 1108:
				if (eventInfo != null) {
					Vector vector = (Vector) eventInfo;
					if (((Integer) vector.get(0)).intValue() == 1) {
						options = OptionParser.parseOptions((String) vector.get(1));
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Object[] objects = new Object[options.size()];
								for (int i = 0; i < options.size(); i++) {
									objects[i] = options.get(i);
								}
								listDialog = new MessageDialog(context, objects, 35, DownloadController2.this, DownloadController2.this);
								listDialog.show();
							}
						});
					}
				}
				break;

			// Stores the session token that performPendingDownload passes in the billing URL slot.
			// A type 1 user with offer status 2 and state 0 gets a type 37 options dialog.
			// Separately, state 2 shows the à-la-carte dialog, state 1 a type 36 plan list, and a
			// type 2 user triggers the circle check on notifier 40.
			case 1110:
				EventHub.getInstance().getNotifier(39).removeListener(this);
				if (eventInfo != null) {
					Vector vector = (Vector) eventInfo;
					int userStatus = (Integer) vector.get(0);
					String optionText = (String) vector.get(1);
					int userType = (Integer) vector.get(2);
					int offerStatus = (Integer) vector.get(3);
					int offerState = (Integer) vector.get(4);
					sessionToken = (String) vector.get(5);
					if (userType == 1 && offerStatus == 2 && offerState == 0) {
						options = OptionParser.parseOptions(optionText);
						xoloOfferPending = true;
						LogHub.logDebug("VM",
								"DownloadFileProcessor.eventNotify(): EVENT_CHECK_USER: user has not started offer window");
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Object[] objects = new Object[options.size()];
								for (int i = 0; i < options.size(); i++) {
									objects[i] = options.get(i);
								}
								listDialog = new MessageDialog(context, objects, 37, DownloadController2.this, null);
								listDialog.show();
							}
						});
					}
					if (offerState == 2) {
						showAlaCarteDialog("" + (double) currentPlan.getPrice());
					} else if (offerState == 1) {
						options = OptionParser.parseOptions(optionText);
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Object[] objects = new Object[options.size()];
								for (int i = 0; i < options.size(); i++) {
									objects[i] = options.get(i);
								}
								listDialog = new MessageDialog(context, objects, 36, null, null);
								listDialog.show();
								planDialogShown = true;
							}
						});
					} else if (userType == 2) {
						EventHub.getInstance().getNotifier(40).addListener(this, 500);
						new CheckRajasthanCircleRequest(false).send();
					}
				}
				LogHub.logDebug("VM", "DownloadFileProcessor.eventNotify(): EVENT_CHECK_USER: end");
				break;

			// A reply of 1 in element 0 continues to ownership; any other reply ends the chain
			// here.
			case 1111:
				EventHub.getInstance().getNotifier(39).removeListener(this);
				if (eventInfo != null && ((Integer) ((Vector) eventInfo).get(0)).intValue() == 1) {
					requestMediaOwnership();
				}
				break;

			// The language is set from element 6 before anything else. A type 1 user with offer
			// status 1 or offer state 1 sees a type 38 dialog whose Continue repeats the check;
			// every other user sees the à-la-carte price.
			case 1112: {
				EventHub.getInstance().getNotifier(40).removeListener(this);
				if (eventInfo != null) {
					Vector vector = (Vector) eventInfo;
					int circleStatus = (Integer) vector.get(0);
					String optionText = (String) vector.get(1);
					int userType = (Integer) vector.get(2);
					int offerStatus = (Integer) vector.get(3);
					int offerState = (Integer) vector.get(4);
					final String offerMessage = (String) vector.get(5);
					final String offerTitle = (String) vector.get(6);
					Core.getInstance().setLanguage(offerTitle);
					if (userType == 1 && offerStatus == 1 || userType == 1 && offerState == 1) {
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Object[] objects = new Object[50];
								objects[0] = offerTitle;
								objects[1] = offerMessage;
								listDialog = new MessageDialog(context, objects, 38, DownloadController2.this, DownloadController2.this);
								listDialog.show();
							}
						});
						break;
					}
					showAlaCarteDialog("" + (double) currentPlan.getPrice());
				}
			}
			break;

			// Any non-null circle reply continues to requestMediaOwnership.
			case 1113:
				EventHub.getInstance().getNotifier(40).removeListener(this);
				if (eventInfo != null) {
					Vector vector = (Vector) eventInfo;
					int circleStatus = (Integer) vector.get(0);
					String optionText = (String) vector.get(1);
					int userType = (Integer) vector.get(2);
					int offerStatus = (Integer) vector.get(3);
					int offerState = (Integer) vector.get(4);
					String offerMessage = (String) vector.get(5);
					String offerTitle = (String) vector.get(6);
					requestMediaOwnership();
				}
				break;

		}
		return retStatus;
	}

	private void dismissErrorDialog() {
		if (pendingTask != null) {
			pendingTask.close2();
			pendingTask = null;
		}
	}

	/**
	 * Saves the item that OK will re-queue, then posts a type 5 prompt. The prompt is pushed on
	 * dialogStack so onClick can still find it after currentDialog is replaced. Without an
	 * Activity context it only toasts, and queueItem stays saved.
	 */
	public void showDownloadAgainDialog(ThumbnailRequest item) {
		queueItem = item;

		activity = null;
		try {
			activity = (Activity) context;
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (activity != null && !activity.isFinishing()) {
						Object[] objects2;

						objects2 = new Object[3];
						objects2[0] = context.getString(R.string.re_download);
						objects2[1] = context.getString(R.string.msg_download_agn);
						objects2[2] = context.getString(R.string.title_download_agn);
						currentDialog = new CustomDialogBox(context, objects2, 5, DownloadController2.this, null, context.getResources().getDrawable(R.drawable.dialog_error_icon));

						if (dialogStack == null) {
							dialogStack = new Stack<>();
						}

						dialogStack.add(currentDialog);
						currentDialog.show();
					}
				}
			});
		} else {
			ToastHelper.showToastOnMainThread(context.getString(R.string.msg_download_agn));
		}
	}

	/**
	 * True only for MEDIA_MOUNTED, so read-only storage counts as not mounted.
	 */
	public static boolean isSdCardMounted() {
		String state = Environment.getExternalStorageState();

		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * Requires a third-party id, which is parsed as the content id; a non-numeric id throws
	 * NumberFormatException to the caller. The song is stored in mySong even when it is rejected.
	 */
	public void downloadSong(com.elveto.playanywhere.data.model.Track song) {
		mySong = song;

		if (mySong != null && mySong.getThirdPartyId() != null) {
			downloadType = TYPE_MY_SONG;
			contentId = Long.parseLong(mySong.getThirdPartyId());
			contentName = mySong.getName();
			if (song != null) {

				LogHub.logInfo("DownloadFileProcessor", "downloadMySong() my song id = "
						+ song.getId() + " : name = " + song.getName());
				startDownload();
			}
		}
	}

	/**
	 * Entry point for a catalog video: it records the video's media id and title and starts the
	 * plan lookup. A null video is ignored.
	 */
	public void downloadContent(Video video) {
		if (video != null) {
			downloadType = TYPE_VIDEO;
			this.video = video;
			contentId = this.video.getMediaId();
			contentName = this.video.getTitle();
			startDownload();
		}
	}

	/**
	 * Requires a third-party id, which is parsed as the content id. The download is started before
	 * the log line is written.
	 */
	public void downloadVideo(MusicVideo video) {
		myVideo = video;

		if (video != null && myVideo != null) {
			if (myVideo.getThirdPartyId() != null) {
				downloadType = TYPE_MY_VIDEO;
				contentId = Long.parseLong(myVideo.getThirdPartyId());
				contentName = myVideo.getName();
				startDownload();

				LogHub.logInfo("DownloadFileProcessor", "downloadMyVideo() video id = "
						+ video.getId() + " : name = " + video.getName());
			}
		}
	}

	/**
	 * Builds a billing reply with status "2", an empty message and this contentId and sends it on
	 * notifier 13. The event 109 handler then takes its error branch for this item.
	 */
	private void notifyBillingError() {
		EventNotifier notifier = EventHub.getInstance().getNotifier(13);
		Vector eventInfo = new Vector();
		String errorId = "2";
		eventInfo.add(errorId);
		eventInfo.add("");
		eventInfo.add(this.contentId);
		notifier.dispatchEvent(109, eventInfo);
	}

	DownloadDialog alaCarteDialog;

	/**
	 * Keeps the price up to its decimal point, e.g. "49.0" becomes "49"; callers pass a double's
	 * text, which contains a point. The type 39 dialog uses this instance as click listener for
	 * its buy, close and subscribe controls, and the method always returns true.
	 */
	private boolean showAlaCarteDialog(final String amount) {
		int pos = amount.indexOf(".");
		final String finalAmount = amount.substring(0, (pos == -1 ? 1 : pos));

		try {
			activity = null;
			try {
				activity = (Activity) context;
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(activity != null && !activity.isFinishing()) {
							Object[] objects;
							objects = new Object[1];
							objects[0] = String.format(activity.getString(R.string.msg_al_a_carte), finalAmount);
							alaCarteDialog = new DownloadDialog(context, objects, 39, DownloadController2.this, null);
							alaCarteDialog.show();

						}
					}
				});
			}
		} catch (Exception exception) {
			LogHub.logInfo("DownloadFileProcessor", "DownloadController._showAlaCarteDialog Exception:- "
					+ exception.toString());
		}

		return true;
	}

	private String sessionToken;
	private boolean xoloOfferPending;

	/**
	 * Devices for which DeviceUtils reports both checks get CheckXoloPlan with notifier 13
	 * listening; all other devices get CheckOfferPlanRequest with notifier 39 listening.
	 */
	private void checkXoloDevice() {
		if(DeviceUtils.isXoloDevice() && DeviceUtils.isOmegaModel()) {
			LogHub.logDebug("VM", "Yes, This is Xolo Omega device.");
			EventHub.getInstance().getNotifier(13).addListener(this, 500);
			new CheckXoloPlan().send();
		} else {
			LogHub.logDebug("VM", "No, this is not xolo");
			EventHub.getInstance().getNotifier(39).addListener(this, 500);
			new CheckOfferPlanRequest().send();
		}
	}

	/**
	 * Upper-cases only the first character; null or empty input gives "".
	 */
	private String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	/**
	 * For example, manufacturer "acme" with model "acme X1" gives "Acme X1", and with model "Z9"
	 * gives "Acme Z9".
	 */
	private String getDeviceModel() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}


	/**
	 * Set once a type 36 plan list is shown. After that, Continue opens the subscription screen
	 * and dismissing shows the à-la-carte dialog.
	 */
	boolean planDialogShown;
	private boolean continueConfirmed;

	@Override
	public void onDismiss(DialogInterface dialog) {
		if(planDialogShown) {
			showAlaCarteDialog("" + currentPlan.getPrice());
		} else {
			if(listDialog != null && listDialog.getDialogType() == 38) {
				if (!continueConfirmed) {
					showAlaCarteDialog("" + currentPlan.getPrice());
				}
			} else {
				dismissAndContinue();
			}
		}
	}
}
