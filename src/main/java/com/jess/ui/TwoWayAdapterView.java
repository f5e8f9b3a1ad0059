package com.jess.ui;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * A view whose children come from an Adapter: keeps the item count, the first shown position and
 * the selection, and reports item clicks, long clicks and selection changes to its listeners.
 */
public abstract class TwoWayAdapterView<T extends Adapter> extends ViewGroup {

	/** Position of the first child view. */
	int firstPosition;
	int itemCount;
	int oldItemCount;
	/** Set when the adapter's data changed and the children do not show it yet. */
	boolean dataChanged;
	boolean needSync;
	int selectedPosition = AdapterView.INVALID_POSITION;
	long selectedRowId = AdapterView.INVALID_ROW_ID;
	int nextSelectedPosition = AdapterView.INVALID_POSITION;
	long nextSelectedRowId = AdapterView.INVALID_ROW_ID;
	private int oldSelectedPosition = AdapterView.INVALID_POSITION;
	private long oldSelectedRowId = AdapterView.INVALID_ROW_ID;

	private TwoWayItemClickListener onItemClickListener;
	private TwoWayItemLongClickListener onItemLongClickListener;
	private TwoWayItemSelectionListener onItemSelectedListener;
	private View emptyView;
	/** Lays the children out once the data has settled. */
	final AdapterLayoutRunnable layoutRunnable = new AdapterLayoutRunnable(this);
	AdapterContextMenuInfo contextMenuInfo;

	public TwoWayAdapterView(Context context) {
		super(context);
	}

	public TwoWayAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TwoWayAdapterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public abstract T getAdapter();

	public abstract void setAdapter(T adapter);

	/** Makes the item at position the first one shown. */
	public abstract void setSelection(int position);

	/** Builds the children for the current data and position. */
	abstract void layoutChildren();

	public void setOnItemClickListener(TwoWayItemClickListener listener) {
		onItemClickListener = listener;
	}

	public final TwoWayItemClickListener getOnItemClickListener() {
		return onItemClickListener;
	}

	public void setOnItemLongClickListener(TwoWayItemLongClickListener listener) {
		if (!isLongClickable()) {
			setLongClickable(true);
		}
		onItemLongClickListener = listener;
	}

	public final TwoWayItemLongClickListener getOnItemLongClickListener() {
		return onItemLongClickListener;
	}

	public void setOnItemSelectedListener(TwoWayItemSelectionListener listener) {
		onItemSelectedListener = listener;
	}

	/** Calls the item click listener, if any; true when there was one. */
	public boolean performItemClick(View view, int position, long id) {
		if (onItemClickListener != null) {
			playSoundEffect(SoundEffectConstants.CLICK);
			onItemClickListener.onItemClick(this, view, position, id);
			return true;
		}
		return false;
	}

	/**
	 * Calls the item long-click listener; without one (or when it declines) opens the context menu
	 * for the item. True when the long click was handled.
	 */
	boolean performItemLongClick(View view, int position, long id) {
		boolean handled = false;
		if (onItemLongClickListener != null) {
			handled = onItemLongClickListener.onItemLongClick(this, view, position, id);
		}
		if (!handled) {
			contextMenuInfo = new AdapterContextMenuInfo(view, position, id);
			handled = super.showContextMenuForChild(this);
		}
		return handled;
	}

	@Override
	protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
		return contextMenuInfo;
	}

	public int getCount() {
		return itemCount;
	}

	public int getFirstVisiblePosition() {
		return firstPosition;
	}

	public int getLastVisiblePosition() {
		return firstPosition + getChildCount() - 1;
	}

	/** Adapter position of a child (or a view inside one), or INVALID_POSITION. */
	public int getPositionForView(View view) {
		View listItem = view;
		while (listItem != null && listItem.getParent() != this) {
			if (!(listItem.getParent() instanceof View)) {
				return AdapterView.INVALID_POSITION;
			}
			listItem = (View) listItem.getParent();
		}
		if (listItem != null) {
			for (int i = 0; i < getChildCount(); i++) {
				if (getChildAt(i) == listItem) {
					return firstPosition + i;
				}
			}
		}
		return AdapterView.INVALID_POSITION;
	}

	public long getItemIdAtPosition(int position) {
		T adapter = getAdapter();
		return adapter == null || position < 0 || position >= adapter.getCount() ? AdapterView.INVALID_ROW_ID : adapter.getItemId(position);
	}

	public void setEmptyView(View emptyView) {
		this.emptyView = emptyView;
		updateEmptyState();
	}

	public View getEmptyView() {
		return emptyView;
	}

	/** Shows the empty view (and hides this one) while the adapter has no items. */
	void updateEmptyState() {
		if (emptyView == null) {
			return;
		}
		T adapter = getAdapter();
		boolean empty = adapter == null || adapter.isEmpty();
		emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
		setVisibility(empty ? View.GONE : View.VISIBLE);
	}

	/** Reports a selection that differs from the last one reported. */
	void checkSelectionChanged() {
		if (selectedPosition == oldSelectedPosition && selectedRowId == oldSelectedRowId) {
			return;
		}
		oldSelectedPosition = selectedPosition;
		oldSelectedRowId = selectedRowId;
		if (onItemSelectedListener == null) {
			return;
		}
		if (selectedPosition >= 0 && selectedPosition - firstPosition < getChildCount()) {
			View view = getChildAt(selectedPosition - firstPosition);
			onItemSelectedListener.onItemSelected(this, view, selectedPosition, selectedRowId);
		} else {
			onItemSelectedListener.onNothingSelected(this);
		}
	}

	/** Drops the pressed and selected look of every child and reports the lost selection. */
	void clearSelectionState() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.setPressed(false);
			child.setSelected(false);
		}
		checkSelectionChanged();
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		return new SavedState(super.onSaveInstanceState(), firstPosition);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}
		SavedState saved = (SavedState) state;
		super.onRestoreInstanceState(saved.getSuperState());
		if (saved.position >= 0) {
			setSelection(saved.position);
		}
	}

	/** Saved first shown position. */
	static class SavedState extends View.BaseSavedState {
		final int position;

		SavedState(Parcelable superState, int position) {
			super(superState);
			this.position = position;
		}

		SavedState(Parcel in) {
			super(in);
			position = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(position);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}
}
