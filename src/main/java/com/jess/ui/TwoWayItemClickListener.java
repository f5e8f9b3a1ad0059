/*
 * Callback given the view, position and id of a clicked item.
 */
package com.jess.ui;

import android.view.View;

public interface TwoWayItemClickListener {

	abstract public void onItemClick(TwoWayAdapterView<?> twoWayAdapterView, View view, int index, long id);
}
