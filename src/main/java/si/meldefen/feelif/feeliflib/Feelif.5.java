package si.meldefen.feelif.feeliflib;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.Log;
import android.view.MotionEvent;
import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Turns the touch events of one activity into dot, braille dot and gesture callbacks. Calibration
 * settings are static and shared by all instances, and the activity is held weakly.
 */
public class Feelif {

    /**
     * Screen Y in pixels at or below which touches go to the navigation broadcast when
     * hasSoftwareKeys is set.
     */
    private static int borderHeightForHomeButton;

    private static final String TAG = Feelif.class.getSimpleName();

    /**
     * calibration settings of the dot grid
     */
    private static CalibrationSettings calibrationSettings;

    /**
     * calibration settings of the braille area
     */
    private static CalibrationSettings brailleCalibrationSettings;



    /*
        FIELDS
    */

    private WeakReference<Activity> mWeakReference;

    /**
     * stop vibration on touch up check
     */
    private boolean mStopVibrateOnTouchUp = true;

    /**
     * dot event listener - all events are sent to this object
     */
    private DotEventListener dotEventListener;

    /**
     * braille dot event listener
     */
    private BrailleDotEventListener brailleDotEventListener;

    private MultiDotEventListener multiDotEventListener;

    private MultiDotEventExtendedListener multiDotEventExtendedListener;

    private BrailleMultiDotEventListener brailleMultiDotEventListener;

    private boolean touchFromNavigation = false;

    /**
     * move listener
     */
    private OnMoveListener onMoveListener;

    /**
     * game gesture listener
     */
    private OnGameGestureListener onGameGestureListener;

    /**
     * scale listener
     */
    private OnScaleListener onScaleListener;

    /**
     * long press listener
     */
    private OnLongPressListener longPressListener;

    /**
     * single menu open listener
     */
    private OnSingleMenuOpenListener singleMenuOpenListener;

    /**
     * menu open listener
     */
    private OnMenuOpenListener menuOpenListener;

    /**
     * info gesture listener
     */
    private OnInfoGestListener infoGestListener;

    private boolean infoGestTriggered = false;

    private boolean continueInfoGestureOnPalmUp = false;


    /**
     * Set after a touch was forwarded to navigation, so that exactly one closing broadcast goes
     * out when the touch moves back above the border.
     */
    private boolean bActionNavigationTouchSent = false;

    /**
     * double tap listener
     */
    private OnCustomDoubleTapListener doubleTapListener;

    /**
     * page switch listener
     */
    private OnPageSwitch pageSwitch;

    /**
     * single page switch listener
     */
    private OnSinglePageSwitch singlePageSwitch;

    /**
     * Gesture detection class instance
     */
    private GestureDetection gd;

    private boolean hasSoftwareKeys;

    /**
     * touch event listener
     */
    public interface DotEventListener {

        /**
         * dot action down - finger down
         *
         * @param x
         * @param y
         */
        void dotActionDown(int x, int y);

        /**
         * dot hover - finger move
         *
         * @param x
         * @param y
         */
        void dotHover(int x, int y);

        /**
         * dot action up - finger up
         *
         * @param x
         * @param y
         */
        void dotActionUp(int x, int y);

        /**
         * dot action cancel
         *
         * @param x
         * @param y
         */
        void dotActionCancel(int x, int y);
    }

    public interface MultiDotEventListener {

        /**
         * dot action down - finger down
         *
         * @param x
         * @param y
         */
        void dotActionDown(int x, int y, float pointerSize, int pointerId);

        /**
         * dot hover - finger move
         *
         * @param x
         * @param y
         */
        void dotHover(int x, int y, float pointerSize, int pointerId);

        /**
         * dot action up - finger up
         *
         * @param x
         * @param y
         */
        void dotActionUp(int x, int y, float pointerSize, int pointerId);

        /**
         * dot action cancel
         *
         * @param x
         * @param y
         */
        void dotActionCancel(int x, int y, float pointerSize, int pointerId);
    }

