package si.meldefen.feelif.world.playstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import si.meldefen.feelif.stubs.GameServerStandIn;
import si.meldefen.feelif.stubs.SignInStandIn;
import si.meldefen.feelif.world.R;
import si.meldefen.feelif.world.SplashActivity;
import si.meldefen.feelif.world.activityFunctions.MainFunctions;

/** What the Play-Store screen tests share: a player signed in at the server and the main screen the start opens. */
final class Screens {

    static final String EMAIL = "player@example.com";

    /** The application of the running test (each test has its own). */
    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Signs a player in as a new one does: the splash opens the sign-in screen, the terms are
     * agreed, the sign-in stand-in gives the account and the server registers it. Then what the
     * story and the power-up dialog leave behind, and the level the player's games reached.
     */
    static void signIn(int level) {
        signIn(EMAIL, "Player", level);
    }

    static void signIn(String email, String name, int level) {
        PSAuthorizationActivity screen = openFromSplash();
        ((CheckBox) screen.findViewById(R.id.check_terms)).setChecked(true);
        continueWithGoogle(screen, email, name);
        GameServerStandIn.idleUntil(screen::isFinishing);

        MainFunctions.setFirstLaunch(context(), false);
        MainFunctions.setDismissedPowerUp(context(), true);
        MainFunctions.setLevel(context(), level);
        GameServerStandIn.user(email).level = level;
        forgetStartedActivities();
    }

    /** The sign-in screen as the splash opens it for a player who is not signed in. */
    static PSAuthorizationActivity openFromSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        return Robolectric.buildActivity(PSAuthorizationActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    /** "Continue with Google", then the sign-in stand-in with this account, and its result back. */
    static void continueWithGoogle(PSAuthorizationActivity screen, String email, String name) {
        screen.findViewById(R.id.continue_google).performClick();
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        SignInStandIn google = Robolectric.buildActivity(SignInStandIn.class, request).setup().get();
        google.email.setText(email);
        google.name.setText(name);
        google.signIn.performClick();
        shadowOf(screen).receiveResult(request, shadowOf(google).getResultCode(), shadowOf(google).getResultIntent());
    }

    /** The main screen that the start (SplashActivity) opens, for a launch from a notification with this goTo, or a plain launch (null). */
    static ActivityController<PSMainActivity> startMain(String goTo) {
        Intent launch = new Intent(context(), SplashActivity.class);
        if (goTo != null) {
            launch.putExtra("google.message_id", "m1").putExtra("goTo", goTo);
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        idle();
        Intent main = shadowOf(splash).getNextStartedActivity();
        forgetStartedActivities();
        ActivityController<PSMainActivity> controller = Robolectric.buildActivity(PSMainActivity.class, main).setup();
        idle();
        return controller;
    }

    static PSMainActivity startMain() {
        return startMain(null).get();
    }

    private static void forgetStartedActivities() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of a list at the given position. */
    static View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A browser that opens http links, as a device has one. */
    static void installBrowser() {
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(context().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    static void click(View view) {
        view.performClick();
        idle();
    }
}
