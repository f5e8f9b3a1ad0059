/*
 * Records the list's window attach count so a later check can tell that the list still has window
 * focus and has not been attached again since.
 */
package com.jess.ui;

class AttachTracker {

	private int attachCount;
	final TwoWayAbsListView listView;

	AttachTracker(TwoWayAbsListView listview) {
		super();
		listView = listview;
	}

	public void recordAttachCount() {
		attachCount = listView.getWindowAttachCount();
	}

	public boolean isStillAttached() {
		return listView.hasWindowFocus() && listView.getWindowAttachCount() == attachCount;
	}
}
