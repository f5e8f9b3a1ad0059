/*
 * Shows one video's detail screen and drives its playback, with separate portrait and landscape
 * overlays over a single VideoView. onCreate builds a MyVideoPlaybackController from the intent's
 * "id" extra, and setupVideo inflates the detail layout, caches the portrait views and registers
 * the controller as their click and seek listener. Playback begins only when postMessage passes a
 * media URL through the handler to startVideo, which also makes the controller the VideoView's
 * prepared, completion, error and touch listener. Rotation swaps the overlay sets and video sizing
 * in onConfigurationChanged, while onPause and onResume save and restore the position and playing
 * state.
 */
package com.ixtania.vme.gui;

import android.app.Service;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.elveto.playanywhere.data.model.MusicVideo;
import com.ixtania.vme.R;
import com.ixtania.vme.model.Video;
import com.ixtania.vme.gui.controller.MyVideoPlaybackController;
import com.ixtania.vme.gui.utils.CustomTextView;
import com.ixtania.vme.log.LogHub;

public class VMEMyVideoBaseActivity extends VMEBaseClass {

    private VideoView videoView;
    private MyVideoPlaybackController controller;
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
    private View landscapeTitleLayout;
    private View landscapeControlsLayout;
    private ImageButton landscapePlayButton;
    private CustomTextView landscapeTitleText;
    private CustomTextView landscapeSubtitleText;
    private SeekBar landscapeSeekBar;
    private CustomTextView landscapeSeekTimeText;
    private CustomTextView landscapeTotalTimeText;
    private ImageButton favouriteButton;
    private ImageButton landscapeFavouriteButton;
    private ScrollView scrollView;

    /**
     * Read from the intent's "id" extra in onCreate; it is -1 when the extra is absent.
     */
    private long videoId;
    /**
     * Set true in onCreate so the first onResume, which follows creation directly, skips the
     * restart logic.
     */
    private boolean firstResume = false;
    /**
     * Playback position in milliseconds captured in onPause; -1 means nothing has been saved yet.
     */
    private int savedPosition = -1;
    /**
     * Log tag passed to every LogHub call in this class.
     */
    String logTag2 = "VMEVideoBaseActivity";
    /**
     * Records in onPause whether the video was playing, so onResume restarts only a video the
     * pause actually interrupted.
     */
    private boolean wasPlaying = false;

    /**
     * Runs first in setupVideo, so the later findViewById lookups there also search the detail
     * views added here.
     */
    private void showDetailLayout() 
    {
    	findViewById(R.id.pager).setVisibility(View.GONE);
        LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null root drops the layout attributes of the inflated root, which is
        // why explicit LayoutParams are set a few lines below.
        View layout = inflater.inflate(R.layout.my_video_detail, null);
        RelativeLayout rl_main = (RelativeLayout)findViewById(R.id.rootView);
        rl_main.addView(layout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // A RelativeLayout BELOW rule refers to a sibling, so this places the detail view under
        // rl_spinnerParent only when that view is also a child of rootView.
        params.addRule(RelativeLayout.BELOW, R.id.rl_spinnerParent);
        layout.setLayoutParams(params);
        
        // The category label is optional in the layout and is hidden only when it exists.
        TextView tv_category = (TextView)findViewById(R.id.tv_category_name);
        if (tv_category != null)
        {
        	tv_category.setVisibility(View.GONE);
        }
        
        resetMiniPlayer();
        
    }
    
    
    
    /**
     * Delegates to the inherited hideMiniPlayer, so the mini player stays hidden while the detail
     * screen is shown.
     */
    private void resetMiniPlayer()
    {
        //BEGIN - MINI PLAYER
        hideMiniPlayer();
        //END - MINI PLAYER
    }
    
    /**
     * Order matters: the detail layout must be in place before views are looked up, and videoView
     * and the portrait fields must be bound before setupOrientation reads them.
     */
    private void setupVideo() {
    	
    	showDetailLayout();
    	
        // controller is created in onCreate before this call, so this guard only skips the binding
        // when construction has not happened.
        if (controller != null) {
            MusicVideo video = controller.getVideo();
            bindViews();
            bindInfoButtons();
            videoView = (VideoView)findViewById(R.id.video_view);
            setupOrientation();
            // setupOrientation makes the play button visible in portrait, so it is hidden again
            // here and the progress spinner is shown in its place.
            playButton.setVisibility(View.GONE);
            progressBar = (ProgressBar)findViewById(R.id.pb_video);
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }

            if (video != null) {
                if (titleText != null) {
                    titleText.setText(video.getName());
                }
                if (subtitleText != null) {
                    // The subtitle is always cleared, even when the video has a name.
                    subtitleText.setText("");
                }
            }

            // Status and info requests go out only when the controller already has a video, so a
            // missing video leaves the spinner running.
            if (video != null) {
                controller.sendStatusEvent();
                controller.requestVideoInfo();
            }
        }
    }

