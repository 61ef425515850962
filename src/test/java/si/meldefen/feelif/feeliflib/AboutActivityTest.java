/*
 * Checks that the about screen speaks the name, description and version from its intent as three
 * separate lines, speaks them again when the palm gesture arrives, and finishes on a downward
 * swipe.
 */
package si.meldefen.feelif.feeliflib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import si.meldefen.feelif.stubs.TtsStandIn;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void speaksTitleDescriptionAndVersionRepeatsOnInfoAndClosesOnMenuOpen() {
        Intent intent = new Intent()
                .putExtra(AboutActivity.APP_NAME, "Feelif World")
                .putExtra(AboutActivity.APP_DESC, "A game for the tactile tablet.")
                .putExtra(AboutActivity.APP_VERSION, "1.0.11");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        FeelifPlayer.idle();
        // The version is spoken with a "Version " prefix that the screen adds to the bare extra.
        assertEquals(Arrays.asList("Feelif World", "A game for the tactile tablet.", "Version 1.0.11"), TtsStandIn.spoken());

        FeelifPlayer player = new FeelifPlayer(about);
        player.palm();
        // The spoken list is not cleared in between, so the repeated lines sit at indexes 3 to 5,
        // right after the first three.
        assertEquals(Arrays.asList("Feelif World", "A game for the tactile tablet.", "Version 1.0.11"),
                TtsStandIn.spoken().subList(3, 6));

        player.swipeDown(12);
        assertTrue(about.isFinishing());
    }
}
