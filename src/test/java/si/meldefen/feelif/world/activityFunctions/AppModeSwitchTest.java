/*
 * Checks that each of the two mode settings switches the app between Feelif mode and Play Store
 * mode, stored under MainFunctions.APP_PLAYSTORE_KEY. Each switch ends the process with status 0
 * and schedules a restart. Under ProcessExitRunner, the exit surfaces as a ProcessExit carrying
 * the status, so assertThrows catches it. The test then goes on to check the saved flag and the
 * alarm. assertRestartScheduled reads the next AlarmManager alarm and checks that it is an RTC
 * alarm whose PendingIntent starts SplashActivity.
 */
package si.meldefen.feelif.world.activityFunctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import si.meldefen.feelif.feeliflib.FeelifPlayer;
import si.meldefen.feelif.stubs.ProcessExitRunner;
import si.meldefen.feelif.stubs.ProcessExitRunner.ProcessExit;
import si.meldefen.feelif.world.R;
import si.meldefen.feelif.world.SplashActivity;
import si.meldefen.feelif.world.feelif.FMainActivity;
import si.meldefen.feelif.world.playstore.PSMainActivity;

@RunWith(ProcessExitRunner.class)
public class AppModeSwitchTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The restart alarm: the splash screen, 100 ms after the switch. */
    private void assertRestartScheduled() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // Only the type and target of the alarm are checked, not its time.
        ShadowAlarmManager.ScheduledAlarm restart = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, restart.getType());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(restart.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void settingCardSwitchesToPlayStoreModeAndRestarts() {
        // The flag is written false with commit() before the menu is built, so the menu opens in
        // Feelif mode.
        MainFunctions.getSharedPreferences(context).edit().putBoolean(MainFunctions.APP_PLAYSTORE_KEY, false).commit();
        FMainActivity menu = Robolectric.buildActivity(FMainActivity.class).setup().get();
        FeelifPlayer.idle();
        FeelifPlayer player = new FeelifPlayer(menu);
        // Levels, Playgrounds, Leaderboards, three mode settings, then the app mode
        for (int i = 0; i < 7; i++) {
            player.swipeRight(-15);
        }
        // Double tapping the selected card makes the switch; status 0 is a normal exit.
        ProcessExit exit = assertThrows(ProcessExit.class, () -> player.doubleTap(10, 14));
        assertEquals(0, exit.status);
        assertTrue(MainFunctions.isActivated(context, MainFunctions.APP_PLAYSTORE_KEY));
        assertRestartScheduled();
    }

    @Test
    public void playStoreSettingsItemSwitchesToFeelifModeAndRestarts() {
        PSMainActivity main = Robolectric.buildActivity(PSMainActivity.class).setup().get();
        FeelifPlayer.idle();
        RecyclerView items = main.findViewById(R.id.recyclerView);
        // The app mode item is found by comparing each laid-out item's title with the label
        // MainFunctions gives for the Play Store key in its active state.
        String label = MainFunctions.getTextForMode(MainFunctions.APP_PLAYSTORE_KEY, true);
        View appMode = null;
        for (int i = 0; i < items.getAdapter().getItemCount(); i++) {
            // findViewByPosition returns null for positions that are not laid out, so those are
            // skipped.
            View item = items.getLayoutManager().findViewByPosition(i);
            if (item != null && label.equals(((TextView) item.findViewById(R.id.item_title)).getText().toString())) {
                appMode = item;
            }
        }
        // If no title matched, clicked is null and the click fails with a NullPointerException
        // instead of ProcessExit.
        View clicked = appMode;
        ProcessExit exit = assertThrows(ProcessExit.class, clicked::performClick);
        assertEquals(0, exit.status);
        // Clicking in Play Store mode clears the flag, switching the app back to Feelif mode.
        assertFalse(MainFunctions.isActivated(context, MainFunctions.APP_PLAYSTORE_KEY));
        assertRestartScheduled();
    }
}
