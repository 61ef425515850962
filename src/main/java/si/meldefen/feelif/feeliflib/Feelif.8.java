package si.meldefen.feelif.feeliflib;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.accessibility.AccessibilityManager;
import java.lang.ref.WeakReference;
import java.util.Calendar;

public class Feelif {
    private static final String TAG = Feelif.class.getSimpleName();
    private WeakReference<Activity> mWeakReference = null;

    // Scale stuff
    private OnScaleListener onScaleListener = null;

    /**
     * Long press listener is notified when a single pointer stays down without moving for LONG_PRESS_DELAY milliseconds.
     */
    private OnLongPressListener longPressListener = null;

    /**
     * Move listener is notified when two fingers are held on the display and then moved.
     */
    private OnMoveListener onMoveListener = null;

    /**
     * Game gesture listener is notified of directional swipe gestures.
     */
    private OnGameGestureListener onGameGestureListener = null;

    private GestureDetection gd;

    /**
     * Inner class tied to a Feelif instance. Each listener it calls must be set before the
     * matching listen method runs, because none is checked for null.
     */
    public class GestureDetection {
        private final String TAG = GestureDetection.class.getSimpleName();

        /**
         * Double tap definitions.
         */
        private static final int MAXIMUM_DOUBLE_TAP_TIME = 400;
        private static final int MINIMUM_DOUBLE_TAP_TIME = 80;
        private static final int MAXIMUM_DISTANCE_BETWEEN_TAPS = 100;
        /**
         * Delay (ms) after which a two finger move starts.
         */
        private static final int MOVE_START_TIME = 1000;
        boolean gestFirstPointerDown = false;
        long gestFirstPointerTime = 0;
        boolean gestSecondPointerDown = false;
        private PointF startPoint;
        private Point firstFingerDownLocation = new Point();

        /**
         * Coordinates
         */
        volatile float currX[] = {0, 0};
        volatile float currY[] = {0, 0};
        volatile float singleCurrX;
        volatile float singleCurrY;

        boolean gestStart = false;
        boolean singleGestStart = false;

        private boolean isGestureValid = false;

        CountDownTimer menuOpenTimer, switchPageTimer;
        CountDownTimer singleMenuOpenTimer, singleSwitchPageTimer;
        float[] gestDoubleTapCoords = new float[2];
        long gestDoubleTapTime = Calendar.getInstance().getTimeInMillis();

        float[] currY_ch_pg = new float[2];
        float[] currX_ch_pg = new float[2];

        float currY_ch_pg_s;
        float currX_ch_pg_s;

        boolean gestSwitchStart = false;
        boolean gestSingleSwitchStart = false;

        boolean gestSingleFirstPointerDown = false;
        float maxDistanceAfterActionDownFirstTap = 0;
        float maxDistanceAfterActionDownSecondTap = 0;
        long gestSingleStartTime;
        float[] gestDoubleTapSecondCoords = new float[2];
        boolean firstTap = true;

        private int SCALE_THRESH_UPPER;
        private float mScaleDistance = 0;
        private int zoomLevel = 0;
        private float mScaleFactor = 1.0f;
        private boolean listeningForScale = true;
        private boolean detectScale = true;
        private ScaleGestureDetector mScaleDetector;
        private long moveFirstPointerDownTime = 0;
        private boolean moveStarted = false;
        private int absolutePointersMove = 0;
        private PointF movePrevCoords0 = new PointF(0, 0);
        private PointF movePrevCoords1 = new PointF(0, 0);
        private Point movePrevDot = new Point(0, 0);
        private int movePrevIndex = 0;
        int allowedMoveDistancePixels;
        private int MIN_POINTERS_DIST_FOR_GAME_GESTURE_UP;
        private int MIN_POINTERS_DIST_FOR_GAME_GESTURE_SLIDE;
        private Runnable moveRunnable = new Runnable() {
            @Override
            public void run() {
                // The move starts only if both pointers together travelled less than 100 pixels
                // (summed absolute x and y changes) since the start was scheduled, so the two
                // fingers must stay still.
                if (absolutePointersMove < 100) {
                    moveStarted = true;
                    onMoveListener.onMoveDown();
                }
            }
        };

        DisplayMetrics displayMetrics;
        AccessibilityManager asManager;
        boolean isTalkbackEnabled;
        private AccessibilityManager.TouchExplorationStateChangeListener listener;

