package si.meldefen.feelif.feeliflib;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import si.meldefen.feelif.feeliflib.serviceconnection.FeelifPlatformServiceConnection;

/**
 * BaseActivity on top of AppCompatActivity to set up all necessary Feelif standards.
 * All other activities should extend this class!
 */
public class BaseActivity extends AppCompatActivity
        implements Feelif.NavigationActions {

    private static final String TAG = BaseActivity.class.getSimpleName();

    protected AudioManager audioManager;

    public TalkbackAndStatusBarSuppresor suppressor = null;

    /**
     * Subclasses set these to false to let speech keep going past onPause or onStop.
     */
    protected boolean interruptOnPause = true;

    protected boolean interruptOnStop = true;

    /**
     * Read only in onCreate, so a subclass must change it before calling super.onCreate.
     */
    protected boolean suppressStatusBarAndTalkBack = true;

    private boolean blocking = false;

    private int uiOptions;

    /**
     * The Feelif instance is reached through this weak reference; feelifInstance keeps it alive
     * while the activity exists.
     */
    private WeakReference<Feelif> feelif;

    private Feelif feelifInstance;

    FeelifPlatformServiceConnection serviceConnection;

    // Notification Alert Window on focus listener
    boolean currentFocus;

    // Notification Alert Window on focus listener
    Handler collapseNotificationHandler;

    private boolean isPaused = false;

    public boolean bIgnoreAlreadySpeakingOnVolumeAdjust = false;

    /**
     * Indexed by keyCode - 1001 for key codes 1001 to 1032, so the count must be at least 32 or
     * the key handlers throw ArrayIndexOutOfBoundsException.
     */
    private boolean[] brailleButtonsStateDown = new boolean[Feelif.getHumanWareBrailleButtonsCount()];

    /**
     * A double tap is two releases of the same button strictly between 80 and 500 ms apart.
     */
    private final static int HW_BRAILLE_MAXIMUM_DOUBLE_TAP_TIME = 500;

    private final static int HW_BRAILLE_MINIMUM_DOUBLE_TAP_TIME = 80;

    private long hwBrailleDoubleTapStart = 0;

    /**
     * -1 means no first tap is waiting to be paired.
     */
    private int hwBrailleDoubleTapPosition = -1;


    /**
     * <p>
     * While blocking, the activity brings its task back to front
     * when it loses window focus.
     * </p>
     *
     */
    public void setBlocking(boolean blocking) {
        this.blocking = blocking;
    }

    public boolean getBlocking() {
        return this.blocking;
    }

    /**
     * Turns blocking off before finishing.
     *
     */
    @Override
    public void finish() {

        Log.d(TAG, "Executing overriden finish... blocking set to false... calling super.finish()");

        // Blocking is cleared first so the focus loss during finishing does not pull the task back
        // to front.
        setBlocking(false);

        super.finish();
    }

    /**
     * Reads out every section of the line if there are directions
     * that are false is not read out
     *
     * @param first    Point of the line
     * @param second   Point of the line
     * @param isActive boolean[] array with paths
     */
    public void lineGoes(final Point first, final Point second,
                         final boolean[] isActive) {

        this.lineGoes(Feelif.Directions.getDirection(first, second),
                isActive);
    }

    /**
     * Reads out every section of the line if there are directions
     * that are false is not read out
     *
     * @param firstDirection to direction to be marked in speech
     * @param isActive       boolean[] array with paths
     */
    public void lineGoes(final int firstDirection,
                         final boolean[] isActive) {

        Log.d(TAG, "lineGoes: called.");

        int directionToTTS = firstDirection;

        boolean oppositeInFront = false;
        boolean isDirectionInFront = false;
        // Speek the line then line goes
        String line = "Line goes ";
        // "Line goes " is 10 characters, so a length of 10 means no direction has been appended
        // yet.
        List<Integer> inFront = new ArrayList<>();

        for (int i = 0; i < isActive.length; i++) {
            if (isActive[i]) {
                // The given direction is only noted, never spoken.
                if (directionToTTS == i) {
                    isDirectionInFront = true;
                } else {
                    if (Feelif.Directions.getOppositeDirection(directionToTTS) == i) {
                        oppositeInFront = true;
                    }
                    inFront.add(i);
                    if (line.length() != 10) {
                        line += " and ";
                    }
                    line += Feelif.Directions.getStringForDirection(
                            this, i);
                }
            }
        }
        // A lone branch opposite the given direction means the line just continues straight, so
        // nothing is spoken.
        if (oppositeInFront == true && inFront.size() < 2) {
            line = "Line goes ";
        }
        // Two opposite branches without the given direction form a straight line through the
        // point, so nothing is spoken either.
        if (inFront.size() == 2
                && inFront.get(0) == Feelif.Directions
                .getOppositeDirection(inFront.get(1))
                && !isDirectionInFront) {
            line = "Line goes ";
        }
        Log.d(TAG, "lineGoes: true LEN" + (line.length() - 10));

        // Speaks only when at least one direction was appended beyond the 10-character prefix.
        if (line.length() > 10) {
            getFeelifInstance().TextToSpeech(" " + line,
                    "graph");
        }
    }

    /**
     * Create activity and hide action bar.
     * Create the Feelif instance and connect to the platform service.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        //prevent user from turning the screen off
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //allow cutout area to render
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        if(Feelif.shouldForcePortrait()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // A window feature has to be requested before any content is set, so this stays ahead of
        // super.onCreate and subclass setContentView calls.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate: called.");

        if (getActionBar() != null) {
            getActionBar().hide();
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        feelifInstance = new Feelif(this);
        feelif = new WeakReference<>(feelifInstance);

        serviceConnection = new FeelifPlatformServiceConnection(this);
        // Paired with disconnect in onDestroy.
        serviceConnection.connect();

        if(suppressStatusBarAndTalkBack) {
            Log.d(TAG, "onCreate: suppressor created.");
            suppressor = new TalkbackAndStatusBarSuppresor(this);
        }

        // Blocking is on from creation; finish and onDestroy are where it is turned off.
        setBlocking(true);

        for(int i = 0; i < brailleButtonsStateDown.length; ++i) {
            brailleButtonsStateDown[i] = false;
        }

    }

    /**
     * Return current Feelif instance
     *
     * @return instance
     */
    public Feelif getFeelifInstance() {
        // Can return null once the weakly held instance is collected; only onDestroy checks for
        // that.
        return this.feelif.get();
    }

    public FeelifPlatformServiceConnection getFeelifPlatformServiceConnection() {
        return serviceConnection;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        getFeelifInstance().onTouchEvent(event);

        // The event is forwarded to Feelif but reported as not consumed.
        return false;
    }

    /**
     * Generic motion events are not handled.
     *
     * @param event the generic motion event
     * @return always false
     */
    @Override
    public boolean dispatchGenericMotionEvent(final MotionEvent event) {

        Log.d(TAG, "dispatchGenericMotionEvent: called.");

        return false;
    }

    /**
     * The final call you receive before your activity is destroyed.
     */
    @Override
    public void onDestroy() {

        if (getFeelifInstance() != null) {
            getFeelifInstance().onDestroy();
        }

        // Turned off before teardown so the focus loss while being destroyed does not bring the
        // task back.
        setBlocking(false);

        this.serviceConnection.disconnect();

        if (this.suppressor != null) {
            this.suppressor.destroy();
            this.suppressor = null;
        }

        super.onDestroy();
    }

    /**
     * Handles the result of the Activity it started.
     *
     * @param requestCode original request code from the started Activity
     * @param resultCode result code from the started Activity
     * @param intent result Intent
     */
    @Override
    public void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);
    }

    public boolean isPaused() {
        return isPaused;
    }

    /**
     * Hides the system UI on focus; while blocking, brings the app
     * back to front and collapses the status bar when focus is lost.
     *
     * @param hasWindowFocus whether the window has focus
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {

        if(hasWindowFocus) {
            // System UI is hidden again on every focus gain, not only on resume.
            Feelif.hideSystemUi(getWindow());
        }

        if(this.blocking) {
            // currentFocus is only updated while blocking, and the collapse loop reads it to know
            // when to stop.
            this.currentFocus = hasWindowFocus;

            if (!currentFocus) {

                // Bring the app task back to front
                Log.d(TAG, "onWindowFocusChanged: app send to front");
                ActivityManager am = (ActivityManager) getApplicationContext()
                        .getSystemService(Context.ACTIVITY_SERVICE);
                if (am != null) {
                    // moveTaskToFront requires the REORDER_TASKS permission.
                    am.moveTaskToFront(getTaskId(), 0);
                }

                // These three run back to back; the actual collapsing happens later on the
                // handler, so onFocusRegained runs before it.
                onFocusLost();
                collapseNow();
                onFocusRegained();
            }
        }
    }

    protected void onFocusLost(){}

    protected void onFocusRegained(){}

    public void collapseNow() {

        // Initialize Handler
        if (this.collapseNotificationHandler == null) {
            // Handler() binds to the calling thread's looper, so the retries run on the thread
            // that first calls this.
            this.collapseNotificationHandler = new Handler();
        }

        // If Notification panel is not collapsed, collapse it
        if (!currentFocus && !isPaused) {

            // First attempt after 300 ms, then every 100 ms while focus is lost and the activity
            // is not paused; each call starts its own chain.
            this.collapseNotificationHandler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {

                            try {

                                // Use reflection to trigger a method from 'StatusBarManager'
                                @SuppressLint("WrongConstant") final Object statusBarService = getSystemService("statusbar");

                                final Class<?> statusBarManager = Class.forName("android.app.StatusBarManager");

                                final Method collapseStatusBar = statusBarManager.getMethod("collapsePanels");
                                collapseStatusBar.setAccessible(true);
                                collapseStatusBar.invoke(statusBarService);

                            } catch (NoSuchMethodException ex) {
                                ex.printStackTrace();
                            } catch (IllegalArgumentException ex) {
                                ex.printStackTrace();
                            } catch (IllegalAccessException ex) {
                                ex.printStackTrace();
                            } catch (InvocationTargetException ex) {
                                ex.printStackTrace();
                            } catch (ClassNotFoundException ex) {
                                ex.printStackTrace();
                            }

                            // check for the notification panel to not collapse
                            if (!currentFocus && !isPaused) {
                                // Stops once focus returns or onPause sets isPaused.
                                collapseNotificationHandler.postDelayed(this, 100L);
                            }
                        }
                    }, 300L);
        }

    }

    @Override
    public void onBackPressed() {
        //Empty override to prevent back button press user navigation.
    }

    /**
     * Volume keys adjust the media and accessibility volume and
     * announce the change unless speech is already in progress.
     * Navigation keys and HumanWare braille buttons are passed on
     * to the navigation handlers.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {

            Feelif.adjustMediaAndAccessibilityVolume(this, false);

            // Announces the change only when nothing is being spoken, unless the flag says to
            // speak anyway.
            if (!getFeelifInstance().getTextToSpeech().isSpeaking() || bIgnoreAlreadySpeakingOnVolumeAdjust) {
                getFeelifInstance().TextToSpeech(
                        getString(R.string.volume_control_lower));
            }
            // Returning true consumes the key, so the system does not also handle it.
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {

            Feelif.adjustMediaAndAccessibilityVolume(this, true);
            if (!getFeelifInstance().getTextToSpeech().isSpeaking() || bIgnoreAlreadySpeakingOnVolumeAdjust) {
                getFeelifInstance().TextToSpeech(
                        getString(R.string.volume_control_raise));
            }
            return true;
        }
        // Device specific navigation key codes
        else if(keyCode == Feelif.HumanWareKeycodes.KEYCODE_PREVIOUS) {
            handlePrevious();
            return true;
        }
        else if(keyCode == Feelif.HumanWareKeycodes.KEYCODE_LEFT) {
            handleLeft();
            return true;
        }
        else if(keyCode == Feelif.HumanWareKeycodes.KEYCODE_RIGHT) {
            handleRight();
            return true;
        }
        else if(keyCode == Feelif.HumanWareKeycodes.KEYCODE_NEXT) {
            handleNext();
            return true;
        }

        // For HumanWare braille buttons (key codes 1001 to 1032)
        else if(keyCode >= Feelif.HumanWareKeycodes.KEYCODE_BRAILLE_BUTTONS_START && keyCode <= Feelif.HumanWareKeycodes.KEYCODE_BRAILLE_BUTTONS_END) {

            int id = keyCode - Feelif.HumanWareKeycodes.KEYCODE_BRAILLE_BUTTONS_START;

            // Holding a key repeats onKeyDown; the down flag makes handleBrailleDown fire once per
            // press.
            if(!brailleButtonsStateDown[id]) {

                brailleButtonsStateDown[id] = true;

                handleBrailleDown(id);
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void handlePrevious() {
        //subclasses should override to handle actions
    }

    @Override
    public void handleNext() {
        //subclasses should override to handle actions
    }

    @Override
    public void handleLeft() {
        //subclasses should override to handle actions
    }

    @Override
    public void handleRight() {
        //subclasses should override to handle actions
    }

    @Override
    public void handleBrailleDown(int id) {
        //subclasses should override to handle actions
    }

    @Override
    public void handleBrailleUp(int id) {
        //subclasses should override to handle actions
    }

    @Override
    public void handleBrailleDoubleTap(int id) {
        //subclasses should override to handle actions
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {

        // For HumanWare braille buttons (key codes 1001 to 1032)
        if(keyCode >= Feelif.HumanWareKeycodes.KEYCODE_BRAILLE_BUTTONS_START && keyCode <= Feelif.HumanWareKeycodes.KEYCODE_BRAILLE_BUTTONS_END) {

            int id = keyCode - Feelif.HumanWareKeycodes.KEYCODE_BRAILLE_BUTTONS_START;

            brailleButtonsStateDown[id] = false;

            handleBrailleUp(id);

            // Timing runs from one release to the next: releases at 1000 and 1300 ms give 300, a
            // double tap; releases at 1000 and 1050 ms give 50, which restarts the window at 1050.
            long doubleTapZoneStop = System.currentTimeMillis();

            long brailleDoubleTapDuration = doubleTapZoneStop - hwBrailleDoubleTapStart;

            if(hwBrailleDoubleTapPosition != id || brailleDoubleTapDuration <= HW_BRAILLE_MINIMUM_DOUBLE_TAP_TIME || brailleDoubleTapDuration >= HW_BRAILLE_MAXIMUM_DOUBLE_TAP_TIME) {
                hwBrailleDoubleTapPosition = id;
                hwBrailleDoubleTapStart = System.currentTimeMillis();
            }
            else {
                // Reset so a third release cannot pair with the second.
                hwBrailleDoubleTapPosition = -1;
                handleBrailleDoubleTap(id);
            }

            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean
    dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // Reporting the event as populated without adding text keeps the window's own views out of
        // it.
        return true;
    }

    /**
     * Turns blocking on and starts the Feelif instance.
     */
    @Override
    protected void onStart() {

        super.onStart();

        Log.d(TAG, "onStart: called.");

        setBlocking(true);

        // Throws if the weakly held Feelif instance has been collected.
        getFeelifInstance().onStart();
    }

    /**
     * Hides the system UI and action bar, turns blocking on and
     * starts suppressing.
     */
    @Override
    public void onResume() {

        super.onResume();

        Log.d(TAG, "onResume: called.");

        Feelif.hideSystemUi(getWindow());

        if (getActionBar() != null) {
            getActionBar().hide();
        }

        setBlocking(true);

        if(this.suppressor != null) {
            Log.d(TAG, "onResume: start suppressing...");
            suppressor.startSuppressing();
        }

        // Cleared last; collapseNow and its retries run only while this is false.
        isPaused = false;
    }

    /**
     * This method is called when the activity is not visible anymore and
     * cannot be used by the user.
     */
    @Override
    public void onStop() {

        super.onStop();

        Log.d(TAG, "onStop: called.");

        // Speech is stopped only when interruptOnStop is set.
        if (getFeelifInstance().getTextToSpeech() != null && this.interruptOnStop) {
            getFeelifInstance().getTextToSpeech().stop();
        }

        getFeelifInstance().onStop();
    }

    @Override
    public void onPause() {

        super.onPause();
        Log.d(TAG, "onPause: called.");

        if (getFeelifInstance().isVibrating()) {
            getFeelifInstance().stopVibrate();
        }

        if(getFeelifInstance().getMediaPlayer().isPlaying()) {
            getFeelifInstance().getMediaPlayer().stop();
        }

        if(this.suppressor != null)
            this.suppressor.stopSuppressing();

        // Setting this ends any pending collapse loop at its next run.
        isPaused = true;
        if (interruptOnPause){
            getFeelifInstance().getTextToSpeech().stop();
        }
    }

}
