/*
 * Turns an angle in degrees into display text.
 */
package net.peltetix.level.angle;

import java.util.Locale;

/**
 * How the level shows an angle.
 */
public enum AngleMode {
    ANGLE;

    /**
     * The angle as degrees with one decimal, for example "12.5°".
     */
    public String format(float angle) {
        // Locale.US keeps a dot as the decimal separator; 12.46f gives "12.5°".
        return String.format(Locale.US, "%.1f°", angle);
    }
}
