package si.meldefen.feelif.feeliflib;

import android.accessibilityservice.AccessibilityService;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

public class Feelif {
    private static final String TAG = Feelif.class.getSimpleName();
    /**
     * One Vibrator is shared by all instances. It is fetched lazily from the application context
     * the first time a touch lands inside the outline.
     */
    private static Vibrator vibrator;

    /**
     * HomeCustomViewGroup draws a home button. Touching it announces the button and vibrates,
     * a double tap on it performs the global home action.
     */
    public static class HomeCustomViewGroup extends ViewGroup {

        private Context context;
        private boolean homeButtonSelected = false;
        private boolean isVibrating = false;
        private boolean canVibrate = false;
        private Rect drawableRect;
        private Rect outlineRect;
        private int height;

        public HomeCustomViewGroup(Context context, int height) {
            super(context);
            this.context = context;
            drawableRect  = new Rect();
            outlineRect   = new Rect();
            this.height = height;
        }

        @Override
        protected void onLayout(boolean b, int i, int i1, int i2, int i3) {
            final int circleTopMargin = 2;
            final int circleBottomMargin = 2;
            final int outlineTopMargin = 0;
            final int outlineBottomMargin = 2;

            // The icon is a square centred horizontally, sized by the view height less 2 px
            // margins. With width 400 and height 100 this gives left 152, right 248, top 2 and
            // bottom 98.
            drawableRect.left  = getWidth()/2 - getHeight()/2  + circleTopMargin;
            drawableRect.top   = circleBottomMargin;
            drawableRect.bottom = getHeight() - circleBottomMargin;
            drawableRect.right = getWidth()/2 + getHeight()/2 - circleBottomMargin;

            // The touch outline widens the icon by 40 px on each side: 112 to 288 in the same
            // example.
            outlineRect.left   = drawableRect.left - 40;
            outlineRect.top    = drawableRect.top - outlineTopMargin;
            outlineRect.bottom = drawableRect.bottom - outlineBottomMargin;
            outlineRect.right  = drawableRect.right + 40;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Taking every touch keeps child views from receiving any; all handling goes through
            // onTouchEvent.
            Log.d(TAG, "onInterceptTouchEvent: intercepted");
            return true;
        }

        public void enableVibrate() {
            canVibrate = true;
        }

        public void disableVibrate() {
            canVibrate = false;
        }

        public void stopVibrating() {
            if (vibrator != null) {
                isVibrating = false;
                vibrator.cancel();
            }
        }

