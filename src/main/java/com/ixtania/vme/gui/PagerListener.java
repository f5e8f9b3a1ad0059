/*
 * Adds no methods; any implementer supplies ViewPager's page-change callbacks.
 */
package com.ixtania.vme.gui;

import android.support.v4.view.ViewPager;

public interface PagerListener extends ViewPager.OnPageChangeListener{
}
