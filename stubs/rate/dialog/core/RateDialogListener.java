package rate.dialog.core;

/**
 * Stand-in for the rate-dialog library's listener: the prompt's OK, No and Cancel answers.
 */
public abstract class RateDialogListener {

    public void onRatingAccepted(Integer rating) {
    }

    public void onRatingDeclined() {
    }

    public void onRatingCancelled() {
    }
}
