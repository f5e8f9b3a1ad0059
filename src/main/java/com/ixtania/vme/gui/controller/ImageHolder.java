/*
 * Holds the ImageView of a recycled cell; IconStateAdapter.getView stores it as the view's tag.
 */
package com.ixtania.vme.gui.controller;

import android.widget.ImageView;

class ImageHolder
{
    public ImageView imageView;
    final IconStateAdapter mAdapter;
    ImageHolder(IconStateAdapter adapter)
    {
    	this.mAdapter=adapter;
    }
}
