package com.jess.ui;

/**
 * Scroll listener of a TwoWayAbsListView (kept under the name the app's code uses). The first a()
 * reports each change of scroll state (SCROLL_STATE_*), the second the visible range after every
 * layout or scroll step.
 */
public interface h {

	int SCROLL_STATE_IDLE = 0;
	int SCROLL_STATE_TOUCH_SCROLL = 1;
	int SCROLL_STATE_FLING = 2;

	void a(TwoWayAbsListView view, int scrollState);

	void a(TwoWayAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
}
