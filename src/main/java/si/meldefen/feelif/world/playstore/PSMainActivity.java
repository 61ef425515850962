/*
 * Hosts the main sighted-mode screen, a single fragment container whose content switchToFragment
 * swaps by reflection. Boolean intent extras pick the first fragment, and back presses lead toward
 * the main fragment. Two broadcast receivers share one connectivity filter; both are registered in
 * onCreate and unregistered in onDestroy. One starts the offline data upload task when the device
 * is online, and the other asks a visible scores fragment to reload. currentFragment records what
 * is shown and is read by back handling, touch forwarding and the scores receiver.
 */
package si.meldefen.feelif.world.playstore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.concurrent.atomic.AtomicBoolean;

import si.meldefen.feelif.feeliflib.Feelif;
import si.meldefen.feelif.world.R;
import si.meldefen.feelif.world.activityFunctions.CategoriesTutorialFunctions;
import si.meldefen.feelif.world.activityFunctions.LeaderBoardsFunctions;
import si.meldefen.feelif.world.activityFunctions.MainFunctions;
import si.meldefen.feelif.world.general.Functions;
import si.meldefen.feelif.world.general.GAME_TYPE;
import si.meldefen.feelif.world.general.LEVEL;
import si.meldefen.feelif.world.general.OfflineDataUploader;
import si.meldefen.feelif.world.playstore.fragments.AboutFragment;
import si.meldefen.feelif.world.playstore.fragments.FeelifFragment;
import si.meldefen.feelif.world.playstore.fragments.FindYourFeelifFragment;
import si.meldefen.feelif.world.playstore.fragments.FragmentInteractionListener;
import si.meldefen.feelif.world.playstore.fragments.LevelsFragment;
import si.meldefen.feelif.world.playstore.fragments.MainFragment;
import si.meldefen.feelif.world.playstore.fragments.PlaygroundCatFragment;
import si.meldefen.feelif.world.playstore.fragments.PlaygroundFragment;
import si.meldefen.feelif.world.playstore.fragments.ScoresFragment;

public class PSMainActivity extends SightedActivity implements FragmentInteractionListener {

    /**
     * onActivityResult checks this request code; a result for it that is not OK, or that lacks a
     * true "user_logged" extra, closes this activity.
     */
    public static final int REQUEST_CODE_REGISTER = 1000;

    private static final String TAG = PSMainActivity.class.getSimpleName();

    /**
     * Only switchToFragment sets this, to the instance it just created, before the replace
     * transaction has actually been applied.
     */
    private FeelifFragment currentFragment;

    /**
     * Static so it can be read without an activity reference; every onCreate reassigns it.
     */
    public static Typeface typefaceBlack;

    /**
     * An AsyncTask instance can execute only once, so the upload receiver swaps a finished
     * uploader for a new instance before executing again.
     */
    OfflineDataUploader offlineDataUploader;
    BroadcastReceiver offlineDataUploadReceiver;
    IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    /**
     * True while a replacement uploader exists but has not yet been executed, so a second
     * broadcast cannot build yet another one; it is cleared only after execute.
     */
    AtomicBoolean offlineDataUploaderBlock = new AtomicBoolean(false);

    BroadcastReceiver internetConnectivityReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // "goToPlay" starts the finish activity at once, but the rest of onCreate still runs, so
        // this activity sits beneath it with its receivers registered.
        if (getIntent().getBooleanExtra("goToPlay", false)) {
            int levelIndex;
            if (Functions.areColorsLevelsActivated()) {
                levelIndex = MainFunctions.getLevel(this);
            } else {
                // Without colour levels, the stored level is capped at the index of
                // LEVEL_3_VIBRATION_DIRECTIONS_ALL, so a higher stored level opens that level
                // instead.
                levelIndex = Math.min(MainFunctions.getLevel(this), LEVEL.LEVEL_3_VIBRATION_DIRECTIONS_ALL.getIndex());
            }
            LEVEL currentLevel = LEVEL.getLevel(levelIndex);
            startActivity(PSFinishActivity.class, MainFunctions.getExtras(this, currentLevel));
        }

        setContentView(R.layout.activity_main);

        offlineDataUploader = new OfflineDataUploader(this);

        offlineDataUploadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                // compareAndSet makes only the first broadcast that sees a finished task build the
                // replacement.
                if (offlineDataUploader.getStatus() == AsyncTask.Status.FINISHED && offlineDataUploaderBlock.compareAndSet(false, true)) {
                    offlineDataUploader = new OfflineDataUploader(context);
                }
                // Only a task that has not started may be executed. A running task is left alone,
                // and when the device is offline the pending task waits for the next connectivity
                // broadcast.
                if (offlineDataUploader.getStatus() == AsyncTask.Status.PENDING) {
                    if (Feelif.isOnline(context)) {
                        offlineDataUploader.execute();
                        offlineDataUploaderBlock.set(false);
                    } else {
                        Log.d(TAG, "Tried to upload offline data. No connection.");
                    }
                }
            }
        };

        internetConnectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                ConnectivityManager connectivityManager =
                        (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

                // Only a connected active network leads to any work, so broadcasts for a
                // disconnect do nothing.
                if (networkInfo != null && networkInfo.isConnected()) {
                    // goAsync keeps the broadcast open while the online check runs on a background
                    // thread; result.finish releases it once the check ends.
                    final PendingResult result = goAsync();
                    Thread thread = new Thread() {
                        public void run() {
                            if (Feelif.isOnline(context)) {
                                Log.d(TAG, "Scores data updated.");

                                // requestData is called from this background thread, not from the
                                // main thread.
                                if (currentFragment instanceof ScoresFragment) {
                                    ((ScoresFragment) currentFragment).requestData();
                                }
                            }

                            result.finish();
                        }
                    };
                    thread.start();
                }
            }
        };

        // Both receivers use the same connectivity filter, so every connectivity change reaches
        // both of them.
        registerReceiver(offlineDataUploadReceiver, filter);
        registerReceiver(internetConnectivityReceiver, filter);

        typefaceBlack = Functions.getCustomTypeface(this, "fonts/titilliumweb_black.ttf");
        LeaderBoardsFunctions.updateLastScoreboardPosition(this);

        // The first matching extra in this order picks the starting fragment; if none is set, the
        // main fragment is shown.
        if (getIntent().getBooleanExtra("goToSelectLevel", false)) {
            switchToFragment(LevelsFragment.class, null);
        } else if (getIntent().getBooleanExtra("goToPlayground", false)) {
            switchToFragment(PlaygroundFragment.class, CategoriesTutorialFunctions.getExtras(GAME_TYPE.DIRECTIONS));
        } else if (getIntent().getBooleanExtra("goToScores", false)) {
            switchToFragment(ScoresFragment.class, null);
        } else if (getIntent().getBooleanExtra("goToGetYourFeelif", false)) {
            switchToFragment(FindYourFeelifFragment.class, null);
        } else if (getIntent().getBooleanExtra("goToAbout", false)) {
            switchToFragment(AboutFragment.class, null);
        } else {
            switchToFragment(MainFragment.class, null);
        }
    }

    @Override
    public FeelifFragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A playground fragment sees each touch first, and the event then always continues to
        // normal dispatch whatever the fragment did with it.
        FeelifFragment fragment = getCurrentFragment();
        if (fragment instanceof PlaygroundFragment) {
            ((PlaygroundFragment) fragment).dispatchTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void startActivity(Class activityClass, Bundle bundle) {
        // Lets fragments launch an activity class, copying the bundle into the intent extras when
        // one is given.
        Intent intent = new Intent(PSMainActivity.this, activityClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    @Override
    public void switchToFragment(Class fragmentClass, Bundle bundle) {
        Log.d(TAG, "switchToFragment: called.");

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // A bundle requires a public constructor taking a Bundle, and otherwise a public
        // no-argument constructor. If the constructor is missing or fails, the exception is logged
        // and currentFragment keeps its old value.
        try {
            if (bundle != null) {
                currentFragment = ((FeelifFragment) (fragmentClass.getConstructor(Bundle.class).newInstance(bundle)));
            } else {
                currentFragment = ((FeelifFragment) (fragmentClass.getConstructor().newInstance()));
            }
            fragmentTransaction.replace(R.id.fragment_container, currentFragment);
            fragmentTransaction.commit();
            Log.d(TAG, "switchToFragment: successful.");

        } catch (Exception e) {
            Log.e(TAG, "switchToFragment: exception = " + e.getMessage());
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        // Back leaves the activity only from the main fragment. From the playground with colour
        // levels on, it goes to the playground categories; from anywhere else it goes to the main
        // fragment.
        if (currentFragment instanceof MainFragment) {
            super.onBackPressed();
        } else if (currentFragment instanceof PlaygroundFragment && Functions.areColorsLevelsActivated()) {
            switchToFragment(PlaygroundCatFragment.class, null);
        } else {
            switchToFragment(MainFragment.class, null);
        }
    }

    @Override
    public void handleRunnable(int k) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_REGISTER) {
            // Any of a missing result intent, a non-OK code or no true "user_logged" finishes this
            // activity.
            if (resultCode != RESULT_OK || data == null || !data.getBooleanExtra("user_logged", false)) {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Balances the two registerReceiver calls in onCreate.
        super.onDestroy();
        unregisterReceiver(offlineDataUploadReceiver);
        unregisterReceiver(internetConnectivityReceiver);
    }
}
