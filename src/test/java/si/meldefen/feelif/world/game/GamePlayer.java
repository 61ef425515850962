package si.meldefen.feelif.world.game;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import si.meldefen.feelif.feeliflib.FeelifPlayer;
import si.meldefen.feelif.feelifjourney.states.GameStateManager;
import si.meldefen.feelif.feelifjourney.states.PlayState;
import si.meldefen.feelif.stubs.PlatformStandIn;
import si.meldefen.feelif.stubs.RendererStandIn;
import si.meldefen.feelif.stubs.TtsStandIn;
import si.meldefen.feelif.world.activityFunctions.MainFunctions;
import si.meldefen.feelif.world.general.LEVEL;
import si.meldefen.feelif.world.playstore.PSFinishActivity;

/**
 * Plays AllGameActivity as a person does: started with the intent PSFinishActivity starts it
 * with, touched by FeelifPlayer's fingers at dot positions, heard through the speech stand-in.
 * The main looper's clock is the game's clock (RendererStandIn draws a frame every 16 ms of it).
 */
final class GamePlayer {

    final PSFinishActivity finish;
    final Intent started;
    final ActivityController<AllGameActivity> controller;
    final AllGameActivity game;
    private final FeelifPlayer hands;
    private int heard = 0;

    GamePlayer(LEVEL level) {
        // The main menus cache the gameplay setting before any game starts.
        MainFunctions.getTextForMode(MainFunctions.SHOW_GAMEPLAY_KEY,
                MainFunctions.isActivated(RuntimeEnvironment.getApplication(), MainFunctions.SHOW_GAMEPLAY_KEY));
        Bundle extras = MainFunctions.getExtras(RuntimeEnvironment.getApplication(), level);
        finish = Robolectric.buildActivity(PSFinishActivity.class, new Intent().putExtras(extras)).setup().get();
        started = shadowOf(finish).getNextStartedActivityForResult().intent;
        controller = Robolectric.buildActivity(AllGameActivity.class, started).setup();
        game = controller.get();
        hands = new FeelifPlayer(game);
        awaitAssets();
    }

    /**
     * Plays until the game has loaded what it needs to start, then lets the loading of the rest
     * finish, as it does on a tablet while the first lines are said. (Loading takes wall time,
     * the game's clock is the looper's.)
     */
    private void awaitAssets() {
        long start = System.currentTimeMillis();
        while (!playState().isSetupFinished()) {
            if (System.currentTimeMillis() - start > 60_000) {
                fail("the game's assets did not load");
            }
            play(RendererStandIn.FRAME_MS);
        }
        playState().getGameAssetManager().finishLoading();
    }

    private PlayState playState() {
        GameStateManager states = ReflectionHelpers.getField(game.getGame(), "gameStateManager");
        return states.peek();
    }

    /** Lets the game run for the given time of its clock. */
    void play(long millis) {
        for (long t = 0; t < millis; t += RendererStandIn.FRAME_MS) {
            FeelifPlayer.idleFor(RendererStandIn.FRAME_MS);
        }
    }

    /**
     * Plays until a line containing the text has been spoken to its end, after the lines heard so
     * far, and returns it.
     */
    String hear(String text) {
        for (int t = 0; t < 60_000; t += RendererStandIn.FRAME_MS) {
            List<String> spoken = TtsStandIn.spoken();
            for (int i = heard; i < spoken.size(); i++) {
                if (spoken.get(i).contains(text)) {
                    heard = i + 1;
                    play((long) spoken.get(i).length() * TtsStandIn.millisPerCharacter + 200);
                    return spoken.get(i);
                }
            }
            play(RendererStandIn.FRAME_MS);
        }
        fail("not spoken: " + text + "; spoken after the last heard line: " + TtsStandIn.spoken().subList(heard, TtsStandIn.spoken().size()));
        return null;
    }

    /** Plays until the game waits for a swipe. */
    void awaitRound() {
        for (int t = 0; !game.listenForGesture; t += RendererStandIn.FRAME_MS) {
            if (t > 20_000) {
                fail("no round started; spoken: " + TtsStandIn.spoken());
            }
            play(RendererStandIn.FRAME_MS);
        }
    }

    /** Waits for the next round and answers it with the direction it asks for, or a wrong one. */
    void answer(boolean right) {
        awaitRound();
        swipe(right ? game.direction : game.direction == 0 ? 1 : 0);
    }

    /** Answers round after round until a line containing the text is said. */
    String answerUntil(boolean right, String text) {
        for (int answers = 0; !spokenSinceHeard(text); answers++) {
            if (answers == 30) {
                fail("not spoken after 30 answers: " + text);
            }
            answer(right);
            play(600);
        }
        return hear(text);
    }

    private boolean spokenSinceHeard(String text) {
        List<String> spoken = TtsStandIn.spoken();
        for (int i = heard; i < spoken.size(); i++) {
            if (spoken.get(i).contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The score that the game's top bar shows. */
    String topBarScore() {
        return playState().getDrawnScore();
    }

    /** Swipes from the middle dot five dots in the direction (Feelif.Directions). */
    void swipe(int direction) {
        int[][] steps = {{-1, 0}, {1, 0}, {0, -1}, {0, 1}, {-1, 1}, {1, 1}, {-1, -1}, {1, -1}};
        int column = PlatformStandIn.columns / 2, row = PlatformStandIn.rows / 2;
        hands.swipe(column, row, column + 5 * steps[direction][0], row + 5 * steps[direction][1]);
    }

    /** A double tap on the middle dot. */
    void doubleTap() {
        hands.doubleTap(PlatformStandIn.columns / 2, PlatformStandIn.rows / 2);
    }

    /** Hands the game's result to the finish screen that started it, as Android does. */
    void returnResult() {
        shadowOf(finish).receiveResult(started, shadowOf(game).getResultCode(), shadowOf(game).getResultIntent());
    }

    /** Clicks the button of the dialog on top that shows the text. */
    void choose(String text) {
        View button = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        if (button == null) {
            fail("no button " + text);
        }
        button.performClick();
    }

    private static View find(View view, String text) {
        if (view.hasOnClickListeners() && contains(view, text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean contains(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
