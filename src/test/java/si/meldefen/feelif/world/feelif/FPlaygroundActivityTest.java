/*
 * Walks from the menu through the playground categories into two playgrounds. The colours
 * playground gets its colours as the colors_list extra and lays out one tile per colour. Touching
 * a tile speaks the colour's name and vibrates the pattern that Vibrate.customPatternGen makes
 * from PlaygroundFunctions.generateColorsVibration of that colour. The directions playground
 * speaks each swipe's direction and vibrates a pattern that differs between right and up.
 */
package si.meldefen.feelif.world.feelif;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.meldefen.feelif.feeliflib.FeelifPlayer.lastSpoken;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import si.meldefen.feelif.feeliflib.Feelif;
import si.meldefen.feelif.feeliflib.FeelifPlayer;
import si.meldefen.feelif.feeliflib.Tile;
import si.meldefen.feelif.feeliflib.Vibrate;
import si.meldefen.feelif.world.activityFunctions.MainFunctions;
import si.meldefen.feelif.world.activityFunctions.PlaygroundFunctions;
import si.meldefen.feelif.world.general.GAME_TYPE;

@RunWith(RobolectricTestRunner.class)
public class FPlaygroundActivityTest {

    @Test
    public void colourGridVibratesAndNamesEachColourArrowsFollowTheSwipe() {
        Context context = RuntimeEnvironment.getApplication();
        MainFunctions.getSharedPreferences(context).edit().putBoolean(MainFunctions.APP_PLAYSTORE_KEY, false).commit();
        FMainActivity menu = Robolectric.buildActivity(FMainActivity.class).setup().get();
        FeelifPlayer.idle();
        // The categories screen is started through MainFunctions directly, and the next line reads
        // back its recorded intent.
        MainFunctions.startPlaygroundCategoriesActivity(menu);
        FPlaygroundCategoriesActivity categories = Robolectric.buildActivity(FPlaygroundCategoriesActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        FeelifPlayer.idle();
        assertEquals("Colours playground", lastSpoken());
        FeelifPlayer onCategories = new FeelifPlayer(categories);
        onCategories.doubleTap(10, 14);
        Intent colours = shadowOf(categories).getNextStartedActivity();
        // The game_type extra selects which playground opens.
        assertEquals(GAME_TYPE.COLORS, colours.getSerializableExtra("game_type"));

        FPlaygroundActivity grid = Robolectric.buildActivity(FPlaygroundActivity.class, colours).setup().get();
        FeelifPlayer.idle();
        // A tile's id is its index in this list, as the lookup below uses it.
        ArrayList<Feelif.AccessibilityColors> colourList = colours.getParcelableArrayListExtra("colors_list");
        assertEquals(16, grid.getTiles().size());
        // The vibrator is taken from the application context, and the same shadow is checked later
        // in the directions playground.
        ShadowVibrator vibrator = shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE));
        FeelifPlayer finger = new FeelifPlayer(grid);
        Set<String> patterns = new HashSet<>();
        for (Tile tile : grid.getTiles()) {
            Feelif.AccessibilityColors colour = colourList.get(tile.getId());
            Rect r = tile.getDotRect();
            finger.down(r.centerX(), r.centerY());
            // The spoken text starts with the colour's name and a space; more may follow.
            assertTrue(lastSpoken().startsWith(colour.getName(context) + " "));
            // The expected pattern is built from the colour the same way, so each tile must
            // vibrate its own colour's pattern.
            assertArrayEquals(Vibrate.customPatternGen(PlaygroundFunctions.generateColorsVibration(colour)), vibrator.getPattern());
            patterns.add(java.util.Arrays.toString(vibrator.getPattern()));
            finger.up(r.centerX(), r.centerY());
            FeelifPlayer.idle();
        }
        // At least two distinct patterns among the 16 tiles show that the colours are not all
        // vibrated alike.
        assertTrue(patterns.size() > 1);

        // back to the categories: the next card is the arrows playground
        onCategories.swipeRight(-15);
        assertEquals("Directions playground", lastSpoken());
        onCategories.doubleTap(10, 14);
        Intent arrows = shadowOf(categories).getNextStartedActivity();
        FPlaygroundActivity arrowPlayground = Robolectric.buildActivity(FPlaygroundActivity.class, arrows).setup().get();
        FeelifPlayer.idle();
        FeelifPlayer swiper = new FeelifPlayer(arrowPlayground);
        // From (10,14) to (16,14) x grows, so the swipe is right. From (10,14) to (10,6) y
        // shrinks, so it is up, because screen y grows downward.
        swiper.swipe(10, 14, 16, 14);
        assertEquals("right", lastSpoken());
        assertTrue(vibrator.isVibrating());
        String right = java.util.Arrays.toString(vibrator.getPattern());
        swiper.swipe(10, 14, 10, 6);
        assertEquals("up", lastSpoken());
        // The pattern for up differs from the one recorded for right.
        assertFalse(right.equals(java.util.Arrays.toString(vibrator.getPattern())));
    }
}
