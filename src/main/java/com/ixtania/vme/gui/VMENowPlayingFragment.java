/*
 * Drives the expanded now-playing panel. It inflates the layout and wires the transport buttons to
 * the shared MiniPlayerController and the song-action buttons to a NowPlayingAdapter. It then
 * repaints the title, artwork, times, seek bar and button states from a NowPlayingService. Each
 * onResume reconnects to the controller singleton, registers this fragment with it and pulls a
 * fresh snapshot; later refreshes come through updateNowPlayingData and updateSongIfMatches, which
 * post their work to the UI thread. currentSongId remembers the last track shown, so the song info
 * and favourite button are rebuilt only when the track id changes. Views are looked up in rootView
 * on each refresh, so onCreateView must have run first.
 */
package com.ixtania.vme.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.elveto.playanywhere.data.model.Track;
import com.elveto.playanywhere.music.NowPlayingService;
import com.ixtania.vme.R;
import com.ixtania.vme.Core;
import com.ixtania.vme.model.MediaItem;
import com.ixtania.vme.download.DownloadController;
import com.ixtania.vme.gui.controller.Analytics;
import com.ixtania.vme.gui.controller.MiniPlayerController;
import com.ixtania.vme.gui.controller.NowPlayingAdapter;
import com.ixtania.vme.gui.dialog.VMEFloatingIconService;
import com.ixtania.vme.gui.utils.CustomButton;
import com.ixtania.vme.gui.utils.CustomTextView;
import com.ixtania.vme.log.LogHub;

/**
 * Handles clicks for the song-list and download-queue buttons and back-key events on the root
 * view; the other buttons are routed to the adapter or the controller.
 */
public class VMENowPlayingFragment extends Fragment implements View.OnClickListener, View.OnKeyListener {

    /**
     * Inflated layout, set in onCreateView; the progress runnables read it without a null check,
     * so they rely on the view having been inflated.
     */
    View rootView;

    protected ImageLoader imageLoader;

    protected static boolean floatingIconVisible = false;
    protected static VMEFloatingIconService floatingIconService = null;

    /**
     * Handles the song-action buttons (download, playlist, favourite, share, caller tune) and
     * tracks the highlighted playlist row; it is created in onCreateView and stopped in onDestroy.
     */
    NowPlayingAdapter nowPlayingControls;
    /**
     * Shared controller singleton fetched in connectController; it stays null until the first
     * onResume, so on a first creation onCreateView's progress check falls through to
     * hideProgress.
     */
    MiniPlayerController playerController;
    /**
     * Found in setupClickListeners; each refresh sets its max to the track duration in
     * milliseconds.
     */
    SeekBar seekBar;
    /**
     * Id of the track whose info is on screen; -1 means none yet, so the first track with any
     * other id triggers a full song refresh.
     */
    long currentSongId = -1;

    /**
     * Gates logDebug; when false, its info messages are dropped.
     */
    private boolean loggingEnabled = true;