        public boolean handleMotionEvent(MotionEvent event, boolean sendTouchScreen) {
            // A null event is treated as the touch ending: the button is deselected and the event
            // is reported as handled.
            if (event == null) {
                if (homeButtonSelected) {
                    deselectHomeButton();
                }
                return true;
            }

            // forward the touch to the touch screen listeners
            if(sendTouchScreen) {
                // Forwarding happens before the single-pointer check, so multi-touch events are
                // still passed on. The offset is the outline top in screen coordinates.
                Feelif.sendActionTouchScreen(context, event, outlineRect.top + height, true);
            }

            // we want only one touch event, for multiple touches return true
            if (event.getPointerCount() != 1) {
                if (homeButtonSelected) {
                    deselectHomeButton();
                }
                return true;
            }
            // touch inside the button outline
            if (event.getX() >= outlineRect.left &&
                    event.getX() <= outlineRect.right &&
                    event.getRawY() >= outlineRect.top + height &&
                    event.getRawY() <= outlineRect.bottom + height) {

                if (vibrator == null) {
                    vibrator = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                }
                if (vibrator != null && canVibrate && !isVibrating) {
                    isVibrating = true;
                    // A repeat index of 0 loops the pattern until cancel(). isVibrating keeps
                    // every ACTION_MOVE inside the outline from restarting it.
                    vibrator.vibrate(Vibrate.customPatternGen(new float[]{0.9f, 1000}), 0);
                }

                if (!homeButtonSelected) {
                    selectHomeButton();
                }
                // double tap
                if (sendTouchScreen) {
                    // Double-tap detection runs only for real touches (sendTouchScreen true), not
                    // for events replayed with it false.
                    doubleTap(event);
                }
            } else { // touch outside the button outline
                if (homeButtonSelected) {
                    deselectHomeButton();
                }
            }
            // Lifting the finger always deselects, which also stops the looping vibration.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (homeButtonSelected) {
                    deselectHomeButton();
                }
            }
            return true;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return handleMotionEvent(event, true);
        }

        private void selectHomeButton() {
            homeButtonSelected = true;
            final Intent intent = new Intent("si.meldefen.feelif.action.TEXT_TO_SPEECH");
            intent.putExtra("feelif_text", context.getString(R.string.home_button));
            context.sendBroadcast(intent);
        }

        private void deselectHomeButton() {
            homeButtonSelected = false;
            stopVibrating();
        }

        // double tap
        private static final int MAXIMUM_DOUBLE_TAP_TIME = 400; // max time between double tap ( example one finger tap and another)
        private static final int MINIMUM_DOUBLE_TAP_TIME = 80; // min time between double tap
        private static final int MAXIMUM_DISTANCE_BETWEEN_TAPS = 100; // max distance between double tap
        boolean firstTap = true;
        /**
         * The first tap time starts at construction. It matters only after a first ACTION_UP has
         * replaced it.
         */
        long gestDoubleTapTime = java.util.Calendar.getInstance().getTimeInMillis();
        float maxDistanceAfterActionDownFirstTap = 0;
        float maxDistanceAfterActionDownSecondTap = 0;
        float [] gestDoubleTapCoords = new float[2];
        float [] gestDoubleTapSecondCoords = new float[2];

        private float getDistance(float coord1, float coord2) {
            // Absolute difference of two coordinates.
            return (coord1 >= coord2) ? (coord1 - coord2) : (coord2 - coord1);
        }

        private void doubleTap(MotionEvent event) {
            try {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    // A pending first tap is dropped once a new ACTION_DOWN comes 300 ms or more
                    // after the first tap's ACTION_UP, and this tap becomes a new first tap.
                    if (!firstTap && java.util.Calendar.getInstance().getTimeInMillis() - gestDoubleTapTime >= 300) { // first tap too old, start over
                        firstTap = true;
                        gestDoubleTapTime = 0;
                    }
                    if (firstTap) {
                        gestDoubleTapCoords[0] = event.getX();
                        gestDoubleTapCoords[1] = event.getY();
                        maxDistanceAfterActionDownFirstTap = 0;
                    } else {
                        gestDoubleTapSecondCoords[0] = event.getX();
                        gestDoubleTapSecondCoords[1] = event.getY();
                        maxDistanceAfterActionDownSecondTap = 0;
                    }
                }

                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (firstTap) {
                        maxDistanceAfterActionDownFirstTap = (float) Math.sqrt(Math.pow(this.getDistance(event.getX(),
                                gestDoubleTapCoords[0]), 2) + Math.pow(this.getDistance(event.getY(), gestDoubleTapCoords[1]), 2));
                        firstTap = false;
                        gestDoubleTapTime = java.util.Calendar.getInstance().getTimeInMillis();
                        // A first tap whose finger drifted more than the icon width between down
                        // and up counts as a drag. The gesture restarts.
                        if (maxDistanceAfterActionDownFirstTap > (drawableRect.right - drawableRect.left)) {
                            maxDistanceAfterActionDownFirstTap = -1;
                            maxDistanceAfterActionDownSecondTap = -1;
                            gestDoubleTapTime = java.util.Calendar.getInstance().getTimeInMillis();
                            firstTap = true;
                        }
                    } else {
                        maxDistanceAfterActionDownSecondTap = (float) Math.sqrt(Math.pow(this.getDistance(event.getX(),
                                gestDoubleTapSecondCoords[0]), 2) + Math.pow(this.getDistance(event.getY(), gestDoubleTapSecondCoords[1]), 2));
                        if (maxDistanceAfterActionDownFirstTap <= (drawableRect.right - drawableRect.left) &&
                                maxDistanceAfterActionDownSecondTap <= (drawableRect.right - drawableRect.left)) {
                            // Time is measured from the first tap's ACTION_UP to the second tap's
                            // ACTION_UP. It must fall strictly between 80 and 400 ms, and the two
                            // down points must be under 100 px apart on each axis.
                            long gestDoubleTapSecondTime = java.util.Calendar.getInstance().getTimeInMillis() - gestDoubleTapTime;
                            if ((this.getDistance(gestDoubleTapSecondCoords[0], gestDoubleTapCoords[0]) < MAXIMUM_DISTANCE_BETWEEN_TAPS) && // distance between two taps
                                    (this.getDistance(gestDoubleTapSecondCoords[1], gestDoubleTapCoords[1]) < MAXIMUM_DISTANCE_BETWEEN_TAPS) && // distance between two taps
                                    (gestDoubleTapSecondTime < MAXIMUM_DOUBLE_TAP_TIME) && // time between two taps
                                    (gestDoubleTapSecondTime > MINIMUM_DOUBLE_TAP_TIME)) { // time between two taps
                                this.performDoubleTap();
                            }
                        }
                        // After any second ACTION_UP the state resets, whether the double tap
                        // fired or not.
                        maxDistanceAfterActionDownFirstTap = -1;
                        maxDistanceAfterActionDownSecondTap = -1;
                        gestDoubleTapTime = java.util.Calendar.getInstance().getTimeInMillis();
                        firstTap = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "HomeCustomViewGroup: doubleTap check error");
            }
        }

        public void performDoubleTap() {
            // Acts only while the button is selected, then clears the selection, so a tap that
            // already left the outline does nothing.
            if (homeButtonSelected) {
                if (vibrator == null) {
                    vibrator = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                }
                if (vibrator != null) {
                    vibrator.vibrate(100);
                }
                ((AccessibilityService) context).performGlobalAction(AccessibilityService.GLOBAL_ACTION_HOME);
                Intent clickIntent = new Intent("si.meldefen.feelif.feelifplatform.FEELIF_HOME_BUTTON_PRESSED");
                context.sendBroadcast(clickIntent);
                homeButtonSelected = false;
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // getDrawable(int, Theme) needs API 21. On older versions the icon is not drawn.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Drawable drawable = getResources().getDrawable(R.drawable.ic_home_black_24dp, null);
                drawable.setBounds(drawableRect);
                drawable.draw(canvas);
            }
            super.onDraw(canvas);
        }
    }

    /**
     * CustomViewGroup intercepts all touches and forwards them to the touch screen listeners.
     */
    public static class CustomViewGroup extends ViewGroup {
        private Context context;

        public CustomViewGroup(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // This overlay is at the screen origin, so no vertical offset is needed, unlike the
            // home button.
            final float touchOffset = 0.0f;
            sendActionTouchScreen(context, event, touchOffset, false);
            return super.onTouchEvent(event);
        }

        @Override
        protected void onLayout(boolean b, int i, int i1, int i2, int i3) {}

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            Log.d(TAG, "onInterceptTouchEvent: intercepted");
            return true;
        }
    }

    /**
     * Default fragment for feelif menu
     */
    public static class MenuItemFragment extends Fragment {
        ViewGroup rootView;
        TextView itemText;
        TextView itemIcon;
        Typeface typeface = null;
        float iconSize = -1f;
        String typefacePath = "";

        public void setTypefacePath(String typefacePath) {
            this.typefacePath = typefacePath;
        }

        /**
         * Before onCreateView there is no view, and the name is dropped.
         */
        public void setName(String name) {
            if(itemText != null)
                itemText.setText(name);
        }

        public void setIcon(String icon) {
            if(itemIcon != null)
                itemIcon.setText(icon);
        }

        public void setTypeface(Typeface tf) {
            if(itemIcon != null) {
                itemIcon.setTypeface(tf);
            }
            else {
                typeface = tf;
            }
        }

        public void setIconSize(float iconSize) {
            if(itemIcon != null) {
                itemIcon.setTextSize(iconSize);
            }
            else {
                this.iconSize = iconSize;
            }
        }

        public void invalidate() {
            Log.d(TAG, "invalidating fragment...");
            if(rootView != null)
                rootView.invalidate();
            if(itemText != null)
                itemText.invalidate();
            if(itemIcon != null) {
                // The icon typeface is reloaded from typefacePath through the FontManager cache,
                // so a path given to setTypefacePath takes effect here.
                itemIcon.setTypeface(FontManager.getTypeface(getContext(), typefacePath));
                itemIcon.invalidate();
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflator,
                                 ViewGroup container, Bundle savedInstanceState) {
            // Inflate the menu item layout.
            rootView = (ViewGroup)inflator
                    .inflate(R.layout.fragment_menu_item, container, false);
            itemText = rootView.findViewById(R.id.floatingButtonText);
            itemIcon = rootView.findViewById(R.id.floatingButtonIcon);

            Bundle bundle = getArguments();
            if(bundle != null) {
                if(bundle.getString("text") != null) {
                    SpannableString word = new SpannableString(bundle.getString("text"));
                    word.setSpan(new RelativeSizeSpan(2f), 0, word.length(), 0);
                    itemText.setText(bundle.getString("text"));
                    itemText.setContentDescription(bundle.getString("text"));
                }
                if(bundle.getString("icon") != null) {
                    if(bundle.getString("typeface") != null) {
                        typefacePath = bundle.getString("typeface");
                        itemIcon.setTypeface(FontManager.getTypeface(getContext(), bundle.getString("typeface")));
                    } else {
                        // Without a "typeface" argument the icon uses FONTAWESOME, and
                        // typefacePath is set to match so invalidate() keeps that font.
                        typefacePath = FontManager.FONTAWESOME;
                        itemIcon.setTypeface(FontManager.getTypeface(getContext(), FontManager.FONTAWESOME));
                    }
                    SpannableString word = new SpannableString(bundle.getString("icon"));
                    // This span covers the first character, so a present "icon" argument must not
                    // be empty.
                    word.setSpan(new RelativeSizeSpan(6f), 0, 1, 0);
                    itemIcon.setText(bundle.getString("icon"));
                }
            }

            ViewPager.LayoutParams params = new ViewPager.LayoutParams();
            params.gravity = Gravity.CENTER_HORIZONTAL;
            rootView.setLayoutParams(params);
            return rootView;
        }
    }

    /* Caches typefaces loaded from assets */
    public static class FontManager {

        public static final String FONTAWESOME = "fontawesome.ttf";
        public static final String FONTAWESOME_V2 = "fontawesome5.otf";
        /**
         * The map is created lazily and has no synchronization, so it is meant for one thread.
         */
        private static HashMap<String, Typeface> map;

        public static Typeface getTypeface(Context context, String font) {
            if(map == null)
                map = new HashMap<>();
            if(map.containsKey(font))
                return map.get(font);
            else {
                // Each asset name is loaded once and then served from the map. If loading throws,
                // nothing is cached.
                Typeface tf = Typeface.createFromAsset(
                        context.getAssets(), font);
                map.put(font, tf);
                return tf;
            }
        }

    }

    /**
     * LineSoundManager stores line sounds of every color and plays them...
     */
    public static class LineSoundManager {
        private boolean NEW_SOUNDS = true;

        Queue<Integer> spIDs = new LinkedList<>();

        int[] redSounds   = new int[8];
        int[] yellowSounds = new int[8];
        int[] greenSounds = new int[8];
        int[] blueSounds  = new int[8];
        int[] functionSounds  = new int[10];

        SoundPool sp;

        private ArrayList<Integer> sourceColors;

        public LineSoundManager(Context context) {
            // At most 8 streams play at once. Loading is asynchronous, so a play right after
            // construction may find a sample not ready.
            sp = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);

            // load up all of the sounds
            loadSounds(context, redSounds,    new int[]{R.raw.red_0, R.raw.red_1, R.raw.red_2, R.raw.red_3, R.raw.red_4, R.raw.red_5, R.raw.red_6, R.raw.red_7});
            loadSounds(context, yellowSounds, new int[]{R.raw.yellow_0, R.raw.yellow_1, R.raw.yellow_2, R.raw.yellow_3, R.raw.yellow_4, R.raw.yellow_5, R.raw.yellow_6, R.raw.yellow_7});
            loadSounds(context, greenSounds,  new int[]{R.raw.green_0, R.raw.green_1, R.raw.green_2, R.raw.green_3, R.raw.green_4, R.raw.green_5, R.raw.green_6, R.raw.green_7});
            loadSounds(context, blueSounds,   new int[]{R.raw.blue_0, R.raw.blue_1, R.raw.blue_2, R.raw.blue_3, R.raw.blue_4, R.raw.blue_5, R.raw.blue_6, R.raw.blue_7});
            // The order here fixes the functionSounds indices that playMusicGraph uses. Index 0 is
            // c3, up to index 9, which is red_4.
            loadSounds(context, functionSounds,   new int[]{R.raw.c3, R.raw.g2, R.raw.g3, R.raw.g, R.raw.c1, R.raw.e, R.raw.beep, R.raw.c, R.raw.red_2, R.raw.red_4});



        }

        /**
         * res must not be longer than arr. Each entry stores the SoundPool sound ID, not the
         * resource ID.
         */
        private void loadSounds(Context context, int[] arr, int[] res) {
            for (int i = 0; i < res.length; i++) {
                arr[i] = sp.load(context, res[i], 1);
            }
        }

        public void playMusic(int color, int direction, float volume) {
            Log.d(TAG, "playMusic: direction = " + direction);
            // The volume argument is passed as the SoundPool playback rate, not as a volume, so it
            // changes speed and pitch. Negative values are clamped to 0, and SoundPool itself
            // limits the rate to 0.5–2.0.
            float gain = volume;
            gain = Math.max(0, gain);
            if(getSoundArray(color) == null)
                return;
            // Direction picks the sample and the stereo pan. 0 plays index 0 left only, 1 plays
            // index 4 right only, and 2 and 3 play indices 6 and 2 on both channels. 4 and 6 lean
            // left (right at 0.4), and 5 and 7 lean right (left at 0.4). Any other value plays
            // nothing.
            if(direction == 2) {
                spIDs.add(sp.play(getSoundArray(color)[6], 1, 1, 1, 0, gain));
            }
            if(direction == 3) {
                spIDs.add(sp.play(getSoundArray(color)[2], 1, 1, 1, 0, gain));
            }
            if(direction == 0) {
                spIDs.add(sp.play(getSoundArray(color)[0], 1, 0, 1, 0, gain));
            }
            if(direction == 1) {
                spIDs.add(sp.play(getSoundArray(color)[4], 0, 1, 1, 0, gain));
            }

            if(direction == 4) {
                spIDs.add(sp.play(getSoundArray(color)[3], 1, 0.4f, 1, 0, gain));
            }
            if(direction == 6) {
                spIDs.add(sp.play(getSoundArray(color)[7], 1, 0.4f, 1, 0, gain));
            }
            if(direction == 5) {
                spIDs.add(sp.play(getSoundArray(color)[1], 0.4f, 1, 1, 0, gain));
            }
            if(direction == 7) {
                spIDs.add(sp.play(getSoundArray(color)[5], 0.4f, 1, 1, 0, gain));
            }


        }

        public void playMusicGame(int color, int direction, int time) {
            // The time argument is passed as the SoundPool loop count, not as a duration. 0 plays
            // once, and n plays n extra times. Clamping to 0 prevents -1, which SoundPool treats
            // as looping forever.
            int milliSeconds = time;
            milliSeconds = Math.max(milliSeconds, 0);
            if(getSoundArray(color) == null)
                return;
            if(direction == 2) {
                spIDs.add(sp.play(getSoundArray(color)[6], 1, 1, 1, milliSeconds, 1));
            }
            if(direction == 3) {
                spIDs.add(sp.play(getSoundArray(color)[2], 1, 1, 1, milliSeconds, 1));
            }
            if(direction == 0) {
                spIDs.add(sp.play(getSoundArray(color)[0], 1, 1, 1, milliSeconds, 1));
            }
            if(direction == 1) {
                spIDs.add(sp.play(getSoundArray(color)[4], 1, 1, 1, milliSeconds, 1));
            }

            if(direction == 4) {
                spIDs.add(sp.play(getSoundArray(color)[3], 1, 1, 1, milliSeconds, 1));
            }
            if(direction == 6) {
                spIDs.add(sp.play(getSoundArray(color)[7], 1, 1, 1, milliSeconds, 1));
            }
            if(direction == 5) {
                spIDs.add(sp.play(getSoundArray(color)[1], 1, 1, 1, milliSeconds, 1));
            }
            if(direction == 7) {
                spIDs.add(sp.play(getSoundArray(color)[5], 1, 1, 1, milliSeconds, 1));
            }

        }

        public void playMusic(int color, int direction) {
            Log.d(TAG, "playMusic: direction = " + direction);
            playMusic(color, direction, 1.0f);
        }

        @SuppressLint("DefaultLocale")
        public void playMusicGraph(String type) {
            Log.d(TAG, "type: " + type);
            if(type == null)
                return;
            // The match ignores case. An unknown or null type plays nothing.
            if(type.equalsIgnoreCase("c3")) {
                spIDs.add(sp.play(functionSounds[0], 1, 1, 1, 0, 1));
            }
            if(type.equalsIgnoreCase("g2")) {
                spIDs.add(sp.play(functionSounds[1], 1, 1, 1, 0, 1));
            }
            if(type.equalsIgnoreCase("g3")) {
                spIDs.add(sp.play(functionSounds[2], 1, 0, 1, 0, 1));
            }
            if(type.equalsIgnoreCase("g")) {
                spIDs.add(sp.play(functionSounds[3], 0, 1, 1, 0, 1));
            }
            if(type.equalsIgnoreCase("c1")) {
                spIDs.add(sp.play(functionSounds[4], 1, 0.5f, 1, 0, 1));
            }
            if(type.equalsIgnoreCase("e")) {
                spIDs.add(sp.play(functionSounds[5], 1, 0.5f, 1, 0, 1));
            }
            if(type.equalsIgnoreCase("beep")) {
                spIDs.add(sp.play(functionSounds[6], 0.5f, 1, 1, 0, 1));
            }
            if(type.equalsIgnoreCase("c")) {
                spIDs.add(sp.play(functionSounds[7], 0.5f, 1, 1, 0, 1));
            }
            if(type.equalsIgnoreCase("red_2")) {
                spIDs.add(sp.play(functionSounds[8], 0.5f, 1, 1, 0, 1));
            }
            if(type.equalsIgnoreCase("red_4")) {
                spIDs.add(sp.play(functionSounds[9], 0.5f, 1, 1, 0, 1));
            }
        }

        public void setSourceColors(ArrayList<Integer> mSourceColors) {
            sourceColors = mSourceColors;
        }

        int[] getSoundArray(int color) {
            int[][] colors = new int[][]{redSounds, greenSounds, blueSounds, yellowSounds};
            // The -1 and -255 checks come before the sourceColors lookup, so they win over any
            // source color with the same value.
            if(color == -1 && NEW_SOUNDS)
                return redSounds;
            if(color == -255)
                return functionSounds;
            if(sourceColors != null) {
                for(int i = 0; i < sourceColors.size(); i++) {
                    if(color == sourceColors.get(i))
                        return colors[i % colors.length];

                }
                return redSounds;
            } else {
                // Without sourceColors the index must be 0–3, or the array access throws.
                int index = AccessibilityColors.getIndex(color);
                return colors[index];
            }

        }

        public void stopMusic() {
            // Every play adds its stream ID, so the queue grows until this drains it. Stopping a
            // stream that already ended has no effect.
            while(!spIDs.isEmpty()) {
                Integer mIteger = spIDs.poll();
                if (mIteger != null) {
                    sp.stop(mIteger);
                }
            }
            spIDs.clear();
        }

        public void destroy() {
            stopMusic();
            if (sp != null) {
                // After release sp is null, so any play call after destroy throws. Calling
                // stopMusic or destroy again is harmless.
                sp.release();
                sp = null;
            }
        }
    }

}
