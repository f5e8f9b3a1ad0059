/*
 * Shows one video on a detail screen that is inflated over the existing root layout, and drives
 * its VideoView through portrait and landscape layouts. onCreate reads the item position and type
 * from the intent and builds a VideoBaseController. superBackPressed then inflates and binds the
 * views and asks the controller for the stream. openWebView passes a stream URL through the
 * Handler to logDebug, which starts playback with the controller registered as its listeners. The
 * overlay methods, such as updatePanelHeight, read the current orientation and touch only that
 * orientation's views; onPause saves the position that every resume except the first after
 * creation seeks back to.
 */
package com.ixtania.vme.gui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.ixtania.vme.R;
import com.ixtania.vme.model.Video;
import com.ixtania.vme.gui.controller.VideoBaseController;
import com.ixtania.vme.gui.utils.CustomTextView;
import com.ixtania.vme.log.LogHub;

public class VMEVideoBaseActivity extends VMEBaseClass {

    /**
     * The fields down to progressBar belong to the portrait overlay and are bound by
     * openPlaylistCompilation, while the fields ending in Land are bound by bindLandscapeViews
     * each time the screen switches to landscape.
     */
    private ImageButton playButton;

    private ImageButton fullscreenButton;

    private View titleLayout;

    private CustomTextView titleText;

    private CustomTextView subtitleText;

    private View controlsLayout;

    private CustomTextView seekTimeText;

    private SeekBar seekBar;

    private CustomTextView totalTimeText;

    private ProgressBar progressBar;

    /**
     * Set in superBackPressed; most methods check it for null, so calls made before binding do
     * nothing to playback.
     */
    private VideoView videoView;

    private ViewPager viewPager;

    private View titleLayoutLand;

    private View controlsLayoutLand;

    private CustomTextView titleTextLand;

    private CustomTextView subtitleTextLand;

    private SeekBar seekBarLand;

    private ImageButton playButtonLand;

    private CustomTextView seekTimeTextLand;

    private CustomTextView totalTimeTextLand;

    private ImageButton favouriteButtonLand;

    /**
     * Acts as the click, seek bar and video listener for every control bound here, and is the
     * source of the current Video; onDestroy releases it and sets it to null.
     */
    private VideoBaseController controller;

    private VideoPagerAdapter adapter;

    /**
     * True only between onCreate and the first onResume, so that resume does not restart playback
     * before anything has been saved.
     */
    private boolean skipResume = false;

    /**
     * Milliseconds saved by openHelpScreen during onPause; -1 means no position has been saved
     * yet, and onResume then does not seek.
     */
    private int savedPosition = -1;

    private String tag = "VMEVideoBaseActivity";

    /**
     * Both values come from the intent extras "pos" and "type" and are passed unchanged to the
     * controller.
     */
    int position;

    int type = -1;

    @Override
    protected void onDestroy() {
        // The controller is released before playback stops and before super.onDestroy, so it is
        // gone by the time the base class tears down.
        if (controller != null) {
            controller.release();
            controller = null;
        }
        // Stops a playing video so the VideoView does not keep streaming after the activity is
        // destroyed.
        openSubscriptionLogin();

        viewPager = null;
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extras must hold "pos" and "type": getExtras returns null when the intent has none,
        // and the next line would then throw.
        Bundle bundle = getIntent().getExtras();
        position = bundle.getInt("pos");
        type = bundle.getInt("type");

        controller = new VideoBaseController(this, position, type);

        // The first onResume comes right after this onCreate, and the flag makes it skip the
        // seek-and-start branch.
        skipResume = true;

        superBackPressed();
    }

