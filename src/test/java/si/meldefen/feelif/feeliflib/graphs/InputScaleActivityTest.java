/*
 * Drives the interval keypad, opened with the "interval" extra set to 0, and reads each step from
 * the last spoken phrase. The first OK stores x1 and asks for x2. A second OK with the same value
 * is refused while the keypad stays open. Two "<" taps then remove the two typed tiles before 2*pi
 * is entered. The result intent carries both ends as floats in the order they were typed.
 */
package si.meldefen.feelif.feeliflib.graphs;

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


import si.meldefen.feelif.feeliflib.FeelifPlayer;

@RunWith(RobolectricTestRunner.class)
public class InputScaleActivityTest {

    @Test
    public void typedEndsAreReturnedInOrderAndEqualEndsAreRefused() {
        FeelifPlayer.caller();
        InputScaleActivity keypad = Robolectric.buildActivity(InputScaleActivity.class,
                new Intent().putExtra("interval", 0)).setup().get();
        FeelifPlayer.idle();
        FeelifPlayer player = new FeelifPlayer(keypad);

        player.doubleTapTiles("-", "1", "OK");
        assertEquals("Enter the end of the interval, x2, and double tap OK.", lastSpoken());

        player.doubleTapTiles("-", "1", "OK");
        assertEquals("The two ends of the interval must differ.", lastSpoken());
        assertFalse(keypad.isFinishing());

        player.doubleTapTiles("<", "<", "2", "*", "pi", "OK");
        assertTrue(keypad.isFinishing());
        Intent result = shadowOf(keypad).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(keypad).getResultCode());
        // -1 is exact as a float, so a zero delta is enough here.
        assertEquals(-1f, result.getFloatExtra("x1", 0), 0);
        // 2*pi arrives as a float, so it is compared with a tolerance of 1e-5 rather than exactly.
        assertEquals(2 * Math.PI, result.getFloatExtra("x2", 0), 1e-5);
    }
}
