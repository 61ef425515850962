/*
 * Tests the level list opened from the menu in Feelif mode, with no level stored and the level
 * cache cleared. Double-tapping an open level starts FFinishActivity with that level, and a locked
 * level speaks level_locked and starts nothing. Touching a tile speaks its name and vibrates until
 * the finger lifts. A long press off the tiles names the direction and distance to the nearest
 * one.
 */
package si.meldefen.feelif.world.feelif;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.meldefen.feelif.feeliflib.FeelifPlayer.lastSpoken;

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

import si.meldefen.feelif.feeliflib.FeelifPlayer;
import si.meldefen.feelif.feeliflib.graphs.VibrationsNSounds;
import si.meldefen.feelif.world.R;
import si.meldefen.feelif.world.activityFunctions.LevelsFunctions;
import si.meldefen.feelif.world.activityFunctions.MainFunctions;
import si.meldefen.feelif.world.general.GameLevel;
import si.meldefen.feelif.world.general.LEVEL;

@RunWith(RobolectricTestRunner.class)
public class FLevelsActivityTest {

    /**
     * Both fields are rebuilt before each test, so no state carries over between tests.
     */
    private FLevelsActivity levels;
    private FeelifPlayer player;

    @Before
    public void openLevelsFromTheMenu() {
        Context context = RuntimeEnvironment.getApplication();
        MainFunctions.getSharedPreferences(context).edit().putBoolean(MainFunctions.APP_PLAYSTORE_KEY, false).commit();
        // the level list is cached for the process; a fresh process starts without it
        ReflectionHelpers.setStaticField(LevelsFunctions.class, "levels", null);
        FMainActivity menu = Robolectric.buildActivity(FMainActivity.class).setup().get();
        FeelifPlayer.idle();
        // Under Robolectric the start is only recorded. The next line builds the list from the
        // recorded intent, so it gets the menu's extras.
        MainFunctions.startLevelsActivity(menu);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        levels = Robolectric.buildActivity(FLevelsActivity.class, intent).setup().get();
        FeelifPlayer.idle();
        player = new FeelifPlayer(levels);
    }

    /** The dot at the centre of a tile. */
    private Point centreOfTile(int id) {
        Rect r = levels.findTileById(id).getDotRect();
        return new Point(r.centerX(), r.centerY());
    }

    @Test
    public void unlockedLevelOpensItsGameAndLockedLevelSaysSo() {
        // Tile 0 is the introduction and tile 1 is level 1; with no level stored, only the
        // introduction opens.
        Point introduction = centreOfTile(0), level1 = centreOfTile(1);
        player.doubleTap(introduction.x, introduction.y);
        Intent game = shadowOf(levels).getNextStartedActivity();
        // A level opens the result screen first, and that screen then starts the game, as
        // FFinishActivityTest shows.
        assertEquals(FFinishActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(LEVEL.LEVEL_0_INTRODUCTION, ((GameLevel) game.getSerializableExtra("game_level")).getLevel());

        player.doubleTap(level1.x, level1.y);
        assertEquals(levels.getString(R.string.level_locked), lastSpoken());
        assertNull(shadowOf(levels).getNextStartedActivity());
    }

    @Test
    public void tileUnderTheFingerVibratesAndSpeaksAndLongPressPointsToTheNearest() {
        ShadowVibrator vibrator = shadowOf((Vibrator) levels.getSystemService(Context.VIBRATOR_SERVICE));
        Point introduction = centreOfTile(0), level1 = centreOfTile(1);
        player.down(introduction.x, introduction.y);
        assertEquals("Introduction", lastSpoken());
        assertTrue(vibrator.isVibrating());
        // The introduction tile vibrates the V_CS_ZERO pattern while touched.
        assertArrayEquals(VibrationsNSounds.V_CS_ZERO, vibrator.getPattern());
        player.up(introduction.x, introduction.y);
        // Lifting the finger stops the vibration.
        assertFalse(vibrator.isVibrating());

        // A locked tile still speaks and vibrates when touched; only activating it is refused.
        player.down(level1.x, level1.y);
        assertEquals("Level 1", lastSpoken());
        assertTrue(vibrator.isVibrating());
        player.up(level1.x, level1.y);

        // below the four levels: the last level's tile is the nearest, straight up
        Rect last = levels.findTileById(3).getDotRect();
        player.longPress(last.centerX(), last.bottom + 5);
        assertEquals("The nearest point is 6 dots up.", lastSpoken());
    }
}
