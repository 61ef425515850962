/*
 * Finds the nearest entry in a fixed table of named reference colours for an RGB value, returning
 * either a localized name string or a COLOR category, and separately picks black or white text for
 * a background colour. Each lookup rebuilds the table from string resources through the Context
 * given to the constructor. It then scans the table once for the smallest score from the inner
 * ColorName class. The Color-int and hex entry points only split the int into channels before
 * calling the RGB lookups. The text-colour choice is static and needs no Context.
 */
package si.meldefen.feelif.feeliflib;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;

public class ColorUtils {

    /**
     * Package-private; the Context is kept only to resolve the colour name strings each time the
     * table is built.
     */
    ColorUtils(Context context) {
        mContext = context;
    }

    /**
     * Builds a fresh list on every call, so the names follow the Context's current resources. Many
     * categories appear several times with different RGB values (RED at 232,56,64 and at
     * 168,24,40, for example), which widens the region of colour space that maps to each category.
     * Order matters: on an equal score the lookups keep the earlier entry, so the primaries listed
     * first win ties.
     */
    private ArrayList<ColorName> initColorList() {
        ArrayList<ColorName> mColorList = new ArrayList<>();

        mColorList.add(new ColorName(Feelif.AccessibilityColors.COLOR.RED, mContext.getString(R.string.color_red), 232, 56, 64));
        mColorList.add(new ColorName(Feelif.AccessibilityColors.COLOR.ORANGE, mContext.getString(R.string.color_orange), 255, 128, 0));
        mColorList.add(new ColorName(Feelif.AccessibilityColors.COLOR.YELLOW, mContext.getString(R.string.color_yellow), 255, 255, 0));
        mColorList.add(new ColorName(Feelif.AccessibilityColors.COLOR.GREEN, mContext.getString(R.string.color_green), 0, 255, 0));
        mColorList.add(new ColorName(Feelif.AccessibilityColors.COLOR.BLUE, mContext.getString(R.string.color_blue), 0, 0, 255));
        mColorList.add(new ColorName(Feelif.AccessibilityColors.COLOR.BLACK, mContext.getString(R.string.color_black), 0, 0, 0));
        mColorList.add(new ColorName(Feelif.AccessibilityColors.COLOR.WHITE, mContext.getString(R.string.color_white), 255, 255, 255));

        // From here each entry is an extra shade whose type and name string are given separately,
        // so one type can carry several names (BROWN as brown, light brown or dark brown).
        mColorList.add(new ColorName(Feelif.AccessibilityColors.COLOR.YELLOW, mContext.getString(R.string.color_yellow), 208, 184, 48));
        mColorList.add(new ColorName(Feelif.AccessibilityColors.COLOR.WHITE, mContext.getString(R.string.color_white), 216, 232, 248));
        mColorList.add(new ColorName(Feelif.AccessibilityColors.COLOR.WHITE, mContext.getString(R.string.color_white), 246, 246, 246));
        mColorList.add(new ColorName(Feelif.AccessibilityColors.COLOR.BROWN, mContext.getString(R.string.color_light_brown), 232, 216, 184));
        mColorList.add(new ColorName(Feelif.AccessibilityColors.COLOR.BLACK, mContext.getString(R.string.color_black), 48, 40, 8));
        mColorList.add(new ColorName(Feelif.AccessibilityColors.COLOR.BLUE, mContext.getString(R.string.color_blue), 40, 144, 176));
        mColorList.add(new ColorName(Feelif.AccessibilityColors.COLOR.ORANGE, mContext.getString(R.string.color_orange),  221, 117, 51));

        mColorList.add(new ColorName(Feelif.AccessibilityColors.COLOR.RED, mContext.getString(R.string.color_dark_red), 168, 24, 40));
        mColorList.add(new ColorName(Feelif.AccessibilityColors.COLOR.RED, mContext.getString(R.string.color_dark_red), 160, 48, 0));
        mColorList.add(new ColorName(Feelif.AccessibilityColors.COLOR.RED, mContext.getString(R.string.color_dark_red), 152, 80, 80));
        mColorList.add(new ColorName(Feelif.AccessibilityColors.COLOR.RED, mContext.getString(R.string.color_dark_red), 128, 16, 56));

        mColorList.add(new ColorName(Feelif.AccessibilityColors.COLOR.BROWN, mContext.getString(R.string.color_brown), 120, 64, 0));
        mColorList.add(new ColorName(Feelif.AccessibilityColors.COLOR.BROWN, mContext.getString(R.string.color_dark_brown), 136, 72, 64));
        mColorList.add(new ColorName(Feelif.AccessibilityColors.COLOR.BROWN, mContext.getString(R.string.color_dark_brown), 96, 64, 64));
        mColorList.add(new ColorName(Feelif.AccessibilityColors.COLOR.BROWN, mContext.getString(R.string.color_light_brown), 222, 184, 135));
        mColorList.add(new ColorName(Feelif.AccessibilityColors.COLOR.BROWN, mContext.getString(R.string.color_brown), 229, 162, 79));
        mColorList.add(new ColorName(Feelif.AccessibilityColors.COLOR.BROWN, mContext.getString(R.string.color_brown), 176, 128, 48));
        mColorList.add(new ColorName(Feelif.AccessibilityColors.COLOR.BROWN, mContext.getString(R.string.color_brown), 176, 160, 96));

        mColorList.add(new ColorName(Feelif.AccessibilityColors.COLOR.BLUE, mContext.getString(R.string.color_light_blue), 0, 184, 224));
        mColorList.add(new ColorName(Feelif.AccessibilityColors.COLOR.BLUE, mContext.getString(R.string.color_light_blue), 173, 216, 230));

        mColorList.add(new ColorName(Feelif.AccessibilityColors.COLOR.GREEN, mContext.getString(R.string.color_light_green), 155, 208, 0));
        mColorList.add(new ColorName(Feelif.AccessibilityColors.COLOR.GREEN, mContext.getString(R.string.color_light_green), 144, 238, 144));
        mColorList.add(new ColorName(Feelif.AccessibilityColors.COLOR.GREEN, mContext.getString(R.string.color_light_green), 136, 184, 72));

        mColorList.add(new ColorName(Feelif.AccessibilityColors.COLOR.BLUE, mContext.getString(R.string.color_blue), 120, 160, 216));
        mColorList.add(new ColorName(Feelif.AccessibilityColors.COLOR.BLUE, mContext.getString(R.string.color_dark_blue), 0, 0, 139));
        mColorList.add(new ColorName(Feelif.AccessibilityColors.COLOR.BLUE, mContext.getString(R.string.color_dark_blue), 64, 128, 176));
        mColorList.add(new ColorName(Feelif.AccessibilityColors.COLOR.BLUE, mContext.getString(R.string.color_dark_blue), 40, 72, 120));

        mColorList.add(new ColorName(Feelif.AccessibilityColors.COLOR.GREEN, mContext.getString(R.string.color_dark_green), 0, 100, 0));
        mColorList.add(new ColorName(Feelif.AccessibilityColors.COLOR.GREEN, mContext.getString(R.string.color_dark_green), 72, 128, 72));
        mColorList.add(new ColorName(Feelif.AccessibilityColors.COLOR.GREEN, mContext.getString(R.string.color_dark_green), 72, 112, 0));
        mColorList.add(new ColorName(Feelif.AccessibilityColors.COLOR.GREEN, mContext.getString(R.string.color_dark_green), 88, 96, 48));

        mColorList.add(new ColorName(Feelif.AccessibilityColors.COLOR.PINK, mContext.getString(R.string.color_pink), 255, 192, 203));
        mColorList.add(new ColorName(Feelif.AccessibilityColors.COLOR.PINK, mContext.getString(R.string.color_pink),  208, 128, 152));
        mColorList.add(new ColorName(Feelif.AccessibilityColors.COLOR.VIOLET, mContext.getString(R.string.color_purple),  160, 120, 200));
        mColorList.add(new ColorName(Feelif.AccessibilityColors.COLOR.VIOLET, mContext.getString(R.string.color_purple),  128, 40, 64));

        // Type and name are taken as listed, not derived from the RGB values, so an input nearest
        // 104,32,32 reports DARK_GRAY and the dark gray name.
        mColorList.add(new ColorName(Feelif.AccessibilityColors.COLOR.DARK_GRAY, mContext.getString(R.string.color_dark_gray), 104, 32, 32));
        mColorList.add(new ColorName(Feelif.AccessibilityColors.COLOR.LIGHT_GRAY, mContext.getString(R.string.color_light_gray), 160, 160, 160));
        mColorList.add(new ColorName(Feelif.AccessibilityColors.COLOR.WHITE, mContext.getString(R.string.color_white), 208, 208, 216));

        mColorList.add(new ColorName(Feelif.AccessibilityColors.COLOR.DARK_GRAY, mContext.getString(R.string.color_gray), 104, 104, 104));
        mColorList.add(new ColorName(Feelif.AccessibilityColors.COLOR.DARK_GRAY, mContext.getString(R.string.color_dark_gray), 72, 72, 72));

        return mColorList;
    }

