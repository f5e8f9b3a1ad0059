/*
 * Callback that MenuFragment invokes when a menu item is tapped.
 */
package com.lanmeria.tools.drawer;

import android.view.View;

public interface ChildClickListener {
	void onItemSelected(View view, int containerId, int itemId,
			long rowId);
}
