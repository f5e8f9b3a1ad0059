/*
 * Declares the scroll and fling operations a TwoWayGridView hands off, with subclasses supplying
 * each one against the shared gridView.
 */
package com.jess.ui;

abstract class GridScroller {

	final TwoWayGridView gridView;

	GridScroller(TwoWayGridView gridview) {
		gridView = gridview;
	}

	protected abstract boolean canFling(int i);

	protected abstract boolean canScrollBy(int i, int j);

	protected abstract void flingBy(int i);

	protected abstract void reset();

	protected abstract void scrollBy(int i, int j);

	protected abstract void setEnabledState(boolean flag);
}
