/*
 * Holds fixed int identifiers for the drawer's dimension values, such as icon margins, font sizes,
 * row heights and title paddings. The fields are static final compile-time constants, so Java
 * copies their values into any class that reads them, and changing a number here means recompiling
 * those classes as well. No two fields share a value. Together the values fill every number from
 * 0x7f09001a to 0x7f090033 with no gaps.
 */
package com.lanmeria.tools.drawer;

public final class DimenIds {
    /**
     * The values do not follow the order of the names (for example, 0x20, 0x21, 0x27, 0x22), so a
     * new entry cannot simply take the number after the field above it.
     */
    public static final int bottom_icon_left_margin                         = 0x7f090020;
    public static final int bottom_icon_top_margin                          = 0x7f090021;
    public static final int bottom_text_font_size                           = 0x7f090027;
    public static final int bottom_text_left_margin                         = 0x7f090022;
    public static final int divider_height                                  = 0x7f09001a;
    public static final int expanded_height                                 = 0x7f090033;
    public static final int header_font_size                                = 0x7f09002d;
    public static final int header_height                                   = 0x7f09002a;
    public static final int list_item_text_font_size                        = 0x7f090028;
    public static final int normal_height                                   = 0x7f090032;
    public static final int tab_header_height                               = 0x7f090031;
    public static final int tab_list_item_font_size                         = 0x7f09002c;
    public static final int tab_list_item_height                            = 0x7f090023;
    public static final int tab_list_item_left_margin                       = 0x7f09001f;
    public static final int tab_list_item_padding_right                     = 0x7f090024;
    public static final int tab_title_bottom_padding                        = 0x7f09002f;
    public static final int tab_title_image_padding                         = 0x7f090030;
    public static final int tab_title_text_font_size                        = 0x7f090029;
    public static final int tab_title_top_padding                           = 0x7f09002e;
    public static final int title_font_size                                 = 0x7f090025;
    public static final int top_icon_bottom_margin                          = 0x7f09001c;
    public static final int top_icon_left_margin                            = 0x7f09001d;
    public static final int top_icon_margin                                 = 0x7f09002b;
    public static final int top_icon_right_margin                           = 0x7f09001e;
    public static final int top_icon_top_margin                             = 0x7f09001b;
    public static final int version_font_size                               = 0x7f090026;
}
