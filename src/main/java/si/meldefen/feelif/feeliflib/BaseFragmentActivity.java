/*
 * Base activity that owns a Feelif helper and a platform service connection for its whole
 * lifetime, turns hardware key presses into callbacks that subclasses override, and keeps its task
 * in front while blocking is on. onCreate builds the helper, the connection and the suppressor,
 * and the later lifecycle methods start, stop and release them in step, so getFeelifInstance is
 * dereferenced from onStart until onDestroy. Volume keys change volume and announce it by speech,
 * navigation keys call handlePrevious, handleLeft, handleRight and handleNext, and braille key
 * codes become button indexes whose down, up and double-tap events go to the matching handle
 * methods. When focus is lost with blocking on, the task is moved to the front and a repeating
 * status-bar collapse runs until focus returns or the activity pauses.
 */
package si.meldefen.feelif.feeliflib;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import si.meldefen.feelif.feeliflib.serviceconnection.FeelifPlatformServiceConnection;

public class BaseFragmentActivity extends FragmentActivity implements Feelif.NavigationActions {

    /**
     * The Feelif instance is reached through this weak reference; feelifInstance keeps it alive
     * while the activity exists. onDestroy still checks getFeelifInstance for null.
     */
    WeakReference<Feelif> feelif;

    private Feelif feelifInstance;

    /**
     * Created and connected in onCreate and disconnected in onDestroy; subclasses reach it through
     * getFeelifPlatformServiceConnection.
     */
    FeelifPlatformServiceConnection serviceConnection;

    /**
     * Created lazily by the first collapseNow call and reused by every later post and repost; new
     * Handler() binds to the looper of the thread that calls collapseNow.
     */
    Handler collapseNotificationHandler;

    /**
     * Built in onCreate, started in onResume, stopped in onPause, then destroyed and set to null
     * in onDestroy; every use checks for null so calls after onDestroy skip it.
     */
    public TalkbackAndStatusBarSuppresor suppressor = null;

    private static final String TAG = BaseFragmentActivity.class.getSimpleName();
    private static final String TALKBACK_SERVICE_NAME = "com.google.android.marvin.talkback/.TalkBackService";



    /**
     * Looked up in onCreate; protected so subclasses can use it.
     */
    protected AudioManager audioManager;

    /**
     * When true, onPause stops any speech in progress; a subclass can set it to false so speech
     * continues while the activity is paused.
     */
    protected boolean interruptOnPause = true;

    /**
     * While true, losing window focus pulls the task back to the front and starts the status-bar
     * collapse loop. Turned on in onCreate and onStart, off in finish and onDestroy.
     */
    private boolean blocking = false;

    public void setBlocking(boolean blockingEnabled) {
        this.blocking = blockingEnabled;
    }

    public boolean getBlocking() {
        return blocking;
    }

    /**
     * False from onResume, true from onPause; collapseNow and its repeating runnable stop once it
     * is true.
     */
    private boolean isPaused = false;
    /**
     * When true, volume keys always announce the change; when false, the announcement is skipped
     * while speech is already playing.
     */
    public boolean bIgnoreAlreadySpeakingOnVolumeAdjust = false;

    // Braille-button hw double-tap timing configuration
    private final static int HW_BRAILLE_MINIMUM_DOUBLE_TAP_TIME = 80;
    /**
     * A release counts as a double tap only when the time since the previous release of the same
     * button is strictly between 80 and 500 ms: a second release 300 ms after the first calls
     * handleBrailleDoubleTap, while one at 50 ms or 600 ms just restarts the timing.
     */
    private final static int HW_BRAILLE_MAXIMUM_DOUBLE_TAP_TIME = 500;
    /**
     * Down state per braille button index, so the repeated key-down events of a held key call
     * handleBrailleDown only once.
     */
    private boolean[] brailleButtonsStateDown = new boolean[32];
    /**
     * Wall-clock time in ms of the release that started the pending double tap.
     */
    private long hwBrailleDoubleTapStart = 0;
    /**
     * Index of the button whose release started the pending double tap.
     */
    private int hwBrailleDoubleTapPosition = -1; // none


    /**
     * Window flags, orientation and the no-title feature are set before super.onCreate, since
     * requestWindowFeature must be called before any content is added to the window.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Keep the screen on at all times
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // prevent display cutouts from shifting content
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Short-edges mode lets the window lay out into the cutout area on Android P and
            // later.
            getWindow().getAttributes().layoutInDisplayCutoutMode =
            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        // FORCE_PORTRAIT
        if (Feelif.shouldForcePortrait()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Remove title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);


        // The strong reference is kept here and the weak one wraps it; every later
        // getFeelifInstance call reads through the weak one.
        feelifInstance = new Feelif(this);
        feelif = new WeakReference<>(feelifInstance);

        serviceConnection = new FeelifPlatformServiceConnection(this);
        serviceConnection.connect();

        suppressor = new TalkbackAndStatusBarSuppresor(this);


        // Blocking is on from creation so a focus loss right after start is already handled.
        setBlocking(true);

        // Clears any down state so the first press of each button reaches handleBrailleDown.
        for (int i = 0; i < brailleButtonsStateDown.length; i++) {
            brailleButtonsStateDown[i] = false;
        }
    }

    /**
     * With enable true, writes the screen-reader service name as the only enabled accessibility
     * service; with false, empties that list. Writing Settings.Secure needs the
     * WRITE_SECURE_SETTINGS permission.
     */
    private void updateTalkBackState(boolean enable) {
        if (enable) {
            Settings.Secure.putString(this.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, TALKBACK_SERVICE_NAME);
            Settings.Secure.putString(this.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, "VALUE_ENABLED");
        } else {
            Settings.Secure.putString(this.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "");
            Settings.Secure.putString(this.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, "VALUE_DISABLED");
        }
    }