    /**
     * Adds the video detail layout, binds its views and loads the selected video
     */
    private void superBackPressed() {
        // The mini player is hidden first so the detail view is not drawn under it.
        hideMiniPlayer();

        // The detail layout must be inflated before any findViewById below, because every id
        // looked up after this point belongs to it.
        addVideoDetailView();
        if (controller != null) {
            Video song = controller.resolveVideo();
            // Binds the portrait views; initSlidingPanel and the title texts below depend on these
            // fields.
            openPlaylistCompilation();

            TextView textView = (TextView) findViewById(R.id.tv_category_name);
            if (textView != null) {
                textView.setVisibility(View.INVISIBLE);
            }

            viewPager = (ViewPager) findViewById(R.id.pager_video);
            videoView = (VideoView) findViewById(R.id.video_view);

            // initSlidingPanel may make the play button visible. The next line hides it again, so
            // only the progress bar shows while the stream loads.
            initSlidingPanel();

            playButton.setVisibility(View.GONE);
            progressBar = (ProgressBar) findViewById(R.id.pb_video);
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }

            if (song != null) {
                if (titleText != null) {
                    titleText.setText(song.getTitle());
                }

                if (subtitleText != null) {
                    // The subtitle shows the video's stream URL, not a second title.
                    String subTitle = song.getStreamUrl();
                    subtitleText.setText(subTitle);
                }
            }

            if (song != null) {
                // The stream is requested only once a video resolves; when resolveVideo returns
                // null, the pager gets no adapter and the progress bar stays visible.
                controller.requestStream();

                if (viewPager != null) {
                    adapter = new VideoPagerAdapter(this, getSupportFragmentManager());
                    viewPager.setAdapter(adapter);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When onBackPressedCollapse returns true, nothing else happens on this key press.
        boolean toExit = onBackPressedCollapse();
        if (!toExit) {
            // In search mode the first back press only swaps the search bar back to the normal bar
            // and keeps the activity open.
            if (mSearchMode) {
                mSearchMode = false;
                findViewById(R.id.drawerMenuBarSearch).setVisibility(View.GONE);
                findViewById(R.id.drawerMenuBarNormal).setVisibility(View.VISIBLE);
                return;
            }

            // Progress is reported and playback stopped before super.onBackPressed finishes the
            // activity.
            controller.reportProgress(false);
            openSubscriptionLogin();
            super.onBackPressed();
        }
    }

    /**
     * Stops the playback if the video is playing
     */
    private void openSubscriptionLogin() {
        // Any exception from the VideoView is swallowed, so onDestroy and onBackPressed carry on
        // whatever state the player is in.
        try {
            if (videoView != null && videoView.isPlaying()) {
                videoView.stopPlayback();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Initialize the portrait ui views
     */
    private void openPlaylistCompilation() {
        // Each control found here is wired to the controller, so clicks and seek bar changes go to
        // it rather than to this activity.
        playButton = (ImageButton) findViewById(R.id.video_view_btn_play);
        if (playButton != null) {
            playButton.setOnClickListener(controller);
            playButton.setVisibility(View.GONE);
        }

        fullscreenButton = (ImageButton) findViewById(R.id.video_view_btn_fullscreen);
        if (fullscreenButton != null) {
            fullscreenButton.setOnClickListener(controller);
        }

        titleLayout = findViewById(R.id.video_detail_ll_title);
        titleText = (CustomTextView) findViewById(R.id.video_detail_tv_title);
        subtitleText = (CustomTextView) findViewById(R.id.video_detail_tv_subtitle);

        controlsLayout = findViewById(R.id.video_vide_ll_controls);
        seekTimeText = (CustomTextView) findViewById(R.id.now_playing_tv_seekTime);
        seekBar = (SeekBar) findViewById(R.id.now_playing_seekbar);
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(controller);
        }
        totalTimeText = (CustomTextView) findViewById(R.id.now_playing_tv_totalTime);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // The window gains the fullscreen flag in landscape and loses it in portrait. The floating
        // icon is shown only in portrait.
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            switchToPortrait();
            setControllerVisible(true);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            switchToLandscape();
            setControllerVisible(false);
        }
    }

    /**
     * Shows the video controller
     * 
     * @param visible true for showing the controller, false for hiding
     */
    private void setControllerVisible(boolean visible) {
        // floatingIconService and serviceBound are inherited. Nothing changes until serviceBound is
        // true.
        if (floatingIconService != null && serviceBound) {
            floatingIconService.setVisibilityEnabled(visible);
        }
    }

    private void switchToLandscape() {
        // Order matters: portrait views are hidden, the landscape container is shown, the player
        // is resized, the landscape views are rebound and then their overlay is hidden until
        // updatePanelHeight shows it again.
        hidePortraitViews();
        findViewById(R.id.video_landscape).setVisibility(View.VISIBLE);
        setupLandscapeVideoLayout();
        bindLandscapeViews();
        clearDrawerSearchText();
    }

    private void switchToPortrait() {

        // Undoes switchToLandscape: the landscape container is hidden and the drawer bar, spinner,
        // pager and portrait layout come back.
        hideLandscapeLayout();

        View searchView = findViewById(R.id.drawerMenuBar);
        if (searchView != null) {
            searchView.setVisibility(View.VISIBLE);
        }

        View spinnerView = findViewById(R.id.rl_spinnerParent);
        if (spinnerView != null) {
            spinnerView.setVisibility(View.VISIBLE);
        }

        showMiniPlayer();

        setupPortraitVideoLayout();

        if (viewPager != null) {
            viewPager.setVisibility(View.VISIBLE);
        }

        // These fields are used without null checks, so superBackPressed must already have bound
        // them before the first switch to portrait.
        playButton.setVisibility(View.GONE);
        fullscreenButton.setVisibility(View.VISIBLE);

        // When the video is not playing, the title shows in place of the seek controls.
        if (!videoView.isPlaying()) {
            titleLayout.setVisibility(View.VISIBLE);
            controlsLayout.setVisibility(View.GONE);
        }

        ImageButton favButton = (ImageButton) findViewById(R.id.btn_video_info_addtofavourites);
        if (favButton != null) {
            if (favButton != null) {
                // A video that is already a favourite gets a disabled button with no listener;
                // otherwise the button is enabled and clicks go to the controller.
                Video video = controller.resolveVideo();
                if (video != null && video.isFavorite()) {
                    favButton.setOnClickListener(null);
                    favButton.setEnabled(false);
                } else {
                    favButton.setOnClickListener(controller);
                    favButton.setEnabled(true);
                }
            }
        }

        // Rotating back to portrait shows the mini player a few lines up, and this call hides it
        // again.
        resetMiniPlayer();

    }

    private void hideLandscapeLayout() {
        findViewById(R.id.video_landscape).setVisibility(View.GONE);
    }

    private void setupLandscapeVideoLayout() {
        getWindowManager().getDefaultDisplay();
        View playerFrame = findViewById(R.id.rl_videodetail_videoview);
        if (playerFrame != null) {
            RelativeLayout.LayoutParams vidViewWrapperParams = (RelativeLayout.LayoutParams) playerFrame
                    .getLayoutParams();
            // A new params object replaces the old one, so the portrait margins and rules do not
            // carry over into landscape.
            vidViewWrapperParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            vidViewWrapperParams.setMargins(0, 0, 0, 0); // LayoutParams: android.R.attr.layout_margin
            playerFrame.setLayoutParams(vidViewWrapperParams);
            // A black frame fills whatever area the video does not cover when its aspect ratio
            // differs from the screen's.
            playerFrame.setBackgroundColor(getResources().getColor(R.color.black_solid));
        }

        if (videoView != null) {
            RelativeLayout.LayoutParams vidViewParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            vidViewParams.setMargins(0, 0, 0, 0); // LayoutParams: android.R.attr.layout_margin
            // Centring together with alignment to all four parent edges stretches the VideoView
            // over the whole frame.
            vidViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            vidViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            vidViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            vidViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            vidViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            videoView.setLayoutParams(vidViewParams);
        }
    }

    /**
     * playpause picks an icon pair: 0 for the play icons and 1 for the pause icons. Any other
     * value throws ArrayIndexOutOfBoundsException.
     */
    private StateListDrawable setMiniPlayerBottomMargin(int playpause) {
        StateListDrawable buttonDrawable = new StateListDrawable();

        int iconsNormals[] = {
                R.drawable.ic_videoplayoverlap_normal, R.drawable.ic_videopauseoverlap_normal
        };

        int iconsPressed[] = {
                R.drawable.ic_videoplayoverlap_pressed, R.drawable.ic_videopauseoverlap_pressed
        };

        // A StateListDrawable uses the first state that matches, so the pressed and focused states
        // come first and the empty catch-all state must be added last.
        buttonDrawable.addState(new int[] {
            android.R.attr.state_pressed
        }, getResources().getDrawable(iconsPressed[playpause]));
        buttonDrawable.addState(new int[] {
            android.R.attr.state_focused
        }, getResources().getDrawable(iconsNormals[playpause]));
        buttonDrawable.addState(new int[] {}, getResources().getDrawable(iconsNormals[playpause]));
        return buttonDrawable;
    }

    /**
     * Turns milliseconds into "mm:ss". For example, 125000 gives seconds 125 % 60 = 5 and minutes
     * (int) 2.083 = 2, which pads to "02:05". Zero or anything under one second stays "00:00".
     */
    private String formatTime(double d) {
        int seconds = 0, minutes = 0;
        String strValue = "00:00";
        double totalMinutes = 0;
        seconds = (int) (d / 1000);
        try {
            seconds = (seconds) % 60;
            // Minutes are taken modulo 60, so whole hours do not appear in the result.
            totalMinutes = (d / 60000) % 60;
            minutes = (int) (totalMinutes);

            if (minutes > 0 || seconds > 0) {
                String minutesString = String.format("%d", minutes);
                String secondsString = String.format("%d", seconds);
                // Single digits get a leading zero, so 7 seconds shows as "07".
                if (minutesString.length() == 1) {
                    minutesString = "0" + minutesString;
                }
                if (secondsString.length() == 1) {
                    secondsString = "0" + secondsString;
                }

                strValue = minutesString + ":" + secondsString;
            }
        } catch (Exception e) {
        }

        return strValue;
    }

    private void setupPortraitVideoLayout() {
        View playerFrame = findViewById(R.id.rl_videodetail_videoview);
        if (playerFrame != null) {
            RelativeLayout.LayoutParams vidViewWrapperParams = (RelativeLayout.LayoutParams) playerFrame
                    .getLayoutParams();
            // The portrait frame gets margins from dimension resources and a transparent
            // background, reversing the black full-size landscape frame.
            vidViewWrapperParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            vidViewWrapperParams.setMargins(
                    getResources().getDimensionPixelSize(R.dimen.video_detail_rl_marginLeft),
                    getResources().getDimensionPixelSize(R.dimen.video_detail_rl_marginTop),
                    getResources().getDimensionPixelSize(R.dimen.video_detail_rl_marginRight),
                    getResources().getDimensionPixelSize(R.dimen.video_detail_rl_marginBottom)); // LayoutParams:
                                                                                                 // android.R.attr.layout_margin
            playerFrame.setLayoutParams(vidViewWrapperParams);
            playerFrame.setBackgroundColor(getResources().getColor(R.color.transparent_complete));
        }

        if (videoView != null) {
            // The portrait player has a fixed size from resources and is centred horizontally
            // inside the frame.
            int w = getResources().getDimensionPixelSize(R.dimen.video_view_width);
            int h = getResources().getDimensionPixelSize(R.dimen.video_view_height);

            RelativeLayout.LayoutParams vidViewParams = new RelativeLayout.LayoutParams(w, h);
            vidViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            videoView.setLayoutParams(vidViewParams);
        }
    }

    private void bindLandscapeViews() {
        titleLayoutLand = findViewById(R.id.video_detail_ll_title_land);
        controlsLayoutLand = findViewById(R.id.video_vide_ll_controls_land);

        // The landscape fullscreen button is held in a local variable, so the fullscreenButton
        // field keeps the portrait button that switchToPortrait shows again.
        ImageButton fullscreenButton = (ImageButton) findViewById(R.id.video_view_btn_fullscreen_land);
        if (fullscreenButton != null) {
            fullscreenButton.setOnClickListener(controller);
        }

        ImageButton downloadButton = (ImageButton) findViewById(R.id.btn_video_info_download_land);
        if (downloadButton != null) {
            downloadButton.setOnClickListener(controller);
        }

        favouriteButtonLand = (ImageButton) findViewById(R.id.btn_video_info_addtofavourites_land);
        // Same favourite rule as in portrait: disabled with no listener when the video is already
        // a favourite.
        if (favouriteButtonLand != null) {
            if (favouriteButtonLand != null) {
                Video video = controller.resolveVideo();
                if (video != null && video.isFavorite()) {
                    favouriteButtonLand.setOnClickListener(null);
                    favouriteButtonLand.setEnabled(false);
                } else {
                    favouriteButtonLand.setOnClickListener(controller);
                    favouriteButtonLand.setEnabled(true);
                }
            }
        }

        ImageButton shareButton = (ImageButton) findViewById(R.id.btn_video_info_share_land);
        if (shareButton != null) {
            shareButton.setOnClickListener(controller);
        }

        ImageButton facebookButton = (ImageButton) findViewById(R.id.btn_video_info_facebook_land);
        if (facebookButton != null) {
            facebookButton.setOnClickListener(controller);
        }

        ImageButton twitterButton = (ImageButton) findViewById(R.id.btn_video_info_twitter_land);
        if (twitterButton != null) {
            twitterButton.setOnClickListener(controller);
        }

        ImageButton messageButton = (ImageButton) findViewById(R.id.btn_video_info_sms_land);
        if (messageButton != null) {
            messageButton.setOnClickListener(controller);
        }

        seekBarLand = (SeekBar) findViewById(R.id.now_playing_seekbar_land);
        if (seekBarLand != null) {
            seekBarLand.setOnSeekBarChangeListener(controller);
        }

        playButtonLand = (ImageButton) findViewById(R.id.video_view_btn_play_land);
        if (playButtonLand != null) {
            playButtonLand.setOnClickListener(controller);
        }

        // The time and title texts are only bound here; updatePanelHeight fills them with values.
        seekTimeTextLand = (CustomTextView) findViewById(R.id.now_playing_tv_seekTime_land);
        totalTimeTextLand = (CustomTextView) findViewById(R.id.now_playing_tv_totalTime_land);

        titleTextLand = (CustomTextView) findViewById(R.id.video_detail_tv_title_land);
        subtitleTextLand = (CustomTextView) findViewById(R.id.video_detail_tv_subtitle_land);
    }

    private void hidePortraitViews() {
        if (viewPager != null) {
            viewPager.setVisibility(View.GONE);
        }

        View searchView = findViewById(R.id.drawerMenuBar);
        if (searchView != null) {
            searchView.setVisibility(View.GONE);
        }

        View spinnerView = findViewById(R.id.rl_spinnerParent);
        if (spinnerView != null) {
            spinnerView.setVisibility(View.GONE);
        }

        hideMiniPlayer();

        // playButton, progressBar, fullscreenButton, titleLayout and controlsLayout are used
        // without null checks, so they must be bound before any switch to landscape.
        playButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        fullscreenButton.setVisibility(View.GONE);
        titleLayout.setVisibility(View.GONE);
        controlsLayout.setVisibility(View.GONE);
    }

    // Sets the video source on the main thread
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // msg.obj is expected to hold the URL string that openWebView put there; returning
            // true marks the message as handled.
            String url = (String) msg.obj;
            logDebug(url);
            return true;
        }
    });

