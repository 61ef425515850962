/*
 * Lists top scores as a paged one-column tile list. onCreate asks LeaderBoardsFunctions for tab 0
 * with this activity as the listener. The tiles appear only when onDataReceived is called, which
 * adds one tile per received item and announces how many there are.
 */
package si.meldefen.feelif.world.feelif;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;

import java.util.ArrayList;

import si.meldefen.feelif.feeliflib.Feelif;
import si.meldefen.feelif.feeliflib.Feelif.VIBRATION_PATTERN;
import si.meldefen.feelif.feeliflib.Tile;
import si.meldefen.feelif.feeliflib.TilePagingActivity;
import si.meldefen.feelif.world.activityFunctions.LeaderBoardsFunctions;
import si.meldefen.feelif.world.general.Constants;
import si.meldefen.feelif.world.playstore.Item;

/**
 * FLeaderboard activity. Displays 
 * the list of top scores.
 */
public class FLeaderBoardActivity extends TilePagingActivity implements LeaderBoardsFunctions.DataListener {

	//debugging code
	private static final String TAG = FLeaderBoardActivity.class.getSimpleName();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setGridSize(1, Constants.TILE_PAGING_ACTIVITY_HEIGHT);
		setGridStretch(true);
		
		// Passes this activity both as context and as the DataListener; tab 0 is the only tab
		// requested.
		LeaderBoardsFunctions.requestData(this, this, 0);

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

		// Shows the first page even while the list is still empty; fillWithTiles selects it again
		// once tiles exist.
		setCurrentPage(0);

	}

	@Override
	public void onDataReceived(int tab, ArrayList<Item> data, String description) {
		fillWithTiles(data);
		// data must be non-null; an empty list adds no tiles and announces "Showing 0 top scores."
		getFeelifInstance().TextToSpeech("Showing " + data.size() + " top scores.");
	}

	private void fillWithTiles(ArrayList<Item> data) {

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
		
		//add a list of leaderboards
        for (int i=0; i<data.size(); i++) {
        	// Tile ids follow list positions from 0. Each call appends after any existing tiles,
        	// and nothing is cleared first.
        	tileBuilder.setId(i);
			tileBuilder.setTtsMessage(data.get(i).getTitle());
			tileBuilder.setIcon(data.get(i).getTitle());
			tileBuilder.setVibration(VIBRATION_PATTERN.VIBRATION_PATTERN_FLAT);
			addTileToLastPosition(tileBuilder.build());
		}

		// Redraws, then returns to the first page so the list is read from its top.
		invalidate();
		setCurrentPage(0);
	}

    @Override
    public ArrayList<Item> getData(int tab) {
        // Returns null for every tab; entries reach this screen only through onDataReceived.
        return null;
    }

    @Override
    public String getDescription(int tab) {
        return null;
    }
}
