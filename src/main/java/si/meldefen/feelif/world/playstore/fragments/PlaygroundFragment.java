/*
 * Runs a tactile learning playground in one of two modes picked by the game type argument.
 * Directions mode shows a centred bird that turns toward each game gesture while the direction is
 * spoken and either vibrated or played as a sound. Colors mode lays the colour list out as a fixed
 * four-column grid. dispatchTouchEvent is not a framework callback, so the host has to pass
 * touches to it; it finds the cell under the finger, speaks and vibrates that colour once per
 * entry, and places a tinted bird over the cell. Taps reach onItemClick, and timed vibrations
 * share the handler and the stop runnable.
 */
package si.meldefen.feelif.world.playstore.fragments;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.devs.vectorchildfinder.VectorChildFinder;
import com.devs.vectorchildfinder.VectorDrawableCompat;

import java.util.ArrayList;

import si.meldefen.feelif.feeliflib.Feelif;
import si.meldefen.feelif.feeliflib.Feelif.AccessibilityColors;
import si.meldefen.feelif.feeliflib.Feelif.Directions;
import si.meldefen.feelif.feeliflib.Utils;
import si.meldefen.feelif.feeliflib.Vibrate;
import si.meldefen.feelif.world.R;
import si.meldefen.feelif.world.activityFunctions.PlaygroundFunctions;
import si.meldefen.feelif.world.general.Functions;
import si.meldefen.feelif.world.general.GAME_TYPE;
import si.meldefen.feelif.world.general.STIMULATES;
import si.meldefen.feelif.world.playstore.ColorAdapter;
import si.meldefen.feelif.world.playstore.Item;

public class PlaygroundFragment extends FeelifFragment implements ColorAdapter.ItemClickListener, ColorAdapter.ItemHoverListener {
    private static final String TAG = PlaygroundFragment.class.getSimpleName();
    private static final String UTTERANCE_SOUNDS_DT = "sounds";
    /**
     * Extra size given to the bird as a fraction of a grid cell: a 100 px cell gives a 140 px
     * bird.
     */
    private static final float BIRD_CORRECTION = 0.4f;
    private AppCompatImageView bird;

    /**
     * Comes from the arguments; items are built from it in the same order, so grid positions index
     * straight into it.
     */
    private ArrayList<AccessibilityColors> colorsList;
    /**
     * Colour whose sound starts once the "sounds" announcement finishes; onItemClick sets it
     * before speaking.
     */
    private AccessibilityColors currentPlaying;

    GAME_TYPE gameType;

    /**
     * Chooses between sound and vibration feedback for gestures and taps.
     */
    STIMULATES stimulate = STIMULATES.VIBRATION;

    private ArrayList<Item> items;
    private ColorAdapter colorAdapter;
    private RecyclerView recyclerView;
    /**
     * Layout position of the cell being felt, or -1 for none, so the next cell touched is always
     * announced.
     */
    private int currentVibrating = -1;
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that built
     * the fragment; runnableStopVibrate is posted here.
     */
    private Handler handler = new Handler();

    /**
     * Gesture direction values are used directly as indexes, so this order pairs each direction
     * value with its image.
     */
    private int[] birdIds;
    /**
     * Reused on every touch; dispatchTouchEvent fills it and showBird reads it for positioning.
     */
    private Rect recyclerViewRect = new Rect();

    private Runnable runnableStopVibrate;
    int birdWidth;
    int birdHeight;
    /**
     * Stays null until the first touch after the grid has a child, and showBird does nothing while
     * it is null.
     */
    private FrameLayout.LayoutParams birdLayoutParams;

    public PlaygroundFragment() {
    }

