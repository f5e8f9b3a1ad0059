/*
 * Holds fixed int identifiers for the drawer's layout files. TabListAdapter inflates tab_list_item
 * from here for each list row.
 */
package com.lanmeria.tools.drawer;

public final class LayoutIds {
    public static final int expandable_list_group_item                      = 0x7f030032;
    public static final int expandable_list_header_item                     = 0x7f030033;
    public static final int expandable_list_view                            = 0x7f030034;
    public static final int list_view_with_tabs                             = 0x7f03003b;
    public static final int menu_item_row                                   = 0x7f030040;
    public static final int simple_item_row                                 = 0x7f030078;
    public static final int simple_list_item                                = 0x7f030079;
    public static final int simple_list_view                                = 0x7f03007a;
    public static final int slideout                                        = 0x7f03007c;
    /**
     * TabListAdapter.getView inflates this layout and then looks up five views in it by ViewIds,
     * so those views must exist in it.
     */
    public static final int tab_list_item                                   = 0x7f030083;
}
