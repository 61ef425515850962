/*
 * Runs a tactile keypad on the Feelif dot grid where the user types two arithmetic expressions in
 * turn, one for x1 and then one for x2, and returns both values to the caller. onCreate lays out
 * eighteen key tiles plus an input bar (id -99) and maps each key tile id to a Tipka in tipke.
 * Touch callbacks announce the key under a single finger, and a double tap calls that key's
 * activate, which edits llInputChain or confirms. onConfirm rewrites and evaluates the typed
 * expression, stores x1 and switches to the x2 prompt, and on the second confirm puts both floats
 * in the result intent and finishes.
 */
package si.meldefen.feelif.feeliflib.graphs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.MotionEvent;

import java.math.BigDecimal;
import java.util.LinkedList;

import si.meldefen.feelif.feeliflib.BrailleTile;
import si.meldefen.feelif.feeliflib.Feelif;
import si.meldefen.feelif.feeliflib.R;
import si.meldefen.feelif.feeliflib.Tile;
import si.meldefen.feelif.feeliflib.TileActivity;
import si.meldefen.feelif.feeliflib.Vibrate;

/**
 * Extends TileActivity, whose hover, double-tap and invalidate hooks are overridden so each key is
 * announced and activated through its Tipka.
 */
public class InputScaleActivity extends TileActivity {

    private static final String TAG = InputScaleActivity.class.getSimpleName();

    /**
     * ARGB colors for the key tiles and their labels.
     */
    protected int backgroundColorOrange = 0xFFF7941E;
    protected int textColorWhite = 0xFFFFFFFF;
    float buttonsTextDpSize = 50;

    Tile tInput;
    StringBuilder inputString;
    int xDots;
    int yDots;
    int tileDotWidth;
    int tileDotHeight;
    /**
     * Tile last announced under the finger. A new announcement is made only when the hovered tile
     * differs from it, and it is cleared when the selection changes or the finger lifts.
     */
    volatile Tile lastTile = null;
    /**
     * True while an utterance tagged "_notice" (an add, delete or clear confirmation) is playing,
     * so key names spoken on hover do not cut it off.
     */
    private boolean isNoticeSpeaking = false;
    /**
     * Guard that stops hover callbacks from re-entering while one is being handled. Every path in
     * onTileHover and onTileHoverDown sets it back to false.
     */
    private boolean isTouched = false;
    /**
     * Counts hover-down events since the last reset. Keys are announced only while it equals 1, so
     * a second finger on the screen silences the keypad.
     */
    private int fingersOnScreen = 0;

    /**
     * Indicates whether we are now selecting first or second point
     * 0 - inputting x1
     * 1 - inputting x2
     */
    private int interval = 0;
    /**
     * Raw text of the confirmed x1 expression, without its prefix. The menu gesture parses it back
     * into the chain so x1 can be edited again.
     */
    private String prev_input = "";

    /**
     * Holds the evaluated x1 while x2 is being typed, and is compared against x2 when x2 is
     * confirmed.
     */
    private float x1; //Only for interval 2, you have to remember what you picked for interval1

