/*
 * Callback for an action on a list item, given the item's id, an action code and its position.
 */
package com.ixtania.vme.gui.controller;

public interface ItemActionListener {
	void onItemAction(String itemId, int actionId, int itemIndex);
}
