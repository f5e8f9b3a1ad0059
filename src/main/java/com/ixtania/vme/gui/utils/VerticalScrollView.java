/*
 * A ScrollView that never takes events away from its children, yet still passes each gesture's
 * down and cancel events to its own touch handling, so it sees where each gesture starts and ends.
 */
package com.ixtania.vme.gui.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * This class use for add custom verticalScrollView.
 */
public class VerticalScrollView extends ScrollView {

    public VerticalScrollView(Context context) {
        super(context);
    }

    public VerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The scroll view's own handling sees the gesture's start here even though the
                // child keeps the event.
                super.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                super.onTouchEvent(event);
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        super.onTouchEvent(event);
        // Returning true claims every event that reaches this view, whatever the superclass
        // returned.
        return true;
    }
}
