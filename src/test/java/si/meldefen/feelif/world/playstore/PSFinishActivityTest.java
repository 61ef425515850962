/*
 * Tests PSFinishActivity, which on setup starts AllGameActivity for a result with request code
 * 1000. When the result comes back, it either shows and speaks the score, time and discount, or
 * closes at once. The result helper builds the extras a game returns, copying "game_level" from
 * the game's start intent. The tests cover a played level with Restart and Back, the introduction
 * and a skip_finish result closing at once, and a recreated screen that must not start a second
 * game.
 */
package si.meldefen.feelif.world.playstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.meldefen.feelif.feeliflib.FeelifPlayer.lastSpoken;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import si.meldefen.feelif.stubs.TtsStandIn;
import si.meldefen.feelif.world.R;
import si.meldefen.feelif.world.activityFunctions.LevelsFunctions;
import si.meldefen.feelif.world.game.AllGameActivity;
import si.meldefen.feelif.world.general.GameLevel;
import si.meldefen.feelif.world.general.LEVEL;

@RunWith(RobolectricTestRunner.class)
public class PSFinishActivityTest {

    /** The result the game hands back at game over. */
    private static Intent result(Intent game, int score, int time, int discount) {
        // game_sum_react_time is in milliseconds: 65000 becomes "1 min and 5 s" below.
        return new Intent().putExtra("game_level", game.getSerializableExtra("game_level"))
                .putExtra("game_score", score).putExtra("game_sum_react_time", time).putExtra("user_discount", discount);
    }

    @Test
    public void playLevelStartsTheGameAndShowsItsScore() {
        Screens.signIn(1);
        PSMainActivity main = Screens.startMain();
        // Row 0 is the "Continue" row. Its recorded intent is passed to a new activity, because a
        // start is only recorded here and never performed.
        Screens.click(Screens.row(main, R.id.recyclerView, 0));
        Intent finishIntent = shadowOf(main).getNextStartedActivity();
        PSFinishActivity finish = Robolectric.buildActivity(PSFinishActivity.class, finishIntent).setup().get();

        ShadowActivity.IntentForResult game = shadowOf(finish).getNextStartedActivityForResult();
        assertEquals(AllGameActivity.class.getName(), game.intent.getComponent().getClassName());
        // receiveResult below is matched to this start through the intent, and 1000 is the request
        // code the finish screen used.
        assertEquals(1000, game.requestCode);
        assertEquals(LEVEL.LEVEL_1_VIBRATION_DIRECTIONS_BASIC, ((GameLevel) game.intent.getSerializableExtra("game_level")).getLevel());

        // Every text checked below comes from these numbers: 12 coins, 65000 ms (65 s = 1 min 5 s)
        // and a 20% discount.
        shadowOf(finish).receiveResult(game.intent, Activity.RESULT_OK, result(game.intent, 12, 65000, 20));
        Screens.idle();
        assertEquals("Score: 12 coins", ((TextView) finish.findViewById(R.id.finish_score)).getText().toString());
        assertEquals("1 min and 5 s", ((TextView) finish.findViewById(R.id.finish_time)).getText().toString());
        assertEquals("You earned 20% more discount on a Feelif.", ((TextView) finish.findViewById(R.id.finish_discount)).getText().toString());
        // The spoken summary writes units out in full while the label shortens them. The discount
        // line is spoken after the summary, so it is lastSpoken().
        assertTrue(TtsStandIn.spoken().contains("You collected 12 coins in 1 minute and 5 seconds.\nTap Restart to play again, or Back to leave."));
        assertEquals("You earned 20% more discount on a Feelif.", lastSpoken());

        Screens.click(finish.findViewById(R.id.restart_button));
        // Restart starts a new game for a result rather than reusing the finished one.
        assertEquals(AllGameActivity.class.getName(), shadowOf(finish).getNextStartedActivityForResult().intent.getComponent().getClassName());
        Screens.click(finish.findViewById(R.id.back_button));
        assertTrue(finish.isFinishing());
    }

    @Test
    public void introductionAndSkippedFinishCloseAtOnce() {
        Screens.signIn(1);
        // Two cases must close at once: the introduction level, and a level-1 result with
        // skip_finish true.
        for (Intent result : new Intent[]{
                new Intent().putExtra("game_level", LevelsFunctions.getGameLevel(Screens.context(), LEVEL.LEVEL_0_INTRODUCTION)),
                new Intent().putExtra("game_level", LevelsFunctions.getGameLevel(Screens.context(), LEVEL.LEVEL_1_VIBRATION_DIRECTIONS_BASIC))
                        .putExtra("skip_finish", true)}) {
            Intent start = new Intent(Screens.context(), PSFinishActivity.class).putExtras(result);
            PSFinishActivity finish = Robolectric.buildActivity(PSFinishActivity.class, start).setup().get();
            ShadowActivity.IntentForResult game = shadowOf(finish).getNextStartedActivityForResult();
            // The same intent is used both as start extras and as the returned result, so the
            // level returned matches the level started.
            shadowOf(finish).receiveResult(game.intent, Activity.RESULT_OK, result);
            assertTrue(finish.isFinishing());
            // When the screen closes at once, the discount view stays GONE.
            assertEquals(View.GONE, finish.findViewById(R.id.finish_discount).getVisibility());
        }
    }

    @Test
    public void recreatingTheResultScreenStartsNoSecondGame() {
        Screens.signIn(1);
        Intent start = new Intent(Screens.context(), PSFinishActivity.class)
                .putExtra("game_level", LevelsFunctions.getGameLevel(Screens.context(), LEVEL.LEVEL_1_VIBRATION_DIRECTIONS_BASIC));
        ActivityController<PSFinishActivity> controller = Robolectric.buildActivity(PSFinishActivity.class, start).setup();
        // recreate() runs the lifecycle again with the same intent. The loop drains every recorded
        // start-for-result and counts those for AllGameActivity, which must total exactly one.
        controller.recreate();
        int games = 0;
        for (ShadowActivity.IntentForResult started; (started = shadowOf(controller.get()).getNextStartedActivityForResult()) != null; ) {
            games += AllGameActivity.class.getName().equals(started.intent.getComponent().getClassName()) ? 1 : 0;
        }
        assertEquals(1, games);
    }
}
