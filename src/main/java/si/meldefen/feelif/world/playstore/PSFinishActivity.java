package si.meldefen.feelif.world.playstore;

import android.os.Bundle;

import si.meldefen.feelif.world.activityFunctions.FinishFunctions;

/**
 * The sighted result screen of one game, twin of FFinishActivity: it starts the game from onCreate
 * and shows the result that the game hands back.
 */
public class PSFinishActivity extends SightedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FinishFunctions.startGameActivity(this, getIntent());
    }
}
