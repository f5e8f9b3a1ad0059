/*
 * Image button with two states: 0 shows the add-to-playlist image and 1 shows the play image. Each
 * click flips the state before normal click handling, and setPlayingStatus sets it directly. All
 * three constructors call init, so every instance starts in state 0 with no background.
 */
package com.elveto.playanywhere.music;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.ixtania.vme.R;

public class MusicPlayingButton extends ImageButton {
    /**
     * Only ever 0 or 1; every change is paired with setImageResource so the image matches the
     * state.
     */
    private int playingStatus;

    /********************************************************
     *                      Constructor
     ********************************************************/
    public MusicPlayingButton(Context context) {
        super(context);
        init();
    }

    public MusicPlayingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MusicPlayingButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /********************************************************
     *                      Init the view
     ********************************************************/

    private void init() {
    	playingStatus = 0;
        setImageResource(R.drawable.btn_playlistdetail_addtoplaylist_selector);
        // Removing the default background leaves only the selector image visible.
        setBackgroundDrawable(null);
    }

    /********************************************************
     *                      Toggle the playing state
     ********************************************************/

    private void togglePlayingState() {
        // There is no default branch because the setter rejects values other than 0 and 1.
        switch (playingStatus) {
            case 0:
            	playingStatus = 1;
            	setImageResource(R.drawable.btn_playlistdetail_play_selector);
                break;
            case 1:
            	playingStatus = 0;
            	setImageResource(R.drawable.btn_playlistdetail_addtoplaylist_selector);
            	break;
        }
    }

    /********************************************************
     *                      Drawing
     ********************************************************/

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /********************************************************
     *                      Click handling
     ********************************************************/

    @Override
    public boolean performClick() {
        // Toggling before super.performClick means click listeners already see the new state and
        // image.
        togglePlayingState();
        return super.performClick();
    }

    /********************************************************
     *                   Set the playing status
     ********************************************************/

    /**
     * Set the playing status of the Button
     *
     * @param status an integer representing the status, either 0 or 1
     * @throws java.lang.IllegalArgumentException if the status is not valid.
     */
    public void setPlayingStatus(int status) {
        // Values such as -1 or 2 throw, and playingStatus and the image stay unchanged.
        if (status < 0 || status > 1) {
            throw new IllegalArgumentException("invalid status, only RadioPlayerButton.STATE_PLAY  and RadioPlayerButton.STATUS_PAUSE are supported");
        }

        playingStatus = status;
        switch (playingStatus) {
            case 0:
            	setImageResource(R.drawable.btn_playlistdetail_addtoplaylist_selector);
                break;
            case 1:
            	setImageResource(R.drawable.btn_playlistdetail_play_selector);
            	break;
        }
    }
}
