/*
 * Holds the SlidingUpPanelLayout attribute id array and one index into it for each attribute. The
 * indices cover 0 through 8, one per array slot, with no repeats. They are declared by name rather
 * than in index order.
 */
package com.sothree.slidinguppanel.a;

public final class c {
    public static final int[] SlidingUpPanelLayout                      = {
        0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
        0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008
    };
    /**
     * Index 7 selects 0x7f010007. Each index must stay in step with its slot in the array above.
     */
    public static final int SlidingUpPanelLayout_anchorPoint            = 7;
    public static final int SlidingUpPanelLayout_dragView               = 5;
    public static final int SlidingUpPanelLayout_fadeColor              = 3;
    public static final int SlidingUpPanelLayout_flingVelocity          = 4;
    public static final int SlidingUpPanelLayout_initialState           = 8;
    public static final int SlidingUpPanelLayout_overlay                = 6;
    public static final int SlidingUpPanelLayout_panelHeight            = 0;
    public static final int SlidingUpPanelLayout_paralaxOffset          = 2;
    public static final int SlidingUpPanelLayout_shadowHeight           = 1;
}
