/*
 * Holds the settings for one game stage as LevelGenerator builds them: the hits needed, the
 * stimulus, the game type, the allowed colours and directions, the tutorial flag and optional text
 * to speak at the start. The fields are set only in the constructor, and the getters return the
 * stored arrays themselves, so changes a caller makes to them show up in the stage.
 */
package si.meldefen.feelif.world.general;

import si.meldefen.feelif.feeliflib.Feelif;

/**
 * requiredHits - how many times has the user to complete the action to complete the level
 */
public class Stage {
    private int requiredHits;
    private STIMULATES stimulates;
    private GAME_TYPE game_type;
    private Feelif.AccessibilityColors[] colors;
    private int[] directions;
    private boolean tutorial;
    private String startTTS;

    /**
     * Builds a stage with no start text, so getStartTTS returns null.
     */
    Stage(int reqHits, STIMULATES stimulates, GAME_TYPE game_type, Feelif.AccessibilityColors[] colors, int[] directions, boolean tutorial) {
        this(reqHits, stimulates, game_type, colors, directions, tutorial, null);
    }

    Stage(int reqHits, STIMULATES stimulates, GAME_TYPE game_type, Feelif.AccessibilityColors[] colors, int[] directions, boolean tutorial, String startTTS) {

        this.requiredHits = reqHits;
        this.stimulates = stimulates;
        this.game_type = game_type;
        this.colors = colors;
        this.directions = directions;
        this.tutorial = tutorial;
        this.startTTS = startTTS;
    }

    /**
     * For example, a COLORS_AND_DIRECTIONS stage of 96 hits gives 32 when asked for COLORS, and
     * integer division drops any remainder; every other combination returns the full count.
     */
    public int getRequiredHits(GAME_TYPE type) {
        // A mixed stage asked for its colors part only needs a third of the hits.
        if (game_type == GAME_TYPE.COLORS_AND_DIRECTIONS && type == GAME_TYPE.COLORS)
            return requiredHits / 3;
        return requiredHits;
    }

    public STIMULATES getStimulates() {
        return stimulates;
    }

    public GAME_TYPE getGame_type() {
        return game_type;
    }

    public Feelif.AccessibilityColors[] getColors() {
        return colors;
    }

    /**
     * The result is null for colour-only stages, because LevelGenerator passes null for them.
     */
    public int[] getDirections() {
        return directions;
    }

    public boolean isTutorial() {
        return tutorial;
    }

    public String getStartTTS() {
        return startTTS;
    }
}
