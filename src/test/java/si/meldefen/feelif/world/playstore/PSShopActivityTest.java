/*
 * Checks the shop page that the discount bar of the main menu opens, first for a player at level 2
 * and then at level 3. At level 2 the page shows the discount description and hides the shop
 * button. At level 3 the description is hidden, and the shop button starts an ACTION_VIEW link
 * once a browser is installed. Each step signs a player in through Screens, starts the main screen
 * and builds the shop from the intent that the discount button started.
 */
package si.meldefen.feelif.world.playstore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import si.meldefen.feelif.world.R;

@RunWith(RobolectricTestRunner.class)
public class PSShopActivityTest {

    /** The shop page as the discount bar of the main menu opens it; the bar shows the player's discount. */
    private static PSShopActivity openShop(String discount) {
        PSMainActivity main = Screens.startMain();
        // The bar's label is checked before the click. It changes with the level: level 2 shows
        // the earned part ("30% of 50%"), and level 3 shows the redeem text.
        assertEquals(discount, ((TextView) main.findViewById(R.id.discount_textview)).getText().toString());
        main.findViewById(R.id.discount_button).performClick();
        // Robolectric records the intent that the click starts but does not launch it, so the shop
        // activity is built from that recorded intent and sees the same extras.
        return Robolectric.buildActivity(PSShopActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static String text(PSShopActivity shop, int id) {
        return ((TextView) shop.findViewById(id)).getText().toString();
    }

    @Test
    public void discountByLevelAndFromLevelThreeTheShopLink() throws InterruptedException {
        Screens.signIn(2);
        PSShopActivity shop = openShop("Discount earned: 30% of 50%");
        // PagesTest.assertGlideLoaded polls until Glide's request for the header image is
        // complete, so the image must have had a load started.
        PagesTest.assertGlideLoaded(shop.findViewById(R.id.device_header_image));
        assertEquals("Redeem your 50% discount", text(shop, R.id.top_bar_title));
        assertEquals("Up to 50% off a Feelif", text(shop, R.id.discount_title_one));
        assertEquals(View.VISIBLE, shop.findViewById(R.id.discount_desc_one).getVisibility());
        assertEquals(View.GONE, shop.findViewById(R.id.shop_button).getVisibility());

        Screens.signIn(3);
        // installBrowser registers an activity for http ACTION_VIEW links, so the shop button's
        // link has an activity to resolve to.
        Screens.installBrowser();
        shop = openShop("Redeem your 50% discount");
        assertEquals(View.GONE, shop.findViewById(R.id.discount_desc_one).getVisibility());
        assertEquals("Get your Feelif", text(shop, R.id.item_title));
        Screens.click(shop.findViewById(R.id.shop_button));
        Intent link = shadowOf(shop).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The shop button's link is expected to be this promo address rather than the shop address
        // that the Find your Feelif page opens.
        assertEquals("http://promo.example/shop", link.getDataString());
    }
}
