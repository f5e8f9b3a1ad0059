/*
 * Callbacks for when an item of a TwoWayAdapterView becomes selected, or when nothing is selected.
 */
package com.jess.ui;

import android.view.View;

public interface TwoWayItemSelectionListener {

	abstract public void onNothingSelected(TwoWayAdapterView<?> twoWayAdapterView);

	abstract public void onItemSelected(TwoWayAdapterView<?> twoWayAdapterView, View view, int index, long id);
}
