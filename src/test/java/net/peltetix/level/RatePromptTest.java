/*
 * Tests the rate prompt that LevelStandard shows on back press, and RateDialog's rules for when it
 * is due. The static Level.rateDialogShown is reset before each launch.
 */
package net.peltetix.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import net.peltetix.level.pro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import rate.dialog.core.RateDialog;

@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {

    private LevelStandard level;

    @Before
    public void launch() {
        // The flag is static and outlives each activity, so it is cleared here to let each test's
        // first back press show the prompt.
        Level.rateDialogShown = false;
        level = Robolectric.buildActivity(LevelStandard.class).setup().get();
    }

    private AlertDialog backShowsPrompt() {
        level.onBackPressed();
        // While the prompt is shown, the back press does not finish the screen.
        assertFalse(level.isFinishing());
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        return prompt;
    }

    private static void answer(AlertDialog prompt, int button) {
        prompt.getButton(button).performClick();
        // Idling the main looper lets work posted by the click run before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstBackShowsThePromptAndNoClosesTheScreen() {
        AlertDialog prompt = backShowsPrompt();
        assertEquals(level.getString(R.string.rate_dialog_title), shadowOf(prompt).getTitle().toString());
        assertEquals(level.getString(R.string.rate_dialog_message), shadowOf(prompt).getMessage().toString());
        assertEquals(level.getString(R.string.rate_dialog_cancel),
                prompt.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        answer(prompt, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(level.isFinishing());

        // The prompt has been answered, so a new screen's back press finishes at once.
        LevelStandard next = Robolectric.buildActivity(LevelStandard.class).setup().get();
        next.onBackPressed();
        assertTrue(next.isFinishing());
        // Answered: not due again
        Level.rateDialogShown = false;
        assertFalse(RateDialog.showIfDue(next));
    }

    @Test
    public void cancelClosesTheScreenAndOkOpensTheStorePage() {
        answer(backShowsPrompt(), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(level.isFinishing());

        // launch() clears the flag and starts a fresh screen for the second case.
        launch();
        answer(backShowsPrompt(), DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(level).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store page is opened by package name through the market scheme.
        assertEquals("market://details?id=" + level.getPackageName(), store.getDataString());
    }

    @Test
    public void levelsPromptWaitsForItsLaunchesAndDays() {
        // Showing the prompt by hand does not make it due through showIfDue.
        Level.rateHelper.showRateDialog(level);
        assertFalse(RateDialog.showIfDue(level));
        level.getSharedPreferences("rate_dialog", Context.MODE_PRIVATE).edit().putInt("launches", 5).commit();
        assertFalse(RateDialog.showIfDue(level));
        // Five launches alone are not enough; with first_launch also set to 1, the prompt becomes
        // due.
        level.getSharedPreferences("rate_dialog", Context.MODE_PRIVATE).edit().putLong("first_launch", 1).commit();
        assertTrue(RateDialog.showIfDue(level));
    }
}
