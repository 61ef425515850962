/*
 * Checks the static setting helpers in MainFunctions against Robolectric's application context. A
 * cycling setting advances by one and wraps at the length registered for its key. getTextForMode
 * formats a value as the name, a line break, "(n of length)" and the value's label. A switch
 * setting is flipped from its current value, and a key with no setting gives "Error".
 */
package si.meldefen.feelif.world.activityFunctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import si.meldefen.feelif.feeliflib.Feelif;

@RunWith(RobolectricTestRunner.class)
public class MainFunctionsTest {

    @Test
    public void settingCardsCycleTheirValuesAndNameThem() {
        Context context = RuntimeEnvironment.getApplication();
        // The length has to be registered before changeSetting, because the wrap point comes from
        // it. With nothing stored, the default 2 becomes 3, then 3 + 1 reaches 4 and wraps to 0.
        MainFunctions.setSettingLength(MainFunctions.DIRECTIONS_MODE_KEY, 4);
        // from the default (2) on, wrapping after the last of the four
        MainFunctions.changeSetting(context, MainFunctions.DIRECTIONS_MODE_KEY, MainFunctions.DEFAULT_DIRECTIONS_MODE);
        assertEquals(3, MainFunctions.getSettingValue(context, MainFunctions.DIRECTIONS_MODE_KEY));
        MainFunctions.changeSetting(context, MainFunctions.DIRECTIONS_MODE_KEY, MainFunctions.DEFAULT_DIRECTIONS_MODE);
        assertEquals(0, MainFunctions.getSettingValue(context, MainFunctions.DIRECTIONS_MODE_KEY));
        // naming a value also makes it the one the game and playgrounds use
        assertEquals("DIRECTIONS MODE:\n(1 of 4) Radar", MainFunctions.getTextForMode(context, MainFunctions.DIRECTIONS_MODE_KEY, 0));
        assertEquals(Feelif.FEELIF_VIB_PATTERN.RADAR_V2, MainFunctions.getVibrationPattern());
        // An unknown key gives text instead of an exception.
        assertEquals("Error", MainFunctions.getTextForMode(context, "NO_SUCH_MODE", 0));

        // a switch flips from its default when never stored
        MainFunctions.changeSetting(context, MainFunctions.SHOW_GAMEPLAY_KEY, MainFunctions.isActivated(context, MainFunctions.SHOW_GAMEPLAY_KEY));
        assertFalse(MainFunctions.isActivated(context, MainFunctions.SHOW_GAMEPLAY_KEY));
        assertEquals("Gameplay shown:\nfalse", MainFunctions.getTextForMode(MainFunctions.SHOW_GAMEPLAY_KEY, false));
    }
}
