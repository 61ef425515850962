/*
 * Describes the stages of a progression game, from WALKING up to SPACESHIP, plus a GAME_OVER
 * marker, and derives each stage's tuning from switch tables: reward, fail limit, time limit per
 * game type, hits needed to advance, and the stage reached by moving up or down. getIndex and
 * getVehicleByIndex map the nine playable stages to 0 through 8 and back, and getName looks up a
 * localized label through an Android Context. GAME_OVER has no case of its own in any switch, so
 * each method returns its starting value for it: WALKING's figures, the walking name, index 0,
 * RUNNING as upgrade and GAME_OVER as downgrade.
 */
package si.meldefen.feelif.world.general;

import android.content.Context;

import si.meldefen.feelif.world.R;

public enum VEHICLE {
    GAME_OVER,
    WALKING,
    RUNNING,
    BIKE,
    MOTORBIKE,
    CAR,
    FORMULA,
    PLANE,
    ROCKET,
    SPACESHIP;

    /**
     * Reward doubles per stage from 1 for WALKING to 128 for ROCKET, then SPACESHIP gives 512; for
     * example CAR, four steps above WALKING, gives 2^4 = 16. GAME_OVER keeps the starting value 1.
     */
    public int getReward() {
        int reward = 1;

        switch (this){
            case WALKING:
                reward = 1;
                break;
            case RUNNING:
                reward = 2;
                break;
            case BIKE:
                reward = 4;
                break;
            case MOTORBIKE:
                reward = 8;
                break;
            case CAR:
                reward = 16;
                break;
            case FORMULA:
                reward = 32;
                break;
            case PLANE:
                reward = 64;
                break;
            case ROCKET:
                reward = 128;
                break;
            case SPACESHIP:
                reward = 512;
                break;
        }

        return reward;
    }

    /**
     * Every stage, GAME_OVER included, gets the same limit of 3.
     */
    public int getFailLimit(){
        return 3;
    }


    /**
     * DIRECTIONS has its own, steeper table: both tables start at 8000 for WALKING, but at CAR
     * DIRECTIONS allows 1700 against 4000 for any other game type, and at SPACESHIP 1200 against
     * 1500. In both tables the limit only shrinks as the stage rises.
     */
    public int getTimeLimit(GAME_TYPE gt){
        int timeLimit = 8000;

        if (gt == GAME_TYPE.DIRECTIONS){

            switch (this){
                // The default label shares WALKING's body, so GAME_OVER gets 8000 here; the other
                // branch reaches the same 8000 for GAME_OVER through the initial value.
                default:
                case WALKING:
                    timeLimit = 8000;
                    break;
                case RUNNING:
                    timeLimit = 6000;
                    break;
                case BIKE:
                    timeLimit = 4000;
                    break;
                case MOTORBIKE:
                    timeLimit = 2500;
                    break;
                case CAR:
                    timeLimit = 1700;
                    break;
                case FORMULA:
                    timeLimit = 1550;
                    break;
                case PLANE:
                    timeLimit = 1400;
                    break;
                case ROCKET:
                    timeLimit = 1300;
                    break;
                case SPACESHIP:
                    timeLimit = 1200;
                    break;
            }
        } else {
            switch (this){
                case WALKING:
                    timeLimit = 8000;
                    break;
                case RUNNING:
                    timeLimit = 7000;
                    break;
                case BIKE:
                    timeLimit = 6000;
                    break;
                case MOTORBIKE:
                    timeLimit = 5000;
                    break;
                case CAR:
                    timeLimit = 4000;
                    break;
                case FORMULA:
                    timeLimit = 3000;
                    break;
                case PLANE:
                    timeLimit = 2000;
                    break;
                case ROCKET:
                    timeLimit = 1750;
                    break;
                case SPACESHIP:
                    timeLimit = 1500;
                    break;
            }
        }

        return timeLimit;
    }

    /**
     * Hits grow by 2 per stage, 8 + 2 × getIndex(), so BIKE (index 2) needs 12 and ROCKET (index
     * 7) needs 22. SPACESHIP returns Integer.MAX_VALUE and is also its own upgrade, so it is the
     * last stage.
     */
    public int getRequiredHits(){
        int requiredHits = 8;

        switch (this){
            case WALKING:
                requiredHits = 8;
                break;
            case RUNNING:
                requiredHits = 10;
                break;
            case BIKE:
                requiredHits = 12;
                break;
            case MOTORBIKE:
                requiredHits = 14;
                break;
            case CAR:
                requiredHits = 16;
                break;
            case FORMULA:
                requiredHits = 18;
                break;
            case PLANE:
                requiredHits = 20;
                break;
            case ROCKET:
                requiredHits = 22;
                break;
            case SPACESHIP:
                requiredHits =  Integer.MAX_VALUE;
                break;
        }

        return requiredHits;
    }

