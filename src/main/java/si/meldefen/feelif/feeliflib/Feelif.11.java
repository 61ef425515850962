package si.meldefen.feelif.feeliflib;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;

public class Feelif {
    /**
     * Null means completion only resets the player. MediaPlayerCompleteListener reads this field
     * at each completion, so replacing it takes effect on the next completion.
     */
    private MediaPlayer.OnCompletionListener onCompletionListener = null;

    /**
     * Startup permission and the number of starts left.
     */
    public class StartupSettings {
        private boolean bAllowed;
        private int mStartsLeft;

        /**
         * The constructor is private and the class is non-static, so only Feelif code can build
         * one, and each needs an enclosing Feelif instance. Neither field changes after
         * construction.
         */
        private StartupSettings(boolean allowed, int startsLeft) {
            bAllowed = allowed;
            mStartsLeft = startsLeft;
        }

        public boolean getPermission() {
            return bAllowed;
        }

        public int getStartsLeft() {
            return mStartsLeft;
        }
    }

    /**
     * Class used to wrap MediaPlayer callback. It is used to restore the player to its initial state.
     */
    class MediaPlayerCompleteListener implements MediaPlayer.OnCompletionListener {
        /**
         * The wrapped listener runs before reset, so it still sees the player in its completed
         * state. reset() returns the player to the idle state, and a new data source must be set
         * before it can play again. If the wrapped listener throws, reset is skipped.
         */
        public void onCompletion(MediaPlayer meduim) {
            // notify the listener (if we had one) that completion occurred
            if (onCompletionListener != null)
                onCompletionListener.onCompletion(meduim);
            // in any case reset the player
            meduim.reset();
        }
    }

    /**
     * Class used to represent a color for accessibility patterns algorithm.
     */
    public static class AccessibilityColors implements Parcelable {

        /**
         * Android reads this field by name to rebuild instances from a Parcel, so it must stay
         * public, static and named CREATOR.
         */
        public static final Parcelable.Creator<AccessibilityColors> CREATOR = new Parcelable.Creator<AccessibilityColors>() {
            public AccessibilityColors createFromParcel(Parcel in) {
                return new AccessibilityColors(in);
            }

            public AccessibilityColors[] newArray(int size) {
                return new AccessibilityColors[size];
            }
        };

        /**
         * Mode deciding how colors are picked from a color space in getSomeColors.
         */
        public enum VIB_MODE {
            INTENSITY_BRIGHTNESS,
            PATTERN_BRIGHTNESS
        }

        /**
         * Color fillings. May be used if not desired to use ALL colors at once.
         */
        public enum COLORSPACE {
            /**
             * Colorspace of 16 Windows colors.
             */
            WINDOWS_16,
            /**
             * Colorspace of 16 Mac colors.
             */
            MAC_16,
            /**
             * Basic colorspace of 16 colors.
             */
            BASIC_COLORS_1,
            /**
             * Second basic colorspace of 16 colors.
             */
            BASIC_COLORS_2,
            /**
             * Colorspace of 16 bright colors.
             */
            BRIGHT_COLORS,
        }

        /**
         * All basic colors.
         */
        public enum COLOR {
            WHITE,
            LIGHT_GRAY,
            YELLOW,
            ORANGE,
            RED,
            GREEN,
            BLUE,
            VIOLET,
            PINK,
            BROWN,
            LIME_GREEN,
            TEAL,
            MAGENTA,
            DARK_GRAY,
            BLACK,
            NAVY,
            DARK_BLUE,
            DARK_GREEN,
            BEIGE,
            GRAY,
            BRIGHT_WHITE,
            BRIGHT_YELLOW,
            BRIGHT_MAGENTA,
            BRIGHT_RED,
            BRIGHT_CYAN,
            BRIGHT_GREEN,
            BRIGHT_BLUE,
            CYAN,
            // WINDOWS COLORS
            MAROON,
            OLIVE,
            PURPLE,
            FUCHSIA,
            AQUA,
            SILVER,
            // MAC COLORS
            TAN,
            MEDIUM_GRAY
        }

