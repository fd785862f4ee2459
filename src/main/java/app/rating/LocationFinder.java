/*
 * Requests location updates through a location client and publishes results on
 * RatingApplication.locationSubject. It publishes pendingLocation while a request is in flight,
 * the newest fix from each callback, or unknownLocation when no fix is available. requestLocation
 * first calls settings.a. If that throws the caught exception, the status code decides between a
 * one-time resolution prompt, a retry when the GPS provider is enabled, or giving up.
 */
package app.rating;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;

import d.b.a.a.c.j.g_2;
import d.b.a.a.f.b_2;
import d.b.a.a.h.k;

import java.util.concurrent.atomic.AtomicBoolean;

public class LocationFinder {
    public final b_2 locationCallback = new b_2() {
        @Override
        public void a(final LocationResult result) {
            // Uses the last element of result.b; an empty list publishes unknownLocation.
            final Location location = result.b.size() == 0
                ? null
                : result.b.get(result.b.size() - 1);
            RatingApplication.locationSubject.a(location == null ? RatingApplication.unknownLocation : location);
        }
    };

    public d.b.a.a.f.a client;

    public LocationFinder(final Activity activity) {
        if (client == null) {
            client = d.b.a.a.f.c_2.a(activity);
        }
    }

    public void requestLocation(
        final LocationRequest request,
        final AtomicBoolean fixes,
        final Activity activity,
        final k settings
    ) {
        try {
            settings.a(d.b.a.a.c.j.b_2.class);
            RatingApplication.locationSubject.a(RatingApplication.pendingLocation);
            client.a(request, locationCallback, Looper.myLooper());
        } catch (d.b.a.a.c.j.b_2 ex) {
            final int statusCode = ex.b.c;

            // The fixes flag is cleared before launching, so a later failure with code 6 skips the
            // prompt and goes to the GPS fallback; the result comes back to the activity with
            // request code 2.
            if (statusCode == 6 && fixes.get()) {
                // Lets the user resolve the failed check, only once
                try {
                    fixes.set(false);
                    final Status status = ((g_2) ex).b;
                    if (status.e != null) {
                        activity.startIntentSenderForResult(status.e.getIntentSender(), 2, null, 0, 0, 0);
                    }
                    // Returns without publishing once the prompt branch runs; a
                    // SendIntentException instead falls through to the fallback below.
                    return;
                } catch (final IntentSender.SendIntentException ignored) {
                }
            } else if (statusCode != 6 && statusCode != 8502) {
                // Codes other than 6 and 8502 end the call without publishing anything.
                return;
            }

            final LocationManager location = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            Location userLocation = RatingApplication.unknownLocation;
            if (location != null && location.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                try {
                    client.a(request, locationCallback, Looper.myLooper());
                    // pendingLocation is published only if the retry did not throw; otherwise
                    // unknownLocation is published.
                    userLocation = RatingApplication.pendingLocation;
                } catch (Exception ignored) {
                }
            }
            RatingApplication.locationSubject.a(userLocation);
        }
    }
}
