/*
 * Copies each dimension id from R.dimen into a constant of the same name, so code such as
 * LevelDrawable passes these to getDimensionPixelSize without importing R.
 */
package app.rating.res;

import net.peltetix.level.pro.R;

/**
 * Resource ids of the dimension resources.
 */
public final class DimenResources {
    public static final int padding = R.dimen.padding;
    public static final int level1d_border_width = R.dimen.level1d_border_width;
    public static final int level2d_border_width = R.dimen.level2d_border_width;
    public static final int marker_spacing = R.dimen.marker_spacing;
    public static final int marker_thickness = R.dimen.marker_thickness;
    public static final int bubble_padding = R.dimen.bubble_padding;
    public static final int angle_thickness = R.dimen.angle_thickness;
}