    /**
     * Like MultiDotEventListener, but also passing the view coordinates rx and ry of the pointer.
     */
    public interface MultiDotEventExtendedListener {

        /**
         * dot action down - finger down
         *
         * @param x
         * @param y
         */
        void dotActionDown(int x, int y, float rx, float ry, float pointerSize, int pointerId);

        /**
         * dot hover - finger move
         *
         * @param x
         * @param y
         */
        void dotHover(int x, int y, float rx, float ry, float pointerSize, int pointerId);

        /**
         * dot action up - finger up
         *
         * @param x
         * @param y
         */
        void dotActionUp(int x, int y, float rx, float ry, float pointerSize, int pointerId);

        /**
         * dot action cancel
         *
         * @param x
         * @param y
         */
        void dotActionCancel(int x, int y, float rx, float ry, float pointerSize, int pointerId);
    }

    public interface BrailleMultiDotEventListener {
        /**
         * dot action down - finger down
         *
         * @param x
         * @param y
         */
        void dotActionDown(int x, int y, float pointerSize, int pointerId);

        /**
         * dot hover - finger move
         *
         * @param x
         * @param y
         */
        void dotHover(int x, int y, float pointerSize, int pointerId);

        /**
         * dot action up - finger up
         *
         * @param x
         * @param y
         */
        void dotActionUp(int x, int y, float pointerSize, int pointerId);

        /**
         * dot action cancel
         *
         * @param x
         * @param y
         */
        void dotActionCancel(int x, int y, float pointerSize, int pointerId);
    }

    /**
     * Live pointers by pointer id. An entry is added on first sighting and removed on up, or when
     * an event no longer carries the id.
     */
    private ConcurrentHashMap<Integer, DotPointer> multiDotEventListenerActionMap;

    /**
     * Tracks one pointer: state is 0 while active and 2 once cancelled for a large touch area.
     * Column, row, x and y are taken when the pointer is first seen and not updated afterwards.
     */
    private class DotPointer {
        int state = 0;
        int col;
        int row;
        float pointerSize;
        float x;
        float y;

        /**
         * Leaves x and y at 0.
         */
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
    /*
        METHODS
    */

