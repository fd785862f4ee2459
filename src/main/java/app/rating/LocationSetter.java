/*
 * Casts each value passed to a into a Location and stores it in RatingApplication.lastLocation.
 */
package app.rating;

import android.location.Location;

import f.a.d.b_2;

public final class LocationSetter implements b_2 {
    public static final LocationSetter instance = new LocationSetter();

    private LocationSetter() {
    }

    @Override
    public final void a(Object location) {
        RatingApplication.lastLocation = (Location) location;
    }
}
