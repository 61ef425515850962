/*
 * Exercises the leaderboard with the network state set through ShadowNetworkCapabilities. Online,
 * ten players each register and post one game through FeelifServerConnection, and the device gets
 * its own token. The board built from the menu's intent then lists the scores highest first as
 * tiles over two pages; a swipe turns the page and a touch speaks an entry. Offline, the menu's
 * leaderboard card answers with a spoken message and starts nothing, and a board opened anyway has
 * no tiles.
 */
package si.meldefen.feelif.world.feelif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.meldefen.feelif.feeliflib.FeelifPlayer.lastSpoken;

import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import si.meldefen.feelif.feeliflib.FeelifPlayer;
import si.meldefen.feelif.feeliflib.Tile;
import si.meldefen.feelif.stubs.GameServerStandIn;
import si.meldefen.feelif.stubs.TtsStandIn;
import si.meldefen.feelif.world.R;
import si.meldefen.feelif.world.activityFunctions.MainFunctions;
import si.meldefen.feelif.world.systemspecific.FeelifServerConnection;
import si.meldefen.feelif.world.xml.response.XmlAuthResponse;
import si.meldefen.feelif.world.xml.response.XmlGameStatsResponse;
import si.meldefen.feelif.world.xml.structures.XmlGame;

@RunWith(RobolectricTestRunner.class)
public class FLeaderBoardActivityTest {

    /**
     * One application context serves setup, the network state and every server call.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private FMainActivity menu;

    @Before
    public void startInFeelifMode() {
        MainFunctions.getSharedPreferences(context).edit().putBoolean(MainFunctions.APP_PLAYSTORE_KEY, false).commit();
        menu = Robolectric.buildActivity(FMainActivity.class).setup().get();
        FeelifPlayer.idle();
    }

    /**
     * Every transport given is added to one capabilities object, which is attached to the active
     * network. With no transport the menu reports no internet connection, as the offline test
     * shows.
     */
    private void network(int... transports) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        for (int transport : transports) {
            shadowOf(capabilities).addTransportType(transport);
        }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /** A player signs up at the server and posts one game, as the app does. */
    private void playerWithGame(String nickname, int coins) {
        // Responses arrive through listeners keyed by response class, so one-element arrays catch
        // them. idleUntil is given the condition that each response has arrived before the next
        // step runs, because the post needs the token from the registration.
        FeelifServerConnection connection = new FeelifServerConnection(context);
        XmlAuthResponse[] auth = new XmlAuthResponse[1];
        boolean[] posted = new boolean[1];
        connection.addOnResponseListener(XmlAuthResponse.class, (FeelifServerConnection.OnResponseListener<XmlAuthResponse>) r -> auth[0] = r);
        connection.addOnResponseListener(XmlGameStatsResponse.class, (FeelifServerConnection.OnResponseListener<XmlGameStatsResponse>) r -> posted[0] = true);
        // The nickname is lowercased with spaces turned into dots, so each of the ten nicknames
        // registers a distinct account.
        connection.sendRegisterRequest("", nickname, nickname.toLowerCase().replace(' ', '.') + "@example.com", "secret");
        GameServerStandIn.idleUntil(() -> auth[0] != null);
        // The coins argument is the value the board ranks by.
        connection.sendXmlGameStatsRequest(Collections.singletonList(new XmlGame(auth[0].getToken(), 1,
                new ArrayList<>(), new ArrayList<>(), coins, 60000, false, false, false, false)));
        GameServerStandIn.idleUntil(() -> posted[0]);
    }

    @Test
    public void onlineTheTopScoresAreTilesOnPagesAndTheirCountIsSpoken() {
        network(NetworkCapabilities.TRANSPORT_WIFI);
        // this device's anonymous account, as the splash screen gets it
        MainFunctions.getFreshToken(context);
        // The token differs from DEFAULT_TOKEN only once the server has answered getFreshToken.
        GameServerStandIn.idleUntil(() -> !MainFunctions.getToken(context).equals(MainFunctions.DEFAULT_TOKEN));
        // Player i posts 10 × i coins, so Player 10 (100 coins) ranks 1, Player 4 (40 coins) ranks
        // 7 and Player 3 ranks 8.
        for (int i = 1; i <= 10; i++) {
            playerWithGame("Player " + i, 10 * i);
        }

        assertTrue(MainFunctions.startLeaderBoardsActivity(menu));
        FLeaderBoardActivity board = Robolectric.buildActivity(FLeaderBoardActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        GameServerStandIn.idleUntil(() -> TtsStandIn.spoken().contains("Showing 10 top scores."));
        // Ranks 1 to 7 are on the first page, since index 6 of page 0 is rank 7. Rank 8, tile id
        // 7, is spoken only after turning to the second page.
        assertEquals(2, board.getTotalPageNumber());
        List<String> firstPage = new ArrayList<>();
        for (Tile tile : board.getPage(0)) {
            firstPage.add(tile.getTtsMessage());
        }
        assertEquals("1. Player 10", firstPage.get(0));
        assertEquals("7. Player 4", firstPage.get(6));

        FeelifPlayer player = new FeelifPlayer(board);
        // A negative distance moves forward, as on the menu's cards, so the page number goes from
        // 0 to 1.
        player.swipeRight(-15);
        assertEquals(1, board.getCurrentPageNumber());
        // page_desc is filled with the shown page and the total, here 2 and 2.
        assertEquals(String.format(context.getString(R.string.page_desc), 2, 2), lastSpoken());
        Rect eighth = board.findTileById(7).getDotRect();
        player.down(eighth.centerX(), eighth.centerY());
        assertEquals("8. Player 3", lastSpoken());
    }

    @Test
    public void offlineTheMenuSaysSoAndTheBoardStaysEmpty() {
        network(/* no transport */);
        FeelifPlayer player = new FeelifPlayer(menu);
        // From the Play card, three forward swipes pass Levels and Playgrounds and reach
        // Leaderboards.
        for (int i = 0; i < 3; i++) {
            player.swipeRight(-15);
        }
        assertEquals(context.getString(R.string.main_leaderboards), lastSpoken());
        // This is the same point the menu test double-taps to activate the shown card.
        player.doubleTap(10, 14);
        assertEquals("No internet connection.", lastSpoken());
        assertNull(shadowOf(menu).getNextStartedActivity());

        // opened offline all the same: no request, no tiles; the count it announces while speech
        // is still starting is replaced by the page announcement
        FLeaderBoardActivity board = Robolectric.buildActivity(FLeaderBoardActivity.class).setup().get();
        FeelifPlayer.idle();
        assertTrue(board.getTiles().isEmpty());
        assertEquals(String.format(context.getString(R.string.page_desc), 1, 1), lastSpoken());
    }
}
