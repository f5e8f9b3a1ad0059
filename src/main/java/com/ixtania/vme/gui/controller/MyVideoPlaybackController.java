/*
 * Drives playback of one stored video: it loads the video record by id, asks for a media handle,
 * gathers network speed, network type and a stream profile, and hands the returned stream URL to
 * the activity. Results come back through onEvent and onProfileResult, so these steps run as a
 * chain of callbacks, not as one call. The fields video, networkSpeed, networkType and
 * streamProfile hold the state that chain shares, and getVideo has to load the record before
 * sendStatusEvent will act. The same object also listens to the VideoView, the seek bar, touches
 * and the screen's buttons. The constructor registers it with the event hub, and release undoes
 * that.
 */
package com.ixtania.vme.gui.controller;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.app.video.PlayerInfoListener;
import com.app.video.VideoProfileChecker;
import com.elveto.playanywhere.cache.InventoryItem;
import com.elveto.playanywhere.data.model.MusicVideo;
import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.AppConfig;
import com.ixtania.vme.R;
import com.ixtania.vme.cmservices.MediaHandleCreate;
import com.ixtania.vme.cmservices.PlayEventCreate;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.model.MediaItem;
import com.ixtania.vme.model.Video;
import com.ixtania.vme.request.GetVideoSongDetail;
import com.ixtania.vme.request.StreamLogRequest;
import com.ixtania.vme.request.StreamRequest;
import com.ixtania.vme.download.DownloadController;
import com.ixtania.vme.gui.VMEMyVideoBaseActivity;
import com.ixtania.vme.gui.dialog.CustomDialogBox;
import com.ixtania.vme.gui.utils.RatingsCache;
import com.ixtania.vme.log.LogHub;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class MyVideoPlaybackController implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener, View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener, PlayerInfoListener, EventListener {
	private final String logTag = "MyVideoBaseController";

	/**
	 * These three are filled by fetchNetworkParams and onProfileResult, and requestStreamUrl
	 * checks all of them before it sends anything.
	 */
	int networkSpeed = -1;
	String networkType = null;
	String streamProfile = null;

	VMEMyVideoBaseActivity activity;
	/**
	 * Set lazily by getVideo from the local record store. sendStatusEvent, requestStreamUrl and
	 * recordPlayback do nothing while it is null.
	 */
	private MusicVideo video;
	private long videoId;
	/**
	 * Non-null only when the video had a nonzero position at prepare time; reportProgress does
	 * nothing while it is null.
	 */
	private PlayEventCreate progressReporter = null;
	/**
	 * Lets onTouch toggle between showing and hiding the overlay.
	 */
	private boolean controlsVisible = false;
	/**
	 * The pending auto-hide is kept here so that a new tap can cancel the previous timer before it
	 * schedules another.
	 */
	private Timer hideTimer;
	private TimerTask hideTask;
	/**
	 * Supplies the rated flag when the video loads, and is reloaded after an add to favourites.
	 */
	private RatingsCache favouritesHelper = new RatingsCache();

	/**
	 * Registration happens here, so each instance needs a matching release call.
	 */
	public MyVideoPlaybackController(VMEMyVideoBaseActivity activity, long videoId) {
		this.activity = activity;
		this.videoId = videoId;
		registerEventListeners();
	}

	/**
	 * Does nothing when the activity is null or finishing. Otherwise the video controls are hidden
	 * before the error dialog opens.
	 */
	private void showPlaybackError(int what, int extra) {
		if (activity != null) {
			if (activity.isFinishing() == false) {
				activity.hideVideoControls();
				final Object[] keys = new Object[] { activity.getString(R.string.lbl_streaming_error),
						activity.getString(R.string.lbl_video_playback_error) };
				final CustomDialogBox dialog = new CustomDialogBox(activity, keys, 10, null, null, activity.getResources().getDrawable(
						R.drawable.dialog_error_icon));
				dialog.show();
			}
		}
	}

	private void registerEventListeners() {
		// release removes exactly these three notifiers, so the two lists must stay in step.
		EventHub.getInstance().getNotifier(21).addListener(this, 1000);
		EventHub.getInstance().getNotifier(22).addListener(this, 1000);
		EventHub.getInstance().getNotifier(15).addListener(this, 1000);
	}

	/**
	 * Called when the screen is destroyed, so the hub no longer holds this controller and its
	 * activity.
	 */
	public void release() {
		EventHub.getInstance().getNotifier(21).removeListener(this);
		EventHub.getInstance().getNotifier(22).removeListener(this);
		EventHub.getInstance().getNotifier(15).removeListener(this);
	}

	/**
	 * Speed and type are measured on the calling thread. The profile check is posted to the UI
	 * thread because it works on the VideoView, and it reports back to this listener's onProfileResult.
	 */
	private void fetchNetworkParams() {
		if (activity != null) {
			LogHub.logInfo(logTag, "getNetworkParamsForVideoStream() call to get network params");
			final VideoProfileChecker checker = new VideoProfileChecker();
			networkSpeed = checker.measureBandwidth();
			networkType = checker.getNetworkType(GlobalApplicationData.appContext);
			final VideoView view = activity.getVideoView();
			// With no VideoView the profile check never runs, streamProfile stays null and no
			// stream URL is requested.
			if (view != null) {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						checker.checkProfile(view, MyVideoPlaybackController.this);
					}
				});
			}
			LogHub.logInfo(logTag, "getNetworkParamsForVideoStream() networkSpeed = " + networkSpeed + " : networkType = " + networkType);
		}
	}

	private void requestStreamUrl() {
		try {
			// The stream URL is requested only once all four inputs exist: the loaded video, a
			// measured speed (-1 means not yet measured), the network type and the profile set in
			// onProfileResult. Until then the call does nothing. A non-numeric third-party id throws and
			// is only logged below.
			if ((video != null) && (networkSpeed != -1) && (networkType != null) && (streamProfile != null)) {
				// This local videoId is the third-party id, which differs from the field of the
				// same name that holds the record id used by getVideo.
				long videoId = Long.parseLong(video.getThirdPartyId());
				new StreamRequest(videoId, networkSpeed, networkType, streamProfile).send();
			}
		} catch (Exception e) {
			LogHub.logInfo(logTag, "getStreamUrl() Exception : " + e);
			if (AppConfig.debugEnabled) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Every path returns 2.
	 */
	@Override
	public int onEvent(int eventId, Object data) {
		switch (eventId) {
			// The data is an Object array: slot 1 is the request id and slot 2 is an optional
			// MediaItem. Its start offset becomes the video's position, which initProgressReporter
			// reads later.
			case 127:
				if (data != null) {
					Object[] rData = (Object[]) data;
					int requestId = Integer.parseInt(rData[1].toString());
					MediaItem mediaItem = (MediaItem) rData[2];
					if (mediaItem != null) {
						video.setPosition(mediaItem.getStartOffset());
					}
					// 37 is the same id sendStatusEvent passes to MediaHandleCreate. Only that
					// reply starts the chain: network params, profile check, onProfileResult, stream
					// request, then case 193.
					if (requestId == 37) {
						fetchNetworkParams();
					}
				}
				break;
			case 193:
				// Stream URL response
				Vector vdata = (Vector) data;
				int status = Integer.parseInt((String) vdata.get(0));
				String message = (String) vdata.get(1);
				if (status == 0) {
					String url = (String) vdata.get(2);
					long videoId = (Long) vdata.get(3);
					// The id comparison makes the screen ignore a reply that was requested for a
					// different video.
					if (url != null && activity != null && video != null && videoId == Long.parseLong(video.getThirdPartyId())) {
						activity.postMessage(url);
					}// End of url verification
				} else {
					LogHub.logInfo(logTag, "eventNotify() Failed to get Video stream : " + "message = " + message);
				}// End of status verification
				break;
			case 182: {
				if (data != null) {
					// The Video payload goes straight to the activity's detail display.
					Video feed1 = (Video) data;
					activity.updateVideoDetails(feed1);
				}
			}
				break;
			default:
				break;
		}
		return 2;
	}

	/**
	 * On the first call it queries the store by record id and caches the first match, marking it
	 * rated when the ratings cache has an entry. A null result leaves video null, so the query
	 * runs again on the next call.
	 */
	public MusicVideo getVideo() {
		if (video == null) {
			String params = "id=" + videoId;
			ArrayList<InventoryItem> videos = GlobalApplicationData.getSettings().queryRecords(new MusicVideo(), params, null);
			if (videos != null) {
				video = (MusicVideo) videos.get(0);
				boolean rated = favouritesHelper.hasVideoRating(video.getId());
				video.setRated(rated);
			}
		}
		return video;
	}

	@Override
	public void onProfileResult(final int profileType) {
		LogHub.logInfo(logTag, "onInfo() profileInfo = " + profileType);
		// Profile 0 maps to "main" and 1 maps to "baseline". Any other value leaves streamProfile
		// as it was, so if it is still null, requestStreamUrl keeps waiting.
		if (profileType == 0) {
			streamProfile = "main";
		} else if (profileType == 1) {
			streamProfile = "baseline";
		}
		requestStreamUrl();
	}

	/*
	 * Progress routines
	 */
	public void reportProgress(boolean eventFlag) {
		if (progressReporter != null) {
			int currentPosition = 0;
			int duration = 0;
			VideoView view = activity.getVideoView();
			if (view != null) {
				currentPosition = view.getCurrentPosition();
				duration = view.getDuration();
			}
			if (currentPosition <= 0) {
				currentPosition = duration;
			}
			progressReporter.onPlayStop2(eventFlag, duration / 1000, currentPosition / 1000);
		}
	}

	/**
	 * Does nothing until getVideo has loaded the record. The reply arrives in onEvent case 127.
	 */
	public void sendStatusEvent() {
		if (video != null) {
			Video feed = new Video(video.getId());
			MediaHandleCreate mediaHandle = new MediaHandleCreate(feed, 37, null);
			mediaHandle.execute();
		}
	}

	/**
	 * Empty third-party ids are skipped. The rest must be numeric, because the Long constructor
	 * parses them.
	 */
	public void requestVideoInfo() {
		String videoId = video.getThirdPartyId();
		if (videoId != null && !videoId.equals("")) {
			Long mediaId = new Long(videoId);
			Video feed = new Video(mediaId);
			GetVideoSongDetail feedTask = new GetVideoSongDetail(feed);
			feedTask.send();
		}
	}

	/**
	 * Logs one stream play each time playback is prepared, keyed by the third-party id.
	 */
	private void recordPlayback() {
		if (video != null && video.getThirdPartyId() != null) {
			long videoId = Long.parseLong(video.getThirdPartyId());
			new StreamLogRequest(videoId, "video", 0L).send();
		}
	}

	/**
	 * A position of 0 means no start offset came with the media handle, so no reporter is created
	 * and progress is not reported.
	 */
	private void initProgressReporter() {
		if (video.getPosition() != 0) {
			progressReporter = new PlayEventCreate();
			progressReporter.onPlayStart2(video.getId(), video.getPosition(), "video", 32, null);
		} else {
			progressReporter = null;
		}
	}

	/*
	 * VME Player overridden methods
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

	}

	@Override
	public void onClick(View arg0) {
		// Portrait and landscape layouts use separate ids for each action, so most cases list two
		// ids. Fullscreen differs: the portrait button enters it and the landscape button leaves
		// it.
		switch (arg0.getId()) {
			case R.id.video_view_btn_play:
			case R.id.video_view_btn_play_land:
				VideoView view = activity.getVideoView();
				// The play button toggles. Pausing brings the controls back, and starting shows
				// the bit rate dialog and hides the controls.
				if (view.isPlaying() == true) {
					view.pause();
					activity.updateControls();
				} else {
					view.start();
					activity.showBitRateDialog();
					activity.hideControls();
				}
				break;
			case R.id.video_view_btn_fullscreen:
				enterFullscreen();
				break;
			case R.id.btn_video_info_download:
			case R.id.btn_video_info_download_land:
				if (activity != null && video != null) {
					DownloadController downloader = DownloadController.getInstance(activity);
					if (downloader != null) {
						downloader.queueMyVideo(video);
					}
				}
				break;
			case R.id.btn_video_info_addtofavourites:
			case R.id.btn_video_info_addtofavourites_land:
				ArrayList<MusicVideo> items = new ArrayList<MusicVideo>();
				items.add(video);
				ContextMenuController.getInstance().setContext(activity);
				// The rated flag and the disabled button follow only a successful add. The cache
				// reloads either way, so later hasVideoRating checks read the store again.
				if (ContextMenuController.getInstance().addMyVideosToFavourites(items)) {
					video.setRated(true);
					activity.disableFavoriteButton();
				}
				favouritesHelper.reload();
				break;
			case R.id.btn_video_info_facebook:
			case R.id.btn_video_info_facebook_land:
				ContextMenuController.getInstance().setContext(activity);
				ContextMenuController.getInstance().shareOnFacebook(video, 116);
				break;
			case R.id.btn_video_info_twitter:
			case R.id.btn_video_info_twitter_land:
				ContextMenuController.getInstance().setContext(activity);
				ContextMenuController.getInstance().shareOnTwitter(video, 116);
				break;
			case R.id.btn_video_info_sms:
			case R.id.btn_video_info_sms_land:
				ContextMenuController.getInstance().setContext(activity);
				ContextMenuController.getInstance().shareBySms(video, 116);
				break;
			case R.id.btn_video_info_share:
			case R.id.btn_video_info_share_land:
				ContextMenuController.getInstance().setContext(activity);
				ContextMenuController.getInstance().shareViaIntent(video, 116);
				break;
			case R.id.video_view_btn_fullscreen_land:
				exitFullscreen();
				break;
		}
	}

	@Override
	public void onCompletion(MediaPlayer arg0) {
		activity.setupOrientation();
		reportProgress(true);
	}

	/**
	 * Returning true tells MediaPlayer that the error was handled, so it does not go on to call
	 * onCompletion.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		LogHub.logInfo("MyVideoController", "VMEMyVideoBaseController.onError() what: " + what + ",extra: " + extra);
		// A failure while building the dialog is only logged, so the callback still returns
		// normally.
		try {
			showPlaybackError(what, extra);
		} catch (Exception e) {
			LogHub.logInfo("MyVideoController", "VMEMyVideoBaseController.onError() Exception:" + e.toString());
		}
		return true;
	}

	/**
	 * Each prepare leaves fullscreen, logs a play and builds a new progress reporter, replacing
	 * any earlier one.
	 */
	@Override
	public void onPrepared(MediaPlayer arg0) {
		exitFullscreen();
		activity.showBitRateDialog();
		activity.hideControls();
		recordPlayback();
		initProgressReporter();
	}

	@Override
	public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Seeks only while playing, so a drag made while paused is dropped. seekTo takes milliseconds,
	 * so the bar's progress is expected in that unit.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		VideoView view = activity.getVideoView();
		if (view != null) {
			if (view.isPlaying() == true) {
				view.seekTo(seekBar.getProgress());
			}
		}
	}

	/**
	 * Clears the flag even when paused, but hides the overlay only while playing, so a paused
	 * video keeps its controls on screen.
	 */
	final void hideControls() {
		controlsVisible = false;
		if (activity != null) {
			VideoView view = activity.getVideoView();
			if (view != null) {
				if (view.isPlaying() == true) {
					activity.hideVideoControls();
				}
			}
		}
	}

	/**
	 * A tap toggles the overlay. Showing it starts a 3 second timer that hides it again. The timer
	 * fires on its own thread, so hideControls is posted to the UI thread. Returning false leaves
	 * the touch unconsumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (controlsVisible == true) {
			controlsVisible = false;
			hideControls();
		} else {
			controlsVisible = true;
			activity.updateControls();
			// Cancelling the previous timer makes repeated taps restart the 3 second countdown
			// rather than stack several hides.
			if (hideTimer != null) {
				hideTimer.cancel();
				hideTask.cancel();
			}
			hideTimer = new Timer();
			hideTask = new TimerTask() {

				@Override
				public void run() {
					if (activity != null) {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								hideControls();
							}
						});
					}
				}
			};
			hideTimer.schedule(hideTask, 3000L);
		}

		return false;
	}

	/**
	 * Sets the fullscreen flag and forces landscape. exitFullscreen undoes both and hands
	 * orientation back to the sensor.
	 */
	private void enterFullscreen() {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	private void exitFullscreen() {
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}
}
