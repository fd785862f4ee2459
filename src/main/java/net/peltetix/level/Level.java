/*
 * Sets up app-wide state when the application process starts: the configuration, the promo
 * reference, the rate helper and a promo entry. Config and promo reference are held in static
 * fields that the two public subjects overwrite once onCreate has subscribed to them, so other
 * code reads the latest pushed value through the getters. Two nested classes build on this state:
 * RateHelper, which shows a configured rate dialog only when a resource flag allows it, and
 * OrientationActivity, which ties a level sensor to an activity's lifecycle.
 */
package net.peltetix.level;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;

import androidx.multidex.MultiDexApplication;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.concurrent.atomic.AtomicReference;

import level.sensor.LevelListener;

import net.peltetix.level.config.Config;
import net.peltetix.level.orientation.OrientationSensor;
import net.peltetix.level.pro.R;

import rate.dialog.core.RateDialog;
import rate.dialog.core.RateDialogListener;
import rate.dialog.core.RateDialogOptions;

public class Level extends MultiDexApplication {

    /**
     * The two literals differ, so isPro is false and isFree is true.
     */
    public static final boolean isPro = "free".equals("pro");
    public static final boolean isFree = !isPro;

    public static RateHelper rateHelper;
    static boolean hasRateDialog;
    static boolean rateDialogShown;
    /**
     * This instance is separate from promoRef below; onCreate fills its fields, and nothing in
     * this class puts it into promoRef.
     */
    static final Promo promo = new Promo();


    private static Config config = Config.create();

    public static AtomicReference<Promo> getPromoRef() {
        return promoRef;
    }
    /**
     * Starts as an empty reference and is swapped whole on each promoRefStream push, so a caller
     * that keeps an earlier result of getPromoRef does not see later pushes.
     */
    private static AtomicReference<Promo> promoRef = new AtomicReference<>();

    /**
     * These are PublishSubjects, so a value pushed before onCreate subscribes is dropped and the
     * old field value stays.
     */
    public final static Subject<AtomicReference<Promo>> promoRefStream = PublishSubject.create();
    public final static Subject<Config> configStream = PublishSubject.create();

    private static void setPromoRef(final AtomicReference promoRef) throws Exception {
        Level.promoRef = promoRef;
    }

    private static void setConfig(final Config config) throws Exception {
        Level.config = config;
    }
    public static Config getConfig() {
         return config;
    }

    /**
     * Reports true only once the current config's value field is non-null.
     */
    public static boolean isConfigured() {return  config.value != null;}

    @SuppressLint("CheckResult")
    @Override
    public void onCreate() {
        super.onCreate();
        // Each config pushed after this line replaces the static config that getConfig returns.
        configStream.subscribe((Config config) -> setConfig(config));
        promoRefStream.subscribe((AtomicReference<Promo> promoRef) -> setPromoRef(promoRef));

        // Lazily create the shared rate helper
        if (Settings.instance == null) {
            Settings.instance = new Settings();
        }
        // Assigning Settings here means Settings is a RateHelper subclass; the one shared instance
        // is reused if it already exists.
        rateHelper = Settings.instance;
        // Until this runs the flag is false, so showRateDialog does nothing before the application
        // is created.
        hasRateDialog = getResources().getBoolean(R.bool.has_rate_dialog);

        promo.link = null;
        promo.iconRes = R.drawable.globe;
        promo.message = getString(R.string.promo_geo);

    }

    public abstract static class RateHelper {

        RateHelper() {}

        private static void configureRateDialog(Activity activity, RateDialogOptions options) {
            options.feedbackUrl = "https://api.example/feedback";
            options.daysUntilPrompt = 7;
            options.launchesUntilPrompt = 5;
            options.trackLaunches = true;
            options.debug = false;
            options.showTitle = true;
            options.cancelable = false;
            options.showNoButton = true;
            options.showCancelButton = true;
            options.cancelTextRes = R.string.rate_dialog_cancel;
            options.noTextRes = R.string.rate_dialog_no;
            options.okTextRes = R.string.rate_dialog_ok;
            options.titleRes = R.string.rate_dialog_title;
            options.messageRes = R.string.rate_dialog_message;
            // The star-rating and feedback fields are set only when this resource flag is true;
            // otherwise those options keep the values they already hold.
            if (activity.getResources().getBoolean(R.bool.has_star_rating)) {
                options.feedbackMessageRes = R.string.rate_dialog_feedback_message;
                options.feedbackSendRes = R.string.rate_dialog_feedback_send;
                options.feedbackTitleRes = R.string.rate_dialog_feedback_title;
                options.starRatingEnabled = true;
                // With five stars, a rating of 4 or 5 meets this threshold.
                options.positiveRatingThreshold = 4;
                options.starCount = 5;
            }
        }

        final void showRateDialog(final Activity activity) {
            // The dialog is shown only when the has_rate_dialog resource enabled it in onCreate.
            if (Level.hasRateDialog) {
                RateDialog.show(options -> configureRateDialog(activity, options), new RateDialogListener() {
                    @Override
                    public final void onRatingAccepted(Integer rating) {
                        final Bundle eventBundle = new Bundle();
                        eventBundle.putString("where", "rate_dialog");
                        eventBundle.putString("what", "accepted");
                        // The rating is boxed and may be null, so it is added only when present;
                        // this keeps the unboxing from throwing.
                        if (rating != null) eventBundle.putInt("rating", rating);
                    }
                });

            }
        }
    }

    /**
     * An activity that is the level sensor's listener. Its sensor is made for the activity's
     * display rotation; it listens while the activity is resumed and stops when it pauses.
     */
    public abstract static class OrientationActivity extends Activity implements LevelListener {

        protected OrientationSensor orientationSensor;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The rotation is read once here, so the sensor keeps that rotation until the activity
            // is created again.
            orientationSensor = new OrientationSensor(this, getWindowManager().getDefaultDisplay().getRotation());
        }

        @Override
        protected void onResume() {
            super.onResume();
            orientationSensor.addListener(this);
        }

        @Override
        protected void onPause() {
            // Stopping before super.onPause ends sensor updates while the activity is still fully
            // usable.
            orientationSensor.stop();
            super.onPause();
        }
    }

    final static class Promo {

        /**
         * Left null by onCreate; only iconRes and message get values there.
         */
        String link;
        String message;
        int iconRes;

    }

}
