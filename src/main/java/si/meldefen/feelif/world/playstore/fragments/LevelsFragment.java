/*
 * Lists the game levels in a RecyclerView and launches a level when its unlocked row is tapped.
 * onViewCreated builds one Item per level from LevelsFunctions, pairing each with an icon by
 * position. onResume re-checks each item's lock state and refreshes only the rows that changed. A
 * gameStarted flag allows one launch per resume, so repeated taps do not start the finish activity
 * twice.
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
import si.meldefen.feelif.world.activityFunctions.LevelsFunctions;
import si.meldefen.feelif.world.activityFunctions.MainFunctions;
import si.meldefen.feelif.world.general.Functions;
import si.meldefen.feelif.world.general.GameLevel;
import si.meldefen.feelif.world.playstore.Item;
import si.meldefen.feelif.world.playstore.ItemAdapter;
import si.meldefen.feelif.world.playstore.PSFinishActivity;

public class LevelsFragment extends FeelifFragment  implements ItemAdapter.ItemClickListener {

    private static final String TAG = LevelsFragment.class.getSimpleName();

    private ItemAdapter itemAdapter;
    private ArrayList<Item> items ;
    /**
     * Set on the first launch and cleared in onResume, so taps are ignored between starting a
     * level and returning to this screen.
     */
    private boolean gameStarted = false;

    public LevelsFragment() {
    }

    /**
     * Creates the fragment with the given bundle as its arguments.
     */
    public static LevelsFragment newInstance(Bundle bundle) {
        LevelsFragment levelsFragment = new LevelsFragment();
        levelsFragment.setArguments(bundle);
        return levelsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        // Rows are refreshed only when unlock reports a change, so a level unlocked while away
        // shows as open on return. This relies on items and itemAdapter having been built in
        // onViewCreated, which runs before onResume.
        for (int i = 0; i < items.size(); i++)
        {
            if (items.get(i).unlock(getContext()))
                itemAdapter.notifyItemChanged(i);
        }

        // Clearing the flag on each resume allows a new launch after the user comes back from a
        // level.
        gameStarted  = false;
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_levels, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Icons are matched to levels by position, so level i uses ids[i]. The level list must
        // have at most eight entries or indexing past the array throws.
        int [] ids = {  R.drawable.ic_world_intro,  R.drawable.ic_world_sweet,
                        R.drawable.ic_world_dry,    R.drawable.ic_world_tasty,
                        R.drawable.ic_world_sour,   R.drawable.ic_world_salt,
                        R.drawable.ic_world_bitter, R.drawable.ic_world_spicy };

        Functions.handleTopBar(getContext(),getView(),getString(R.string.menu_levels));

        items = new ArrayList<>();
        ArrayList<GameLevel> gameLevels = LevelsFunctions.getLevels(getContext());
        for (int i = 0; i < gameLevels.size(); i++) {
            GameLevel gameLevel = gameLevels.get(i);
            // Each item takes its localized name and description from the level and uses the
            // shared feelif theme.
            Item item = new Item(gameLevels.get(i).getLevelName(getContext()), gameLevels.get(i).getLevelDescription(getContext()), ids[i], Item.Theme.feelifTheme);
            item.setLocked(gameLevel.isLocked());
            item.setLevel(gameLevel.getLevel());
            items.add(item);

        }

        RecyclerView recyclerView = getView().findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        itemAdapter = new ItemAdapter(this.getContext(), items);
        recyclerView.setAdapter(itemAdapter);
        // The listener is set after the adapter is attached. Clicks come back to onItemClick with
        // the adapter position.
        itemAdapter.setClickListener(this);

    }

    @Override
    public void onItemClick(View view, int position) {
        // An empty list ignores the click, so position is used only when items exist.
        if (items != null && items.size() > 0) {
            if(items.get(position).isLocked())
            {
                // A locked level only speaks a message. This needs the Feelif instance, which
                // exists only when the host is PSMainActivity.
                getFeelifInstance().TextToSpeech(getString(R.string.level_locked));
            }
            else
            {
                if (!gameStarted) {
                    gameStarted = true;
                    // The extras for the chosen level come from MainFunctions, keyed by the item's
                    // level value rather than by its row position.
                    mListener.startActivity(PSFinishActivity.class, MainFunctions.getExtras(getContext(), items.get(position).getLevel()));
                }
            }
        }
    }
}
