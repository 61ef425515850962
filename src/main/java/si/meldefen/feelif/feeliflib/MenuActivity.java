package si.meldefen.feelif.feeliflib;

import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.Vector;

/**
 * Activity that shows menu items as cards in an endlessly cycling pager.
 */
public class MenuActivity extends BaseFragmentActivity {

    /**
     * menuCards pads the given cards with two loader entries: a copy of the last card at index 0
     * and a copy of the first at the end. For example, A,B,C becomes C,A,B,C,A, and real cards are
     * at indexes 1 to size-2.
     */
    private static final String TAG = MenuActivity.class.getSimpleName();
    /**
     * The instance of the {@link ViewPager} that contains the cards with menu items.
     */
    ViewPager menuPager;
    /**
     * The pager adapter that will provide
     * fragments for each of the cards.
     */
    ScreenSlidePagerAdapter menuPagerAdapter;
    /**
     * The {@link ViewPager} current position x for dragging left and right.
     */
    int mCurrentPosition = 1;
    /**
     * The {@link ViewPager} previous position.
     */
    int mPrevPosition = 1;
    /***
     * This {@link MenuActivity} menuCards vector.
     */
    Vector<MenuCard> menuCards = new Vector<>();
    Handler swipeDownResetHandler;
    Runnable resetSwipeDown;
    private boolean speakOnCardRefresh = false;
    private boolean speakOnStart = true;
    private boolean isMainMenu = false;
    private int swipeDownToExitCounter = 0;
    /**
     * The {@link ViewPager.OnPageChangeListener} that is triggered when page is changed.
     * <p/>
     * Here we utilize it to trigger onPageSwitch method.
     */
    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            //nothing here
        }

        @Override
        public void onPageSelected(int position) {
            mPrevPosition = mCurrentPosition;
            mCurrentPosition = position;
            // Skip the leftmost and rightmost loader elements.
            if (position != 0 && position != (menuCards.size() - 1)) {
                onPageSwitch(menuCards.get(mCurrentPosition));
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            Log.d(TAG, "Page changed, current position: " + mCurrentPosition);

            //Fake realigning of pager
            if (mCurrentPosition == 0) {
                menuPager.setCurrentItem(menuCards.size() - 2, false);
                try {
                    menuPager.beginFakeDrag();
                    menuPager.fakeDragBy(1);
                    menuPager.endFakeDrag();
                } catch (Exception e) {
                    Log.d(TAG, "Fake drag : " + e.getMessage());
                }
            }
            // Landing on the right loader jumps back to index 1, the real first card.
            if (mCurrentPosition == (menuCards.size() - 1)) {
                menuPager.setCurrentItem(1, false);
                try {
                    menuPager.beginFakeDrag();
                    menuPager.fakeDragBy(1);
                    menuPager.endFakeDrag();
                } catch (Exception e) {
                    Log.e(TAG, "onPageScrollStateChanged: exception = " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    };

    /***
     * Search for MenuCard with provided ID in MenuCard vector.
     *
     * @param id of searchable MenuCard in menuCards vector.
     * @return MenuCard with provided id, if not found instance is null
     */
    public MenuCard findMenuCardById(int id) {
        MenuCard foundMenuCard = null;
        if(menuCards != null) {
            for (MenuCard mC : menuCards) {
                if (mC.getId() == id) {
                    foundMenuCard = mC;
                    break;
                }
            }
        }
        return foundMenuCard;
    }

    /***
     * Setter for the private property that indicate if MenuCard ID will be on CardRefresh.
     *
     * @param speakOnCardRefresh indicates if speaker should speak on MenuCard refresh.
     */
    public void setSpeakOnCardRefresh(boolean speakOnCardRefresh) {
        this.speakOnCardRefresh = speakOnCardRefresh;
    }

    /***
     * Setter for private property which indicates if speaker should say card info on start of current
     * {@link MenuActivity}.
     *
     * @param speakOnStart indicates if Speaker should TTS on Start of the application.
     */
    public void setSpeakOnStart(boolean speakOnStart) {
        this.speakOnStart = speakOnStart;
    }

    /***
     * Get wheter the speaker TTS onCardRefresh.
     *
     * @return  Indicator wheter speaker will TTS on CardRefresh.
     */
    public boolean getSpeakOnCardRefresh() {
        return this.speakOnCardRefresh;
    }

    /***
     * Get the current position from the MenuCard vector.
     *
     * @return  int current position
     */
    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    /***
     * Get the previous position of MenuCard vector.
     *
     * @return  int previous position
     */
    public int getPreviousPosition() {
        return mPrevPosition;
    }

    /***
     * Set the current position of MenuCard vector.
     *
     * @param currentPositionSelector sets the current position for the MenuCard vector.
     */
    public void setCurrentPosition(int currentPositionSelector) {
        menuPager.setCurrentItem(currentPositionSelector);
        mCurrentPosition = currentPositionSelector;
    }

    /***
     * GetCard method returns the MenuCard on desired position.
     * If position is out of MenuCard vector bounds it will throw ArrayIndexOutOfBoundsException.
     *
     * @param position  of desired MenuCard object.
     * @return          MenuCard on provided position.
     * @throws ArrayIndexOutOfBoundsException
     */
    public MenuCard getCard(int position) {
        return menuCards.get(position);
    }

    /***
     * If set the MenuActivity will support Swipe-Down gesture to close the MenuActivity.
     *
     * @param canBeClosableWithSwipeDown  boolean indicator of whether the MenuActivity supports Swipe-Down gesture.
     */
    public void setClosableWithSwipe(boolean canBeClosableWithSwipeDown){
        isMainMenu = !canBeClosableWithSwipeDown;
    }

    /***
     * Update MenuActivity with new Menu Vector.
     *
     * @param vector sets the new MenuCard vector.
     */
    public void updateMenuWithCards(Vector<MenuCard> vector) {
        //Clean the vector before generating again
        menuCards = new Vector<>();
        //Generate menu with loader elements to support endless cycling through vector (leftmost and rightmost elements)
        if (vector != null && vector.size() > 0) {
            menuCards.addAll(vector);
            try {
                // Loader entries are the same MenuCard instances as the real cards, so state such
                // as clicked is shared. After the insert at 0, index 1 holds the original first
                // card. A single card A becomes A,A,A, and an empty or null vector gets no
                // loaders.
                menuCards.add(0, menuCards.lastElement());
                menuCards.add(menuCards.get(1));
            }
            catch (ArrayIndexOutOfBoundsException e){
                Log.e(TAG, "updateMenuWithCards: exception = " + e.getMessage());
                e.printStackTrace();
            }
        }
        // The adapter is only notified here, not created, so generateMenu must have run first.
        menuPagerAdapter.notifyDataSetChanged();
    }

    /***
     * Generate provided MenuCard vector. If provided vector is null an empty Menu
     * will be generated.
     *
     * @param vector sets the new menuCard vector.
     */
    public void generateMenu(Vector<MenuCard> vector) {
        // The vector is copied, so the caller's vector never receives the loader entries.
        if (vector != null)
            menuCards = new Vector<>(vector);
        else menuCards = new Vector<>();

        //Generate menu with loader elements to support endless cycling through vector (leftmost and rightmost elements)
        if ( vector != null && vector.size() > 0) {
            try {
                menuCards.add(0, menuCards.lastElement());
                menuCards.add(menuCards.get(1));
            }
            catch (ArrayIndexOutOfBoundsException e){
                Log.e(TAG, "generateMenu: exception = " + e.getMessage());
                e.printStackTrace();
            }
        }

        // Instantiate a ViewPager and a PagerAdapter.
        menuPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        menuPager.setAdapter(menuPagerAdapter);
        // mCurrentPosition is not reset, so a regenerated menu reopens at the previously selected
        // index.
        menuPager.setCurrentItem(mCurrentPosition);
    }

    /***
     * Regenerate the MenuActivity cards, so that they can be refreshed
     */
    public void invalidate() {
        // While paused, the adapter is not rebuilt.
        if (!isPaused()) {
            // Instantiate a ViewPager and a PagerAdapter.
            menuPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
            menuPager.setAdapter(menuPagerAdapter);
            menuPager.setCurrentItem(mCurrentPosition);
        }
    }

    /***
     * Method for generating back navigation item.
     *
     * @return  MenuCard instance with back navigation on click.
     */
    public MenuCard createBackCard() {
        return new MenuCard(
                getString(R.string.menu_item_back),
                getResources().getString(R.string.fa_undo),
                null,
                MenuCard.Action.CLOSE_CURRENT_ACTIVITY);
    }

    /***
     * Method for generating MenuActivity Close nabigation item.
     *
     * @return  MenuCard instance with Close current MenuActivity on click.
     */
    public MenuCard createExitCard() {
        return new MenuCard(
                getString(R.string.exit),
                getResources().getString(R.string.fa_close),
                null,
                MenuCard.Action.CLOSE_CURRENT_ACTIVITY);
    }

    /***
     * Generate the Menu with back navigation item.
     *
     * @param vector of MenuCards to which the back navigation item should be added.
     */
    public void generateMenuWithBack(Vector<MenuCard> vector) {
        //Clean menuCards
        if (vector != null)
            menuCards = new Vector<>(vector);
        else
            menuCards = new Vector<>();

        //Add Back navigation item
        menuCards.add(new MenuCard(
                getString(R.string.menu_item_back),
                getResources().getString(R.string.fa_undo),
                null,
                MenuCard.Action.CLOSE_CURRENT_ACTIVITY));

        //Generate Menu
        generateMenu(menuCards);
    }

    /***
     * Generate the main Menu with Close navigation item.
     *
     * @param vector of MenuCards to which the close navigation item should be added.
     */
    public void generateMainMenu(Vector<MenuCard> vector) {
        //Clean menuCards
        if (vector != null)
            menuCards = new Vector<>(vector);
        else
            menuCards = new Vector<>();

        //Add Close navigation item
        menuCards.add(new MenuCard(
                getString(R.string.exit),
                getResources().getString(R.string.fa_close),
                null,
                MenuCard.Action.CLOSE_CURRENT_ACTIVITY));

        //Generate Menu
        generateMenu(menuCards);

        //add indicator of main menu for swipeUp
        isMainMenu = true;
    }

    /***
     * Override this method to handle Page-Switch
     * This method will be triggered on Pager Left and Right swipe,
     * or when card is swipe-up and gesture is cancelled.
     *
     * @param switchMenuCard The MenuCard instance to which the Pager Switched.
     */
    public void onPageSwitch(MenuCard switchMenuCard) {
        // After a realignment jump, the previous position is the loader index, so the card is
        // still announced. Clearing clicked makes the two-step confirmation start over on each
        // card shown.
        if (speakOnCardRefresh || mCurrentPosition != mPrevPosition)
            getFeelifInstance().TextToSpeech(switchMenuCard.getName(), switchMenuCard.getUtteranceId());

        //reset double click
        switchMenuCard.setClicked(false);
    }

    /***
     * Override this method to handle the DoubleTap gesture on the card.
     *
     * @param mCard the card on which the DoubleTap gesture occurred.
     */
    public void onMenuCardDoubleTap(final MenuCard mCard) {
        Log.d(TAG, "Confirmed menu: " + mCurrentPosition);
        getFeelifInstance().getTextToSpeech().stop();
        Log.d(TAG,
                "mCard: clicked: " + mCard.getClicked() + " " + mCard.getDoubleClick()
                        + ", " + mCard.getPreclickTTS()
                        + ", menu action: " + mCard.getMenuAction() + ", " + mCard.toString());

        // A double-click card needs two confirmations. The first speaks the pre-click text and
        // marks the card as clicked, and the second runs its action.
        if (mCard.getDoubleClick() && !mCard.getClicked()) {
            if (mCard.getPreclickTTS() != null)
                getFeelifInstance().TextToSpeech(mCard.getPreclickTTS());

            menuCards.get(mCurrentPosition).setClicked(true);
        } else {
            if (mCard.getMenuAction() == MenuCard.Action.START_ACTIVITY &&
                    (
                            !mCard.getDoubleClick() ||
                                    (mCard.getDoubleClick() && mCard.getClicked())
                    )) {
                Log.d(TAG, "StartActivity: " + mCard.getIntent());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(mCard.getIntent());
                    }
                });
            }
            if (mCard.getMenuAction() == MenuCard.Action.CLOSE_CURRENT_ACTIVITY) {
                Log.d(TAG, "mCard CLOSE CURRENT ACTIVITY, get double click: " + mCard.getDoubleClick());
                // Without double-click but with pre-click text, the activity closes when an
                // utterance finishes. The utterance id is ignored, and this listener replaces the
                // current one.
                if (mCard.getDoubleClick()) {
                    finish();
                    // Closing has no transition animation.
                    overridePendingTransition(0,0);
                }
                else if (mCard.getPreclickTTS() != null) {
                    getFeelifInstance().TextToSpeech(mCard.getPreclickTTS());
                    getFeelifInstance().getTextToSpeech().setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onStart(String s) {

                        }

                        @Override
                        public void onDone(String s) {
                            finish();
                            overridePendingTransition(0,0);
                        }

                        @Override
                        public void onError(String s) {

                        }
                    });
                } else  {
                    finish();
                    overridePendingTransition(0,0);
                }
            }

            if (mCard.getMenuAction() == MenuCard.Action.NOTHING && mCard.getPreclickTTS() != null) {
                getFeelifInstance().TextToSpeech(mCard.getPreclickTTS());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        FrameLayout frameLayout = findViewById(R.id.activity_menu);
        frameLayout.addView(Feelif.generateAccessibilityPlaceHolder(this));

        menuCards = new Vector<>();
        menuPager = findViewById(R.id.menuPager);
        menuPager.addOnPageChangeListener(onPageChangeListener);

        swipeDownResetHandler = new Handler();
        resetSwipeDown = new Runnable() {
            @Override
            public void run() {
                swipeDownToExitCounter = 0;
                Log.d(TAG, "Exit reset swipes-" + swipeDownToExitCounter);
            }
        };

        getFeelifInstance().setMenuOpenListener(new Feelif.OnMenuOpenListener() {
            @Override
            public void onMenuOpen() {
                Log.d(TAG, "onMenuOpen ");
                if (isMainMenu) {
                    suppressor.stopSuppressing();
                }
                finish();
                overridePendingTransition(0,0);
            }

            @Override
            public void onMenuOpenUp() {
                Log.d(TAG, "onMenuOpenUp");
            }

            @Override
            public void onMenuOpenDown() {
                Log.d(TAG, "onMenuOpenDown");
            }
        });
        getFeelifInstance().setDoubleTapListener(new Feelif.OnCustomDoubleTapListener() {
            @Override
            public void onDoubleTap(int x, int y) {
                // The tap coordinates are ignored, and the card currently shown is confirmed.
                onMenuCardDoubleTap(getCard(getCurrentPosition()));
            }
        });

        getFeelifInstance().setInfoGestListener(new Feelif.OnInfoGestListener() {
            @Override
            public void onInfoGest() {
                getFeelifInstance().TextToSpeech(menuCards.get(mCurrentPosition).getName(), menuCards.get(mCurrentPosition).getUtteranceId());
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        //stopVibration on start
        getFeelifInstance().stopVibrate();
        // Exceptions are swallowed, for example getCard on a menu that has not been generated yet.
        try {
            if(speakOnStart)
                getFeelifInstance().TextToSpeechQueue(getCard(getCurrentPosition()).getName(), getCard(getCurrentPosition()).getUtteranceId());
        }
        catch (Exception ignored){

        }
    }

    @Override
    public void handlePrevious() {
        // From the left loader, this moves to the last real card. Otherwise it steps left with
        // animation, and landing on a loader triggers the realignment in onPageScrollStateChanged.
        menuPager.setCurrentItem((mCurrentPosition == 0) ? menuCards.size() - 2 : menuPager.getCurrentItem() - 1, true);
        super.handlePrevious();
    }

    @Override
    public void handleLeft() {
        menuPager.setCurrentItem((mCurrentPosition == 0) ? menuCards.size() - 2 : menuPager.getCurrentItem() - 1, true);
        super.handleLeft();
    }

    @Override
    public void handleRight() {
        // From the right loader, this moves to the first real card. Otherwise it steps right, and
        // reaching a loader is realigned the same way.
        menuPager.setCurrentItem((mCurrentPosition == (menuCards.size() - 1)) ? 1 : menuPager.getCurrentItem() + 1, true);
        super.handleRight();
    }

    @Override
    public void handleNext() {
        menuPager.setCurrentItem((mCurrentPosition == (menuCards.size() - 1)) ? 1 : menuPager.getCurrentItem() + 1, true);
        super.handleNext();
    }

    @Override
    public void handleBrailleDown(int button) {
        // Braille down confirms the current card, just as a double tap does.
        onMenuCardDoubleTap(getCard(getCurrentPosition()));
        super.handleBrailleDown(button);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // events re-dispatched below are marked with an unknown source so they skip gesture detection
        if (event.getSource() != InputDevice.SOURCE_UNKNOWN)
            getFeelifInstance().onTouchEvent(event);

        // Only two-pointer events reach the views. They are rewritten in place as single-pointer
        // down, move or up at the second finger's position. One-finger touches go only to the
        // Feelif gesture handling.
        if (event.getPointerCount() == 2) {

            if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                event.setLocation(event.getX(1), event.getY(1));
                event.setAction(MotionEvent.ACTION_DOWN);
                event.setSource(InputDevice.SOURCE_UNKNOWN);
                super.dispatchTouchEvent(event);
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                event.setLocation(event.getX(1), event.getY(1));
                event.setSource(InputDevice.SOURCE_UNKNOWN);
                super.dispatchTouchEvent(event);
            } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
                event.setLocation(event.getX(1), event.getY(1));
                event.setAction(MotionEvent.ACTION_UP);
                event.setSource(InputDevice.SOURCE_UNKNOWN);
                super.dispatchTouchEvent(event);
            }
        }

        // Returning false reports every event as not consumed.
        return false;
    }

    /**
     * A pager adapter that creates a menu item fragment for each of the menu cards.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Loader positions also get fragments, so they look the same as the cards they copy.
            Feelif.MenuItemFragment mF = new Feelif.MenuItemFragment();

            Bundle content = new Bundle();
            content.putString("icon", menuCards.get(position).getIcon());
            content.putString("text", menuCards.get(position).getName());
            content.putString("typeface", menuCards.get(position).getTypefacePath());
            mF.setArguments(content);
            Log.d(TAG, "Page " + position + " created");

            return mF;
        }

        @Override
        public int getCount() {
            // The count includes the two loader pages.
            return (menuCards != null) ? menuCards.size() : 0;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
