/*
 * A row supplies a view type count and binds itself into a possibly recycled view.
 */
package com.ixtania.vme.gui;

import android.view.View;

public interface RowProvider {
	public int getViewTypeCount();
	public View getView(final int position,View view);
}
