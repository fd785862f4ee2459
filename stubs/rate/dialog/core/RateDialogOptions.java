package rate.dialog.core;

/**
 * Stand-in for the rate-dialog library's options (no registry serves the library): what the
 * prompt says, which buttons it has and when it is due.
 */
public class RateDialogOptions {
    public String feedbackUrl;
    public int daysUntilPrompt;
    public int launchesUntilPrompt;
    /** Counts launches and keeps the first launch's time. */
    public boolean trackLaunches;
    /** Makes the prompt always due. */
    public boolean debug;
    public boolean showTitle = true;
    public boolean cancelable;
    public boolean showNoButton = true;
    public boolean showCancelButton;
    public int titleRes;
    public int messageRes;
    public int okTextRes;
    public int noTextRes;
    public int cancelTextRes;
    public int feedbackTitleRes;
    public int feedbackMessageRes;
    public int feedbackSendRes;
    public boolean starRatingEnabled;
    public int positiveRatingThreshold;
    public int starCount;
}
