/*
 * Drives PSAuthorizationActivity, opened with Screens.openFromSplash, through Google sign-in via
 * Screens.continueWithGoogle and GameServerStandIn. An unticked terms box blocks the button, an
 * empty email is refused, and a new account registers, keeps its token and moves on to
 * PSStoryActivity. An account signing in again takes its nickname and level from the server record
 * and goes to PSMainActivity. A failed connection leaves the player signed out on the screen.
 */
package si.meldefen.feelif.world.playstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import si.meldefen.feelif.stubs.GameServerStandIn;
import si.meldefen.feelif.world.R;
import si.meldefen.feelif.world.activityFunctions.MainFunctions;
import si.meldefen.feelif.world.playstore.fragments.WelcomeFragment;
import si.meldefen.feelif.world.systemspecific.FeelifServerConnection;

@RunWith(RobolectricTestRunner.class)
public class PSAuthorizationActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void signIn() {
        PSAuthorizationActivity screen = Screens.openFromSplash();

        screen.findViewById(R.id.continue_google).performClick();
        // With the terms box unticked, the click shows a toast and starts no activity.
        assertEquals(context.getString(R.string.toast_terms), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        ((CheckBox) screen.findViewById(R.id.check_terms)).setChecked(true);
        // This refused attempt must leave the screen unfinished, so the valid attempt below runs
        // on the same activity.
        Screens.continueWithGoogle(screen, "", "Nobody");
        assertEquals(context.getString(R.string.toast_sign_in_refused), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertFalse(MainFunctions.isLoggedIn(context));

        Screens.continueWithGoogle(screen, "ana@example.org", "Ana");
        // Sign-in finishes asynchronously, so the server record is read only after the wait for
        // the screen to finish.
        GameServerStandIn.idleUntil(screen::isFinishing);
        GameServerStandIn.User user = GameServerStandIn.user("ana@example.org");
        assertEquals("Ana", user.nickname);
        // The token saved on the device must be the one held in the server record.
        assertEquals(user.token, MainFunctions.getToken(context));
        assertTrue(MainFunctions.isLoggedIn(context) && MainFunctions.isFirstRegisterDone(context));
        assertEquals(PSStoryActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aKnownAccountLogsInWithItsServerRecord() {
        PSAuthorizationActivity first = Screens.openFromSplash();
        ((CheckBox) first.findViewById(R.id.check_terms)).setChecked(true);
        Screens.continueWithGoogle(first, "ana@example.org", "Ana");
        GameServerStandIn.idleUntil(first::isFinishing);
        // Level 3 is set only on the server before the logout, so seeing 3 locally later proves
        // the data came from the server record.
        GameServerStandIn.user("ana@example.org").level = 3;
        MainFunctions.logout(context);
        MainFunctions.setFirstLaunch(context, false);

        PSAuthorizationActivity again = Screens.openFromSplash();
        ((CheckBox) again.findViewById(R.id.check_terms)).setChecked(true);
        // The different display name shows that the nickname stored on the server, "Ana", wins
        // over the one given at sign-in.
        Screens.continueWithGoogle(again, "ana@example.org", "Someone else");
        GameServerStandIn.idleUntil(again::isFinishing);
        assertEquals("Ana", MainFunctions.getNickname(context));
        assertEquals(3, MainFunctions.getLevel(context));
        // A known account goes straight to PSMainActivity, not to the story shown after a first
        // registration.
        assertEquals(PSMainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aServerErrorKeepsThePlayerOnTheScreen() {
        PSAuthorizationActivity screen = Screens.openFromSplash();
        // Overriding SERVER_URL_KEY sends the sign-in request to an address where it cannot reach
        // GameServerStandIn.
        MainFunctions.getSharedPreferences(context).edit()
                .putString(FeelifServerConnection.SERVER_URL_KEY, "http://127.0.0.1:1/journey/").apply();
        ((CheckBox) screen.findViewById(R.id.check_terms)).setChecked(true);
        Screens.continueWithGoogle(screen, "ana@example.org", "Ana");
        String notConnected = context.getString(R.string.not_connected);
        // The failure arrives after the request runs, so the test waits for the not-connected
        // toast before checking the state.
        GameServerStandIn.idleUntil(() -> notConnected.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertFalse(MainFunctions.isLoggedIn(context));
    }
}
