/*
 * Runs a playground screen in one of two modes chosen by the intent's game type. In the colors
 * mode it shows a grid of color tiles, each with a spoken name and a vibration pattern built from
 * its color. In the other mode it shows a single large arrow tile, and each directional gesture is
 * spoken and answered with a sound or a vibration. In sound mode each tile's utterance id is
 * "tile" plus its index, so a finished utterance maps back to a color through idToColorMap. The
 * stopMusic flag is cleared on finger down and set on finger up, double tap or the info gesture,
 * and it decides whether a finished tile utterance may start its color's sound.
 */
package si.meldefen.feelif.world.feelif;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import java.util.ArrayList;

import si.meldefen.feelif.feeliflib.ColorUtils;
import si.meldefen.feelif.feeliflib.Feelif;
import si.meldefen.feelif.feeliflib.Tile;
import si.meldefen.feelif.feeliflib.TilePagingActivity;
import si.meldefen.feelif.feeliflib.Vibrate;
import si.meldefen.feelif.world.R;
import si.meldefen.feelif.world.activityFunctions.PlaygroundFunctions;
import si.meldefen.feelif.world.general.GAME_TYPE;
import si.meldefen.feelif.world.general.STIMULATES;

/**
 * PLAYGROUND GAME
 *
 * The user is presented with a grid of tiles. Each color has its unique vibration and sound.
 *
 * In directions playground only one tile is presented, the direction arrows does not depend on it.
 */

public class FPlaygroundActivity extends TilePagingActivity {

    /**
     * Utterance ids with this prefix stop the current sound when they start, and when they end
     * they play the color whose id follows the prefix, e.g. "sounds3" splits into "" and "3" and
     * plays idToColorMap entry 3.
     */
    private static final String UTTERANCE_SOUNDS_DT = "sounds";
    /**
     * Prefix of the utterance id given to sound-mode tiles, e.g. tile 5 gets "tile5", which splits
     * on this prefix into "" and "5".
     */
    private static final String UTTERANCE_SOUNDS_H = "tile";
    /**
     * Utterance id of the tile whose sound was started last; onTileHover compares against it so
     * that moving within the same tile does not stop that tile's sound. Empty until a sound has
     * started.
     */
    private String currentPlaying = "";
    /**
     * Colors from the "colors_list" extra: the grid gets one tile per entry, while the directions
     * mode uses only the first entry, for the arrow tint, the sound and the info text.
     */
    private ArrayList<Feelif.AccessibilityColors> colorsList;
    private GAME_TYPE gameType;
    /**
     * Maps tile id (the list index) to its color; only the sound-mode branch of fillWithTiles
     * fills it, and handleUtteranceDone looks up ids here.
     */
    private SparseArray<Feelif.AccessibilityColors> idToColorMap;

    /**
     * When true, a finished tile utterance does not start the color sound; finger down clears it,
     * and finger up, double tap and the info gesture set it.
     */
    private boolean stopMusic = false;

    private static final String TAG = FPlaygroundActivity.class.getSimpleName();

    /**
     * Chooses sound or vibration feedback for the tiles, the info text and the direction gestures.
     */
    private STIMULATES stimulate = STIMULATES.VIBRATION;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both extras are read before any tile is built, because fillWithTiles, createBigTile and
        // getInfoString depend on them.
        colorsList = getIntent().getParcelableArrayListExtra("colors_list");
        gameType = (GAME_TYPE) getIntent().getSerializableExtra("game_type");

        PlaygroundFunctions.initLineSoundManager(this);

        setGridStretch(true);

        idToColorMap = new SparseArray<>();

        // Only COLORS builds the grid; any other value, including a missing extra, falls through
        // to the directions layout.
        if (gameType == GAME_TYPE.COLORS) {
            setGridSize(4, 4);
            fillWithTiles();
        } else {
            setGridSize(1, 1);

            createBigTile();

            getFeelifInstance().setStopVibrateOnTouchUp(false);
            // disable showing selected tile in paging activity
            mShowSelectedTile = false;

            // Direction gestures replace tile hover in this mode: each one speaks the direction
            // name and then plays sound or vibration for that direction.
            getFeelifInstance().setOnGameGestureListener(new Feelif.OnGameGestureListener() {

                @Override
                public void onGameGesture(int direction) {
                    // Stops any ongoing speech first, so each gesture's direction name replaces
                    // the previous announcement.
                    getFeelifInstance().getTextToSpeech().stop();
                    getFeelifInstance().TextToSpeech(Feelif.Directions.getStringForDirection(FPlaygroundActivity.this, direction));

                    if(stimulate == STIMULATES.SOUND){
                        // Plays the same first color that tints the arrow in createBigTile.
                        PlaygroundFunctions.playColorSoundWithDirection(colorsList.get(0), direction);
                    }else {
                        PlaygroundFunctions.vibrateWithDirection(getFeelifInstance(), direction);
                    }
                }
            });
        }

