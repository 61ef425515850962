/*
 * Plays AllGameActivity through GamePlayer, with speech set to take 50 ms per character. The tests
 * follow the introduction, level 1's tutorial and rounds, coins and lives, vehicle upgrades and
 * downgrades, power-ups, the pause dialog and the result handed to FFinishActivity. They also
 * check that stats reach the server online and wait in offline_storage.bin offline until
 * connectivity returns. pastTheTutorialOfLevel1 is the shared start, and quitAfterOneCoin and
 * completeLevel1WithTwoRounds continue from it.
 */
package si.meldefen.feelif.world.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

import si.meldefen.feelif.feeliflib.Feelif.Directions;
import si.meldefen.feelif.stubs.GameServerStandIn;
import si.meldefen.feelif.stubs.RendererStandIn;
import si.meldefen.feelif.stubs.TtsStandIn;
import si.meldefen.feelif.world.R;
import si.meldefen.feelif.world.activityFunctions.MainFunctions;
import si.meldefen.feelif.world.general.GAME_TYPE;
import si.meldefen.feelif.world.general.GameLevel;
import si.meldefen.feelif.world.general.LEVEL;
import si.meldefen.feelif.world.general.VEHICLE;
import si.meldefen.feelif.world.playstore.PSMainActivity;

@RunWith(RobolectricTestRunner.class)
public class AllGameActivityTest {

    @Before
    public void speakingTakesTime() {
        // At this rate "Power-up!" (9 characters) takes 450 ms, so the game's waits for speech are
        // exercised.
        TtsStandIn.millisPerCharacter = 50;
    }

    @After
    public void speakingIsInstantAgain() {
        // The rate is a static field, so it is reset for the tests that expect instant speech.
        TtsStandIn.millisPerCharacter = 0;
    }

    @Test
    public void introductionLoadsAsksTheFourDirectionsAndRaisesTheStoredLevel() {
        GamePlayer player = new GamePlayer(LEVEL.LEVEL_0_INTRODUCTION);
        player.hear("Loading the game.");
        assertTrue(player.hear("Welcome to the journey!").endsWith("swipe up."));
        // Each swipe answers the direction just announced: up, right, down and left, then the left
        // and right of the try.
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
        // Finishing the introduction stores level 1, the value FFinishActivityTest sets by hand.
        assertEquals(1, MainFunctions.getLevel(player.game));
        player.hear("Level 1 begins.");
    }

    @Test
    public void aRightSwipeEarnsACoinAndAWrongSwipeOrATimeoutCostsAHeart() {
        GamePlayer player = pastTheTutorialOfLevel1();
        // game.direction is the current round's answer, and 1 - direction is passed below as a
        // wrong one.
        player.swipe(player.game.direction);
        player.play(2000);
        assertEquals("x 1", player.topBarScore());
        player.awaitRound();
        player.swipe(1 - player.game.direction);
        player.hear("You have 2 lives left.");
        player.awaitRound();
        // Playing the walking vehicle's whole time limit for directions lets the round run out.
        player.play(VEHICLE.WALKING.getTimeLimit(GAME_TYPE.DIRECTIONS));
        assertTrue(player.hear("You have 1 life left.").startsWith("Time is up."));
        // The score is still x 1 after the wrong swipe and the timeout, since each cost a life and
        // not a coin.
        assertEquals("x 1", player.topBarScore());
    }

    @Test
    public void rightAnswersUpgradeTheVehicleAndThreeFailsDowngradeItOrEndTheGame() {
        GamePlayer player = pastTheTutorialOfLevel1();
        player.answerUntil(true, "Upgraded to running.");
        player.answerUntil(true, "Upgraded to bike.");
        // The first wrong answers on the bike give the downgrade message, which begins with "Day
        // breaks.".
        String downgrade = player.answerUntil(false, "Downgraded to walking.");
        assertTrue(downgrade.startsWith("Day breaks."));
        player.answer(false);
        player.hear("You have 2 lives left.");
        player.answer(false);
        player.hear("You have 1 life left.");
        player.answer(false);
        // back pressed after the final crash, while its end is pending, still ends the game
        while (player.game.waitingForAnimation) {
            player.play(RendererStandIn.FRAME_MS);
        }
        player.game.onBackPressed();
        player.hear("Game over.");
        assertTrue(player.game.isFinishing());
    }

