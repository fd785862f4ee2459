/*
 * Integer resource ids. settings is assigned in the static initialiser, so unlike the others it is
 * not a compile-time constant and is read when used.
 */
package app.rating.res;

public final class MiscResources {
    public static final int settings;
    public static final int standalone_badge = 2131951617;
    public static final int standalone_badge_gravity_bottom_end = 2131951618;
    public static final int standalone_badge_gravity_bottom_start = 2131951619;
    public static final int standalone_badge_gravity_top_start = 2131951620;
    public static final int standalone_badge_offset = 2131951621;

    static {
        settings = 2131951616;
    }
}
