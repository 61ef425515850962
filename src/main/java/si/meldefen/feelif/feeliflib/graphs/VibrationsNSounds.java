/*
 * Shared feedback constants for the graph code: most graph elements get a vibration pattern, a
 * sound name and an ARGB color under similar suffixes. Every vibration except V_CS_function is a
 * long[] built once at class initialization by Vibrate.customPatternGen, while V_CS_function
 * reuses a predefined Feelif.VIBRATION_PATTERN value. All colors carry an ff alpha byte, so each
 * is fully opaque.
 */
package si.meldefen.feelif.feeliflib.graphs;

import si.meldefen.feelif.feeliflib.Feelif;
import si.meldefen.feelif.feeliflib.Vibrate;

/**
 * Patterns for Vibrations and names for Sounds
 */
public final class VibrationsNSounds {
    /*
     * Vibration Patterns
     */

    // Cartesian System
    public static final long[] V_CS_origin = Vibrate.customPatternGen(80f / 100, 80, 0, 120);

    /**
     * Arguments written as 80f / 100 are float fractions (0.8) interleaved with integers; origin,
     * abscissa and ordinate share every argument but the last, which is 120, 80 and 50
     * respectively.
     */
    public static final long[] V_CS_abscissa = Vibrate.customPatternGen(80f / 100, 80, 0, 80);
    public static final long[] V_CS_ordinate = Vibrate.customPatternGen(80f / 100, 80, 0, 50);
    public static final long[] V_CS_intersectionAsimAxis = Vibrate.customPatternGen(80f / 100, 50, 0, 50);
    public static final long[] V_CS_intersection = Vibrate.customPatternGen(100f / 100, 80, 0, 80, 60f / 100, 200);
    public static final Feelif.VIBRATION_PATTERN V_CS_function = Feelif.VIBRATION_PATTERN.VIBRATION_PATTERN_FLAT;
    public static final long[] V_CS_ZERO = Vibrate.customPatternGen(100f / 100, 250, 0, 250);
    public static final long[] V_CS_ASYMP_VERT = Vibrate.customPatternGen(100f / 100, 20, 0, 20, 100f / 100, 40, 0, 40, 100f / 100, 80, 0, 80, 100f / 100, 160, 0, 160, 100f / 100, 320, 0, 320, 100f / 100, 160, 0, 160, 100f / 100, 80, 0, 80, 100f / 100, 40, 0, 40);
    /**
     * Same sequence as V_CS_ASYMP_VERT, with values doubling from 20 to 320 and halving back to
     * 40, but each group puts the 0 before the 100f / 100 fraction instead of after it.
     */
    public static final long[] V_CS_ASYMP_HORI = Vibrate.customPatternGen(0, 20, 100f / 100, 20, 0, 40, 100f / 100, 40, 0, 80, 100f / 100, 80, 0, 160, 100f / 100, 160, 0, 320, 100f / 100, 320, 0, 160, 100f / 100, 160, 0, 80, 100f / 100, 80, 0, 40, 100f / 100, 40);

    // Other
    public static final long[] V_DRAWING = Vibrate.customPatternGen(100f / 100, 120, 0, 150);
    /**
     * Y-intercept, minimum and maximum use identical arguments, so only sound and color tell them
     * apart, and minimum from maximum only sound.
     */
    public static final long[] V_CS_Y_INTERCEPT_VALUE = Vibrate.customPatternGen(100f / 100, 200, 0, 200);
    public static final long[] V_CS_MIN = Vibrate.customPatternGen(100f / 100, 200, 0, 200);
    public static final long[] V_CS_MAX = Vibrate.customPatternGen(100f / 100, 200, 0, 200);

    /*
     * Sounds
     */
    public static final String S_GOOD = "good";
    public static final String S_WRONG = "wrong";

    // Cartesian System
    public static final String S_CS_origin = "c3";

    public static final String S_CS_abscissa = "g2";
    public static final String S_CS_ordinate = "g";
    public static final String S_CS_intersectionAsimAxis = "g3";
    public static final String S_CS_intersection = "c1";
    public static final String S_CS_function = "e";
    public static final String S_CS_ZERO = "beep";
    public static final String S_CS_ASYMP_VERT = "red_2";
    public static final String S_CS_ASYMP_HORI = "red_4";

    // Other
    public static final String S_CS_Y_INTERCEPT_VALUE = "c";
    /**
     * Shares the origin's sound name, as S_CS_MAX shares the intersectionAsimAxis one.
     */
    public static final String S_CS_MIN = "c3";
    public static final String S_CS_MAX = "g3";

    /*
     * Colors
     */

    public static final int C_CS_origin = 0xff000000; // Black

    public static final int C_CS_abscissa = 0xff888888; // Gray
    public static final int C_CS_ordinate = 0xff888888; // Gray
    public static final int C_CS_intersectionAsimAxis = 0xff00ff00; // green
    public static final int C_CS_functions = 0xffff00ff; // pink

    public static final int C_CS_ZERO = 0xffffff00; // yellow
    public static final int C_CS_ASYMP_VERT = 0xff005cde; // blue
    public static final int C_CS_ASYMP_HORI = 0xff00ded6; // cyan
    /**
     * Labelled blue like C_CS_ASYMP_VERT, but a different value.
     */
    public static final int C_CS_Y_INTERCEPT_VALUE = 0xff0000ff; // blue
    public static final int C_CS_MIN = 0xffee0000; // red
    public static final int C_CS_MAX = 0xffee0000; // red

}
