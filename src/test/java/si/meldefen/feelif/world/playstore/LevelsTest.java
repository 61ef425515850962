/*
 * Checks the level list opened from row 2 of the main menu. Row 2 of that list shows "Locked", and
 * clicking it speaks a refusal and starts nothing. Row 1 reads "Level 1" and starts
 * PSFinishActivity with the basic vibration-directions level.
 */
package si.meldefen.feelif.world.playstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.meldefen.feelif.feeliflib.FeelifPlayer.lastSpoken;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import si.meldefen.feelif.world.R;
import si.meldefen.feelif.world.general.GameLevel;
import si.meldefen.feelif.world.general.LEVEL;
import si.meldefen.feelif.world.playstore.fragments.LevelsFragment;

@RunWith(RobolectricTestRunner.class)
public class LevelsTest {

    @Test
    public void unlockedLevelOpensItsGameAndLockedOneSaysSo() {
        Screens.signIn(1);
        PSMainActivity activity = Screens.startMain();
        // After this click LevelsFragment is current, so the same recycler view id resolves to the
        // level list and later row numbers count levels.
        Screens.click(Screens.row(activity, R.id.recyclerView, 2));
        assertTrue(activity.getCurrentFragment() instanceof LevelsFragment);

        TextView level2 = Screens.row(activity, R.id.recyclerView, 2).findViewById(R.id.item_title);
        assertEquals("Locked", level2.getText().toString());
        Screens.click(Screens.row(activity, R.id.recyclerView, 2));
        assertEquals("This level is locked. Finish the levels before it first.", lastSpoken());
        // No recorded start shows that the locked row only spoke and did not launch the finish
        // screen.
        assertNull(shadowOf(activity).getNextStartedActivity());

        TextView level1 = Screens.row(activity, R.id.recyclerView, 1).findViewById(R.id.item_title);
        assertEquals("Level 1", level1.getText().toString());
        Screens.click(Screens.row(activity, R.id.recyclerView, 1));
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(PSFinishActivity.class.getName(), game.getComponent().getClassName());
        // The chosen level travels as a serialized GameLevel under the "game_level" extra.
        assertEquals(LEVEL.LEVEL_1_VIBRATION_DIRECTIONS_BASIC, ((GameLevel) game.getSerializableExtra("game_level")).getLevel());
    }
}