    /**
     * Handle touch event
     * <p/>
     * - detect gestures
     * - transform coordinates
     * - fire events
     *
     * @param event motion event
     * @return always false
     */
    public boolean onTouchEvent(MotionEvent event) {

        // move gesture detection
        if (onMoveListener != null) {
            // The move and game gesture detectors see every event, before any of the filtering
            // below.
            gd.listenForMove(event);
        }

        // game gesture detection
        if (onGameGestureListener != null) {
            gd.listenForGameGesture(event);
        }

        // A touch flagged as coming from navigation skips forwarding once, and the flag is cleared
        // so only that single event is affected.
        if (touchFromNavigation) {
            touchFromNavigation = false;
        } else if (hasSoftwareKeys) {
            // getRawY is in screen pixels, so borderHeightForHomeButton must be in screen pixels
            // too. Touches at or below it are forwarded with the MotionEvent as an extra.
            if (event.getRawY() >= borderHeightForHomeButton) {
                Intent navigationBroadcast = new Intent("si.meldefen.feelif.action.NAVIGATION_TOUCH");
                navigationBroadcast.putExtra("MotionEvent", event);
                mWeakReference.get().sendBroadcast(navigationBroadcast);
                bActionNavigationTouchSent = true;
            } else if (bActionNavigationTouchSent) {
                Intent navigationBroadcast = new Intent("si.meldefen.feelif.action.NAVIGATION_TOUCH");
                mWeakReference.get().sendBroadcast(navigationBroadcast);
                bActionNavigationTouchSent = false;
            }
        }

        long currTime = System.currentTimeMillis();

        // -- single menu open gesture --
        if (singleMenuOpenListener != null) {
            // onFinish is called by hand to run the timer's finish work at once, and cancel then
            // stops the scheduled run. Listening continues only while the gesture has not started,
            // or while exactly one finger still touches.
            if (!gd.singleGestStart || (event.getPointerCount() == 1 && isTouchPresent(event))) {
                gd.listenForSingleOpenMenu(event);
            } else {
                gd.singleMenuOpenTimer.onFinish();
                gd.singleMenuOpenTimer.cancel();
            }
        }
        // -- menu open gesture --
        if (menuOpenListener != null) {
            // Unlike the single-finger variant, any number of touching fingers keeps this gesture
            // alive.
            if (!gd.gestStart || (isTouchPresent(event))) {
                gd.listenForOpenMenu(event);
            } else {
                gd.menuOpenTimer.onFinish();
                gd.menuOpenTimer.cancel();
            }
        }
        // -- double tap gesture --
        if (doubleTapListener != null) {
            gd.listenForDoubleTap(event);
        }
        // -- scale gesture listener --
        if (onScaleListener != null) {
            gd.listenForScale(event);
        }

        // page switch gestures
        if (singlePageSwitch != null) {
            if (!gd.gestSingleSwitchStart || (event.getPointerCount() == 1 && isTouchPresent(event))) {
                gd.listenForSinglePageSwitch(event);
            } else {
                gd.singleSwitchPageTimer.onFinish();
                gd.singleSwitchPageTimer.cancel();
            }
        }
        if (pageSwitch != null) {
            if (!gd.gestSwitchStart || (isTouchPresent(event))) {
                gd.listenForPageSwitch(event);
            } else {
                gd.switchPageTimer.onFinish();
                gd.switchPageTimer.cancel();
            }
        }

        Log.d(TAG, "onTouchEvent: check for pointer up = " + (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) + ", "
                + (event.getActionMasked() == MotionEvent.ACTION_UP) + ", "
                + (event.getActionMasked() == MotionEvent.ACTION_CANCEL));

        // While exactly five pointers are down, the whole else branch is skipped: no dot
        // callbacks, no vibration stop and no long press tracking. The pointer-up that takes five
        // fingers to four still counts five pointers, so it is never sent as an up; the sweep over
        // the pointer map reports that finger on a later event instead.
        if (infoGestListener != null && event.getPointerCount() == 5) {
            // infoGestTriggered keeps onInfoGest to one call per five-finger contact.
            if (!infoGestTriggered) {
                Log.d(TAG, "onTouchEvent: infoGesture: startTalking and stop vibration.");
                infoGestListener.onInfoGest();
                infoGestTriggered = true;
                stopVibrate();
                gd.purgeLongPress();
                setCurrentDot(null);
            }
        } else {
            // With continueInfoGestureOnPalmUp false, the info gesture ends on the first event
            // with fewer than five pointers and speech is stopped. With it true, the gesture ends
            // only when one pointer remains and speech is left running.
            if (infoGestTriggered && (event.getPointerCount() == 1 || !continueInfoGestureOnPalmUp)) {
                infoGestTriggered = false;
                Log.d(TAG, "onTouchEvent: infoGesture: 5 fingers no longer present.");
                if (!continueInfoGestureOnPalmUp) {
                    if (getTextToSpeech().isSpeaking()) {
                        Log.d(TAG, "onTouchEvent: infoGesture: stop talking.");
                        getTextToSpeech().stop();
                    }
                }
            }


            if (  // single dot events only go out for up and cancel actions while a menu or page switch gesture is in progress
                    event.getActionMasked() == MotionEvent.ACTION_POINTER_UP
                    || event.getActionMasked() == MotionEvent.ACTION_UP
                    || event.getActionMasked() == MotionEvent.ACTION_CANCEL
                    || (!gd.gestStart && !gd.gestSwitchStart)
            ) {

                // - transform single coordinates - fire callbacks
                if (dotEventListener != null) {
                    // get action index
                    int actionIndex = event.getActionIndex();
                    // For ACTION_MOVE the action index is 0, so on moves the single-dot listener
                    // follows the first pointer only.
                    PointF dotCoordinates = getDotFromCoordinatesPrecise(
                            new Point((int) event.getX(actionIndex), (int) event.getY(actionIndex))
                    );

                    // Precise coordinates are rounded to the nearest dot: 2.6 becomes column 3 and
                    // -0.4 becomes row 0.
                    int column = Math.round(dotCoordinates.x);
                    int row = Math.round(dotCoordinates.y);

                    boolean triangleCheck = triangleContainsPoint(dotCoordinates);
                    // -- check ACTION_DOWN
                    if ((event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN)) {
                        Log.d(TAG, "onTouchEvent: DOWN!");
                        dotEventListener.dotActionDown(column, row);
                        setCurrentDot(new Point(column, row));
                    }
                    // -- check ACTION_UP
                    else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP || event.getActionMasked() == MotionEvent.ACTION_UP) {
                        dotEventListener.dotActionUp(column, row);
                        setCurrentDot(null);
                        // -- check ACTION_CANCEL or pointer outside the grid
                    } else if (event.getActionMasked() == MotionEvent.ACTION_CANCEL
                            || row <= (calibrationSettings.isDenseLayout() ? -9 : -5)
                            || row >= calibrationSettings.getDotRows()
                            || column <= -1
                            || column >= calibrationSettings.getDotColumns()) {
                        dotEventListener.dotActionCancel(column, row);
                        setCurrentDot(null);
                    } else {
                        // Hover needs the triangle check and a row inside the grid. A touch on a
                        // grid dot that fails the check sends nothing and keeps the previous
                        // current dot.
                        if (triangleCheck && row >= 0 && row < calibrationSettings.getDotRows() && column < calibrationSettings.getDotColumns()) {
                            dotEventListener.dotHover(column, row);
                            setCurrentDot(new Point(column, row));
                        } else if (row == -1) {
                            dotEventListener.dotActionCancel(column, row);
                            setCurrentDot(null);
                        }
                    }
                }

                // - transform braille single coordinates - fire callbacks
                if (brailleDotEventListener != null) {
                    Log.d(TAG, "onTouchEvent: BTouchEvent ok1");
                    // get action index
                    int actionIndex = event.getActionIndex();

                    PointF pointerDotCoordinates = getDotFromCoordinatesPrecise(
                            new Point((int) event.getX(actionIndex), (int) event.getY(actionIndex))
                    );
                    // only pointers above the dot grid fall into the braille area
                    if (pointerDotCoordinates.y < 0) {
                        PointF dotCoordinates = getDotFromCoordinatesUpperBraillePrecise(
                                new Point((int) event.getX(actionIndex), (int) event.getY(actionIndex))
                        );

                        int column = Math.round(dotCoordinates.x);
                        int row = Math.round(dotCoordinates.y);

                        boolean triangleCheck = triangleContainsPoint(dotCoordinates);

                        Log.d(TAG, "onTouchEvent: BTouchEvent ok2, col: " + column + ", row: " + row);

                        // Without braille calibration, the dot-grid settings bound the braille
                        // area.
                        CalibrationSettings brCalSet;
                        if (hasBrailleCalibrationSettings()) {
                            brCalSet = getBrailleCalibrationSettings();
                        } else {
                            brCalSet = getCalibrationSettings();
                        }

                        // Exclusive upper column bound for the braille area. Examples: 30 columns
                        // gives 29, 31 gives 29, 32 gives 32.
                        int colos2;
                        if (brCalSet.getDotColumns() % 3 == 1) {
                            colos2 = brCalSet.getDotColumns() - 2;
                        } else if (brCalSet.getDotColumns() % 3 == 2) {
                            colos2 = brCalSet.getDotColumns();
                        } else {
                            colos2 = brCalSet.getDotColumns() - 1;
                        }
                        // -- check ACTION_DOWN
                        if ((event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN)) {
                            Log.d(TAG, "onTouchEvent: BTouchEvent ok3");
                            brailleDotEventListener.dotActionDown(column, row);
                            // -- check ACTION_UP
                        } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP || event.getActionMasked() == MotionEvent.ACTION_UP) {
                            Log.d(TAG, "onTouchEvent: BTouchEvent ok4");
                            brailleDotEventListener.dotActionUp(column, row);
                        } else if (event.getActionMasked() == MotionEvent.ACTION_CANCEL
                                || row <= (brCalSet.isDenseLayout() ? -9 : -5) || column <= -1 || column >= colos2) {
                            Log.d(TAG, "onTouchEvent: BTouchEvent ok5");
                            brailleDotEventListener.dotActionCancel(column, row);
                        } else {
                            // Row -1 (-3 on dense layouts) cancels instead of hovering. The other
                            // rows between the cancel bound and the dot grid hover only if the
                            // triangle check passes.
                            if (row == (brCalSet.isDenseLayout() ? -3 : -1)) {
                                brailleDotEventListener.dotActionCancel(column, row);
                            } else {
                                if (triangleCheck) {
                                    Log.d(TAG, "onTouchEvent: BTouchEvent ok6");
                                    brailleDotEventListener.dotHover(column, row);
                                }
                            }
                        }
                    }
                }

            }

