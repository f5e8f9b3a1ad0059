/*
 * Caches a plan row's title, grid and unlimited text views so SubscriptionPlanAdapter.getView can
 * rebind a recycled row without looking these up again.
 */
package com.ixtania.vme.gui.controller;

import android.widget.GridView;
import android.widget.TextView;

class PlanItemHolder {
	final SubscriptionPlanAdapter owner;
	TextView titleView;
	GridView gridView;
	TextView unlimitedView;

	PlanItemHolder(SubscriptionPlanAdapter subscriptionplanadapter) {
		owner = subscriptionplanadapter;
	}
}
