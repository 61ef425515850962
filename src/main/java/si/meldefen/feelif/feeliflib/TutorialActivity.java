/*
 * Runs a spoken, step-by-step gesture tutorial on the Feelif instance supplied by BaseActivity.
 * onCreate registers one listener per gesture type, and all of them share CURR_STEP and
 * CURR_TRIES. A gesture counts only while CURR_STEP names its step; any other gesture makes
 * getCurrentGestureInfo repeat the help for the current step, except onMenuOpen, which does
 * nothing outside step 6. The steps run 0 to 6: double tap, info gesture, onMenuOpenUp,
 * onRightPageSwitch, onMenuOpenDown, onLeftPageSwitch, and then onMenuOpen ends the activity. In
 * demo mode the ending waits until the closing utterance finishes, through the utterance progress
 * listener.
 */
package si.meldefen.feelif.feeliflib;

import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.widget.TextView;

public class TutorialActivity extends BaseActivity {
    private static final String TAG = TutorialActivity.class.getSimpleName();
    TextView tutorialText;
    /**
     * Index of the gesture being taught, from 0 to 6; each handler advances it by one only after
     * its third success.
     */
    int CURR_STEP = 0;
    /**
     * Correct gestures made at the current step; reset to 0 on every step change.
     */
    int CURR_TRIES = 0;

    /**
     * Set from the demoLaunch intent extra; it changes how step 6 ends.
     */
    private boolean DEMO_MODE = false;
    /**
     * True between onFocusLost and regaining window focus; while it is set, onPause and onStop
     * leave speech running.
     */
    boolean NO_TALK = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These inherited flags are set false before any listener or speech is set up; their
        // effect lies in BaseActivity.
        bIgnoreAlreadySpeakingOnVolumeAdjust = false;
        interruptOnPause = false;
        interruptOnStop = false;
        Intent intent = getIntent();
        if (intent != null && intent.getBooleanExtra("demoLaunch", false)) {
            DEMO_MODE = true;
        }
        setContentView(R.layout.activity_tutorial);
        tutorialText = findViewById(R.id.tutorialLabel);
        tutorialText.setTypeface(Feelif.FontManager.getTypeface(this, "fontawesome.ttf"));

        getFeelifInstance().setContinueInfoGestureOnPalmUp(true);

        // A rate below 1.0 slows every tutorial utterance, including the welcome spoken next.
        getFeelifInstance().getTextToSpeech().setSpeechRate(0.85f);
        getFeelifInstance().TextToSpeech(getString(R.string.tutorial_welcome));
        getFeelifInstance().setDoubleTapListener(new Feelif.OnCustomDoubleTapListener() {
                    @Override
                    public void onDoubleTap(int direction, int longPress) {
                        Log.d(TAG, "doubletap tutorial");
                        // Three successes finish a step. At tries 1 it speaks doubletap_msg with 3
                        // - 1 = 2 remaining, and at tries 2 it speaks the one-left message. At
                        // tries 3 it moves CURR_STEP to 1, resets CURR_TRIES and shows the next
                        // prompt. The other step handlers follow the same pattern.
                        if (CURR_STEP == 0) {
                            CURR_TRIES += 1;
                            if (CURR_TRIES < 2) {
                                getFeelifInstance().TextToSpeech(String.format(getString(R.string.doubletap_msg), "" + (3 - CURR_TRIES)));
                            } else if (CURR_TRIES == 2) {
                                getFeelifInstance().TextToSpeech(getString(R.string.doubletap_msg_one));
                            } else {
                                getFeelifInstance().TextToSpeech(getString(R.string.doubletap_finished));
                                CURR_STEP += 1;
                                CURR_TRIES = 0;
                                tutorialText.setText(getString(R.string.tutorial_information));
                                getFeelifInstance().playGoodSound(false);
                            }
                        } else {
                            // A double tap outside step 0 repeats the help for the step in
                            // progress instead of counting.
                            getCurrentGestureInfo(CURR_STEP);
                        }
                    }
                }
        );