    @Test
    public void aDowngradeOnTheFirstVehicleKeepsItAndThePlayGoesOn() {
        GamePlayer player = pastTheTutorialOfLevel1();
        // A downgrade while on the first vehicle keeps it, and the next right swipe still earns a
        // coin.
        player.game.getGame().downgrade(1, true);
        player.swipe(player.game.direction);
        player.play(2000);
        assertEquals("x 1", player.topBarScore());
    }

    @Test
    public void aPowerUpIsHeldAfterFifteenRightAnswersAndADoubleTapPlaysIt() {
        GamePlayer player = pastTheTutorialOfLevel1();
        player.answerUntil(true, "You got a power-up! You have 1 power-up.");
        player.awaitRound();
        player.doubleTap();
        player.hear("Power-up!");
        // The power-up asks for two directions, and the count stays 2 after pausing and
        // continuing.
        assertEquals(2, player.game.powerUpDirections.size());
        // a pause during the power-up plays it again, with the same power-up
        player.game.onBackPressed();
        player.choose("Continue");
        player.hear("Power-up!");
        assertEquals(2, player.game.powerUpDirections.size());
        // A copy is iterated so the loop is unaffected by whatever the swipes do to
        // powerUpDirections.
        for (int direction : new ArrayList<>(player.game.powerUpDirections)) {
            player.swipe(direction);
        }
        assertTrue(player.hear("Amazing, power-up completed!").contains("Upgraded to bike."));
    }

    @Test
    public void pausingOffersContinueAndQuit() {
        GamePlayer player = pastTheTutorialOfLevel1();
        player.game.onBackPressed();
        // Back opens the pause dialog, and so does pausing the activity below.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        player.choose("Continue");
        player.hear("Get ready for the next one.");
        player.answer(true);
        player.play(2000);
        player.controller.pause();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        player.controller.resume();
        player.choose("Quit");
        assertTrue(player.game.isFinishing());
    }