        private final static float TIME_INTERVAL = 200f;
        private static final float VIB_OFF = 0.1f;
        private static final float VIB_1 = 0.1f;
        private static final float VIB_2 = 0.325f;
        private static final float VIB_3 = 0.55f;
        private static final float VIB_4 = 0.775f;
        private static final float VIB_5 = 1.0f;
        private static final float VIB_3_1 = 0.775f;
        private static final float VIB_4_1 = 1.0f;
        private static final float V_0 = 0.0f;
        private static final float VIB_2_1 = 0.55f;
        private static final float VIB_1_1 = 0.325f;
        private static final float V_1 = 0.2f;
        private static final float V_2 = 1.0f;
        private static final float MATRIX_TIME = 150f;
        private static final float MAX_TIME = 1000f;

        /**
         * These are Android ARGB ints. The top byte 0x99 is the alpha, so these masks are partly
         * transparent, while the color values below all use alpha 0xff.
         */
        private static final int COLOR_MASK_RED = 0x99FF0000;
        private static final int COLOR_MASK_GREEN = 0x9900FF00;
        private static final int COLOR_MASK_BLUE = 0x990000FF;

        /**
         * These are compile-time constants: 1000 / 3 is about 333.33, FOURTH_TIME is 250 and
         * HALF_TIME is 500.
         */
        private static final float THIRD_TIME = MAX_TIME / 3;
        private static final float FOURTH_TIME = MAX_TIME / 4;
        private static final float HALF_TIME = MAX_TIME / 2;
        private static final float HIGH_INTENSITY = 1.0f;
        private static final float LOW_INTENSITY = 0.1f;

        private static final int VALUE_WHITE = 0xffffffff;
        private static final int VALUE_LIGHT_GRAY = 0xffaaaaaa;
        private static final int VALUE_YELLOW = 0xfff3e130;
        private static final int VALUE_ORANGE = 0xffff7f00;
        private static final int VALUE_RED = 0xffaa0000;
        private static final int VALUE_GREEN = 0xff00aa00;
        private static final int VALUE_BLUE = 0xff0000aa;
        private static final int VALUE_VIOLET = 0xff7f00ff;
        private static final int VALUE_PINK = 0xffff007f;
        private static final int VALUE_BROWN = 0xffaa5500;
        private static final int VALUE_LIME_GREEN = 0xff7fff00;
        private static final int VALUE_TEAL = 0xff00ffff;
        private static final int VALUE_MAGENTA = 0xffaa00aa;
        private static final int VALUE_DARK_GRAY = 0xff555555;
        private static final int VALUE_BLACK = 0xff000000;
        private static final int VALUE_NAVY = 0xff0000ff;
        private static final int VALUE_DARK_BLUE = 0xff0000cc;
        private static final int VALUE_DARK_GREEN = 0xff009900;
        private static final int VALUE_BEIGE = 0xffecbc98;
        private static final int VALUE_GRAY = 0xff888888;
        // custom
        private static final int VALUE_BRIGHT_WHITE = 0xffffffff;
        private static final int VALUE_BRIGHT_YELLOW = 0xffffff55;
        private static final int VALUE_BRIGHT_MAGENTA = 0xffff55ff;
        private static final int VALUE_BRIGHT_RED = 0xffff5555;
        private static final int VALUE_BRIGHT_CYAN = 0xff55ffff;
        private static final int VALUE_BRIGHT_GREEN = 0xff55ff55;
        private static final int VALUE_BRIGHT_BLUE = 0xff5555ff;
        private static final int VALUE_CYAN = 0xff00aaaa;
        // windows colours
        private static final int VALUE_WIN_FUCHSIA = 0xffff00ff;
        private static final int VALUE_WIN_BLUE = 0xff0000ff;
        private static final int VALUE_WIN_NAVY = 0xff000080;
        private static final int VALUE_WIN_PURPLE = 0xff800080;
        private static final int VALUE_WIN_AQUA = 0xff00ffff;
        private static final int VALUE_WIN_TEAL = 0xff008080;
        private static final int VALUE_WIN_MAROON = 0xff800000;
        private static final int VALUE_WIN_RED = 0xffff0000;
        private static final int VALUE_WIN_OLIVE = 0xff808000;
        private static final int VALUE_WIN_LIME = 0xff00ff00;
        private static final int VALUE_WIN_GREEN = 0xff008000;
        private static final int VALUE_WIN_SILVER = 0xffc0c0c0;
        private static final int VALUE_WIN_YELLOW = 0xffffff00;
        private static final int VALUE_WIN_GRAY = 0xff808080;
        // MAC colors
        private static final int VALUE_MAC_GREEN = 0xff1fb714;
        private static final int VALUE_MAC_YELLOW = 0xfffbf305;
        private static final int VALUE_MAC_DARK_GREEN = 0xff006412;
        private static final int VALUE_MAC_ORANGE = 0xffff6403;
        private static final int VALUE_MAC_BROWN = 0xff562c05;
        private static final int VALUE_MAC_RED = 0xffdd0907;
        private static final int VALUE_MAC_TAN = 0xff90713a;
        private static final int VALUE_MAC_MAGENTA = 0xfff20884;
        private static final int VALUE_MAC_LIGHT_GRAY = 0xffc0c0c0;
        private static final int VALUE_MAC_PURPLE = 0xff4700a5;
        private static final int VALUE_MAC_MEDIUM_GRAY = 0xff808080;
        private static final int VALUE_MAC_BLUE = 0xff0000d3;
        private static final int VALUE_MAC_DARK_GRAY = 0xff404040;
        private static final int VALUE_MAC_CYAN = 0xff02abea;
        private static final int VALUE_MAC_BLACK = 0xff000000;

