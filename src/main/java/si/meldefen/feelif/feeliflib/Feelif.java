package si.meldefen.feelif.feeliflib;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PointF;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import si.meldefen.feelif.feeliflib.serviceconnection.FeelifPlatformServiceConnection;

public class Feelif {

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

    private class CountDownTimerVibratingUpdator {
        CustomCDT timer = null;

        public void start(long delayMillis) {
            cancel();
            this.timer = new CustomCDT(delayMillis, delayMillis);
        }

        private class CustomCDT extends CountDownTimer {

            private CustomCDT(long p_Millis, long countDownInterval) {
                super(p_Millis, countDownInterval);
            }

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

    private static class Data { //BEGIN class Data
        boolean readyToStart = false;
        boolean both = false;
        boolean restarted = false;

        String languageCode = null;
        String ttsPackageName = null;

        Data() {
        }
    } //END class Data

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
    private static final float DIT = 100.0f, DAH = DIT * 3;
    private static final int TIME_ON = 100, TIME_OFF = 100;
    private static final double FREQUENCY = 90;
    private static final int SAMPLE_RATE = 44100;
    public static final String ACTION_FEELIF_HOME_BUTTON_PRESSED = "si.meldefen.feelif.feelifplatform.FEELIF_HOME_BUTTON_PRESSED";
    private static final String TAG = Feelif.class.getSimpleName();

    private static StartupSettings startupSettings;
    public static boolean mAllowWithoutCalibration = false;
    private static HashMap<Class<?>, Data> restartMapWithData;
    private static double Area;
    private static String typicalGraphFunctions;

    static {
        createTrianglePoints();
    }

    private static CalibrationSettings calibrationSettings = null;
    private static CalibrationSettings brailleCalibrationSettings = null;

    private static PointF p0, p1, p2;
    private static Vibrator vibrator;

    private static final float MAX_SIZE_NOT_PALM = 0.1f;
    private static int borderHeightForHomeButton;

    private static String supportedTtsEnginePackageName = null;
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

    private static float calibDeltaXInPx = -1.0f;

    private static float calibDeltaYInPx = -1.0f;

    private static float calibBrailleDeltaXInPx = -1.0f;

    private static float calibBrailleDeltaYInPx = -1.0f;
    private ConcurrentHashMap<Integer, DotPointer> multiDotEventListenerActionMap;
    private WeakReference<Activity> mWeakReference;
    private boolean mStopVibrateOnTouchUp = true;
    private Thread frequencyVibrationThread;
    private boolean stopFrequencyVibrationThread,
            touchFromNavigation = false;
    private boolean mTouchReceiverBound = false;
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
    private Point currentDot;

    private GestureDetection gd;