    @Test
    public void theResultOfTheGameReachesTheFinishScreen() throws InterruptedException {
        GamePlayer player = quitAfterOneCoin();
        Intent result = shadowOf(player.game).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(player.game).getResultCode());
        assertEquals(LEVEL.LEVEL_1_VIBRATION_DIRECTIONS_BASIC, ((GameLevel) result.getSerializableExtra("game_level")).getLevel());
        assertEquals(1, result.getIntExtra("game_score", 0));
        // The reaction time sum is sent with the result along with the level and the score.
        assertTrue(result.getIntExtra("game_sum_react_time", 0) >= 1000);
        assertFalse(result.getBooleanExtra("skip_finish", false));
        player.returnResult();
        TextView score = player.finish.findViewById(R.id.finish_score);
        assertTrue(score.getText().toString().endsWith(": 1 coin"));
        assertFalse(player.finish.isFinishing());
        // The bird sound thread must end within a second of the game being destroyed.
        Thread birds = ReflectionHelpers.getField(player.game, "randomBirdSoundThread");
        birds.join(1000);
        assertFalse(birds.isAlive());
    }

    @Test
    public void quittingTheFirstTutorialWithoutACoinAsksTheFinishScreenToBeSkipped() {
        // Quitting level 1 during its tutorial sends score 0 with skip_finish set to true, so the
        // result screen closes itself.
        GamePlayer player = new GamePlayer(LEVEL.LEVEL_1_VIBRATION_DIRECTIONS_BASIC);
        player.hear("This vibration points left. Swipe left.");
        player.game.onBackPressed();
        player.choose("Quit");
        Intent result = shadowOf(player.game).getResultIntent();
        assertEquals(0, result.getIntExtra("game_score", -1));
        assertTrue(result.getBooleanExtra("skip_finish", false));
        player.returnResult();
        assertTrue(player.finish.isFinishing());
    }

    @Test
    public void theStatsReachTheServerOnlineAndWaitInAFileOfflineUntilConnectivityReturns() {
        Context app = RuntimeEnvironment.getApplication();
        // The device's user is fetched first, so the games it receives can be counted.
        GameServerStandIn.User user = userOfThisDevice(app);
        quitAfterOneCoin();
        GameServerStandIn.idleUntil(() -> user.games.size() == 1);
        assertEquals(1, user.games.get(0).score);

        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // With the default network inactive, the next game's stats are written to
        // offline_storage.bin instead.
        connectivity.setDefaultNetworkActive(false);
        quitAfterOneCoin();
        File offline = new File(app.getFilesDir(), "offline_storage.bin");
        GameServerStandIn.idleUntil(offline::exists);
        Robolectric.buildActivity(PSMainActivity.class).setup();
        connectivity.setDefaultNetworkActive(true);
        // The connectivity broadcast comes after the network is active again, and only then does
        // the stored game arrive with its score of 1.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        GameServerStandIn.idleUntil(() -> user.games.size() == 2);
        assertEquals(1, user.games.get(1).score);
    }

    @Test
    public void aCompletedLevelsRoundsAreSentWhenThePlayerQuitsBeforeTheNextLevelsFirstRound() {
        GameServerStandIn.User user = userOfThisDevice(RuntimeEnvironment.getApplication());
        // a level reached for the first time, left during its level-completed message
        GamePlayer player = completeLevel1WithTwoRounds();
        player.game.onBackPressed();
        player.choose("Quit");
        GameServerStandIn.idleUntil(() -> user.games.size() == 1);
        assertEquals(2, user.games.get(0).rounds);

        // a level played again, left in the next level's tutorial
        player = completeLevel1WithTwoRounds();
        player.hear("Level 2 begins.");
        player.game.onBackPressed();
        player.choose("Quit");
        GameServerStandIn.idleUntil(() -> user.games.size() == 3);
        assertEquals(LEVEL.LEVEL_1_VIBRATION_DIRECTIONS_BASIC.getIndex(), user.games.get(1).level);
        assertEquals(2, user.games.get(1).rounds);
    }

    /** The game server's user of the token the device registers for itself. */
    private static GameServerStandIn.User userOfThisDevice(Context app) {
        // The token reads "-1" until the registration answer has stored the device's token.
        MainFunctions.getFreshDeviceToken(app, true);
        GameServerStandIn.idleUntil(() -> !"-1".equals(MainFunctions.getToken(app)));
        return GameServerStandIn.userByToken(MainFunctions.getToken(app));
    }

    private static GamePlayer completeLevel1WithTwoRounds() {
        GamePlayer player = pastTheTutorialOfLevel1();
        player.answer(true);
        player.play(2000);
        // the last of level 1's three stages, one hit short of its end
        ReflectionHelpers.setField(player.game, "currentStageIndex", 2);
        // One hit short of the required hits, the next right answer completes level 1. Together
        // with the answer above, that makes the two rounds.
        player.game.stageHits = player.game.getCurrentStage().getRequiredHits(GAME_TYPE.DIRECTIONS) - 1;
        player.answer(true);
        player.play(500);
        return player;
    }

    private static GamePlayer quitAfterOneCoin() {
        GamePlayer player = pastTheTutorialOfLevel1();
        player.answer(true);
        player.play(2000);
        player.game.onBackPressed();
        player.choose("Quit");
        // The game is paused, stopped and destroyed here so its teardown runs before the tests
        // check the bird thread and the sent stats.
        player.controller.pause().stop().destroy();
        return player;
    }

    /** Level 1 opens with a tutorial of left and right; the first round follows it. */
    private static GamePlayer pastTheTutorialOfLevel1() {
        // The tutorial asks for left, then right, then explains the rule, and awaitRound returns
        // once the first scored round begins.
        GamePlayer player = new GamePlayer(LEVEL.LEVEL_1_VIBRATION_DIRECTIONS_BASIC);
        player.hear("This vibration points left. Swipe left.");
        player.swipe(Directions.DIRECTION_LEFT);
        player.hear("This vibration points right. Swipe right.");
        player.swipe(Directions.DIRECTION_RIGHT);
        player.hear("Swipe the way the vibration points.");
        player.awaitRound();
        return player;
    }
}
