/*
 * Shows one guide page, read from the intent extra under CUSTOM_PAGE_CONTENT, as a title and a
 * text view, and reads it aloud with the Feelif speech engine. Reading starts on create and again
 * on each info gesture, and a menu-open gesture closes the screen. The page is spoken with the
 * utterance id "page_speak", and the progress listener watches for that id to announce the end of
 * the guide.
 */
package si.meldefen.feelif.feeliflib;

import android.os.Bundle;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

public class QuickGuideActivity extends BaseActivity {

    private static final String TAG = QuickGuideActivity.class.getSimpleName();


    public TextView currentPageTitle;
    public TextView currentPageText;

    private PageContent pageContent;

    public static final String CUSTOM_PAGE_CONTENT = "customContent";

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quick_guide);




        // Null when the launching intent carries no such extra. refreshPageContent then only logs
        // an error, and the views keep their layout text.
        pageContent = (PageContent) getIntent().getSerializableExtra(CUSTOM_PAGE_CONTENT);


        currentPageTitle = findViewById(R.id.title);
        currentPageText = findViewById(R.id.text);



        getFeelifInstance().setInfoGestListener(new Feelif.OnInfoGestListener() {
            @Override
            public void onInfoGest() {
                speakInfo();
            }
        });


        getFeelifInstance().setMenuOpenListener(new Feelif.OnMenuOpenListener() {
            @Override
            public void onMenuOpenUp() {
            }
            @Override
            public void onMenuOpenDown() {
            }
            @Override
            public void onMenuOpen() {
                finish();
            }
        });
        // Set before speakInfo below, so the completion of the first reading is already observed.
        // It replaces any listener on the shared engine.
        getFeelifInstance().getTextToSpeech().setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onDone(String utteranceId) {
                if (utteranceId.equals("page_speak"))
                    getFeelifInstance().TextToSpeech("You have reached the end of this Guide.");
            }

            @Override public void onStart(String utteranceId) { }
            @Override public void onStop(String utteranceId, boolean interrupted) { }
            @Override public void onError(String utteranceId) { }
        });


        getFeelifInstance().setContinueInfoGestureOnPalmUp(true);


        // Fills the views before speaking, so the first reading uses the page's text rather than
        // the layout's.
        refreshPageContent();

        speakInfo();

	}

    /**
     * Only stores the page. Call refreshPageContent afterwards to show it, and speakInfo to read
     * it.
     */
    public void setPageContent(PageContent pageContent){
        this.pageContent = pageContent;
    }



    /**
     * Passes every touch event to {@link #onTouchEvent(MotionEvent)} before the normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The result of onTouchEvent is ignored, so it sees every event, even ones a child view
        // then consumes.
        onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }



	public PageContent getPageContent() {
        return pageContent;
    }

    public void refreshPageContent(){
        PageContent pageContent = getPageContent();
        if (pageContent != null) {
            currentPageTitle.setText(pageContent.getTitle());
            currentPageText.setText(pageContent.getDescription());
        } else{
            Log.e(TAG, "refreshPageContents: pageContent is null!");
        }
    }


    public void speakInfo(){

        // The title view is null until onCreate has looked it up. Title and text are joined with
        // ". " into one utterance.
        if (currentPageTitle != null){
            getFeelifInstance().TextToSpeech(  currentPageTitle.getText().toString() + ". " + currentPageText.getText().toString(), "page_speak");
        }

    }



}
