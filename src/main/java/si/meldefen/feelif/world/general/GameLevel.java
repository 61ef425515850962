/*
 * Wraps one LEVEL value with its number and a locked flag. Every new instance starts locked, and
 * unlock() is the only way to clear the flag. The level name and description are looked up in
 * string resources. levelCompleted steps through levels 1 to 7, and level 7 or any unlisted value
 * wraps back to level 1.
 */
package si.meldefen.feelif.world.general;

import android.content.Context;

import java.io.Serializable;

import si.meldefen.feelif.world.R;

public class GameLevel implements Serializable {

    private LEVEL level;
    /**
     * Taken from the LEVEL when the object is built and never changed afterwards.
     */
    private int levelNum;
    /**
     * Set to true by the constructor; only unlock() changes it, and only to false.
     */
    private boolean locked;

    public GameLevel(LEVEL level) {
        this.level = level;
        this.levelNum = level.getIndex();
        // Every new instance, including each one returned by levelCompleted, starts locked, so the
        // caller must unlock it explicitly.
        this.locked = true;
    }

    /***
     * metoda, ki vrne nivo igre
     */
    public LEVEL getLevel() {
        return level;
    }

    /***
     * metoda, ki vrne stevilko nivoja
     */
    public int getLevelNum() {
        return levelNum;
    }

    /***
     * metoda, ki vrne true/false glede na to, ali je nivo zaklenjen
     */
    public boolean isLocked() {
        return locked;
    }

    /***
     * metoda, ki odklene nivo igre
     */
    public void unlock() {
        this.locked = false;
    }

    /***
     * metoda, ki vrne ime nivoja
     */
    public String getLevelName(Context context) {
        // LEVEL values not listed here fall to the default and get the level_0 string. The
        // description lookup below works the same way.
        switch (level) {
            case LEVEL_1_VIBRATION_DIRECTIONS_BASIC:
                return context.getString(R.string.level_1);
            case LEVEL_2_VIBRATION_DIRECTIONS_DIAGONAL:
                return context.getString(R.string.level_2);
            case LEVEL_3_VIBRATION_DIRECTIONS_ALL:
                return context.getString(R.string.level_3);
            case LEVEL_4_VIBRATION_COLORS_8:
                return context.getString(R.string.level_4);
            case LEVEL_5_VIBRATION_COLORS_8:
                return context.getString(R.string.level_5);
            case LEVEL_6_VIBRATION_COLORS_ALL:
                return context.getString(R.string.level_6);
            case LEVEL_7_VIBRATION_ALL:
                return context.getString(R.string.level_7);
            default:
                return context.getString(R.string.level_0);
        }
    }

    /***
     * metoda, ki vrne opis nivoja
     */
    public String getLevelDescription(Context context) {
        switch (level) {
            case LEVEL_1_VIBRATION_DIRECTIONS_BASIC:
                return context.getString(R.string.level_1_description);
            case LEVEL_2_VIBRATION_DIRECTIONS_DIAGONAL:
                return context.getString(R.string.level_2_description);
            case LEVEL_3_VIBRATION_DIRECTIONS_ALL:
                return context.getString(R.string.level_3_description);
            case LEVEL_4_VIBRATION_COLORS_8:
                return context.getString(R.string.level_4_description);
            case LEVEL_5_VIBRATION_COLORS_8:
                return context.getString(R.string.level_5_description);
            case LEVEL_6_VIBRATION_COLORS_ALL:
                return context.getString(R.string.level_6_description);
            case LEVEL_7_VIBRATION_ALL:
                return context.getString(R.string.level_7_description);
            default:
                return context.getString(R.string.level_0_description);
        }
    }

    /***
     * metoda vrne naslednji nivo igre
     */
    public GameLevel levelCompleted() {
        // Each case returns a new, locked GameLevel for the next step; for example, LEVEL_3 gives
        // LEVEL_4. LEVEL_7 and any unlisted value fall to the default and start again at LEVEL_1.
        switch (level) {
            case LEVEL_1_VIBRATION_DIRECTIONS_BASIC:
                return new GameLevel(LEVEL.LEVEL_2_VIBRATION_DIRECTIONS_DIAGONAL);
            case LEVEL_2_VIBRATION_DIRECTIONS_DIAGONAL:
                return new GameLevel(LEVEL.LEVEL_3_VIBRATION_DIRECTIONS_ALL);
            case LEVEL_3_VIBRATION_DIRECTIONS_ALL:
                return new GameLevel(LEVEL.LEVEL_4_VIBRATION_COLORS_8);
            case LEVEL_4_VIBRATION_COLORS_8:
                return new GameLevel(LEVEL.LEVEL_5_VIBRATION_COLORS_8);
            case LEVEL_5_VIBRATION_COLORS_8:
                return new GameLevel(LEVEL.LEVEL_6_VIBRATION_COLORS_ALL);
            case LEVEL_6_VIBRATION_COLORS_ALL:
                return new GameLevel(LEVEL.LEVEL_7_VIBRATION_ALL);
            default:
                return new GameLevel(LEVEL.LEVEL_1_VIBRATION_DIRECTIONS_BASIC);
        }
    }
}
