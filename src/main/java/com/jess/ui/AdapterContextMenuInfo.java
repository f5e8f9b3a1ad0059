/*
 * Carries the view, adapter position and row id of the item a context menu was opened for.
 */
package com.jess.ui;

import android.view.ContextMenu;
import android.view.View;

public class AdapterContextMenuInfo implements ContextMenu.ContextMenuInfo {
	public View targetView;
	public int position;
	public long id;

	public AdapterContextMenuInfo(View targetview, int i, long l) {
		super();
		targetView = targetview;
		position = i;
		id = l;
	}
}
