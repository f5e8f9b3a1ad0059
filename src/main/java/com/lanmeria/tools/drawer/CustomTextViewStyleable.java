/*
 * Holds a two-entry attribute id array and the index of its custom font entry.
 */
package com.lanmeria.tools.drawer;

public final class CustomTextViewStyleable {
    public static final int[] CustomTextView                            = {
        0x7f01005d, 0x7f01005e
    };
    public static final int CustomTextView_customFontDrawer             = 0;
}