        // The menu-open gesture simply closes this screen.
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

        // A single listener serves every utterance; completion, error and interruption all go to
        // handleUtteranceDone, so a tile's sound follows its name however the speech ended.
        getFeelifInstance().getTextToSpeech().setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                if (utteranceId.startsWith(UTTERANCE_SOUNDS_DT)) {
                    stopMusic();
                }
            }

            @Override
            public void onDone(String utteranceId) {
                handleUtteranceDone(utteranceId);
            }

            @Override
            public void onError(String utteranceId) {
                handleUtteranceDone(utteranceId);
            }

            @Override
            public void onStop(String utteranceId, boolean interrupted) {
                handleUtteranceDone(utteranceId);
            }
        });

        // The flag is set so that a tile utterance ending while the info text is read does not
        // restart a color sound.
        getFeelifInstance().setInfoGestListener(new Feelif.OnInfoGestListener() {
            @Override
            public void onInfoGest() {
                stopMusic();
                stopMusic = true;
                getFeelifInstance().TextToSpeech(getInfoString());
            }
        });

        // The first page is selected only after all tiles have been added.
        setCurrentPage(0);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each time the screen returns, the current sound is stopped and the instructions are read
        // again.
        stopMusic();

        getFeelifInstance().TextToSpeech(getInfoString());
    }

    /**
     * Joins the welcome text with mode-specific instructions, e.g. colors mode with vibration
     * gives the welcome text, a space, then the colors-vibrations text; the directions sound text
     * is formatted with the first color's name.
     */
    private String getInfoString() {

        String infoTxt = getString(R.string.playground_welcome) + " ";

        if (gameType == GAME_TYPE.COLORS) {
            if(stimulate == STIMULATES.SOUND){
                infoTxt += getString(R.string.playground_colors_sounds);
            }else {
                infoTxt += getString(R.string.playground_colors_vibrations);
            }
        } else {
            infoTxt += getString(R.string.playground_directions_info) + " ";

            if(stimulate == STIMULATES.SOUND){
                infoTxt += getString(R.string.playground_directions_info_sound, colorsList.get(0).getName(this));
            }else {
                infoTxt += getString(R.string.playground_directions_info_vibration);
            }
        }

        return infoTxt;
    }

    /**
     * The two checks are independent: "sounds" ids always play their color, while a "tile" id
     * plays only if it belongs to the tile currently selected and the finger is still down. The
     * number after the prefix must be a key in idToColorMap.
     */
    private void handleUtteranceDone(String utteranceId) {
        if (utteranceId.startsWith(UTTERANCE_SOUNDS_DT)) {
            stopMusic();
            // For example "sounds2".split("sounds") yields ["", "2"], so index 1 holds the color
            // id.
            String colorIdString = utteranceId.split(UTTERANCE_SOUNDS_DT)[1];
            int colorId = Integer.parseInt(colorIdString);
            PlaygroundFunctions.playColorSound(idToColorMap.get(colorId).getValue(), 2);
        }

        // Only the currently selected tile's own utterance starts a sound (no tile under the finger,
        // or a tile without an id in VIBRATION mode, starts none). Its id is split on "tile" in
        // the same way as above.
        if (getCurrentSelectedTile() != null && utteranceId.equals(getCurrentSelectedTile().getTtsUtteranceId())) {
            // The stopMusic check keeps a tile whose finger was already lifted, or whose name was
            // interrupted by a double tap, from starting its sound.
            if (!stopMusic) {
                stopMusic();
                String colorIdString = utteranceId.split(UTTERANCE_SOUNDS_H)[1];
                int colorId = Integer.parseInt(colorIdString);
                PlaygroundFunctions.playColorSound(idToColorMap.get(colorId).getValue(), 100);

                // save ID of currently playing tile
                currentPlaying = utteranceId;
            }
        }
    }

    /**
     * One builder and one fill paint are reused for all colors, with id, message, icon and fill
     * color set again on every pass; tiles are appended in list order.
     */
    private void fillWithTiles() {
        Paint borderPaint = new Paint();
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        borderPaint.setAntiAlias(true);

        Paint fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);

        Tile.Builder builder = new Tile.Builder();
        builder.setIconPaint(borderPaint);
        builder.setIconFitToSize(true);
        builder.setUseGlobalTextSize(true);

        for (int i = 0; i < colorsList.size(); i++) {
            // The tile id equals the list index, which is also the idToColorMap key and the suffix
            // of the tile's utterance id.
            builder.setId(i);

            Feelif.AccessibilityColors color = colorsList.get(i);

            if(stimulate == STIMULATES.SOUND){
                builder.setTtsMessage(color.getName(this));
                builder.setTtsUtteranceId(UTTERANCE_SOUNDS_H + i);

                builder.setIcon(color.getName(this));

                fillPaint.setColor(color.getValue());
                builder.setFillPaint(fillPaint);

                idToColorMap.append(i, color);
            }else {
                // In vibration mode the spoken text adds the vibration word after the color name,
                // and no utterance id or map entry is set.
                builder.setTtsMessage(color.getName(this) + " " + getString(R.string.game_vibration));
                builder.setIcon(color.getName(this));

                fillPaint.setColor(color.getValue());
                builder.setFillPaint(fillPaint);
            }

            // Both modes give the tile a custom vibration pattern derived from its color.
            builder.setVibration(Vibrate.customPatternGen(PlaygroundFunctions.generateColorsVibration(color)));

            Tile tile = builder.build();

            // The icon text color is picked from the fill color so that the name stays readable on
            // it.
            if(tile.getFillPaint() != null)
                tile.getIconPaint().setColor(ColorUtils.getFontColorBasedOnBackgroundColor(tile.getFillPaint().getColor()));

            addTileToLastPosition(tile);
        }
    }

    /**
     * Builds the single directions tile: id 0, no beep, a transparent border, and the directions
     * image centered and tinted with the first color.
     */
    private void createBigTile() {

        // create big arrows for directions playground
        Tile.Builder builder = new Tile.Builder();

        builder.setPlayBeep(false);
        builder.setId(0);

        Paint borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        borderPaint.setColor(Color.TRANSPARENT);
        builder.setBorderPaint(borderPaint);

        builder.setImagePosition(Tile.IMAGE_POSITION.CENTER);

        Drawable icon = ContextCompat.getDrawable(this, R.drawable.ic_directions);
        icon = DrawableCompat.wrap(icon);
        // mutate() gives this drawable its own state, so the tint does not change other uses of
        // the same resource.
        DrawableCompat.setTint(icon.mutate(), colorsList.get(0).getValue());
        builder.setImage(icon);

        Tile tile = builder.build();

        // don't vibrate
        tile.setVibration(Feelif.VIBRATION_PATTERN.VIBRATION_OFF);
        // Applied after build(), directly on the tile's icon paint.
        tile.getIconPaint().setStyle(Paint.Style.FILL_AND_STROKE);

        addTileToLastPosition(tile);
    }

    /**
     * Logs and delegates; every stop of the color sound in this screen goes through here.
     */
    private void stopMusic() {
        Log.d(TAG, "stopMusic(): called.");

        PlaygroundFunctions.stopMusic();
    }

    @Override
    public void onTileHover(Tile tile) {
        if (gameType == GAME_TYPE.COLORS) {
            super.onTileHover(tile);

            if (tile.getTtsUtteranceId() != null) {
                if (!tile.getTtsUtteranceId().equals(currentPlaying)) {
                    stopMusic();
                }
            }
        }
    }

    @Override
    public void onTileHoverDown(Tile tile) {
        // Cleared in both modes, so a new touch may again start a tile sound.
        stopMusic = false;

        if (gameType == GAME_TYPE.COLORS) {
            super.onTileHoverDown(tile);

            stopMusic();
        }
    }

    @Override
    public void onTileHoverUp(Tile tile) {
        // Set before super so that the utterance of the tile just left cannot start a sound after
        // the finger is lifted.
        stopMusic = true;

        if (gameType == GAME_TYPE.COLORS) {
            super.onTileHoverUp(tile);

            stopMusic();
        }
    }

    @Override
    public void onTileDoubleTap(Tile tile) {
        // Set before super runs, so any tile utterance that ends during or after the double tap
        // does not start a color sound.
        stopMusic = true;
        super.onTileDoubleTap(tile);

        if (gameType == GAME_TYPE.COLORS) {
            stopMusic();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gameType == GAME_TYPE.COLORS) {
            // stop on touch up (if there is just one pointer)
            if (event.getPointerCount() == 1 && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_POINTER_UP)) {
                stopMusic();
            }
        }

        // Every event still reaches the base class, whatever the mode.
        return super.onTouchEvent(event);
    }

    @Override
    public void onDestroy() {
        // Cleanup of the playground sounds runs before the base class tears down the activity.
        PlaygroundFunctions.handleDestroy(getFeelifInstance());

        super.onDestroy();
    }
}
