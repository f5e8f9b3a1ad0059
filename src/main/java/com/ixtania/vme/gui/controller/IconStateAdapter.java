/*
 * Supplies a list or grid with one ImageView per icon, whose background switches between a normal
 * and a pressed drawable. setIcons must be given two parallel arrays of drawable resource ids
 * before anything shows, because until then the count is zero. Each getView call reuses the
 * recycled ImageView found through its ImageHolder tag and builds a fresh StateListDrawable for
 * that position.
 */
package com.ixtania.vme.gui.controller;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class IconStateAdapter extends BaseAdapter {

    private Context context;
    private Integer[] normalIcons;
    private Integer[] pressedIcons;

    public IconStateAdapter(Context context) {
        this.context = context;
    }

    /**
     * The pressed and focused states both show pressedIcons[index]. The empty state set must stay
     * last: a StateListDrawable picks the first matching entry, and an empty set matches every
     * state, so it acts as the fallback showing normalIcons[index].
     */
    private StateListDrawable createStateDrawable(int index) {
        StateListDrawable drawable = new StateListDrawable();

        drawable.addState(new int[]{android.R.attr.state_pressed},
                context.getResources().getDrawable(pressedIcons[index]));

        drawable.addState(new int[]{android.R.attr.state_focused},
                context.getResources().getDrawable(pressedIcons[index]));

        drawable.addState(new int[]{}, context.getResources().getDrawable(normalIcons[index]));

        return drawable;
    }

    /**
     * pressedIcons must be at least as long as normalIcons, since the count comes from normalIcons
     * alone and each index is read from both arrays.
     */
    public void setIcons(Integer[] normalIcons, Integer[] pressedIcons) {
        this.normalIcons = normalIcons;
        this.pressedIcons = pressedIcons;
    }

    @Override
    public int getCount() {
        return normalIcons != null ? normalIcons.length : 0;
    }

    @Override
    public Object getItem(int i) {
        return normalIcons != null ? normalIcons[i] : Integer.valueOf(0);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ImageHolder imageHolder;

        if (view == null) {
            imageHolder = new ImageHolder(this);

            imageHolder.imageView = new ImageView(context);
            view = imageHolder.imageView;

            LayoutParams params = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);

            imageHolder.imageView.setLayoutParams(params);

            view.setTag(imageHolder);
        } else {
            imageHolder = (ImageHolder) view.getTag();
        }

        imageHolder.imageView.setBackgroundDrawable(createStateDrawable(i));

        return view;
    }
}
