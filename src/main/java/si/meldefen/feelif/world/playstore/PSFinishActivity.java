package si.meldefen.feelif.world.playstore;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import si.meldefen.feelif.world.R;
import si.meldefen.feelif.world.activityFunctions.FinishFunctions;
import si.meldefen.feelif.world.activityFunctions.LeaderBoardsFunctions;
import si.meldefen.feelif.world.general.Functions;
import si.meldefen.feelif.world.general.GameLevel;
import si.meldefen.feelif.world.general.LEVEL;

/**
 * The sighted result screen of one game, twin of FFinishActivity: it starts the game from onCreate
 * and shows the result that the game hands back: score, time, earned discount, restart and back.
 */
public class PSFinishActivity extends SightedActivity {
    private static final int GAME_ACTIVITY_REQUEST_CODE = 1000;

    private TextView scoreText;
    private TextView timeText;
    private TextView discountText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish);

        GameLevel gameLevel = (GameLevel) getIntent().getSerializableExtra("game_level");
        Functions.handleTopBar(this, findViewById(R.id.top_bar), gameLevel.getLevelName(this));

        scoreText = findViewById(R.id.finish_score);
        timeText = findViewById(R.id.finish_time);
        discountText = findViewById(R.id.finish_discount);

        View restartButton = findViewById(R.id.restart_button);
        // The orange background must be set before handleItemView, which picks the text colour
        // from it.
        restartButton.findViewById(R.id.layout_button).setBackground(getResources().getDrawable(R.drawable.button_shape_orange));
        Functions.handleItemView(this, restartButton, getString(R.string.game_restart));
        restartButton.setOnClickListener(view -> FinishFunctions.startGameActivity(this, getIntent()));

        View backButton = findViewById(R.id.back_button);
        Functions.handleItemView(this, backButton, getString(R.string.game_back));
        backButton.setOnClickListener(view -> finish());

        // Nothing is shown until the first game result arrives.
        if (savedInstanceState == null) {
            FinishFunctions.startGameActivity(this, getIntent());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result that carries data is handled; anything else leaves the screen
        // unchanged.
        if (requestCode == GAME_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            // The introduction level or skip_finish closes this screen instead of showing a score.
            if (((GameLevel) data.getSerializableExtra("game_level")).getLevel() == LEVEL.LEVEL_0_INTRODUCTION || data.getBooleanExtra("skip_finish", false)) {
                finish();
            } else {
                int score = data.getIntExtra("game_score", 0);
                int time = data.getIntExtra("game_sum_react_time", 0);
                int discount = data.getIntExtra("user_discount", 0);

                scoreText.setText(getString(R.string.game_score) + ": " + score + " " + LeaderBoardsFunctions.getScoreString(this, score));
                timeText.setText(Functions.timeString(this, time));
                // The info string is spoken once the screen is back in front; the earned discount
                // follows it in the queue.
                speakInfoString(FinishFunctions.getInfoString(this, score, time, true));
                if (discount > 0) {
                    discountText.setText(getString(R.string.finish_discount, discount));
                    discountText.setVisibility(View.VISIBLE);
                    queueInfoString(discountText.getText().toString(), 0);
                } else {
                    discountText.setVisibility(View.GONE);
                }
            }
        }
    }
}