    /**
     * Returns null once the weak reference is cleared; only onDestroy checks for that, so the
     * other lifecycle methods rely on the strong field keeping it set.
     */
    public Feelif getFeelifInstance() {
        return feelif.get();
    }

    public FeelifPlatformServiceConnection getFeelifPlatformServiceConnection() {
        return serviceConnection;
    }


    /**
     * Called when a braille button is pressed down.
     *
     * @param button The id of the button that was pressed
     */
    public void handleBrailleDown(int button) {

    }


    /**
     * Called when a braille button is released.
     * @param button The id of the button that was released
     */
    public void handleBrailleUp(int button) {

    }

    /**
     * Called when one of the braille buttons has been double tapped.
     *
     * @param button   The id of the button that was double tapped
     */
    public void handleBrailleDoubleTap(int button) {

    }

    /**
     * Called when the "previous page" button has been pressed.
     */
    public void handlePrevious() {

    }

    /**
     * Called when the "left" button has been pressed
     */
    public void handleLeft() {

    }


    /**
     * Called when the "right" button has been pressed
     */
    public void handleRight() {

    }

    /**
     * Called when the "next page" button has been pressed.
     */
    public void handleNext() {

    }

    /**
     * Returns true without calling super, so the event counts as populated and no view in the
     * window adds its text to it.
     */
    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return true;
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent motionEvent) {
        // Logs the event and returns false without calling super, so the window's views never
        // receive generic motion events and the event is reported as unhandled.
        Log.d(TAG, "dispatchGenericMotionEvent: triggered = " + motionEvent.toString());
        return false;
    }

    /**
     * Empty body: the back key never finishes the activity.
     */
    @Override
    public void onBackPressed() {}

    @Override
    public void finish() {
        Log.d(TAG, "finish: called.");
        // Blocking is turned off first so the focus loss that comes with finishing does not pull
        // the task back to the front.
        setBlocking(false);
        super.finish();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy: called.");
        setBlocking(false);
        // Guarded because the weak reference may already be cleared.
        if (getFeelifInstance() != null) {
            getFeelifInstance().onDestroy();
        }
        serviceConnection.disconnect();

        // After destroy the field is nulled, so onPause and onResume checks skip the suppressor.
        if (suppressor != null) {
            suppressor.destroy();
            suppressor = null;
        }

        super.onDestroy();
    }

    public boolean isPaused() {
        return isPaused;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys adjust media and accessibility volume together and return true so the
        // system's own volume handling does not run.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            Feelif.adjustMediaAndAccessibilityVolume(this, false);
            if (getFeelifInstance().getTextToSpeech().isSpeaking() == false || bIgnoreAlreadySpeakingOnVolumeAdjust) {
                getFeelifInstance().TextToSpeech(this.getString(R.string.volume_control_lower));
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            Feelif.adjustMediaAndAccessibilityVolume(this, true);
            if (getFeelifInstance().getTextToSpeech().isSpeaking() == false || bIgnoreAlreadySpeakingOnVolumeAdjust) {
                getFeelifInstance().TextToSpeech(this.getString(R.string.volume_control_raise));
            }
            return true;
        } else if (keyCode == Feelif.HumanWareKeycodes.KEYCODE_PREVIOUS) { // hardware "previous" key
            handlePrevious();
            return true;
        } else if (keyCode == Feelif.HumanWareKeycodes.KEYCODE_LEFT) { // hardware "left" key
            handleLeft();
            return true;
        } else if (keyCode == Feelif.HumanWareKeycodes.KEYCODE_RIGHT) { // hardware "right" key
            handleRight();
            return true;
        } else if (keyCode == Feelif.HumanWareKeycodes.KEYCODE_NEXT) { // hardware "next" key
            handleNext();
            return true;
        } else if (keyCode >= Feelif.HumanWareKeycodes.KEYCODE_BRAILLE_BUTTONS_START && keyCode <= Feelif.HumanWareKeycodes.KEYCODE_BRAILLE_BUTTONS_END) { // hardware braille buttons
            // Key codes in the braille range map to an index by offset; START + 3 gives button 3.
            int brailleButton = keyCode - Feelif.HumanWareKeycodes.KEYCODE_BRAILLE_BUTTONS_START;
            if (brailleButtonsStateDown[brailleButton] == false) {
                brailleButtonsStateDown[brailleButton] = true;
                handleBrailleDown(brailleButton);
            }
            return true;
        }

        // Any other key gets the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Each braille release clears the down state and calls handleBrailleUp before the
        // double-tap check.
        if (keyCode >= Feelif.HumanWareKeycodes.KEYCODE_BRAILLE_BUTTONS_START && keyCode <= Feelif.HumanWareKeycodes.KEYCODE_BRAILLE_BUTTONS_END) {

            int brailleButton = keyCode - Feelif.HumanWareKeycodes.KEYCODE_BRAILLE_BUTTONS_START;

            brailleButtonsStateDown[brailleButton] = false;
            handleBrailleUp(brailleButton);


            // Check if this was a double tap
            long duration = System.currentTimeMillis() - hwBrailleDoubleTapStart;

            // After a double tap the position resets to -1, so a third quick release of the same
            // button starts a new pair instead of firing again.
            if (hwBrailleDoubleTapPosition == brailleButton
                    && duration > HW_BRAILLE_MINIMUM_DOUBLE_TAP_TIME
                    && duration < HW_BRAILLE_MAXIMUM_DOUBLE_TAP_TIME) {

                hwBrailleDoubleTapPosition = -1; // Reset to none

                handleBrailleDoubleTap(brailleButton);
            } else {
                // Any other release, including a different button or a time outside the window,
                // restarts the timing from this release.
                hwBrailleDoubleTapPosition = brailleButton;
                hwBrailleDoubleTapStart = System.currentTimeMillis();
            }

            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Last focus state, recorded only while blocking is on; collapseNow and its runnable run only
     * while it is false.
     */
    boolean currentFocus;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // System UI is hidden again each time focus returns, whether or not blocking is on.
        if (hasFocus)
            Feelif.hideSystemUi(getWindow());
        if (blocking) {
            currentFocus = hasFocus;
            if (!hasFocus) {
                // Bring this task back to the front and collapse the status bar
                @SuppressLint("WrongConstant")
                ActivityManager am = (ActivityManager) getApplicationContext().getSystemService("activity");
                if (am != null) {
                    // moveTaskToFront needs the REORDER_TASKS permission.
                    am.moveTaskToFront(getTaskId(), 0);
                }
                collapseNow();
            }
        }

    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart: called.");
        super.onStart();
        setBlocking(true);
        // The Feelif instance is started only after blocking is turned on.
        getFeelifInstance().onStart();
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop: called.");
        super.onStop();
        // Speech is stopped before the Feelif instance's own onStop.
        if (getFeelifInstance().getTextToSpeech() != null) {
            getFeelifInstance().getTextToSpeech().stop();
        }

        getFeelifInstance().onStop();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume: called.");
        super.onResume();
        Feelif.hideSystemUi(getWindow());
        // getActionBar returns the framework action bar, null when the window has no title; it is
        // hidden if present.
        if (getActionBar() != null) {
            getActionBar().hide();
        }

        if (suppressor != null) {
            suppressor.startSuppressing();
        }

        isPaused = false;

    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause: called.");
        super.onPause();

        // Vibration and media playback end at every pause; isPaused then stops the collapse loop
        // at its next check.
        if (getFeelifInstance().isVibrating()) {
            getFeelifInstance().stopVibrate();
        }

        if (getFeelifInstance().getMediaPlayer().isPlaying()) {
            getFeelifInstance().getMediaPlayer().stop();
        }

        if (suppressor != null) {
            suppressor.stopSuppressing();
        }

        isPaused = true;

        if (interruptOnPause) {
            getFeelifInstance().getTextToSpeech().stop();
        }
    }

    /**
     * Acts only while focus is lost and the activity is not paused: after 300 ms it calls
     * StatusBarManager.collapsePanels by reflection on the statusbar system service, then reposts
     * itself every 100 ms while both conditions still hold. Each call that passes the check starts
     * another chain, so chains can run side by side.
     */
    public void collapseNow() {

        // Initialize 'collapseNotificationHandler'
        if (collapseNotificationHandler == null) {
            collapseNotificationHandler = new Handler();
        }

        // If window focus has been lost && activity is not in pause mode
        if (!currentFocus && !isPaused) {
            collapseNotificationHandler.postDelayed(new Runnable() {
                public void run() {
                    @SuppressLint("WrongConstant")
                    Object statusBarService = getSystemService("statusbar");
                    Class<?> statusbarManager = null;

                    try {
                        // StatusBarManager is a hidden framework class, so it is found by name and
                        // called by reflection; collapsePanels needs the EXPAND_STATUS_BAR
                        // permission.
                        statusbarManager = Class.forName("android.app.StatusBarManager");
                    } catch (ClassNotFoundException e1) {
                        e1.printStackTrace();
                    }

                    Method collapseStatusBar = null;

                    try {
                        collapseStatusBar = statusbarManager.getMethod("collapsePanels");
                    } catch (NoSuchMethodException e1) {
                        e1.printStackTrace();
                    }

                    collapseStatusBar.setAccessible(true);

                    try {
                        collapseStatusBar.invoke(statusBarService);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }

                    // Check focus again
                    if (!currentFocus && !isPaused) {
                        collapseNotificationHandler.postDelayed(this, 100L);
                    }
                }
            }, 300L);
        }
    }
}
