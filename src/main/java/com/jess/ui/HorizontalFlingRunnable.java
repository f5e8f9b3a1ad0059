/*
 * Animates a horizontal fling for the owning two-way list. fling seeds the Scroller and schedules
 * run on each animation frame, and run turns the Scroller's move since the last frame into a
 * clamped scrollBy call until the Scroller stops or the list reaches an end. postFrame separately
 * polls the owner's velocity tracker every 40 ms. Both paths share the owner's listView fields,
 * chiefly scrollMode.
 */
package com.jess.ui;

import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

/**
 * Drives a horizontal fling: the left-right counterpart of FlingRunnable, stepping the Scroller once
 * per posted frame and feeding the change in x into the owner's scrollBy.
 */
class HorizontalFlingRunnable extends ScrollerBase {
	final ScrollOwner owner;
	protected int lastX;

	HorizontalFlingRunnable(ScrollOwner owner) {
		super(owner);
		this.owner = owner;
	}

	@Override
	public void postFrame() {
		if (postRunnable == null) {
			postRunnable = new Runnable() {
				public void run() {
					VelocityTracker velocityTracker = owner.listView.velocityTracker;
					if (velocityTracker != null) {
						velocityTracker.computeCurrentVelocity(1000, owner.listView.maximumVelocity);
						float xVelocity = -velocityTracker.getXVelocity();
						// Velocity is in pixels per second (units of 1000), capped at
						// maximumVelocity and negated; polling goes on while it stays at or above
						// minimumVelocity and stepFling returns true, otherwise the list drops
						// back to touch-scroll mode.
						if (Math.abs(xVelocity) >= owner.listView.minimumVelocity && stepFling(xVelocity, 0))
							owner.listView.postDelayed(this, 40);
						else {
							endFling();
							owner.listView.scrollMode = TwoWayAbsListView.TOUCH_MODE_SCROLL;
							owner.setScrollState(TwoWayAbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
						}
					}
				}
			};
		}
		owner.listView.postDelayed(postRunnable, 40);
	}

	@Override
	void fling(int velocity) {
		// Scroller positions run from 0 to Integer.MAX_VALUE, so a negative velocity starts at the
		// top of that range to leave room to move down, and a positive one starts at 0.
		final int startX = velocity < 0 ? Integer.MAX_VALUE : 0;
		lastX = startX;
		scroller.fling(startX, 0, velocity, 0, 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
		owner.listView.scrollMode = TwoWayAbsListView.TOUCH_MODE_FLING;
		owner.listView.postOnAnimation(this);
	}

	@Override
	public void run() {
		if (owner.listView.scrollMode != TwoWayAbsListView.TOUCH_MODE_FLING) {
			return;
		}
		if (owner.listView.itemCount == 0 || owner.listView.getChildCount() == 0) {
			endFling();
			return;
		}
		final Scroller scroller = this.scroller;
		boolean more = scroller.computeScrollOffset();
		final int x = scroller.getCurrX();
		// delta is the opposite of the Scroller's move: if x goes from 0 to 120, delta is -120.
		int delta = lastX - x;
		// One frame may move at most the inner width less one pixel: a width of 500 with 10 px
		// padding on each side caps delta at 479.
		final int width = owner.listView.getWidth() - owner.listView.getPaddingRight() - owner.listView.getPaddingLeft() - 1;
		if (delta > 0) {
			owner.listView.edgePosition = owner.listView.firstPosition;
			final View child = owner.listView.getChildAt(0);
			owner.lastChildTop = child.getLeft();
			delta = Math.min(width, delta);
		} else {
			final int offsetToLast = owner.listView.getChildCount() - 1;
			owner.listView.edgePosition = owner.listView.firstPosition + offsetToLast;
			final View last = owner.listView.getChildAt(offsetToLast);
			owner.lastChildTop = last.getLeft();
			delta = Math.max(-width, delta);
		}
		final boolean atEnd = owner.scrollBy(delta, delta);
		if (more && !atEnd) {
			owner.listView.invalidate();
			lastX = x;
			owner.listView.postOnAnimation(this);
		} else {
			endFling();
		}
	}
}
