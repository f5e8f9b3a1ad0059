/*
 * Callback taking an adapter position and an integer result action.
 */
package com.ixtania.vme.gui;

public interface ItemActionListener {
	public void onItemAction(int adapterPosition, int resultAction);
}
