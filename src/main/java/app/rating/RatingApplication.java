/*
 * Application base class that holds the rating and location state as statics shared across the
 * app. The static block creates the two sentinel locations and the two subjects. onCreate passes
 * LocationSetter.instance and ConfigSetter.instance to the subjects' a methods, then asks the
 * subclass for its DialogConfigurator and reads has_rate_dialog.
 */
package app.rating;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.location.Location;

import app.rating.res.BoolResources;
import app.rating.res.StringResources;

import e.a.b.q;

public abstract class RatingApplication extends c.o.b_2 {
    public static RatingConfig ratingConfig;
    public static boolean hasRateDialog;
    public static DialogConfigurator dialogConfigurator;

    public static final Location unknownLocation;
    public static final Location pendingLocation;
    public static Location lastLocation;
    public static final f.a.f.b_2<Location> locationSubject;
    public static final f.a.f.b_2<RatingConfig> configSubject;

    static {
        // The sentinels are told apart by their provider names; lastLocation starts as
        // unknownLocation so it is not null before a value is set.
        unknownLocation = new Location("unknown");
        pendingLocation = new Location("pending");
        lastLocation = unknownLocation;
        locationSubject = new f.a.f.a<>();
        configSubject = new f.a.f.a<>();
    }

    @Override
    @SuppressLint("CheckResult")
    public void onCreate() {
        super.onCreate();
        locationSubject.a(LocationSetter.instance);
        configSubject.a(ConfigSetter.instance);
        dialogConfigurator = createConfigurator();
        // getClass() throws NullPointerException if createConfigurator returned null, so onCreate
        // stops before has_rate_dialog is read.
        dialogConfigurator.getClass();
        hasRateDialog = getResources().getBoolean(BoolResources.has_rate_dialog);
    }

    /**
     * Creates the {@link DialogConfigurator} for this application.
     */
    public abstract DialogConfigurator createConfigurator();

    /**
     * Configures the rate dialog.
     */
    public abstract static class DialogConfigurator {

        /**
         * Writes a fixed set of values into prompter. Only the has_star_rating resource decides
         * whether the feedback strings and the last group of fields are set as well; when it is
         * false, those keep their earlier values.
         */
        public static void configure(final Activity activity, final q prompter) {
            prompter.a = "https://appmaker.example/feedback";
            prompter.b = 7;
            prompter.c = 5;
            prompter.t = true;
            prompter.n = false;
            prompter.r = true;
            prompter.p = false;
            prompter.q = true;
            prompter.o = true;

            prompter.h = StringResources.rate_dialog_cancel;
            prompter.g = StringResources.rate_dialog_no;
            prompter.f = StringResources.rate_dialog_ok;
            prompter.d = StringResources.rate_dialog_title;
            prompter.e = StringResources.rate_dialog_message;

            if (activity.getResources().getBoolean(BoolResources.has_star_rating)) {
                prompter.j = StringResources.rate_dialog_feedback_message;
                prompter.k = StringResources.rate_dialog_feedback_send;
                prompter.i = StringResources.rate_dialog_feedback_title;
                prompter.s = true;
                prompter.l = 4;
                prompter.m = 5;
            }
        }

    }

    /**
     * Immutable triple of label, tag and limit, stored in ratingConfig through ConfigSetter.
     */
    public static class RatingConfig {
        public final String label;
        public final String tag;
        public final int limit;

        public RatingConfig(final String label, final String tag, final int limit) {
            this.label = label;
            this.tag = tag;
            this.limit = limit;
        }
    }
}
