/*
 * Drives the account editor of a player signed in with Screens.signIn(1): it reads the current
 * nickname, saves a new one, then tries an empty one. The save helper opens the editor from the
 * player header, types and presses save, so each call must start on the main screen. A valid save
 * is awaited through GameServerStandIn until MainFragment returns, then checked on the server
 * record and the header. The empty save must change nothing.
 */
package si.meldefen.feelif.world.playstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import si.meldefen.feelif.stubs.GameServerStandIn;
import si.meldefen.feelif.world.R;
import si.meldefen.feelif.world.playstore.fragments.EditAccountFragment;
import si.meldefen.feelif.world.playstore.fragments.MainFragment;

@RunWith(RobolectricTestRunner.class)
public class EditAccountTest {

    /**
     * Asserting the editor fragment before typing makes a failed navigation stop here, ahead of
     * the text and save steps.
     */
    private static void save(PSMainActivity activity, String nickname) {
        Screens.click(activity.findViewById(R.id.layout_player));
        assertTrue(activity.getCurrentFragment() instanceof EditAccountFragment);
        ((EditText) activity.findViewById(R.id.nicknameEditText)).setText(nickname);
        Screens.click(activity.findViewById(R.id.save_button));
    }

    @Test
    public void newNicknameReachesTheServerAndEmptyOneIsRefused() {
        Screens.signIn(1);
        PSMainActivity activity = Screens.startMain();
        Screens.click(activity.findViewById(R.id.layout_player));
        // "Player" is the nickname before any edit; going back afterwards returns to the main
        // screen that save starts from.
        assertEquals("Player", ((EditText) activity.findViewById(R.id.nicknameEditText)).getText().toString());
        activity.onBackPressed();
        Screens.idle();

        save(activity, "Robin");
        GameServerStandIn.idleUntil(() -> activity.getCurrentFragment() instanceof MainFragment);
        assertEquals("Robin", GameServerStandIn.user(Screens.EMAIL).nickname);
        assertEquals("Robin", ((TextView) activity.findViewById(R.id.username)).getText().toString());

        // The count is taken before the empty save, so a progress dialog from any request would
        // raise it.
        int dialogs = ShadowDialog.getShownDialogs().size();
        save(activity, "");
        assertEquals("Enter a nickname.", ((TextInputLayout) activity.findViewById(R.id.nicknameInputLayout)).getError().toString());
        // Nothing was sent: no request, so no progress dialog, and the screen stays.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertTrue(activity.getCurrentFragment() instanceof EditAccountFragment);
        assertEquals("Robin", GameServerStandIn.user(Screens.EMAIL).nickname);
    }
}
