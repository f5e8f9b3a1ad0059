package com.lanmeria.tools.drawer;

/**
 * MenuFragment implements this to reorder and save the first tab's categories.
 */
public interface DropListener {
	/**
	 * Called when a dragged item is dropped.
	 *
	 * @param from The list position of the item being dragged
	 * @param to The list position the item is dropped on
	 */
	void onDrop(int from, int to);
}
