/*
 * Drives the formula keypad with simulated gestures from FeelifPlayer, then checks what it speaks
 * and what result it hands back to its caller. The first test types a formula the keypad refuses
 * with a spoken message while it stays open. It then taps the input bar and types a valid formula,
 * which it reads back from the result intent. Last, it cancels a fresh keypad with a downward
 * swipe. The second test preloads formulas through the "fun_string" extra and confirms each one,
 * checking how implied multiplication is written out. FeelifPlayer.caller() runs before each
 * build, and FeelifPlayer.idle() runs after it, before any gesture.
 */
package si.meldefen.feelif.feeliflib.graphs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.meldefen.feelif.feeliflib.FeelifPlayer.lastSpoken;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import si.meldefen.feelif.feeliflib.FeelifPlayer;

@RunWith(RobolectricTestRunner.class)
public class InputGridActivityTest {

    @Test
    public void typedFormulaIsReturnedOneDefinedNowhereIsRefusedMenuOpenCancels() {
        FeelifPlayer.caller();
        InputGridActivity keypad = Robolectric.buildActivity(InputGridActivity.class).setup().get();
        FeelifPlayer.idle();
        FeelifPlayer player = new FeelifPlayer(keypad);

        // The keypad answers OK on this formula with a spoken request to correct it and does not
        // finish, so the same keypad is used for the next formula.
        player.doubleTapTiles("\u221A", "(", "X", "-", "2", "0", ")", "OK");
        assertEquals("This input cannot be evaluated. Please correct it.", lastSpoken());
        assertFalse(keypad.isFinishing());

        // The returned string below holds only the second formula, so this double tap on the
        // centre of the input bar's dot rectangle leaves the bar empty for it.
        Rect bar = keypad.tInput.getDotRect();
        player.doubleTap(bar.centerX(), bar.centerY());
        // The typed "2X" comes back as "2*x": the upper-case X tile is returned in lower case, and
        // the implied multiplication gets an explicit "*".
        player.doubleTapTiles("2", "X", "+", "sin", "(", "X", ")", "OK");
        assertTrue(keypad.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(keypad).getResultCode());
        assertEquals("2*x+sin(x)", shadowOf(keypad).getResultIntent().getStringExtra("result"));

        InputGridActivity cancelled = Robolectric.buildActivity(InputGridActivity.class).setup().get();
        FeelifPlayer.idle();
        // Swiping down without typing anything closes the keypad with RESULT_CANCELED and no
        // result string.
        new FeelifPlayer(cancelled).swipeDown(12);
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
    }

    @Test
    public void confirmWritesOutImpliedMultiplicationAndAcceptsAFormulaDefinedSomewhere() {
        FeelifPlayer.caller();
        // Each pair is the preloaded text and the string expected back on OK. A "*" is inserted
        // between adjacent factors such as 2 and x, x and an opening parenthesis, a closing
        // parenthesis and 3, 3 and sin, or x and 2. "log(x)" comes back unchanged.
        String[][] typedAndReturned = {{"2x(x+1)", "2*x*(x+1)"}, {"(x+1)3sin(x)", "(x+1)*3*sin(x)"}, {"log(x)", "log(x)"},
                {"x2sin(x)", "x*2*sin(x)"}};
        for (String[] formula : typedAndReturned) {
            InputGridActivity keypad = Robolectric.buildActivity(InputGridActivity.class,
                    new Intent().putExtra("fun_string", formula[0])).setup().get();
            FeelifPlayer.idle();
            // OK is the only tap, so the returned string comes from the fun_string text alone.
            new FeelifPlayer(keypad).doubleTapTiles("OK");
            assertEquals(Activity.RESULT_OK, shadowOf(keypad).getResultCode());
            assertEquals(formula[1], shadowOf(keypad).getResultIntent().getStringExtra("result"));
        }
    }
}
