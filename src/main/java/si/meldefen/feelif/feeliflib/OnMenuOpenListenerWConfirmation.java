/*
 * Turns the menu-open gesture into a two-step exit. The first gesture speaks a prompt through the
 * activity's Feelif instance, and a second gesture within 3 seconds finishes the activity. A
 * counter and a delayed reset runnable share state on one Handler, and every gesture restarts the
 * 3-second window. Subclasses supply only the down and up callbacks.
 */
package si.meldefen.feelif.feeliflib;

import android.os.Handler;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

public abstract class OnMenuOpenListenerWConfirmation implements Feelif.OnMenuOpenListener {

    private static final String TAG = OnMenuOpenListenerWConfirmation.class.getSimpleName();

    private int swipeDownToExitCounter = 0;
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that builds this
     * listener.
     */
    private Handler hSwipeDownReset = new Handler();
    private Runnable rResetSwipeDown = new Runnable() {
        @Override
        public void run() {
            // Runs 3000 ms after the latest gesture, so the next gesture counts as a first one
            // again.
            swipeDownToExitCounter = 0;
            Log.d(TAG, "Exit reset swipes-" + swipeDownToExitCounter);
        }
    };
    private String firstSwipeTTSstring = null;


    private BaseActivity feelifBase = null;
    private BaseFragmentActivity feelifBaseFragment = null;

    /**
     * Menu open listener that closes the activity on the second menu open gesture within 3 seconds.
     *
     * @param feelifBase Activity that is closed and whose Feelif instance speaks.
     * @param firstSwipeTTSstring Text spoken after the first gesture.
     */
    public OnMenuOpenListenerWConfirmation(BaseActivity feelifBase, String firstSwipeTTSstring){
        this.firstSwipeTTSstring = firstSwipeTTSstring;
        this.feelifBase = feelifBase;
    }

    public OnMenuOpenListenerWConfirmation(BaseFragmentActivity feelifBaseFragment, String firstSwipeTTSstring){
        this.firstSwipeTTSstring = firstSwipeTTSstring;
        this.feelifBaseFragment = feelifBaseFragment;
    }

    @Override
    public void onMenuOpen() {
        swipeDownToExitCounter++;
        Log.d(TAG, "Exit swipes-" + swipeDownToExitCounter);
        // Cancelling before re-posting makes the window run from the latest gesture. Gestures at 0
        // ms and 2000 ms give a count of 2 and finish the activity. A second gesture at 4000 ms
        // finds the count already reset at 3000 ms, so it only speaks the prompt again.
        hSwipeDownReset.removeCallbacks(rResetSwipeDown);
        hSwipeDownReset.postDelayed(rResetSwipeDown, 3000);

        if (swipeDownToExitCounter >= 2){
            // Each constructor sets only one of the two fields, so this picks whichever activity
            // was given.
            FragmentActivity activity = feelifBase != null ? feelifBase : feelifBaseFragment;
            activity.finish(); //close activity

        } else {
            if (feelifBase != null) {
                feelifBase.getFeelifInstance().TextToSpeech(firstSwipeTTSstring);
            } else if (feelifBaseFragment != null) {
                if (firstSwipeTTSstring != null)
                    feelifBaseFragment.getFeelifInstance().TextToSpeech(firstSwipeTTSstring);
            } else {
                Log.e(TAG, "Feelif si.meldefen.feelif.feeliflib.OnMenuOpenListenerWConfirmation activity not set.");
            }
        }

    }

    @Override
    public abstract void onMenuOpenDown();

    @Override
    public abstract void onMenuOpenUp();
}
