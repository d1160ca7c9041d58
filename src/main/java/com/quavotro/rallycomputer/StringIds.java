/*
 * Holds int constants, one per named string entry, so code can refer to a string by field name
 * instead of a literal number. The fields are in alphabetical order by name, but their values are
 * not. The order of the fields therefore says nothing about the values. Each value is a distinct
 * number.
 */
package com.quavotro.rallycomputer;

public final class StringIds {
    /**
     * In the abs__ group the values do not follow the listed order, e.g. clear is 0x7f0a000a while
     * query is 0x7f0a0009.
     */
    public static final int abs__action_bar_home_description=0x7f0a0000;
    public static final int abs__action_bar_up_description=0x7f0a0001;
    public static final int abs__action_menu_overflow_description=0x7f0a0002;
    public static final int abs__action_mode_done=0x7f0a0003;
    public static final int abs__activity_chooser_view_see_all=0x7f0a0004;
    public static final int abs__activitychooserview_choose_application=0x7f0a0005;
    public static final int abs__searchview_description_clear=0x7f0a000a;
    public static final int abs__searchview_description_query=0x7f0a0009;
    public static final int abs__searchview_description_search=0x7f0a0008;
    public static final int abs__searchview_description_submit=0x7f0a000b;
    public static final int abs__searchview_description_voice=0x7f0a000c;
    public static final int abs__shareactionprovider_share_with=0x7f0a0006;
    public static final int abs__shareactionprovider_share_with_application=0x7f0a0007;
    /**
     * The remaining names are unprefixed, and their values are likewise not in listed order.
     */
    public static final int all_route=0x7f0a0012;
    public static final int app_name=0x7f0a000d;
    public static final int loading_info=0x7f0a0011;
    public static final int loading_title=0x7f0a000f;
    public static final int loading_title1=0x7f0a0010;
    public static final int menu_options=0x7f0a000e;
    public static final int meters=0x7f0a0014;
    public static final int waypoint=0x7f0a0013;
}
