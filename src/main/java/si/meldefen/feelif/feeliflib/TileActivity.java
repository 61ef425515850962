/*
 * Lays out touchable tiles on a dot grid, makes the device vibrate and speak when a finger moves
 * over them, and draws them on screen. Two lookup grids, dotsContent for the main area and
 * dotsContentBraille for the upper braille strip, store for each dot the sequence number of the
 * tile covering it, or -1 for an empty dot. The dot listeners registered in setupDotEvents look up
 * the tile under each reported dot and pass it to onTileHoverDown, onTileHover or onTileHoverUp,
 * which start or stop vibration and text-to-speech. When swipes are allowed, dot events that
 * arrive shortly after a first finger goes down are held in a queue and replayed later, and swipes
 * move the focus from one tile to the next by sequence number. The inner DrawingArea view paints
 * the fill, image, border, text and braille dots of every tile from the same maps. setupDotEvents
 * must run, once calibration settings exist, before addTile, clear or invalidate, because it
 * creates the grids, the maps and the drawing view.
 */
package si.meldefen.feelif.feeliflib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.speech.tts.UtteranceProgressListener;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Supplies Feelif with the occupied dots through getVibratingPoints. Subclasses add tiles with
 * addTile and react by overriding hooks such as onTileDoubleTap.
 */
public class TileActivity extends BaseActivity implements Feelif.VibratingPoint {

    private static final String TAG = TileActivity.class.getSimpleName();

    /**
     * Controls if swipes between objects should be used.
     * Default: false
     */
    public boolean mAllowSwipes = false;

    /**
     * Controls if the selected tile should be highlighted.
     */
    public boolean mShowSelectedTile = true;

    /**
     * Holds the accessibility placeholder at child index 0, and the drawing area that
     * setupDotEvents inserts at index 1.
     */
    protected FrameLayout rootTileView;
    /**
     * Stays null until setupDotEvents runs, so calling invalidate before that throws a
     * NullPointerException.
     */
    protected DrawingArea drawingArea;
    /**
     * Pixel distance between neighbouring dot centres: the calibrated width divided by (columns -
     * 1). For example, a width of 1000 px with 11 columns gives 100 px.
     */
    private float tileWidth;
    private float tileHeight;
    /**
     * The same spacing, computed from the braille calibration, which is the main calibration when
     * no separate braille settings exist.
     */
    private float brailleTileWidth;
    private float brailleTileHeight;
    /**
     * Main-area tiles keyed by the sequence number that addTile gives them. These are the values
     * stored in dotsContent.
     */
    private HashMap<Integer, Tile> tiles;
    /**
     * Upper braille tiles keyed by their own counter, lastBrailleSeqNumber, so their keys can be
     * equal to keys in tiles.
     */
    private HashMap<Integer, BrailleTile> upperBraille;
    protected Feelif.CalibrationSettings calibration;
    protected Feelif.CalibrationSettings brailleCalibSettings;
    /**
     * Indexed [column][row] over the full calibrated grid. Each cell holds the sequence number of
     * the last tile written over it, or -1.
     */
    private int[][] dotsContent;
    /**
     * Indexed [column][row]. It has 3 rows, or 5 on the dense layout, and -1 marks a cell with no
     * braille tile.
     */
    private int[][] dotsContentBraille;
    /**
     * Recomputed on every braille add and remove as the column count brought to the form 3k+2 (see
     * addBrailleTile).
     */
    private int brailleWidth;
    /**
     * Next sequence numbers to hand out. clear resets both to 0.
     */
    private int lastSeqNumber = 0;
    private int lastBrailleSeqNumber = 0;
    /**
     * Last dot reported by the main dot listener, including dots outside the grid. It is read by
     * getCurrentDot and by onDraw for the hover marker.
     */
    volatile int currentHoverColumn, currentHoverRow;
    /**
     * Last dot reported by the braille listener. Its cancel sets both to -1, and the hover
     * handlers treat a row below 0 as "not on the braille strip".
     */
    volatile int currentBrailleHoverColumn, currentBrailleHoverRow;
    /**
     * Focused tile. It is highlighted when drawn, it is the starting point for swipe navigation,
     * and it receives the simulated double tap in handleBrailleDown.
     */
    Tile selectedTile = null;
    /**
     * Tile under the finger right now, and the one that was there before the last change.
     * onTileHover compares the two to avoid restarting vibration or repeating speech.
     */
    Tile currentSelectedTile = null;
    Tile prevSelectedTile = null;
    boolean dotVisible = false;
    /**
     * Dot events stored as MotionEvents (column as x, row as y) while DISPATCH_TOUCHES is false.
     * handleEventQueue replays them first-in first-out.
     */
    private Queue<MotionEvent> eventQueue;
    /**
     * Set for the whole replay in handleEventQueue. While it is set, the dot listener neither
     * buffers new events nor starts a second replay.
     */
    private boolean queueHandling;
    private Handler handler;
    private TimerTask timerTask;
    private Timer timer = new Timer();
    /**
     * When false, the main dot listener buffers events instead of acting on them. startTimerTask
     * clears it, and the scheduled task sets it again.
     */
    private boolean DISPATCH_TOUCHES = true;
    /**
     * Set while switching between tiles by swiping.
     * Dot events are ignored while it is set.
     */
    private boolean SINGLE_PAGE_ACTIVE = false;
    /**
     * Delay in milliseconds before buffered dot events are released (Timer.schedule takes
     * milliseconds).
     */
    private long DISPATCH_DELAY = 300;

    /**
     * Returns null for coordinates outside the grid and for empty dots, because -1 is never a key
     * in tiles (sequence numbers start at 0).
     */
    public Tile getTile(int col, int row) {
        if (col < 0 || row < 0 || col >= dotsContent.length || row >= dotsContent[0].length) return null;
        else {
            return getTile(dotsContent[col][row]);
        }
    }

    public Tile getTile(int seqNumber) {
        if (tiles.containsKey(seqNumber)) {
            return tiles.get(seqNumber);
        }
        return null;
    }

    /**
     * Scans the tiles linearly. If several tiles share an id, the one returned depends on HashMap
     * iteration order.
     */
    public Tile findTileById(int id) {
        for (Tile tile : tiles.values()) {
            if (tile.getId() == id) return tile;
        }
        return null;
    }

    /**
     * Returns the map's live values view, so tiles added or removed later show up in it.
     */
    public Collection<Tile> getTiles() {
        return tiles.values();
    }

    public Collection<BrailleTile> getBrailleTiles() {
        return upperBraille.values();
    }

    /**
     * @return 8 on dense layout, or 4 on spaced layout.
     */
    public int getBrailleRowCorrection() {
        // Added to a braille tile's row when it is written into dotsContentBraille. For example,
        // on the dense layout correctBrailleTileForDenseLayout sets the row to -8, and adding 8
        // places the tile's first row at grid row 0.
        return brailleCalibSettings.isDenseLayout() ? 8 : 4;
    }

    public void setCurrentDotVisible(boolean value) {
        dotVisible = value;
    }

    //region DOTTED TILE METHODS

    private void startTimerTask() {
        Log.d(TAG, "startTimeTask: called.");
        purgeTimerTasks();
        DISPATCH_TOUCHES = false;
        timerTask = new TimerTask() {
            @Override
            public void run() {
                DISPATCH_TOUCHES = true;
                handleEventQueue();
            }

            @Override
            public boolean cancel() {
                DISPATCH_TOUCHES = true;
                handleEventQueue();
                return super.cancel();
            }
        };
        timer.schedule(timerTask, DISPATCH_DELAY);
    }

