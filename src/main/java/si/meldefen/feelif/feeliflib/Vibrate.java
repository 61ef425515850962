/*
 * Builds vibration timing arrays and direction cue data. Timing arrays alternate off and on
 * durations in milliseconds. Partial intensity is imitated by repeating short off/on cycles whose
 * on share scales with amplitude, adjusted per device by mapVibratorStrength. getVibrationPattern
 * turns a named pattern into such an array and caches generated ones in a static map, while
 * customPatternGen and mergeVibPatterns splice arrays together. The direction builders pass the
 * requested directions through sortDirections into eight fixed 200 ms slots, giving selected slots
 * the chosen amplitude and the rest a weak 90/255 level.
 */
package si.meldefen.feelif.feeliflib;

import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import si.meldefen.feelif.feeliflib.xml.creator.vibrations.AmplitudeData;

public class Vibrate {
    /**
     * Lazily created cache of generated patterns keyed by enum value. Cached arrays are returned
     * directly, so a caller that edits one changes every later lookup.
     */
    private static HashMap<Feelif.VIBRATION_PATTERN, long[]> vibrationPatternMap;
    private static final String TAG = Vibrate.class.getSimpleName();

    /**
     * Exactly one of Lpattern and VPpattern is set, depending on which constructor ran.
     */
    private long[] Lpattern = null;
    private Feelif.VIBRATION_PATTERN VPpattern = null;

    public static long[] patternB;
    public static long[] patternC;

    Vibrate(Feelif.VIBRATION_PATTERN p) {
        VPpattern = p;
    }

    Vibrate(long[] p) {
        // Cloned so later edits to the caller's array do not change this pattern; a null array
        // throws NullPointerException here.
        Lpattern = p.clone();
    }

    /**
     * An explicit array wins; otherwise the enum is resolved, so an instance built from a null
     * enum yields patternC.
     */
    public long[] getPattern() {
        if (Lpattern != null)
            return Lpattern;
        else
            return getVibrationPattern(VPpattern);
    }

    public Feelif.VIBRATION_PATTERN getVPpattern() {
        return VPpattern;
    }

    public static long[] getVibrationPattern(Feelif.VIBRATION_PATTERN patternId) {
        // A null id falls back to the medium-intensity array.
        if (null == patternId)
            return patternC;

        if (null == vibrationPatternMap)
            vibrationPatternMap = new HashMap<>();

        switch (patternId) {
	    // Low and medium return whatever arrays the public static fields hold, without copying.
	    case VIBRATION_PATTERN_LOW_INTENSITY:
		return patternB;
            case VIBRATION_PATTERN_MED_INTENSITY:
                return patternC;
            case VIBRATION_OFF:
                // Null here means no vibration at all.
                return null;
            case VIBRATION_PATTERN_FLAT:
                // return 20000 ms of flat vibration pattern
                return new long[]{0, 20000};
            // Generated cases build a 5000 ms pattern once and then reuse it; with no device
            // adjustment, 0.5 gives 142 cycles of 18 ms off and 17 ms on.
            case VIBRATION_PATTERN_SLOW: {
                if (vibrationPatternMap.containsKey(patternId)) {
                    return vibrationPatternMap.get(patternId);
                } else {
                    long[] ret = genIntensityPattern(0.5f, 5000);
                    vibrationPatternMap.put(patternId, ret);
                    return ret;
                }
            }
            case VIBRATION_PATTERN_FAST: {
                if (vibrationPatternMap.containsKey(patternId)) {
                    return vibrationPatternMap.get(patternId);
                } else {
                    long[] ret = genIntensityPattern(0.85f, 5000);
                    vibrationPatternMap.put(patternId, ret);
                    return ret;
                }
            }
            case VIBRATION_PATTERN_MEDIUM: {
                if (vibrationPatternMap.containsKey(patternId)) {
                    return vibrationPatternMap.get(patternId);
                } else {
                    long[] ret = genIntensityPattern(0.7f, 5000);
                    vibrationPatternMap.put(patternId, ret);
                    return ret;
                }
            }
            // Any other value gets full strength, which genIntensityPattern turns into {0, 5000}.
            default: {
                if (vibrationPatternMap.containsKey(patternId)) {
                    return vibrationPatternMap.get(patternId);
                } else {
                    long[] ret = genIntensityPattern(1.0f, 5000);
                    vibrationPatternMap.put(patternId, ret);
                    return ret;
                }
            }
        }
    }


