package si.meldefen.feelif.world.playstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import si.meldefen.feelif.world.activityFunctions.MainFunctions;

/** What the Play-Store screen tests share: a signed-in player and PSMainActivity started for them. */
final class Screens {

    /** The application of the running test (each test has its own). */
    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The preferences MainFunctions.login writes for a player at the given level, past the story and the power-up dialog. */
    static void signIn(int level) {
        MainFunctions.login(context(), "player@example.com", "Player", "token", level);
        MainFunctions.setFirstLaunch(context(), false);
        MainFunctions.setDismissedPowerUp(context(), true);
    }

    static ActivityController<PSMainActivity> startMain(Intent intent) {
        ActivityController<PSMainActivity> controller = Robolectric.buildActivity(PSMainActivity.class, intent).setup();
        idle();
        return controller;
    }

    static PSMainActivity startMain() {
        return startMain(new Intent(context(), PSMainActivity.class)).get();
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
