/*
 * Drives sound and vibration feedback in the playground around one shared static
 * Feelif.LineSoundManager. initLineSoundManager must run first: every sound method checks that
 * manager for null and silently does nothing without it. Vibration helpers read the current
 * pattern from MainFunctions, so they follow the mode last cached there. handleDestroy stops and
 * releases the sound manager and halts vibration, and getInstrumentForColor names the instrument
 * that stands for each basic color.
 */
package si.meldefen.feelif.world.activityFunctions;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import java.util.ArrayList;

import si.meldefen.feelif.feeliflib.Feelif;
import si.meldefen.feelif.world.R;
import si.meldefen.feelif.world.general.Functions;

public class PlaygroundFunctions {
    private static final String TAG = PlaygroundFunctions.class.getSimpleName();
    /**
     * Shared by every static method here, and only created by initLineSoundManager.
     */
    private static Feelif.LineSoundManager lineSoundManager;

    public static void initLineSoundManager(Context context) {
        lineSoundManager = new Feelif.LineSoundManager(context);
    }

    public static void playColorSound(int color, int ambianceSamples) {
        if (lineSoundManager != null) {
            // Stopping first ensures the new color's sound replaces whatever was playing instead
            // of overlapping it.
            lineSoundManager.stopMusic();
            lineSoundManager.playMusicGame(color, 1, ambianceSamples);
        }
    }

    public static void stopMusic() {
        if (lineSoundManager != null) {
            // Unlike the other callers of stopMusic, this one catches and logs any exception, so
            // it can be called during teardown without propagating a failure.
            try {
                lineSoundManager.stopMusic();
            } catch (Exception ex) {
                Log.d(TAG, ex.getMessage());
            }
        }
    }


    public static void playColorSoundWithDirection(Feelif.AccessibilityColors color, int direction) {
        if (lineSoundManager != null) {
            lineSoundManager.stopMusic();
            lineSoundManager.playMusic(color.getValue(), direction);
        }
    }

    /**
     * Generates the vibration for the given color using the current color space and flavour.
     *
     * @return vibration
     */
    public static float[] generateColorsVibration(Feelif.AccessibilityColors color) {
        // The color space and flavour come from the values MainFunctions last cached through
        // getTextForMode.
        return Feelif.AccessibilityColors.generateVibration(color, MainFunctions.getColorSpace(), MainFunctions.getFlavour());
    }

    /**
     * Vibrates with a single direction; negative directions are ignored.
     */
    public static void vibrateWithDirection(Feelif feelif, int direction) {
        if (direction >= 0) {
            // The single direction is wrapped in a list and handed to the list overload, which
            // stops the current vibration first.
            ArrayList<Integer> directions = new ArrayList<>(2);
            directions.add(direction);
            PlaygroundFunctions.vibrateWithDirection(feelif, directions);
        }
    }

    /**
     * Stops the current vibration and vibrates with the given directions.
     */
    public static void vibrateWithDirection(Feelif feelif, ArrayList<Integer> directions) {
        feelif.stopVibrate();
        // Color is fixed to black with the COLORS_MSE color space, so only the directions, the
        // current vibration pattern and the sound-vibration flag vary between calls.
        feelif.Vibrate(Color.BLACK, directions, Feelif.FEELIF_COLORSPACE.COLORS_MSE, MainFunctions.getVibrationPattern(), false, Functions.isSoundVibration());
    }

    /**
     * Stops the current vibration and vibrates with the given directions.
     */
    public static void vibrateWithDirection(Feelif feelif, ArrayList<Integer> directions, int extraSeparationPeriod) {
        feelif.stopVibrate();
        // Same as the overload above, except that extraSeparationPeriod is passed through to
        // Feelif.Vibrate.
        feelif.Vibrate(Color.BLACK, directions, Feelif.FEELIF_COLORSPACE.COLORS_MSE, MainFunctions.getVibrationPattern(), false, Functions.isSoundVibration(), false, extraSeparationPeriod);
    }

    public static void handleDestroy(Feelif feelif) {
        if (lineSoundManager != null) {
            lineSoundManager.stopMusic();
            // The manager is stopped before it is destroyed. Vibration is stopped even when no
            // sound manager was ever created.
            lineSoundManager.destroy();
        }
        feelif.stopVibrate();
    }

    public static String getInstrumentForColor(Context context, Feelif.AccessibilityColors accessibilityColor) {
        // RED maps to violin, GREEN to flute, BLUE to piano and YELLOW to trumpet. Any other color
        // type yields an empty string.
        if (accessibilityColor.getType() == Feelif.AccessibilityColors.COLOR.RED) {
            return context.getString(R.string.violin);
        } else if (accessibilityColor.getType() == Feelif.AccessibilityColors.COLOR.GREEN) {
            return context.getString(R.string.flute);
        } else if (accessibilityColor.getType() == Feelif.AccessibilityColors.COLOR.BLUE) {
            return context.getString(R.string.piano);
        } else if (accessibilityColor.getType() == Feelif.AccessibilityColors.COLOR.YELLOW) {
            return context.getString(R.string.trumpet);
        }

        return "";
    }
}
