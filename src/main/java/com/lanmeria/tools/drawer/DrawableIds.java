/*
 * Holds fixed int identifiers for the drawer's drawables: backgrounds, a shadow, a divider,
 * selectors, menu images and the launcher icon. The fields are compile-time constants copied into
 * their readers, so changing a value means recompiling those readers.
 */
package com.lanmeria.tools.drawer;

public final class DrawableIds {
    public static final int drawer_background                               = 0x7f0200cb;
    public static final int drawer_exit_background                          = 0x7f0200cd;
    public static final int drawer_logo_background                          = 0x7f0200cf;
    public static final int drawer_right_shadow                             = 0x7f0200d2;
    public static final int drawer_tab_divider                              = 0x7f0200d3;
    /**
     * The three selector entries and textcolor_selector are grouped by name only; their values are
     * spread far apart and do not run in sequence.
     */
    public static final int header_listitem_selector                        = 0x7f0200e0;
    public static final int ic_launcher                                     = 0x7f020142;
    public static final int listitem_selector_child                         = 0x7f0201f8;
    public static final int main_menu                                       = 0x7f020207;
    public static final int menu                                            = 0x7f020209;
    public static final int new_03                                          = 0x7f02020d;
    public static final int sub_menu                                        = 0x7f020247;
    public static final int tab_list_item_selector                          = 0x7f02024e;
    public static final int textcolor_selector                              = 0x7f020257;
}
