/*
 * Walks through the two-page intro story that the splash opens for a player who has not finished a
 * first launch. It checks the first page's text, then presses each page's button, and finally
 * checks the hand-over to the main screen with goToPlay set. The main looper is idled after each
 * step, so work posted by the activities runs before the assertions.
 */
package si.meldefen.feelif.world.playstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import si.meldefen.feelif.world.R;
import si.meldefen.feelif.world.SplashActivity;
import si.meldefen.feelif.world.activityFunctions.MainFunctions;

@RunWith(RobolectricTestRunner.class)
public class PSStoryActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The button of story page k, pressed. */
    private void pressButtonOfPage(ViewPager pager, int k) {
        ((ViewPagerHelper.MyPagerAdapter) pager.getAdapter()).getItem(k).getView()
                .findViewById(R.id.compound_view_item).performClick();
        // Idling runs whatever the click posted to the main looper, such as a page change or a new
        // activity start, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void introStory() {
        // The player is logged in directly through MainFunctions at level 0. Unlike
        // Screens.signIn, this never calls setFirstLaunch(false), so isFirstLaunch stays true and
        // the splash's next started activity is used as the story.
        MainFunctions.login(context, "ana@example.org", "Ana", "t1", 0);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PSStoryActivity story = Robolectric.buildActivity(PSStoryActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = story.findViewById(R.id.view_pager);

        // There are two pages, so the first press only turns to page 1 and leaves the first-launch
        // flag set.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(context.getString(R.string.story_text_1), ((TextView) ((ViewPagerHelper.MyPagerAdapter) pager.getAdapter())
                .getItem(0).getView().findViewById(R.id.compound_view_textview)).getText().toString());
        pressButtonOfPage(pager, 0);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(MainFunctions.isFirstLaunch(context));

        // Only the last page's button clears the first-launch flag, finishes the story and starts
        // PSMainActivity.
        pressButtonOfPage(pager, 1);
        assertFalse(MainFunctions.isFirstLaunch(context));
        assertTrue(story.isFinishing());
        Intent main = shadowOf(story).getNextStartedActivity();
        assertEquals(PSMainActivity.class.getName(), main.getComponent().getClassName());
        // The default false makes the assertion fail when the extra is missing, not only when it
        // is false.
        assertTrue(main.getBooleanExtra("goToPlay", false));
    }
}
