/*
 * Runs a splash step before an app's real first screen. It can speak the app name, waits for the
 * speech or a delay, checks the startup permission, then starts the caller's intent and closes
 * itself. Callers use one of the extra-argument onCreate overloads, which call the base onCreate
 * themselves. One Handler holds the delayed runnables, which act as timeouts. The speech progress
 * listener matches the utterance ids "_name", "_revoked" and "_platform" to start the app early,
 * finish, or open the store.
 */
package si.meldefen.feelif.feeliflib;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;

public class StartupActivity extends BaseActivity {

    private static final String TAG = StartupActivity.class.getSimpleName();
    public Handler handler;
    private Runnable rStartPlatform;
    private Runnable rStartApp;
    private Runnable rFinishApp;

    private Runnable rOpenPlayStore;
    private Intent startIntent;
    private boolean bAskPermission;
    private boolean bTalkBackEnabled;
    private TextToSpeech tts;

    /**
     * Startup delay time in milliseconds.
     */
    private int mStartupDelay = 3000;

    private final boolean NEW_MODE = false;

    /**
     * Same as {@link #onCreate(android.os.Bundle, Intent, boolean, boolean)} with a custom startup delay.
     *
     * @param myStartupDelay Startup delay in milliseconds.
     */
    public void onCreate(Bundle savedInstanceState, Intent startIntent, boolean speakAppName, boolean askPermission, int myStartupDelay) {
        // Set before delegating, so the four-argument overload posts rStartApp, and the doubled
        // timeouts, with this delay.
        mStartupDelay = myStartupDelay;
        onCreate(savedInstanceState, startIntent, speakAppName, askPermission);
    }

    /**
     * Call when Activity is Started. It will start the class specified in startIntent parameter with startActivity(startIntent).
     *
     * @param savedInstanceState Call {@link #onCreate(android.os.Bundle)}
     * @param startIntent specifies {@link android.app.Activity} that will be started with startActivity(startIntent);
     * @param speakAppName Specify if the application name should be spoken.
     * @param askPermission Stored only, not used at the moment.
     */
    public void onCreate(Bundle savedInstanceState, Intent startIntent, boolean speakAppName, boolean askPermission) {

        bTalkBackEnabled = CheckAccessibility.isTalkbackEnabled(this);

        super.onCreate(savedInstanceState);

        getFeelifInstance().checkStartup(this);


        getFeelifInstance().onSplash();
        Feelif.matchMediaVolumeToAccessibilityVolume(this);

        this.startIntent = startIntent;
        this.bAskPermission = askPermission;
        // Bound to the thread running onCreate, normally the main thread, so every runnable posted
        // here runs there.
        handler = new Handler();
        rStartApp = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "rStartApp: trying to start application.");

