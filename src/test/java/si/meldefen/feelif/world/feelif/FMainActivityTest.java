package si.meldefen.feelif.world.feelif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import si.meldefen.feelif.stubs.TtsStandIn;
import si.meldefen.feelif.world.activityFunctions.MainFunctions;

@RunWith(RobolectricTestRunner.class)
public class FMainActivityTest {

    private static String lastSpoken() {
        List<String> spoken = TtsStandIn.spoken();
        return spoken.get(spoken.size() - 1);
    }

    @Test
    public void cardMenuSwipesOpensChangesSettingsAndCloses() {
        Context context = RuntimeEnvironment.getApplication();
        MainFunctions.getSharedPreferences(context).edit().putBoolean(MainFunctions.APP_PLAYSTORE_KEY, false).commit();
        FMainActivity menu = Robolectric.buildActivity(FMainActivity.class).setup().get();
        Touch.idle(0);
        assertEquals("Play", lastSpoken());
        Touch touch = new Touch(menu);
        Point left = Touch.dot(15, 14), right = Touch.dot(19, 14);

        // two fingers to the left: the next card
        touch.twoFingerSwipe(left, right, -240, 0);
        assertEquals("Levels", lastSpoken());

        touch.doubleTap(Touch.dot(10, 14));
        Intent started = shadowOf(menu).getNextStartedActivity();
        assertEquals(FLevelsActivity.class.getName(), started.getComponent().getClassName());

        // Playgrounds, Leaderboards, then the first setting card
        for (int i = 0; i < 3; i++) {
            touch.twoFingerSwipe(left, right, -240, 0);
        }
        assertEquals("COLOR SPACE MODE:\n(1 of 3) 16 Windows colours", lastSpoken());
        touch.doubleTap(Touch.dot(10, 14));
        assertEquals("COLOR SPACE MODE:\n(2 of 3) 16 Mac colours", lastSpoken());
        assertEquals(1, MainFunctions.getSharedPreferences(context).getInt(MainFunctions.COLORSPACE_MODE_KEY, 0));

        // two fingers down: the menu gesture closes the screen
        touch.twoFingerSwipe(Touch.dot(5, 5), Touch.dot(14, 5), 0, 200);
        assertTrue(menu.isFinishing());
    }
}
