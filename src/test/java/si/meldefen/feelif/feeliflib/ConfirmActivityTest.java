/*
 * Drives the confirmation screen through its three outcomes: double-tapping the first option
 * confirms, moving to the second option and double-tapping answers without confirming, and a
 * downward swipe cancels. Each case starts a fresh screen from ask().
 */
package si.meldefen.feelif.feeliflib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.meldefen.feelif.feeliflib.FeelifPlayer.lastSpoken;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import si.meldefen.feelif.stubs.TtsStandIn;

@RunWith(RobolectricTestRunner.class)
public class ConfirmActivityTest {

    private static ConfirmActivity ask() {
        // Clearing first makes index 0 of the spoken list this screen's opening line.
        TtsStandIn.clear();
        Intent intent = new Intent()
                .putExtra(ConfirmActivity.CONFIRM_TTS, "Delete the saved game?")
                .putExtra(ConfirmActivity.INFO_YES, "Yes").putExtra(ConfirmActivity.ICON_YES, "\uf00c")
                .putExtra(ConfirmActivity.INFO_NO, "No").putExtra(ConfirmActivity.ICON_NO, "\uf00d");
        ConfirmActivity confirm = Robolectric.buildActivity(ConfirmActivity.class, intent).setup().get();
        FeelifPlayer.idle();
        return confirm;
    }

    @Test
    public void yesConfirmsNoAnswersWithoutConfirmingMenuOpenCancels() {
        ConfirmActivity yes = ask();
        // The question and the focused first option are spoken together as one line.
        assertEquals("Delete the saved game? Yes", TtsStandIn.spoken().get(0));
        new FeelifPlayer(yes).doubleTap(10, 14);
        ShadowActivity shadow = shadowOf(yes);
        assertTrue(yes.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(shadow.getResultIntent().getBooleanExtra(ConfirmActivity.CONFIRMED, false));

        ConfirmActivity no = ask();
        FeelifPlayer player = new FeelifPlayer(no);
        // swipeRight with a negative argument moves focus to the second option, which is then
        // spoken on its own.
        player.swipeRight(-14);
        assertEquals("No", lastSpoken());
        player.doubleTap(10, 14);
        assertTrue(no.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(no).getResultCode());
        // Both answers finish with RESULT_OK, so only the CONFIRMED extra tells yes from no;
        // cancelling is the one case that returns RESULT_CANCELED.
        assertFalse(shadowOf(no).getResultIntent().hasExtra(ConfirmActivity.CONFIRMED));

        ConfirmActivity cancelled = ask();
        new FeelifPlayer(cancelled).swipeDown(12);
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
    }
}
