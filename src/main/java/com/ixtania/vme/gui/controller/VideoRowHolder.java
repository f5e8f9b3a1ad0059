/*
 * Caches one grid row's views and its owning adapter, plus the position that VideoListAdapter
 * updates on each bind and reads on clicks.
 */
package com.ixtania.vme.gui.controller;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

class VideoRowHolder {
	/** Holds the row items **/
	ImageView thumbnail;
    ImageButton playButton;
	TextView titleText;
	TextView detailsText;

	final VideoListAdapter adapter;
	public int position;

	VideoRowHolder(VideoListAdapter adapter) {
		super();
		this.adapter = adapter;
	}
}
