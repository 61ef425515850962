/*
 * Base for game screens that host the libGDX FeelifJourney view full screen, with a light-bulb
 * button in the bottom-end corner that toggles whether the game draws. It lazily creates one
 * Feelif helper and forwards every touch to it, and to the subclass's talkbackDoubleTapListener
 * while TalkBack is on. Outside the Play Store build it binds to the platform service and
 * suppresses TalkBack and the status bar while resumed. While blocking is set, losing window focus
 * brings the task back to the front and repeatedly collapses the status bar until focus returns or
 * the activity pauses.
 */
package si.meldefen.feelif.world.game;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

import si.meldefen.feelif.feelifjourney.FeelifJourney;
import si.meldefen.feelif.feeliflib.Feelif;
import si.meldefen.feelif.feeliflib.TalkbackAndStatusBarSuppresor;
import si.meldefen.feelif.feeliflib.serviceconnection.FeelifPlatformServiceConnection;
import si.meldefen.feelif.world.R;
import si.meldefen.feelif.world.general.Functions;

public abstract class BaseGameActivity extends AndroidApplication {

    private static final String TAG = BaseGameActivity.class.getSimpleName();

    /**
     * Created lazily with the English locale by getFeelifInstance; code reaches it only through
     * that getter.
     */
    private Feelif feelif;
    private FeelifJourney game;

    /**
     * Created only outside the Play Store build and null otherwise, so every use checks for null.
     */
    private TalkbackAndStatusBarSuppresor suppressor = null;
    /**
     * While true, losing window focus brings the task back to the front and starts the status-bar
     * collapse loop; onCreate and onResume set it outside the Play Store build, and onDestroy
     * clears it.
     */
    private boolean blocking = false;
    /**
     * Set in onPause and cleared in onResume; the collapse loop stops once it is true.
     */
    private boolean isPaused = false;

    /**
     * Last focus value seen while blocking; the collapse runnable checks it again before each
     * repost.
     */
    private boolean currentFocus;
    private FeelifPlatformServiceConnection serviceConnection;

    /**
     * Created when the activity is constructed, so it posts to the thread that built the activity.
     */
    private Handler collapseNotificationHandler = new Handler();
    protected AppCompatImageView lightBulb;
    /**
     * The light-bulb click listener ignores taps unless this is true.
     */
    protected boolean lightBulbShown = false;
    protected boolean drawingEnabled = true;
    /**
     * True after the user turned drawing off by the light bulb; while it holds, program calls
     * cannot turn drawing back on.
     */
    protected boolean userSetDrawingDisabled = false;

    private void setBlocking(boolean block) {
        blocking = block;
    }

    public FeelifJourney getGame() {
        return game;
    }

    public Feelif getFeelifInstance() {
        if (feelif == null) {
            feelif = new Feelif(this, Locale.ENGLISH);
        }
        return feelif;
    }

    /**
     * Returns false without changing anything when a program call comes after the user disabled
     * drawing, e.g. user tap to off sets the flag, setDrawingEnabled(true, false) then returns
     * false, and a later user tap clears it. Needs onCreate to have created the game and the light
     * bulb.
     */
    protected boolean setDrawingEnabled(boolean enabled, boolean isUserHandled) {
        if (!isUserHandled && userSetDrawingDisabled) {
            return false;
        }

        if (isUserHandled) {
            userSetDrawingDisabled = !enabled;
        }

        drawingEnabled = enabled;

        if (drawingEnabled) {
            getGame().setDrawingEnabled(drawingEnabled);
            lightBulb.setImageResource(R.drawable.ic_light_bulb_black);
        } else {
            getGame().setDrawingEnabled(drawingEnabled);
            lightBulb.setImageResource(R.drawable.ic_light_bulb_white);
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // for notch displays - set it to go to the edge of the screen
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        // limit orientation to portrait if the device requires it
        if (Feelif.shouldForcePortrait()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The window feature and flags are requested before super.onCreate and setContentView,
        // since a window feature cannot be requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // hide action bar
        if (getActionBar() != null) {
            getActionBar().hide();
        }

        super.onCreate(savedInstanceState);

        hideSystemUi();

        // bind to platform service on non play store version
        if (!Functions.isPlayStoreApp(this)) {
            serviceConnection = new FeelifPlatformServiceConnection(this);
            serviceConnection.connect();

            suppressor = new TalkbackAndStatusBarSuppresor(this);

            // set that onWindowFocusChanged listener can call collapseNow();
            setBlocking(true);
        }

        getFeelifInstance().setStopVibrateOnTouchUp(false);

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        // The game is sized to the full display in pixels.
        game = new FeelifJourney(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        // Initial drawing state comes from the shared setting, without setting the user flag, so
        // program calls can still change it.
        drawingEnabled = Functions.isGameplayShown();
        getGame().setDrawingEnabled(drawingEnabled);

        FrameLayout frameLayout = new FrameLayout(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.END;
        frameLayout.setLayoutParams(layoutParams);

        // Creates the libGDX view that runs the game with a default configuration.
        View gameView = initializeForView(game, config);
        frameLayout.addView(gameView);

        // add light bulb that toggles game drawing
        lightBulb = new AppCompatImageView(this);
        // Black icon while drawing, white while not, the same mapping setDrawingEnabled uses.
        lightBulb.setImageResource(drawingEnabled ? R.drawable.ic_light_bulb_black : R.drawable.ic_light_bulb_white);
        FrameLayout.LayoutParams lightBulbParam = new FrameLayout.LayoutParams((int) getResources().getDimension(R.dimen.image_size), (int) getResources().getDimension(R.dimen.image_size));
        lightBulbParam.gravity = Gravity.BOTTOM | Gravity.END;
        lightBulbParam.setMargins(0, 0, (int) getResources().getDimension(R.dimen.margin_right), (int) getResources().getDimension(R.dimen.margin_bottom));
        lightBulb.setLayoutParams(lightBulbParam);
        // Kept out of accessibility and hidden until a subclass shows it.
        lightBulb.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        lightBulb.setVisibility(View.GONE);

        lightBulb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lightBulbShown) {
                    // Counted as a user action, so turning drawing off here cannot be undone by
                    // program calls.
                    setDrawingEnabled(!drawingEnabled, true);
                }
            }
        });

        // add to container
        frameLayout.addView(lightBulb);

        setContentView(frameLayout);
    }

