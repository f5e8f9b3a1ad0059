/*
 * Holds the drawer menu's settings in one lazily created shared instance, which DrawerHelper and
 * MenuFragment read. configure must be called on it before DrawerHelper.setup, because setup and
 * the fragment's lifecycle callbacks read the activity, ids, entries and listener from it.
 * listType decides how the entries are cast: to MenuLeaf items for the simple list, and to
 * MenuHeader items for the expandable and tabbed lists.
 */
package com.lanmeria.tools.drawer;

import android.app.Activity;

import java.util.Vector;

public class MenuConfig {

	private static MenuConfig instance = null;

	private MenuConfig() {
	}

	/**
	 * The private constructor makes this the only way to get an instance; the first call creates
	 * it and every later call returns the same one.
	 */
	public static MenuConfig getInstance() {
		if (instance == null)
			instance = new MenuConfig();

		return instance;
	}

	public int getPanelId() {
		return panelId;
	}

	/**
	 * Replaces every setting at once. unselectedTab and selectedTab are background resources for
	 * the tab buttons, and panelId is the drawer panel view that MenuFragment resizes.
	 */
	public void configure(int listType, int dividerResId, int headerLayoutId,
			Vector<MenuEntry> entries, ChildClickListener listener,
			Activity activity, int menuButtonId, int logoResId, String title,
			int unselectedTab, int selectedTab, int drawerLayoutId, int panelId) {

		this.listType = listType;
		this.dividerResId = dividerResId;
		this.headerLayoutId = headerLayoutId;
		this.entries = entries;
		this.listener = listener;
		this.activity = activity;
		this.menuButtonId = menuButtonId;
		this.logoResId = logoResId;
		this.title = title;
		this.unselectedTabBg = unselectedTab;
		this.selectedTabBg = selectedTab;
		this.drawerLayoutId = drawerLayoutId;
		this.panelId = panelId;

	}

	public int getDrawerLayoutId() {
		return drawerLayoutId;
	}

	/**
	 * Id of the DrawerLayout that DrawerHelper looks up to open and close.
	 */
	private int drawerLayoutId;

	public int getListType() {
		return listType;
	}

	public int getDividerResId() {
		return dividerResId;
	}

	public Vector<MenuEntry> getEntries() {
		return entries;
	}

	public int getLogoResId() {
		return logoResId;
	}

	public String getTitle() {
		return title;
	}

	public int getSelectedTabBg() {
		return selectedTabBg;
	}

	public int getUnselectedTabBg() {
		return unselectedTabBg;
	}

	public ChildClickListener getListener() {
		return listener;
	}

	public Activity getActivity() {
		return activity;
	}

	public int getMenuButtonId() {
		return menuButtonId;
	}

	// Menu layout: 1 simple list, 2 expandable list, 3 lists with tabs
	private int listType;

	public int dividerResId;

	private Vector<MenuEntry> entries;

	public int headerLayoutId;

	public int logoResId;

	public String title;

	private ChildClickListener listener;

	private Activity activity;

	private int menuButtonId;

	public int unselectedTabBg;

	public int selectedTabBg;

	private int panelId;

}
