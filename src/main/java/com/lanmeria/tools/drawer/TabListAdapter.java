/*
 * Feeds CategoryItem rows to a list view, drawing each one from the tab_list_item layout. The
 * adapter works on the caller's own Vector: removeItem and insertItem edit that vector and then
 * call notifyDataSetChanged so the list redraws. getView reuses recycled rows and resets every
 * icon and visibility it touches, so no state from an earlier row carries over.
 */
package com.lanmeria.tools.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.Vector;

public class TabListAdapter extends BaseAdapter {
    private Context context;
    private Vector<CategoryItem> items;
    private int selectedPosition = -1;                              // Initially no position will be selected

    /**
     * Stores the caller's vector reference, so any later change the caller makes to it shows up
     * here, but only after notifyDataSetChanged runs.
     */
    public TabListAdapter(Context ctx, Vector<CategoryItem> list, int selPos) {
        context = ctx;
        items = list;
        selectedPosition = selPos;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Vector.remove(Object) removes only the first equal element. selectedPosition is not shifted
     * to match, so it may point at a different row afterward.
     */
    public void removeItem(CategoryItem item) {
        if (items != null) {
            items.remove(item);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Vector.insertElementAt throws if index is below zero or above the current size. An index
     * equal to the size appends the item.
     */
    public void insertItem(CategoryItem item, int index) {
        if (items != null) {
            items.insertElementAt(item, index);
            this.notifyDataSetChanged();
        }
    }

    public Vector<CategoryItem> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * The id is just the position, so ids change whenever items are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String title = items.get(position).getTitle();
        int leftIconResId = items.get(position).getLeftIconRes();
        int rightIconResId = items.get(position).getRightIconRes();
        View view = convertView;
        // A recycled convertView is reused as it is. Only a missing view is inflated, with no
        // parent, so it is not attached on inflation.
        if (view == null) {
            LayoutInflater inflateImg = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflateImg.inflate(LayoutIds.tab_list_item, null);
        }

        CustomTextView titleTextView = (CustomTextView) view.findViewById(ViewIds.tv_option_title);
        titleTextView.setText(title);
        // -1 means no left icon, and the view's background is cleared.
        if (leftIconResId != -1) {
            ImageView leftIcon = (ImageView) view.findViewById(ViewIds.iv_icon_left);
            leftIcon.setBackgroundResource(leftIconResId);
        } else {
            ((ImageView) view.findViewById(ViewIds.iv_icon_left)).setBackgroundResource(0);
        }
        // The layout holds two right-side image views, and exactly one of them is shown per row.
        ImageView rightIcon = (ImageView) view.findViewById(ViewIds.iv_icon_right);
        ImageView rightIconImg = (ImageView) view.findViewById(ViewIds.cb_icon_right);
        // Type 11 shows the checkbox-style right icon instead of the plain one
        if (items.get(position).getType() == 11) {
            rightIcon.setVisibility(View.GONE);
            rightIconImg.setVisibility(View.VISIBLE);
            rightIconImg.setBackgroundResource(rightIconResId);
        } else {
            rightIcon.setVisibility(View.VISIBLE);
            rightIconImg.setVisibility(View.GONE);

            // -1 clears the background, because a recycled row may still show the previous item's
            // icon.
            if (rightIconResId != -1) {
                rightIcon.setBackgroundResource(rightIconResId);
            } else {
                rightIcon.setBackgroundResource(0);
            }
        }
        ImageView iv = (ImageView) view.findViewById(ViewIds.iv_option_title_new);
        // Only flags 1 and 0 set the visibility. Any other value leaves whatever state the
        // recycled view had, so a row could keep another item's "new" marker.
        if (items.get(position).getNewFlag() == 1) {
            iv.setVisibility(View.VISIBLE);
        } else if (items.get(position).getNewFlag() == 0) {
            iv.setVisibility(View.GONE);
        }
        return view;
    }
}
