/*
 * Keeps a now-playing screen in step with a NowPlayingService: the queue list, the transport
 * buttons, the time labels, the favourite button and the play, repeat and shuffle icons. onCreate
 * builds a NowPlayingAdapter2, which then receives the clicks, scrolls and long clicks of the list
 * and of the edit controls. Each onResume fetches the MiniPlayerController2 singleton, points the
 * transport buttons at it, attaches the activity, registers it on EventHub notifier 32 and calls
 * updateNowPlaying. onDestroy removes that listener and releases the adapter. updateNowPlaying is
 * the central refresh; highlightPosition, slideContextMenuAt and toggleEditItem work only on rows
 * the ListView currently has on screen. Edit mode runs in a separate activity, and adding songs
 * comes back through onActivityResult with request code 11.
 */
package com.ixtania.vme.gui;

import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.elveto.playanywhere.data.model.Track;
import com.elveto.playanywhere.music.NowPlayingService;
import com.ixtania.vme.R;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.model.MediaItem;
import com.ixtania.vme.gui.controller.Analytics;
import com.ixtania.vme.gui.controller.MiniPlayerController2;
import com.ixtania.vme.gui.controller.NowPlayingAdapter2;
import com.ixtania.vme.gui.controller.VmeNotificationManager;
import com.ixtania.vme.gui.utils.CustomButton;
import com.ixtania.vme.gui.utils.CustomTextView;
import com.ixtania.vme.log.LogHub;

public class VMENowPlayingBaseActivity extends VMENowPlayingBaseClass {
    /**
     * Shown by initViews; the song list is set up only when this layout exists.
     */
    private RelativeLayout baseComponentLayout;
    /**
     * Hidden by initViews, so only the base component is visible.
     */
    private RelativeLayout pagerParentLayout;
    /**
     * Created in onCreate and used without null checks by onDestroy, onResume, the edit-mode
     * methods and onActivityResult, so it must exist before any of them run.
     */
    private NowPlayingAdapter2 adapter;
    private ListView songListView;
    /**
     * Null until the first onResume runs initController; updatePosition and the busy-flag lines of
     * updateNowPlaying use it without a null check.
     */
    private MiniPlayerController2 playerController;
    /**
     * Starts at -1, so the first track with any other id refreshes the favourite button; later
     * calls skip that work while the id stays the same.
     */
    private long lastSongId = -1;
    /**
     * Gates logDebug only; the LogHub calls in exitEditMode log whatever this is set to.
     */
    private boolean loggingEnabled = true;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Reset progress.
     */
    private void resetProgress() {
        // hideProgress posts its work to the UI thread, while the busy flag is cleared at once on
        // the calling thread.
        hideProgress();
        if (playerController != null) {
            playerController.setBusy(false);
        }
    }

    /**
     * Open subscription.
     */
    final void openSubscription() {
        // Package-private and final; openSubscriptionLater is the wrapper to call from threads
        // other than the UI thread.
        final Intent in = new Intent(VMENowPlayingBaseActivity.this, VMELoginPageActivity.class);
        in.putExtra("subscription", true);
        startActivity(in);
    }

