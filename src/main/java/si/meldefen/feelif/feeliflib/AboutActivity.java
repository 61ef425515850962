/*
 * Shows an about screen whose title, description and version come from the launching Intent's
 * extras, and reads them aloud. onCreate fills the text views and registers Feelif gesture
 * listeners. speakInfo is the shared speech path, called from onCreate, onResume and the info
 * gesture. The menu-open gesture closes the screen with finish.
 */
package si.meldefen.feelif.feeliflib;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Feelif About view implementation.
 */
public class AboutActivity extends BaseActivity {

    /**
     * Intent extra keys; if a caller omits one, getStringExtra returns null for it.
     */
    public static final String APP_NAME = "appName";
    public static final String APP_VERSION = "appVersion";
    public static final String APP_DESC = "appDesc";

    TextView appName = null;
    TextView version = null;
    TextView extraInfo = null;
    TextView appDescription = null;

    /**
     * speakInfo runs on every return to the foreground. On first launch it runs here as well as at
     * the end of onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();

        speakInfo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

		/* Add an accessibility placeholder view to the root layout.
		 */
        FrameLayout rootView = findViewById(R.id.root_view);

        final View generatedView = Feelif.generateAccessibilityPlaceHolder(this);
        rootView.addView(generatedView);

        final Intent intent = getIntent();
        final String title = intent.getStringExtra(APP_NAME);
        final String description = intent.getStringExtra(APP_DESC);
        final String appVersion = intent.getStringExtra(APP_VERSION);

        appName = findViewById(R.id.tvAboutTitle);
        appName.setText(title);
        appDescription = findViewById(R.id.tvAppDescription);
        appDescription.setText(description);
        version = findViewById(R.id.tvAboutVersion);
        // The version extra is inserted into the about_version format string rather than shown
        // raw.
        version.setText(getString(R.string.about_version, appVersion));
        extraInfo = findViewById(R.id.tvAboutExtraInfo);
        // This extra line is displayed, but speakInfo never reads it.
        extraInfo.setText(getString(R.string.about_extra_info));

        getFeelifInstance().setInfoGestListener(new Feelif.OnInfoGestListener() {

            @Override
            public void onInfoGest() {
                speakInfo();
            }
        });

        // Only the onMenuOpen stage acts; the down and up stages are ignored.
        getFeelifInstance().setMenuOpenListener(new Feelif.OnMenuOpenListener() {

            @Override
            public void onMenuOpenDown() { }

            @Override
            public void onMenuOpen() {
                finish();
            }

            @Override
            public void onMenuOpenUp() { }
        });

        speakInfo();
    }

    /**
     * Reads out all available info described in the activity
     */
    private void speakInfo() {

        if (this.appName != null) {
            // The title uses TextToSpeech and the others use TextToSpeechQueue, so the description
            // and version are queued after the title in that order.
            getFeelifInstance()
                    .TextToSpeech(this.appName.getText().toString());
        }
        if (this.appDescription != null) {
            getFeelifInstance().TextToSpeechQueue(
                    this.appDescription.getText().toString());
        }
        if (this.version != null) {
            getFeelifInstance().TextToSpeechQueue(
                    this.version.getText().toString());
        }
    }
}
