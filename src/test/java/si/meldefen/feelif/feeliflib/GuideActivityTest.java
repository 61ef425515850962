/*
 * Drives GuideActivity and QuickGuideActivity with FeelifPlayer gestures and reads what they say
 * from TtsStandIn. The guide test turns pages with two-finger swipes, counting beeps and checking
 * each page's spoken text. It then opens the menu, which finishes the guide, destroys the guide,
 * and checks that its hint timer can no longer schedule. The quick guide test checks the full
 * speech of a single-page guide.
 */
package si.meldefen.feelif.feeliflib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import si.meldefen.feelif.stubs.TtsStandIn;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Test
    public void pagesTurnWithBeepAndPageNumberAndMenuOpenCloses() {
        ArrayList<PageContent> custom = new ArrayList<>(Arrays.asList(
                new PageContent("Playing", "Swipe up to jump over a hole."),
                new PageContent("Coins", "Collect coins to buy upgrades.")));
        // The two custom pages are passed through the intent extra. The spoken "Page 1 of 6" and
        // "Page 2 of 6. Playing" show that the guide counts them together with its own pages.
        ActivityController<GuideActivity> controller = Robolectric.buildActivity(GuideActivity.class,
                new Intent().putExtra(GuideActivity.CUSTOM_PAGE_CONTENT_ARRAY_LIST, custom)).setup();
        GuideActivity guide = controller.get();
        Feelif feelif = guide.getFeelifInstance();
        // Lets the main looper run so that the first page's speech is queued before it is checked.
        FeelifPlayer.idle();
        assertTrue(TtsStandIn.spoken().contains("Page 1 of 6. Welcome to the guide. " + guide.getString(R.string.manual_open_description)));

        FeelifPlayer player = new FeelifPlayer(guide);
        // The beep count before the swipe is taken as a baseline, because the guide may already
        // have beeped while starting.
        int beeps = FeelifPlayer.beeps(feelif);
        // Two fingers one above the other move 14 columns to the left, which turns to the next
        // page and plays exactly one beep.
        player.swipeRight(-14);
        assertEquals(beeps + 1, FeelifPlayer.beeps(feelif));
        assertTrue(TtsStandIn.spoken().contains("Page 2 of 6. Playing. Swipe up to jump over a hole."));

        // The first swipe to the right goes back to page 1. The second finds nothing before page 1
        // and says so.
        player.swipeRight(14);
        player.swipeRight(14);
        assertTrue(TtsStandIn.spoken().contains("This is the first page."));

        // Two fingers moved 12 rows down open the menu, which on the guide finishes the activity.
        player.swipeDown(12);
        assertTrue(guide.isFinishing());
        // the hint's timer thread ends with the guide
        controller.pause().stop().destroy();
        // Timer.schedule throws IllegalStateException once the timer has been cancelled, so the
        // throw proves that destroying the guide cancelled its timer.
        Timer timer = ReflectionHelpers.getField(guide, "timer");
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }

    @Test
    public void quickGuideSpeaksItsPage() {
        Robolectric.buildActivity(QuickGuideActivity.class, new Intent().putExtra(QuickGuideActivity.CUSTOM_PAGE_CONTENT,
                new PageContent("Levels", "Double tap a level to play it."))).setup();
        FeelifPlayer.idle();
        // The quick guide speaks its one page and then the end message, and nothing else.
        assertEquals(Arrays.asList("Levels. Double tap a level to play it.", "You have reached the end of this Guide."),
                TtsStandIn.spoken());
    }
}
