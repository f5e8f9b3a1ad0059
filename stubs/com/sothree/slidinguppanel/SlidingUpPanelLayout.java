// Small working replacement for the sliding-up panel library's SlidingUpPanelLayout
// (com.sothree.slidinguppanel; the app was written for its 2.0-style API, which the served 3.0.0 no
// longer has). Built on the library tables the first commit keeps: the attribute array
// com.sothree.slidinguppanel.a.c.SlidingUpPanelLayout with its index constants and the shadow
// drawable com.sothree.slidinguppanel.a.b_2.above_shadow.
// Two children: the main content (first) and the panel (second). The panel shows panelHeight pixels
// at the bottom when collapsed and covers the layout when expanded; it is dragged (by dragView, or
// the whole panel) or moved by collapsePanel()/expandPanel(), and a PanelSlideListener hears each move and
// each resting state.
package com.sothree.slidinguppanel;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sothree.slidinguppanel.a.c;

public class SlidingUpPanelLayout extends ViewGroup {

	/** Values of the initialState attribute. */
	private static final int STATE_EXPANDED = 0;
	private static final int STATE_COLLAPSED = 1;
	private static final int STATE_ANCHORED = 2;
	private static final int STATE_HIDDEN = 3;

	private static final int DEFAULT_PANEL_HEIGHT_DP = 68;
	private static final int DEFAULT_SHADOW_HEIGHT_DP = 4;
	private static final int DEFAULT_FADE_COLOR = 0x99000000;
	private static final int DEFAULT_MIN_FLING_VELOCITY = 400;

	private int panelHeight;
	private int shadowHeight;
	private int parallaxOffset;
	private int fadeColor;
	private int dragViewResId;
	private boolean overlayContent;
	private float anchorPoint = 1.0f;
	private int state = STATE_COLLAPSED;

	private final Paint fadePaint = new Paint();
	private Drawable shadowDrawable;
	private View mainView;
	private View slideableView;
	private View dragView;
	private float slideOffset;
	private int slideRange;
	private boolean firstLayout = true;
	private boolean downOnDragView;
	private PanelSlideListener panelSlideListener;
	private final ViewDragHelper dragHelper;

	public SlidingUpPanelLayout(Context context) {
		this(context, null);
	}

