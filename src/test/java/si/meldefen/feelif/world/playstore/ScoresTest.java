/*
 * Checks the four leaderboard tabs of the scores page against games posted to GameServerStandIn.
 * play signs each player in, uploads their games through GameUploadHandler and waits until the
 * server holds them. The tabs are expected to show top scores and the first players to reach
 * 10000, 50000 and 100000 coins. With the default network inactive, every tab shows the
 * no-internet text and hides its progress bar.
 */
package si.meldefen.feelif.world.playstore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import si.meldefen.feelif.stubs.GameServerStandIn;
import si.meldefen.feelif.world.R;
import si.meldefen.feelif.world.activityFunctions.MainFunctions;
import si.meldefen.feelif.world.general.GameUploadHandler;
import si.meldefen.feelif.world.playstore.fragments.ScoresFragment;
import si.meldefen.feelif.world.xml.request.XmlGameStatsRequest;
import si.meldefen.feelif.world.xml.structures.XmlGame;

@RunWith(RobolectricTestRunner.class)
public class ScoresTest {

    /** Signs the player in and posts their games ({score, time in ms} each) as the game does at game over. */
    private static void play(String email, String name, int[]... games) {
        Screens.signIn(email, name, 1);
        ArrayList<XmlGame> posted = new ArrayList<>();
        for (int[] game : games) {
            // game[0] is the score and game[1] the time in ms. Every other argument is the same
            // for each game, and the token is the one of the player just signed in.
            posted.add(new XmlGame(MainFunctions.getToken(Screens.context()), 1, new ArrayList<>(), new ArrayList<>(),
                    game[0], game[1], false, false, true, false));
        }
        new GameUploadHandler(Screens.context()).execute(new XmlGameStatsRequest(posted));
        // The upload runs asynchronously, so this waits until the server holds as many games for
        // this email as were posted.
        GameServerStandIn.idleUntil(() -> GameServerStandIn.user(email).games.size() == games.length);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Title and description of each row of a page. */
    private static String rows(View page) {
        RecyclerView list = page.findViewById(R.id.recyclerView_top);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // findViewHolderForAdapterPosition gives null for a row that is not laid out, so every
            // row must fit on screen. An empty list gives the empty string.
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            rows.append(text(row, R.id.item_title)).append(": ").append(text(row, R.id.item_description)).append('\n');
        }
        return rows.toString();
    }

    @Test
    public void fourTabsShowWhatTheServerRanks() {
        // The expected rows follow from these games. The best single scores are Player 45000 in
        // 100000 ms (1 min 40 s), Bob 8000 in 50 s and Ana 6000 in 70000 ms (1 min 10 s). Ana's
        // two games add to 11000 coins in 130000 ms (2 min 10 s). Player's add to 54000 in 140000
        // ms (2 min 20 s). Bob's 8000 never reaches 10000.
        play("ana@example.com", "Ana", new int[]{6000, 70000}, new int[]{5000, 60000});
        play("bob@example.com", "Bob", new int[]{8000, 50000});
        play(Screens.EMAIL, "Player", new int[]{9000, 40000}, new int[]{45000, 100000});

        PSMainActivity activity = Screens.startMain();
        // Row 4 of the main menu list opens the scores page.
        Screens.click(Screens.row(activity, R.id.recyclerView, 4));
        ScoresFragment scores = (ScoresFragment) activity.getCurrentFragment();
        // The wait ends only when all four tabs have a description, which means the answer for
        // each tab has arrived.
        GameServerStandIn.idleUntil(() -> scores.getDescription(0) != null && scores.getDescription(1) != null
                && scores.getDescription(2) != null && scores.getDescription(3) != null);

        View top = PagesTest.page(activity, 0);
        assertEquals("Top scores", text(top, R.id.top_bar_title));
        assertEquals("You are number 1 of 3 players.", text(top, R.id.top_bar_desc));
        assertEquals(View.GONE, top.findViewById(R.id.progressBarHolder).getVisibility());
        assertEquals("1. Player: 45000 coins with a time of 1 min and 40 s\n"
                + "2. Bob: 8000 coins with a time of 50 s\n"
                + "3. Ana: 6000 coins with a time of 1 min and 10 s\n", rows(top));

        View first10000 = PagesTest.page(activity, 1);
        assertEquals("First to 10000 coins", text(first10000, R.id.top_bar_title));
        assertEquals("You were number 2 to reach 10000 coins.", text(first10000, R.id.top_bar_desc));
        assertEquals("1. Ana: Reached 10000 coins in 2 min and 10 s\n"
                + "2. Player: Reached 10000 coins in 2 min and 20 s\n", rows(first10000));

        View first50000 = PagesTest.page(activity, 2);
        assertEquals("You were number 1 to reach 50000 coins.", text(first50000, R.id.top_bar_desc));
        assertEquals("1. Player: Reached 50000 coins in 2 min and 20 s\n", rows(first50000));

        View first100000 = PagesTest.page(activity, 3);
        // No player's games add up to 100000 coins, so this tab has no rows.
        assertEquals("Nobody has reached 100000 coins yet.", text(first100000, R.id.top_bar_desc));
        assertEquals("", rows(first100000));
    }

    @Test
    public void offlineEveryTabSaysThereIsNoConnection() {
        Screens.signIn(1);
        // The network is turned off before the main screen starts, so the scores page finds no
        // connection from its first request.
        shadowOf((ConnectivityManager) Screens.context().getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        PSMainActivity activity = Screens.startMain();
        Screens.click(Screens.row(activity, R.id.recyclerView, 4));
        for (int tab = 0; tab < 4; tab++) {
            View page = PagesTest.page(activity, tab);
            assertEquals(Screens.context().getString(R.string.leaderboards_no_internet), text(page, R.id.top_bar_desc));
            assertEquals(View.GONE, page.findViewById(R.id.progressBarHolder).getVisibility());
        }
    }
}
