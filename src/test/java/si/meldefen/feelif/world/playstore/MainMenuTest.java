package si.meldefen.feelif.world.playstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        MainFunctions.login(context, "player@example.com", "Player", "token", 1);
        MainFunctions.setFirstLaunch(context, false);
        MainFunctions.setDismissedPowerUp(context, true);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ActivityController<PSMainActivity> start(Intent intent) {
        ActivityController<PSMainActivity> controller = Robolectric.buildActivity(PSMainActivity.class, intent).setup();
        idle();
        return controller;
    }

    private static void click(PSMainActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private static String title(PSMainActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_title)).getText().toString();
    }

    @Test
    public void eachItemOpensItsScreenAndBackReturns() {
        PSMainActivity activity = start(new Intent(context, PSMainActivity.class)).get();
        assertEquals("Player", ((TextView) activity.findViewById(R.id.username)).getText().toString());
        assertEquals("Discount earned: 10% of 50%", ((TextView) activity.findViewById(R.id.discount_textview)).getText().toString());

        Class<?>[] screens = {null, null, LevelsFragment.class, PlaygroundFragment.class, ScoresFragment.class,
                FindYourFeelifFragment.class, AboutFragment.class};
        for (int i = 2; i < screens.length; i++) {
            click(activity, i);
            assertSame(screens[i], activity.getCurrentFragment().getClass());
            activity.onBackPressed();
            idle();
            assertTrue(activity.getCurrentFragment() instanceof MainFragment);
        }
        activity.findViewById(R.id.layout_player).performClick();
        idle();
        assertTrue(activity.getCurrentFragment() instanceof EditAccountFragment);
        activity.onBackPressed();
        idle();

        activity.findViewById(R.id.discount_button).performClick();
        assertEquals(PSShopActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(activity, 1);
        assertEquals(PSStoryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(activity, 0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PSFinishActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(LEVEL.LEVEL_1_VIBRATION_DIRECTIONS_BASIC, ((GameLevel) play.getSerializableExtra("game_level")).getLevel());
    }

    @Test
    public void settingsChangeAndKeepTheirValues() {
        ActivityController<PSMainActivity> controller = start(new Intent(context, PSMainActivity.class));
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
        assertEquals(Feelif.AccessibilityColors.COLORSPACE.MAC_16, MainFunctions.getColorSpace());
        assertEquals(Feelif.AccessibilityColors.FLAVOUR.PREDETERMINED, MainFunctions.getFlavour());
        assertEquals(Feelif.FEELIF_VIB_PATTERN.MORSE, MainFunctions.getVibrationPattern());
        assertTrue(MainFunctions.isBassletMode());

        controller.pause().stop().destroy();
        activity = start(new Intent(context, PSMainActivity.class)).get();
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], title(activity, 7 + i));
        }
        // A second click wraps the colour space round to the next value.
        click(activity, 7);
        assertEquals("COLOR SPACE MODE:\n(3 of 3) Basic colours", title(activity, 7));
    }

    @Test
    public void notificationGoToOpensItsFragment() {
        // The extras SplashActivity.getLoggedInIntent puts on the main intent for each goTo value.
        String[] extras = {"goToSelectLevel", "goToPlayground", "goToScores", "goToGetYourFeelif", "goToAbout"};
        Class<?>[] screens = {LevelsFragment.class, PlaygroundFragment.class, ScoresFragment.class,
                FindYourFeelifFragment.class, AboutFragment.class};
        for (int i = 0; i < extras.length; i++) {
            PSMainActivity activity = start(new Intent(context, PSMainActivity.class).putExtra(extras[i], true)).get();
            assertSame(screens[i], activity.getCurrentFragment().getClass());
        }
        PSMainActivity activity = start(new Intent(context, PSMainActivity.class).putExtra("goToPlay", true)).get();
        assertTrue(activity.getCurrentFragment() instanceof MainFragment);
        assertEquals(PSFinishActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