        GestureDetection(DisplayMetrics displayMetrics) {
            this.displayMetrics = displayMetrics;
            // Worked example: a densityDpi of 420 gives 420 * 2.54 / 100 = 10.668, which rounds to
            // 11 pixels.
            allowedMoveDistancePixels = (int) Math.round((double) displayMetrics.densityDpi * 2.54 / 100);
            Log.d(TAG, "GestureDetection: allowedMoveDistancePixels: " + allowedMoveDistancePixels + ", density: " + displayMetrics.density + ", densityDpi: " + displayMetrics.densityDpi + ", scaledDensity: " + displayMetrics.scaledDensity);

            // Example: a 2340 pixel high screen gives 585; the single variant on 1080 x 2340 gives
            // 162.
            MIN_RAZDALJA_Y_MENI = Math.round(this.displayMetrics.heightPixels * 0.25f);
            MIN_RAZDALJA_Y_MENI_SINGLE = Math.round(Math.min(this.displayMetrics.widthPixels, this.displayMetrics.heightPixels) * 0.15f);

            MIN_X_LEN = Math.round(this.displayMetrics.widthPixels * 0.25f);
            MIN_X_LEN_SINGLE = Math.round(Math.min(this.displayMetrics.widthPixels, this.displayMetrics.heightPixels) * 0.15f);

            // The outer weak reference must already hold a live Activity when this is constructed,
            // otherwise get() returns null and every lookup below throws.
            asManager = (AccessibilityManager) ((Activity) mWeakReference.get()).getSystemService(Context.ACCESSIBILITY_SERVICE);
            isTalkbackEnabled = CheckAccessibility.isTalkbackEnabled(mWeakReference.get());

            // Example: on a 1080 x 2340 screen this is 1080 * 0.25 = 270 pixels.
            SCALE_THRESH_UPPER = Math.round(Math.min(((Activity) mWeakReference.get()).getResources().getDisplayMetrics().widthPixels, ((Activity) mWeakReference.get()).getResources().getDisplayMetrics().heightPixels) * 0.25f);

            // In portrait the x limit is half the width and the y limit a quarter of the height;
            // landscape swaps the fractions. Example: 1080 x 2340 gives 540 and 585.
            if (((Activity) mWeakReference.get()).getResources().getDisplayMetrics().widthPixels < ((Activity) mWeakReference.get()).getResources().getDisplayMetrics().heightPixels) {
                MAX_POINTERS_DIST_FOR_MOVE_X = Math.round(((Activity) mWeakReference.get()).getResources().getDisplayMetrics().widthPixels * 0.5f);
                MAX_POINTERS_DIST_FOR_MOVE_Y = Math.round(((Activity) mWeakReference.get()).getResources().getDisplayMetrics().heightPixels * 0.25f);
            } else {
                MAX_POINTERS_DIST_FOR_MOVE_X = Math.round(((Activity) mWeakReference.get()).getResources().getDisplayMetrics().widthPixels * 0.25f);
                MAX_POINTERS_DIST_FOR_MOVE_Y = Math.round(((Activity) mWeakReference.get()).getResources().getDisplayMetrics().heightPixels * 0.5f);
            }

            // Both game thresholds use the shorter side. Example: 1080 gives 54 for a tap and 162
            // for a slide.
            if (((Activity) mWeakReference.get()).getResources().getDisplayMetrics().widthPixels < ((Activity) mWeakReference.get()).getResources().getDisplayMetrics().heightPixels) {
                MIN_POINTERS_DIST_FOR_GAME_GESTURE_UP = Math.round(((Activity) mWeakReference.get()).getResources().getDisplayMetrics().widthPixels * 0.05f);
                MIN_POINTERS_DIST_FOR_GAME_GESTURE_SLIDE = Math.round(((Activity) mWeakReference.get()).getResources().getDisplayMetrics().widthPixels * 0.15f);
            } else {
                MIN_POINTERS_DIST_FOR_GAME_GESTURE_UP = Math.round(((Activity) mWeakReference.get()).getResources().getDisplayMetrics().heightPixels * 0.05f);
                MIN_POINTERS_DIST_FOR_GAME_GESTURE_SLIDE = Math.round(((Activity) mWeakReference.get()).getResources().getDisplayMetrics().heightPixels * 0.15f);
            }

            /*
             * TALKBACK WATCHER ON CHANGE
             */
            if (Build.VERSION.SDK_INT >= 19) {
                listener = new AccessibilityManager.TouchExplorationStateChangeListener() {
                    @Override
                    public void onTouchExplorationStateChanged(boolean enabled) {
                        isTalkbackEnabled = enabled;
                    }
                };
                asManager.addTouchExplorationStateChangeListener(listener);
            }
        }

        /**
         * Use this to customize scale detection.
         */
        public void setDetectScale(boolean detectScale) {
            this.detectScale = detectScale;
        }

        /**
         * Resets the current zoom level.
         */
        public void resetZoomLevel() {
            this.zoomLevel = 0;
        }

