/*
 * Starts SplashScreenActivity with Robolectric and checks the three outcomes of the licence check.
 * A Play-Store start opens DotScreenActivity. A platform that refuses, or one that never answers,
 * leaves the app revoked: the splash speaks only app_revoked, starts no activity and finishes.
 * Each test uses start(), which runs the splash's three-second wait on the fake clock.
 */
package si.meldefen.feelif.feeliflib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import si.meldefen.feelif.stubs.PlatformStandIn;
import si.meldefen.feelif.stubs.TtsStandIn;

/** The splash screen and the licence check behind it. */
@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

    /**
     * The Robolectric application, used to build the intents, read the strings and register the
     * platform binding.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void playStoreBuildStartsItsTarget() {
        // With EXTRA_PLAY_STORE set, the splash sets Feelif.mAllowWithoutCalibration before it
        // starts, so it opens its target without asking the platform.
        SplashScreenActivity splash = start(new Intent(app, SplashScreenActivity.class)
                .putExtra(SplashScreenActivity.EXTRA_PLAY_STORE, true));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DotScreenActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void tabletRefusingTheStartRevokesTheApp() {
        // Without the extra, the start depends on the platform's answer. Here the answer is a
        // refusal, so the startup permission stays false.
        SplashScreenActivity splash = start(new Intent(app, SplashScreenActivity.class));

        assertFalse(Feelif.getStartupPermission());
        assertEquals(Collections.singletonList(app.getString(R.string.app_revoked)), TtsStandIn.spoken());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void platformThatNeverAnswersRevokesTheAppToo() {
        // Bound, but it drops every request.
        shadowOf(app).setComponentNameAndServiceForBindService(PlatformStandIn.COMPONENT,
                new Messenger(new Handler(Looper.getMainLooper())).getBinder());
        SplashScreenActivity splash = start(new Intent(app, SplashScreenActivity.class));

        // No settings ever arrive, so they stay null. After the three seconds, the missing answer
        // is treated like a refusal.
        assertNull(Feelif.getStartupSettings());
        assertEquals(Collections.singletonList(app.getString(R.string.app_revoked)), TtsStandIn.spoken());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    /** Starts the splash and lets its three seconds pass. */
    private static SplashScreenActivity start(Intent intent) {
        // setup() takes the splash through create, start and resume. The first idle runs the work
        // this posts. The second advances the fake clock by three seconds, as long as the splash
        // waits.
        ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return controller.get();
    }
}
