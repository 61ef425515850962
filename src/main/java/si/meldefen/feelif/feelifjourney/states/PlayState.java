/*
 * Runs the in-game screen of a scrolling journey: the player moves in an answer direction,
 * collects a coin after a right answer or hits an obstacle after a wrong one, and climbs or falls
 * through a ladder of nine vehicles. Parallel arrays indexed by currentVehicle pick each vehicle's
 * texture, ground, sounds, crash sound and coin, and a separate array picks the ground for the
 * level. Assets are queued in the constructor. finishSetup fetches them once that first batch has
 * loaded and builds the sprites, and render fetches the remaining sounds when the asset manager
 * reports full progress. handleMovement sets up each move, update advances it and checks
 * collisions, and render draws it. upgrade, downgrade and reset swap vehicle assets and ground
 * speed between moves.
 */
package si.meldefen.feelif.feelifjourney.states;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;

import si.meldefen.feelif.feelifjourney.AnimationListener;
import si.meldefen.feelif.feelifjourney.StageGenerator;
import si.meldefen.feelif.feelifjourney.Utils;
import si.meldefen.feelif.feelifjourney.sprites.Arrow;
import si.meldefen.feelif.feelifjourney.sprites.Bird;
import si.meldefen.feelif.feelifjourney.sprites.Coin;
import si.meldefen.feelif.feelifjourney.sprites.Ground;
import si.meldefen.feelif.feelifjourney.sprites.Obstacle;
import si.meldefen.feelif.feelifjourney.sprites.Person;
import si.meldefen.feelif.feelifjourney.sprites.Wall;
import si.meldefen.feelif.feelifjourney.sprites.general.MovingObject;
import si.meldefen.feelif.feelifjourney.sprites.topbar.TopBar;

/**
 * gameOver, gamePaused and backgroundAudioGeneration are volatile because the helper thread
 * started by changeBackgroundAudio reads them while the game thread writes them.
 */
public class PlayState extends State {
    /**
     * Marker in vehicleStartSoundFilenames for vehicles with no start sound; changeBackgroundAudio
     * then loops the background sound straight away, and loadLevelAssetsIntoManager and
     * fetchAssetsAsync skip loading or fetching a start sound.
     */
    private static final String NONE = "none";

    private static final String WALK_SOUND_FILENAME = "walk.mp3";
    private static final String RUN_SOUND_FILENAME = "run.wav";
    private static final String BICYCLE_SOUND_FILENAME = "bicycle.mp3";
    private static final String MOTORBIKE_SOUND_FILENAME = "";
    private static final String CAR_SOUND_FILENAME = "car.mp3";
    private static final String FORMULA_SOUND_FILENAME = "";
    private static final String AIRPLANE_SOUND_FILENAME = "plane.mp3";
    private static final String ROCKET_SOUND_FILENAME = "rocket.mp3";
    private static final String SPACESHIP_SOUND_FILENAME = "spaceship.mp3";

    private static final String BIKE_START_SOUND_FILENAME = "bike_start.mp3";
    private static final String MOTORBIKE_START_SOUND_FILENAME = "motorbike_start.mp3";
    private static final String CAR_START_SOUND_FILENAME = "car_start.mp3";
    private static final String FORMULA_START_SOUND_FILENAME = "formula_start.mp3";
    private static final String PLANE_START_SOUND_FILENAME = "plane_start.mp3";
    private static final String ROCKET_START_SOUND_FILENAME = "rocket_start.mp3";
    private static final String SPACESHIP_START_SOUND_FILENAME = "spaceship_start.mp3";

    private static final String CRASH_SOUND_FILENAME = "crash.MP3";
    private static final String OUCH_SOUND_FILENAME = "ouch.mp3";

    private static final String VEHICLE_FILENAME_PERSON = "person.png";
    private static final String VEHICLE_FILENAME_BIKE = "bike.png";
    private static final String VEHICLE_FILENAME_MOTORBIKE = "motorbike.png";
    private static final String VEHICLE_FILENAME_CAR = "car.png";
    private static final String VEHICLE_FILENAME_FORMULA = "formula.png";
    private static final String VEHICLE_FILENAME_PLANE = "plane.png";
    private static final String VEHICLE_FILENAME_ROCKET = "rocket.png";
    private static final String VEHICLE_FILENAME_SPACESHIP = "spaceship.png";

    private static final String GROUND_FILENAME_0 = "background_0.jpg";
    private static final String GROUND_FILENAME_1 = "background_1.jpg";
    private static final String GROUND_FILENAME_2 = "background_2.jpg";
    private static final String GROUND_FILENAME_3 = "background_3.jpg";
    private static final String GROUND_FILENAME_4 = "background_4.jpg";
    private static final String GROUND_FILENAME_5 = "background_5.jpg";
    private static final String GROUND_FILENAME_6 = "background_6.jpg";
    private static final String GROUND_FILENAME_7 = "background_7.jpg";
    private static final String COIN_SOUND_FILENAME = "upgrade.MP3";
    private static final String POWER_UP_SOUND_FILENAME = "power_up_sound.mp3";
    private static final String POWER_UP_ACTIVATED_SOUND_FILENAME = "power_up_activated.mp3";
    private static final String POWER_UP_SUCCESSFUL_SOUND_FILENAME = "power_up_successful.mp3";

    private static final String WALL_BORDEAUX_FILENAME =        "wall_bordeaux.png";
    private static final String WALL_TURQUOISE_FILENAME =       "wall_turquoise.png";
    private static final String WALL_GREEN_FILENAME =           "wall_green.png";
    private static final String WALL_PINK_FILENAME =           "wall_pink.png";
    private static final String WALL_NAVY_FILENAME =            "wall_navy.png";
    private static final String WALL_BLUE_FILENAME =            "wall_blue.png";
    private static final String WALL_LIME_FILENAME =            "wall_lime.png";
    private static final String WALL_SILVER_FILENAME =          "wall_silver.png";
    private static final String WALL_OLIVE_FILENAME =           "wall_olive.png";
    private static final String WALL_PURPLE_FILENAME =          "wall_purple.png";
    private static final String WALL_RED_FILENAME =            "wall_red.png";
    private static final String WALL_AQUA_FILENAME =           "wall_aqua.png";
    private static final String WALL_YELLOW_FILENAME =           "wall_yellow.png";
    private static final String WALL_BLACK_FILENAME =           "wall_black.png";
    private static final String WALL_WHITE_FILENAME =           "wall_white.png";
    private static final String WALL_GREY_FILENAME =           "wall_grey.png";

