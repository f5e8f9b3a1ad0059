/*
 * Connects the mini player and the now-playing fragment to a playback service. Clicks, seek bar
 * drags, audio focus changes and event hub events become service calls, and service state is
 * pushed back into both views. One shared instance from getInstance holds the activity, fragment,
 * service reference and focus flags. ensureService refreshes the service reference before most
 * actions. A handler kept in a static field drives a one-second progress loop through
 * scheduleProgressUpdate and progressUpdater. Play, pause, skip and seek work runs on new threads,
 * and song details come back through onEvent, where they are matched against the current track's
 * id before the views are updated.
 */
package com.ixtania.vme.gui.controller;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.SeekBar;

import com.elveto.playanywhere.data.model.Track;
import com.elveto.playanywhere.music.NowPlayingService;
import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.Core;
import com.ixtania.vme.HeadsetIntentReceiver;
import com.ixtania.vme.R;
import com.ixtania.vme.WifiNetworkHandler;
import com.ixtania.vme.cmservices.NowPlayingConnection;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.model.MediaItem;
import com.ixtania.vme.model.PlanItem;
import com.ixtania.vme.model.VmeUser;
import com.ixtania.vme.request.GetAllPlan;
import com.ixtania.vme.request.StreamLogRequest;
import com.ixtania.vme.download.DownloadController;
import com.ixtania.vme.download.HttpCommunication;
import com.ixtania.vme.gui.ErrorDialog;
import com.ixtania.vme.gui.VMEBaseClass;
import com.ixtania.vme.gui.VMENowPlayingFragment;
import com.ixtania.vme.gui.VMEWebView;
import com.ixtania.vme.gui.dialog.CustomDialogBox;
import com.ixtania.vme.gui.utils.CustomTextView;
import com.ixtania.vme.gui.utils.ToastHelper;
import com.ixtania.vme.log.LogHub;

import java.util.ArrayList;

/**
 * One object serves as click, seek bar, seek-complete, audio focus and event hub listener, so
 * every callback reads and writes the same fields; the progress-changed, start-tracking and
 * seek-complete callbacks have empty bodies.
 */
