/*
 * Checks the dial pad's call key in two set-ups, with Robolectric granting the call and
 * phone-state permissions. Without a caller's intent, the key places the call itself. While the
 * shadow TelephonyManager has no line number, it speaks that there is no network and starts
 * nothing. Once a line number is set, it speaks the digits and starts an ACTION_CALL with a tel:
 * URI. With an intent in the "intent" extra, the key instead starts that intent carrying the typed
 * number in a Contact, and it takes the input bar's vibration pattern.
 */
package si.meldefen.feelif.feeliflib.telephony;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static si.meldefen.feelif.feeliflib.FeelifPlayer.lastSpoken;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import si.meldefen.feelif.feeliflib.FeelifPlayer;
import si.meldefen.feelif.feeliflib.Tile;

@RunWith(RobolectricTestRunner.class)
public class DialPadActivityTest {

    /**
     * Returns the first tile whose icon is "Call" and fails the test with an AssertionError if the
     * pad has none.
     */
    private static Tile callKey(DialPadActivity pad) {
        for (Tile tile : pad.getTiles()) {
            if ("Call".equals(tile.getIcon())) {
                return tile;
            }
        }
        throw new AssertionError("No call key");
    }

    @Test
    public void typedNumberIsCalledWhenThePhoneHasALineOrHandedToTheCallersIntent() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        FeelifPlayer.caller();
        DialPadActivity pad = Robolectric.buildActivity(DialPadActivity.class).setup().get();
        FeelifPlayer.idle();
        FeelifPlayer player = new FeelifPlayer(pad);

        player.doubleTapTiles("0", "4", "0", "1", "Call");
        assertEquals("There is no mobile network service. The call cannot be made.", lastSpoken());
        // The refusal starts no activity at all, so the queue of started activities is still
        // empty.
        assertNull(shadowOf(pad).getNextStartedActivity());

        // Setting a line-1 number is what turns the refusal above into a call; the digits typed
        // earlier are still in the input, so only Call is tapped again.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+38640555666");
        player.doubleTapTiles("Call");
        // The number is spoken digit by digit, separated by spaces, so "0401" becomes "0 4 0 1".
        assertEquals("Calling 0 4 0 1", lastSpoken());
        Intent call = shadowOf(pad).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0401", call.getDataString());

        Intent messages = new Intent("si.meldefen.feelif.action.WRITE_MESSAGE");
        // The caller's intent is passed in the "intent" extra; the pad starts this intent itself
        // instead of dialing.
        DialPadActivity handing = Robolectric.buildActivity(DialPadActivity.class, new Intent().putExtra("intent", messages)).setup().get();
        FeelifPlayer.idle();
        // With a caller's intent the call key vibrates as the input bar does; without, it does not.
        assertArrayEquals(handing.tInput.getVibration().getPattern(), callKey(handing).getVibration().getPattern());
        assertFalse(Arrays.equals(pad.tInput.getVibration().getPattern(), callKey(pad).getVibration().getPattern()));
        new FeelifPlayer(handing).doubleTapTiles("0", "4", "Call");
        Intent handed = shadowOf(handing).getNextStartedActivity();
        assertEquals("si.meldefen.feelif.action.WRITE_MESSAGE", handed.getAction());
        // The typed digits travel as the phone number of the serialized Contact in the "contact"
        // extra.
        assertEquals("04", ((Contact) handed.getSerializableExtra("contact")).getPhoneNumber());
    }
}