    /**
     * Same layout as generateDirectionPattern, but each slot is followed by a 200 ms
     * zero-amplitude gap, so the result has 2 + 8 × 4 = 34 values.
     */
    public static float[] generateDirectionPattern2(
            float amplitude, ArrayList<Integer> p) {
        Log.d(TAG, "generateDirectionPattern: called.");
        HashSet<Integer> directions = sortDirections(p);

        ArrayList<Float> amplitudes = new ArrayList<>();

        // leading pause, then each iteration creates four samples
        amplitudes.add(0f);
        amplitudes.add(400f);

        for (int i = 0; i < 8; i++) {
            // Unselected slots use 90/255, about 0.35, instead of silence.
            float a = (directions.contains(i)) ? amplitude :  90f / 255;
            Log.d(TAG, "generateDirectionPattern: amplitude = " + a);
            // amplitude, duration
            amplitudes.add(a);
            amplitudes.add(200f);
            amplitudes.add(0f);
            amplitudes.add(200f);
        }

        float[] amps = new float[amplitudes.size()];

        int i = 0;
        for (Float f : amplitudes) {
            amps[i++] = f.floatValue();
        }

        return amps;
    }

    /**
     *
     * @param amplitude between 0.0 and 1
     */
    public static float[] generateDirectionPattern(float amplitude, ArrayList<Integer> p) {
        // Result is 18 values read as amplitude, duration pairs: a zero-amplitude 400 ms lead,
        // then eight 200 ms slots in slot order 0 to 7.
        Log.d(TAG, "generateDirectionPattern: called.");
        HashSet<Integer> directions = sortDirections(p);

        ArrayList<Float> amplitudes = new ArrayList<>();

        // leading pause, then each iteration creates two samples
        amplitudes.add(0f);
        amplitudes.add(400f);

        for (int i = 0; i < 8; i++) {
            float a = (directions.contains(i)) ? amplitude :  (float) 90/255;
            Log.d(TAG, "generateDirectionPattern: amplitude = " + a);
            // amplitude, duration
            amplitudes.add(a);
            amplitudes.add(200f);
        }

        float[] amps = new float[amplitudes.size()];

        int i = 0;
        for (Float f : amplitudes) {
            amps[i++] = f.floatValue();
        }

        return amps;
    }

    /**
     * @param amplitude accessibility color value
     */
    public static AmplitudeData generateDirectionAmplitudeData(int amplitude, ArrayList<Integer> p) {
        // Reassigned to a 0-255 level: red gives 255, green 205, blue 155, and yellow or any
        // unknown value 105.
        amplitude = Math.round(getColorAmplitude(amplitude) * 255);

        HashSet<Integer> directions = sortDirections(p);

        // Both arrays have 17 entries aligned by index. The odd slots after the lead last 0 ms, so
        // the eight 200 ms direction slots play back to back.
        long[] pattern = {
                0, 400,  200, 0, 200, 0, 200, 0, 200, 0, 200, 0, 200, 0, 200, 0, 200 };
        int[] amplitudes = {
                0,   0,   90,   0, 90, 0, 90, 0, 90, 0, 90, 0, 90, 0, 90, 0, 90 };
        int index = 1;

        // each direction gets a silent slot followed by its amplitude slot
        for (int i = 0; i < 8; i++, index++) {
            // index advances twice per pass, so slot i writes 0 to index 2i+1 and its level to
            // 2i+2, covering indices 1 through 16.
            amplitudes[index++] = 0;
            amplitudes[index] = (directions.contains(i)) ? amplitude : 90;
        }

        return new AmplitudeData(pattern, amplitudes);
    }

    /**
     *
     * @param amplitude accessibility color value
     * @return amplitude between 0.0 and 1.0
     */
    public static float getColorAmplitude(int amplitude) {
        // Each accessibility color value is checked in turn and the first match decides; anything
        // unmatched gets the yellow level.
        if (amplitude == Feelif.AccessibilityColors.colorRed.getValue())
            return 1f;
        if (amplitude == Feelif.AccessibilityColors.colorGreen.getValue())
            return (float) 205/255;
        if (amplitude == Feelif.AccessibilityColors.colorBlue.getValue())
            return (float) 155/255;
        if (amplitude == Feelif.AccessibilityColors.colorYellow.getValue())
            return (float) 105/255;

        // else return color yellow amplitude
        return (float) 105/255;
    }

    public static float getColorAmplitudeNormalized(int amplitude) {
        // Same value as getColorAmplitude, already in 0.0 to 1.0.
        return getColorAmplitude(amplitude);
    }

