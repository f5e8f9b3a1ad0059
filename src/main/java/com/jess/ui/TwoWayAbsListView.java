package com.jess.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A list of adapter views that scrolls either vertically or horizontally (android:orientation,
 * horizontal by default): drags and flings move the content, a tap on an item reports an item
 * click, holding it a long click, and a scroll listener (OnScrollListener) hears the scroll state and the visible
 * range. Subclasses place the children and move them.
 */
public abstract class TwoWayAbsListView extends TwoWayAdapterView<ListAdapter> {

	static final int TOUCH_MODE_REST = -1;
	static final int TOUCH_MODE_DOWN = 0;
	static final int TOUCH_MODE_SCROLL = 3;
	static final int TOUCH_MODE_FLING = 4;

	private static final int[] LIST_ATTRS = { android.R.attr.orientation, android.R.attr.horizontalSpacing,
			android.R.attr.verticalSpacing };

	ListAdapter adapter;
	private AdapterDataObserver dataSetObserver;
	/** True when the content scrolls up and down, false for left and right. */
	final boolean scrollVertical;
	int horizontalSpacing;
	int verticalSpacing;

	int scrollMode = TOUCH_MODE_REST;
	/** Position of the child at the leading edge of the last fling step. */
	int edgePosition;
	VelocityTracker velocityTracker;
	final int minimumVelocity;
	final int maximumVelocity;
	private final int touchSlop;
	private float motionStart;
	private float lastMotion;
	private float motionX;
	private float motionY;
	private int motionPosition = AdapterView.INVALID_POSITION;
	private OnScrollListener onScrollListener;
	private int lastScrollState = OnScrollListener.SCROLL_STATE_IDLE;
	final ScrollOwner scrollOwner;
	final ScrollerBase flingRunnable;
	private CheckForLongPress pendingLongPress;
	private PerformClick performClick;

	/** Views that left the screen, per view type, handed back to the adapter as convertView. */
	private final SparseArray<ArrayList<View>> scrapViews = new SparseArray<ArrayList<View>>();

	public TwoWayAbsListView(Context context) {
		this(context, null);
	}