    public VMENowPlayingFragment() {
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Reveals the button row, repaints from the controller's current service when a controller is
     * connected, and clears the adapter's selection; does nothing before the view exists.
     */
    public void showButtons() {
        if (rootView != null) {
            rootView.findViewById(R.id.now_playing_ll_buttons)
                    .setVisibility(View.VISIBLE);
            if (playerController != null)
                updateNowPlayingData(playerController.getNowPlayingService());

            nowPlayingControls.resetSelection(false);
        }
    }

    /**
     * Shows the title and artwork for the given item and toggles the caller-tune button. With a
     * non-empty thumbnail URL, the image loader fills the view using the blank placeholder in its
     * display options, and the floating icon loads the same URL while bound. Otherwise the
     * placeholder is set and the controller is asked to fetch the current song. A null song does
     * nothing, and any exception is printed and swallowed.
     */
    private void updateSongInfo(final MediaItem song) {
        try {
            if (song != null) {
                CustomTextView tvSong = (CustomTextView)rootView.findViewById(R.id.now_playing_tv_song_title);
                if (tvSong != null) {
                    tvSong.setText(song.getTitle());
                    // setSelected(true) is what starts marquee scrolling on a text view configured
                    // for marquee.
                    tvSong.setSelected(true);
                }

                ImageView songThumbnail = (ImageView)rootView.findViewById(R.id.now_playing_song_img);

                if (songThumbnail != null && song.getThumbnailUrl() != null && !song.getThumbnailUrl().equals("")) {
                    Drawable d = getResources().getDrawable(R.drawable.thumbnail_blank_300x300);
                    if (SCTFragmentActivity.floatingIconService != null && SCTFragmentActivity.serviceBound) {
                        SCTFragmentActivity.floatingIconService.loadIcon(song.getThumbnailUrl());
                    }

                    imageLoader.displayImage(song.getThumbnailUrl(), songThumbnail, Core.getInstance().buildDisplayOptions(d));
                } else {
                    if (songThumbnail != null) {
                        songThumbnail.setImageResource(R.drawable.thumbnail_blank_300x300);
                    }
                    if (playerController != null) {
                        playerController.fetchCurrentSong();
                    }
                }
                ImageButton callrtuneBtn = (ImageButton)rootView.findViewById(R.id.btn_nowplaying_callerTune);
                // A sort order of 0 hides the caller-tune button; any other value shows it and
                // routes its clicks to the adapter.
                if (song.getSortOrder() == 0) {
                    if (callrtuneBtn != null) {
                        callrtuneBtn.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (callrtuneBtn != null) {
                        callrtuneBtn.setVisibility(View.VISIBLE);
                        callrtuneBtn.setOnClickListener(nowPlayingControls);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onPlaybackIdle() {
    }

    /**
     * Opens the login activity with the subscription extra set to true.
     */
    final void openSubscriptionPage() {
        Intent intent = new Intent(getActivity(), VMELoginPageActivity.class);
        intent.putExtra("subscription", true);
        startActivity(intent);
    }

    /**
     * Posts the repaint to the UI thread, so callers on any thread may use it; if the fragment is
     * detached nothing happens. Button enablement runs even for a null service, but everything
     * else needs a service. An exception inside is logged and ends the repaint at the point where
     * it occurred.
     */
    public void updateNowPlayingData(final NowPlayingService service) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        setButtonStates(service);

                        if (service != null) {
                            Track song = service.getCurrentTrack();
                            if (song == null) {
                                LogHub.logDebug("VM",
                                                    "VMENowPlayingFragment.setNowPlayingData() null");
                            } else {
                                LogHub.logDebug("VM",
                                                    "VMENowPlayingFragment.setNowPlayingData(): "
                                                            + song.getName()
                                                            + " Album name:"
                                                            + song.getAlbumName()
                                                            + " art Url:"
                                                            + song.getLocalPath());
                            }

                            if (song != null) {
                                // Only a changed id rebuilds the item, artwork and favourite
                                // state; repeated calls for the same track update only the times
                                // and buttons.
                                if (currentSongId != song.getId()) {
                                    currentSongId = song.getId();
                                    MediaItem newSong = new MediaItem(song.getId(), song.getName(), song.getAlbumId(), song.getAlbumName(), null, song.getArtistName());
                                    updateSongInfo(newSong);
                                    ImageView btnFavorites = (ImageView)rootView.findViewById(R.id.btn_nowplaying_addtofavourite);
                                    if (btnFavorites != null) {
                                        // A rated track disables the favourite button and removes
                                        // its listener, so clicks on it do nothing.
                                        if (song.isRated()) {
                                            btnFavorites.setOnClickListener(null);
                                            btnFavorites.setEnabled(false);
                                        } else {
                                            btnFavorites.setOnClickListener(nowPlayingControls);
                                            btnFavorites.setEnabled(true);
                                        }
                                    }
                                }
                            }

                            int duration = service.getDuration();
                            int current = service.getDuration();
                            logDebug("duration: " + duration);

                            CustomTextView seekTime = (CustomTextView) rootView.findViewById(R.id.now_playing_tv_seekTime);

                            CustomTextView elapsedTime = (CustomTextView) rootView.findViewById(R.id.now_playing_tv_elapsedTime);

                            // Formats the total time as mm:ss from milliseconds: 185000 ms gives
                            // 185 s, split into 3 min and 5 s, shown as 03:05. Minutes wrap at 60,
                            // so 3725000 ms shows 02:05. Zero or negative durations leave the
                            // 00:00 default.
                            if (seekTime != null) {
                                String songTime = "00:00";
                                try {
                                    int songTimeTotalInSec = duration / 1000;
                                    int seconds = songTimeTotalInSec % 60;
                                    int minutes = (songTimeTotalInSec / 60) % 60;
                                    String MinString = "";
                                    String SecString = "";
                                    if (minutes > 0 || seconds > 0) {
                                        MinString = String.format("%d", minutes);
                                        SecString = String.format("%d", seconds);
                                        if (MinString.length() == 1) {
                                            MinString = "0" + MinString;
                                        }
                                        if (SecString.length() == 1) {
                                            SecString = "0" + SecString;
                                        }
                                        songTime = MinString + ":" + SecString;
                                    }
                                    logDebug("minutes:" + minutes + "" + "seconds:" + seconds);
                                    seekTime.setText(songTime);
                                    seekTime.setVisibility(View.VISIBLE);
                                } catch (Exception e) {
                                    logDebug("song time exception:" + e.toString());
                                    seekTime.setText(songTime);
                                }
                            }

                            // Elapsed time follows the same mm:ss rules on the service position:
                            // 61500 ms gives 61 s and 1 min, shown as 01:01. Minutes are taken
                            // from the long pos / 60000 rather than from the int seconds.
                            if (elapsedTime != null) {
                                String songTime = "00:00";
                                long pos = service.getCurrentPosition();
                                try {
                                    int songTimeTotalInSec = (int) (pos / 1000);
                                    int seconds = songTimeTotalInSec % 60;
                                    int minutes = (int) (pos / 60000 % 60);
                                    String MinString = "";
                                    String SecString = "";
                                    if (minutes > 0 || seconds > 0) {
                                        MinString = String.format("%d", minutes);
                                        SecString = String.format("%d", seconds);
                                        if (MinString.length() == 1) {
                                            MinString = "0" + MinString;
                                        }
                                        if (SecString.length() == 1) {
                                            SecString = "0" + SecString;
                                        }
                                        songTime = MinString + ":" + SecString;
                                    }

                                } catch (Exception e) {
                                }
                                elapsedTime.setText(songTime);
                            }

                            // Highlights the row of the current track in the adapter's list.
                            int currentTrack = service.getCurrentIndex();
                            refreshAdapterItem(currentTrack);

                            // The seek bar's range is the duration in milliseconds, and the
                            // controller receives its change events.
                            if (seekBar != null) {
                                seekBar.setEnabled(true);
                                seekBar.setMax(duration);
                                seekBar.setOnSeekBarChangeListener(playerController);
                            }

                            ImageView btnPlay = (ImageView) rootView.findViewById(R.id.iv_play);

                            logDebug("isplaying: " + service.isPlaying());
                            logDebug("isLoading: " + service.isLoading());

                            if (btnPlay != null) {
                                // Shows the pause icon while playing, loading or skipping, so a
                                // pending track already shows pause; otherwise it shows the play
                                // icon.
                                if (service.isPlaying() || service.isLoading() || service.isSkipping()) {
                                    btnPlay.setImageDrawable(createPlayPauseDrawable(1));
                                } else {
                                    btnPlay.setImageDrawable(createPlayPauseDrawable(0));
                                }
                            }
                            ImageView btn = (ImageView) rootView.findViewById(R.id.iv_repeat);
                            if (btn != null) {

                                if (service.hasPrevious()) {
                                    btn.setBackgroundResource(R.drawable.ic_repeat_all_normal);
                                } else if (service.isRepeating()) {
                                    btn.setBackgroundResource(R.drawable.ic_repeat_one);
                                } else {
                                    btn.setBackgroundResource(R.drawable.ic_repeat_all_disabled);
                                }
                            }

                            btn = (ImageView) rootView.findViewById(R.id.iv_shuffle);
                            if (btn != null) {
                                btn.setSelected(service.hasNext());
                            }

                            // An empty playlist clears the title, artwork, time and progress and
                            // forces the play icon.
                            if (service.getPlaylistSize() <= 0) {
                                resetNowPlayingView();
                                btnPlay.setImageDrawable(createPlayPauseDrawable(0));
                            }
                        }
                    } catch (Exception e) {
                        logDebug(e.toString());
                    }
                }
            });
        }
    }

    private void logDebug(String message) {
        if (loggingEnabled)
            LogHub.logInfo("NowPlayingBase", message);
    }

    /**
     * Prev and next need at least two tracks; play, repeat and shuffle need at least one; a null
     * service disables all five. Missing views are skipped and errors are only logged. Example: a
     * one-track playlist enables play, repeat and shuffle but leaves prev and next disabled.
     */
    private void setButtonStates(NowPlayingService nowPlayingService) {
        try {
            ImageView btnPrev = (ImageView) rootView.findViewById(R.id.iv_mini_player_previous);
            ImageView btnPlay = (ImageView) rootView.findViewById(R.id.iv_play);
            ImageView btnNext = (ImageView) rootView.findViewById(R.id.iv_mini_player_next);
            ImageView btnRepeat = (ImageView) rootView.findViewById(R.id.iv_repeat);
            ImageView btnShuffle = (ImageView) rootView.findViewById(R.id.iv_shuffle);

            if (nowPlayingService != null) {
                if (nowPlayingService.getPlaylistSize() > 1) {
                    if (btnNext != null)
                        btnNext.setEnabled(true);
                    if (btnPrev != null)
                        btnPrev.setEnabled(true);
                } else {
                    if (btnNext != null)
                        btnNext.setEnabled(false);
                    if (btnPrev != null)
                        btnPrev.setEnabled(false);
                }
                if (nowPlayingService.getPlaylistSize() > 0) {
                    if (btnPlay != null)
                        btnPlay.setEnabled(true);
                    if (btnRepeat != null)
                        btnRepeat.setEnabled(true);
                    if (btnShuffle != null)
                        btnShuffle.setEnabled(true);
                } else {
                    if (btnPlay != null)
                        btnPlay.setEnabled(false);
                    if (btnRepeat != null)
                        btnRepeat.setEnabled(false);
                    if (btnShuffle != null)
                        btnShuffle.setEnabled(false);
                }
            } else {
                if (btnNext != null)
                    btnNext.setEnabled(false);
                if (btnPrev != null)
                    btnPrev.setEnabled(false);
                if (btnPlay != null)
                    btnPlay.setEnabled(false);
                if (btnRepeat != null)
                    btnRepeat.setEnabled(false);
                if (btnShuffle != null)
                    btnShuffle.setEnabled(false);
            }
        } catch (Exception e) {
            logDebug("setButtonStates:- " + e.toString());
        }
    }

    /**
     * Only the song-list and download-queue buttons are registered with this listener; any other
     * id falls through the switch untouched.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.now_playing_btn_song_list:

                Intent intent = new Intent(getActivity(), VMENowPlayingBaseActivity.class);
                // CLEAR_TOP brings an existing instance of the list activity forward by finishing
                // the activities above it, instead of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                break;
            case R.id.now_playing_btn_download_song_list:
                // Shows the download queue when the controller returns an instance; otherwise
                // shows a dialog saying nothing is downloading.
                DownloadController dc = DownloadController.getInstance(getActivity());
                if (dc != null)
                    dc.showQueueDialog();
                else
                    showNoDownloadDialog();
                break;
        }
    }

    /**
     * Informational dialog shown when no download controller instance is available.
     */
    private void showNoDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String title = getActivity().getResources().getString(R.string.str_download_q);
        String message = "No downloading in progress";
        String buttonText = getActivity().getResources().getString(R.string.ok);

        builder.setTitle(title);
        builder.setMessage(message);

        AlertDialog vased = builder.create();
        vased.show();
    }

