package si.meldefen.feelif.feeliflib;

import android.graphics.Point;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityManager;
import java.util.Calendar;
import java.util.Vector;

public class Feelif {
    private static final String TAG = Feelif.class.getSimpleName();

    // Gesture detection: double taps, opening the menu with two fingers, and switching pages with two fingers.
    public class GestureDetection {
        private final String TAG = GestureDetection.class.getSimpleName();

        /**
         * Detects a double tap from the given MotionEvents and notifies the double tap listener.
         */
        private void listenForDoubleTap(MotionEvent event) {
            // The tap box below reads the calibration dot diameter, so without calibration
            // settings taps are ignored while that check is on.
            if (!Feelif.hasCalibrationSettings() && doubleTapListenerCheckCalibrationSettings) return;

            // A multi-pointer event never counts as a tap, so two-finger gestures cannot produce a
            // double tap.
            if (event.getPointerCount() > 1) return;

            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                /*
                Track finger positions onActionDown.
                 */
                if (!firstTap && (Calendar.getInstance().getTimeInMillis() - gestDoubleTapTime) >= 300) {
                    firstTap = true;
                    gestDoubleTapTime = 0;
                }

                if (firstTap) {
                    gestDoubleTapCoords[0] = event.getX();
                    gestDoubleTapCoords[1] = event.getY();
                    maxDistanceAfterActionDownFirstTap = 0;
                } else {
                    gestDoubleTapSecondCoords[0] = event.getX();
                    gestDoubleTapSecondCoords[1] = event.getY();
                    maxDistanceAfterActionDownSecondTap = 0;
                }
            }

            if (event.getActionMasked() == MotionEvent.ACTION_UP) {

                // This is the allowed drift between a tap's down and up. With calibration it is
                // twice the dot diameter, so a 20 px dot allows 40 px. Without it, the value is
                // 1.5 times MIN_POINTERS_DIST_FOR_GAME_GESTURE_UP, truncated; for example, 61
                // gives 91.
                int valid_tap_box;
                if (doubleTapListenerCheckCalibrationSettings) {
                    valid_tap_box = Feelif.getCalibrationSettings().getDotDiameterInPixels() * 2;
                } else {
                    valid_tap_box = (int) ((double) MIN_POINTERS_DIST_FOR_GAME_GESTURE_UP * 1.5);
                }

                if (firstTap) {
                    // The per-axis results of getDistance are combined into a straight-line length
                    // from the first tap's down to its up.
                    maxDistanceAfterActionDownFirstTap = (float) Math.sqrt(Math.pow(getDistance(event.getX(), gestDoubleTapCoords[0]), 2) + Math.pow(getDistance(event.getY(), gestDoubleTapCoords[1]), 2));

                    firstTap = false;
                    // This marks the first tap's up. The 300 ms restart check and the second tap's
                    // timing are both measured from it.
                    gestDoubleTapTime = Calendar.getInstance().getTimeInMillis();

                    // A first tap dragged past the box is discarded, and the detector waits for a
                    // new first tap.
                    if (maxDistanceAfterActionDownFirstTap > valid_tap_box) { // the first tap was dragged too far, start over
                        Log.d(TAG, "listenForDoubleTap: invalid first tap, resseting because = Taps are too far apart, " + getDistance(gestDoubleTapSecondCoords[0], gestDoubleTapCoords[0]) + " and " + getDistance(gestDoubleTapSecondCoords[1], gestDoubleTapCoords[1]));
                        maxDistanceAfterActionDownFirstTap = -1;
                        maxDistanceAfterActionDownSecondTap = -1;

                        gestDoubleTapTime = Calendar.getInstance().getTimeInMillis();
                        firstTap = true;
                    }

                } else {
                    maxDistanceAfterActionDownSecondTap = (float) Math.sqrt(Math.pow(getDistance(event.getX(), gestDoubleTapSecondCoords[0]), 2) + Math.pow(getDistance(event.getY(), gestDoubleTapSecondCoords[1]), 2));

                    if ((maxDistanceAfterActionDownFirstTap <= valid_tap_box) && (maxDistanceAfterActionDownSecondTap <= valid_tap_box)) {

                        long timeDiff = Calendar.getInstance().getTimeInMillis() - gestDoubleTapTime;
                        // The second down must land within 100 px of the first down on each axis
                        // separately, so the allowed area is a square, not a circle.
                        if ((getDistance(gestDoubleTapSecondCoords[0], gestDoubleTapCoords[0]) < 100) && (getDistance(gestDoubleTapSecondCoords[1], gestDoubleTapCoords[1]) < 100)) {
                            // Both bounds are exclusive and measured from the first tap's up to
                            // the second tap's up. For example, 350 ms fires, while exactly 80 ms
                            // or 400 ms does not.
                            if (timeDiff < 400 && timeDiff > 80) {
                                // The listener receives the position of the first tap's down, not
                                // the second's.
                                doubleTapListener.onDoubleTap((int) gestDoubleTapCoords[0], (int) gestDoubleTapCoords[1]);
                                Log.d(TAG, "listenForDoubleTap: double tap successful... Time diff between first and second tap = " + timeDiff + ", maxDistance1: " + maxDistanceAfterActionDownFirstTap + ", maxDistance2: " + maxDistanceAfterActionDownSecondTap);
                            } else {
                                Log.d(TAG, "listenForDoubleTap: taps are not quick enough, " + timeDiff + "ms");
                            }
                        } else {
                            Log.d(TAG, "listenForDoubleTap: taps are too far apart, " + getDistance(gestDoubleTapSecondCoords[0], gestDoubleTapCoords[0]) + " and " + getDistance(gestDoubleTapSecondCoords[1], gestDoubleTapCoords[1]));
                        }
                    } else {
                        Log.d(TAG, "listenForDoubleTap: taps were dragged = " + maxDistanceAfterActionDownFirstTap + ", = " + maxDistanceAfterActionDownSecondTap);
                    }

                    // Every second tap ends the attempt, whatever the outcome, so a third tap
                    // starts a new pair instead of pairing with the second.
                    maxDistanceAfterActionDownFirstTap = -1;
                    maxDistanceAfterActionDownSecondTap = -1;

                    gestDoubleTapTime = Calendar.getInstance().getTimeInMillis();
                    firstTap = true;
                }
            }
        }

