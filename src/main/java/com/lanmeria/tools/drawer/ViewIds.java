/*
 * Holds fixed int identifiers for views inside the drawer layouts. TabListAdapter uses five of
 * them (tv_option_title, iv_icon_left, iv_icon_right, cb_icon_right, iv_option_title_new) to find
 * and fill the views of each inflated row. The fields are compile-time constants copied into their
 * readers, so changing one means recompiling the classes that read it.
 */
package com.lanmeria.tools.drawer;

public final class ViewIds {
    /**
     * cb_icon_right is shown instead of iv_icon_right when an item's type is 11. Otherwise it is
     * hidden.
     */
    public static final int cb_icon_right                                   = 0x7f0c0187;
    public static final int expandable_list_view                            = 0x7f0c0188;
    public static final int iv_divider                                     = 0x7f0c01b3;
    public static final int iv_icon                                         = 0x7f0c01b1;
    public static final int iv_icon_left                                    = 0x7f0c0183;
    public static final int iv_icon_right                                   = 0x7f0c0186;
    public static final int iv_option_title_new                             = 0x7f0c0185;
    public static final int iv_separator                                    = 0x7f0c033b;
    public static final int iv_tab_divider                                  = 0x7f0c01b4;
    public static final int list_view                                       = 0x7f0c0329;
    public static final int parent_layout                                   = 0x7f0c01af;
    public static final int slidedout_cover                                 = 0x7f0c033d;
    public static final int slideout_layout                                 = 0x7f0c033a;
    public static final int slideout_placeholder                            = 0x7f0c033c;
    public static final int tab_layout                                      = 0x7f0c01b2;
    public static final int title_layout                                    = 0x7f0c01b0;
    public static final int tv_name                                         = 0x7f0c01e6;
    public static final int tv_option_title                                 = 0x7f0c0184;
    public static final int tv_title                                        = 0x7f0c0084;
    public static final int tv_version                                      = 0x7f0c01b5;
}
