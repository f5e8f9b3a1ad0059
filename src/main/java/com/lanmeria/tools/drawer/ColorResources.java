/*
 * Holds color resource ids as integer constants that code uses in place of a generated resource
 * class. All but two of them are compile-time constants. list_item_selected_color and
 * tab_title_text_color are assigned in the static initializer, so callers do not inline them and
 * they cannot be used as switch case labels. MenuFragment reads tab_title_text_color for the tab
 * text.
 */
package com.lanmeria.tools.drawer;

/**
 * <p>Color resource ids.</p>
 */
public final class ColorResources {

	public static final int list_background = 2131099684;
	public static final int child_unselected_item = 2131099685;
	public static final int child_selected_item = 2131099686;
	public static final int divider = 2131099687;
	public static final int drawer_background = 2131099688;
	public static final int color_text_unselected = 2131099689;
	public static final int color_text_selected = 2131099690;
	public static final int header_unselected_item = 2131099691;
	public static final int header_selected_item = 2131099692;
	public static final int title_color = 2131099693;
	public static final int version_color = 2131099694;
	public static final int list_item_text_color = 2131099695;
	public static final int list_item_selected_text_color = 2131099696;
	public static final int list_item_selected_color;
	public static final int tab_title_text_color;
	public static final int appwidget_text = 2131099699;
	public static final int vodafone_red = 2131099700;
	public static final int list_item_color_selector = 2131099828;

	static {
		list_item_selected_color = 2131099698;
		tab_title_text_color = 2131099697;
	}
}