                startApp();
            }
        };
        rFinishApp = new Runnable() {
            @Override
            public void run() {
                // exit if application revoked
                Log.d(TAG, "rFinishApp: trying to finish application.");

                // finishAndRemoveTask exists from API 21 and also removes the task from recents.
                // Older versions only finish this activity.
                if (Build.VERSION.SDK_INT >= 21)
                    finishAndRemoveTask();
                else
                    finish();
            }
        };
        rStartPlatform = new Runnable() {
            @Override
            public void run() {
                // redirect to the platform to use free module learning.
                Intent i = getPackageManager().getLaunchIntentForPackage( "si.meldefen.feelif.feelifplatform" );
                if( i != null) {
                    i.putExtra("freeLearnModule", true);
                    startActivity(i);
                }
            }
        };

        rOpenPlayStore = new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "si.meldefen.feelif.feelifplatform")));
            }
        };


        // Finishing "_name" cancels the pending rStartApp and runs it at once. With the default
        // 3000 ms, a name that ends at 1200 ms starts the app then. Without this callback the
        // posted runnable still starts the app at 3000 ms.
        getFeelifInstance().getTextToSpeech().setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                Log.d(TAG, "utterance progress App name onStart(). "  + utteranceId);
            }

            @Override
            public void onDone(String utteranceId) {
                Log.d(TAG, "utterance progress App name onDone(). "  + utteranceId);

                if ("_name".equals(utteranceId)) {
                    handler.removeCallbacks(rStartApp);
                    rStartApp.run();
                } else if ("_revoked".equals(utteranceId))  {
                    // Cancelling the fallback first means only this path closes the activity.
                    handler.removeCallbacks(rFinishApp);
                    if (Build.VERSION.SDK_INT >= 21)
                        finishAndRemoveTask();
                    else
                        finish();
                } else if ("_platform".equals(utteranceId)) {
                    rOpenPlayStore.run();
                }
            }

            @Override
            public void onStop(String utteranceId, boolean interrupted) {
                Log.d(TAG, "utterance progress App name onStop(). "  + utteranceId);
            }

            @Override
            public void onError(String utteranceId) {
                Log.d(TAG, "utterance progress App name onError(). "  + utteranceId);

                // Failed speech counts as finished for "_name" and "_revoked", so an engine error
                // cannot stall startup or exit. "_platform" has no branch here.
                if ("_name".equals(utteranceId)) {
                    handler.removeCallbacks(rStartApp);
                    rStartApp.run();
                } else if ("_revoked".equals(utteranceId)) {
                    handler.removeCallbacks(rFinishApp);
                    if (Build.VERSION.SDK_INT >= 21)
                        finishAndRemoveTask();
                    else
                        finish();
                }
            }

        });

        // speak the application name
        if (speakAppName) {
            // With TalkBack on, a non-system app and suppressStatusBarAndTalkBack set,
            // createTtsObj's silence path speaks the name later. Otherwise the name is spoken now
            // with the id "_name".
            if (!Feelif.isSystemApp(this) && bTalkBackEnabled && suppressStatusBarAndTalkBack)
                createTtsObj(getFeelifInstance().getCurrentLocale(this));
            else
                getFeelifInstance().TextToSpeech(getApplicationName(), "_name");
        }

        // Posted in every case, also when speakAppName is false, as the timeout that starts the
        // app if no speech callback does.
        handler.postDelayed(rStartApp, mStartupDelay);

    }


    private void createTtsObj(final Locale locSelection) {
        Log.d(TAG, "onCreate: phone is NOT rooted.");
        // Builds a separate engine instance on the package from
        // Feelif.getSupportedTtsEnginePackageName(). onInit does not inspect status.
        tts = new TextToSpeech(this,
                new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {


                        Log.d(TAG, "onCreate: test: OK");
                        // Before Lollipop getVoice is not available, so older devices go straight
                        // to this branch. On newer ones, a non-null voice means the engine is
                        // usable.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || tts.getVoice() != null) {
                            tts.setLanguage(Locale.ENGLISH);
                            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                                @Override
                                public void onStart(String utteranceId) {
                                }

                                @Override
                                public void onDone(String utteranceId) {
                                    Log.d(TAG, "onDone: this is done.");
                                }

                                @Override
                                public void onStop(String utteranceId, boolean interrupted) {
                                    Log.d(TAG, "onStop: this is stopped, interrupted = " + interrupted);

                                    // Only an interrupted stop of the silence speaks the name. It
                                    // then moves the app start to twice the delay, 6000 ms with
                                    // the default 3000 ms. If the silence plays out, onDone only
                                    // logs and the timer from onCreate starts the app.
                                    if (utteranceId.equals("silence") && interrupted) {
                                        getFeelifInstance().TextToSpeech(getApplicationName(), "_name");
                                        handler.removeCallbacks(rStartApp);
                                        handler.postDelayed(rStartApp, mStartupDelay * 2);
                                    }
                                }

                                @Override
                                public void onError(String utteranceId) {
                                }
                            });
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "silence");
                            // Plays mStartupDelay milliseconds of silence with queue mode 0
                            // (QUEUE_FLUSH), tagged "silence" for the onStop check above.
                            tts.playSilence(mStartupDelay, 0, map);

                        } else {
                            Log.e(TAG, "onInit: ERROR creating TTS!!!");
                            tts.setLanguage(getFeelifInstance().getCurrentLocale(StartupActivity.this));
                            if (tts.getVoice() == null) {
                                Log.e(TAG, "onInit: ERROR creating TTS!!!");
                                tts.shutdown();
                                // Switches to the engine chosen for locSelection and builds a new
                                // TextToSpeech, unless that engine is already the one in use.
                                String enginePackageName = Feelif.getTTSEnginePackageName(StartupActivity.this, locSelection);
                                // Retries only when a different engine is returned, and stores it
                                // first. A repeated failure with the same engine therefore stops
                                // here rather than recursing again.
                                if (!TextUtils.equals(enginePackageName, Feelif.getSupportedTtsEnginePackageName())) {
                                    Feelif.setSupportedTtsEnginePackageName(enginePackageName);
                                    createTtsObj(locSelection);
                                }
                            }

                        }
                    }
                }, Feelif.getSupportedTtsEnginePackageName());
    }

    public void startApp() {
        Log.d(TAG, "startApp: trying to start application.");

        // Unless running without calibration is allowed, startup settings must already be present
        // and must permit the start.
        if (!Feelif.mAllowWithoutCalibration) {
            Feelif.StartupSettings startupSettings = Feelif.getStartupSettings();

            if (startupSettings == null) {
                Log.d(TAG, "startApp: startupSettings not yet received waiting for 3000 ms.");
                // Blocks the calling thread for 3000 ms. startApp runs on the main thread from the
                // handler, or on a speech callback thread from the listener.
                try {
                    Thread.sleep(3000);
                } catch (Exception e) {
                    Log.e(TAG, "run: exception = " + e.getMessage());
                    e.printStackTrace();
                }
            }

            // Null settings or a denied permission speak the revoked message. rFinishApp at twice
            // the delay is the fallback if the "_revoked" callback never arrives.
            if (startupSettings == null || !startupSettings.getPermission()) {
                getFeelifInstance().TextToSpeech(getString(R.string.app_revoked), "_revoked");
                handler.postDelayed(rFinishApp, mStartupDelay * 2);
                return;
            }
        }

        // Posted to the UI thread because startApp may be reached from a speech callback.
        // Finishing right after startActivity drops the splash from the back stack, and
        // overridePendingTransition(0, 0) suppresses the animation. A null or unresolvable
        // startIntent is caught and logged, and the splash stays open.
        runOnUiThread(new Runnable() {

            public void run() {
                try {
                    Log.d(TAG, "run: starting requested activity...");

                    startActivity(startIntent);
                    finish();
                    overridePendingTransition(0, 0);
                } catch (Exception e) {
                    Log.e(TAG, "run: exception = " + e.toString());
                    e.printStackTrace();
                }
            }

        });

    }

    /**
     * True when the platform package has a launch intent, the same condition rStartPlatform needs.
     */
    private boolean isFeelifPlatformInstalled(){
        Intent i = getPackageManager()
                .getLaunchIntentForPackage( "si.meldefen.feelif.feelifplatform" );

        return (i!=null);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        Log.d(TAG, "onDestroy: called.");

        if (getFeelifInstance() != null)
            getFeelifInstance().onDestroy();

        // Null when the silence path never ran.
        if (tts != null){
            tts.stop();
            tts.shutdown();
        }

        // Null if no extended onCreate ran. Removing every pending callback keeps rStartApp or
        // rFinishApp from firing after the activity is gone.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }
    /**
     * Returns the application's label.
     */

    private String getApplicationName() {
        final ApplicationInfo applicationInfo = this.getApplicationInfo();
        final int stringId = applicationInfo.labelRes;
        // labelRes is 0 when the manifest label is a literal string, which is then held in
        // nonLocalizedLabel. Otherwise the resource is resolved for the current locale.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : this.getString(stringId);
    }



}