    private static final String COIN_FILENAME_BLUE =              "power_blue.png";
    private static final String COIN_FILENAME_ORANGE =              "power.png";
    private static final String COIN_FILENAME_VIOLET =              "power_violet.png";

    /**
     * Ground file of the current level; setCurrentLevel uses it to find which vehicle ground
     * entries still follow the level and should move to the new level's ground.
     */
    private String currentGround = GROUND_FILENAME_0;
    /**
     * Eight grounds indexed by level, with the index clamped so every level from 7 up uses the
     * last entry; for example level 5 maps to background_1.jpg and level 12 to index 7,
     * background_3.jpg.
     */
    private String[] levelGroundFilenames = new String[]{GROUND_FILENAME_0, GROUND_FILENAME_1, GROUND_FILENAME_2, GROUND_FILENAME_3, GROUND_FILENAME_0, GROUND_FILENAME_1, GROUND_FILENAME_2, GROUND_FILENAME_3};
    /**
     * Ground per vehicle, nine entries like the other vehicle tables below. All start as the
     * level-0 ground, and setCurrentLevel moves every entry that still matches currentGround to
     * the new level's ground.
     */
    private String[] vehicleGroundFilenames = new String[]{currentGround, currentGround, currentGround, currentGround, currentGround, currentGround, currentGround, currentGround, currentGround};
    /**
     * Indexed by currentVehicle; upgrade clamps the index to this array's last entry, 8. Indices 0
     * and 1 share the person texture but differ in sound and ground speed.
     */
    private String[] vehicleTextureFilenames = new String[]{VEHICLE_FILENAME_PERSON, VEHICLE_FILENAME_PERSON, VEHICLE_FILENAME_BIKE, VEHICLE_FILENAME_MOTORBIKE, VEHICLE_FILENAME_CAR, VEHICLE_FILENAME_FORMULA, VEHICLE_FILENAME_PLANE, VEHICLE_FILENAME_ROCKET, VEHICLE_FILENAME_SPACESHIP};
    private String[] vehicleSoundFilenames = new String[]{WALK_SOUND_FILENAME, RUN_SOUND_FILENAME, BICYCLE_SOUND_FILENAME, CAR_SOUND_FILENAME, CAR_SOUND_FILENAME, CAR_SOUND_FILENAME, AIRPLANE_SOUND_FILENAME, ROCKET_SOUND_FILENAME, SPACESHIP_SOUND_FILENAME};

    private String[] vehicleStartSoundFilenames = new String[]{NONE, NONE, BIKE_START_SOUND_FILENAME, MOTORBIKE_START_SOUND_FILENAME, CAR_START_SOUND_FILENAME, FORMULA_START_SOUND_FILENAME, PLANE_START_SOUND_FILENAME, ROCKET_START_SOUND_FILENAME, SPACESHIP_START_SOUND_FILENAME};
    /**
     * Start-sound lengths in milliseconds, passed to Thread.sleep before the looping sound starts;
     * for example index 4 waits 3080 ms after car_start.mp3 before car.mp3 loops. Entries at NONE
     * indices are never read.
     */
    private int[] vehicleStartSoundLengths = new int[]{1000, 1000, 1000, 4570, 3080, 5500, 5010, 5120, 5530};
    private String[] vehicleCrashFilenames = new String[]{OUCH_SOUND_FILENAME, OUCH_SOUND_FILENAME, OUCH_SOUND_FILENAME, CRASH_SOUND_FILENAME, CRASH_SOUND_FILENAME, CRASH_SOUND_FILENAME, CRASH_SOUND_FILENAME, CRASH_SOUND_FILENAME, CRASH_SOUND_FILENAME};
    /**
     * Coin texture per vehicle. changeVehicleAssets switches coinTexture to it, and only coins
     * that handleMovement creates afterwards use it.
     */
    private String[] vehicleCoinFilenames = new String[]{COIN_FILENAME_ORANGE, COIN_FILENAME_ORANGE, COIN_FILENAME_BLUE, COIN_FILENAME_BLUE, COIN_FILENAME_VIOLET, COIN_FILENAME_VIOLET, COIN_FILENAME_VIOLET, COIN_FILENAME_VIOLET, COIN_FILENAME_VIOLET};

    private final String[] wallFilenames = new String[]{WALL_BLACK_FILENAME, WALL_GREY_FILENAME, WALL_BORDEAUX_FILENAME, WALL_GREEN_FILENAME, WALL_LIME_FILENAME,
            WALL_OLIVE_FILENAME, WALL_YELLOW_FILENAME, WALL_NAVY_FILENAME, WALL_PURPLE_FILENAME,
            WALL_PINK_FILENAME, WALL_TURQUOISE_FILENAME, WALL_AQUA_FILENAME, WALL_SILVER_FILENAME, WALL_RED_FILENAME,
            WALL_BLUE_FILENAME, WALL_WHITE_FILENAME};

    private static final String TOP_BAR_FILENAME = "topbar.jpg";
    private static final String HEART_ENABLED_FILENAME = "heart.png";
    private static final String HEART_DISABLED_FILENAME = "heart_disabled.png";
    private static final String POWERUP_ENABLED_FILENAME = "powerup_enabled.png";
    private static final String POWERUP_DISABLED_FILENAME = "powerup_disabled.png";
    private static final String ARROW_FILENAME = "arrow.png";
    private static final String OBSTACLE_FILENAME = "hole.png";
    private static final String BIRD_FILENAME = "bird.png";
    private static final String BIRD_VIBRATING_FILENAME = "bird_vibrating.png";
    private static final String BIRD_SOUND_FILENAME = "bird.wav";
    private static final String BIRD_FLAP_SOUND_FILENAME = "bird_flap.mp3";
    /**
     * The ground scrolls downward at GROUND_VELOCITY_START, and each upgrade step adds another
     * -GROUND_VELOCITY_STEP; after three upgrades the ground moves at -1700 on y.
     */
    public static final int GROUND_VELOCITY_STEP = 100;
    public static final int GROUND_VELOCITY_START = -1400;
    public static final int PLAYER_BASE_VELOCITY = 600;
    /**
     * Horizontal distance from the camera centre at which side objects are placed, and the
     * distance past which update sends the player back.
     */
    public static final int PLAYER_DELTA_MOVEMENT = 260;
    /**
     * Number of visibility toggles after a crash. update toggles every flickerDuration (0.1), so
     * ten toggles take about one second, and the even count ends visible when it starts from a
     * visible player.
     */
    private static final int AMOUNT_OF_FLICKERS_ON_CRASH = 10;
    // ARGB colours, in the same order as wallFilenames
    private static final int[] colors = new int[]{0xFF000000, 0xFF808080, 0xFF800000, 0xFF008000,
            0xFF00FF00, 0xFF808000, 0xFFFFFF00, 0xFF000080,
            0xFF800080, 0xFFFF00FF, 0xFF008080, 0xFF00FFFF,
            0xFFC0C0C0, 0xFFFF0000, 0xFF0000FF, 0xFFFFFFFF};

