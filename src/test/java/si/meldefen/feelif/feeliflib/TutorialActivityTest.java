/*
 * Walks TutorialActivity through its six steps with FeelifPlayer gestures and checks what
 * TtsStandIn recorded. Each step needs three correct gestures, and each gesture is answered with a
 * message: "n more", "one more", then the step's end. A good sound is checked after each step.
 * After the last step, opening the menu finishes the tutorial. The second test shows that a
 * gesture from another step repeats the current step's help and does not count.
 */
package si.meldefen.feelif.feeliflib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import si.meldefen.feelif.stubs.TtsStandIn;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    @Test
    public void eachStepTakesThreeGoodGesturesThenMenuOpenAtTheEndFinishes() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        Feelif feelif = tutorial.getFeelifInstance();
        FeelifPlayer.idle();
        FeelifPlayer player = new FeelifPlayer(tutorial);
        List<String> expected = new ArrayList<>();
        // The welcome is the only line spoken before any gesture, so it starts the expected list.
        expected.add(tutorial.getString(R.string.tutorial_welcome));

        // Per step: the "n more" message, the "one more" message, the step's end.
        int[][] messages = {
                {R.string.doubletap_msg, R.string.doubletap_msg_one, R.string.doubletap_finished},
                {R.string.infogest_msg, R.string.infogest_msg_one, R.string.infogest_finished},
                {R.string.swipe_down_msg, R.string.swipe_down_msg_one, R.string.swipe_down_finished},
                {R.string.swipe_left_msg, R.string.swipe_left_msg_one, R.string.swipe_left_finished},
                {R.string.swipe_up_msg, R.string.swipe_up_msg_one, R.string.swipe_up_finished},
                {R.string.swipe_right_msg, R.string.swipe_right_msg_one, R.string.swipe_right_finished}};
        assertFalse(FeelifPlayer.playedGoodSound(feelif, tutorial));
        for (int step = 0; step < messages.length; step++) {
            for (int i = 0; i < 3; i++) {
                // Step index to gesture: a double tap, the palm, two fingers down, left (negative
                // columns), up (negative rows), then right. These follow the rows of messages.
                switch (step) {
                    case 0: player.doubleTap(10, 14); break;
                    case 1: player.palm(); break;
                    case 2: player.swipeDown(12); break;
                    case 3: player.swipeRight(-14); break;
                    case 4: player.swipeDown(-12); break;
                    default: player.swipeRight(14);
                }
            }
            // The first correct gesture gives the "n more" message formatted with "2", the second
            // gives the "one more" message, and the third gives the step's end. All three are
            // appended, and the whole list is compared, so no other line may be spoken.
            expected.add(String.format(tutorial.getString(messages[step][0]), "2"));
            expected.add(tutorial.getString(messages[step][1]));
            expected.add(tutorial.getString(messages[step][2]));
            assertEquals(expected, TtsStandIn.spoken());
            assertTrue(FeelifPlayer.playedGoodSound(feelif, tutorial));
            assertFalse(tutorial.isFinishing());
        }

        // Once every step is done, the menu-open gesture ends the tutorial, although the same
        // gesture at step 2 only counted.
        player.swipeDown(12);
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void aGestureOfAnotherStepSpeaksTheHelpOfTheCurrentStep() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        FeelifPlayer.idle();
        FeelifPlayer player = new FeelifPlayer(tutorial);
        // Clears the welcome so that the list holds only what the gestures below cause.
        TtsStandIn.clear();
        // The palm and the right swipe are both wrong for the double-tap step, and each one speaks
        // its help. The three double taps then finish that step. The fourth is wrong for the palm
        // step and speaks that step's help, and the last palm counts.
        player.palm();
        player.swipeRight(14);
        player.doubleTap(10, 14);
        player.doubleTap(10, 14);
        player.doubleTap(10, 14);
        player.doubleTap(10, 14);
        player.palm();
        assertEquals(Arrays.asList(tutorial.getString(R.string.doubletap_help), tutorial.getString(R.string.doubletap_help),
                "Well done. Double tap 2 more times.", tutorial.getString(R.string.doubletap_msg_one),
                tutorial.getString(R.string.doubletap_finished), tutorial.getString(R.string.infogest_help),
                "Well done. Place your palm on the screen 2 more times."), TtsStandIn.spoken());
    }
}
