/*
 * Base class for the store screens that ties each fragment to its host activity. On attach, it
 * creates a Feelif instance when the host is PSMainActivity and requires the host to implement
 * FragmentInteractionListener. On detach, it drops the listener, releases Feelif and stops any
 * speech in progress. Subclasses reach the host through mListener and reach speech through
 * getFeelifInstance().
 */
package si.meldefen.feelif.world.playstore.fragments;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;

import java.util.Locale;

import si.meldefen.feelif.feeliflib.Feelif;
import si.meldefen.feelif.world.playstore.PSMainActivity;

public class FeelifFragment extends Fragment {

    private static final String TAG = FeelifFragment.class.getSimpleName();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // For any other host, feelif stays null, so getFeelifInstance() returns null.
        if (context instanceof PSMainActivity)
            feelif = new Feelif((PSMainActivity) context, Locale.ENGLISH);

        if (context instanceof FragmentInteractionListener) {
            mListener = (FragmentInteractionListener) context;
        }
        else {
            // Attaching to a host without the listener fails at once rather than at the first
            // navigation call.
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }


    public FragmentInteractionListener mListener;
    private Feelif feelif;

    public Feelif getFeelifInstance() {
        return feelif;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach: called.");
        mListener = null;

        // Speech is stopped after onDestroy so any utterance still playing is cut off before the
        // reference is dropped.
        if (feelif != null) {
            feelif.onDestroy();
            if (feelif.getTextToSpeech() != null) {
                feelif.getTextToSpeech().stop();
            }
        }
        feelif = null;
    }
}