    /**
     * finalCrash makes the next wall or obstacle hit freeze the game. rightAnswer decides whether
     * coins (true) or walls and obstacles (false) can be hit. vehicleDrawn is toggled by the crash
     * flicker.
     */
    private boolean finalCrash = false, rightAnswer = true, drawingEnabled = true, setupFinished = false, vehicleDrawn = true;
    /**
     * groundTransition and drawingGroundTransition step a vehicle ground swap through
     * updateGround. asyncSoundsFetched stops render from fetching the late sounds twice.
     * coinIsPowerUp marks the current coin as one that grants a power-up.
     */
    private boolean groundTransition = false, drawingGroundTransition = false, asyncSoundsFetched = false, coinIsPowerUp = false;
    /**
     * progress is handed to the top bar only when a coin is collected; powerUpGesturesRemaining
     * counts the boosted moves left.
     */
    private int currentVehicle = 0, currentLevel = 0, progress, powerUpGesturesRemaining = 0;
    /**
     * powerUpMultiplier scales player velocity and shortens the return wait during power-ups;
     * flickerDuration and combinedTimeOfCurrentFlicker time each flicker step in seconds of
     * deltaTime.
     */
    private float powerUpMultiplier = 2, flickerDuration = 0.1f, combinedTimeOfCurrentFlicker = 0;
    private int numberOfFlickersLeft;
    /**
     * Directions for which render draws an arrow over the player; filled by showDirections and
     * emptied by hideDirections.
     */
    private ArrayList<Integer> enabledDirections = new ArrayList<Integer>();
    private volatile boolean gameOver = false, gamePaused = false;
    /**
     * Bumped by pause and by every background audio change. A start-sound thread that wakes to a
     * different value treats its sound as stale and does not loop it.
     */
    private volatile int backgroundAudioGeneration = 0;
    /**
     * score is the latest value from setScore, while drawnScore is what the top bar shows;
     * drawnScore catches up when a coin is collected or when setScore is called without hiding.
     */
    private String drawnScore = "x 0", score = "x 0";
    /**
     * Position where enableObject last placed an object.
     */
    private Vector3 lastPosition = new Vector3();

    // objects
    private Person player;
    private Bird bird;
    private Wall wall;
    private Coin coin;
    private Obstacle obstacle;
    private Ground ground;
    private Arrow arrow;
    private TopBar topBar;

    // textures
    private Texture wallTexture, coinTexture, obstacleTexture, heartTextureEnabled, heartTextureDisabled,
            powerupTextureEnabled, powerupTextureDisabled, arrowTexture, topBarTexture, groundTexture,
            newGroundTexture, playerTexture, birdTexture, birdVibratingTexture, smallCoinTexture;

    // audio
    private Sound coinSound, powerUpSound, crashSound, birdFlapSound, powerUpActivatedSound, powerUpSuccessfulSound, upgradeSound;
    private Sound backgroundSound, backgroundStartSound;

    /**
     * Only queues the first batch of assets. Textures, sounds and sprites exist only after
     * finishSetup, so methods that touch player, ground or topBar must wait until then.
     */
    public PlayState(GameStateManager gsm) {
        super(gsm);
        vehicleGroundFilenames = new String[]{currentGround, currentGround, currentGround, currentGround, currentGround, currentGround, currentGround, currentGround, currentGround};
        loadAssetsIntoManager();
        currentVehicle = 0;
    }

    /**
     * Example: moving from level 0 to level 2 rewrites every vehicle ground still equal to
     * background_0.jpg into background_2.jpg and shows it at once. Needs makeObjects to have run,
     * because the texture is set on ground.
     */
    public void setCurrentLevel(int newLevel) {
        this.currentLevel = newLevel;

        for (int i = 0; i < vehicleGroundFilenames.length; i++) {
            if (vehicleGroundFilenames[i].equals(currentGround)) {
                vehicleGroundFilenames[i] = levelGroundFilenames[Math.min(this.currentLevel, levelGroundFilenames.length - 1)];
            }
        }
        currentGround = levelGroundFilenames[Math.min(this.currentLevel, levelGroundFilenames.length - 1)];

        updateLevelBackground();
    }

    /**
     * Applies the clamped level ground to both tiles at once, without the off-screen transition
     * used for vehicle changes.
     */
    private void updateLevelBackground() {
        changeGroundTexture(levelGroundFilenames[Math.min(this.currentLevel, levelGroundFilenames.length - 1)]);
    }

    public int getCurrentLevel() {
        return currentLevel;
    }

