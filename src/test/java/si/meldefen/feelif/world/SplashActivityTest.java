/*
 * Checks where the launcher entry of the manifest sends the user. launch() builds SplashActivity
 * with the package's launch intent plus key/value extras, runs the main looper, and returns the
 * next started activity, or null. Signed out, the route leads to authorization. After sign-in it
 * leads to the story screen on a first launch and to the main screen after that. Without a
 * vibrator the splash shows a dialog instead. Notification extras can route to the shop or to
 * play. The last test waits for a device token from GameServerStandIn.
 */
package si.meldefen.feelif.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import si.meldefen.feelif.stubs.GameServerStandIn;
import si.meldefen.feelif.world.activityFunctions.MainFunctions;
import si.meldefen.feelif.world.playstore.PSAuthorizationActivity;
import si.meldefen.feelif.world.playstore.PSMainActivity;
import si.meldefen.feelif.world.playstore.PSShopActivity;
import si.meldefen.feelif.world.playstore.PSStoryActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Starts the launcher entry of the manifest with these extras and returns the screen it opens. */
    private Intent launch(String... extras) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Extras come in key, value pairs, read two at a time from the varargs array.
        for (int i = 0; i < extras.length; i += 2) launch.putExtra(extras[i], extras[i + 1]);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Running the main looper lets work the splash screen posted during setup finish before
        // the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(splash).getNextStartedActivity();
    }

    private void signIn() {
        // Stores a signed-in user through MainFunctions so the splash screen routes past
        // authorization.
        MainFunctions.login(context, "ana@example.org", "Ana", "t1", 2);
    }

    @Test
    public void startUpRouting() {
        // Nothing is stored yet, so the splash sends the user to authorization.
        assertEquals(PSAuthorizationActivity.class.getName(), launch().getComponent().getClassName());

        signIn();
        assertEquals(PSStoryActivity.class.getName(), launch().getComponent().getClassName());

        // Clearing the first-launch flag moves the route from the story screen to the main screen.
        MainFunctions.setFirstLaunch(context, false);
        assertEquals(PSMainActivity.class.getName(), launch().getComponent().getClassName());

        shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).setHasVibrator(false);
        // Without a vibrator no activity starts; the splash shows a dialog whose title is the
        // no-vibrator string.
        assertNull(launch());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(context.getString(R.string.no_vibrator_dialog_title),
                ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
    }

    @Test
    public void notificationDeepLink() {
        signIn();
        MainFunctions.setFirstLaunch(context, false);
        // Both launches carry a message id with a goTo value; "shop" opens the shop screen
        // directly.
        assertEquals(PSShopActivity.class.getName(),
                launch("google.message_id", "m1", "goTo", "shop").getComponent().getClassName());

        Intent main = launch("google.message_id", "m2", "goTo", "play");
        assertEquals(PSMainActivity.class.getName(), main.getComponent().getClassName());
        // "play" does not open a screen of its own; it opens the main screen with the goToPlay
        // flag set.
        assertTrue(main.getBooleanExtra("goToPlay", false));
    }

    @Test
    public void deviceTokenComesFromTheServer() {
        // "-1" is the stored token before one has been fetched.
        assertEquals("-1", MainFunctions.getToken(context));
        launch();
        GameServerStandIn.idleUntil(() -> !MainFunctions.getToken(context).equals("-1"));

        String token = MainFunctions.getToken(context);
        assertEquals(token, MainFunctions.getDeviceToken(context));
        // This test never signs in, so the server's user for the token has an empty email.
        assertEquals("", GameServerStandIn.userByToken(token).email);
    }
}
