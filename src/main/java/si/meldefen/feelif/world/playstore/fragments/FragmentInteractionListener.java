/*
 * Callbacks the host activity provides to fragments: current-fragment lookup, fragment switching,
 * activity starts and an index-based handler.
 */
package si.meldefen.feelif.world.playstore.fragments;

import android.os.Bundle;

public interface FragmentInteractionListener {
    FeelifFragment getCurrentFragment();
    void switchToFragment(Class cls, Bundle extras);
    void startActivity(Class cls, Bundle extras);
    void handleRunnable(int index);
}