    /**
     * Linear nearest-neighbour search over the table. For 250,60,60 the RED entry 232,56,64 scores
     * (324+16+16)/3 = 118, while ORANGE 255,128,0 scores (25+4624+3600)/3 = 2749. RED's name is
     * returned unless a later entry scores strictly below 118.
     */
    public String getColorNameFromRgb(int r, int g, int b) {
        ColorName closestMatch = null;
        // Starting at Integer.MAX_VALUE means the first entry is always taken for channels in
        // 0..255, since any score there is at most 65025.
        int minMSE = Integer.MAX_VALUE;
        ArrayList<ColorName> mColorList = initColorList();
        for (ColorName c : mColorList) {
            int mse = c.computeMSE(r, g, b);
            // Strict comparison keeps the earliest of equally close entries.
            if (mse < minMSE) {
                minMSE = mse;
                closestMatch = c;
            }
        }

        // The fallback is reached only if no entry scored below Integer.MAX_VALUE; it is a fixed
        // English text, not a string resource.
        if (closestMatch != null) {
            return closestMatch.getName();
        } else {
            return "No matched color name.";
        }
    }

    /**
     * Same search as getColorNameFromRgb but returns the winning entry's category, building its
     * own copy of the table.
     */
    public Feelif.AccessibilityColors.COLOR getColorTypeFromRgb(int r, int g, int b) {
        ColorName closestMatch = null;
        int minMSE = Integer.MAX_VALUE;
        ArrayList<ColorName> mColorList = initColorList();
        for (ColorName c : mColorList) {
            int mse = c.computeMSE(r, g, b);
            if (mse < minMSE) {
                minMSE = mse;
                closestMatch = c;
            }
        }

        if (closestMatch != null) {
            return closestMatch.getType();
        } else {
            // WHITE is the category given when no entry matched.
            return Feelif.AccessibilityColors.COLOR.WHITE;
        }
    }

