/*
 * Holds two drawable identifiers for the shadow images above and below.
 */
package com.sothree.slidinguppanel.a;

public final class b_2 {
    public static final int above_shadow                                    = 0x7f020000;
    public static final int below_shadow                                    = 0x7f02001c;
}
