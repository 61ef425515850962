/*
 * Tests the card menu FMainActivity in Feelif mode. It speaks the shown card, two-finger swipes
 * step through the cards, and a double tap opens the card's screen or advances a setting. A
 * two-finger swipe down finishes the menu. Once a level is stored, the first card reads Continue
 * and starts the result screen for that level, capped at LEVEL_3_VIBRATION_DIRECTIONS_ALL.
 */
package si.meldefen.feelif.world.feelif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.meldefen.feelif.feeliflib.FeelifPlayer.lastSpoken;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import si.meldefen.feelif.feeliflib.FeelifPlayer;
import si.meldefen.feelif.world.activityFunctions.MainFunctions;
import si.meldefen.feelif.world.general.GameLevel;
import si.meldefen.feelif.world.general.LEVEL;

@RunWith(RobolectricTestRunner.class)
public class FMainActivityTest {

    @Test
    public void cardMenuSwipesOpensChangesSettingsAndCloses() {
        Context context = RuntimeEnvironment.getApplication();
        // This is stored before the menu is built, so the menu starts in Feelif mode.
        MainFunctions.getSharedPreferences(context).edit().putBoolean(MainFunctions.APP_PLAYSTORE_KEY, false).commit();
        FMainActivity menu = Robolectric.buildActivity(FMainActivity.class).setup().get();
        FeelifPlayer.idle();
        // With no level stored, the first card is Play.
        assertEquals("Play", lastSpoken());
        FeelifPlayer player = new FeelifPlayer(menu);

        // two fingers to the left: the next card
        player.swipeRight(-15);
        assertEquals("Levels", lastSpoken());

        // A double tap activates whichever card is shown, wherever it lands.
        player.doubleTap(10, 14);
        Intent started = shadowOf(menu).getNextStartedActivity();
        assertEquals(FLevelsActivity.class.getName(), started.getComponent().getClassName());

        // Playgrounds, Leaderboards, then the first setting card
        for (int i = 0; i < 3; i++) {
            player.swipeRight(-15);
        }
        // The colour space setting starts at its first of three values.
        assertEquals("COLOR SPACE MODE:\n(1 of 3) 16 Windows colours", lastSpoken());
        player.doubleTap(10, 14);
        assertEquals("COLOR SPACE MODE:\n(2 of 3) 16 Mac colours", lastSpoken());
        // The advanced value is stored at once as index 1 under COLORSPACE_MODE_KEY.
        assertEquals(1, MainFunctions.getSharedPreferences(context).getInt(MainFunctions.COLORSPACE_MODE_KEY, 0));

        // two fingers down: the menu gesture closes the screen
        player.swipeDown(12);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void playContinuesFromTheLevelReachedCappedAtTheLastDirectionsLevel() {
        Context context = RuntimeEnvironment.getApplication();
        MainFunctions.getSharedPreferences(context).edit().putBoolean(MainFunctions.APP_PLAYSTORE_KEY, false).commit();
        // as the game records a passed level
        MainFunctions.setLevel(context, 5);
        FMainActivity menu = Robolectric.buildActivity(FMainActivity.class).setup().get();
        FeelifPlayer.idle();
        assertEquals("Continue", lastSpoken());
        new FeelifPlayer(menu).doubleTap(10, 14);
        Intent started = shadowOf(menu).getNextStartedActivity();
        // Continuing goes to the result screen, as the level list does, not straight into the
        // game.
        assertEquals(FFinishActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(LEVEL.LEVEL_3_VIBRATION_DIRECTIONS_ALL, ((GameLevel) started.getSerializableExtra("game_level")).getLevel());
    }
}
