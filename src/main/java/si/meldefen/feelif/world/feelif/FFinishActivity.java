/*
 * Shows the end-of-game screen as a one-column, five-row tile grid that displays and speaks the
 * score from a game it launches itself. onCreate starts the game through FinishFunctions on a
 * fresh creation. The game's result arrives in onActivityResult, which either closes this screen
 * or stores the score and builds or refreshes the tiles. The score field is shared by the score
 * strings, the info gesture and the summary spoken in onResume. Double-tapping restart launches
 * the game again with the same intent, so the game and finish screen can repeat until back or menu
 * open finishes the activity.
 */
package si.meldefen.feelif.world.feelif;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;

import si.meldefen.feelif.feeliflib.Feelif;
import si.meldefen.feelif.feeliflib.Feelif.VIBRATION_PATTERN;
import si.meldefen.feelif.feeliflib.Tile;
import si.meldefen.feelif.feeliflib.TileGridActivity;
import si.meldefen.feelif.world.R;
import si.meldefen.feelif.world.activityFunctions.FinishFunctions;
import si.meldefen.feelif.world.general.GameLevel;
import si.meldefen.feelif.world.general.LEVEL;

public class FFinishActivity extends TileGridActivity {
	/**
	 * onActivityResult ignores any result whose request code differs from this value.
	 */
	private static final int GAME_ACTIVITY_REQUEST_CODE = 1000;

	//widget
	private Tile emptyTile;
	private Tile emptyTile2;
	private Tile restartTile;
	private Tile backTile;
	
	/**
	 * The first onResume comes right after onCreate has launched the game, before any score
	 * exists, so it is skipped. Every later resume speaks the summary; on Android,
	 * onActivityResult runs before onResume, so the new score is already stored.
	 */
	private boolean skipFirstResume = true;

	//data
	private int score;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Stays 0 until the first accepted game result arrives.
		score = 0;
		
		// Five rows hold the five tiles added by fillWithTiles: score, two blank spacers, restart
		// and back.
		setGridSize(1, 5);
		setGridStretch(true);
		setTileSpacingY(1);
		
        getFeelifInstance().setMenuOpenListener(new Feelif.OnMenuOpenListener() {
            @Override
            public void onMenuOpen() {
                finish();
            }

            @Override
            public void onMenuOpenDown() {

            }

            @Override
            public void onMenuOpenUp() {

            }
        });

		getFeelifInstance().setInfoGestListener(new Feelif.OnInfoGestListener() {
			@Override
			public void onInfoGest() {
				getFeelifInstance().TextToSpeech(FinishFunctions.getInfoString(FFinishActivity.this, score, 0, true));
			}
		});
		
