/*
 * Callback taking an item's from and to positions after a move.
 */
package com.lanmeria.tools.drawer;

public interface ItemMoveListener {
	void onItemMoved(int from, int to);
}