        private void listenForGameGesture(MotionEvent event) {
            // More than three pointers abandon the gesture.
            if (event.getPointerCount() > 3) {
                startPoint = null;
            } else if (event.getAction() == MotionEvent.ACTION_POINTER_DOWN || event.getAction() == MotionEvent.ACTION_DOWN) {
                startPoint = new PointF(event.getX(), event.getY());
            } else if (!isTouchPresent(event) && startPoint != null) {
                PointF endPoint = new PointF(event.getX(), event.getY());
                if (Utils.getDistance(startPoint, endPoint) < MIN_POINTERS_DIST_FOR_GAME_GESTURE_UP) {
                    onGameGestureListener.onGameGesture(-1);
                } else {
                    onGameGestureListener.onGameGesture(Directions.getIntDirection(startPoint, new PointF(event.getX(), event.getY())));
                }
                startPoint = null;
            } else if (startPoint != null) {
                PointF currentPoint = new PointF(event.getX(), event.getY());
                if (Utils.getDistance(startPoint, currentPoint) > MIN_POINTERS_DIST_FOR_GAME_GESTURE_SLIDE) {
                    onGameGestureListener.onGameGesture(Directions.getIntDirection(startPoint, new PointF(event.getX(), event.getY())));
                    startPoint = null;
                }
            }
        }

        private void listenForMove(MotionEvent event) {
            Log.d(TAG, "listenForMove: called.");

            if ((event.getPointerCount() == 1 && event.getAction() == MotionEvent.ACTION_DOWN) || event.getAction() == MotionEvent.ACTION_POINTER_DOWN) {
                moveFirstPointerDownTime = System.currentTimeMillis();
                absolutePointersMove = 0;
            }

            // A running move ends when more than three pointers are down or no touch remains.
            if (moveStarted) {
                if (event.getPointerCount() > 3 || !Feelif.isTouchPresent(event) || event.getPointerCount() < 1) {
                    moveStarted = false;
                    onMoveListener.onMoveUp();
                } else {
                    // PARTICULAR MOVE RUNNING
                    // call listeners
                    PointF currentPointFine = Feelif.getDotFromCoordinatesPrecise(new Point((int) event.getX(), (int) event.getY()));
                    Point currentPoint = new Point(Math.round(currentPointFine.x), Math.round(currentPointFine.y));
                    // When the index of pointer id 0 changes, the reference dot is re-anchored
                    // without reporting, so a lifted or added finger does not produce a jump.
                    if (movePrevIndex != event.findPointerIndex(0)) {
                        movePrevIndex = event.findPointerIndex(0);
                        movePrevDot = currentPoint;
                        return;
                    }
                    // A step is reported only inside the triangle and only when the rounded dot
                    // differs, so small jitter within one dot is never reported.
                    if (triangleContainsPoint(currentPointFine) && ((currentPoint.x != movePrevDot.x) || (currentPoint.y != movePrevDot.y))) {
                        onMoveListener.onMove(movePrevDot, currentPoint);
                        movePrevDot = currentPoint;
                    }
                }
            } else if (event.getPointerCount() == 2 && (Math.abs(event.getX(0) - event.getX(1)) < MAX_POINTERS_DIST_FOR_MOVE_X && Math.abs(event.getY(0) - event.getY(1)) < MAX_POINTERS_DIST_FOR_MOVE_Y)) {
                absolutePointersMove += Math.abs(event.getX(0) - movePrevCoords0.x) + Math.abs(event.getY(0) - movePrevCoords0.y) +
                        (Math.abs(event.getX(1) - movePrevCoords1.x) + Math.abs(event.getY(1) - movePrevCoords1.y));
                // A second finger landing within MAXIMUM_DOUBLE_TAP_TIME of the first schedules
                // the move start MOVE_START_TIME later, and the movement tally restarts from that
                // moment.
                if ((event.getAction() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) && (System.currentTimeMillis() - moveFirstPointerDownTime < MAXIMUM_DOUBLE_TAP_TIME)) {
                    handler.postDelayed(moveRunnable, MOVE_START_TIME);
                    absolutePointersMove = 0;
                }
                movePrevCoords0 = new PointF(event.getX(0), event.getY(0));
                movePrevCoords1 = new PointF(event.getX(1), event.getY(1));

                Point currentPoint = Feelif.getDotFromCoordinates(new Point((int) event.getX(), (int) event.getY()));
                movePrevDot = currentPoint;
            } else {
                handler.removeCallbacks(moveRunnable);
            }
        }

