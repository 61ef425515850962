/*
 * Turns the raw touches of one activity into callbacks for dots on a calibrated grid, for the
 * braille area above that grid, for single and multiple pointers, and for one- and two-finger
 * gestures. It also drives speech, short sounds and vibration for that activity. Calibration and
 * startup answers arrive asynchronously from platform service connections and are stored in static
 * fields, so every instance and every static coordinate helper reads the same values. The host
 * forwards each MotionEvent to onTouchEvent, which forwards touches in the navigation area, feeds
 * the GestureDetection timers and then calls the listeners. Speech requested before the engine is
 * ready is held and replayed once it initialises.
 */
package si.meldefen.feelif.feeliflib;
import android.accessibilityservice.AccessibilityService;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.ArrayUtils;
import si.meldefen.feelif.feeliflib.serviceconnection.CalibrationRequest;
import si.meldefen.feelif.feeliflib.serviceconnection.CalibrationResponseListener;
import si.meldefen.feelif.feeliflib.serviceconnection.ConnectionReadyListener;
import si.meldefen.feelif.feeliflib.serviceconnection.FeelifPlatformServiceConnection;
import si.meldefen.feelif.feeliflib.serviceconnection.StartupRequest;
import si.meldefen.feelif.feeliflib.serviceconnection.StartupResponseListener;
import si.meldefen.feelif.feeliflib.serviceconnection.TypicalGraphFunctionsRequest;
import si.meldefen.feelif.feeliflib.serviceconnection.TypicalGraphFunctionsResponseListener;
import si.meldefen.feelif.feeliflib.xml.creator.vibrations.AmplitudeData;
import si.meldefen.feelif.feeliflib.xml.creator.vibrations.VibrationResource;

/**
 * Shared static methods and constants of the Feelif library.
 *
 * Entry point for text-to-speech engine and locale selection and for all vibration output.
 * Vibration goes through the system Vibrator, or through an audio sine wave played on a separate
 * thread when smooth output is requested.
 *
 * Turns the touch events of one activity into dot, braille dot and gesture callbacks. Calibration
 * settings are static and shared by all instances, and the activity is held weakly.
 */
public class Feelif {

    /**
     * Per-pointer record in multiDotEventListenerActionMap, kept from a pointer's first event
     * until its up or until it disappears from an event. col, row, x and y are written only when
     * the record is created, so an up or cancel sent later by the sweep reports the first
     * position. state starts at 0 and becomes 2 once the pointer has been cancelled as a palm.
     */
    private class DotPointer {
        int row, col;
        float x, y, pointerSize;
        int state = 0;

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

    /**
     * Pairs a three-letter language tag, compared with Locale.getISO3Language, with the Locale to
     * use for it. The Locale may be null: getCurrentLocaleSimplified then skips the entry, while
     * getCurrentLocale still accepts the tag, because it compares only the tag.
     */
    public static class FeelifSupportedLocale {
        private Locale locale;
        private String languageTag;

        FeelifSupportedLocale(String languageTag, Locale locale) {
            this.languageTag = languageTag;
            this.locale = locale;
        }

        public String getLanguageTag() {
            return this.languageTag;
        }

        public Locale getLocale() {
            return this.locale;
        }
    }

    /**
     * Clears isVibrating once a timed vibration should be over. start replaces any running timer
     * with one whose onFinish fires after delayMillis, and cancel drops it, so a pattern started
     * later keeps the flag set. The tick interval equals the duration, so onTick has nothing to
     * do.
     */
    private class CountDownTimerVibratingUpdator {
        CustomCDT timer = null;

        public void start(long delayMillis) {
            // Cancelling first keeps at most one timer alive, so an older timer cannot clear the
            // flag while a newer vibration still runs.
            cancel();
            this.timer = new CustomCDT(delayMillis, delayMillis);
            this.timer.start();
        }

        private class CustomCDT extends CountDownTimer {

            private CustomCDT(long millisInFuture, long countDownInterval) {
                super(millisInFuture, countDownInterval);
            }

            /**
             * Runs only when the full duration passed without a cancel; every Vibrate overload
             * that starts a pattern cancels the timer first.
             */
            public void onFinish() {
                isVibrating = false;
            }

            public void onTick(long millisUntilFinished) {
            }
        }

        private void cancel() {
            if (this.timer != null) {
                this.timer.cancel();
                this.timer = null;
            }
        }
    }

    /**
     * Answer to the startup permission request made by checkStartup: whether this package may open
     * and how many starts remain. It is built only in the startup response callback and published
     * through the static startupSettings field.
     */
    public class StartupSettings {
        private boolean bAllowed;
        private int mStartsLeft;

        private StartupSettings(boolean pAllowed, int pStartsLeft) {
            this.bAllowed = pAllowed;
            this.mStartsLeft = pStartsLeft;
        }

        public boolean getPermission() {
            return this.bAllowed;
        }

        public int getStartsLeft() {
            return this.mStartsLeft;
        }
    }

    /**
     * Restart record per activity class, read by wasLanguageAndTtsEngineUpdated, which checks
     * readyToStart and resets every field when it is set.
     */
    private static class Data { //BEGIN class Data
        boolean readyToStart = false;
        boolean both = false;
        boolean restarted = false;

        String languageCode = null;
        String ttsPackageName = null;

        Data() {
        }
    } //END class Data

    /**
     * Broadcast actions and extra keys shared by this class, the overlay view groups below and
     * other components. SCREEN_TOUCH carries a MotionEvent under FEELIF_MOTION_EVENT together with
     * a FROM_NAVIGATION_BAR flag. TEXT_TO_SPEECH carries text under FEELIF_TEXT. ON_START, ON_STOP
     * and ON_SPLASH carry the sending app's package name under the "app" key.
     */
    public static final String ACTION_SCREEN_TOUCH = "si.meldefen.feelif.action.SCREEN_TOUCH",
            ACTION_ACCESSIBILITY_BOUNDS = "si.meldefen.feelif.action.ACCESSIBILITY_BOUNDS",
            ACTION_NAVIGATION_TOUCH = "si.meldefen.feelif.action.NAVIGATION_TOUCH",
            ACTION_TEXT_TO_SPEECH = "si.meldefen.feelif.action.TEXT_TO_SPEECH",
            ACTION_FEELIF_ACCESSIBILITY_GESTURE = "si.meldefen.feelif.action.FEELIF_ACCESSIBILITY_GESTURE",
            ACTION_FEELIF_ON_START = "si.meldefen.feelif.action.FEELIF_ON_START",
            ACTION_FEELIF_ON_STOP = "si.meldefen.feelif.action.FEELIF_ON_STOP",
            ACTION_FEELIF_ON_SPLASH = "si.meldefen.feelif.action.FEELIF_ON_SPLASH",
            FEELIF_MOTION_EVENT = "MotionEvent",
            FROM_NAVIGATION_BAR = "from_navigation_bar",
            FEELIF_TEXT = "feelif_text";

    private static final boolean ON = true, OFF = false;
    /**
     * Morse symbol lengths in milliseconds used by genMorse: a short symbol lasts 100 and a long
     * one three times that, 300.
     */
    private static final float DIT = 100.0f, DAH = DIT * 3;
    private static final int TIME_ON = 100, TIME_OFF = 100;
    /**
     * Carrier used by frequencyVibration: a 90 Hz sine generated at 44100 samples per second and
     * written as 16-bit mono PCM.
     */
    private static final double FREQUENCY = 90;
    private static final int SAMPLE_RATE = 44100;
    /**
     * Broadcast sent by HomeCustomViewGroup.performDoubleTap right after it triggers the global
     * home action.
     */
    public static final String ACTION_FEELIF_HOME_BUTTON_PRESSED = "si.meldefen.feelif.feelifplatform.FEELIF_HOME_BUTTON_PRESSED";
    private static final String TAG = Feelif.class.getSimpleName();

    /**
     * Process-wide state. startupSettings stays null until checkStartup gets an answer.
     * restartMapWithData is read by wasLanguageAndTtsEngineUpdated through the activity class.
     */
    private static StartupSettings startupSettings;
    /**
     * When true, checkCalibration, checkStartup and forceUpdateCalibrationSettings no longer
     * finish the activity when the service is unreachable. Because the && short-circuits, they
     * then do not call connect at all, so no request is sent. typicalGraphFunctions ignores this
     * flag.
     */
    public static boolean mAllowWithoutCalibration = false;
    private static HashMap<Class<?>, Data> restartMapWithData;
    /**
     * Signed area of the p0-p1-p2 triangle, fixed at 0.125 by createTrianglePoints;
     * triangleContainsPoint divides by twice this value.
     */
    private static double Area;
    /**
     * Last string received from the typical graph functions request, null until the service
     * answers.
     */
    private static String typicalGraphFunctions;

    static {
        // Runs when the class loads, so p0, p1, p2 and Area are set before any instance can call
        // triangleContainsPoint.
        createTrianglePoints();
    }

    /**
     * Main grid and optional braille-area calibration, shared by every instance. The service
     * callbacks replace each one as a whole object. brailleCalibrationSettings is set only by the
     * response overload that carries braille data, so it stays null on setups without it.
     */
    private static CalibrationSettings calibrationSettings = null;
    private static CalibrationSettings brailleCalibrationSettings = null;

    private static PointF p0, p1, p2;
    /**
     * Shared system vibrator. Every Feelif constructor reassigns it, and HomeCustomViewGroup fills
     * it lazily when it is still null.
     */
    private static Vibrator vibrator;

    /**
     * Upper bound on MotionEvent.getSize for a pointer to count as a finger; in the multi-pointer
     * path a larger touch area is cancelled once as a palm.
     */
    private static final float MAX_SIZE_NOT_PALM = 0.1f;
    /**
     * Raw Y at and below which touches count as navigation-area touches: the larger real screen
     * dimension minus getSoftNavigationHeight, set by the most recent constructor.
     */
    private static int borderHeightForHomeButton;

    /**
     * Engine package passed to the TextToSpeech constructor by createTtsObj(Context); null lets
     * the platform use its default engine. onInit can replace it with an engine known to support
     * the current locale.
     */
    private static String supportedTtsEnginePackageName = null;
    /**
     * Eight rows of seven 100 ms on/off slots used by the PREDETERMINED vibration mode and indexed
     * by the first direction value, so only directions 0 to 7 are valid. generatePattern turns
     * each ON into the intensity and each OFF into silence.
     */
    static boolean[][] patterns = {
            {ON, OFF, ON, OFF, OFF, OFF, OFF},
            {ON, OFF, OFF, OFF, ON, OFF, OFF},
            {ON, OFF, OFF, OFF, OFF, OFF, OFF},
            {ON, OFF, ON, OFF, ON, OFF, OFF},
            {OFF, ON, ON, OFF, OFF, ON, ON},
            {ON, ON, ON, OFF, OFF, ON, OFF},
            {ON, OFF, ON, OFF, ON, OFF, ON},
            {ON, ON, ON, ON, ON, ON, OFF}
    };
    /**
     * Languages accepted by getCurrentLocale, matched on the three-letter tag. Entries with a null
     * Locale are still accepted there but skipped by getCurrentLocaleSimplified.
     */
    protected static FeelifSupportedLocale[] feelifSupportedLocales = {
            new FeelifSupportedLocale("eng", Locale.ENGLISH),
            new FeelifSupportedLocale("slv", new Locale("sl")),
            new FeelifSupportedLocale("tur", new Locale("tr")),
            new FeelifSupportedLocale("fra", Locale.FRANCE),
            new FeelifSupportedLocale("deu", Locale.GERMAN),
            new FeelifSupportedLocale("chi", null),
            new FeelifSupportedLocale("zho", null),
            new FeelifSupportedLocale("swe", new Locale("sv")),
            new FeelifSupportedLocale("heb", new Locale("iw")),
            new FeelifSupportedLocale("ita", null)
    };

    /**
     * Pixel spacing between neighbouring columns and rows, cached by fillCalibDeltas from the
     * first calibration it receives. -1 means not yet filled; once filled, the values are kept for
     * the life of the process.
     */
    private static float calibDeltaXInPx = -1.0f;

    private static float calibDeltaYInPx = -1.0f;

    /**
     * Same cache for the braille-area conversions, filled from the braille calibration when it
     * exists and from the main calibration otherwise.
     */
    private static float calibBrailleDeltaXInPx = -1.0f;

    private static float calibBrailleDeltaYInPx = -1.0f;
    /**
     * Created by the three multi-pointer listener setters. onTouchEvent enters the multi-pointer
     * path only when one of those listeners is set, so the map always exists there. A concurrent
     * map lets the sweep remove entries while it iterates the key set.
     */
    private ConcurrentHashMap<Integer, DotPointer> multiDotEventListenerActionMap;
    /**
     * Held weakly so this helper does not keep a finished activity alive. Most methods call get()
     * without checking for null, so they require the activity to still be alive while they run.
     */
    private WeakReference<Activity> mWeakReference;
    /**
     * When true, the lift of the last finger stops every kind of vibration in onTouchEvent.
     */
    private boolean mStopVibrateOnTouchUp = true;
    /**
     * Thread writing the current sine buffer; each frequencyVibration call interrupts it and
     * starts a new one.
     */
    private Thread frequencyVibrationThread;
    /**
     * stopFrequencyVibrationThread ends the looping write in the audio thread. touchFromNavigation
     * marks that the next onTouchEvent call replays a touch received by broadcast, and makes that
     * one call skip navigation forwarding.
     */
    private boolean stopFrequencyVibrationThread,
            touchFromNavigation = false;
    /**
     * Prevents registering or unregistering feelifBroadcastReceiver twice across onStart and
     * onStop.
     */
    private boolean mTouchReceiverBound = false;
    /**
     * Optional listeners set through the setters below. onTouchEvent runs a detector or a dispatch
     * path only when its listener is set.
     */
    private DotEventListener dotEventListener;
    private OnMoveListener onMoveListener;
    private OnGameGestureListener onGameGestureListener;
    private OnLongPressListener longPressListener;
    private OnCustomDoubleTapListener doubleTapListener;
    private OnInfoGestListener infoGestListener;
    private OnPageSwitch pageSwitch;
    private OnSinglePageSwitch singlePageSwitch;
    private BrailleDotEventListener brailleDotEventListener;
    private OnMenuOpenListener menuOpenListener;
    private OnSingleMenuOpenListener singleMenuOpenListener;
    private OnScaleListener onScaleListener;
    private BrailleMultiDotEventListener brailleMultiDotEventListener;
    private MultiDotEventListener multiDotEventListener;
    private MultiDotEventExtendedListener multiDotEventExtendedListener;
    private OnSingleDiagonalListener singleDiagonalListener;
    private CalibrationSettingsReceivedListener calibrationSettingsReceivedListener;
    /**
     * Dot under the acting pointer as last reported to a dot listener; set to null after an up, a
     * cancel or the start of the info gesture.
     */
    private Point currentDot;

    /**
     * Gesture detector built in the constructor for this instance; onDestroy removes its
     * accessibility listener and pending long press.
     */
    private GestureDetection gd;

