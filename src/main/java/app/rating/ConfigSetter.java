/*
 * Casts each value passed to a into RatingConfig and stores it in RatingApplication.ratingConfig.
 */
package app.rating;

import f.a.d.b_2;

public final class ConfigSetter implements b_2 {
    public static final ConfigSetter instance = new ConfigSetter();

    private ConfigSetter() {
    }

    @Override
    public final void a(Object config) {
        RatingApplication.ratingConfig = (RatingApplication.RatingConfig) config;
    }
}