    /**
     * Fetches the controller singleton, wires the transport buttons to it and registers this
     * fragment so the controller can call back, then repaints from its service. Listeners are set
     * before the repaint, so the buttons enabled there already respond. A null controller leaves
     * the view untouched.
     */
    private void connectController() {
        playerController = MiniPlayerController.getInstance();
        if (playerController != null) {
            setPlayerControlListeners();
            playerController.setFragment(this);
            updateNowPlayingData(playerController.getNowPlayingService());
        }
    }

    /**
     * type 0 picks the play images and 1 the pause images; any other value throws from the array
     * index. States are matched in the order added, so pressed is checked before focused, and the
     * empty state set added last is the fallback; moving it earlier would shadow the others.
     */
    private StateListDrawable createPlayPauseDrawable(int type) {
        StateListDrawable drawable = new StateListDrawable();
        int[] normalResource = new int[]{R.drawable.ic_play_normal, R.drawable.ic_pause_normal};
        int[] pressedResource = new int[]{R.drawable.ic_play_pressed, R.drawable.ic_pause_pressed};

        drawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(pressedResource[type]));
        drawable.addState(new int[]{android.R.attr.state_focused}, getResources().getDrawable(normalResource[type]));
        drawable.addState(new int[]{}, getResources().getDrawable(normalResource[type]));

