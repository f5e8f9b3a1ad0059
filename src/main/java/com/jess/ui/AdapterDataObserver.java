/*
 * Keeps a TwoWayAdapterView in step with its adapter. On a change it records the old and new item
 * counts and lays out again. On invalidation it clears the count and all selection state. With
 * stable ids, the state saved at invalidation is restored by the next change that brings items
 * back after an empty set.
 */
package com.jess.ui;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.widget.AdapterView;

class AdapterDataObserver extends DataSetObserver {

	private Parcelable savedState = null;
	final TwoWayAdapterView adapterView;

	AdapterDataObserver(TwoWayAdapterView twoWayAdapterView) {
		super();
		adapterView = twoWayAdapterView;
	}

	@Override
	public void onChanged() {
		adapterView.dataChanged = true;
		adapterView.oldItemCount = adapterView.itemCount;
		adapterView.itemCount = adapterView.getAdapter().getCount();
		// Restores only when the list goes from 0 items to some items. Otherwise any saved state
		// stays held and the selection is rechecked instead.
		if (adapterView.getAdapter().hasStableIds() && savedState != null && adapterView.oldItemCount == 0
											&& adapterView.itemCount > 0) {
			adapterView.onRestoreInstanceState(savedState);
			savedState = null;
		} else {
			adapterView.checkSelectionChanged();
		}
		adapterView.updateEmptyState();
		adapterView.requestLayout();
	}

	@Override
	public void onInvalidated() {
		adapterView.dataChanged = true;
		if (adapterView.getAdapter().hasStableIds()) {
			savedState = adapterView.onSaveInstanceState();
		}
		adapterView.oldItemCount = adapterView.itemCount;
		adapterView.itemCount = 0;
		adapterView.selectedPosition = AdapterView.INVALID_POSITION;
		adapterView.selectedRowId = AdapterView.INVALID_ROW_ID;
		adapterView.nextSelectedPosition = AdapterView.INVALID_POSITION;
		adapterView.nextSelectedRowId = AdapterView.INVALID_ROW_ID;
		adapterView.needSync = false;
		adapterView.clearSelectionState();
		adapterView.updateEmptyState();
		adapterView.requestLayout();
	}
}
