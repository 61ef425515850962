/*
 * Keeps the app's persistent state in the default shared preferences and offers static helpers
 * that several activities share: setting modes, login data and tokens, level, rating and power-up
 * prompts, and scoreboard position. Multi-choice settings are stored as indexes that cycle modulo
 * a length registered through setSettingLength. getTextForMode both builds a label for a setting
 * and caches its value in static fields. getFlavour, getVibrationPattern and getColorSpace read
 * those caches, so they follow whatever getTextForMode last received. Launcher methods start the
 * levels, leaderboard, game, playground and splash screens, and the token methods send a server
 * register request whose listener writes the returned token back into preferences.
 */
package si.meldefen.feelif.world.activityFunctions;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import si.meldefen.feelif.feeliflib.Feelif;
import si.meldefen.feelif.world.R;
import si.meldefen.feelif.world.SplashActivity;
import si.meldefen.feelif.world.feelif.FLeaderBoardActivity;
import si.meldefen.feelif.world.feelif.FLevelsActivity;
import si.meldefen.feelif.world.feelif.FPlaygroundCategoriesActivity;
import si.meldefen.feelif.world.general.Functions;
import si.meldefen.feelif.world.general.LEVEL;
import si.meldefen.feelif.world.systemspecific.FeelifServerConnection;
import si.meldefen.feelif.world.xml.response.XmlAuthResponse;

/**
 * This class contains functions that are general for multiple activities or operations on preferences.
 */
public class MainFunctions {
    public static final String FIRST_REGISTER_KEY = "REGISTERED";

    public static final boolean DEFAULT_RATED_APP = false;
    public static final boolean DEFAULT_FIRST_REGISTER = false;
    public static final boolean DEFAULT_DISMISSED_RATING = false;
    public static final String LEVEL_KEY = "LEVEL";
    private static final String TAG = MainFunctions.class.getName();
    public static final String DISMISSED_RATING_KEY = "DISMISSED_RATING";
    public static final String DISMISSED_RATING_COUNT_KEY = "DISMISSED_RATING_COUNT";
    public static final int DEFAULT_DISMISSED_RATING_COUNT = 0;
    public static final String FIRST_LAUNCH_KEY = "FIRST_LAUNCH";
    public static final String DISMISSED_POWER_UP_KEY = "DISMISSED_POWER_UP";
    public static final String PLAYED_POWER_UP_KEY = "PLAYED_POWER_UP";
    public static final String COLORS_MODE_KEY = "COLORS_MODE";
    public static final String DIRECTIONS_MODE_KEY = "DIRECTIONS_MODE";
    public static final String COLORSPACE_MODE_KEY = "COLOR_SPACE_MODE";
    public static final String BASSLET_MODE_KEY = "BASSLET_MODE";
    public static final String PLAY_SOUNDS_KEY = "PLAY_SOUNDS";
    public static final String APP_PLAYSTORE_KEY = "APP_PLAYSTORE_KEY";
    public static final String SHOW_GAMEPLAY_KEY = "SHOW_GAMEPLAY";
    public static final String BEST_SCOREBOARD_POSITION_KEY = "BEST_SCOREBOARD_POSITION";
    public static final boolean DEFAULT_SHOW_GAMEPLAY = true;
    public static final String RATED_APP_KEY = "RATED_APP";
    public static final boolean DEFAULT_PLAY_SOUNDS = false;
    public static final int MAX_DISMISSED_RATING_COUNT = 3;
    public static final boolean DEFAULT_FIRST_LAUNCH = true;
    public static final boolean DEFAULT_DISMISSED_POWER_UP = false;
    public static final boolean DEFAULT_PLAYED_POWER_UP = false;
    public static final int DEFAULT_COLORS_MODE = 1;
    public static final int DEFAULT_DIRECTIONS_MODE = 2;
    public static final int DEFAULT_COLORSPACE_MODE = 0;
    public static final boolean DEFAULT_BASSLET_MODE = false;
    public static final boolean DEFAULT_APP_PLAYSTORE = true;
    public static final int DEFAULT_BEST_SCOREBOARD_POSITION = 0;
    public static final String NICKNAME_KEY = "NICKNAME";
    public static final String USERNAME_KEY = "USERNAME";
    public static final String LOGGED_IN_KEY = "LOGGED_IN";
    public static final String TOKEN_KEY = "TOKEN_KEY";
    public static final String DEVICE_TOKEN_KEY = "DEVICE_TOKEN";
    /**
     * Returned by getToken and getDeviceToken when no token has been stored yet.
     */
    public static final String DEFAULT_TOKEN = "-1";
    public static final String DEFAULT_NICKNAME = "Anonymous";
    public static final String DEFAULT_USERNAME = "Anonymous";
    public static final int DEFAULT_LEVEL = 0;
    public static final boolean DEFAULT_LOGGED_IN = false;
    public static final String DISCOUNT_CODE_KEY = "DISCOUNT_CODE";
    public static final String DEFAULT_DISCOUNT_CODE = "discountCodeDefault";
    /**
     * In-memory copies of setting values that only the getTextForMode overloads write. Until those
     * run, the ints keep Java's default of 0, not the DEFAULT_* constants, so, for example,
     * getFlavour answers BASIC_COLORS rather than the flavour for DEFAULT_COLORS_MODE.
     */
    private static int currentColorsMode;
    private static int currentVibrationsMode;
    private static int currentColorspaceMode;
    private static boolean isAppPlaystore;
    private static boolean gameplayShown;
    private static boolean bassletMode;
    private static boolean soundsPlayed;
    /**
     * Number of options each multi-choice setting has, keyed by the setting's preference key. It
     * is filled by setSettingLength and read for the "(x of n)" label and for wrapping in
     * changeSetting.
     */
    private static Map<String, Integer> settingArraysLength = new HashMap<>();