    /**
     * Stores the bundle as the arguments, which onCreate reads.
     */
    public PlaygroundFragment(Bundle bundle) {
        this();
        this.setArguments(bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments both fields stay null, and onViewCreated reads them directly.
        if (getArguments() != null) {
            Log.d(TAG, "onCreate: arguments found.");
            colorsList = getArguments().getParcelableArrayList("colors_list");
            gameType = (GAME_TYPE) getArguments().getSerializable("game_type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_playground, container, false);
    }

    public Handler getHandler() {
        return handler;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated: called.");

        birdIds = new int[]{R.drawable.ic_bird_left, R.drawable.ic_bird_right, R.drawable.ic_bird_up, R.drawable.ic_bird_down,
                R.drawable.ic_bird_down_left, R.drawable.ic_bird_down_right, R.drawable.ic_bird_up_left, R.drawable.ic_bird_up_right};

        RelativeLayout containerView = getView().findViewById(R.id.containerView);

        // Ends a tap's timed vibration and hides the bird; onItemClick posts it with a delay equal
        // to the pattern length.
        runnableStopVibrate = new Runnable() {
            @Override
            public void run() {
                getFeelifInstance().stopVibrate();
                if (bird != null)
                    bird.setVisibility(View.GONE);
            }
        };
        // Initialised here, before any gesture or tap can play a colour sound.
        PlaygroundFunctions.initLineSoundManager(getContext());

        if (gameType == GAME_TYPE.DIRECTIONS) {

            if (!Functions.isTalkBackOn(getContext())) {
                getFeelifInstance().TextToSpeech(getString(R.string.playground_learn_directions));
            }
            Functions.handleTopBar(getContext(), getView(), getString(R.string.menu_playgrounds), getString(R.string.playground_learn_directions));
            // Gesture vibrations begin as the finger lifts, so stopping vibration on touch up is
            // turned off.
            getFeelifInstance().setStopVibrateOnTouchUp(false);

            System.out.println("onCreate: color = " + colorsList.get(0).getValue());

            // Starts with the neutral image from direction -1, is centred and padded by 32 dp.
            bird = new AppCompatImageView(getContext());
            bird.setImageResource(getBirdForDirection(-1));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            bird.setLayoutParams(layoutParams);

            int padding = Math.round(Utils.dpToPixels(getContext(), 32));
            bird.setPadding(padding, padding, padding, padding);
            containerView.addView(bird);

            getFeelifInstance().setOnGameGestureListener(new Feelif.OnGameGestureListener() {
                @Override
                public void onGameGesture(int direction) {
                    getFeelifInstance().TextToSpeech(Directions.getStringForDirection(getContext(), direction));

                    // In sound mode the first colour of the list voices every direction.
                    if (stimulate == STIMULATES.SOUND)
                        PlaygroundFunctions.playColorSoundWithDirection(colorsList.get(0), direction);
                    else
                        PlaygroundFunctions.vibrateWithDirection(getFeelifInstance(), direction);
                    bird.setImageResource(getBirdForDirection(direction));
                }
            });
        } else {
            if (!Functions.isTalkBackOn(getContext())) {
                getFeelifInstance().TextToSpeech(getString(R.string.playground_learn_colors));
            }
            Functions.handleTopBar(getContext(), getView(), getString(R.string.menu_playgrounds), getString(R.string.playground_learn_colors));

            // With TalkBack, taps go through onItemClick, which ends vibration with a timer, so
            // lifting the finger must not stop it.
            if (Functions.isTalkBackOn(getContext()))
                getFeelifInstance().setStopVibrateOnTouchUp(false);

            recyclerView = new RecyclerView(getContext());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            recyclerView.setLayoutParams(layoutParams);
            containerView.addView(recyclerView);
            // data to populate the RecyclerView with
            items = new ArrayList<>();

            Log.d(TAG, "onCreate: colorList length = " + colorsList.size());
            Item item;
            for (AccessibilityColors accessibilityColor : colorsList) {
                item = new Item(accessibilityColor.getName(getContext()), R.drawable.ic_media_play_symbol, new Item.Theme(accessibilityColor.getValue()));
                item.setColor(accessibilityColor);
                items.add(item);
            }

            Log.d(TAG, "onCreate: items length = " + items.size());

            // Vertical scrolling is off, so the cells stay where the finger expects them while it
            // explores the grid.
            StaggeredGridLayoutManager staggeredGridLayoutManager
                    = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL) {
                @Override
                public boolean canScrollVertically() {
                    // indicates that vertical scrolling
                    // is disabled
                    return false;
                }
            };
            staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);

            recyclerView.setLayoutManager(staggeredGridLayoutManager);
            recyclerView.setHasFixedSize(true);
            colorAdapter = new ColorAdapter(getContext(), items);
            recyclerView.setAdapter(colorAdapter);
            colorAdapter.setClickListener(this);
            colorAdapter.setHoverListener(this);

            // Its position is later set as left and top margins measured from recyclerViewRect, so
            // it goes into the root container and not the centred one.
            bird = new AppCompatImageView(getContext());
            bird.setVisibility(View.GONE);

            ViewGroup rootContainer = getView().findViewById(R.id.rootContainer);
            rootContainer.addView(bird);
        }

        // Finished, failed and stopped utterances all go to handleUtteranceDone; an error counts
        // as interrupted, so no colour sound follows a failed announcement.
        getFeelifInstance().getTextToSpeech().setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String s) {
            }

            @Override
            public void onDone(String s) {
                handleUtteranceDone(s, false);
            }

            @Override
            public void onError(String s) {
                handleUtteranceDone(s, true);
            }

            @Override
            public void onStop(String s, boolean interrupted) {
                handleUtteranceDone(s, interrupted);
            }
        });

    }

    /**
     * Converts the touch into grid coordinates by subtracting the grid's global origin: with the
     * grid at top 200, a touch at (150, 500) is looked up at (150, 300).
     */
    public void dispatchTouchEvent(MotionEvent event) {
        if (recyclerView != null) {
            recyclerView.getGlobalVisibleRect(recyclerViewRect);
            View view = recyclerView.findChildViewUnder(event.getX() - recyclerViewRect.left, event.getY() - recyclerViewRect.top);
            // The finger is outside every cell, so vibration stops and the position is cleared;
            // entering a cell again announces it.
            if (view == null) {
                Log.d(TAG, "dispatchTouchEvent: RESET currentVibrating. VIEW=NULL");
                getFeelifInstance().stopVibrate();
                currentVibrating = -1;
            } else {
                Log.d(TAG, "dispatchTouchEvent: width = " + view.getWidth() + ", height = " + view.getHeight());
                int pos = recyclerView.getChildLayoutPosition(view);
                // Only a move onto a different cell restarts speech and vibration, not every move
                // event inside the same cell.
                if (pos != currentVibrating) {
                    Log.d(TAG, "dispatchTouchEvent: SPEAK new currentVibrating.");
                    currentVibrating = pos;
                    AccessibilityColors cur_color = colorsList.get(recyclerView.getChildLayoutPosition(view));
                    getFeelifInstance().TextToSpeech(cur_color.getName(getContext()));
                    getFeelifInstance().Vibrate(PlaygroundFunctions.generateColorsVibration(cur_color), 0, Functions.isSoundVibration());
                }
            }
            if (bird != null && gameType == GAME_TYPE.COLORS) {

                // Sized once from the first child: a 100 by 80 px cell gives a 140 by 112 px bird.
                if (birdLayoutParams == null) {
                    View child = recyclerView.getChildAt(0);
                    if (child != null) {
                        birdWidth = Math.round(child.getWidth() + child.getWidth() * BIRD_CORRECTION);
                        birdHeight = Math.round(child.getHeight() + child.getHeight() * BIRD_CORRECTION);
                        birdLayoutParams = new FrameLayout.LayoutParams(birdWidth, birdHeight);
                        bird.setLayoutParams(birdLayoutParams);
                    }
                }

                // The bird is shown only while a finger is down over a cell.
                if (view != null && Feelif.isTouchPresent(event)) {
                    showBird(view);
                } else {
                    bird.setVisibility(View.GONE);
                }
            }
        }

        // Also runs in directions mode; clearing the position on lift makes the next touch on the
        // same cell announce it again.
        if (!Feelif.isTouchPresent(event)) {
            Log.d(TAG, "dispatchTouchEvent: RESET currentVibrating. FINGER_UP");
            currentVibrating = -1;
        }

        // Every event, in both modes, is passed on to the Feelif instance last.
        getFeelifInstance().onTouchEvent(event);
    }

    private void showBird(View view) {

        // Centres the bird on the cell: with grid left 0, cell left 300, cell width 100 and bird
        // width 140, the margin is 0 + 300 + 50 - 70 = 280.
        int margin_left = Math.round(recyclerViewRect.left + view.getLeft() + view.getWidth() / 2F - (float) birdWidth / 2);
        int margin_top = Math.round(recyclerViewRect.top + view.getTop() + view.getHeight() / 2F - (float) birdHeight / 2);

        if (birdLayoutParams != null) {
            birdLayoutParams.setMargins(margin_left, margin_top, 0, 0);

            // The cell's adapter position picks its colour from colorsList.
            tintBird(colorsList.get(recyclerView.getChildAdapterPosition(view)).getValue());

            bird.setLayoutParams(birdLayoutParams);
            bird.setVisibility(View.VISIBLE);
        }
    }

    /**
     * -1 gives the neutral image; any other value is used as an index into the eight birdIds
     * entries.
     */
    private int getBirdForDirection(int direction) {
        if (direction == -1) {
            return R.drawable.ic_bird_directions;
        }
        return birdIds[direction];
    }

    /**
     * Loads the colour bird vector into the view and sets the fill of the paths named path1 to
     * path3; names not found are skipped.
     */
    private void tintBird(int color) {

        VectorChildFinder vector = new VectorChildFinder(getContext(), R.drawable.ic_bird_color, bird);

        VectorDrawableCompat.VFullPath birdPath;

        String[] pathNames = {"path1", "path2", "path3"};

        for (String name : pathNames) {
            birdPath = vector.findPathByName(name);
            if (birdPath != null) {
                birdPath.setFillColor(color);
            }
        }

    }

    @Override
    public void onItemHover(View view, int position) {
        Log.d(TAG, "onItemHover: called. View: " + view.getX());
    }

    /**
     * If the activity is finishing, this only stops vibration. In vibration mode it acts only when
     * TalkBack is on.
     */
    @Override
    public void onItemClick(View view, int position) {
        Log.d(TAG, "onItemClick: called.");
        if (!getActivity().isFinishing()) {
            if (stimulate == STIMULATES.SOUND) {
                // The sound itself starts in handleUtteranceDone, after this announcement tagged
                // with the "sounds" id finishes.
                currentPlaying = items.get(position).getColor();

                getFeelifInstance().TextToSpeech(getString(
                        R.string.playground_uses_sounds_of,
                        items.get(position).getColor().getName(getContext()),
                        PlaygroundFunctions.getInstrumentForColor(getContext(), items.get(position).getColor())),

                        UTTERANCE_SOUNDS_DT);
                // Stops any playing music so it does not play over the announcement.
                PlaygroundFunctions.stopMusic();
            } else {
                if (Functions.isTalkBackOn(getContext())) {
                    // Cancels the stop timer of an earlier tap so it cannot cut this vibration
                    // short.
                    getHandler().removeCallbacks(runnableStopVibrate);
                    getFeelifInstance().TextToSpeech(items.get(position).getColor().getName(getContext()));

                    if (Functions.isSoundVibration()) {
                        float[] colorsVibration = PlaygroundFunctions.generateColorsVibration(items.get(position).getColor());
                        getFeelifInstance().Vibrate(colorsVibration, 0, Functions.isSoundVibration());
                        // The stop delay is the total pattern length: a pattern of 200, 100 and
                        // 200 ms stops after 500 ms.
                        getHandler().postDelayed(runnableStopVibrate, getSum(Vibrate.customPatternGen(colorsVibration)));
                    } else {
                        long[] pattern = Vibrate.customPatternGen(PlaygroundFunctions.generateColorsVibration(items.get(position).getColor()));
                        long delay = getSum(pattern);
                        getFeelifInstance().Vibrate(pattern, 0);
                        getHandler().postDelayed(runnableStopVibrate, delay);
                        showBird(view);
                    }
                }
            }
        } else {
            getFeelifInstance().stopVibrate();
        }
    }


    /**
     * Adds every entry; an empty array gives 0, so a stop posted with it runs at once.
     */
    public long getSum(long[] array) {
        // Loop through each element and add it to sum
        long sum = 0L;
        for (long x : array) {
            sum += x;
        }
        return sum;
    }


    private void handleUtteranceDone(String id, boolean interrupted) {
        // Only finished, uninterrupted utterances with the "sounds" id prefix start the colour
        // sound of currentPlaying.
        if (id.startsWith(UTTERANCE_SOUNDS_DT) && !interrupted) {
            PlaygroundFunctions.stopMusic();
            PlaygroundFunctions.playColorSound(currentPlaying.getValue(), 2);
        }
    }

}