    private BroadcastReceiver feelifBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                if (intent.getAction().equals(ACTION_SCREEN_TOUCH)) {
                    MotionEvent me = intent.getParcelableExtra(FEELIF_MOTION_EVENT);
                    if (intent.getBooleanExtra(FROM_NAVIGATION_BAR, true)) {
                        touchFromNavigation = true;
                    }
                    mWeakReference.get().dispatchTouchEvent(me);
                } else if (intent.getAction().equals(ACTION_TEXT_TO_SPEECH)) {
                    String text = intent.getStringExtra(FEELIF_TEXT);
                    if (text != null && text.length() > 0) {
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

    public void setDetectScale(boolean setDetectScale) {
        if(gd != null)
            gd.setDetectScale(setDetectScale);
    }

    public boolean mPreciseTouches = false;
    private int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
    private int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

    public void setStopVibrateOnTouchUp(boolean stopVibrateOnTouchUp) {
        this.mStopVibrateOnTouchUp = stopVibrateOnTouchUp;
    }

    TextToSpeech ttsObj;
    private MediaPlayer mediaPlayer;
    private SoundPool spCommonSounds;
    private int spBeep, spEndBeep;
    public boolean NOTICE_SPEAKING = false;

    private MediaPlayer.OnCompletionListener onCompletionListener = null;
    private volatile boolean isVibrating = false;
    private CountDownTimerVibratingUpdator isVibratingUpdator = new CountDownTimerVibratingUpdator();

    private boolean textToSpeechInitialized = false;
    private String pendingSingleTtsMessage = null;
    private Queue<String> pendingTtsMessages = new LinkedList<String>();
    private String pendingSingleTTSUtteranceString = null;
    private Queue<String> pendingTtsUtteranceStrings = new LinkedList<String>();
    private Locale currentLocale;
    private String brailleBackText = "";

    private boolean doubleTapListenerCheckCalibrationSettings = true;

    private FeelifPlatformServiceConnection typicalGraphsFeelifServiceConnection;
    private boolean infoGestTriggered = false;
    private boolean continueInfoGestureOnPalmUp = false;
    private boolean bActionNavigationTouchSent = false;
    private FeelifPlatformServiceConnection forceUpdateFeelifPlatformService;

    private FeelifPlatformServiceConnection checkCallibrationFPS;
    private FeelifPlatformServiceConnection checkStartUpConnection;

    private boolean hasSoftwareKeys;

    public Feelif(Activity activity) {
        this(activity, null);
    }

    public Feelif(Activity activity, Locale locale) {
        this.mWeakReference = new WeakReference<>(activity);
        setCurrentLocale(locale);
        createTtsObj(activity.getBaseContext());
        vibrator = ((Vibrator) mWeakReference.get().getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && vibrator != null) {
            Log.d(TAG, "Feelif: vibrator hasAmplitudeControl = " + vibrator.hasAmplitudeControl());
        } else {
            Log.d(TAG, "Feelif: vibrator hasAmplitudeControl = false");
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayerCompleteListener());

        spCommonSounds = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        spBeep = spCommonSounds.load(mWeakReference.get().getBaseContext(), R.raw.beep, 1);
        spEndBeep = spCommonSounds.load(mWeakReference.get().getBaseContext(), R.raw.beep2, 1);
        checkCalibration(activity.getApplicationContext());
        gd=new GestureDetection(activity.getApplicationContext().getResources().getDisplayMetrics());

        hasSoftwareKeys = Feelif.hasSoftNavigation(activity.getApplicationContext());
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point realSize = new Point();
        display.getRealSize(realSize);
        borderHeightForHomeButton = Math.max(realSize.y, realSize.x) - (int) Feelif.getSoftNavigationHeight(activity);

        setLongPressListener(new OnLongPressListener() {
            @Override
            public void onLongPress(int x, int y) {
                if (VibratingPoint.class.isAssignableFrom(mWeakReference.get().getClass())) {
                    handleClosestVibratingPoint((VibratingPoint) mWeakReference.get(), x, y);
                }
            }
        });
    }

    public void onStart() {

        if (mTouchReceiverBound == false) {
            Log.d(TAG, "onStart(): feelifBroadcastReceiver registered.");
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_SCREEN_TOUCH);
            filter.addAction(ACTION_TEXT_TO_SPEECH);
            mWeakReference.get().registerReceiver(feelifBroadcastReceiver, filter);
            mTouchReceiverBound = true;
        }

        Intent i = new Intent(ACTION_FEELIF_ON_START)
                .putExtra("app", getApplicationContext().getPackageName());
        getApplicationContext().sendBroadcast(i);
    }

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

    public void onSplash() {
        Intent i = new Intent(ACTION_FEELIF_ON_SPLASH)
                .putExtra("app", getApplicationContext().getPackageName());
        getApplicationContext().sendBroadcast(i);
    }

    public Context getApplicationContext() {
        return mWeakReference.get() != null ? mWeakReference.get().getApplicationContext() : null;
    }

    private void createTtsObj(final Context context) {
        createTtsObj(context, getSupportedTtsEnginePackageName());
    }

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
                        if (ttsObj.getVoice() == null) {
                            ttsObj.shutdown();
                            setSupportedTtsEnginePackageName(getTTSEnginePackageName(context, getCurrentLocale(context)));
                            createTtsObj(context);
                            return;
                        }
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Log.d(TAG, "onInit: default availableLanguages = " + Arrays.toString(ttsObj.getAvailableLanguages().toArray()));
                    }
                    ttsObj.setLanguage(getCurrentLocale(context));

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        AudioAttributes.Builder audioAttrBuilder = new AudioAttributes.Builder();
                        audioAttrBuilder.setUsage(AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY);
                        audioAttrBuilder.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH);
                        ttsObj.setAudioAttributes(audioAttrBuilder.build());
                    }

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
                    Log.e(TAG, "onInit: ERROR! TextToSpeech NOT INITIALIZED!");
                }
            }
        }, tTSEnginePackageName);
    }

    public interface OnGameGestureListener {

        void onGameGesture(int gesture);
    }

    public interface CalibrationSettingsReceivedListener {
        void onCalibrationSettingsReceived(CalibrationSettings cs);
    }

    public interface OnInfoGestListener {

        void onInfoGest();
    }

    public interface OnMenuOpenListener {

        void onMenuOpen();

        void onMenuOpenDown();

        void onMenuOpenUp();
    }

    public interface OnSingleMenuOpenListener {

        void onSingleMenuOpen();

        void onSingleMenuOpenDown();

        void onSingleMenuOpenUp();
    }

    public interface OnMoveListener {

        void onMove(Point from, Point to);

        void onMoveDown();

        void onMoveUp();
    }

    public interface OnScaleListener {

        void onZoomIn(int pivotX, int pivotY, int scale);

        void onZoomOut(int scale);
    }

    public interface OnSingleDiagonalListener {

        void onSingleDiagonalDownUp();

        void onSingleDiagonalUpDown();
    }

    public interface OnCustomDoubleTapListener {

        void onDoubleTap(int x, int y);
    }

    public interface OnLongPressListener {

        void onLongPress(int x, int y);
    }

    public interface OnPageSwitch {

        void onLeftPageSwitch();

        void onRightPageSwitch();
    }

    public interface OnSinglePageSwitch {

        void onSingleLeftPageSwitch();

        void onSingleRightPageSwitch();
    }

    public interface DotEventListener {

        void dotHover(int row, int col);

        void dotActionDown(int row, int col);

        void dotActionUp(int row, int col);

        void dotActionCancel(int row, int col);
    }

    public interface BrailleDotEventListener {

        void dotHover(int row, int col);

        void dotActionDown(int row, int col);

        void dotActionUp(int row, int col);

        void dotActionCancel(int row, int col);
    }

    public interface BrailleMultiDotEventListener {

        void dotHover(int row, int col, float pointerSize, int pointerId);

        void dotActionDown(int row, int col, float pointerSize, int pointerId);

        void dotActionUp(int row, int col, float pointerSize, int pointerId);

        void dotActionCancel(int row, int col, float pointerSize, int pointerId);
    }

    public interface MultiDotEventListener {

        void dotHover(int row, int col, float pointerSize, int pointerId);

        void dotActionDown(int row, int col, float pointerSize, int pointerId);

        void dotActionUp(int row, int col, float pointerSize, int pointerId);

        void dotActionCancel(int row, int col, float pointerSize, int pointerId);
    }

    public interface MultiDotEventExtendedListener {

        void dotHover(int row, int col, float x, float y, float pointerSize, int pointerId);

        void dotActionDown(int row, int col, float x, float y, float pointerSize, int pointerId);

        void dotActionUp(int row, int col, float x, float y, float pointerSize, int pointerId);

        void dotActionCancel(int row, int col, float x, float y, float pointerSize, int pointerId);
    }
}