        public static final AccessibilityColors colorWhite = new AccessibilityColors(COLOR.WHITE, VALUE_WHITE);
        public static final AccessibilityColors colorLightGray = new AccessibilityColors(COLOR.LIGHT_GRAY, VALUE_LIGHT_GRAY);
        public static final AccessibilityColors colorYellow = new AccessibilityColors(COLOR.YELLOW, VALUE_YELLOW);
        public static final AccessibilityColors colorOrange = new AccessibilityColors(COLOR.ORANGE, VALUE_ORANGE);
        public static final AccessibilityColors colorRed = new AccessibilityColors(COLOR.RED, VALUE_RED);
        public static final AccessibilityColors colorGreen = new AccessibilityColors(COLOR.GREEN, VALUE_GREEN);
        public static final AccessibilityColors colorBlue = new AccessibilityColors(COLOR.BLUE, VALUE_BLUE);
        /**
         * VALUE_NAVY equals VALUE_WIN_BLUE (0xff0000ff), and VALUE_TEAL equals VALUE_WIN_AQUA. So
         * neither type nor value alone tells every instance apart. equals is not overridden, so
         * comparisons are by reference.
         */
        public static final AccessibilityColors colorNavy = new AccessibilityColors(COLOR.NAVY, VALUE_NAVY);
        public static final AccessibilityColors colorViolet = new AccessibilityColors(COLOR.VIOLET, VALUE_VIOLET);
        public static final AccessibilityColors colorPink = new AccessibilityColors(COLOR.PINK, VALUE_PINK);
        public static final AccessibilityColors colorBrown = new AccessibilityColors(COLOR.BROWN, VALUE_BROWN);
        public static final AccessibilityColors colorLimeGreen = new AccessibilityColors(COLOR.LIME_GREEN, VALUE_LIME_GREEN);
        public static final AccessibilityColors colorTeal = new AccessibilityColors(COLOR.TEAL, VALUE_TEAL);
        public static final AccessibilityColors colorMagenta = new AccessibilityColors(COLOR.MAGENTA, VALUE_MAGENTA);
        public static final AccessibilityColors colorDarkGray = new AccessibilityColors(COLOR.DARK_GRAY, VALUE_DARK_GRAY);
        public static final AccessibilityColors colorBlack = new AccessibilityColors(COLOR.BLACK, VALUE_BLACK);
        public static final AccessibilityColors colorBeige = new AccessibilityColors(COLOR.BEIGE, VALUE_BEIGE);
        public static final AccessibilityColors colorDarkGreen = new AccessibilityColors(COLOR.DARK_GREEN, VALUE_DARK_GREEN);
        public static final AccessibilityColors colorDarkBlue = new AccessibilityColors(COLOR.DARK_BLUE, VALUE_DARK_BLUE);
        public static final AccessibilityColors colorGray = new AccessibilityColors(COLOR.GRAY, VALUE_GRAY);
        //customs
        public static final AccessibilityColors colorBrightWhite = new AccessibilityColors(COLOR.BRIGHT_WHITE, VALUE_BRIGHT_WHITE);
        public static final AccessibilityColors colorBrightYellow = new AccessibilityColors(COLOR.BRIGHT_YELLOW, VALUE_BRIGHT_YELLOW);
        public static final AccessibilityColors colorBrightMagenta = new AccessibilityColors(COLOR.BRIGHT_MAGENTA, VALUE_BRIGHT_MAGENTA);
        public static final AccessibilityColors colorBrightRed = new AccessibilityColors(COLOR.BRIGHT_RED, VALUE_BRIGHT_RED);
        public static final AccessibilityColors colorBrightCyan = new AccessibilityColors(COLOR.BRIGHT_CYAN, VALUE_BRIGHT_CYAN);
        public static final AccessibilityColors colorBrightGreen = new AccessibilityColors(COLOR.BRIGHT_GREEN, VALUE_BRIGHT_GREEN);
        public static final AccessibilityColors colorBrightBlue = new AccessibilityColors(COLOR.BRIGHT_BLUE, VALUE_BRIGHT_BLUE);
        public static final AccessibilityColors colorCyan = new AccessibilityColors(COLOR.CYAN, VALUE_CYAN);
        // windows colors
        public static final AccessibilityColors color_WIN_black = colorBlack;
        public static final AccessibilityColors color_WIN_gray = new AccessibilityColors(COLOR.GRAY, VALUE_WIN_GRAY);
        public static final AccessibilityColors color_WIN_maroon = new AccessibilityColors(COLOR.MAROON, VALUE_WIN_MAROON);
        /**
         * Several instances share a COLOR type but hold different values. This one is RED with
         * 0xffff0000, while colorRed is RED with 0xffaa0000. getName goes by type only, so both
         * report the same name.
         */
        public static final AccessibilityColors color_WIN_red = new AccessibilityColors(COLOR.RED, VALUE_WIN_RED);
        public static final AccessibilityColors color_WIN_green = new AccessibilityColors(COLOR.GREEN, VALUE_WIN_GREEN);
        public static final AccessibilityColors color_WIN_lime = new AccessibilityColors(COLOR.LIME_GREEN, VALUE_WIN_LIME);
        public static final AccessibilityColors color_WIN_olive = new AccessibilityColors(COLOR.OLIVE, VALUE_WIN_OLIVE);
        public static final AccessibilityColors color_WIN_yellow = new AccessibilityColors(COLOR.YELLOW, VALUE_WIN_YELLOW);
        public static final AccessibilityColors color_WIN_navy = new AccessibilityColors(COLOR.NAVY, VALUE_WIN_NAVY);
        public static final AccessibilityColors color_WIN_blue = new AccessibilityColors(COLOR.BLUE, VALUE_WIN_BLUE);
        public static final AccessibilityColors color_WIN_purple = new AccessibilityColors(COLOR.PURPLE, VALUE_WIN_PURPLE);
        public static final AccessibilityColors color_WIN_fuchsia = new AccessibilityColors(COLOR.FUCHSIA, VALUE_WIN_FUCHSIA);
        public static final AccessibilityColors color_WIN_teal = new AccessibilityColors(COLOR.TEAL, VALUE_WIN_TEAL);
        public static final AccessibilityColors color_WIN_aqua = new AccessibilityColors(COLOR.AQUA, VALUE_WIN_AQUA);
        public static final AccessibilityColors color_WIN_silver = new AccessibilityColors(COLOR.SILVER, VALUE_WIN_SILVER);
        /**
         * This is the same instance as colorWhite, and color_MAC_white below points to it too.
         * Both lines must stay below colorWhite, since static fields initialize top to bottom.
         */
        public static final AccessibilityColors color_WIN_white = colorWhite;
        // mac colors
        public static final AccessibilityColors color_MAC_white = color_WIN_white;
        public static final AccessibilityColors color_MAC_green = new AccessibilityColors(COLOR.GREEN, VALUE_MAC_GREEN);
        public static final AccessibilityColors color_MAC_yellow = new AccessibilityColors(COLOR.YELLOW, VALUE_MAC_YELLOW);
        public static final AccessibilityColors color_MAC_darkGreen = new AccessibilityColors(COLOR.DARK_GREEN, VALUE_MAC_DARK_GREEN);
        public static final AccessibilityColors color_MAC_orange = new AccessibilityColors(COLOR.ORANGE, VALUE_MAC_ORANGE);
        public static final AccessibilityColors color_MAC_brown = new AccessibilityColors(COLOR.BROWN, VALUE_MAC_BROWN);
        public static final AccessibilityColors color_MAC_red = new AccessibilityColors(COLOR.RED, VALUE_MAC_RED);
        public static final AccessibilityColors color_MAC_tan = new AccessibilityColors(COLOR.TAN, VALUE_MAC_TAN);
        public static final AccessibilityColors color_MAC_magenta = new AccessibilityColors(COLOR.MAGENTA, VALUE_MAC_MAGENTA);
        public static final AccessibilityColors color_MAC_lightGray = new AccessibilityColors(COLOR.LIGHT_GRAY, VALUE_MAC_LIGHT_GRAY);
        public static final AccessibilityColors color_MAC_purple = new AccessibilityColors(COLOR.PURPLE, VALUE_MAC_PURPLE);
        public static final AccessibilityColors color_MAC_mediumGray = new AccessibilityColors(COLOR.MEDIUM_GRAY, VALUE_MAC_MEDIUM_GRAY);
        public static final AccessibilityColors color_MAC_blue = new AccessibilityColors(COLOR.BLUE, VALUE_MAC_BLUE);
        public static final AccessibilityColors color_MAC_darkGray = new AccessibilityColors(COLOR.DARK_GRAY, VALUE_MAC_DARK_GRAY);
        public static final AccessibilityColors color_MAC_cyan = new AccessibilityColors(COLOR.CYAN, VALUE_MAC_CYAN);
        public static final AccessibilityColors color_MAC_black = new AccessibilityColors(COLOR.BLACK, VALUE_MAC_BLACK);