    /**
     * With hideDrawnScore true the new value is kept in score, but the top bar keeps showing the
     * old one until collisionDetection copies it over when a coin is picked up.
     */
    public void setScore(String score, boolean hideDrawnScore) {
        this.score = score;

        if (!hideDrawnScore) {
            setDrawnScore(score);
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setRightAnswer(boolean rightAnswer) {
        this.rightAnswer = rightAnswer;
    }

    private boolean isDrawingEnabled() {
        return drawingEnabled;
    }

    public void setDrawingEnabled(boolean drawingEnabled) {
        this.drawingEnabled = drawingEnabled;
    }

    /**
     * Needs player to exist, so call it after finishSetup; stopEverything notifies this same
     * listener.
     */
    public void setAnimationListener(AnimationListener animationListener) {
        this.animationListener = animationListener;
        player.setAnimationListener(animationListener);
    }

    public String getDrawnScore() {
        return drawnScore;
    }

    private void setDrawnScore(String drawnScore) {
        this.drawnScore = drawnScore;
    }

    /**
     * Linear search through colors. An unknown colour returns 0, the same as a match on the first
     * entry, so the two cases cannot be told apart.
     */
    private int getColorIndex(int newColor) {
        for (int i = 0; i < colors.length; i++) {
            if (newColor == colors[i]) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Sets up one move: picks the speed multiplier, clears the collision flag, places the target
     * object and starts the player only if it is standing still. For gameType colors the
     * hole-textured wall and a coin go on opposite sides. Otherwise a coin is placed in the answer
     * direction when answerIndex equals currentAnswerIndex, and the obstacle when it does not.
     * collisionDetection is gated by the rightAnswer field set through setRightAnswer, not by this
     * comparison.
     */
    public void handleMovement(String gameType, boolean isLevelCheck, int answerIndex, int currentAnswerIndex, int color) {
        if (isGamePaused()) {
            return;
        }
        if (powerUpGesturesRemaining != 0) {
            player.setVelocityMultiplier(powerUpMultiplier);
        } else {
            player.setVelocityMultiplier(1);
        }

        // Without this reset, a collision from the previous move would keep collisionDetection
        // switched off for the whole new move.
        player.setColliding(false);

        boolean areColors = gameType.equals("colors");
        if (areColors) {
            changeWallTexture(OBSTACLE_FILENAME);
            wall.setEnabled(true);
            wall.getVelocity().set(0, ground.getVelocity().y, 0);
            // answerIndex 1 puts the wall's left edge three quarters of its width left of centre,
            // and any other index one quarter; for a texture 200 wide that is cam.x - 150 or cam.x
            // - 50. The y value is the top of the lower ground tile, and matching the ground
            // velocity makes the wall scroll with the ground.
            wall.setPosition(cam.position.x - (answerIndex == 1 ? wallTexture.getWidth() * 3 / 2f / 2 : wallTexture.getWidth() - wallTexture.getWidth() * 3 / 2f / 2),
                    cam.position.y - cam.viewportHeight / 2 + ground.getHeight() - 2, 0);
            coin = new Coin(coinTexture);
            coin.setEnabled(true);
            coin.getVelocity().set(0, ground.getVelocity().y, 0);
            // The coin is centred PLAYER_DELTA_MOVEMENT right of the camera centre for answerIndex
            // 1, and the same distance left otherwise.
            if (answerIndex == 1) {
                coin.setPosition(cam.position.x + (PLAYER_DELTA_MOVEMENT - (coin.getTexture().getRegionWidth() / 2f)),
                        cam.position.y - cam.viewportHeight / 2 + ground.getHeight() - 2, 0);
            } else {
                coin.setPosition(cam.position.x - (coin.getTexture().getRegionWidth() / 2f + PLAYER_DELTA_MOVEMENT),
                        cam.position.y - cam.viewportHeight / 2 + ground.getHeight() - 2, 0);
            }
        } else {
            boolean rightAnswer = answerIndex == currentAnswerIndex;
            // A fresh coin takes the current coinTexture, here as in the colors branch, so
            // collectPowerUp must be called after handleMovement to show the power-up texture on
            // the new coin.
            coin = new Coin(coinTexture);
            enableObject(rightAnswer ? coin : obstacle, currentAnswerIndex);
        }

        // A player that is already moving keeps its velocity; only a resting player is sent toward
        // currentAnswerIndex.
        if (player.getVelocity().isZero()) {
            player.setVelocity(player.getVelocityForDirection(currentAnswerIndex, currentVehicle));
        }

        // Level checks still start the player moving but leave nothing on the track to hit.
        if (isLevelCheck) {
            // disable all objects
            coin.setEnabled(false);
            wall.setEnabled(false);
            obstacle.setEnabled(false);
        }
    }

    /**
     * Changes the texture of the coin created by the last handleMovement, and makes its pickup add
     * a power-up and play the power-up sound instead of the coin sound.
     */
    public void collectPowerUp() {
        coin.setTexture(gameAssetManager.get(POWERUP_ENABLED_FILENAME, Texture.class));
        coinIsPowerUp = true;
    }

    public void usePowerUps(int powerUps) {
        topBar.removePowerups();
        // Power-up speed lasts for powerUps + 1 moves. For example, powerUps 2 gives three
        // boosted moves; update counts them down as each return starts.
        powerUpGesturesRemaining = powerUps + 1;
    }

    public void cancelPowerupGestures() {
        powerUpGesturesRemaining = 0;
    }

    /**
     * Places object at ground-top height, offset from the camera centre by the answer direction.
     * The offset is PLAYER_DELTA_MOVEMENT for straight left or right, and sqrt(2) * 260 / 2, about
     * 183.8, for the four diagonals, which is the horizontal part of a 260 move at 45 degrees. Any
     * other direction centres it. The x value is the object's left edge, hence the half-width
     * subtraction.
     */
    private void enableObject(MovingObject object, int answer) {
        object.setEnabled(true);
        object.getVelocity().set(0, ground.getVelocity().y, 0);
        Vector2 nextObjectPosition = new Vector2();
        double distanceFromCenter = Math.sqrt(2) * PLAYER_DELTA_MOVEMENT / 2;
        switch (answer) {
            case Utils.DIRECTION_LEFT:
                nextObjectPosition.set(cam.position.x - object.getWidth() / 2 - PLAYER_DELTA_MOVEMENT,
                        cam.position.y - cam.viewportHeight / 2 + ground.getHeight() - 2);
                break;

            case Utils.DIRECTION_RIGHT:
                nextObjectPosition.set(cam.position.x - object.getWidth() / 2 + PLAYER_DELTA_MOVEMENT,
                        cam.position.y - cam.viewportHeight / 2 + ground.getHeight() - 2);
                break;

            case Utils.DIRECTION_LEFT_DOWN:
            case Utils.DIRECTION_LEFT_UP:
                nextObjectPosition.set(cam.position.x - (float) distanceFromCenter - object.getWidth() / 2,
                        cam.position.y - cam.viewportHeight / 2 + ground.getHeight() - 2);
                break;
            case Utils.DIRECTION_RIGHT_DOWN:
            case Utils.DIRECTION_RIGHT_UP:
                nextObjectPosition.set(cam.position.x + (float) distanceFromCenter - object.getWidth() / 2,
                        cam.position.y - cam.viewportHeight / 2 + ground.getHeight() - 2);
                break;
            default:
                nextObjectPosition.set(cam.position.x - object.getWidth() / 2,
                        cam.position.y - cam.viewportHeight / 2 + ground.getHeight() - 2);
        }
        lastPosition.set(new Vector3(nextObjectPosition.x, nextObjectPosition.y, 0));
        object.setPosition(new Vector3(nextObjectPosition.x, nextObjectPosition.y, 0));

    }

    /**
     * Steps up levels vehicles, all but the last silently, so assets and the upgrade sound change
     * only once, for the final vehicle; levels 3 runs two silent steps and then one full step. A
     * levels value of 0 or below still performs one full step.
     */
    public void upgrade(int levels) {
        while (levels-- > 1) {
            upgrade(false);
        }
        upgrade(true);
    }

    /**
     * Without playUpgradeSound the vehicle index, ground speed and bird speed still change, but
     * textures, sounds and ground stay those of the earlier vehicle until a later full step. Once
     * the index is clamped at 8, further calls still add -GROUND_VELOCITY_STEP and halve the
     * bird's cycle time.
     */
    public void upgrade(boolean playUpgradeSound) {
        currentVehicle++;
        currentVehicle = Math.min(currentVehicle, vehicleTextureFilenames.length - 1);
        if (playUpgradeSound) {
            changeVehicleAssets(currentVehicle);
        }
        ground.getVelocity().add(0, -GROUND_VELOCITY_STEP, 0);
        // Halving the cycle time doubles the bird's animation speed for each step up; downgrade
        // doubles it back.
        bird.getAnimation().setCycleTime(bird.getAnimation().getCycleTime() / 2);
        topBar.setLives(StageGenerator.DEFAULT_LIVES);
        if (playUpgradeSound) {
            upgradeSound.play();
        }
    }

    /**
     * Steps down at most levels vehicles and never below vehicle 0, undoing one ground speed step
     * and one bird halving per step taken. At vehicle 3 with levels 5 only three steps run: the
     * ground velocity rises by 300 and the bird cycle grows eightfold. Assets are swapped even
     * when no step ran, and rightAnswer is reset to true so no wall or obstacle hit follows.
     */
    public void downgrade(int levels, boolean playCrashSound) {
        while (levels-- > 0 && currentVehicle > 0) {
            currentVehicle--;
            currentVehicle = Math.min(currentVehicle, vehicleTextureFilenames.length - 1);
            ground.getVelocity().add(0, GROUND_VELOCITY_STEP, 0);
            bird.getAnimation().setCycleTime(bird.getAnimation().getCycleTime() * 2);
        }
        changeVehicleAssets(currentVehicle);
        topBar.setLives(StageGenerator.DEFAULT_LIVES);
        if (playCrashSound) {
            crashSound.play();
        }
        setRightAnswer(true);
    }

    public void setPowerups(int powerups) {
        topBar.setPowerUps(powerups);
    }

    /**
     * Checked for null because fetchSounds, which sets it, may not have run yet.
     */
    public void playRandomBirdSound() {
        if (birdFlapSound != null) {
            birdFlapSound.play();
        }
    }

    /**
     * Only changes the bird's texture; resetVibratingBird puts the normal one back.
     */
    public void vibrateBird() {
        bird.setTexture(birdVibratingTexture);
    }

    public void resetVibratingBird() {
        bird.setTexture(birdTexture);
    }

    public void playPowerUpActivated() {
        powerUpActivatedSound.play();
    }

    public void playPowerUpSuccessful() {
        powerUpSuccessfulSound.play();
    }

    /**
     * Only sets the flag; in this class its one effect is to stop a pending start-sound thread
     * from starting the background loop.
     */
    public void handleGameOver() {
        gameOver = true;
    }

    /**
     * Bumping the generation cancels any start-sound thread still sleeping, so the loop does not
     * restart while paused; update and handleMovement also return early while paused.
     */
    public void pause() {
        gamePaused = true;
        backgroundAudioGeneration++;
        backgroundSound.stop();
    }

    /**
     * Loops the current background sound at once, even if pause cut its start sound short.
     */
    public void resume() {
        gamePaused = false;
        backgroundSound.loop();
    }

    public boolean isGamePaused() {
        return gamePaused;
    }

    /**
     * Draws a filled bar centred on the display, half the display width and 80 high, filled to
     * progress.
     */
    public void drawLoadingBar(float progress) {
        getShapeRenderer().begin(ShapeRenderer.ShapeType.Filled);
        getShapeRenderer().progressBar(displayWidth / 4f, displayHeight / 2f - 40, displayWidth / 2f, 80, progress, 5);
        getShapeRenderer().end();
    }

    /**
     * The two ground tiles leapfrog. When a tile's top falls below the camera's bottom edge, it
     * jumps up by twice its height minus 2, which places it above the other tile; for a tile 1000
     * high the jump is 1998.
     */
    private void updateGround(float deltaTime) {
        ground.update(deltaTime);
        if (cam.position.y - cam.viewportHeight / 2 > ground.getPosition1().y + ground.getHeight()) {
            ground.getPosition1().add(0, (ground.getHeight() - 1) * 2);
            // Second half of a vehicle ground change: once tile 2 already shows the new texture,
            // recycling tile 1 switches the shared ground texture too, while tile 1 is off screen.
            if (drawingGroundTransition) {
                changeGroundTexture(vehicleGroundFilenames[currentVehicle]);
                ground.setTexture(groundTexture);
            }
        }
        if (cam.position.y - cam.viewportHeight / 2 > ground.getPosition2().y + ground.getHeight()) {
            ground.getPosition2().add(0, (ground.getHeight() - 1) * 2);
            // First half: after transitionGroundTexture, the next recycle of tile 2 makes render
            // draw it with newGroundTexture. The recycle after that ends the transition, and by
            // then both tiles use the new ground.
            if (groundTransition) {
                groundTransition = false;
                drawingGroundTransition = true;
            } else if (drawingGroundTransition) {
                drawingGroundTransition = false;
            }
        }
    }

    /**
     * A zero or negative number removes nothing.
     */
    private void removeLives(int number) {
        while (number-- > 0) {
            topBar.removeLife();
        }
    }

    public void setTopBarProgress(int progress) {
        topBar.setProgress(progress);
    }

    /**
     * Freezes every moving part, stops the background sound and notifies the listener last.
     */
    private void stopEverything() {
        Vector3 zeroVelocity = new Vector3(0, 0, 0);
        player.setVelocity(zeroVelocity);
        wall.setVelocity(zeroVelocity);
        ground.setVelocity(zeroVelocity);
        coin.setVelocity(zeroVelocity);
        obstacle.setVelocity(zeroVelocity);

        backgroundSound.stop();
        player.waitAndReturn(0);

        animationListener.onAnimationEnded();
    }

    void setFinalCrash(boolean finalCrash) {
        this.finalCrash = finalCrash;
    }

    /**
     * Setting colliding blocks further collision checks until the next handleMovement, and
     * resetting rightAnswer keeps walls and obstacles from being hit again during this move.
     */
    private void triggerCrash() {
        player.setColliding(true);
        removeLives(1);
        crashSound.play();
        setRightAnswer(true);
        numberOfFlickersLeft = AMOUNT_OF_FLICKERS_ON_CRASH;
    }

    /**
     * Needs the textures from fetchTextures. Tile 2 starts height - 2 above tile 1, so the tiles
     * overlap by two pixels, and both scroll down at GROUND_VELOCITY_START. The bird starts a
     * quarter viewport right of and above the centre.
     */
    public void makeObjects() {
        player = new Person(0, Math.round(cam.position.x), Math.round(cam.position.y), animationListener, playerTexture);
        bird = new Bird(0, Math.round(cam.position.x + cam.viewportWidth / 4), Math.round(cam.position.y + cam.viewportHeight / 4), birdTexture);
        wall = new Wall(wallTexture);
        coin = new Coin(coinTexture);
        obstacle = new Obstacle(obstacleTexture);
        ground = new Ground(groundTexture);
        arrow = new Arrow(arrowTexture);

        ground.setPosition1(new Vector2(0, cam.position.y - cam.viewportHeight / 2));
        ground.setPosition2(new Vector2(0, cam.position.y - cam.viewportHeight / 2 + ground.getHeight() - 2));
        ground.setVelocity(new Vector3(0, GROUND_VELOCITY_START, 0));

        createTopBar();
    }

    /**
     * Aligns the bar with the camera's left edge when the camera is centred horizontally in the
     * world, and hangs it from the top of the viewport. It starts with full lives and two
     * power-ups.
     */
    private void createTopBar() {
        int x = (WORLD_WIDTH - cameraWidth) / 2;
        int y = (int) (cam.position.y + cam.viewportHeight / 2);
        int amountOfLives = StageGenerator.DEFAULT_LIVES;
        int powerups = 2;
        int totalWidth = cameraWidth;
        topBar = new TopBar(x, y - TopBar.BAR_HEIGHT, amountOfLives, powerups, totalWidth, topBarTexture,
                heartTextureEnabled, heartTextureDisabled, smallCoinTexture, powerupTextureEnabled, powerupTextureDisabled);
    }

    /**
     * Leaves the visible ground as it is; updateGround applies newGroundTexture on later tile
     * recycles.
     */
    private void transitionGroundTexture(String filename) {
        changeNewGroundTexture(filename);
        groundTransition = true;
    }

    private void changeGroundTexture(String filename) {
        groundTexture = gameAssetManager.get(filename, Texture.class);
        ground.setTexture(groundTexture);
    }

    private void changeNewGroundTexture(String filename) {
        newGroundTexture = gameAssetManager.get(filename, Texture.class);
    }

    private void changePlayerTexture(String filename) {
        playerTexture = gameAssetManager.get(filename, Texture.class);
        player.setTexture(playerTexture);
    }

    private void changeWallTexture(String filename) {
        wallTexture = gameAssetManager.get(filename, Texture.class);
        wall.setTexture(wallTexture);
    }

    /**
     * The generation captured here is compared when the helper thread wakes; a later audio change
     * or a pause alters it, so only the newest request loops its sound. Vehicles 0 and 1 have no
     * start sound and loop at once. For vehicle 6, plane_start.mp3 plays, the thread sleeps 5010
     * ms, and then plane.mp3 loops if nothing changed.
     */
    private void changeBackgroundAudio(final int level) {
        backgroundSound.stop();
        final int generation = ++backgroundAudioGeneration;
        backgroundSound = gameAssetManager.get(vehicleSoundFilenames[level], Sound.class);
        if (!vehicleStartSoundFilenames[level].equals(NONE)) {
            backgroundStartSound = gameAssetManager.get(vehicleStartSoundFilenames[level], Sound.class);
            backgroundStartSound.play();
            // start looping the background sound once the start sound has finished
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(vehicleStartSoundLengths[level]);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // If the sleep is interrupted, the thread still reaches this check.
                    if (!gameOver && !gamePaused && generation == backgroundAudioGeneration)
                        backgroundSound.loop();
                }
            }).start();
        } else {
            backgroundSound.loop();
        }
    }

    private void changeCrashAudio(String filename) {
        crashSound = gameAssetManager.get(filename, Sound.class);
    }

    private void changeCoinTexture(String filename) {
        coinTexture = gameAssetManager.get(filename, Texture.class);
    }

    /**
     * Crash audio and coin texture switch immediately, but the ground switches only through
     * updateGround's transition, and the new coin texture reaches only coins created later.
     */
    private void changeVehicleAssets(int currentItem) {
        transitionGroundTexture(vehicleGroundFilenames[currentItem]);
        changePlayerTexture(vehicleTextureFilenames[currentItem]);
        changeBackgroundAudio(currentItem);
        changeCrashAudio(vehicleCrashFilenames[currentItem]);
        changeCoinTexture(vehicleCoinFilenames[currentItem]);
    }

    /**
     * Queues only what the first vehicle and all eight level grounds need;
     * loadLevelAssetsIntoManager queues the other vehicles' assets during finishSetup.
     */
    public void loadAssetsIntoManager() {
        gameAssetManager.load(BIRD_FILENAME, Texture.class);
        gameAssetManager.load(TOP_BAR_FILENAME, Texture.class);
        gameAssetManager.load(HEART_ENABLED_FILENAME, Texture.class);
        gameAssetManager.load(HEART_DISABLED_FILENAME, Texture.class);
        gameAssetManager.load(POWERUP_ENABLED_FILENAME, Texture.class);
        gameAssetManager.load(POWERUP_DISABLED_FILENAME, Texture.class);
        gameAssetManager.load(ARROW_FILENAME, Texture.class);
        gameAssetManager.load(OBSTACLE_FILENAME, Texture.class);
        gameAssetManager.load(BIRD_VIBRATING_FILENAME, Texture.class);
        gameAssetManager.load(WALK_SOUND_FILENAME, Sound.class);
        gameAssetManager.load(BIRD_FLAP_SOUND_FILENAME, Sound.class);
        gameAssetManager.load(vehicleTextureFilenames[0], Texture.class);
        gameAssetManager.load(vehicleSoundFilenames[0], Sound.class);
        gameAssetManager.load(vehicleCoinFilenames[0], Texture.class);
        gameAssetManager.load(CRASH_SOUND_FILENAME, Sound.class);
        gameAssetManager.load(OUCH_SOUND_FILENAME, Sound.class);
        for (String ground : levelGroundFilenames) {
            gameAssetManager.load(ground, Texture.class);
        }
    }

    /**
     * Queued after the sprites exist; render fetches these with fetchAssetsAsync once the
     * manager's progress reaches 1.
     */
    private void loadAssetsAsync() {
        gameAssetManager.load(COIN_SOUND_FILENAME, Sound.class);
        gameAssetManager.load(POWER_UP_SOUND_FILENAME, Sound.class);
        gameAssetManager.load(POWER_UP_ACTIVATED_SOUND_FILENAME, Sound.class);
        gameAssetManager.load(POWER_UP_SUCCESSFUL_SOUND_FILENAME, Sound.class);
        gameAssetManager.load("cool.mp3", Sound.class);
    }

    /**
     * Queues the assets of vehicles 1 to 8, skipping names that isLoaded reports as loaded and
     * start sounds marked NONE.
     */
    private void loadLevelAssetsIntoManager() {
        for (int i = 1; i < vehicleTextureFilenames.length; i++) {
            if (!gameAssetManager.isLoaded(vehicleTextureFilenames[i])) {
                gameAssetManager.load(vehicleTextureFilenames[i], Texture.class);
            }
            if (!gameAssetManager.isLoaded(vehicleSoundFilenames[i])) {
                gameAssetManager.load(vehicleSoundFilenames[i], Sound.class);
            }
            if (!vehicleStartSoundFilenames[i].equals(NONE) && !gameAssetManager.isLoaded(vehicleStartSoundFilenames[i])) {
                gameAssetManager.load(vehicleStartSoundFilenames[i], Sound.class);
            }
            if (!gameAssetManager.isLoaded(vehicleGroundFilenames[i])) {
                gameAssetManager.load(vehicleGroundFilenames[i], Texture.class);
            }
            if (!gameAssetManager.isLoaded(vehicleCrashFilenames[i])) {
                gameAssetManager.load(vehicleCrashFilenames[i], Sound.class);
            }
            if (!gameAssetManager.isLoaded(vehicleCoinFilenames[i])) {
                gameAssetManager.load(vehicleCoinFilenames[i], Texture.class);
            }
        }
    }

    /**
     * Reads assets queued in the constructor, so the manager must have finished loading them.
     * wallTexture starts as the hole texture, the same one handleMovement gives walls in colors
     * mode.
     */
    public void fetchTextures() {
        wallTexture = gameAssetManager.get(OBSTACLE_FILENAME, Texture.class);
        obstacleTexture = gameAssetManager.get(OBSTACLE_FILENAME, Texture.class);
        topBarTexture = gameAssetManager.get(TOP_BAR_FILENAME, Texture.class);
        heartTextureEnabled = gameAssetManager.get(HEART_ENABLED_FILENAME, Texture.class);
        heartTextureDisabled = gameAssetManager.get(HEART_DISABLED_FILENAME, Texture.class);
        powerupTextureEnabled = gameAssetManager.get(POWERUP_ENABLED_FILENAME, Texture.class);
        powerupTextureDisabled = gameAssetManager.get(POWERUP_DISABLED_FILENAME, Texture.class);
        smallCoinTexture = gameAssetManager.get(COIN_FILENAME_ORANGE, Texture.class);
        arrowTexture = gameAssetManager.get(ARROW_FILENAME, Texture.class);
        birdTexture = gameAssetManager.get(BIRD_FILENAME, Texture.class);
        birdVibratingTexture = gameAssetManager.get(BIRD_VIBRATING_FILENAME, Texture.class);
        playerTexture = gameAssetManager.get(vehicleTextureFilenames[0], Texture.class);
        groundTexture = gameAssetManager.get(vehicleGroundFilenames[0], Texture.class);
        coinTexture = gameAssetManager.get(vehicleCoinFilenames[0], Texture.class);
    }

    /**
     * Reads the sounds of the current vehicle, which is vehicle 0 on first setup.
     */
    private void fetchSounds() {
        backgroundSound = gameAssetManager.get(vehicleSoundFilenames[currentVehicle], Sound.class);
        birdFlapSound = gameAssetManager.get(BIRD_FLAP_SOUND_FILENAME, Sound.class);
        crashSound = gameAssetManager.get(vehicleCrashFilenames[currentVehicle], Sound.class);
    }

    /**
     * Also picks up the current vehicle's start sound; changeBackgroundAudio fetches it again
     * whenever vehicles change.
     */
    private void fetchAssetsAsync() {
        coinSound = gameAssetManager.get(COIN_SOUND_FILENAME, Sound.class);
        powerUpSound = gameAssetManager.get(POWER_UP_SOUND_FILENAME, Sound.class);
        powerUpActivatedSound = gameAssetManager.get(POWER_UP_ACTIVATED_SOUND_FILENAME, Sound.class);
        powerUpSuccessfulSound = gameAssetManager.get(POWER_UP_SUCCESSFUL_SOUND_FILENAME, Sound.class);
        upgradeSound = gameAssetManager.get("cool.mp3", Sound.class);
        if (!vehicleStartSoundFilenames[currentVehicle].equals(NONE)) {
            backgroundStartSound = gameAssetManager.get(vehicleStartSoundFilenames[currentVehicle], Sound.class);
        }
    }

    /**
     * Only stores the flag; in this class only isSetupFinished reads it.
     */
    public void setSetupFinished(boolean setupFinished) {
        this.setupFinished = setupFinished;
    }

    public boolean isSetupFinished() {
        return setupFinished;
    }

    /**
     * Order matters: the sprites need the fetched textures, and the late assets are queued only
     * now, so render's progress check waits for them too. The background loop starts without a
     * start sound, as vehicle 0 has none.
     */
    public void finishSetup() {
        fetchTextures();
        fetchSounds();
        makeObjects();
        loadAssetsAsync();
        loadLevelAssetsIntoManager();
        backgroundSound.loop();
    }

    /**
     * Downgrading by currentVehicle steps always lands on vehicle 0, silently, undoing one speed
     * step per vehicle stepped down.
     */
    public void reset() {
        topBar.setProgress(0);
        topBar.setLives(StageGenerator.DEFAULT_LIVES);
        downgrade(currentVehicle, false);
    }

    /**
     * Each disposal is null-checked, so dispose can run before finishSetup has created the sprites
     * or before render has fetched the late sounds.
     */
    @Override
    public void dispose() {
        if (topBar != null) {
            topBar.dispose();
        }

        disposeObject(ground);
        disposeObject(player);
        disposeObject(bird);
        disposeObject(coin);
        disposeObject(wall);

        disposeSound(coinSound);
        disposeSound(powerUpSound);
        disposeSound(powerUpActivatedSound);
        disposeSound(powerUpSuccessfulSound);
        disposeSound(upgradeSound);
        disposeSound(backgroundSound);
        disposeSound(backgroundStartSound);
        disposeSound(crashSound);
        disposeSound(birdFlapSound);
    }

    private void disposeObject(MovingObject movingObject) {
        if (movingObject != null) {
            movingObject.dispose();
        }
    }

    private void disposeSound(Sound sound) {
        if (sound != null) {
            sound.dispose();
        }
    }

    @Override
    public void handleInput() {
    }

    /**
     * Per-frame step: crash flicker, ground and sprites, return check, collisions, then camera.
     * The whole step is skipped while paused.
     */
    @Override
    public void update(float deltaTime) {
        if (gamePaused) {
            return;
        }

        // Example: with deltaTime 0.016 a toggle happens on the seventh frame, when the sum
        // reaches 0.112; the sum then restarts from zero.
        if (numberOfFlickersLeft > 0) {
            combinedTimeOfCurrentFlicker += deltaTime;
            if (combinedTimeOfCurrentFlicker >= flickerDuration) {
                vehicleDrawn = !vehicleDrawn;
                numberOfFlickersLeft--;
                combinedTimeOfCurrentFlicker = 0;
            }
        }

        handleInput();
        updateGround(deltaTime);
        player.update(deltaTime, currentVehicle);
        bird.switchPosition();
        bird.update(deltaTime);

        Vector2 playerPos = new Vector2();
        playerPos.x = player.getBounds().x + player.getBounds().getWidth() / 2;
        playerPos.y = player.getBounds().y + player.getBounds().getHeight() / 2;

        // Once the player's centre is more than PLAYER_DELTA_MOVEMENT from the camera centre, the
        // player is sent back once per move. The wait is 1000 normally and 1000 /
        // powerUpMultiplier, 500, while boosted, and each boosted return uses up one power-up
        // gesture.
        if (Utils.getDistance(playerPos, new Vector2(cam.position.x, cam.position.y)) > PLAYER_DELTA_MOVEMENT) {
            if (!player.isReturning() && !player.getVelocity().isZero()) {
                player.waitAndReturn(powerUpGesturesRemaining == 0 ? 1000 : (int) (1000f / powerUpMultiplier));
                if (powerUpGesturesRemaining != 0) {
                    powerUpGesturesRemaining--;
                }
            }
        }

        // At most one collision per move: every hit sets colliding, and only handleMovement clears
        // it.
        if (!player.isColliding()) {
            collisionDetection();
        }

        wall.update(deltaTime);
        coin.update(deltaTime);
        obstacle.update(deltaTime);

        topBar.update(deltaTime);

        cam.update();
    }

    /**
     * rightAnswer decides which objects count: only the coin while true, only the wall and
     * obstacle while false. A coin pickup is what publishes the pending progress and score to the
     * top bar. On the final crash everything is frozen and the listener is told before the crash
     * itself is recorded.
     */
    private void collisionDetection() {
        if (coin.isEnabled() && rightAnswer && player.collides(coin)) {
            player.setColliding(true);
            coin.setEnabled(false);
            setTopBarProgress(progress);
            setDrawnScore(score);
            if (coinIsPowerUp) {
                topBar.addPowerup();
                coinIsPowerUp = false;
                powerUpSound.play();
            } else {
                coinSound.play();
            }
        }
        if (wall.isEnabled() && !rightAnswer && player.collides(wall)) {
            if (finalCrash) {
                stopEverything();
                setFinalCrash(false);
            }
            triggerCrash();
        }

        if (obstacle.isEnabled() && !rightAnswer && player.collides(obstacle)) {
            if (finalCrash) {
                stopEverything();
                setFinalCrash(false);
            }
            triggerCrash();
        }
    }

    @Override
    public void render() {
        // The sounds queued by loadAssetsAsync are fetched here, once the asset manager reports
        // everything loaded, whether or not drawing is enabled. Until then coinSound,
        // powerUpSound, powerUpActivatedSound, powerUpSuccessfulSound and upgradeSound are null.
        if (!asyncSoundsFetched && gameAssetManager.getProgress() == 1) {
            fetchAssetsAsync();
            asyncSoundsFetched = true;
        }

        if (!isDrawingEnabled()) {
            return;
        }

        spriteBatch.setProjectionMatrix(cam.combined);
        getShapeRenderer().setProjectionMatrix(cam.combined);
        spriteBatch.begin();

        // During a transition tile 2 shows the incoming ground while tile 1 keeps the old one, as
        // laid out in updateGround.
        spriteBatch.draw(ground.getTexture(), ground.getPosition1().x, ground.getPosition1().y);
        if (drawingGroundTransition) {
            spriteBatch.draw(newGroundTexture, ground.getPosition2().x, ground.getPosition2().y);
        } else {
            spriteBatch.draw(ground.getTexture(), ground.getPosition2().x, ground.getPosition2().y);
        }

        wall.draw(spriteBatch);
        coin.draw(spriteBatch);
        obstacle.draw(spriteBatch);

        topBar.draw(spriteBatch, getDrawnScore());

        // Hidden on alternate flicker steps after a crash.
        if (vehicleDrawn) {
            player.draw(spriteBatch);
        }

        bird.draw(spriteBatch);

        Vector2 playerPos = new Vector2();
        playerPos.x = player.getBounds().x + player.getBounds().getWidth() / 2;
        playerPos.y = player.getBounds().y + player.getBounds().getHeight() / 2;

        // One arrow per enabled direction, each centred on the player's centre.
        arrow.setEnabled(enabledDirections.size() > 0);
        for (Integer direction : enabledDirections) {
            arrow.draw(spriteBatch, Math.round(playerPos.x - arrow.getWidth() / 2), Math.round(playerPos.y - arrow.getHeight() / 2), direction);
        }

        spriteBatch.end();

        // Shapes are drawn only after the sprite batch has ended, because a libGDX SpriteBatch and
        // ShapeRenderer must not be active at the same time.
        getShapeRenderer().begin(ShapeRenderer.ShapeType.Filled);
        topBar.drawProgressBar(getShapeRenderer());
        getShapeRenderer().end();

    }

    public void hideDirections() {
        enabledDirections.clear();
    }

    /**
     * Replaces the shown directions rather than adding to them.
     */
    public void showDirections(int[] directions) {
        enabledDirections.clear();
        for (int direction : directions) {
            enabledDirections.add(direction);
        }
    }

    /**
     * Ignores width and height. The camera moves to a fixed point after its update here, so the
     * move takes effect at the next update call.
     */
    @Override
    public void resize(int width, int height) {
        cam.update();
        cam.position.set(1280.5f, 1280.5f, 0);
    }
}
