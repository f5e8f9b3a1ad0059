/*
 * Caches one grid cell's views so SubscriptionGridAdapter finds them once per inflated cell and
 * reuses them when the cell is recycled.
 */
package com.ixtania.vme.gui.controller;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class PlanViewHolder {
	ImageView planIcon;
	TextView planName;
	TextView planSubtitle;
	LinearLayout planContainer;

	final SubscriptionGridAdapter adapter;

	PlanViewHolder(SubscriptionGridAdapter adapter) {
		this.adapter = adapter;
	}
}
