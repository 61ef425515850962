/*
 * Shows a two-row playground picker, directions then colors, and on tap switches to
 * PlaygroundFragment with CategoriesTutorialFunctions extras for the chosen GAME_TYPE. Unlike
 * MainFragment, the rows carry no Runnable; onItemClick maps the tapped position straight to a
 * game type.
 */
package si.meldefen.feelif.world.playstore.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import si.meldefen.feelif.world.R;
import si.meldefen.feelif.world.activityFunctions.CategoriesTutorialFunctions;
import si.meldefen.feelif.world.general.Functions;
import si.meldefen.feelif.world.general.GAME_TYPE;
import si.meldefen.feelif.world.playstore.Item;
import si.meldefen.feelif.world.playstore.ItemAdapter;

public class PlaygroundCatFragment extends FeelifFragment implements ItemAdapter.ItemClickListener {
    private static final String TAG = PlaygroundCatFragment.class.getSimpleName();

    private ArrayList<Item> items;

    public static PlaygroundCatFragment newInstance(Bundle args) {
        PlaygroundCatFragment fragment = new PlaygroundCatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_playground_cat, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Shows the picker's title in the top bar.
        Functions.handleTopBar(getContext(), getView(), getString(R.string.menu_select_playground));

        items = new ArrayList<>();

        // Order matters: onItemClick treats position 0 as DIRECTIONS and every other position as
        // COLORS, so a row added later would also open colors.
        items.add(new Item(getString(R.string.playground_directions), R.drawable.ic_menu_playground_directions, Item.Theme.feelifTheme));
        items.add(new Item(getString(R.string.playground_colors), R.drawable.ic_menu_playground_colors, Item.Theme.feelifTheme));

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter stays local because the list never changes after it is built.
        ItemAdapter itemAdapter = new ItemAdapter(getContext(), items);
        recyclerView.setAdapter(itemAdapter);
        itemAdapter.setClickListener(this);
    }

    // implements ItemAdapter.ItemClickListener
    @Override
    public void onItemClick(View view, int position) {
        // Position 0 gives DIRECTIONS extras and position 1 gives COLORS; the same DIRECTIONS
        // extras are what MainFragment sends when color levels are off.
        mListener.switchToFragment(PlaygroundFragment.class, CategoriesTutorialFunctions.getExtras(position == 0 ? GAME_TYPE.DIRECTIONS : GAME_TYPE.COLORS));
    }
}
