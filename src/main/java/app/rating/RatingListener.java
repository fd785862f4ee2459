/*
 * Subclass of p whose callbacks each call configurator.getClass(), so every callback throws
 * NullPointerException when the listener was built with a null configurator. a(String) returns
 * null, and a(Integer) adds the rating to its Bundle only when the rating is non-null.
 */
package app.rating;

import android.os.Bundle;

import com.google.gson.JsonObject;

import e.a.b.p;

public class RatingListener extends p {
    public final RatingApplication.DialogConfigurator configurator;

    @Override
    public void a() {
        configurator.getClass();
    }

    @Override
    public void b() {
        configurator.getClass();
    }

    @Override
    public JsonObject a(final String str) {
        configurator.getClass();
        return null;
    }

    @Override
    public void a(final Integer rating) {
        final Bundle props = new Bundle();
        props.putString("where", "rate_dialog");
        props.putString("what", "accepted");
        if (rating != null) {
            props.putInt("rating", rating);
        }
        configurator.getClass();
    }

    public RatingListener(RatingApplication.DialogConfigurator configurator) {
        this.configurator = configurator;
    }
}
