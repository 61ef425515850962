package si.meldefen.feelif.world.activityFunctions;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

import si.meldefen.feelif.feeliflib.Feelif;
import si.meldefen.feelif.world.R;
import si.meldefen.feelif.world.feelif.FFinishActivity;
import si.meldefen.feelif.world.general.Functions;
import si.meldefen.feelif.world.general.GameLevel;
import si.meldefen.feelif.world.general.LEVEL;
import si.meldefen.feelif.world.playstore.PSFinishActivity;

/**
 * Class {@link LevelsFunctions} is a class with static functions that help the
 * calculations of the levels. It also holds all levels needed for the game, when needed from first
 * call of {@link #getLevels} method.
 */
public class LevelsFunctions {

    private static final String TAG = LevelsFunctions.class.getSimpleName();

    /**
     * Built once per process and shared by all callers.
     */
    private static ArrayList<GameLevel> levels;

    /**
     * Public static method LevelsFunctions.getLevels(context). Forms a list of levels that aren't
     * saved anywhere. Does it on first calls of level generating needed methods (like
     * handleLevelSelection, getGameLevel and this). Unlocks levels up to the user's level with
     * every call.
     *
     * @param context
     * @return ArrayList<GameLevel> containing generated / updated levels.
     */
    public static ArrayList<GameLevel> getLevels(Context context) {
        // The first call builds the list. Later calls only unlock, never re-lock, and never
        // re-check whether colour levels are activated.
        if (levels == null)
            generateLevels(context);
        else
            unlockLevels(context);
        return levels;
    }

    public static void handleLevelSelection(Context context, Feelif feelif, LEVEL levelEnum) {

        GameLevel level = getGameLevel(context, levelEnum);

        // Null when the level isn't in the list, such as a colour level while those levels are not
        // generated.
        if (level == null) {
            Log.e(TAG, "handleLevelSelection, getLevel(id) == null!");
            return;
        }

        if (level.isLocked()) {
            if(feelif != null) {
                feelif.TextToSpeech(context.getString(R.string.level_locked));
            }
        } else {
            Intent intent = new Intent(context,
                    Functions.isPlayStoreApp(context) ? PSFinishActivity.class : FFinishActivity.class);
            // The level object itself travels in the intent, so GameLevel must stay Serializable
            // or Parcelable.
            intent.putExtra("game_level", level);

            context.startActivity(intent);
        }
    }

    /**
     * Public static method LevelsFunctions.getGameLevel(context, levelEnum). Wrapper method for calling
     * getGameLevel(context, levels, levelEnum).
     * @param context
     * @param levelEnum Level wanted.
     * @return GameLevel: the level specified if it exists in list of levels, null if it
     *                    doesn't.
     */
    public static GameLevel getGameLevel(Context context, LEVEL levelEnum) {
        return getGameLevel(context, getLevels(context), levelEnum);
    }

    /**
     * Private static method LevelsFunctions.getGameLevel(context, levels, levelEnum). Returns correct
     * level from levels matching the level from parameters. A null level falls back to the saved
     * "play_level" preference.
     * @param levels list of existing game levels.
     * @param levelEnum Level wanted.
     * @return Matching level or null, if it doesn't exist.
     */
    private static GameLevel getGameLevel(Context context, ArrayList<GameLevel> levels, LEVEL levelEnum) {

        if(levelEnum == null) {
            // With no level given, the saved "play_level" is used. valueOf throws if the stored
            // name matches no LEVEL constant.
            levelEnum = LEVEL.valueOf(
                    MainFunctions.getSharedPreferences(context).getString("play_level", LEVEL.LEVEL_0_INTRODUCTION.name())
            );
        }

        for (GameLevel level : levels) {
            if (level.getLevel() == levelEnum) {
                return level;
            }
        }
        return null;
    }


    private static void generateLevels(Context context) {

        levels = new ArrayList<>();

        // Levels are added in play order. Lookups return the first match.
        levels.add(new GameLevel(LEVEL.LEVEL_0_INTRODUCTION));
        levels.add(new GameLevel(LEVEL.LEVEL_1_VIBRATION_DIRECTIONS_BASIC));
        levels.add(new GameLevel(LEVEL.LEVEL_2_VIBRATION_DIRECTIONS_DIAGONAL));
        levels.add(new GameLevel(LEVEL.LEVEL_3_VIBRATION_DIRECTIONS_ALL));
        // Colour levels 4 to 7 exist only if activated when the list is first built.
        if (Functions.areColorsLevelsActivated()) {
            levels.add(new GameLevel(LEVEL.LEVEL_4_VIBRATION_COLORS_8));
            levels.add(new GameLevel(LEVEL.LEVEL_5_VIBRATION_COLORS_8));
            levels.add(new GameLevel(LEVEL.LEVEL_6_VIBRATION_COLORS_ALL));
            levels.add(new GameLevel(LEVEL.LEVEL_7_VIBRATION_ALL));
        }

        unlockLevels(context);

    }

    /**
     * Unlocks every level whose number is at most the user's saved level. Example: saved level 2
     * unlocks each level with getLevelNum() of 2 or less.
     */
    private static void unlockLevels(Context context) {
        if(LevelsFunctions.levels == null){
            getLevels(context);
        }
        for (GameLevel level : LevelsFunctions.levels) {
            if(level.getLevelNum() <= MainFunctions.getLevel(context)) {
                level.unlock();
            }
        }
    }
}