            // This block runs for every action, including moves during menu and page switch
            // gestures, which the single-dot listeners skip.
            if (multiDotEventListener != null || multiDotEventExtendedListener != null || brailleMultiDotEventListener != null) {
                // Ids present in this event; the sweep below treats any tracked id missing from
                // this list as lifted.
                Integer[] pointerIds = new Integer[event.getPointerCount()];
                for (int pointerIndex = 0; pointerIndex < event.getPointerCount(); pointerIndex++) {
                    int pointerId = event.getPointerId(pointerIndex);
                    pointerIds[pointerIndex] = pointerId;

                    PointF dotCoordinates = getDotFromCoordinatesPrecise(
                            new Point((int) event.getX(pointerIndex), (int) event.getY(pointerIndex))
                    );

                    Log.d(TAG, "onTouchEvent: multiDotEventListener pointerIndex = " + pointerIndex
                            + ", pointerId = " + pointerId
                            + ", actionMasked = " + event.getActionMasked()
                            + ", actionIndex = " + event.getActionIndex()
                            + ", getX(pI) = " + event.getX(pointerIndex)
                            + ", getY(pI) = " + event.getY(pointerIndex)
                            + ", getSize(pI) = " + event.getSize(pointerIndex)
                            + ", getDownTime() = " + event.getDownTime()
                            + ", getEventTime() = " + event.getEventTime()
                    );

                    int column = Math.round(dotCoordinates.x);
                    int row = Math.round(dotCoordinates.y);

                    boolean triangleCheck = triangleContainsPoint(dotCoordinates);
                    float pointerSize = event.getSize(pointerIndex);

                    // The first event that carries an unknown pointer id is reported as a down
                    // whatever its action, so a move from a pointer first seen now also becomes a
                    // down.
                    if (!multiDotEventListenerActionMap.containsKey(pointerId) || multiDotEventListenerActionMap.get(pointerId) == null) {
                        multiDotEventListenerActionMap.put(pointerId, new DotPointer(column, row, event.getX(pointerIndex), event.getY(pointerIndex), pointerSize));
                        // -- new pointer: ACTION_DOWN
                        if (multiDotEventListener != null) {
                            multiDotEventListener.dotActionDown(column, row, pointerSize, pointerId);
                            setCurrentDot(new Point(column, row));
                        }

                        if (multiDotEventExtendedListener != null) {
                            multiDotEventExtendedListener.dotActionDown(column, row, event.getX(pointerIndex), event.getY(pointerIndex), pointerSize, pointerId);
                            setCurrentDot(new Point(column, row));
                        }

                        // Braille callbacks fire only for pointers above the dot grid. Downs use
                        // the integer braille mapping, while hovers use the precise one with the
                        // triangle check.
                        if (row < 0) {
                            Point brailleDotCoordinates = getDotFromCoordinatesUpperBraille(
                                    new Point((int) event.getX(pointerIndex), (int) event.getY(pointerIndex))
                            );
                            int brailleColumn = brailleDotCoordinates.x;
                            int brailleRow = brailleDotCoordinates.y;
                            if (brailleMultiDotEventListener != null) {
                                brailleMultiDotEventListener.dotActionDown(brailleColumn, brailleRow, pointerSize, pointerId);
                            }
                        }
                    } else {

                        DotPointer dotPointer = multiDotEventListenerActionMap.get(pointerId);
                        if (dotPointer != null) {
                            // a large touch area cancels the pointer once
                            if (pointerSize > .1f && dotPointer.state != 2) {
                                if (multiDotEventListener != null) {
                                    multiDotEventListener.dotActionCancel(column, row, pointerSize, pointerId);
                                    setCurrentDot(null);
                                }
                                if (multiDotEventExtendedListener != null) {
                                    multiDotEventExtendedListener.dotActionCancel(column, row, event.getX(pointerIndex), event.getY(pointerIndex), pointerSize, pointerId);
                                    setCurrentDot(null);
                                }

                                if (row < 0) {
                                    Point brailleDotCoordinates = getDotFromCoordinatesUpperBraille(
                                            new Point((int) event.getX(pointerIndex), (int) event.getY(pointerIndex))
                                    );
                                    int brailleColumn = brailleDotCoordinates.x;
                                    int brailleRow = brailleDotCoordinates.y;
                                    if (brailleMultiDotEventListener != null) {
                                        brailleMultiDotEventListener.dotActionCancel(brailleColumn, brailleRow, pointerSize, pointerId);
                                    }
                                }

                                dotPointer.state = 2;
                            } else if (dotPointer.pointerSize <= .1f) {
                                if (multiDotEventListener != null && triangleCheck) {
                                    multiDotEventListener.dotHover(column, row, pointerSize, pointerId);
                                    setCurrentDot(new Point(column, row));
                                }
                                if (multiDotEventExtendedListener != null && triangleCheck) {
                                    multiDotEventExtendedListener.dotHover(column, row, event.getX(pointerIndex), event.getY(pointerIndex), pointerSize, pointerId);
                                    setCurrentDot(new Point(column, row));
                                }

                                if (row < 0) {
                                    PointF brailleDotPreciseCoordinates = getDotFromCoordinatesUpperBraillePrecise(
                                            new Point((int) event.getX(pointerIndex), (int) event.getY(pointerIndex))
                                    );
                                    if (brailleMultiDotEventListener != null && triangleContainsPoint(brailleDotPreciseCoordinates)) {
                                        int brailleColumn = Math.round(brailleDotPreciseCoordinates.x);
                                        int brailleRow = Math.round(brailleDotPreciseCoordinates.y);
                                        brailleMultiDotEventListener.dotHover(brailleColumn, brailleRow, pointerSize, pointerId);
                                    }
                                }
                            }
                        }
                    }

                    // Only the pointer named by the action index is lifting. It gets its up here
                    // and leaves the map, so the sweep below does not report it again.
                    if (event.getActionIndex() == pointerIndex && (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP)) {
                        if (multiDotEventListener != null) {
                            multiDotEventListener.dotActionUp(column, row, pointerSize, pointerId);
                            setCurrentDot(null);
                        }
                        if (multiDotEventExtendedListener != null) {
                            multiDotEventExtendedListener.dotActionUp(column, row, event.getX(pointerIndex), event.getY(pointerIndex), pointerSize, pointerId);
                            setCurrentDot(null);
                        }

                        if (row < 0) {
                            Point brailleDotCoordinates = getDotFromCoordinatesUpperBraille(
                                    new Point((int) event.getX(pointerIndex), (int) event.getY(pointerIndex))
                            );
                            int brailleColumn = brailleDotCoordinates.x;
                            int brailleRow = brailleDotCoordinates.y;
                            if (brailleMultiDotEventListener != null) {
                                brailleMultiDotEventListener.dotActionUp(brailleColumn, brailleRow, pointerSize, pointerId);
                            }
                        }

                        multiDotEventListenerActionMap.remove(pointerId);
                    }

                }

                // binarySearch below needs the ids sorted.
                Arrays.sort(pointerIds);

                // pointers tracked in the map but missing from this event are finished
                for (Integer key : ((AbstractMap<Integer, DotPointer>) multiDotEventListenerActionMap).keySet()) {
                    boolean contains = Arrays.binarySearch(pointerIds, key) >= 0;
                    if (!contains) {

                        DotPointer dotPointer = multiDotEventListenerActionMap.get(key);
                        if (dotPointer != null) {
                            // Pointers that vanished without an up are closed with dotActionUp, or
                            // with dotActionCancel if they were already cancelled for size. Both
                            // use the column, row and coordinates stored when the pointer was
                            // first seen.
                            if (dotPointer.state != 2) {
                                if (multiDotEventListener != null) {
                                    multiDotEventListener.dotActionUp(dotPointer.col, dotPointer.row, dotPointer.pointerSize, key);
                                    setCurrentDot(null);
                                }
                                if (multiDotEventExtendedListener != null) {
                                    multiDotEventExtendedListener.dotActionUp(dotPointer.col, dotPointer.row, dotPointer.x, dotPointer.y, dotPointer.pointerSize, key);
                                    setCurrentDot(null);
                                }

                                if (dotPointer.row < 0) {
                                    Point brailleDotCoordinates = getDotFromCoordinatesUpperBraille(
                                            new Point((int) dotPointer.x, (int) dotPointer.y)
                                    );
                                    int brailleColumn = brailleDotCoordinates.x;
                                    int brailleRow = brailleDotCoordinates.y;
                                    if (brailleMultiDotEventListener != null) {
                                        brailleMultiDotEventListener.dotActionUp(brailleColumn, brailleRow, dotPointer.pointerSize, key);
                                    }
                                }

                                multiDotEventListenerActionMap.remove(key);
                            } else {
                                if (multiDotEventListener != null) {
                                    multiDotEventListener.dotActionCancel(dotPointer.col, dotPointer.row, dotPointer.pointerSize, key);
                                    setCurrentDot(null);
                                }
                                if (multiDotEventExtendedListener != null) {
                                    multiDotEventExtendedListener.dotActionCancel(dotPointer.col, dotPointer.row, dotPointer.x, dotPointer.y, dotPointer.pointerSize, key);
                                    setCurrentDot(null);
                                }

                                if (dotPointer.row < 0) {
                                    Point brailleDotCoordinates = getDotFromCoordinatesUpperBraille(
                                            new Point((int) dotPointer.x, (int) dotPointer.y)
                                    );
                                    int brailleColumn = brailleDotCoordinates.x;
                                    int brailleRow = brailleDotCoordinates.y;
                                    if (brailleMultiDotEventListener != null) {
                                        brailleMultiDotEventListener.dotActionCancel(brailleColumn, brailleRow, dotPointer.pointerSize, key);
                                    }
                                }

                                multiDotEventListenerActionMap.remove(key);
                            }
                        }

                    }
                }


            }


            // On the last finger up, all gesture start flags reset so the next touch starts every
            // gesture fresh. The long press detector only sees events while a finger is down.
            if( !isTouchPresent(event) ) {
                Log.d(TAG, "onTouchEvent: last pointer up so stopping vibration.");

                // stop vibration for last finger up
                if (mStopVibrateOnTouchUp) {
                    stopVibrate();
                }

                gd.purgeLongPress();
                gd.singleGestStart = false;
                gd.gestSwitchStart = false;
                gd.gestStart = false;
                gd.gestSingleSwitchStart = false;

            } else {
                // -- long press gesture listener --
                if (longPressListener != null) {
                    gd.listenForLongPress(event);
                }
            }


        }

        // The event is never reported as consumed, so callers cannot use the return value.
        return false;
    }


}
