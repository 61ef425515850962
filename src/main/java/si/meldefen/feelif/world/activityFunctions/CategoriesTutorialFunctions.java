/*
 * Builds the launch extras for a game tutorial and opens FPlaygroundActivity with them.
 * startTutorial relies on getExtras, which stores the game type and a list of colors for the
 * playground.
 */
package si.meldefen.feelif.world.activityFunctions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;

import si.meldefen.feelif.feeliflib.Feelif;
import si.meldefen.feelif.world.feelif.FPlaygroundActivity;
import si.meldefen.feelif.world.general.GAME_TYPE;

public class CategoriesTutorialFunctions {

    public static void startTutorial(Context context, GAME_TYPE gameType) {
        Intent intentTutorial = new Intent(context, FPlaygroundActivity.class);
        intentTutorial.putExtras(getExtras(gameType));
        context.startActivity(intentTutorial);
    }

    public static Bundle getExtras(GAME_TYPE GAME) {
        Bundle extras = new Bundle();
        extras.putSerializable("game_type", GAME);
        ArrayList colors = new ArrayList<>();
        // The COLORS game gets every accessibility color of the current color space; any other
        // game gets a one-item list holding only black.
        if(GAME == GAME_TYPE.COLORS) {
            colors = new ArrayList<>(Arrays.asList(
                    Feelif.AccessibilityColors.getAllColors(MainFunctions.getColorSpace())));
        } else {
            colors.add(Feelif.AccessibilityColors.colorBlack);
        }
        extras.putParcelableArrayList("colors_list", colors);
        return extras;

    }
}