    private static int getSettingLength(String key) {
        // A key with no registered length counts as having 0 options.
        if (settingArraysLength.get(key) == null) return 0;
        return settingArraysLength.get(key);
    }

    /**
     * Every getter and setter in this class goes through this method, so all of them read and
     * write the same default preferences file, whichever activity's context is passed in.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    //~~~~~~~~~~~~~~~~ Getters ~~~~~~~~~~~~~~~~

    private static int getVibrationMode() {
        return currentVibrationsMode;
    }

    private static int getColorSpaceMode() {
        return currentColorspaceMode;
    }

    public static int getCurrentColorsMode() {
        return currentColorsMode;
    }

    public static boolean isIsAppPlaystore() {
        return isAppPlaystore;
    }

    public static boolean isGameplayShown() {
        return gameplayShown;
    }

    public static boolean isBassletMode() {
        return bassletMode;
    }

    public static boolean areSoundsPlayed() {
        return soundsPlayed;
    }

    /**
     * This function sets length of array for corresponding setting.
     *
     * @param key    key of setting
     * @param length length
     */
    public static void setSettingLength(String key, int length) {
        settingArraysLength.put(key, length);
    }

    public static void firstRegisterDone(Context context) {
        getSharedPreferences(context).edit().putBoolean(FIRST_REGISTER_KEY, true).apply();
    }

    public static boolean isFirstRegisterDone(Context context) {
        return getSharedPreferences(context).getBoolean(MainFunctions.FIRST_REGISTER_KEY, MainFunctions.DEFAULT_FIRST_REGISTER);
    }

    public static void startLevelsActivity(Context context) {
        context.startActivity(new Intent(context, FLevelsActivity.class));
    }

    /**
     * Returns true only when the leaderboard screen was started. When Feelif.isOnline reports no
     * connection, nothing is launched and the caller gets false to react to.
     */
    public static boolean startLeaderBoardsActivity(Context context) {
        if (Feelif.isOnline(context)) {
            context.startActivity(new Intent(context, FLeaderBoardActivity.class));
            return true;
        }
        return false;
    }