    /**
     * Any exception from stopPlayback is logged and swallowed, so onBackPressed and onDestroy
     * still reach their super calls.
     */
    private void killVideoControls() {
        
    	LogHub.logError(logTag2, "*********killVideoControls");
        
    	try {
            if (videoView != null) {
                videoView.stopPlayback();
            }
        } catch (Exception e) {
            LogHub.logError(logTag2, "killVideoControls exception:" + e.getMessage());
            e.printStackTrace();
        }        
    }
    
    /**
     * Every share, download and social button that exists in the layout forwards its clicks to the
     * controller; missing IDs are skipped.
     */
    private void bindInfoButtons() {
        ImageButton button = (ImageButton)findViewById(R.id.btn_video_info_download);
        if (button != null) {
            button.setOnClickListener(controller);
        }
        button = (ImageButton)findViewById(R.id.btn_video_info_share);
        if (button != null) {
            button.setOnClickListener(controller);
        }
        button = (ImageButton)findViewById(R.id.btn_video_info_facebook);
        if (button != null) {
            button.setOnClickListener(controller);
        }
        button = (ImageButton)findViewById(R.id.btn_video_info_twitter);
        if (button != null) {
            button.setOnClickListener(controller);
        }
        button = (ImageButton)findViewById(R.id.btn_video_info_sms);
        if (button != null) {
            button.setOnClickListener(controller);
        }
        
        // The favourite button reflects the video's rated state: a rated video gets a disabled
        // button with no listener, anything else, including a null video, gets an enabled one.
        favouriteButton = (ImageButton)findViewById(R.id.btn_video_info_addtofavourites);
        if (favouriteButton != null) 
        {
        	// controller must be non-null here; the callers reach this only after onCreate has
        	// created it.
        	MusicVideo video = controller.getVideo();
        	if (video != null && video.isRated())
        	{
        		favouriteButton.setOnClickListener(null);
        		favouriteButton.setEnabled(false);
        	}
        	else
        	{
        		favouriteButton.setOnClickListener(controller);
        		favouriteButton.setEnabled(true);
        	}
        }
   }
    
    /**
     * Caches the portrait views into fields that updateControls, hideControls and the orientation
     * methods read later.
     */
    private void bindViews() {
        playButton = (ImageButton)findViewById(R.id.video_view_btn_play);
        if (playButton != null) {
            playButton.setOnClickListener(controller);
            // The play button starts hidden; updateControls shows it once playback state is known.
            playButton.setVisibility(View.GONE);
        }
        fullscreenButton = (ImageButton)findViewById(R.id.video_view_btn_fullscreen);
        if (fullscreenButton != null) {
            fullscreenButton.setOnClickListener(controller);
        }
        titleLayout = findViewById(R.id.video_detail_ll_title);
        titleText = (CustomTextView)findViewById(R.id.video_detail_tv_title);
        subtitleText = (CustomTextView)findViewById(R.id.video_detail_tv_subtitle);
        controlsLayout = findViewById(R.id.video_vide_ll_controls);
        seekTimeText = (CustomTextView)findViewById(R.id.now_playing_tv_seekTime);
        seekBar = (SeekBar)findViewById(R.id.now_playing_seekbar);
        if (seekBar != null) {
            // Seek bar drags are handled by the controller, not by this activity.
            seekBar.setOnSeekBarChangeListener(controller);
        }
        totalTimeText = (CustomTextView)findViewById(R.id.now_playing_tv_totalTime);
    }

    /**
     * Portrait views are hidden before the landscape container is shown, and landscape views are
     * bound before hideControls, which reads those fields when the configuration is landscape.
     */
    private void enterLandscape() {
        hidePortraitViews();
        findViewById(R.id.video_landscape).setVisibility(View.VISIBLE);
        layoutFullscreenVideo();
        bindLandscapeViews();
        hideControls();
    }

