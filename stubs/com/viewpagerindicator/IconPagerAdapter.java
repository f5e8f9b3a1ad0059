// Part of the small working replacement for the customised ViewPagerIndicator library
// (com.viewpagerindicator, not served): the adapter interface its tabs read. The pager adapters
// implement it.
package com.viewpagerindicator;

public interface IconPagerAdapter {

	/** Normal (unselected) tab icon of the page, 0 = none. */
	int getIconResId(int index);

	/** Icon of the page's tab while it is selected, 0 = none. */
	int getSelectedIconResId(int index);

	/** Background of the page's tab while it is selected, 0 = none. */
	int getSelectedBackgroundResId(int index);

	/** Background of the page's tab while it is not selected, 0 = none. */
	int getBackgroundResId(int index);

	/** Number of pages (tabs). */
	int getCount();
}
