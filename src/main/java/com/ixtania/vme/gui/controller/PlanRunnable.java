/*
 * Runnable that SubscriptionPlanAdapter posts to the UI thread to show the value pack activation
 * toast with its owner's fragment activity.
 */
package com.ixtania.vme.gui.controller;

import com.ixtania.vme.gui.utils.ToastHelper;

class PlanRunnable implements Runnable {
	final SubscriptionPlanAdapter owner;

	PlanRunnable(SubscriptionPlanAdapter subscriptionplanadapter) {
		owner = subscriptionplanadapter;
	}

	@Override
	public void run() {
		ToastHelper.showToast("Value pack is now active",
				owner.fragment.getActivity());
	}
}