    /**
     * Replays screen touches broadcast by the overlay view groups through the activity's own touch
     * dispatch, so they reach onTouchEvent like local touches. It also speaks text broadcast by
     * other components, such as the home button announcement.
     */
    private BroadcastReceiver feelifBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                if (intent.getAction().equals(ACTION_SCREEN_TOUCH)) {
                    MotionEvent me = intent.getParcelableExtra(FEELIF_MOTION_EVENT);
                    // A missing flag counts as true; only senders that pass false, such as
                    // CustomViewGroup, keep navigation forwarding active for the replayed event.
                    if (intent.getBooleanExtra(FROM_NAVIGATION_BAR, true)) {
                        touchFromNavigation = true;
                    }
                    // Goes through the activity's dispatchTouchEvent, so the replayed event takes
                    // the same route as a real touch.
                    mWeakReference.get().dispatchTouchEvent(me);
                } else if (intent.getAction().equals(ACTION_TEXT_TO_SPEECH)) {
                    String text = intent.getStringExtra(FEELIF_TEXT);
                    if (text != null && text.length() > 0) {
                        // Current speech is stopped first, so the broadcast text replaces whatever
                        // was being said; TextToSpeech with QUEUE_FLUSH also drops anything still
                        // queued.
                        getTextToSpeech().stop();
                        TextToSpeech(text);
                    }
                }
            }
        }
    };

    public GestureDetection getGestureDetection() {
        return gd;
    }

    /**
     * Forwarded to the detector; while scale detection is off, pinches still reach the detector
     * but never change the zoom level.
     */
    public void setDetectScale(boolean setDetectScale) {
        if(gd != null)
            gd.setDetectScale(setDetectScale);
    }

    /**
     * When true, hover and move events are reported only while the touch lies inside the small
     * triangle around its nearest dot tested by triangleContainsPoint; when false that test always
     * passes.
     */
    public boolean mPreciseTouches = false;
    /**
     * Display size read from the system resources when this object is built. Nothing here updates
     * it later; getScreenWidthHeight returns it.
     */
    private int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
    private int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

    public void setStopVibrateOnTouchUp(boolean stopVibrateOnTouchUp) {
        this.mStopVibrateOnTouchUp = stopVibrateOnTouchUp;
    }

    /**
     * Current speech engine. createTtsObj replaces it, and the old engine is shut down first by
     * changeTtsLanguageAndLocale and by the retry in onInit.
     */
    TextToSpeech ttsObj;
    /**
     * Player shared by playGoodSound and playSound; MediaPlayerCompleteListener resets it after
     * each sound ends.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Pool holding the two beeps loaded in the constructor; spBeep and spEndBeep are the ids that
     * load returned for them.
     */
    private SoundPool spCommonSounds;
    private int spBeep, spEndBeep;
    /**
     * Set while the long-press direction sentence is spoken; handleUtteranceLongPress updates it
     * for the "longPressSentence" utterance only.
     */
    public boolean NOTICE_SPEAKING = false;

    /**
     * Optional user callback that MediaPlayerCompleteListener calls before it resets the player.
     */
    private MediaPlayer.OnCompletionListener onCompletionListener = null;
    /**
     * True from a vibration call until stopVibrate, or until the timer of a timed Vibrate(int)
     * call ends; pattern calls leave it true until stopVibrate. Declared volatile so reads from
     * other threads see the latest write.
     */
    private volatile boolean isVibrating = false;
    private CountDownTimerVibratingUpdator isVibratingUpdator = new CountDownTimerVibratingUpdator();

    /**
     * Speech readiness and the requests made before it. There is one pending single message, which
     * each new TextToSpeech call replaces, and two parallel FIFO queues of queued messages and
     * their utterance ids. The two queues must stay the same length because onInit polls them in
     * pairs.
     */
    private boolean textToSpeechInitialized = false;
    private String pendingSingleTtsMessage = null;
    private Queue<String> pendingTtsMessages = new LinkedList<String>();
    private String pendingSingleTTSUtteranceString = null;
    private Queue<String> pendingTtsUtteranceStrings = new LinkedList<String>();
    private Locale currentLocale;
    /**
     * Text spoken last, or text built up while queued messages are spoken, which
     * sendAccessibilityEvent puts on the placeholder view.
     */
    private String brailleBackText = "";

    /**
     * Whether double taps need calibration. When true, no double tap is detected before
     * calibration arrives, and each tap may drag at most twice the dot diameter.
     */
    private boolean doubleTapListenerCheckCalibrationSettings = true;

    /**
     * Each service request keeps its own connection, so its callback can disconnect it and
     * onDestroy can close whatever is still open.
     */
    private FeelifPlatformServiceConnection typicalGraphsFeelifServiceConnection;
    /**
     * infoGestTriggered is true from the first event with five pointers until onTouchEvent ends
     * the gesture. continueInfoGestureOnPalmUp keeps the gesture and its speech going until a
     * single finger remains. bActionNavigationTouchSent records that a touch was forwarded to the
     * navigation area, so one closing broadcast is sent when the touch leaves it.
     */
    private boolean infoGestTriggered = false;
    private boolean continueInfoGestureOnPalmUp = false;
    private boolean bActionNavigationTouchSent = false;
    private FeelifPlatformServiceConnection forceUpdateFeelifPlatformService;

    private FeelifPlatformServiceConnection checkCallibrationFPS;
    private FeelifPlatformServiceConnection checkStartUpConnection;

    /**
     * Whether the display reserves space for on-screen navigation keys, fixed at construction;
     * onTouchEvent forwards navigation-area touches only when it is true.
     */
    private boolean hasSoftwareKeys;

    /**
     * Passes no locale, so getCurrentLocale resolves one from the device on first use.
     */
    public Feelif(Activity activity) {
        this(activity, null);
    }

    /**
     * Order matters here. The locale is stored before createTtsObj because onInit reads it. The
     * activity reference is stored before anything calls get(). GestureDetection is built only
     * after the reference exists because its constructor reads the activity. A default long-press
     * listener announces the nearest vibrating dot whenever the activity implements
     * VibratingPoint.
     */
    public Feelif(Activity activity, Locale locale) {
        this.mWeakReference = new WeakReference<>(activity);
        setCurrentLocale(locale);
        createTtsObj(activity.getBaseContext());
        // Overwrites the static vibrator shared with every other instance and with the home view
        // group.
        vibrator = ((Vibrator) mWeakReference.get().getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && vibrator != null) {
            Log.d(TAG, "Feelif: vibrator hasAmplitudeControl = " + vibrator.hasAmplitudeControl());
        } else {
            Log.d(TAG, "Feelif: vibrator hasAmplitudeControl = false");
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayerCompleteListener());

        // Two streams let the start and end beeps overlap; load returns the ids that playBeep and
        // playEndBeep play.
        spCommonSounds = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        spBeep = spCommonSounds.load(mWeakReference.get().getBaseContext(), R.raw.beep, 1);
        spEndBeep = spCommonSounds.load(mWeakReference.get().getBaseContext(), R.raw.beep2, 1);
        // Sends a request only when this process has no calibration yet; otherwise the static
        // settings are reused as they are.
        checkCalibration(activity.getApplicationContext());
        // Built after mWeakReference is set, because its constructor reads the activity's
        // resources and accessibility manager.
        gd=new GestureDetection(activity.getApplicationContext().getResources().getDisplayMetrics());

        hasSoftwareKeys = Feelif.hasSoftNavigation(activity.getApplicationContext());
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point realSize = new Point();
        display.getRealSize(realSize);
        // Example: a 1920 px tall screen with scaledDensity 2.625 gives 48 x 2.625 = 126 px, so
        // touches with a raw Y of 1794 or more count as navigation-area touches. The larger screen
        // dimension is used in either orientation.
        borderHeightForHomeButton = Math.max(realSize.y, realSize.x) - (int) Feelif.getSoftNavigationHeight(activity);

        setLongPressListener(new OnLongPressListener() {
            @Override
            public void onLongPress(int x, int y) {
                // Checking isAssignableFrom on the runtime class is the same test as instanceof
                // VibratingPoint, and it guards the cast on the next line.
                if (VibratingPoint.class.isAssignableFrom(mWeakReference.get().getClass())) {
                    handleClosestVibratingPoint((VibratingPoint) mWeakReference.get(), x, y);
                }
            }
        });
    }

    /**
     * Must be paired with onStop. It registers the receiver at most once, and it broadcasts this
     * app's start with the package name on every call.
     */
    public void onStart() {

        if (mTouchReceiverBound == false) {
            Log.d(TAG, "onStart(): feelifBroadcastReceiver registered.");
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_SCREEN_TOUCH);
            filter.addAction(ACTION_TEXT_TO_SPEECH);
            mWeakReference.get().registerReceiver(feelifBroadcastReceiver, filter);
            mTouchReceiverBound = true;
        }

        // Sent even when the receiver was already registered by an earlier call.
        Intent i = new Intent(ACTION_FEELIF_ON_START)
                .putExtra("app", getApplicationContext().getPackageName());
        getApplicationContext().sendBroadcast(i);
    }

    /**
     * Unregisters only when onStart registered the receiver, so an unmatched call leaves the
     * receiver alone; the stop broadcast is still sent on every call.
     */
    public void onStop() {

        if (mTouchReceiverBound == true && feelifBroadcastReceiver != null) {
            Log.d(TAG, "onStop(): feelifBroadcastReceiver unregistered.");
            mWeakReference.get().unregisterReceiver(feelifBroadcastReceiver);
            mTouchReceiverBound = false;
        }

        Intent i = new Intent(ACTION_FEELIF_ON_STOP)
                .putExtra("app", getApplicationContext().getPackageName());
        getApplicationContext().sendBroadcast(i);
    }

    /**
     * Only broadcasts; receiver state is not changed.
     */
    public void onSplash() {
        Intent i = new Intent(ACTION_FEELIF_ON_SPLASH)
                .putExtra("app", getApplicationContext().getPackageName());
        getApplicationContext().sendBroadcast(i);
    }

    /**
     * Returns null once the weakly held activity has been collected.
     */
    public Context getApplicationContext() {
        return mWeakReference.get() != null ? mWeakReference.get().getApplicationContext() : null;
    }

    /**
     * Uses the static engine choice, which an earlier onInit may already have replaced with an
     * engine suited to the locale.
     */
    private void createTtsObj(final Context context) {
        createTtsObj(context, getSupportedTtsEnginePackageName());
    }

    /**
     * Builds a new engine and marks speech unavailable until its onInit succeeds, so messages sent
     * meanwhile are kept as pending. Initialisation is asynchronous: onInit can shut this engine
     * down and call createTtsObj again with the engine that getTTSEnginePackageName picks for the
     * current locale. Pending messages then wait for the second onInit.
     */
    private void createTtsObj(final Context context, String tTSEnginePackageName) {
        textToSpeechInitialized = false;
        ttsObj = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {

            private final String TAG = TextToSpeech.class.getSimpleName();

            @Override
            public void onInit(int status) throws RuntimeException {
                Log.d(TAG, "onInit: status = " + status);
                if (status == TextToSpeech.SUCCESS) {
                    Log.d(TAG, "onInit: success.");
                    Log.d(TAG, "onInit: defaultEngine = " + ttsObj.getDefaultEngine());
                    Log.d(TAG, "onInit: getDefaultLanguage = " + ttsObj.getDefaultLanguage());

                    // without a voice, retry with an engine that supports the current locale
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ttsObj.getVoice() == null) {
                        Log.e(TAG, "onInit: ERROR creating TTS!!!");
                        Log.d(TAG, "onInit: set language = " + getCurrentLocale(context));
                        ttsObj.setLanguage(getCurrentLocale(context));
                        String localeEngine = getTTSEnginePackageName(context, getCurrentLocale(context));
                        // Retries only when setting the language still leaves no voice, an engine
                        // is known for the locale, and that engine differs from the one just
                        // tried. On the retry the two names match, so the check cannot repeat on
                        // the same engine.
                        if (ttsObj.getVoice() == null && localeEngine != null && !localeEngine.equals(tTSEnginePackageName)) {
                            ttsObj.shutdown();
                            // Stored statically, so instances built later start with this engine
                            // too.
                            setSupportedTtsEnginePackageName(localeEngine);
                            createTtsObj(context);
                            return;
                        }
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Log.d(TAG, "onInit: default availableLanguages = " + Arrays.toString(ttsObj.getAvailableLanguages().toArray()));
                    }
                    // Applied again on the normal path, so the language is set whether or not the
                    // retry check ran.
                    ttsObj.setLanguage(getCurrentLocale(context));

                    // Marks the output as accessibility usage with speech content; not available
                    // before API 21.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        AudioAttributes.Builder audioAttrBuilder = new AudioAttributes.Builder();
                        audioAttrBuilder.setUsage(AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY);
                        audioAttrBuilder.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH);
                        ttsObj.setAudioAttributes(audioAttrBuilder.build());
                    }

                    // Replay order: first the single pending message with QUEUE_FLUSH, then the
                    // queued messages in arrival order with QUEUE_ADD, so the queued ones do not
                    // cut each other off.
                    textToSpeechInitialized = true;
                    if (pendingSingleTtsMessage != null) {
                        TextToSpeech(pendingSingleTtsMessage, pendingSingleTTSUtteranceString);
                        pendingSingleTtsMessage = null;
                        pendingSingleTTSUtteranceString = null;
                    }
                    if (pendingTtsMessages.size() > 0) {
                        while (pendingTtsMessages.isEmpty() == false) {
                            TextToSpeechQueue(pendingTtsMessages.poll(), pendingTtsUtteranceStrings.poll());
                        }
                    }
                } else {
                    // On failure textToSpeechInitialized stays false, so every later message is
                    // stored as pending and this engine never speaks it.
                    Log.e(TAG, "onInit: ERROR! TextToSpeech NOT INITIALIZED!");
                }
            }
        }, tTSEnginePackageName);
    }

    /**
     * Receives -1 for a short tap, or a Directions constant for a slide or a longer stroke, from
     * listenForGameGesture.
     */
    public interface OnGameGestureListener {

        void onGameGesture(int direction);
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

    /**
     * Called once when five pointers touch; onTouchEvent then stops vibration, drops the pending
     * long press and clears the current dot.
     */
    public interface OnInfoGestListener {

        void onInfoGest();
    }

    /**
     * Two-finger vertical swipe. onMenuOpen comes first, then onMenuOpenUp when the Y values grew
     * during the swipe, or onMenuOpenDown when they shrank. While isTalkbackEnabled is true, a
     * one-finger swipe calls only onMenuOpen.
     */
    public interface OnMenuOpenListener {

        void onMenuOpen();

        void onMenuOpenDown();

        void onMenuOpenUp();
    }

    /**
     * One-finger vertical swipe: onSingleMenuOpen first, then onSingleMenuOpenUp when Y grew or
     * onSingleMenuOpenDown when it shrank.
     */
    public interface OnSingleMenuOpenListener {

        void onSingleMenuOpen();

        void onSingleMenuOpenDown();

        void onSingleMenuOpenUp();
    }

    /**
     * Two-finger hold and drag: onMoveDown once the hold starts a move, onMove for each change of
     * the dot under the first pointer, and onMoveUp when the move ends.
     */
    public interface OnMoveListener {

        void onMove(Point from, Point to);

        void onMoveDown();

        void onMoveUp();
    }

    /**
     * Zoom levels run from 0 to 2. onZoomIn reports the new level, 1 or 2, with the pinch focus in
     * pixels; onZoomOut reports the new level, 0 or 1.
     */
    public interface OnScaleListener {

        void onZoomIn(int zoomLevel, int pivotX, int pivotY);

        void onZoomOut(int zoomLevel);
    }

    /**
     * Called by the one-finger menu detector when the stroke drifted sideways by more than
     * MAX_RAZLIKA_X_MENI: UpDown when Y grew, DownUp otherwise.
     */
    public interface OnSingleDiagonalListener {

        void onSingleDiagonalDownUp();

        void onSingleDiagonalUpDown();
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

    /**
     * Called at most once per touch, after the finger stayed within 20 px for LONG_PRESS_DELAY ms,
     * with the pixel position where the wait began.
     */
    public interface OnLongPressListener {

        void onLongPress(int x, int y);
    }

    /**
     * Two-finger horizontal swipe: the left switch when the X values of both fingers grew, the
     * right switch when they shrank.
     */
    public interface OnPageSwitch {

        void onLeftPageSwitch();

        void onRightPageSwitch();
    }

    /**
     * One-finger version of the page switch, with the same left-for-growing-X rule.
     */
    public interface OnSinglePageSwitch {

        void onSingleLeftPageSwitch();

        void onSingleRightPageSwitch();
    }

    /**
     * Column and row are the rounded dot indices of the acting pointer. The row can be negative
     * above the grid, and dotActionCancel also reports a pointer that moved out of the allowed
     * area.
     */
    public interface DotEventListener {

        void dotActionDown(int col, int row);

        void dotHover(int col, int row);

        void dotActionUp(int col, int row);

        void dotActionCancel(int col, int row);

    }

    /**
     * Same four callbacks for a single pointer above the main grid, given in braille-area dot
     * coordinates.
     */
    public interface BrailleDotEventListener {

        void dotActionDown(int col, int row);

        void dotHover(int col, int row);

        void dotActionUp(int col, int row);

        void dotActionCancel(int col, int row);

    }

    /**
     * Braille-area callbacks per pointer id, sent together with the main multi-pointer callbacks
     * whenever the pointer's main-grid row is negative.
     */
    public interface BrailleMultiDotEventListener {

        void dotActionDown(int col, int row, float pointerSize, int pointerId);

        void dotHover(int col, int row, float pointerSize, int pointerId);

        void dotActionUp(int col, int row, float pointerSize, int pointerId);

        void dotActionCancel(int col, int row, float pointerSize, int pointerId);

    }

    /**
     * Callbacks per MotionEvent pointer id; pointerSize is MotionEvent.getSize for that pointer,
     * and a pointer keeps its id for the whole touch.
     */
    public interface MultiDotEventListener {

        void dotActionDown(int col, int row, float pointerSize, int pointerId);

        void dotHover(int col, int row, float pointerSize, int pointerId);

        void dotActionUp(int col, int row, float pointerSize, int pointerId);

        void dotActionCancel(int col, int row, float pointerSize, int pointerId);

    }

    /**
     * Same as MultiDotEventListener, with the pointer's pixel x and y added.
     */
    public interface MultiDotEventExtendedListener {

        void dotActionDown(int col, int row, float x, float y, float pointerSize, int pointerId);

        void dotHover(int col, int row, float x, float y, float pointerSize, int pointerId);

        void dotActionUp(int col, int row, float x, float y, float pointerSize, int pointerId);

        void dotActionCancel(int col, int row, float x, float y, float pointerSize, int pointerId);

    }

    /**
     * With braille calibration present the answer is true. Otherwise it checks whether row -4 of
     * the main grid still lies on screen: with the upper-left dot at y 300 and a row spacing of
     * 60, row -4 sits at 300 - 240 = 60 > 0, so true. Requires main calibration.
     */
    public static boolean hasBrailleCells(){
        if(hasBrailleCalibrationSettings()){
            Log.d(TAG, "hasBrailleCells: true. BrailleCalibration detected.");
            return true;
        }
        Point brailleCellPoint = getCoordinatesFromDot(new Point(0,-4));
        Log.d(TAG, "hasBrailleCells: brailleCellPoint = "+brailleCellPoint.toString());
        boolean result = brailleCellPoint.y > 0;
        Log.d(TAG, "hasBrailleCells: "+result);
        return result;
    }

    /**
     * Portrait is forced on every device except the model matched by the check below.
     */
    public static boolean shouldForcePortrait(){
        return !isHumanWareDevice();
    }

    /**
     * Hardware braille keys are assumed only on that same model.
     */
    public static boolean hasBrailleHardwareButtons(){
        return isHumanWareDevice();
    }

    /**
     * Exact comparison of the trimmed Build.MODEL string with one model name.
     */
    public static boolean isHumanWareDevice(){
        return Build.MODEL.trim().equals("BrailleNote Touch +");
    }

    /**
     * Fixed at 32 on the matched model, the same count as the braille key range. Otherwise it is
     * computed from the braille calibration when present, else from the main calibration, which
     * must exist.
     */
    public static int getNumberOfBrailleCells(){
        Log.d(TAG, "getNumberOfBrailleCells: called.");
        if(isHumanWareDevice()){
            return 32;
        }

        final int width = 3;

        CalibrationSettings brailleCalibration = getBrailleCalibrationSettings();
        // Example: 32 dot columns give (32 - 1) / 3 + 1 = 11 cells and 30 columns give 29 / 3 + 1
        // = 10; the integer division plus one counts a partial last cell as a cell.
        CalibrationSettings settings = brailleCalibration != null? brailleCalibration : getCalibrationSettings();

        // One braille cell per three dot columns
        int numberOfBrailleCells = (settings.getDotColumns()-1) / width + 1;
        Log.d(TAG, "getNumberOfBrailleCells: numberOfBrailleCells = "+numberOfBrailleCells);
        return numberOfBrailleCells;
    }

    public static boolean hasCalibrationSettings(){
        return calibrationSettings != null;
    }

    public static boolean hasBrailleCalibrationSettings(){
        return brailleCalibrationSettings != null;
    }

    /**
     * Uses a 24-hour Slovene format when the device language is Slovene and a 12-hour English
     * format otherwise, whatever the current speech locale is.
     */
    public String getStringForDate(Date date){
        SimpleDateFormat df;

        if(getDeviceLocale(mWeakReference.get()).getISO3Language().equals("slv")){
            df = new SimpleDateFormat("EEE, dd MMM HH:mm", new Locale("sl"));
        }else{
            df = new SimpleDateFormat("EEE, dd MMM hh:mm a", Locale.ENGLISH);
        }
        return df.format(date);
    }
      /**
       * Implemented by an activity that can list the vibrating grid dots inside a rectangle given
       * in dot coordinates; the default long-press listener relies on it.
       */
      public interface VibratingPoint {
        ArrayList<Point> getVibratingPoints(Rect rect);
    }
    /**
     * Only the id used by handleClosestVibratingPoint changes NOTICE_SPEAKING; utteranceId must
     * not be null.
     */
    public void handleUtteranceLongPress(String utteranceId, boolean result){
        if ( utteranceId.equals("longPressSentence") ) {
            NOTICE_SPEAKING = result;
        }
    }

    /**
     * Converts pixel coordinates to a dot, ignores off-grid taps, then speaks the offset to the
     * nearest vibrating dot after a 200 ms buzz. Example: a tap on dot (2, 3) with the nearest
     * vibrating dot at (5, 3) yields the short instruction for 3 steps right. A tap on a vibrating
     * dot, or with none found, gives an empty string, and nothing is spoken.
     */
    public void handleClosestVibratingPoint(VibratingPoint vibratingPointInterface,int x,int y){
        Point tapPoint = new Point(x, y);
        tapPoint = Feelif.getDotFromCoordinates(tapPoint);

        // Off-grid taps, including those above the grid, do nothing; main calibration must exist.
        if(tapPoint.x < 0 || tapPoint.y < 0 || tapPoint.x >= Feelif.getCalibrationSettings().getDotColumns() || tapPoint.y >= Feelif
                .getCalibrationSettings().getDotRows()){
            return;
        }

        Point closestVibratingPoint = getClosestVibratingPoint(tapPoint, vibratingPointInterface);

        String toSpeakString = Directions.generateVibratingPointString(mWeakReference.get(),tapPoint,
                closestVibratingPoint);

        if ( toSpeakString.length() > 0 ) {
            Log.d(TAG, "handleClosestVibratingPoint: talking... "+toSpeakString);
            NOTICE_SPEAKING = true;
            Feelif.this.Vibrate(200);
            Feelif.this.TextToSpeech(toSpeakString, "longPressSentence");
        }
    }

    /**
     * Grows a search rectangle around the tap by one dot on every side per round until the
     * VibratingPoint implementation returns any dots, then picks the one with the smallest
     * Utils.getDistance to the tap. Returns null when every edge has passed the grid and nothing
     * was found.
     */
    public Point getClosestVibratingPoint(Point tapPoint,VibratingPoint vibratingPointInterface){
        // Start with position rectangle at tapPoint with no size
        Rect toLookFor = new Rect(tapPoint.x, tapPoint.y, tapPoint.x, tapPoint.y);
        ArrayList<Point> vibPoints = new ArrayList<>();

        // Calculate the closest vibration finger point
        while ( (toLookFor.left >= 0 || toLookFor.right < Feelif.getCalibrationSettings().getDotColumns() || toLookFor.top >= 0 || toLookFor.bottom < Feelif
                .getCalibrationSettings().getDotRows()) ) {
            vibPoints.addAll(vibratingPointInterface.getVibratingPoints(toLookFor));
            if ( vibPoints.size() == 0 ) {
                // inset with negative values enlarges the rectangle: a tap at (4, 4) searches
                // (4,4,4,4), then (3,3,5,5), then (2,2,6,6), until all four edges are past the
                // grid.
                toLookFor.inset(-1,-1);
            }
            else {
                break;
            }
        }

        double distance, minDistance = Double.MAX_VALUE;
        Point found = null;
        // Among dots found in the same round, the first one with the strictly smallest distance
        // wins, so ties keep the earlier dot.
        for ( Point p : vibPoints ) {
            distance = Utils.getDistance(tapPoint, p);
            if ( distance < minDistance ) {
                minDistance = distance;
                found = p;
            }
        }

        return found;
    }



    /**
     * Immersive sticky full screen: status and navigation bars are hidden, the layout extends
     * under them, and an edge swipe shows them only briefly. setWillNotDraw(false) lets the decor
     * view draw.
     */
    public static void hideSystemUi(Window window) {
        View mDecorView = window.getDecorView();
        int ui_setting = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        mDecorView.setSystemUiVisibility(ui_setting);
        mDecorView.setWillNotDraw(false);
    }


    /**
     * Deprecated check by exact comparison of Build.MODEL with two model strings.
     */
    @Deprecated
    public static boolean isGamer(){
        return (Build.MODEL.equals("SM-J730F") || Build.MODEL.equals("SM-A405FN"));
    }

    @Deprecated
    public static boolean isPRO(){

        return(Build.MODEL.equals("SM-T825") || Build.MODEL.equals("SM-T555") || Build.MODEL.equals("SM-T725"));
    }

    /**
     * Reports whether the platform package is installed with the system flag; any lookup failure,
     * such as the package being absent, gives false.
     */
    public static boolean isSystemApp(Context context){
        boolean systemDescriptor = false;
        try{
            int flags = context.getPackageManager().getApplicationInfo("si.meldefen.feelif.feelifplatform",0).flags;
            systemDescriptor = (flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            Log.d(TAG, "isSystemApp: system descriptor = "+systemDescriptor);
        }catch(Exception e){
            Log.e(TAG, "isSystemApp: packagename = "+e.getMessage()+" not found.");
            e.printStackTrace();
        }
        return systemDescriptor;
    }

    public MediaPlayer getMediaPlayer(){
        return mediaPlayer;
    }

    /**
     * Plays unless speech is in progress and noSpeakGoodSound asks for quiet during speech.
     */
    public void playBeep(boolean noSpeakGoodSound){
        if(!ttsObj.isSpeaking() || !noSpeakGoodSound){
            if(spBeep != -1){
                spCommonSounds.play(spBeep,1,1,1,0,1);
            }
        }
    }

    public void playEndBeep(boolean noSpeakGoodSound){
        if(!ttsObj.isSpeaking() || !noSpeakGoodSound){
            if(spEndBeep != -1){
                spCommonSounds.play(spEndBeep,1,1,1,0,1);
            }
        }
    }

    public void setMediaPlayerOnCompletionListener(MediaPlayer.OnCompletionListener completionListener){
        this.onCompletionListener = completionListener;
    }

    /**
     * Picks one of eight raw resources, good0 to good7, at random and plays it on the shared
     * player. reset comes first so a player that is still playing or has finished can take a new
     * source; errors such as a missing resource are only logged.
     */
    public void playGoodSound(boolean noSpeakGoodSound) {
        if (!ttsObj.isSpeaking() || !noSpeakGoodSound){
            try{
                int resource = new Random().nextInt(8);
                mediaPlayer.reset();
                mediaPlayer.setDataSource(mWeakReference.get(), Uri.parse("android.resource://" + mWeakReference
                        .get().getPackageName() + "/raw/good" + resource));
                mediaPlayer.prepare();
                mediaPlayer.start();
            }catch(Exception e){
                Log.e(TAG, "playGoodSound: exception = "+e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds an android.resource URI for a raw resource named audioFileName in the activity's
     * package.
     */
    public void playSound(String audioFileName, boolean noSpeakGoodSound){
        playSound(Uri.parse("android.resource://"+mWeakReference
                .get().getPackageName() + "/raw/"+audioFileName),noSpeakGoodSound);
    }

    /**
     * Same quiet rule as playBeep. prepare is synchronous, so this call blocks until the source is
     * ready.
     */
    public void playSound(Uri sound, boolean noSpeakGoodSound){
        if (!ttsObj.isSpeaking() || !noSpeakGoodSound){
            try{
                mediaPlayer.reset();
                mediaPlayer.setDataSource(mWeakReference.get(), sound);
                mediaPlayer.prepare();
                mediaPlayer.start();
            }catch(Exception e){
                Log.e(TAG, "playGoodSound: exception = "+e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Below API 23 it asks the audio manager's routing flags. From API 23 on it returns true as
     * soon as any output device is a wired headset, wired headphones, or Bluetooth A2DP or SCO.
     */
    private static boolean isHeadsetOn(Context context){
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if(am == null){
            return false;
        }
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            return am.isWiredHeadsetOn() || am.isBluetoothScoOn() || am.isBluetoothA2dpOn();
        }else{
            AudioDeviceInfo[] devices = am.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for (int i = 0; i < devices.length; i++) {
                AudioDeviceInfo device = devices[i];
                if(device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET
                        || device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                        || device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                        || device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
                        ){
                    return true;
                }
            }
            return false;
        }


    }

    /**
     * From API 26 on, sets the music stream to the same fraction of its range as the accessibility
     * stream; earlier versions are left unchanged.
     */
    public static void matchMediaVolumeToAccessibilityVolume(Context context){
        Log.d(TAG, "matchMediaVolumeToAccessibilityVolume: called");
        final boolean isAndroid8OrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        if(isAndroid8OrLater){
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if(am != null){
                Log.d(TAG, "matchMediaVolumeToAccessibilityVolume: matching...");
                int currentAccessibilityVolume = am.getStreamVolume(AudioManager.STREAM_ACCESSIBILITY);
                Log.d(TAG, "matchMediaVolumeToAccessibilityVolume: isVolumeFixed ? " + am.isVolumeFixed());
                Log.d(TAG, "matchMediaVolumeToAccessibilityVolume: STREAM_ACCESSIBILITY = " + am.getStreamVolume(AudioManager.STREAM_ACCESSIBILITY));
                Log.d(TAG, "matchMediaVolume: model = " + android.os.Build.MODEL);
                if(Build.MODEL.contains("SM-A405") && !isHeadsetOn(context)){
                    Log.d(TAG, "matchMediaVolume: found model SM-A405 : giving it +4");
                    currentAccessibilityVolume = currentAccessibilityVolume + 0;

                }
                // Example: accessibility volume 5 of 15 with a music maximum of 25 gives round(5 /
                // 15 x 25) = 8.
                int newSTREAM_MUSIC_Volume = Math.round(((float)currentAccessibilityVolume / (float)am.getStreamMaxVolume(AudioManager.STREAM_ACCESSIBILITY)) * (float)am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                newSTREAM_MUSIC_Volume = Math.min(newSTREAM_MUSIC_Volume,am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                Log.d(TAG, "matchMediaVolumeToAccessibilityVolume: new STREAM_MUSIC = " + newSTREAM_MUSIC_Volume);
                Log.d(TAG, "MAX_ACESS: " + am.getStreamMaxVolume(AudioManager.STREAM_ACCESSIBILITY));
                Log.d(TAG, "MAX_MUSIC: " + am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                am.setStreamVolume(AudioManager.STREAM_MUSIC,newSTREAM_MUSIC_Volume,0);
                Log.d(TAG, "matchMediaVolumeToAccessibilityVolume: successfully synchronized to volume = "+newSTREAM_MUSIC_Volume);
            }
        }
    }

    /**
     * Moves the music stream one step and plays the platform volume sound; from API 26 on it also
     * moves the accessibility stream one step silently.
     */
    public static void adjustMediaAndAccessibilityVolume(Context context,boolean up){
        Log.d(TAG, "adjustMediaAndAccessibilityVolume: called.");
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if(am != null){
            if(up){
                Log.d(TAG, "adjustMediaAndAccessibilityVolume: increase STREAM_MUSIC.");
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_RAISE,AudioManager.FLAG_PLAY_SOUND);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Log.d(TAG, "adjustMediaAndAccessibilityVolume: increase STREAM_ACCESSIBILITY.");
                    am.adjustStreamVolume(AudioManager.STREAM_ACCESSIBILITY, AudioManager.ADJUST_RAISE, 0);
                }
            }else{
                Log.d(TAG, "adjustMediaAndAccessibilityVolume: decrease STREAM_MUSIC.");
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_LOWER,AudioManager.FLAG_PLAY_SOUND);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    Log.d(TAG, "adjustMediaAndAccessibilityVolume: decrease STREAM_ACCESSIBILITY.");
                    am.adjustStreamVolume(AudioManager.STREAM_ACCESSIBILITY,AudioManager.ADJUST_LOWER,0);
                }
            }

        }
    }

    /**
     * From API 23 on, online means the active network has a cellular, Wi-Fi or Ethernet transport;
     * earlier versions ask NetworkInfo.isConnected. Any exception counts as offline.
     */
    public static boolean isOnline(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
                return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
            } else {
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                return netInfo != null && netInfo.isConnected();
            }
        }catch (Exception e){
            Log.d(TAG, e.getMessage());
            return false;
        }
    }

    public static StartupSettings getStartupSettings(){
        return startupSettings;
    }

    /**
     * False until checkStartup's answer arrives, then the permission that the service sent.
     */
    public static boolean getStartupPermission(){
        if(startupSettings == null){
            return false;
        }
        return startupSettings.getPermission();
    }

    /**
     * Null until the first calibration response; the coordinate helpers below dereference it, so
     * they must not run before then.
     */
    public static CalibrationSettings getCalibrationSettings() {
        return calibrationSettings;
    }

    /**
     * Null unless the service answered with braille data.
     */
    public static CalibrationSettings getBrailleCalibrationSettings() {
        return brailleCalibrationSettings;
    }

    /**
     * One listener per instance; a new call replaces it, and only this instance's requests notify
     * it.
     */
    public void setOnCalibrationSettingsReceivedListener(CalibrationSettingsReceivedListener calibrationSettingsReceivedListener){
        this.calibrationSettingsReceivedListener = calibrationSettingsReceivedListener;
    }

    /**
     * Requests calibration again even when it already exists, and replaces the shared static
     * settings for every instance. The flow is connect, then onReady, then register the response
     * listener, then send. The response disconnects first, then builds the settings and notifies
     * the listener. If the connection fails and calibration is required, the activity is finished
     * and removed from recents.
     */
    public void forceUpdateCalibrationSettings(Context context){
        forceUpdateFeelifPlatformService = new FeelifPlatformServiceConnection(context);
        forceUpdateFeelifPlatformService.setConnectionReadyListener(new ConnectionReadyListener() {
            @Override
            public void onReady() {
                Log.d(TAG, "connected with remote service AND READY TO SEND!");
                forceUpdateFeelifPlatformService.setCalibrationResponseListener(new CalibrationResponseListener() {
                    @Override
                    public void onResult(Point leftTop, Point rightTop, Point leftBottom, Point rightBottom, float dotDiameter, int dotColumns, int dotRows, boolean isDenseLayout) {
                        forceUpdateFeelifPlatformService.disconnect();
                        // New Point objects are copied from the service's values, and the dot
                        // diameter is rounded to whole pixels.
                        calibrationSettings = new CalibrationSettings(dotColumns,dotRows,Math.round(dotDiameter),new Point(leftTop.x,leftTop.y),new Point(rightTop.x,rightTop.y), new Point(leftBottom.x,leftBottom.y), isDenseLayout);
                        if(calibrationSettingsReceivedListener != null){
                            calibrationSettingsReceivedListener.onCalibrationSettingsReceived(calibrationSettings);
                        }
                        Log.d(TAG, "checkCalibration results from service: diameter = "+dotDiameter);
                    }

                    @Override
                    public void onResult(Point leftTop, Point rightTop, Point leftBottom, Point rightBottom, float dotDiameter, int dotColumns, int dotRows, boolean isDenseLayout,Point leftTopBraille, Point rightTopBraille, Point leftBottomBraille, Point rightBottomBraille, float dotDiameterBraille, int dotColumnsBraille, int dotRowsBraille, boolean isBrailleHorizontalLayout) {
                        forceUpdateFeelifPlatformService.disconnect();
                        calibrationSettings = new CalibrationSettings(dotColumns,dotRows,Math.round(dotDiameter),new Point(leftTop.x,leftTop.y),new Point(rightTop.x,rightTop.y), new Point(leftBottom.x,leftBottom.y), isDenseLayout);
                        // The braille settings always get false for dense layout and take the
                        // horizontal flag from the service.
                        brailleCalibrationSettings = new Feelif.CalibrationSettings(dotColumnsBraille,dotRowsBraille,Math.round(dotDiameterBraille), new Point(leftTopBraille.x,leftTopBraille.y),new Point(rightTopBraille.x,rightTopBraille.y), new Point(leftBottomBraille.x,leftBottomBraille.y),false,isBrailleHorizontalLayout);
                        if(calibrationSettingsReceivedListener != null){
                            calibrationSettingsReceivedListener.onCalibrationSettingsReceived(calibrationSettings);
                        }
                    }
                });
                try {
                    forceUpdateFeelifPlatformService.send(new CalibrationRequest());
                } catch (FeelifPlatformServiceConnection.NotConnectedException e) {
                    // After a failed send the connection is dropped and no settings arrive; the
                    // current ones stay.
                    forceUpdateFeelifPlatformService.disconnect();
                }
                Log.d(TAG, "Calibration Request was just sent!");
            }
        });
        // With mAllowWithoutCalibration set, the short-circuit skips connect, so nothing is
        // requested.
        if(!mAllowWithoutCalibration && !forceUpdateFeelifPlatformService.connect()){
            Log.e(TAG, "forceUpdateCalibrationSettings: Cannot connect to remote service and get the calibration settings... quiting");
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                mWeakReference.get().finishAndRemoveTask();
            }else{
                mWeakReference.get().finish();
            }
        }
    }

    /**
     * Same connect, ready and send flow for the typical graph functions string, which is stored
     * statically when it arrives. Unlike the calibration requests, a failed connect always
     * finishes the activity.
     */
    public void typicalGraphFunctions(Context context){
        typicalGraphsFeelifServiceConnection = new FeelifPlatformServiceConnection(context);
        typicalGraphsFeelifServiceConnection.setConnectionReadyListener(new ConnectionReadyListener() {
            @Override
            public void onReady() {
                Log.d(TAG, "connected with remote service AND READY TO SEND!");
                typicalGraphsFeelifServiceConnection.setTypicalGraphFunctionsResponseListener(new TypicalGraphFunctionsResponseListener() {
                    @Override
                    public void onResult(String resultString) {
                        typicalGraphsFeelifServiceConnection.disconnect();
                        // Readers of getTypicalGraphFunctions see null until this runs.
                        typicalGraphFunctions = resultString;
                    }
                });
                try {
                    typicalGraphsFeelifServiceConnection.send(new TypicalGraphFunctionsRequest());
                } catch (FeelifPlatformServiceConnection.NotConnectedException e) {
                    typicalGraphsFeelifServiceConnection.disconnect();
                }
                Log.d(TAG, "Typical graph functions Request was just sent!");
            }
        });
        if(!typicalGraphsFeelifServiceConnection.connect()){
            Log.e(TAG, "Cannot connect to remote service and get the typical graph functions settings... quiting");
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                mWeakReference.get().finishAndRemoveTask();
            }else{
                mWeakReference.get().finish();
            }
        }
    }

    public static String getTypicalGraphFunctions() {
        return typicalGraphFunctions;
    }

    public static void requestStatusBarAndTalkbackSuppresion(Context context){
        context.getApplicationContext();
    }

    /**
     * Returns true once for an activity class whose restart record is marked readyToStart, and
     * clears that record's fields. Any exception is swallowed and reported as false.
     */
    public static boolean wasLanguageAndTtsEngineUpdated(Activity activity){
        try{
            Data data = restartMapWithData.get(activity.getClass());
            if(data != null){
                if(data.readyToStart){
                    data.both = false;
                    data.restarted = false;
                    data.languageCode = null;
                    data.ttsPackageName = null;
                    data.readyToStart = false;
                    restartMapWithData.remove(activity);
                    return true;
                }
            }
        }catch (Exception ignored){
        }
        return false;
    }

    public enum FEELIF_COLORSPACE{
        GRAYSCALE,
        COLORS_MSE
    }

    /**
     * For Slovene, it prefers whichever of the two named engine packages is the only one
     * installed, and falls back to the first of them when both or neither are present, so the
     * result can name an engine that is not installed. Other languages get the first available
     * engine, system engines first, or null when there is none. The locale must not be null.
     */
    public static String getTTSEnginePackageName(Context context, Locale locale) {
        Log.d(TAG, "getTTSEnginePackageName: called.");
        LinkedList<String> engines = getAvailableTTSEngines(context);
        String result = null;
        Log.d(TAG, "getTTSEnginePackageName: engines = " + Arrays.toString(engines.toArray()));
        if (locale.getLanguage().equals("sl")) {
            // locale is slovene
            if (engines.contains("si.ijs.dis.ebralec") && !engines.contains("es.codefactory.vocalizertts")) {
                // only DIS is installed
                result = "si.ijs.dis.ebralec";
                Log.d(TAG, "getTTSEnginePackageName: returning " + "si.ijs.dis.ebralec".getClass().getSimpleName());
            } else if (!engines.contains("si.ijs.dis.ebralec") && engines.contains("es.codefactory.vocalizertts")) {
                // only vocalizer is installed
                result = "es.codefactory.vocalizertts";
                Log.d(TAG, "getTTSEnginePackageName: returning " + "es.codefactory.vocalizertts".getClass().getSimpleName());
            } else {
                // fall back to default language engine: DIS
                result = "si.ijs.dis.ebralec";
                Log.d(TAG, "getTTSEnginePackageName: returning default.");
            }
        } else {
            // locale is different from slovene
            if (engines.size() > 0) {
                // list is not empty
                result = engines.getFirst();
                Log.d(TAG, "getTTSEnginePackageName: returning first supported.");
            }
        }
        Log.d(TAG, "getTTSEnginePackageName: result = " + result);
        return result;
    }

    // list of available TTS engines
    public static LinkedList<String> getAvailableTTSEngines(Context context) {
        Log.d(TAG, "getAvailableTTSEngines: called.");
        LinkedList<String> result = new LinkedList<>();
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> engines = pm.queryIntentServices(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), PackageManager.MATCH_DEFAULT_ONLY);
        if (engines.size() == 0) {
            // do nothing
        } else {
            for (ResolveInfo info : engines) {
                // System engines go to the front of the list
                Log.d(TAG, "getAvailableTTSEngines: tts = " + info.serviceInfo.packageName);
                if (info.serviceInfo.applicationInfo != null
                        && (info.serviceInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    // addFirst puts each system engine ahead of every engine collected so far.
                    result.addFirst(info.serviceInfo.packageName);
                } else {
                    result.addLast(info.serviceInfo.packageName);
                }
            }
        }
        Log.d(TAG, "getAvailableTTSEngines: result = " + result);
        return result;
    }

    /**
     * Shuts the current engine down and builds a new one with the engine chosen for the new
     * locale; speech asked for before its onInit succeeds is held as pending. The static engine
     * choice is not changed here.
     */
    public void changeTtsLanguageAndLocale(Context context, Locale locale) {
        Log.d(TAG, "changeTtsLanguageAndLocale: called. Switching to locale = " + locale);
        setCurrentLocale(locale);
        if (ttsObj != null) {
            ttsObj.shutdown();
        }
        createTtsObj(context, getTTSEnginePackageName(context, locale));
    }

    /**
     * OFF stops only when something is marked as vibrating. FLAT vibrates for Integer.MAX_VALUE
     * ms. Every other pattern repeats from index 0 until stopVibrate. null does nothing.
     */
    @Deprecated
    public void Vibrate(VIBRATION_PATTERN pattern) {
        if (pattern == null) {
            return;
        }
        if (pattern == VIBRATION_PATTERN.VIBRATION_OFF) {
            if (isVibrating)
                stopVibrate();
            return;
        }

        if (pattern == VIBRATION_PATTERN.VIBRATION_PATTERN_FLAT) {
            Vibrate(Integer.MAX_VALUE);
        }
        else {
            // Repeat index 0 loops the whole pattern, so isVibrating stays true without a timer.
            vibrator.vibrate(Vibrate.getVibrationPattern(pattern), 0);
            isVibratingUpdator.cancel();
            isVibrating = true;
        }
    }

    /**
     * One-shot vibration of time ms. The timer clears isVibrating after the same time, except for
     * Integer.MAX_VALUE, which stays flagged until stopVibrate.
     */
    public void Vibrate(int time)
    {
        vibrator.vibrate(time);
        isVibratingUpdator.cancel();
        isVibrating = true;
        if (time != Integer.MAX_VALUE) {
            isVibratingUpdator.start(time);
        }
    }

    // Vibration pattern and repeats
    public void Vibrate(float[] pattern, int repeats, boolean smoothly) {
        // smoothly sends the amplitude and duration pairs to the audio sine generator; otherwise
        // they are converted for the system vibrator. repeats follows the vibrator convention in
        // both cases: -1 plays once, and 0 loops from the start.
        if (smoothly) {
            frequencyVibration(pattern, repeats);
        }
        else{
            Vibrate(pattern, repeats);
        }
    }
    /**
     * The pairs are converted by Vibrate.customPatternGen before they reach the system vibrator.
     */
    public void Vibrate(float[] pattern, int repeats) {
        if (pattern == null) {
            return;
        }
        Vibrate(Vibrate.customPatternGen(pattern), repeats);
    }

    // Looping vibration with a long pattern
    public void Vibrate(long[] pattern) {
        // Repeats the whole timing array from index 0 until stopVibrate, and keeps isVibrating set
        // without a timer.
        Log.d(TAG, "Vibrate: called.");
        if (pattern == null)
            return;
        vibrator.vibrate(pattern, 0);
        isVibratingUpdator.cancel();
        isVibrating = true;
    }

    // Radar
    public void Vibrate(int num, ArrayList<Integer> poslist) {
        // Builds a direction pattern from the colour amplitude for num and from poslist, then
        // loops it; unlike the other overloads it leaves isVibrating and its timer untouched.
        long[] selectpattern = Vibrate.customPatternGen(Vibrate.generateDirectionPattern(Vibrate.getColorAmplitude(num), poslist));
        vibrator.vibrate(selectpattern, 0);
    }

    // Base vibration pattern
    public void Vibrate(long[] pattern, int numOfVibs) {
        // numOfVibs is the repeat index passed to Vibrator.vibrate: -1 plays once and 0 loops from
        // the start. An empty pattern is ignored. isVibrating stays set until stopVibrate, even
        // for a one-shot pattern.
        if (pattern == null || pattern.length == 0) {
            return;
        }
        vibrator.vibrate(pattern, numOfVibs);
        isVibratingUpdator.cancel();
        isVibrating = true;
    }

    /**
     * Plays the amplitude and duration pairs as a 90 Hz sine on the music stream from a new
     * thread, and interrupts any previous thread first. A pattern with fewer than two values is
     * ignored.
     */
    public void frequencyVibration(final float[] pattern, final int numOfVibs) {
        if (pattern == null || pattern.length < 2) {
            return;
        }
        // The interrupt ends the old thread's loop, and that thread then stops and releases its
        // own track.
        if (frequencyVibrationThread != null) {
            frequencyVibrationThread.interrupt();
        }
        // Reset before the new thread starts, so a flag left set by stopFrequencyVibration does
        // not end the new loop at once; the old thread stops because of the interrupt.
        stopFrequencyVibrationThread = false;
        frequencyVibrationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Total length in ms is the sum of the odd entries. The int accumulator truncates
                // after each step, so three durations of 333.33334 add up to 999 rather than 1000.
                int endTime = 0;
                for (int i = 1; i < pattern.length; i+=2) {
                    endTime += pattern[i];
                }
                // Example: 1000 ms gives (1000 / 1000) x 44100 = 44100 samples, one second of
                // audio.
                int mSamples = (int) ((endTime / 1000f) * SAMPLE_RATE);
                int bufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
                final AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE,
                        AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
                double mSound[] = new double[mSamples];
                short mBuffer[] = new short[mSamples];

                // Generate sinewave
                int patternIndex = 0;
                // timeChangeNext is the last sample index of the current pair. For {0.325, 500,
                // 0.775, 500}, samples 0 to 22050 use 0.325, sample 22051 moves to the second
                // pair, and timeChangeNext becomes 44100, past the last index 44099.
                int timeChangeNext = (int) ((pattern[patternIndex + 1] / 1000f) * SAMPLE_RATE);
                for (int i = 0; i < mSound.length; i++) {
                    // SAMPLE_RATE / FREQUENCY is 44100 / 90 = 490 samples per period, which is
                    // exactly 90 Hz at 44100 samples per second.
                    mSound[i] = Math.sin((2.0 * Math.PI * i / (SAMPLE_RATE / FREQUENCY)));
                    // The amplitude scales the sine to a fraction of the full 16-bit range: 0.5
                    // peaks at about 16383.
                    mBuffer[i] = (short) (mSound[i] * (pattern[patternIndex] * Short.MAX_VALUE));
                    if (i > timeChangeNext) {
                        patternIndex+=2;
                        timeChangeNext += (int) ((pattern[patternIndex + 1] / 1000f) * SAMPLE_RATE);
                    }
                }

                // Track volume at maximum, so the pattern amplitudes alone set the strength.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    audioTrack.setVolume(AudioTrack.getMaxVolume());
                }
                else {
                    audioTrack.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());
                }
                // If the track failed to initialise, nothing is played.
                if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                    audioTrack.play();
                    // A negative count writes the buffer once and ends. Writing a short array
                    // blocks until the data is queued, so the stop flag and interrupt are checked
                    // only between whole buffers.
                    if (numOfVibs < 0) {
                        audioTrack.write(mBuffer, 0, mSound.length);
                    } else {
                        // Repeat until interrupted or stopped via the flag
                        while (!Thread.interrupted() && !stopFrequencyVibrationThread) {
                            audioTrack.write(mBuffer, 0, mSound.length);
                        }
                    }
                    // Runs once writing ends, so each thread stops and releases the track it
                    // created.
                    audioTrack.stop();
                    audioTrack.release();
                }
            }
        });
        frequencyVibrationThread.start();
    }
    /**
     * Sets the flag and interrupts; the loop ends at its next check, after any write already in
     * progress.
     */
    public void stopFrequencyVibration() {
        stopFrequencyVibrationThread = true;
        if (frequencyVibrationThread != null) frequencyVibrationThread.interrupt();
    }

    // ICON pattern with repeats
    public void Vibrate(VibrationResource vibration, int numOfVibs) {
        // Amplitude data is used only from API 26 on, with a vibrator that has amplitude control;
        // otherwise the plain timing pattern is played.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && vibrator.hasAmplitudeControl() && vibration.hasAmplitudeData()) {
            Vibrate(vibration.getAmplitudeData(), numOfVibs);
        } else {
            Vibrate(vibration.getPattern(), numOfVibs);
        }
    }

    /**
     * Does nothing below API 26 or without amplitude control; numOfVibs is the repeat index of
     * createWaveform, -1 for once.
     */
    public void Vibrate(AmplitudeData amplitudeData, int numOfVibs) {
        if (amplitudeData == null) {
            return;
        }
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && vibrator.hasAmplitudeControl()) {
            VibrationEffect ve = VibrationEffect.createWaveform(amplitudeData.getTimings(), amplitudeData.getAmplitudes(), numOfVibs);
            vibrator.vibrate(ve);
            isVibratingUpdator.cancel();
            isVibrating = true;
        }
    }

    /**
     * Codes 0 to 7 each map to four short or long symbols. Any other value returns null, which
     * both the smooth and the plain vibration paths then ignore.
     */
    private float[] genMorse(int num) {
        switch (num) {
            case 0:
                return genMorseReal(new float[]{DIT, DIT, DIT, DIT});
            case 1:
                return genMorseReal(new float[]{DAH, DAH, DAH, DAH});
            case 2:
                return genMorseReal(new float[]{DIT, DIT, DAH, DAH});
            case 3:
                return genMorseReal(new float[]{DAH, DAH, DIT, DIT});
            case 4:
                return genMorseReal(new float[]{DAH, DIT, DIT, DIT});
            case 5:
                return genMorseReal(new float[]{DAH, DAH, DAH, DIT});
            case 6:
                return genMorseReal(new float[]{DIT, DIT, DIT, DAH});
            case 7:
                return genMorseReal(new float[]{DIT, DAH, DAH, DAH});
            default:
                return null;
        }
    }

    /**
     * Builds four on/off pairs at full amplitude 1: each symbol is followed by a 100 ms gap and
     * the last by 300 ms. Code 2 (short, short, long, long) becomes {1,100,0,100, 1,100,0,100,
     * 1,300,0,100, 1,300,0,300}. pattRaw must hold exactly four entries.
     */
    private float[] genMorseReal(float[] pattRaw) {
        float[] result = new float[16];
        for (int i = 0; i < result.length; i += 4) {
            result[i] = 1;
            result[i + 1] = pattRaw[i / 4];
            result[i + 2] = 0;
            result[i + 3] = i / 4 == pattRaw.length - 1 ? 300 : 100;
        }
        Log.d(TAG, "genMorseReal: pattern = " + Arrays.toString(result));
        return result;
    }

    /**
     * Triggers vibration, based on submitted parameters.
     * Uses {@link #generateVibrationPattern(ArrayList, FEELIF_VIB_PATTERN, int, boolean, int)}.
     * @param color source color (ARGB)
     * @param directions list of directions (if needed)
     * @param colorSpace use grayscale or colors MSE
     * @param pattern pattern to use (one of {@link FEELIF_VIB_PATTERN}).
     * @param loop if true - pattern will be looped (infinity)
     */
    public void Vibrate(int color, ArrayList<Integer> directions, FEELIF_COLORSPACE colorSpace, FEELIF_VIB_PATTERN pattern, boolean loop) {
        this.Vibrate(color, directions, colorSpace, pattern, loop, false);
    }

    /**
     * Triggers vibration, based on submitted parameters.
     * Uses {@link #generateVibrationPattern(ArrayList, FEELIF_VIB_PATTERN, int, boolean, int)}.
     * @param color source color (ARGB)
     * @param directions list of directions (if needed)
     * @param colorSpace use grayscale or colors MSE
     * @param pattern pattern to use (one of {@link FEELIF_VIB_PATTERN}).
     * @param loop if true - pattern will be looped (infinity)
     * @param smooth if true - frequency controlled strength of vibrations (non linear step)
     */
    public void Vibrate(int color, ArrayList<Integer> directions, FEELIF_COLORSPACE colorSpace, FEELIF_VIB_PATTERN pattern, boolean loop, boolean smooth) {
        this.Vibrate(color, directions, colorSpace, pattern, loop, smooth, false);
    }

    /**
     * Triggers vibration, based on submitted parameters.
     * Uses {@link #generateVibrationPattern(ArrayList, FEELIF_VIB_PATTERN, int, boolean, int)}.
     * @param color source color (ARGB)
     * @param directions list of directions (if needed)
     * @param colorSpace use grayscale or colors MSE
     * @param pattern pattern to use (one of {@link FEELIF_VIB_PATTERN}).
     * @param loop if true - pattern will be looped (infinity)
     * @param smooth if true - frequency controlled strength of vibrations (non linear step)
     * @param startPause if true - will start with pause (silence)
     */
    public void Vibrate(int color, ArrayList<Integer> directions, FEELIF_COLORSPACE colorSpace, FEELIF_VIB_PATTERN pattern, boolean loop, boolean smooth, boolean startPause) {
        this.Vibrate(color, directions, colorSpace, pattern, loop, smooth, startPause, 0);
    }

    /**
     * Triggers vibration, based on submitted parameters.
     * Uses {@link #generateVibrationPattern(ArrayList, FEELIF_VIB_PATTERN, int, boolean, int)}.
     * @param color source color (ARGB)
     * @param directions list of directions (if needed)
     * @param colorSpace use grayscale or colors MSE
     * @param pattern pattern to use (one of {@link FEELIF_VIB_PATTERN}).
     * @param loop if true - pattern will be looped (infinity)
     * @param smooth if true - frequency controlled strength of vibrations (non linear step)
     * @param startPause if true - will start with pause (silence)
     * @param extraSeparationPeriod extra time between vibrations.
     */
    public void Vibrate(int color, ArrayList<Integer> directions, FEELIF_COLORSPACE colorSpace, FEELIF_VIB_PATTERN pattern, boolean loop,
                        boolean smooth, boolean startPause, int extraSeparationPeriod) {
        Log.d(TAG, "Vibrate: called.");
        // Colour becomes an intensity from 1 to 10, the mode builds the pairs, and loop true
        // becomes repeat index 0 while false becomes -1.
        int intensity = getVibrationIntensity(color, colorSpace);
        float [] allVibrations = generateVibrationPattern(directions, pattern, intensity, startPause, extraSeparationPeriod);
        Vibrate(allVibrations, loop ? 0 : -1, smooth);
    }

    /**
     * Generates vibration pattern from directions and pattern type.
     * @param directions list of directions (if needed)
     * @param pattern pattern to use (one of {@link FEELIF_VIB_PATTERN}).
     * @param intensity intensity of pattern
     * @param startPause adds extra silence at the start
     * @param extraSeparationPeriod additional pause time between directions
     * @return vibration pattern
     */
    public float[] generateVibrationPattern(ArrayList<Integer> directions, FEELIF_VIB_PATTERN pattern, int intensity,
                                             boolean startPause, int extraSeparationPeriod) {
        // The intensity is divided by 10 into an amplitude between 0.1 and 1 for the radar and
        // predetermined modes; MORSE and MATRIX do not use it. PREDETERMINED and MORSE read
        // directions.get(0), so the list must not be empty for them.
        switch (pattern) {
            case RADAR:
                // RADAR is deprecated
                Log.e(TAG, "Vibrate: using deprecated RADAR!");
                return Vibrate.generateDirectionPattern(intensity / 10f, directions);
            case RADAR_V2:
                Log.i(TAG, "Vibrate: using RADAR_V2.");
                return Vibrate.generateDirectionPattern2(intensity / 10f, directions);
            case PREDETERMINED:
                Log.i(TAG, "Vibrate: using PREDETERMINED.");
                // Example: direction 2 with intensity 5 gives row 2 at 0.5, {0.5,100, 0,100,
                // 0,100, 0,100, 0,100, 0,100, 0,100}, a single 100 ms pulse in 700 ms.
                return generatePattern(patterns[directions.get(0)], intensity / 10f);
            case MORSE:
                return genMorse(directions.get(0)); // only the first direction is used
            case MATRIX:
                // The row index becomes the intensity index of getMatrixVib and the column its
                // rhythm. Direction 6 sits at row 1, column 0 and plays {0.55, 150, 0, 700};
                // direction 0 sits at row 3, column 0 and plays {1, 150, 0, 700}. Rows 0 and 2
                // hold only -1 and never match.
                int[][] matrixDirectionIndexes = new int[][]{
                        new int[]{-1, -1, -1, -1},
                        new int[]{6, 7, 5, 4},
                        new int[]{-1, -1, -1, -1},
                        new int[]{0, 2, 1, 3}
                };
                Log.i(TAG, "Vibrate: using MATRIX.");
                float[] allVibrations = new float[0];
                // Optional 200 ms of silence at the start, as an amplitude 0 pair.
                if (startPause) allVibrations = ArrayUtils.addAll(allVibrations, 0, 200);
                // orderDirections reorders the caller's list in place. Example: [1, 0] becomes [0,
                // 1], so left plays {1,150,0,700} before right's triple pulse
                // {1,200,0,150,1,100,0,150,1,100,0,150}.
                for (int unorderedDirection : Directions.orderDirections(directions)) {
                    for (int matrixIndexRow = 0; matrixIndexRow < matrixDirectionIndexes.length; matrixIndexRow++) {
                        int[] matrixIndexeRawValues = matrixDirectionIndexes[matrixIndexRow];
                        for (int matrixIndexColumnIndex = 0; matrixIndexColumnIndex < matrixIndexeRawValues.length; matrixIndexColumnIndex++) {
                            int matrixIndexColumnValue = matrixIndexeRawValues[matrixIndexColumnIndex];
                            if (matrixIndexColumnValue == unorderedDirection) {
                                allVibrations = ArrayUtils.addAll(allVibrations, AccessibilityColors.getMatrixVib(matrixIndexRow, matrixIndexColumnIndex));
                                // extraSeparationPeriod adds a silent pair after each matched
                                // direction.
                                if (extraSeparationPeriod > 0) allVibrations = ArrayUtils.addAll(allVibrations, 0, extraSeparationPeriod);
                            }
                        }
                    }
                }
                // With more than one direction, a closing 200 ms pause separates repeats of the
                // whole sequence.
                if (directions.size() > 1) {
                    allVibrations = ArrayUtils.addAll(allVibrations, 0, 200);
                }
                Log.d(TAG, "Vibrate: allVibrations = " + Arrays.toString(allVibrations));
                return allVibrations;
            default:
                return null;
        }
    }

    /**
     * Call is same as {@link #Vibrate(int, ArrayList, FEELIF_COLORSPACE, FEELIF_VIB_PATTERN, boolean)} but without any direction information.
     * Calls {@link #Vibrate(int, ArrayList, FEELIF_COLORSPACE, long)} with no directions and timeout set.
     * See {@link #Vibrate(int, ArrayList, FEELIF_COLORSPACE, long)} for info
     */
    public void Vibrate(int color, FEELIF_COLORSPACE colorspace, long timeout) {
        Vibrate(color, null, colorspace, timeout);
    }

    /**
     * Call is same as {@link #Vibrate(int, ArrayList, FEELIF_COLORSPACE, FEELIF_VIB_PATTERN, boolean)} but without any direction information.
     * Calls {@link #Vibrate(int, ArrayList, FEELIF_COLORSPACE, long)} with no directions and timeout set to default (OFF).
     * See {@link #Vibrate(int, ArrayList, FEELIF_COLORSPACE, long)} for info
     */
    public void Vibrate(int color, FEELIF_COLORSPACE colorspace) {
        // A negative timeout selects the looping 5000 ms intensity pattern in the private
        // overload.
        Vibrate(color, null, colorspace, -1);
    }

    /**
     * Acts only when no directions are given. A negative timeout loops a 5000 ms pattern at the
     * colour's intensity; otherwise the pattern lasts timeout ms and plays once. With directions
     * present nothing happens.
     */
    private void Vibrate(int color, ArrayList<Integer> directions, FEELIF_COLORSPACE colorspace, long timeout){
        Log.d(TAG, "Vibrate: called.");
        int intensity = getVibrationIntensity(color, colorspace);
        if(null==directions || directions.size() <= 0) {
            if(timeout < 0) {
                long[] customPattern = Vibrate.genIntensityPattern(intensity / 10f, 5000L);
                Vibrate(customPattern, 0);
            }
            else {
                long[] customPattern = Vibrate.genIntensityPattern(intensity / 10f, timeout);
                Vibrate(customPattern, -1);
                Log.d(TAG, "Vibrate: VIBRATE duration = " + timeout + ", intensity = " + intensity);
            }
        }
    }

    /**
     * GRAYSCALE maps luma to ten steps, darker being stronger. White (255) gives 255 / 28 = 9.1,
     * rounded to 9, so 9 - 9 + 1 = 1; mid grey 128 gives 4.57, rounded to 5, so 5; black gives 10.
     * COLORS_MSE classifies the colour and takes its intensity, which getIntensityForColor fixes
     * at 10. Any other value returns 0.
     */
    public int getVibrationIntensity(int color, FEELIF_COLORSPACE colorspace) {
        int intensity = 0;
        if (colorspace == FEELIF_COLORSPACE.GRAYSCALE) {
            double gray = Math.round(
                    Color.red(color) * 0.299
                            + Color.green(color) * 0.587
                            + Color.blue(color) * 0.114
            );
            intensity = 9 - Math.min(Math.round(Math.round(gray) / 28.0F), 9) + 1;
        } else if (colorspace == FEELIF_COLORSPACE.COLORS_MSE) {
            ColorUtils colorUtils = new ColorUtils(mWeakReference.get());
            AccessibilityColors.COLOR type = colorUtils.getColorTypeFromColor(color);
            Log.d(TAG, "getVibrationIntensity: type = " + type);
            intensity = AccessibilityColors.getIntensityForColor(type);
        }
        return intensity;
    }


    /**
     * Each boolean becomes a 100 ms slot at the intensity or at 0, so a seven-slot row gives
     * fourteen values lasting 700 ms.
     */
    private static float[] generatePattern(boolean[] pattern, float intensity) {
        float[] result = new float[pattern.length * 2];
        for (int i = 0; i < pattern.length; i += 1) {
            result[i * 2] = pattern[i] ? intensity : 0;
            result[(i * 2) + 1] = 100;
        }
        return result;
    }

    public boolean isVibrating() {
        return isVibrating;
    }

    /**
     * Stops every vibration path: the system vibrator, the flag timer and the audio sine thread.
     */
    public void stopVibrate() {
        Log.d(TAG, "stopVibrate: called.");
        vibrator.cancel();
        isVibratingUpdator.cancel();
        isVibrating = false;
        stopFrequencyVibration();
    }

    /**
     * Passing null makes getCurrentLocale resolve again from the device on its next use.
     */
    public void setCurrentLocale(Locale currentLocale) {
        this.currentLocale = currentLocale;
    }

    /**
     * First locale of the configuration from API 24 on, the single configuration locale before
     * that.
     */
    public static Locale getDeviceLocale(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? context.getResources().getConfiguration().getLocales().get(0) : context.getResources().getConfiguration().locale;
    }

    public static FeelifSupportedLocale[] getFeelifSupportedLocales() {
        return feelifSupportedLocales;
    }

    /**
     * Resolves once and caches: the device locale if its three-letter tag is listed, otherwise
     * English. Example: an Italian device gets its own Italian locale here, because only the tag
     * is compared, while getCurrentLocaleSimplified returns English for the same device because
     * that entry has no Locale.
     */
    public Locale getCurrentLocale(Context context) {
        if (currentLocale == null) {
            Log.d(TAG, "getCurrentLocale: null.");
            Locale locale = getDeviceLocale(context);
            Log.d(TAG, "getCurrentLocale:" +
                    "\nlocale ISO3Language = " + locale.getISO3Language() +
                    "\ncountry = " + locale.getCountry() +
                    "\ndisplayCountry = " + locale.getDisplayCountry() +
                    "\ndisplayName = " + locale.getDisplayName() +
                    "\ndisplayLanguage = " + locale.getDisplayLanguage()
            );
            boolean localeAlreadySupported = false;
            for (FeelifSupportedLocale fsl : getFeelifSupportedLocales()) {
                if (locale.getISO3Language().equals(fsl.getLanguageTag())) {
                    localeAlreadySupported = true;
                    break;
                }
            }
            if (localeAlreadySupported) {
                Log.d(TAG, "getCurrentLocale: locale " + locale.getISO3Language() + " supported.");
                currentLocale = locale;
            } else {
                Log.d(TAG, "getCurrentLocale: locale " + locale.getISO3Language() + " not yet supported, returning Locale.ENGLISH.");
                currentLocale = Locale.ENGLISH;
            }
        }
        return currentLocale;
    }

    /**
     * Not cached. Returns the listed Locale object rather than the device's, so a Canadian French
     * device gets Locale.FRANCE and an Austrian German one gets Locale.GERMAN.
     */
    public static Locale getCurrentLocaleSimplified(Context context) {
        Locale locale = getDeviceLocale(context);
        for (FeelifSupportedLocale fsl : getFeelifSupportedLocales()) {
            if (locale.getISO3Language().equals(fsl.getLanguageTag()) && fsl.getLocale() != null) {
                return fsl.getLocale();
            }
        }
        return Locale.ENGLISH;
    }

    /* Getters and Setters */
    public static void setSupportedTtsEnginePackageName(String supportedTtsEnginePackageName) {
        Feelif.supportedTtsEnginePackageName = supportedTtsEnginePackageName;
    }

    public static String getSupportedTtsEnginePackageName() {
        return supportedTtsEnginePackageName;
    }

    /**
     * Static and shared; null until the first Feelif or home view sets it.
     */
    public static Vibrator getVibrator() {
        return vibrator;
    }

    public TextToSpeech getTextToSpeech() {
        return ttsObj;
    }

    /**
     * Only VIBRATION_OFF and VIBRATION_PATTERN_FLAT are handled directly by
     * Vibrate(VIBRATION_PATTERN); every other value goes through Vibrate.getVibrationPattern.
     */
    public enum VIBRATION_PATTERN {
        VIBRATION_OFF,
        VIBRATION_PATTERN_NONE,
        VIBRATION_PATTERN_FLAT,
        VIBRATION_PATTERN_SLOW,
        VIBRATION_PATTERN_MEDIUM,
        VIBRATION_PATTERN_FAST,
        /**
         * Vibration pattern: A low intensity feedback
         */
        VIBRATION_PATTERN_LOW_INTENSITY,

        /**
         * Vibration pattern: A medium intensity feedback
         */
        VIBRATION_PATTERN_MED_INTENSITY,

        /**
         * Vibration pattern: Transparent, no vibration
         */
        VIBRATION_TRANSPARENT,

        /**
         * Vibration pattern: custom, creates own vibration pattern based on amplitudes
         */
        VIBRATION_PATTERN_CUSTOM
    }

    public enum FEELIF_VIB_PATTERN{
        RADAR, //0
        RADAR_V2, //1
        PREDETERMINED, //2
        MATRIX, //3
        MORSE //4
    }

    /**
     * Once the engine is ready this speaks at once and flushes the engine queue. Before that, the
     * message becomes the single pending one and earlier pending queued messages are discarded, so
     * the latest flush request wins. checkText runs first in both cases.
     */
    public void TextToSpeech(String message, String utteranceString) {
        message = checkText(message);
        if (textToSpeechInitialized) {
            Log.d(TAG, "TextToSpeech: message = " + message);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // brailleBackText is updated only on API 21 and later, the only path that also
                // posts the accessibility event.
                brailleBackText = message;
                ttsGreater21(message, utteranceString);
            } else {
                ttsUnder20(message, utteranceString);
            }
        } else {
            pendingSingleTtsMessage = message;
            pendingSingleTTSUtteranceString = utteranceString;
            pendingTtsMessages.clear();
            pendingTtsUtteranceStrings.clear();
        }
    }

    /**
     * With no id, API 21 and later fall back to the hash-code id, and older versions pass a null
     * id.
     */
    public void TextToSpeech(String messsage) {
        TextToSpeech(messsage, null);
    }

    /**
     * Appends to the engine queue. The accessibility text is extended while the engine is speaking
     * and replaced when it is idle. Before initialisation, the message and its id go into the two
     * parallel pending queues.
     */
    public void TextToSpeechQueue(String message, String utteranceString) {
        message = checkText(message);
        if (textToSpeechInitialized) {
            Log.d(TAG, "TextToSpeechQueue: message = " + message);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (getTextToSpeech().isSpeaking()) {
                    // Queued text is appended with no separator.
                    brailleBackText += message;
                } else {
                    brailleBackText = message;
                }
                ttsGreater21Queue(message, utteranceString);
            } else {
                ttsUnder20Queue(message, utteranceString);
            }
        } else {
            // Both queues grow together, keeping each message paired with its id for onInit.
            pendingTtsMessages.add(message);
            pendingTtsUtteranceStrings.add(utteranceString);
        }

    }

    /**
     * Adjusts text for the speech engine. In Slovene the listed words are replaced by phonetic
     * spellings, in French a lone y is spelled out, and a final replacement respells one
     * possessive form. Null becomes an empty string. The Slovene step runs first, so in Slovene
     * the final replacement never finds its input.
     */
    private String checkText(String message) {
        if (message == null) return "";

        String processedText = message;
        Locale currentLocale = getCurrentLocale(mWeakReference.get());
        if (currentLocale.getLanguage().contains("sl")) {
            processedText = processedText.replace("Feelif", "Filif")
                    .replace("feelif", "filif")
                    .replace("feelbook", "filbuk")
                    .replace("Feelbook", "Filbuk")
                    .replace("feelBook", "filbuk")
                    .replace("FeelBook", "Filbuk");
        }

        // French text is trimmed first. A one-character text y or Y becomes i-grek; longer text
        // replaces y or Y only between two spaces, so "a y b" becomes "a i-grek b" while a leading
        // "y " stays as it is.
        if (currentLocale.getLanguage().contains("fr")) {
            String trimmedText = processedText.trim();
            if (trimmedText.length() == 1) {
                Log.d(TAG, "checkText: trying to replace one y/Y.");
                processedText = trimmedText.replace("y", "i-grek")
                        .replace("Y", "i-grek");
            } else {
                Log.d(TAG, "checkText: trying to replace multiple y/Y.");
                processedText = trimmedText.replaceAll(" y ", " i-grek ")
                        .replaceAll(" Y ", " i-grek ");
            }
        }

        // Applies to every language after the steps above.
        processedText = processedText
                .replace("Feelif's", "Feelyf's");

        return processedText;
    }

    public void TextToSpeechQueue(String message) {
        TextToSpeechQueue(message, null);
    }

    /**
     * Pre-21 speak form, which takes the utterance id in a parameter map; a null id is stored as
     * it is.
     */
    @SuppressWarnings("deprecation")
    private void ttsUnder20(String text, String utteranceString) {
        HashMap<String, String> map = new HashMap<>();
        map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceString);
        ttsObj.speak(text, TextToSpeech.QUEUE_FLUSH, map);
    }

    @SuppressWarnings("deprecation")
    private void ttsUnder20Queue(String text, String utteranceString) {
        HashMap<String, String> map = new HashMap<>();
        map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceString);
        ttsObj.speak(text, TextToSpeech.QUEUE_ADD, map);
    }

    /**
     * Falls back to this object's hash code, so every unnamed message from one instance shares a
     * single utterance id.
     */
    private void ttsGreater21(String text, String utteranceId) {
        if (utteranceId == null) {
            utteranceId = this.hashCode() + "";
        }
        ttsObj.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
        // Each flush also republishes the spoken text for accessibility services.
        sendAccessibilityEvent();
    }

    private void ttsGreater21Queue(String text, String utteranceId) {
        if (utteranceId == null) {
            utteranceId = this.hashCode() + "";
        }
        ttsObj.speak(text, TextToSpeech.QUEUE_ADD, null, utteranceId);
        sendAccessibilityEvent();
    }

    /**
     * Creates the placeholder view that sendAccessibilityEvent finds by
     * R.id.accessibilityPlaceHolder; the host must add it to its layout for the spoken text to be
     * published. The hover override only logs.
     */
    public static TextView generateAccessibilityPlaceHolder(Context context) {
        TextView accessibilityPlaceHolder = new AppCompatTextView(context) {
            @Override
            public boolean onHoverEvent(MotionEvent event) {
                Log.d(TAG, "onHoverEvent: detected pointers = " + event.getPointerCount());
                return super.onHoverEvent(event);
            }
        };
        accessibilityPlaceHolder.setId(R.id.accessibilityPlaceHolder);
        // A near-zero text size keeps the text in the view for accessibility while making it
        // practically invisible.
        accessibilityPlaceHolder.setTextSize(0.00000001f);
        return accessibilityPlaceHolder;
    }

    /**
     * Red, right-aligned 24 sp label reading DEBUG, for the host to place.
     */
    public static TextView generateDebugTextView(Context context) {
        final TextView debugTextView = new AppCompatTextView(context);

        debugTextView.setTextSize(24);
        debugTextView.setTextColor(Color.RED);
        debugTextView.setGravity(Gravity.END);
        debugTextView.setText("DEBUG");

        return debugTextView;
    }

    /**
     * Posts to the UI thread: puts the converted brailleBackText on the placeholder and, when
     * accessibility is enabled, sends a full-screen window-state-changed event carrying that text.
     * Does nothing when the activity's layout has no placeholder.
     */
    private void sendAccessibilityEvent() {
        Log.d(TAG, "sendAccessibilityEvent: called.");
        final TextView accessibilityPlaceHolder = mWeakReference.get().findViewById(R.id.accessibilityPlaceHolder);
        if (accessibilityPlaceHolder != null) {
            Log.d(TAG, "sendAccessibilityEvent: accessibilityPlaceHolder found.");
            // View changes are posted to the UI thread because speech can be requested from other
            // threads.
            mWeakReference.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String placeHolderText = textToBrailleChar(mWeakReference.get(), brailleBackText);
                    accessibilityPlaceHolder.setText(placeHolderText);
                    AccessibilityManager manager = (AccessibilityManager) mWeakReference.get().getSystemService(Context.ACCESSIBILITY_SERVICE);
                    // The event is only built and sent when an accessibility service is active.
                    if (manager != null && manager.isEnabled()) {
                        AccessibilityEvent event = AccessibilityEvent.obtain();
                        event.setEventType(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
                        event.setClassName(ViewGroup.class.getName());
                        event.setPackageName(mWeakReference.get().getPackageName());
                        event.setEnabled(true);
                        event.setFullScreen(true);
                        List<CharSequence> text = event.getText();
                        text.add(placeHolderText);
                        manager.sendAccessibilityEvent(event);
                        Log.d(TAG, "sendAccessibilityEvent: manager notified.");
                    }
                }
            });
        }
    }

    /**
     * Maps the spoken name of a punctuation mark in the current language, compared
     * case-insensitively, to its symbol; anything else comes back lower-cased. Example: the
     * localized word for comma gives ",", and "Hello" gives "hello".
     */
    public static String textToBrailleChar(Context context, String text) {
        String lowercaseText = text.toLowerCase();
        if (lowercaseText.equals(context.getString(R.string.begin_quote).toLowerCase())) {
            return "“"; // Begin quotes
        } else if (lowercaseText.equals(context.getString(R.string.end_quote).toLowerCase())) {
            return "”"; // End quotes
        } else if (lowercaseText.equals(context.getString(R.string.dot).toLowerCase())) {
            return "."; // Dot
        } else if (lowercaseText.equals(context.getString(R.string.comma).toLowerCase())) {
            return ","; // Comma
        } else if (lowercaseText.equals(context.getString(R.string.apostrophe).toLowerCase())) {
            return "'"; // Apostrophe
        } else if (lowercaseText.equals(context.getString(R.string.colon).toLowerCase())) {
            return ":"; // Colon
        } else if (lowercaseText.equals(context.getString(R.string.semicolon).toLowerCase())) {
            return ";"; // Semicolon
        } else if (lowercaseText.equals(context.getString(R.string.question_mark).toLowerCase())) {
            return "?"; // Question mark
        } else if (lowercaseText.equals(context.getString(R.string.exclamation_mark).toLowerCase())) {
            return "!"; // Exclamation mark
        } else if (lowercaseText.equals(context.getString(R.string.begin_bracket).toLowerCase())) {
            return "("; // Begin bracket
        } else if (lowercaseText.equals(context.getString(R.string.end_bracket).toLowerCase())) {
            return ")"; // End bracket
        } else if (lowercaseText.equals(context.getString(R.string.hyphen).toLowerCase())) {
            return "-"; // Hyphen
        } else if (lowercaseText.equals(context.getString(R.string.slash).toLowerCase())) {
            return "/"; // Slash
        }
        return lowercaseText;
    }

    /**
     * Opposite direction for the thirteen symbols; any other input is returned unchanged, not
     * lower-cased.
     */
    public static String charToBrailleText(Context context, String text) {
        switch (text) {
            case "“":
                return context.getString(R.string.begin_quote); // Begin quotes
            case "”":
                return context.getString(R.string.end_quote); // End quotes
            case ".":
                return context.getString(R.string.dot); // Dot
            case ",":
                return context.getString(R.string.comma); // Comma
            case "'":
                return context.getString(R.string.apostrophe); // Apostrophe
            case ":":
                return context.getString(R.string.colon); // Colon
            case ";":
                return context.getString(R.string.semicolon); // Semicolon
            case "?":
                return context.getString(R.string.question_mark); // Question mark
            case "!":
                return context.getString(R.string.exclamation_mark); // Exclamation mark
            case "(":
                return context.getString(R.string.begin_bracket); // Begin bracket
            case ")":
                return context.getString(R.string.end_bracket); // End bracket
            case "-":
                return context.getString(R.string.hyphen); // Hyphen
            case "/":
                return context.getString(R.string.slash); // Slash
            default:
                return text;
        }
    }

    public DotEventListener getDotEventListener() {
        return dotEventListener;
    }

    public void setDotEventListener(DotEventListener dotEventListener) {
        this.dotEventListener = dotEventListener;
    }

    public void setBrailleDotEventListener(BrailleDotEventListener dotEventListener) {
        this.brailleDotEventListener = dotEventListener;
    }

    /**
     * Creates the pointer map on first use; see multiDotEventListenerActionMap.
     */
    public void setMultiDotEventListener(MultiDotEventListener multiDotEventListener) {
        if (multiDotEventListenerActionMap == null) {
            multiDotEventListenerActionMap = new ConcurrentHashMap<>();
        }
        this.multiDotEventListener = multiDotEventListener;
    }

    public void setMultiDotEventExtendedListener(MultiDotEventExtendedListener multiDotEventExtendedListener) {
        if (multiDotEventListenerActionMap == null) {
            multiDotEventListenerActionMap = new ConcurrentHashMap<>();
        }
        this.multiDotEventExtendedListener = multiDotEventExtendedListener;
    }

    public void setBrailleMultiDotEventListener(BrailleMultiDotEventListener multiDotEventListener) {
        if (multiDotEventListenerActionMap == null) {
            multiDotEventListenerActionMap = new ConcurrentHashMap<>();
        }
        this.brailleMultiDotEventListener = multiDotEventListener;
    }

    public void setOnGameGestureListener(OnGameGestureListener onGameGestureListener) {
        this.onGameGestureListener = onGameGestureListener;
    }


    public void setOnMoveListener(OnMoveListener onMoveListener) {
        this.onMoveListener = onMoveListener;
    }

    public void setSingleMenuOpenListener(OnSingleMenuOpenListener singleMenuOpenListener) {
        this.singleMenuOpenListener = singleMenuOpenListener;
    }

    public void setOnSingleDiagonalListener(OnSingleDiagonalListener singleDiagonalListener) {
        this.singleDiagonalListener = singleDiagonalListener;
    }

    public void setMenuOpenListener(OnMenuOpenListener menuOpenListener) {
        this.menuOpenListener = menuOpenListener;
    }

    public void setLongPressListener(OnLongPressListener longPressListener) {
        this.longPressListener = longPressListener;
    }

    public void setInfoGestListener(OnInfoGestListener infoGestListener) {
        this.infoGestListener = infoGestListener;
    }

    public void setDoubleTapListener(OnCustomDoubleTapListener doubleTapListener) {
        setDoubleTapListener(doubleTapListener, true);
    }

    /**
     * Passing false for checkCalibrationSettings makes double taps work without calibration, with
     * an allowed drag of 1.5 times the tap limit of the game gesture.
     */
    public void setDoubleTapListener(OnCustomDoubleTapListener doubleTapListener, boolean checkCalibrationSettings) {
        this.doubleTapListener = doubleTapListener;
        this.doubleTapListenerCheckCalibrationSettings = checkCalibrationSettings;
    }

    public void setScaleListener(OnScaleListener onScaleListener) {
        this.onScaleListener = onScaleListener;
    }

    public void setSinglePageSwitch(OnSinglePageSwitch singlePageSwitch) {
        this.singlePageSwitch = singlePageSwitch;
    }

    public void setPageSwitch(OnPageSwitch pageSwitch) {
        this.pageSwitch = pageSwitch;
    }

    /**
     * Keeps the info gesture and its speech going while fingers lift, until one finger remains.
     */
    public void setContinueInfoGestureOnPalmUp(boolean continueInfoGestureOnPalmUp) {
        this.continueInfoGestureOnPalmUp = continueInfoGestureOnPalmUp;
    }

    /**
     * True while the five-finger info gesture is active.
     */
    public boolean isSpeakingInfo() {
        return infoGestTriggered;
    }

    private void setCurrentDot(Point currentDot) {
        this.currentDot = currentDot;
    }

    public Point getCurrentDot() {
        return currentDot;
    }

    /**
     * 48 scaled pixels. scaledDensity includes the user's font scale, so with a value of 3.0 this
     * is 144 px.
     */
    public static float getSoftNavigationHeight(Context context) {
        return 48f * context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * True when the real display is larger in either dimension than the area given to apps.
     */
    public static boolean hasSoftNavigation(Context context) {
        boolean result = false;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if(windowManager != null) {
            Display display = windowManager.getDefaultDisplay();

            DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);

            int displayHeight = metrics.heightPixels;
            int displayWidth = metrics.widthPixels;

            DisplayMetrics metricsNormal = new DisplayMetrics();
            display.getMetrics(metricsNormal);
            int displayHeightNormal = metricsNormal.heightPixels;
            // Example: real size 1080 x 1920 against usable size 1080 x 1794 gives true.
            result = displayWidth > metricsNormal.widthPixels || displayHeight > displayHeightNormal;

            Log.d(TAG, "hasSoftNavigation: result = " + result);
        } else
            Log.d(TAG, "hasSoftNavigation: result = false");

        return result;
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
            // Move and game-gesture detection see every event, before navigation forwarding and
            // before any menu or page timer is checked.
            gd.listenForMove(event);
        }

        // game gesture detection
        if (onGameGestureListener != null) {
            gd.listenForGameGesture(event);
        }

        // A touch replayed from a SCREEN_TOUCH broadcast that is flagged as navigation is not
        // forwarded again; the flag covers a single event.
        if (touchFromNavigation) {
            touchFromNavigation = false;
        } else if (hasSoftwareKeys) {
            // Touches at or below the navigation border are rebroadcast together with the event.
            // The first touch back above it sends one broadcast with no MotionEvent extra and
            // clears the mark.
            if (event.getRawY() >= borderHeightForHomeButton) {
                Intent navigationBroadcast = new Intent(ACTION_NAVIGATION_TOUCH);
                navigationBroadcast.putExtra(FEELIF_MOTION_EVENT, event);
                mWeakReference.get().sendBroadcast(navigationBroadcast);
                bActionNavigationTouchSent = true;
            } else if (bActionNavigationTouchSent) {
                Intent navigationBroadcast = new Intent(ACTION_NAVIGATION_TOUCH);
                mWeakReference.get().sendBroadcast(navigationBroadcast);
                bActionNavigationTouchSent = false;
            }
        }

        long currTime = System.currentTimeMillis();

        // -- single menu open gesture --
        if (singleMenuOpenListener != null) {
            // Feeds the one-finger menu detector while its timer is idle, or while exactly one
            // finger is down. When a second finger lands or the last finger lifts during a running
            // timer, onFinish is called by hand for a last check and then cancel. The timer exists
            // then, because singleGestStart is set only right after it starts.
            if (!gd.singleGestStart || (event.getPointerCount() == 1 && isTouchPresent(event))) {
                gd.listenForSingleOpenMenu(event);
            } else {
                gd.singleMenuOpenTimer.onFinish();
                gd.singleMenuOpenTimer.cancel();
            }
        }
        // -- menu open gesture --
        if (menuOpenListener != null) {
            // The two-finger detector gets every event while its timer is idle and every event
            // with a finger still down; only the final lift during a running timer forces the last
            // check.
            if (!gd.gestStart || (isTouchPresent(event))) {
                gd.listenForOpenMenu(event);
            } else {
                gd.menuOpenTimer.onFinish();
                gd.menuOpenTimer.cancel();
            }
        }
        // -- double tap gesture --
        if (doubleTapListener != null) {
            // The detector itself ignores events with more than one pointer.
            gd.listenForDoubleTap(event);
        }
        // -- scale gesture listener --
        if (onScaleListener != null) {
            // Every event goes to the scale detector when a scale listener exists; the detector
            // decides what counts as a pinch.
            gd.listenForScale(event);
        }

        // page switch gestures
        if (singlePageSwitch != null) {
            // Same handling as the one-finger menu detector, with its own start flag and timer.
            if (!gd.gestSingleSwitchStart || (event.getPointerCount() == 1 && isTouchPresent(event))) {
                gd.listenForSinglePageSwitch(event);
            } else {
                gd.singleSwitchPageTimer.onFinish();
                gd.singleSwitchPageTimer.cancel();
            }
        }
        if (pageSwitch != null) {
            // Same handling as the two-finger menu detector, with its own start flag and timer.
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

        if (infoGestListener != null && event.getPointerCount() == 5) {
            if (!infoGestTriggered) {
                Log.d(TAG, "onTouchEvent: infoGesture: startTalking and stop vibration.");
                infoGestListener.onInfoGest();
                infoGestTriggered = true;
                stopVibrate();
                gd.purgeLongPress();
                setCurrentDot(null);
            }
        } else {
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
                    PointF dotCoordinates = getDotFromCoordinatesPrecise(
                            new Point((int) event.getX(actionIndex), (int) event.getY(actionIndex))
                    );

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

                        CalibrationSettings brCalSet;
                        if (hasBrailleCalibrationSettings()) {
                            brCalSet = getBrailleCalibrationSettings();
                        } else {
                            brCalSet = getCalibrationSettings();
                        }

                        int brailleWidth;
                        if (brCalSet.getDotColumns() % 3 == 1) {
                            brailleWidth = brCalSet.getDotColumns() - 2;
                        } else if (brCalSet.getDotColumns() % 3 == 2) {
                            brailleWidth = brCalSet.getDotColumns();
                        } else {
                            brailleWidth = brCalSet.getDotColumns() - 1;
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
                                || row <= (brCalSet.isDenseLayout() ? -9 : -5) || column <= -1 || column >= brailleWidth) {
                            Log.d(TAG, "onTouchEvent: BTouchEvent ok5");
                            brailleDotEventListener.dotActionCancel(column, row);
                        } else {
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

            if (multiDotEventListener != null || multiDotEventExtendedListener != null || brailleMultiDotEventListener != null) {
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
                            if (pointerSize > MAX_SIZE_NOT_PALM && dotPointer.state != 2) {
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
                            } else if (dotPointer.pointerSize <= MAX_SIZE_NOT_PALM) {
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

                Arrays.sort(pointerIds);

                // pointers tracked in the map but missing from this event are finished
                for (Integer key : ((AbstractMap<Integer, DotPointer>) multiDotEventListenerActionMap).keySet()) {
                    boolean contains = Arrays.binarySearch(pointerIds, key) >= 0;
                    if (!contains) {

                        DotPointer dotPointer = multiDotEventListenerActionMap.get(key);
                        if (dotPointer != null) {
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

        return false;
    }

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
    private static void fillCalibDeltas(CalibrationSettings calibrationSettings) {
        if (calibDeltaXInPx == -1 || calibDeltaYInPx == -1) {
            calibDeltaXInPx = calibrationSettings.getDeltaX();
            calibDeltaYInPx = calibrationSettings.getDeltaY();
        }
    }
    private static void fillBrailleCalibDeltas(CalibrationSettings calibrationSettings) {
        if (calibBrailleDeltaXInPx == -1 || calibBrailleDeltaYInPx == -1) {
            calibBrailleDeltaXInPx = calibrationSettings.getDeltaX();
            calibBrailleDeltaYInPx = calibrationSettings.getDeltaY();
        }
    }
     private static void createTrianglePoints() {
        p0 = new PointF(0, 0.5f);
        p1 = new PointF(0f, 0f);
        p2 = new PointF(0.5f, 0f);
        Area =  (0.5f * (-p1.y * p2.x + p0.y * (-p1.x + p2.x) + p0.x * (p1.y - p2.y) + p1.x * p2.y));
    }
    private boolean triangleContainsPoint(PointF P) {
        if (!mPreciseTouches) return true;
        float offsetX = Math.abs(Math.round(P.x) - P.x);
        float offsetY = Math.abs(Math.round(P.y) - P.y);

        // Barycentric coordinates of the point's offset from the nearest dot
        double s = 1 / (2 * Area) * (p0.y * p2.x - p0.x * p2.y + (p2.y - p0.y) * offsetX + (p0.x - p2.x) * offsetY);
        double t = 1 / (2 * Area) * (p0.x * p1.y - p0.y * p1.x + (p0.y - p1.y) * offsetX + (p1.x - p0.x) * offsetY);
        return (s > 0 && t > 0 && 1 - s - t > 0);
    }


    public static PointF getDotFromCoordinatesPrecise(Point position) {
        float dotX;
        float dotY;

        CalibrationSettings calibrationSettings = getCalibrationSettings();
        fillCalibDeltas(calibrationSettings);

        dotX = (position.x - calibrationSettings.getUpperLeftDotCoords().x) / calibDeltaXInPx;
        dotY = (position.y - calibrationSettings.getUpperLeftDotCoords().y) / calibDeltaYInPx;

        return new PointF(dotX, dotY);
    }

    public static Point getDotFromCoordinates(Point position) {

        PointF preciseDot = getDotFromCoordinatesPrecise(position);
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
            coordinatesY = Math.round(calibrationSettings.getUpperLeftDotCoords().y + (calibBrailleDeltaYInPx * (position.y - extraPoints)));
        }

        return new Point(coordinatesX, coordinatesY);
    }

    private void checkCalibration(final Context context) {
        Log.d(TAG, "checkCalibration: called.");
        if (calibrationSettings == null) {
            checkCallibrationFPS = new FeelifPlatformServiceConnection(context);

            checkCallibrationFPS.setConnectionReadyListener(new ConnectionReadyListener() {
                @Override
                public void onReady() {
                    Log.d(TAG, "connected with remote service AND READY TO SEND!");

                    checkCallibrationFPS.setCalibrationResponseListener(new CalibrationResponseListener() {
                        @Override
                        public void onResult(Point upperLeft, Point upperRight, Point lowerLeft, Point boundMarker, float estimatedDotDiameterPx, int dotColumns, int dotRows, boolean isDenseLayout) {
                            checkCallibrationFPS.disconnect();
                            calibrationSettings = new CalibrationSettings(
                                    dotColumns,
                                    dotRows,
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
                        public void onResult(Point upperLeft, Point upperRight, Point lowerLeft, Point boundMarker, float estimatedDotDiameterPx, int dotColumns, int dotRows, boolean isDenseLayout,
                                             Point brailleUpperLeft, Point brailleUpperRight, Point brailleLowerLeft, Point brailleBoundMarker, float brailleEstimatedDotDiameterPx, int brailleDotColumns, int brailleDotRows, boolean isBrailleHorizontalLayout) {
                            checkCallibrationFPS.disconnect();
                            calibrationSettings = new CalibrationSettings(
                                    dotColumns,
                                    dotRows,
                                    Math.round(estimatedDotDiameterPx),
                                    new Point(upperLeft.x, upperLeft.y),
                                    new Point(upperRight.x, upperRight.y),
                                    new Point(lowerLeft.x, lowerLeft.y),
                                    isDenseLayout
                            );
                            brailleCalibrationSettings = new CalibrationSettings(
                                    brailleDotColumns,
                                    brailleDotRows,
                                    Math.round(brailleEstimatedDotDiameterPx),
                                    new Point(brailleUpperLeft.x, brailleUpperLeft.y),
                                    new Point(brailleUpperRight.x, brailleUpperRight.y),
                                    new Point(brailleLowerLeft.x, brailleLowerLeft.y),
                                    false,
                                    isBrailleHorizontalLayout
                            );

                            if (calibrationSettingsReceivedListener != null)
                                calibrationSettingsReceivedListener.onCalibrationSettingsReceived(calibrationSettings);
                        }
                    });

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
                try {
                    checkStartUpConnection.send(new StartupRequest(ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0)));
                } catch (Exception e) {
                    checkStartUpConnection.disconnect();
                    Log.d(TAG, "Error: " + e.getMessage());
                }
            }
        });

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
        event.offsetLocation(0f, navigationHeight);
        Intent intent = new Intent(ACTION_SCREEN_TOUCH);
        intent.putExtra(FEELIF_MOTION_EVENT, event);
        intent.putExtra(FROM_NAVIGATION_BAR, bNotifyTalkback);
        self.sendBroadcast(intent);
    }

    public void onDestroy() {
        if (ttsObj != null) {
            try {
                Log.d(TAG, "onDestroy: trying to stop and shutdown ttsObj...");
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

        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        if (spCommonSounds != null) {
            spCommonSounds.release();
        }
    }

    /**
     *
     * @return integer array
     * in which first element [0] represents width of screen
     * and second element [1] represents height of the screen
     */
    public int[] getScreenWidthHeight() {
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
        File dir = new File(Environment.getExternalStorageDirectory(), getBaseDirectoryPath(dirShortcut));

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
        PendingIntent myKillIntent = PendingIntent.getActivity(context, PENDING_INTENT_ID, nextIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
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

    /**
     * HomeCustomViewGroup draws a home button. Touching it announces the button and vibrates,
     * a double tap on it performs the global home action.
     */
    public static class HomeCustomViewGroup extends ViewGroup {

        private Context context;
        private boolean homeButtonSelected = false;
        private boolean isVibrating = false;
        private boolean canVibrate = false;
        private Rect drawableRect;
        private Rect outlineRect;
        private int height;

        public HomeCustomViewGroup(Context context, int height) {
            super(context);
            this.context = context;
            drawableRect  = new Rect();
            outlineRect   = new Rect();
            this.height = height;
        }

        @Override
        protected void onLayout(boolean b, int i, int i1, int i2, int i3) {
            final int circleTopMargin = 2;
            final int circleBottomMargin = 2;
            final int outlineTopMargin = 0;
            final int outlineBottomMargin = 2;

            drawableRect.left  = getWidth()/2 - getHeight()/2  + circleTopMargin;
            drawableRect.top   = circleBottomMargin;
            drawableRect.bottom = getHeight() - circleBottomMargin;
            drawableRect.right = getWidth()/2 + getHeight()/2 - circleBottomMargin;

            outlineRect.left   = drawableRect.left - 40;
            outlineRect.top    = drawableRect.top - outlineTopMargin;
            outlineRect.bottom = drawableRect.bottom - outlineBottomMargin;
            outlineRect.right  = drawableRect.right + 40;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            Log.d(TAG, "onInterceptTouchEvent: intercepted");
            return true;
        }

        public void enableVibrate() {
            canVibrate = true;
        }

        public void disableVibrate() {
            canVibrate = false;
        }

        public void stopVibrating() {
            if (vibrator != null) {
                isVibrating = false;
                vibrator.cancel();
            }
        }

        public boolean handleMotionEvent(MotionEvent event, boolean sendTouchScreen) {
            if (event == null) {
                if (homeButtonSelected) {
                    deselectHomeButton();
                }
                return true;
            }

            // forward the touch to the touch screen listeners
            if(sendTouchScreen) {
                Feelif.sendActionTouchScreen(context, event, outlineRect.top + height, true);
            }

            // we want only one touch event, for multiple touches return true
            if (event.getPointerCount() != 1) {
                if (homeButtonSelected) {
                    deselectHomeButton();
                }
                return true;
            }
            // touch inside the button outline
            if (event.getX() >= outlineRect.left &&
                    event.getX() <= outlineRect.right &&
                    event.getRawY() >= outlineRect.top + height &&
                    event.getRawY() <= outlineRect.bottom + height) {

                if (vibrator == null) {
                    vibrator = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                }
                if (vibrator != null && canVibrate && !isVibrating) {
                    isVibrating = true;
                    vibrator.vibrate(Vibrate.customPatternGen(new float[]{0.9f, 1000}), 0);
                }

                if (!homeButtonSelected) {
                    selectHomeButton();
                }
                // double tap
                if (sendTouchScreen) {
                    doubleTap(event);
                }
            } else { // touch outside the button outline
                if (homeButtonSelected) {
                    deselectHomeButton();
                }
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (homeButtonSelected) {
                    deselectHomeButton();
                }
            }
            return true;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return handleMotionEvent(event, true);
        }

        private void selectHomeButton() {
            homeButtonSelected = true;
            final Intent intent = new Intent(ACTION_TEXT_TO_SPEECH);
            intent.putExtra(FEELIF_TEXT, context.getString(R.string.home_button));
            context.sendBroadcast(intent);
        }

        private void deselectHomeButton() {
            homeButtonSelected = false;
            stopVibrating();
        }

        // double tap
        private static final int MAXIMUM_DOUBLE_TAP_TIME = 400; // max time between double tap ( example one finger tap and another)
        private static final int MINIMUM_DOUBLE_TAP_TIME = 80; // min time between double tap
        private static final int MAXIMUM_DISTANCE_BETWEEN_TAPS = 100; // max distance between double tap
        boolean firstTap = true;
        long gestDoubleTapTime = java.util.Calendar.getInstance().getTimeInMillis();
        float maxDistanceAfterActionDownFirstTap = 0;
        float maxDistanceAfterActionDownSecondTap = 0;
        float [] gestDoubleTapCoords = new float[2];
        float [] gestDoubleTapSecondCoords = new float[2];

        private float getDistance(float coord1, float coord2) {
            return (coord1 >= coord2) ? (coord1 - coord2) : (coord2 - coord1);
        }

        private void doubleTap(MotionEvent event) {
            try {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    if (!firstTap && java.util.Calendar.getInstance().getTimeInMillis() - gestDoubleTapTime >= 300) { // first tap too old, start over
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
                    if (firstTap) {
                        maxDistanceAfterActionDownFirstTap = (float) Math.sqrt(Math.pow(this.getDistance(event.getX(),
                                gestDoubleTapCoords[0]), 2) + Math.pow(this.getDistance(event.getY(), gestDoubleTapCoords[1]), 2));
                        firstTap = false;
                        gestDoubleTapTime = java.util.Calendar.getInstance().getTimeInMillis();
                        if (maxDistanceAfterActionDownFirstTap > (drawableRect.right - drawableRect.left)) {
                            maxDistanceAfterActionDownFirstTap = -1;
                            maxDistanceAfterActionDownSecondTap = -1;
                            gestDoubleTapTime = java.util.Calendar.getInstance().getTimeInMillis();
                            firstTap = true;
                        }
                    } else {
                        maxDistanceAfterActionDownSecondTap = (float) Math.sqrt(Math.pow(this.getDistance(event.getX(),
                                gestDoubleTapSecondCoords[0]), 2) + Math.pow(this.getDistance(event.getY(), gestDoubleTapSecondCoords[1]), 2));
                        if (maxDistanceAfterActionDownFirstTap <= (drawableRect.right - drawableRect.left) &&
                                maxDistanceAfterActionDownSecondTap <= (drawableRect.right - drawableRect.left)) {
                            long gestDoubleTapSecondTime = java.util.Calendar.getInstance().getTimeInMillis() - gestDoubleTapTime;
                            if ((this.getDistance(gestDoubleTapSecondCoords[0], gestDoubleTapCoords[0]) < MAXIMUM_DISTANCE_BETWEEN_TAPS) && // distance between two taps
                                    (this.getDistance(gestDoubleTapSecondCoords[1], gestDoubleTapCoords[1]) < MAXIMUM_DISTANCE_BETWEEN_TAPS) && // distance between two taps
                                    (gestDoubleTapSecondTime < MAXIMUM_DOUBLE_TAP_TIME) && // time between two taps
                                    (gestDoubleTapSecondTime > MINIMUM_DOUBLE_TAP_TIME)) { // time between two taps
                                this.performDoubleTap();
                            }
                        }
                        maxDistanceAfterActionDownFirstTap = -1;
                        maxDistanceAfterActionDownSecondTap = -1;
                        gestDoubleTapTime = java.util.Calendar.getInstance().getTimeInMillis();
                        firstTap = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "HomeCustomViewGroup: doubleTap check error");
            }
        }

        public void performDoubleTap() {
            // Acts only while the button is selected, then clears the selection, so a tap that
            // already left the outline does nothing. The selection's looping vibration stops first.
            if (homeButtonSelected) {
                stopVibrating();
                if (vibrator == null) {
                    vibrator = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                }
                if (vibrator != null) {
                    vibrator.vibrate(100);
                }
                ((AccessibilityService) context).performGlobalAction(AccessibilityService.GLOBAL_ACTION_HOME);
                Intent clickIntent = new Intent(ACTION_FEELIF_HOME_BUTTON_PRESSED);
                context.sendBroadcast(clickIntent);
                homeButtonSelected = false;
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Drawable drawable = getResources().getDrawable(R.drawable.ic_home_black_24dp, null);
                drawable.setBounds(drawableRect);
                drawable.draw(canvas);
            }
            super.onDraw(canvas);
        }
    }

    /**
     * CustomViewGroup intercepts all touches and forwards them to the touch screen listeners.
     */
    public static class CustomViewGroup extends ViewGroup {
        private Context context;

        public CustomViewGroup(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            final float touchOffset = 0.0f;
            sendActionTouchScreen(context, event, touchOffset, false);
            return super.onTouchEvent(event);
        }

        @Override
        protected void onLayout(boolean b, int i, int i1, int i2, int i3) {}

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            Log.d(TAG, "onInterceptTouchEvent: intercepted");
            return true;
        }
    }

    /**
     * Default fragment for feelif menu
     */
    public static class MenuItemFragment extends Fragment {
        ViewGroup rootView;
        TextView itemText;
        TextView itemIcon;
        Typeface typeface = null;
        float iconSize = -1f;
        String typefacePath = "";

        public void setTypefacePath(String typefacePath) {
            this.typefacePath = typefacePath;
        }

        public void setName(String name) {
            if(itemText != null)
                itemText.setText(name);
        }

        public void setIcon(String icon) {
            if(itemIcon != null)
                itemIcon.setText(icon);
        }

        public void setTypeface(Typeface tf) {
            if(itemIcon != null) {
                itemIcon.setTypeface(tf);
            }
            else {
                typeface = tf;
            }
        }

        public void setIconSize(float iconSize) {
            if(itemIcon != null) {
                itemIcon.setTextSize(iconSize);
            }
            else {
                this.iconSize = iconSize;
            }
        }

        public void invalidate() {
            Log.d(TAG, "invalidating fragment...");
            if(rootView != null)
                rootView.invalidate();
            if(itemText != null)
                itemText.invalidate();
            if(itemIcon != null) {
                if (!typefacePath.isEmpty())
                    itemIcon.setTypeface(FontManager.getTypeface(getContext(), typefacePath));
                itemIcon.invalidate();
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflator,
                                 ViewGroup container, Bundle savedInstanceState) {
            // Inflate the menu item layout.
            rootView = (ViewGroup)inflator
                    .inflate(R.layout.fragment_menu_item, container, false);
            itemText = rootView.findViewById(R.id.floatingButtonText);
            itemIcon = rootView.findViewById(R.id.floatingButtonIcon);

            Bundle bundle = getArguments();
            if(bundle != null) {
                if(bundle.getString("text") != null) {
                    SpannableString word = new SpannableString(bundle.getString("text"));
                    word.setSpan(new RelativeSizeSpan(2f), 0, word.length(), 0);
                    itemText.setText(word);
                    itemText.setContentDescription(bundle.getString("text"));
                }
                if(bundle.getString("icon") != null) {
                    if(bundle.getString("typeface") != null) {
                        typefacePath = bundle.getString("typeface");
                        itemIcon.setTypeface(FontManager.getTypeface(getContext(), bundle.getString("typeface")));
                    } else {
                        typefacePath = FontManager.FONTAWESOME;
                        itemIcon.setTypeface(FontManager.getTypeface(getContext(), FontManager.FONTAWESOME));
                    }
                    SpannableString word = new SpannableString(bundle.getString("icon"));
                    word.setSpan(new RelativeSizeSpan(6f), 0, 1, 0);
                    itemIcon.setText(word);
                }
            }

            ViewPager.LayoutParams params = new ViewPager.LayoutParams();
            params.gravity = Gravity.CENTER_HORIZONTAL;
            rootView.setLayoutParams(params);
            return rootView;
        }
    }

    /* Caches typefaces loaded from assets */
    public static class FontManager {

        public static final String FONTAWESOME = "fontawesome.ttf";
        public static final String FONTAWESOME_V2 = "fontawesome5.otf";
        private static HashMap<String, Typeface> map;

        public static Typeface getTypeface(Context context, String font) {
            if(map == null)
                map = new HashMap<>();
            if(map.containsKey(font))
                return map.get(font);
            else {
                Typeface tf = Typeface.createFromAsset(
                        context.getAssets(), font);
                map.put(font, tf);
                return tf;
            }
        }

    }

    /**
     * LineSoundManager stores line sounds of every color and plays them...
     */
    public static class LineSoundManager {
        private boolean NEW_SOUNDS = true;

        Queue<Integer> spIDs = new LinkedList<>();

        int[] redSounds   = new int[8];
        int[] yellowSounds = new int[8];
        int[] greenSounds = new int[8];
        int[] blueSounds  = new int[8];
        int[] functionSounds  = new int[10];

        SoundPool sp;

        private ArrayList<Integer> sourceColors;

        public LineSoundManager(Context context) {
            sp = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);

            // load up all of the sounds
            loadSounds(context, redSounds,    new int[]{R.raw.red_0, R.raw.red_1, R.raw.red_2, R.raw.red_3, R.raw.red_4, R.raw.red_5, R.raw.red_6, R.raw.red_7});
            loadSounds(context, yellowSounds, new int[]{R.raw.yellow_0, R.raw.yellow_1, R.raw.yellow_2, R.raw.yellow_3, R.raw.yellow_4, R.raw.yellow_5, R.raw.yellow_6, R.raw.yellow_7});
            loadSounds(context, greenSounds,  new int[]{R.raw.green_0, R.raw.green_1, R.raw.green_2, R.raw.green_3, R.raw.green_4, R.raw.green_5, R.raw.green_6, R.raw.green_7});
            loadSounds(context, blueSounds,   new int[]{R.raw.blue_0, R.raw.blue_1, R.raw.blue_2, R.raw.blue_3, R.raw.blue_4, R.raw.blue_5, R.raw.blue_6, R.raw.blue_7});
            loadSounds(context, functionSounds,   new int[]{R.raw.c3, R.raw.g2, R.raw.g3, R.raw.g, R.raw.c1, R.raw.e, R.raw.beep, R.raw.c, R.raw.red_2, R.raw.red_4});



        }

        private void loadSounds(Context context, int[] arr, int[] res) {
            for (int i = 0; i < res.length; i++) {
                arr[i] = sp.load(context, res[i], 1);
            }
        }

        public void playMusic(int color, int direction, float volume) {
            Log.d(TAG, "playMusic: direction = " + direction);
            float rate = volume;
            rate = Math.max(0, rate);
            if(getSoundArray(color) == null)
                return;
            if(direction == 2) {
                spIDs.add(sp.play(getSoundArray(color)[6], 1, 1, 1, 0, rate));
            }
            if(direction == 3) {
                spIDs.add(sp.play(getSoundArray(color)[2], 1, 1, 1, 0, rate));
            }
            if(direction == 0) {
                spIDs.add(sp.play(getSoundArray(color)[0], 1, 0, 1, 0, rate));
            }
            if(direction == 1) {
                spIDs.add(sp.play(getSoundArray(color)[4], 0, 1, 1, 0, rate));
            }

            if(direction == 4) {
                spIDs.add(sp.play(getSoundArray(color)[3], 1, 0.4f, 1, 0, rate));
            }
            if(direction == 6) {
                spIDs.add(sp.play(getSoundArray(color)[7], 1, 0.4f, 1, 0, rate));
            }
            if(direction == 5) {
                spIDs.add(sp.play(getSoundArray(color)[1], 0.4f, 1, 1, 0, rate));
            }
            if(direction == 7) {
                spIDs.add(sp.play(getSoundArray(color)[5], 0.4f, 1, 1, 0, rate));
            }


        }

        public void playMusicGame(int color, int direction, int time) {
            int loopCount = time;
            loopCount = Math.max(loopCount, 0);
            if(getSoundArray(color) == null)
                return;
            if(direction == 2) {
                spIDs.add(sp.play(getSoundArray(color)[6], 1, 1, 1, loopCount, 1));
            }
            if(direction == 3) {
                spIDs.add(sp.play(getSoundArray(color)[2], 1, 1, 1, loopCount, 1));
            }
            if(direction == 0) {
                spIDs.add(sp.play(getSoundArray(color)[0], 1, 1, 1, loopCount, 1));
            }
            if(direction == 1) {
                spIDs.add(sp.play(getSoundArray(color)[4], 1, 1, 1, loopCount, 1));
            }

            if(direction == 4) {
                spIDs.add(sp.play(getSoundArray(color)[3], 1, 1, 1, loopCount, 1));
            }
            if(direction == 6) {
                spIDs.add(sp.play(getSoundArray(color)[7], 1, 1, 1, loopCount, 1));
            }
            if(direction == 5) {
                spIDs.add(sp.play(getSoundArray(color)[1], 1, 1, 1, loopCount, 1));
            }
            if(direction == 7) {
                spIDs.add(sp.play(getSoundArray(color)[5], 1, 1, 1, loopCount, 1));
            }

        }

        public void playMusic(int color, int direction) {
            Log.d(TAG, "playMusic: direction = " + direction);
            playMusic(color, direction, 1.0f);
        }

        @SuppressLint("DefaultLocale")
        public void playMusicGraph(String type) {
            Log.d(TAG, "type: " + type);
            if(type == null)
                return;
            if(type.equalsIgnoreCase("c3")) {
                spIDs.add(sp.play(functionSounds[0], 1, 1, 1, 0, 1));
            }
            if(type.equalsIgnoreCase("g2")) {
                spIDs.add(sp.play(functionSounds[1], 1, 1, 1, 0, 1));
            }
            if(type.equalsIgnoreCase("g3")) {
                spIDs.add(sp.play(functionSounds[2], 1, 0, 1, 0, 1));
            }
            if(type.equalsIgnoreCase("g")) {
                spIDs.add(sp.play(functionSounds[3], 0, 1, 1, 0, 1));
            }
            if(type.equalsIgnoreCase("c1")) {
                spIDs.add(sp.play(functionSounds[4], 1, 0.5f, 1, 0, 1));
            }
            if(type.equalsIgnoreCase("e")) {
                spIDs.add(sp.play(functionSounds[5], 1, 0.5f, 1, 0, 1));
            }
            if(type.equalsIgnoreCase("beep")) {
                spIDs.add(sp.play(functionSounds[6], 0.5f, 1, 1, 0, 1));
            }
            if(type.equalsIgnoreCase("c")) {
                spIDs.add(sp.play(functionSounds[7], 0.5f, 1, 1, 0, 1));
            }
            if(type.equalsIgnoreCase("red_2")) {
                spIDs.add(sp.play(functionSounds[8], 0.5f, 1, 1, 0, 1));
            }
            if(type.equalsIgnoreCase("red_4")) {
                spIDs.add(sp.play(functionSounds[9], 0.5f, 1, 1, 0, 1));
            }
        }

        public void setSourceColors(ArrayList<Integer> mSourceColors) {
            sourceColors = mSourceColors;
        }

        int[] getSoundArray(int color) {
            int[][] colors = new int[][]{redSounds, greenSounds, blueSounds, yellowSounds};
            if(color == -1 && NEW_SOUNDS)
                return redSounds;
            if(color == -255)
                return functionSounds;
            if(sourceColors != null) {
                for(int i = 0; i < sourceColors.size(); i++) {
                    if(color == sourceColors.get(i))
                        return colors[i % colors.length];

                }
                return redSounds;
            } else {
                int index = AccessibilityColors.getIndex(color);
                return colors[index];
            }

        }

        public void stopMusic() {
            while(!spIDs.isEmpty()) {
                Integer streamId = spIDs.poll();
                if (streamId != null) {
                    sp.stop(streamId);
                }
            }
            spIDs.clear();
        }

        public void destroy() {
            stopMusic();
            if (sp != null) {
                sp.release();
                sp = null;
            }
        }
    }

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
            allowedMoveDistancePixels = (int) Math.round((double) displayMetrics.densityDpi * 2.54 / 100);
            Log.d(TAG, "GestureDetection: allowedMoveDistancePixels: " + allowedMoveDistancePixels + ", density: " + displayMetrics.density + ", densityDpi: " + displayMetrics.densityDpi + ", scaledDensity: " + displayMetrics.scaledDensity);

            MIN_RAZDALJA_Y_MENI = Math.round(this.displayMetrics.heightPixels * 0.25f);
            MIN_RAZDALJA_Y_MENI_SINGLE = Math.round(Math.min(this.displayMetrics.widthPixels, this.displayMetrics.heightPixels) * 0.15f);

            MIN_X_LEN = Math.round(this.displayMetrics.widthPixels * 0.25f);
            MIN_X_LEN_SINGLE = Math.round(Math.min(this.displayMetrics.widthPixels, this.displayMetrics.heightPixels) * 0.15f);

            asManager = (AccessibilityManager) mWeakReference.get().getSystemService(Context.ACCESSIBILITY_SERVICE);
            isTalkbackEnabled = CheckAccessibility.isTalkbackEnabled(mWeakReference.get());

            SCALE_THRESH_UPPER = Math.round(Math.min(mWeakReference.get().getResources().getDisplayMetrics().widthPixels, mWeakReference.get().getResources().getDisplayMetrics().heightPixels) * 0.25f);

            if (mWeakReference.get().getResources().getDisplayMetrics().widthPixels < mWeakReference.get().getResources().getDisplayMetrics().heightPixels) {
                MAX_POINTERS_DIST_FOR_MOVE_X = Math.round(mWeakReference.get().getResources().getDisplayMetrics().widthPixels * 0.5f);
                MAX_POINTERS_DIST_FOR_MOVE_Y = Math.round(mWeakReference.get().getResources().getDisplayMetrics().heightPixels * 0.25f);
            } else {
                MAX_POINTERS_DIST_FOR_MOVE_X = Math.round(mWeakReference.get().getResources().getDisplayMetrics().widthPixels * 0.25f);
                MAX_POINTERS_DIST_FOR_MOVE_Y = Math.round(mWeakReference.get().getResources().getDisplayMetrics().heightPixels * 0.5f);
            }

            if (mWeakReference.get().getResources().getDisplayMetrics().widthPixels < mWeakReference.get().getResources().getDisplayMetrics().heightPixels) {
                MIN_POINTERS_DIST_FOR_GAME_GESTURE_UP = Math.round(mWeakReference.get().getResources().getDisplayMetrics().widthPixels * 0.05f);
                MIN_POINTERS_DIST_FOR_GAME_GESTURE_SLIDE = Math.round(mWeakReference.get().getResources().getDisplayMetrics().widthPixels * 0.15f);
            } else {
                MIN_POINTERS_DIST_FOR_GAME_GESTURE_UP = Math.round(mWeakReference.get().getResources().getDisplayMetrics().heightPixels * 0.05f);
                MIN_POINTERS_DIST_FOR_GAME_GESTURE_SLIDE = Math.round(mWeakReference.get().getResources().getDisplayMetrics().heightPixels * 0.15f);
            }

            /*
             * TALKBACK WATCHER ON CHANGE
             */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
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

            if (moveStarted) {
                if (event.getPointerCount() > 3 || !Feelif.isTouchPresent(event) || event.getPointerCount() < 1) {
                    moveStarted = false;
                    onMoveListener.onMoveUp();
                } else {
                    // PARTICULAR MOVE RUNNING
                    // call listeners
                    PointF currentPointFine = Feelif.getDotFromCoordinatesPrecise(new Point((int) event.getX(), (int) event.getY()));
                    Point currentPoint = new Point(Math.round(currentPointFine.x), Math.round(currentPointFine.y));
                    if (movePrevIndex != event.findPointerIndex(0)) {
                        movePrevIndex = event.findPointerIndex(0);
                        movePrevDot = currentPoint;
                        return;
                    }
                    if (triangleContainsPoint(currentPointFine) && ((currentPoint.x != movePrevDot.x) || (currentPoint.y != movePrevDot.y))) {
                        onMoveListener.onMove(movePrevDot, currentPoint);
                        movePrevDot = currentPoint;
                    }
                }
            } else if (event.getPointerCount() == 2 && (Math.abs(event.getX(0) - event.getX(1)) < MAX_POINTERS_DIST_FOR_MOVE_X && Math.abs(event.getY(0) - event.getY(1)) < MAX_POINTERS_DIST_FOR_MOVE_Y)) {
                absolutePointersMove += Math.abs(event.getX(0) - movePrevCoords0.x) + Math.abs(event.getY(0) - movePrevCoords0.y) +
                        (Math.abs(event.getX(1) - movePrevCoords1.x) + Math.abs(event.getY(1) - movePrevCoords1.y));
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
                        if (!gd.moveStarted && GestureDetection.this.detectScale) {
                            Log.d(TAG, "onScale: detected: " + detector.getScaleFactor() + ", zoom: " + zoomLevel);
                            mScaleDistance = detector.getCurrentSpan();
                            if ((zoomLevel >= 2 && detector.getScaleFactor() > 1)
                                    || (zoomLevel <= 0 && detector.getScaleFactor() < 1)) {
                                return true;
                            }
                            mScaleFactor *= detector.getScaleFactor();

                            float factorTrashholdDownBase;
                            float factorTrashholdUpBase;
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
                                listeningForScale = false;
                            } else if (zoomLevel < 2 && mScaleFactor > factorTrashholdUpBase) {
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
                if (helpScheduled) {
                    longPressListener.onLongPress(Math.round(prevX), Math.round(prevY));
                }
            }
        };

        private void listenForLongPress(MotionEvent event) {
            if (helpScheduled == false && event.getPointerCount() == 1) {
                handler.postDelayed(longPressRunnable, LONG_PRESS_DELAY);
                helpScheduled = true;
                prevX = event.getX(0);
                prevY = event.getY(0);
            } else if (Math.abs(event.getX(0) - prevX) > 20 || Math.abs(event.getY(0) - prevY) > 20 || event.getActionMasked() == MotionEvent.ACTION_UP) {
                purgeLongPress();
            }
        }

        private void purgeLongPress() {
            handler.removeCallbacks(longPressRunnable);
            helpScheduled = false;
        }

        int MAX_RAZLIKA_X_MENI = 300;
        int MAX_Y_DIST = 200;

        private int MAX_POINTERS_DIST_FOR_MOVE_X;
        private int MAX_POINTERS_DIST_FOR_MOVE_Y;

        /**
         * Detects a double tap from the given MotionEvents and notifies the double tap listener.
         */
        private void listenForDoubleTap(MotionEvent event) {
            if (!Feelif.hasCalibrationSettings() && doubleTapListenerCheckCalibrationSettings) return;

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

                int valid_tap_box;
                if (doubleTapListenerCheckCalibrationSettings) {
                    valid_tap_box = Feelif.getCalibrationSettings().getDotDiameterInPixels() * 2;
                } else {
                    valid_tap_box = (int) ((double) MIN_POINTERS_DIST_FOR_GAME_GESTURE_UP * 1.5);
                }

                if (firstTap) {
                    maxDistanceAfterActionDownFirstTap = (float) Math.sqrt(Math.pow(getDistance(event.getX(), gestDoubleTapCoords[0]), 2) + Math.pow(getDistance(event.getY(), gestDoubleTapCoords[1]), 2));

                    firstTap = false;
                    gestDoubleTapTime = Calendar.getInstance().getTimeInMillis();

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
                        if ((getDistance(gestDoubleTapSecondCoords[0], gestDoubleTapCoords[0]) < MAXIMUM_DISTANCE_BETWEEN_TAPS) && (getDistance(gestDoubleTapSecondCoords[1], gestDoubleTapCoords[1]) < MAXIMUM_DISTANCE_BETWEEN_TAPS)) {
                            if (timeDiff < MAXIMUM_DOUBLE_TAP_TIME && timeDiff > MINIMUM_DOUBLE_TAP_TIME) {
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

                    maxDistanceAfterActionDownFirstTap = -1;
                    maxDistanceAfterActionDownSecondTap = -1;

                    gestDoubleTapTime = Calendar.getInstance().getTimeInMillis();
                    firstTap = true;
                }
            }
        }

        /**
         * Detects the menu gesture. The speech is interrupted when the gesture is detected.
         */
        private void listenForOpenMenu(MotionEvent event) {
            if (isTalkbackEnabled) {
                if (menuOpenListener == null) return;
                Log.d(TAG, "listenForOpenMenu: talkback is enabled");
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        firstFingerDownLocation.x = (int) event.getX();
                        firstFingerDownLocation.y = (int) event.getY();
                        isGestureValid = true;
                        break;
                    case MotionEvent.ACTION_UP:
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
                if (event.getPointerCount() > 1) isGestureValid = false;
            } else {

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

                    currX[0] = coords[0].x;
                    currX[1] = coords[1].x;

                    currY[0] = coords[0].y;
                    currY[1] = coords[1].y;
                    Log.d(TAG, "coordsY add1: " + currY[0] + ", add2: " + currY[1]);
                    /*
                    gestStart is set to true once the timer below is started, so the check is not started again while it runs.
                    */
                    Log.d(TAG, "gestStart: " + gestStart);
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
                                    if (valid2 && coordsY1.lastElement() > coordsY1.firstElement() && coordsY2.lastElement() > coordsY2.firstElement()) {

                                        // Calling function that should be called when that gesture is detected:
                                        Feelif.this.getTextToSpeech().stop();
                                        menuOpenListener.onMenuOpen();
                                        menuOpenListener.onMenuOpenUp();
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

                                checkIfValid();

                                purgeAll();
                            }
                        };

                        menuOpenTimer.start();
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

        public void unregisterTouchExplorationChangeListener() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                asManager.removeTouchExplorationStateChangeListener(listener);
            }
        }

        private void listenForSinglePageSwitch(MotionEvent event) {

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

                MotionEvent.PointerCoords pointerCoords = new MotionEvent.PointerCoords();
                event.getPointerCoords(0, pointerCoords);

                currX_ch_pg_s = pointerCoords.x;
                currY_ch_pg_s = pointerCoords.y;

                if (!gestSingleSwitchStart) {

                    Log.d(TAG,
                            "listenForSinglePageSwitch: start");

                    singleSwitchPageTimer = new CountDownTimer(400L, 10L) {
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
                            gestureDetection.removeDuplicates(coordsXF1);
                            gestureDetection.removeDuplicates(coordsYF1);

                            int size = Math.min(coordsXF1.size(), coordsYF1.size());

                            boolean prevPredicted = false;
                            boolean nextPredicted = false;

                            if (!coordsXF1.isEmpty() && coordsXF1.size() >= 2) {
                                prevPredicted = true;
                                nextPredicted = true;
                            }

                            // preveri ce sta vsa zaznana gibanja v istesm smislu pravilno:
                            Log.d(gestureDetection.TAG, "listenForSinglePageSwitch: found points "
                                    + coordsXF1.size());

                            if (prevPredicted || nextPredicted) {

                                if (!coordsXF1.isEmpty()) {
                                    if ((coordsXF1.firstElement() > coordsXF1.lastElement())) {
                                        prevPredicted = false;
                                    }
                                }
                                if (!coordsXF1.isEmpty()) {
                                    if ((coordsXF1.firstElement() < coordsXF1.lastElement())) {
                                        nextPredicted = false;
                                    }
                                }
                                // preveri da je gesta dovolj velika
                                if (!coordsXF1.isEmpty()) {
                                    if ((Math.abs(coordsXF1.firstElement() - coordsXF1.lastElement()) < MIN_X_LEN_SINGLE)) {
                                        prevPredicted = false;
                                        nextPredicted = false;
                                    }
                                }

                                // preveri, da se y koordinata med gesto ne spreminja drasticno

                                for (int i1 = 0; i1 < size; i1++) {

                                    if ((!coordsXF1.isEmpty())
                                            && Math.abs(coordsYF1.elementAt(i1) - coordsYF1.firstElement()) > MAX_Y_DIST) {
                                        prevPredicted = false;
                                        nextPredicted = false;
                                    }
                                }

                                if (prevPredicted) {
                                    singlePageSwitch.onSingleLeftPageSwitch();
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
                singleCurrY = event.getY();
                singleCurrX = event.getX();
                MotionEvent.PointerCoords pointerCoords = new MotionEvent.PointerCoords();
                event.getPointerCoords(0, pointerCoords);
                if (!singleGestStart) {

                    Log.d(TAG,
                            "listenForSingleOpenMenu: start");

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

                            gestureDetection.removeDuplicates(singleCoordsY);

                            boolean upDownPredicted = false;
                            boolean downUpPredicted = false;
                            if (!singleCoordsY.isEmpty() && singleCoordsY.size() >= 2) {
                                upDownPredicted = true;
                            }
                            Log.d(TAG,
                                    "listenForSingleOpenMenu: found on Y axis" + singleCoordsY.size());
                            if (upDownPredicted) {
                                for (int i = 0; i < singleCoordsX.size(); i++) { // X koordinata se nesme spreminjat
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
                                    if (Math.abs(singleCoordsY.lastElement() - singleCoordsY.firstElement()) < MIN_RAZDALJA_Y_MENI_SINGLE) {
                                        upDownPredicted = false;
                                        downUpPredicted = false;
                                    }
                                }

                                if (upDownPredicted && (singleCoordsY.lastElement() > singleCoordsY.firstElement())) {
                                    singleMenuOpenListener.onSingleMenuOpen();
                                    singleMenuOpenListener.onSingleMenuOpenUp();
                                    purgeAll();
                                    return;
                                }
                                if (upDownPredicted && (singleCoordsY.lastElement() < singleCoordsY.firstElement())) {
                                    singleMenuOpenListener.onSingleMenuOpen();
                                    singleMenuOpenListener.onSingleMenuOpenDown();
                                    purgeAll();
                                    return;
                                }
                                if (singleDiagonalListener != null) {
                                    if (!upDownPredicted && downUpPredicted) {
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
                    if ((xVec.size() > i) && (xVec.elementAt(i).equals(xVec.elementAt(j)))) {
                        xVec.removeElementAt(j);
                        yVec.removeElementAt(j);
                    }
                }
            }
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

        void removeDuplicates(Vector coordsXF) {
            for (int i = 0; i < coordsXF.size(); i++) {
                for (int j = 0; j < coordsXF.size(); j++) {
                    if (i == j) {
                        continue;
                    }
                    if ((coordsXF.size() > i) && (coordsXF.elementAt(i).equals(coordsXF.elementAt(j)))) {
                        coordsXF.removeElementAt(j);
                    }
                }
            }
        }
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
            return getWidth() / (float) (dotColumns - 1);
        }

        /**
         * APIs for getting the difference between two neighbouring rows of the dot matrix.
         *
         * @return The difference between two neighbouring rows in pixels.
         */
        public float getDeltaY() {
            return getHeight() / (float) (dotRows - 1);
        }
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
                layoutParams.height = width;
                layoutParams.leftMargin = centerX - radius;
                layoutParams.topMargin = centerY - radius;
                setColor(baseColor);
                setLayoutParams(layoutParams);
                selectedCounter++;
            } else {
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
            return ((RelativeLayout.LayoutParams) getLayoutParams()).leftMargin;
        }

        public int getYmargin() {
            return ((RelativeLayout.LayoutParams) getLayoutParams()).topMargin;
        }

        public int getDiameter() {
            return ((RelativeLayout.LayoutParams) getLayoutParams()).width;
        }

        public void setColor(String color) {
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

    /**
     * Class used to wrap MediaPlayer callback. It is used to restore the player to its initial state.
     */
    class MediaPlayerCompleteListener implements MediaPlayer.OnCompletionListener {
        public void onCompletion(MediaPlayer player) {
            // notify the listener (if we had one) that completion occurred
            if (onCompletionListener != null)
                onCompletionListener.onCompletion(player);
            // in any case reset the player
            player.reset();
        }
    }

    /**
     * Class used to represent a color for accessibility patterns algorithm.
     */
    public static class AccessibilityColors implements Parcelable {

        public static final Parcelable.Creator<AccessibilityColors> CREATOR = new Parcelable.Creator<AccessibilityColors>() {
            public AccessibilityColors createFromParcel(Parcel in) {
                return new AccessibilityColors(in);
            }

            public AccessibilityColors[] newArray(int size) {
                return new AccessibilityColors[size];
            }
        };

        /**
         * Mode deciding how colors are picked from a color space in getSomeColors.
         */
        public enum VIB_MODE {
            INTENSITY_BRIGHTNESS,
            PATTERN_BRIGHTNESS
        }

        /**
         * Color fillings. May be used if not desired to use ALL colors at once.
         */
        public enum COLORSPACE {
            /**
             * Colorspace of 16 Windows colors.
             */
            WINDOWS_16,
            /**
             * Colorspace of 16 Mac colors.
             */
            MAC_16,
            /**
             * Basic colorspace of 16 colors.
             */
            BASIC_COLORS_1,
            /**
             * Second basic colorspace of 16 colors.
             */
            BASIC_COLORS_2,
            /**
             * Colorspace of 16 bright colors.
             */
            BRIGHT_COLORS,
        }

        /**
         * All basic colors.
         */
        public enum COLOR {
            WHITE,
            LIGHT_GRAY,
            YELLOW,
            ORANGE,
            RED,
            GREEN,
            BLUE,
            VIOLET,
            PINK,
            BROWN,
            LIME_GREEN,
            TEAL,
            MAGENTA,
            DARK_GRAY,
            BLACK,
            NAVY,
            DARK_BLUE,
            DARK_GREEN,
            BEIGE,
            GRAY,
            BRIGHT_WHITE,
            BRIGHT_YELLOW,
            BRIGHT_MAGENTA,
            BRIGHT_RED,
            BRIGHT_CYAN,
            BRIGHT_GREEN,
            BRIGHT_BLUE,
            CYAN,
            // WINDOWS COLORS
            MAROON,
            OLIVE,
            PURPLE,
            FUCHSIA,
            AQUA,
            SILVER,
            // MAC COLORS
            TAN,
            MEDIUM_GRAY
        }

        private final static float TIME_INTERVAL = 200f;
        private static final float VIB_OFF = 0.1f;
        private static final float VIB_1 = 0.1f;
        private static final float VIB_2 = 0.325f;
        private static final float VIB_3 = 0.55f;
        private static final float VIB_4 = 0.775f;
        private static final float VIB_5 = 1.0f;
        private static final float VIB_3_1 = 0.775f;
        private static final float VIB_4_1 = 1.0f;
        private static final float V_0 = 0.0f;
        private static final float VIB_2_1 = 0.55f;
        private static final float VIB_1_1 = 0.325f;
        private static final float V_1 = 0.2f;
        private static final float V_2 = 1.0f;
        private static final float MATRIX_TIME = 150f;
        private static final float MAX_TIME = 1000f;

        private static final int COLOR_MASK_RED = 0x99FF0000;
        private static final int COLOR_MASK_GREEN = 0x9900FF00;
        private static final int COLOR_MASK_BLUE = 0x990000FF;

        private static final float THIRD_TIME = MAX_TIME / 3;
        private static final float FOURTH_TIME = MAX_TIME / 4;
        private static final float HALF_TIME = MAX_TIME / 2;
        private static final float HIGH_INTENSITY = 1.0f;
        private static final float LOW_INTENSITY = 0.1f;

        private static final int VALUE_WHITE = 0xffffffff;
        private static final int VALUE_LIGHT_GRAY = 0xffaaaaaa;
        private static final int VALUE_YELLOW = 0xfff3e130;
        private static final int VALUE_ORANGE = 0xffff7f00;
        private static final int VALUE_RED = 0xffaa0000;
        private static final int VALUE_GREEN = 0xff00aa00;
        private static final int VALUE_BLUE = 0xff0000aa;
        private static final int VALUE_VIOLET = 0xff7f00ff;
        private static final int VALUE_PINK = 0xffff007f;
        private static final int VALUE_BROWN = 0xffaa5500;
        private static final int VALUE_LIME_GREEN = 0xff7fff00;
        private static final int VALUE_TEAL = 0xff00ffff;
        private static final int VALUE_MAGENTA = 0xffaa00aa;
        private static final int VALUE_DARK_GRAY = 0xff555555;
        private static final int VALUE_BLACK = 0xff000000;
        private static final int VALUE_NAVY = 0xff0000ff;
        private static final int VALUE_DARK_BLUE = 0xff0000cc;
        private static final int VALUE_DARK_GREEN = 0xff009900;
        private static final int VALUE_BEIGE = 0xffecbc98;
        private static final int VALUE_GRAY = 0xff888888;
        // custom
        private static final int VALUE_BRIGHT_WHITE = 0xffffffff;
        private static final int VALUE_BRIGHT_YELLOW = 0xffffff55;
        private static final int VALUE_BRIGHT_MAGENTA = 0xffff55ff;
        private static final int VALUE_BRIGHT_RED = 0xffff5555;
        private static final int VALUE_BRIGHT_CYAN = 0xff55ffff;
        private static final int VALUE_BRIGHT_GREEN = 0xff55ff55;
        private static final int VALUE_BRIGHT_BLUE = 0xff5555ff;
        private static final int VALUE_CYAN = 0xff00aaaa;
        // windows colours
        private static final int VALUE_WIN_FUCHSIA = 0xffff00ff;
        private static final int VALUE_WIN_BLUE = 0xff0000ff;
        private static final int VALUE_WIN_NAVY = 0xff000080;
        private static final int VALUE_WIN_PURPLE = 0xff800080;
        private static final int VALUE_WIN_AQUA = 0xff00ffff;
        private static final int VALUE_WIN_TEAL = 0xff008080;
        private static final int VALUE_WIN_MAROON = 0xff800000;
        private static final int VALUE_WIN_RED = 0xffff0000;
        private static final int VALUE_WIN_OLIVE = 0xff808000;
        private static final int VALUE_WIN_LIME = 0xff00ff00;
        private static final int VALUE_WIN_GREEN = 0xff008000;
        private static final int VALUE_WIN_SILVER = 0xffc0c0c0;
        private static final int VALUE_WIN_YELLOW = 0xffffff00;
        private static final int VALUE_WIN_GRAY = 0xff808080;
        // MAC colors
        private static final int VALUE_MAC_GREEN = 0xff1fb714;
        private static final int VALUE_MAC_YELLOW = 0xfffbf305;
        private static final int VALUE_MAC_DARK_GREEN = 0xff006412;
        private static final int VALUE_MAC_ORANGE = 0xffff6403;
        private static final int VALUE_MAC_BROWN = 0xff562c05;
        private static final int VALUE_MAC_RED = 0xffdd0907;
        private static final int VALUE_MAC_TAN = 0xff90713a;
        private static final int VALUE_MAC_MAGENTA = 0xfff20884;
        private static final int VALUE_MAC_LIGHT_GRAY = 0xffc0c0c0;
        private static final int VALUE_MAC_PURPLE = 0xff4700a5;
        private static final int VALUE_MAC_MEDIUM_GRAY = 0xff808080;
        private static final int VALUE_MAC_BLUE = 0xff0000d3;
        private static final int VALUE_MAC_DARK_GRAY = 0xff404040;
        private static final int VALUE_MAC_CYAN = 0xff02abea;
        private static final int VALUE_MAC_BLACK = 0xff000000;

        public static final AccessibilityColors colorWhite = new AccessibilityColors(COLOR.WHITE, VALUE_WHITE);
        public static final AccessibilityColors colorLightGray = new AccessibilityColors(COLOR.LIGHT_GRAY, VALUE_LIGHT_GRAY);
        public static final AccessibilityColors colorYellow = new AccessibilityColors(COLOR.YELLOW, VALUE_YELLOW);
        public static final AccessibilityColors colorOrange = new AccessibilityColors(COLOR.ORANGE, VALUE_ORANGE);
        public static final AccessibilityColors colorRed = new AccessibilityColors(COLOR.RED, VALUE_RED);
        public static final AccessibilityColors colorGreen = new AccessibilityColors(COLOR.GREEN, VALUE_GREEN);
        public static final AccessibilityColors colorBlue = new AccessibilityColors(COLOR.BLUE, VALUE_BLUE);
        public static final AccessibilityColors colorNavy = new AccessibilityColors(COLOR.NAVY, VALUE_NAVY);
        public static final AccessibilityColors colorViolet = new AccessibilityColors(COLOR.VIOLET, VALUE_VIOLET);
        public static final AccessibilityColors colorPink = new AccessibilityColors(COLOR.PINK, VALUE_PINK);
        public static final AccessibilityColors colorBrown = new AccessibilityColors(COLOR.BROWN, VALUE_BROWN);
        public static final AccessibilityColors colorLimeGreen = new AccessibilityColors(COLOR.LIME_GREEN, VALUE_LIME_GREEN);
        public static final AccessibilityColors colorTeal = new AccessibilityColors(COLOR.TEAL, VALUE_TEAL);
        public static final AccessibilityColors colorMagenta = new AccessibilityColors(COLOR.MAGENTA, VALUE_MAGENTA);
        public static final AccessibilityColors colorDarkGray = new AccessibilityColors(COLOR.DARK_GRAY, VALUE_DARK_GRAY);
        public static final AccessibilityColors colorBlack = new AccessibilityColors(COLOR.BLACK, VALUE_BLACK);
        public static final AccessibilityColors colorBeige = new AccessibilityColors(COLOR.BEIGE, VALUE_BEIGE);
        public static final AccessibilityColors colorDarkGreen = new AccessibilityColors(COLOR.DARK_GREEN, VALUE_DARK_GREEN);
        public static final AccessibilityColors colorDarkBlue = new AccessibilityColors(COLOR.DARK_BLUE, VALUE_DARK_BLUE);
        public static final AccessibilityColors colorGray = new AccessibilityColors(COLOR.GRAY, VALUE_GRAY);
        //customs
        public static final AccessibilityColors colorBrightWhite = new AccessibilityColors(COLOR.BRIGHT_WHITE, VALUE_BRIGHT_WHITE);
        public static final AccessibilityColors colorBrightYellow = new AccessibilityColors(COLOR.BRIGHT_YELLOW, VALUE_BRIGHT_YELLOW);
        public static final AccessibilityColors colorBrightMagenta = new AccessibilityColors(COLOR.BRIGHT_MAGENTA, VALUE_BRIGHT_MAGENTA);
        public static final AccessibilityColors colorBrightRed = new AccessibilityColors(COLOR.BRIGHT_RED, VALUE_BRIGHT_RED);
        public static final AccessibilityColors colorBrightCyan = new AccessibilityColors(COLOR.BRIGHT_CYAN, VALUE_BRIGHT_CYAN);
        public static final AccessibilityColors colorBrightGreen = new AccessibilityColors(COLOR.BRIGHT_GREEN, VALUE_BRIGHT_GREEN);
        public static final AccessibilityColors colorBrightBlue = new AccessibilityColors(COLOR.BRIGHT_BLUE, VALUE_BRIGHT_BLUE);
        public static final AccessibilityColors colorCyan = new AccessibilityColors(COLOR.CYAN, VALUE_CYAN);
        // windows colors
        public static final AccessibilityColors color_WIN_black = colorBlack;
        public static final AccessibilityColors color_WIN_gray = new AccessibilityColors(COLOR.GRAY, VALUE_WIN_GRAY);
        public static final AccessibilityColors color_WIN_maroon = new AccessibilityColors(COLOR.MAROON, VALUE_WIN_MAROON);
        public static final AccessibilityColors color_WIN_red = new AccessibilityColors(COLOR.RED, VALUE_WIN_RED);
        public static final AccessibilityColors color_WIN_green = new AccessibilityColors(COLOR.GREEN, VALUE_WIN_GREEN);
        public static final AccessibilityColors color_WIN_lime = new AccessibilityColors(COLOR.LIME_GREEN, VALUE_WIN_LIME);
        public static final AccessibilityColors color_WIN_olive = new AccessibilityColors(COLOR.OLIVE, VALUE_WIN_OLIVE);
        public static final AccessibilityColors color_WIN_yellow = new AccessibilityColors(COLOR.YELLOW, VALUE_WIN_YELLOW);
        public static final AccessibilityColors color_WIN_navy = new AccessibilityColors(COLOR.NAVY, VALUE_WIN_NAVY);
        public static final AccessibilityColors color_WIN_blue = new AccessibilityColors(COLOR.BLUE, VALUE_WIN_BLUE);
        public static final AccessibilityColors color_WIN_purple = new AccessibilityColors(COLOR.PURPLE, VALUE_WIN_PURPLE);
        public static final AccessibilityColors color_WIN_fuchsia = new AccessibilityColors(COLOR.FUCHSIA, VALUE_WIN_FUCHSIA);
        public static final AccessibilityColors color_WIN_teal = new AccessibilityColors(COLOR.TEAL, VALUE_WIN_TEAL);
        public static final AccessibilityColors color_WIN_aqua = new AccessibilityColors(COLOR.AQUA, VALUE_WIN_AQUA);
        public static final AccessibilityColors color_WIN_silver = new AccessibilityColors(COLOR.SILVER, VALUE_WIN_SILVER);
        public static final AccessibilityColors color_WIN_white = colorWhite;
        // mac colors
        public static final AccessibilityColors color_MAC_white = color_WIN_white;
        public static final AccessibilityColors color_MAC_green = new AccessibilityColors(COLOR.GREEN, VALUE_MAC_GREEN);
        public static final AccessibilityColors color_MAC_yellow = new AccessibilityColors(COLOR.YELLOW, VALUE_MAC_YELLOW);
        public static final AccessibilityColors color_MAC_darkGreen = new AccessibilityColors(COLOR.DARK_GREEN, VALUE_MAC_DARK_GREEN);
        public static final AccessibilityColors color_MAC_orange = new AccessibilityColors(COLOR.ORANGE, VALUE_MAC_ORANGE);
        public static final AccessibilityColors color_MAC_brown = new AccessibilityColors(COLOR.BROWN, VALUE_MAC_BROWN);
        public static final AccessibilityColors color_MAC_red = new AccessibilityColors(COLOR.RED, VALUE_MAC_RED);
        public static final AccessibilityColors color_MAC_tan = new AccessibilityColors(COLOR.TAN, VALUE_MAC_TAN);
        public static final AccessibilityColors color_MAC_magenta = new AccessibilityColors(COLOR.MAGENTA, VALUE_MAC_MAGENTA);
        public static final AccessibilityColors color_MAC_lightGray = new AccessibilityColors(COLOR.LIGHT_GRAY, VALUE_MAC_LIGHT_GRAY);
        public static final AccessibilityColors color_MAC_purple = new AccessibilityColors(COLOR.PURPLE, VALUE_MAC_PURPLE);
        public static final AccessibilityColors color_MAC_mediumGray = new AccessibilityColors(COLOR.MEDIUM_GRAY, VALUE_MAC_MEDIUM_GRAY);
        public static final AccessibilityColors color_MAC_blue = new AccessibilityColors(COLOR.BLUE, VALUE_MAC_BLUE);
        public static final AccessibilityColors color_MAC_darkGray = new AccessibilityColors(COLOR.DARK_GRAY, VALUE_MAC_DARK_GRAY);
        public static final AccessibilityColors color_MAC_cyan = new AccessibilityColors(COLOR.CYAN, VALUE_MAC_CYAN);
        public static final AccessibilityColors color_MAC_black = new AccessibilityColors(COLOR.BLACK, VALUE_MAC_BLACK);

        public static final VIB_MODE vibMode = VIB_MODE.INTENSITY_BRIGHTNESS;

        // vibration intensities used for patterns
        private static final float[] intens = new float[]{VIB_2, VIB_3, VIB_4, VIB_5};

        private static AccessibilityColors[] colors = new AccessibilityColors[]{colorRed, colorGreen, colorBlue, colorYellow};
        private static int[] maskColors = new int[]{COLOR_MASK_RED, COLOR_MASK_BLUE, COLOR_MASK_GREEN};

        private COLOR type;
        private int value;

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(type.name());
            dest.writeInt(value);
        }

        private AccessibilityColors(Parcel in) {
            type = COLOR.valueOf(in.readString());
            value = in.readInt();
        }

        private AccessibilityColors(COLOR type, int value) {
            this.type = type;
            this.value = value;
        }

        public COLOR getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        public String getName(Context context) {
            switch (type) {
                case RED:
                    return context.getString(R.string.color_red);
                case BLUE:
                    return context.getString(R.string.color_blue);
                case GREEN:
                    return context.getString(R.string.color_green);
                case YELLOW:
                    return context.getString(R.string.color_yellow);
                case PINK:
                    return context.getString(R.string.color_pink);
                case ORANGE:
                    return context.getString(R.string.color_orange);
                case VIOLET:
                    return context.getString(R.string.color_purple);
                case BROWN:
                    return context.getString(R.string.color_brown);
                case NAVY:
                    return context.getString(R.string.color_navy);
                case BLACK:
                    return context.getString(R.string.color_black);
                case WHITE:
                    return context.getString(R.string.color_white);
                case TEAL:
                    return context.getString(R.string.color_turquoise);
                case GRAY:
                    return context.getString(R.string.color_gray);
                case MAGENTA:
                    return context.getString(R.string.color_magenta);
                case LIME_GREEN:
                    return context.getString(R.string.color_lime_green);
                case DARK_GRAY:
                    return context.getString(R.string.color_dark_gray);
                case DARK_BLUE:
                    return context.getString(R.string.color_dark_blue);
                case BEIGE:
                    return context.getString(R.string.color_beige);
                case DARK_GREEN:
                    return context.getString(R.string.color_dark_green);
                case LIGHT_GRAY:
                    return context.getString(R.string.color_light_gray);
                case BRIGHT_BLUE:
                    return context.getString(R.string.color_bright_blue);
                case BRIGHT_RED:
                    return context.getString(R.string.color_bright_red);
                case BRIGHT_YELLOW:
                    return context.getString(R.string.color_yellow);
                case BRIGHT_GREEN:
                    return context.getString(R.string.color_bright_green);
                case BRIGHT_MAGENTA:
                    return context.getString(R.string.color_bright_magenta);
                case BRIGHT_CYAN:
                    return context.getString(R.string.color_bright_cyan);
                case BRIGHT_WHITE:
                    return context.getString(R.string.color_white);
                case CYAN:
                    return context.getString(R.string.color_cyan);
                // windows
                case FUCHSIA:
                    return context.getString(R.string.color_pink);
                case PURPLE:
                    return context.getString(R.string.color_purple);
                case AQUA:
                    return context.getString(R.string.color_aqua);
                case MAROON:
                    return context.getString(R.string.color_bordo);
                case OLIVE:
                    return context.getString(R.string.color_olive);
                case SILVER:
                    return context.getString(R.string.color_silver);
                // mac
                case MEDIUM_GRAY:
                    return context.getString(R.string.color_medium_gray);
                case TAN:
                    return context.getString(R.string.color_tan);
            }
            return "";
        }

        /**
         * Returns a subset of the colors of the given color space. In PATTERN_BRIGHTNESS mode every
         * step-th color starting at start is taken, otherwise step consecutive colors starting at start.
         *
         * @param space desired color space
         * @param start is index of the first color in color space
         * @param step  distance between taken colors, or number of taken colors
         * @return some of the colors of the color space
         * @see COLORSPACE
         */
        public static AccessibilityColors[] getSomeColors(COLORSPACE space, int start, int step) {
            AccessibilityColors[] all = getAllColors(space);
            ArrayList<AccessibilityColors> curC = new ArrayList<AccessibilityColors>();

            if (vibMode == VIB_MODE.PATTERN_BRIGHTNESS)
                for (int j = start; j < all.length; j += step)
                    curC.add(all[j]);
            else
                for (int j = start; j < start + step; j++)
                    curC.add(all[j]);
            return curC.toArray(new AccessibilityColors[curC.size()]);
        }

        /**
         * Returns all colors of the given color space.
         */
        public static AccessibilityColors[] getAllColors(COLORSPACE space) {
            switch (space) {
                case BASIC_COLORS_2:
                    return new AccessibilityColors[]{
                            colorWhite, colorYellow, colorRed, colorBlue,
                            colorBlack, colorPink, colorOrange, colorGreen,
                            colorViolet, colorDarkBlue, colorLightGray, colorGray,
                            colorDarkGray, colorDarkGreen, colorBrown, colorBeige
                    };
                case BRIGHT_COLORS:
                    return new AccessibilityColors[]{
                            colorBrightWhite, colorBrightYellow, colorBrightMagenta, colorBrightRed,
                            colorLightGray, colorBrown, colorMagenta, colorRed,
                            colorBrightCyan, colorBrightGreen, colorBrightBlue, colorDarkGray,
                            colorCyan, colorGreen, colorBlue, colorBlack
                    };
                case WINDOWS_16:
                    return new AccessibilityColors[]{
                            color_WIN_yellow, color_WIN_aqua, color_WIN_fuchsia, color_WIN_white,
                            color_WIN_olive, color_WIN_teal, color_WIN_purple, color_WIN_silver,
                            color_WIN_lime, color_WIN_blue, color_WIN_red, color_WIN_gray,
                            color_WIN_green, color_WIN_navy, color_WIN_maroon, color_WIN_black
                    };
                case MAC_16:
                    return new AccessibilityColors[]{
                            color_MAC_white, color_MAC_green, color_MAC_yellow, color_MAC_darkGreen,
                            color_MAC_orange, color_MAC_brown, color_MAC_red, color_MAC_tan,
                            color_MAC_magenta, color_MAC_lightGray, color_MAC_purple, color_MAC_mediumGray,
                            color_MAC_blue, color_MAC_darkGray, color_MAC_cyan, color_MAC_black
                    };
                case BASIC_COLORS_1:
                default:
                    return new AccessibilityColors[]{
                            colorWhite, colorLightGray, colorYellow, colorLimeGreen,
                            colorGreen, colorTeal, colorBlue, colorNavy,
                            colorViolet, colorMagenta, colorPink, colorRed,
                            colorOrange, colorBrown, colorDarkGray, colorBlack
                    };
            }
        }

        public enum FLAVOUR {
            BASIC_COLORS, ARRAY_INT_PAT, PREDETERMINED
        }

        public static AccessibilityColors getAccessibilityColor(int color) {
            if (colorRed.getValue() == color) {
                return colorRed;
            }
            if (colorGreen.getValue() == color) {
                return colorGreen;
            }
            if (colorYellow.getValue() == color) {
                return colorYellow;
            }
            if (colorBlue.getValue() == color) {
                return colorBlue;
            }
            return null;
        }

        public static int getColor(int index) {
            return colors[index % colors.length].getValue();
        }

        public static int getIndex(int colorValue) {
            for (int i = 0; i < colors.length; i++) {
                if (colorValue == colors[i].getValue()) {
                    return i;
                }
            }
            return 0;
        }

        public static int getMaskColor(int index) {
            return maskColors[index % maskColors.length];
        }

        public static float[] generateVibration(AccessibilityColors colorObject,
                                                COLORSPACE whichColorSpaceToUse,
                                                FLAVOUR which) {

            switch (which) {

                // Colors without a basic pattern fall through to the matrix lookup
                case BASIC_COLORS: {

                    switch (colorObject.getType()) {
                        case RED: {
                            return (new float[]{0.55f, 1000});
                        }
                        case GREEN: {
                            return (new float[]{0.325f, 500, 0.775f, 500}); //0.325, 0.775
                        }
                        case BLUE: {
                            return (new float[]{0.775f, 1000});
                        }
                        case YELLOW: {
                            return (new float[]{0.325f, 1000});

                        }
                        case PINK: {
                            return (new float[]{0.1f, 500, 0.55f, 500});
                        }
                        case VIOLET: {
                            return (new float[]{0.55f, 500, 0.775f, 500});
                        }
                        case ORANGE: {
                            return (new float[]{0.325f, 500, 0.55f, 500});
                        }
                        case BROWN: {
                            return (new float[]{0.325f, 333.33334f, 0.55f,
                                    333.33334f, 0.775f, 333.33334f});
                        }
                        case BLACK: {
                            return (new float[]{1f, 1000});
                        }
                        case WHITE: {
                            return (new float[]{0.10f, 1000});
                        }
                        case DARK_GRAY: {
                            return (new float[]{0.10f, 333.33334f, 1f, 333.33334f, 1f, 333.33334f});
                        }
                        case LIGHT_GRAY: {
                            return (new float[]{0.1f, 333.33334f,
                                    0.1f, 333.33334f,
                                    1.f, 333.33334f});
                        }
                        case GRAY: {
                            return (new float[]{0.1f, 500,
                                    1f, 500});
                        }
                        case BEIGE: {
                            return (new float[]{0.1f, 250,
                                    0.325f, 250,
                                    0.55f, 250,
                                    0.775f, 250});
                        }
                        case DARK_GREEN: {
                            return (new float[]{0.325f, 333.33334f,
                                    0.775f, 333.33334f,
                                    1.f, 333.33334f});
                        }
                        case DARK_BLUE: {
                            return (new float[]{0.775f, 500,
                                    1.f, 500});
                        }
                        default:
                            break;
                    }
                }

                // Colors not found in the matrix fall through to the predetermined patterns
                case ARRAY_INT_PAT: {
                    COLOR[][] usedColors = getColorIntensities(whichColorSpaceToUse);
                    for (int intens = 0; intens < usedColors.length; intens++) {
                        COLOR[] colors = usedColors[intens];
                        for (int col = 0; col < colors.length; col++) {
                            if (colors[col] == colorObject.getType()) {
                                if (AccessibilityColors.vibMode
                                        == VIB_MODE.INTENSITY_BRIGHTNESS) {
                                    return (getMatrixVib(intens, col));
                                } else {
                                    return (getMatrixVib(col, intens));
                                }
                            }
                        }
                    }
                }

                case PREDETERMINED: {
                    switch (colorObject.getType()) {

                        case YELLOW: {
                            return (new float[]{0.2f, 250, 1f, 250, 0f, 500});
                        }

                        case RED: {
                            return (new float[]{1f, 250, 0.2f, 250, 0.2f, 500});
                        }

                        case GREEN: {
                            return (new float[]{1f, 500, 0.2f, 500});
                        }

                        case BLUE: {
                            return (new float[]{1f, 250, 0f, 250, 1f, 250, 0f, 250});
                        }

                        case PINK: {
                            return (new float[]{0.2f, 250, 1f, 250, 0.2f, 250, 0f, 250});
                        }

                        case VIOLET: {
                            return (new float[]{0.2f, 250, 0f, 250, 1f, 250, 0f, 250});
                        }

                        case ORANGE: {
                            return (new float[]{0.2f, 250, 1f, 500, 0f, 250});
                        }

                        case BROWN: {
                            return (new float[]{1f, 250, 0.2f, 250, 0f, 500});
                        }

                        case BLACK: {
                            return (new float[]{1f, 1000});
                        }

                        case WHITE: {
                            return (new float[]{0.2f, 250, 0f, 250, 0f, 500});
                        }

                        case DARK_GRAY: {
                            return (new float[]{0.2f, 1000});
                        }


                        case LIGHT_GRAY: {
                            return (new float[]{0.2f, 500, 0f, 500});
                        }

                        case GRAY: {
                            return (new float[]{0.2f, 500, 0.2f, 250, 0, 250});
                        }

                        case BEIGE: {
                            return (new float[]{0.2f, 250, 0f, 250, 0.2f, 250, 0f, 250});
                        }

                        case DARK_GREEN: {
                            return (new float[]{0.2f, 250, 1f, 250, 1f, 500});
                        }

                        case DARK_BLUE: {
                            return (new float[]{1f, 250, 0.2f, 250, 1f, 250, 0.2f, 250});
                        }
                        default:
                            return new float[]{1, 2000};
                    }
                }

                default:
                    return new float[]{1, 2000};
            }
        }

        /**
         * Generate a vibration pattern with a strong pulse at each of the given
         * points and a weak one elsewhere.
         *
         * @param drawnFromPoints points of the vibration pattern
         * @return vibration pattern
         */
        private static long[] generatePointsPattern(final int[] drawnFromPoints) {
            HashSet<Integer> pointSet = new HashSet<>();
            for (int i : drawnFromPoints) {
                pointSet.add(i);
            }
            float[] pat = new float[12];
            for (int i = 0; i < pat.length; i += 2) {
                if (pointSet.contains(i / 2 + 1)) {
                    pat[i] = HIGH_INTENSITY;
                } else {
                    pat[i] = LOW_INTENSITY;
                }
                pat[i + 1] = 200;
            }
            /**
             * The pause after the last vibration point*
             */
            pat[pat.length - 2] = 0f;
            pat[pat.length - 1] = 300;
            return Vibrate.customPatternGen(pat);
        }

        private static int getIntensityForColor(COLOR color) {
            return 10;
        }

        /**
         * Groups the colors of the color space into rows of four.
         */
        private static COLOR[][] getColorIntensities(COLORSPACE whichColorSpaceToUse) {
            AccessibilityColors[] accessibilityColors = getAllColors(whichColorSpaceToUse);
            final COLOR[][] colors = new COLOR[4][];
            for (int i = 0; i < accessibilityColors.length; i += 4) {
                colors[i / 4] = new COLOR[]{
                        accessibilityColors[i].getType(),
                        accessibilityColors[i + 1].getType(),
                        accessibilityColors[i + 2].getType(),
                        accessibilityColors[i + 3].getType()
                };
            }
            return colors;
        }

        // Vibration pattern for the given intensity index and interval index
        public static float[] getMatrixVib(int intens, int inter) {
            float intensity = AccessibilityColors.intens[intens];
            switch (inter) {
                case 0: {
                    return new float[]{intensity, 150, 0, 700};
                }
                case 1: {
                    return new float[]{intensity, 150, 0, 150, intensity, 150, 0, 400};
                }
                case 2: {
                    return new float[]{intensity, 200, 0, 150, intensity, 100, 0, 150, intensity, 100, 0, 150};
                }
                case 3: {
                    return new float[]{intensity, 850};
                }
            }
            return new float[]{intensity, 150, 0, 700};
        }
    }

    public static class Directions {

        /**
         * Horizontal motions
         */
        public static final int DIRECTION_LEFT = 0;
        public static final int DIRECTION_RIGHT = 1;

        /**
         * Vertical motions
         */
        public static final int DIRECTION_UP = 2;
        public static final int DIRECTION_DOWN = 3;

        /**
         * Diagonal motions
         */
        public static final int DIRECTION_LEFT_DOWN = 4;
        public static final int DIRECTION_RIGHT_DOWN = 5;

        public static final int DIRECTION_LEFT_UP = 6;
        public static final int DIRECTION_RIGHT_UP = 7;

        /**
         * Generate a string telling how far and in which directions the end
         * point lies from the start point. The short form is used when the
         * two points share a row or a column.
         *
         * @param context context
         * @param start   start point of dragging
         * @param end     end point of dragging
         * @return the instruction, or an empty string if a point is missing
         * or both points are the same
         */
        public static String generateVibratingPointString(Context context,
                                                          Point start, Point end) {
            if (start == null || end == null) {
                return "";
            }
            StringBuilder b = new StringBuilder(context
                    .getString(R.string.direction_start)
                    + " ");
            int diff_from_start_X = end.x - start.x;
            int diff_from_start_Y = end.y - start.y;

            if ((diff_from_start_X == 0) && (diff_from_start_Y == 0)) {
                // Ignore this point
                return "";
            }

            // if end_x == start_x or end_y == start_y
            if ((diff_from_start_X == 0) || (diff_from_start_Y == 0)) {
                if (diff_from_start_X != 0) {
                    b.append(context.getString(
                            R.string.direction_instructions_short,
                            Math.abs(diff_from_start_X),
                            getStringForDirection(context,
                                    diff_from_start_X >= 0 ? DIRECTION_RIGHT : DIRECTION_LEFT)));
                } else {
                    b.append(context.getString(
                            R.string.direction_instructions_short,
                            Math.abs(diff_from_start_Y),
                            getStringForDirection(context,
                                    diff_from_start_Y >= 0 ? DIRECTION_DOWN : DIRECTION_UP)));
                }

                // return shorter string
                return b.toString();
            }

            // if end_x != start_x and end_y != start_y

            else {
                // Difference in X coordinates is positive or negative
                b.append(context.getString(
                        R.string.direction_instructions,
                        Math.abs(diff_from_start_X),
                        getStringForDirection(context,
                                diff_from_start_X >= 0 ? DIRECTION_RIGHT : DIRECTION_LEFT),
                        Math.abs(diff_from_start_Y),
                        getStringForDirection(context,
                                diff_from_start_Y >= 0 ? DIRECTION_DOWN : DIRECTION_UP)));
            }
            return b.toString();
        }

        /**
         * Get string for a direction
         *
         * @param direction direction in one of eight directions
         * @return a representation of an {@code int} direction
         */
        public static String getStringForDirection(Context context,
                                                   int direction) {
            String[] directions = context.getResources().getStringArray(
                    R.array.directions);
            if (direction >= 0 && direction < 8) {
                return directions[direction];
            } else return "";
        }

        public static ArrayList<Integer> orderDirections(ArrayList<Integer> unorderedDirections) {
            int[] directionsArray = new int[]{
                    DIRECTION_LEFT,
                    DIRECTION_LEFT_UP,
                    DIRECTION_UP,
                    DIRECTION_RIGHT_UP,
                    DIRECTION_RIGHT,
                    DIRECTION_RIGHT_DOWN,
                    DIRECTION_DOWN,
                    DIRECTION_LEFT_DOWN
            };
            Log.d(TAG, "orderDirections: unorderedDirections = " + Arrays.toString(unorderedDirections.toArray()));
            for (int direction : directionsArray) {
                if (unorderedDirections.contains(direction)) {
                    unorderedDirections.remove((Integer) direction);
                    unorderedDirections.add(direction);
                }
            }
            Log.d(TAG, "orderDirections: orderedDirections = " + Arrays.toString(unorderedDirections.toArray()));
            return unorderedDirections;
        }

        public static String getStringForDirection(Context context,
                                                   Point start_point, Point end_point) {
            return getStringForDirection(context,
                    getIntDirection(start_point, end_point));
        }

        public static int getIntDirection(Point start, Point end) {
            return getIntDirection(new PointF(start.x, start.y), new PointF(end.x, end.y));
        }

        public static int getIntDirection(PointF start, PointF end) {
            double angle = Math.atan2(end.y - start.y, end.x - start.x) * 180 / Math.PI;
            Log.i(TAG, "getIntDirection: angle = " + angle);
            if (angle < 0.) {
                angle += 360.;
            }
            if (angle <= 22.5) {
                return DIRECTION_RIGHT;
            } else if (angle <= 67.5) {
                return DIRECTION_RIGHT_DOWN;
            } else if (angle <= 112.5) {
                return DIRECTION_DOWN;
            } else if (angle <= 157.5) {
                return DIRECTION_LEFT_DOWN;
            } else if (angle <= 202.5) {
                return DIRECTION_LEFT;
            } else if (angle <= 247.5) {
                return DIRECTION_LEFT_UP;
            } else if (angle <= 292.5) {
                return DIRECTION_UP;
            } else if (angle <= 337.5) {
                return DIRECTION_RIGHT_UP;
            } else {
                return DIRECTION_RIGHT;
            }

        }

        /**
         * Compute in which direction this line is heading and return it as one
         * of Feelif integer representations.
         *
         * @param startPoint start point
         * @param endPoint   end point
         * @return direction from {@link Directions}
         */
        public static int getDirection(Point startPoint, Point endPoint) {

            if (startPoint == null || endPoint == null) {
                return -1;
            }

            int startX = startPoint.x;
            int startY = startPoint.y;
            int endX = endPoint.x;
            int endY = endPoint.y;

            // Check if line is horizontal or vertical
            if (startY == endY) {
                if (startX < endX) {
                    // Horizontal line to the right
                    return DIRECTION_RIGHT;
                } else if (startX > endX) {
                    // Horizontal line to the left
                    return DIRECTION_LEFT;
                }
            }
            if (startX == endX) {
                if (startY < endY) {
                    // Vertical line down
                    return DIRECTION_DOWN;
                } else if (startY > endY) {
                    // Vertical line up
                    return DIRECTION_UP;
                }
            }

            // Check if line is heading from top left to bottom right
            if (startY < endY) {
                if (startX < endX) {
                    // Diagonal down right
                    return DIRECTION_RIGHT_DOWN;
                } else {
                    // Diagonal down left
                    return DIRECTION_LEFT_DOWN;
                }
            }

            // Check if line is heading from bottom left to top right
            if (startY > endY) {
                if (startX < endX) {
                    // Diagonal up right
                    return DIRECTION_RIGHT_UP;
                } else {
                    // Diagonal up left
                    return DIRECTION_LEFT_UP;
                }
            }

            // Both points are the same
            return -1;
        }

        /**
         * Compute in which Direction this line is heading (up or down) and
         * return it as one of Feelif integer ids such as DIRECTION_LEFT.
         *
         * @param startPoint start point
         * @param endPoint   end point
         * @return direction as defined in Feelif.Directions
         */
        public static int getDirectionUpDown(Point startPoint, Point endPoint) {

            if (startPoint == null || endPoint == null) {
                return -1;
            }

            int startX = startPoint.x;
            int startY = startPoint.y;
            int endX = endPoint.x;
            int endY = endPoint.y;

            // Check if line is down or up
            if (startX == endX) {
                if (startY < endY) {
                    // Vertical line down
                    return DIRECTION_DOWN;
                } else if (startY > endY) {
                    // Vertical line up
                    return DIRECTION_UP;
                }
            }
            if (startY == endY) {
                if (startX < endX) {
                    // Horizontal line to the right
                    return DIRECTION_DOWN;
                } else if (startX > endX) {
                    // Horizontal line to the left
                    return DIRECTION_UP;
                }
            }

            // Check if line is heading from top left to bottom right
            if (startY < endY) {
                if (startX < endX) {
                    // Diagonal down right
                    return DIRECTION_DOWN;
                } else {
                    // Diagonal down left
                    return DIRECTION_DOWN;
                }
            }

            // Check if line is heading from bottom left to top right
            if (startY > endY) {
                if (startX < endX) {
                    // Diagonal up right
                    return DIRECTION_UP;
                } else {
                    // Diagonal up left
                    return DIRECTION_UP;
                }
            }

            // Both points are the same
            return -1;
        }

        /**
         * Returns left or right direction for this line and
         * return it as one of Feelif integer ids such as DIRECTION_LEFT.
         *
         * @param startPoint start point
         * @param endPoint   end point
         * @return direction as defined in Feelif.Directions
         */
        public static int getDirectionLeftRight(Point startPoint, Point endPoint) {

            if (startPoint == null || endPoint == null) {
                return -1;
            }

            int startX = startPoint.x;
            int startY = startPoint.y;
            int endX = endPoint.x;
            int endY = endPoint.y;

            // Check if line is left or right
            if (startX == endX) {
                if (startY < endY) {
                    // Vertical line down
                    return DIRECTION_RIGHT;
                } else if (startY > endY) {
                    // Vertical line up
                    return DIRECTION_LEFT;
                }
            }

            if (startY == endY) {
                if (startX < endX) {
                    // Horizontal line to the right
                    return DIRECTION_RIGHT;
                } else if (startX > endX) {
                    // Horizontal line to the left
                    return DIRECTION_LEFT;
                }
            }

            // Check if line is heading from top left to bottom right
            if (startY < endY) {
                if (startX < endX) {
                    // Diagonal down right
                    return DIRECTION_RIGHT;
                } else {
                    // Diagonal down left
                    return DIRECTION_LEFT;
                }
            }

            // Check if line is heading from bottom left to top right
            if (startY > endY) {
                if (startX < endX) {
                    // Diagonal up right
                    return DIRECTION_RIGHT;
                } else {
                    // Diagonal up left
                    return DIRECTION_LEFT;
                }
            }
            // Both points are the same
            return -1;
        }

        public static boolean checkAllDirections(int direction, Point a, Point b) {
            return checkAllDirections(direction, a, b, true);
        }

        public static boolean checkAllDirections(int direction, Point a, Point b, boolean four) {
            if (four) {
                return (direction == DIRECTION_LEFT && a.x == b.x - 1 && a.y == b.y)
                        || (direction == DIRECTION_LEFT_UP && a.x == b.x - 1 && a.y == b.y - 1)
                        || (direction == DIRECTION_UP && a.x == b.x && a.y == b.y - 1)
                        || (direction == DIRECTION_RIGHT_UP && a.x == b.x + 1 && a.y == b.y - 1)
                        || (direction == DIRECTION_RIGHT && a.x == b.x + 1 && a.y == b.y)
                        || (direction == DIRECTION_RIGHT_DOWN && a.x == b.x + 1 && a.y == b.y + 1)
                        || (direction == DIRECTION_DOWN && a.x == b.x && a.y == b.y + 1)
                        || (direction == DIRECTION_LEFT_DOWN && a.x == b.x - 1 && a.y == b.y + 1);
            }
            return false;
        }

        public static int getOppositeDirection(int direction) {
            switch (direction) {
                case DIRECTION_DOWN:
                    return DIRECTION_UP;
                case DIRECTION_UP:
                    return DIRECTION_DOWN;
                case DIRECTION_LEFT:
                    return DIRECTION_RIGHT;
                case DIRECTION_RIGHT:
                    return DIRECTION_LEFT;
                case DIRECTION_LEFT_UP:
                    return DIRECTION_RIGHT_DOWN;
                case DIRECTION_LEFT_DOWN:
                    return DIRECTION_RIGHT_UP;
                case DIRECTION_RIGHT_DOWN:
                    return DIRECTION_LEFT_UP;
                case DIRECTION_RIGHT_UP:
                    return DIRECTION_LEFT_DOWN;
                default:
                    return -1;
            }
        }
    }

    interface NavigationActions {
        void handlePrevious();

        void handleNext();

        void handleLeft();

        void handleRight();

        void handleBrailleUp(int upKeyId);

        void handleBrailleDown(int downKeyId);

        void handleBrailleDoubleTap(int doubleTapKeyId);
    }

    /**
     * Humanware key codes that are Android specific, i.e. they exist on Android
     * OS
     */
    public static class HumanWareKeycodes {


        public static final int KEYCODE_PREVIOUS = 921;
        public static final int KEYCODE_LEFT = 922;
        public static final int KEYCODE_RIGHT = 923;
        public static final int KEYCODE_NEXT = 924;

        /**
         * Braille buttons start at 1001 and end at 1032 incrementally. This
         * accounts to 32 buttons
         */
        public static final int KEYCODE_BRAILLE_BUTTONS_START = 1001;
        public static final int KEYCODE_BRAILLE_BUTTONS_END = 1032;


    }

    public static class FeelifColors {

        public static final int COLOR_UI_YELLOW = 0xFFF7941E;
        public static final int COLOR_UI_BROWN = 0xFF35241C;

    }

    public static class FeelifVibrations {
        public static final long[] VIBRATION_PATTEREN_STRONG = Vibrate.customPatternGen(new float[]{0.9f, 1000
        });

        public static final long[] VIBRATION_PATTERN_WEAK = Vibrate.customPatternGen(new float[]{0.5f, 1000
        });
    }
}