    /**
     * Remaps input direction codes to slot indices (0→6, 1→2, 2→0, 3→4, 4→5, 5→3, 6→7, 7→1). Codes
     * outside 0-7 are ignored and duplicates collapse, so [0, 2] gives {6, 0}. A null list or
     * element throws NullPointerException.
     */
    public static HashSet<Integer> sortDirections(ArrayList<Integer> p) {
        HashSet<Integer> set = new HashSet<>();

        for (Integer i : p) {
            switch (i) {
                case 0: {
                    set.add(6);
                    break;
                }
                case 1: {
                    set.add(2);
                    break;
                }
                case 2: {
                    set.add(0);
                    break;
                }
                case 3: {
                    set.add(4);
                    break;
                }
                case 4: {
                    set.add(5);
                    break;
                }
                case 5: {
                    set.add(3);
                    break;
                }
                case 6: {
                    set.add(7);
                    break;
                }
                case 7: {
                    set.add(1);
                    break;
                }
            }
        }
        return set;
    }

    public static long[] customPatternGen(float... p) {
        // Uses a 35 ms cycle, matching genIntensityPattern's default.
        return customPatternGen(p, 35);
    }

    public static long[] customPatternGen(float[] p, int period) {


        // Input must be amplitude, duration pairs; an odd count yields null instead of a pattern.
        if (p.length % 2 != 0)
            return null;

        long[][] sub = new long[p.length / 2][];

        int sumLength = 0;
        for (int i = 0; i < p.length; i+= 2) {
            // Durations are truncated to whole ms. Example: (1.0, 100, 0.5, 70) gives {0, 100}
            // and, on an unadjusted device, {18, 17, 18, 17}, which are concatenated to six
            // values.
            sub[i / 2] = genIntensityPattern(p[i], (long) p[i + 1], period);
            int l = sub[i / 2].length;
            sumLength += l;
        }

        // concatenate sub-patterns


        long[] pat = new long[sumLength];
        int offset = 0;

        for (int i = 0; i < sub.length; i++) {
            for (int j = 0; j < sub[i].length; j++) {
                pat[offset++] = sub[i][j];
            }
        }

        return pat;
    }

    public static long[] genIntensityPattern(float amplitude, long dur) {
        return genIntensityPattern(amplitude, dur, 35);
    }

    /**
     * @param amplitude 0.0-1.0
     * @param dur milliseconds
     */
    public static long[] genIntensityPattern(float amplitude, long dur,
            // in ms
            int period) {

        // Exactly 1 and exactly 0 skip cycling and give one continuous on span or one silent span
        // of dur. Values above 1 or below 0 miss these checks, are clamped below instead, and are
        // still cycled.
        if (amplitude == 1) {
            return new long[]{0, dur};
        } else if (amplitude == 0) {
            return new long[]{dur, 0};
        }

        // The cast applies to dur before dividing, so only whole cycles fit: 5000 / 35 = 142
        // cycles, 284 entries, 4970 ms. A dur shorter than period gives an empty array, and a zero
        // period throws ArithmeticException.
        long[] pat = new long[(int) dur / period * 2];

        amplitude = Math.max(0.0f, Math.min(1.0f, amplitude));
        amplitude = mapVibratorStrength(amplitude);
        // The on share truncates toward zero; 0.85 at 35 ms gives 29 ms on and 6 ms off.
        long on = (long) (period * amplitude);
        long off = period - on;

        for (int i = 0; i < pat.length; i+= 2) {
            pat[i] = off;
            pat[i + 1] = on;
        }

        return pat;
    }

    /**
     * For the listed model strings, and when the Feelif device check is true, s is rescaled into a
     * narrower upper range: s = 0.5 becomes 0.75, 0.6 or 0.7 respectively, and other devices keep
     * s unchanged.
     */
    private static float mapVibratorStrength(float s) {
        Log.d(TAG, "mapVibratorStrength: called.");
        if (Build.MODEL.equals("SM-A405FN")) {
            Log.d(TAG, "mapVibratorStrength: handle model SM-A405FN");
            return 0.5f + 0.5f * s;
        }
        if (Build.MODEL.equals("SM-T561") || Build.MODEL.equals("SM-T595") || Build.MODEL.equals("SM-T725")) {
            Log.d(TAG, "mapVibratorStrength: handle model SM-A405FN");
            return 0.2f + 0.8f * s;
        }
        if (Feelif.isHumanWareDevice()) {
            return 0.4f + 0.6f * s;
        }
        return s;
    }

    /**
     * Concatenates a then b. If a has an odd length, b's first off duration lands in an on
     * position, so both need even lengths to keep the off/on alternation.
     */
    public static long[] mergeVibPatterns(long[] a, long[] b) {
        long[] c = new long[a.length + b.length];

        // copy elements to c from a and b
        for (int i = 0; i < a.length; i++) {
            c[i] = a[i];
        }
        for (int i = a.length; i < c.length; i++) {
            c[i] = b[i - a.length];
        }

        return c;
    }


}
