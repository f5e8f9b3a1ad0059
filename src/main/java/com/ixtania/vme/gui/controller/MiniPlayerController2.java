/*
 * Connects the mini player's buttons and the player events to the now-playing service through one
 * lazily created shared instance. attach stores the activity, and ensureService fetches the
 * service from NowPlayingConnection again on every call, so player holds whatever the latest
 * lookup returned. onClick drops taps until a service, an activity and a completed startup exist,
 * then dispatches by view id: transport actions call the service on new threads, repeat and
 * shuffle flip service flags and then toast and broadcast, and the remaining buttons act on the
 * current track. onEvent keeps the busy flag and progress indicator in step with track events.
 */
package com.ixtania.vme.gui.controller;

import android.content.Intent;
import android.view.View;

import com.elveto.playanywhere.data.model.Track;
import com.elveto.playanywhere.music.NowPlayingService;
import com.ixtania.vme.Core;
import com.ixtania.vme.R;
import com.ixtania.vme.WifiNetworkHandler;
import com.ixtania.vme.cmservices.NowPlayingConnection;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.model.MediaItem;
import com.ixtania.vme.download.DownloadController;
import com.ixtania.vme.download.HttpCommunication;
import com.ixtania.vme.gui.VMENowPlayingBaseActivity;
import com.ixtania.vme.gui.utils.ToastHelper;
import com.ixtania.vme.log.LogHub;

import java.util.ArrayList;

public class MiniPlayerController2 implements View.OnClickListener, EventListener {

    /**
     * Created by getInstance on first use and never cleared here, so the stored activity and
     * player carry over between screens until attach replaces them.
     */
    private static MiniPlayerController2 instance;

    private VMENowPlayingBaseActivity activity;

    /**
     * Overwritten by every ensureService call and null when no service is connected; the worker
     * threads read this field when they run, not when they are started.
     */
    NowPlayingService player;

    /**
     * Compared against getCurrentPosition() / 1000 in playPrevious. Integer division makes 2999 give 2, below 3,
     * while 3000 gives 3 and takes the other branch.
     */
    int restartThresholdSeconds = 3;

    /**
     * Set by onTrackStarted and cleared by onTrackEnded or setBusy; isBusy reports it to callers.
     */
    private boolean busy = false;

    private MiniPlayerController2() {
    }

    /**
     * Creates the instance on the first call, without any locking.
     */
    public static MiniPlayerController2 getInstance() {
        if (instance == null) {
            instance = new MiniPlayerController2();
        }
        return instance;
    }

    /**
     * Does nothing when no service or no activity is present; otherwise hands the freshly fetched
     * player to the activity to redraw.
     */
    private void refreshActivity() {
        if (ensureService() && activity != null) {
            activity.updateNowPlaying(player);
        }
    }

    private void togglePlayPause() {
         // The tap is ignored while player.isLoading() or player.isSkipping() is true. player was refreshed by
         // ensureService in onClick before this point.
         if (player.isLoading() || player.isSkipping())
             return;

        // The playing state is read again inside the thread, so play or pause follows what the
        // service reports when the thread runs; refreshUi then runs on this worker thread, not the
        // UI thread.
        new Thread(new Runnable() {
            public void run() {
            if (ensureService()) {
                if (player.isPlaying()) {
                    LogHub.logInfo("AUDIO FOCUS", "Paused at: "+player.getCurrentPosition());
                    player.pause2();
                } else {
                    LogHub.logInfo("AUDIO FOCUS", "Playing started at: "+player.getCurrentPosition());
                    player.play2();
                }
                refreshUi();
            }
            }
        }).start();
    }



    private void playPrevious() {
        if (ensureService()) {
            new Thread(new Runnable() {
                public void run() {
                    // Go to the previous track near the start, otherwise restart the current one.
                    int seconds = player.getCurrentPosition() / 1000;
                    if(seconds < restartThresholdSeconds){
                        player.playPrevious();
                    }else{
                        // restartSong2 and the onTrackEnded call after it both run on this worker
                        // thread, so activity.hideProgress is called from it as well.
                        player.restartSong2();
                        // After restartSong2(), onTrackEnded clears busy and hides the progress indicator.
                        onTrackEnded();
                    }
                }
            }).start();
        }

    }

