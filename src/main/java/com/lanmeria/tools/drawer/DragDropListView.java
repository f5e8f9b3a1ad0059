/*
 * Lets the user reorder rows by dragging a handle view. The pressed row becomes a bitmap in a
 * separate overlay window that follows the finger, while rows are resized to open a gap at the
 * hover position. onInterceptTouchEvent starts the drag. onTouchEvent moves the overlay, reports
 * hover changes to the ItemMoveListener and auto-scrolls near the edges. On release it reports
 * source and target to the DropListener, then restores row heights. None of this runs unless one
 * of the two listeners is set.
 */
package com.lanmeria.tools.drawer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class DragDropListView extends ListView {
    /**
     * While true, isTouchOnDragHandle answers true and both touch handlers treat events as part of
     * a drag.
     */
    boolean dragging;
    /**
     * touchOffsetY is the finger's distance below the pressed row's top and rawOffsetY is the
     * list's screen Y; together they turn a list Y into the overlay's screen Y.
     */
    private int touchOffsetY;
    private int rawOffsetY;
    /**
     * Auto-scroll runs while the finger is below lowerScrollBound or above upperScrollBound, both
     * in list pixels.
     */
    private int lowerScrollBound;
    private int upperScrollBound;
    private int listHeight;
    private int scrollSlop;
    private ItemMoveListener dragListener;
    private DropListener dropListener;
    private int expandedHeight;
    private Rect hitRect = new Rect();
    private int hoverPosition;
    private int normalHeight;
    private int halfNormalHeight;
    private int sourcePosition;
    private ImageView dragView;
    private Bitmap dragBitmap;
    /**
     * The current Drawing View's Window API manager.
     */
    private WindowManager windowManager;
    /**
     * Current parameters for the dragging element.
     */
    private WindowManager.LayoutParams dragLayoutParams;
    private Context context;
    /**
     * Id of the view inside each row that starts a drag; at -1 no drag can begin.
     */
    private int dragHandleId = -1;

    public DragDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        Resources resources = getResources();
        // Rows are reset to normalHeight, and the gap row grows to expandedHeight.
        normalHeight = resources.getDimensionPixelSize(DimenIds.normal_height);
        halfNormalHeight = normalHeight / 2;
        expandedHeight = resources.getDimensionPixelSize(DimenIds.expanded_height);
    }

    /**
     * Probes half a row above the dragged row's top edge. E.g. normalHeight 100, touchOffsetY 30
     * and y 280 probe at 200; a hit on position 2 with sourcePosition 3 gives 3, because hits at
     * or before the source shift by one. A miss above the list gives 0, and a miss below it gives
     * INVALID_POSITION.
     */
    private int getPositionAt(int y) {
        int r = y - touchOffsetY - halfNormalHeight;
        int position = findPosition(0, r);
        if (position >= 0) {
            if (position <= sourcePosition) {
                position++;
            }
        } else if (r < 0) {
            position = 0;
        }

        return position;
    }

    /**
     * Scans from the last child so a later row wins an overlap. For a negative y it tests one row
     * lower and, on a hit at p > 0, answers p - 1, the row just above the first visible one.
     */
    private int findPosition(int x, int y) {
        if (y < 0) {
            int position = findPosition(x, y + normalHeight);
            if (position > 0) return position - 1;
        }
        Rect r = hitRect;

        int childcount = getChildCount() - 1;
        for (int i = childcount; i >= 0; i--) {
            View v = getChildAt(i);
            v.getHitRect(r);
            if (r.contains(x, y)) {
                return i + getFirstVisiblePosition();
            }
        }
        return INVALID_POSITION;
    }

    /**
     * The source row stays hidden at full height while hovering over itself and otherwise shrinks
     * to 1 px. The child at the hover index, one further on when past the source, gets
     * expandedHeight unless hoverPosition is the last item. E.g. first visible 0, source 2, hover
     * 5: child 2 shrinks and child 6 expands.
     */
    private void updateItemVisibility() {
        int startPos = hoverPosition - getFirstVisiblePosition();
        if (hoverPosition > sourcePosition)
            startPos++;

        View source = getChildAt(sourcePosition - getFirstVisiblePosition());
        for (int i = 0; ; i++) {
            View item = getChildAt(i);
            if (item == null) break;

            boolean visible = true;
            int height = normalHeight;

            if (item.equals(source)) {
                if (hoverPosition == sourcePosition) {
                    visible = false;
                } else {
                    visible = true;
                    height = 1;
                }
            } else if (i == startPos) {
                if (hoverPosition < getCount() - 1) {
                    height = expandedHeight;
                }
            }

            ViewGroup.LayoutParams params = item.getLayoutParams();
            params.height = height;
            item.setLayoutParams(params);
            item.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }
    /**
     * The overlay is neither focusable nor touchable, so touches keep reaching the list. It sits
     * at the row's screen top and is shifted left by list_item_left_margin. Any earlier overlay is
     * removed first, and the bitmap is kept for stopDrag to recycle.
     */
    private void startDrag(Bitmap bm, int y) {
        stopDrag();

        dragLayoutParams = new WindowManager.LayoutParams();
        dragLayoutParams.gravity = Gravity.TOP;
        dragLayoutParams.x = 0 - getResources().getInteger(ListItemIds.list_item_left_margin);
        dragLayoutParams.y = y - touchOffsetY + rawOffsetY;

        dragLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dragLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dragLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        dragLayoutParams.format = PixelFormat.TRANSLUCENT;
        dragLayoutParams.windowAnimations = 0;

        Context context = getContext();
        ImageView v = new ImageView(context);
        v.setBackgroundColor(context.getResources().getColor(ColorResources.list_item_selected_color));
        v.setImageBitmap(bm);
        dragBitmap = bm;

        windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(v, dragLayoutParams);
        dragView = v;
    }

    /**
     * On running out of children it calls layoutChildren and retries the same index, since shorter
     * rows can leave room for more. renew also sets the adapter again and returns to the same
     * first position and offset.
     */
    private void resetChildHeights(boolean renew) {
        for (int i = 0; ; i++) {
            View v = getChildAt(i);
            if (v == null) {
                if (renew) {
                    int firstPos = getFirstVisiblePosition();
                    int offset = getChildAt(0).getTop();

                    setAdapter(getAdapter());
                    setSelectionFromTop(firstPos, offset);
                }
                layoutChildren();
                v = getChildAt(i);
                if (v == null) {
                    break;
                }
            }
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.height = normalHeight;
            v.setLayoutParams(params);
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The overlay window is removed and its image cleared before the bitmap is recycled.
     */
    private void stopDrag() {
        if (dragView != null) {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            wm.removeViewImmediate(dragView);
            dragView.setImageDrawable(null);
            dragView = null;
        }
        if (dragBitmap != null) {
            dragBitmap.recycle();
            dragBitmap = null;
        }
        dragging = false;
    }

    /**
     * Once the finger reaches the middle third, each bound moves back to its third line. E.g. with
     * listHeight 900 and a press at y 100, the upper bound starts at 100 minus scrollSlop and
     * becomes 300 once y reaches 300.
     */
    private void updateScrollBounds(int y) {
        if (y >= listHeight / 3) {
            upperScrollBound = listHeight / 3;
        }
        if (y <= listHeight * 2 / 3) {
            lowerScrollBound = listHeight * 2 / 3;
        }
    }

    private void updateDragView(int x, int y) {
        dragLayoutParams.y = y - touchOffsetY + rawOffsetY;
        windowManager.updateViewLayout(dragView, dragLayoutParams);
    }

    /**
     * The handle rectangle is the row's offset plus the handle's offset inside it, with inclusive
     * edges.
     */
    public boolean isTouchOnDragHandle(MotionEvent e) {
        boolean ret = false;
        if(dragging) return true;
        if(dragHandleId == -1) return ret;
        int position = pointToPosition((int)e.getX(), (int)e.getY());
        int firstVisible = getFirstVisiblePosition();
        if(position != -1) {
            View item = getChildAt(position - firstVisible);
            View handler = item.findViewById(dragHandleId);
            if (handler != null) {
                int top = item.getTop() + handler.getTop();
                int bottom = top + handler.getHeight();
                int left = item.getLeft() + handler.getLeft();
                int right = left + handler.getWidth();
                int x = (int)e.getX();
                int y = (int)e.getY();
                ret = (left <= x && x <= right && top <= y && y <= bottom);
            }
        }
        return ret;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (dragListener != null || dropListener != null) {
            if (e.getAction() == MotionEvent.ACTION_DOWN && isTouchOnDragHandle(e))
                dragging = true;
            if (!dragging) 
                return super.onInterceptTouchEvent(e);
                
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    int x = (int)e.getX();
                    int y = (int)e.getY();
                    int list_position = pointToPosition(x, y);
                    if (list_position == INVALID_POSITION) {
                        break;
                    }

                    // Records where in the row the finger is and builds the overlay bitmap from
                    // the row's drawing cache.
                    ViewGroup item = (ViewGroup)getChildAt(list_position - getFirstVisiblePosition());
                    item.setSelected(true);
                    touchOffsetY = y - item.getTop();
                    rawOffsetY = (int)e.getRawY() - y;

                    item.setDrawingCacheEnabled(true);
                    Bitmap bm = Bitmap.createBitmap(item.getDrawingCache());
                    // startDrag begins with stopDrag, which clears dragging, so onTouchEvent sets
                    // it again only when its own ACTION_DOWN hits the handle.
                    startDrag(bm, y);

                    hoverPosition = list_position;
                    sourcePosition = hoverPosition;

                    listHeight = getHeight();
                    int slop = scrollSlop;
                    // A press inside the top or bottom third moves that bound past the touch
                    // point, so auto-scroll waits until the finger goes further out.
                    upperScrollBound = Math.min(y - slop, listHeight / 3);
                    lowerScrollBound = Math.max(y + slop, listHeight * 2 / 3);

                    break;

                // Any other action here clears dragging and returns false without intercepting.
                default:
                    dragging = false;
                    return false;
            }
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if ((dragListener != null || dropListener != null) && dragView != null) {
            int action = e.getAction();
            boolean ret = false;
            if (e.getAction() == MotionEvent.ACTION_DOWN && isTouchOnDragHandle(e))
                dragging = true;
            if (!dragging)
                return super.onTouchEvent(e);
                
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    int x = (int)e.getX();
                    int y = (int)e.getY();

                    updateDragView(x, y);

                    int itemPosition = getPositionAt(y);
                    if (itemPosition >= 0) {
                        // The listener hears the old and new position before hoverPosition
                        // changes; ACTION_DOWN reports even without a change, so the gap appears
                        // at once.
                        if (action == MotionEvent.ACTION_DOWN || itemPosition != hoverPosition) {
                            if (dragListener != null) {
                                dragListener.onItemMoved(hoverPosition, itemPosition);
                            }
                            hoverPosition = itemPosition;
                            updateItemVisibility();
                        }

                        updateScrollBounds(y);
                        // Speed is 4 px per event just past a bound and 16 px beyond halfway to
                        // the list edge. E.g. with listHeight 900 and a lower bound of 600, y 700
                        // gives 4 and y 800 gives 16.
                        int speed = 0;
                        if (y > lowerScrollBound) {
                            speed = y > (listHeight + lowerScrollBound) / 2 ? 16 : 4;
                        } else if (y < upperScrollBound) {
                            speed = y < upperScrollBound / 2 ? -16 : -4;
                        }
                        if (speed != 0) {
                            // Scrolling moves a row near the middle by speed pixels through
                            // setSelectionFromTop, so the list scrolls only as touch events
                            // arrive. If both probes miss, getChildAt gets a negative index and
                            // returns null, and this event does not scroll.
                            int ref = pointToPosition(0, listHeight / 2);
                            if (ref == INVALID_POSITION) {
                                //we hit a divider or an invisible view, check somewhere else
                                ref = pointToPosition(0, listHeight / 2 + getDividerHeight() + 64);
                            }

                            View v = getChildAt(ref - getFirstVisiblePosition());
                            if (v != null) {
                                int pos = v.getTop();
                                setSelectionFromTop(ref, pos - speed);
                            }
                        }
                    }

                    ret = true;
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    Rect r = hitRect;
                    dragView.getDrawingRect(r);

                    stopDrag();
                    // The drop is reported only for a hover position within the adapter, after the
                    // overlay is gone and before heights are reset.
                    if (dropListener != null && hoverPosition >= 0 && hoverPosition < getCount()) {
                        dropListener.onDrop(sourcePosition, hoverPosition);
                    }

                    resetChildHeights(false);

                    ret = true;
                    break;

                // Other actions end the drag without a drop.
                default:
                    stopDrag();
                    resetChildHeights(false);
                    ret = true;
                    break;
            }

            return ret;
        }

        return super.onTouchEvent(e);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // An adapter that is not a TabListAdapter fails this cast with ClassCastException; its
        // getSelectedPosition result becomes the drag handle's view id.
        TabListAdapter listAdapter = ((TabListAdapter) adapter);
        dragHandleId = listAdapter.getSelectedPosition();
        super.setAdapter(adapter);
    }

    public void setDragListener(ItemMoveListener dragListener) {
        this.dragListener = dragListener;
    }

    public void setDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }
}
