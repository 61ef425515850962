/*
 * Holds one game state as a speech message, its utterance id and a state name, which setGameState
 * always replaces together and logs. The two-argument setter resets the name to NONE, and the
 * one-argument setter empties the message and id.
 */
package si.meldefen.feelif.world.game;

import android.util.Log;

public class GameState {

    public static final String STATE_NONE = "NONE";
    public static final String STATE_GAME_WAITING_FOR_ANSWER = "GAME_WAITING_FOR_ANSWER";

    private static final String TAG = GameState.class.getSimpleName();

    private String tts = "";
    private String utteranceId = "";
    /**
     * Null until the first setGameState call, while the message and id start empty.
     */
    private String state;

    public void setGameState(String state) {
        setGameState("", "", state);
    }

    public void setGameState(String tts, String utteranceId) {
        setGameState(tts, utteranceId, STATE_NONE);
    }

    /**
     * Every overload ends here, so the three fields always change together.
     */
    public void setGameState(String tts, String utteranceId, String state) {
        this.tts = tts;
        this.utteranceId = utteranceId;
        this.state = state;

        Log.d(TAG, "NEW gameState: tts = " + tts + ", utteranceId = " + utteranceId + ", state = " + state);
    }

    public String getTts() {
        return tts;
    }

    public String getUtteranceId() {
        return utteranceId;
    }

    public String getState() {
        return state;
    }
}
