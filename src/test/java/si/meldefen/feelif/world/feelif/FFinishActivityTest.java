/*
 * Drives the result screen FFinishActivity as the level list opens it: it starts AllGameActivity
 * for a result with request code 1000, and each game result comes back through a pause, stop,
 * restart and resume cycle. The tests check the spoken score, that Restart starts a new game for
 * the same level and replaces the score, and that Back finishes the screen. They also check which
 * results close the screen and which are ignored. Before each test, setup stores Feelif mode and
 * level 1 as reached, clears the cached level list and builds the main menu.
 */
package si.meldefen.feelif.world.feelif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.meldefen.feelif.feeliflib.FeelifPlayer.lastSpoken;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import si.meldefen.feelif.feeliflib.FeelifPlayer;
import si.meldefen.feelif.world.activityFunctions.LevelsFunctions;
import si.meldefen.feelif.world.activityFunctions.MainFunctions;
import si.meldefen.feelif.world.game.AllGameActivity;
import si.meldefen.feelif.world.general.GameLevel;
import si.meldefen.feelif.world.general.LEVEL;

@RunWith(RobolectricTestRunner.class)
public class FFinishActivityTest {

    /**
     * Only serves as the activity from which handleLevelSelection starts the result screen.
     */
    private FMainActivity menu;

    @Before
    public void startInFeelifModeWithLevelOneReached() {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes the preference synchronously, so the menu built below already reads Feelif
        // mode.
        MainFunctions.getSharedPreferences(context).edit().putBoolean(MainFunctions.APP_PLAYSTORE_KEY, false).commit();
        // With level 1 stored as reached, the tests can select LEVEL_1_VIBRATION_DIRECTIONS_BASIC
        // as well as the introduction.
        MainFunctions.setLevel(context, 1);
        // the level list is cached for the process; a fresh process starts without it
        ReflectionHelpers.setStaticField(LevelsFunctions.class, "levels", null);
        menu = Robolectric.buildActivity(FMainActivity.class).setup().get();
        FeelifPlayer.idle();
    }

    /** The result screen as the level list opens it, and the game it starts for a result. */
    private ActivityController<FFinishActivity> play(LEVEL level, Intent[] game) {
        // The menu is the starting activity, so the intent it records can be read from its shadow
        // on the next line.
        LevelsFunctions.handleLevelSelection(menu, null, level);
        // started plainly (request code -1); taken from the same list as the game's start below
        Intent toFinish = shadowOf(menu).getNextStartedActivityForResult().intent;
        // setup() runs create, start and resume, and during them the screen starts the game that
        // the lines below read.
        ActivityController<FFinishActivity> finish = Robolectric.buildActivity(FFinishActivity.class, toFinish).setup();
        FeelifPlayer.idle();
        ShadowActivity.IntentForResult started = shadowOf(finish.get()).getNextStartedActivityForResult();
        // The later results are delivered against this same request, through the intent kept in
        // game[0].
        assertEquals(1000, started.requestCode);
        assertEquals(AllGameActivity.class.getName(), started.intent.getComponent().getClassName());
        // The one-slot array hands the game intent back to the caller alongside the returned
        // controller. The caller needs the controller to drive the lifecycle and the intent to
        // send results and read the level.
        game[0] = started.intent;
        return finish;
    }

    private static void gameEnds(ActivityController<FFinishActivity> finish, Intent game, Intent result) {
        // The screen is paused and stopped before the result arrives and restarted afterwards, the
        // order Android uses when a started activity returns. The idle call follows, and only then
        // do the tests read what was spoken.
        finish.pause().stop();
        shadowOf(finish.get()).receiveResult(game, Activity.RESULT_OK, result);
        finish.restart().resume();
        FeelifPlayer.idle();
    }

