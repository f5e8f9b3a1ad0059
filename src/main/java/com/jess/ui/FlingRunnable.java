/*
 * Animates a fling by stepping a Scroller one frame at a time and scrolling the owner by the
 * change in its Y. It reposts itself until the Scroller stops or scrollBy returns true, and a
 * pending run does nothing once scrollMode leaves TOUCH_MODE_FLING. postFrame instead polls the
 * list's velocity tracker on a 40 ms cycle and feeds the speed to stepFling.
 */
package com.jess.ui;

import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

class FlingRunnable extends ScrollerBase {
	final ScrollOwner owner;
	protected int lastY;

	FlingRunnable(ScrollOwner owner) {
		super(owner);
		this.owner = owner;
	}

	@Override
	public void postFrame() {
		if (postRunnable == null) {
			postRunnable = new Runnable() {
				private final FlingRunnable flingRunnable = FlingRunnable.this;

				public void run() {
					VelocityTracker velocitytracker = ((TwoWayAbsListView) flingRunnable.owner.listView).velocityTracker;
					if (velocitytracker != null) {
						velocitytracker.computeCurrentVelocity(1000, flingRunnable.owner.listView.maximumVelocity);
						float yVelocity = -velocitytracker.getYVelocity();
						// Keeps stepping every 40 ms while speed stays at or above minimumVelocity
						// and stepFling returns true; otherwise ends in TOUCH_MODE_SCROLL.
						if (Math.abs(yVelocity) >= flingRunnable.owner.listView.minimumVelocity && flingRunnable.stepFling(0, yVelocity))
							flingRunnable.owner.listView.postDelayed(this, 40);
						else {
							flingRunnable.endFling();
							flingRunnable.owner.listView.scrollMode = TwoWayAbsListView.TOUCH_MODE_SCROLL;
							flingRunnable.owner.setScrollState(TwoWayAbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
						}
					}
				}
			};
		}
		// The runnable is created on the first call and reused; each call schedules one poll 40 ms
		// later.
		owner.listView.postDelayed(postRunnable, 40);
	}


	@Override
	void fling(int velocityX) {
		final int startY;
		if (velocityX < 0) {
			// Starting at the end the velocity moves away from keeps the Scroller inside its 0 to
			// Integer.MAX_VALUE bounds for the whole fling.
			startY = Integer.MAX_VALUE;
		} else {
			startY = 0;
		}

		lastY = startY;

		scroller.fling(0, startY, 0, velocityX, 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
		owner.listView.scrollMode = TwoWayAbsListView.TOUCH_MODE_FLING;
		owner.listView.post(this);
	}

	@Override
	public void run() {
		switch (owner.listView.scrollMode) {
			case TwoWayAbsListView.TOUCH_MODE_FLING: {
				if (owner.listView.itemCount == 0 || owner.listView.getChildCount() == 0) {
					endFling();
					return;
				}

				final Scroller scroller = this.scroller;
				boolean more = scroller.computeScrollOffset();
				final int y = scroller.getCurrY();

				// A positive delta means Y fell (lastY 500 and y 440 give 60) and anchors on the
				// first child; otherwise the step anchors on the last child.
				int delta = lastY - y;

				if (delta > 0) {
					owner.listView.edgePosition = owner.listView.firstPosition;

					final View child = owner.listView.getChildAt(0);
					owner.lastChildTop = child.getTop();
					// Each step is capped at the inner height less one pixel; e.g. a height of 800
					// with 10 px padding top and bottom caps delta at 779.
					final int width = owner.listView.getHeight() - owner.listView.getPaddingBottom() - owner.listView.getPaddingTop() - 1;
					delta = Math.min(width, delta);

				} else {
					final int offsetToLast = owner.listView.getChildCount() - 1;
					owner.listView.edgePosition = owner.listView.firstPosition + offsetToLast;
					final View last = owner.listView.getChildAt(offsetToLast);
					owner.lastChildTop = last.getTop();
					final int width = owner.listView.getHeight() - owner.listView.getPaddingBottom() - owner.listView.getPaddingTop() - 1;
					delta = Math.max(-width, delta);
				}

				final boolean atEnd = owner.scrollBy(delta, delta);
				if (more && !atEnd) {
					owner.listView.invalidate();
					lastY = y;
					owner.listView.post(this);
				} else {
					endFling();
				}
			}
		}
	}

}