public class MiniPlayerController
  implements AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnSeekCompleteListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, EventListener
{
  /**
   * Shared handler that both scheduleProgressUpdate and progressUpdater post through, so while it
   * is null the loop neither starts nor reschedules. setFragment creates it and hands it to the
   * service with setClientHandler; ensureService sets it back to null whenever no service is
   * found.
   */
  static NowPlayingHandler playerStateListener;
  /**
   * Created lazily by getInstance; because the constructor subscribes to notifiers, that
   * subscription happens once per instance.
   */
  private static MiniPlayerController instance;
  /**
   * Both are filled when audio focus is requested, taken from the activity if one is attached,
   * otherwise from the fragment's activity. onAudioFocusChange unregisters mediaButtonReceiver on
   * a permanent loss.
   */
  AudioManager audioManager;
  ComponentName mediaButtonReceiver;
  /**
   * Overwritten by each ensureService call and may become null between calls, so methods that read
   * it without ensureService need a service already set.
   */
  NowPlayingService nowPlayingService;
  VMEBaseClass baseActivity;
  VMENowPlayingFragment nowPlayingFragment;
  /**
   * Looked up from the fragment's root view in setFragment; progressUpdater writes position and
   * buffered progress into seekBar and time text into elapsedTimeView.
   */
  SeekBar seekBar;
  CustomTextView elapsedTimeView;
  /**
   * Created on the UI thread for event 263 and closed by events 151, 152 and 153.
   */
  ErrorDialog messageDialog;
  /**
   * The OK and cancel click cases dismiss this dialog, and the OK case builds its URL from
   * currentPlan, which must then be non-null because buildPlanUrl reads it directly.
   */
  private CustomDialogBox dialog;
  private PlanItem currentPlan;
  /**
   * Zero means no current track; buildPlanUrl adds content_id only when it is non-zero.
   */
  private long contentId;
  /**
   * Both are set together in setActivity, and the receiver is registered there only while either
   * is still null, which keeps it to one registration.
   */
  private IntentFilter headsetFilter;
  private HeadsetIntentReceiver headsetReceiver;
  /**
   * sendBroadcastAction prefers this context over the activity when sending broadcasts.
   */
  private Context context;
  /**
   * True makes the next progressUpdater tick return without posting another one, which ends the
   * loop. scheduleProgressUpdate and each tick that reschedules set it to false.
   */
  boolean updatePaused = true;
  /**
   * Reset to 0 by previousTrack, nextTrack and seekTo.
   */
  int skipCount = 0;
  /**
   * Set to true only after a transient focus loss that paused playback; on a focus gain it makes
   * onAudioFocusChange toggle playback back on.
   */
  private boolean resumeOnFocus = false;
  /**
   * Guards requestAudioFocus so a start while focus is already held does not request it again.
   * stopPlayback, seekTo and a permanent focus loss clear it, so the next start requests focus
   * again.
   */
  boolean focusHeld = false;
  /**
   * Seconds into a song below which previousTrack calls playPrevious() rather than restartSong2().
   */
  int restartThresholdSeconds = 3;
  /**
   * Tracks whether the progress indicators were last shown by onPlaybackStarted or hidden by
   * onPlaybackStopped, unless setPlaying overrides it; isPlaying returns this flag, not the
   * service state.
   */
  private boolean playing = false;
  /**
   * Holds the thumbnail URL of the last media item that matched the current track. stopPlayback
   * clears it, and setSongId can set it directly.
   */
  private String currentSongId = null;

  // Refreshes the seek bar and elapsed time once a second while updates are not paused.
  Runnable progressUpdater = new Runnable()
  {
    public void run()
    {
      // A tick does not start the loop again on its own; after updatePaused stops it,
      // scheduleProgressUpdate must post a new first tick.
      if (!MiniPlayerController.this.updatePaused)
      {
        // The views are refreshed only when fragment, seek bar and activity are all attached, the
        // mini player is expanded and isExiting() returns true. Otherwise the tick skips straight
        // to rescheduling.
        if ((MiniPlayerController.this.nowPlayingFragment != null) && (MiniPlayerController.this.seekBar != null) && (MiniPlayerController.this.baseActivity != null) && (MiniPlayerController.this.baseActivity.isMiniPlayerExpanded()) && (MiniPlayerController.this.baseActivity.isExiting()))
        {
          try
          {
            if ((MiniPlayerController.this.seekBar != null) && (MiniPlayerController.this.nowPlayingService != null))
            {
              // The value from getCurrentPosition() is put on the same bar whose max is set from getDuration() in
              // onSongStarted and setFragment, so the two must stay in one unit.
              int i = MiniPlayerController.this.nowPlayingService.getCurrentPosition();
              MiniPlayerController.this.seekBar.setProgress(i);
              // Secondary progress is getBufferedPosition() times one hundredth of getDuration(). For example, getDuration() 250000 and
              // getBufferedPosition() 40 give 2500 * 40 = 100000.
              int j = MiniPlayerController.this.nowPlayingService.getBufferedPosition() * (MiniPlayerController.this.nowPlayingService.getDuration() / 100);
              MiniPlayerController.this.seekBar.setSecondaryProgress(j);
              if (MiniPlayerController.this.elapsedTimeView != null) {
                MiniPlayerController.this.updateElapsedTime();
              }
            }
          }
          catch (Exception e)
          {
            // A failure in one tick is printed and does not stop the loop, because rescheduling
            // below runs after the catch.
            e.printStackTrace();
          }
        }
        // Rescheduling needs both an activity and the shared handler. If either is missing the
        // loop ends here even though updatePaused is still false.
        if (MiniPlayerController.this.baseActivity != null)
        {
          Handler handler = MiniPlayerController.playerStateListener;
          if (handler != null)
          {
            MiniPlayerController.this.updatePaused = false;
            handler.postDelayed(MiniPlayerController.this.progressUpdater, 1000L);
          }
        }
      }
    }
  };
  /**
   * Wraps loadContentId so it can be passed wherever a Runnable is expected.
   */
  Runnable contentLoader = new Runnable()
  {
    public void run()
    {
      loadContentId();
    }
  };

  /**
   * Private, so the only instance comes from getInstance; subscribing in the constructor means hub
   * events reach the controller before any activity or fragment is attached.
   */
  private MiniPlayerController()
  {
    addEventListeners();
  }

  /**
   * Shows the progress indicators before a start, skip or seek so they are visible while the
   * service loads. If neither view is attached nothing is shown, and playing falls back to false.
   */
  final void onPlaybackStarted()
  {
    this.playing = true;
    if (this.baseActivity != null) {
      this.baseActivity.showMiniPlayerProgress();
    }
    if (this.nowPlayingFragment != null) {
      this.nowPlayingFragment.showProgress();
    }
    if ((this.nowPlayingFragment == null) && (this.baseActivity == null)) {
      this.playing = false;
    }
  }

  /**
   * Hides the indicators again. onSongStarted calls it once the song has begun, as do the
   * network-error event and the restart branch of previousTrack.
   */
  final void onPlaybackStopped()
  {
    this.playing = false;
    if (this.nowPlayingFragment != null) {
      this.nowPlayingFragment.hideProgress();
    }
    if (this.baseActivity != null) {
      this.baseActivity.hideMiniPlayerProgress();
    }
  }

  /**
   * The song id is cleared before updateNowPlaying refreshes the UIs. Notification and widget
   * broadcasts are sent only when there is no service or isPlaying() is false. Focus is abandoned only
   * when both audioManager and the service exist. setSleepTimer(-1) receives the same value onAudioFocusChange
   * passes on a permanent loss.
   */
  final void stopPlayback()
  {
    this.currentSongId = null;
    updateNowPlaying();
    // If ensureService returns false, the short-circuit keeps isPlaying() from being called on a null
    // service.
    if ((!ensureService()) || (!this.nowPlayingService.isPlaying()))
    {
      sendBroadcastAction("action_update_notification");
      sendBroadcastAction("action_refresh_widget");
    }
    // Makes the next progressUpdater tick return without posting another, which ends the loop.
    this.updatePaused = true;
    if ((this.audioManager != null) && (this.nowPlayingService != null))
    {
      this.audioManager.abandonAudioFocus(this);
      this.nowPlayingService.setSleepTimer(-1);
      this.focusHeld = false;
    }
  }

  /**
   * Reads the service through NowPlayingConnection using baseActivity, which may be null. With no
   * service it clears the shared handler and returns false. While the handler is null the result
   * comes from postToUiThread, so it only reports whether posting to the UI thread succeeded; this
   * method does not create the handler. With no activity and no fragment activity it falls through
   * to true.
   */
  final boolean ensureService()
  {
    this.nowPlayingService = NowPlayingConnection.getInstance(this.baseActivity).getNowPlayingService();
    if (this.nowPlayingService == null)
    {
      playerStateListener = null;
      return false;
    }
    if (playerStateListener == null)
    {
      LogHub.logInfo("NowPlayingService", "Setting mini player handler");
      if (this.baseActivity != null)
        return postToUiThread(this.baseActivity);
      if ((this.nowPlayingFragment != null) && (this.nowPlayingFragment.getActivity() != null))
        return postToUiThread(this.nowPlayingFragment.getActivity());
    }
    return true;
  }

  /**
   * Treats getCurrentPosition() as milliseconds. For example, 125000 gives minutes 2 and seconds 5, shown as
   * "02:05". Hours are dropped, so 3725000 also shows "02:05", and 0 shows "00:00". Callers must
   * check elapsedTimeView for null, because the catch block uses it too.
   */
  final void updateElapsedTime()
  {
    long l = this.nowPlayingService.getCurrentPosition();
    String elapsed = "00:00";
    try
    {
      // Seconds and minutes each wrap at 60, so only the minute and second parts of the position
      // remain.
      int seconds = (int)(l / 1000L) % 60;
      int minutes = (int)(l / 60000L % 60L);
      if ((minutes > 0) || (seconds > 0))
      {
        String minutesDigits = String.format("%d", Integer.valueOf(minutes));
        String secondsDigits = String.format("%d", Integer.valueOf(seconds));
        String minutesText = minutesDigits.length() == 1 ? "0" + minutesDigits : minutesDigits;
        String secondsText = secondsDigits.length() == 1 ? "0" + secondsDigits : secondsDigits;
        elapsed = minutesText + ":" + secondsText;
      }
      this.elapsedTimeView.setText(elapsed);
    }
    catch (Exception e)
    {
      this.elapsedTimeView.setText(elapsed);
    }
  }

  /**
   * Tracks with getSource() == 2 have their id mapped through GlobalApplicationData.getSettings().getThirdPartyTrackId() before use.
   * The same mapping appears in loadContentId, onNowPlayingSongData, fetchSongData and
   * fetchCurrentSong. It must stay identical everywhere, or the id comparison in
   * onNowPlayingSongData stops matching.
   */
  final void sendPlayEvent()
  {
    if (this.nowPlayingService != null)
    {
      Track currentTrack = this.nowPlayingService.getCurrentTrack();
      if (currentTrack != null)
      {
        long id = currentTrack.getId();
        long mediaId = currentTrack.getSource() == 2 ? GlobalApplicationData.getSettings().getThirdPartyTrackId(id) : id;
        // Logs the mapped id with type "audio"; with no service or no current track nothing is
        // sent.
        new StreamLogRequest(mediaId, "audio", 0L).send();
      }
    }
  }

  /**
   * contentId is reset to 0 only inside the service check, so with no service it keeps its earlier
   * value. A null track leaves it at 0, and then no listener is added and no request goes out. For
   * a non-zero id the listener on notifier 13 is added first, then GetAllPlan is sent for that id.
   */
  final void loadContentId()
  {
    if (this.nowPlayingService != null)
    {
      Track currentTrack = this.nowPlayingService.getCurrentTrack();
      this.contentId = 0L;
      if (currentTrack != null)
      {
        if (currentTrack.getSource() == 2)
        {
          this.contentId = currentTrack.getId();
          this.contentId = GlobalApplicationData.getSettings().getThirdPartyTrackId(this.contentId);
        }
        else
        {
          this.contentId = currentTrack.getId();
        }
      }
      if (this.contentId != 0L)
      {
        EventHub.getInstance().getNotifier(13).addListener(this, 1000);
        new GetAllPlan(this.contentId, 1).send();
      }
    }
  }

  /**
   * Lazy creation on first call; later calls return the same object and its attached activity,
   * fragment and service.
   */
  public static MiniPlayerController getInstance()
  {
    if (instance == null)
      instance = new MiniPlayerController();
    return instance;
  }

  /**
   * Builds apiUrl, then lang and plan_id, adding content_id only when contentId is non-zero. For
   * example, plan id 7 with contentId 42 ends in "&plan_id=7&content_id=42", and with contentId 0
   * it ends in "&plan_id=7". plan must be non-null.
   */
  private String buildPlanUrl(PlanItem plan)
  {
    String url = plan.getApiUrl() + "?lang=" + ServerConfig.language + "&plan_id=" + plan.getPlanId();
    return this.contentId != 0L ? url + "&content_id=" + this.contentId : url;
  }

  /**
   * Data that is not a MediaItem makes the cast throw, and the exception is caught and logged. A
   * media item whose id differs from the current track's mapped id, for example one that arrived
   * after the track changed, is ignored, and only a matching one updates the views and
   * currentSongId.
   */
  private void onNowPlayingSongData(Object data)
  {
    try
    {
      MediaItem mediaItem = (MediaItem)data;
      if ((mediaItem != null) && (ensureService()))
      {
        Track currentTrack = this.nowPlayingService.getCurrentTrack();
        if (currentTrack != null)
        {
          long mediaId;
          if (currentTrack.getSource() == 2) {
            mediaId = GlobalApplicationData.getSettings().getThirdPartyTrackId(currentTrack.getId());
          } else {
            mediaId = currentTrack.getId();
          }
          if (mediaItem.getMediaId() == mediaId)
          {
            if (this.baseActivity != null) {
              this.baseActivity.onNowPlayingUpdated(mediaItem, mediaId);
            }
            if (this.nowPlayingFragment != null) {
              this.nowPlayingFragment.updateSongIfMatches(mediaItem, mediaId);
            }
            this.currentSongId = mediaItem.getThumbnailUrl();
          }
        }
      }
    }
    catch (Exception e)
    {
      LogHub.logInfo("NowPlaying", "VMEMiniPlayerController._nowPlayingSongDataReceived() Exception : " + e);
      e.printStackTrace();
    }
  }

  /**
   * Posts a Runnable with an empty body and returns true unless runOnUiThread throws, in which
   * case the exception is swallowed and false is returned.
   */
  private boolean postToUiThread(Activity activity)
  {
    boolean bool = false;
    try
    {
      activity.runOnUiThread(new Runnable()
      {
        public void run()
        {
        }
      });
      bool = true;
    }
    catch (Exception e) {}
    return bool;
  }

  /**
   * Takes whole seconds and drops hours. For example, 3725 gives (3725 % 3600) / 60 = 2 minutes
   * and 3725 % 60 = 5 seconds, shown as "02:05"; 59 gives "00:59".
   */
  private String formatTime(int totalSecs) {

      int minutes = (totalSecs % 3600) / 60;
      int seconds = totalSecs % 60;

      return String.format("%02d:%02d", Integer.valueOf(minutes), Integer.valueOf(seconds));

  }

  /**
   * Looks the view up on each call, so it works for any activity passed to setActivity, provided
   * that activity's layout contains the view. Without an activity nothing changes.
   */
  private void setElapsedTimeText(String elapsedTime)
  {
    if (this.baseActivity != null)
    {
      CustomTextView timeView = (CustomTextView)this.baseActivity.findViewById(R.id.tv_miniplayer_song_elapsed_time);
      timeView.setText(elapsedTime);
    }
  }

  /**
   * The context from setContext wins over the activity; with neither set, no broadcast is sent.
   */
  final void sendBroadcastAction(String action)
  {
    Intent intent = new Intent(action);
    if (this.context != null) {
      this.context.sendBroadcast(intent);
    } else if (this.baseActivity != null) {
      this.baseActivity.sendBroadcast(intent);
    } else if (this.baseActivity != null) {
      this.baseActivity.sendBroadcast(intent);
    }
  }

  /**
   * Divides getDuration() by 1000 before formatTime, so getDuration() is read in milliseconds here. nowPlayingService
   * must be non-null.
   */
  private void setTotalTimeText()
  {
    if (this.baseActivity != null)
    {
      CustomTextView timeView = (CustomTextView)this.baseActivity.findViewById(R.id.tv_miniplayer_song_total_time);
      // For example, getDuration() 245000 gives formatTime(245), shown as "04:05".
      timeView.setText(formatTime(this.nowPlayingService.getDuration() / 1000));
    }
  }

  /**
   * Called only from the constructor. registerEventListeners adds notifiers 2 and 10 again but not
   * 4.
   */
  private void addEventListeners()
  {
    EventHub.getInstance().getNotifier(2).addListener(this, 1000);
    EventHub.getInstance().getNotifier(10).addListener(this, 1000);
    EventHub.getInstance().getNotifier(4).addListener(this, 500);
  }

  /**
   * Without a service nothing is refreshed. With one, the activity refreshes its now-playing area
   * and the fragment gets the service to read its data from.
   */
  private void updateNowPlaying()
  {
    if (ensureService())
    {
      if (this.baseActivity != null) {
        this.baseActivity.refreshNowPlaying();
      }
      if (this.nowPlayingFragment != null)
        this.nowPlayingFragment.updateNowPlayingData(this.nowPlayingService);
    }
  }

  /**
   * Does nothing while isLoading() or isSkipping() is true. nowPlayingService must be non-null on entry, since it
   * is read before ensureService runs. Otherwise the work runs on a new thread: if isPlaying() is true it
   * pauses with pause2() and stops the progress loop; if not, it takes focus once, shows progress,
   * calls play2() and restarts the loop.
   */
  private void togglePlaybackInBackground()
  {
    // A tap during loading or skipping is dropped rather than queued.
    if ((!this.nowPlayingService.isLoading()) && (!this.nowPlayingService.isSkipping()))
    {
      new Thread(new Runnable()
      {
        public void run()
        {
          if (ensureService())
          {
            // The pause branch neither hides the indicators nor touches audio focus; it only stops
            // the progress loop at its next tick.
            if (nowPlayingService.isPlaying())
            {
              LogHub.logInfo("AUDIO FOCUS", "Paused at: " + nowPlayingService.getCurrentPosition());
              nowPlayingService.pause2();
              updatePaused = true;
            }
            else
            {
              if (!focusHeld)
              {
                if (baseActivity != null)
                {
                  // The activity is preferred over the fragment's activity.
                  audioManager = ((AudioManager)baseActivity.getSystemService(Context.AUDIO_SERVICE));
                  mediaButtonReceiver = new ComponentName(baseActivity, MediaButtonIntentReceiver.class);
                }
                else if ((nowPlayingFragment != null) && (nowPlayingFragment.getActivity() != null))
                {
                  audioManager = ((AudioManager)nowPlayingFragment.getActivity().getSystemService(Context.AUDIO_SERVICE));
                  mediaButtonReceiver = new ComponentName(nowPlayingFragment.getActivity(), MediaButtonIntentReceiver.class);
                }
                if (audioManager != null)
                {
                  // The media button receiver is registered only when focus was requested.
                  audioManager.requestAudioFocus(MiniPlayerController.this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                  focusHeld = true;
                  audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
                }
              }
              LogHub.logInfo("AUDIO FOCUS", "Playing started at: " + nowPlayingService.getCurrentPosition());
              // Indicators are shown before play2() so they are visible while the track starts,
              // and the progress loop is scheduled after it.
              onPlaybackStarted();
              nowPlayingService.play2();
              scheduleProgressUpdate();
            }
            // Runs on the background thread for both the pause and play branches.
            refreshPlaybackUi();
          }
        }
      }).start();
    }
  }

  private void previousTrack()
  {
    if (ensureService())
    {
      // Indicators are shown before the thread starts. In the playPrevious branch they stay
      // visible until onPlaybackStopped runs, for example from onSongStarted.
      onPlaybackStarted();
      this.skipCount = 0;
      new Thread(new Runnable()
      {
        public void run()
        {
          // Near the start of a song go to the previous one, otherwise restart the current one.
          if ((nowPlayingService.getCurrentPosition() / 1000) < restartThresholdSeconds) {
            // With the threshold of 3, a position of 2500 ms gives 2, which goes to the previous
            // song; 3000 ms gives 3, which restarts the current one.
            nowPlayingService.playPrevious();
          }
          else{ 
            nowPlayingService.restartSong2();
            onPlaybackStopped();
          }
        }
      }).start();
    }
  }

  /**
   * Same pattern as previousTrack, with playNext2() as the service call.
   */
  private void nextTrack()
  {
    if (ensureService())
    {
      onPlaybackStarted();
      this.skipCount = 0;
      new Thread(new Runnable()
      {
        public void run()
        {
          nowPlayingService.playNext2();
        }
      }).start();
    }
  }

  /**
   * Always refreshes the now-playing views, but opens the player only when isPlaying() or isLoading() is true.
   */
  final void refreshPlaybackUi()
  {
    // Views are refreshed first, then openPlayer runs only for a playing or loading service.
    updateNowPlaying();
    // Reads nowPlayingService directly, so it must be non-null even though updateNowPlaying checks
    // it first.
    if ((this.nowPlayingService.isPlaying()) || (this.nowPlayingService.isLoading()))
      openPlayer();
  }

  /**
   * Shows the indicators, then refreshes the views and opens the player when the service is
   * playing or loading.
   */
  final void resetPlaybackState()
  {
    onPlaybackStarted();
    refreshPlaybackUi();
  }

  /**
   * Runs when a song has begun. It hides the indicators, sets the time texts, takes audio focus if
   * not held, sizes the seek bar, starts the progress loop, requests details for the track,
   * refreshes the views and sends three broadcasts. nowPlayingService must be non-null on entry.
   */
  final void onSongStarted()
  {
    Track currentTrack = this.nowPlayingService.getCurrentTrack();
    if (currentTrack != null) {
      LogHub.logDebug("CM", "VMEMiniPlayerController._songStarted() CurrentPlayingTrack:" + currentTrack.getName() + " Album name:" + currentTrack.getAlbumName() + " album Art url:" + currentTrack.getLocalPath());
    } else {
        LogHub.logDebug("CM", "VMEMiniPlayerController._songStarted() CurrentPlayingTrack: null");
    }
    if (currentTrack != null) {
      Analytics.getInstance().logSongPlayed(currentTrack.getName(), "", currentTrack.getAlbumName(), "");
    }
    onPlaybackStopped();
    if (this.baseActivity != null)
    {
      setTotalTimeText();
      // For example, a position of 65000 ms gives formatTime(65), shown as "01:05".
      setElapsedTimeText(formatTime(this.nowPlayingService.getCurrentPosition() / 1000));
    }
    // Same focus acquisition as in togglePlaybackInBackground; focusHeld keeps a second song from
    // requesting focus again.
    if (!this.focusHeld)
    {
      if (this.baseActivity != null)
      {
        this.audioManager = ((AudioManager)this.baseActivity.getSystemService(Context.AUDIO_SERVICE));
        this.mediaButtonReceiver = new ComponentName(this.baseActivity, MediaButtonIntentReceiver.class);
      }
      else if ((this.nowPlayingFragment != null) && (this.nowPlayingFragment.getActivity() != null))
      {
        this.audioManager = ((AudioManager)this.nowPlayingFragment.getActivity().getSystemService(Context.AUDIO_SERVICE));
        this.mediaButtonReceiver = new ComponentName(this.nowPlayingFragment.getActivity(), MediaButtonIntentReceiver.class);
      }
      if (this.audioManager != null)
      {
        this.audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        this.focusHeld = true;
        this.audioManager.registerMediaButtonEventReceiver(this.mediaButtonReceiver);
      }
    }
    // The max from getDuration() pairs with the progress from getCurrentPosition() that progressUpdater sets each tick.
    if ((this.seekBar != null) && (this.nowPlayingService != null)) {
      this.seekBar.setMax(this.nowPlayingService.getDuration());
    }
    scheduleProgressUpdate();
    // Submits a MediaItem for the current track's mapped id.
    fetchSongData(this.nowPlayingService.getCurrentTrack());
    refreshPlaybackUi();
    sendBroadcastAction("action_update_notification");
    sendBroadcastAction("action_refresh_widget");
    // Besides the notification and widget updates, sends action_update_track_related_albums, which
    // only this method sends here.
    sendBroadcastAction("action_update_track_related_albums");
  }

  /**
   * Needs both an attached activity and the shared handler; with either missing nothing is posted
   * and updatePaused keeps its value. The first tick comes one second after the call.
   */
  final void scheduleProgressUpdate()
  {
    if (this.baseActivity != null)
    {
      Handler handler = playerStateListener;
      if (handler != null)
      {
        this.updatePaused = false;
        handler.postDelayed(this.progressUpdater, 1000L);
      }
    }
  }

  /**
   * Returns 2 for every event. Event 2 data must be a MediaItem and is skipped when null (a
   * failed detail request).
   */
  @Override
  public int onEvent(int eventId, Object data) {
	  // Event 2 data reaches onNowPlayingSongData only when non-null; events without a case fall
	  // to default.
	  switch (eventId) {
		  case 2:
		  {
			  MediaItem mediaItem = (MediaItem) data;
			  if (mediaItem != null)
				  onNowPlayingSongData(data);
			  break;
		  }

              // Closes any open message dialog, then calls playNext2(), the same call nextTrack makes.
              case 151:
            	  if(messageDialog != null)
            		  messageDialog.close2();
            	  if(ensureService())
            		  nowPlayingService.playNext2();
            	  break;
            	  
              // Events 152 and 153 only close the message dialog, with no playback change.
              case 152:
            	  if(messageDialog != null)
            		  messageDialog.close2();
            	  break;
            	  
              case 153:
            	  if(messageDialog != null)
            		  messageDialog.close2();
            	  break;

		  // Hides the indicators and, when an activity is attached, builds the network error
		  // dialog on its UI thread. The dialog is kept in messageDialog so events 151 to 153 can
		  // close it.
		  case 263:
		  {
			  onPlaybackStopped();
			  Activity activity = null;
			  if (this.baseActivity != null)
				  activity = this.baseActivity;
			  if (activity != null)
				  activity.runOnUiThread(new Runnable() {
					  @Override
					  public void run() {
						  String message = baseActivity.getResources().getString(R.string.new_network_error);
						  messageDialog = new ErrorDialog(11, MiniPlayerController.this, "Network Error", message, 1);
					  }
				  });
			  break;
		  }

		  // Calls stop2(), the same call releasePlayer ends with, and clears the notification. This is
		  // done only when a user exists who is neither active nor logged in. Exceptions are
		  // logged and swallowed.
		  case 266:
              // A null user, or one that is active or logged in, leaves playback running.
              try {
                  VmeUser vmeUser = Core.getInstance().getVmeUser();
                  if (vmeUser != null && !vmeUser.isActive() && !vmeUser.isLoggedIn()) {
                      this.nowPlayingService.stop2();
                      VmeNotificationManager.getInstance().clearNotification2();
                  }
              } catch (Exception ex) {
                  LogHub.logDebug("VMEMiniPlayerController", "eventNotify() EVENT_WIFI_DATA_STATE_DETECTED Exception : " + ex);
                  ex.printStackTrace();
              }
              break;

		  default:
			  break;
	  }
      return 2;
  }

  /**
   * Focus is abandoned and focusHeld cleared before seekTo(playlistIndex), stop2() and loadTrackToPlay2() run on the new
   * thread. The next start in togglePlaybackInBackground or onSongStarted therefore requests focus
   * again.
   */
  public void seekTo(final int playlistIndex)
  {
    if (ensureService())
    {
      onPlaybackStarted();
      this.skipCount = 0;
      new Thread(new Runnable()
      {
        public void run()
        {
          if ((MiniPlayerController.this.audioManager != null) && (MiniPlayerController.this.nowPlayingService != null))
          {
            MiniPlayerController.this.audioManager.abandonAudioFocus(MiniPlayerController.this);
            MiniPlayerController.this.nowPlayingService.setSleepTimer(-1);
            MiniPlayerController.this.focusHeld = false;
          }
          // Runs seekTo(playlistIndex), stop2() and loadTrackToPlay2() in that order on the same
          // thread.
          nowPlayingService.seekTo(playlistIndex);
          nowPlayingService.stop2();
          nowPlayingService.loadTrackToPlay2();
        }
      }).start();
    }
  }

  /**
   * Stores the context that sendBroadcastAction prefers and refreshes the service reference.
   */
  public void setContext(Context newContext)
  {
    this.context = newContext;
    ensureService();
  }

  /**
   * Uses the same id mapping as sendPlayEvent. A null track is only logged.
   */
  public void fetchSongData(Track track){
    LogHub.logDebug("CM", "VMEMiniPlayerController.fetchSongData(): track==" + track);
    if (track != null)
    {
    	MediaItem mediaItem = new MediaItem(track.getSource() == 2 ? GlobalApplicationData.getSettings().getThirdPartyTrackId(track.getId()) : track.getId());
    	mediaItem.submit();
    }
  }

  /**
   * The progress loop resumes only when a service exists and isPlaying() is true. The headset receiver is
   * registered once, on the application context of the first activity passed in. Later activities do
   * not register it again, and registration failures are ignored.
   */
  public void setActivity(VMEBaseClass newActivity)
  {
    // The activity is stored before ensureService runs, so ensureService and
    // scheduleProgressUpdate see the new activity.
    this.baseActivity = newActivity;
    if ((this.nowPlayingService != null) && (this.nowPlayingService.isPlaying()))
    {
      scheduleProgressUpdate();
      // The time texts are refreshed here only when a fragment is also attached.
      if (this.nowPlayingFragment != null)
      {
        setTotalTimeText();
        setElapsedTimeText(formatTime(this.nowPlayingService.getCurrentPosition() / 1000));
      }
    }
    ensureService();
    try
    {
      if ((this.headsetFilter == null) || (this.headsetReceiver == null))
      {
        this.headsetFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        this.headsetReceiver = new HeadsetIntentReceiver();
        newActivity.getApplicationContext().registerReceiver(this.headsetReceiver, this.headsetFilter);
      }
      return;
    }
    catch (Exception e) {}
  }

  /**
   * fragment must be non-null and its root view must hold the seek bar and elapsed time views. The
   * bar is first seeded from the service reference already held, using the same buffered-progress
   * formula as progressUpdater. ensureService then refreshes the reference, the handler is created
   * once, and it is attached to whichever service is current.
   */
  public void setFragment(VMENowPlayingFragment fragment)
  {
    this.nowPlayingFragment = fragment;
    this.seekBar = ((SeekBar)this.nowPlayingFragment.getRootView().findViewById(R.id.now_playing_seekbar));
    this.elapsedTimeView = ((CustomTextView)this.nowPlayingFragment.getRootView().findViewById(R.id.now_playing_tv_elapsedTime));
    if (this.nowPlayingService != null)
    {
      this.seekBar.setMax(this.nowPlayingService.getDuration());
      this.seekBar.setProgress(this.nowPlayingService.getCurrentPosition());
      int i = this.nowPlayingService.getBufferedPosition() * (this.nowPlayingService.getDuration() / 100);
      this.seekBar.setSecondaryProgress(i);
    }
    if (ensureService())
    {
      // The connection is looked up again with baseActivity, and its service replaces the one
      // ensureService just set when the connection is non-null.
      NowPlayingConnection toReturn = NowPlayingConnection.getInstance(baseActivity);
      if (playerStateListener == null)
          playerStateListener = new NowPlayingHandler(this);
      
      if(toReturn != null)
          nowPlayingService = toReturn.getNowPlayingService();
    }
    // Attaches the handler so the service can send messages to NowPlayingHandler; with no service
    // or no handler nothing is attached.
    if ((this.nowPlayingService != null) && (playerStateListener != null))
      this.nowPlayingService.setClientHandler(playerStateListener);
  }

  /**
   * Overwrites the value that onNowPlayingSongData also writes and stopPlayback clears.
   */
  public void setSongId(String trackThumbNailUrl) {
	this.currentSongId = trackThumbNailUrl;
	  
  }

  /**
   * Changes only the flag that isPlaying returns, without showing or hiding any indicator.
   */
  public void setPlaying(boolean playing) {
	this.playing = playing;
	  
  }

  /**
   * Adds notifiers 2 and 10 again with the priority the constructor passes.
   */
  public void registerEventListeners()
  {
    EventHub.getInstance().getNotifier(2).addListener(this, 1000);
    EventHub.getInstance().getNotifier(10).addListener(this, 1000);
  }

  public void togglePlayback()
  {
    togglePlaybackInBackground();
  }

  /**
   * Three-way change on hasPrevious() and isRepeating(). When hasPrevious() is true, both setters get false. When only isRepeating() is
   * true, setShuffle(true) is called. When neither is true, setCacheEnabled(true) is called. The toast below reads the
   * state after the change. Toast and broadcasts happen only when the fragment has an activity.
   */
  public void toggleRepeat()
  {
    // Without a service no setter runs and the views are not refreshed.
    if (ensureService())
    {
      if (this.nowPlayingService.hasPrevious()) {
        this.nowPlayingService.setShuffle(false);
        this.nowPlayingService.setCacheEnabled(false);
      } else if (!this.nowPlayingService.hasPrevious() && this.nowPlayingService.isRepeating()) {
        this.nowPlayingService.setShuffle(true);
        this.nowPlayingService.setCacheEnabled(false);
      } else if (!this.nowPlayingService.hasPrevious()) {
        this.nowPlayingService.setShuffle(false);
        this.nowPlayingService.setCacheEnabled(true);
      }
      refreshPlaybackUi();
    }
    // This block runs whether or not ensureService succeeded above and reads nowPlayingService,
    // which must then be non-null.
    if ((this.nowPlayingFragment != null) && (this.nowPlayingFragment.getActivity() != null))
    {
      if (this.nowPlayingService.hasPrevious()) {
        ToastHelper.showToastOnMainThread("Repeat all enabled");
      } else if (this.nowPlayingService.isRepeating()) {
        ToastHelper.showToastOnMainThread("Repeat one enabled");
      } else {
        ToastHelper.showToastResource(R.string.msg_repeat_turned_off);
      }
      sendBroadcastAction("action_update_notification");
      sendBroadcastAction("action_refresh_widget");
    }
  }

  /**
   * Flips hasNext() through setLooping(). The toast then reports the new value.
   */
  public void toggleShuffle()
  {
    // For example, hasNext() true calls setLooping(false), after which the toast reads hasNext()
    // again.
    if (ensureService())
    {
      this.nowPlayingService.setLooping(!this.nowPlayingService.hasNext());
      refreshPlaybackUi();
    }
    // Like toggleRepeat, this block reads nowPlayingService outside the ensureService check, so a
    // service reference must already exist.
    if ((this.nowPlayingFragment != null) && (this.nowPlayingFragment.getActivity() != null))
    {
      if (this.nowPlayingService.hasNext()) {
    	  ToastHelper.showToastResource(R.string.msg_shuffle_turned_on);
      }else {
    	  ToastHelper.showToastResource(R.string.msg_shuffle_turned_off);
      }
      sendBroadcastAction("action_update_notification");
      sendBroadcastAction("action_refresh_widget");
    }
  }

  /**
   * Returns the indicator flag, which can differ from isServicePlaying while a track loads.
   */
  public boolean isPlaying()
  {
    return this.playing;
  }

  /**
   * May be null when the last ensureService call found no service.
   */
  public NowPlayingService getNowPlayingService()
  {
    return this.nowPlayingService;
  }

  /**
   * Asks the service whether a track is being loaded; false without a service.
   */
  public boolean isLoading()
  {
    return this.nowPlayingService != null && this.nowPlayingService.isLoading();
  }

  /**
   * Same mapping and submit as fetchSongData, applied to the service's current track; with no
   * service or no track nothing is sent.
   */
  public void fetchCurrentSong()
  {
    if (this.nowPlayingService != null)
    {
      Track currentTrack = this.nowPlayingService.getCurrentTrack();
      if (currentTrack != null)
      {
        long mediaId;
        if (currentTrack.getSource() == 2) {
          mediaId = GlobalApplicationData.getSettings().getThirdPartyTrackId(currentTrack.getId());
        } else {
          mediaId = currentTrack.getId();
        }
        new MediaItem(mediaId).submit();
      }
    }
  }

  /**
   * Needs a non-null service, since refreshPlaybackUi reads it directly.
   */
  public void refreshWidgetList()
  {
    refreshPlaybackUi();
    sendBroadcastAction("action_refresh_widget_list");
  }

  /**
   * nowPlayingService must be non-null. When isPlaying() is false, nothing happens.
   */
  public void pausePlayback()
  {
    if (this.nowPlayingService.isPlaying())
    {
      this.nowPlayingService.pause2();
      // Ends the progress loop at its next tick; the views are then refreshed, but the player is
      // not opened because isPlaying() is now false.
      this.updatePaused = true;
      refreshPlaybackUi();
    }
  }

  /**
   * Without an attached activity this does nothing.
   */
  public void openPlayer()
  {
    if (this.baseActivity != null)
      this.baseActivity.onSongsChanged();
  }

  /**
   * nowPlayingService must be non-null.
   */
  public boolean isServicePlaying()
  {
    return this.nowPlayingService.isPlaying();
  }

  /**
   * The plan check is switched off only around loadTrackToPlay2() and switched back on after it.
   * If that call throws, the flag stays off.
   */
  public void restartSong()
  {
    if (this.nowPlayingService != null)
    {
      this.nowPlayingService.setPlanCheckEnabled(false);
      this.nowPlayingService.loadTrackToPlay2();
      this.nowPlayingService.setPlanCheckEnabled(true);
    }
  }

  /**
   * Leaves the plan check off after stopping; nothing in this method turns it back on.
   */
  public void releasePlayer()
  {
    if (this.nowPlayingService != null)
    {
      this.nowPlayingService.setPlanCheckEnabled(false);
      this.nowPlayingService.stop2();
    }
  }

  /**
   * Null until a matching media item arrives, after stopPlayback, or after setSongId(null).
   */
  public String getSongId()
  {
    return this.currentSongId;
  }

  /**
   * On a transient loss while playing, playback is toggled to pause and
   * resumeOnFocus is remembered. On a permanent loss, playback is paused if isPlaying() is true, then
   * focus and the media button receiver are given up.
   */
  @Override
  public void onAudioFocusChange(int focusChange)
  {
    // Both transient kinds, including the one that allows ducking, go to the else branch and pause
    // instead of lowering volume.
    if ((focusChange != AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) && (focusChange != AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK))
    {
      if (focusChange == AudioManager.AUDIOFOCUS_GAIN)
      {
        LogHub.logInfo("AUDIOFOCUS_GAIN", "AUDIO FOCUS");
        if (this.resumeOnFocus)
          togglePlaybackInBackground();
      }
      else if (focusChange == AudioManager.AUDIOFOCUS_LOSS)
      {
        LogHub.logInfo("AUDIOFOCUS_LOSS", "AUDIO FOCUS");
        // Toggling a playing service pauses it, and that pause runs on a background thread.
        if ((this.nowPlayingService != null) && (this.nowPlayingService.isPlaying()))
          togglePlaybackInBackground();
        if ((this.audioManager != null) && (this.nowPlayingService != null))
        {
          this.audioManager.abandonAudioFocus(this);
          this.nowPlayingService.setSleepTimer(focusChange);
          this.focusHeld = false;
          // The receiver is unregistered only when one was created during a focus request.
          if (this.mediaButtonReceiver != null)
            this.audioManager.unregisterMediaButtonEventReceiver(this.mediaButtonReceiver);
        }
      }
    }
    else
    {
      LogHub.logInfo("AUDIOFOCUS_LOSS_TRANSIENT", "AUDIO FOCUS");
      if ((this.nowPlayingService != null) && (this.nowPlayingService.isPlaying()))
      {
        togglePlaybackInBackground();
        this.resumeOnFocus = true;
      }
      else
      {
        this.resumeOnFocus = false;
      }
    }
  }

  /**
   * Handles the mini player and now-playing buttons. Nothing happens without a service or an
   * attached activity, and before startup completes a toast asks the user to wait. The current
   * track is read once before the switch and may be null; the track-based cases then show a "no
   * songs" toast instead.
   */
  @Override
  public void onClick(View v)
  {
    Activity activity = null;
    if(ensureService()){
      VMEBaseClass theActivity = null;
      if(baseActivity != null)
    	  theActivity = baseActivity;
      if (theActivity != null) {
    	  if(!Core.getInstance().isStartupComplete()) {
    		  ToastHelper.showToastOnMainThread("Authentication is in progress.\nPlease try after some time.");
    	  } else {
    	  Track currentTrack = this.nowPlayingService.getCurrentTrack();
    	  switch (v.getId()){
    	 case R.id.ll_btn_cancel:
    		 if (this.dialog != null)
	             this.dialog.dismiss();	
    		 break;
    	 // Dismisses the dialog, then opens the web view with the plan URL from buildPlanUrl. The
    	 // header extra is added only when offline mode and a wifi connection are both reported.
    	 case R.id.ll_btn_ok:
    	 {
           if (this.dialog != null)
            this.dialog.dismiss();
            if (this.baseActivity != null) {
                activity = this.baseActivity;
            } else if ((this.nowPlayingFragment != null) && (this.nowPlayingFragment.getActivity() != null)) {
                activity = this.nowPlayingFragment.getActivity();
            }
          if (activity != null) {
              Intent intent = new Intent(activity.getBaseContext(), VMEWebView.class);
              String url = buildPlanUrl(this.currentPlan);
	           if ((HttpCommunication.isOfflineMode()) && (HttpCommunication.isWifiConnected())) {
	               intent.putExtra("header", true);
	           }
              intent.putExtra("url", url);
              activity.startActivity(intent);
          }
          break;
    	 }
    	case R.id.iv_repeat:
      		 toggleRepeat();
             break;
    	 case R.id.iv_mini_player_previous:
    	 case R.id.iv_miniplayer_prev:
    		 previousTrack();
    		 break;
    	  case R.id.iv_play:
    	  case R.id.iv_miniplayer_play:
    	  {
    		  // When ServerConfig.isProduction is set and wifi is reported connected, the play
    		  // button shows the network error instead of toggling playback.
    		  if(ServerConfig.isProduction && HttpCommunication.isWifiConnected()){
    			  WifiNetworkHandler.getInstance().showNetworkError();
    			  break;
    		  }
              togglePlaybackInBackground();
    		  break;
    	  }
    	 case R.id.iv_mini_player_next:
    	 case R.id.iv_miniplayer_next:
    		 nextTrack();
    		 break;
    	case R.id.iv_shuffle:
    		 toggleShuffle();
    		 break;    		 
    	 case R.id.iv_album_art:
    	 case R.id.ll_miniplayer_albuminfo:
    		 if (this.baseActivity != null)
                 this.baseActivity.expandPanel();
             break;
    	  // Passes the icon's grandparent view to the activity's context menu handler; if either
    	  // parent is missing, nothing happens.
    	  case R.id.miniplayer_iv_menu_icon:
    	  {
    		  View parent = (View) v.getParent();
              if (parent != null && this.baseActivity != null) {
                  View parent1 = (View) parent.getParent();
                  if (parent1 != null) {
                      this.baseActivity.onMiniContextMenuClicked(parent1);
                  }
              }
    		break;
    	  }
    	 // The download controller is looked up for the activity. With a track but no controller,
    	 // nothing is queued and no toast is shown.
    	 case R.id.iv_miniplayer_download:
    	 {
    		 if (currentTrack != null) {
    			 if (theActivity != null) {
    				 DownloadController downloadController = DownloadController.getInstance(theActivity);
    				 if (downloadController != null) {
    					 // Tracks with getSource() == 2 are queued unchanged. Others are rebuilt as a
    					 // MediaItem from getId(), with the title from getName().
    					 if (currentTrack.getSource() == 2) {
    						 downloadController.queueMySong(currentTrack);
    						 break;
    					 }
    					 MediaItem mediaItem = new MediaItem(currentTrack.getId());
    					 mediaItem.setTitle(currentTrack.getName());
    					 mediaItem.setStreamUrl(currentTrack.getAlbumName());
    					 downloadController.queueVmeSong(mediaItem);
    				 }
    			 }
    			 break;
    		 }
    		 ToastHelper.showToastResource(R.string.lbl_no_songs_to_download);
    		 break;
    	 }
    	 // Only after addMySongsToFavourites returns true is the track marked rated, the
    	 // notification updated and the favourite button disabled.
    	 case R.id.iv_miniplayer_add_to_fav:
    	 {
    		 if (currentTrack != null) {
    			 ArrayList<Track> trackList = new ArrayList<Track>();
    			 trackList.add(currentTrack);
    			 ContextMenuController.getInstance().setContext(theActivity);
    			 if (ContextMenuController.getInstance().addMySongsToFavourites(trackList)) {
    				 currentTrack.setRated(true);
    				 VmeNotificationManager.getInstance().updateCurrentNotification2(currentTrack, theActivity);
    				 this.baseActivity.disableFavoriteButton();
    			 }
    			 break;
    		 }
    		 ToastHelper.showToastResource(R.string.lbl_no_songs_to_favourite);
    		 break;
    	 }
    	 case R.id.iv_miniplayer_facebook:
    	 {
    		 if (currentTrack != null) {
    			 ContextMenuController.getInstance().setContext(theActivity);
                 ContextMenuController.getInstance().shareOnFacebook(currentTrack, 111);
                 break;
             }
    		 ToastHelper.showToastResource(R.string.lbl_no_songs_to_share);
    		 break;
    	 }
    	 // A non-numeric getThirdPartyId() makes Long.parseLong throw, and nothing in this method
    	 // catches it.
    	 case R.id.iv_miniplayer_callerTune:
    	 {
    		 if (currentTrack != null) {
    			 if(currentTrack != null){
    				 long songID = 0L;
                     // An getSource() == 1 track uses getId(). An getSource() == 2 track parses getThirdPartyId(), and a null or
                     // empty getThirdPartyId() leaves the id at 0. Other track types also keep 0.
                     if (currentTrack.getSource() == 1) {
                         songID = currentTrack.getId();
                     } else if (currentTrack.getSource() == 2) {
                         String thirdPartyId = currentTrack.getThirdPartyId();
                         if (thirdPartyId != null && !thirdPartyId.equals("")) {
                             songID = Long.parseLong(thirdPartyId);
                         }
                     }
                 	if(this.baseActivity != null){
                 		activity = this.baseActivity;
                 	}else if(this.baseActivity != null){
                 		activity = this.baseActivity;
                 	}
                 	 // The activity is set on ContextMenuController before the caller tune
                 	 // request, which passes the track name, local path and computed id.
                 	 ContextMenuController.getInstance().setContext(activity);
                 	 ContextMenuController.getInstance().setCallerTune2(currentTrack.getName(), currentTrack.getLocalPath(), songID);
                 }
    			 break;
    		 }
    		 ToastHelper.showToastResource(R.string.lbl_no_songs_for_callertune);
    		 break;
    	 }
    	 // Needs both a track and an activity; otherwise the playlist toast is shown.
    	 case R.id.iv_miniplayer_add_to_playlist:
    		 if (currentTrack != null && theActivity != null) {
    		     LogHub.logInfo("AddToPlaylist", "VMEMiniPlayerController.onClick() playing track id = " + currentTrack.getId());
    		     new AddToPlaylistController(theActivity).addPlayingTrackToPlaylist(currentTrack);
    		     break;
    		 }
    		 ToastHelper.showToastResource(R.string.lbl_no_songs_to_playlist);
    		 break;
    	 // Like the other share cases, this sets the activity on ContextMenuController before
    	 // calling its share method and shows the share toast when there is no track.
    	 case R.id.iv_miniplayer_twitter:
    	 {
    		 if (currentTrack != null) {
    		     ContextMenuController.getInstance().setContext(theActivity);
                 ContextMenuController.getInstance().shareOnTwitter(currentTrack, 111);
                 break;
             }
    		 ToastHelper.showToastResource(R.string.lbl_no_songs_to_share);
    		 break;
    	 }
    	 case R.id.iv_miniplayer_shareSMS:
    	 {
    		 if (currentTrack != null) {
    			 ContextMenuController.getInstance().setContext(theActivity);
                 ContextMenuController.getInstance().shareBySms(currentTrack, 111);
                 break;
             }
    		 ToastHelper.showToastResource(R.string.lbl_no_songs_to_share);
    		 break;
    	 }
    	 case R.id.iv_miniplayer_share:
    	 {
    		 if (currentTrack != null) {
                 ContextMenuController.getInstance().setContext(theActivity);
                 ContextMenuController.getInstance().shareViaIntent(currentTrack, 111);
                 break;
             }
    		 ToastHelper.showToastResource(R.string.lbl_no_songs_to_share);
    		 break;
    	 }
    	 default:
    		 break;
    	 }
    	  }
      }
    }
  }

  /**
   * Progress changes need no handling here; the bar is acted on only when a drag ends.
   */
  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
  }

  /**
   * Seek completion needs no handling here.
   */
  @Override
  public void onSeekComplete(MediaPlayer player)
  {
	
  }

  /**
   * The start of a drag needs no handling; the service is called only when the drag ends.
   */
  @Override
  public void onStartTrackingTouch(SeekBar seekBar)
  {
	  
  }

  /**
   * Reads the bar's progress at the end of the drag, in the same units progressUpdater sets from
   * getCurrentPosition().
   */
  @Override
  public void onStopTrackingTouch(SeekBar seekBar)
  {
    // A drag is passed to the service only while isPlaying() is true. Otherwise only the bar moves.
    if ((ensureService()) && (this.nowPlayingService.isPlaying()))
      this.nowPlayingService.getTrackDuration(seekBar.getProgress());
  }

}
