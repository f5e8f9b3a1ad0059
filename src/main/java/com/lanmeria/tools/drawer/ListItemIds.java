/*
 * Holds the single identifier constant for a list item's left margin.
 */
package com.lanmeria.tools.drawer;

public final class ListItemIds {
    public static final int list_item_left_margin                           = 0x7f080006;
}
