package si.meldefen.feelif.world.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import si.meldefen.feelif.feeliflib.Feelif.Directions;
import si.meldefen.feelif.stubs.TtsStandIn;
import si.meldefen.feelif.world.activityFunctions.MainFunctions;
import si.meldefen.feelif.world.general.LEVEL;

@RunWith(RobolectricTestRunner.class)
public class AllGameActivityTest {

    @Before
    public void speakingTakesTime() {
        TtsStandIn.millisPerCharacter = 50;
    }

    @Test
    public void introductionLoadsAsksTheFourDirectionsAndRaisesTheStoredLevel() {
        GamePlayer player = new GamePlayer(LEVEL.LEVEL_0_INTRODUCTION);
        player.hear("Loading the game.");
        assertTrue(player.hear("Welcome to the journey!").endsWith("swipe up."));
        player.swipe(Directions.DIRECTION_UP);
        player.hear("Now the vibration points right.");
        player.swipe(Directions.DIRECTION_RIGHT);
        player.hear("Next, swipe down.");
        player.swipe(Directions.DIRECTION_DOWN);
        player.hear("Next, swipe left.");
        player.swipe(Directions.DIRECTION_LEFT);
        player.hear("Let's try one.");
        player.swipe(Directions.DIRECTION_LEFT);
        player.swipe(Directions.DIRECTION_RIGHT);
        player.hear("Introduction completed!");
        assertEquals(1, MainFunctions.getLevel(player.game));
        player.hear("Level 1 begins.");
    }
}