    private void purgeTimerTasks() {
        // cancel on the old task already triggers a replay through its overridden cancel before
        // the new window starts. purge then removes cancelled tasks from the timer's queue.
        if (timerTask != null) timerTask.cancel();
        if (timer != null) timer.purge();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mAllowSwipes && (event.getPointerCount() == 1 && event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getPointerCount() == 1 && event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN)) {
            startTimerTask();
        }
        // Called before the closing step, so anything the parent triggers from this event still
        // runs while SINGLE_PAGE_ACTIVE holds its old value.
        boolean actionHandledByParent = super.onTouchEvent(event);
        if (mAllowSwipes && (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getPointerCount() == 1 ||
                event.getActionMasked() == MotionEvent.ACTION_CANCEL && event.getPointerCount() == 1 ||
                event.getActionMasked() == MotionEvent.ACTION_UP && event.getPointerCount() == 1)) {
            purgeTimerTasks();
            SINGLE_PAGE_ACTIVE = false;
        }
        return actionHandledByParent;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops pending handler work, then empties the queue before cancelling the timer task, so
        // the replay done by the task's cancel finds nothing to dispatch.
        handler.removeCallbacksAndMessages(null);
        purgeEventQueue();
        purgeTimerTasks();
    }

    @Override
    public void onDestroy() {
        // Ends the timer thread. Timer.schedule on a cancelled Timer throws IllegalStateException,
        // so no hold window can be opened after this.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventQueue = new LinkedList<>();
        handler = new Handler();

        // Both overrides only log the pointer count and then defer to FrameLayout.
        rootTileView = new FrameLayout(TileActivity.this) {
            @Override
            protected boolean dispatchHoverEvent(MotionEvent event) {
                Log.d(TAG, "dispatchHoverEvent: detected count = " + event.getPointerCount());
                return super.dispatchHoverEvent(event);
            }

            @Override
            public boolean onHoverEvent(MotionEvent event) {
                Log.d(TAG, "onHoverEvent: detected count = " + event.getPointerCount());
                return super.onHoverEvent(event);
            }
        };
        // Added first so that the drawing area, inserted at index 1 in setupDotEvents, sits above
        // it.
        rootTileView.addView(Feelif.generateAccessibilityPlaceHolder(this));

        setContentView(rootTileView);

        // Reports each utterance's start as true and its completion or stop as false to
        // handleUtteranceLongPress. Errors are ignored.
        getFeelifInstance().getTextToSpeech().setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                getFeelifInstance().handleUtteranceLongPress(utteranceId, true);
            }

            @Override
            public void onDone(String utteranceId) {
                getFeelifInstance().handleUtteranceLongPress(utteranceId, false);
            }

            @Override
            public void onStop(String utteranceId, boolean interrupted) {
                getFeelifInstance().handleUtteranceLongPress(utteranceId, false);
            }

            @Override
            public void onError(String utteranceId) {
            }
        });
        // Passes force=false, so these switches have an effect only when mAllowSwipes is set.
        getFeelifInstance().setSinglePageSwitch(new Feelif.OnSinglePageSwitch() {
            @Override
            public void onSingleLeftPageSwitch() {
                handleSingleLeftPageSwitch(false);
            }

            @Override
            public void onSingleRightPageSwitch() {
                handleSingleRightPageSwitch(false);
            }
        });

        // Ignored while a swipe is active. With swipes allowed, focus is cleared first, and Feelif
        // then searches this activity's vibrating points for the one nearest the pressed pixel.
        getFeelifInstance().setLongPressListener(new Feelif.OnLongPressListener() {
            @Override
            public void onLongPress(int x, int y) {
                Log.d(TAG, "longPressListener: called.");
                if (SINGLE_PAGE_ACTIVE) return;
                if (mAllowSwipes) {
                    clearFocus();
                }
                getFeelifInstance().handleClosestVibratingPoint(TileActivity.this, x, y);
            }
        });

        // If there are no calibration settings then try getting them else setup dot events.
        if (Feelif.getCalibrationSettings() == null) {
            // The received settings are not used directly; setupDotEvents reads them again from
            // the static getters.
            getFeelifInstance().setOnCalibrationSettingsReceivedListener(new Feelif.CalibrationSettingsReceivedListener() {
                @Override
                public void onCalibrationSettingsReceived(Feelif.CalibrationSettings settings) {
                    setupDotEvents();
                }
            });
        } else {
            setupDotEvents();
        }
    }

    /**
     * Moves focus to the tile with the next sequence number, or plays the end beep at the last
     * one. Example: with 5 tiles and seq 2 focused, seq 3 gets focus; with seq 4 focused, 5 is not
     * below 5, so it beeps. With force=true it runs even when swipes are off, and it does not
     * enter swipe mode. Without any focus, seq 0 gets focus.
     */
    public void handleSingleLeftPageSwitch(boolean force) {
        if (mAllowSwipes || force) {
            Log.d(TAG, "handleSingleLeftPageSwitch: called.");
            purgeEventQueue();
            if (!force) SINGLE_PAGE_ACTIVE = true;
            stopVibration();
            if (selectedTile != null) {
                // The null check below covers sequence numbers that are no longer in the map.
                if (selectedTile.getSeqNumber() + 1 < getTiles().size()) {
                    // getTile uses the seqNumber.
                    Tile newTile = getTile(selectedTile.getSeqNumber() + 1);
                    if (newTile != null) setFocus(newTile);
                } else {
                    getFeelifInstance().playEndBeep(false);
                }
            } else {
                setFocus(getTile(0));
            }
        }
    }

    /**
     * Mirror of the left switch: focus moves to the previous sequence number, and the end beep
     * plays when seq 0 is focused.
     */
    public void handleSingleRightPageSwitch(boolean force) {
        if (mAllowSwipes || force) {
            Log.d(TAG, "handleSingleRightPageSwitch: called.");
            purgeEventQueue();
            if (!force) SINGLE_PAGE_ACTIVE = true;
            stopVibration();
            if (selectedTile != null) {
                if (selectedTile.getSeqNumber() - 1 >= 0) {
                    Tile newTile = getTile(selectedTile.getSeqNumber() - 1);
                    if (newTile != null) setFocus(newTile);
                } else {
                    getFeelifInstance().playEndBeep(false);
                }
            } else {
                setFocus(getTile(0));
            }
        }
    }

    @Override
    public void handleLeft() {
        handleSingleRightPageSwitch(false);
        super.handleLeft();
    }

    @Override
    public void handleRight() {
        handleSingleLeftPageSwitch(false);
        super.handleRight();
    }

    @Override
    public void handleBrailleDown(int dot) {
        if (selectedTile != null)
            onTileDoubleTap(selectedTile); // Simulate double tap
        super.handleBrailleDown(dot);
    }

    @Override
    public ArrayList<Point> getVibratingPoints(Rect drawingRect) {
        ArrayList<Point> vPoints = new ArrayList<>();
        for (int col = Math.max(0, drawingRect.left); col <= Math.min(dotsContent.length - 1, drawingRect.right); col++) {
            for (int row = Math.max(0, drawingRect.top); row <= Math.min(dotsContent[0].length - 1, drawingRect.bottom); row++) {
                if (dotsContent[col][row] != -1) vPoints.add(new Point(col, row));
            }
        }
        return vPoints;
    }
    //endregion

    protected void setFocus(Tile tile) {
        Log.d(TAG, "setFocus: called.");
        clearFocus();
        selectedTile = tile;
        if (tile.isPlayBeep()) {
            getFeelifInstance().playBeep(false);
        }
        getFeelifInstance().TextToSpeech(tile.getTtsMessage(), tile.getTtsUtteranceId());
        invalidate();
    }

    protected void clearFocus() {
        selectedTile = null;
        invalidate();
    }

    /**
     * Creates the drawing view, loads the calibration, derives the dot spacing, builds empty maps
     * and grids, and registers the main dot, braille dot and double-tap listeners. addTile, clear
     * and drawing all depend on the state set up here.
     */
    protected void setupDotEvents() {
        Log.d(TAG, "setupDotEvents: called.");
        // At the beginning, you need to instantiate the DrawingArea with the following line:
        drawingArea = new DrawingArea(TileActivity.this);

        // Inserted at index 1, above the accessibility placeholder added in onCreate.
        rootTileView.addView(drawingArea, 1, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        calibration = Feelif.getCalibrationSettings();
        // If braille settings is not initialized, refer to normal settings for values.
        brailleCalibSettings = Feelif.hasBrailleCalibrationSettings() ? Feelif.getBrailleCalibrationSettings() : calibration;

        // Divides by (columns - 1) because a span of n dots contains n - 1 gaps.
        tileWidth = (float) calibration.getWidth() / (calibration.getDotColumns() - 1);
        tileHeight = (float) calibration.getHeight() / (calibration.getDotRows() - 1);
        brailleTileWidth = (float) brailleCalibSettings.getWidth() / (brailleCalibSettings.getDotColumns() - 1);
        brailleTileHeight = (float) brailleCalibSettings.getHeight() / (brailleCalibSettings.getDotRows() - 1);

        // The maps must exist before clear() runs, because clear empties both of them.
        tiles = new HashMap<>();
        upperBraille = new HashMap<>();
        // Needs calibration and brailleCalibSettings, which are set above, to size the grids.
        clear();

        // Every callback here returns at once during a swipe. While touches are dispatched it acts
        // directly; otherwise it buffers down, hover and up events for handleEventQueue.
        getFeelifInstance().setDotEventListener(new Feelif.DotEventListener() {
            @Override
            public void dotActionDown(int column, int row) {
                if (SINGLE_PAGE_ACTIVE) return;
                if (DISPATCH_TOUCHES) {
                    // Only a change of dot is logged and recorded. A down on the same dot still
                    // goes on to the tile lookup.
                    if (currentHoverRow != row || currentHoverColumn != column) {
                        Log.d(TAG, "dotActionDown: col = " + column + ", row = " + row + ", isVibrating = " + getFeelifInstance().isVibrating());

                        currentHoverColumn = column;
                        currentHoverRow = row;
                    }

                    // The hover position has already been recorded above, so an off-grid down
                    // still moves the reported current dot.
                    if (column < 0 || column >= calibration.getDotColumns() || row < 0 || row >= calibration.getDotRows()) return;

                    int seqNumberAtDot = dotsContent[column][row];
                    if (seqNumberAtDot != -1) {
                        Tile possibleTileAtDot = tiles.get(seqNumberAtDot);
                        prevSelectedTile = currentSelectedTile;
                        // The tile under the finger becomes current and focused before
                        // onTileHoverDown runs, and that hook relies on currentSelectedTile being
                        // set.
                        currentSelectedTile = possibleTileAtDot;
                        selectedTile = currentSelectedTile;
                        onTileHoverDown(currentSelectedTile);
                    } else {
                        prevSelectedTile = null; // Reset prevSelectedTile on DOWN.
                        currentSelectedTile = null;
                    }
                } else {
                    if (queueHandling) {
                        return;
                    }
                    // A down starts a new gesture, so anything buffered earlier is dropped and the
                    // queue begins with this down.
                    purgeEventQueue();

                    // Column and row go into the x and y fields with metaState 0. handleEventQueue
                    // casts them back to int.
                    MotionEvent pointerDown = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_POINTER_DOWN, column, row, 0);
                    eventQueue.add(pointerDown);
                    Log.d(TAG, "dotActionDown: add ACTION_POINTER_DOWN.");
                    Log.d(TAG, "dotActionDown: size = " + eventQueue.size());
                }
            }

            @Override
            public void dotHover(int column, int row) {
                if (SINGLE_PAGE_ACTIVE) return;
                if (DISPATCH_TOUCHES) {
                    if (currentHoverRow != row || currentHoverColumn != column) {
                        Log.d(TAG, "dotHover: col = " + column + ", row = " + row);

                        currentHoverColumn = column;
                        currentHoverRow = row;

                        if (column < 0 || column >= calibration.getDotColumns() || row < 0 || row >= calibration.getDotRows()) {
                            stopVibration();
                            prevSelectedTile = currentSelectedTile;
                            currentSelectedTile = null;
                            lastTileHoverSoundPlayed = null;
                        } else {
                            int seqNumberAtDot = dotsContent[column][row];
                            if (seqNumberAtDot != -1) {
                                Tile possibleTileAtDot = tiles.get(seqNumberAtDot);
                                prevSelectedTile = currentSelectedTile;
                                currentSelectedTile = possibleTileAtDot;
                                selectedTile = currentSelectedTile;
                                onTileHover(currentSelectedTile);
                            } else {
                                stopVibration();
                                prevSelectedTile = currentSelectedTile;
                                currentSelectedTile = null;
                                lastTileHoverSoundPlayed = null;
                            }
                        }

                        // Redraws the black hover marker only when it is shown.
                        if (dotVisible) invalidate();
                        // With NOTICE_SPEAKING on, speech stops as soon as the hovered dot differs
                        // from the dot Feelif reports as current.
                        if (getFeelifInstance().NOTICE_SPEAKING) {
                            Point dot = getFeelifInstance().getCurrentDot();
                            if (dot != null) {
                                if (dot.x != column || dot.y != row) {
                                    getFeelifInstance().getTextToSpeech().stop();
                                }
                            }
                        }
                    }
                } else {
                    if (queueHandling) return;
                    MotionEvent move = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, column, row, 0);
                    eventQueue.add(move);
                    Log.d(TAG, "dotHover: add ACTION_MOVE.");
                }
            }

            @Override
            public void dotActionUp(int column, int row) {
                if (SINGLE_PAGE_ACTIVE) return;
                if (DISPATCH_TOUCHES) {
                    if (currentHoverRow != row || currentHoverColumn != column) {
                        Log.d(TAG, "dotActionUp: col = " + column + ", row = " + row + ", isVibrating = " + getFeelifInstance().isVibrating());

                        currentHoverColumn = column;
                        currentHoverRow = row;
                    }

                    if (column < 0 || column >= calibration.getDotColumns() || row < 0 || row >= calibration.getDotRows()) { }
                    else {
                        int seqNumberAtDot = dotsContent[column][row];
                        if (seqNumberAtDot != -1) {
                            prevSelectedTile = currentSelectedTile;
                            currentSelectedTile = null;
                            onTileHoverUp(tiles.get(seqNumberAtDot));
                        } else {
                            prevSelectedTile = currentSelectedTile;
                            currentSelectedTile = null;
                        }
                    }
                    if (getFeelifInstance().NOTICE_SPEAKING) {
                        getFeelifInstance().getTextToSpeech().stop();
                    }
                } else {
                    if (queueHandling) return;
                    MotionEvent pointerUp = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_POINTER_UP, column, row, 0);
                    eventQueue.add(pointerUp);
                    Log.d(TAG, "dotActionUp: add ACTION_POINTER_UP.");
                }
            }

            @Override
            public void dotActionCancel(int column, int row) {
                Log.d(TAG, "dotActionCancel: called for normal.");
                if (SINGLE_PAGE_ACTIVE) return;
                if (DISPATCH_TOUCHES) {
                    // Handle stopping of vibration only if the current hovered tile is not a BrailleTile.
                    if (!(currentSelectedTile instanceof BrailleTile)) {
                        Log.d(TAG, "dotActionCancel: handle stop.");
                        stopVibration();
                        prevSelectedTile = currentSelectedTile;
                        currentSelectedTile = null;
                        lastTileHoverSoundPlayed = null;

                        if (getFeelifInstance().NOTICE_SPEAKING) {
                            getFeelifInstance().getTextToSpeech().stop();
                        }
                    }
                }
            }
        });

        // Converts the pixel to a dot and, if it lies in the main grid, passes the tile there (if
        // any) to onTileDoubleTap.
        getFeelifInstance().setDoubleTapListener(new Feelif.OnCustomDoubleTapListener() {
            @Override
            public void onDoubleTap(int x, int y) {
                Point dots = Feelif.getDotFromCoordinates(new Point(x, y));
                if (dots.x >= 0 && dots.x < calibration.getDotColumns() && dots.y >= 0 && dots.y < calibration.getDotRows()) {
                    // Trigger double-tap only for the regular screen.
                    int seqNumberAtDot = dotsContent[dots.x][dots.y];
                    Log.d(TAG, "Double tap happened at x,y: " + x + "," + y + " dot coords: " + dots.x + ", " + dots.y + " seqNumber at this dot = " + seqNumberAtDot);
                    if (seqNumberAtDot != -1) onTileDoubleTap(tiles.get(seqNumberAtDot));
                } else if (dots.x >= 0 && dots.x < calibration.getDotColumns() && dots.y >= 0 && dots.y <= 2) {
                    int seqNumberAtDot = dotsContentBraille[dots.x][dots.y];
                    if (seqNumberAtDot != -1) onTileDoubleTap(upperBraille.get(seqNumberAtDot));
                }
            }
        });

        // Upper Braille
        Log.d(TAG, "Set up DotEvents");
        // Unlike the main listener, this one ignores swipe mode and the hold window, and acts on
        // every event at once.
        getFeelifInstance().setBrailleDotEventListener(new Feelif.BrailleDotEventListener() {
            @Override
            public void dotActionDown(int column, int row) {
                if (currentBrailleHoverRow != row || currentBrailleHoverColumn != column) {
                    Log.d(TAG, "dotActionDown: col = " + column + ", row = " + row + ", isVibrating = " + getFeelifInstance().isVibrating());
                    currentBrailleHoverColumn = column;
                    currentBrailleHoverRow = row;
                }

                // If the user manages to enter area beyond the multiple-dot tile area...
                if (column < 0 || column >= brailleCalibSettings.getDotColumns() || row < 0 || row > 2) return;

                int seqNumberAtDot = dotsContentBraille[column][row];
                if (seqNumberAtDot != -1) {
                    // A braille tile becomes current but, unlike a main-grid tile, not the focused
                    // selectedTile.
                    prevSelectedTile = currentSelectedTile;
                    currentSelectedTile = upperBraille.get(seqNumberAtDot);
                    onTileHoverDown(upperBraille.get(seqNumberAtDot));
                } else {
                    prevSelectedTile = null; // Reset prevSelectedTile on DOWN.
                    currentSelectedTile = null;
                }
            }

            @Override
            public void dotHover(int column, int row) {
                // Acts only on a change of braille dot. Dots outside the three-row strip change
                // nothing except the recorded position.
                if (currentBrailleHoverRow != row || currentBrailleHoverColumn != column) {
                    Log.d(TAG, "dotHoverBraille: col = " + column + ", row = " + row);

                    currentBrailleHoverColumn = column;
                    currentBrailleHoverRow = row;

                    // If the user manages to enter area beyond the multiple-dot tile area...
                    if (column < 0 || column >= brailleCalibSettings.getDotColumns() || row < 0 || row > 2) { }
                    else {
                        int seqNumberAtDot = dotsContentBraille[column][row];
                        if (seqNumberAtDot != -1) {
                            BrailleTile brailleTileAtDot = upperBraille.get(seqNumberAtDot);

                            prevSelectedTile = currentSelectedTile;
                            currentSelectedTile = brailleTileAtDot;
                            onTileHover(brailleTileAtDot);
                        } else {
                            stopVibration();
                            prevSelectedTile = currentSelectedTile;
                            currentSelectedTile = null;
                            lastTileHoverSoundPlayed = null;
                        }
                    }

                    if (dotVisible) invalidate();
                }
            }

            @Override
            public void dotActionUp(int column, int row) {
                Log.d(TAG, "dotActionUp: col = " + column + ", row = " + row + ", isVibrating = " + getFeelifInstance().isVibrating());

                if (currentBrailleHoverRow != row || currentBrailleHoverColumn != column) {
                    currentBrailleHoverColumn = column;
                    currentBrailleHoverRow = row;
                }

                if (column < 0 || column >= brailleCalibSettings.getDotColumns() || row < 0 || row > 2) { }
                else {
                    int seqNumberAtDot = dotsContentBraille[column][row];
                    if (seqNumberAtDot != -1) {
                        prevSelectedTile = currentSelectedTile;
                        currentSelectedTile = null;
                        onTileHoverUp(upperBraille.get(seqNumberAtDot));
                    } else {
                        prevSelectedTile = currentSelectedTile;
                        currentSelectedTile = null;
                    }
                }
            }

            @Override
            public void dotActionCancel(int column, int row) {
                Log.d(TAG, "dotActionCancel: called for braille.");
                stopVibration();
                prevSelectedTile = currentSelectedTile;
                currentSelectedTile = null;
                lastTileHoverSoundPlayed = null;
                currentBrailleHoverColumn = -1;
                currentBrailleHoverRow = -1;
            }
        });

        // Uses the main-grid lookup when the dot lies in the main area. A dot above it (negative
        // row) is converted with the upper braille mapping and checked against the strip's columns
        // and rows 0..2.
        getFeelifInstance().setDoubleTapListener(new Feelif.OnCustomDoubleTapListener() {
            @Override
            public void onDoubleTap(int x, int y) {
                Point dots = Feelif.getDotFromCoordinates(new Point(x, y));
                if (dots.x >= 0 && dots.x < calibration.getDotColumns() && dots.y >= 0 && dots.y < calibration.getDotRows()) {
                    // Trigger double-tap only for the regular screen.
                    int seqNumberAtDot = dotsContent[dots.x][dots.y];
                    Log.d(TAG, "Double tap happened at x,y: " + x + "," + y + " dot coords: " + dots.x + ", " + dots.y + " seqNumber at this dot = " + seqNumberAtDot);
                    if (seqNumberAtDot != -1) onTileDoubleTap(tiles.get(seqNumberAtDot));
                } else if (dots.y < 0) {
                    Point upperBrailleDot = Feelif.getDotFromCoordinatesUpperBraille(new Point(x, y));
                    if (upperBrailleDot.x >= 0 && upperBrailleDot.x < brailleCalibSettings.getDotColumns() && upperBrailleDot.y >= 0 && upperBrailleDot.y <= 2) {
                        int seqNumberAtDot = dotsContentBraille[upperBrailleDot.x][upperBrailleDot.y];
                        if (seqNumberAtDot != -1) onTileDoubleTap(upperBraille.get(seqNumberAtDot));
                    }
                }
            }
        });
    }

    public void invalidate() {
        drawingArea.invalidate();
    }

    /**
     * Called from the double-tap listeners with a main or braille tile, and from handleBrailleDown
     * with the focused tile.
     */
    public void onTileDoubleTap(Tile tile) {
        // Override this method if you want your button to do something when a double-tap occurs on the tile.
    }

    /**
     * Tile whose message was last spoken by a hover handler. stopVibration and leaving a tile
     * reset it to null, and onTileHover reads it to avoid speaking the same message twice.
     */
    Tile lastTileHoverSoundPlayed = null;

    /**
     * The branches are tried in order, so a DottedBrailleTile hovered with a valid braille row
     * never reaches the later branches. Each branch that vibrates also stops any current speech
     * and speaks the tile's message if it is non-empty. onPointInVibrateArea does not use its
     * point argument.
     */
    public void onTileHoverDown(Tile tile) {
        Log.d(TAG, "onTileHover: called.");
        if (tile instanceof DottedBrailleTile && currentBrailleHoverRow >= 0) {
            Log.d(TAG, "onTileHoverDown: DottedBrailleTile here.");
            if (getFeelifInstance().getTextToSpeech().isSpeaking()) {
                getFeelifInstance().getTextToSpeech().stop();
            }
            if (tile.getTtsMessage() != null && !tile.getTtsMessage().equals("")) {
                getFeelifInstance().TextToSpeech(tile.getTtsMessage(), tile.getTtsUtteranceId());
                lastTileHoverSoundPlayed = tile;
            }
            // Braille cells are taken as three dot columns wide (six on the dense layout), so the
            // column is reduced to its place inside a cell. Column 7 gives 1.
            if (isHoveredBrailleDot((DottedBrailleTile) tile)) {
                Log.d(TAG, "onTileHoverDown: starting vibration...");
                onPointInVibrateArea(tile, getCurrentDot());
            } else {
                stopVibration();
                Log.d(TAG, "onTileHoverDown: stopping vibration...");
            }
        } else if (tile instanceof BrailleTile) {
            Log.d(TAG, "onTileHoverDown: BrailleTile here.");
            Log.d(TAG, "onTileHoverDown: starting vibration...");
            onPointInVibrateArea(tile, getCurrentDot());
            if (getFeelifInstance().getTextToSpeech().isSpeaking()) {
                getFeelifInstance().getTextToSpeech().stop();
            }
            if (tile.getTtsMessage() != null && !tile.getTtsMessage().equals("")) {
                getFeelifInstance().TextToSpeech(tile.getTtsMessage(), tile.getTtsUtteranceId());
                lastTileHoverSoundPlayed = tile;
            }
        } else if (tile.getDotRect().contains(getCurrentDot().x, getCurrentDot().y)) {
            Log.d(TAG, "onTileHoverDown: Tile here.");
            Log.d(TAG, "onTileHoverDown: starting vibration...");
            onPointInVibrateArea(tile, getCurrentDot());
            if (getFeelifInstance().getTextToSpeech().isSpeaking()) {
                getFeelifInstance().getTextToSpeech().stop();
            }
            if (tile.getTtsMessage() != null && !tile.getTtsMessage().equals("")) {
                getFeelifInstance().TextToSpeech(tile.getTtsMessage(), tile.getTtsUtteranceId());
                lastTileHoverSoundPlayed = tile;
            }
            selectedTile = tile;
            invalidate();
        } else {
            Log.d(TAG, "onTileHoverDown: nothing here.");
            if (getFeelifInstance().isVibrating()) {
                Log.d(TAG, "onTileHoverDown: stopping vibration...");
                getFeelifInstance().stopVibrate();
            }
        }
    }

    /**
     * Speech rule: when the tile is already current or speech is still playing, the message is
     * spoken only if the tile differs from the previous one or was not the last one spoken;
     * otherwise it is always spoken. Example: sliding between two dots of tile A while vibrating
     * gives current == previous == A and last spoken == A, so there is no new speech and vibration
     * is not restarted.
     */
    public void onTileHover(Tile tile) {
        Log.d(TAG, "onTileHover: called.");
        if (tile instanceof DottedBrailleTile && currentBrailleHoverRow >= 0) {
            Log.d(TAG, "onTileHover: DottedBrailleTile here.");
            if (tile == getCurrentSelectedTile() || getFeelifInstance().ttsObj.isSpeaking()) {
                if (getPrevSelectedTile() != tile || lastTileHoverSoundPlayed != tile) {
                    if (tile.getTtsMessage() != null && !tile.getTtsMessage().equals("")) {
                        getFeelifInstance().TextToSpeech(tile.getTtsMessage(), tile.getTtsUtteranceId());
                        lastTileHoverSoundPlayed = tile;
                    }
                }
            } else {
                if (tile.getTtsMessage() != null && !tile.getTtsMessage().equals("")) {
                    getFeelifInstance().TextToSpeech(tile.getTtsMessage(), tile.getTtsUtteranceId());
                    lastTileHoverSoundPlayed = tile;
                }
            }
            // Keeps the tile current even when it was reached from another code path, so the
            // equals check below has a non-null receiver.
            currentSelectedTile = tile;

            if (isHoveredBrailleDot((DottedBrailleTile) tile)) {
                if (!getFeelifInstance().isVibrating() || !(currentSelectedTile.equals(prevSelectedTile))) {
                    Log.d(TAG, "onTileHover: starting vibration...");
                    onPointInVibrateArea(tile, getCurrentDot());
                }
            } else {
                if (getFeelifInstance().isVibrating()) {
                    Log.d(TAG, "onTileHover: stopping vibration...");
                    getFeelifInstance().stopVibrate();
                }
            }
        } else if (tile instanceof BrailleTile) {
            Log.d(TAG, "onTileHover: BrailleTile here.");
            // Vibration restarts only when nothing is vibrating or the finger has moved to a
            // different tile than before.
            if (!getFeelifInstance().isVibrating() || !(currentSelectedTile.equals(prevSelectedTile))) {
                Log.d(TAG, "onTileHover: starting vibration...");
                onPointInVibrateArea(tile, getCurrentDot());
            }
            if (tile == getCurrentSelectedTile() || getFeelifInstance().ttsObj.isSpeaking()) {
                if (getPrevSelectedTile() != tile || lastTileHoverSoundPlayed != tile) {
                    if (tile.getTtsMessage() != null && !tile.getTtsMessage().equals("")) {
                        getFeelifInstance().TextToSpeech(tile.getTtsMessage(), tile.getTtsUtteranceId());
                        lastTileHoverSoundPlayed = tile;
                    }
                }
            } else {
                if (tile.getTtsMessage() != null && !tile.getTtsMessage().equals("")) {
                    getFeelifInstance().TextToSpeech(tile.getTtsMessage(), tile.getTtsUtteranceId());
                    lastTileHoverSoundPlayed = tile;
                }
            }
        } else if (tile.getDotRect().contains(getCurrentDot().x, getCurrentDot().y)) {
            Log.d(TAG, "onTileHover: Tile here.");
            if (!getFeelifInstance().isVibrating() || !(currentSelectedTile.equals(prevSelectedTile))) {
                Log.d(TAG, "onTileHover: starting vibration...");
                onPointInVibrateArea(tile, getCurrentDot());
            }
            if (tile == getCurrentSelectedTile() || getFeelifInstance().ttsObj.isSpeaking()) {
                if (getPrevSelectedTile() != tile || lastTileHoverSoundPlayed != tile) {
                    if (tile.getTtsMessage() != null && !tile.getTtsMessage().equals("")) {
                        getFeelifInstance().TextToSpeech(tile.getTtsMessage(), tile.getTtsUtteranceId());
                        lastTileHoverSoundPlayed = tile;
                    }
                }
            } else {
                if (tile.getTtsMessage() != null && !tile.getTtsMessage().equals("")) {
                    getFeelifInstance().TextToSpeech(tile.getTtsMessage(), tile.getTtsUtteranceId());
                    lastTileHoverSoundPlayed = tile;
                }
            }
            selectedTile = tile;
            invalidate();
        } else {
            Log.d(TAG, "onTileHover: nothing here.");
            if (getFeelifInstance().isVibrating()) {
                Log.d(TAG, "onTileHover: stopping vibration...");
                getFeelifInstance().stopVibrate();
            }
        }

        // Runs after every branch. With no current tile, any vibration still playing is stopped.
        if (getCurrentSelectedTile() == null) {
            Log.d(TAG, "onTileHover: currentSelectedTile = null!");
            if (getFeelifInstance().isVibrating()) {
                Log.d(TAG, "onTileHover: stopping vibration...");
                getFeelifInstance().stopVibrate();
            }
        }
    }

    /**
     * Dense layout: the column offset inside the tile (whose column was doubled when it was added)
     * and the row must both be even to land on a dot, and they are halved into cell coordinates.
     * Example: tile column 4, hover column 6, row 2 gives offset 2, so isDotAt(1, 1) is checked.
     * Spaced layout: hover column 3, row 1 checks isDotAt(0, 1).
     */
    private boolean isHoveredBrailleDot(DottedBrailleTile tile) {
        if (brailleCalibSettings.isDenseLayout()) {
            int col = currentBrailleHoverColumn - tile.getColumn();
            return col >= 0 && col % 2 == 0 && currentBrailleHoverRow % 2 == 0
                    && tile.isDotAt(col / 2, currentBrailleHoverRow / 2);
        }
        return tile.isDotAt(currentBrailleHoverColumn % 3, currentBrailleHoverRow);
    }

    /**
     * Hook run when a finger lifts on a tile. By default it only stops vibration.
     */
    public void onTileHoverUp(Tile tile) {
        Log.d(TAG, "onTileHoverUp: called.");
        stopVibration();
    }

    /**
     * Vibration is left running while NOTICE_SPEAKING is on, but the last spoken tile is always
     * forgotten.
     */
    public void stopVibration() {
        if (getFeelifInstance().isVibrating()) {
            if (!getFeelifInstance().NOTICE_SPEAKING) {
                Log.d(TAG, "stopVibration: stopping vibration...");
                getFeelifInstance().stopVibrate();
            }
        }
        lastTileHoverSoundPlayed = null;
    }

    /**
     * Passes 0 for repeating tiles and -1 otherwise as the repeat argument, and does nothing while
     * the activity is finishing.
     */
    public void onPointInVibrateArea(Tile tile, Point dotPoint) {
        Log.d(TAG, "onPointInVibrateArea: new vibrate started");
        if (!isFinishing())
            getFeelifInstance().Vibrate(tile.getVibration().getPattern(),
                    tile.isRepeatingVibration() ? 0 : -1);
    }

    private void purgeEventQueue() {
        eventQueue.clear();
    }

    /**
     * Posts the replay to the UI thread. The timer calls this after setting DISPATCH_TOUCHES to
     * true, so the replayed events go through the direct branches of the current dot listener.
     * Buffered events are dispatched in arrival order until the queue is empty.
     */
    private void handleEventQueue() {
        if (!queueHandling) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "handleEventQueue: handling.");
                    queueHandling = true;

                    Log.d(TAG, "handleEventQueue: size = " + eventQueue.size());

                    Feelif.DotEventListener dotEventListener = getFeelifInstance().getDotEventListener();
                    if (dotEventListener != null) {
                        while (eventQueue.size() > 0) {
                            MotionEvent event = eventQueue.remove();
                            // The events were built with plain action constants and pointer index
                            // 0, so getAction returns those same constants.
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_MOVE:
                                    dotEventListener.dotHover((int) event.getX(), (int) event.getY());
                                    Log.d(TAG, "handleEventQueue: ACTION_MOVE.");
                                    break;
                                case MotionEvent.ACTION_POINTER_DOWN:
                                    dotEventListener.dotActionDown((int) event.getX(), (int) event.getY());
                                    Log.d(TAG, "handleEventQueue: ACTION_POINTER_DOWN.");
                                    break;
                                case MotionEvent.ACTION_POINTER_UP:
                                    dotEventListener.dotActionUp((int) event.getX(), (int) event.getY());
                                    Log.d(TAG, "handleEventQueue: ACTION_POINTER_UP.");
                                    break;
                            }
                        }
                    }
                    Log.d(TAG, "handleEventQueue: -----------------------.");
                    queueHandling = false;
                }
            });
        }
    }

    public int[][] getDotsContent() {
        // clone copies only the outer array; the column arrays are the same ones this activity
        // keeps writing.
        return dotsContent.clone();
    }

    public int[][] getDotsContentBraille() {
        return dotsContentBraille.clone();
    }

    public Tile getCurrentSelectedTile() {
        return currentSelectedTile;
    }

    public Tile getPrevSelectedTile() {
        return prevSelectedTile;
    }

    /**
     * Returns a new Point on each call, so callers can change it freely.
     */
    public Point getCurrentDot() {
        return new Point(currentHoverColumn, currentHoverRow);
    }

    public Point getCurrentDotBraille() {
        return new Point(currentBrailleHoverColumn, currentBrailleHoverRow);
    }

    /**
     * Rounds the column count to the form 3k+2 and allows positions 0..maxPosition. Examples: 32
     * columns stay 32, giving (32 - 10) / 2 - 1 = 10; 33 become 32, also 10; 31 become 29, giving
     * (29 - 9) / 2 - 1 = 9. A missing position (-1) is logged here and then rejected by the range
     * check below.
     */
    public int addBrailleTile(BrailleTile tile) {
        brailleWidth =
                brailleCalibSettings.getDotColumns() % 3 == 1 ? brailleCalibSettings.getDotColumns() - 2 :
                        brailleCalibSettings.getDotColumns() % 3 == 2 ? brailleCalibSettings.getDotColumns() : brailleCalibSettings.getDotColumns() - 1;
        int maxPosition = (brailleWidth - (brailleWidth / 3)) / 2 - 1;
        Log.d(TAG, "addBrailletile: maxPosition = " + maxPosition);
        if (maxPosition < 0) {
            Log.e(TAG, "addBrailleTile: device has no upper braille tiles.");
            return -1;
        }
        if (tile.getPosition() == -1)
            Log.e(TAG, "addBrailleTile: you must set a position to the tile.");

        // Changes the tile's geometry before the position check, so a rejected tile keeps the
        // corrected values too.
        correctBrailleTileForDenseLayout(tile);

        if (tile.getPosition() >= 0 && tile.getPosition() <= maxPosition) {
            // A sequence number is used up only when the tile is accepted.
            tile.setSeqNumber(lastBrailleSeqNumber++);
            // Example on the dense layout: a tile with column 3 and width 2 becomes column 6,
            // width 3, height 5 and row -8, so it fills columns 6..8 of rows 0..4 after the +8 row
            // correction.
            for (int col = tile.getColumn(); col < Math.min(dotsContentBraille.length, tile.getColumn() + tile.getWidth()); col++) {
                for (int row = tile.getRow(); row < Math.min(dotsContentBraille[0].length, tile.getRow() + tile.getHeight()); row++) {
                    dotsContentBraille[col][row + getBrailleRowCorrection()] = tile.getSeqNumber();
                }
            }
            upperBraille.put(tile.getSeqNumber(), tile);
            return tile.getSeqNumber();
        } else {
            Log.e(TAG, "addBrailleTile: invalid position. It must be >= 0 and <= " + maxPosition);
            return -1;
        }
    }

    /**
     * Dense layout: the column is doubled, width w becomes 2w - 1 dot columns (2 becomes 3), the
     * height becomes 5 and the row becomes -8. Spaced layout: only the height is set, to 3.
     */
    private void correctBrailleTileForDenseLayout(BrailleTile tile) {
        if (brailleCalibSettings.isDenseLayout()) {

            tile.overrideColumn(tile.getColumn()*2);
            tile.overrideRow(-8);

            tile.setWidth(tile.getWidth()*2-1);
            tile.setHeight(5);
        } else {
            tile.setHeight(3);
        }
    }

    /**
     * Accepts the tile if its top-left dot lies inside the grid, writes its sequence number into
     * every covered cell, and clips its extent to the grid edge. Example: column 8 with width 4 on
     * a 10-column grid fills columns 8 and 9. Overlapping tiles overwrite earlier ones. A tile
     * that starts outside the grid is passed to addBrailleTile if it is a BrailleTile; otherwise
     * -1 is returned.
     */
    public int addTile(Tile tile) {
        if (tile.row >= 0 && tile.col >= 0 && tile.row < calibration.getDotRows() && tile.col < calibration.getDotColumns()) {
            tile.setSeqNumber(lastSeqNumber++);

            for (int col = tile.getColumn(); col < Math.min(dotsContent.length, tile.getColumn() + tile.getWidth()); col++) {
                for (int row = tile.getRow(); row < Math.min(dotsContent[0].length, tile.getRow() + tile.getHeight()); row++) {
                    dotsContent[col][row] = tile.getSeqNumber();
                }
            }
            tiles.put(tile.getSeqNumber(), tile);
            return tile.getSeqNumber();
        }
        if (tile instanceof BrailleTile) return addBrailleTile((BrailleTile) tile);
        else return -1;
    }

    /**
     * Sets every cell of the tile's rectangle back to -1, including cells that an overlapping tile
     * had written, and then removes the map entry.
     */
    public Tile removeTile(Tile tile) {
        if (tile.row >= 0 && tile.col >= 0 && tile.row < calibration.getDotRows() && tile.col < calibration.getDotColumns()) {
            for (int col = tile.getColumn(); col < Math.min(dotsContent.length, tile.getColumn() + tile.getWidth()); col++) {
                for (int row = tile.getRow(); row < Math.min(dotsContent[0].length, tile.getRow() + tile.getHeight()); row++) {
                    dotsContent[col][row] = -1;
                }
            }
            return tiles.remove(tile.getSeqNumber());
        }
        return null;
    }

    /**
     * Removes only the map entry; dotsContent is left as it is.
     */
    public Tile removeTile(int seqNumber) {
        return tiles.remove(seqNumber);
    }

    /**
     * Uses the same position range as addBrailleTile and clears the cells using the tile's
     * already-corrected column, row and size, so the cleared cells match the ones written.
     */
    public Tile removeBrailleTile(BrailleTile tile) {
        brailleWidth =
                brailleCalibSettings.getDotColumns() % 3 == 1 ? brailleCalibSettings.getDotColumns() - 2 :
                        brailleCalibSettings.getDotColumns() % 3 == 2 ? brailleCalibSettings.getDotColumns() : brailleCalibSettings.getDotColumns() - 1;
        int maxPosition = (brailleWidth - (brailleWidth / 3)) / 2 - 1;
        if (tile.getPosition() >= 0 && tile.getPosition() <= maxPosition) {
            for (int col = tile.getColumn(); col < Math.min(dotsContentBraille.length, tile.getColumn() + tile.getWidth()); col++) {
                for (int row = tile.getRow(); row < Math.min(dotsContentBraille[0].length, tile.getRow() + tile.getHeight()); row++) {
                    dotsContentBraille[col][row + getBrailleRowCorrection()] = -1;
                }
            }
            return upperBraille.remove(tile.getSeqNumber());
        }
        return null;
    }

    /**
     * Rebuilds both grids filled with -1, empties both maps and restarts both sequence counters at
     * 0. The braille grid is rebuilt only when braille settings exist.
     */
    public void clear() {
        if (brailleCalibSettings != null) {
            dotsContentBraille = new int[brailleCalibSettings.getDotColumns()][brailleCalibSettings.isDenseLayout() ? 5 : 3];
            for (int col = 0; col < dotsContentBraille.length; col++) {
                for (int row = 0; row < dotsContentBraille[0].length; row++) {
                    dotsContentBraille[col][row] = -1;
                }
            }
        }
        dotsContent = new int[calibration.getDotColumns()][calibration.getDotRows()];
        for (int col = 0; col < dotsContent.length; col++) {
            for (int row = 0; row < dotsContent[0].length; row++) {
                dotsContent[col][row] = -1;
            }
        }
        tiles.clear();
        // The keys are collected first, so entries are never removed while entrySet is being
        // iterated.
        ArrayList<Integer> brailleKeys = new ArrayList<>();
        for (Map.Entry<Integer, BrailleTile> entry : upperBraille.entrySet()) {
            brailleKeys.add(entry.getKey());
        }
        for (int i = 0; i < brailleKeys.size(); i++)
            upperBraille.remove(brailleKeys.get(i));

        lastSeqNumber = 0;
        lastBrailleSeqNumber = 0;
    }

    protected class DrawingArea extends View {
        private Paint highLightedPaint = new Paint();
        private float globalFontSize;

        private ColorFilter highLightedFilter;

        public DrawingArea(Context context) {
            super(context);

            highLightedPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            highLightedPaint.setColor(Color.TRANSPARENT);

            // DARKEN blend with a light, partly transparent colour (alpha 150). It is applied to
            // the fill and to opted-in images of the focused tile.
            highLightedFilter = new PorterDuffColorFilter(Color.argb(150, 252, 222, 187), PorterDuff.Mode.DARKEN);

            highLightedPaint.setColorFilter(highLightedFilter);
        }

        @Override
        public boolean onHoverEvent(MotionEvent event) {
            Log.d(TAG, "onHoverEvent: pointer count = " + event.getPointerCount());
            return super.onHoverEvent(event);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // Marks the shared font size as not yet computed, so calculateGlobalFontSize runs at
            // most once per frame and only when needed.
            globalFontSize = -1;

            if (dotVisible) {
                Point dotCoordinates = Feelif.getCoordinatesFromDot(new Point(currentHoverColumn, currentHoverRow));
                float radius = calibration.getDotDiameterInPixels() / 2f;
                Paint paint = new Paint();
                paint.setColor(Color.BLACK);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(
                        dotCoordinates.x,
                        dotCoordinates.y,
                        radius,
                        paint);
            }

            // Each tile extends a third of the dot spacing beyond its outer dot centres. Example:
            // spacing 90, outer dots at x 100 and 280 give left 70 and right 310.
            float tw = tileWidth / 3;
            float th = tileHeight / 3;

            for (Tile tile : tiles.values()) {
                Point topLeft = Feelif.getCoordinatesFromDot(new Point(tile.getColumn(), tile.getRow()));
                Point bottomRight = Feelif.getCoordinatesFromDot(new Point(tile.getColumn() + tile.getWidth() - 1, tile.getRow() + tile.getHeight() - 1));

                int left = Math.round(topLeft.x - tw);
                int top = Math.round(topLeft.y - th);
                int right = Math.round(bottomRight.x + tw);
                int bottom = Math.round(bottomRight.y + th);

                Rect drawingRect = new Rect(left, top, right, bottom);

                // Stored on the tile so later code sees the bounds it was actually drawn with.
                tile.setDrawingRect(drawingRect);
                
                if (tile.getFillPaint() != null) {
                    // The paint lives on after this frame, so the filter is set or cleared on
                    // every draw.
                    if (tile.equals(selectedTile) && mShowSelectedTile) tile.getFillPaint().setColorFilter(highLightedFilter);
                    else tile.getFillPaint().setColorFilter(null);
                    canvas.drawRect(tile.getDrawingRect(), tile.getFillPaint());
                }
                
                Drawable image = tile.getImage();
                if (image != null) 
                {
                	// CENTER fits the image inside the rect while keeping its aspect ratio.
                	// Example: a 200×100 rect with a square image has tile ratio 0.5 < 1, so the
                	// width shrinks to 100 and the sides move in by 50 px each, followed by the 1
                	// px inset.
                	if (tile.getImagePosition() != Tile.IMAGE_POSITION.DEFAULT && image.getIntrinsicWidth() > 0 && image.getIntrinsicHeight() > 0) 
                	{
                		if (tile.getImagePosition() == Tile.IMAGE_POSITION.CENTER) 
                		{
	                		float imgRatio  = (float) image.getIntrinsicHeight() / (float) image.getIntrinsicWidth();
	                		float tileRatio = (float) (bottom - top) / (float) (right - left);
	                		if (tileRatio >= imgRatio)
	                		{
	                			int newTop = top + (int)(((float)(bottom - top) - ((float)(right - left) * imgRatio)) / 2.0f);
	                			int newBottom = bottom - (int)(((float)(bottom - top) - ((float)(right - left) * imgRatio)) / 2.0f);
	                			image.setBounds(left+1, newTop+1, right-1, newBottom-1);	
	                		}
	                		else
	                		{
	                			int newLeft = left + (int)(((float)(right - left) - ((float)(bottom - top) * (1f / imgRatio))) / 2.0f);
	                			int newRight = right - (int)(((float)(right - left) - ((float)(bottom - top) * (1f / imgRatio))) / 2.0f);	                			
	                			image.setBounds(newLeft+1, top+1, newRight-1, bottom-1);
	                		}
                		}
                		else if (tile.getImagePosition() == Tile.IMAGE_POSITION.RIGHT)
                		{
                			// RIGHT uses a square box whose side is the rect height minus
                			// 2×padding, placed padding px from the right edge. Example: height
                			// 120 gives padding 20 and an 80×80 box.
                			int yPadding = drawingRect.height() / 6;
                			// Square image area at the right side of the tile
                			int imgTop = top + yPadding;
                			int imgBottom = bottom - yPadding;
                			int imgLeft = right - yPadding - (imgBottom - imgTop);
                			int imgRight = right - yPadding;
                			float imgRatio  = (float) image.getIntrinsicHeight() / (float) image.getIntrinsicWidth();
	                		float ratio = (float) (imgBottom - imgTop) / (float) (imgRight - imgLeft);
	                		if (ratio >= imgRatio)
	                		{
	                			int newTop = imgTop + (int)(((float)(imgBottom - imgTop) - (float)(imgRight - imgLeft) * imgRatio) / 2.0f);
	                			int newBottom = imgBottom - (int)(((float)(imgBottom - imgTop) - (float)(imgRight - imgLeft) * imgRatio) / 2.0f);
	                			image.setBounds(imgLeft+1, newTop+1, imgRight-1, newBottom-1);	
	                		}
	                		else
	                		{
	                			// Here the difference is truncated to int before halving with
	                			// integer division, not halved as a float as in the CENTER case.
	                			int newLeft  = imgLeft + (int)((float)(imgRight - imgLeft) - (float)(imgBottom - imgTop) * (1f / imgRatio)) / 2;
	                			int newRight = imgRight - (int)((float)(imgRight - imgLeft) - (float)(imgBottom - imgTop) * (1f / imgRatio)) / 2;	                			
	                			image.setBounds(newLeft+1, imgTop+1, newRight-1, imgBottom-1);
	                		}
                			
                		}
                		else if (tile.getImagePosition() == Tile.IMAGE_POSITION.LEFT)
                		{
                			int yPadding = drawingRect.height() / 6;
                			// The horizontal padding also comes from the height, so the square box
                			// starts height/6 from the left edge.
                			int xPadding = drawingRect.height() / 6;
                			// Square image area at the left side of the tile
                			int imgTop = top + yPadding;
                			int imgBottom = bottom - yPadding;
                			int imgLeft = left + xPadding;
                			int imgRight = imgLeft + (imgBottom - imgTop);
                			float imgRatio  = (float) image.getIntrinsicHeight() / (float) image.getIntrinsicWidth();
	                		float ratio = (float) (imgBottom - imgTop) / (float) (imgRight - imgLeft);
	                		if (ratio >= imgRatio)
	                		{
	                			int newTop = imgTop + (int)(((float)(imgBottom - imgTop) - (float)(imgRight - imgLeft) * imgRatio) / 2.0f);
	                			int newBottom = imgBottom - (int)(((float)(imgBottom - imgTop) - (float)(imgRight - imgLeft) * imgRatio) / 2.0f);
	                			image.setBounds(imgLeft+1, newTop+1, imgRight-1, newBottom-1);	
	                		}
	                		else
	                		{
	                			int newLeft  = imgLeft + (int)((float)(imgRight - imgLeft) - (float)(imgBottom - imgTop) * (1f / imgRatio)) / 2;
	                			int newRight = imgRight - (int)((float)(imgRight - imgLeft) - (float)(imgBottom - imgTop) * (1f / imgRatio)) / 2;	                			
	                			image.setBounds(newLeft+1, imgTop+1, newRight-1, imgBottom-1);
	                		}
                		}
                	}
                	else
                	{
                		// Used for DEFAULT placement, or when the image reports no intrinsic size:
                		// the image is stretched to the rect.
                		image.setBounds(left + 1, top + 1, right - 1, bottom - 1); // 1px margin
                	}
                  
                	// Images that do not opt in keep whatever colour filter they already have.
                	if (tile.isHighlightImage()) {
                		if (tile.equals(selectedTile) && mShowSelectedTile) image.setColorFilter(highLightedFilter);
                		else image.clearColorFilter();
                	}
                	
                	image.draw(canvas);
                }

                if (tile.getBorderPaint() != null) {
                    canvas.drawRect(tile.getDrawingRect(), tile.getBorderPaint());
                }

                String icon = tile.getIcon();
                if (icon != null) {
                    Rect iconSize = new Rect();

                    int iconX, iconY;
                    // Measures the text at 50 px and scales it linearly to fill 60 % of the rect
                    // along its tighter axis. Example: bounds of 100×40 at 50 px in a 300×100 rect
                    // give 90 by width and 75 by height, so the size is 75.
                    if (tile.isIconFitToSize()) {
                        tile.getIconPaint().setTextAlign(Paint.Align.CENTER);
                        tile.getIconPaint().setTextSize(50);
                        tile.getIconPaint().getTextBounds(tile.getIcon(), 0, icon.length(), iconSize);

                        float iconStandardTextPixelHeight = iconSize.bottom - iconSize.top;
                        float tileAvailableHeight = bottom - top;

                        float iconStandardTextPixelWidth = iconSize.right - iconSize.left;
                        float tileAvailableWidth = drawingRect.right - drawingRect.left;

                        float iconFillRatio = 0.6f;
                        float sizeWeRequire;
                        if (!tile.isUseGlobalTextSize()) {
                            sizeWeRequire = 50 * iconFillRatio * (tileAvailableWidth / iconStandardTextPixelWidth);
                            float sizeWeRequire2 = 50 * iconFillRatio * (tileAvailableHeight / iconStandardTextPixelHeight);
                            sizeWeRequire = Math.min(sizeWeRequire, sizeWeRequire2);
                        } else {
                            // Every tile that uses the global size gets the same size: the
                            // smallest one that fits all of them, computed once per frame.
                            if (globalFontSize < 0) globalFontSize = calculateGlobalFontSize();
                            sizeWeRequire = globalFontSize;
                        }

                        tile.getIconPaint().setTextSize(sizeWeRequire);

                        if (!tile.getCenterHorizontally())
                            tile.getIconPaint().getTextBounds("O", 0, 1, iconSize);

                        iconX = (int) (left + tileAvailableWidth / 2f);
                        // Centre alignment makes iconX the middle. The baseline sits below the
                        // vertical centre by half of -(ascent + descent); for example, ascent -40
                        // and descent 10 put it 15 px below.
                        iconY = (int) (top + (bottom - top) / 2 - ((tile.getIconPaint().descent() + tile.getIconPaint().ascent()) / 2f));
                    } else {
                        tile.getIconPaint().getTextBounds(tile.getIcon(), 0, icon.length(), iconSize);

                        // x is the centre minus half the measured text width. y starts at the
                        // centre and moves down by half the height of the icon's bounds, or of "O"
                        // when the icon is not centred horizontally.
                        iconX = left + (right - left) / 2 - (iconSize.right - iconSize.left) / 2;
                        iconY = top + (bottom - top) / 2;

                        if (!tile.getCenterHorizontally())
                            tile.getIconPaint().getTextBounds("O", 0, 1, iconSize);

                        iconY += (iconSize.bottom - iconSize.top) / 2;
                    }

                    tile.setDrawingCoordinates(iconX, iconY);
                    
                    // NORMAL draws one line at the computed point. Any other mode wraps the text
                    // across the rect width with a StaticLayout.
                    if (tile.getDrawMode() == Tile.DRAW_MODE.NORMAL) {
                    	canvas.drawText(icon, iconX, iconY, tile.getIconPaint());
                    }
                    else
                    {
                        Log.d(TAG, "drawing text: " + icon);
                        // Line count, scaled by the line height factor
                        float numberOfLines = (icon.length() - icon.replaceAll("\n", "").length() + 1) * 1.14f;
                        
                        Log.d(TAG, "drawing text: numberOfLines = " + numberOfLines);
                        
                        // To draw the text in the rectangle
                        TextPaint textPaint = new TextPaint(tile.getIconPaint());
                        textPaint.setTextSize(drawingRect.height() / numberOfLines);

                        StaticLayout layout;
                        // The Builder exists from API 23 on. Both paths use centre alignment,
                        // spacing multiplier 1, no extra spacing and no font padding.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            layout = StaticLayout.Builder.obtain(icon, 0, icon.length(), textPaint, drawingRect.width())
                                    .setLineSpacing(0, 1f)
                                    .setIncludePad(false)
                                    .setAlignment(Layout.Alignment.ALIGN_CENTER)
                                    .build();
                        } else {
                            layout = new StaticLayout(icon, textPaint, drawingRect.width(), Layout.Alignment.ALIGN_CENTER, 1, 0, false);
                        }

                        // save, translate and restore let the layout draw from the rect's top-left
                        // without leaving the canvas shifted for the tiles drawn after it.
                        canvas.save();
                        canvas.translate(drawingRect.left, drawingRect.top);
                        layout.draw(canvas);
                        canvas.restore();
                    }
                }

                //Draw additional features of the tiles overriding the onDraw method
                tile.onDraw(canvas);
            }


            // Drawing braille tiles.
            for (BrailleTile tile : upperBraille.values()) {
                float radius = brailleCalibSettings.getDotDiameterInPixels() / 2f;

                // The rect is anchored at the braille tile's column in strip row 0.
                Point topLeft = Feelif.getCoordinatesFromDotUpperBraille(new Point(tile.getColumn(), 0));

                int left = Math.round(topLeft.x - radius);
                int top = Math.round(topLeft.y - radius);
                // Right and bottom land one dot radius past the last dot centre. Example: width 3,
                // spacing 20 and radius 5 give x + 60 - 15 = x + 45, which is the third dot at x +
                // 40 plus 5.
                int right = Math.round(topLeft.x + (tile.getWidth() * brailleTileWidth - (brailleTileWidth - radius)));
                int bottom = Math.round(topLeft.y + (tile.getHeight() * brailleTileHeight - (brailleTileHeight - radius)));

                Rect drawingRect = new Rect(left, top, right, bottom);

                tile.setDrawingRect(drawingRect);

                // Braille fills and images are never highlighted.
                if (tile.getFillPaint() != null) {
                    canvas.drawRect(tile.getDrawingRect(), tile.getFillPaint());
                }

                Drawable image = tile.getImage();
                if (image != null) {
                    image.setBounds(left + 1, top + 1, right - 1, bottom - 1); // 1px margin
                    image.draw(canvas);
                }

                if (tile.getBorderPaint() != null) {
                    canvas.drawRect(tile.getDrawingRect(), tile.getBorderPaint());
                }

                String icon = tile.getIcon();
                if (icon != null) {
                    Rect iconSize = new Rect();

                    int iconX, iconY;
                    if (tile.isIconFitToSize()) {
                        tile.getIconPaint().setTextAlign(Paint.Align.CENTER);
                        tile.getIconPaint().setTextSize(50);
                        tile.getIconPaint().getTextBounds(tile.getIcon(), 0, icon.length(), iconSize);

                        float iconStandardTextPixelHeight = iconSize.bottom - iconSize.top;
                        float tileAvailableHeight = bottom - top;

                        float iconStandardTextPixelWidth = iconSize.right - iconSize.left;
                        float tileAvailableWidth = drawingRect.right - drawingRect.left;

                        float iconFillRatio = 0.6f;
                        float sizeWeRequire = 50 * iconFillRatio * (tileAvailableWidth / iconStandardTextPixelWidth);
                        float sizeWeRequire2 = 50 * iconFillRatio * (tileAvailableHeight / iconStandardTextPixelHeight);
                        sizeWeRequire = Math.min(sizeWeRequire, sizeWeRequire2);

                        tile.getIconPaint().setTextSize(sizeWeRequire);

                        if (!tile.getCenterHorizontally())
                            tile.getIconPaint().getTextBounds("O", 0, 1, iconSize);

                        iconX = (int) (left + tileAvailableWidth / 2f);
                        iconY = (int) (top + (bottom - top) / 2 - ((tile.getIconPaint().descent() + tile.getIconPaint().ascent()) / 2f));
                    } else {
                        tile.getIconPaint().getTextBounds(tile.getIcon(), 0, icon.length(), iconSize);

                        iconX = left + (right - left) / 2 - (iconSize.right - iconSize.left) / 2;
                        iconY = top + (bottom - top) / 2;

                        if (!tile.getCenterHorizontally())
                            tile.getIconPaint().getTextBounds("O", 0, 1, iconSize);

                        iconY += (iconSize.bottom - iconSize.top) / 2;
                    }

                    tile.setDrawingCoordinates(iconX, iconY);
                    canvas.drawText(icon, iconX, iconY, tile.getIconPaint());
                }

                if (tile instanceof DottedBrailleTile) {
                    Log.d(TAG, "onDraw: object of type DottedBrailleTile.");
                    // On the dense layout the dots are drawn twice as large and two grid steps
                    // apart. The loops cover the 2 columns × 3 rows of a cell.
                    int dotPx = brailleCalibSettings.isDenseLayout()
                            ? brailleCalibSettings.getDotDiameterInPixels() * 2
                            : brailleCalibSettings.getDotDiameterInPixels();
                    for (int col = 0; col < 2; col++) {
                        for (int row = 0; row < 3; row++) {
                            if (((DottedBrailleTile) tile).isDotAt(col, row)) {
                                canvas.drawCircle(
                                        (float) (topLeft.x) + (col*(brailleCalibSettings.isDenseLayout() ? 2 : 1)) * brailleTileWidth,
                                        (float) (topLeft.y) + (row*(brailleCalibSettings.isDenseLayout() ? 2 : 1)) * brailleTileHeight,
                                        dotPx / 2f,
                                        ((DottedBrailleTile) tile).getDotPaint());
                            }
                        }
                    }
                }

                //Draw additional features of the tiles overriding the onDraw method
                tile.onDraw(canvas);
            }
        }

        /**
         * Applies the same rect and fit formula as onDraw to every tile that uses the global size
         * and has text, whether or not it is set to fit, and returns the smallest result.
         * Float.MAX_VALUE remains only if no such tile exists. As a side effect, each measured
         * paint is left with centre alignment and a 50 px size.
         */
        private float calculateGlobalFontSize() {
            float iconFillRatio = 0.6f;
            float tw = tileWidth / 3;
            float th = tileHeight / 3;
            float fontSize = Float.MAX_VALUE;
            for (Tile tile : tiles.values()) {
                if (!tile.isUseGlobalTextSize()) continue;
                Point topLeft = Feelif.getCoordinatesFromDot(new Point(tile.getColumn(), tile.getRow()));
                Point bottomRight = Feelif.getCoordinatesFromDot(new Point(tile.getColumn() + tile.getWidth() - 1, tile.getRow() + tile.getHeight() - 1));

                int left = Math.round(topLeft.x - tw);
                int top = Math.round(topLeft.y - th);
                int right = Math.round(bottomRight.x + tw);
                int bottom = Math.round(bottomRight.y + th);

                Rect drawingRect = new Rect(left, top, right, bottom);

                String icon = tile.getIcon();
                if (icon != null) {
                    Rect iconSize = new Rect();

                    tile.getIconPaint().setTextAlign(Paint.Align.CENTER);
                    tile.getIconPaint().setTextSize(50);
                    tile.getIconPaint().getTextBounds(tile.getIcon(), 0, icon.length(), iconSize);

                    float iconStandardTextPixelHeight = iconSize.bottom - iconSize.top;
                    float iconStandardTextPixelWidth = iconSize.right - iconSize.left;

                    float tileAvailableWidth = drawingRect.right - drawingRect.left;
                    float tileAvailableHeight = bottom - top;

                    float sizeWeRequire = 50 * iconFillRatio * (tileAvailableWidth / iconStandardTextPixelWidth);
                    float sizeWeRequire2 = 50 * iconFillRatio * (tileAvailableHeight / iconStandardTextPixelHeight);
                    sizeWeRequire = Math.min(sizeWeRequire, sizeWeRequire2);

                    if (sizeWeRequire < fontSize) fontSize = sizeWeRequire;
                }
            }

            return fontSize;
        }
    }
}
