/*
 * Long-click callback given the item's view, position and id, returning a boolean.
 */
package com.jess.ui;

import android.view.View;

public interface TwoWayItemLongClickListener {

	abstract public boolean onItemLongClick(TwoWayAdapterView<?> twoWayAdapterView, View view, int index, long id);
}
