// Part of the small working replacement for the customised ViewPagerIndicator library
// (com.viewpagerindicator, not served): the adapter interface its tabs read. The pager adapters
// implement it under the names the app's code uses (obfuscated class name a_2).
package com.viewpagerindicator;

public interface a_2 {

	/** Normal (unselected) tab icon of the page, 0 = none. */
	int b(int index);

	/** Icon of the page's tab while it is selected, 0 = none. */
	int e(int index);

	/** Background of the page's tab while it is selected, 0 = none. */
	int f(int index);

	/** Background of the page's tab while it is not selected, 0 = none. */
	int g(int index);

	/** Number of pages (tabs). */
	int getCount();
}
