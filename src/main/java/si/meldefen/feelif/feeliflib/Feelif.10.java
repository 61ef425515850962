package si.meldefen.feelif.feeliflib;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Vector;

public class Feelif {
    private static final String TAG = Feelif.class.getSimpleName();
    private OnSingleMenuOpenListener singleMenuOpenListener;
    private volatile boolean isVibrating = false;
    private OnSinglePageSwitch singlePageSwitch;
    private OnSingleDiagonalListener singleDiagonalListener;

    public class GestureDetection {

        private final String TAG =
                GestureDetection.class.getSimpleName();

        boolean singleGestStart = false;

        boolean gestSingleSwitchStart = false;

        long gestSingleStartTime;

        boolean gestSingleFirstPointerDown = false;

        float currX_ch_pg_s;
        float currY_ch_pg_s;

        int MAX_RAZLIKA_X_MENI = 300;
        int MAX_Y_DIST = 200;

        int MIN_RAZDALJA_Y_MENI_SINGLE;
        int MIN_X_LEN_SINGLE;

        CountDownTimer singleMenuOpenTimer;
        CountDownTimer singleSwitchPageTimer;

        volatile float singleCurrX, singleCurrY;

        private void listenForSinglePageSwitch(MotionEvent event) {

            // This method and listenForSingleOpenMenu write the same down flag and start time.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                gestSingleFirstPointerDown = true;
                gestSingleStartTime = Calendar.getInstance().getTimeInMillis();
            }
            if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP
                    || event.getActionMasked() == MotionEvent.ACTION_UP) {
                gestSingleFirstPointerDown = false;
            }
            // A move can start a gesture only within 700 ms of ACTION_DOWN. After that the down
            // flag stays cleared until the next down.
            if ((Calendar.getInstance().getTimeInMillis() - gestSingleStartTime) > 700) {
                gestSingleFirstPointerDown = false;
            }
            if ((event.getPointerCount() == 1 && event
                    .getAction() == MotionEvent.ACTION_MOVE)
                    && gestSingleFirstPointerDown) {

                MotionEvent.PointerCoords pointerCoords = new MotionEvent.PointerCoords();
                event.getPointerCoords(0, pointerCoords);

                currX_ch_pg_s = pointerCoords.x;
                currY_ch_pg_s = pointerCoords.y;

                // The timer is created only while gestSingleSwitchStart is false. Later moves just
                // update currX_ch_pg_s and currY_ch_pg_s, which the running timer samples.
                if (!gestSingleSwitchStart) {

                    Log.d(TAG,
                            "listenForSinglePageSwitch: start");

                    // The timer runs 400 ms with ticks about every 10 ms, so it takes up to about
                    // 40 samples of the latest position. Because the check runs on every tick, a
                    // switch can fire before the time is up.
                    singleSwitchPageTimer = new CountDownTimer(400L, 10L) {
                        // The sample lists belong to this timer instance, so each started gesture
                        // begins with empty lists.
                        Vector<Float> coordsXF1 = new Vector<>();
                        Vector<Float> coordsYF1 = new Vector<>();

                        @Override
                        public void onTick(long millisUntilFinished) {

                            coordsXF1.add(currX_ch_pg_s);
                            coordsYF1.add(currY_ch_pg_s);

                            checkIfValid();
                        }

                        private void checkIfValid() {
                            GestureDetection gestureDetection = GestureDetection.this;
                            // Each list is deduplicated on its own, so an x value seen twice, such
                            // as samples taken while the finger rests, collapses to one entry.
                            // Afterwards the two lists can differ in length and no longer pair up
                            // by index.
                            gestureDetection.removeDuplicates(coordsXF1);
                            gestureDetection.removeDuplicates(coordsYF1);

                            // The loop is bounded by the shorter list because x and y were trimmed
                            // separately, and elementAt past the end would throw.
                            int size = Math.min(coordsXF1.size(), coordsYF1.size());

                            boolean prevPredicted = false;
                            boolean nextPredicted = false;

                            // A direction needs at least two distinct x values. With zero or one,
                            // neither callback can fire on this tick.
                            if (!coordsXF1.isEmpty() && coordsXF1.size() >= 2) {
                                prevPredicted = true;
                                nextPredicted = true;
                            }

                            // preveri ce sta vsa zaznana gibanja v istesm smislu pravilno:
                            Log.d(gestureDetection.TAG, "listenForSinglePageSwitch: found points "
                                    + coordsXF1.size());

                            if (prevPredicted || nextPredicted) {

                                if (!coordsXF1.isEmpty()) {
                                    // Rising x from the first to the last kept sample is a
                                    // rightward stroke in view coordinates. Only that direction
                                    // keeps prevPredicted, so it fires onSingleLeftPageSwitch; for
                                    // example x going from 100 to 400.
                                    if ((coordsXF1.firstElement() > coordsXF1.lastElement())) {
                                        prevPredicted = false;
                                    }
                                }
                                if (!coordsXF1.isEmpty()) {
                                    // This mirrors the check above: only a leftward stroke, with x
                                    // falling from the first to the last kept sample, keeps
                                    // nextPredicted and leads to onSingleRightPageSwitch.
                                    if ((coordsXF1.firstElement() < coordsXF1.lastElement())) {
                                        nextPredicted = false;
                                    }
                                }
                                // preveri da je gesta dovolj velika
                                if (!coordsXF1.isEmpty()) {
                                    // The stroke must span at least MIN_X_LEN_SINGLE pixels
                                    // between the first and last kept sample. With a value of 250,
                                    // a move from 100 to 300 spans 200 and fires nothing.
                                    if ((Math.abs(coordsXF1.firstElement() - coordsXF1.lastElement()) < MIN_X_LEN_SINGLE)) {
                                        prevPredicted = false;
                                        nextPredicted = false;
                                    }
                                }

                                // preveri, da se y koordinata med gesto ne spreminja drasticno

                                for (int i1 = 0; i1 < size; i1++) {

                                    // Any y sample more than MAX_Y_DIST (200 px) from the first
                                    // one rules the stroke out, so a steep or curved swipe is not
                                    // taken as a page switch.
                                    if ((!coordsXF1.isEmpty())
                                            && Math.abs(coordsYF1.elementAt(i1) - coordsYF1.firstElement()) > MAX_Y_DIST) {
                                        prevPredicted = false;
                                        nextPredicted = false;
                                    }
                                }

                                // singlePageSwitch is called without a null check, so it must be
                                // set before a horizontal swipe can reach this point.
                                if (prevPredicted) {
                                    singlePageSwitch.onSingleLeftPageSwitch();
                                    // purgeAll cancels the timer, so later ticks and onFinish do
                                    // not report the same stroke again.
                                    purgeAll();
                                }
                                if (nextPredicted) {
                                    singlePageSwitch.onSingleRightPageSwitch();

                                    purgeAll();
                                }
                            }
                        }

                        private void purgeAll() {
                            coordsXF1.clear();
                            coordsYF1.clear();
                            cancel();
                        }

                        @Override
                        public void onFinish() {
                            // A last check on the remaining samples runs before the lists are
                            // cleared.
                            checkIfValid(); // preveri ce se kaj zadnje zgodi
                            purgeAll();
                        }
                    };

                    singleSwitchPageTimer.start();
                    gestSingleSwitchStart = true;

                }

            }
        }

        private void listenForSingleOpenMenu(MotionEvent event) {

            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                gestSingleFirstPointerDown = true;
                gestSingleStartTime = Calendar.getInstance().getTimeInMillis();
            }
            if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP
                    || event.getActionMasked() == MotionEvent.ACTION_UP) {
                gestSingleFirstPointerDown = false;
            }
            if ((Calendar.getInstance().getTimeInMillis() - gestSingleStartTime) > 700) {
                gestSingleFirstPointerDown = false;
            }
            if ((event.getPointerCount() == 1 && event
                    .getAction() == MotionEvent.ACTION_MOVE)
                    && gestSingleFirstPointerDown) {
                // The menu timer samples these on every tick, reading whatever the last
                // single-pointer move stored.
                singleCurrY = event.getY();
                singleCurrX = event.getX();
                MotionEvent.PointerCoords pointerCoords = new MotionEvent.PointerCoords();
                event.getPointerCoords(0, pointerCoords);
                // The timer is created only while singleGestStart is false.
                if (!singleGestStart) {

                    Log.d(TAG,
                            "listenForSingleOpenMenu: start");

                    // The window is 500 ms with ticks about every 10 ms, so it takes about 50
                    // samples.
                    singleMenuOpenTimer = new CountDownTimer(500L, 10L) {
                        Vector<Float> singleCoordsX = new Vector<>();
                        Vector<Float> singleCoordsY = new Vector<>();

                        @Override
                        public void onTick(long millisUntilFinished) {
                            singleCoordsX.add(singleCurrX);
                            Log.d(TAG, "listenForSingleOpenMenu: singleCurrY add:" +singleCurrY);
                            singleCoordsY.add(singleCurrY);
                            checkIfValid();
                        }

                        private void checkIfValid() {
                            Log.d(TAG, "listenForSingleOpenMenu: called CountDownTimer");
                            GestureDetection gestureDetection = GestureDetection.this;

                            // Only y is deduplicated here. The x list keeps every sample, so the
                            // two lists differ in length and are checked separately.
                            gestureDetection.removeDuplicates(singleCoordsY);

                            boolean upDownPredicted = false;
                            boolean downUpPredicted = false;
                            // Judging a vertical stroke needs at least two distinct y values.
                            if (!singleCoordsY.isEmpty() && singleCoordsY.size() >= 2) {
                                upDownPredicted = true;
                            }
                            Log.d(TAG,
                                    "listenForSingleOpenMenu: found on Y axis" + singleCoordsY.size());
                            if (upDownPredicted) {
                                for (int i = 0; i < singleCoordsX.size(); i++) { // X koordinata se nesme spreminjat
                                    // An x sample more than MAX_RAZLIKA_X_MENI (300 px) from the
                                    // first one turns the stroke from a vertical menu candidate
                                    // into a diagonal one. The x list is not deduplicated, so
                                    // every sample is checked.
                                    if (Math.abs(singleCoordsX.elementAt(i) - singleCoordsX.firstElement()) > MAX_RAZLIKA_X_MENI) {
                                        Log.d(TAG,
                                                "listenForSingleOpenMenu: onFinish: invalidating");
                                        upDownPredicted = false;
                                        // a sideways drift makes it a diagonal candidate
                                        downUpPredicted = true;
                                        break;
                                    }
                                }
                                // zdaj pa preveri y
                                if (!singleCoordsY.isEmpty()) {
                                    // Vertical and diagonal strokes both need a y span of at least
                                    // MIN_RAZDALJA_Y_MENI_SINGLE between the first and last kept
                                    // sample. Shorter strokes fire nothing.
                                    if (Math.abs(singleCoordsY.lastElement() - singleCoordsY.firstElement()) < MIN_RAZDALJA_Y_MENI_SINGLE) {
                                        upDownPredicted = false;
                                        downUpPredicted = false;
                                    }
                                }

                                // View y grows downward, so y rising from the first to the last
                                // sample is a downward stroke. For example, y from 200 to 600
                                // reports onSingleMenuOpen followed by onSingleMenuOpenUp.
                                if (upDownPredicted && (singleCoordsY.lastElement() > singleCoordsY.firstElement())) {
                                    // singleMenuOpenListener is called without a null check, so it
                                    // must be set before a vertical stroke reaches here.
                                    singleMenuOpenListener.onSingleMenuOpen();
                                    singleMenuOpenListener.onSingleMenuOpenUp();
                                    purgeAll();
                                    // Each check reports at most one gesture before returning.
                                    return;
                                }
                                // Falling y is an upward stroke and reports onSingleMenuOpen
                                // followed by onSingleMenuOpenDown.
                                if (upDownPredicted && (singleCoordsY.lastElement() < singleCoordsY.firstElement())) {
                                    singleMenuOpenListener.onSingleMenuOpen();
                                    singleMenuOpenListener.onSingleMenuOpenDown();
                                    purgeAll();
                                    return;
                                }
                                // The diagonal listener is optional. When it is null, a stroke
                                // that drifted sideways is ignored.
                                if (singleDiagonalListener != null) {
                                    if (!upDownPredicted && downUpPredicted) {
                                        // Rising y (a downward stroke) with sideways drift reports
                                        // onSingleDiagonalUpDown. Any other diagonal reports
                                        // onSingleDiagonalDownUp.
                                        if (singleCoordsY.lastElement() > singleCoordsY.firstElement()) {
                                            singleDiagonalListener.onSingleDiagonalUpDown();
                                            purgeAll();
                                            return;
                                        }else{
                                            singleDiagonalListener.onSingleDiagonalDownUp();
                                            purgeAll();
                                        }
                                    }
                                }
                            }
                        }


                        @Override
                        public void onFinish() {

                            checkIfValid();
                            purgeAll();

                        }

                        private void purgeAll() {
                            singleCoordsX.clear();
                            singleCoordsY.clear();
                            cancel();
                        }
                    };

                    singleMenuOpenTimer.start();
                    singleGestStart = true;

                }

            }

        }

        // removes repeated values of either vector together with the matching entry of the other
        private void removeDuplicates(Vector xVec, Vector yVec) {

            for (int i = 0; i < xVec.size(); i++) {
                for (int j = 0; j < xVec.size(); j++) {
                    if (i == j) {
                        continue;
                    }
                    // Index j is removed from both vectors to keep x and y paired. yVec must be at
                    // least as long as xVec, or removeElementAt on it throws.
                    if ((xVec.size() > i) && (xVec.elementAt(i).equals(xVec.elementAt(j)))) {
                        xVec.removeElementAt(j);
                        yVec.removeElementAt(j);
                    }
                }
            }
            // The second pass works the same way keyed on y, again removing from both vectors.
            for (int i = 0; i < yVec.size(); i++) {
                for (int j = 0; j < yVec.size(); j++) {
                    if (i == j) {
                        continue;
                    }
                    if ((yVec.size() > i) && (yVec.elementAt(i).equals(yVec.elementAt(j)))) {
                        xVec.removeElementAt(j);
                        yVec.removeElementAt(j);
                    }
                }
            }
        }

        /**
         * Removes, in place, values equal to one at another index. Float compares with equals, so
         * 100.0f matches 100.0f but not 100.1f. The vector must not hold null, since
         * elementAt(i).equals would throw.
         */
        void removeDuplicates(Vector coordsXF) {
            for (int i = 0; i < coordsXF.size(); i++) {
                for (int j = 0; j < coordsXF.size(); j++) {
                    if (i == j) {
                        continue;
                    }
                    // The size check guards index i after removals have shrunk the vector.
                    if ((coordsXF.size() > i) && (coordsXF.elementAt(i).equals(coordsXF.elementAt(j)))) {
                        coordsXF.removeElementAt(j);
                    }
                }
            }
        }
    }
    public enum VIBRATION_PATTERN {
        VIBRATION_OFF, VIBRATION_PATTERN_NONE, VIBRATION_PATTERN_FLAT, VIBRATION_PATTERN_SLOW, VIBRATION_PATTERN_MEDIUM, VIBRATION_PATTERN_FAST, VIBRATION_PATTERN_LOW_INTENSITY, VIBRATION_PATTERN_MED_INTENSITY, VIBRATION_TRANSPARENT, VIBRATION_PATTERN_CUSTOM;
    }

    private class DotPointer {
        int state = 0;
        int col;
        int row;
        float pointerSize;
        float x, y;

        DotPointer(int col, int row, float pointerSize) {
            this.col = col;
            this.row = row;
            this.pointerSize = pointerSize;
        }

        DotPointer(int col, int row, float x, float y, float pointerSize) {
            this.col = col;
            this.row = row;
            this.pointerSize = pointerSize;
            this.x = x;
            this.y = y;
        }
    }

    // razredi in profili
    public static class FeelifSupportedLocale {

        private String languageTag;
        private Locale locale;

        FeelifSupportedLocale(String languageTag, Locale locale) {
            this.languageTag = languageTag;
            this.locale = locale;
        }

        public String getLanguageTag() {
            return languageTag;
        }

        public Locale getLocale() {
            return locale;
        }

    }

    /**
     * APIs for getting the information about dot-matrix calibration when
     * dot-matrix calibration completes.
     */
    public interface CalibrationSettingsReceivedListener {

        /**
         * The interface method invoked when dot-matrix calibration is
         * successfully finished.
         *
         * @param calibrationSettings CalibrationSettings object with details
         *                            of the calibration.
         */
        void onCalibrationSettingsReceived(CalibrationSettings calibrationSettings);
    }

    public interface VibratingPoint {

        ArrayList<Point> getVibratingPoints(Rect rect);

    }

    public interface DotEventListener {

        void dotActionDown(int col, int row);

        void dotHover(int col, int row);

        void dotActionUp(int col, int row);

        void dotActionCancel(int col, int row);

    }

    public interface BrailleDotEventListener {

        void dotActionDown(int col, int row);

        void dotHover(int col, int row);

        void dotActionUp(int col, int row);

        void dotActionCancel(int col, int row);

    }

    public interface MultiDotEventListener {

        void dotActionDown(int col, int row, float pointerSize, int pointerId);

        void dotHover(int col, int row, float pointerSize, int pointerId);

        void dotActionUp(int col, int row, float pointerSize, int pointerId);

        void dotActionCancel(int col, int row, float pointerSize, int pointerId);

    }

    public interface BrailleMultiDotEventListener {

        void dotActionDown(int col, int row, float pointerSize, int pointerId);

        void dotHover(int col, int row, float pointerSize, int pointerId);

        void dotActionUp(int col, int row, float pointerSize, int pointerId);

        void dotActionCancel(int col, int row, float pointerSize, int pointerId);

    }

    public interface MultiDotEventExtendedListener {

        void dotActionDown(int col, int row, float x, float y, float pointerSize, int pointerId);

        void dotHover(int col, int row, float x, float y, float pointerSize, int pointerId);

        void dotActionUp(int col, int row, float x, float y, float pointerSize, int pointerId);

        void dotActionCancel(int col, int row, float x, float y, float pointerSize, int pointerId);

    }

    public interface OnGameGestureListener {

        void onGameGesture(int gestureId);

    }

    public interface OnMenuOpenListener {

        void onMenuOpen();

        void onMenuOpenUp();

        void onMenuOpenDown();

    }

    public interface OnSingleMenuOpenListener {

        void onSingleMenuOpen();

        void onSingleMenuOpenUp();

        void onSingleMenuOpenDown();
    }

    public interface OnPageSwitch {

        void onLeftPageSwitch();

        void onRightPageSwitch();

    }

    public interface OnSinglePageSwitch {

        void onSingleLeftPageSwitch();

        void onSingleRightPageSwitch();

    }

    public interface OnInfoGestListener {

        void onInfoGest();

    }

    public interface OnScaleListener {

        void onZoomIn(int row, int col, int id);

        void onZoomOut(int id);

    }

    public interface OnCustomDoubleTapListener {

        void onDoubleTap(int col, int row);

    }

    public interface OnLongPressListener {

        void onLongPress(int col, int row);

    }

    public interface OnMoveListener {

        void onMove(Point pt1, Point pt2);

        void onMoveUp();

        void onMoveDown();

    }

    public interface OnSingleDiagonalListener {

        void onSingleDiagonalUpDown();
        void onSingleDiagonalDownUp();

    }

    /**
     * APIs for getting details about the Feelif dot matrix.
     */
    public class CalibrationSettings {

        private int dotColumns, dotRows;
        private int dotDiameterPixels;
        private Point upperLeftDot;
        private Point upperRightDot;
        private Point bottomLeftDot;
        private boolean isDenseLayout, isBrailleHorizontalLayout;

        private CalibrationSettings(int dotColumns, int dotRows, int dotDiameterPixels, Point upperLeftDot, Point upperRightDot,
                                    Point bottomLeftDot, boolean isDenseLayout) {
            // The seven-argument form defaults isBrailleHorizontalLayout to true.
            this(dotColumns,dotRows,dotDiameterPixels,upperLeftDot,upperRightDot,bottomLeftDot,isDenseLayout,true);
        }

        private CalibrationSettings(int dotColumns, int dotRows, int dotDiameterPixels, Point upperLeftDot, Point upperRightDot,
                                    Point bottomLeftDot, boolean isDenseLayout, boolean isBrailleHorizontalLayout) {
            this.dotColumns = dotColumns;
            this.dotRows = dotRows;
            this.dotDiameterPixels = dotDiameterPixels;
            this.upperLeftDot = upperLeftDot;
            this.upperRightDot = upperRightDot;
            this.bottomLeftDot = bottomLeftDot;
            this.isDenseLayout = isDenseLayout;
            this.isBrailleHorizontalLayout = isBrailleHorizontalLayout;
        }

        /**
         * APIs for getting the number of columns in the dot matrix.
         *
         * @return The number (integer) of columns.
         */
        public int getDotColumns() {
            return dotColumns;
        }

        /**
         * APIs for getting the number of rows in the dot matrix.
         *
         * @return The number (integer) of rows.
         */
        public int getDotRows() {
            return dotRows;
        }

        /**
         * APIs for getting the dot diameter in pixels.
         *
         * @return The dot diameter in pixels (integer).
         */
        public int getDotDiameterInPixels() {
            return dotDiameterPixels;
        }

        /**
         * APIs for getting the upper left dot coordinates in pixels.
         *
         * @return The upper left dot coordinates in pixels (integer).
         */
        public Point getUpperLeftDotCoords() {
            return upperLeftDot;
        }

        /**
         * APIs for getting the upper right dot coordinates in pixels.
         *
         * @return upper right dot coordinates in pixels (integer).
         */
        public Point getUpperRightDotCoords() {
            return upperRightDot;
        }

        /**
         * APIs for getting the bottom left dot coordinates in pixels.
         *
         * @return the bottom left dot coordinates in pixels (integer).
         */
        public Point getBottomLeftDotCoords() {
            return bottomLeftDot;
        }

        /**
         * APIs for getting whether the dot matrix if dense or spread.
         *
         * @return True if it is a dense dot matrix.
         */
        public boolean isDenseLayout() {
            return isDenseLayout;
        }

        /**
         * APIs for getting whether the Braille letter is positioned horizontally.
         *
         * @return True if it is a horizontal Braille letter.
         */
        public boolean isBrailleHorizontalLayout() {
            return isBrailleHorizontalLayout;
        }

        /**
         * APIs for getting the dot matrix width.
         *
         * @return The dot matrix width in pixels.
         */
        public int getWidth() {
            // This is the distance between the upper left and upper right dot positions only; the
            // dot diameter is not added.
            return upperRightDot.x - upperLeftDot.x;
        }

        /**
         * APIs for getting the dot matrix height.
         *
         * @return The dot matrix height in pixels.
         */
        public int getHeight() {
            return bottomLeftDot.y - upperLeftDot.y;
        }

        /**
         * APIs for getting the difference between two neighbouring columns of the dot matrix.
         *
         * @return The difference between two neighbouring columns in pixels.
         */
        public float getDeltaX() {
            // Spreads n columns over n-1 gaps: a width of 900 with 10 columns gives 100 px. With
            // one column the float division by zero gives Infinity, or NaN when the width is 0.
            return getWidth() / (float) (dotColumns - 1);
        }

        /**
         * APIs for getting the difference between two neighbouring rows of the dot matrix.
         *
         * @return The difference between two neighbouring rows in pixels.
         */
        public float getDeltaY() {
            // Same as getDeltaX over rows: a height of 500 with 6 rows gives 100 px.
            return getHeight() / (float) (dotRows - 1);
        }
    }

    private class CountDownTimerVibratingUpdator {

        CustomCDT timer = null;

        public void start(long timerMillis) {
            // Any earlier timer is dropped first, so at most one is held at a time.
            cancel();
            // The interval equals the duration, so onTick carries no work and only onFinish
            // matters.
            timer = new CustomCDT(timerMillis, timerMillis);
        }

        private void cancel() {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }

        private class CustomCDT extends CountDownTimer {

            private CustomCDT(long millisInFuture, long countDownInterval) {
                super(millisInFuture, countDownInterval);
            }

            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                // isVibrating is volatile, and it is cleared here from the timer callback.
                isVibrating = false;
            }
        }

    }

    public enum FEELIF_VIB_PATTERN {
        RADAR, RADAR_V2, PREDETERMINED, MATRIX, MORSE
    }

    public enum FEELIF_COLORSPACE {
        GRAYSCALE, COLORS_MSE,
    }

    private static class Data {
        boolean readyToStart = false;
        boolean both = false;
        boolean restarted = false;
        String languageCode = null;
        String ttsPackageName = null;
    }

    public class DotView extends AppCompatImageView {

        private int row, col;

        private String action, ttsMessage;

        private Context context;

        private int selectedCounter = 0;

        private boolean selected = false;
        private String baseColor;


        public DotView(Context context) {
            this(context, null);
        }


        public DotView(Context context, AttributeSet attrs) {
            super(context, attrs);
            this.context = context;
            // This is the color used for selected dots until setBaseColor changes it.
            baseColor = "#9dd1e0";
        }


        public void setRow(int row) {
            this.row = row;
        }


        public int getRow() {
            return row;
        }

        public void setCol(int col) {
            this.col = col;
        }

        public int getCol() {
            return col;
        }


        public void setTtsMessage(String message) {
            this.ttsMessage = message;
        }

        public String getTtsMessage() {
            return ttsMessage;
        }


        @Override
        public void setSelected(boolean selected) {
            this.selected = selected;
            if (selected) {
                // The view must sit in a RelativeLayout. Any other layout params make this cast
                // throw.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
                int width = layoutParams.width;
                int x = layoutParams.leftMargin;
                int y = layoutParams.topMargin;

                int radius = width / 2;

                // Izračunajte novo sredino elipse
                int centerX = x + radius;
                int centerY = y + radius;

                // Nastavite nove parametre postavitve z novo sredino
                layoutParams.width = width;
                // Height is set equal to width, so the dot stays a circle of that diameter.
                layoutParams.height = width;
                layoutParams.leftMargin = centerX - radius;
                layoutParams.topMargin = centerY - radius;
                // Selecting repaints the dot in baseColor. Deselecting leaves the color as it is.
                setColor(baseColor);
                setLayoutParams(layoutParams);
                selectedCounter++;
            } else {
                // The counter drops on every false and is not clamped, so deselecting more often
                // than selecting makes it negative.
                selectedCounter--;
            }
        }

        public int getSelectedCounter() {
            return selectedCounter;
        }

        @Override
        public boolean isSelected() {
            return this.selected;
        }

        public int getXMargin() {
            // This cast, like those in getYmargin and getDiameter, needs RelativeLayout params.
            return ((RelativeLayout.LayoutParams) getLayoutParams()).leftMargin;
        }

        public int getYmargin() {
            return ((RelativeLayout.LayoutParams) getLayoutParams()).topMargin;
        }

        public int getDiameter() {
            return ((RelativeLayout.LayoutParams) getLayoutParams()).width;
        }

        public void setColor(String color) {
            // The drawable must be a GradientDrawable for the cast. Color.parseColor throws
            // IllegalArgumentException on a string it cannot parse, such as "#12".
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.blue_circle);
            if (drawable != null){
                GradientDrawable gradientDrawable = (GradientDrawable) drawable;
                gradientDrawable.setColor(Color.parseColor(color));
                setBackground(gradientDrawable);
            }
        }

        public void setAction(String action) {
            this.action = action;
        }

        public String getAction() {
            return action;
        }

        public void setBaseColor(String color) {
            baseColor = color;
        }

        public String getBaseColor() {
            return baseColor;
        }


    }

}
