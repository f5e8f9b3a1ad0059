package com.jess.ui;

/**
 * What a fling moves: the list's children, by scrollBy, and the scroll state it reports.
 * lastChildTop holds the leading edge of the edge child as it was before the last fling step.
 */
class ScrollOwner {

	final TwoWayAbsListView listView;
	int lastChildTop;

	ScrollOwner(TwoWayAbsListView listView) {
		this.listView = listView;
	}

	/**
	 * Moves the content by incrementalDelta pixels along the scroll axis (positive towards the end
	 * of the axis, showing earlier items). True when an end of the content stopped the move.
	 */
	boolean scrollBy(int delta, int incrementalDelta) {
		return listView.trackMotionScroll(delta, incrementalDelta);
	}

	void setScrollState(int state) {
		listView.reportScrollStateChange(state);
	}
}
