/*
 * Holds stage identifiers and the default number of lives.
 */
package si.meldefen.feelif.feelifjourney;

public class StageGenerator {


    // Stage data
    public static final int STAGE_WALK = 0;
    public static final int STAGE_RUN = 1;
    public static final int STAGE_BIKE = 2;
    public static final int STAGE_MOTORBIKE = 3;
    public static final int STAGE_CAR = 4;
    public static final int STAGE_FORMULA = 5;
    public static final int STAGE_PLANE = 6;
    public static final int STAGE_ROCKET = 7;
    public static final int STAGE_SPACESHIP = 8;
    /**
     * Package-private subset of stages, in order: walk, run, car.
     */
    static final int[] STAGES = {STAGE_WALK, STAGE_RUN, STAGE_CAR};

    public static final int DEFAULT_LIVES = 3;


}
