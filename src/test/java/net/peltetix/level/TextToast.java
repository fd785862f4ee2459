/*
 * Replaces Robolectric's Toast.makeText so that each text toast carries a TextView with the
 * platform message id holding its text.
 */
package net.peltetix.level;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Host part: below target 30 a text toast has its text view, as on a device; Robolectric's toast
 * has none.
 */
@Implements(Toast.class)
public class TextToast extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        // The shadow's makeText is called first so that Robolectric still records the toast, and
        // getTextOfLatestToast keeps working.
        Toast toast = ShadowToast.makeText(context, text, duration);
        TextView view = new TextView(context);
        // Code that looks up android.R.id.message in the toast's view finds this TextView.
        view.setId(android.R.id.message);
        view.setText(text);
        toast.setView(view);
        return toast;
    }
}