        private void listenForScale(MotionEvent event) {
            Log.d(TAG, "listenForScale: called.");
            if (mScaleDetector == null) {
                mScaleDetector = new ScaleGestureDetector(mWeakReference.get(), new ScaleGestureDetector.OnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // Scaling is ignored while a two finger move is running.
                        if (!gd.moveStarted && GestureDetection.this.detectScale) {
                            Log.d(TAG, "onScale: detected: " + detector.getScaleFactor() + ", zoom: " + zoomLevel);
                            mScaleDistance = detector.getCurrentSpan();
                            // Zoom stays within 0 to 2; pinching further in the blocked direction
                            // is consumed and ignored.
                            if ((zoomLevel >= 2 && detector.getScaleFactor() > 1)
                                    || (zoomLevel <= 0 && detector.getScaleFactor() < 1)) {
                                return true;
                            }
                            // The factor accumulates from scale begin or from the last zoom step,
                            // so the threshold applies to the whole pinch rather than one frame.
                            mScaleFactor *= detector.getScaleFactor();

                            float factorTrashholdDownBase;
                            float factorTrashholdUpBase;
                            // Example: on other devices the accumulated factor must exceed 1.5 to
                            // zoom in or fall below 0.5 to zoom out.
                            if (isHumanWareDevice()) {
                                factorTrashholdDownBase = 0.95f;
                                factorTrashholdUpBase = 1.05f;
                            } else {
                                factorTrashholdDownBase = 0.5f;
                                factorTrashholdUpBase = 1.5f;
                            }
                            if (zoomLevel > 0 && mScaleFactor < factorTrashholdDownBase) {
                                onScaleListener.onZoomOut(--zoomLevel);
                                mScaleFactor = 1;
                                mScaleDistance = 0;
                                // After one zoom step the detector is no longer fed until the
                                // pointer count leaves two, so one pinch changes the zoom by at
                                // most one level.
                                listeningForScale = false;
                            } else if (zoomLevel < 2 && mScaleFactor > factorTrashholdUpBase) {
                                // Zooming in also requires the current span to exceed a quarter of
                                // the shorter screen side.
                                if (mScaleDistance > SCALE_THRESH_UPPER) {
                                    float x = detector.getFocusX();
                                    float y = detector.getFocusY();
                                    onScaleListener.onZoomIn(++zoomLevel, Math.round(x), Math.round(y));
                                    mScaleFactor = 1;
                                    mScaleDistance = 0;
                                    listeningForScale = false;
                                }
                            }
                            Log.d(TAG, "onScale: detected: zoom: " + zoomLevel);
                        }
                        return true;
                    }

                    @Override
                    public boolean onScaleBegin(ScaleGestureDetector detector) {
                        Log.d(TAG, "onScale: begin detected.");
                        mScaleFactor = 1;
                        mScaleDistance = 0;
                        return true;
                    }

                    @Override
                    public void onScaleEnd(ScaleGestureDetector detector) {
                        Log.d(TAG, "onScale: end detected.");
                    }
                });
            }
            // Feeding resumes once the pinch ends or a finger is added.
            if (!this.listeningForScale && event.getPointerCount() != 2) {
                resetListeningForScale();
            }
            if (this.listeningForScale) {
                mScaleDetector.onTouchEvent(event);
            }
        }

        private void resetListeningForScale() {
            this.listeningForScale = true;
        }

        int MIN_RAZDALJA_Y_MENI;
        int MIN_RAZDALJA_Y_MENI_SINGLE;
        int MIN_X_LEN;
        int MIN_X_LEN_SINGLE;

        /* Long press emulation. */
        private Handler handler = new Handler();
        private float prevX = 0;
        private float prevY = 0;
        private boolean helpScheduled = false;
        public int LONG_PRESS_DELAY = 1000;

        private Runnable longPressRunnable = new Runnable() {
            @Override
            public void run() {
                // The flag check keeps a press that was purged just before running from firing.
                // The flag stays set after firing, so no new press is armed until a purge.
                if (helpScheduled) {
                    longPressListener.onLongPress(Math.round(prevX), Math.round(prevY));
                }
            }
        };

        private void listenForLongPress(MotionEvent event) {
            // The press is armed on the first single pointer event. It is cancelled by moving more
            // than 20 pixels on either axis or by ACTION_UP.
            if (helpScheduled == false && event.getPointerCount() == 1) {
                handler.postDelayed(longPressRunnable, LONG_PRESS_DELAY);
                helpScheduled = true;
                prevX = event.getX(0);
                prevY = event.getY(0);
            } else if (Math.abs(event.getX(0) - prevX) > 20 || Math.abs(event.getY(0) - prevY) > 20 || event.getActionMasked() == MotionEvent.ACTION_UP) {
                purgeLongPress();
            }
        }

        /**
         * Both the pending callback and the flag are cleared, so the next single pointer event can
         * arm a new press.
         */
        private void purgeLongPress() {
            handler.removeCallbacks(longPressRunnable);
            helpScheduled = false;
        }

        int MAX_RAZLIKA_X_MENI = 300;
        int MAX_Y_DIST = 200;

        private int MAX_POINTERS_DIST_FOR_MOVE_X;
        private int MAX_POINTERS_DIST_FOR_MOVE_Y;
    }
}