	public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = context.getResources().getDisplayMetrics().density;
		panelHeight = -1;
		shadowHeight = -1;
		parallaxOffset = -1;
		fadeColor = DEFAULT_FADE_COLOR;
		int minFlingVelocity = DEFAULT_MIN_FLING_VELOCITY;
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, c.SlidingUpPanelLayout);
			panelHeight = ta.getDimensionPixelSize(c.SlidingUpPanelLayout_panelHeight, -1);
			shadowHeight = ta.getDimensionPixelSize(c.SlidingUpPanelLayout_shadowHeight, -1);
			parallaxOffset = ta.getDimensionPixelSize(c.SlidingUpPanelLayout_paralaxOffset, -1);
			fadeColor = ta.getColor(c.SlidingUpPanelLayout_fadeColor, DEFAULT_FADE_COLOR);
			minFlingVelocity = ta.getInt(c.SlidingUpPanelLayout_flingVelocity, DEFAULT_MIN_FLING_VELOCITY);
			dragViewResId = ta.getResourceId(c.SlidingUpPanelLayout_dragView, 0);
			overlayContent = ta.getBoolean(c.SlidingUpPanelLayout_overlay, false);
			anchorPoint = ta.getFloat(c.SlidingUpPanelLayout_anchorPoint, 1.0f);
			state = ta.getInt(c.SlidingUpPanelLayout_initialState, STATE_COLLAPSED);
			ta.recycle();
		}
		if (panelHeight == -1) {
			panelHeight = (int) (DEFAULT_PANEL_HEIGHT_DP * density + 0.5f);
		}
		if (shadowHeight == -1) {
			shadowHeight = (int) (DEFAULT_SHADOW_HEIGHT_DP * density + 0.5f);
		}
		if (parallaxOffset == -1) {
			parallaxOffset = 0;
		}
		if (shadowHeight > 0) {
			try {
				shadowDrawable = getResources().getDrawable(com.sothree.slidinguppanel.a.b_2.above_shadow);
			} catch (Resources.NotFoundException e) {
				// Without the shadow drawable the panel is drawn without its shadow.
				shadowDrawable = null;
			}
		}
		setWillNotDraw(false);
		dragHelper = ViewDragHelper.create(this, 0.5f, new DragHelperCallback());
		dragHelper.setMinVelocity(minFlingVelocity * density);
	}

	public void setPanelHeight(int height) {
		panelHeight = height;
		requestLayout();
	}

	public int getPanelHeight() {
		return panelHeight;
	}

	/**
	 * The panel's slide listener. onPanelSlide(View, float) reports the slide offset (0 = collapsed,
	 * 1 = expanded).
	 */
	public interface PanelSlideListener {

		/** The panel moved; slideOffset runs from 0 (collapsed) to 1 (expanded). */
		void onPanelSlide(View panel, float slideOffset);

		void onPanelCollapsed(View panel);

		void onPanelExpanded(View panel);

		void onPanelAnchored(View panel);

		void onPanelHidden(View panel);
	}

	public void setPanelSlideListener(PanelSlideListener listener) {
		panelSlideListener = listener;
	}

	/** Anchor point as a fraction (0..1) of the slide range. */
	public float getAnchorPoint() {
		return anchorPoint;
	}

	public boolean isPanelExpanded() {
		return state == STATE_EXPANDED;
	}

	public boolean collapsePanel() {
		if (firstLayout) {
			state = STATE_COLLAPSED;
			return true;
		}
		return smoothSlideTo(0.0f);
	}

	public boolean expandPanel() {
		if (firstLayout) {
			state = STATE_EXPANDED;
			return true;
		}
		return smoothSlideTo(1.0f);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (dragViewResId != 0) {
			dragView = findViewById(dragViewResId);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		firstLayout = true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		firstLayout = true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Unlike the library's SlidingUpPanelLayout, which throws IllegalStateException when the
		// width or height spec is not EXACTLY or when there are not exactly two children, this
		// stub uses the spec sizes whatever their mode and accepts any child count. With one
		// child, slideableView is null: touches fall back to ViewGroup handling, and collapsePanel
		// and expandPanel return false after the first layout.
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(widthSize, heightSize);
		int layoutHeight = heightSize - getPaddingTop() - getPaddingBottom();
		int layoutWidth = widthSize - getPaddingLeft() - getPaddingRight();
		mainView = getChildCount() > 0 ? getChildAt(0) : null;
		slideableView = getChildCount() > 1 ? getChildAt(1) : null;
		if (dragView == null) {
			dragView = slideableView;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int height = layoutHeight;
			if (child == mainView && !overlayContent) {
				height -= panelHeight;
			}
			height -= lp.topMargin + lp.bottomMargin;
			int width = layoutWidth - lp.leftMargin - lp.rightMargin;
			int childWidthSpec = lp.width == LayoutParams.WRAP_CONTENT
					? MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST)
					: lp.width == LayoutParams.MATCH_PARENT ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
			int childHeightSpec = lp.height == LayoutParams.WRAP_CONTENT
					? MeasureSpec.makeMeasureSpec(Math.max(height, 0), MeasureSpec.AT_MOST)
					: lp.height == LayoutParams.MATCH_PARENT ? MeasureSpec.makeMeasureSpec(Math.max(height, 0), MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
			child.measure(childWidthSpec, childHeightSpec);
			if (child == slideableView) {
				slideRange = child.getMeasuredHeight() - panelHeight;
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (firstLayout) {
			switch (state) {
			case STATE_EXPANDED:
				slideOffset = 1.0f;
				break;
			case STATE_ANCHORED:
				slideOffset = anchorPoint;
				break;
			case STATE_HIDDEN:
				slideOffset = slideRange > 0 ? -(float) panelHeight / slideRange : 0f;
				break;
			default:
				slideOffset = 0f;
				break;
			}
		}
		int paddingLeft = getPaddingLeft();
		int paddingTop = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int childTop = child == slideableView ? computePanelTop(slideOffset) : paddingTop + lp.topMargin;
			int childLeft = paddingLeft + lp.leftMargin;
			child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
		}
		applyParallax();
		firstLayout = false;
	}

	/** Top of the panel for an offset: 0 shows panelHeight pixels at the bottom, 1 the whole panel. */
	private int computePanelTop(float offset) {
		int collapsedTop = getMeasuredHeight() - getPaddingBottom() - panelHeight;
		return (int) (collapsedTop - offset * slideRange);
	}

	private float computeSlideOffset(int panelTop) {
		int collapsedTop = computePanelTop(0);
		return slideRange <= 0 ? 0f : (float) (collapsedTop - panelTop) / slideRange;
	}

	private void applyParallax() {
		if (mainView != null && parallaxOffset > 0) {
			mainView.setTranslationY(-(int) (parallaxOffset * Math.max(slideOffset, 0)));
		}
	}

	private boolean smoothSlideTo(float offset) {
		if (slideableView == null) {
			return false;
		}
		if (dragHelper.smoothSlideViewTo(slideableView, slideableView.getLeft(), computePanelTop(offset))) {
			postSettle();
			return true;
		}
		return false;
	}

	/** Moves a settling panel one animation frame on, until it rests. */
	private final Runnable settleRunnable = new Runnable() {
		@Override
		public void run() {
			if (dragHelper.continueSettling(false)) {
				postOnAnimation(this);
			}
		}
	};

	private void postSettle() {
		removeCallbacks(settleRunnable);
		postOnAnimation(settleRunnable);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downOnDragView = isDragViewUnder((int) ev.getX(), (int) ev.getY());
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isEnabled() || slideableView == null || panelHeight == 0) {
			dragHelper.cancel();
			return super.onInterceptTouchEvent(ev);
		}
		return dragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled() || slideableView == null || panelHeight == 0) {
			return super.onTouchEvent(ev);
		}
		dragHelper.processTouchEvent(ev);
		return true;
	}

	private boolean isDragViewUnder(int x, int y) {
		View view = dragView != null ? dragView : slideableView;
		if (view == null) {
			return false;
		}
		int[] viewLocation = new int[2];
		view.getLocationOnScreen(viewLocation);
		int[] parentLocation = new int[2];
		getLocationOnScreen(parentLocation);
		int screenX = parentLocation[0] + x;
		int screenY = parentLocation[1] + y;
		return screenX >= viewLocation[0] && screenX < viewLocation[0] + view.getWidth()
				&& screenY >= viewLocation[1] && screenY < viewLocation[1] + view.getHeight();
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean result = super.drawChild(canvas, child, drawingTime);
		if (child == mainView && slideOffset > 0 && (fadeColor & 0xff000000) != 0) {
			int baseAlpha = (fadeColor & 0xff000000) >>> 24;
			int alpha = (int) (baseAlpha * Math.min(slideOffset, 1f));
			fadePaint.setColor(alpha << 24 | (fadeColor & 0xffffff));
			int bottom = slideableView != null ? Math.min(child.getBottom(), slideableView.getTop()) : child.getBottom();
			canvas.drawRect(child.getLeft(), child.getTop(), child.getRight(), bottom, fadePaint);
		}
		return result;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (shadowDrawable != null && slideableView != null && panelHeight > 0) {
			int top = slideableView.getTop() - shadowHeight;
			shadowDrawable.setBounds(slideableView.getLeft(), top, slideableView.getRight(), slideableView.getTop());
			shadowDrawable.draw(canvas);
		}
	}

	private void onPanelDragged(int newTop) {
		slideOffset = computeSlideOffset(newTop);
		applyParallax();
		if (panelSlideListener != null) {
			panelSlideListener.onPanelSlide(slideableView, slideOffset);
		}
		invalidate();
	}

	private void onPanelSettled() {
		if (slideableView == null) {
			return;
		}
		slideOffset = computeSlideOffset(slideableView.getTop());
		int newState;
		if (slideOffset >= 1.0f - 0.001f) {
			newState = STATE_EXPANDED;
		} else if (slideOffset <= 0.001f && slideOffset >= -0.001f) {
			newState = STATE_COLLAPSED;
		} else if (slideOffset < 0) {
			newState = STATE_HIDDEN;
		} else {
			newState = STATE_ANCHORED;
		}
		if (newState == state) {
			return;
		}
		state = newState;
		if (panelSlideListener == null) {
			return;
		}
		switch (newState) {
		case STATE_EXPANDED:
			panelSlideListener.onPanelExpanded(slideableView);
			break;
		case STATE_COLLAPSED:
			panelSlideListener.onPanelCollapsed(slideableView);
			break;
		case STATE_HIDDEN:
			panelSlideListener.onPanelHidden(slideableView);
			break;
		default:
			panelSlideListener.onPanelAnchored(slideableView);
			break;
		}
	}

	private class DragHelperCallback extends ViewDragHelper.Callback {

		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			// A drag only starts on the drag view (the whole panel when none is named).
			return child == slideableView && panelHeight > 0 && downOnDragView;
		}

		@Override
		public void onViewDragStateChanged(int dragState) {
			if (dragState == ViewDragHelper.STATE_IDLE) {
				onPanelSettled();
			}
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			onPanelDragged(top);
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			float offset = computeSlideOffset(releasedChild.getTop());
			float target;
			if (yvel < 0) {
				// Flung upwards: to the anchor first when below it, else all the way.
				target = anchorPoint < 1.0f && offset < anchorPoint ? anchorPoint : 1.0f;
			} else if (yvel > 0) {
				target = anchorPoint < 1.0f && offset > anchorPoint ? anchorPoint : 0.0f;
			} else if (anchorPoint < 1.0f) {
				if (offset >= (1.0f + anchorPoint) / 2) {
					target = 1.0f;
				} else if (offset >= anchorPoint / 2) {
					target = anchorPoint;
				} else {
					target = 0.0f;
				}
			} else {
				target = offset >= 0.5f ? 1.0f : 0.0f;
			}
			if (dragHelper.settleCapturedViewAt(releasedChild.getLeft(), computePanelTop(target))) {
				postSettle();
			}
		}

		@Override
		public int getViewVerticalDragRange(View child) {
			return slideRange;
		}

		@Override
		public int clampViewPositionVertical(View child, int top, int dy) {
			int collapsedTop = computePanelTop(0.0f);
			int expandedTop = computePanelTop(1.0f);
			return Math.min(Math.max(top, expandedTop), collapsedTop);
		}
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams && super.checkLayoutParams(p);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	public static class LayoutParams extends ViewGroup.MarginLayoutParams {

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}

		public LayoutParams(MarginLayoutParams source) {
			super(source);
		}

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}
	}
}