    /**
     * Indexed by tile id: tile ids 0 to 17 each get the Tipka at the same index, so
     * tipke[tile.getId()] finds a key's speech and action. Entries 18 and 19 stay null.
     */
    Tipka[] tipke;
    /**
     * Keys typed so far, in order. When interval starts at 0, element 0 is a prefix Tipka ("x1: "
     * or "x2: ") with empty speech, which getInputString skips.
     */
    LinkedList<Tipka> llInputChain;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The caller may preset the phase. A missing key reads as 0.
            interval = extras.getInt("interval");
        }

        tipke = new Tipka[20];
        llInputChain = new LinkedList<>(); //When we press "del" - we remove the new element and reset the string
        // The prefix is added only for interval 0. Otherwise the chain starts empty and its first
        // typed key is treated as the prefix.
        if (interval == 0) {
            llInputChain.add(new Tipka("", "x1: "));
        }
        inputString = new StringBuilder();

        xDots = calibration.getDotColumns();
        yDots = calibration.getDotRows();

        // With on-screen Braille cells and no hardware Braille buttons, input goes to a
        // BrailleTile, so the keypad fills five rows starting at row 0. Otherwise six rows are
        // used and row 0 holds the input bar. For example, 60 dot rows give tileDotHeight 12 in
        // the first case and 10 in the second.
        if (Feelif.hasBrailleCells() && !Feelif.hasBrailleHardwareButtons()) {
            tileDotHeight = yDots/5;
            tileDotWidth = xDots/4;
        }
        else {
            tileDotHeight = yDots/6;
            tileDotWidth = xDots/4;
        }

        Paint fillPaint = new Paint();
        fillPaint.setColor(backgroundColorOrange);

        Paint textPaint = new Paint();
        textPaint.setColor(textColorWhite);
        // Converts the dp text size to pixels, so 50 dp at density 2.0 gives 100 px.
        textPaint.setTextSize(buttonsTextDpSize * getResources().getDisplayMetrics().density);
        textPaint.setAntiAlias(true);

        Tile.Builder builder = new Tile.Builder();
        builder.setIconFitToSize(false);
        builder.setFillPaint(fillPaint);
        builder.setBorderPaint(null);
        builder.setIconPaint(textPaint);
        // Every key built after this point keeps the flat vibration until the confirm tile
        // overrides it.
        builder.setVibration(Feelif.VIBRATION_PATTERN.VIBRATION_PATTERN_FLAT);
        builder.setCenterHorizontally(false);

        //DELETE ANY scale: tile '<'
        builder.setId(0);
        builder.setColumn(tileDotWidth*0);
        if (Feelif.hasBrailleCells() && !Feelif.hasBrailleHardwareButtons()) {
            builder.setRow(tileDotHeight * 0);
        } else {
            builder.setRow(tileDotHeight * 1);
        }
        // Delete spans two columns, so pi and / start at columns 2 and 3.
        builder.setWidth(tileDotWidth*2);
        builder.setHeight(tileDotHeight);
        builder.setIcon("<");
        addTile(builder.build());
        // "-1" is a sentinel that Tipka.activate treats as delete-last. It is never appended to
        // the chain.
        tipke[0] = new Tipka(getString(R.string.input_btn_delete), "-1");

        //PI scale: tile 'pi'
        builder.setId(1);
        builder.setColumn(tileDotWidth*2);
        if (Feelif.hasBrailleCells() && !Feelif.hasBrailleHardwareButtons()) {
            builder.setRow(tileDotHeight * 0);
        } else {
            builder.setRow(tileDotHeight * 1);
        }
        builder.setWidth(tileDotWidth);
        builder.setHeight(tileDotHeight);
        builder.setIcon("pi");
        addTile(builder.build());
        // The only key whose inputAdd is two characters. onConfirm and parseStringIntoTipkeLL both
        // handle the letters p and i specially because of it.
        tipke[1] = new Tipka(getString(R.string.input_btn_pi), "pi");

        //Divide scale: tile '/'
        builder.setId(2);
        builder.setColumn(tileDotWidth*3);
        if (Feelif.hasBrailleCells() && !Feelif.hasBrailleHardwareButtons()) {
            builder.setRow(tileDotHeight * 0);
        } else {
            builder.setRow(tileDotHeight * 1);
        }
        builder.setWidth(tileDotWidth);
        builder.setHeight(tileDotHeight);
        builder.setIcon("/");
        addTile(builder.build());
        tipke[2] = new Tipka(getString(R.string.input_btn_div), "/");

        //7 scale: tile '7'
        builder.setId(3);
        builder.setColumn(tileDotWidth*0);
        if (Feelif.hasBrailleCells() && !Feelif.hasBrailleHardwareButtons()) {
            builder.setRow(tileDotHeight * 1);
        } else {
            builder.setRow(tileDotHeight * 2);
        }
        builder.setWidth(tileDotWidth);
        builder.setHeight(tileDotHeight);
        builder.setIcon("7");
        addTile(builder.build());
        tipke[3] = new Tipka(getString(R.string.input_btn_7), "7");

        //8 scale: tile '8'
        builder.setId(4);
        builder.setColumn(tileDotWidth*1);
        if (Feelif.hasBrailleCells() && !Feelif.hasBrailleHardwareButtons()) {
            builder.setRow(tileDotHeight * 1);
        } else {
            builder.setRow(tileDotHeight * 2);
        }
        builder.setWidth(tileDotWidth);
        builder.setHeight(tileDotHeight);
        builder.setIcon("8");
        addTile(builder.build());
        tipke[4] = new Tipka(getString(R.string.input_btn_8), "8");

        //9 scale: tile '9'
        builder.setId(5);
        builder.setColumn(tileDotWidth*2);
        if (Feelif.hasBrailleCells() && !Feelif.hasBrailleHardwareButtons()) {
            builder.setRow(tileDotHeight * 1);
        } else {
            builder.setRow(tileDotHeight * 2);
        }
        builder.setWidth(tileDotWidth);
        builder.setHeight(tileDotHeight);
        builder.setIcon("9");
        addTile(builder.build());
        tipke[5] = new Tipka(getString(R.string.input_btn_9), "9");

        //Multiply scale: tile '*'
        builder.setId(6);
        builder.setColumn(tileDotWidth*3);
        if (Feelif.hasBrailleCells() && !Feelif.hasBrailleHardwareButtons()) {
            builder.setRow(tileDotHeight * 1);
        } else {
            builder.setRow(tileDotHeight * 2);
        }
        builder.setWidth(tileDotWidth);
        builder.setHeight(tileDotHeight);
        builder.setIcon("*");
        addTile(builder.build());
        tipke[6] = new Tipka(getString(R.string.input_btn_mul), "*");

        //4 scale: tile '4'
        builder.setId(7);
        builder.setColumn(tileDotWidth*0);
        if (Feelif.hasBrailleCells() && !Feelif.hasBrailleHardwareButtons()) {
            builder.setRow(tileDotHeight * 2);
        } else {
            builder.setRow(tileDotHeight * 3);
        }
        builder.setWidth(tileDotWidth);
        builder.setHeight(tileDotHeight);
        builder.setIcon("4");
        addTile(builder.build());
        tipke[7] = new Tipka(getString(R.string.input_btn_4), "4");

        //5 scale: tile '5'
        builder.setId(8);
        builder.setColumn(tileDotWidth*1);
        if (Feelif.hasBrailleCells() && !Feelif.hasBrailleHardwareButtons()) {
            builder.setRow(tileDotHeight * 2);
        } else {
            builder.setRow(tileDotHeight * 3);
        }
        builder.setWidth(tileDotWidth);
        builder.setHeight(tileDotHeight);
        builder.setIcon("5");
        addTile(builder.build());
        tipke[8] = new Tipka(getString(R.string.input_btn_5), "5");

        //6 scale: tile '6'
        builder.setId(9);
        builder.setColumn(tileDotWidth*2);
        if (Feelif.hasBrailleCells() && !Feelif.hasBrailleHardwareButtons()) {
            builder.setRow(tileDotHeight * 2);
        } else {
            builder.setRow(tileDotHeight * 3);
        }
        builder.setWidth(tileDotWidth);
        builder.setHeight(tileDotHeight);
        builder.setIcon("6");
        addTile(builder.build());
        tipke[9] = new Tipka(getString(R.string.input_btn_6), "6");

        //Minus scale: tile '-'
        builder.setId(10);
        builder.setColumn(tileDotWidth*3);
        if (Feelif.hasBrailleCells() && !Feelif.hasBrailleHardwareButtons()) {
            builder.setRow(tileDotHeight * 2);
        } else {
            builder.setRow(tileDotHeight * 3);
        }
        builder.setWidth(tileDotWidth);
        builder.setHeight(tileDotHeight);
        builder.setIcon("-");
        addTile(builder.build());
        tipke[10] = new Tipka(getString(R.string.input_btn_sub), "-");

        //1 scale: tile '1'
        builder.setId(11);
        builder.setColumn(tileDotWidth*0);
        if (Feelif.hasBrailleCells() && !Feelif.hasBrailleHardwareButtons()) {
            builder.setRow(tileDotHeight * 3);
        } else {
            builder.setRow(tileDotHeight * 4);
        }
        builder.setWidth(tileDotWidth);
        builder.setHeight(tileDotHeight);
        builder.setIcon("1");
        addTile(builder.build());
        tipke[11] = new Tipka(getString(R.string.input_btn_1), "1");

        //2 scale: tile '2'
        builder.setId(12);
        builder.setColumn(tileDotWidth*1);
        if (Feelif.hasBrailleCells() && !Feelif.hasBrailleHardwareButtons()) {
            builder.setRow(tileDotHeight * 3);
        } else {
            builder.setRow(tileDotHeight * 4);
        }
        builder.setWidth(tileDotWidth);
        builder.setHeight(tileDotHeight);
        builder.setIcon("2");
        addTile(builder.build());
        tipke[12] = new Tipka(getString(R.string.input_btn_2), "2");

        //3 scale: tile '3'
        builder.setId(13);
        builder.setColumn(tileDotWidth*2);
        if (Feelif.hasBrailleCells() && !Feelif.hasBrailleHardwareButtons()) {
            builder.setRow(tileDotHeight * 3);
        } else {
            builder.setRow(tileDotHeight * 4);
        }
        builder.setWidth(tileDotWidth);
        builder.setHeight(tileDotHeight);
        builder.setIcon("3");
        addTile(builder.build());
        tipke[13] = new Tipka(getString(R.string.input_btn_3), "3");

        //Plus scale: tile '+'
        builder.setId(14);
        builder.setColumn(tileDotWidth*3);
        if (Feelif.hasBrailleCells() && !Feelif.hasBrailleHardwareButtons()) {
            builder.setRow(tileDotHeight * 3);
        } else {
            builder.setRow(tileDotHeight * 4);
        }
        builder.setWidth(tileDotWidth);
        builder.setHeight(tileDotHeight);
        builder.setIcon("+");
        addTile(builder.build());
        tipke[14] = new Tipka(getString(R.string.input_btn_sum), "+");

        //0 scale: tile '0'
        builder.setId(15);
        builder.setColumn(tileDotWidth*0);
        if (Feelif.hasBrailleCells() && !Feelif.hasBrailleHardwareButtons()) {
            builder.setRow(tileDotHeight * 4);
        } else {
            builder.setRow(tileDotHeight * 5);
        }
        builder.setWidth(tileDotWidth);
        builder.setHeight(tileDotHeight);
        builder.setIcon("0");
        addTile(builder.build());
        tipke[15] = new Tipka(getString(R.string.input_btn_0), "0");

        //Dot scale: tile '.'
        builder.setId(16);
        builder.setColumn(tileDotWidth*1);
        if (Feelif.hasBrailleCells() && !Feelif.hasBrailleHardwareButtons()) {
            builder.setRow(tileDotHeight * 4);
        } else {
            builder.setRow(tileDotHeight * 5);
        }
        builder.setWidth(tileDotWidth);
        builder.setHeight(tileDotHeight);
        builder.setIcon(".");
        addTile(builder.build());
        tipke[16] = new Tipka(getString(R.string.input_btn_dot), ".");

        //CONFIRM INPUT scale: confirm tile
        builder.setId(17);
        builder.setColumn(tileDotWidth*2);
        if (Feelif.hasBrailleCells() && !Feelif.hasBrailleHardwareButtons()) {
            builder.setRow(tileDotHeight * 4);
        } else {
            builder.setRow(tileDotHeight * 5);
        }
        builder.setWidth(tileDotWidth*2);
        builder.setHeight(tileDotHeight);
        builder.setIcon(getString(R.string.input_btn_text_confirm));
        // Set before build, so the confirm tile gets this pattern and the builder keeps it until
        // the input bar sets its own.
        builder.setVibration(Vibrate.customPatternGen(new float[]{1f, 80f, 0f, 80f}));
        // "-2" is a sentinel that Tipka.activate routes to onConfirm.
        tipke[17] = new Tipka(getString(R.string.input_btn_confirm), "-2");
        addTile(builder.build());

        //BRAILLE INPUT BAR:
        if (Feelif.hasBrailleCells() && !Feelif.hasBrailleHardwareButtons()) {
            // Id -99 marks the input bar. Every hover and double-tap handler checks for it before
            // indexing tipke.
            builder.setId(-99);
            // A dense Braille layout shows the bar on half as many dot columns.
            builder.setWidth(brailleCalibSettings.isDenseLayout() ? (brailleCalibSettings.getDotColumns() / 2) : (brailleCalibSettings.getDotColumns()));
            builder.setHeight(3);
            builder.setIcon("");
            builder.setVibration(Vibrate.customPatternGen(new float[]{1f, 80f, 0f, 80f, 1f, 80f, 0f, 300f}));
            builder.setRow(0);
            builder.setColumn(0);
            tInput = new BrailleTile(builder);
            ((BrailleTile) tInput).setPosition(0);

            int temp = calibration.getDotColumns() % 3 == 1 ? calibration.getDotColumns() - 2 : (calibration.getDotColumns() % 3 == 2 ?
                    calibration.getDotColumns() : calibration.getDotColumns() - 1) - 1;

            Log.i(TAG, "onCreate: " + temp + "");

            addBrailleTile((BrailleTile) tInput);
        }
        else {
            // Without on-screen Braille cells, the bar is an ordinary tile spanning the full width
            // of row 0 above the keypad.
            builder.setId(-99);
            builder.setIcon("");
            tInput = builder.build();
            tInput.setColumn(0);
            tInput.setRow(0);
            tInput.setWidth(xDots);
            tInput.setHeight(tileDotHeight);
            tInput.getFillPaint().setColor(0xFFF7941E);
            tInput.setVibration(Vibrate.customPatternGen(new float[]{1f, 80f, 0f, 80f, 1f, 80f, 0f, 300f}));
            addTile(tInput);
        }

        getFeelifInstance().setInfoGestListener(new Feelif.OnInfoGestListener() {
            @Override
            public void onInfoGest() {
                // Stops any vibration and repeats the current phase instructions.
                getFeelifInstance().stopVibrate();
                scaleTTSInfo();
            }
        });

        getFeelifInstance().setMenuOpenListener(new Feelif.OnMenuOpenListener() {
            @Override
            public void onMenuOpen() {
                // In the x2 phase, the menu gesture returns to x1 by rebuilding the chain from
                // prev_input and redrawing. In the x1 phase it closes the activity without a
                // result.
                if (interval > 0) {
                    interval = 0;
                    llInputChain.clear();
                    llInputChain.add(new Tipka("", "x1: "));
                    parseStringIntoTipkeLL(llInputChain, prev_input);
                    invalidate();
                }
                else {
                    finish();
                }
            }

            @Override
            public void onMenuOpenDown() {

            }

            @Override
            public void onMenuOpenUp() {

            }
        });

        // Tracks only utterances tagged "_notice", which set and clear isNoticeSpeaking. Untagged
        // speech never touches the flag.
        getFeelifInstance().getTextToSpeech().setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                if (utteranceId != null && utteranceId.equals("_notice")) isNoticeSpeaking = true;
            }

            @Override
            public void onDone(String utteranceId) {
                if (utteranceId != null && utteranceId.equals("_notice")) isNoticeSpeaking = false;
            }

            @Override
            public void onError(String utteranceId) {

            }

            @Override
            public void onStop(String utteranceId, boolean interrupted) {
                if (utteranceId != null && utteranceId.equals("_notice")) isNoticeSpeaking = false;
            }
        });

        // Speaks the instructions for the starting phase, then draws the bar with its prefix.
        scaleTTSInfo();
        invalidate();
    }

    private void resetFingers() {
        fingersOnScreen = 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base class handles the event first, so getCurrentSelectedTile reflects this event.
        boolean ret = super.onTouchEvent(event);
        // Forgetting lastTile when the selection moves lets the bar or key be announced again when
        // the finger returns to it.
        if (getCurrentSelectedTile() != lastTile) {
            lastTile = null;
        }
        if (getCurrentSelectedTile() == null) {
            // A finger outside every tile should feel nothing, so any running vibration is
            // stopped.
            if (getFeelifInstance().isVibrating()) getFeelifInstance().stopVibrate();
        }
        return ret;
    }

    @Override
    public void onTileHover(Tile tile) {
        if (!isTouched) {
            isTouched = true;
            // Announces only for a single finger. The base hover handling is skipped otherwise.
            if (fingersOnScreen == 1) {
                super.onTileHover(tile);
                // A BrailleTile passes even when the current dot lies outside its dot rectangle.
                if (tile.getDotRect().contains(getCurrentDot().x, getCurrentDot()
                        .y) || tile instanceof BrailleTile) {
                    if (tile instanceof BrailleTile && !getFeelifInstance().isVibrating()) {
                        onPointInVibrateArea(tile, getCurrentDot());
                    }
                    // Speaks once per entry into a tile, not on every move inside it.
                    if(tile != lastTile) {
                        if (tile.getId() != -99) {
                            getFeelifInstance().playBeep(false);
                            if (!isNoticeSpeaking) tipke[tile.getId()].speak();
                        } else {
                            getFeelifInstance().playSound("c", false);
                            // A chain longer than the prefix means something was typed. The bar
                            // then reads back the key names and the double-tap-to-clear hint. An
                            // empty bar speaks its notice only when nothing else is being spoken.
                            if (llInputChain.size() > 1) {
                                getFeelifInstance().TextToSpeech(getLiteralInputString() + ".           " + getString(R.string.input_btn_delete_all));
                            } else if (!getFeelifInstance().getTextToSpeech().isSpeaking() && !isNoticeSpeaking)
                                getFeelifInstance().TextToSpeech(getString(R.string.input_notice_empty_inputbar));
                        }
                    }
                    lastTile = tile;
                }
                isTouched = false;
            } else {
                isTouched = false;
            }
        }
    }

    @Override
    public void onTileHoverDown(Tile tile) {
        if (!isTouched) {
            getFeelifInstance().TextToSpeech("");
            // Each down event raises the count, and onTileHoverUp resets it.
            fingersOnScreen++;
            isTouched = true;
            // First finger: vibrate and announce the tile at once, and record it so the following
            // hover events do not repeat it.
            if (fingersOnScreen == 1) {
                if (tile.getDotRect().contains(getCurrentDot().x, getCurrentDot().y)
                        || tile instanceof BrailleTile) {
                    onPointInVibrateArea(tile, getCurrentDot());
                    lastTile = tile;
                    if (tile.getId() != -99) {
                        getFeelifInstance().playBeep(false);
                        if (!isNoticeSpeaking) tipke[tile.getId()].speak();
                        isTouched = false;
                    }
                    else {
                        getFeelifInstance().playSound("c", false);
                        if (llInputChain.size() > 1) {
                            getFeelifInstance().TextToSpeech(getLiteralInputString() + ".        " + getString(R.string.input_btn_delete_all));
                        } else if (!isNoticeSpeaking)
                            getFeelifInstance().TextToSpeech(getString(R.string.input_notice_empty_inputbar));
                        isTouched = false;
                    }
                }
                else {
                    getFeelifInstance().stopVibrate();
                    isTouched = false;
                }
            }
            else {
                // Second finger: vibration stops and nothing is announced.
                getFeelifInstance().stopVibrate();
                isTouched = false;
            }
        }
    }

    @Override
    public void onTileHoverUp(Tile tile) {
        super.onTileHoverUp(tile);
        // Resets the finger count once the guard is released. A negative count is also reset to 0.
        if (!isTouched && fingersOnScreen > 0) {
            resetFingers();
        }
        else if(fingersOnScreen < 0) resetFingers();
        lastTile = null;
    }

    @Override
    public void onTileDoubleTap(Tile tile) {
        super.onTileDoubleTap(tile);
        if(tile.getId() != -99) {
            // A key tile runs its Tipka action (append, delete or confirm) by id.
            tipke[tile.getId()].activate();
        }
        else {
            // When nothing follows the prefix, or there is no prefix because the activity was
            // started with a nonzero interval, double tapping the bar only announces that it is empty.
            if (llInputChain.size() > 1) {
                llInputChain.clear();
                if (interval == 0) {
                    llInputChain.add(new Tipka("", "x1: "));
                }
                else {
                    llInputChain.add(new Tipka("", "x2: "));
                }
                invalidate();
                getFeelifInstance().TextToSpeech(getString(R.string.input_notice_delete_inputbar), "_notice");
            }
            else {
                getFeelifInstance().TextToSpeech(getString(R.string.input_notice_empty_inputbar));
            }
        }
    }

    @Override
    public void invalidate() {
        // The bar shows the whole chain including the prefix, so after typing 2, pi and + it reads
        // "x1: 2pi+".
        tInput.setIcon(getFullInputString());
        super.invalidate();
    }

    /**
     * Evaluates the current expression and advances the two-step flow. Reached only from the
     * confirm key's activate.
     */
    protected void onConfirm() {

        Log.d(TAG, "Confirm button pressed");

        String function = getInputString();

        //First we fix the expression
        String fixedExpression = "";
        // Expands pi and adds implicit multiplication. For "2pi": '2' is copied; 'p' after the
        // non-operator '2' adds '*'; 'i' adds Math.PI. The result is "2*3.141592653589793". For
        // "pi3": 'p' at index 0 adds nothing; 'i' adds Math.PI and then '*' because '3' follows.
        for (int i = 0; i < function.length(); i++) {
            if (function.charAt(i) == 'p' && i != 0 && (function.charAt(i-1) != '/' && function.charAt(i-1) != '*' && function.charAt(i-1) != '-' && function.charAt(i-1) != '+' && function.charAt(i-1) != '/')) {
                fixedExpression+="*";
            }
            else if (function.charAt(i) == 'i') {
                fixedExpression+=""+Math.PI;
                if (i < (function.length() - 1) && (function.charAt(i+1) != '/' && function.charAt(i+1) != '*' && function.charAt(i+1) != '-' && function.charAt(i+1) != '+')) {
                    fixedExpression+="*";
                }
            }
            else if (function.charAt(i) == 'p') {
                //Do nothing
            }
            else {
                fixedExpression+=function.charAt(i);
            }
        }

        //Then we evaluate it
        float intervalEnd = 0f;
        boolean success = false;
        // An empty expression leaves success false, so confirming an empty bar is announced as
        // invalid.
        if (fixedExpression.length() != 0) {
            try {
                Expression e = new Expression(fixedExpression);
                // x is bound to 1 before evaluation. Any exception from parsing or evaluating
                // counts as invalid input.
                e.setVariable("x", BigDecimal.valueOf(1L));
                intervalEnd = e.eval().floatValue();
                // A result is accepted unless it equals Float.MIN_VALUE.
                if (intervalEnd !=  Float.MIN_VALUE) success = true;
            }
            catch (Exception e) {
                intervalEnd = 0f;
            }
        }

        if (!success) {
            getFeelifInstance().TextToSpeech(getString(R.string.ui_function_invalid));
        }
        else {
            // The first confirm stores x1, keeps the raw text for the menu gesture, and resets the
            // chain to the x2 prefix.
            if (interval == 0) {
                x1 = intervalEnd;
                interval = 1;
                prev_input = function;
                llInputChain.clear();
                llInputChain.add(new Tipka("", "x2: "));
                invalidate();
                scaleTTSInfo();
            }
            else {
                // Only an x2 equal to x1 is rejected. An x2 below x1 is returned as it is.
                if (Math.abs(intervalEnd - x1) <= 0f) {
                    getFeelifInstance().TextToSpeech(getString(R.string.input_scale_too_small));
                }
                else {
                    // The caller receives both ends as float extras "x1" and "x2" with RESULT_OK.
                    Intent intent = new Intent();
                    intent.putExtra("x1", x1);
                    intent.putExtra("x2", intervalEnd);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        }
    }

    /**
     * Joins every inputAdd, prefix included, for display on the bar.
     */
    protected String getFullInputString() {
        StringBuffer sb = new StringBuffer();
        for (Tipka t : llInputChain) {
            sb.append(t.inputAdd);
        }
        return sb.toString();
    }

    /**
     * Same join without element 0, giving the expression text that is evaluated and saved.
     */
    protected String getInputString() {
        StringBuffer sb = new StringBuffer();
        boolean first = true;
        for (Tipka t : llInputChain) {
            if (first) {
                first = false;
            }
            else {
                sb.append(t.inputAdd);
            }
        }
        return sb.toString();
    }

    /**
     * Joins spoken labels with trailing spaces. The prefix's empty label contributes only a space.
     */
    protected String getLiteralInputString() {
        StringBuffer sb = new StringBuffer();
        for (Tipka t : llInputChain) {
            sb.append(t.TTS + " ");
        }
        return sb.toString();
    }

    /**
     * Parses the prev_input string and nicely inserts it in the given LinkedList
     * @param llInputChain
     * @param prev_input
     */
    private void parseStringIntoTipkeLL(LinkedList<Tipka> llInputChain, String prev_input) {

        char[] inputingC = new char[1];
        char[] inputingC2 = new char[2];
        char[] inputingC3 = new char[3];
        char[] inputingC4 = new char[4];
        int pos = 0;
        // pos advances only by the length of a match, and the shortest matching key wins at each
        // position.
        while (pos < prev_input.length()) {

            boolean success = false;
            prev_input.getChars(pos, pos + 1, inputingC, 0);

            for (int i = 0; i < tipke.length && !success; i ++) {
                if (tipke[i] != null && tipke[i].inputAdd.equals(new String(inputingC))) {
                    llInputChain.add(tipke[i]);
                    pos += 1;
                    success = true;
                }
            }
            if (!success && (pos + 2) <= prev_input.length()) {
                prev_input.getChars(pos, pos + 2, inputingC2, 0);
                for (int i = 0; i < tipke.length && !success; i ++) {
                    if (tipke[i] != null && tipke[i].inputAdd.equals(new String(inputingC2))) {
                        llInputChain.add(tipke[i]);
                        pos += 2;
                        success = true;
                    }
                }
            }
            if (!success && (pos + 3) <= prev_input.length()) {
                prev_input.getChars(pos, pos + 3, inputingC3, 0);
                for (int i = 0; i < tipke.length && !success; i ++) {
                    if (tipke[i] != null && tipke[i].inputAdd.equals(new String(inputingC3))) {
                        llInputChain.add(tipke[i]);
                        pos += 3;
                        success = true;
                    }
                }
            }
            if (!success && (pos + 4) <= prev_input.length()) {
                prev_input.getChars(pos, pos + 4, inputingC4, 0);
                for (int i = 0; i < tipke.length && !success; i ++) {
                    if (tipke[i] != null && tipke[i].inputAdd.equals(new String(inputingC4))) {
                        llInputChain.add(tipke[i]);
                        pos += 4;
                        success = true;
                    }
                }
            }

        }
    }

    /**
     * Send TTS of scale info
     *
     */
    private void scaleTTSInfo() {
        // Speaks the instructions for the current phase, followed by the typed expression when
        // there is one. Right after the first confirm, the chain holds only the prefix, so only
        // the x2 instructions are spoken.
        if (interval == 0) {
            if (getInputString().length() > 0) getFeelifInstance().TextToSpeech(getString(R.string.input_scale_instructions_1) + " " + getString(R.string.input_scale_current, getInputString()));
            else getFeelifInstance().TextToSpeech(getString(R.string.input_scale_instructions_1));
        }
        else {
            if (getInputString().length() > 0) getFeelifInstance().TextToSpeech(getString(R.string.input_scale_instructions_2) + " " + getString(R.string.input_scale_current, getInputString()));
            else getFeelifInstance().TextToSpeech(getString(R.string.input_scale_instructions_2));
        }

    }

    /**
     * One key: its spoken label and the text it adds to the chain. The chain holds references to
     * these shared instances, so one key can appear several times.
     */
    private class Tipka {
        public String TTS;
        public String inputAdd;
        public Tipka(String TTS, String inputAdd) {
            this.TTS = TTS;
            this.inputAdd = inputAdd;
        }

        public void speak() {
            getFeelifInstance().TextToSpeech(TTS);
        }

        public void activate() {
            if (inputAdd.equals("-1")) {
                // Deletes only past the prefix and names the removed key. The "_notice" tag keeps
                // hover speech from interrupting it.
                if (!llInputChain.isEmpty() && llInputChain.size() > 1) {
                    Tipka last = llInputChain.removeLast();
                    getFeelifInstance().TextToSpeech(last.TTS + ", " + getString(R.string.input_notice_delete_any), "_notice");
                }
                else {
                    getFeelifInstance().TextToSpeech(getString(R.string.input_notice_empty_inputbar));
                }
            }
            else if (inputAdd.equals("-2")) {
                // The confirm key runs onConfirm, which may switch phase or finish the activity.
                InputScaleActivity.this.onConfirm();
            }
            else {
                // Appends this instance and confirms with its label under the "_notice" tag.
                llInputChain.add(Tipka.this);
                getFeelifInstance().TextToSpeech(TTS + ", " + getString(R.string.input_notice_add_any), "_notice");
            }
            // Redraws the bar after any action, including after onConfirm has changed the prefix.
            invalidate();
        }
    }
}
