/*
 * Runs as a bound Android service that keeps a queue of track ids, loads the current track on a
 * background thread and drives a MultiPlayer through play, pause, stop and skip. Player events
 * arrive as numbered messages on internalHandler, which updates the loading state, passes them on
 * to the client handler and, on completion, advances the queue and starts the next load. Before
 * each load it checks connectivity and may broadcast an offline or plan-check intent instead.
 * Stopping a track that has a PlayEvent fills in the seconds played and posts the event on a
 * thread pool. Many methods read playlist and player without null checks, so they rely on onCreate
 * having created both.
 */
package com.elveto.playanywhere.music;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import com.elveto.playanywhere.cache.DatabaseManager;
import com.elveto.playanywhere.cache.InventoryItem;
import com.elveto.playanywhere.logging.Logger;
import com.elveto.playanywhere.data.model.Track;
import com.elveto.playanywhere.events.PlayEvent;
import com.elveto.playanywhere.events.PlaybackSource;
import com.elveto.playanywhere.util.GlobalApplicationData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NowPlayingService extends Service {

    /**
     * Set by onBind and onRebind and cleared by onUnbind; it is static, so it is shared by every
     * instance.
     */
    private static boolean bound = false;
    private static final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    /**
     * Receives copies of player messages plus the service's own codes 3, 12 and 13; it may be
     * null, and every use checks for that.
     */
    Handler clientHandler;
    private final IBinder binder;
    private int serviceStartId;
    private boolean keepRunning = false;
    private NotificationManager notificationManager;
    /**
     * Built in play2 when the current track has a delivery id, then completed and posted in stop2;
     * null means nothing will be reported.
     */
    private PlayEvent playEvent;

    private int sleepTimer;

    // main components
    private PowerManager.WakeLock wakeLock;
    private String defaultAlbum;

    /** Playlist of tracks */
    PlayingQueue playlist;

    Track track;

    /** Player used for playback */
    MultiPlayer player;

    /** Used to check network connectivity */
    private ConnectivityManager connectivityManager;

    /** Used for internal messages */
    Handler internalHandler;

    /** Whether a track is currently being loaded */
    volatile boolean loading = false;

    /**
     * The most recent LoadTrackThread; stop2 and loadTrackToPlay2 interrupt it while loading is
     * true.
     */
    private Thread loadingThread;

    /**
     * Runs PlayEventPoster tasks so that reporting never blocks stop2; at most five posts run at
     * once and the rest wait in the queue.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(5);

    /**
     * One-shot switch: when true, the next prepared message (code 2) does not start playback or
     * prefetch and only resets the flag.
     */
    boolean autoStart = false;

    /**
     * Set by seekTo, playNext2 and a successful playPrevious, and cleared when the next load
     * begins (message 1).
     */
    boolean skipping;

    /** Whether playback errors are forwarded to the client handler. */
    boolean showPlaybackErrors = false;

    private boolean pauseRequested = false;

    private final long timeoutMillis = 330000L;

    /**
     * Seconds into the track saved by restartSong2; -1 means no restart is pending, and stop2
     * consumes it and sets it back to -1.
     */
    private int positionBeforeRestart = -1;

    /**
     * When true, loadTrackToPlay2 on Wi-Fi sends a plan-check broadcast instead of loading.
     */
    private boolean planCheckEnabled = false;

    public NowPlayingService() {
        // Messages are acted on only while GlobalApplicationData.paused is true; otherwise every
        // code is ignored.
        internalHandler = new Handler() {

            @Override
            public void handleMessage(final Message msg) {
                if(GlobalApplicationData.paused) {
                    // A copy is taken because the original message is recycled once handleMessage
                    // returns, while case 4 still sends it later from another thread.
                    final Message message = Message.obtain(msg);
                    switch (msg.what) {
                        case 1:
                            // Code 1: a load has started, so queue position reads go to zero and
                            // any pending skip is done.
                            loading = true;
                            skipping = false;
                            Logger.info("NowPlayingService", "Loading playing track.");
                            if (clientHandler != null) {
                                clientHandler.dispatchMessage(message);
                            }
                            break;
                        case 2:
                            loading = false;
                            Logger.info("NowPlayingService", "Media Prepared.");
                            if (clientHandler != null) {
                                clientHandler.dispatchMessage(message);
                            }
                            // Unless autoStart was set, preparation leads straight into play2 and
                            // a background fetch of the next track.
                            if (!autoStart) {
                                play2();
                                // Pre-fetch the next track
                                prefetchNextTrack();
                            } else {
                                autoStart = false;
                            }
                            break;
                        case 3:
                            Logger.info("NowPlayingService", "Starts playing track, starts playing next if available.");
                            if (clientHandler != null) {
                                clientHandler.dispatchMessage(message);
                            }
                            break;
                        case 4:
                            // arg1 is 1 only when playNext2 sent the message; a normal track
                            // completion leaves it 0.
                            final boolean nextClicked = (msg.arg1 == 1);
                            Logger.info("NowPlayingService", "handleMessage() nextClicked = " + nextClicked);
                            // Run on a background thread, as loading the
                            // next track may block. The client is told through its own looper.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Bundle data = message.getData();
                                    boolean flag = false;
                                    if (data != null) {
                                        // OVERRIDEFLAG, when set, turns error forwarding off
                                        // before moving on to the next track.
                                        flag = data.getBoolean("OVERRIDEFLAG");
                                    }
                                    Logger.info("NowPlayingService",
                                            "Completes playing track, starts playing next if available.");
                                    loading = false;
                                    // The finished track is stopped first, so its PlayEvent is
                                    // posted before the queue moves.
                                    stop2();
                                    // The queue advances when there is a next track or the user
                                    // asked for one; otherwise the client is only told that
                                    // playback ended.
                                    if (hasPlaylist() || nextClicked) {
                                        if (flag) {
                                            showPlaybackErrors = false;
                                            Logger.info("NowPlayingService",
                                                    " handlemessage() showPlaybackErrors = false");
                                        }
                                        getNextId(nextClicked);
                                        if (clientHandler != null) {
                                            // sendMessage, not dispatchMessage, so that the client
                                            // handles it on its own looper rather than on this
                                            // worker thread.
                                            clientHandler.sendMessage(message);
                                        }
                                        loadTrackToPlay2();
                                    } else {
                                        if (clientHandler != null) {
                                            clientHandler.sendMessage(message);
                                        }
                                    }
                                }
                            }).start();
                            break;

                        case 10:
                            Logger.info("NowPlayingService", "Track Started Buffering");
                            if (clientHandler != null) {
                                clientHandler.dispatchMessage(message);
                            }
                            break;
                        case 11:
                            Logger.info("NowPlayingService", "Track Stopped Buffering");
                            if (clientHandler != null) {
                                clientHandler.dispatchMessage(message);
                            }
                            break;

                        // Code 6 only clears the loading state and is not forwarded.
                        case 6:
                            loading = false;
                            break;
                        case 8:
                        case 9:
                            try {
                                loading = false;
                                Logger.info("NowPlayingService", "showPlaybackErrors flag is " + showPlaybackErrors);
                                // Errors (codes 8 and 9) reach the client only after a user action
                                // such as pause, seek, next or previous has set
                                // showPlaybackErrors.
                                if (showPlaybackErrors && clientHandler != null) {
                                    clientHandler.dispatchMessage(message);
                                }
                            } catch (Exception e) {
                                Logger.info("NowPlayingService", "onError():" + e.toString());
                            }
                            break;
                        default:
                            break;
                    }

                }
            }
        };

        binder = new ServiceBinder(this);
    }

    /**
     * Makes sure the queue holds a full Track for the current position, and reuses the stored one
     * when its id matches the queued id. Otherwise it queries the database by id within the
     * track's namespace and stores the first row. A null result ends the load with
     * InterruptedException; a non-null result is assumed to hold at least one record.
     */
    final void loadTrackFromDatabase() throws InterruptedException {

        Logger.info("NowPlayingService", "loadingTrack() - Loading track from Database for id: " + Long.toString(playlist.getCurrentTrackId()));

        Track track = playlist.getTrackItem(playlist.getCurrentPosition());
        ArrayList<InventoryItem> result = null;
        if (track == null || track.getId() != playlist.getTrackId(playlist.getCurrentPosition()))
        {

            DatabaseManager db = GlobalApplicationData.getSettings();
            Logger.info("loadTrackToPlay", "***************currentPosition " + playlist.getCurrentPosition());
            Track trackQuery = new Track();
            Logger.info("NowPlayingService", "namespace of current playing song " + playlist.getCurrentSourceId());
            trackQuery.setSource(playlist.getCurrentSourceId());
            String whereClause = "id = " + playlist.getCurrentTrackId();
            result = db.queryRecords(trackQuery, whereClause, null);
            if (result == null) {
                throw new InterruptedException("Result == null from id : "+playlist.getCurrentTrackId());
            }
            // The row is tagged with the queue's namespace before it is stored, because the
            // queue's namespace is what is used later.
            Track mTrack = (Track) result.get(0);
            Logger.info("MusicPartner", "*****************Fetched from database id = " + mTrack.getId());
            if (playlist != null) {
                if(mTrack != null){
                    mTrack.setSource(playlist.getCurrentSourceId());
                }
                playlist.setTrackItem(playlist.getCurrentPosition(), mTrack);
            }
        }
    }

    /**
     * The broadcast is sent from a new thread so that the caller returns at once.
     */
    private void sendOfflineBroadcast() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("com.elveto.playanywhere.intent.action.offlinedevice");
                Logger.info("NowPlayingService", "SENDING BROADCAST DEVICE_OFFLINE_ERROR");
                GlobalApplicationData.getAppContext().sendBroadcast(intent);
            }
        }).start();
    }

    /**
     * Reports whether playback may use the network, and it can block for seconds. In offline or
     * limited mode it looks once at the active network of any type. Otherwise it counts only the
     * mobile network and checks up to four times, sleeping one second after each check, including
     * the last or a successful one. A Wi-Fi-only connection therefore gives false in that branch.
     */
    private boolean isNetworkAvailable() {
        DatabaseManager db = GlobalApplicationData.getSettings();
        boolean result = false;
        if (db.isOfflineMode() || db.isLimitedMode()) {
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                Logger.info("NowPlayingService", "Device Is OnLine");
                return true;
            } else {
                Logger.info("NowPlayingService", "Device Is OffLine");
            }
        } else {
            // count starts at -1 and rises to 0, 1, 2 and 3, so the loop makes at most four checks
            // and takes about four seconds when all of them fail.
            int count = -1;
            do {
                count++;
                // retry a few times before giving up
                ConnectivityManager mConnec = (ConnectivityManager) GlobalApplicationData.getAppContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
                NetworkInfo mobile = mConnec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (mobile != null && mobile.isConnected()) {
                    Logger.info("NowPlayingService", "On mobile network");
                    result = true;

                } else {
                    Logger.info("NowPlayingService", "Not on mobile network");
                    result = false;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {

                    e.printStackTrace();
                }

            } while (count < 3 && !result);
        }
        return result;
    }

    private void sendCheckPlansBroadcast() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("com.elveto.playanywhere.intent.action.checkplansstatus");
                Logger.info("NowPlayingService", "SENDING BROADCAST check plan status");
                GlobalApplicationData.getAppContext().sendBroadcast(intent);
            }
        }).start();
    }

    /**
     * Debug trace of the current track at each numbered step of selectTrack; the position argument
     * is a step tag, not a queue index.
     */
    private void logDelete(int position) {
        Track item = getCurrentTrack();
        if (item == null) {
            Logger.debug("CM", "NowPlayingService.delete() " + position + ": " + "null");
        } else {
            Logger.debug("CM", "NowPlayingService.delete() " + position + ": " + item.getName() + " Album:"
                    + item.getAlbumName());
        }
    }

    /**
     * Checks only the Wi-Fi network type, without the blocking retries of isNetworkAvailable.
     */
    public static boolean isWifiConnected() {
        ConnectivityManager connManager = (ConnectivityManager) GlobalApplicationData.getAppContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (info != null && info.isConnected()) {
            return true;
        }
        return false;
    }

    public void setSleepTimer(int timer) {
        sleepTimer = timer;
    }

    public void setClientHandler(Handler clientHandler) {
        this.clientHandler = clientHandler;
    }

    public void setPlanCheckEnabled(boolean enabled) {
        planCheckEnabled = enabled;
    }

    /**
     * With no queue yet, the ids become a new queue that starts at index 0, and the given index is
     * passed on as the namespace id. With a queue, the ids go in at the front, the queue position
     * resets to 0 and, if a player exists, the current track is stopped and loading starts again.
     */
    public void updateTrackList(long[] trackIds, boolean[] names, int index) {
        if (playlist == null) {
            loadTrackList(trackIds, names, 0, index);
        } else {
            playlist.insertFirst(trackIds, names, index);
            if (player != null) {
                stop2();
                seekTo(0);
                loadTrackToPlay2();
            }
        }
    }

    /**
     * An empty id array changes nothing. A new queue starts loading at once. Appending to an
     * existing queue starts loading only if the player is idle, and then it jumps to the first
     * appended track: a queue of 5 with 3 appended moves to position 5.
     */
    public void loadTrackList(long[] trackId, boolean[] cacheable, int index, int namespaceId) {
        if (trackId.length == 0)
            return;
        int currentPosition = 0;
        if (playlist == null) {
            playlist = new PlayingQueue(trackId, cacheable, index, namespaceId);
            loadTrackToPlay2();
        } else {
            currentPosition = playlist.size();
            playlist.addTracks(trackId, cacheable, namespaceId);
            if (player != null) {
                if (player.getState() == PlayerState.IDLE) {
                    playlist.setCurrentPosition(currentPosition);
                    loadTrackToPlay2();
                }
            }
        }
    }

    /*
     * Starts loading the current track on a background thread, unless the
     * device is offline or a plan check is needed.
     */
    public boolean loadTrackToPlay2() {
        // Every call runs the possibly blocking network check on the calling thread.
        if (!isNetworkAvailable()) {
            Logger.info("NowPlayingService", "loadTrackToPlay() Device is offline");
            sendOfflineBroadcast();
            return false;
        } else if (isWifiConnected() && planCheckEnabled) {
            sendCheckPlansBroadcast();
            return false;
        } else {
            // need a guarantee that this will never be null
            if (playlist.size() > 0) {
                // Only one loader runs at a time: a load that is still running is interrupted
                // before the new thread starts.
                if (isLoading()) {
                    if (loadingThread != null && loadingThread.isAlive()) {
                        Logger.info("NowPlayingService", "Requesting to kill the loading... by load new track call");
                        loadingThread.interrupt();
                    }
                }
                // The player is marked as initializing before the thread starts, so state checks
                // made meanwhile see a load in progress.
                player.markInitializing();
                loadingThread = new LoadTrackThread(this);
                loadingThread.start();

                return true;
            }
            return false;
        }
    }

    /**
     * Despite its name, forwards the position to player.seek and returns whatever that returns.
     */
    public long getTrackDuration(int position) {
        return player.seek(position);
    }

    /*
     * Must be called from a thread other than the UI thread, as the network
     * check may block.
     */
    public long getNextId(boolean force) {
        // Offline, only cached tracks are candidates for the next one; online, next2 may honour
        // force to move on even at the end of the queue.
        return !isNetworkAvailable() ? playlist.nextCached() : playlist.next2(force);
    }

    /**
     * Handles three cases: a paused player resumes and the client gets code 12; an idle player
     * with tracks starts a load; any other state starts playback, sends code 3 and creates a new
     * PlayEvent for the current track. An empty or missing queue does nothing.
     */
    public void play2() {
        Logger.info("NowPlayingService", "play()");
        if (player != null) {
            if (playlist == null || playlist.size() == 0) {
                Logger.info("NowPlayingService", "play() Playing list is empty");
                return;
            }
            if (player.isPaused()) {
                pauseRequested = false;
                player.start();
                if (clientHandler != null) {
                    clientHandler.sendEmptyMessage(12);
                }

            } else if (player.getState() == PlayerState.IDLE && playlist != null && playlist.size() > 0) {
                loadTrackToPlay2();
            } else {
                player.start();
                if (clientHandler != null) {
                    clientHandler.sendEmptyMessage(3);
                }
                DatabaseManager db = GlobalApplicationData.getSettings();
                Track track = player.getCurrentTrack();
                if (track != null) {
                    String currentTime = db.getServerTime();
                    // The event records whether the audio came from the cache or the stream,
                    // judged by the track's cached flag at the time play starts.
                    PlaybackSource source = track.isCached() ? PlaybackSource.CACHED : PlaybackSource.STREAM;
                    if (track.getDeliveryId() != 0) {
                        playEvent = new PlayEvent(db.getConsumerId(), db.getStoredDeviceId(), track.getDeliveryId(),
                                false, 0, currentTime, 0, 0, track.getId(), "track", source, 0, 0);

                        // Tracks from source 1 get a fixed session id on their event.
                        if (track.getSource() == 1) {
                            playEvent.setSessionId("ixtania");
                        }
                        Logger.info("NowPlayingService", "play() - creating PlayEvent : " + playEvent);
                    } else {
                        playEvent = null;
                    }
                }
            }
        } else {
            Logger.info("NowPlayingService", "Multi Player is Null");
        }

    }

    public void pause2() {
        Logger.info("NowPlayingService", "pause()");

        if (player != null) {
            // After a pause, later playback errors are shown to the client.
            showPlaybackErrors = true;
            Logger.info("NowPlayingService", "showPlaybackErrors = true pause");
            player.pause();
            if (clientHandler != null) {
                clientHandler.sendEmptyMessage(13);
            }
        }
    }

    /**
     * Stops playback and passes the flag on to playlist.clear.
     */
    public void setRepeatMode(boolean flag) {
        stop2();
        playlist.clear(flag);
    }

    /**
     * Removes a track from the playlist; if it is the current track, the next
     * one is played
     * 
     * @param position
     *            position of track
     */

    public void selectTrack(int position) {

        // call to stop player should be first;
        if (position == playlist.getCurrentPosition()) {
            // The player is stopped before the current entry is removed, so stop2 still reports
            // the track that was playing.
            stop2();
            playlist.remove(position);
            // It moves on only when either mobile or Wi-Fi is connected and a next track exists;
            // otherwise playback stays stopped.
            if ((GlobalApplicationData.isMobileNetwork2() || GlobalApplicationData.isWifiNetwork()) && hasPlaylist()) {
                logDelete(1);
                getNextId(false);
                logDelete(2);
                loadTrackToPlay2();
                logDelete(3);
                play2();
                logDelete(4);

            }
        } else {
            playlist.remove(position);
        }
    }

    public void pauseByUser() {
        pauseRequested = true;
        pause2();
    }

    /**
     * Sets the queue position (a track index, not a time within the track) and marks a skip; it
     * does not load or play that track.
     */
    public void seekTo(int value) {
        if (playlist != null) {
            skipping = true;
            showPlaybackErrors = true;
            Logger.info("NowPlayingService", "showPlaybackErrors = true setcurrentposition");
            playlist.setCurrentPosition(value);
        }
    }

    /**
     * Passes the flag on to playlist.setShuffle.
     */
    public void setLooping(boolean looping) {
        playlist.setShuffle(looping);
    }

    /**
     * The first log line reads player's state, so player must be non-null here. While a track is
     * loading it only interrupts the loader and leaves the player, the event and the foreground
     * state as they are. Otherwise it completes and posts any PlayEvent, then stops and resets the
     * player and leaves the foreground.
     */
    public void stop2() {
        Logger.info("NowPlayingService", "stop() - Player state : " + player.getState());

        if (isLoading() && loadingThread != null) {
            Logger.info("NowPlayingService", "Requesting to kill the loading... by Stop call");
            loadingThread.interrupt();
        } else {
            if (player != null) {
                boolean completed = false;
                int status = 0;
                int quality = 0;
                // In ERROR state duration and position are not read, so an event is posted with
                // completed false and status and quality both 0.
                if (player.getState() != PlayerState.ERROR) {
                    int totalPlayTime = player.getDuration() / 1000;
                    Logger.info("NowPlayingService", "stop() Current play position = " + player.getCurrentPosition() / 1000);
                    Logger.info("NowPlayingService", "stop() total play Duration = " + totalPlayTime);

                    // status is the track length in whole seconds, quality the seconds listened.
                    // For a 215000 ms track stopped at 62500 ms: status 215 and quality 62; if it
                    // completed, quality is 215.
                    status = totalPlayTime;
                    // if completed, updated quality to total track length of track
                    // and mark completed true
                    if (player.isCompleted()) {
                        completed = true;
                        quality = totalPlayTime;
                    } else {
                        if (positionBeforeRestart == -1) {
                            quality = player.getCurrentPosition() / 1000;
                        } else {
                            quality = positionBeforeRestart;
                            positionBeforeRestart = -1;
                        }
                    }
                }
                Logger.info("NowPlayingService", "stop() - firing PlayEvent : " + playEvent);
                if (playEvent != null) {
                    playEvent.setCompleted(completed);
                    playEvent.setStatus(status);
                    playEvent.setQuality(quality);
                    executor.execute(new PlayEventPoster(this, playEvent));
                }
                player.stop();
                player.reset();
                // Cleared so that a later stop without a new play2 posts nothing.
                playEvent = null;
            }
            stopForeground(true);
        }
    }

    /**
     * Passes the flag on to playlist.setRepeatAll.
     */
    public void setShuffle(boolean shuffle) {
        playlist.setRepeatAll(shuffle);
    }

    /**
     * Saves the seconds played so far, then seeks to 0 through getTrackDuration. The next stop2
     * then reports the time from before the restart instead of the position after it.
     */
    public void restartSong2() {
        if (player != null) {
            positionBeforeRestart = player.getCurrentPosition() / 1000;
        }

        getTrackDuration(0);
        Logger.info("NowPlayingService", "restartSong() SongPositionBeforeRestart = " + positionBeforeRestart);
    }

    /**
     * Passes the flag on to playlist.setRepeatOne.
     */
    public void setCacheEnabled(boolean cache) {
        playlist.setRepeatOne(cache);
    }

    /**
     * Whether the playlist has a next track
     * 
     * @return true if a next track is available
     */
    public boolean hasPlaylist() {
        return playlist != null ? playlist.hasNext() : false;
    }

    /**
     * Play previous track.
     */
    public void playPrevious() {
        // The condition lists these six player states; any other state makes the call do nothing.
        if ((player.getState() == PlayerState.PLAYING || player.getState() == PlayerState.PREPARED
                || player.getState() == PlayerState.PAUSED || player.getState() == PlayerState.COMPLETED
                || player.getState() == PlayerState.ERROR || player.getState() == PlayerState.IDLE)) {
            showPlaybackErrors = true;
            Logger.info("NowPlayingService", "showPlaybackErrors = true playprevious");
            stop2();
            // As in getNextId, the choice is limited to cached tracks when the network check
            // fails, and that check can block the caller for seconds.
            long response = !isNetworkAvailable() ? playlist.previousCached() : playlist.previous2();
            if (response != -1) {
                skipping = true;
            }
            // Message 4 with arg1 0 goes straight to the client, not through internalHandler, so
            // the completion branch there does not run and no second advance happens.
            Message msg = internalHandler.obtainMessage(4);
            if (clientHandler != null) {
                clientHandler.dispatchMessage(msg);
            }
            loadTrackToPlay2();

        }
    }

    public boolean isPlaying() {
        // A player that has finished its track does not count as playing, even if it still reports
        // isPlaying.
        return player != null && player.isPlaying() && !player.isCompleted();
    }

    public boolean isPauseRequested() {
        return pauseRequested;
    }

    /**
     * Whether current track is loading
     * 
     * @return true if loading
     */
    public boolean isLoading() {
        return loading;
    }

    /**
     * Size of playlist
     * 
     * @return size of playlist
     */
    public int getPlaylistSize() {
        return playlist != null ? playlist.size() : 0;
    }

    public long[] getPlayingIds() {
        if (playlist != null) {
            // The ids are joined only for the debug log; the returned array comes from a second
            // getTrackIds call.
            long trackIds[] = playlist.getTrackIds();
            String str = "";
            for (int i = 0; i < trackIds.length; i++) {
                str = str + " " + trackIds[i];
            }
            Logger.info("debug", "getPlayingId" + str);
            return playlist.getTrackIds();
        }
        return null;
    }

    public int[] getTrackIndexes() {
        return playlist != null ? playlist.getSourceIds() : null;
    }

    /**
     * Index of current track in the playlist
     * 
     * @return index of current track
     */
    public int getCurrentIndex() {
        return playlist != null ? playlist.getCurrentPosition() : -1;
    }

    /**
     * Returns the same ServiceBinder, created in the constructor, to every client.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        bound = true;

        return binder;
    }

    /**
     * OnCreate
     */
    @Override
    public void onCreate() {
        super.onCreate();

        Logger.info("NowPlayingService", "onCreate()");

        if (player == null) {
            // Player events are routed to internalHandler, which is what drives the message cases
            // above.
            player = new MultiPlayer(this);
            player.setHandler(internalHandler);
            player.reset();
        }

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        // Not reference counted, so one release frees the lock however many times it was acquired.
        wakeLock.setReferenceCounted(false);

        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // The queue is restored from saved state, so playlist is non-null after onCreate even
        // before any tracks are loaded.
        playlist = new PlayingQueue();
        playlist.loadState();

        defaultAlbum = "Album";
    }

    /**
     * On Destroy
     */
    @Override
    public void onDestroy() {
        Logger.info("NowPlayingService", "onDestroy()");
        if (player != null) {

            // Only a paused track is stopped and reported here; in other states the player is
            // released without calling stop2.
            if (player.isPaused()) {
                stop2();
            }
            player.release();
            player.setHandler(null);
            player = null;
        }

        // shutdown lets play events already queued finish but refuses new ones.
        executor.shutdown();

        // Pending player messages are dropped before the handler is cleared, so none run against a
        // released player.
        internalHandler.removeCallbacksAndMessages(null);
        internalHandler = null;

        wakeLock.release();
        wakeLock = null;

        if (notificationManager != null) {
            notificationManager.cancel(1);
        }

        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent) {
        bound = true;
    }

    /**
     * On Start
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        serviceStartId = startId;
        // START_STICKY asks the system to recreate the service if it is killed while started.
        return START_STICKY;
    }

    /**
     * On Unbind
     */
    @Override
    public boolean onUnbind(Intent intent) {
        bound = false;
        // The service stops on unbind only when nothing is playing and keepRunning is false;
        // stopSelf with the last start id does nothing if a newer start request has come in.
        if (!isPlaying() && !keepRunning) {
            this.stopSelf(serviceStartId);
        }

        // Returning true makes the system call onRebind for later binds instead of onBind.
        return true;
    }

    /**
     * Returns current track played
     * 
     * @return current track
     */
    public Track getCurrentTrack() {
        return playlist.getTrackItem(playlist.getCurrentPosition());
    }

    /**
     * Return duration of current track in miliseconds
     * 
     * @return duration of current track
     */
    public int getDuration() {
        // While a load is in progress the getters below report 0 instead of querying the player.
        return !loading && player != null ? player.getDuration() : 0;
    }

    /**
     * Return the current buffering position in percentage with respect to
     * current song length
     * 
     * @return buffered percentage
     */
    public int getBufferedPosition() {
        return !loading && player != null ? player.getBufferedPercent() : 0;
    }

    /**
     * Returns current position in the track
     * 
     * @return current play position in track
     */
    public int getCurrentPosition() {
        return !loading && player != null ? player.getCurrentPosition() : 0;
    }

    /**
     * Accepts the same six states as playPrevious. It runs message 4 with arg1 1 synchronously
     * through internalHandler, so the advance happens on a worker thread, and only while
     * GlobalApplicationData.paused is true.
     */
    public void playNext2() {
        Logger.info("NowPlayingService", " playNext() player state is " + player.getState());
        if ((player.getState() == PlayerState.PLAYING || player.getState() == PlayerState.PREPARED
                || player.getState() == PlayerState.PAUSED || player.getState() == PlayerState.COMPLETED
                || player.getState() == PlayerState.ERROR || player.getState() == PlayerState.IDLE)) {
            skipping = true;
            showPlaybackErrors = true;
            Logger.info("NowPlayingService", " playNext() showPlaybackErrors = true");
            Message message = internalHandler.obtainMessage(4);
            message.arg1 = 1;
            internalHandler.dispatchMessage(message);
        }
    }

    /**
     * Returns the queue's shuffle flag.
     */
    public boolean hasNext() {
        return playlist.isShuffle();
    }

    /**
     * Returns the queue's repeat-all flag.
     */
    public boolean hasPrevious() {
        return playlist.isRepeatAll();
    }

    /**
     * Returns the queue's repeat-one flag.
     */
    public boolean isRepeating() {
        return playlist.isRepeatOne();
    }

    /**
     * Fills the next queue slot with a database-backed Track and refreshes its stream URL, off the
     * calling thread. A stored item with a matching id is reused. When the query finds nothing,
     * the new Track, which holds only the namespace, is what gets refreshed and stored.
     */
    public void prefetchNextTrack() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (playlist.hasNext()) {
                    int nextSongPos = playlist.getNextPosition();
                    if (nextSongPos != -1) {
                        Track track = playlist.getTrackItem(nextSongPos);
                        if (track == null || track.getId() != playlist.getTrackId(nextSongPos)) {
                            long trackId = playlist.getTrackId(nextSongPos);
                            int namespaceId = playlist.getSourceId(nextSongPos);
                            if (trackId != -1) {
                                track = new Track();
                                track.setSource(namespaceId);
                                String whereClause = "id = " + trackId;
                                DatabaseManager db = GlobalApplicationData.getSettings();
                                ArrayList<InventoryItem> result = db.queryRecords(track, whereClause,
                                        null);
                                if (result != null && !result.isEmpty()) {
                                    track = (Track) result.get(0);
                                    track.setSource(namespaceId);
                                }
                            }
                        }
                        if (track == null) {
                            return;
                        }
                        Logger.info("NowPlayingService", "prefetch:prefetching media handle for " + track.getName());
                        // An empty refreshed URL is only left out of the log; the track is stored
                        // either way.
                        if (!TextUtils.isEmpty(track.refreshStreamUrl())) {
                            Logger.info("NowPlayingService", "prefetch:prefetched media handle for " + track.getName());
                        }
                        playlist.setTrackItem(nextSongPos, track);
                    }
                }
            }
        }).start();
    }

    public boolean isSkipping() {
        return skipping;
    }
}
