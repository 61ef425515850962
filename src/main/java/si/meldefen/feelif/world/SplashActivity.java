/*
 * Launch screen that chooses which activity the app opens next and passes that intent to
 * StartupActivity. onCreate refreshes the token if needed, applies the store-build settings and
 * picks the target from the login state through getLoggedInIntent. It then subscribes to the push
 * topic and checks for a vibrator before calling super.onCreate with the chosen intent.
 * getLoggedInIntent reads the launching intent, so a tapped push message can route to a given
 * screen. The target and the StartupActivity settings are all set before super.onCreate; the
 * locale and layout are set after it.
 */
package si.meldefen.feelif.world;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

import si.meldefen.feelif.feeliflib.Feelif;
import si.meldefen.feelif.feeliflib.StartupActivity;
import si.meldefen.feelif.world.activityFunctions.MainFunctions;
import si.meldefen.feelif.world.feelif.FMainActivity;
import si.meldefen.feelif.world.general.BasicDialog;
import si.meldefen.feelif.world.general.Functions;
import si.meldefen.feelif.world.playstore.PSAuthorizationActivity;
import si.meldefen.feelif.world.playstore.PSMainActivity;
import si.meldefen.feelif.world.playstore.PSShopActivity;
import si.meldefen.feelif.world.playstore.PSStoryActivity;

public class SplashActivity extends StartupActivity {

    private static final String TAG = SplashActivity.class.getSimpleName();

    /**
     * Topic that onCreate subscribes to for push messages; it equals NOTIFICATION_TOPIC_DEFAULT.
     */
    public static final String NOTIFICATION_TOPIC = "testingFreeApp";

    private static final String NOTIFICATION_TOPIC_DEFAULT = "testingFreeApp";
    private static final String NOTIFICATION_TOPIC_TEST = "testChannel12321";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        /**
         * Enables support library to set vector resources.
         */
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // A stored token of "-1" makes onCreate ask for a fresh one; any other value is kept.
        if(MainFunctions.getToken(this).equals("-1")) {
            MainFunctions.getFreshToken(this);
        }

        // Reset to false each time this screen is created.
        MainFunctions.setDismissedRating(this, false);

        Intent callingActivity = null;

        /* Start intent calculation */

        if (Functions.isPlayStoreApp(this)) {
            //Setting up default TTS engine
            Feelif.setSupportedTtsEnginePackageName("com.google.android.tts");

            // These store-build settings are set before super.onCreate(...), so they are in place
            // when StartupActivity's onCreate runs; other builds keep their defaults.
            Feelif.mAllowWithoutCalibration = true;

            suppressStatusBarAndTalkBack = false;

            setBlocking(false);
        }

        // Without a login the user is sent to authorization; otherwise getLoggedInIntent picks the
        // screen, including push-message routing.
        if(!MainFunctions.isLoggedIn(this)) {
            callingActivity = new Intent(getApplicationContext(), PSAuthorizationActivity.class);
        } else {
            callingActivity = getLoggedInIntent();
        }


        /* End intent calculation */

        FirebaseMessaging.getInstance().subscribeToTopic(NOTIFICATION_TOPIC)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // The subscription result is only logged; a failure does not change the
                        // startup path.
                        String msg = !task.isSuccessful() ? "Failed" : "Success!";
                        Log.d(TAG, msg);
                    }
                });


        /**
         * App can't start without a vibrator
         */
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Without a vibrator the chosen target is dropped and a dialog is shown that cannot be
        // cancelled or closed by touching outside it; its single button finishes this activity.
        if(vibrator == null || !vibrator.hasVibrator()) {
            Functions.crashlyticsLogException(Log.ERROR, TAG, "onCreate: no vibrator found.");
            callingActivity = null;
            BasicDialog basicDialog = new BasicDialog(this,
                    getString(R.string.no_vibrator_dialog_title),
                    getString(R.string.no_vibrator_dialog_description),
                    new String[]{getString(R.string.no_vibrator_dialog_positive_button)},
                    new Runnable[]{
                            () -> finish()
                    });
            basicDialog.setCancelable(false);
            basicDialog.setCanceledOnTouchOutside(false);
            basicDialog.show();
        }

        // Each mode is read from preferences with its own default (0, 1 and 2) and passed to
        // getTextForMode; the returned text is not stored here.
        MainFunctions.getTextForMode(this, "COLOR_SPACE_MODE",
                MainFunctions.getSharedPreferences(this).getInt("COLOR_SPACE_MODE", 0));
        MainFunctions.getTextForMode(this, "COLORS_MODE",
                MainFunctions.getSharedPreferences(this).getInt("COLORS_MODE", 1));
        MainFunctions.getTextForMode(this, "DIRECTIONS_MODE",
                MainFunctions.getSharedPreferences(this).getInt("DIRECTIONS_MODE", 2));


        // Receives the intent chosen above, which is null when no vibrator was found.
        super.onCreate(savedInstanceState, callingActivity, true, false);

        /**
         * Default language setting: English
         */
        getFeelifInstance().setCurrentLocale(Locale.ENGLISH);

        setContentView(R.layout.activity_splash);


        //Setting up analyzing tools.
        Fabric.with(this, new Crashlytics());

    }

    /**
     * Picks the start screen for a logged-in user: the store or device main screen depending on
     * the build, the story screen on first launch, or a target taken from a push message.
     */
    private Intent getLoggedInIntent() {
        Intent intent = new Intent(getApplicationContext(),
                Functions.isPlayStoreApp(this) ? PSMainActivity.class : FMainActivity.class);



        // Returns at once on first launch, so push-message routing is skipped and the story screen
        // opens even in a non-store build.
        if(MainFunctions.isFirstLaunch(this)) {
            intent = new Intent(getApplicationContext(), PSStoryActivity.class);
            return intent;
        }

        Intent callingIntent = getIntent();
        Log.d(TAG, "onCreate: callingIntent = " + callingIntent);
        // Routing applies only when the launching extras carry "google.message_id", the key set on
        // intents opened from a Firebase notification; a missing "goTo" leaves the main-screen
        // intent unchanged.
        if(callingIntent != null && callingIntent.getExtras() != null &&
                callingIntent.getExtras().getString("google.message_id") != null) {
            String goTo = callingIntent.getExtras().getString("goTo");
            if(goTo != null) {
                // Matched case-insensitively, so "Shop" opens PSShopActivity. Most values add one
                // boolean extra to the main-screen intent. "introduction" and "shop" replace it
                // with a new intent without extras, and unknown values leave it as it is.
                switch (goTo.toLowerCase()) {
                    case "play":
                        intent.putExtra("goToPlay", true);
                        break;
                    case "get_your_feelif":
                        intent.putExtra("goToGetYourFeelif", true);
                        break;
                    case "select_level":
                        intent.putExtra("goToSelectLevel", true);
                        break;
                    case "about":
                        intent.putExtra("goToAbout", true);
                        break;
                    case "playground":
                        intent.putExtra("goToPlayground", true);
                        break;
                    case "introduction":
                        intent = new Intent(getApplicationContext(), PSStoryActivity.class);
                        break;
                    case "scores":
                        intent.putExtra("goToScores", true);
                        break;
                    case "shop":
                        intent = new Intent(getApplicationContext(), PSShopActivity.class);
                        break;
                }
            }
        }

        return intent;

    }
}