    // hook dispatchTouchEvent to detect double tap inputs on screen
    // for TalkBack support
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // detect talkback double-tap
        if (Functions.isTalkBackOn(this)) {
            talkbackDoubleTapListener(event);
        }

        // this just forward events to Feelif class
        // for gesture recognition (another way is to pass gestures to super class of this Activity)
        getFeelifInstance().onTouchEvent(event);

        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onResume() {
        super.onResume();
        hideSystemUi();

        // hide action bar
        if (getActionBar() != null) {
            getActionBar().hide();
        }

        // set that onWindowFocusChanged listener can call collapseNow();
        if (!Functions.isPlayStoreApp(this)) {
            // Blocking is turned back on each time the screen resumes outside the Play Store
            // build.
            setBlocking(true);
        }

        if (suppressor != null) {
            suppressor.startSuppressing();
        }

        isPaused = false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            hideSystemUi();
        }

        if (blocking) {
            currentFocus = hasFocus;

            if (!hasFocus) {
                Log.d(TAG, "onWindowFocusChanged: app send to front");

                ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

                if (am != null) {
                    am.moveTaskToFront(getTaskId(), 0);
                }

                collapseNow();
            }
        }
    }

    /**
     * Posts a runnable after 300 ms that calls StatusBarManager.collapsePanels by reflection, then
     * reposts itself every 100 ms while focus stays lost and the activity is not paused. The
     * listed reflection exceptions are only printed, and the loop keeps going.
     */
    public void collapseNow() {

        // Initialize 'collapseNotificationHandler'
        if (collapseNotificationHandler == null) {
            collapseNotificationHandler = new Handler();
        }

        // If window focus has been lost && activity is not in a paused state
        // Its important to check if the activity is paused to avoid a running loop
        if (!currentFocus && !isPaused) {

            // Post a Runnable with some delay - currently set to 300 ms
            collapseNotificationHandler.postDelayed(new Runnable() {

                @SuppressWarnings("all")
                @SuppressLint("WrongConstant")
                @Override
                public void run() {

                    try {

                        // Use reflection to trigger a method from 'StatusBarManager'

                        @SuppressLint("WrongConstant") Object statusBarService = getSystemService("statusbar");
                        Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
                        Method collapseStatusBar = statusbarManager.getMethod("collapsePanels");

                        collapseStatusBar.setAccessible(true);
                        collapseStatusBar.invoke(statusBarService);

                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }

                    // Check if the window focus has been returned
                    // If it hasn't been returned, post this Runnable again
                    // Currently, the delay is 100 ms.
                    if (!currentFocus && !isPaused) {
                        // For example, with focus lost at 0 ms the panels are collapsed at 300,
                        // 400, 500 ms and so on, until currentFocus turns true or onPause sets
                        // isPaused.
                        collapseNotificationHandler.postDelayed(this, 100L);
                    }
                }
            }, 300L);
        }
    }

    /**
     * Both variants lay out full screen, hide the status bar and use sticky immersive mode; only
     * the non-Play Store build also hides the navigation bar.
     */
    protected void hideSystemUi() {
        View decorView = getWindow().getDecorView();
        int options = !Functions.isPlayStoreApp(BaseGameActivity.this)
                ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                : View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(options);
        decorView.setWillNotDraw(false);
    }

    @Override
    public void onPause() {
        // Vibration, media and speech are all stopped so that nothing keeps playing while the
        // screen is in the background.
        super.onPause();

        // stop playing all sound on the screen
        getFeelifInstance().stopVibrate();
        getFeelifInstance().getMediaPlayer().stop();
        getFeelifInstance().getTextToSpeech().stop();

        if (suppressor != null) {
            suppressor.stopSuppressing();
        }

        // In pause state
        isPaused = true;
    }

    @Override
    protected void onStart() {
        // The helper is notified before the base class starts, and in onStop before it stops.
        if (getFeelifInstance() != null) {
            getFeelifInstance().onStart();
        }

        super.onStart();
    }

    @Override
    protected void onStop() {
        if (getFeelifInstance() != null) {
            getFeelifInstance().onStop();
        }

        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Blocking is cleared so that focus changes during teardown no longer pull the task to the
        // front or start the collapse loop.
        super.onDestroy();

        if (getFeelifInstance() != null) {
            getFeelifInstance().onDestroy();
        }

        // revert focus blocking for currently running application
        setBlocking(false);

        if (serviceConnection != null) {
            serviceConnection.disconnect();
        }

        if (suppressor != null) {
            suppressor.destroy();
            suppressor = null;
        }
    }

    /**
     * Receives every touch event while TalkBack is on, before the Feelif helper sees it. Being
     * package-private, it can only be implemented in this package.
     */
    abstract void talkbackDoubleTapListener(MotionEvent event);
}
