package com.lanmeria.tools.drawer;

/** A simple menu entry with a title and an icon.
 */
public class MenuLeaf extends MenuEntry {

	public MenuLeaf(String title, int iconResId) {
		this.title = title;
		this.iconResId = iconResId;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * SimpleMenuAdapter applies this id as the background of the row's icon view.
	 */
	public int getIconResId() {
		return iconResId;
	}

	private String title;
	private int iconResId;

}