        /**
         * This is final, so getSomeColors always takes consecutive colors unless the value here is
         * changed.
         */
        public static final VIB_MODE vibMode = VIB_MODE.INTENSITY_BRIGHTNESS;

        // vibration intensities used for patterns
        private static final float[] intens = new float[]{VIB_2, VIB_3, VIB_4, VIB_5};

        /**
         * This depends on colorRed, colorGreen, colorBlue and colorYellow being declared above it.
         * Static initialization runs top to bottom, so moving this array higher would fill it with
         * nulls.
         */
        private static AccessibilityColors[] colors = new AccessibilityColors[]{colorRed, colorGreen, colorBlue, colorYellow};
        /**
         * The order is red, blue, green, so index 1 holds the blue mask.
         */
        private static int[] maskColors = new int[]{COLOR_MASK_RED, COLOR_MASK_BLUE, COLOR_MASK_GREEN};

        private COLOR type;
        private int value;

        /**
         * 0 means the parcel carries no file descriptors.
         */
        public int describeContents() {
            return 0;
        }

        /**
         * The field order here must match the reading constructor: the name string first, then the
         * int.
         */
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(type.name());
            dest.writeInt(value);
        }

        /**
         * This builds a fresh object, so an unparceled color is never == to any of the static
         * constants. Compare getType() and getValue() instead.
         */
        private AccessibilityColors(Parcel in) {
            // The enum travels by name, so renaming or removing a COLOR constant makes valueOf
            // throw IllegalArgumentException when a parcel carrying that name is read.
            type = COLOR.valueOf(in.readString());
            value = in.readInt();
        }