    /**
     * Drops two stages, not one: CAR goes to BIKE and BIKE to WALKING. WALKING and RUNNING have no
     * stage two below them, so both map to GAME_OVER, as does GAME_OVER itself through the initial
     * value.
     */
    public VEHICLE getDowngradeVehicle(){

        VEHICLE v = GAME_OVER;

        switch (this){
            case WALKING:
                v = GAME_OVER;
                break;
            case RUNNING:
                v = GAME_OVER;
                break;
            case BIKE:
                v = WALKING;
                break;
            case MOTORBIKE:
                v = RUNNING;
                break;
            case CAR:
                v = BIKE;
                break;
            case FORMULA:
                v = MOTORBIKE;
                break;
            case PLANE:
                v = CAR;
                break;
            case ROCKET:
                v = FORMULA;
                break;
            case SPACESHIP:
                v = PLANE;
                break;
        }

        return v;
    }

    /**
     * Moves exactly one stage up, and SPACESHIP maps to itself. GAME_OVER has no case and gets the
     * initial RUNNING, so upgrading from GAME_OVER skips WALKING.
     */
    public VEHICLE getUpgradeVehicle(){

        VEHICLE v = RUNNING;

        switch (this){
            case WALKING:
                v = RUNNING;
                break;
            case RUNNING:
                v = BIKE;
                break;
            case BIKE:
                v = MOTORBIKE;
                break;
            case MOTORBIKE:
                v = CAR;
                break;
            case CAR:
                v = FORMULA;
                break;
            case FORMULA:
                v = PLANE;
                break;
            case PLANE:
                v = ROCKET;
                break;
            case ROCKET:
                v = SPACESHIP;
                break;
            case SPACESHIP:
                v = SPACESHIP;
                break;
        }

        return v;
    }

    /**
     * Each stage reads its own string resource through the given Context, so the label follows the
     * app's resources for the current locale; GAME_OVER falls back to the walking label. The
     * initial lookup runs on every call, even when a case then replaces it.
     */
    public String getName(Context context) {
        String name = context.getString(R.string.stage_name_walking);

        switch (this){
            case WALKING:
                name = context.getString(R.string.stage_name_walking);
                break;
            case RUNNING:
                name = context.getString(R.string.stage_name_running);
                break;
            case BIKE:
                name = context.getString(R.string.stage_name_bike);
                break;
            case MOTORBIKE:
                name = context.getString(R.string.stage_name_motorbike);
                break;
            case CAR:
                name = context.getString(R.string.stage_name_car);
                break;
            case FORMULA:
                name = context.getString(R.string.stage_name_formula);
                break;
            case PLANE:
                name = context.getString(R.string.stage_name_plane);
                break;
            case ROCKET:
                name = context.getString(R.string.stage_name_rocket);
                break;
            case SPACESHIP:
                name = context.getString(R.string.stage_name_spaceship);
                break;
        }

        return name;
    }

    /**
     * Equals ordinal() - 1 for the nine playable stages, WALKING 0 to SPACESHIP 8; GAME_OVER also
     * returns 0, so it shares WALKING's index.
     */
    public int getIndex() {
        int i = 0;

        switch (this){
            case WALKING:
                i = 0;
                break;
            case RUNNING:
                i = 1;
                break;
            case BIKE:
                i = 2;
                break;
            case MOTORBIKE:
                i = 3;
                break;
            case CAR:
                i = 4;
                break;
            case FORMULA:
                i = 5;
                break;
            case PLANE:
                i = 6;
                break;
            case ROCKET:
                i = 7;
                break;
            case SPACESHIP:
                i = 8;
                break;
        }

        return i;
    }

    /**
     * Inverse of getIndex for 0 through 8. Any other value, negative or 9 and above, gives
     * WALKING, and GAME_OVER is never returned, so getVehicleByIndex(GAME_OVER.getIndex()) is
     * WALKING.
     */
    public static VEHICLE getVehicleByIndex(int vehicleIndex){

        VEHICLE v = WALKING;

        switch (vehicleIndex){
            case 0:
                v = WALKING;
                break;
            case 1:
                v = RUNNING;
                break;
            case 2:
                v = BIKE;
                break;
            case 3:
                v = MOTORBIKE;
                break;
            case 4:
                v = CAR;
                break;
            case 5:
                v = FORMULA;
                break;
            case 6:
                v = PLANE;
                break;
            case 7:
                v = ROCKET;
                break;
            case 8:
                v = SPACESHIP;
                break;
        }

        return v;
    }
}
