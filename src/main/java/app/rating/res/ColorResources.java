/*
 * Collects the theme attribute ids of the level's colours from R.attr under stable names.
 */
package app.rating.res;

import net.peltetix.level.pro.R;

/**
 * Resource ids of the colour attributes, which the theme sets.
 */
public final class ColorResources {
    /**
     * Each value is an attribute id, not a colour; the colour comes from resolving it against the
     * current theme.
     */
    public static final int background = R.attr.background;
    public static final int level_border = R.attr.level_border;
    public static final int level_border_reflect = R.attr.level_border_reflect;
    public static final int level_liquid = R.attr.level_liquid;
    public static final int level_liquid_reflect = R.attr.level_liquid_reflect;
    public static final int bubble_border = R.attr.bubble_border;
    public static final int bubble_reflect = R.attr.bubble_reflect;
    public static final int marker_stroke = R.attr.marker_stroke;
}
