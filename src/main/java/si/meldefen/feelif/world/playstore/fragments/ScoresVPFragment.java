/*
 * Shows one leaderboard page as a list, using the index and title from its arguments. Data arrives
 * in one of two ways. onViewCreated pulls what the parent scores fragment, reached as mListener's
 * current fragment, has already stored. Otherwise the parent pushes it later through attachData.
 */
package si.meldefen.feelif.world.playstore.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import si.meldefen.feelif.world.R;
import si.meldefen.feelif.world.general.Functions;
import si.meldefen.feelif.world.playstore.Item;
import si.meldefen.feelif.world.playstore.ItemAdapter;

public class ScoresVPFragment extends FeelifFragment {
    private static final String TAG = ScoresVPFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private ItemAdapter itemAdapter;

    /**
     * Defaults to 0 when no arguments are given.
     */
    private int currentIndex;
    private String titleText;

    public ScoresVPFragment() {
        Log.d(TAG, "Constructor: getArguments() = " + getArguments());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            currentIndex = getArguments().getInt("index");
            titleText = getArguments().getString("title");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_vp_scores, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Functions.handleTopBar(getContext(), getView(), titleText);

        if (getView() != null) {
            recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerView_top);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            // Starts with an empty list so attachData can swap the data in later.
            itemAdapter = new ItemAdapter(getContext(), new ArrayList<Item>());
            recyclerView.setAdapter(itemAdapter);
        }

        // Null means this index has not arrived yet; the progress view stays until the parent
        // pushes the data.
        ArrayList<Item> data = ((ScoresFragment) mListener.getCurrentFragment()).getData(currentIndex);
        String description = ((ScoresFragment) mListener.getCurrentFragment()).getDescription(currentIndex);
        if (data != null)
            attachData(data, description);
        // Announced when TalkBack is on and no data was attached just above.
        if (data == null && Functions.isTalkBackOn(getContext())) {
            getFeelifInstance().TextToSpeech(getString(R.string.game_loading));
        }
    }

    /**
     * Hides the progress view, adds the description to the top bar and sends a focus event on the
     * title so accessibility services pick up the new text; the list is then replaced and redrawn.
     */
    public void attachData(ArrayList<Item> data, String description) {
        if (getView() != null) {
            getView().findViewById(R.id.progressBarHolder).setVisibility(View.GONE);
            Functions.handleTopBar(getContext(), getView(), titleText, description);
            ((TextView) getView().findViewById(R.id.top_bar_title)).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
        itemAdapter.setData(data);
        itemAdapter.notifyDataSetChanged();
    }

}
