package app.rating.res;

/**
 * Resource ids of the boolean resources.
 */

public final class BoolResources {
    /**
     * Whether the app shows a rate dialog.
     */
    public static final int has_rate_dialog;
    /**
     * Whether the rate dialog has a star rating.
     */
    public static final int has_star_rating;
    /**
     * Whether the Material text should be all uppercase
     */
    public static final int mtrl_btn_textappearance_all_caps = 2131034118;

    /**
     * Ids run consecutively from 2131034112. has_rate_dialog and has_star_rating take 2131034116
     * and 2131034117.
     */
    public static final int abc_action_bar_embed_tabs = 2131034112;
    public static final int abc_allow_stacked_button_bar = 2131034113;
    public static final int abc_config_actionMenuItemAllCaps = 2131034114;
    public static final int config_materialPreferenceIconSpaceReserved = 2131034115;

    static {
        // These ids must match the packaged resource table, or the lookup reads a different
        // boolean.
        has_rate_dialog = 2131034116;
        has_star_rating = 2131034117;
    }
}
