/*
 * Turns a GameLevel into the ordered array of Stage objects the player must complete. Levels 1, 2,
 * 4 and 5 follow one pattern: two tutorial stages each practise half of a set, and then a longer
 * non-tutorial stage combines both halves and carries a spoken start text. Levels 3, 6 and 7 have
 * a single stage each, and anything else gets the short introduction stage. The colour sets are
 * fetched at generation time from the Feelif colour tables for the colour space that MainFunctions
 * reports, so the result depends on that setting when this method is called.
 */
package si.meldefen.feelif.world.general;

import android.content.Context;

import si.meldefen.feelif.feeliflib.Feelif;
import si.meldefen.feelif.world.R;
import si.meldefen.feelif.world.activityFunctions.MainFunctions;

public class LevelGenerator {

    /**
     * Builds new Stage arrays on each call and switches on the LEVEL that level.getLevel()
     * returns.
     */
    public static Stage[] generateLevel(Context context, GameLevel level) {
        switch (level.getLevel()) {
            case LEVEL_1_VIBRATION_DIRECTIONS_BASIC:
                //It contains 3 stages (requiredHits, stimulates, type, colors, directions, tutorial)
                return new Stage[]{
                        new Stage(24,
                                STIMULATES.VIBRATION,
                                GAME_TYPE.DIRECTIONS,
                                new Feelif.AccessibilityColors[]{Feelif.AccessibilityColors.colorBlack},
                                new int[]{0, 1},
                                true),
                        new Stage(24,
                                STIMULATES.VIBRATION,
                                GAME_TYPE.DIRECTIONS,
                                new Feelif.AccessibilityColors[]{Feelif.AccessibilityColors.colorBlack},
                                new int[]{2, 3},
                                true),
                        new Stage(96,
                                STIMULATES.VIBRATION,
                                GAME_TYPE.DIRECTIONS,
                                new Feelif.AccessibilityColors[]{Feelif.AccessibilityColors.colorBlack},
                                new int[]{0, 1, 2, 3},
                                false,
                                context.getString(R.string.game_basic_directions))};
            // Uses diagonal direction codes 4 to 7 in two pairs, and the final stage reuses all
            // four with 96 hits, the same counts as level 1.
            case LEVEL_2_VIBRATION_DIRECTIONS_DIAGONAL:
                return new Stage[]{
                        new Stage(24,
                                STIMULATES.VIBRATION,
                                GAME_TYPE.DIRECTIONS,
                                new Feelif.AccessibilityColors[]{Feelif.AccessibilityColors.colorBlack},
                                new int[]{6, 5},
                                true),
                        new Stage(24,
                                STIMULATES.VIBRATION,
                                GAME_TYPE.DIRECTIONS,
                                new Feelif.AccessibilityColors[]{Feelif.AccessibilityColors.colorBlack},
                                new int[]{4, 7},
                                true),
                        new Stage(96,
                                STIMULATES.VIBRATION,
                                GAME_TYPE.DIRECTIONS,
                                new Feelif.AccessibilityColors[]{Feelif.AccessibilityColors.colorBlack},
                                new int[]{6, 5, 4, 7},
                                false,
                                context.getString(R.string.game_diagonal_directions))};
            // With colour levels off, the stage needs Integer.MAX_VALUE hits, so it has no
            // reachable end, and with them on it needs 256; this is the only direction stage with
            // every direction code from 0 to 7.
            case LEVEL_3_VIBRATION_DIRECTIONS_ALL:
                return new Stage[]{
                        new Stage(Functions.areColorsLevelsActivated() ? 256 : Integer.MAX_VALUE,
                                STIMULATES.VIBRATION,
                                GAME_TYPE.DIRECTIONS,
                                new Feelif.AccessibilityColors[]{Feelif.AccessibilityColors.colorBlack},
                                allDirectionsList(),
                                false)};
            // The colour stages pass null as directions, so anything reading getDirections from
            // these stages has to handle null; the from/count pairs (0,4) and (4,4) are adjacent
            // windows that (0,8) in the final stage covers in full.
            case LEVEL_4_VIBRATION_COLORS_8:
                return new Stage[]{
                        new Stage(16,
                                STIMULATES.VIBRATION,
                                GAME_TYPE.COLORS,
                                someColorsList(0, 4),
                                null,
                                true),
                        new Stage(16,
                                STIMULATES.VIBRATION,
                                GAME_TYPE.COLORS,
                                someColorsList(4, 4),
                                null,
                                true),
                        new Stage(32,
                                STIMULATES.VIBRATION,
                                GAME_TYPE.COLORS,
                                someColorsList(0, 8),
                                null,
                                false,
                                context.getString(R.string.game_8_colors))};
            // Follows the same layout as level 4 with windows starting at 8 and 12, and the final
            // stage passes (8,8), reusing level 4's start text.
            case LEVEL_5_VIBRATION_COLORS_8:
                return new Stage[]{
                        new Stage(16,
                                STIMULATES.VIBRATION,
                                GAME_TYPE.COLORS,
                                someColorsList(8, 4),
                                null,
                                true),
                        new Stage(16,
                                STIMULATES.VIBRATION,
                                GAME_TYPE.COLORS,
                                someColorsList(12, 4),
                                null,
                                true),
                        new Stage(32,
                                STIMULATES.VIBRATION,
                                GAME_TYPE.COLORS,
                                someColorsList(8, 8),
                                null,
                                false,
                                context.getString(R.string.game_8_colors))};
            case LEVEL_6_VIBRATION_COLORS_ALL:
                return new Stage[]{
                        new Stage(96,
                                STIMULATES.VIBRATION,
                                GAME_TYPE.COLORS,
                                allColorsList(),
                                null,
                                false)};
            // The mixed stage needs 96 hits in all, but Stage.getRequiredHits(GAME_TYPE.COLORS)
            // gives 96 / 3 = 32 for its colour part.
            case LEVEL_7_VIBRATION_ALL:
                return new Stage[]{
                        new Stage(96,
                                STIMULATES.VIBRATION,
                                GAME_TYPE.COLORS_AND_DIRECTIONS,
                                allColorsList(),
                                allDirectionsList(),
                                false)};
            // Covers LEVEL_0_INTRODUCTION and any other value: a single tutorial stage of 4 hits
            // over all eight directions.
            default:
                return new Stage[]{
                        new Stage(4,
                                STIMULATES.VIBRATION,
                                GAME_TYPE.INTRODUCTION,
                                new Feelif.AccessibilityColors[]{Feelif.AccessibilityColors.colorBlack},
                                allDirectionsList(),
                                true)};
        }
    }

    /**
     * Returns the eight direction codes 0 to 7 as a fresh array on each call; level 1 uses 0 to 3,
     * and level 2 uses 4 to 7.
     */
    private static int[] allDirectionsList() {
        return new int[]{0, 1, 2, 3, 4, 5, 6, 7};
    }

    private static Feelif.AccessibilityColors[] allColorsList() {
        return Feelif.AccessibilityColors.getAllColors(MainFunctions.getColorSpace());
    }

    /**
     * The from and count values go straight to the Feelif library, together with the current
     * colour space.
     */
    private static Feelif.AccessibilityColors[] someColorsList(int from, int count) {
        return Feelif.AccessibilityColors.getSomeColors(MainFunctions.getColorSpace(), from, count);
    }

}