    /**
     * Starts the skip on a worker thread and returns at once; no UI refresh is made in this
     * method.
     */
    private void playNext() {
        if (ensureService()) {
            new Thread(new Runnable() {
                public void run() {
                    player.playNext2();
                }
            }).start();
        }

    }

    /**
     * The branch is chosen from the flags before the change, while the toast below reads them
     * again after it. Example: hasPrevious false and isRepeating true set shuffle on and cache
     * off, and the toast then reflects whatever hasPrevious and isRepeating now report.
     */
    private void toggleRepeat() {
        if (ensureService()) {
            // Cycle: repeat all -> off, repeat one -> repeat all, off -> repeat one.
            if (player.hasPrevious()) {
                player.setShuffle(false);
                player.setCacheEnabled(false);
            } else if (!player.hasPrevious() && player.isRepeating()) {
                player.setShuffle(true);
                player.setCacheEnabled(false);
            } else if (!player.hasPrevious()) {
                player.setShuffle(false);
                player.setCacheEnabled(true);

            }
            refreshUi();
        }

        if (activity != null) {
            if (player.hasPrevious()) {
                ToastHelper
                        .showToastOnMainThread("Repeat all enabled");
            } else if (player.isRepeating()) {
                ToastHelper
                        .showToastOnMainThread("Repeat one enabled");
            } else {
                ToastHelper
                        .showToastResource(R.string.msg_repeat_turned_off);
            }

            // Both broadcasts go out after the toast, so receivers of these two actions see the
            // mode already changed on the service.
            Intent i = new Intent("action_update_notification");
            activity.sendBroadcast(i);

            // we may also have to refresh widget playlist for new track also.
            Intent intentWidget = new Intent("action_refresh_widget");
            activity.sendBroadcast(intentWidget);

        }
    }

    private void toggleShuffle() {
        if (ensureService()) {
            // Shuffle is flipped by writing the negation of hasNext().
            player.setLooping(!player.hasNext());
            refreshUi();
        }

        if (activity != null) {

            // hasNext is read after setLooping, so the message reports the state the service now
            // holds.
            if (player.hasNext()) {
                ToastHelper
                        .showToastResource(R.string.msg_shuffle_turned_on);
            } else {
                ToastHelper
                        .showToastResource(R.string.msg_shuffle_turned_off);
            }

            Intent i = new Intent("action_update_notification");
            activity.sendBroadcast(i);

            // we may also have to refresh widget playlist for new track also.
            Intent intentWidget = new Intent("action_refresh_widget");
            activity.sendBroadcast(intentWidget);

        }
    }

    /**
     * busy stays true only when an activity exists to show the progress; without one the flag is
     * reset at once, so it is not left set with no indicator shown.
     */
    private void onTrackStarted() {
        busy = true;
        if (activity != null) {
            activity.showProgress();
        } else {
            busy = false;
        }
    }

    /**
     * Called from onEvent on the thread that delivered the event and from playPrevious's worker
     * thread, never posted to the UI thread here.
     */
    final void onTrackEnded() {
        busy = false;
        if (activity != null) {
            activity.hideProgress();
        }
    }

    /**
     * Looks the service up on each call instead of caching it, so a lost connection shows as false
     * on the next action; activity may still be null if attach has not run.
     */
    final boolean ensureService() {
        player = NowPlayingConnection.getInstance(activity)
                .getNowPlayingService();
        return player != null;
    }