    /**
     * Only hides the mini player; called after the detail view is added and after a switch back to
     * portrait.
     */
    private void resetMiniPlayer() {
        hideMiniPlayer();
    }

    @Override
    protected void onResume() {
        // The first resume after onCreate only clears the flag. Later resumes restart the video
        // and seek to the position saved in onPause.
        if (skipResume) {
            skipResume = false;
        } else if (videoView != null && savedPosition != -1) {
            videoView.start();
            videoView.seekTo(savedPosition);
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        // The position is saved before pausing so the next onResume can seek back to it.
        if (videoView != null) {
            openHelpScreen();
            if (videoView.isPlaying()) {
                videoView.pause();
            }
        }

        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Starts as true, so a key the activity does not pass on is reported as handled.
        boolean returnValue = true;

        Configuration config = getResources().getConfiguration();

        if (config != null && config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            returnValue = super.onKeyDown(keyCode, event);
        } else if (keyCode != KeyEvent.KEYCODE_MENU) {
            // the menu key is consumed outside portrait
            returnValue = super.onKeyDown(keyCode, event);
        }

        return returnValue;

    }

    /**
     * Set the video source
     * 
     * @param videoPath
     */
    private void logDebug(String videoPath) {
        try {
            // A null or empty path is only logged, and the player is left as it was.
            if (videoPath != null && videoPath.length() > 0) {
                Video currentVideo = controller.resolveVideo();
                // Without a resolved video or a bound VideoView the URL is dropped and nothing
                // starts.
                if (currentVideo != null && videoView != null) {
                    Uri uri = Uri.parse(videoPath);
                    videoView.setVideoURI(uri);
                    // The controller handles prepare, completion, error and touch events for the
                    // player, so those states never come back to this activity directly.
                    videoView.setOnPreparedListener(controller);
                    videoView.setOnCompletionListener(controller);
                    videoView.setOnErrorListener(controller);
                    videoView.setOnTouchListener(controller);
                    videoView.requestFocus();
                    videoView.start();
                }
            } else {
                LogHub.logInfo(tag, "_setVideoUri() videoPath is null or empty");
            }
        } catch (Exception exception) {
            LogHub.logInfo(tag, "_setVideoUri() Exception : " + exception);
            exception.printStackTrace();
        }
    }


    @Override
    public void onSongsChanged() {
        // Only pauses; the position is not saved, so onResume does not use this pause.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    public void disableFavoriteButton() {
        // Only the landscape favourite button is changed here; switchToPortrait sets the portrait
        // button from the video's favourite flag.
        if (favouriteButtonLand != null) {
            favouriteButtonLand.setOnClickListener(null);
            favouriteButtonLand.setEnabled(false);
        }
    }

    public void showBitRateDialog() {
        // Pauses the inherited playback controller only; the VideoView is not touched.
        if (mPlaybackController != null) {
            mPlaybackController.pausePlayback();
        }
    }

    /**
     * Save current video play positions, so can be used on onResume()
     */
    public void openHelpScreen() {
        try {
            if (videoView != null) {
                // Stores the position in milliseconds. onResume seeks to it only when it is not
                // -1.
                savedPosition = videoView.getCurrentPosition();
            }
        } catch (Exception exception) {
            LogHub.logInfo(tag,
                    "VMEVideoBaseActivity.saveCurrentVideoPosition() Exception : " + exception);
            exception.printStackTrace();
        }
    }

    /**
     * Can be called with the stream URL; the Handler then runs logDebug on the thread that created
     * the activity, which starts playback.
     */
    public void openWebView(String streamUrl) {
        Message msg = new Message();
        msg.obj = streamUrl;
        handler.sendMessage(msg);
    }

    public void updatePanelHeight() {
        if (videoView != null) {
            int orientation = getResources().getConfiguration().orientation;
            boolean isPlaying = videoView.isPlaying();

            // Portrait while playing: the title is hidden and the seek controls are shown.
            // Landscape while playing shows both title and controls.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (playButton != null) {
                    playButton.setVisibility(View.VISIBLE);
                }
                if (isPlaying) {
                    if (titleLayout != null) {
                        titleLayout.setVisibility(View.GONE);
                    }

                    if (controlsLayout != null) {
                        controlsLayout.setVisibility(View.VISIBLE);
                    }

                }

                if (playButton != null) {
                    playButton.setVisibility(View.VISIBLE);
                    if (isPlaying) {
                        // Icon index 1 is pause, shown while playing; index 0 is play.
                        playButton.setImageDrawable(setMiniPlayerBottomMargin(1));
                    } else {
                        playButton.setImageDrawable(setMiniPlayerBottomMargin(0));
                    }
                }

                if (videoView != null) {
                    // Duration and position are in milliseconds, so the seek bar's max and
                    // progress use the same unit.
                    double totalDuration = videoView.getDuration();
                    double currentDuration = videoView.getCurrentPosition();

                    if (totalTimeText != null) {
                        String strTotalDuration = formatTime(totalDuration);
                        totalTimeText.setText(strTotalDuration);
                        totalTimeText.setVisibility(View.VISIBLE);
                    }

                    if (seekTimeText != null) {
                        String strCurrentDuration = formatTime(currentDuration);
                        seekTimeText.setText(strCurrentDuration);
                        seekTimeText.setVisibility(View.VISIBLE);
                    }

                    if (seekBar != null) {
                        int bufferedValue = videoView.getBufferPercentage();
                        int videosize = (int) totalDuration;
                        // The buffered part is scaled from a percentage to milliseconds. For
                        // example, a duration of 250000 with 40 percent buffered gives (250000 /
                        // 100) * 40 = 100000.
                        int bufferedProgress = (videosize / 100) * bufferedValue;
                        seekBar.setMax((int) totalDuration);
                        seekBar.setProgress((int) currentDuration);
                        seekBar.setSecondaryProgress(bufferedProgress);
                    }
                }
            } else {
                if (playButtonLand != null) {
                    playButtonLand.setVisibility(View.VISIBLE);
                }

                if (isPlaying) {
                    if (titleLayoutLand != null) {
                        titleLayoutLand.setVisibility(View.VISIBLE);
                    }

                    if (controlsLayoutLand != null) {
                        controlsLayoutLand.setVisibility(View.VISIBLE);
                    }

                }

                if (playButtonLand != null) {
                    playButtonLand.setVisibility(View.VISIBLE);
                    if (isPlaying) {
                        playButtonLand.setImageDrawable(setMiniPlayerBottomMargin(1));
                    } else {
                        playButtonLand.setImageDrawable(setMiniPlayerBottomMargin(0));
                    }
                }

                if (videoView != null) {
                    double totalDuration = videoView.getDuration();
                    double currentDuration = videoView.getCurrentPosition();

                    if (totalTimeTextLand != null) {
                        String strTotalDuration = formatTime(totalDuration);
                        totalTimeTextLand.setText(strTotalDuration);
                        totalTimeTextLand.setVisibility(View.VISIBLE);
                    }

                    if (seekTimeTextLand != null) {
                        String strCurrentDuration = formatTime(currentDuration);
                        seekTimeTextLand.setText(strCurrentDuration);
                        seekTimeTextLand.setVisibility(View.VISIBLE);
                    }

                    if (seekBarLand != null) {
                        int bufferedValue = videoView.getBufferPercentage();
                        int videosize = (int) totalDuration;
                        int bufferedProgress = (videosize / 100) * bufferedValue;
                        seekBarLand.setMax((int) totalDuration);
                        seekBarLand.setProgress((int) currentDuration);
                        seekBarLand.setSecondaryProgress(bufferedProgress);
                    }
                }

                // Only the landscape overlay refreshes its title texts here; portrait titles are
                // set once in superBackPressed.
                Video song = controller.resolveVideo();
                if (song != null) {
                    if (titleTextLand != null) {
                        titleTextLand.setText(song.getTitle());
                    }

                    if (subtitleTextLand != null) {
                        String subTitle = song.getStreamUrl();
                        subtitleTextLand.setText(subTitle);
                    }
                }
            }
        }
    }

    /**
     * In portrait, sets the play button and its icon from the playback state. In any other
     * orientation, enters fullscreen with the landscape views and lets the sensor pick the orientation.
     */
    public void initSlidingPanel() {
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (videoView != null) {
                boolean isPlaying = videoView.isPlaying();
                if (playButton != null) {
                    playButton.setVisibility(View.VISIBLE);
                }
                // Unlike updatePanelHeight, a playing video here shows the title and hides the
                // controls.
                if (isPlaying) {
                    if (titleLayout != null) {
                        titleLayout.setVisibility(View.VISIBLE);
                    }

                    if (controlsLayout != null) {
                        controlsLayout.setVisibility(View.GONE);
                    }

                }

                if (playButton != null) {
                    playButton.setVisibility(View.VISIBLE);
                    if (isPlaying) {
                        playButton.setImageDrawable(setMiniPlayerBottomMargin(1));
                    } else {
                        playButton.setImageDrawable(setMiniPlayerBottomMargin(0));
                    }
                }
            }
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // The sensor then chooses the orientation. The progress bar is looked up again because
            // this branch can run before superBackPressed binds it.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            progressBar = (ProgressBar) findViewById(R.id.pb_video);
            switchToLandscape();
        }
    }

    public void clearDrawerSearchText() {

        int orientation = getResources().getConfiguration().orientation;

        // Hides the overlay for the current orientation, including the portrait progress bar; in
        // landscape it is what keeps the landscape overlay hidden right after a switch.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {

            if (titleLayout != null) {
                titleLayout.setVisibility(View.GONE);
            }
            if (controlsLayout != null) {
                controlsLayout.setVisibility(View.GONE);
            }
            if (playButton != null) {
                playButton.setVisibility(View.GONE);
            }

            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }

        } else {
            if (titleLayoutLand != null) {
                titleLayoutLand.setVisibility(View.GONE);
            }
            if (controlsLayoutLand != null) {
                controlsLayoutLand.setVisibility(View.GONE);
            }
            if (playButtonLand != null) {
                playButtonLand.setVisibility(View.GONE);
            }
        }
    }

    public void setMiniPlayerClickListeners() {
        int orientation = getResources().getConfiguration().orientation;
        // Same as clearDrawerSearchText, except that in portrait the title layout keeps its
        // visibility.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (controlsLayout != null) {
                controlsLayout.setVisibility(View.GONE);
            }
            if (playButton != null) {
                playButton.setVisibility(View.GONE);
            }

            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }

        } else {
            if (titleLayoutLand != null) {
                titleLayoutLand.setVisibility(View.GONE);
            }
            if (controlsLayoutLand != null) {
                controlsLayoutLand.setVisibility(View.GONE);
            }
            if (playButtonLand != null) {
                playButtonLand.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Null until superBackPressed binds the view.
     */
    public VideoView getVideoView() {
        return videoView;
    }

    /**
     * Add the video detail layout to the current screen
     */
    private void addVideoDetailView() {

        // The regular pager is hidden so the detail view takes its place.
        findViewById(R.id.pager).setVisibility(View.GONE);

        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent drops the root's layout params from XML, which is why new
        // params are built below.
        View videoDetailView = inflater.inflate(R.layout.video_detail, null);
        RelativeLayout rootview = (RelativeLayout) findViewById(R.id.rootView);
        rootview.addView(videoDetailView);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Placing the view below the spinner bar keeps that bar visible above the detail view.
        lp.addRule(RelativeLayout.BELOW, R.id.rl_spinnerParent);
        videoDetailView.setLayoutParams(lp);
        resetMiniPlayer();
    }
}