        private AccessibilityColors(COLOR type, int value) {
            this.type = type;
            this.value = value;
        }

        public COLOR getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        /**
         * The name comes from type, not value, so every instance with the same type reports the
         * same string. Some types also share a string: BRIGHT_YELLOW with YELLOW, BRIGHT_WHITE
         * with WHITE, FUCHSIA with PINK, and VIOLET with PURPLE.
         */
        public String getName(Context context) {
            switch (type) {
                case RED:
                    return context.getString(R.string.color_red);
                case BLUE:
                    return context.getString(R.string.color_blue);
                case GREEN:
                    return context.getString(R.string.color_green);
                case YELLOW:
                    return context.getString(R.string.color_yellow);
                case PINK:
                    return context.getString(R.string.color_pink);
                case ORANGE:
                    return context.getString(R.string.color_orange);
                case VIOLET:
                    return context.getString(R.string.color_purple);
                case BROWN:
                    return context.getString(R.string.color_brown);
                case NAVY:
                    return context.getString(R.string.color_navy);
                case BLACK:
                    return context.getString(R.string.color_black);
                case WHITE:
                    return context.getString(R.string.color_white);
                case TEAL:
                    return context.getString(R.string.color_turquoise);
                case GRAY:
                    return context.getString(R.string.color_gray);
                case MAGENTA:
                    return context.getString(R.string.color_magenta);
                case LIME_GREEN:
                    return context.getString(R.string.color_lime_green);
                case DARK_GRAY:
                    return context.getString(R.string.color_dark_gray);
                case DARK_BLUE:
                    return context.getString(R.string.color_dark_blue);
                case BEIGE:
                    return context.getString(R.string.color_beige);
                case DARK_GREEN:
                    return context.getString(R.string.color_dark_green);
                case LIGHT_GRAY:
                    return context.getString(R.string.color_light_gray);
                case BRIGHT_BLUE:
                    return context.getString(R.string.color_bright_blue);
                case BRIGHT_RED:
                    return context.getString(R.string.color_bright_red);
                case BRIGHT_YELLOW:
                    return context.getString(R.string.color_yellow);
                case BRIGHT_GREEN:
                    return context.getString(R.string.color_bright_green);
                case BRIGHT_MAGENTA:
                    return context.getString(R.string.color_bright_magenta);
                case BRIGHT_CYAN:
                    return context.getString(R.string.color_bright_cyan);
                case BRIGHT_WHITE:
                    return context.getString(R.string.color_white);
                case CYAN:
                    return context.getString(R.string.color_cyan);
                // windows
                case FUCHSIA:
                    return context.getString(R.string.color_pink);
                case PURPLE:
                    return context.getString(R.string.color_purple);
                case AQUA:
                    return context.getString(R.string.color_aqua);
                case MAROON:
                    return context.getString(R.string.color_bordo);
                case OLIVE:
                    return context.getString(R.string.color_olive);
                case SILVER:
                    return context.getString(R.string.color_silver);
                // mac
                case MEDIUM_GRAY:
                    return context.getString(R.string.color_medium_gray);
                case TAN:
                    return context.getString(R.string.color_tan);
            }
            // Every COLOR constant has a case above, so this is reached only by a constant added
            // without one.
            return "";
        }

