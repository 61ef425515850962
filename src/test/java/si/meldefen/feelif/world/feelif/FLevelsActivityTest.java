package si.meldefen.feelif.world.feelif;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Vibrator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import si.meldefen.feelif.feeliflib.graphs.VibrationsNSounds;
import si.meldefen.feelif.stubs.TtsStandIn;
import si.meldefen.feelif.world.R;
import si.meldefen.feelif.world.activityFunctions.LevelsFunctions;
import si.meldefen.feelif.world.activityFunctions.MainFunctions;
import si.meldefen.feelif.world.general.GameLevel;
import si.meldefen.feelif.world.general.LEVEL;

@RunWith(RobolectricTestRunner.class)
public class FLevelsActivityTest {

    private FLevelsActivity levels;
    private Touch touch;

    @Before
    public void openLevelsFromTheMenu() {
        Context context = RuntimeEnvironment.getApplication();
        MainFunctions.getSharedPreferences(context).edit().putBoolean(MainFunctions.APP_PLAYSTORE_KEY, false).commit();
        // the level list is cached for the process; a fresh process starts without it
        ReflectionHelpers.setStaticField(LevelsFunctions.class, "levels", null);
        FMainActivity menu = Robolectric.buildActivity(FMainActivity.class).setup().get();
        Touch.idle(0);
        MainFunctions.startLevelsActivity(menu);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        levels = Robolectric.buildActivity(FLevelsActivity.class, intent).setup().get();
        Touch.idle(0);
        touch = new Touch(levels);
    }

    private Point centreOfTile(int id) {
        Rect r = levels.findTileById(id).getDotRect();
        return Touch.dot(r.centerX(), r.centerY());
    }

    private static String lastSpoken() {
        List<String> spoken = TtsStandIn.spoken();
        return spoken.get(spoken.size() - 1);
    }

    @Test
    public void unlockedLevelOpensItsGameAndLockedLevelSaysSo() {
        touch.doubleTap(centreOfTile(0));
        Intent game = shadowOf(levels).getNextStartedActivity();
        assertEquals(FFinishActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(LEVEL.LEVEL_0_INTRODUCTION, ((GameLevel) game.getSerializableExtra("game_level")).getLevel());

        touch.doubleTap(centreOfTile(1));
        assertEquals(levels.getString(R.string.level_locked), lastSpoken());
        assertNull(shadowOf(levels).getNextStartedActivity());
    }

    @Test
    public void tileUnderTheFingerVibratesAndSpeaksAndLongPressPointsToTheNearest() {
        ShadowVibrator vibrator = shadowOf((Vibrator) levels.getSystemService(Context.VIBRATOR_SERVICE));
        touch.down(centreOfTile(0));
        assertEquals("Introduction", lastSpoken());
        assertTrue(vibrator.isVibrating());
        assertArrayEquals(VibrationsNSounds.V_CS_ZERO, vibrator.getPattern());
        touch.up(centreOfTile(0));
        assertFalse(vibrator.isVibrating());

        touch.down(centreOfTile(1));
        assertEquals("Level 1", lastSpoken());
        assertTrue(vibrator.isVibrating());
        touch.up(centreOfTile(1));

        // below the four levels: the last level's tile is the nearest, straight up
        Rect last = levels.findTileById(3).getDotRect();
        touch.longPress(Touch.dot(last.centerX(), last.bottom + 5));
        assertEquals("The nearest point is 6 dots up.", lastSpoken());
    }
}
