/*
 * The app's application as the tests and the start command run it: ExampleApplication with the
 * stand-ins of the tablet wired in (the platform service, the speech engine, media playback), and
 * the library's static state set back to what a fresh process has, since Robolectric keeps
 * statics from one test to the next.
 */
package si.meldefen.feelif.stubs;

import android.preference.PreferenceManager;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import si.meldefen.feelif.feeliflib.CheckAccessibility;
import si.meldefen.feelif.feeliflib.Feelif;
import si.meldefen.feelif.world.ExampleApplication;
import si.meldefen.feelif.world.activityFunctions.LevelsFunctions;
import si.meldefen.feelif.world.activityFunctions.MainFunctions;
import si.meldefen.feelif.world.systemspecific.FeelifServerConnection;

public class StandInApplication extends ExampleApplication {

    @Override
    public void onCreate() {
        resetStatics();
        super.onCreate();
        PlatformStandIn.install(this);
        org.robolectric.Robolectric.setupContentProvider(PlatformContactsStandIn.class, PlatformContactsStandIn.AUTHORITY);
        TtsStandIn.clear(); // Robolectric runs @Resetter only for its own shadows, not for TtsStandIn
        // Every sound the app plays lasts 200 ms.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(200, 0));
        // The game-server stand-in (started once per JVM, emptied for each run) and the app's
        // server setting pointing at it.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString(FeelifServerConnection.SERVER_URL_KEY, GameServerStandIn.start()).apply();
        GameServerStandIn.reset();
    }

    private static void resetStatics() {
        for (String name : new String[]{"startupSettings", "calibrationSettings", "brailleCalibrationSettings",
                "vibrator", "supportedTtsEnginePackageName", "typicalGraphFunctions"}) {
            ReflectionHelpers.setStaticField(Feelif.class, name, null);
        }
        Feelif.mAllowWithoutCalibration = false;
        for (String name : new String[]{"calibDeltaXInPx", "calibDeltaYInPx", "calibBrailleDeltaXInPx", "calibBrailleDeltaYInPx"}) {
            ReflectionHelpers.setStaticField(Feelif.class, name, -1.0f);
        }
        ReflectionHelpers.setStaticField(CheckAccessibility.class, "asManager", null);
        // The app's own caches: the level list (built once per process) and the settings modes.
        ReflectionHelpers.setStaticField(LevelsFunctions.class, "levels", null);
        for (String name : new String[]{"currentColorsMode", "currentVibrationsMode", "currentColorspaceMode"}) {
            ReflectionHelpers.setStaticField(MainFunctions.class, name, 0);
        }
        for (String name : new String[]{"isAppPlaystore", "gameplayShown", "bassletMode", "soundsPlayed"}) {
            ReflectionHelpers.setStaticField(MainFunctions.class, name, false);
        }
    }
}