    /**
     * Wraps the game level that LevelsFunctions resolves for the given LEVEL under the key
     * "game_level", for use as intent extras.
     */
    public static Bundle getExtras(Context context, LEVEL level) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("game_level", LevelsFunctions.getGameLevel(context, level));
        return bundle;
    }

    public static void startGameActivity(Context context, Feelif feelif) {
        LevelsFunctions.handleLevelSelection(context, feelif, null);
    }

    public static void startPlaygroundCategoriesActivity(Context context) {
        context.startActivity(new Intent(context, FPlaygroundCategoriesActivity.class));
    }

    public static String getTextForMode(Context context, String key, int value) {
        // The label is the key with underscores turned into spaces, then a 1-based position. For
        // example, key "COLORS_MODE", value 0 and a registered length of 3 give "COLORS MODE:\n(1
        // of 3) " followed by the first entry of the matching string array. value must be a valid
        // index into that array, or the lookup throws.
        String ret = key.replace('_', ' ') + ":" + "\n(" + (value + 1) + " of " + getSettingLength(key) + ") ";
        switch (key) {
            case COLORSPACE_MODE_KEY:
                // Besides building text, each case stores value in its static cache, and that
                // cache drives getColorSpace, getFlavour and getVibrationPattern.
                currentColorspaceMode = value;
                ret += context.getResources().getStringArray(R.array.settings_colorspace_mode)[value];
                break;
            case COLORS_MODE_KEY:
                currentColorsMode = value;
                ret += context.getResources().getStringArray(R.array.setting_colors_mode)[value];
                break;
            case DIRECTIONS_MODE_KEY:
                currentVibrationsMode = value;
                ret += context.getResources().getStringArray(R.array.settings_vibrations_mode)[value];
                break;
            default:
                // For any other key, the whole label, including the prefix built above, is
                // replaced and no cache is touched.
                ret = "Error";
        }
        return ret;
    }

    public static boolean wasProgressMade(Context c) {
        // Progress means the stored "play_level" names any level other than the introduction. A
        // missing entry defaults to the introduction, so a fresh install reports false.
        // LEVEL.valueOf throws if the stored string is not a LEVEL constant name.
        return !(LEVEL.valueOf(getSharedPreferences(c).getString("play_level", LEVEL.LEVEL_0_INTRODUCTION.name())) == LEVEL.LEVEL_0_INTRODUCTION);
    }

    public static String getTextForMode(String key, boolean value) {
        String ret;
        switch (key) {
            case APP_PLAYSTORE_KEY:
                // The assignment inside the expression updates the static cache and yields the
                // same value for the text. Here true renders as "Playstore" and false as "Feelif".
                ret = "Current app mode:" + "\n" + ((isAppPlaystore = value) ? "Playstore" : "Feelif");
                break;
            case BASSLET_MODE_KEY:
                // The other cases print the boolean itself, for example "Basslet mode:\ntrue".
                ret = "Basslet mode:" + "\n" + (bassletMode = value);
                break;
            case SHOW_GAMEPLAY_KEY:
                ret = "Gameplay shown:" + "\n" + (gameplayShown = value);
                break;
            case PLAY_SOUNDS_KEY:
                ret = "Sounds played:" + "\n" + (soundsPlayed = value);
                break;
            default:
                ret = "Error";
        }
        return ret;
    }

    public static void startSplash(Context c) {
        Feelif.triggerRebirth(c, SplashActivity.class);
    }

    public static void changeSetting(Context c, String key, boolean defaultValue) {
        // Flips a boolean setting. A key never written starts from defaultValue, so the first call
        // stores !defaultValue.
        boolean currentValue = getSharedPreferences(c).getBoolean(key, defaultValue);
        SharedPreferences.Editor editor = getSharedPreferences(c).edit();
        editor.putBoolean(key, !currentValue);
        editor.apply();
        editor.commit();
    }

    public static void setToken(Context c, String token) {
        getSharedPreferences(c).edit().putString(TOKEN_KEY, token).apply();
        Log.d(TAG, "Saved new token");
    }

    public static String getToken(Context c) {
        return getSharedPreferences(c).getString(TOKEN_KEY, DEFAULT_TOKEN);
    }

    public static String getDeviceToken(Context c) {
        return getSharedPreferences(c).getString(DEVICE_TOKEN_KEY, DEFAULT_TOKEN);
    }

    public static void setDeviceToken(Context c, String token) {
        getSharedPreferences(c).edit().putString(DEVICE_TOKEN_KEY, token).apply();
        Log.d(TAG, "Saved device token");
    }

    /**
     * This function gets token from server and stores it inside shared preferences.
     *
     * @param context context used
     */
    public static void getFreshToken(final Context context) {
        // Same register request as getFreshDeviceToken, but the returned token is saved both as
        // the device token and as the user token.
        getFreshDeviceToken(context, true);
    }

    public static void getFreshDeviceToken(final Context context) {
        getFreshDeviceToken(context, false);
    }

    public static void getFreshDeviceToken(final Context context, final boolean setToken) {
        // Offline, the method only logs, and both stored tokens keep their previous values.
        FeelifServerConnection connection = new FeelifServerConnection(context);
        if (Feelif.isOnline(context)) {
            // The listener is registered before the request is sent, so it is already in place
            // when the response arrives. Only a non-null response whose isOk() is true changes
            // preferences.
            connection.addOnResponseListener(XmlAuthResponse.class, (FeelifServerConnection.OnResponseListener<XmlAuthResponse>) response -> {
                if (response != null) {
                    Log.d(TAG, response.toString());
                    if (response.isOk()) {
                        Log.d(TAG, "Response is OK");
                        Log.d(TAG, "Saved new device token");
                        setDeviceToken(context, response.getToken());
                        if (setToken) {
                            setToken(context, response.getToken());
                        }
                    } else {
                        Log.d(TAG, "Response is not OK");
                    }
                } else {
                    Log.d(TAG, "Response is null");
                }
            });

            // The register request goes out with empty credentials, and the listener above treats
            // whatever token comes back as this device's token.
            connection.sendRegisterRequest("", "", "", "");
        } else {
            Log.d(TAG, "getFreshToken(): no internet connection!");
        }
    }

    private static void setLoggedIn(Context c, boolean loggedIn) {
        getSharedPreferences(c).edit().putBoolean(LOGGED_IN_KEY, loggedIn).apply();
    }

    public static String getUsername(Context c) {
        // The fallback here is the literal "Anon", which is also what logout writes.
        return getSharedPreferences(c).getString(USERNAME_KEY, "Anon");
    }

    public static boolean isLoggedIn(Context c) {
        return getSharedPreferences(c).getBoolean(LOGGED_IN_KEY, DEFAULT_LOGGED_IN);
    }

    private static void setUsername(Context c, String username) {
        getSharedPreferences(c).edit().putString(USERNAME_KEY, username).apply();
    }

    public static void login(Context c, String username, String nickname, String token, int level) {
        // Each setter applies its own edit. setLevel also rewrites "play_level", so logging in
        // repositions where Play starts.
        setLoggedIn(c, true);
        setUsername(c, username);
        setNickname(c, nickname);
        setLevel(c, level);
        setToken(c, token);
    }

    public static void setNickname(Context c, String nickname) {
        getSharedPreferences(c).edit().putString(NICKNAME_KEY, nickname).apply();
    }

    public static void setLevel(Context c, int level) {
        // "play_level" is the level Play starts, capped as Play-Store mode's Play caps it.
        getSharedPreferences(c).edit().putInt(LEVEL_KEY, level).putString("play_level", LEVEL.getLevel(Functions.areColorsLevelsActivated()
                ? level : Math.min(level, LEVEL.LEVEL_3_VIBRATION_DIRECTIONS_ALL.getIndex())).name()).apply();
    }

    public static String getNickname(Context c) {
        return getSharedPreferences(c).getString(NICKNAME_KEY, DEFAULT_NICKNAME);
    }

    public static int getLevel(Context c) {
        // A level stored below zero is reported as DEFAULT_LEVEL (0). Any other stored value is
        // returned unchanged.
        if (getSharedPreferences(c) == null) return DEFAULT_LEVEL;
        int level = getSharedPreferences(c).getInt(LEVEL_KEY, DEFAULT_LEVEL);
        if (level < 0) {
            return DEFAULT_LEVEL;
        } else {
            return level;
        }
    }

    public static void logout(Context c) {
        // Resets the account fields to the anonymous state. The level goes to 1, which also resets
        // "play_level" through setLevel, and the user token falls back to the device token, or
        // DEFAULT_TOKEN when none was ever stored.
        setLoggedIn(c, false);
        setUsername(c, "Anon");
        setLevel(c, 1);
        setToken(c, getDeviceToken(c));
        setNickname(c, "Anon");
    }

    public static void changeSetting(Context c, String key, int defaultValue) {
        // Advances an int setting by one and wraps. For example, stored 2 with a registered length
        // of 3 gives (2 + 1) % 3 = 0. A key never written starts from defaultValue + 1.
        // setSettingLength must have run for the key first; otherwise the length is 0 and the
        // modulo throws ArithmeticException.
        int currentValue = (getSharedPreferences(c).getInt(key, defaultValue) + 1) % getSettingLength(key);
        SharedPreferences.Editor editor = getSharedPreferences(c).edit();
        Log.d("changeSetting", key + " changed to " + currentValue);
        editor.putInt(key, currentValue);
        editor.apply();
        editor.commit();
    }

    public static boolean isActivated(Context c, String key) {
        // Reads a boolean setting with the per-key default from getBoolDefaultValue, so callers
        // need not pass one.
        return getSharedPreferences(c).getBoolean(key, getBoolDefaultValue(key));
    }

    public static int getSettingValue(Context c, String key) {
        return getSharedPreferences(c).getInt(key, getIntDefaultValue(key));
    }

    private static boolean getBoolDefaultValue(String key) {
        // Only these three keys have a true-capable default. Every other key, BASSLET_MODE_KEY
        // included, falls back to false.
        switch (key) {
            case SHOW_GAMEPLAY_KEY:
                return DEFAULT_SHOW_GAMEPLAY;
            case PLAY_SOUNDS_KEY:
                return DEFAULT_PLAY_SOUNDS;
            case APP_PLAYSTORE_KEY:
                return DEFAULT_APP_PLAYSTORE;
        }
        return false;
    }

    private static int getIntDefaultValue(String key) {
        // Unlisted keys default to index 0.
        switch (key) {
            case COLORS_MODE_KEY:
                return DEFAULT_COLORS_MODE;
            case DIRECTIONS_MODE_KEY:
                return DEFAULT_DIRECTIONS_MODE;
            case COLORSPACE_MODE_KEY:
                return DEFAULT_COLORSPACE_MODE;
            default:
                return 0;
        }
    }

    public static Feelif.AccessibilityColors.FLAVOUR getFlavour() {
        // Maps the cached colors mode to a flavour: 1 gives ARRAY_INT_PAT, 2 gives PREDETERMINED,
        // and any other value, 0 included, gives BASIC_COLORS.
        switch (getCurrentColorsMode()) {
            case 1:
                return Feelif.AccessibilityColors.FLAVOUR.ARRAY_INT_PAT;
            case 2:
                return Feelif.AccessibilityColors.FLAVOUR.PREDETERMINED;
        }
        return Feelif.AccessibilityColors.FLAVOUR.BASIC_COLORS;
    }

    public static Feelif.FEELIF_VIB_PATTERN getVibrationPattern() {
        // 0 and any value outside 0 to 3 give RADAR_V2, so an out-of-range cache never leaves the
        // pattern unset.
        switch (getVibrationMode()) {
            case 2:
                return Feelif.FEELIF_VIB_PATTERN.MATRIX;
            case 3:
                return Feelif.FEELIF_VIB_PATTERN.MORSE;
            case 1:
                return Feelif.FEELIF_VIB_PATTERN.PREDETERMINED;
            case 0:
                return Feelif.FEELIF_VIB_PATTERN.RADAR_V2;
        }
        return Feelif.FEELIF_VIB_PATTERN.RADAR_V2;
    }

    public static Feelif.AccessibilityColors.COLORSPACE getColorSpace() {
        // 1 gives MAC_16, 2 gives BASIC_COLORS_2, and everything else, 0 included, gives
        // WINDOWS_16.
        switch (getColorSpaceMode()) {
            case 1:
                return Feelif.AccessibilityColors.COLORSPACE.MAC_16;
            case 2:
                return Feelif.AccessibilityColors.COLORSPACE.BASIC_COLORS_2;
        }
        return Feelif.AccessibilityColors.COLORSPACE.WINDOWS_16;
    }

    public static void buy() {
    }



    public static void marketing() {
    }

    public static boolean isFirstLaunch(Context c) {
        return getSharedPreferences(c).getBoolean(FIRST_LAUNCH_KEY, DEFAULT_FIRST_LAUNCH);
    }

    public static void setFirstLaunch(Context c, boolean value) {
        getSharedPreferences(c).edit().putBoolean(FIRST_LAUNCH_KEY, value).apply();
    }

    public static boolean hasRatedApp(Context c) {
        return getSharedPreferences(c).getBoolean(RATED_APP_KEY, DEFAULT_RATED_APP);
    }

    public static void setRatedApp(Context c, boolean value) {
        getSharedPreferences(c).edit().putBoolean(RATED_APP_KEY, value).apply();
    }

    public static boolean hasDismissedRating(Context c) {
        return getSharedPreferences(c).getBoolean(DISMISSED_RATING_KEY, DEFAULT_DISMISSED_RATING);
    }

    public static void setDismissedRating(Context c, boolean value) {
        getSharedPreferences(c).edit().putBoolean(DISMISSED_RATING_KEY, value).apply();
    }

    public static int getDismissedRatingCount(Context c) {
        return getSharedPreferences(c).getInt(DISMISSED_RATING_COUNT_KEY, DEFAULT_DISMISSED_RATING_COUNT);
    }

    public static void addDismissedRating(Context c) {
        // Reads the current count, defaulting to 0, and writes it back plus one. The first
        // dismissal stores 1.
        getSharedPreferences(c).edit().putInt(DISMISSED_RATING_COUNT_KEY, (getDismissedRatingCount(c) + 1)).apply();

    }

    public static boolean hasDismissedPowerUp(Context c) {
        return getSharedPreferences(c).getBoolean(DISMISSED_POWER_UP_KEY, DEFAULT_DISMISSED_POWER_UP);
    }

    public static void setDismissedPowerUp(Context c, boolean value) {
        getSharedPreferences(c).edit().putBoolean(DISMISSED_POWER_UP_KEY, value).apply();
    }

    public static boolean hasPlayedPowerUp(Context c) {
        return getSharedPreferences(c).getBoolean(PLAYED_POWER_UP_KEY, DEFAULT_PLAYED_POWER_UP);
    }

    public static void setPlayedPowerUp(Context c, boolean value) {
        getSharedPreferences(c).edit().putBoolean(PLAYED_POWER_UP_KEY, value).apply();
    }

    public static int getLastScoreboardPosition(Context c) {
        return getSharedPreferences(c).getInt(BEST_SCOREBOARD_POSITION_KEY, DEFAULT_BEST_SCOREBOARD_POSITION);
    }

    /**
     * Overwrites the stored position unconditionally. Any comparison with the previous best is
     * left to callers.
     */
    public static void setLastScoreboardPosition(Context c, int pos) {
        getSharedPreferences(c).edit().putInt(BEST_SCOREBOARD_POSITION_KEY, pos).apply();
        Log.d(TAG, "Best position set to " + pos);
    }
}
