package si.meldefen.feelif.feeliflib;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.MotionEvent;

import java.io.File;
import java.lang.ref.WeakReference;

import si.meldefen.feelif.feeliflib.serviceconnection.CalibrationRequest;
import si.meldefen.feelif.feeliflib.serviceconnection.CalibrationResponseListener;
import si.meldefen.feelif.feeliflib.serviceconnection.ConnectionReadyListener;
import si.meldefen.feelif.feeliflib.serviceconnection.FeelifPlatformServiceConnection;
import si.meldefen.feelif.feeliflib.serviceconnection.StartupRequest;
import si.meldefen.feelif.feeliflib.serviceconnection.StartupResponseListener;

public class Feelif {

    private final static String TAG = Feelif.class.getSimpleName();

    /**
     * When true, a failed connection to the Feelif platform service
     * does not close the activity.
     */
    public static boolean mAllowWithoutCalibration = false;

    /**
     * When false, triangleContainsPoint accepts every point without checking it.
     */
    public boolean mPreciseTouches = false;

    /**
     * Read once from the system display metrics when the object is created. A later rotation or
     * resize does not update these values.
     */
    private int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

    private int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

    private FeelifPlatformServiceConnection checkStartUpConnection;

    private static StartupSettings startupSettings;

    private FeelifPlatformServiceConnection checkCallibrationFPS;
    private static CalibrationSettings calibrationSettings;
    private static CalibrationSettings brailleCalibrationSettings;
    private CalibrationSettingsReceivedListener calibrationSettingsReceivedListener;

    private FeelifPlatformServiceConnection typicalGraphsFeelifServiceConnection;

    TextToSpeech ttsObj;

    private GestureDetection gd;

    private FeelifPlatformServiceConnection forceUpdateFeelifPlatformService;
    private WeakReference<Activity> mWeakReference;

    /**
     * An immutable pair reported by the platform service: whether the app may start, and how many
     * starts remain.
     */
    public class StartupSettings {
        private boolean bAllowed;
        private int mStartsLeft;
        private StartupSettings(boolean bAllowed, int StartsLeft) {
            this.bAllowed = bAllowed;
            this.mStartsLeft = StartsLeft;
        }
        public boolean getPermission() {
            return bAllowed;
        }
        public  int getStartsLeft() {
            return mStartsLeft;
        }
    }

