/*
 * Lists the game types. toString gives lowercase names, and COLORS and COLORS_AND_DIRECTIONS both
 * fall to the default and give "colors".
 */
package si.meldefen.feelif.world.general;

public enum GAME_TYPE {
    COLORS, DIRECTIONS, INTRODUCTION, COLORS_AND_DIRECTIONS;

    @Override
    public String toString() {
        switch (this){
            case DIRECTIONS:
                return "directions";
            case INTRODUCTION:
                return "introduction";
            default:
                return "colors";
        }
    }
}