        /**
         * Returns a subset of the colors of the given color space. In PATTERN_BRIGHTNESS mode every
         * step-th color starting at start is taken, otherwise step consecutive colors starting at start.
         *
         * @param space desired color space
         * @param start is index of the first color in color space
         * @param step  distance between taken colors, or number of taken colors
         * @return some of the colors of the color space
         * @see COLORSPACE
         */
        public static AccessibilityColors[] getSomeColors(COLORSPACE space, int start, int step) {
            // Every color space has 16 entries. For the consecutive branch, start must be at least
            // 0 and start + step at most 16, or the loop throws ArrayIndexOutOfBoundsException.
            // Example: BASIC_COLORS_1 with start 4 and step 4 gives indices 4 to 7, which are
            // green, teal, blue and navy. A step of 0 or less gives an empty array.
            AccessibilityColors[] all = getAllColors(space);
            ArrayList<AccessibilityColors> curC = new ArrayList<AccessibilityColors>();

            // vibMode is final and set to INTENSITY_BRIGHTNESS, so only the consecutive branch
            // ever runs. In the stepping branch, step must be positive, because a step of 0 never
            // ends the loop. Example: start 1 and step 4 take indices 1, 5, 9 and 13.
            if (vibMode == VIB_MODE.PATTERN_BRIGHTNESS)
                for (int j = start; j < all.length; j += step)
                    curC.add(all[j]);
            else
                for (int j = start; j < start + step; j++)
                    curC.add(all[j]);
            // The array passed in is sized to the list, so toArray fills and returns that same
            // array.
            return curC.toArray(new AccessibilityColors[curC.size()]);
        }