    @Override
    public int onEvent(int eventId, Object data) {
        // 2 is returned for every event id, and ids not listed below change nothing.
        int status = 2;
        switch (eventId) {
            case 173:
            case 312:
            case 313:
            case 314:

                // The flag is cleared and progress hidden on the event's own thread, then the
                // redraw is posted to the UI thread; with no activity only the flag changes.
                onTrackEnded();
                if(activity != null)
                {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            refreshUi();

                        }
                    });
                }

                break;
            case 174:
                // onTrackStarted runs before the redraw is posted, so busy is already set when
                // refreshUi runs.
                onTrackStarted();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            refreshUi();

                        }
                    });
                }
                break;

        }
        return status;
    }

    /**
     * Runs seekTo(position), then stop2(), then loadTrackToPlay2() in that order on a worker thread, as the service's
     * own updateTrackList does; a stop after the load would interrupt the new loader once it reports loading. The call is dropped
     * when no service is connected.
     */
    public void seekTo( final int position) {
        if (ensureService()) {
            new Thread(new Runnable() {
                public void run() {
                    player.seekTo(position);
                    player.stop2();
                    player.loadTrackToPlay2();
                }
            }).start();
        }
    }

    /**
     * The activity is stored before ensureService so the lookup receives it; onClick ignores every
     * tap until this has been called with a non-null activity.
     */
    public void attach(VMENowPlayingBaseActivity activity) {
        this.activity = activity;
        if (ensureService()) {
            NowPlayingConnection service = NowPlayingConnection
                    .getInstance(activity);
            if (service != null) {
                player = service.getNowPlayingService();
            }
        }
    }


    public void setBusy(boolean busy) {
        this.busy = busy;
    }


    public void refreshUi() {
        refreshActivity();
    }


    public boolean isBusy() {
        return busy;
    }



    /**
     * Returns the result of the latest ensureService call, which may be null or outdated; it does
     * not look the service up itself.
     */
    public NowPlayingService getService() {
        return player;
    }

    @Override
    public void onClick(View view) {
        // The service check comes first, so with no service connected every tap is dropped without
        // any message.
        if (ensureService()) {


            final VMENowPlayingBaseActivity activity = this.activity != null ? this.activity
                    : null;


            if(activity == null){
                return;
            }


            // Disable the controls if the start-up is still in progress.
            if(!Core.getInstance().isStartupComplete()){

                ToastHelper.showToastOnMainThread("Authentication is in progress.\nPlease try after some time.");
                return ;
            }

            // Read once before the switch and shared by every track-based case; when it is null
            // those cases show a resource toast instead of acting.
            final Track track = player.getCurrentTrack();
            switch (view.getId()) {

                case R.id.iv_repeat:
                    toggleRepeat();
                    break;

                case R.id.iv_miniplayer_prev:
                case R.id.iv_mini_player_previous:
                    playPrevious();
                    break;

                case R.id.iv_play:
                case R.id.iv_miniplayer_play:
                    // When ServerConfig.isProduction is set and HttpCommunication reports Wi-Fi
                    // connected, the network error is shown and playback is not toggled; otherwise
                    // togglePlayPause runs.
                    if (ServerConfig.isProduction && HttpCommunication.isWifiConnected()) {
                            WifiNetworkHandler.getInstance().showNetworkError();
                    } else {
                        togglePlayPause();
                    }
                    break;

                case R.id.iv_miniplayer_next:
                case R.id.iv_mini_player_next:
                    playNext();
                    break;

                case R.id.iv_miniplayer_facebook:
                    if (track != null) {
                        // ContextMenuController is a shared instance, so each case sets its
                        // context to this activity right before calling it rather than relying on
                        // an earlier setting.
                        ContextMenuController.getInstance().setContext(
                                activity);
                        ContextMenuController.getInstance().shareOnFacebook(track, 111);

                    } else {
                        ToastHelper
                                .showToastResource(R.string.lbl_no_songs_to_share);
                    }
                    break;
                case R.id.iv_miniplayer_twitter:
                    if (track != null) {
                        ContextMenuController.getInstance().setContext(
                                activity);
                        ContextMenuController.getInstance().shareOnTwitter(track, 111);
                    } else {
                        ToastHelper
                                .showToastResource(R.string.lbl_no_songs_to_share);
                    }

                    break;
                case R.id.iv_miniplayer_callerTune:
                    if (track != null) {
                        if (track != null) {
                            long mediaId = 0;
                            // Type 1 takes the id from getId(). Type 2 parses getThirdPartyId(), where null or empty
                            // leaves 0 and a non-numeric string makes Long.parseLong throw out of
                            // onClick.
                            if (track.getSource() == 1) {
                                mediaId = track.getId();
                            } else if (track.getSource() == 2) {
                                String mediaIdString = track.getThirdPartyId();
                                if (mediaIdString != null && !mediaIdString.equals("")) {
                                    mediaId = Long.parseLong(mediaIdString);
                                }
                            }
                            VMENowPlayingBaseActivity baseActivity = activity;
                            ContextMenuController.getInstance().setContext(
                                    baseActivity != null ? baseActivity : null);
                            // The caller tune request gets the track's name, its local path and
                            // the mediaId resolved above, which stays 0 for sources other than 1
                            // and 2.
                            ContextMenuController.getInstance().setCallerTune2(
                                    track.getName(), track.getLocalPath(),
                                    mediaId);
                        }
                    } else {
                        ToastHelper
                                .showToastResource(R.string.lbl_no_songs_for_callertune);
                    }
                    break;
                case R.id.iv_miniplayer_shareSMS:
                    if (track != null) {
                        ContextMenuController.getInstance().setContext(
                                activity);
                        ContextMenuController.getInstance().shareBySms(track, 111);
                    } else {
                        ToastHelper
                                .showToastResource(R.string.lbl_no_songs_to_share);
                    }
                    break;
                case R.id.iv_miniplayer_share:
                    if (track != null) {
                        ContextMenuController.getInstance().setContext(
                                activity);
                        ContextMenuController.getInstance().shareViaIntent(track, 111);
                    } else {
                        ToastHelper
                                .showToastResource(R.string.lbl_no_songs_to_share);
                    }
                    break;
                case R.id.iv_miniplayer_add_to_fav:

                    if (track != null) {

                        final ArrayList<Track> tracks = new ArrayList<Track>();
                        tracks.add(track);
                        ContextMenuController.getInstance().setContext(
                                activity);
                        // Only a successful add marks the track rated and rebuilds the
                        // notification; a false return leaves both unchanged and shows nothing.
                        if (ContextMenuController.getInstance().addMySongsToFavourites(tracks)) {
                            // setRated(true) is applied to the track before the notification is rebuilt from
                            // it.
                            track.setRated(true);
                            VmeNotificationManager.getInstance().updateCurrentNotification2(track,activity);
                        }

                    } else {
                        ToastHelper
                                .showToastResource(R.string.lbl_no_songs_to_favourite);
                    }
                        break;
                case R.id.iv_miniplayer_download:

                    if (track != null) {

                        if (activity != null) {
                            DownloadController controller = null;
                            // A null controller makes the tap do nothing, with no message shown.
                            controller = DownloadController.getInstance(activity);
                            if (controller != null) {
                                // Type 2 tracks are queued as they are. Others are wrapped in a
                                // MediaItem built from getId(), with title getName() and stream URL getAlbumName().
                                if (track.getSource() == 2) {
                                    controller.queueMySong(track);
                                } else {
                                    MediaItem item = new MediaItem(track.getId());
                                    item.setTitle(track.getName());
                                    item.setStreamUrl(track.getAlbumName());

                                    controller.queueVmeSong(item);
                                }
                            }
                        }
                    } else {
                        ToastHelper
                                .showToastResource(R.string.lbl_no_songs_to_download);
                    }
                    break;
                case R.id.iv_shuffle:
                    toggleShuffle();
                    break;
                case R.id.iv_miniplayer_add_to_playlist:
                    if (track != null) {
                        if (activity != null) {

                            LogHub.logInfo("AddToPlaylist",
                                    "VMEMiniPlayerController.onClick() playing track id = "
                                            + track.getId());

                            // A new AddToPlaylistController is built for each tap and given the
                            // playing track.
                            AddToPlaylistController pc = new AddToPlaylistController(
                                    activity);
                            pc.addPlayingTrackToPlaylist(track);
                        }

                    } else {
                        ToastHelper
                                .showToastResource(R.string.lbl_no_songs_to_playlist);

                    }
                    break;
                default:
                    break;
            }
        }
    }
}
