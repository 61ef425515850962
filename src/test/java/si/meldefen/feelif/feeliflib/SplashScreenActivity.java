package si.meldefen.feelif.feeliflib;

import android.content.Intent;
import android.os.Bundle;

/**
 * An app's splash screen built on StartupActivity: it opens DotScreenActivity once the start is
 * allowed. Started with EXTRA_PLAY_STORE it is the Play-Store build, which runs without the
 * tablet's platform, as the world app's SplashActivity does.
 */
public class SplashScreenActivity extends StartupActivity {

    static final String EXTRA_PLAY_STORE = "playStore";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getIntent().getBooleanExtra(EXTRA_PLAY_STORE, false)) {
            Feelif.mAllowWithoutCalibration = true;
        }
        super.onCreate(savedInstanceState, new Intent(this, DotScreenActivity.class), false, false);
    }
}
