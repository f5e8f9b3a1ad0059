/*
 * Drives one video's playback screen: it resolves the video from a source list, asks for a media
 * handle, and on that reply measures the network and checks the decoder profile before requesting
 * a stream URL, which it opens in the activity's web view. The stream-request inputs arrive from
 * different callbacks (an event reply and the UI-thread profile check), so they are held in fields
 * and the request is sent only once all are set. It also answers player and UI callbacks: play and
 * pause, fullscreen, seeking, favourites, sharing and a three-second timer that hides the
 * controls. release must be called to unregister its event listeners, stop the timer and drop the
 * activity.
 */
package com.ixtania.vme.gui.controller;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.app.video.PlayerInfoListener;
import com.app.video.VideoProfileChecker;
import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.Core;
import com.ixtania.vme.R;
import com.ixtania.vme.cmservices.MediaHandleCreate;
import com.ixtania.vme.cmservices.PlayEventCreate;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.model.MediaItem;
import com.ixtania.vme.model.Video;
import com.ixtania.vme.request.StreamLogRequest;
import com.ixtania.vme.request.StreamRequest;
import com.ixtania.vme.download.DownloadController;
import com.ixtania.vme.gui.ErrorDialog;
import com.ixtania.vme.gui.VMEVideoBaseActivity;
import com.ixtania.vme.gui.dialog.CustomDialogBox;
import com.ixtania.vme.log.LogHub;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class VideoBaseController implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener,
        PlayerInfoListener, EventListener {

    private final String tag = "VideoBaseController";
    /**
     * Package-visible so ControlsHideTask can read it; release sets it to null, and the timer
     * task, pauseIfPlaying and fetchNetworkParams check for that before use.
     */
    VMEVideoBaseActivity activity;

    private Video currentVideo;
    private int itemId;

    /**
     * -1 means not yet measured; requestVideoStream will not send while it holds that value,
     * including when the measurement itself returns -1.
     */
    int networkSpeed = -1;
    /**
     * Stays null until fetchNetworkParams fills it, and while null it holds back the stream
     * request.
     */
    private String networkType = null;
    /**
     * Only profile ids 0 and 1 set this, to "main" or "baseline".
     */
    private String profileInfo = null;
    /**
     * Selects the model resolveVideo reads: 51, 53, 55, 52 or 56; any other value leaves
     * currentVideo as it was.
     */
    private int sourceType = -1;

    /**
     * Non-null only after onPrepared for a video with a nonzero start offset; reportProgress does
     * nothing while it is null.
     */
    private PlayEventCreate progressReporter = null;

    /**
     * Replaced on every touch that shows the controls, after the previous timer and task are
     * cancelled, so only one hide is pending.
     */
    private Timer hideTimer;
    private TimerTask hideTask;
    /**
     * Set by onPrepared; until then the portrait fullscreen button does nothing.
     */
    private boolean prepared = false;
    private boolean controlsVisible = false;
    /**
     * Closed when event 151 or 152 arrives, if it is set.
     */
    private ErrorDialog controlsListener;

    /**
     * Registers for events at once, so the controller keeps listening until release is called.
     */
    public VideoBaseController(VMEVideoBaseActivity context, int videoId,
            int sourceType) {
        this.activity = context;
        this.itemId = videoId;
        this.sourceType = sourceType;
        registerEvents();
    }

    /**
     * Shows a generic streaming error dialog, skipped once the activity is released or finishing;
     * any exception while building it is logged, not rethrown, so the player callback that called
     * it cannot fail through it.
     */
    private void showPlaybackError(int what, int extra) {
        try {
            if (activity != null && !activity.isFinishing()) {
                activity.setMiniPlayerClickListeners();
                Object[] params = new Object[2];
                LogHub.logDebug(tag,
                        "VMEVideoBaseController.onError(): 1");
                params[0] = activity
                        .getString(R.string.lbl_streaming_error);
                params[1] = activity
                        .getString(R.string.lbl_video_playback_error);
                new CustomDialogBox(
                        activity,
                        params,
                        10,
                        null,
                        null,
                        activity.getResources().getDrawable(
                                R.drawable.dialog_error_icon)).show();
            }
        } catch (Exception e) {
            LogHub.logDebug(tag,
                    "VMEVideoBaseController._showVideoPlaybackError(): Exception:"
                            + e.toString());

        }
    }

    /**
     * release removes the same three notifier ids, so any id added here must also be removed
     * there.
     */
    private void registerEvents() {
        EventHub.getInstance().getNotifier(21).addListener(this, 1000);
        EventHub.getInstance().getNotifier(22).addListener(this, 1000);
        EventHub.getInstance().getNotifier(15).addListener(this, 1000);
    }

    /**
     * Bandwidth and network type are measured on the calling thread. The profile check then runs
     * on the UI thread, with this controller passed as its listener. With no VideoView there is no
     * profile check, so onProfileResult never triggers a stream request.
     */
    private void fetchNetworkParams() {
        // Returns before measuring anything if the controller was released.
        if (activity == null) {
            return;
        }
        LogHub.logInfo(tag,
                "getNetworkParamsForVideoStream() call to get network params");
        VideoProfileChecker profileChecker = new VideoProfileChecker();
        networkSpeed = profileChecker.measureBandwidth();
        networkType = profileChecker
                .getNetworkType(GlobalApplicationData.appContext);
        VideoView videoView = activity.getVideoView();
        if (videoView != null) {
            activity.runOnUiThread(new PlaybackSetupRunnable(this, profileChecker, videoView));

        }
        LogHub.logInfo(tag, "getNetworkParamsForVideoStream() networkSpeed = "
                + networkSpeed + " : networkType = " + networkType);
    }

    /**
     * Sends only once all four inputs are present. Whichever of onEvent and onProfileResult completes the
     * set triggers the send.
     */
    private void requestVideoStream() {
        if (currentVideo == null || networkSpeed == -1 || networkType == null
                || profileInfo == null) {
            return;
        }

        // Example: the media handle reply sets the start offset, bandwidth and network type are
        // measured, then onProfileResult(1) sets "baseline" and this call is the one that finally
        // sends.
        new StreamRequest(currentVideo.getMediaId(), networkSpeed, networkType,
                profileInfo).send();
    }

    /**
     * Called on the UI thread by the hide task and by onTouch. Marks the controls hidden, then,
     * only while the video is playing, asks the activity to set its mini-player click listeners;
     * when released or not playing it only clears the flag.
     */
    final void pauseIfPlaying() {
        controlsVisible = false;
        if (activity == null) {
            return;
        }
        VideoView videoView = activity.getVideoView();
        if (videoView != null && videoView.isPlaying()) {
            activity.setMiniPlayerClickListeners();
        }
    }

    /**
     * Landscape fullscreen, reached only from the portrait fullscreen button after onPrepared.
     */
    private void enterFullscreen() {
        activity.getWindow()
                .addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Clears fullscreen and hands orientation back to the sensor; onPrepared also runs it, so each
     * prepared video starts out of fullscreen.
     */
    private void exitFullscreen() {
        activity.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    /**
     * Logs one view of the current video with a zero third argument; no-op without a resolved
     * video.
     */
    private void recordVideoView() {
        if (currentVideo != null) {
            new StreamLogRequest(currentVideo.getMediaId(), "video", 0L).send();
        }
    }

    /**
     * Expects currentVideo to be set. A nonzero start offset, copied from the media handle reply
     * in onEvent, creates a reporter and reports the start from that offset; a zero offset clears
     * the reporter, so reportProgress later sends nothing.
     */
    private void startProgressReporting() {
        if (currentVideo.getStartOffset() != 0) {
            progressReporter = new PlayEventCreate();
            progressReporter.onPlayStart2(currentVideo.getMediaId(),
                    currentVideo.getStartOffset(), "video", 32, "examplemedia");
        } else {
            progressReporter = null;
        }
    }

    /**
     * Returns 2 for every type, handled or not.
     */
    @Override
    public int onEvent(int type, Object data) {
        switch (type) {
            // Media handle reply: data is an array whose index 1 is a numeric context and index 2
            // a MediaItem. The item's start offset is copied onto currentVideo, so resolveVideo
            // must already have set it. Only context 30, the same value requestStream passes to
            // MediaHandleCreate, goes on to measure the network.
            case 127:
                if (data != null) {
                    Object[] resultArr = (Object[]) data;
                    int context = Integer.parseInt(resultArr[1].toString());
                    MediaItem media = (MediaItem) resultArr[2];
                    if (media != null) {
                        currentVideo.setStartOffset(media.getStartOffset());
                    }

                    if (context == 30) {
                        fetchNetworkParams();
                    }
                }
                break;
            case 151:
                if (controlsListener != null) {
                    controlsListener.close2();
                }
                break;
            case 152:
                if (controlsListener != null) {
                    controlsListener.close2();
                }
                break;

            // Stream reply: a Vector of status string, message, URL and Long media id. A URL is
            // opened only for status 0, a non-empty URL, a live activity and a media id equal to
            // the current video's, so a reply for another video is only logged.
            case 193:
                Vector<?> data1 = (Vector<?>) data;
                int statusCode = Integer.parseInt((String) data1.get(0));
                String statusMessage = (String) data1.get(1);
                if (statusCode == 0) {
                    String videoUrl = (String) data1.get(2);
                    long videoMediaId = (Long) data1.get(3);
                    if (videoUrl != null && activity != null
                            && videoUrl.length() > 0 && currentVideo != null
                            && videoMediaId == currentVideo.getMediaId()) {
                        activity.openWebView(videoUrl);

                    } else {
                        LogHub.logInfo(tag,
                                "eventNotify() Failed to get Video stream");
                    }
                } else {
                    LogHub.logInfo(tag,
                            "eventNotify() Failed to get Video stream : message = "
                                    + statusMessage);
                }
                break;
        }

        return 2;
    }

    /**
     * Unregisters the three listeners added by registerEvents and cancels any pending hide timer.
     * Clearing activity makes a hide task that already fired return without posting, and makes
     * pauseIfPlaying and fetchNetworkParams stop early.
     */
    public void release() {
        EventHub.getInstance().getNotifier(21).removeListener(this);
        EventHub.getInstance().getNotifier(22).removeListener(this);
        EventHub.getInstance().getNotifier(15).removeListener(this);
        if (hideTimer != null) {
            hideTimer.cancel();
        }
        activity = null;
    }

    /**
     * Called by the profile check that fetchNetworkParams posts. Ids other than 0 and 1 leave
     * profileInfo as it was, so a first call with such an id sends nothing. Example: id 0 sets
     * "main"; if the video, speed and type are already set, the stream request goes out now.
     */
    @Override
    public void onProfileResult(int id) {
        LogHub.logInfo(tag, "onInfo() profileInfo = " + id);
        if (id == 0) {
            profileInfo = "main";
        } else if (id == 1) {
            profileInfo = "baseline";
        }
        requestVideoStream();
    }

    /**
     * Reports the stop with duration and position in whole seconds, cut from VideoView
     * milliseconds by integer division; with no VideoView both are 0. Example: position 0 and
     * duration 95800 report 95 seconds played of 95. Needs a live activity whenever a reporter
     * exists.
     */
    public void reportProgress(boolean completed) {
        if (progressReporter != null) {
            VideoView videoView = activity.getVideoView();
            int progress = 0;
            int duration = 0;
            if (videoView != null) {
                progress = videoView.getCurrentPosition();
                duration = videoView.getDuration();
            }
            // No position yet: report the full duration as played
            if (progress <= 0) {
                progress = duration;
            }
            progressReporter.onPlayStop2(completed, duration / 1000,
                    progress / 1000);
        }
    }

    /**
     * Sources 51 and 53 look up itemId as an index in the favourites or search model; 55, 52 and
     * 56 take a single current video and ignore itemId. The result is stored in currentVideo,
     * which every later step reads, so this must run before requestStream and the playback
     * callbacks.
     */
    public Video resolveVideo() {
        if (sourceType == 51) {
            currentVideo = Core.getInstance().getFavouritesModel()
                    .getVideo(itemId);
        } else if (sourceType == 53) {
            currentVideo = Core.getInstance()
                    .getSearchQueryModel().getVideo(itemId);
        } else if (sourceType == 55) {
            currentVideo = Core.getInstance()
                    .getPendingCategory();
        } else if (sourceType == 52) {
            currentVideo = Core.getInstance()
                    .getCurrentCategory();
        } else if (sourceType == 56) {
            currentVideo = NotificationHandlingController.getInstance((Context) null).getVideo();
        }

        return currentVideo;
    }

    /**
     * Starts the media handle request with context 30; onEvent type 127 with that context is what
     * continues the chain to fetchNetworkParams. Does nothing before resolveVideo has found a
     * video.
     */
    public void requestStream() {
        if (currentVideo != null) {
            (new MediaHandleCreate(currentVideo,
                    30,
                    "examplemedia")).execute();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int per) {
    }

    /**
     * Expects a live activity; the play buttons read the VideoView without a check.
     */
    @Override
    public void onClick(View clicked) {
        switch (clicked.getId()) {
            // Play toggles: pausing resizes the panel, starting shows the bit-rate dialog and
            // clears the drawer search text.
            case R.id.video_view_btn_play:
            case R.id.video_view_btn_play_land: {
                VideoView videoView = activity.getVideoView();
                    if (videoView.isPlaying()) {
                        videoView.pause();
                        activity.updatePanelHeight();
                    } else {
                        videoView.start();
                        activity.showBitRateDialog();
                        activity.clearDrawerSearchText();
                    }
                break;
            }
            // Ignored until onPrepared sets prepared.
            case R.id.video_view_btn_fullscreen:
                if (prepared) {
                    enterFullscreen();
                }
                break;
            case R.id.video_view_btn_fullscreen_land:
                exitFullscreen();
                break;
            // Queues currentVideo for download only when the activity is alive and a download
            // controller exists.
            case R.id.btn_video_info_download_land:
                if (activity != null) {
                    DownloadController dc = DownloadController
                            .getInstance(activity);
                    if (dc != null) {
                        dc.queueVmeVideo(currentVideo);
                    }
                }
                break;
            // The video is marked favourite and the button disabled only when the add reports
            // success.
            case R.id.btn_video_info_addtofavourites_land:
                ArrayList<Video> favVid = new ArrayList<Video>();
                favVid.add(currentVideo);
                ContextMenuController.getInstance().setContext(activity);
                if (ContextMenuController.getInstance().addVideosToFavourites(
                        favVid)) {
                    currentVideo.setFavorite(true);
                    activity.disableFavoriteButton();
                }
                break;
            // Each share action first gives the shared menu controller this activity as its
            // context, then shares currentVideo with the same code 115.
            case R.id.btn_video_info_facebook_land:
                ContextMenuController.getInstance().setContext(activity);
                ContextMenuController.getInstance().shareOnFacebook(
                        currentVideo, 115);
                break;
            case R.id.btn_video_info_twitter_land:
                ContextMenuController.getInstance().setContext(activity);
                ContextMenuController.getInstance().shareOnTwitter(currentVideo,
                        115);
                break;
            case R.id.btn_video_info_sms_land:
                ContextMenuController.getInstance().setContext(activity);
                ContextMenuController.getInstance().shareBySms(currentVideo,
                        115);
                break;
            case R.id.btn_video_info_share_land:
                ContextMenuController.getInstance().setContext(activity);
                ContextMenuController.getInstance().shareViaIntent(currentVideo,
                        115);
                break;

            default:
                break;
        }
    }

    /**
     * Resets the sliding panel, then reports a completed play if a reporter exists.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        activity.initSlidingPanel();
        reportProgress(true);
    }

    /**
     * Returns true so Android treats the error as handled and does not also call onCompletion, so
     * no completion report follows a failed play.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogHub.logDebug(tag,
                "VMEVideoBaseController.onError(): what: " + what + ",extra: "
                        + extra);
        showPlaybackError(what, extra);
        return true;
    }

    /**
     * Runs when the player is ready: enables the fullscreen button, forces the window out of
     * fullscreen, shows the bit-rate dialog, logs one view and starts progress reporting.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        exitFullscreen();
        activity.showBitRateDialog();
        activity.clearDrawerSearchText();
        recordVideoView();
        startProgressReporting();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Seeks only while playing; the bar's progress is passed as the position, which VideoView
     * takes in milliseconds.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        VideoView videoView = activity.getVideoView();
        if (videoView != null && videoView.isPlaying()) {
            videoView.seekTo(seekBar.getProgress());
        }
    }

    /**
     * A touch while the controls are shown hides them at once; a touch while hidden shows them and
     * schedules ControlsHideTask, whose run reaches pauseIfPlaying on the UI thread. Returns false
     * so the touch is not consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (controlsVisible) {
            controlsVisible = false;
            pauseIfPlaying();
        } else {
            controlsVisible = true;
            activity.updatePanelHeight();
            // Cancelling both the timer and the task stops an earlier hide from firing inside the
            // new three-second window.
            if (hideTimer != null) {
                hideTimer.cancel();
                hideTask.cancel();
            }
            // Hide the controls again after three seconds
            hideTimer = new Timer();
            hideTask = new ControlsHideTask(this);
            hideTimer.schedule(hideTask, 3000);
        }
        return false;
    }
}