    /**
     * Color.red, green and blue take the channel bytes and ignore alpha.
     */
    public Feelif.AccessibilityColors.COLOR getColorTypeFromColor(int color) {
        return getColorTypeFromRgb(android.graphics.Color.red(color),
                android.graphics.Color.green(color),
                android.graphics.Color.blue(color));
    }

    public String getColorNameFromColor(int color) {
        return getColorNameFromRgb(android.graphics.Color.red(color),
                android.graphics.Color.green(color),
                android.graphics.Color.blue(color));
    }

    /**
     * Gives the same result as getColorNameFromColor: the masks drop the alpha byte, so 0xFF3366CC
     * gives r=0x33 (51), g=0x66 (102) and b=0xCC (204).
     */
    public String getColorNameFromHex(int color) {
        int r = (color & 0x00ff0000) >> 16;
        int g = (color & 0x0000ff00) >> 8;
        int b = color & 0x000000ff;
        return getColorNameFromRgb(r,g,b);
    }

    /**
     * Static, so usable without a Context. Returns Color.BLACK or Color.WHITE as full ARGB ints;
     * the input's alpha byte is ignored.
     */
    public static int getFontColorBasedOnBackgroundColor(int color) {
        // Relative luminance of the background decides between black and white text
        int r = (color & 0x00ff0000) >> 16;
        int g = (color & 0x0000ff00) >> 8;
        int b = color & 0x000000ff;

        float rf = r / 255f;
        float gf = g / 255f;
        float bf = b / 255f;
        float[] rgb = new float[]{rf,gf,bf};

        // Converts each gamma-encoded channel to linear light with the sRGB transfer curve: a
        // straight segment up to 0.03928 and a 2.4 power above it.
        for (int i = 0; i < rgb.length; i++) {
            if (rgb[i] <= 0.03928) rgb[i] = rgb[i] / 12.92f;
            else rgb[i] = (float) Math.pow(((rgb[i] + 0.055) / 1.055), 2.4);
        }

        // Mid-gray 0x808080 gives 128/255 ≈ 0.502 per channel, linearized to about 0.216; the
        // weights sum to 1, so lum ≈ 0.216, which is above 0.179, and black text is chosen.
        double lum = 0.2126 * rgb[0] + 0.7152 * rgb[1] + 0.0722 * rgb[2];

        // 0.179 is about where black and white text give equal contrast, solving 1.05/(L+0.05) =
        // (L+0.05)/0.05.
        if (lum > 0.179) {
            return Color.BLACK;
        } else {
            return Color.WHITE;
        }
    }

    /**
     * Inner (non-static) class, so each instance is tied to a ColorUtils object; in this code
     * instances are made only by initColorList. Fields are public and also exposed through
     * getters.
     */
    public class ColorName {

        private Feelif.AccessibilityColors.COLOR type;
        public int r, g, b;
        public String name;

        public ColorName(Feelif.AccessibilityColors.COLOR type, String name, int r, int g, int b) {
            this.type = type;
            this.r = r;
            this.g = g;
            this.b = b;
            this.name = name;
        }

        /**
         * Integer arithmetic: the summed squared channel differences are divided by 3 with
         * truncation, so sums of 3, 4 and 5 all give 1. The value only ranks entries against each
         * other.
         */
        public int computeMSE(int pixR, int pixG, int pixB) {
            return ((pixR - r) * (pixR - r) + (pixG - g) * (pixG - g) + (pixB - b) * (pixB - b)) / 3;
        }

        public int getRed() {
            return r;
        }

        public int getGreen() {
            return g;
        }

        public int getBlue() {
            return b;
        }

        public Feelif.AccessibilityColors.COLOR getType() {
            return type;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Set once in the constructor and read only by initColorList to load string resources.
     */
    private Context mContext;

}