    /**
     * Returns false only for an UP, POINTER_UP or CANCEL event that carries exactly one pointer.
     * Every other event counts as a touch still present.
     */
    public static boolean isTouchPresent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getPointerCount() == 1) {
            return false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_CANCEL && event.getPointerCount() == 1) {
            return false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && event.getPointerCount() == 1) {
            return false;
        } else {
            return true;
        }
    }

    private float getDistance(float x1, float x2) {
        return Math.abs(x2-x1);
    }

    /**
     * So called deltas are just a shorthand for the additional calibration helper data.
     */
    private static float calibDeltaXInPx;
    private static float calibDeltaYInPx;
    /**
     * Copies the deltas only while one of the cached values equals -1. Once filled, they are kept
     * even if different calibration settings are passed later. The values are static, so every
     * instance shares them.
     */
    private static void fillCalibDeltas(CalibrationSettings calibrationSettings) {
        if (calibDeltaXInPx == -1 || calibDeltaYInPx == -1) {
            calibDeltaXInPx = calibrationSettings.getDeltaX();
            calibDeltaYInPx = calibrationSettings.getDeltaY();
        }
    }
    private static float calibBrailleDeltaXInPx;
    private static float calibBrailleDeltaYInPx;
    /**
     * Uses the same caching as fillCalibDeltas and is shared by both braille paths. Whichever
     * settings are passed at fill time, braille or main, decide the deltas until a -1 is seen
     * again.
     */
    private static void fillBrailleCalibDeltas(CalibrationSettings calibrationSettings) {
        if (calibBrailleDeltaXInPx == -1 || calibBrailleDeltaYInPx == -1) {
            calibBrailleDeltaXInPx = calibrationSettings.getDeltaX();
            calibBrailleDeltaYInPx = calibrationSettings.getDeltaY();
        }
    }
    private static PointF p0;
    private static PointF p1;
    private static PointF p2;
    private static double Area;
     /**
      * A fixed right triangle in dot-offset units. Its signed area is 0.5 * 0.5 * 0.5 = 0.125, so
      * 1 / (2 * Area) in triangleContainsPoint is 4. This must have run before
      * triangleContainsPoint is called with mPreciseTouches set, because that method reads these
      * fields.
      */
     private static void createTrianglePoints() {
        p0 = new PointF(0, 0.5f);
        p1 = new PointF(0f, 0f);
        p2 = new PointF(0.5f, 0f);
        Area =  (0.5f * (-p1.y * p2.x + p0.y * (-p1.x + p2.x) + p0.x * (p1.y - p2.y) + p1.x * p2.y));
    }
    private boolean triangleContainsPoint(PointF P) {
        if (!mPreciseTouches) return true;
        // Offsets from the nearest dot, each in 0..0.5. With the fixed triangle, s = 1 - 2x - 2y,
        // t = 2x and 1 - s - t = 2y, so a point is inside when x > 0, y > 0 and x + y < 0.5. For
        // (3.1, 2.2) the offsets 0.1 and 0.2 give s = 0.4, t = 0.2 and a remainder of 0.4, so the
        // point is inside. For (3.3, 2.3), x + y = 0.6, so the point is outside.
        float xTemp = Math.abs(Math.round(P.x) - P.x);
        float yTemp = Math.abs(Math.round(P.y) - P.y);

        // Barycentric coordinates of the point's offset from the nearest dot
        double s = 1 / (2 * Area) * (p0.y * p2.x - p0.x * p2.y + (p2.y - p0.y) * xTemp + (p0.x - p2.x) * yTemp);
        double t = 1 / (2 * Area) * (p0.x * p1.y - p0.y * p1.x + (p0.y - p1.y) * xTemp + (p1.x - p0.x) * yTemp);
        // The comparisons are strict, so an offset of exactly zero on either axis gives false.
        // This includes a point exactly on a dot.
        return (s > 0 && t > 0 && 1 - s - t > 0);
    }


    public static PointF getDotFromCoordinatesPrecise(Point position) {
        float dotX;
        float dotY;

        CalibrationSettings calibrationSettings = getCalibrationSettings();
        fillCalibDeltas(calibrationSettings);

        // The pixel offset from the upper-left dot is divided by the dot pitch. For example,
        // upper-left x 100, delta 20 and touch x 150 give dot 2.5. The division is in float, so a
        // zero delta gives Infinity or NaN instead of an exception.
        dotX = (position.x - calibrationSettings.getUpperLeftDotCoords().x) / calibDeltaXInPx;
        dotY = (position.y - calibrationSettings.getUpperLeftDotCoords().y) / calibDeltaYInPx;

        return new PointF(dotX, dotY);
    }

    public static Point getDotFromCoordinates(Point position) {

        PointF preciseDot = getDotFromCoordinatesPrecise(position);
        // Math.round rounds halves up: 2.5 becomes 3 and -0.5 becomes 0.
        return new Point(Math.round(preciseDot.x), Math.round(preciseDot.y));
    }

    private static PointF getDotFromCoordinatesUpperBraillePrecise(Point position) {
        float dotX;
        float dotY;

        CalibrationSettings calibrationSettings;
        if (hasBrailleCalibrationSettings())
            calibrationSettings = getBrailleCalibrationSettings();
        else
            // No braille calibration: fall back to the main calibration
            calibrationSettings = getCalibrationSettings();
        fillBrailleCalibDeltas(calibrationSettings);

        dotX = (position.x - calibrationSettings.getUpperLeftDotCoords().x) / calibBrailleDeltaXInPx;

        if (hasBrailleCalibrationSettings())
            dotY = (position.y - calibrationSettings.getUpperLeftDotCoords().y) / calibBrailleDeltaYInPx;
        else {
            // Main calibration: shift by 4 rows, or 8 in dense layout
            int extraPoints = 4;
            if (calibrationSettings.isDenseLayout())
                extraPoints = 8;
            // For example, upper-left y 100, delta 20 and touch y 140 give row 2 + 4 = 6, or 10 in
            // dense layout.
            dotY = (position.y - calibrationSettings.getUpperLeftDotCoords().y) / calibBrailleDeltaYInPx + extraPoints;
        }

        return new PointF(dotX, dotY);
    }

    public static Point getDotFromCoordinatesUpperBraille(Point position) {
        PointF preciseDot = getDotFromCoordinatesUpperBraillePrecise(position);
        return new Point(Math.round(preciseDot.x), Math.round(preciseDot.y));
    }

    public static Point getCoordinatesFromDot(Point position) {
        int coordinatesX;
        int coordinatesY;

        CalibrationSettings calibrationSettings = getCalibrationSettings();
        fillCalibDeltas(calibrationSettings);

        coordinatesX = Math.round(calibrationSettings.getUpperLeftDotCoords().x + (calibDeltaXInPx * position.x));
        coordinatesY = Math.round(calibrationSettings.getUpperLeftDotCoords().y + (calibDeltaYInPx * position.y));

        return new Point(coordinatesX, coordinatesY);
    }

    public static Point getCoordinatesFromDotPrecise(PointF position) {
        int coordinatesX;
        int coordinatesY;

        CalibrationSettings calibrationSettings = getCalibrationSettings();
        fillCalibDeltas(calibrationSettings);

        // Works the same as getCoordinatesFromDot, but also takes fractional dots. Dot 2.5 with
        // upper-left 100 and delta 20 maps to 150 before rounding.
        coordinatesX = Math.round(calibrationSettings.getUpperLeftDotCoords().x + (calibDeltaXInPx * position.x));
        coordinatesY = Math.round(calibrationSettings.getUpperLeftDotCoords().y + (calibDeltaYInPx * position.y));

        return new Point(coordinatesX, coordinatesY);
    }

    public static Point getCoordinatesFromDotUpperBraille(Point position) {
        int coordinatesX;
        int coordinatesY;

        CalibrationSettings calibrationSettings;
        if (hasBrailleCalibrationSettings())
            calibrationSettings = getBrailleCalibrationSettings();
        else
            // No braille calibration: fall back to the main calibration
            calibrationSettings = getCalibrationSettings();
        fillBrailleCalibDeltas(calibrationSettings);

        coordinatesX = Math.round(calibrationSettings.getUpperLeftDotCoords().x + (calibBrailleDeltaXInPx * position.x));

        if (hasBrailleCalibrationSettings())
            coordinatesY = Math.round(calibrationSettings.getUpperLeftDotCoords().y + (calibBrailleDeltaYInPx * position.y));
        else {
            // Main calibration: shift by 4 rows, or 8 in dense layout
            int extraPoints = 4;
            if (calibrationSettings.isDenseLayout())
                extraPoints = 8;
            // This is the inverse of getDotFromCoordinatesUpperBraillePrecise. With upper-left y
            // 100 and delta 20, row 6 maps back to 100 + 20 * (6 - 4) = 140.
            coordinatesY = Math.round(calibrationSettings.getUpperLeftDotCoords().y + (calibBrailleDeltaYInPx * (position.y - extraPoints)));
        }

        return new Point(coordinatesX, coordinatesY);
    }

    private void checkCalibration(final Context context) {
        Log.d(TAG, "checkCalibration: called.");
        // The settings are static. Once any instance has received them, later calls on any
        // instance skip the service request.
        if (calibrationSettings == null) {
            checkCallibrationFPS = new FeelifPlatformServiceConnection(context);

            checkCallibrationFPS.setConnectionReadyListener(new ConnectionReadyListener() {
                @Override
                public void onReady() {
                    Log.d(TAG, "connected with remote service AND READY TO SEND!");

                    checkCallibrationFPS.setCalibrationResponseListener(new CalibrationResponseListener() {
                        @Override
                        public void onResult(Point upperLeft, Point upperRight, Point lowerLeft, Point boundMarker, float estimatedDotDiameterPx, int deltaXpx, int deltaYpx, boolean isDenseLayout) {
                            // Disconnects first. The points are copied into new Point objects, so
                            // the stored settings share nothing with the arguments.
                            checkCallibrationFPS.disconnect();
                            calibrationSettings = new CalibrationSettings(
                                    deltaXpx,
                                    deltaYpx,
                                    Math.round(estimatedDotDiameterPx),
                                    new Point(upperLeft.x, upperLeft.y),
                                    new Point(upperRight.x, upperRight.y),
                                    new Point(lowerLeft.x, lowerLeft.y),
                                    isDenseLayout
                            );

                            if (calibrationSettingsReceivedListener != null)
                                calibrationSettingsReceivedListener.onCalibrationSettingsReceived(calibrationSettings);

                            Log.d(TAG, "checkCalibration results from service: diameter = " + estimatedDotDiameterPx);
                        }

                        @Override
                        public void onResult(Point upperLeft, Point upperRight, Point lowerLeft, Point boundMarker, float estimatedDotDiameterPx, int deltaXpx, int deltaYpx, boolean isDenseLayout,
                                             Point brailleUpperLeft, Point brailleUpperRight, Point brailleLowerLeft, Point brailleBoundMarker, float brailleEstimatedDotDiameterPx, int brailleDeltaXpx, int brailleDeltaYpx, boolean bisDenseLayout) {
                            // Both settings are replaced here, but only the main settings are
                            // handed to the listener. The braille settings are reachable only
                            // through the static field.
                            checkCallibrationFPS.disconnect();
                            calibrationSettings = new CalibrationSettings(
                                    deltaXpx,
                                    deltaYpx,
                                    Math.round(estimatedDotDiameterPx),
                                    new Point(upperLeft.x, upperLeft.y),
                                    new Point(upperRight.x, upperRight.y),
                                    new Point(lowerLeft.x, lowerLeft.y),
                                    isDenseLayout
                            );
                            brailleCalibrationSettings = new CalibrationSettings(
                                    brailleDeltaXpx,
                                    brailleDeltaYpx,
                                    Math.round(brailleEstimatedDotDiameterPx),
                                    new Point(brailleUpperLeft.x, brailleUpperLeft.y),
                                    new Point(brailleUpperRight.x, brailleUpperRight.y),
                                    new Point(brailleLowerLeft.x, brailleLowerLeft.y),
                                    false,
                                    bisDenseLayout
                            );

                            if (calibrationSettingsReceivedListener != null)
                                calibrationSettingsReceivedListener.onCalibrationSettingsReceived(calibrationSettings);
                        }
                    });

                    // If the send fails, the connection is dropped and calibrationSettings stays
                    // null, so the next call tries again.
                    try {
                        checkCallibrationFPS.send(new CalibrationRequest());
                    } catch (FeelifPlatformServiceConnection.NotConnectedException e) {
                        checkCallibrationFPS.disconnect();
                        Log.d(TAG, "Error: " + e.getMessage());
                    }
                    Log.d(TAG, "Calibration Request was just sent!");
                }
            });

            // Execute connection to Feelif Platform Service
            if (!mAllowWithoutCalibration && !checkCallibrationFPS.connect()) {
                // Reached only when mAllowWithoutCalibration is false and connect() returned
                // false. When the flag is true, short-circuit evaluation skips connect() entirely,
                // so no calibration is requested and calibrationSettings stays as it was.
                Log.e(TAG, "checkCalibration: Cannot connect to remote service and get the calibration settings... quiting");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mWeakReference.get().finishAndRemoveTask();
                } else {
                    mWeakReference.get().finish();
                }
            }
        } else {
            Log.d(TAG, "calibration settings are null");
        }
    }

    /**
     * Asks the platform service whether this package may start. startupSettings is static and is
     * set only when the response arrives, which happens after the connection is ready.
     */
    void checkStartup(final Context ctx) {
        checkStartUpConnection = new FeelifPlatformServiceConnection(ctx);

        checkStartUpConnection.setConnectionReadyListener(new ConnectionReadyListener() {
            @Override
            public void onReady() {
                Log.d(TAG, "connected with remote service, checking if app is allowed to open.");
                    checkStartUpConnection.setStartupResponseListener(new StartupResponseListener() {
                        @Override
                        public void onResult(boolean allowed, int startLimitLeft) {
                            checkStartUpConnection.disconnect();
                            Log.d(TAG, "Startup information received: " + (allowed ? "permited" : "rejected")+" Starts left:"+startLimitLeft);
                            startupSettings = new StartupSettings(allowed, startLimitLeft);
                        }
                    });
                    Log.d(TAG, "Startup permission request was just sent!");
                // Any exception, including a failed package lookup, drops the connection and
                // leaves startupSettings unchanged.
                try {
                    checkStartUpConnection.send(new StartupRequest(ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0)));
                } catch (Exception e) {
                    checkStartUpConnection.disconnect();
                    Log.d(TAG, "Error: " + e.getMessage());
                }
            }
        });

        // As in checkCalibration, a true mAllowWithoutCalibration skips connect() entirely, so no
        // startup check is made and this call never sets startupSettings.
        if (!mAllowWithoutCalibration && !checkStartUpConnection.connect()) {
            Log.e(TAG, "checkStartup: Cannot connect to remote service and get the calibration settings... quiting");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mWeakReference.get().finishAndRemoveTask();
            } else {
                mWeakReference.get().finish();
            }
        }
    }

    /**
     * Offsets the given motion event vertically and broadcasts it
     * as a SCREEN_TOUCH action.
     *
     * @param navigationHeight zero in case your touches on screen refer to full screen
     *                         coordinate, or specify the height of the navigation bar in px if
     *                         your touches are relative to the height of the display without
     *                         navigation bar.
     */
    private static void sendActionTouchScreen(Context self, MotionEvent event, float navigationHeight, boolean bNotifyTalkback) {
        // offsetLocation changes the caller's event itself, so the shift remains on it after the
        // broadcast.
        event.offsetLocation(0f, navigationHeight);
        Intent intent = new Intent("si.meldefen.feelif.action.SCREEN_TOUCH");
        intent.putExtra("MotionEvent", event);
        // The from_navigation_bar extra is filled from bNotifyTalkback.
        intent.putExtra("from_navigation_bar", bNotifyTalkback);
        self.sendBroadcast(intent);
    }

    /**
     * Releases the connections, speech engine and gesture detection held by this instance. The
     * static calibration and startup settings are kept.
     */
    public void onDestroy() {
        if (ttsObj != null) {
            try {
                Log.d(TAG, "onDestroy: trying to stop and shutdown ttsObj...");
                // The progress listener is cleared before stop() and shutdown(). Exceptions are
                // caught so the connection cleanup below still runs.
                ttsObj.setOnUtteranceProgressListener(null);
                ttsObj.stop();
                ttsObj.shutdown();
            } catch (Exception e) {
                Log.e(TAG, "onDestroy: error: " + e.getMessage());
            }
        }

        if (checkStartUpConnection != null) {
            checkStartUpConnection.disconnect();
            checkStartUpConnection.setConnectionReadyListener(null);
        }

        if (forceUpdateFeelifPlatformService != null) {
            forceUpdateFeelifPlatformService.disconnect();
            forceUpdateFeelifPlatformService.setConnectionReadyListener(null);
        }

        if (typicalGraphsFeelifServiceConnection != null) {
            typicalGraphsFeelifServiceConnection.disconnect();
            typicalGraphsFeelifServiceConnection.setConnectionReadyListener(null);
        }

        if (checkCallibrationFPS != null) {
            checkCallibrationFPS.disconnect();
            checkCallibrationFPS.setConnectionReadyListener(null);
        }

        if (gd != null) {
            gd.unregisterTouchExplorationChangeListener();
            gd.purgeLongPress();
        }

        stopFrequencyVibration();
    }

    /**
     *
     * @return integer array
     * in which first element [0] represents width of screen
     * and second element [1] represents height of the screen
     */
    public int[] getScreenWidthHeight() {
        // Builds a new array on each call, so callers may change it without affecting this object.
        int[] widthHeight= new int[2];
        widthHeight[0] = this.screenWidth;
        widthHeight[1] = this.screenHeight;
        return widthHeight;
    }

    /**
     * Standard directories the apps should use.
     * See getBaseDirectoryPath() and getDirectory()
     */
    public enum DIRECTORY {
        CAMERA,
        DCIM,
        DOCUMENTS,
        DOWNLOAD,
        FEELIF,
        FEELIF_TEMP,
        PICTURES,
        VISION,
        ANALYZED,
        TRANSLATIONS

    }

    /**
     * Returns the standard path, relative to external storage,
     * for the given directory.
     * @param dirShortcut shortcut as defined by Enum
     * @return String path
     */
    public static String getBaseDirectoryPath(DIRECTORY dirShortcut) {
        String directory;
        // A null argument throws NullPointerException at this switch. Every enum constant has its
        // own case, and each path starts with a separator.
        switch (dirShortcut) {
            case FEELIF:
                directory = File.separator + "Documents" + File.separator + "Feelif";
                break;
            case FEELIF_TEMP:
                directory = File.separator + "Documents" + File.separator + "Feelif" + File.separator + "temp";
                break;
            case CAMERA:
                directory = File.separator + "DCIM" + File.separator + "Camera";
                break;
            case DCIM:
                directory = File.separator + "DCIM";
                break;
            case DOCUMENTS:
                directory = File.separator + "Documents";
                break;
            case DOWNLOAD:
                directory = File.separator + "Download";
                break;
            case PICTURES:
                directory = File.separator + "Pictures";
                break;
            case VISION:
                directory = File.separator + "Documents" + File.separator + "Feelif" + File.separator + "vision";
                break;
            case ANALYZED:
                directory = File.separator + "Documents" + File.separator + "Feelif" + File.separator + "analyzed";
                break;
            case TRANSLATIONS:
                directory = File.separator + "Documents" + File.separator + "Feelif" + File.separator + "translations";
                break;
            default:
                directory = "";
        }
        return directory;
    }

    /**
     * Same as getBaseDirectoryPath()
     * but returns the directory as a File, creating it if needed.
     * @return File, or null if it cannot be created
     */
    public static File getDirectory(DIRECTORY dirShortcut) {
        // The relative path from getBaseDirectoryPath is resolved under the external storage root.
        File dir = new File(Environment.getExternalStorageDirectory(), getBaseDirectoryPath(dirShortcut));

        // An existing path is returned as is. A null result means mkdirs failed or was not
        // permitted.
        if (!dir.exists()) {
            try {
                if (!dir.mkdirs()) {
                    Log.d(TAG, "getDirectory: cannot make " + dirShortcut + " directory.");
                    return null;
                }
            } catch (SecurityException e) {
                Log.d(TAG, e.getMessage());
                Log.d(TAG, "getDirectory: cannot make " + dirShortcut + " directory.");
                return null;
            }
        }

        return dir;
    }

    /**
     * Schedules a fresh instance of activityClass to start
     * 100ms later and then exits the process.
     * @param context Context, from which it is called.
     * @param activityClass activity class to be restarted as completely new instance
     */
    public static void triggerRebirth(Context context, Class activityClass) {
        int PENDING_INTENT_ID = 123456;

        Intent nextIntent = new Intent(context, activityClass);
        // FLAG_CANCEL_CURRENT cancels an earlier pending intent with the same request code and
        // target, so repeated calls leave only one scheduled restart.
        PendingIntent myKillIntent = PendingIntent.getActivity(context, PENDING_INTENT_ID, nextIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC fires by wall-clock time without waking the device. exit(0) then ends the process,
        // so this method never returns to its caller.
        manager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, myKillIntent);
        Runtime.getRuntime().exit(0);
    }

    /**
     * Returns number of buttons on braille keypad.
     * It is 32.
     * @return int
     */
    public static int getHumanWareBrailleButtonsCount() {
        return 32;
    }

}