    /**
     * Next and previous are enabled only when the playlist holds more than one track; play, repeat
     * and shuffle need at least one. With a size of 1, next and previous are disabled and play is
     * enabled. A null service disables all five. Views missing from the layout are skipped, and
     * any exception is logged and swallowed.
     */
    private void setButtonStates(final NowPlayingService mservice) {
        try {
            final ImageView previousButton = (ImageView) findViewById(R.id.iv_mini_player_previous);
            final ImageView playButton = (ImageView) findViewById(R.id.iv_play);
            final ImageView nextButton = (ImageView) findViewById(R.id.iv_mini_player_next);
            final ImageView repeatButton = (ImageView) findViewById(R.id.iv_repeat);
            final ImageView shuffleButton = (ImageView) findViewById(R.id.iv_shuffle);

            if (mservice != null) {
                if (mservice.getPlaylistSize() > 1) {
                    if (nextButton != null)
                        nextButton.setEnabled(true);
                    if (previousButton != null)
                        previousButton.setEnabled(true);
                } else {
                    if (nextButton != null)
                        nextButton.setEnabled(false);
                    if (previousButton != null)
                        previousButton.setEnabled(false);
                }

                if (mservice.getPlaylistSize() > 0) {
                    if (playButton != null)
                        playButton.setEnabled(true);
                    if (repeatButton != null)
                        repeatButton.setEnabled(true);
                    if (shuffleButton != null)
                        shuffleButton.setEnabled(true);
                } else {
                    if (playButton != null)
                        playButton.setEnabled(false);
                    if (repeatButton != null)
                        repeatButton.setEnabled(false);
                    if (shuffleButton != null)
                        shuffleButton.setEnabled(false);
                }
            } else {
                if (nextButton != null)
                    nextButton.setEnabled(false);
                if (previousButton != null)
                    previousButton.setEnabled(false);
                if (playButton != null)
                    playButton.setEnabled(false);
                if (repeatButton != null)
                    repeatButton.setEnabled(false);
                if (shuffleButton != null)
                    shuffleButton.setEnabled(false);
            }
        } catch (Exception e) {
            logDebug("setButtonStates:- " + e.toString());
        }
    }

    private void logDebug(String message) {
        if (loggingEnabled) {
            LogHub.logInfo("NowPlayingBase", message);
        }
    }

