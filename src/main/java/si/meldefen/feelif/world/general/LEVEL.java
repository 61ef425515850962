/*
 * Lists the game's levels in order, from an introduction up to level 7, and converts between a
 * level and its integer index in both directions.
 */
package si.meldefen.feelif.world.general;

public enum LEVEL {
    LEVEL_0_INTRODUCTION,
    LEVEL_1_VIBRATION_DIRECTIONS_BASIC,
    LEVEL_2_VIBRATION_DIRECTIONS_DIAGONAL,
    LEVEL_3_VIBRATION_DIRECTIONS_ALL,
    LEVEL_4_VIBRATION_COLORS_8,
    LEVEL_5_VIBRATION_COLORS_8,
    LEVEL_6_VIBRATION_COLORS_ALL,
    LEVEL_7_VIBRATION_ALL;

    /**
     * Maps levels 1 to 7 to their numbers, and LEVEL_0_INTRODUCTION falls through to the default
     * and gives 0.
     */
    public int getIndex() {
        switch (this) {
            case LEVEL_1_VIBRATION_DIRECTIONS_BASIC:
                return 1;
            case LEVEL_2_VIBRATION_DIRECTIONS_DIAGONAL:
                return 2;
            case LEVEL_3_VIBRATION_DIRECTIONS_ALL:
                return 3;
            case LEVEL_4_VIBRATION_COLORS_8:
                return 4;
            case LEVEL_5_VIBRATION_COLORS_8:
                return 5;
            case LEVEL_6_VIBRATION_COLORS_ALL:
                return 6;
            case LEVEL_7_VIBRATION_ALL:
                return 7;
            default:
                return 0;
        }
    }

    /**
     * Both 7 and 8 map to LEVEL_7_VIBRATION_ALL, and every other value, including 0, negative
     * numbers and anything above 8, gives LEVEL_0_INTRODUCTION; for example,
     * getLevel(8).getIndex() is 7, while getLevel(9).getIndex() is 0.
     */
    public static LEVEL getLevel(int lvl) {
        switch (lvl) {
            case 1:
                return LEVEL_1_VIBRATION_DIRECTIONS_BASIC;
            case 2:
                return LEVEL_2_VIBRATION_DIRECTIONS_DIAGONAL;
            case 3:
                return LEVEL_3_VIBRATION_DIRECTIONS_ALL;
            case 4:
                return LEVEL_4_VIBRATION_COLORS_8;
            case 5:
                return LEVEL_5_VIBRATION_COLORS_8;
            case 6:
                return LEVEL_6_VIBRATION_COLORS_ALL;
            case 8:
            case 7:
                return LEVEL_7_VIBRATION_ALL;
        }
        return LEVEL_0_INTRODUCTION;
    }

}
