/*
 * Builds the main menu: onViewCreated fills the items list with Item rows, each holding a
 * Runnable, binds them to a RecyclerView through an ItemAdapter, and onItemClick runs the Runnable
 * of the tapped row. Menu rows start activities or switch fragments through mListener. Setting
 * rows store a new value via MainFunctions.changeSetting, then rebuild their own title from shared
 * preferences and refresh the adapter. The items and itemAdapter fields are only set in
 * onViewCreated, so the click and setting handlers rely on it having run first. While the power-up
 * has not been dismissed, each view creation also shows a dialog offering the introduction.
 */
package si.meldefen.feelif.world.playstore.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;

import si.meldefen.feelif.world.R;
import si.meldefen.feelif.world.activityFunctions.CategoriesTutorialFunctions;
import si.meldefen.feelif.world.activityFunctions.LevelsFunctions;
import si.meldefen.feelif.world.activityFunctions.MainFunctions;
import si.meldefen.feelif.world.general.BasicDialog;
import si.meldefen.feelif.world.general.Functions;
import si.meldefen.feelif.world.general.GAME_TYPE;
import si.meldefen.feelif.world.general.LEVEL;
import si.meldefen.feelif.world.playstore.Item;
import si.meldefen.feelif.world.playstore.ItemAdapter;
import si.meldefen.feelif.world.playstore.PSFinishActivity;
import si.meldefen.feelif.world.playstore.PSStoryActivity;

public class MainFragment extends FeelifFragment implements ItemAdapter.ItemClickListener {
    private static final String TAG = MainFragment.class.getSimpleName();

    /**
     * Rows in display order; onItemClick indexes this list by adapter position, so its order must
     * match what the adapter shows.
     */
    private ArrayList<Item> items;

    /**
     * Kept as a field so modifySetting can call notifyDataSetChanged after a setting row's title
     * changes.
     */
    private ItemAdapter itemAdapter;