        /**
         * These limits are compared directly with MotionEvent coordinates, so they are in pixels.
         */
        int MAX_RAZLIKA_X_MENI = 300;
        int MIN_X_LEN;
        int MIN_RAZDALJA_Y_MENI;
        int MAX_Y_DIST = 200;

        private Point firstFingerDownLocation = new Point();
        private boolean isGestureValid;

        /**
         * Detects the menu gesture. The speech is interrupted when the gesture is detected.
         */
        private void listenForOpenMenu(MotionEvent event) {
            if (isTalkbackEnabled) {
                // With TalkBack on, nothing is tracked when no listener is set, so no null
                // listener is called below.
                if (menuOpenListener == null) return;
                Log.d(TAG, "listenForOpenMenu: talkback is enabled");
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        firstFingerDownLocation.x = (int) event.getX();
                        firstFingerDownLocation.y = (int) event.getY();
                        isGestureValid = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        // Direction does not matter here; only the vertical length of the
                        // single-finger swipe is checked.
                        if (Math.abs(firstFingerDownLocation.y - (int) event.getY()) >= MIN_RAZDALJA_Y_MENI) {
                            if (isGestureValid) {
                                Feelif.this.getTextToSpeech().stop();
                                menuOpenListener.onMenuOpen();
                                // The gesture is consumed, so one swipe opens the menu only once.
                                isGestureValid = false;
                            }

                        }
                        break;
                }
                // This runs after the switch, so any event carrying a second pointer cancels the
                // swipe until the next ACTION_DOWN.
                if (event.getPointerCount() > 1) isGestureValid = false;
            } else {

                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    gestFirstPointerDown = true;
                    gestFirstPointerTime = Calendar.getInstance().getTimeInMillis();
                }
                if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                    if (event.getPointerCount() == 2) {
                        // The second finger counts only if it lands within 300 ms of the first.
                        if ((Calendar.getInstance().getTimeInMillis() - gestFirstPointerTime) < 300) {
                            gestSecondPointerDown = true;
                        }
                    }
                }
                // Lifting any finger disarms the gesture.
                if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP || event.getActionMasked() == MotionEvent.ACTION_UP) {
                    gestFirstPointerDown = false;
                    gestSecondPointerDown = false;
                }
                // This runs on every event. Once 700 ms have passed since the first down, moves
                // can no longer start a timer.
                if (Calendar.getInstance().getTimeInMillis() - gestFirstPointerTime > 700) {
                    gestFirstPointerDown = false;
                    gestSecondPointerDown = false;
                }

                // getAction is compared unmasked here. ACTION_MOVE carries no pointer index bits,
                // so it matches the same events as the masked value.
                if (event.getPointerCount() == 2 && event.getAction() == MotionEvent.ACTION_MOVE && gestFirstPointerDown && gestSecondPointerDown) {
                    MotionEvent.PointerCoords coords[] = new MotionEvent.PointerCoords[2];
                    coords[0] = new MotionEvent.PointerCoords();
                    event.getPointerCoords(0, coords[0]);

                    coords[1] = new MotionEvent.PointerCoords();
                    event.getPointerCoords(1, coords[1]);

                    // These fields are what the timer samples every 10 ms; move events only update
                    // them.
                    currX[0] = coords[0].x;
                    currX[1] = coords[1].x;

                    currY[0] = coords[0].y;
                    currY[1] = coords[1].y;
                    Log.d(TAG, "coordsY add1: " + currY[0] + ", add2: " + currY[1]);
                    /*
                    gestStart is set to true once the timer below is started, so the check is not started again while it runs.
                    */
                    Log.d(TAG, "gestStart: " + gestStart);
                    // Fingers must start more than 80 px apart horizontally before tracking
                    // begins.
                    if (!gestStart && Math.abs(coords[0].x - coords[1].x) > 80) {

                        Log.d(TAG, "start");
                        /*
                        Sets up a timer that records the finger positions on every tick and checks them. If the gesture is valid, onMenuOpen() is called.
                         */
                        menuOpenTimer = new CountDownTimer(500, 10) {

                            Vector<Float> coordsX1 = new Vector<>(), coordsY1 = new Vector<>(), coordsX2 = new Vector<>(), coordsY2 = new Vector<>(); // TODO Maybe set initial size to, say, 200, as this will be the most times a gesture will run for, unless it is not as careful as it could be...

                            @Override
                            public void onTick(long l) {
                                coordsX1.add(currX[0]);
                                coordsY1.add(currY[0]);

                                coordsX2.add(currX[1]);
                                coordsY2.add(currY[1]);

                                checkIfValid();
                            }


                            private void checkIfValid() {
                                Log.d(TAG, "called CountDownTimer");
                                removeDuplicates(coordsX1, coordsX2);
                                removeDuplicates(coordsY1, coordsY2);

                                /* At least two points are needed for each finger on the Y axis. */
                                boolean valid = (!coordsY1.isEmpty() && coordsY1.size() >= 2 && !coordsY2.isEmpty() && coordsY2.size() >= 2);
                                final boolean valid2;
                                Log.d(TAG, "found on Y axis" + coordsY1.size());
                                if (valid) {
                                    /* This checks if we had too much movement anywhere across the X axis for both fingers. If this happens, the gesture becomes invalid. */
                                    for (int i = 0; i < coordsX1.size(); i++) {

                                        // The gesture is invalidated only when both fingers stray
                                        // more than MAX_RAZLIKA_X_MENI from their first X at the
                                        // same sample; one finger drifting alone does not cancel
                                        // it.
                                        if (Math.abs((coordsX1.elementAt(i) - coordsX1.firstElement())) > MAX_RAZLIKA_X_MENI && Math.abs((coordsX2.elementAt(i) - coordsX2.firstElement())) > MAX_RAZLIKA_X_MENI) {
                                            Log.d(TAG, "menuOpenTimer: onFinish: invalidating");
                                            valid = false;
                                        }

                                    }
                                    Log.d(TAG, "valid2" + valid);
                                    /* If there was too little movement on the Y axis, we also mark it invalid.

                                    So, valid2 represents the gesture detection status. It is only true if both checks were passed - movement wasn't too big for both fingers on the X axis and enough movement is found on the Y axis.
                                     */

                                    valid2 = valid &&
                                            (coordsY1.isEmpty() || !(Math.abs(coordsY1.lastElement() - coordsY1.firstElement()) < MIN_RAZDALJA_Y_MENI)) &&
                                            (coordsY2.isEmpty() || !(Math.abs(coordsY2.lastElement() - coordsY2.firstElement()) < MIN_RAZDALJA_Y_MENI / 2));
                                    Log.d(TAG, "valid3" + valid2);
                                    Log.d(TAG, "coordsY" + String.valueOf(coordsY1.lastElement()) + " > coordsY" + String.valueOf(coordsY1.firstElement()));
                                    // Both fingers must move the same way. In view coordinates Y
                                    // grows downward, so a finger ending lower than it started
                                    // calls onMenuOpenUp, and one ending higher calls
                                    // onMenuOpenDown.
                                    if (valid2 && coordsY1.lastElement() > coordsY1.firstElement() && coordsY2.lastElement() > coordsY2.firstElement()) {

                                        // Calling function that should be called when that gesture is detected:
                                        Feelif.this.getTextToSpeech().stop();
                                        menuOpenListener.onMenuOpen();
                                        menuOpenListener.onMenuOpenUp();
                                        // Clearing and cancelling here means one detection fires
                                        // the listener only once for this timer.
                                        purgeAll();

                                    } else if (valid2 && coordsY1.lastElement() < coordsY1.firstElement() && coordsY2.lastElement() < coordsY2.firstElement()) {

                                        Feelif.this.getTextToSpeech().stop();
                                        menuOpenListener.onMenuOpen();
                                        menuOpenListener.onMenuOpenDown();
                                        purgeAll();
                                    }
                                }
                            }

                            private void purgeAll() {
                                coordsX1.clear();
                                coordsY1.clear();
                                coordsX2.clear();
                                coordsY2.clear();
                                this.cancel(); // Stops the timer right away.
                            }

                            @Override
                            public void onFinish() {

                                // onFinish gives a last check on the full sample set before
                                // everything is cleared.
                                checkIfValid();

                                purgeAll();
                            }
                        };

                        menuOpenTimer.start();
                        // This is set only after start(), so later move events just feed currX and
                        // currY into the running timer.
                        gestStart = true; // We set this to true here, so gesture detection won't be run more than once at the same time.
                    }

                }
            }
        }

        /**
         * Detects the two-finger page switch gesture.
         */
        private void listenForPageSwitch(MotionEvent event) {
            Log.d(TAG, "listenForPageSwitch(): called.");
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                gestFirstPointerDown = true;
                gestFirstPointerTime = Calendar.getInstance().getTimeInMillis();
            }
            if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                if (event.getPointerCount() == 2) {
                    if ((Calendar.getInstance().getTimeInMillis() - gestFirstPointerTime) < 300) {
                        gestSecondPointerDown = true;
                    }
                }
            }
            if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP || event.getActionMasked() == MotionEvent.ACTION_UP) {
                gestFirstPointerDown = false;
                gestSecondPointerDown = false;
            }
            if (Calendar.getInstance().getTimeInMillis() - gestFirstPointerTime > 700) {
                gestFirstPointerDown = false;
                gestSecondPointerDown = false;
            }

            if (event.getPointerCount() == 2 && event.getAction() == MotionEvent.ACTION_MOVE && gestFirstPointerDown && gestSecondPointerDown) {
                MotionEvent.PointerCoords coords[] = new MotionEvent.PointerCoords[2];
                coords[0] = new MotionEvent.PointerCoords();
                event.getPointerCoords(0, coords[0]);

                coords[1] = new MotionEvent.PointerCoords();
                event.getPointerCoords(1, coords[1]);

                currY_ch_pg[0] = coords[0].y;
                currY_ch_pg[1] = coords[1].y;

                currX_ch_pg[0] = coords[0].x;
                currX_ch_pg[1] = coords[1].x;

                if (!gestSwitchStart) {
                    Log.d(TAG, "start");
                    /*
                    Records the finger positions on every tick and checks them. A valid swipe calls onLeftPageSwitch() or onRightPageSwitch().
                     */
                    switchPageTimer = new CountDownTimer(400, 10) {

                        Vector<Float> coordsXF1 = new Vector<>(), coordsXF2 = new Vector<>(), coordsYF1 = new Vector<>(), coordsYF2 = new Vector<>();

                        @Override
                        public void onTick(long l) {
                            coordsXF1.add(currX_ch_pg[0]);
                            coordsXF2.add(currX_ch_pg[1]);

                            coordsYF1.add(currY_ch_pg[0]);
                            coordsYF2.add(currY_ch_pg[1]);

                            checkIfValid();
                        }

                        private void checkIfValid() {
                            removeDuplicates(coordsXF1, coordsXF2);
                            removeDuplicates(coordsYF1, coordsYF2);

                            // This bounds the Y drift loop below.
                            int min = Math.min(coordsXF1.size(), coordsYF1.size());
                            /* At least two points are needed on the X axis. */
                            boolean enoughPoints = !coordsXF1.isEmpty() && coordsXF1.size() >= 2;
                            boolean validLeft = enoughPoints, validRight = enoughPoints;
                            Log.d(TAG, "found points " + coordsXF1.size());
                            if (validLeft || validRight) {
                                /* The direction of the movement on the X axis decides which switch is still possible. */
                                if ((!coordsXF1.isEmpty() && coordsXF1.firstElement() > coordsXF1.lastElement())
                                        || (!coordsXF2.isEmpty() && coordsXF2.firstElement() > coordsXF2.lastElement())) {
                                    validLeft = false;
                                }
                                if ((!coordsXF1.isEmpty() && coordsXF1.firstElement() < coordsXF1.lastElement())
                                        || (!coordsXF2.isEmpty() && coordsXF2.firstElement() < coordsXF2.lastElement())) {
                                    validRight = false;
                                }
                                /* Too little movement on the X axis for both fingers. */
                                if (!coordsXF1.isEmpty() && !coordsXF2.isEmpty()
                                        && Math.abs(coordsXF1.firstElement() - coordsXF1.lastElement()) < MIN_X_LEN
                                        && Math.abs(coordsXF2.firstElement() - coordsXF2.lastElement()) < MIN_X_LEN) {
                                    validLeft = false;
                                    validRight = false;
                                }
                                /* Too much movement on the Y axis invalidates the gesture. */
                                for (int i = 0; i < min; i++) {
                                    if (!coordsXF1.isEmpty() && !coordsXF2.isEmpty() && Math.abs(coordsYF1.elementAt(i) - coordsYF1.firstElement()) > MAX_Y_DIST) {
                                        validLeft = false;
                                        validRight = false;
                                    }
                                    if (!coordsXF2.isEmpty() && Math.abs(coordsYF2.elementAt(i) - coordsYF2.firstElement()) > MAX_Y_DIST) {
                                        validLeft = false;
                                        validRight = false;
                                    }
                                }
                                if (validLeft) {
                                    pageSwitch.onLeftPageSwitch();
                                    purgeAll();
                                }
                                if (validRight) {
                                    pageSwitch.onRightPageSwitch();
                                    purgeAll();
                                }
                            }
                        }

                        @Override
                        public void onFinish() {
                            checkIfValid();
                            purgeAll();
                        }

                        private void purgeAll() {
                            coordsXF1.clear();
                            coordsXF2.clear();
                            coordsYF1.clear();
                            coordsYF2.clear();
                            this.cancel();
                        }
                    };

                    switchPageTimer.start();
                    gestSwitchStart = true;
                }
            }
        }

        boolean isTalkbackEnabled;
        AccessibilityManager asManager;
        private AccessibilityManager.TouchExplorationStateChangeListener listener;

        public void unregisterTouchExplorationChangeListener() {
            // TouchExplorationStateChangeListener exists only from API 19, so removal is skipped
            // on older releases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                asManager.removeTouchExplorationStateChangeListener(listener);
            }
        }

        /**
         * listenForOpenMenu and listenForPageSwitch both write these arming flags, so the two
         * detectors share one arming state.
         */
        boolean gestFirstPointerDown = false, gestSecondPointerDown = false;
        long gestFirstPointerTime = 0;

        /**
         * volatile applies to the array references only; writes to the elements get no extra
         * visibility guarantee.
         */
        volatile float[] currX = new float[2], currY = new float[2];
        boolean gestStart = false;
        CountDownTimer menuOpenTimer, switchPageTimer;
        private int MIN_POINTERS_DIST_FOR_GAME_GESTURE_UP;
        float[] gestDoubleTapCoords = new float[2];
        /**
         * After each completed attempt both are set to -1, and the next first-tap down sets the
         * first one back to 0.
         */
        float maxDistanceAfterActionDownFirstTap = 0, maxDistanceAfterActionDownSecondTap = 0;
        float[] gestDoubleTapSecondCoords = new float[2];
        long gestDoubleTapTime = Calendar.getInstance().getTimeInMillis();
        float[] currY_ch_pg = new float[2], currX_ch_pg = new float[2];
        boolean firstTap = true, gestSwitchStart = false;

    }

    // Interface to be called when a double tap is detected.
    public interface OnCustomDoubleTapListener {
        /**
         * This method is called when a double tap is detected on the screen.
         *
         * @param x The X coordinate on the screen.
         * @param y The Y coordinate on the screen.
         */
        void onDoubleTap(int x, int y);
    }

    // Holds a variable of interface to be called when the menu should open.
    private OnMenuOpenListener menuOpenListener;
    private OnPageSwitch pageSwitch;
    private OnCustomDoubleTapListener doubleTapListener;
    /**
     * While this stays true, double taps are ignored until calibration settings exist.
     */
    private boolean doubleTapListenerCheckCalibrationSettings = true;

}