        getFeelifInstance().setInfoGestListener(new Feelif.OnInfoGestListener() {
            @Override
            public void onInfoGest() {
                // Step 1 counts info gestures; at CURR_TRIES 3 it moves to step 2 and shows the
                // tutorial_down prompt.
                if (CURR_STEP == 1) {
                    CURR_TRIES += 1;
                    if (CURR_TRIES < 2) {
                        getFeelifInstance().TextToSpeech(String.format(getString(R.string.infogest_msg), "" + (3 - CURR_TRIES)));
                    } else if (CURR_TRIES == 2) {
                        getFeelifInstance().TextToSpeech(getString(R.string.infogest_msg_one));
                    } else {
                        getFeelifInstance().TextToSpeech(getString(R.string.infogest_finished));
                        CURR_STEP += 1;
                        CURR_TRIES = 0;
                        tutorialText.setText(getString(R.string.tutorial_down));
                        getFeelifInstance().playGoodSound(false);
                    }
                } else {
                    getCurrentGestureInfo(CURR_STEP);
                }
            }
        });

        getFeelifInstance().setMenuOpenListener(new Feelif.OnMenuOpenListener() {
            @Override
            public void onMenuOpen() {
                // Only step 6 reacts; before that, a menu open is ignored and speaks no help.
                if (CURR_STEP == 6) {
                    // Outside demo mode, speech stops and the activity closes at once with no
                    // transition animation. In demo mode it plays the good sound and speaks a
                    // closing line tagged demoLaunchFinish, and the utterance listener below
                    // closes the activity when that line ends.
                    if (!DEMO_MODE) {
                        getFeelifInstance().getTextToSpeech().stop();
                        TutorialActivity.this.finish();
                        TutorialActivity.this.overridePendingTransition(0, 0);
                    } else {
                        getFeelifInstance().playGoodSound(false);
                        getFeelifInstance().TextToSpeech("You've finished with the task.", "demoLaunchFinish");
                    }
                }
            }

            @Override
            public void onMenuOpenUp() {
                // Step 2 of the sequence; completing it shows the tutorial_left prompt for step 3.
                if (CURR_STEP == 2) {
                    CURR_TRIES += 1;
                    if (CURR_TRIES < 2) {
                        getFeelifInstance().TextToSpeech(String.format(getString(R.string.swipe_down_msg), "" + (3 - CURR_TRIES)));
                    } else if (CURR_TRIES == 2) {
                        getFeelifInstance().TextToSpeech(getString(R.string.swipe_down_msg_one));
                    } else {
                        getFeelifInstance().TextToSpeech(getString(R.string.swipe_down_finished));
                        CURR_STEP += 1;
                        CURR_TRIES = 0;
                        tutorialText.setText(getString(R.string.tutorial_left));
                        getFeelifInstance().playGoodSound(false);
                    }
                } else {
                    getCurrentGestureInfo(CURR_STEP);
                }
            }

            @Override
            public void onMenuOpenDown() {
                // Step 4, reached after onRightPageSwitch completes step 3; completing it moves to
                // step 5.
                if (CURR_STEP == 4) {
                    CURR_TRIES += 1;
                    if (CURR_TRIES < 2) {
                        getFeelifInstance().TextToSpeech(String.format(getString(R.string.swipe_up_msg), "" + (3 - CURR_TRIES)));
                    } else if (CURR_TRIES == 2) {
                        getFeelifInstance().TextToSpeech(getString(R.string.swipe_up_msg_one));
                    } else {
                        getFeelifInstance().TextToSpeech(getString(R.string.swipe_up_finished));
                        CURR_STEP += 1;
                        CURR_TRIES = 0;
                        tutorialText.setText(getString(R.string.tutorial_right));
                        getFeelifInstance().playGoodSound(false);
                    }
                } else {
                    getCurrentGestureInfo(CURR_STEP);
                }
            }
        });