		// A null bundle means a fresh creation, not a recreation, so the game is launched once per
		// fresh start of this screen.
		if (savedInstanceState == null) {
			FinishFunctions.startGameActivity(this, getIntent());
		}
		
	}


	@Override
	public void onResume() {
		super.onResume();
		if(skipFirstResume) {
			skipFirstResume = false;
			return;
		}
		
		getFeelifInstance().TextToSpeech(FinishFunctions.getInfoString(this, score, 0, true));
	}

	private void fillWithTiles() {

		Paint mBlackFontPaint = new Paint();
		mBlackFontPaint.setColor(Color.BLACK);
		mBlackFontPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mBlackFontPaint.setAntiAlias(true);

		Paint mFillPaint = new Paint();
		mFillPaint.setStyle(Paint.Style.FILL);

		Tile.Builder tileBuilder = new Tile.Builder();

		tileBuilder.setIconPaint(mBlackFontPaint);
		tileBuilder.setIconFitToSize(true);
		tileBuilder.setUseGlobalTextSize(true);
		tileBuilder.setVibration(VIBRATION_PATTERN.VIBRATION_PATTERN_FLAT);


		//score tile
		tileBuilder.setId(0);

		String scoreTTS = generateScoreTTSString();
		String scoreText = generateScoreString();

		tileBuilder.setTtsMessage(scoreTTS);
		tileBuilder.setIcon(scoreText);
		addTileToLastPosition(tileBuilder.build());


		tileBuilder.setId(1);
		// The builder is reused, so text and icon are cleared explicitly for the spacers;
		// emptyTile2 reuses these blank values.
		tileBuilder.setTtsMessage("");
		tileBuilder.setIcon("");

		emptyTile = tileBuilder.build();
		// Spacers get no beep, vibration, border or fill, so they read as empty space; the hover
		// overrides also skip them.
		emptyTile.setPlayBeep(false);
		emptyTile.setVibration(VIBRATION_PATTERN.VIBRATION_PATTERN_NONE);
		emptyTile.setBorderPaint(null);
		emptyTile.setFillPaint(null);

		addTileToLastPosition(emptyTile);

		tileBuilder.setId(2);

		emptyTile2 = tileBuilder.build();
		emptyTile2.setPlayBeep(false);
		emptyTile2.setVibration(VIBRATION_PATTERN.VIBRATION_PATTERN_NONE);
		emptyTile2.setBorderPaint(null);
		emptyTile2.setFillPaint(null);

		addTileToLastPosition(emptyTile2);


		tileBuilder.setId(3);
		tileBuilder.setTtsMessage(getString(R.string.game_restart));
		tileBuilder.setIcon(getString(R.string.game_restart));
		restartTile = tileBuilder.build();
		
		addTileToLastPosition(restartTile);


		tileBuilder.setId(4);
		tileBuilder.setTtsMessage(getString(R.string.game_back));
		tileBuilder.setIcon(getString(R.string.game_back));
		backTile = tileBuilder.build();

		addTileToLastPosition(backTile);

	}

	private String generateScoreTTSString() {
		String scoreText;
		// Picks the coin word by count: below 2 (0 or 1) uses game_coin_1, exactly 2 uses
		// game_coin_2, and 3 or more uses game_coin_n. For example, score 5 gives the game_score
		// text, then "5", then the game_coin_n text.
		if (score < 2) {
			scoreText = getString(R.string.game_score) + " " + score + " " + getString(R.string.game_coin_1);
		} else if (score == 2) {
			scoreText = getString(R.string.game_score) + " " + score + " " + getString(R.string.game_coin_2);
		} else {
			scoreText = getString(R.string.game_score) + " " + score + " " + getString(R.string.game_coin_n);
		}
		return scoreText;
	}

	/**
	 * Uses the same count rule as the spoken string; the only difference is the colon after the
	 * score label on screen.
	 */
	private String generateScoreString() {
		String scoreText;
		if (score < 2) {
			scoreText = getString(R.string.game_score) + ": " + score + " " + getString(R.string.game_coin_1);
		} else if (score == 2) {
			scoreText = getString(R.string.game_score) + ": " + score + " " + getString(R.string.game_coin_2);
		} else {
			scoreText = getString(R.string.game_score) + ": " + score + " " + getString(R.string.game_coin_n);
		}
		return scoreText;
	}

	@Override
	public void onTileHover(Tile tile) {
		// Hover on a spacer is dropped entirely, so blank rows give no feedback.
		if(tile != emptyTile && tile != emptyTile2) {
			super.onTileHover(tile);
		}
	}

	@Override
	public void onTileHoverDown(Tile tile) {
		if(tile != emptyTile && tile != emptyTile2) {
			super.onTileHoverDown(tile);	
		}
	}

	@Override
	public void onTileDoubleTap(Tile tile) {
		// A double tap on back closes the screen, and one on restart relaunches the game with the
		// original intent; other tiles get only the default handling.
		super.onTileDoubleTap(tile);
		if(tile == backTile) {
			finish();
		}
		if(tile == restartTile) {
			FinishFunctions.startGameActivity(this, getIntent());
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled games, other request codes and results with no data are ignored, and the
		// screen stays as it was.
		if(requestCode == GAME_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
			// The cast needs a GameLevel under "game_level". The introduction level or a true
			// "skip_finish" extra closes this screen without showing a score.
			if(((GameLevel)data.getSerializableExtra("game_level")).getLevel() == LEVEL.LEVEL_0_INTRODUCTION || data.getBooleanExtra("skip_finish", false)) {
				finish();
			} else {
				score = data.getIntExtra("game_score", 0);
				// Tiles are built once, on the first result; later results update the score tile's
				// text and redraw.
				if(restartTile == null || backTile == null) {
					fillWithTiles();
				} else {
					// Id 0 is the score tile, so both its spoken and drawn text are regenerated
					// from the new score.
					findTileById(0).setTtsMessage(generateScoreTTSString());
					findTileById(0).setIcon(generateScoreString());
				}
				// Redraws after both the first build and a later score update.
				invalidate();
			}
		}
	}
}
