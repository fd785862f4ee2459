package rate.dialog.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the rate-dialog library (no registry serves it). It keeps the options and the
 * listener, counts launches in SharedPreferences when trackLaunches is set, and shows the prompt
 * as an AlertDialog once it is due: always when debug is set, else once the launches and the days
 * since the first launch have reached launchesUntilPrompt and daysUntilPrompt and the user has not
 * answered OK or No yet.
 */
public final class RateDialog {

    /**
     * Sets the options that RateDialog.show passes in.
     */
    public interface Configurer {
        void configure(RateDialogOptions options);
    }

    private static final String PREFERENCES = "rate_dialog";

    private static RateDialogOptions options = new RateDialogOptions();
    private static RateDialogListener listener;
    private static boolean launchCounted;

    private RateDialog() {
    }

    public static void show(Configurer configurer, RateDialogListener newListener) {
        RateDialogOptions newOptions = new RateDialogOptions();
        configurer.configure(newOptions);
        setOptions(newOptions);
        setListener(newListener);
    }

    public static void setOptions(RateDialogOptions newOptions) {
        options = newOptions;
    }

    /**
     * Sets the listener; null drops it.
     */
    public static void setListener(RateDialogListener newListener) {
        listener = newListener;
    }

    /**
     * Shows the prompt if it is due, and says whether it did.
     */
    public static boolean showIfDue(final Activity activity) {
        final SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        if (options.trackLaunches && !launchCounted) {
            // This process's launch is counted once.
            launchCounted = true;
            preferences.edit()
                    .putInt("launches", preferences.getInt("launches", 0) + 1)
                    .putLong("first_launch", preferences.getLong("first_launch", now))
                    .apply();
        }
        long days = TimeUnit.MILLISECONDS.toDays(now - preferences.getLong("first_launch", now));
        boolean due = options.debug
                || (preferences.getInt("launches", 0) >= options.launchesUntilPrompt
                && days >= options.daysUntilPrompt
                && !preferences.getBoolean("answered", false));
        if (!due) {
            return false;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(options.messageRes)
                .setCancelable(options.cancelable)
                .setPositiveButton(options.okTextRes, (dialog, which) -> {
                    preferences.edit().putBoolean("answered", true).apply();
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + activity.getPackageName())));
                    if (listener != null) listener.onRatingAccepted(null);
                });
        if (options.showTitle) {
            builder.setTitle(options.titleRes);
        }
        if (options.showNoButton) {
            builder.setNegativeButton(options.noTextRes, (dialog, which) -> {
                preferences.edit().putBoolean("answered", true).apply();
                if (listener != null) listener.onRatingDeclined();
            });
        }
        if (options.showCancelButton) {
            builder.setNeutralButton(options.cancelTextRes, (dialog, which) -> {
                if (listener != null) listener.onRatingCancelled();
            });
        }
        builder.show();
        return true;
    }
}
