/*
 * Base activity for sighted screens: it keeps the screen on, locks portrait, hides the system bars
 * and owns a Feelif instance used to speak "info" utterances through a Handler. speakInfoString
 * remembers the string and speaks it after a delay, while queueInfoString appends to the speech
 * queue. Both post with speechToken so onDestroy can drop pending posts. With TalkBack on, an
 * interrupted info utterance is spoken again after 100 ms, unless this activity's own new info
 * string caused the interruption or the activity is paused.
 */
package si.meldefen.feelif.world.playstore;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.speech.tts.UtteranceProgressListener;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import si.meldefen.feelif.feeliflib.Feelif;
import si.meldefen.feelif.world.general.Functions;

public class SightedActivity extends AppCompatActivity {

    private Handler handler;
    private Feelif feelif;
    private String infoString;
    /**
     * onPause sets this and onResume clears it before super; posted runnables and the repeat logic
     * check it before speaking.
     */
    private boolean activityPaused = false;
    /**
     * Written when speech is posted and read in utterance callbacks, which text-to-speech may
     * deliver on another thread, hence volatile.
     */
    private volatile boolean infoFlushPending = false;
    /**
     * Groups every posted speech runnable so removeCallbacksAndMessages(speechToken) removes them
     * all and nothing else.
     */
    private final Object speechToken = new Object();

    protected static final String UTTERANCE_INFO = "info";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // On Android P and later, content may extend into a short-edge display cutout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        feelif = new Feelif(this, Locale.ENGLISH);
        handler = new Handler();

        feelif.getTextToSpeech().setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String s) {
            }

            @Override
            public void onDone(String s) {
                handleLocalUtteranceDone(s, false);
            }

            @Override
            public void onError(String s) {
                handleLocalUtteranceDone(s, true);
            }

            @Override
            public void onStop(String utteranceId, boolean interrupted) {
                // A stop reports its interrupted flag as is, so only interrupted stops can lead to
                // a repeat.
                handleLocalUtteranceDone(utteranceId, interrupted);
            }
        });
    }

    private void handleLocalUtteranceDone(String utteranceId, boolean interrupted) {
        // An utterance cut off by our own new info string is not repeated.
        if (interrupted && infoFlushPending) {
            infoFlushPending = false;
            return;
        }
        // Repeats only an interrupted info utterance while TalkBack is on and the activity is
        // running, speaking the latest infoString again 100 ms later.
        if (Functions.isTalkBackOn(SightedActivity.this) && utteranceId.equals(SightedActivity.UTTERANCE_INFO)
                && interrupted && !activityPaused) {
            speakInfoString(infoString, 100);
        }
    }

    protected void speakInfoString(String s) {
        speakInfoString(s, 0);
    }

    protected void speakInfoString(final String s, int delay) {
        // Stored even if the activity is paused and nothing is spoken, so a later repeat uses the
        // newest string.
        infoString = s;
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                if (!activityPaused) {
                    // Records whether speech is already playing, so the interrupted callback this
                    // new utterance may cause is consumed instead of repeated.
                    infoFlushPending = getFeelifInstance().getTextToSpeech().isSpeaking();
                    getFeelifInstance().TextToSpeech(s, SightedActivity.UTTERANCE_INFO);
                }
            }
        }, speechToken, SystemClock.uptimeMillis() + delay);
    }

    protected void queueInfoString(final String s, int delay) {
        // Unlike speakInfoString, this updates neither infoString nor infoFlushPending, so a
        // repeat replays the last string given to speakInfoString.
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                if (!activityPaused) {
                    getFeelifInstance().TextToSpeechQueue(s, SightedActivity.UTTERANCE_INFO);
                }
            }
        }, speechToken, SystemClock.uptimeMillis() + delay);
    }

    public Feelif getFeelifInstance() {
        return feelif;
    }

    public Handler getHandler() {
        return handler;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        hideSystemUi();
    }

    @Override
    protected void onResume() {
        activityPaused = false;
        super.onResume();

        hideSystemUi();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set before speech is stopped, so the stop callback this triggers does not respeak the
        // info string.
        activityPaused = true;
        handler.removeCallbacks(null);
        getFeelifInstance().getTextToSpeech().stop();
    }

    @Override
    protected void onDestroy() {
        // Pending speech runnables are dropped before the Feelif instance is destroyed, so none
        // runs against it afterwards.
        handler.removeCallbacksAndMessages(speechToken);
        getFeelifInstance().onDestroy();
        super.onDestroy();
    }

    protected void hideSystemUi() {
        View decorView = getWindow().getDecorView();
        // Immersive sticky full screen; it is reapplied on focus change and on resume because the
        // system bars can return.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
        decorView.setWillNotDraw(false);
    }
}
