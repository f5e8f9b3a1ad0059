/*
 * Models one expandable group or tab: a title, a left icon, two right-icon resource ids, and its
 * CategoryItem children.
 */
package com.lanmeria.tools.drawer;

import java.util.Vector;

/** A menu header with a title, icons and a collection of child items.
 */
public class MenuHeader extends MenuEntry {

	private String title;
	private int iconResId;
	private int rightIconResId;
	private Vector<CategoryItem> children;
	private int rightIconType;

	public MenuHeader(String title, int iconResId, int defaultIcon, int onTouchIcon, Vector<CategoryItem> children) {
		this.title = title;
		this.iconResId = iconResId;
		// defaultIcon and onTouchIcon are stored as rightIconResId and rightIconType; the adapters
		// treat -1 in either as no icon, and tab mode draws rightIconResId as the tab's top image.
		this.rightIconResId = defaultIcon;
		this.rightIconType = onTouchIcon;
		this.children = children;
	}

	public String getTitle() {
		return title;
	}

	public int getIconResId() {
		return iconResId;
	}

	public int getRightIconResId() {
		return rightIconResId;
	}

	/**
	 * Returns the stored Vector itself, so MenuFragment's sortCategories reorders the header's
	 * children in place.
	 */
	public Vector<CategoryItem> getChildren() {
		return children;
	}

	public int getRightIconType() {
		return rightIconType;
	}
}