        /**
         * Returns all colors of the given color space.
         */
        public static AccessibilityColors[] getAllColors(COLORSPACE space) {
            // Each call returns a new array, so callers may change it without affecting anyone
            // else. Each space holds 16 entries, and their order is the index order getSomeColors
            // uses. Reordering them changes which colors a given start and step select. A null
            // space throws NullPointerException from the switch.
            switch (space) {
                case BASIC_COLORS_2:
                    return new AccessibilityColors[]{
                            colorWhite, colorYellow, colorRed, colorBlue,
                            colorBlack, colorPink, colorOrange, colorGreen,
                            colorViolet, colorDarkBlue, colorLightGray, colorGray,
                            colorDarkGray, colorDarkGreen, colorBrown, colorBeige
                    };
                case BRIGHT_COLORS:
                    return new AccessibilityColors[]{
                            colorBrightWhite, colorBrightYellow, colorBrightMagenta, colorBrightRed,
                            colorLightGray, colorBrown, colorMagenta, colorRed,
                            colorBrightCyan, colorBrightGreen, colorBrightBlue, colorDarkGray,
                            colorCyan, colorGreen, colorBlue, colorBlack
                    };
                case WINDOWS_16:
                    return new AccessibilityColors[]{
                            color_WIN_yellow, color_WIN_aqua, color_WIN_fuchsia, color_WIN_white,
                            color_WIN_olive, color_WIN_teal, color_WIN_purple, color_WIN_silver,
                            color_WIN_lime, color_WIN_blue, color_WIN_red, color_WIN_gray,
                            color_WIN_green, color_WIN_navy, color_WIN_maroon, color_WIN_black
                    };
                case MAC_16:
                    return new AccessibilityColors[]{
                            color_MAC_white, color_MAC_green, color_MAC_yellow, color_MAC_darkGreen,
                            color_MAC_orange, color_MAC_brown, color_MAC_red, color_MAC_tan,
                            color_MAC_magenta, color_MAC_lightGray, color_MAC_purple, color_MAC_mediumGray,
                            color_MAC_blue, color_MAC_darkGray, color_MAC_cyan, color_MAC_black
                    };
                // Any space without its own case falls back to this list.
                case BASIC_COLORS_1:
                default:
                    return new AccessibilityColors[]{
                            colorWhite, colorLightGray, colorYellow, colorLimeGreen,
                            colorGreen, colorTeal, colorBlue, colorNavy,
                            colorViolet, colorMagenta, colorPink, colorRed,
                            colorOrange, colorBrown, colorDarkGray, colorBlack
                    };
            }
        }
    }
}