        return drawable;
    }

    /**
     * Routes repeat, previous, play, next and shuffle clicks to the controller; skipped when the
     * view has not been inflated.
     */
    private void setPlayerControlListeners() {
        if (rootView != null) {
            ImageView btnRepeat = (ImageView) rootView.findViewById(R.id.iv_repeat);
            if (btnRepeat != null)
                btnRepeat.setOnClickListener(playerController);

            ImageView btnPrev = (ImageView) rootView.findViewById(R.id.iv_mini_player_previous);
            if (btnPrev != null)
                btnPrev.setOnClickListener(playerController);

            ImageView btnPlay = (ImageView) rootView.findViewById(R.id.iv_play);
            if (btnPlay != null){
                btnPlay.setOnClickListener(playerController);

            }

            ImageView btnNext = (ImageView) rootView.findViewById(R.id.iv_mini_player_next);
            if (btnNext != null)
                btnNext.setOnClickListener(playerController);

            ImageView btnShuffle = (ImageView) rootView.findViewById(R.id.iv_shuffle);
            if (btnShuffle != null)
                btnShuffle.setOnClickListener(playerController);
        }
    }

    /**
     * Returns the panel to its empty state and tells the controller playback has stopped.
     */
    final void resetNowPlayingView() {
        ImageView iv = (ImageView) rootView.findViewById(R.id.now_playing_song_img);
        iv.setImageResource(R.drawable.thumbnail_blank_300x300);

        CustomTextView tv = (CustomTextView) rootView.findViewById(R.id.now_playing_tv_song_title);
        if (tv != null) {
            tv.setText("");
        }
        tv = (CustomTextView) rootView.findViewById(R.id.now_playing_tv_seekTime);
        if (tv != null) {
            tv.setText("00:00");
        }
        hideProgress();
        if (playerController != null)
            playerController.setPlaying(false);
    }

    /**
     * Marks pos as the playing row and redraws the whole list; does nothing before the adapter
     * exists.
     */
    private void refreshAdapterItem(int pos) {
        if (nowPlayingControls != null) {
            nowPlayingControls.setPlayingPosition(pos);
            nowPlayingControls.notifyDataSetChanged();
        }
    }

    /**
     * Request code 11 identifies this launch when the result comes back through onActivityResult.
     */
    public void openAddSongs(){
        Intent intent = new Intent(getActivity(), VMEAddMySongs.class);
        intent.putExtra("Calling Activity", "Edit Now playing Activity");
        startActivityForResult(intent, 11);
    }

    /**
     * Sets the same disabled, listener-free state that updateNowPlayingData applies to a rated
     * track.
     */
    public void disableFavouriteButton() {
        ImageView btnFavorites = (ImageView)rootView.findViewById(R.id.btn_nowplaying_addtofavourite);
        if (btnFavorites != null) {
            btnFavorites.setOnClickListener(null);
            btnFavorites.setEnabled(false);
        }
    }

    /**
     * Consumes the back key and collapses the panel; the event action is not checked, so this runs
     * for each back-key event, down or up. Other keys return false and continue to normal
     * handling.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            result = true;
            onBackPressed();

        }
        return result;
    }

    /**
     * Collapses the sliding panel only when the host is a VMEBaseClass activity; otherwise it does
     * nothing.
     */
    public void onBackPressed() {
        FragmentActivity activity = getActivity();
        if (activity != null && ( activity instanceof VMEBaseClass)) {
            ((VMEBaseClass)activity).collapsePanel();
        }
    }

    /**
     * Posted to the UI thread so it can be called from player callbacks; does nothing when the
     * fragment is detached.
     */
    public void showProgress(){
        Activity activity = getActivity();

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View progress = rootView.findViewById(R.id.progress_bar);
                    if (progress != null) {
                        progress.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * INVISIBLE keeps the bar's layout space, so the rest of the panel does not shift when it
     * hides.
     */
    public void hideProgress() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    View progress = rootView.findViewById(R.id.progress_bar);
                    if (progress != null) {
                        progress.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Lets a caller on another thread open the login page in subscription mode on the UI thread.
     */
    public void openSubscription() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                openSubscriptionPage();
            }
        });
    }

    /**
     * Resets the floating icon only while its service is bound.
     */
    public void stopFloatingIcon() {
        if (SCTFragmentActivity.floatingIconService != null && SCTFragmentActivity.serviceBound) {
            SCTFragmentActivity.floatingIconService.resetIcon();

        }
    }

    /**
     * Refreshes the title and artwork when the item's media id matches either the track currently
     * shown or the given songId. Unlike updateNowPlayingData, it leaves currentSongId unchanged.
     */
    public void updateSongIfMatches(final MediaItem currentSong, long songId) {
        if (currentSong.getMediaId() == currentSongId || currentSong.getMediaId() == songId) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    updateSongInfo(currentSong);

                }
            });
        }
    }

    public final synchronized View getRootView() {
        return rootView;
    }

    /**
     * Stores the inflated view in the field before show/hideProgress, whose runnables read that
     * field. The adapter must exist before setupView, because the click listeners bind to it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.new_now_playing, container, false);
        this.rootView = rootView;

        if (playerController != null && playerController.isPlaying()) {
            showProgress();
        } else {
            hideProgress();
        }
        nowPlayingControls = new NowPlayingAdapter(getActivity(), this);
        setupView(rootView);
        Analytics.getInstance().logPlaceholder("", "");
        rootView.setOnKeyListener(this);
        rootView.setOnTouchListener(new View.OnTouchListener() {

            // Consumes every touch on the panel.
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }
        });

        return rootView;
    }
    /**
     * Stops the adapter created in onCreateView; hideProgress only posts its work and returns.
     */
    @Override
    public void onDestroy() {
        hideProgress();
        nowPlayingControls.onStop();
        super.onDestroy();
    }

    private void setupView(View view) {
        setupClickListeners(view);
    }



    /**
     * Song-action buttons are bound to the adapter, and the song-list and download-queue buttons
     * to this fragment.
     */
    private void setupClickListeners(View view) {
        if (rootView != null) {
            ImageButton downloadBtn = (ImageButton)rootView.findViewById(R.id.btn_nowplaying_download);
            if (downloadBtn != null)
                downloadBtn.setOnClickListener(nowPlayingControls);

            ImageButton addPlaylistBtn = (ImageButton)rootView.findViewById(R.id.btn_nowplaying_addtoplaylist);
            if (addPlaylistBtn != null)
                addPlaylistBtn.setOnClickListener(nowPlayingControls);

            ImageButton addFavBtn = (ImageButton)rootView.findViewById(R.id.btn_nowplaying_addtofavourite);
            if (addFavBtn != null)
                addFavBtn.setOnClickListener(nowPlayingControls);

            ImageButton shareBtn = (ImageButton)rootView.findViewById(R.id.btn_nowplaying_share);
            if (shareBtn != null)
                shareBtn.setOnClickListener(nowPlayingControls);

            seekBar = (SeekBar)rootView.findViewById(R.id.now_playing_seekbar);
            if (seekBar != null)
                seekBar.setEnabled(true);

            ImageButton shareFBBtn = (ImageButton)rootView.findViewById(R.id.btn_nowplaying_facebook);
            if (shareFBBtn != null)
                shareFBBtn.setOnClickListener(nowPlayingControls);

            ImageButton shareTwtBtn = (ImageButton)rootView.findViewById(R.id.btn_nowplaying_twitter);
            if (shareTwtBtn != null)
                shareTwtBtn.setOnClickListener(nowPlayingControls);

            ImageButton shareSMSBtn = (ImageButton)rootView.findViewById(R.id.btn_nowplaying_shareSMS);
            if (shareSMSBtn != null)
                shareSMSBtn.setOnClickListener(nowPlayingControls);

            CustomButton songsButton = (CustomButton)rootView.findViewById(R.id.now_playing_btn_song_list);
            if (songsButton != null)
                songsButton.setOnClickListener(this);

            CustomButton downloadQButton = (CustomButton)rootView.findViewById(R.id.now_playing_btn_download_song_list);
            if (downloadQButton != null)
                downloadQButton.setOnClickListener(this);
        }
    }

    /**
     * Reconnects on every resume so the panel shows current state after returning. It then sets
     * the spinner from the controller's play state and reloads the adapter's tracks.
     */
    @Override
    public void onResume() {
        super.onResume();
        connectController();
        if(playerController != null && playerController.isPlaying()){
            showProgress();
        }
        else{
            hideProgress();
        }
        nowPlayingControls.loadTracks();
    }
}