    /**
     * Relies on bindViews having filled playButton, fullscreenButton, titleLayout and
     * controlsLayout and on videoView being set, since those are used without null checks below.
     */
    private void enterPortrait() {
        hideLandscapeView();
        
        View view = findViewById(R.id.drawerMenuBar);
        if (view != null)
        {
            view.setVisibility(View.VISIBLE);
        }
        
        view = findViewById(R.id.rl_spinnerParent);
        if (view != null)
        {
            view.setVisibility(View.VISIBLE);
        }
        
        
        //BEGIN - MINI PLAYER
        showMiniPlayer();
        //END - MINI PLAYER
        
        layoutWindowedVideo();
        if (scrollView != null) {
            scrollView.setVisibility(View.VISIBLE);
        }
        playButton.setVisibility(View.GONE);
        fullscreenButton.setVisibility(View.VISIBLE);
        // While the video plays the overlay visibility is left as it was; only a stopped or paused
        // video gets its title shown and controls hidden.
        if (!videoView.isPlaying()) {
            titleLayout.setVisibility(View.VISIBLE);
            controlsLayout.setVisibility(View.GONE);
        }

        // Rebinding refreshes the favourite button's enabled state, which disableFavoriteButton
        // may have changed while in landscape.
        bindInfoButtons();

        // Ends by hiding the mini player through resetMiniPlayer after showMiniPlayer ran above.
        resetMiniPlayer();
    }

    private void hideLandscapeView() {
        findViewById(R.id.video_landscape).setVisibility(View.GONE);
    }
    
    /**
     * Builds the play (index 0) or pause (index 1) overlay drawable.
     */
    protected StateListDrawable createPlayPauseDrawable(int index) {

        StateListDrawable drawable = new StateListDrawable();

        final int[] controlsDrawablesNormal = new int[] { 
                R.drawable.ic_videoplayoverlap_normal,
                R.drawable.ic_videopauseoverlap_normal};
        
        final int[] controlsDrawablesPressed = new int[] { 
                R.drawable.ic_videoplayoverlap_pressed,
                R.drawable.ic_videopauseoverlap_pressed};

        // StateListDrawable uses the first state set that matches, so pressed is listed first and
        // the empty set, which matches any state, comes last; an index other than 0 or 1 throws
        // ArrayIndexOutOfBoundsException.
        drawable.addState(new int[] { android.R.attr.state_pressed },
                getResources().getDrawable(controlsDrawablesPressed[index]));
        drawable.addState(new int[] { android.R.attr.state_focused }, getResources().getDrawable(controlsDrawablesNormal[index]));

        // State_empty
        drawable.addState(new int[] {}, getResources().getDrawable(controlsDrawablesNormal[index]));

        return drawable;
    }
    
