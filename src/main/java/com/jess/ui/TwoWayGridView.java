/*
 * Lays adapter items out as lines of equal cells, `scrollPosition` pixels into the content along
 * the scroll axis. `measureCell` measures one item to get the cell size and `linesAcross`, and
 * `onMeasure` sizes the view from them. `layoutChildren` runs `fillGrid`, which rebuilds the
 * visible cells and hands unused children to the scrap pool. Drags and flings reach
 * `trackMotionScroll` and `startFling`, which go through `AxisScroller`; it moves `scrollPosition`
 * and lays the grid out again. `setSelection` stores `pendingSelection`, and `fillGrid` jumps to
 * its line while the grid is at rest.
 */
package com.jess.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * A grid of equal cells that scrolls along one axis (horizontal by default, see
 * TwoWayAbsListView): as many cells fit across as the other axis allows, and items fill each line
 * across before the next line starts. The scroll steps are handed to a GridScroller.
 */
public class TwoWayGridView extends TwoWayAbsListView {

	/** Pixels scrolled from the start of the content along the scroll axis. */
	private int scrollPosition;
	/**
	 * Position asked for by `setSelection`, or -1 for none; it is cleared once its line is the
	 * first shown, or when scrolling goes idle.
	 */
	private int pendingSelection = -1;
	/**
	 * Set while `layoutChildren` runs, so a `setSelection` from inside `getView` only records the
	 * position and layout does not recurse.
	 */
	private boolean inLayout;
	/** Cell size along the scroll axis (major) and across it (minor); 0 until measured. */
	private int cellMajor;
	private int cellMinor;
	/**
	 * Cells per line across the scroll axis, never below 1.
	 */
	private int linesAcross = 1;
	private final GridScroller gridScroller = new AxisScroller(this);

	public TwoWayGridView(Context context) {
		super(context);
	}

	public TwoWayGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TwoWayGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setSelection(int position) {
		// During layout the position is only recorded; the running layout picks it up on its next
		// pass.
		pendingSelection = position;
		if (inLayout) {
			return;
		}
		if (dataChanged) {
			layoutRunnable.post(layoutRunnable);
		} else {
			requestLayout();
		}
	}

	private int majorSize() {
		return scrollVertical ? getHeight() - getPaddingTop() - getPaddingBottom() : getWidth() - getPaddingLeft() - getPaddingRight();
	}

	private int minorSize() {
		return scrollVertical ? getWidth() - getPaddingLeft() - getPaddingRight() : getHeight() - getPaddingTop() - getPaddingBottom();
	}

	private int majorSpacing() {
		return scrollVertical ? verticalSpacing : horizontalSpacing;
	}

	private int minorSpacing() {
		return scrollVertical ? horizontalSpacing : verticalSpacing;
	}

	/** Distance from one line of cells to the next along the scroll axis. */
	private int stride() {
		// For example, cells 100 long with spacing 8 give a stride of 108.
		return cellMajor + majorSpacing();
	}

	private int maxScrollPosition() {
		if (cellMajor == 0 || itemCount == 0) {
			return 0;
		}
		int lines = (itemCount + linesAcross - 1) / linesAcross;
		// The last line has no gap after it. For example, 10 items at 3 across make 4 lines, and 4
		// * 108 - 8 = 424; with a 300-pixel viewport the maximum is 124.
		int content = lines * stride() - majorSpacing();
		return Math.max(0, content - majorSize());
	}