    /**
     * Index 0 gives the play icons and 1 gives the pause icons; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    private StateListDrawable getPlayPauseDrawable(int index) {
        final StateListDrawable drawable = new StateListDrawable();
        final int[] normalResources = {R.drawable.ic_play_normal, R.drawable.ic_pause_normal};
        final int[] pressedResources = {R.drawable.ic_play_pressed, R.drawable.ic_pause_pressed};
        // StateListDrawable uses the first state set that matches, so pressed is added first and
        // the empty set, which matches every state, must stay last as the fallback.
        drawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(pressedResources[index]));
        drawable.addState(new int[]{android.R.attr.state_focused}, getResources().getDrawable(normalResources[index]));
        drawable.addState(new int[]{}, getResources().getDrawable(normalResources[index]));
        return drawable;
    }

    /**
     * Highlight position.
     * @param pos the pos
     */
    final void highlightPosition(int pos) {
        if (adapter != null) {
            int prevPos = adapter.getCurrentPosition();
            adapter.setCurrentPosition(pos);

            logDebug("now position: " + pos);
            logDebug("prev position: " + prevPos);



            if (songListView != null) {
                // A negative pos changes no markers but is still stored in the adapter.
                if (pos >= 0) {
                    // A previous position of -1 means the old marked row is unknown, so the else
                    // branch clears the marker on every child that exists.
                    if (prevPos != -1) {

                        final int firstVisiblePosition = songListView.getFirstVisiblePosition();
                        final int lastVisiblePosition = songListView.getLastVisiblePosition();

                        View hcurrentValue = null;

                        if (prevPos >= firstVisiblePosition && prevPos <= lastVisiblePosition) {
                            final int wantedChild = prevPos - firstVisiblePosition;
                            final View childView = songListView.getChildAt(wantedChild);
                            hcurrentValue = childView;
                        }

                        if (hcurrentValue != null) {
                            final ImageView currentlyPlayingImage = (ImageView) hcurrentValue.findViewById(R.id.iv_currently_playing);
                            if (currentlyPlayingImage != null)
                                currentlyPlayingImage.setVisibility(View.INVISIBLE);
                        }

                    } else {
                        // getCount is the adapter's item count, not the child count, so getChildAt
                        // returns null past the visible rows; the null check skips those.
                        final int count = songListView.getCount();
                        for (int i = 0; i < count; i++) {
                            final View childView = songListView.getChildAt(i);
                            if (childView != null) {
                                final ImageView currentlyPlayingImage = (ImageView) childView
                                        .findViewById(R.id.iv_currently_playing);
                                if (currentlyPlayingImage != null)
                                    currentlyPlayingImage.setVisibility(View.INVISIBLE);
                            }
                        }
                    }

                    final int hfirstVisiblePosition = songListView.getFirstVisiblePosition();
                    final int hlastVisiblePosition = songListView.getLastVisiblePosition();

                    View cValue = null;

                    if (pos >= hfirstVisiblePosition && pos <= hlastVisiblePosition) {
                        final int wantedChild = pos - hfirstVisiblePosition;
                        final View childView = songListView.getChildAt(wantedChild);
                        cValue = childView;
                    }

                    if (cValue != null) {
                        final ImageView currentlyPlayingImage = (ImageView) cValue.findViewById(R.id.iv_currently_playing);
                        if (currentlyPlayingImage != null)
                            currentlyPlayingImage.setVisibility(View.VISIBLE);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on every onResume. The buttons are bound before attach because bindPlayerButtons reads
     * playerController. updateNowPlaying then syncs the screen with the controller's service
     * before the controller is added to EventHub notifier 32 with the argument 1000.
     */
    private void initController() {
        playerController = MiniPlayerController2.getInstance();
        if (playerController != null) {
            bindPlayerButtons();

            playerController.attach(this);

            updateNowPlaying(playerController.getService());

            final EventHub dispatcher = EventHub.getInstance();
            dispatcher.getNotifier(32).addListener(playerController, 1000);
        }
    }

    private void initViews() {
        // Null-safe because each view is looked up in onCreate and may be absent from the layout.
        if (pagerParentLayout != null) {
            pagerParentLayout.setVisibility(View.GONE);
        }
        if (baseComponentLayout != null) {
            baseComponentLayout.setVisibility(View.VISIBLE);
            // The list is wired only when the base component is present; initButtons runs in every
            // case.
            if (adapter != null)
                initSongList();
        }
        initButtons();
    }

    /**
     * Also runs from exitEditMode, which re-applies the adapter and its listeners to the list.
     */
    private void initSongList() {
        songListView = (ListView) findViewById(R.id.lv_now_playing_song_list);
        if (songListView != null)
            songListView.setVisibility(View.VISIBLE);

        if (songListView != null) {
            songListView.setAdapter(adapter);
            songListView.setOnItemClickListener(adapter);
            songListView.setOnScrollListener(adapter);
            songListView.setOnItemLongClickListener(adapter);

            if (playerController != null) {
                final NowPlayingService service = playerController.getService();
                if (service != null) {
                    // Scrolls the list to the service's current index only while it is playing or
                    // loading; a stopped service leaves the scroll position as it was.
                    if (service.isPlaying() || service.isLoading()) {
                        final int pos = service.getCurrentIndex();

                        songListView.setSelection(pos);
                    }
                }
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Every control that is found sends its clicks to the adapter, including the two margin
     * layouts; missing views are skipped. The adapter must already exist, or a null listener is
     * set.
     */
    private void initButtons() {
        final CustomButton addAllButton = (CustomButton) findViewById(R.id.now_playing_btn_add_all);
        if (addAllButton != null) {
            addAllButton.setOnClickListener(adapter);
        }

        final CustomButton editButton = (CustomButton) findViewById(R.id.now_playing_btn_edit);
        if (editButton != null) {
            editButton.setOnClickListener(adapter);
        }

        final Button addAllEditButton = (Button) findViewById(R.id.now_playing_btn_add_all_edit);
        final Button editDoneButton = (Button) findViewById(R.id.now_playing_btn_edit_done);
        final CustomButton clearAllButton = (CustomButton) findViewById(R.id.now_playing_clear_all);
        final LinearLayout rightMargin = (LinearLayout) findViewById(R.id.right_margin);

        if (rightMargin != null) {
            rightMargin.setOnClickListener(adapter);
        }


        final LinearLayout leftMargin = (LinearLayout) findViewById(R.id.left_margin);

        if (leftMargin != null) {
            leftMargin.setOnClickListener(adapter);
        }

        if (addAllEditButton != null) {
            addAllEditButton.setOnClickListener(adapter);
        }

        if (editDoneButton != null) {
            editDoneButton.setOnClickListener(adapter);
        }

        if (clearAllButton != null) {
            clearAllButton.setOnClickListener(adapter);
        }
    }

    private void openEditList() {
        final Intent editListActivityIntent = new Intent(this, VmeNowPlayingEditListActivity.class);
        // CLEAR_TOP plus NEW_TASK reuses an edit-list activity already on the back stack by
        // clearing the activities above it, and NO_ANIMATION suppresses the transition.
        editListActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        editListActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(editListActivityIntent);
    }

    /**
     * Sends all five transport controls to playerController, so the caller must set
     * playerController first, as initController does.
     */
    private void bindPlayerButtons() {
        final ImageView repeatImage = (ImageView) findViewById(R.id.iv_repeat);
        if (repeatImage != null) {
            repeatImage.setOnClickListener(playerController);
        }
        final ImageView backwardImage = (ImageView) findViewById(R.id.iv_mini_player_previous);
        if (backwardImage != null) {
            backwardImage.setOnClickListener(playerController);
        }
        final ImageView playImage = (ImageView) findViewById(R.id.iv_play);
        if (playImage != null) {
            playImage.setOnClickListener(playerController);
        }
        final ImageView forwardImage = (ImageView) findViewById(R.id.iv_mini_player_next);
        if (forwardImage != null) {
            forwardImage.setOnClickListener(playerController);
        }
        final ImageView shuffleImage = (ImageView) findViewById(R.id.iv_shuffle);
        if (shuffleImage != null) {
            shuffleImage.setOnClickListener(playerController);
        }
    }


    /**
     * Slides the context menu of the list row at the given position, if it is visible.
     * @param position the position
     */
    public void slideContextMenuAt(int position) {
        if (songListView != null) {
            final int hfirstVisiblePosition = songListView.getFirstVisiblePosition();
            final int hlastVisiblePosition = songListView.getLastVisiblePosition();

            if (position >= hfirstVisiblePosition && position <= hlastVisiblePosition) {
                final int wantedChild = position - hfirstVisiblePosition;
                final View childView = songListView.getChildAt(wantedChild);
                slideContextMenu(childView);
            }
        }
    }

    /**
     * Update now playing.
     */
    public void updateNowPlaying(NowPlayingService mservice) {
        try {
            setButtonStates(mservice);

            if (mservice != null) {
                final Track curTrack = mservice.getCurrentTrack();

                if (curTrack != null) {
                    // The favourite button is refreshed only when the track changes. Rated tracks
                    // get a disabled button with no listener, and other tracks send clicks to the
                    // adapter.
                    if (lastSongId != curTrack.getId()) {
                        lastSongId = curTrack.getId();

                        final long trackId = curTrack.getId();

                        final MediaItem itemSong = new MediaItem(trackId, curTrack.getName(), curTrack.getAlbumId(),
                                curTrack.getAlbumName(), null, curTrack.getArtistName());

                        final ImageView favourite = (ImageView) findViewById(R.id.btn_nowplaying_addtofavourite);
                        if (favourite != null) {

                            if (curTrack.isRated()) {
                                favourite.setOnClickListener(null);
                                favourite.setEnabled(false);
                            } else {
                                favourite.setOnClickListener(adapter);
                                favourite.setEnabled(true);
                            }
                        }

                    }
                }

                // The long duration in milliseconds is cast to int before the seconds and minutes
                // are worked out.
                final int duration = (int) mservice.getDuration();
                final long duration1 = mservice.getDuration();
                logDebug("duration: " + duration);

                final CustomTextView labelPlaytimeRight = (CustomTextView) findViewById(R.id.now_playing_tv_seekTime);
                final CustomTextView labelPlaytimeLeft = (CustomTextView) findViewById(R.id.now_playing_tv_elapsedTime);

                if (labelPlaytimeRight != null) {
                    String tempLabel = "00:00";
                    try {
                        // Minutes are taken modulo 60. 185000 ms gives sec 5 and min 3, shown as
                        // "03:05". 3725000 ms (62 min 5 s) shows "02:05". Zero keeps the "00:00"
                        // default.
                        final int sec = ((int) (duration / 1000)) % 60;
                        final int min = ((int) (duration / (60 * 1000))) % 60;
                        if (min > 0 || sec > 0) {
                            String min1 = String.format("%d", min);
                            String sec1 = String.format("%d", sec);
                            if (min1.length() == 1)
                                min1 = "0" + min1;
                            if (sec1.length() == 1)
                                sec1 = "0" + sec1;
                            tempLabel = min1 + ":" + sec1;
                        }
                        logDebug("minutes:" + min + "seconds:" + sec);
                        labelPlaytimeRight.setText(tempLabel);
                        labelPlaytimeRight.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        logDebug("song time exception:" + e.toString());
                        labelPlaytimeRight.setText(tempLabel);
                    }
                }

                if (labelPlaytimeLeft != null) {
                    String tempLabel = "00:00";
                    // The elapsed label uses the same mm:ss rule on the service's current
                    // position; a failure keeps "00:00" and is not logged.
                    final long currentPosition = mservice.getCurrentPosition();

                    try {
                        final int sec = (((int) (currentPosition / 1000)) % 60);
                        final int min = (((int) (currentPosition / (60 * 1000))) % 60);

                        if (min > 0 || sec > 0) {
                            String min1 = String.format("%d", min);
                            String sec1 = String.format("%d", sec);
                            if (min1.length() == 1)
                                min1 = "0" + min1;
                            if (sec1.length() == 1)
                                sec1 = "0" + sec1;
                            tempLabel = min1 + ":" + sec1;
                        }

                    } catch (Exception e) {

                    }
                    labelPlaytimeLeft.setText(tempLabel);

                }

                final int position = mservice.getCurrentIndex();
                // runOnUiThread runs the highlight at once when already on the UI thread and
                // queues it otherwise, so updateNowPlaying can be called from any thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        highlightPosition(position);
                    }
                });

                final ImageView playButton = (ImageView) findViewById(R.id.iv_play);
                logDebug("isplaying: " + mservice.isPlaying());
                logDebug("isLoading: " + mservice.isLoading());
                // The controller's busy flag follows isLoading. playerController must be set by
                // this point; otherwise the exception ends the update here.
                if (mservice.isLoading())
                    playerController.setBusy(true);
                else
                    playerController.setBusy(false);

                if (playButton != null) {

                    // The pause icon (index 1) shows while the service is playing, loading or
                    // skipping; otherwise the play icon (index 0) shows.
                    if (mservice.isPlaying() || mservice.isLoading() || mservice.isSkipping())
                        playButton.setImageDrawable(getPlayPauseDrawable(1));
                    else
                        playButton.setImageDrawable(getPlayPauseDrawable(0));

                }
                final ImageView repeatButton = (ImageView) findViewById(R.id.iv_repeat);
                if (repeatButton != null) {

                    // The first matching check wins: hasPrevious gives ic_repeat_all_normal, then
                    // isRepeating gives ic_repeat_one, and otherwise ic_repeat_all_disabled is
                    // shown.
                    if (mservice.hasPrevious())
                        repeatButton.setBackgroundResource(R.drawable.ic_repeat_all_normal);
                    else if (mservice.isRepeating())
                        repeatButton.setBackgroundResource(R.drawable.ic_repeat_one);
                    else
                        repeatButton.setBackgroundResource(R.drawable.ic_repeat_all_disabled);

                }

                final ImageView shuffleButton = (ImageView) findViewById(R.id.iv_shuffle);
                if (shuffleButton != null) {

                    // The shuffle button's selected state follows hasNext.
                    shuffleButton.setSelected(mservice.hasNext());

                }

                // An empty playlist clears the progress and busy state and forces the play icon,
                // overriding the icon chosen above.
                if (mservice.getPlaylistSize() <= 0) {
                    resetProgress();
                    playButton.setImageDrawable(getPlayPauseDrawable(0));

                }
            }

        } catch (Exception e) {
            logDebug(e.toString());
        }
    }

    /**
     * Update position.
     * @param pos the pos
     */
    public void updatePosition(int pos) {
        // Seeks through the controller and then moves the highlight to pos at once.
        playerController.seekTo(pos);
        highlightPosition(pos);
    }

    /**
     * Toggle edit item.
     * @param position the position
     */
    public void toggleEditItem(int position) {
        // Uses the same on-screen child mapping as slideContextMenuAt; rows off screen are left
        // alone.
        if (songListView != null) {
            final int hfirstVisiblePosition = songListView.getFirstVisiblePosition();
            final int hlastVisiblePosition = songListView.getLastVisiblePosition();

            if (position >= hfirstVisiblePosition && position <= hlastVisiblePosition) {
                final int wantedChild = position - hfirstVisiblePosition;
                final View childView = songListView.getChildAt(wantedChild);
                toggleEditImage(childView);
            }
        }
    }

    /**
     * Enter edit mode.
     */
    public void enterEditMode() {
        // Selection is reset with true before the edit-list activity starts.
        adapter.resetSelection(true);
        openEditList();
    }

    /**
     * Exit edit mode.
     */
    public void exitEditMode() {
        // Swaps the edit button bar back to the normal one, resyncs with the service, resets the
        // selection with false and rebuilds the list wiring. songListView is used afterwards
        // without a null check, so the list view must be in the layout.
        findViewById(R.id.now_playing_ll_buttons).setVisibility(View.VISIBLE);
        findViewById(R.id.now_playing_ll_edit_buttons).setVisibility(View.GONE);

        if (playerController != null) {
            updateNowPlaying(playerController.getService());
        }

        adapter.resetSelection(false);

        initSongList();

        if (songListView.getVisibility() == View.VISIBLE) {
            LogHub.logInfo("NPBaseActivity listview visibility status", "VISIBLE");
            LogHub.logInfo("NPBaseActivity listview FirstVisiblePosition()", songListView.getFirstVisiblePosition() + "");
            LogHub.logInfo("NPBaseActivity listview LastVisiblePosition()", songListView.getLastVisiblePosition() + "");
        }

        if (songListView.getVisibility() == View.INVISIBLE) {
            LogHub.logInfo("NPBaseActivity listview visibility status", "INVISIBLE");

        }
    }

    /**
     * Refresh widget.
     */
    public void refreshWidget() {
        // Broadcasts the widget refresh action and clears the notification through
        // clearNotification2, then opens the edit list.
        final Intent refreshIntent = new Intent("action_refresh_widget_list");
        sendBroadcast(refreshIntent);
        VmeNotificationManager.getInstance().clearNotification2();
        openEditList();
    }

    /**
     * Open add songs.
     */
    public void openAddSongs() {
        final Intent in = new Intent(this, VMEAddMySongs.class);
        in.putExtra("Calling Activity", "Edit Now playing Activity");
        // Request code 11 is the one onActivityResult handles.
        startActivityForResult(in, 11);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Editing is switched off for every result, whatever the request code.
        adapter.setEditing(false);
        switch (requestCode) {
            case 11:
                // On RESULT_OK the adapter gets the "updatedListAfterAdd" string and reloads. On
                // any other result the adapter's selection is reset and the user goes back to the
                // edit list.
                if (resultCode == RESULT_OK) {
                    final String updatedListAfterAdd = data.getStringExtra("updatedListAfterAdd");
                    adapter.setTrackIds(updatedListAfterAdd);
                    adapter.refreshTracks();
                } else {
                    adapter.setEditing(false);
                    adapter.resetSelection(true);
                    enterEditMode();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass sets the content view before its own super call, so the findViewById
        // lookups below find views. The adapter must be created before initViews, because
        // initViews registers it as a listener.
        super.onCreate(savedInstanceState);




        adapter = new NowPlayingAdapter2(this);
        baseComponentLayout = (RelativeLayout) findViewById(R.id.now_playing_base_component);
        pagerParentLayout = (RelativeLayout) findViewById(R.id.now_playing_base_pager_parent);

        initViews();



        // contentLayout is inherited and is wired only when non-null.
        if (contentLayout != null) {
            contentLayout.setOnClickListener(adapter);
        }
        Analytics.getInstance().logPlaceholder("", "");
    }

    @Override
    public void onDestroy() {
        // The controller listener is removed before the adapter is released and before
        // super.onDestroy.
        resetProgress();
        final EventHub dispatcher = EventHub.getInstance();
        dispatcher.getNotifier(32).removeListener(playerController);
        adapter.release();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The controller is fetched again on every resume. The progress bar then follows its busy
        // flag, and tracks are fetched after that.
        initController();

        if (playerController != null && playerController.isBusy())
            showProgress();
        else
            hideProgress();

        adapter.fetchTracks();
    }

    /**
     * Same effect as the rated-track branch of updateNowPlaying, but it works regardless of the
     * current track id.
     */
    public void disableFavourite() {
        final ImageView favourite = (ImageView) findViewById(R.id.btn_nowplaying_addtofavourite);
        if (favourite != null) {
            favourite.setOnClickListener(null);
            favourite.setEnabled(false);
        }
    }

    /**
     * Posted with runOnUiThread so it can be called from any thread; the bar is skipped when the
     * layout lacks it.
     */
    public void showProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final View progressBar = findViewById(R.id.progress_bar);
                if (progressBar != null)
                    progressBar.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * INVISIBLE rather than GONE keeps the bar's space in the layout.
     */
    public void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final View progressBar = findViewById(R.id.progress_bar);
                if (progressBar != null)
                    progressBar.setVisibility(View.INVISIBLE);
            }
        });

    }

    public void openSubscriptionLater() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                openSubscription();
            }
        });
    }

    /**
     * Toggles a row between its right and left content and moves the menu icon to the opposite
     * edge. When the right side was showing, the left side appears and the icon aligns to the
     * parent's right; otherwise the reverse. New LayoutParams replace the icon's old rules and
     * margins. A null view or a missing child is caught and printed.
     */
    public void slideContextMenu(View v) {
        try {
            RelativeLayout leftSlideButton = (RelativeLayout) v.findViewById(R.id.rl_leftside_content);
            RelativeLayout rightSlideButton = (RelativeLayout) v.findViewById(R.id.rl_rightside_content);

            if (rightSlideButton.getVisibility() == View.VISIBLE) {
                rightSlideButton.setVisibility(View.GONE);
                leftSlideButton.setVisibility(View.VISIBLE);
                ImageView imageView = (ImageView) v.findViewById(R.id.iv_menu_icon);
                LayoutParams mParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                mParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                mParam.addRule(RelativeLayout.CENTER_VERTICAL);
                imageView.setLayoutParams(mParam);

            } else {
                rightSlideButton.setVisibility(View.VISIBLE);
                leftSlideButton.setVisibility(View.GONE);
                ImageView imageView = (ImageView) v.findViewById(R.id.iv_menu_icon);
                LayoutParams mParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                mParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                mParam.addRule(RelativeLayout.CENTER_VERTICAL);
                imageView.setLayoutParams(mParam);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Toggles the delete button's visibility and swaps the delete icon between ic_delete_normal
     * and ic_delete_normal_90. There are no null checks, so v and both children must exist.
     */
    public void toggleEditImage(View v) {
        Button delete = (Button) v.findViewById(R.id.btn_delete_button);
        ImageView edit = (ImageView) v.findViewById(R.id.iv_delete_normal);
        if (delete.getVisibility() == View.VISIBLE) {
            delete.setVisibility(View.GONE);
            edit.setImageResource(R.drawable.ic_delete_normal);

        } else {
            delete.setVisibility(View.VISIBLE);
            edit.setImageResource(R.drawable.ic_delete_normal_90);

        }
    }
}