	public TwoWayAbsListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TwoWayAbsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray ta = context.obtainStyledAttributes(attrs, LIST_ATTRS, defStyle, 0);
		scrollVertical = ta.getInt(0, LinearLayout.HORIZONTAL) == LinearLayout.VERTICAL;
		horizontalSpacing = ta.getDimensionPixelSize(1, 0);
		verticalSpacing = ta.getDimensionPixelSize(2, 0);
		ta.recycle();
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minimumVelocity = configuration.getScaledMinimumFlingVelocity();
		maximumVelocity = configuration.getScaledMaximumFlingVelocity();
		scrollOwner = new ScrollOwner(this);
		flingRunnable = scrollVertical ? new FlingRunnable(scrollOwner) : new HorizontalFlingRunnable(scrollOwner);
		setWillNotDraw(false);
		setClipToPadding(false);
		setFocusableInTouchMode(true);
		setVerticalScrollBarEnabled(scrollVertical);
		setHorizontalScrollBarEnabled(!scrollVertical);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter newAdapter) {
		if (adapter != null && dataSetObserver != null) {
			adapter.unregisterDataSetObserver(dataSetObserver);
		}
		stopScrolling();
		removeAllViewsInLayout();
		scrapViews.clear();
		adapter = newAdapter;
		oldItemCount = itemCount;
		itemCount = newAdapter == null ? 0 : newAdapter.getCount();
		firstPosition = 0;
		resetScroll();
		selectedPosition = AdapterView.INVALID_POSITION;
		selectedRowId = AdapterView.INVALID_ROW_ID;
		if (newAdapter != null) {
			dataSetObserver = new AdapterDataObserver(this);
			newAdapter.registerDataSetObserver(dataSetObserver);
		}
		dataChanged = true;
		checkSelectionChanged();
		updateEmptyState();
		requestLayout();
		invalidate();
	}

	/**
	 * Scroll listener of a TwoWayAbsListView. onScrollStateChanged reports each change of scroll state
	 * (SCROLL_STATE_*), onScroll the visible range after every layout or scroll step.
	 */
	public interface OnScrollListener {

		int SCROLL_STATE_IDLE = 0;
		int SCROLL_STATE_TOUCH_SCROLL = 1;
		int SCROLL_STATE_FLING = 2;

		void onScrollStateChanged(TwoWayAbsListView view, int scrollState);

		void onScroll(TwoWayAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		onScrollListener = listener;
		invokeOnItemScrollListener();
	}

	/** Tells the scroll listener the visible range. */
	void invokeOnItemScrollListener() {
		if (onScrollListener != null) {
			onScrollListener.onScroll(this, firstPosition, getChildCount(), itemCount);
		}
	}

	/** Tells the scroll listener a new scroll state (OnScrollListener.SCROLL_STATE_*), once per change. */
	void reportScrollStateChange(int newState) {
		if (newState != lastScrollState) {
			lastScrollState = newState;
			onScrollStateChanged(newState);
			if (onScrollListener != null) {
				onScrollListener.onScrollStateChanged(this, newState);
			}
		}
	}

	/** Hook for subclasses, called before the listener hears the new state. */
	void onScrollStateChanged(int newState) {
	}

	/**
	 * Moves the content by incrementalDelta pixels along the scroll axis (positive shows earlier
	 * items). True when an end of the content stopped the move.
	 */
	abstract boolean trackMotionScroll(int delta, int incrementalDelta);

	/** Starts a fling with the given velocity, or returns false when the content can't fling. */
	abstract boolean startFling(int velocity);

	/** Puts the content back to its start (no fling, no offset). */
	abstract void resetScroll();

	/** Adapter position under the point, or INVALID_POSITION. */
	public int pointToPosition(int x, int y) {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.VISIBLE && x >= child.getLeft() && x < child.getRight()
					&& y >= child.getTop() && y < child.getBottom()) {
				return firstPosition + i;
			}
		}
		return AdapterView.INVALID_POSITION;
	}

	/** The adapter's view for position, given a scrapped view of its type to reuse. */
	View obtainView(int position) {
		int type = adapter.getItemViewType(position);
		View convertView = null;
		if (type >= 0) {
			ArrayList<View> scrap = scrapViews.get(type);
			if (scrap != null && !scrap.isEmpty()) {
				convertView = scrap.remove(scrap.size() - 1);
			}
		}
		View child = adapter.getView(position, convertView, this);
		ViewGroup.LayoutParams vlp = child.getLayoutParams();
		LayoutParams lp;
		if (vlp == null) {
			lp = (LayoutParams) generateDefaultLayoutParams();
		} else if (!checkLayoutParams(vlp)) {
			lp = (LayoutParams) generateLayoutParams(vlp);
		} else {
			lp = (LayoutParams) vlp;
		}
		lp.viewType = type;
		child.setLayoutParams(lp);
		return child;
	}

	/** Keeps a view that left the screen for reuse. */
	void addScrapView(View view) {
		ViewGroup.LayoutParams vlp = view.getLayoutParams();
		int type = vlp instanceof LayoutParams ? ((LayoutParams) vlp).viewType : 0;
		if (type < 0) {
			return;
		}
		ArrayList<View> scrap = scrapViews.get(type);
		if (scrap == null) {
			scrap = new ArrayList<View>();
			scrapViews.put(type, scrap);
		}
		view.setPressed(false);
		scrap.add(view);
	}

	private float axis(MotionEvent ev) {
		return scrollVertical ? ev.getY() : ev.getX();
	}

	private float crossAxis(MotionEvent ev) {
		return scrollVertical ? ev.getX() : ev.getY();
	}

	private void trackVelocity(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
	}

	private void recycleVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/** Turns the touch into a scroll once it has moved more than the touch slop along the axis. */
	private boolean startScrollIfNeeded(MotionEvent ev) {
		float distance = axis(ev) - motionStart;
		if (Math.abs(distance) > touchSlop && Math.abs(distance) > Math.abs(crossAxis(ev) - (scrollVertical ? motionX : motionY))) {
			scrollMode = TOUCH_MODE_SCROLL;
			lastMotion = axis(ev);
			cancelPendingPress();
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			reportScrollStateChange(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
			return true;
		}
		return false;
	}

	private void cancelPendingPress() {
		if (pendingLongPress != null) {
			removeCallbacks(pendingLongPress);
		}
		setPressed(false);
		if (motionPosition != AdapterView.INVALID_POSITION) {
			View child = getChildAt(motionPosition - firstPosition);
			if (child != null) {
				child.setPressed(false);
			}
		}
	}

	private void onTouchDown(MotionEvent ev) {
		motionX = ev.getX();
		motionY = ev.getY();
		motionStart = axis(ev);
		lastMotion = motionStart;
		if (scrollMode == TOUCH_MODE_FLING) {
			// A touch during a fling: postFrame decides, 40 ms on, whether it stops the fling.
			flingRunnable.postFrame();
		} else {
			scrollMode = TOUCH_MODE_DOWN;
		}
		motionPosition = pointToPosition((int) motionX, (int) motionY);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (adapter == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			recycleVelocityTracker();
			trackVelocity(ev);
			onTouchDown(ev);
			return scrollMode == TOUCH_MODE_FLING;
		case MotionEvent.ACTION_MOVE:
			trackVelocity(ev);
			return scrollMode == TOUCH_MODE_DOWN && startScrollIfNeeded(ev);
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (scrollMode == TOUCH_MODE_DOWN) {
				scrollMode = TOUCH_MODE_REST;
			}
			recycleVelocityTracker();
			return false;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled()) {
			return isClickable() || isLongClickable();
		}
		if (adapter == null) {
			return false;
		}
		trackVelocity(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			onTouchDown(ev);
			if (scrollMode == TOUCH_MODE_DOWN && motionPosition != AdapterView.INVALID_POSITION) {
				View child = getChildAt(motionPosition - firstPosition);
				if (child != null && adapter.isEnabled(motionPosition)) {
					child.setPressed(true);
					if (pendingLongPress == null) {
						pendingLongPress = new CheckForLongPress();
					}
					pendingLongPress.recordAttachCount();
					postDelayed(pendingLongPress, ViewConfiguration.getLongPressTimeout());
				}
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (scrollMode == TOUCH_MODE_DOWN) {
				startScrollIfNeeded(ev);
			}
			if (scrollMode == TOUCH_MODE_SCROLL) {
				float position = axis(ev);
				int incrementalDelta = (int) (position - lastMotion);
				if (incrementalDelta != 0) {
					trackMotionScroll((int) (position - motionStart), incrementalDelta);
					lastMotion += incrementalDelta;
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (scrollMode == TOUCH_MODE_DOWN) {
				cancelPendingPress();
				scrollMode = TOUCH_MODE_REST;
				if (motionPosition != AdapterView.INVALID_POSITION && adapter.isEnabled(motionPosition)) {
					View child = getChildAt(motionPosition - firstPosition);
					if (child != null && !child.hasFocusable()) {
						if (performClick == null) {
							performClick = new PerformClick();
						}
						performClick.child = child;
						performClick.position = motionPosition;
						performClick.recordAttachCount();
						post(performClick);
					}
				}
			} else if (scrollMode == TOUCH_MODE_SCROLL || scrollMode == TOUCH_MODE_FLING) {
				velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
				int velocity = (int) (scrollVertical ? velocityTracker.getYVelocity() : velocityTracker.getXVelocity());
				if (Math.abs(velocity) > minimumVelocity && startFling(-velocity)) {
					reportScrollStateChange(OnScrollListener.SCROLL_STATE_FLING);
				} else if (scrollMode == TOUCH_MODE_SCROLL) {
					scrollMode = TOUCH_MODE_REST;
					reportScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
				}
			}
			recycleVelocityTracker();
			return true;
		case MotionEvent.ACTION_CANCEL:
			cancelPendingPress();
			if (scrollMode != TOUCH_MODE_FLING) {
				scrollMode = TOUCH_MODE_REST;
				reportScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
			}
			recycleVelocityTracker();
			return true;
		}
		return true;
	}

	/** Stops a fling or drag in progress and reports the list idle. */
	void stopScrolling() {
		if (scrollMode == TOUCH_MODE_FLING) {
			flingRunnable.endFling();
		}
		scrollMode = TOUCH_MODE_REST;
		reportScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopScrolling();
		removeCallbacks(pendingLongPress);
		removeCallbacks(performClick);
	}

	/** Protected in View; declared here so this package's AttachTracker can read it. */
	@Override
	protected int getWindowAttachCount() {
		return super.getWindowAttachCount();
	}

	/** Reports the click on the item touched, if the list is still where it was. */
	private class PerformClick extends AttachTracker implements Runnable {
		View child;
		int position;

		PerformClick() {
			super(TwoWayAbsListView.this);
		}

		public void run() {
			if (dataChanged || adapter == null || position >= itemCount || !isStillAttached()) {
				return;
			}
			performItemClick(child, position, adapter.getItemId(position));
		}
	}

	/** Reports the long click on the item held, if the touch has not turned into a scroll. */
	private class CheckForLongPress extends AttachTracker implements Runnable {

		CheckForLongPress() {
			super(TwoWayAbsListView.this);
		}

		public void run() {
			if (scrollMode != TOUCH_MODE_DOWN || dataChanged || adapter == null || motionPosition == AdapterView.INVALID_POSITION
					|| !isStillAttached()) {
				return;
			}
			View child = getChildAt(motionPosition - firstPosition);
			if (child != null && performItemLongClick(child, motionPosition, adapter.getItemId(motionPosition))) {
				scrollMode = TOUCH_MODE_REST;
				child.setPressed(false);
				performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS);
			}
		}
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(scrollVertical ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT,
				scrollVertical ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	/** Layout parameters of an item view; viewType is the adapter's view type, for reuse. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		int viewType;

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}
}