	private int childSpec(int lpSize, int available) {
		// A fixed size is exact, unknown space is unspecified, `MATCH_PARENT` fills the space
		// exactly, and `WRAP_CONTENT` is capped by it.
		if (lpSize >= 0) {
			return MeasureSpec.makeMeasureSpec(lpSize, MeasureSpec.EXACTLY);
		}
		if (available <= 0) {
			return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		return MeasureSpec.makeMeasureSpec(available, lpSize == ViewGroup.LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
	}

	private void measureChild(View child, int availableMinor) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		int majorLp = scrollVertical ? lp.height : lp.width;
		int minorLp = scrollVertical ? lp.width : lp.height;
		// Along the scroll axis a cell is unbounded unless its size is fixed, so it takes its
		// natural length.
		int majorSpec = majorLp >= 0 ? MeasureSpec.makeMeasureSpec(majorLp, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int minorSpec = childSpec(minorLp, availableMinor);
		if (scrollVertical) {
			child.measure(minorSpec, majorSpec);
		} else {
			child.measure(majorSpec, minorSpec);
		}
	}

	/** Measures one item to learn the cell size and how many cells fit across. */
	private void measureCell(int availableMinor) {
		if (adapter == null || itemCount == 0) {
			return;
		}
		// Uses the first child when one exists; otherwise it builds the item at `firstPosition`,
		// clamped to the last item, and scraps it afterwards so `fillGrid` can reuse it. Every
		// cell is placed by this one item's size.
		int position = Math.min(firstPosition, itemCount - 1);
		View child = getChildCount() > 0 ? getChildAt(0) : null;
		boolean scrap = child == null;
		if (scrap) {
			child = obtainView(position);
		}
		measureChild(child, availableMinor);
		cellMajor = scrollVertical ? child.getMeasuredHeight() : child.getMeasuredWidth();
		cellMinor = scrollVertical ? child.getMeasuredWidth() : child.getMeasuredHeight();
		if (scrap) {
			addScrapView(child);
		}
		// n cells need n-1 gaps, so one spacing is added before dividing. For example, 320 across
		// with cells 100 wide and spacing 10 gives 330 / 110 = 3.
		linesAcross = availableMinor > 0 && cellMinor > 0
				? Math.max(1, (availableMinor + minorSpacing()) / (cellMinor + minorSpacing())) : 1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int minorSpec = scrollVertical ? widthMeasureSpec : heightMeasureSpec;
		int majorSpec = scrollVertical ? heightMeasureSpec : widthMeasureSpec;
		int minorPadding = scrollVertical ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
		int majorPadding = scrollVertical ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight();
		// 0 when unbounded, which makes `childSpec` unspecified and `linesAcross` 1.
		int availableMinor = MeasureSpec.getMode(minorSpec) == MeasureSpec.UNSPECIFIED ? 0 : MeasureSpec.getSize(minorSpec) - minorPadding;
		measureCell(availableMinor);
		int minor;
		if (MeasureSpec.getMode(minorSpec) == MeasureSpec.EXACTLY) {
			minor = MeasureSpec.getSize(minorSpec);
		} else {
			// Wrapping across: one line of cells.
			minor = cellMinor + minorPadding;
			if (MeasureSpec.getMode(minorSpec) == MeasureSpec.AT_MOST) {
				minor = Math.min(minor, MeasureSpec.getSize(minorSpec));
			}
			linesAcross = 1;
		}
		int major;
		if (MeasureSpec.getMode(majorSpec) == MeasureSpec.EXACTLY) {
			major = MeasureSpec.getSize(majorSpec);
		} else {
			// Wraps all lines along the scroll axis, using the same arithmetic as
			// `maxScrollPosition`.
			int lines = itemCount == 0 ? 0 : (itemCount + linesAcross - 1) / linesAcross;
			major = majorPadding + Math.max(0, lines * stride() - majorSpacing());
			if (MeasureSpec.getMode(majorSpec) == MeasureSpec.AT_MOST) {
				major = Math.min(major, MeasureSpec.getSize(majorSpec));
			}
		}
		if (scrollVertical) {
			setMeasuredDimension(minor, major);
		} else {
			setMeasuredDimension(major, minor);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// `fillGrid` reads the size from `getWidth` and `getHeight`, not from these bounds.
		layoutChildren();
	}

	@Override
	void layoutChildren() {
		if (inLayout) {
			return;
		}
		inLayout = true;
		try {
			// At most two passes: a second one runs when the first fill leaves a pending position
			// whose line is not first, for example one set by `getView` during the fill.
			for (int pass = 0; pass < 2; pass++) {
				fillGrid();
				// An adapter may ask for a position while its views are built (getView calling
				// setSelection): that is applied at once, while the list is not being scrolled.
				if (pendingSelection < 0 || scrollMode != TOUCH_MODE_REST) {
					break;
				}
				// Rounds down to the start of the line. For example, at 3 across, position 7 is in
				// the line starting at 6.
				if (pendingSelection - pendingSelection % linesAcross == firstPosition) {
					pendingSelection = -1;
					break;
				}
			}
		} finally {
			inLayout = false;
		}
		// Listeners hear the result only after `inLayout` is cleared, so a `setSelection` they
		// make requests a new layout.
		invokeOnItemScrollListener();
		checkSelectionChanged();
	}

	/** Lays out the cells visible at scrollPosition, reusing the children already showing. */
	private void fillGrid() {
		// When the data changed, no old child is reused; every cell comes from `obtainView`, and
		// the old children go to the scrap pool.
		boolean rebind = dataChanged;
		if (adapter != null) {
			itemCount = adapter.getCount();
		}
		// Maps each current child to its adapter position before detaching; children still left
		// here at the end are recycled.
		SparseArray<View> active = new SparseArray<View>();
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			active.put(firstPosition + i, getChildAt(i));
		}
		detachAllViewsFromParent();
		// With no items or no size, the grid returns to its start.
		if (adapter == null || itemCount == 0 || getWidth() == 0 || getHeight() == 0) {
			recycle(active);
			firstPosition = 0;
			scrollPosition = 0;
			dataChanged = false;
			return;
		}
		// `cellMajor` is 0 before the first measure and after `reset`.
		if (cellMajor == 0) {
			measureCell(minorSize());
		}
		if (pendingSelection >= 0 && scrollMode == TOUCH_MODE_REST) {
			int position = Math.min(pendingSelection, itemCount - 1);
			scrollPosition = (position / linesAcross) * stride();
		}
		scrollPosition = Math.max(0, Math.min(scrollPosition, maxScrollPosition()));
		int firstLine = stride() > 0 ? scrollPosition / stride() : 0;
		int lineStart = (scrollVertical ? getPaddingTop() : getPaddingLeft()) - (stride() > 0 ? scrollPosition % stride() : 0);
		int end = scrollVertical ? getHeight() - getPaddingBottom() : getWidth() - getPaddingRight();
		int minorStart = scrollVertical ? getPaddingLeft() : getPaddingTop();
		firstPosition = firstLine * linesAcross;
		int position = firstPosition;
		// Adds lines until the next would start at or past the far padding edge.
		while (position < itemCount && lineStart < end) {
			for (int across = 0; across < linesAcross && position < itemCount; across++, position++) {
				View child = rebind ? null : active.get(position);
				if (child != null) {
					active.remove(position);
					attachViewToParent(child, -1, child.getLayoutParams());
				} else {
					child = obtainView(position);
					addViewInLayout(child, -1, child.getLayoutParams(), true);
					// New children are measured across at the cell width; reused children keep
					// their earlier measurement.
					measureChild(child, cellMinor);
				}
				int cellStart = minorStart + across * (cellMinor + minorSpacing());
				int left = scrollVertical ? cellStart : lineStart;
				int top = scrollVertical ? lineStart : cellStart;
				child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			}
			lineStart += stride();
			// With a zero stride `lineStart` would never advance, so only one line is laid out.
			if (stride() <= 0) {
				break;
			}
		}
		recycle(active);
		dataChanged = false;
		needSync = false;
		invalidate();
	}

	private void recycle(SparseArray<View> views) {
		for (int i = 0; i < views.size(); i++) {
			View view = views.valueAt(i);
			// The view was detached in `fillGrid`, so it must be removed as a detached view before
			// it goes to scrap.
			removeDetachedView(view, false);
			addScrapView(view);
		}
	}

	@Override
	boolean trackMotionScroll(int delta, int incrementalDelta) {
		// True when an end blocks the move, or when this move reaches an end. For example, at
		// `scrollPosition` 10 a delta of 30 scrolls to 0, and the second check then reports the
		// end.
		if (incrementalDelta == 0) {
			return false;
		}
		if (!gridScroller.canScrollBy(delta, incrementalDelta)) {
			return true;
		}
		gridScroller.scrollBy(delta, incrementalDelta);
		return !gridScroller.canScrollBy(delta, incrementalDelta);
	}

	@Override
	boolean startFling(int velocity) {
		// No fling without hidden content or without children; the caller then treats the touch as
		// ended.
		if (!gridScroller.canFling(velocity)) {
			return false;
		}
		gridScroller.flingBy(velocity);
		return true;
	}

	@Override
	void resetScroll() {
		gridScroller.reset();
	}

	@Override
	void onScrollStateChanged(int newState) {
		if (newState == OnScrollListener.SCROLL_STATE_IDLE) {
			// A position asked for while the grid moved is out of date once it stops.
			pendingSelection = -1;
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Only the scrollbar of the scroll axis follows the enabled state.
		gridScroller.setEnabledState(enabled);
	}

	/** Moves the grid along its scroll axis. */
	private static class AxisScroller extends GridScroller {

		AxisScroller(TwoWayGridView gridView) {
			super(gridView);
		}

		@Override
		protected boolean canFling(int velocity) {
			return gridView.maxScrollPosition() > 0 && gridView.getChildCount() > 0;
		}

		@Override
		protected boolean canScrollBy(int delta, int incrementalDelta) {
			// Positive deltas move towards the start of the content.
			if (incrementalDelta > 0) {
				return gridView.scrollPosition > 0;
			}
			// A zero delta never scrolls.
			return incrementalDelta < 0 && gridView.scrollPosition < gridView.maxScrollPosition();
		}

		@Override
		protected void flingBy(int velocity) {
			gridView.flingRunnable.fling(velocity);
		}

		@Override
		protected void reset() {
			gridView.scrollPosition = 0;
			gridView.pendingSelection = -1;
			// Forces `fillGrid` to measure a cell again, as after a new adapter.
			gridView.cellMajor = 0;
		}

		@Override
		protected void scrollBy(int delta, int incrementalDelta) {
			// Subtracted because positive deltas show earlier items; the grid is laid out again
			// only when the clamped position actually changes.
			int target = Math.max(0, Math.min(gridView.scrollPosition - incrementalDelta, gridView.maxScrollPosition()));
			if (target != gridView.scrollPosition) {
				gridView.scrollPosition = target;
				gridView.layoutChildren();
			}
		}

		@Override
		protected void setEnabledState(boolean flag) {
			if (gridView.scrollVertical) {
				gridView.setVerticalScrollBarEnabled(flag);
			} else {
				gridView.setHorizontalScrollBarEnabled(flag);
			}
		}
	}
}
