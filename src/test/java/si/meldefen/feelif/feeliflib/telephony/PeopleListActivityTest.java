/*
 * Exercises the contact list screens through their real entry path. open() starts the category
 * screen with a caller's intent and chooses My contacts, or All contacts after one swipe. It then
 * builds the PeopleListActivity that screen starts. Phone contacts come from PhoneContactsStandIn
 * registered under the contacts authority, and spoken text is read back from TtsStandIn. The saved
 * My contacts list lives in the platform provider at PLATFORM_CONTACTS, which kept() reads. The
 * first test lists all contacts, reads one aloud, hands another to an ACTION_VIEW caller, and adds
 * a contact to My contacts through AddPeopleActivity before calling it. The second test picks a
 * contact that is already saved.
 */
package si.meldefen.feelif.feeliflib.telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.meldefen.feelif.feeliflib.FeelifPlayer.lastSpoken;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import si.meldefen.feelif.feeliflib.FeelifPlayer;
import si.meldefen.feelif.stubs.PhoneContactsStandIn;
import si.meldefen.feelif.stubs.TtsStandIn;

@RunWith(RobolectricTestRunner.class)
public class PeopleListActivityTest {

    /**
     * Content URI of the platform provider that stores the saved contact ids; the second test
     * writes to it directly and kept() reads it.
     */
    private static final Uri PLATFORM_CONTACTS = Uri.parse("content://si.meldefen.feelif.feelifplatform.systemspecific/contacts");

    /** Opens the contact categories for a caller's intent, picks one and returns the list it starts. */
    private static PeopleListActivity open(Intent target, boolean allContacts) {
        SelectContactCategoryActivity categories = Robolectric.buildActivity(SelectContactCategoryActivity.class,
                new Intent().putExtra("intent", target)).setup().get();
        FeelifPlayer.idle();
        FeelifPlayer player = new FeelifPlayer(categories);
        // One swipe right moves the selection from My contacts to All contacts; the double tap
        // then opens whichever category is selected.
        if (allContacts) {
            player.swipeRight(-14);
        }
        player.doubleTap(10, 14);
        Intent started = shadowOf(categories).getNextStartedActivity();
        // The list is built from the intent the category screen started, so it sees exactly the
        // extras that screen put in.
        PeopleListActivity list = Robolectric.buildActivity(PeopleListActivity.class, started).setup().get();
        FeelifPlayer.idle();
        return list;
    }

    @Test
    public void contactsAreSpokenHandedToTheCallerAndPickedIntoMyContacts() {
        PhoneContactsStandIn phone = Robolectric.setupContentProvider(PhoneContactsStandIn.class, ContactsContract.AUTHORITY);
        phone.add("Bor Kranjc", "+38640111222");
        phone.add("Ana Novak", "041123456");
        // This entry has no number, and the all-contacts list counts 2 below, so a contact without
        // a phone number is not listed.
        phone.add("Cene Zupan");

        PeopleListActivity all = open(new Intent(Intent.ACTION_VIEW), true);
        assertTrue(TtsStandIn.spoken().contains("Contacts. Selected: My contacts"));
        assertTrue(TtsStandIn.spoken().contains("All contacts"));
        assertTrue(TtsStandIn.spoken().contains("Page 1 of 1. Contacts: 2."));
        FeelifPlayer player = new FeelifPlayer(all);
        player.touchTile("Ana Novak");
        // The tile reads the name, then the number digit by digit.
        assertEquals("Ana Novak, 0 4 1 1 2 3 4 5 6", lastSpoken());
        player.doubleTapTiles("Bor Kranjc");
        Intent sms = shadowOf(all).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        // For an ACTION_VIEW caller, the chosen contact's number is handed over in an sms: URI.
        assertEquals("sms:+38640111222", sms.getDataString());

        PeopleListActivity mine = open(new Intent("si.meldefen.feelif.action.CALL_CONTACT"), false);
        // With nothing saved yet, the last phrase after the list opens is the hint to add a
        // contact.
        assertEquals("You have no saved contacts. Double tap the plus tile to add one.", lastSpoken());
        new FeelifPlayer(mine).doubleTapTiles("+");
        Intent pick = shadowOf(mine).getNextStartedActivity();
        AddPeopleActivity picker = Robolectric.buildActivity(AddPeopleActivity.class, pick).setup().get();
        FeelifPlayer.idle();
        new FeelifPlayer(picker).doubleTapTiles("Ana Novak");
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Robolectric does not pass results between separately built activities, so the picker's
        // result is delivered to the list by hand.
        shadowOf(mine).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        FeelifPlayer.idle();
        // Adding a contact that was not yet saved must not be announced as a removal.
        assertFalse(TtsStandIn.spoken().contains("Ana Novak removed."));

        // The saved list is a bracketed list of contact ids; "[2]" is the id of the contact just
        // picked, the same id carried by the Contact checked at the end.
        assertEquals("[2]", kept(mine));
        PeopleListActivity again = open(new Intent("si.meldefen.feelif.action.CALL_CONTACT"), false);
        // A fresh list reads the provider again and now counts the one saved contact.
        assertEquals("Page 1 of 1. Contacts: 1.", lastSpoken());
        new FeelifPlayer(again).doubleTapTiles("Ana Novak");
        Intent call = shadowOf(again).getNextStartedActivity();
        assertEquals("si.meldefen.feelif.action.CALL_CONTACT", call.getAction());
        // Contact is compared with equals, so the id, name and number must all match.
        assertEquals(new Contact("2", "Ana Novak", "041123456"), call.getSerializableExtra("contact"));
    }

    @Test
    public void pickingAContactAlreadyInMyContactsOnlySaysSo() {
        PhoneContactsStandIn phone = Robolectric.setupContentProvider(PhoneContactsStandIn.class, ContactsContract.AUTHORITY);
        // add returns the new contact's id, which is stored as the only saved entry, in the same
        // bracketed form the list writes.
        String ana = phone.add("Ana Novak", "041123456");
        ContentValues saved = new ContentValues();
        saved.put("contactsHashMap", "[" + ana + "]");
        RuntimeEnvironment.getApplication().getContentResolver().insert(PLATFORM_CONTACTS, saved);

        PeopleListActivity mine = open(new Intent("si.meldefen.feelif.action.CALL_CONTACT"), false);
        new FeelifPlayer(mine).doubleTapTiles("+");
        Intent pick = shadowOf(mine).getNextStartedActivity();
        AddPeopleActivity picker = Robolectric.buildActivity(AddPeopleActivity.class, pick).setup().get();
        FeelifPlayer.idle();
        new FeelifPlayer(picker).doubleTapTiles("Ana Novak");
        shadowOf(mine).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        FeelifPlayer.idle();
        assertEquals("Ana Novak is already in your contacts.", lastSpoken());
        // The saved list is unchanged after picking the duplicate.
        assertEquals("[" + ana + "]", kept(mine));
        // The tile count stays at 2, so no further tile was added for the duplicate.
        assertEquals(2, mine.getTiles().size());
    }

    /**
     * Reads the saved contacts string from the first column of the provider's first row and fails
     * if there is no row; try-with-resources closes the cursor.
     */
    private static String kept(Activity activity) {
        try (Cursor cursor = activity.getContentResolver().query(PLATFORM_CONTACTS, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getString(0);
        }
    }
}
