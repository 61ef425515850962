/*
 * A menu of two cards that opens the contact list in custom mode or in all mode. onCreate stores
 * the caller's nested "intent" extra in the static intent field, which PeopleListActivity reads
 * when a contact is double-tapped. It also keeps the gridMode flag so that it can be passed on to
 * the list.
 */
package si.meldefen.feelif.feeliflib.telephony;

import android.content.Intent;
import android.os.Bundle;

import java.util.Vector;

import si.meldefen.feelif.feeliflib.MenuActivity;
import si.meldefen.feelif.feeliflib.MenuCard;
import si.meldefen.feelif.feeliflib.R;

public class SelectContactCategoryActivity extends MenuActivity{

    Vector<MenuCard> cards;
    private MenuCard cardAllContacts;
    private MenuCard cardCustomContacts;
    private boolean gridMode;
    /**
     * Static so that PeopleListActivity can reach it directly; it holds the value set by the last
     * instance whose onCreate ran with a launching intent.
     */
    public static Intent intent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getIntent() != null) {
            intent = getIntent().getParcelableExtra("intent");
            gridMode = getIntent().getBooleanExtra("gridMode", false);
        }
        cards = new Vector<>();

        cardCustomContacts = new MenuCard(getString(R.string.my_contacts), getString(R.string.fa_star), null, MenuCard.Action.NOTHING);
        cards.add(cardCustomContacts);

        cardAllContacts = new MenuCard(getString(R.string.people), getString(R.string.fa_address_book), null, MenuCard.Action.NOTHING);
        cards.add(cardAllContacts);

        generateMenuWithBack(cards);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Spoken on every resume, naming the card currently selected.
        getFeelifInstance().TextToSpeech(getString(R.string.menu_contact_categories) + " " + getString(R.string.selected_category) + " " + getCard(getCurrentPosition()).getName(), "info");
    }

    @Override
    public void onMenuCardDoubleTap(MenuCard selected) {
        super.onMenuCardDoubleTap(selected);
        // Cards are matched by reference against the fields created in onCreate.
        if(selected == cardCustomContacts) {
            handleCardIntent(PeopleListActivity.SHOW_MODE.CUSTOM);
        }
        else if(selected == cardAllContacts) {
            handleCardIntent(PeopleListActivity.SHOW_MODE.ALL);
        }
    }

    private void handleCardIntent(PeopleListActivity.SHOW_MODE type) {
        Intent i = new Intent(this, PeopleListActivity.class);
        i.putExtra("type", PeopleListActivity.SORT_TYPE.NAME_ASC);
        i.putExtra("mode", type);
        i.putExtra("gridMode", gridMode);
        startActivity(i);
    }
}