        getFeelifInstance().setPageSwitch(new Feelif.OnPageSwitch() {
            public void onLeftPageSwitch() {
                // Step 5; completing it moves to step 6, where only onMenuOpen is awaited.
                if (CURR_STEP == 5) {
                    CURR_TRIES += 1;
                    if (CURR_TRIES < 2) {
                        getFeelifInstance().TextToSpeech(String.format(getString(R.string.swipe_right_msg), "" + (3 - CURR_TRIES)));
                    } else if (CURR_TRIES == 2) {
                        getFeelifInstance().TextToSpeech(getString(R.string.swipe_right_msg_one));
                    } else {
                        getFeelifInstance().TextToSpeech(getString(R.string.swipe_right_finished));
                        CURR_STEP += 1;
                        CURR_TRIES = 0;
                        tutorialText.setText(getString(R.string.tutorial_down));
                        getFeelifInstance().playGoodSound(false);
                    }
                } else {
                    getCurrentGestureInfo(CURR_STEP);
                }
            }

            public void onRightPageSwitch() {
                // Step 3; completing it shows tutorial_up for step 4.
                if (CURR_STEP == 3) {
                    CURR_TRIES += 1;
                    if (CURR_TRIES < 2) {
                        getFeelifInstance().TextToSpeech(String.format(getString(R.string.swipe_left_msg), "" + (3 - CURR_TRIES)));
                    } else if (CURR_TRIES == 2) {
                        getFeelifInstance().TextToSpeech(getString(R.string.swipe_left_msg_one));
                    } else {
                        getFeelifInstance().TextToSpeech(getString(R.string.swipe_left_finished));
                        CURR_STEP += 1;
                        CURR_TRIES = 0;
                        tutorialText.setText(getString(R.string.tutorial_up));
                        getFeelifInstance().playGoodSound(false);
                    }
                } else {
                    getCurrentGestureInfo(CURR_STEP);
                }
            }
        });

        getFeelifInstance().getTextToSpeech().setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {

            }

            @Override
            public void onDone(String utteranceId) {
                // Finishing on both onDone and onStop closes the demo whether the closing line
                // ends normally or is stopped.
                if (utteranceId.equals("demoLaunchFinish")) {
                    TutorialActivity.this.finish();
                }
            }

            @Override
            public void onError(String utteranceId) {

            }

            @Override
            public void onStop(String utteranceId, boolean interrupted) {
                if (utteranceId.equals("demoLaunchFinish")) {
                    TutorialActivity.this.finish();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Speaks the help string for steps 0 to 5; any other step, including 6, speaks nothing.
     */
    void getCurrentGestureInfo(int step) {
        if (step == 0) {
            getFeelifInstance().TextToSpeech(getString(R.string.doubletap_help));
        }
        if (step == 1) {
            getFeelifInstance().TextToSpeech(getString(R.string.infogest_help));
        }
        if (step == 2) {
            getFeelifInstance().TextToSpeech(getString(R.string.swipe_down_help));
        }
        if (step == 3) {
            getFeelifInstance().TextToSpeech(getString(R.string.swipe_left_help));
        }
        if (step == 4) {
            getFeelifInstance().TextToSpeech(getString(R.string.swipe_up_help));
        }
        if (step == 5) {
            getFeelifInstance().TextToSpeech(getString(R.string.swipe_right_help));
        }
    }

    /**
     * Marks that focus was lost so that the following onPause and onStop do not stop speech; the
     * flag is cleared only when onWindowFocusChanged reports that focus was gained.
     */
    @Override
    protected void onFocusLost() {
        super.onFocusLost();
        NO_TALK = true;
    }

    @Override
    public void onWindowFocusChanged(boolean b) {
        super.onWindowFocusChanged(b);
        if (b == true) {
            NO_TALK = false;
        }
    }

    /**
     * Stops speech when the activity pauses, unless NO_TALK was set by an earlier loss of focus.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!NO_TALK) {
            getFeelifInstance().getTextToSpeech().stop();
        }
    }


    /**
     * Applies the same rule as onPause again at stop.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (!NO_TALK) {
            getFeelifInstance().getTextToSpeech().stop();
        }
    }
}
