/*
 * Gallery subclass whose constructors pass straight to Gallery. Because super.onFling is never
 * called, Gallery's own fling scrolling never starts, and returning false reports the gesture as
 * unconsumed.
 */
package com.elveto.playanywhere.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class SwipeGallery  extends Gallery{

	public SwipeGallery(Context context) {
		super(context);
	}

	public SwipeGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwipeGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	// Fling gestures are ignored.
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}
}
