/*
 * Holds named int constants, each a fixed identifier, for other code to pass wherever such an
 * identifier is expected. Most are compile-time constants that the Java compiler copies into each
 * class reading them. The three fastscroll fields get their values when this class is initialized,
 * so reading them loads this class at runtime.
 */
package app.dimens;

/**
 * Declared final so it cannot be subclassed; it only groups static fields.
 */
final public class DimenResources {

    /**
     * As constant variables these are inlined by javac, so a changed value reaches another class
     * only once that class is recompiled too.
     */
    public final static int item_touch_helper_max_drag_scroll_per_frame                   = 2131165395;
    public final static int item_touch_helper_swipe_escape_max_velocity                   = 2131165396;
    public final static int item_touch_helper_swipe_escape_velocity                       = 2131165397;
    public final static int compat_control_corner_material                                = 2131165336;

    /**
     * Values here run consecutively, one per name, and none repeats a value used elsewhere in the
     * class.
     */
    public final static int notification_action_icon_size                                 = 2131165524;
    public final static int notification_action_text_size                                 = 2131165525;
    public final static int notification_big_circle_margin                                = 2131165526;
    public final static int notification_content_margin_start                             = 2131165527;
    public final static int notification_large_icon_height                                = 2131165528;
    public final static int notification_large_icon_width                                 = 2131165529;
    public final static int notification_main_column_padding_top                          = 2131165530;
    public final static int notification_media_narrow_margin                              = 2131165531;
    public final static int notification_right_icon_size                                  = 2131165532;
    public final static int notification_right_side_padding_top                           = 2131165533;
    public final static int notification_small_icon_background_padding                    = 2131165534;
    public final static int notification_small_icon_size_as_large                         = 2131165535;
    public final static int notification_subtext_size                                     = 2131165536;
    public final static int notification_top_pad                                          = 2131165537;
    public final static int notification_top_pad_large_text                               = 2131165538;

    /**
     * This run skips one value, the one held by compat_control_corner_material above.
     */
    public final static int compat_button_inset_horizontal_material                       = 2131165332;
    public final static int compat_button_inset_vertical_material                         = 2131165333;
    public final static int compat_button_padding_horizontal_material                     = 2131165334;
    public final static int compat_button_padding_vertical_material                       = 2131165335;
    public final static int compat_notification_large_icon_max_height                     = 2131165337;
    public final static int compat_notification_large_icon_max_width                      = 2131165338;

    // Assigned in the static initializer, so these are not compile-time constants.
    public static final int fastscroll_default_thickness;
    /**
     * Blank finals must be assigned exactly once, in the static block below, or the class fails to
     * compile.
     */
    public static final int fastscroll_margin;
    public static final int fastscroll_minimum_range;

    static {
        // Readers fetch these at runtime rather than an inlined copy, so changing them needs no
        // recompile of readers.
        fastscroll_default_thickness = 2131165385;
        fastscroll_margin            = 2131165386;
        fastscroll_minimum_range     = 2131165387;
    }

}