    /**
     * Arguments are attached with setArguments so Android can restore them when it re-creates the
     * fragment.
     */
    public static MainFragment newInstance(Bundle args) {
        MainFragment fragment = new MainFragment();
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
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Functions.handlePlayerTopBar(getContext(), getView(), mListener);

        items = new ArrayList<Item>();

        // The title reads "continue" instead of "play" once wasProgressMade reports progress. On
        // tap, the saved level is used as is when color levels are activated. Otherwise it is
        // capped at LEVEL_3_VIBRATION_DIRECTIONS_ALL's index: a saved index above that cap starts
        // the capped level, and one at or below it is kept.
        items.add(new Item(getString(MainFunctions.wasProgressMade(getContext()) ? R.string.menu_continue : R.string.main_play), R.drawable.ic_menu_play, Item.Theme.feelifTheme, new Runnable() {
            @Override
            public void run() {
                mListener.startActivity(PSFinishActivity.class, MainFunctions.getExtras(getContext(), LEVEL.getLevel(Functions.areColorsLevelsActivated() ? MainFunctions.getLevel(getContext()) : Math.min(MainFunctions.getLevel(getContext()), LEVEL.LEVEL_3_VIBRATION_DIRECTIONS_ALL.getIndex()))));
            }
        }));

        items.add(new Item(getString(R.string.introduction), R.drawable.ic_introduction, Item.Theme.feelifTheme, new Runnable() {
            @Override
            public void run() {
                // Uses the fragment's own startActivity rather than mListener, so the story
                // activity gets no extras.
                Intent intent = new Intent(getContext(), PSStoryActivity.class);
                startActivity(intent);
            }
        }));

        items.add(new Item(getString(R.string.menu_levels), R.drawable.ic_menu_levels, Item.Theme.feelifTheme, new Runnable() {
            @Override
            public void run() {
                mListener.switchToFragment(LevelsFragment.class,null);
            }
        }));

        // The icon is chosen when the row is built, but the target is chosen again at tap time.
        // With color levels on, the row opens the PlaygroundCatFragment picker. With them off, it
        // goes straight to PlaygroundFragment with the same DIRECTIONS extras that the picker's
        // first row sends.
        items.add(new Item(getString(R.string.menu_playgrounds), Functions.areColorsLevelsActivated() ? R.drawable.ic_menu_playground : R.drawable.ic_menu_playground_directions, Item.Theme.feelifTheme, new Runnable() {
            @Override
            public void run() {
                if (Functions.areColorsLevelsActivated()) {
                    mListener.switchToFragment(PlaygroundCatFragment.class, null);
                } else {
                    mListener.switchToFragment(PlaygroundFragment.class, CategoriesTutorialFunctions.getExtras(GAME_TYPE.DIRECTIONS));
                }
            }
        }));

        items.add(new Item(getString(R.string.main_leaderboards), R.drawable.ic_menu_scores, Item.Theme.feelifTheme, new Runnable() {
            @Override
            public void run() {
                mListener.switchToFragment(ScoresFragment.class,null);
            }
        }));



        items.add(new Item(getString(R.string.main_get_your_feelif), R.drawable.ic_find_your_feelif, Item.Theme.feelifTheme, new Runnable() {
            @Override
            public void run() {
                mListener.switchToFragment(FindYourFeelifFragment.class,null);
            }
        }));

        items.add(new Item(getString(R.string.main_about), R.drawable.ic_logo_feelif, Item.Theme.feelifTheme, new Runnable() {
            @Override
            public void run() {
                mListener.switchToFragment(AboutFragment.class,null);
            }
        }));

        /* Settings */
        MainFunctions.setSettingLength("COLOR_SPACE_MODE", 3);
        // Mode counts are registered with MainFunctions before any setting row is built or tapped:
        // 3 for COLOR_SPACE_MODE and COLORS_MODE, 4 for DIRECTIONS_MODE.
        MainFunctions.setSettingLength("COLORS_MODE", 3);
        MainFunctions.setSettingLength("DIRECTIONS_MODE", 4);
        // The title comes from the stored int, falling back to 0 here, 1 for COLORS_MODE and 2 for
        // DIRECTIONS_MODE. Each default is repeated in the matching tap handler, so changing one
        // means changing both.
        final Item colorspaceModeSetting = new Item(MainFunctions.getTextForMode(getContext(), "COLOR_SPACE_MODE", MainFunctions.getSharedPreferences(getContext()).getInt("COLOR_SPACE_MODE", 0)), R.drawable.ic_settings_black_24dp, Item.Theme.lockedTheme);
        // The Runnable is attached after construction because it passes this same row to
        // modifySetting, which needs the row to rewrite its title.
        colorspaceModeSetting.setRunnable(new Runnable() {
            @Override
            public void run() {
                modifySetting(colorspaceModeSetting,"COLOR_SPACE_MODE", MainFunctions.getSharedPreferences(getContext()).getInt("COLOR_SPACE_MODE", 0));
            }
        });
        final Item colorsModeSetting = new Item(MainFunctions.getTextForMode(getContext(), "COLORS_MODE", MainFunctions.getSharedPreferences(getContext()).getInt("COLORS_MODE", 1)), R.drawable.ic_settings_black_24dp, Item.Theme.lockedTheme);
        colorsModeSetting.setRunnable(new Runnable() {
            @Override
            public void run() {
                modifySetting(colorsModeSetting,"COLORS_MODE", MainFunctions.getSharedPreferences(getContext()).getInt("COLORS_MODE", 1));
            }
        });
        final Item directionsModeSetting = new Item(MainFunctions.getTextForMode(getContext(), "DIRECTIONS_MODE", MainFunctions.getSharedPreferences(getContext()).getInt("DIRECTIONS_MODE", 2)), R.drawable.ic_settings_black_24dp, Item.Theme.lockedTheme);
        directionsModeSetting.setRunnable(new Runnable() {
            @Override
            public void run() {
                modifySetting(directionsModeSetting,"DIRECTIONS_MODE", MainFunctions.getSharedPreferences(getContext()).getInt("DIRECTIONS_MODE", 2));
            }
        });
        // Boolean settings use the getTextForMode overload that takes no Context and route to the
        // boolean modifySetting; APP_PLAYSTORE_KEY defaults to true.
        final Item appModeSetting = new Item(MainFunctions.getTextForMode("APP_PLAYSTORE_KEY", MainFunctions.getSharedPreferences(getContext()).getBoolean("APP_PLAYSTORE_KEY", true)), R.drawable.ic_settings_black_24dp, Item.Theme.lockedTheme);
        appModeSetting.setRunnable(new Runnable() {
            @Override
            public void run() {
                modifySetting(appModeSetting,"APP_PLAYSTORE_KEY", MainFunctions.getSharedPreferences(getContext()).getBoolean("APP_PLAYSTORE_KEY", true));
                // Runs after modifySetting, so the toggled APP_PLAYSTORE_KEY value is already
                // stored when the splash starts.
                MainFunctions.startSplash(getContext());
            }
        });
        // SHOW_GAMEPLAY
        final Item showGameplaySetting = new Item(MainFunctions.getTextForMode("SHOW_GAMEPLAY", MainFunctions.getSharedPreferences(getContext()).getBoolean("SHOW_GAMEPLAY", true)), R.drawable.ic_settings_black_24dp, Item.Theme.lockedTheme);
        showGameplaySetting.setRunnable(new Runnable() {
            @Override
            public void run() {
                modifySetting(showGameplaySetting,"SHOW_GAMEPLAY", MainFunctions.getSharedPreferences(getContext()).getBoolean("SHOW_GAMEPLAY", true));
            }
        });
        // PLAY_SOUNDS
        final Item playSoundsSetting = new Item(MainFunctions.getTextForMode("PLAY_SOUNDS", MainFunctions.getSharedPreferences(getContext()).getBoolean("PLAY_SOUNDS", false)), R.drawable.ic_settings_black_24dp, Item.Theme.lockedTheme);
        playSoundsSetting.setRunnable(new Runnable() {
            @Override
            public void run() {
                modifySetting(playSoundsSetting,"PLAY_SOUNDS", MainFunctions.getSharedPreferences(getContext()).getBoolean("PLAY_SOUNDS", false));
            }
        });
        // BASSLET_MODE
        final Item bassletModeSetting = new Item(MainFunctions.getTextForMode("BASSLET_MODE", MainFunctions.getSharedPreferences(getContext()).getBoolean("BASSLET_MODE", false)), R.drawable.ic_settings_black_24dp, Item.Theme.lockedTheme);
        bassletModeSetting.setRunnable(new Runnable() {
            @Override
            public void run() {
                modifySetting(bassletModeSetting,"BASSLET_MODE", MainFunctions.getSharedPreferences(getContext()).getBoolean("BASSLET_MODE", false));
            }
        });

        // The settings follow the menu entries, in the order they were built.
        items.addAll(Arrays.asList(colorspaceModeSetting, colorsModeSetting, directionsModeSetting, appModeSetting,
                showGameplaySetting, playSoundsSetting, bassletModeSetting));

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        // Scrolls the outer NestedScrollView back to the top after every layout pass. This
        // includes passes caused by notifyDataSetChanged in modifySetting, so tapping a setting
        // low on the screen returns the view to the top.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
            public void onLayoutCompleted(RecyclerView.State state) {
                super.onLayoutCompleted(state);
                Log.d(TAG, "onLayoutCompleted: called.");
                NestedScrollView nestedScrollView = view.findViewById(R.id.main_scroll_view);
                nestedScrollView.scrollTo(0, 0);
            }
        });
        itemAdapter = new ItemAdapter(getContext(), items);
        recyclerView.setAdapter(itemAdapter);
        // Taps reach onItemClick, which runs items.get(position), so the adapter and this fragment
        // must share the same items list.
        itemAdapter.setClickListener(this);

        LevelsFunctions.getLevels(getContext());


        // Both dialog buttons set the dismissed flag to true, so the dialog stops appearing after
        // either choice.
        if (!MainFunctions.hasDismissedPowerUp(getContext()) && getContext() != null) {
            Runnable openIntroButton = () -> {
                // Opens the LEVEL_0_INTRODUCTION level through PSFinishActivity and only then
                // marks the power-up as dismissed.
                mListener.startActivity(PSFinishActivity.class, MainFunctions.getExtras(getContext(), LEVEL.LEVEL_0_INTRODUCTION));
                MainFunctions.setDismissedPowerUp(getContext(), true);
            };
            Runnable okButton = () -> MainFunctions.setDismissedPowerUp(getContext(), true);
            // Labels and actions are matched by index: the first label runs openIntroButton and the
            // second runs okButton.
            BasicDialog dialog = new BasicDialog(getContext(), getContext().getString(R.string.power_up_dialog_title), getContext().getString(R.string.power_up_dialog_description), new String[]{getContext().getString(R.string.power_up_dialog_open_intro_button), getContext().getString(R.string.power_up_dialog_ok_button)}, new Runnable[]{openIntroButton, okButton});
            dialog.show();
        }
    }

    /**
     * Int overload: changeSetting gets only the key and default. The stored int is then reread
     * with the same default to rebuild the title, so the row shows whatever changeSetting saved.
     */
    private void modifySetting(Item setting, String key, int defaultValue) {
        MainFunctions.changeSetting(getContext(), key, defaultValue);
        setting.setTitle(MainFunctions.getTextForMode(getContext(), key, MainFunctions.getSharedPreferences(getContext()).getInt(key, defaultValue)));
        itemAdapter.notifyDataSetChanged();
    }

    /**
     * Boolean counterpart of the method above; it reads the value back with getBoolean and uses
     * the getTextForMode overload without Context.
     */
    private void modifySetting(Item setting, String key, boolean defaultValue) {
        MainFunctions.changeSetting(getContext(), key, defaultValue);
        setting.setTitle(MainFunctions.getTextForMode(key, MainFunctions.getSharedPreferences(getContext()).getBoolean(key, defaultValue)));
        // Refreshes every row, not just the changed one, which also triggers the scroll-to-top in
        // the layout manager.
        itemAdapter.notifyDataSetChanged();
    }

    // implements ItemAdapter.ItemClickListener
    @Override
    public void onItemClick(View view, int position) {
        Log.d(TAG, "onItemClick: called.");
        // Every row in this fragment is given a Runnable before the list is bound, so any valid
        // position runs its own action.
        items.get(position).run();
    }
}