    /** The dot at the centre of a tile. */
    private static Point centreOfTile(FFinishActivity finish, int id) {
        // The centre is used so that a touch lands inside the tile whatever its size.
        Rect r = finish.findTileById(id).getDotRect();
        return new Point(r.centerX(), r.centerY());
    }

    @Test
    public void gameResultOffersScoreRestartAndBack() {
        Intent[] game = new Intent[1];
        ActivityController<FFinishActivity> controller = play(LEVEL.LEVEL_1_VIBRATION_DIRECTIONS_BASIC, game);
        FFinishActivity finish = controller.get();
        // The game intent carries the GameLevel as the serializable "game_level" extra, and the
        // results below send the same object back.
        GameLevel level = (GameLevel) game[0].getSerializableExtra("game_level");
        assertEquals(LEVEL.LEVEL_1_VIBRATION_DIRECTIONS_BASIC, level.getLevel());

        gameEnds(controller, game[0], new Intent().putExtra("game_level", level).putExtra("game_score", 5));
        assertTrue(lastSpoken().startsWith("You collected 5 coins"));
        FeelifPlayer player = new FeelifPlayer(finish);
        // Tiles 0, 3 and 4 are the score, restart and back tiles, as the words spoken for them
        // confirm.
        Point score = centreOfTile(finish, 0), restart = centreOfTile(finish, 3), back = centreOfTile(finish, 4);
        // A touch down only speaks the tile, and the matching up releases it before the next
        // gesture.
        player.down(score.x, score.y);
        assertEquals("Score 5 coins", lastSpoken());
        player.up(score.x, score.y);

        // A double tap activates the tile. Here it starts a second game with the same request code
        // and level.
        player.doubleTap(restart.x, restart.y);
        assertEquals("Restart", lastSpoken());
        ShadowActivity.IntentForResult again = shadowOf(finish).getNextStartedActivityForResult();
        assertEquals(1000, again.requestCode);
        assertEquals(level.getLevel(), ((GameLevel) again.intent.getSerializableExtra("game_level")).getLevel());
        // the second game's score replaces the first one's on the score tile
        gameEnds(controller, again.intent, new Intent().putExtra("game_level", level).putExtra("game_score", 2));
        player.down(score.x, score.y);
        assertEquals("Score 2 coins", lastSpoken());
        player.up(score.x, score.y);

        player.doubleTap(back.x, back.y);
        assertEquals("Back", lastSpoken());
        // Back finishes the screen; the test checks nothing else for it.
        assertTrue(finish.isFinishing());
    }

    @Test
    public void introductionAndSkippedFinishCloseTheScreenOtherResultsAreIgnored() {
        Intent[] game = new Intent[1];
        ActivityController<FFinishActivity> intro = play(LEVEL.LEVEL_0_INTRODUCTION, game);
        // For the introduction, a result carrying only the level closes the screen, with no score
        // needed.
        gameEnds(intro, game[0], new Intent().putExtra("game_level", game[0].getSerializableExtra("game_level")));
        assertTrue(intro.get().isFinishing());

        ActivityController<FFinishActivity> skipped = play(LEVEL.LEVEL_1_VIBRATION_DIRECTIONS_BASIC, game);
        // skip_finish set to true closes the screen even after a normal level.
        gameEnds(skipped, game[0], new Intent().putExtra("game_level", game[0].getSerializableExtra("game_level"))
                .putExtra("skip_finish", true));
        assertTrue(skipped.get().isFinishing());

        ActivityController<FFinishActivity> cancelled = play(LEVEL.LEVEL_1_VIBRATION_DIRECTIONS_BASIC, game);
        // Here the screen is only paused and stopped, never restarted. With RESULT_CANCELED and no
        // data it neither finishes nor builds any tiles.
        cancelled.pause().stop();
        shadowOf(cancelled.get()).receiveResult(game[0], Activity.RESULT_CANCELED, null);
        assertFalse(cancelled.get().isFinishing());
        assertTrue(cancelled.get().getTiles().isEmpty());
    }
}
