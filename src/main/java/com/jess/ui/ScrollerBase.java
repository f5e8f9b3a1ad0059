package com.jess.ui;

import android.widget.Scroller;

/**
 * Base of the fling runnables: holds the Scroller a fling runs on, and ends a fling. Subclasses
 * start a fling along their axis (fling), step it (run) and check a touch that lands during a fling
 * (postFrame).
 */
abstract class ScrollerBase implements Runnable {

	final ScrollOwner scrollOwner;
	final Scroller scroller;
	/** Built by postFrame on first use and reused afterwards. */
	Runnable postRunnable;

	ScrollerBase(ScrollOwner owner) {
		scrollOwner = owner;
		scroller = new Scroller(owner.listView.getContext());
	}

	/** Starts a fling with the given velocity in pixels per second along the subclass's axis. */
	abstract void fling(int velocity);

	/** Checks, 40 ms on, whether a touch during the fling keeps it going or turns it into a scroll. */
	public abstract void postFrame();

	/**
	 * True while the fling is still running in the direction of the given velocity, so a touch
	 * moving that way lets it carry on.
	 */
	boolean stepFling(float xVelocity, float yVelocity) {
		if (scroller.isFinished()) {
			return false;
		}
		int dx = scroller.getFinalX() - scroller.getStartX();
		int dy = scroller.getFinalY() - scroller.getStartY();
		return Math.signum(xVelocity) == Math.signum(dx) && Math.signum(yVelocity) == Math.signum(dy);
	}

	/** Stops the fling and reports the list idle. */
	void endFling() {
		scroller.abortAnimation();
		scrollOwner.listView.scrollMode = TwoWayAbsListView.TOUCH_MODE_REST;
		scrollOwner.listView.removeCallbacks(this);
		if (postRunnable != null) {
			scrollOwner.listView.removeCallbacks(postRunnable);
		}
		scrollOwner.setScrollState(TwoWayAbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
