/*
 * Shows a menu with a back entry and two cards, one for the colors tutorial and one for the
 * directions tutorial. Double-tapping a card starts the tutorial for the matching game type and
 * then passes the tap on to the base menu. The menu-open gesture closes the screen.
 */
package si.meldefen.feelif.world.feelif;

import android.os.Bundle;

import java.util.Vector;

import si.meldefen.feelif.feeliflib.Feelif;
import si.meldefen.feelif.feeliflib.MenuActivity;
import si.meldefen.feelif.feeliflib.MenuCard;
import si.meldefen.feelif.world.R;
import si.meldefen.feelif.world.activityFunctions.CategoriesTutorialFunctions;
import si.meldefen.feelif.world.general.GAME_TYPE;

/**
 * Playground categories
 * colors vs. directions
 */

public class FPlaygroundCategoriesActivity extends MenuActivity {

    /**
     * Kept as fields because onMenuCardDoubleTap matches the tapped card by reference.
     */
    private MenuCard colorsTutorialCard;
    private MenuCard directionsTutorialCard;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Vector<MenuCard> cards = new Vector<>();
        // The colors card names a font file for its icon glyph, and the directions card uses the
        // constructor without one.
        colorsTutorialCard = new MenuCard(getString(R.string.menu_tutorial_colors), getString(R.string.fa2_palette), "fontawesome5.otf", null, MenuCard.Action.NOTHING);
        cards.add(colorsTutorialCard);
        directionsTutorialCard = new MenuCard(getString(R.string.menu_tutorial_directions), getString(R.string.fa_arrows_alt), null, MenuCard.Action.NOTHING);
        cards.add(directionsTutorialCard);

        generateMenuWithBack(cards);

        getFeelifInstance().setMenuOpenListener(new Feelif.OnMenuOpenListener() {
            @Override
            public void onMenuOpen() {
                finish();
            }

            @Override
            public void onMenuOpenDown() { }

            @Override
            public void onMenuOpenUp() { }
        });
    }

    @Override
    public void onMenuCardDoubleTap(MenuCard card) {
        // Reference comparison: any other card, such as the back entry, only reaches the base
        // handler.
        if (card == colorsTutorialCard) {
            CategoriesTutorialFunctions.startTutorial(this, GAME_TYPE.COLORS);
        } else if (card == directionsTutorialCard) {
            CategoriesTutorialFunctions.startTutorial(this, GAME_TYPE.DIRECTIONS);
        }

        super.onMenuCardDoubleTap(card);
    }
}
