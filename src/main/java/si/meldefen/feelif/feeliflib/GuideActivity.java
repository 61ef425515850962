/*
 * Shows a paged guide on screen and reads it aloud. onCreate builds the page list, wires Feelif
 * gestures to paging, the info gesture and closing, and speaks an introduction. Speech drives the
 * flow: the utterance listener reacts to the ids "start", "next_page", "prev_page", "page_speak"
 * and "bounds", so each page change is announced and then the page is read. After a page reading
 * or a bounds message, a repeating timer speaks the gesture hint. currentPage and pageContents are
 * shared by the view refresh, the speech code and the timer task.
 */
package si.meldefen.feelif.feeliflib;

import android.os.Bundle;
import android.speech.tts.UtteranceProgressListener;
import android.view.MotionEvent;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class GuideActivity extends si.meldefen.feelif.feeliflib.BaseActivity {

    /**
     * Intent extra key; its value is cast unchecked to ArrayList<PageContent> in onCreate.
     */
    public static final String CUSTOM_PAGE_CONTENT_ARRAY_LIST = "customContent";
    private static final String TAG = GuideActivity.class.getSimpleName();
    TextView currentPageTitle;
    TextView currentPageText;
    TextView currentPagePage;
    ScrollView scrollView;

    Timer timer;
    TimerTask timerTask;

    /**
     * Read only in onCreate, so it must be set before onCreate runs to affect the page list;
     * mAllowPageSwipes is checked on every page move.
     */
    public boolean mAddDefaultContent = true;
    public boolean mAllowPageSwipes = true;

    private int currentPage = 0;
    private ArrayList<PageContent> pageContents = new ArrayList<>();


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * currentPage is not reset, so if it falls outside the new list the views keep their old text;
     * the views must already be found, since the refresh writes to them whenever the index is in
     * range.
     */
    public void setPageContents(ArrayList<PageContent> pageContents) {
        this.pageContents = pageContents;
        refreshPageContents();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guide);
        timer = new Timer();
        if (mAddDefaultContent)
            pageContents.add(new PageContent(getString(R.string.manual_open_title),
                    getString(R.string.manual_open_description)));

        // Pages end up in this order: the default opening page, the pages from the intent, then
        // three default pages; for example, two custom pages give six pages in all.
        ArrayList<PageContent> customContent = (ArrayList<PageContent>) getIntent().getSerializableExtra(CUSTOM_PAGE_CONTENT_ARRAY_LIST);
        if (customContent != null)
            pageContents.addAll(customContent);

        if (mAddDefaultContent) {
            pageContents.add(new PageContent(getString(R.string.manual_about_application_title),
                    getString(R.string.manual_about_application_description)));

            pageContents.add(new PageContent(getString(R.string.manual_this_title),
                    getString(R.string.manual_this_description)));

            pageContents.add(new PageContent(getString(R.string.manual_exit_title),
                    getString(R.string.manual_exit_description)));
        }

        currentPageTitle = findViewById(R.id.title);
        currentPageText = findViewById(R.id.text);
        currentPagePage = findViewById(R.id.page);
        scrollView = findViewById(R.id.scroll);

        getFeelifInstance().setInfoGestListener(new Feelif.OnInfoGestListener() {
            @Override
            public void onInfoGest() {
                speakInfo();
            }
        });

        getFeelifInstance().setMenuOpenListener(new Feelif.OnMenuOpenListener() {
            @Override
            public void onMenuOpen() {
                GuideActivity.this.finish();
            }

            @Override
            public void onMenuOpenDown() {}

            @Override
            public void onMenuOpenUp() {}
        });

        getFeelifInstance().setPageSwitch(new Feelif.OnPageSwitch() {
            @Override
            public void onLeftPageSwitch() {
                handlePageBackward();
            }

            @Override
            public void onRightPageSwitch() {
                handlePageForward(true);
            }
        });

        getFeelifInstance().getTextToSpeech().setOnUtteranceProgressListener(new UtteranceProgressListener() {

            @Override
            public void onStart(String s) {
            }

            @Override
            public void onStop(String utteranceId, boolean interrupted) {
                // An interrupted introduction is handled as if it had finished, so the beep and
                // the first page reading still happen.
                if (utteranceId.equals("start")) {
                    //handle first start just the same as onDone itself even if it's on STOP
                    getFeelifInstance().playBeep(false);
                    speakInfo();
                }
                if (utteranceId.equals("next_page") || utteranceId.equals("prev_page")) {
                    speakInfo();
                }
            }

            @Override
            public void onDone(String utteranceId) {
                if (utteranceId.equals("start")) {
                    getFeelifInstance().playBeep(false);
                    speakInfo();
                } else if (utteranceId.equals("page_speak") || utteranceId.equals("bounds")) {
                    startTimerTask();
                }
                // A finished page-change announcement triggers the page reading, whose
                // "page_speak" completion in turn restarts the hint.
                if (utteranceId.equals("next_page") || utteranceId.equals("prev_page")) {
                    speakInfo();
                }
            }

            @Override
            public void onError(String s) {
            }
        });

        getFeelifInstance().setContinueInfoGestureOnPalmUp(true);

        speakStart();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Cancels any earlier task first, so the hint repeats from a single schedule. With a zero
     * delay the hint is spoken at once and then every 26000 ms on the timer's thread. On the last
     * page it is prefixed with the end message: with six pages, currentPage 5 fails 5 < 5.
     */
    private void startTimerTask() {
        purgeTimerTask();

        // repeats the gesture hint every 26 seconds
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (currentPage < (pageContents.size() - 1))
                    getFeelifInstance().TextToSpeech(getString(R.string.manual_gestures));
                else
                    getFeelifInstance().TextToSpeech(getString(R.string.manual_end_message) + ". " + getString(R.string.manual_gestures));
            }
        };
        timer.scheduleAtFixedRate(timerTask, 0, 26000);
    }

    /**
     * Cancelling stops the task and purge drops cancelled tasks from the queue; the timer itself
     * stays usable for the next schedule.
     */
    private void purgeTimerTask() {
        if (timerTask != null)
            timerTask.cancel();

        if (timer != null)
            timer.purge();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        purgeTimerTask();
        // After purging, cancelling the timer ends its thread.
        if (timer != null)
            timer.cancel();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch reaches onTouchEvent before normal view dispatch.
        onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    private void speakStart() {
        refreshPageContents();
        getFeelifInstance().TextToSpeech(getString(R.string.manual_activity_about), "start");
    }

    /**
     * With four pages and currentPage 3, 4 < 4 fails. Then the bounds message is spoken if
     * sayBounds is true; otherwise the hint timer simply restarts.
     */
    protected void handlePageForward(boolean sayBounds) {
        if (!mAllowPageSwipes)
            return;

        if (currentPage + 1 < pageContents.size()) {
            // Stops the hint so it does not talk over the announcement; it restarts after the new
            // page has been read.
            purgeTimerTask();
            currentPage++;

            // The view update is posted to the UI thread, so the beep and announcement below can
            // be issued before the refresh runs.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshPageContents();
                }
            });

            getFeelifInstance().playBeep(false);
            // The "next_page" id makes the listener read the new page when this announcement ends.
            getFeelifInstance().TextToSpeech(getString(R.string.next), "next_page");
        } else {
            if (sayBounds)
                getFeelifInstance().TextToSpeech(getString(R.string.can_not_forward), "bounds");
            else
                startTimerTask();
        }
    }

    protected void handlePageBackward() {
        if (!mAllowPageSwipes)
            return;

        // At page 0, moving back always speaks the bounds message, and its completion restarts the
        // hint.
        if (currentPage - 1 >= 0) {
            purgeTimerTask();

            currentPage--;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshPageContents();
                }
            });

            getFeelifInstance().playBeep(false);
            getFeelifInstance().TextToSpeech(getString(R.string.back), "prev_page");
        } else {
            getFeelifInstance().TextToSpeech(getString(R.string.can_not_back), "bounds");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The hint is not restarted in onResume; it resumes only after a page reading or a bounds
        // message completes.
        purgeTimerTask();
    }

    private void refreshPageContents() {
        // An empty list or an out-of-range index leaves the views unchanged.
        if (currentPage >= 0 && currentPage < pageContents.size()) {
            PageContent pageContent = pageContents.get(currentPage);
            currentPageTitle.setText(pageContent.getTitle());
            currentPageText.setText(pageContent.getDescription());
            // The index is zero-based, so currentPage 0 of six pages is shown with the values 1
            // and 6.
            currentPagePage.setText(getString(R.string.page_of_page, currentPage + 1, pageContents.size()));
            scrollView.scrollTo(0, 0);
        }
    }

    private void speakInfo() {
        // The spoken text comes from the TextViews, so it matches what was last displayed; the
        // null check skips speaking until onCreate has found the views.
        if (currentPageTitle != null)
            getFeelifInstance().TextToSpeech(getString(R.string.manual_page, currentPage + 1, pageContents.size()) + ". " + currentPageTitle.getText().toString() + ". " + currentPageText.getText().toString(), "page_speak");
    }
}
