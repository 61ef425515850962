/*
 * Lets the player choose a level from a paged list with one tile per level. fillWithTiles builds
 * every tile with a red locked-padlock image and records each tile id's LEVEL in idToLevelMap.
 * updateTiles runs on every resume and page switch, giving unlocked levels on the visible page a
 * green unlocked padlock and a different vibration. A double tap looks up the tile's level and
 * hands it to LevelsFunctions.handleLevelSelection.
 */
package si.meldefen.feelif.world.feelif;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import java.util.ArrayList;

import si.meldefen.feelif.feeliflib.Feelif;
import si.meldefen.feelif.feeliflib.Feelif.AccessibilityColors;
import si.meldefen.feelif.feeliflib.Feelif.VIBRATION_PATTERN;
import si.meldefen.feelif.feeliflib.Tile;
import si.meldefen.feelif.feeliflib.TilePagingActivity;
import si.meldefen.feelif.feeliflib.graphs.VibrationsNSounds;
import si.meldefen.feelif.world.R;
import si.meldefen.feelif.world.activityFunctions.LevelsFunctions;
import si.meldefen.feelif.world.general.Constants;
import si.meldefen.feelif.world.general.GameLevel;
import si.meldefen.feelif.world.general.LEVEL;

/**
 * FLevels activity. Displays 
 * activity for selecting levels for playing game.
 */
public class FLevelsActivity extends TilePagingActivity {

	//debugging code
	private static final String TAG = FLevelsActivity.class.getSimpleName();

	/**
	 * Keys are tile ids, which equal each level's position in the list returned by getLevels when
	 * the tiles were built.
	 */
	private SparseArray<LEVEL> idToLevelMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setGridSize(1, Constants.TILE_PAGING_ACTIVITY_HEIGHT);
		setGridStretch(true);

		idToLevelMap = new SparseArray<LEVEL>();

		fillWithTiles();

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

		setCurrentPage(0);

	}

	@Override
	public void onResume() {
		// Re-reads lock state on every return, so levels unlocked while this screen was hidden
		// show as unlocked.
		updateTiles();
		super.onResume();
	}

	@Override
	public void onPageSwitch(int oldPageNumber, int newPageNumber) {
		super.onPageSwitch(oldPageNumber, newPageNumber);

		// The new page's tiles need their unlocked marks applied, because updateTiles only touches
		// the page that is current.
		updateTiles();
	}

	/**
	 * Marks unlocked levels on the current page.
	 */
	private void updateTiles() {
		ArrayList<GameLevel> levels = LevelsFunctions.getLevels(this);
		Tile t;
		// Walks the current page's level indices at seven per page, clipped to the list size. On
		// page 1 with 10 levels, i runs 7 to 9 and maps to tiles 0 to 2 through i % 7.
		for(int i = getCurrentPageNumber() * 7; i < Math.min(levels.size(), (getCurrentPageNumber() + 1) * 7); i++) {
			// Only unlocked levels are changed; locked tiles keep the image set in fillWithTiles.
			if(!levels.get(i).isLocked()) {
				t = getTile(i % 7);
				t.setVibration(VibrationsNSounds.V_CS_ZERO);

				Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_unlocked_padlock);
				drawable = DrawableCompat.wrap(drawable);
				// mutate() gives this drawable its own state, so the tint does not spread to other
				// drawables loaded from the same resource.
				DrawableCompat.setTint(drawable.mutate(), AccessibilityColors.colorGreen.getValue());

				t.setImage(drawable);
			}
		}
	}

	private void fillWithTiles() {
		ArrayList<GameLevel> levels = LevelsFunctions.getLevels(this);

		Paint mBlackFontPaint = new Paint();
		mBlackFontPaint.setColor(Color.BLACK);
		mBlackFontPaint.setStyle(Paint.Style.STROKE);
		mBlackFontPaint.setAntiAlias(true);

		Tile.Builder tileBuilder = new Tile.Builder();

		tileBuilder.setIconPaint(mBlackFontPaint);
		tileBuilder.setIconFitToSize(true);
		tileBuilder.setUseGlobalTextSize(true);

		int levelNumber = 0;
		for(GameLevel level : levels) {
			tileBuilder.setId(levelNumber);
			// The running counter is both the tile id and the map key, keeping ids equal to list
			// positions.
			idToLevelMap.put(levelNumber, level.getLevel());
			tileBuilder.setTtsMessage(level.getLevelName(this));
			tileBuilder.setIcon(level.getLevelName(this));
			tileBuilder.setHighlightImage(false);
			tileBuilder.setVibration(VIBRATION_PATTERN.VIBRATION_PATTERN_FLAT);


			Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_locked_padlock);
			drawable = DrawableCompat.wrap(drawable);
			// Every level starts with the red locked image; updateTiles later replaces it for
			// unlocked levels on the visible page.
			DrawableCompat.setTint(drawable.mutate(), AccessibilityColors.colorRed.getValue());
			tileBuilder.setImagePosition(Tile.IMAGE_POSITION.LEFT);
			tileBuilder.setImage(drawable);

			Tile t = tileBuilder.build();

			t.getIconPaint().setStyle(Paint.Style.FILL_AND_STROKE);
			addTileToLastPosition(t);

			levelNumber++;
		}
	}

	@Override
	public void onTileDoubleTap(Tile tile) {
		// idToLevelMap.get returns null for an id that was never put. The selection is handled
		// before the default double-tap processing.
		LevelsFunctions.handleLevelSelection(this, getFeelifInstance(), idToLevelMap.get(tile.getId()));
		super.onTileDoubleTap(tile);
	}

}