    /**
     * Formats milliseconds as mm:ss.
     */
    private String formatTime(double ms) {
        // Returned unchanged when both minutes and seconds are zero, for example for any input
        // under 1000 ms or for -1. Hours are dropped: 125500 ms gives 125 s, 125 % 60 = 5 and 2.09
        // % 60 → 2, so "02:05"; 3723000 ms (1 h 2 min 3 s) gives "02:03".
        String result = "00:00";
        long milliseconds = (long) ms;
        int seconds = (int) (milliseconds / 1000.0);
        try {
            seconds %= 60;

            int minutes = (int) ((ms / 60000.0) % 60);
            if (minutes > 0 || seconds > 0) {
                String minuteStr = String.format("%d", minutes);
                String secondStr = String.format("%d", seconds);
                // Pads a single digit to two, so 5 seconds becomes "05".
                minuteStr = minuteStr.length() == 1 ? "0" + minuteStr : minuteStr;
                secondStr = secondStr.length() == 1 ? "0" + secondStr : secondStr;
                result = minuteStr + ":" + secondStr;
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Stretches both the container and the VideoView to fill the screen, with no margins and a
     * black background behind the letterboxing.
     */
    private void layoutFullscreenVideo() {
        View parent = findViewById(R.id.rl_videodetail_videoview);
        if (parent != null) {
            RelativeLayout.LayoutParams orig = (RelativeLayout.LayoutParams)parent.getLayoutParams();
            // The cast selects the MarginLayoutParams copy constructor, which copies size and
            // margins but no RelativeLayout rules, so rules from the windowed layout such as
            // CENTER_HORIZONTAL do not carry over.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams)orig);
            params.setMargins(0, 0, 0, 0);
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            parent.setLayoutParams(params);
            parent.setBackgroundColor(getResources().getColor(R.color.black_solid));
        }
        
        
        if (videoView != null) {
            RelativeLayout.LayoutParams orig = (RelativeLayout.LayoutParams)videoView.getLayoutParams();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams)orig);
            params.setMargins(0, 0, 0, 0);
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            
            // Pinning all four edges along with MATCH_PARENT makes the VideoView fill the
            // container, while CENTER_IN_PARENT centres it.
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            videoView.setLayoutParams(params);
        }
    }

    /**
     * Restores the portrait sizing: dimension-based margins, wrap-content height and a transparent
     * container.
     */
    private void layoutWindowedVideo() {
        View parent = findViewById(R.id.rl_videodetail_videoview);
        if (parent != null) {
            RelativeLayout.LayoutParams orig = (RelativeLayout.LayoutParams)parent.getLayoutParams();
            // As in layoutFullscreenVideo, this copy drops the earlier rules, so the full-screen
            // alignment rules are gone and only CENTER_HORIZONTAL applies below.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams)orig);
            params.setMargins(getResources().getDimensionPixelSize(R.dimen.video_detail_rl_marginLeft), getResources().getDimensionPixelSize(R.dimen.video_detail_rl_marginTop), getResources().getDimensionPixelSize(R.dimen.video_detail_rl_marginRight), getResources().getDimensionPixelSize(R.dimen.video_detail_rl_marginBottom));
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            parent.setLayoutParams(params);
            parent.setBackgroundColor(getResources().getColor(R.color.transparent_complete));
        }
        
        
        if (videoView != null) {
            RelativeLayout.LayoutParams orig = (RelativeLayout.LayoutParams)videoView.getLayoutParams();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams)orig);
            // The local names are crossed but cancel out: the view ends up video_view_width wide
            // and video_view_height tall.
            int height = getResources().getDimensionPixelSize(R.dimen.video_view_width);
            int width = getResources().getDimensionPixelSize(R.dimen.video_view_height);
            params.height = width;
            params.width = height;
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            videoView.setLayoutParams(params);
        }
    }

    /**
     * The landscape fields stay null until the first time landscape is entered, which is why
     * updateControls, hideControls and disableFavoriteButton check them for null.
     */
    private void bindLandscapeViews() {

        landscapeTitleLayout = findViewById(R.id.video_detail_ll_title_land);
        landscapeControlsLayout = findViewById(R.id.video_vide_ll_controls_land);

        ImageButton button = (ImageButton)findViewById(R.id.video_view_btn_fullscreen_land);
        if (button != null) {
            button.setOnClickListener(controller);
        }

        button = (ImageButton)findViewById(R.id.btn_video_info_download_land);
        if (button != null) {
            button.setOnClickListener(controller);
        }
        
        // Applies the same rated-state rule as the portrait favourite button.
        landscapeFavouriteButton = (ImageButton)findViewById(R.id.btn_video_info_addtofavourites_land);
        if (landscapeFavouriteButton != null && landscapeFavouriteButton != null)
        {
        	MusicVideo video = controller.getVideo();
        	if (video != null && video.isRated())
        	{
        		landscapeFavouriteButton.setOnClickListener(null);
        		landscapeFavouriteButton.setEnabled(false);
        	}
        	else
        	{
        		landscapeFavouriteButton.setOnClickListener(controller);
        		landscapeFavouriteButton.setEnabled(true);
        	}
            
        }

        button = (ImageButton)findViewById(R.id.btn_video_info_share_land);
        if (button != null) {
            button.setOnClickListener(controller);
        }
        
        button = (ImageButton)findViewById(R.id.btn_video_info_facebook_land);
        if (button != null) {
            button.setOnClickListener(controller);
        }
        button = (ImageButton)findViewById(R.id.btn_video_info_twitter_land);
        if (button != null) {
            button.setOnClickListener(controller);
        }
        button = (ImageButton)findViewById(R.id.btn_video_info_sms_land);
        if (button != null) {
            button.setOnClickListener(controller);
        }
        landscapeSeekBar = (SeekBar)findViewById(R.id.now_playing_seekbar_land);
        if (landscapeSeekBar != null) {
            landscapeSeekBar.setOnSeekBarChangeListener(controller);
        }
        landscapePlayButton = (ImageButton)findViewById(R.id.video_view_btn_play_land);
        if (landscapePlayButton != null) {
            landscapePlayButton.setOnClickListener(controller);
        }
        landscapeSeekTimeText = (CustomTextView)findViewById(R.id.now_playing_tv_seekTime_land);
        landscapeTotalTimeText = (CustomTextView)findViewById(R.id.now_playing_tv_totalTime_land);

        landscapeTitleText = (CustomTextView)findViewById(R.id.video_detail_tv_title_land);
        landscapeSubtitleText = (CustomTextView)findViewById(R.id.video_detail_tv_subtitle_land);
    }

    /**
     * Uses playButton, progressBar, fullscreenButton, titleLayout and controlsLayout without null
     * checks, so bindViews must have run and progressBar must have been looked up before this is
     * called.
     */
    private void hidePortraitViews() {
        if (scrollView != null) {
            scrollView.setVisibility(View.GONE);
        }
        View drawerMenuBar = findViewById(R.id.drawerMenuBar);
        if (drawerMenuBar != null) 
        {
        	drawerMenuBar.setVisibility(View.GONE);
        }
        
        drawerMenuBar = findViewById(R.id.rl_spinnerParent);
        if (drawerMenuBar != null) 
        {
            drawerMenuBar.setVisibility(View.GONE);
        }
        

        //BEGIN - MINI PLAYER
        hideMiniPlayer();
        //END - MINI PLAYER

        playButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        fullscreenButton.setVisibility(View.GONE);
        titleLayout.setVisibility(View.GONE);
        controlsLayout.setVisibility(View.GONE);
    }
    
    /**Display Video Info
     * 
     * @param video
     */
    private void showVideoInfo(Video video) {
    	// The views are looked up before the null check, but nothing is changed when video is
    	// null.
    	TextView tv_songTitle = (TextView)findViewById(R.id.tv_title);
        TextView tv_songMovie = (TextView)findViewById(R.id.tv_movie_name);
        TextView tv_songMusicDir = (TextView)findViewById(R.id.music_dir_label);
        TextView tv_songLanguage = (TextView)findViewById(R.id.lang_label);
        TextView tv_songLyrics = (TextView)findViewById(R.id.lyrics_label);
        TextView tv_songReleaseYear = (TextView)findViewById(R.id.release_year_label);
        TextView tv_songActor = (TextView)findViewById(R.id.actor_label);
        
        
        
        if (video == null)
        {
            return ;
        }

        String itemTitle = null;
        itemTitle = video.getTitle();
        // Each row is shown only for a non-null, non-empty value, prefixed by its localized label
        // and a space. Rows are only ever made visible here; none is hidden or cleared when a
        // field is empty.
        if ((itemTitle != null) && !itemTitle.equals("")) {
        	tv_songTitle.setVisibility(View.VISIBLE);
        	tv_songTitle.setText(getString(R.string.video_info_title) +" " + video.getTitle());
        } 
              
        
        String itemMovie = null;
        itemMovie = video.getMovieName();
        if ((itemMovie != null) && !itemMovie.equals("")) {
            tv_songMovie.setVisibility(View.VISIBLE);
            tv_songMovie.setText(getString(R.string.video_info_movie) +" " +video.getMovieName());
        }
        
            
        String itemMusicDir = null;
        itemMusicDir = video.getMusicDirector();
        if ((itemMusicDir != null) && !itemMusicDir.equals("")) {
            tv_songMusicDir.setVisibility(View.VISIBLE);
            tv_songMusicDir.setText(getString(R.string.album_info_music_director) +" " + video.getMusicDirector());
        }
        
        String itemLanguage = null;
        itemLanguage = video.getLanguage();
        if ((itemLanguage != null) && !itemLanguage.equals("")) {
            tv_songLanguage.setVisibility(View.VISIBLE);
            tv_songLanguage.setText(getString(R.string.album_info_language) +" " + video.getLanguage());
        }
        
            
        String itemLyrics = null;
        itemLyrics = video.getLyrics();
        if ((itemLyrics != null) && !itemLyrics.equals("")) {
            tv_songLyrics.setVisibility(View.VISIBLE);
            tv_songLyrics.setText(getString(R.string.album_info_lyrics) +" " + video.getLyrics());
        }
        
        
        
        // The release year row appears only for a year above zero.
        if (Integer.valueOf(video.getReleaseYear()) > 0) {
            tv_songReleaseYear.setVisibility(View.VISIBLE);
            tv_songReleaseYear.setText(getString(R.string.album_info_year_of_release) +" " + Integer.toString(video.getReleaseYear()));
        }
        
        String itemActor = null;
        itemActor = video.getActors();
        if ((itemActor != null) && !itemActor.equals("")) {
            tv_songActor.setVisibility(View.VISIBLE);
            tv_songActor.setText(getString(R.string.album_info_actors) +" " + video.getActors());
        }
    }
    
    /**
     * Pauses the video only if it is currently playing; a paused or stopped video is left alone.
     */
    @Override
    public void onSongsChanged() {
        if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.pause();
            }
        }
    }

    /**
     * Disables both favourite buttons and removes their listeners; either may still be null, for
     * example the landscape one before landscape has been entered.
     */
    @Override
    public void disableFavoriteButton()
    {
    	if (favouriteButton != null)
    	{
    		favouriteButton.setOnClickListener(null);
    		favouriteButton.setEnabled(false);
    	}
    	
    	if (landscapeFavouriteButton != null)
    	{
    		landscapeFavouriteButton.setOnClickListener(null);
    		landscapeFavouriteButton.setEnabled(false);
    	}
    }
    
    /**
     * Only pauses the inherited mPlaybackController when it is set; nothing else happens here.
     */
    public void showBitRateDialog()
    {
        if (mPlaybackController != null)
        {
            mPlaybackController.pausePlayback();
        }
    }
    
    /**
     * Stores the position in milliseconds; if getCurrentPosition throws, the failure is logged and
     * the previously saved value is kept.
     */
    public void saveCurrentVideoPosition() {
        try {
            if (videoView != null) {
                savedPosition = videoView.getCurrentPosition();
            }
        } catch (Exception ex) {
            LogHub.logInfo(logTag2, "VMEVideoBaseActivity.saveCurrentVideoPosition()");
        }
    }

    /**
     * showVideoInfo touches views, so it is posted to the UI thread, which lets callers on other
     * threads use this method.
     */
    public void updateVideoDetails(final Video video) {
        runOnUiThread(new Runnable() {
            public void run() {
                showVideoInfo(video);
            }
        });
    }

    /**
     * The URL travels as the message object; the handler casts it back to a String and starts the
     * video on its own looper.
     */
    public void postMessage(String mediaUrl) {
        Message msg = new Message();
        msg.obj = mediaUrl;
        handler.sendMessage(msg);
    }

    /**
     * Built when the activity is constructed, so it is bound to that thread's looper; returning
     * true marks the message as handled.
     */
    Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            String mediaUrl = (String)msg.obj;
            LogHub.logError(logTag2, "videoPlayerRefresher.handleMessage " + mediaUrl);
            startVideo(mediaUrl);
            return true;
        }
    });

    /**
     * Does nothing unless the controller has a video and videoView is bound.
     */
    private void startVideo(String mediaUrl) {
        
    	MusicVideo video = controller.getVideo();
        if (video != null && videoView != null) {
            // Uri.parse tolerates malformed input, so a bad URL surfaces later through the error
            // listener rather than here.
            Uri uri = Uri.parse(mediaUrl);
            videoView.setVideoURI(uri);    
            videoView.setOnPreparedListener(controller);
            videoView.setOnCompletionListener(controller);
            videoView.setOnErrorListener(controller);
            videoView.setOnTouchListener(controller);
            videoView.requestFocus();
            // start may be called before the media is prepared; VideoView records the request and
            // begins playback once preparation completes.
            videoView.start();            
        }
    }

    /**
     * Refreshes the overlay for the current orientation from the VideoView's state: play or pause
     * icon, elapsed and total time, and seek bar progress.
     */
    public void updateControls() {
        if (videoView != null) {
            int orientation = (getResources().getConfiguration().orientation);
            boolean isPlaying = videoView.isPlaying();

            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (playButton != null) {
                    playButton.setVisibility(View.VISIBLE);
                }
                // In portrait a playing video swaps the title for the controls.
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
                        // Index 1 is the pause image, shown while playing; index 0 is the play
                        // image.
                        playButton.setImageDrawable(createPlayPauseDrawable(1));
                    } else {
                        playButton.setImageDrawable(createPlayPauseDrawable(0));
                    }
                }
                
                if (videoView != null) {
                    double duration = videoView.getDuration();
                    if (totalTimeText != null) {
                        String formatted = formatTime(duration);
                        totalTimeText.setText(formatted);
                        totalTimeText.setVisibility(View.VISIBLE);
                    }
                    // getCurrentPosition returns milliseconds, the same unit formatTime and the
                    // seek bar expect.
                    double seconds = videoView.getCurrentPosition();
                    if (seekTimeText != null) {
                        String formatted = formatTime(seconds);
                        seekTimeText.setText(formatted);
                        seekTimeText.setVisibility(View.VISIBLE);
                    }
                    if (seekBar != null) {
                        int percent = videoView.getBufferPercentage();
                        // Divides before multiplying, so the buffered mark is coarse: a 200000 ms
                        // duration at 45 % gives 2000 * 45 = 90000, while 12345 ms at 45 % gives
                        // 123 * 45 = 5535 instead of 5555.
                        int secondProgress = (int)((long)duration / 100 * percent);
                        // Max and progress are both in milliseconds, so the bar's scale follows
                        // the clip length.
                        seekBar.setMax((int)duration);
                        seekBar.setProgress((int)seconds);
                        seekBar.setSecondaryProgress(secondProgress);
                    }
                }
            } else {
                if (landscapePlayButton != null) {
                    landscapePlayButton.setVisibility(View.VISIBLE);
                }
                // Unlike portrait, landscape shows both the title and the controls while playing.
                if (isPlaying) {
                    if (landscapeTitleLayout != null) {
                        landscapeTitleLayout.setVisibility(View.VISIBLE);
                    }
                    if (landscapeControlsLayout != null) {
                        landscapeControlsLayout.setVisibility(View.VISIBLE);
                    }
                }
                if (landscapePlayButton != null) {
                    landscapePlayButton.setVisibility(View.VISIBLE);

                    if (isPlaying) {
                        landscapePlayButton.setImageDrawable(createPlayPauseDrawable(1));
                    } else {
                        landscapePlayButton.setImageDrawable(createPlayPauseDrawable(0));
                    }
                }

                if (videoView != null) {
                    double duration = videoView.getDuration();
                    if (landscapeTotalTimeText != null) {
                        String formatted = formatTime(duration);
                        landscapeTotalTimeText.setText(formatted);
                        landscapeTotalTimeText.setVisibility(View.VISIBLE);
                    }
                    double seconds = videoView.getCurrentPosition();
                    if (landscapeSeekTimeText != null) {
                        String formatted = formatTime(seconds);
                        landscapeSeekTimeText.setText(formatted);
                        landscapeSeekTimeText.setVisibility(View.VISIBLE);
                    }
                    if (landscapeSeekBar != null) {
                        int percent = videoView.getBufferPercentage();
                        int secondProgress = (int)((long)duration / 100 * percent);
                        landscapeSeekBar.setMax((int)duration);
                        landscapeSeekBar.setProgress((int)seconds);
                        landscapeSeekBar.setSecondaryProgress(secondProgress);
                    }
                }

                // Set Landscape's Labels
                MusicVideo video = controller.getVideo();
                // Landscape labels are filled here because bindLandscapeViews only binds them and
                // never sets their text.
                if (video != null) 
                {
                    if (landscapeTitleText != null) {
                        landscapeTitleText.setText(video.getName());
                    }
                    if (landscapeSubtitleText != null) {
                        landscapeSubtitleText.setText("");
                    }
                }
            }
        }
    }

    /**
     * Called from setupVideo. In portrait, when the video is playing, the title is shown and the
     * controls hidden, the reverse of what updateControls does.
     */
    public void setupOrientation() {
        int orientation = (getResources().getConfiguration().orientation);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if(videoView != null){
				boolean isPlaying = videoView.isPlaying();

				if (playButton != null) {
					playButton.setVisibility(View.VISIBLE);
				}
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
						playButton.setImageDrawable(createPlayPauseDrawable(1));
					} else {
						playButton.setImageDrawable(createPlayPauseDrawable(0));
					}
				}
			}
        } else {
            // In landscape this sets the full-screen flag and hands rotation back to the sensor.
            // The landscape views are shown and bound here as well.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            // enterLandscape reaches hidePortraitViews, which uses progressBar without a null
            // check, and setupVideo assigns the field only after this method returns, so it is
            // looked up here first.
            progressBar = (ProgressBar)findViewById(R.id.pb_video);
            enterLandscape();
        }
    }

    /**
     * Hides every overlay for the current orientation; in portrait the progress spinner is hidden
     * too.
     */
    public void hideControls() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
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
            if (landscapeTitleLayout != null) {
                landscapeTitleLayout.setVisibility(View.GONE);
            }
            if (landscapeControlsLayout != null) {
                landscapeControlsLayout.setVisibility(View.GONE);
            }
            if (landscapePlayButton != null) {
                landscapePlayButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same as hideControls except that in portrait the title layout is left as it is.
     */
    public void hideVideoControls() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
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
            if (landscapeTitleLayout != null) {
                landscapeTitleLayout.setVisibility(View.GONE);
            }
            if (landscapeControlsLayout != null) {
                landscapeControlsLayout.setVisibility(View.GONE);
            }
            if (landscapePlayButton != null) {
                landscapePlayButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Without braces, the whole if/else below is the body of this if, so it runs only when
        // onBackPressedCollapse returns false.
        if(!onBackPressedCollapse())
            if (mSearchMode) {
            	mSearchMode = false;
            	findViewById(R.id.drawerMenuBarSearch).setVisibility(View.GONE);
            	findViewById(R.id.drawerMenuBarNormal).setVisibility(View.VISIBLE);
            }
            else
            {
			    // Leaving the screen reports progress to the controller and stops playback before
			    // the activity finishes.
			    controller.reportProgress(false);
			    killVideoControls();
			    super.onBackPressed();
            }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Android delivers this only for changes the activity declares it handles; the activity is
        // then not recreated, so the same VideoView keeps its state while the layout is swapped.
        super.onConfigurationChanged(newConfig);
        // Configurations other than portrait and landscape fall through with no change.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            enterPortrait();
            notifyOrientation(true);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            enterLandscape();
            notifyOrientation(false);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A missing extra gives -1, which is passed to the controller unchanged.
        videoId = getIntent().getLongExtra("id", -1);
        // The controller must exist before setupVideo, because bindViews and bindInfoButtons
        // register it as a listener.
        controller = new MyVideoPlaybackController(this, videoId);
        firstResume = true;
        setupVideo();
    }

    @Override
    protected void onDestroy() {
        LogHub.logError(logTag2, "onDestry called");

        // The controller is released before playback stops, and both happen before the super call.
        controller.release();
        killVideoControls();
        super.onDestroy();
    }

    /**
     * In any orientation but portrait, the Menu key is consumed by returning true without the
     * super call; all other keys, and every key in portrait, get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Configuration config = getResources().getConfiguration();
        boolean result = true;
        // A null configuration falls into the landscape branch.
        if (config != null && config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            result = super.onKeyDown(keyCode, event);
        } else {
            switch (keyCode) {
                case KeyEvent.KEYCODE_MENU: {
                    break;
                }
                default: {
                    result = super.onKeyDown(keyCode, event);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * true enables the floating icon and false disables it; the call is skipped when there is no
     * service.
     */
    private void notifyOrientation(boolean isPortrait) {
        if (floatingIconService != null) {
            // The floating icon changes only once the service is set and serviceBound is true.
            if (serviceBound) {
                floatingIconService.setVisibilityEnabled(isPortrait);
            }
        }
    }

    @Override
    protected void onPause() {
        LogHub.logError(logTag2, "onPause called");
        
        // The position is saved before pausing, and wasPlaying tells onResume whether to restart.
        if(videoView != null) {
			this.saveCurrentVideoPosition();
			if (videoView.isPlaying()) {
				wasPlaying = true;
				videoView.pause();
			} else {
				wasPlaying = false;
			}
        }
       
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The first resume follows onCreate, which has already set up the screen, so only later
        // resumes restore playback.
        if (firstResume) {
            firstResume = false;
        } else {
            // reset the position because of resume
            if (videoView != null) {
                // Restarts only a video that was playing at the last pause and has a saved
                // position; start comes before seekTo so playback resumes at the saved point.
                if (savedPosition != -1 && wasPlaying) {
                    wasPlaying = false;
                    videoView.start();
                    videoView.seekTo(savedPosition);
                }
            }
        }
        super.onResume();
    }

    /**
     * Null until setupVideo has bound it.
     */
    public VideoView getVideoView() {
        return (videoView);
    }
}
