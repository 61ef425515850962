/*
 * Checks the information pages that the main menu opens: Find your Feelif at row 5 and About at
 * row 6. For each pager page it checks the title and text, a header image loaded by Glide, and the
 * buttons that open links. The helpers page and assertGlideLoaded are also used by the other
 * Play-Store tests. A link button is pressed first on a device without a browser, where it shows a
 * toast and starts nothing, and then after installing one, where it starts an ACTION_VIEW intent.
 */
package si.meldefen.feelif.world.playstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.request.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import si.meldefen.feelif.world.R;
import si.meldefen.feelif.world.playstore.fragments.AboutFragment;
import si.meldefen.feelif.world.playstore.fragments.FindYourFeelifFragment;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    /** The view of a page of the pager, after turning to it. */
    static View page(PSMainActivity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // The pager turns without smooth scrolling, so the page becomes current at once. The idle
        // that follows lets its fragment create the view that getView returns; without it the view
        // could still be missing.
        pager.setCurrentItem(index, false);
        Screens.idle();
        return ((ViewPagerHelper.MyPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Waits for Glide, which decodes on its own threads, to finish the image's load. */
    static void assertGlideLoaded(ImageView image) throws InterruptedException {
        // Glide keeps the Request in the view's tag under its own id. If no Glide load was started
        // on this image, the tag is null and the loop below fails with a NullPointerException.
        Request request = (Request) image.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        // The loop polls at most 200 times, 10 ms apart (about two seconds), and idles the main
        // looper each time so the result Glide posts back can be delivered. The assertion below
        // fails if the request is still incomplete.
        for (int i = 0; i < 200 && !request.isComplete(); i++) {
            Thread.sleep(10);
            Screens.idle();
        }
        assertTrue(request.isComplete());
    }

    @Test
    public void pagesShowAndLinksOpenTheBrowser() throws InterruptedException {
        Screens.signIn(1);
        PSMainActivity activity = Screens.startMain();
        // Row 5 of the main menu list is expected to open FindYourFeelifFragment, which the next
        // line checks.
        Screens.click(Screens.row(activity, R.id.recyclerView, 5));
        assertTrue(activity.getCurrentFragment() instanceof FindYourFeelifFragment);
        View gamer = page(activity, 0);
        assertEquals("Feelif Gamer", text(gamer, R.id.top_bar_title));
        assertEquals("A tactile tablet for playing games by touch.", text(gamer, R.id.compound_view_textview));
        // The first page shows text only; its button item is hidden.
        assertEquals(View.GONE, gamer.findViewById(R.id.compound_view_item).getVisibility());
        assertGlideLoaded(gamer.findViewById(R.id.device_header_image));

        View all = page(activity, 3);
        assertEquals("Get your Feelif", text(all, R.id.top_bar_title));
        // No browser on the device: the toast says so and nothing starts.
        Screens.click(all.findViewById(R.id.compound_view_item));
        assertEquals(activity.getString(R.string.error_no_browser), ShadowToast.getTextOfLatestToast());
        // A null result means no intent was started at all, not even one that failed to resolve.
        assertNull(shadowOf(activity).getNextStartedActivity());
        Screens.installBrowser();
        Screens.click(all.findViewById(R.id.compound_view_item));
        Intent shop = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals("http://shop.example/", shop.getDataString());

        // Going back returns to the main menu list, so the rows can be found again for row 6.
        activity.onBackPressed();
        Screens.idle();
        Screens.click(Screens.row(activity, R.id.recyclerView, 6));
        assertTrue(activity.getCurrentFragment() instanceof AboutFragment);
        assertEquals("The game", text(page(activity, 0), R.id.top_bar_title));
        // The pages are read out of order (2, then 1), which works because page turns the pager to
        // each index before reading it.
        assertEquals("Version 1.0.11. Made by the Feelif team.", text(page(activity, 2), R.id.compound_view_textview));
        View us = page(activity, 1);
        assertEquals("We make tactile tablets and games for blind and sighted players.", text(us, R.id.compound_view_textview));
        Screens.click(us.findViewById(R.id.compound_view_item));
        assertEquals("http://about.example/", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
