/*
 * Exercises PSMainActivity's menu for a player set up by Screens.signIn(1) before each test. Every
 * row and header button must open its screen, and the settings rows must cycle and keep their
 * values in a new activity. The go-to argument of Screens.startMain must open the matching
 * fragment, and the power-up dialog must launch the introduction and record its dismissal. The
 * click and title helpers address recycler rows by position, so every test depends on the menu's
 * row order.
 */
package si.meldefen.feelif.world.playstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import si.meldefen.feelif.feeliflib.Feelif;
import si.meldefen.feelif.world.R;
import si.meldefen.feelif.world.activityFunctions.MainFunctions;
import si.meldefen.feelif.world.general.GameLevel;
import si.meldefen.feelif.world.general.LEVEL;
import si.meldefen.feelif.world.playstore.fragments.AboutFragment;
import si.meldefen.feelif.world.playstore.fragments.EditAccountFragment;
import si.meldefen.feelif.world.playstore.fragments.FindYourFeelifFragment;
import si.meldefen.feelif.world.playstore.fragments.LevelsFragment;
import si.meldefen.feelif.world.playstore.fragments.MainFragment;
import si.meldefen.feelif.world.playstore.fragments.PlaygroundFragment;
import si.meldefen.feelif.world.playstore.fragments.ScoresFragment;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * Running before each test fixes the username, discount text and "Continue" title the
     * assertions below expect.
     */
    @Before
    public void signIn() {
        Screens.signIn(1);
    }

    private static void click(PSMainActivity activity, int position) {
        Screens.click(Screens.row(activity, R.id.recyclerView, position));
    }

    private static String title(PSMainActivity activity, int position) {
        return ((TextView) Screens.row(activity, R.id.recyclerView, position).findViewById(R.id.item_title)).getText().toString();
    }

    @Test
    public void eachItemOpensItsScreenAndBackReturns() {
        PSMainActivity activity = Screens.startMain();
        assertEquals("Player", ((TextView) activity.findViewById(R.id.username)).getText().toString());
        assertEquals("Discount earned: 10% of 50%", ((TextView) activity.findViewById(R.id.discount_textview)).getText().toString());

        // Entries 0 and 1 are null because those rows start activities rather than fragments; the
        // loop begins at 2, and both rows are checked after it.
        Class<?>[] screens = {null, null, LevelsFragment.class, PlaygroundFragment.class, ScoresFragment.class,
                FindYourFeelifFragment.class, AboutFragment.class};
        for (int i = 2; i < screens.length; i++) {
            click(activity, i);
            // assertSame on the class, unlike instanceof, also fails for a subclass of the
            // expected fragment.
            assertSame(screens[i], activity.getCurrentFragment().getClass());
            activity.onBackPressed();
            // The MainFragment check follows Screens.idle() so the back navigation has settled
            // first.
            Screens.idle();
            assertTrue(activity.getCurrentFragment() instanceof MainFragment);
        }
        activity.findViewById(R.id.layout_player).performClick();
        Screens.idle();
        assertTrue(activity.getCurrentFragment() instanceof EditAccountFragment);
        activity.onBackPressed();
        Screens.idle();

        activity.findViewById(R.id.discount_button).performClick();
        // The discount button and row 1 start activities, so they are checked through the next
        // started intent rather than getCurrentFragment.
        assertEquals(PSShopActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(activity, 1);
        assertEquals(PSStoryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // level 1: the introduction is passed
        assertEquals("Continue", title(activity, 0));
        click(activity, 0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PSFinishActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(LEVEL.LEVEL_1_VIBRATION_DIRECTIONS_BASIC, ((GameLevel) play.getSerializableExtra("game_level")).getLevel());
    }

    @Test
    public void settingsChangeAndKeepTheirValues() {
        // The controller is kept so the activity can be destroyed below, which shows the values
        // come back in a new activity.
        ActivityController<PSMainActivity> controller = Screens.startMain(null);
        PSMainActivity activity = controller.get();
        assertEquals("COLOR SPACE MODE:\n(1 of 3) 16 Windows colours", title(activity, 7));
        // The app-mode item (10) restarts the process, so it is left alone.
        for (int position : new int[]{7, 8, 9, 11, 12, 13}) {
            click(activity, position);
        }
        String[] expected = {"COLOR SPACE MODE:\n(2 of 3) 16 Mac colours", "COLORS MODE:\n(3 of 3) Predetermined patterns",
                "DIRECTIONS MODE:\n(4 of 4) Morse", "Current app mode:\nPlaystore", "Gameplay shown:\nfalse",
                "Sounds played:\ntrue", "Basslet mode:\ntrue"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], title(activity, 7 + i));
        }
        // The getters must report the new values too, so each click changed the setting itself and
        // not only the row's label.
        assertEquals(Feelif.AccessibilityColors.COLORSPACE.MAC_16, MainFunctions.getColorSpace());
        assertEquals(Feelif.AccessibilityColors.FLAVOUR.PREDETERMINED, MainFunctions.getFlavour());
        assertEquals(Feelif.FEELIF_VIB_PATTERN.MORSE, MainFunctions.getVibrationPattern());
        assertTrue(MainFunctions.isBassletMode());

        // The first activity is destroyed before a new startMain, so the titles checked next can
        // only come from saved settings.
        controller.pause().stop().destroy();
        activity = Screens.startMain();
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], title(activity, 7 + i));
        }
        // A second click wraps the colour space round to the next value.
        click(activity, 7);
        // Two clicks in total move the colour space from 1 to 3 of 3: one in the first activity
        // and one here.
        assertEquals("COLOR SPACE MODE:\n(3 of 3) Basic colours", title(activity, 7));
    }

    @Test
    public void notificationGoToOpensItsFragment() {
        // goTo and screens pair up by index, and each startMain call builds a new activity with
        // that argument.
        String[] goTo = {"select_level", "playground", "scores", "get_your_feelif", "about"};
        Class<?>[] screens = {LevelsFragment.class, PlaygroundFragment.class, ScoresFragment.class,
                FindYourFeelifFragment.class, AboutFragment.class};
        for (int i = 0; i < goTo.length; i++) {
            assertSame(screens[i], Screens.startMain(goTo[i]).get().getCurrentFragment().getClass());
        }
        // "play" leaves MainFragment current but starts PSFinishActivity at once.
        PSMainActivity activity = Screens.startMain("play").get();
        assertTrue(activity.getCurrentFragment() instanceof MainFragment);
        assertEquals(PSFinishActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void powerUpDialogOpensTheIntroductionOnce() {
        // Clearing the flag makes startMain show the power-up dialog, and the end of the test
        // checks that the flag is set again.
        MainFunctions.setDismissedPowerUp(Screens.context(), false);
        PSMainActivity activity = Screens.startMain();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("New: power-ups", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        ViewGroup buttons = dialog.findViewById(R.id.dialog_layout);
        // Title, description, then "Open the introduction" and "OK".
        Screens.click(buttons.getChildAt(2));
        assertFalse(dialog.isShowing());
        Intent intro = shadowOf(activity).getNextStartedActivity();
        assertEquals(LEVEL.LEVEL_0_INTRODUCTION, ((GameLevel) intro.getSerializableExtra("game_level")).getLevel());
        assertTrue(MainFunctions.hasDismissedPowerUp(Screens.context()));
    }
}
