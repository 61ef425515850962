/*
 * Checks that requests an app sends to the platform come back to their listeners, with
 * PlatformStandIn answering as the platform. The typical graph functions request goes out through
 * the Feelif instance of a BaseActivity and is read back through the static
 * Feelif.getTypicalGraphFunctions(). A separate FeelifPlatformServiceConnection gets a general
 * response listener for the language reply and its own listener for the purchase reply. connect()
 * comes before send(), and FeelifPlayer.idle() lets the answers arrive before they are checked.
 */
package si.meldefen.feelif.feeliflib.serviceconnection;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import si.meldefen.feelif.feeliflib.BaseActivity;
import si.meldefen.feelif.feeliflib.Feelif;
import si.meldefen.feelif.feeliflib.FeelifPlayer;
import si.meldefen.feelif.stubs.PlatformStandIn;

/** The platform connection's other requests, as an app sends them, answered by the platform. */
@RunWith(RobolectricTestRunner.class)
public class PlatformRequestsTest {

    @Test
    public void typicalFunctionsLanguageAndPurchaseComeBackToTheirListeners() throws Exception {
        BaseActivity screen = (BaseActivity) FeelifPlayer.caller();
        screen.getFeelifInstance().typicalGraphFunctions(screen);
        FeelifPlayer.idle();
        assertEquals(PlatformStandIn.typicalGraphFunctions, Feelif.getTypicalGraphFunctions());

        // Both listeners append to one list, so the final assertion also checks that the language
        // reply arrives before the purchase reply.
        List<String> replies = new ArrayList<>();
        FeelifPlatformServiceConnection connection = new FeelifPlatformServiceConnection(screen);
        connection.setOnResponseListener(r -> {
            LanguageResponse language = LanguageResponse.parseFrom(r.getData());
            replies.add(language.getLanguage() + " (" + language.getLanguageCode() + ")");
        });
        connection.setInAppPurchaseResponseListener((message, code) -> replies.add(code == 0 ? "bought" : "not bought"));
        connection.connect();
        connection.send(new LanguageRequest());
        connection.send(new InAppPurchaseRequest(7, 1));
        FeelifPlayer.idle();
        assertEquals(Arrays.asList("English (en)", "not bought"), replies);
    }
}
