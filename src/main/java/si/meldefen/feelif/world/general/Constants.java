/*
 * Holds shared compile-time values: string keys, a request code and a few small integers, which
 * other classes use by name. Because they are static final strings and primitives, the compiler
 * inlines them where they are used, so a changed value needs every user rebuilt.
 */
package si.meldefen.feelif.world.general;

public class Constants {

    /**
     * Equals the Android platform's connectivity-change broadcast action name, so it matches that
     * system intent.
     */
    public final static String BROADCAST = "android.net.conn.CONNECTIVITY_CHANGE";
    public final static String GO_TO_PLAY = "goToPlay";
    public final static String GO_TO_ABOUT = "goToAbout";
    public final static String GO_TO_SCORES = "goToScores";
    public final static String GO_TO_GET_YOUR_FEELIF = "goToGetYourFeelif";
    public final static String GO_TO_PLAYGROUND = "goToPlayground";
    public final static String GO_TO_SELECT_LEVEL = "goToSelectLevel";

    public final static String USER_LOGGED_IN = "user_logged";
    public final static String USER_DISCOUNT = "user_discount";
    public final static int USER_START_LEVEL = 1;

    public final static String GAME_TYPE = "game_type";
    public final static String GAME_LEVEL = "game_level";
    public final static String PLAY_LEVEL = "play_level";


    public final static String GAME_SCORE = "game_score";
    public final static String GAME_AVG_REACTION_TIME = "game_avg_react_time";
    public final static String GAME_SUM_REACTION_TIME = "game_sum_react_time";

    public final static int GAME_ACTIVITY_REQUEST_CODE = 1000;


    public final static String BUTTON_TEXT = "button_text";
    public final static String DESCRIPTION = "description";

    public final static String FROM_REGISTER = "from_register";
    public final static String FROM_LOGIN = "from_login";

    public final static String INDEX = "index";
    public final static String COLORS_LIST = "colors_list";
    public final static String SKIP_FINISH_SCREEN = "skip_finish";

    public static final String TITLE = "title";

    public final static int TILE_PAGING_ACTIVITY_HEIGHT = 7;

    public final static int TALK_BACK_ON_TTS_DELAY = 1000;

}
