/*
 * Keeps the drawer's state and configuration in static fields so any code can toggle the menu
 * drawer. setup must run first. It stores the MenuConfig and its activity, replaces the slideout
 * placeholder with a new MenuFragment tagged "menu", and binds the menu button to toggleDrawer.
 * MenuFragment also calls toggleDrawer after an item tap.
 */
package com.lanmeria.tools.drawer;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

public class DrawerHelper {

	public static boolean open = false;
	public static boolean animating = false;

	public static Activity activity;
	public static MenuConfig config;

	/**
	 * Does nothing until setup has stored an activity; otherwise it flips the left drawer, opening
	 * it if closed and closing it if open.
	 */
	public static void toggleDrawer() {
		if (activity != null) {
			DrawerLayout drawerLayout = (DrawerLayout) activity
					.findViewById(config.getDrawerLayoutId());
			open = !drawerLayout.isDrawerOpen(Gravity.LEFT);
			if (!drawerLayout.isDrawerOpen(Gravity.LEFT))
				drawerLayout.openDrawer(Gravity.LEFT);
			else
				drawerLayout.closeDrawer(Gravity.LEFT);

			// open follows the way the drawer moves; animating becomes true on every call.
			animating = true;

		}
	}

	/**
	 * The activity must be a FragmentActivity, because it is cast to one to reach the support
	 * fragment manager; the commit is asynchronous, so the menu fragment's views appear later.
	 */
	public static void setup(MenuConfig config) {
		DrawerHelper.config = config;

		activity = DrawerHelper.config.getActivity();

		int menuButtonId = DrawerHelper.config.getMenuButtonId();

		// Get Fm and add our fragment in slideOut_placeholder to handle menu
		// listView
		DrawerLayout drawerLayout = (DrawerLayout) activity
				.findViewById(config.getDrawerLayoutId());

		((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
				.replace(ViewIds.slideout_placeholder, new MenuFragment(), "menu")
				.commit();

		// Handle toggle button click
		if (activity != null) {
			// If the layout has no view with the configured menu button id, no click handler is
			// attached to anything.
			View tb = activity.findViewById(menuButtonId);
			if (tb != null) {
				tb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toggleDrawer();
					}
				});
			}

		}
	}
}
