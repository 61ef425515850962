/*
 * Runs a turn-based game in which the player answers with swipe directions, driven by the Feelif
 * library's gestures, vibration, sound and text-to-speech, and leaves the game-specific steps to
 * subclasses through abstract hooks. onCreate loads the level and registers listeners; when the
 * game view reports it has loaded, the subclass starts the tutorial or the game. An accepted
 * gesture cancels the pending timeout, records the round and starts a movement animation, and the
 * subclass decides the outcome when that animation ends. Spoken messages carry utterance ids, and
 * the ids route control onward when speech finishes: a new round, a power-up run, the next level
 * or the end of the game. Played rounds are gathered per level and uploaded together at the end,
 * and the result goes back to the caller in an Intent.
 */
package si.meldefen.feelif.world.game;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import si.meldefen.feelif.feelifjourney.AnimationListener;
import si.meldefen.feelif.feeliflib.Feelif;
import si.meldefen.feelif.world.R;
import si.meldefen.feelif.world.activityFunctions.LeaderBoardsFunctions;
import si.meldefen.feelif.world.activityFunctions.LevelsFunctions;
import si.meldefen.feelif.world.activityFunctions.MainFunctions;
import si.meldefen.feelif.world.activityFunctions.PlaygroundFunctions;
import si.meldefen.feelif.world.general.BasicDialog;
import si.meldefen.feelif.world.general.Functions;
import si.meldefen.feelif.world.general.GAME_TYPE;
import si.meldefen.feelif.world.general.GameLevel;
import si.meldefen.feelif.world.general.GameUploadHandler;
import si.meldefen.feelif.world.general.LEVEL;
import si.meldefen.feelif.world.general.LevelGenerator;
import si.meldefen.feelif.world.general.STIMULATES;
import si.meldefen.feelif.world.general.Stage;
import si.meldefen.feelif.world.general.VEHICLE;
import si.meldefen.feelif.world.xml.request.XmlGameStatsRequest;
import si.meldefen.feelif.world.xml.structures.XmlColorsRound;
import si.meldefen.feelif.world.xml.structures.XmlDirectionsRound;
import si.meldefen.feelif.world.xml.structures.XmlGame;
import si.meldefen.feelif.world.xml.structures.XmlPowerUpRound;
import si.meldefen.feelif.world.xml.structures.XmlRound;

public abstract class GameActivity extends BaseGameActivity {

    private static final String TAG = GameActivity.class.getSimpleName();

    /**
     * While true, stopMediaPlayer leaves the player running; playSoundWithTTS sets it for
     * TTS_DELAY ms so that a sound it has just started is not cut off at once.
     */
    private boolean IGNORE_SOUND = false;
    /**
     * One player is reused for every sound, and playSound resets it before each new source.
     */
    private final MediaPlayer mediaPlayer = new MediaPlayer();

    // Used to lock progress while we are waiting to speak feedback information.
    protected boolean waitingForInfoTTS = false;

    // Used to lock progress while we are animating objects on canvas.
    protected boolean waitingForAnimation = false;

    // Determines if runnable was canceled in time and timeout didn't occur.
    protected boolean isTimeout = false;

    // Set when the user runs out of lives.
    protected boolean isGameOver = false;

    // Whether a new round may be started.
    protected boolean canStartNewRound = true;

    // Are we currently listening for gesture.
    protected boolean listenForGesture = false;

    // Set when a new level begins.
    protected boolean speakStartString = true;

    // Set when the vehicle has been changed.
    protected boolean handledVehicleChange = false;

    /**
     * Set to true in setGamePaused when the game pauses; the subclasses read it.
     */
    protected boolean introductionCorrectDirection = false;

    // If true it means we are in a level where tutorial is required before level begins.
    protected boolean startTutorial = false;

    // If true it means the current stage is a tutorial.
    protected boolean tutorial = false;

    // Set when the game type changed on a stage upgrade.
    protected boolean gameTypeChanged = false;

    // Set while a level completion is being handled.
    protected boolean handledLevelCompletion = false;

    // Delay in milliseconds for tutorial TTS.
    protected static final int TUTORIAL_TTS_DELAY = 1000;

    // Delay in milliseconds before the game is forced to end after the final crash.
    protected static final int FORCE_GAME_OVER_TIMEOUT = 7500;

    protected static final int START_NEW_ROUND_DELAY = 100;

    protected static final int TTS_DELAY = 500;

    /**
     * Coins a rocket earns for finishing a run with two power ups; a run with one power up past
     * the rocket gives the same amount through a literal 10000.
     */
    protected static final int POWER_UP_COINS_REWARD = 10000;

    protected static final int TUTORIAL_TIMEOUT = 5000;

    protected static final int INTRODUCTION_TIMEOUT = 6000;

    protected static final int MAX_POWER_UPS = 2;

    protected static final int INTRODUCTION_TIMEOUT_2 = 10000;

    public static final int REQUIRED_HITS_FOR_POWER_UP = 15;

    // Marks an upgrade in the power up animation queue.
    private static final int POWER_UP_PERFORM_UPGRADE_ANIMATION = Integer.MAX_VALUE;

    // Message describing level progress, set at each quarter of the level.
    protected String levelPercentageCompletionString = null;

    protected static final int[] INTRODUCTION_DIRECTIONS = {2, 1, 3, 0};

    // Number of answers offered in a round.
    private static int ANSWERS_PER_ROUND;

    private static final int ANSWERS_PER_ROUND_VIBRATION = 6;

    // Upper bound for the number of correct answers generated for a stage.
    private static final int MAX_ROUND_SIZE = 20;

    // Delay between directions in milliseconds.
    protected static final int DELAY_BETWEEN_DIRECTIONS = 200;

    protected static final int[] MELODY = {1, 6, 7, 2};

    /**
     * In the colors game outside a tutorial, handleGameGesture accepts only DIRECTION_YES and
     * DIRECTION_NO.
     */
    protected static final int DIRECTION_YES = 1;

    protected static final int DIRECTION_NO = 0;

    // Determines a type of game we are currently playing.
    protected GAME_TYPE currentGameType;

    // Index of the currently played color.
    protected int currentPlayingColors;

    protected Feelif.AccessibilityColors color;

    // Direction the user has to guess.
    protected int direction;

    /**
     * Lives lost on the current vehicle; getLivesInfoString subtracts it from the vehicle's fail
     * limit, and every vehicle change and new level resets it to 0.
     */
    protected int fails;

    /**
     * Round start timestamp; reaction times are the current time minus this value, and
     * handlePowerUp sets it for a power-up run.
     */
    protected long startTime;

    /**
     * Resolved from the "game_level" intent extra on the first handleNewLevel and replaced by
     * levelCompleted() on each later one.
     */
    private GameLevel gameLevel;

    /**
     * Created in onCreate, so it posts to the UI thread; every delayed step here (timeouts, new
     * level, forced game over) goes through it.
     */
    private Handler handler;

    /**
     * Correct answers on the current vehicle; reset on every vehicle change and new level.
     */
    protected int hits;

    // This is the string that is last spoken text-to-speech. We have it so we can repeat it on text-to-speech error.
    private String infoString;

    /**
     * Start of the current pause, used to add the pause length to pauseList on resume.
     */
    private long lastPauseTime;

    /**
     * Correct answers across the whole level, divided by requiredLevelHits to get the progress
     * percentage.
     */
    private int levelHits;

    /**
     * Next progress percentage that produces a spoken milestone: 25, then 50, then 75.
     */
    private int levelPercentageInfoThreshold;

    private Feelif.LineSoundManager lineSoundManager;

    protected Feelif.LineSoundManager getLineSoundManager() {
        return lineSoundManager;
    }

    protected GameLevel getGameLevel() {
        return gameLevel;
    }

    /**
     * Requires both that onPause has not run since the last onResume and that the activity is not
     * finishing.
     */
    protected boolean isActivityRunning() {
        return !activityPaused && !isFinishing();
    }

    // Current round within the stage.
    protected int currentRound;

    /**
     * Position on the vehicle ladder; each level starts at WALKING, and dropping below the lowest
     * vehicle gives GAME_OVER.
     */
    private VEHICLE vehicle;

    protected VEHICLE getVehicle() {
        return vehicle;
    }

    /**
     * Index into stages; in level 7 it stays on the last stage once the stages are used up.
     */
    private int currentStageIndex;

    /**
     * Posted when a round waits for an answer; any accepted answer removes it, and if it runs it
     * counts as a missed round.
     */
    protected Runnable rHandleTimeout;

    // Current Random instance.
    protected Random random;

    // Used as a base for calculating level percentage.
    private int requiredLevelHits;

    /**
     * Score for the whole game; it carries over between levels and is reported in the result
     * Intent.
     */
    private int score;

    /**
     * Sum of all reaction times in ms, kept as a double and cast to int for the statistics;
     * gameOver raises it to at least 1000.
     */
    private double sumReactionTime;

    /**
     * Sequence number of recorded rounds within the current level; handleNewLevel sets it back to
     * 0.
     */
    private int roundNum;

    /**
     * Interrupted when a gesture is accepted and when the game elements stop; subclasses assign
     * it.
     */
    protected Thread thread;

    /**
     * Rounds of the current level; handleNewLevel and gameOver pack them into an XmlGame.
     */
    private ArrayList<XmlRound> xmlRounds;

    private Stage[] stages;

    protected Stage getCurrentStage() {
        return stages[currentStageIndex];
    }

    // Reaction time of the last answered round.
    protected int currentReactionTime = 0;

    /**
     * Every finished level's game, sent in one upload request by gameOver.
     */
    private ArrayList<XmlGame> xmlGames = new ArrayList<>();

    /**
     * True until the game view first reports it has loaded; while it is true, setGamePaused ends
     * the game instead of pausing.
     */
    private boolean firstRun = true;

    /**
     * Starts true and is cleared in onResume, so listeners do nothing before the activity is first
     * shown.
     */
    private boolean activityPaused = true;

    // Ensures the end of the game is handled only once.
    private boolean handledGameOver = false;

    // Discount earned by completing early levels in the Play Store build.
    private int userDiscount = 0;

    // Set when a new level was reached, so the stats are sent even without played rounds.
    private boolean sendDataForLevelUp = false;

    // Number of levels started since activity start.
    private int differentLevelsPlayed = 0;

    private boolean gamePaused = false;

    protected boolean isGameRunning() {
        return !gamePaused;
    }

    /**
     * Pausing stops the timeout, speech and vibration, pauses the game view and shows a dialog
     * with continue and quit; continuing resumes the view and restarts the interrupted step from
     * gameState.
     */
    protected void setGamePaused(boolean paused) {
        // Pausing before the view has loaded or after the last life is gone ends the game without
        // the dialog, as a user quit.
        if (isGameOver || firstRun) {
            handleEndGame(false);
            return;
        }

        gamePaused = paused;
        if (paused) {
            lastPauseTime = System.currentTimeMillis();
            // pauseList takes the pause start time here and the pause length on resume, so a pause
            // from 10000 to 13500 adds 10000 and then 3500.
            pauseList.add(lastPauseTime);
            getHandler().removeCallbacks(rHandleTimeout);
            getFeelifInstance().getTextToSpeech().stop();
            getFeelifInstance().stopVibrate();
            introductionCorrectDirection = true;
            getGame().handlePause();
            BasicDialog dialog = new BasicDialog(
                    this,
                    getString(R.string.game_pause),
                    null,
                    new String[]{
                            getString(R.string.game_continue),
                            getString(R.string.game_quit)
                    },
                    new Runnable[]{
                            () -> setGamePaused(false),
                            () -> handleEndGame(false)
                    }
            );
            // The dialog can only be left through its two buttons.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            pauseList.add(System.currentTimeMillis() - lastPauseTime);
            getGame().handleResume();
            getHandler().removeCallbacks(rHandleTimeout);
            // In state NONE, the last stored message is spoken again with its own id, so its
            // done-handler continues as before; while an answer was awaited, the direction changes
            // and, in the directions game, the instructions are spoken with UTTERANCE_AFTER_PAUSE,
            // whose completion starts a new round.
            if (gameState.getState().equals("NONE")) {
                speakInfoString(gameState.getTts(), gameState.getUtteranceId());
            } else if (gameState.getState().equals("GAME_WAITING_FOR_ANSWER")) {
                changeDirection();
                if (currentGameType == GAME_TYPE.DIRECTIONS) {
                    speakInfoString(getString(R.string.game_directions_tutorial_info_2), UTTERANCE_AFTER_PAUSE);
                }
            }
        }
    }

    /**
     * All colors of the current stage, reshuffled in place by the two generators.
     */
    private ArrayList<Feelif.AccessibilityColors> allPossibleAnswers = new ArrayList<>();
    /**
     * Correct color for each round of the stage, indexed by currentRound.
     */
    protected ArrayList<Feelif.AccessibilityColors> allStageCorrectAnswers = new ArrayList<>();
    /**
     * Colors offered in the current round, which holds the correct color.
     */
    private ArrayList<Feelif.AccessibilityColors> allCurrentRoundAnswers = new ArrayList<>();

    /**
     * Builds the stage answers first if they are missing; the index wraps, so currentPlayingColors
     * 7 with 6 answers per round reads entry 1.
     */
    protected Feelif.AccessibilityColors getCurrentColor() {
        if (allStageCorrectAnswers.isEmpty()) generateAllStageCorrectAnswers();
        return allCurrentRoundAnswers.get(currentPlayingColors % ANSWERS_PER_ROUND);
    }

    protected Feelif.AccessibilityColors getStageCorrectColor() {
        if (allStageCorrectAnswers.isEmpty()) generateAllStageCorrectAnswers();
        return allStageCorrectAnswers.get(currentRound);
    }

    /**
     * Power ups used in the current run; it is kept after powerUps drops to 0 so the reward and a
     * restarted run can use it.
     */
    private int activePowerUps = 0;

    /**
     * Timestamps and durations of pauses, sent with each XmlGame.
     */
    private ArrayList<Long> pauseList = new ArrayList<>();

    protected void updateAllAnswersList() {
        // Must run before either answer generator after a stage change, since both read
        // allPossibleAnswers and ANSWERS_PER_ROUND.
        ANSWERS_PER_ROUND = Math.min(getCurrentStage().getColors().length, ANSWERS_PER_ROUND_VIBRATION);
        allPossibleAnswers.clear();
        Collections.addAll(allPossibleAnswers, getCurrentStage().getColors());
    }

    /**
     * Walks through the shuffled colors and reshuffles at the end of each pass, so each color
     * appears once per pass; with 3 colors and 7 required hits the passes give 3, 3 and 1 entries.
     * When the game is over or the activity is not running, the old list stays.
     */
    protected void generateAllStageCorrectAnswers() {
        if (isGameOver || !isActivityRunning()) return;
        allStageCorrectAnswers.clear();
        Collections.shuffle(allPossibleAnswers);
        int index = 0;
        int answerIndex = 0;
        // The count is capped, so a stage that needs 30 hits gets 20 entries.
        int requiredHits = Math.min(getCurrentStage().getRequiredHits(currentGameType), MAX_ROUND_SIZE);
        while (index < requiredHits) {
            if (answerIndex >= allPossibleAnswers.size()) {
                Collections.shuffle(allPossibleAnswers);
                answerIndex = 0;
            }
            allStageCorrectAnswers.add(allPossibleAnswers.get(answerIndex));
            index++;
            answerIndex++;
        }
    }

    /**
     * Takes the first ANSWERS_PER_ROUND colors after a shuffle, and the modulo wraps when there
     * are fewer colors than that count.
     */
    protected void generateRoundAnswers() {
        allCurrentRoundAnswers.clear();
        Collections.shuffle(allPossibleAnswers);
        for (int i = 0; i < ANSWERS_PER_ROUND; i++) {
            allCurrentRoundAnswers.add(allPossibleAnswers.get(i % allPossibleAnswers.size()));
        }

        // In case if correct answer isn't in the list.
        if (!allCurrentRoundAnswers.contains(getStageCorrectColor())) {
            // The correct color goes in at a random position below ANSWERS_PER_ROUND, so the list
            // then holds one more entry than usual.
            allCurrentRoundAnswers.add(random.nextInt(ANSWERS_PER_ROUND), getStageCorrectColor());
        }
    }

    protected boolean shouldVibrate() {
        return getCurrentStage().getStimulates() == STIMULATES.VIBRATION || getCurrentStage().getStimulates() == STIMULATES.VIBRATION_SOUND;
    }

    protected boolean shouldPlaySound() {
        // A user setting turns sound on for every stage; otherwise the stage's stimulates value
        // decides.
        return MainFunctions.isActivated(this, "PLAY_SOUNDS") || getCurrentStage().getStimulates() == STIMULATES.SOUND || getCurrentStage().getStimulates() == STIMULATES.VIBRATION_SOUND;
    }

    /**
     * With text, the text is spoken only when the sound has finished, through the completion
     * listener; without text, the listener from an earlier call stays on the player.
     */
    public void playSoundWithTTS(String customSound, final String text, final String utterenceId) {
        Log.d(TAG, "playSoundWithTTS: custom sound = " + customSound);
        if (text != null) {
            IGNORE_SOUND = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    IGNORE_SOUND = false;
                }
            }, TTS_DELAY);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    IGNORE_SOUND = false;
                    speakInfoString(text, utterenceId);
                }
            });
        }
        playSound(customSound, false);
    }

    /**
     * reset() puts the player back in its idle state so a new source can be set whatever it played
     * before; the asset descriptor is closed once the source is set, and prepare() runs on the
     * calling thread. Any failure, such as a missing asset, is only logged, so nothing plays.
     */
    public void playSound(String sound, boolean loop) {
        Log.d(TAG, "playSound: called.");
        try {
            mediaPlayer.reset();
            AssetFileDescriptor afd;
            afd = getAssets().openFd(sound);
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            Log.d(TAG, "playSound: soundName = " + sound);
            afd.close();
            mediaPlayer.prepare();
            mediaPlayer.setLooping(loop);
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "playSound: exception: " + e.getMessage());
        }
    }

    private void stopMediaPlayer() {
        Log.d(TAG, "stopMediaPlayer: called.");
        if (!IGNORE_SOUND) {
            Log.d(TAG, "stopMediaPlayer: real stop.");
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        }
    }

    /**
     * Directions still to enter in the current power-up run; each matching gesture removes one of
     * them.
     */
    protected ArrayList<Integer> powerUpDirections;

    // Number of power ups the user has collected.
    protected int powerUps = 0;
    protected int powerUpHits = 0;
    /**
     * Set by a double tap that came while no gesture was awaited, and it blocks further double
     * taps until it is cleared.
     */
    protected boolean requestPowerUp = false;
    protected boolean powerUpActivated = false;
    /**
     * The expected directions and the user's entries, kept for the power-up round record.
     */
    private ArrayList<Integer> powerUpCorrectDirections;
    private ArrayList<Integer> powerUpUserDirections;

    /**
     * While set, an accepted gesture returns true without being handled here.
     */
    protected boolean introductionPowerUpActivated = false;
    protected GameState gameState = new GameState();

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lineSoundManager = new Feelif.LineSoundManager(this.getApplicationContext());
        handler = new Handler();
        random = new Random();

        // Acts only if a gesture is still awaited and the game is running. A tutorial goes to the
        // subclass and a power-up run fails; otherwise the movement is animated with user
        // direction -1, the round is recorded with the full time limit (except in the
        // introduction), and a fail is counted.
        rHandleTimeout = new Runnable() {
            @Override
            public void run() {
                if (listenForGesture && isActivityRunning() && isGameRunning()) {
                    getLineSoundManager().stopMusic();
                    getFeelifInstance().stopVibrate();
                    if (tutorial) {
                        handleTutorialTimeout();
                    } else if (powerUpActivated) {
                        handleIncorrectPowerUp();
                    } else {
                        isTimeout = true;
                        getGame().simulateMovement(currentGameType.toString(), tutorial, direction, -1, 0);
                        if (currentGameType != GAME_TYPE.INTRODUCTION) {
                            int reactionTime = getVehicle().getTimeLimit(currentGameType);
                            addNewXmlRound(reactionTime, -1);
                        }
                        handleIncorrectAnswer();
                    }
                }
            }
        };

        score = 0;
        sumReactionTime = 0;

        // The first call passes false because the game view has not loaded; onGameLoaded gives it
        // the level instead.
        handleNewLevel(false);

        // Every 7.5 s it plays a random bird sound, but only while a gesture is awaited and
        // nothing is paused or over.
        randomBirdSoundThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!Thread.interrupted()) {
                    if (listenForGesture && !activityPaused && !gamePaused && !isGameOver) {
                        getGame().playRandomBirdSound();
                    }
                    try {
                        Thread.sleep(7500);
                    } catch (InterruptedException e) {
                        // A pause interrupts too, and the sounds go on after it; a closing game
                        // ends the thread.
                        if (isFinishing()) return;
                        e.printStackTrace();
                    }
                }
            }
        });
        randomBirdSoundThread.start();

        // Negative directions are dropped. In always-win mode the expected direction takes the
        // place of the user's, and during a power-up run that is the first remaining power-up
        // direction.
        getFeelifInstance().setOnGameGestureListener(new Feelif.OnGameGestureListener() {
            @Override
            public void onGameGesture(int direction) {
                if (direction >= 0) {

                    // ALWAYS WIN
                    if (Functions.isAlwaysWin()) {
                        if (powerUpActivated && powerUpDirections != null && powerUpDirections.size() > 0)
                            GameActivity.this.direction = powerUpDirections.get(0);
                    }

                    handleGameGesture(Functions.isAlwaysWin() ? GameActivity.this.direction : direction);
                }
            }
        });

        // With TalkBack on, double taps are detected by talkbackDoubleTapListener instead.
        if (!Functions.isTalkBackOn(GameActivity.this)) {
            getFeelifInstance().setDoubleTapListener(new Feelif.OnCustomDoubleTapListener() {
                @Override
                public void onDoubleTap(int x, int y) {
                    handleGameDoubleTap();
                }
            }, false);
        }

        // Every speech outcome goes first through handleLocalUtteranceDone, and the subclass sees
        // it only when that returns true and the game is running; onStop passes its interrupted
        // flag as the error flag.
        getFeelifInstance().getTextToSpeech().setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String s) {
                handleUtteranceStart(s);
            }

            @Override
            public void onDone(String s) {
                if (handleLocalUtteranceDone(s, false) && isGameRunning()) {
                    handleUtteranceDone(s);
                }
            }

            @Override
            public void onError(String s) {
                if (handleLocalUtteranceDone(s, true) && isGameRunning()) {
                    handleUtteranceDone(s);
                }
            }

            @Override
            public void onStop(String s, boolean b) {
                if (handleLocalUtteranceDone(s, b) && isGameRunning()) {
                    handleUtteranceDone(s);
                }
            }
        });

        // After the subclass handles an ended animation, the next queued power-up animation
        // starts, so queued animations play one by one; an empty queue ends the chain.
        getGame().setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationEnded() {
                if (isActivityRunning() && isGameRunning()) {
                    handleAnimationEnded();
                    if (waitingForPowerUpAnimation && !powerUpDirectionsAnimationsList.isEmpty()) {
                        Log.d(TAG, "powerUp, call from animationListener!");
                        performPowerUpAnimation();
                    } else {
                        waitingForPowerUpAnimation = false;
                    }
                }
            }

            // The first load sets the level, starts the tutorial or the game, and shows the light
            // bulb when TalkBack is off; any later load resumes the game.
            @Override
            public void onGameLoaded() {
                if (firstRun) {
                    getGame().setCurrentLevel(gameLevel.getLevel().getIndex());
                    firstRun = false;
                    if (tutorial) {
                        handleTutorial();
                    } else {
                        handleBeginGame();
                    }
                    if (!Functions.isTalkBackOn(GameActivity.this)) {
                        lightBulbShown = true;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lightBulb.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                } else {
                    handleResume();
                }
            }
        });
        // Outside the Play Store build, opening the menu ends the game as a user quit without the
        // spoken game over.
        if (!Functions.isPlayStoreApp(this)) {
            getFeelifInstance().setMenuOpenListener(new Feelif.OnMenuOpenListener() {
                @Override
                public void onMenuOpen() {
                    handleEndGame(false);
                }

                @Override
                public void onMenuOpenDown() {
                }

                @Override
                public void onMenuOpenUp() {
                }
            });
        }
    }

    /**
     * Utterance ids that handleLocalUtteranceDone uses to choose the next step when speech ends.
     */
    protected static final String UTTERANCE_AFTER_POWER_UP = "after_power_up";
    protected static final String UTTERANCE_INFO = "speaking_info";
    protected static final String UTTERANCE_BEGIN = "begin";
    protected static final String UTTERANCE_OTHER = "other";
    protected static final String UTTERANCE_GAME_OVER = "game_over";
    protected static final String UTTERANCE_LEVEL_COMPLETED = "completed";
    protected static final String UTTERANCE_TUTORIAL = "tutorial";
    protected static final String UTTERANCE_AFTER_PAUSE = "after_pause";
    protected static final String UTTERANCE_POWER_UP = "power_up";

    /**
     * this method has been created to save last info string, in order to make sure we can repeat it on TextToSpeech
     * error
     */
    protected void speakInfoString(String infoString, String utterance) {
        speakInfoString(infoString, utterance, 0);
    }

    /**
     * The text and the game state are stored before speaking, even with a delay, so a resume or a
     * TalkBack error repeats this text; delayed speech is dropped if the activity has stopped
     * running by then.
     */
    protected void speakInfoString(final String infoString, final String utterance, int delay) {
        Log.d(TAG, "speakInfoString, infoString: " + infoString + ", utterance: " + utterance);
        this.infoString = infoString;
        gameState.setGameState(infoString, utterance);
        if (delay < 1) {
            getFeelifInstance().TextToSpeech(infoString, utterance);
        } else {
            this.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isActivityRunning()) {
                        getFeelifInstance().TextToSpeech(infoString, utterance);
                    }
                }
            }, delay);
        }
    }

    /**
     * Returns whether the subclass should also handle the utterance. Under TalkBack, a failed game
     * message is spoken again with its id, and handling waits for the retry. Game over, after
     * pause and power up are consumed here. After power up re-enables new rounds and falls through
     * to the subclass, begin starts a round, and level completed schedules the next level 750 ms
     * later.
     */
    private boolean handleLocalUtteranceDone(String utteranceId, boolean error) {
        if (Functions.isTalkBackOn(this) && error && isActivityRunning() && isGameRunning() &&
                (utteranceId.equals(UTTERANCE_INFO) ||
                        utteranceId.equals(UTTERANCE_BEGIN) ||
                        utteranceId.equals(UTTERANCE_GAME_OVER) ||
                        utteranceId.equals(UTTERANCE_OTHER) ||
                        utteranceId.equals(UTTERANCE_TUTORIAL) ||
                        utteranceId.equals(UTTERANCE_LEVEL_COMPLETED) ||
                        utteranceId.equals(UTTERANCE_POWER_UP) ||
                        utteranceId.equals(UTTERANCE_AFTER_POWER_UP)
                )
        ) {
            speakInfoString(infoString, utteranceId);
            return false;
        } else if (utteranceId.equals(UTTERANCE_GAME_OVER)) {
            gameOver(false);
            return false;
        } else if (utteranceId.equals(UTTERANCE_AFTER_PAUSE)) {
            handleNewRound();
            return false;
        } else if (utteranceId.equals(UTTERANCE_POWER_UP) && isGameRunning() && isActivityRunning()) {
            handlePowerUp();
            return false;
        } else if (utteranceId.equals(UTTERANCE_AFTER_POWER_UP)) {
            canStartNewRound = true;
        }

        if (isGameRunning()) {
            if (utteranceId.equals(UTTERANCE_BEGIN)) {
                handleNewRound();
                return true;
            } else if (utteranceId.equals(UTTERANCE_LEVEL_COMPLETED)) {
                handler.postDelayed(rHandleNewLevel, 750);
                return true;
            }
        }

        return true;
    }

    /**
     * State of a single-finger press that talkbackDoubleTapListener is watching.
     */
    private boolean validDoubleTapStart;
    private float doubleTapStartX;
    private float doubleTapStartY;
    private long doubleTapStartEventTime;

    // Detects a double tap from raw touch events while TalkBack is on.
    @Override
    void talkbackDoubleTapListener(MotionEvent event) {
        if (validDoubleTapStart) {
            if (event.getAction() == MotionEvent.ACTION_UP && event.getPointerCount() == 1) {
                if (event.getX() == doubleTapStartX && event.getY() == doubleTapStartY && event.getEventTime() == doubleTapStartEventTime) {
                    handleGameDoubleTap();
                }
            }
            validDoubleTapStart = false;
        } else if (event.getAction() == MotionEvent.ACTION_DOWN && event.getPointerCount() == 1) {
            validDoubleTapStart = true;
            doubleTapStartX = event.getX();
            doubleTapStartY = event.getY();
            doubleTapStartEventTime = event.getEventTime();
        }
    }

    /**
     * Needs at least one power up, no tutorial, and no run active or pending; if no gesture is
     * awaited, activation waits in requestPowerUp.
     */
    private void handleGameDoubleTap() {
        Log.d(TAG, "handleGameDoubleTap(): called.");
        boolean canActivate = powerUps > 0 && !tutorial && !powerUpActivated && !requestPowerUp;
        if (canActivate) {
            getGame().playPowerUpActivated();
            if (listenForGesture) {
                activatePowerUp();
            } else {
                requestPowerUp = true;
            }
        }
    }

    /**
     * Stops the round's timeout and stimuli and stops listening; the spoken message carries
     * UTTERANCE_POWER_UP, and its completion starts the run in handlePowerUp. The longer text is
     * used until the user has played a power up once.
     */
    protected void activatePowerUp() {
        getHandler().removeCallbacks(rHandleTimeout);
        getFeelifInstance().stopVibrate();
        getLineSoundManager().stopMusic();
        Log.d(TAG, "handleGameDoubleTap(), POWER UP ACTIVATED!");
        if (!MainFunctions.hasPlayedPowerUp(this)) {
            speakInfoString(getString(R.string.introduction_power_up_2), UTTERANCE_POWER_UP);
        } else {
            speakInfoString(getString(R.string.game_power_up_activated), UTTERANCE_POWER_UP);
        }
        listenForGesture = false;
        powerUpActivated = true;
    }

    /**
     * Picks powerUps + 1 directions from the stage and starts the timed run. If the stage has more
     * directions than power ups, each pick is removed, so two power ups on a stage with 8
     * directions give 3 distinct ones; otherwise picks can repeat, and a repeated direction must
     * be entered once for each copy.
     */
    private void handlePowerUp() {
        Log.d(TAG, "handlePowerUp(): called.");
        // A power up played again after a pause keeps the count it started with.
        if (powerUps == 0) powerUps = activePowerUps;

        MainFunctions.setPlayedPowerUp(this, true);

        // We need to find n + 1 random directions.
        ArrayList<Integer> availableDirections = new ArrayList<>(getCurrentStage().getDirections().length);
        for (int direction : getCurrentStage().getDirections()) {
            availableDirections.add(direction);
        }

        powerUpDirections = new ArrayList<>(powerUps);
        for (int i = 0; i <= powerUps; i += 1) {
            int index = random.nextInt(availableDirections.size());
            powerUpDirections.add(availableDirections.get(index));

            // Picked directions are only removed when there are enough of them to stay distinct.
            if (getCurrentStage().getDirections().length > powerUps) {
                availableDirections.remove(index);
            }
        }

        if (shouldVibrate()) PlaygroundFunctions.vibrateWithDirection(getFeelifInstance(), powerUpDirections, DELAY_BETWEEN_DIRECTIONS);

        powerUpCorrectDirections = new ArrayList<>();
        powerUpCorrectDirections.addAll(powerUpDirections);
        powerUpUserDirections = new ArrayList<>();

        getGame().vibrateBird();

        listenForGesture = true;
        // Timeout in ms: 850 per power up, DELAY_BETWEEN_DIRECTIONS for each gap, plus twice the
        // vehicle's time limit; 2 power ups with a limit of 3000 give 1700 + 200 + 6000 = 7900.
        int powerUpMax = powerUps;
        double timeLimit = getVehicle().getTimeLimit(GAME_TYPE.DIRECTIONS);

        // powerUps drops to 0 so no second run can start during this one, while activePowerUps
        // keeps the count.
        activePowerUps = powerUps;
        getGame().usePowerUps(powerUps);
        powerUps = 0;
        startTime = System.currentTimeMillis();
        getHandler().postDelayed(rHandleTimeout, powerUpMax * 850 + (powerUpMax - 1) * DELAY_BETWEEN_DIRECTIONS + (int) (timeLimit / 0.5));
    }

    /**
     * Shared cleanup for a finished run, whatever its result: stop the timeout and listening, pick
     * a new direction, stop the stimuli.
     */
    private void handleAfterPowerUp() {
        getHandler().removeCallbacks(rHandleTimeout);
        powerUpActivated = false;
        listenForGesture = false;
        changeDirection();
        getFeelifInstance().stopVibrate();
        getLineSoundManager().stopMusic();
        getGame().resetVibratingBird();
    }

    /**
     * Below the rocket, or at the rocket with one power up, the vehicle climbs activePowerUps
     * steps. At the rocket with two, it climbs one step and earns 10000 coins. Beyond that it
     * earns 10000 coins for one power up or 25000 for two. The round is recorded with the vehicle
     * index from before any upgrade.
     */
    private void handleCorrectPowerUp() {
        handleAfterPowerUp();

        int vehicleIndex = getVehicle().getIndex();
        String powerUpMessage;
        int reward = 0;
        getGame().playPowerUpSuccessful();

        // && binds tighter than ||, so the rocket test applies only together with activePowerUps
        // == 1.
        if (getVehicle().getIndex() < VEHICLE.ROCKET.getIndex() || getVehicle() == VEHICLE.ROCKET && activePowerUps == 1) {
            handleVehicleUpgrade(activePowerUps);
            queuePowerUpUpgradeAnimation(activePowerUps);
            powerUpMessage = getString(R.string.game_amazing_power_up_completed) + "\n\n" +
                    getString(R.string.game_upgraded, getVehicle().getName(this)) + "\n" +
                    getLivesInfoString() + getCurrentScoreString();
            speakInfoString(powerUpMessage, UTTERANCE_AFTER_POWER_UP);
        } else if (getVehicle() == VEHICLE.ROCKET && activePowerUps == 2) {
            reward = POWER_UP_COINS_REWARD;
            handleVehicleUpgrade(1);
            queuePowerUpUpgradeAnimation(1);
            score += reward;
            powerUpMessage = getString(R.string.game_amazing_power_up_completed) + "\n\n" +
                    getString(R.string.game_power_up_coin_reward, reward) + "\n" +
                    getString(R.string.game_upgraded, getVehicle().getName(this)) + "\n" +
                    getLivesInfoString() + getCurrentScoreString() + "\n" +
                    getString(R.string.game_directions_tutorial_info_2);
            speakInfoString(powerUpMessage, UTTERANCE_AFTER_POWER_UP);
            getGame().setScore(getString(R.string.game_score_display, score), false);
        } else {
            reward = activePowerUps == 1 ? 10000 : 25000;
            score += reward;
            powerUpMessage = getString(R.string.game_amazing_power_up_completed) + "\n\n" +
                    getString(R.string.game_power_up_coin_reward, reward) + "\n" +
                    getLivesInfoString() + getCurrentScoreString() + "\n" +
                    getString(R.string.game_directions_tutorial_info_2);
            speakInfoString(powerUpMessage, UTTERANCE_AFTER_POWER_UP);
            getGame().setScore(getString(R.string.game_score_display, score), false);
        }

        // Measured from startTime set in handlePowerUp, so it spans the whole run.
        int reactionTime = (int) (System.currentTimeMillis() - startTime);
        sumReactionTime += reactionTime;

        xmlRounds.add(new XmlPowerUpRound(reactionTime, vehicleIndex, roundNum, reward, powerUpUserDirections, powerUpCorrectDirections));
        roundNum++;
    }

    /**
     * Records the failed run with reward 0 and the entries made so far.
     */
    private void handleIncorrectPowerUp() {
        getGame().cancelPowerup();
        handleAfterPowerUp();
        String message = getString(R.string.game_oops_power_up_failed) + "\n" + getString(R.string.game_directions_tutorial_info_2);
        speakInfoString(message, UTTERANCE_AFTER_POWER_UP);

        int reactionTime = (int) (System.currentTimeMillis() - startTime);
        sumReactionTime += reactionTime;

        xmlRounds.add(new XmlPowerUpRound(reactionTime, getVehicle().getIndex(), roundNum, 0, powerUpUserDirections, powerUpCorrectDirections));
        roundNum++;
    }

    /**
     * Game-specific steps each subclass supplies; the listeners and utterance routing here call
     * them.
     */
    abstract void changeDirection();

    abstract void handleBeginGame();

    abstract void handleTutorial();

    abstract void handleUtteranceDone(String utteranceId);

    abstract void handleResume();

    abstract void handleTutorialTimeout();

    abstract void handleNewRound();

    abstract void handleAnimationEnded();

    /**
     * @return true if the whole level has been completed
     */
    protected boolean handleStageUpgrade() {
        Log.d(TAG, "handleStageUpgrade: called.");
        currentStageIndex++;
        GAME_TYPE oldGameType = currentGameType;

        if (currentStageIndex >= stages.length) {
            if (gameLevel.getLevel() == LEVEL.LEVEL_7_VIBRATION_ALL) {
                // The last level keeps its last stage and alternates the game type.
                currentStageIndex--;
                if (currentGameType == GAME_TYPE.COLORS) currentGameType = GAME_TYPE.DIRECTIONS;
                else currentGameType = GAME_TYPE.COLORS;
            } else {
                listenForGesture = false;
                getHandler().removeCallbacksAndMessages(null);
                handleLevelCompletion();
                return true;
            }
        } else {
            currentGameType = getCurrentStage().getGame_type();
        }

        // gameTypeChanged is only set here, and handleVehicleUpgrade reads it to add direction
        // instructions.
        if (currentGameType != oldGameType) gameTypeChanged = true;
        getFeelifInstance().setStopVibrateOnTouchUp(false);
        stageHits = 0;
        tutorial = getCurrentStage().isTutorial();
        startTutorial = getCurrentStage().isTutorial();
        return false;
    }

    protected int stageHits;

    /**
     * Moves one step up unless already at the spaceship, resets lives and hits, and speaks praise,
     * the new vehicle, lives, score and extraText. Reaching the car switches to night when
     * setDrawingEnabled(false, false) returns true.
     */
    protected void handleVehicleUpgrade(String extraText) {
        String infoText = "";
        // Don't upgrade from spaceship.
        if (vehicle != VEHICLE.SPACESHIP) {
            vehicle = vehicle.getUpgradeVehicle();
            hits = 0;
            fails = 0;
            getGame().upgrade();

            infoText += getGreatString(currentReactionTime);
            if (vehicle.getIndex() == VEHICLE.CAR.getIndex() && setDrawingEnabled(false, false)) {
                infoText += "\n" + getString(R.string.game_night) + "\n";
            }
            infoText += getString(R.string.game_upgraded, getVehicle().getName(this)) + "\n" + getLivesInfoString() + getCurrentScoreString() + extraText;

            handledVehicleChange = true;
        }

        if (gameTypeChanged && currentGameType == GAME_TYPE.DIRECTIONS) {
            infoText += "\n" + getString(R.string.game_directions_play_info, getStimulateString());
        }
        speakInfoString(infoText, UTTERANCE_INFO);
    }

    /**
     * Jumps the given number of places up the ladder by index, so two power ups take a vehicle at
     * index i to i + 2; nothing is spoken or animated, and the animation is queued separately.
     */
    protected void handleVehicleUpgrade(int spaces) {
        vehicle = VEHICLE.getVehicleByIndex(getVehicle().getIndex() + spaces);
        hits = 0;
        fails = 0;
        handledVehicleChange = true;
    }

    /**
     * Steps one vehicle down. Unless that reaches GAME_OVER, lives and hits reset, the drop is
     * animated, day returns below the car if the user has not disabled drawing, held power ups are
     * lost, and the change is spoken. At GAME_OVER the final crash plays, and rForceGameOver ends
     * the game FORCE_GAME_OVER_TIMEOUT ms later.
     */
    protected void handleVehicleDowngrade() {
        VEHICLE lastVehicle = vehicle;
        vehicle = vehicle.getDowngradeVehicle();
        String infoText = "";
        if (getVehicle() != VEHICLE.GAME_OVER) {
            fails = 0;
            hits = 0;
            getGame().downgrade(lastVehicle.getIndex() - vehicle.getIndex(), true);

            if (vehicle.getIndex() < VEHICLE.CAR.getIndex() && userSetDrawingDisabled == false && setDrawingEnabled(true, false)) {
                infoText += getString(R.string.game_day) + "\n";
            }

            infoText += getString(R.string.game_downgraded, getVehicle().getName(this)) + "\n";

            if (powerUps > 0) {
                getGame().usePowerUps(powerUps);
                infoText += getString(powerUps == 1 ? R.string.game_power_up_lost_1 : R.string.game_power_up_lost_2) + "\n";
                powerUps = 0;
            }

            infoText += getLivesInfoString() + getCurrentScoreString();
            handledVehicleChange = true;
            speakInfoString(infoText, UTTERANCE_INFO);
        } else {
            handler.postDelayed(rForceGameOver, FORCE_GAME_OVER_TIMEOUT);
            isGameOver = true;
            getGame().finalCrash();
        }
    }

    /**
     * Lives left are the fail limit minus fails, for example 3 - 1 = 2, which picks the two-lives
     * string; values other than 1 and 2 use the general form.
     */
    protected String getLivesInfoString() {
        int livesLeft = getVehicle().getFailLimit() - fails;
        if (livesLeft == 1) {
            return getString(R.string.game_lives_1, livesLeft) + "\n";
        } else if (livesLeft == 2) {
            return getString(R.string.game_lives_2, livesLeft) + "\n";
        } else {
            return getString(R.string.game_lives_n, livesLeft) + "\n";
        }
    }

    /**
     * The trailing space separates the score from any text appended after it.
     */
    protected String getCurrentScoreString() {
        return getString(
                R.string.game_current_score,
                score,
                LeaderBoardsFunctions.getScoreString(this, score)
        ) + " ";
    }

    /**
     * Only SOUND gives the sound word; VIBRATION_SOUND gives the vibration word.
     */
    protected String getStimulateString() {
        return getString(getCurrentStage().getStimulates() == STIMULATES.SOUND ? R.string.game_sound : R.string.game_vibration);
    }

    protected String getDirectionString(int direction) {
        return Feelif.Directions.getStringForDirection(this, direction);
    }

    /**
     * Only pure VIBRATION gives the feel word; both sound stimuli give the hear word.
     */
    protected String getSenseString() {
        return getString(getCurrentStage().getStimulates() == STIMULATES.VIBRATION ?
                R.string.game_feel :
                R.string.game_hear);
    }

    /**
     * Colors rounds have looser thresholds than the others, so 1600 ms is brilliant in the colors
     * game but fantastic in directions.
     */
    protected String getGreatString(int reactionTime) {

        if (currentGameType == GAME_TYPE.COLORS) {
            if (reactionTime < 1250) {
                return getString(R.string.game_outstanding);
            } else if (reactionTime < 1750) {
                return getString(R.string.game_brilliant);
            } else if (reactionTime < 2500) {
                return getString(R.string.game_excellent);
            } else if (reactionTime < 3000) {
                return getString(R.string.game_fantastic);
            } else if (reactionTime < 3500) {
                return getString(R.string.game_awesome);
            } else {
                return getString(R.string.game_great);
            }
        } else {
            if (reactionTime < 750) {
                return getString(R.string.game_outstanding);
            } else if (reactionTime < 1000) {
                return getString(R.string.game_brilliant);
            } else if (reactionTime < 1500) {
                return getString(R.string.game_excellent);
            } else if (reactionTime < 2500) {
                return getString(R.string.game_fantastic);
            } else if (reactionTime < 3250) {
                return getString(R.string.game_awesome);
            } else {
                return getString(R.string.game_great);
            }
        }
    }

    private Thread randomBirdSoundThread;

    /**
     * Until the game view has loaded, a loading message is spoken; clearing activityPaused lets
     * isActivityRunning return true.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (firstRun) {
            getFeelifInstance().TextToSpeech(getString(R.string.game_loading));
        }
        activityPaused = false;
    }

    // Records a (wrong/correct) answered round for the statistics.
    private void addNewXmlRound(int reactionTime, int userAnswer) {
        // Also kept in currentReactionTime for the praise after a vehicle upgrade; a userAnswer of
        // -1 marks a timeout.
        sumReactionTime += reactionTime;
        currentReactionTime = reactionTime;
        if (currentGameType == GAME_TYPE.DIRECTIONS) {
            xmlRounds.add(new XmlDirectionsRound(reactionTime, getVehicle().getIndex(), roundNum, direction, userAnswer));
        } else {
            xmlRounds.add(new XmlColorsRound(reactionTime, getVehicle().getIndex(), roundNum, getStageCorrectColor().getValue(),
                    getCurrentColor().getValue(), userAnswer));
        }
        // A non-empty round list already makes gameOver send the data, so the level-up flag is no
        // longer needed.
        sendDataForLevelUp = false;
        roundNum++;
    }

    protected int tutorialIndex;

    /**
     * Only info messages set the wait flag; other ids do not touch it.
     */
    protected void handleUtteranceStart(String utteranceId) {
        if (utteranceId.equals(UTTERANCE_INFO)) waitingForInfoTTS = true;
    }

    // General gesture handler
    // @return true if new answer was submitted and false if not.

    protected boolean handleGameGesture(int userDirection) {

        if (direction >= 0 && !handledLevelCompletion && listenForGesture && (
                currentGameType != GAME_TYPE.COLORS || tutorial || userDirection == DIRECTION_YES || userDirection == DIRECTION_NO
        )) {

            // Answers while a power up is active.
            if (powerUpActivated) {
                Log.d(TAG, "handleGameGesture, powerUpActivated = true, userDirection = " + userDirection);
                queuePowerUpAnimation(userDirection);
                powerUpUserDirections.add(userDirection);
                if (powerUpDirections.contains(userDirection)) {
                    powerUpDirections.remove((Integer) userDirection);
                    if (powerUpDirections.isEmpty()) {
                        handleCorrectPowerUp();
                    }
                } else {
                    handleIncorrectPowerUp();
                }
                return false;
            } else if (introductionPowerUpActivated) {
                return true;
            }

            getHandler().removeCallbacks(rHandleTimeout);
            if (!tutorial && currentGameType != GAME_TYPE.INTRODUCTION) {
                int reactionTime = (int) (System.currentTimeMillis() - startTime);
                // Check if gesture for direction was not done after the time was elapsed.
                if (reactionTime >= getVehicle().getTimeLimit(currentGameType)) {
                    // listenForGesture is still true here, so the posted timeout handles the late
                    // answer as a missed round, with no round recorded for it.
                    getHandler().post(rHandleTimeout);
                    return false;
                }

                addNewXmlRound(reactionTime, userDirection);
            }

            getGame().resetVibratingBird();
            getGame().hideDirections();
            listenForGesture = false;
            if (thread != null) thread.interrupt();

            // Only the colors game passes the shown color; other game types pass 0.
            getGame().simulateMovement(currentGameType.toString(), tutorial, direction, userDirection, (currentGameType == GAME_TYPE.COLORS ?
                    getCurrentColor().getValue() :
                    0));
            waitingForAnimation = true;
            getLineSoundManager().stopMusic();
            getFeelifInstance().stopVibrate();
            return true;
        }
        return false;
    }

    /**
     * Progress is levelHits * 100 / requiredLevelHits, truncated; 8 of 30 gives 26, which passes
     * 25, stores the quarter message and moves the threshold to 50. Only one milestone is taken
     * per answer, so a jump past two of them reports the next one on the following answer.
     */
    protected void handleCorrectAnswer() {
        getGame().setRightAnswer(true);
        score += getVehicle().getReward();
        hits++;
        stageHits++;
        levelHits++;
        Log.d(TAG, "Required hits: " + requiredLevelHits + ", hits: " + levelHits);
        getGame().setScore(getString(R.string.game_score_display, score));

        getGame().resetVibratingBird();
        getGame().hideDirections();

        int newProgress = (int) (((float) levelHits / (float) requiredLevelHits) * 100);
        if (newProgress >= levelPercentageInfoThreshold && newProgress < 100) {
            if (levelPercentageInfoThreshold == 25) {
                levelPercentageCompletionString = getString(R.string.game_quarter);
            } else if (levelPercentageInfoThreshold == 50) {
                levelPercentageCompletionString = getString(R.string.game_half_way_there);
            } else if (levelPercentageInfoThreshold == 75) {
                levelPercentageCompletionString = getString(R.string.game_three_quarters);
            }
            levelPercentageInfoThreshold += 25;
        }

        Log.d(TAG, "handleCorrectAnswer: newProgress = " + newProgress);

        getGame().setNewProgress(newProgress);
        canStartNewRound = true;
    }

    /**
     * Counts a fail and allows the next round; vehicle changes are left to the caller.
     */
    protected void handleIncorrectAnswer() {
        getGame().setRightAnswer(false);
        getGame().resetVibratingBird();
        getGame().hideDirections();
        fails++;
        canStartNewRound = true;
        listenForGesture = false;
    }

    /**
     * Posted 750 ms after the level-completed speech; it loads the next level with a full reset,
     * starts its tutorial or game, and lets gestures through again.
     */
    private Runnable rHandleNewLevel = new Runnable() {
        @Override
        public void run() {
            handleNewLevel(true);
            if (tutorial) {
                handleTutorial();
            } else {
                handleBeginGame();
            }
            listenForGesture = false;
            handledLevelCompletion = false;
        }
    };

    /**
     * Advances to the next level, or on the first call reads it from the intent. The previous
     * level's rounds are saved as an XmlGame under that level's index, pending callbacks are
     * cleared, and counters, power ups and the vehicle reset.
     */
    protected void handleNewLevel(boolean hardReset) {
        LEVEL previousLevel;
        if (gameLevel == null) {
            gameLevel = LevelsFunctions.getGameLevel(this, ((GameLevel) getIntent().getSerializableExtra("game_level")).getLevel());
            previousLevel = gameLevel.getLevel();
        } else {
            previousLevel = gameLevel.getLevel();
            gameLevel = gameLevel.levelCompleted();
        }

        if (xmlGames == null) {
            xmlGames = new ArrayList<>();
        }

        // Only store a game when rounds were played.
        if (xmlRounds == null || xmlRounds.size() < 1) {
            xmlRounds = new ArrayList<>();
        } else {
            // Saved as not quit by the user, since the game goes on to the next level.
            xmlGames.add(new XmlGame(MainFunctions.getToken(this), previousLevel.getIndex(), xmlRounds, pauseList,
                    score, (int) sumReactionTime, Functions.isTalkBackOn(this), MainFunctions.isActivated(this, "PLAY_SOUNDS"),
                    Functions.isGameplayShown(), false));
            xmlRounds = new ArrayList<>();
            xmlGames.get(xmlGames.size() - 1).log();
        }

        roundNum = 0;
        handler.removeCallbacksAndMessages(null);

        stages = LevelGenerator.generateLevel(this, gameLevel);
        currentStageIndex = 0;
        listenForGesture = false;
        speakStartString = true;
        hits = 0;
        stageHits = 0;
        levelHits = 0;
        fails = 0;
        direction = -1;
        currentReactionTime = 0;
        levelPercentageInfoThreshold = 25;
        if (powerUps > 0) {
            // Held power ups are passed to usePowerUps before the count drops to 0, as on a
            // downgrade.
            getGame().usePowerUps(powerUps);
        }
        powerUpHits = 0;
        powerUps = 0;
        powerUpActivated = false;
        requestPowerUp = false;
        vehicle = VEHICLE.WALKING;

        // A mixed level starts with directions; with requiredLevelHits at Integer.MAX_VALUE,
        // progress stays at 0 and no milestone is reached.
        if (getCurrentStage().getGame_type() == GAME_TYPE.COLORS_AND_DIRECTIONS) {
            currentGameType = GAME_TYPE.DIRECTIONS;
            requiredLevelHits = Integer.MAX_VALUE;
        } else {
            currentGameType = getCurrentStage().getGame_type();
            requiredLevelHits = 0;
            for (Stage stage : stages) {
                // Otherwise the target is the sum of each stage's hits for the starting game type.
                requiredLevelHits += stage.getRequiredHits(currentGameType);
            }
        }

        getFeelifInstance().setStopVibrateOnTouchUp(false);

        if (hardReset) {
            getGame().setCurrentLevel(gameLevel.getLevel().getIndex());
            getGame().reset();
            getGame().setProgress(0);
            setDrawingEnabled(true, false);
        }

        tutorial = getCurrentStage().isTutorial();
        tutorialIndex = 0;
        // The stage colors must be loaded before the correct answers are drawn from them.
        updateAllAnswersList();
        generateAllStageCorrectAnswers();
        currentRound = 0;
        differentLevelsPlayed++;
    }

    /**
     * Queue of power-up animations; waitingForPowerUpAnimation stays true while one plays, and the
     * animation listener starts the next.
     */
    private boolean waitingForPowerUpAnimation = false;
    private int powerUpUpgradeTimes = 0;
    private ArrayList<Integer> powerUpDirectionsAnimationsList = new ArrayList<>();

    /**
     * The upgrade count is a single field, so the last queued upgrade decides how far every queued
     * upgrade animation moves.
     */
    private void queuePowerUpUpgradeAnimation(int times) {
        this.powerUpUpgradeTimes = times;
        powerUpDirectionsAnimationsList.add(POWER_UP_PERFORM_UPGRADE_ANIMATION);
        if (!waitingForPowerUpAnimation) {
            performPowerUpAnimation();
        }
    }

    private void queuePowerUpAnimation(int userDirection) {
        powerUpDirectionsAnimationsList.add(userDirection);
        Log.d(TAG, "powerUp, queuePowerUpAnimation, userDirection = " + userDirection + ", powerUpDirectionsAnimationsList.size() = " + powerUpDirectionsAnimationsList.size() + ", waitingForPowerUpAnimation = " + waitingForPowerUpAnimation);
        if (!waitingForPowerUpAnimation) {
            performPowerUpAnimation();
        }
    }

    /**
     * Plays the head of the queue, either a movement in tutorial mode for a user direction or the
     * upgrade by powerUpUpgradeTimes, and removes it.
     */
    private void performPowerUpAnimation() {
        if (!powerUpDirectionsAnimationsList.isEmpty()) {
            Log.d(TAG, "powerUp, performPowerUpAnimation, userDirection = " + powerUpDirectionsAnimationsList.get(0));
            if (powerUpDirectionsAnimationsList.get(0) < Integer.MAX_VALUE) {
                getGame().simulateMovement(currentGameType.toString(), true, direction, powerUpDirectionsAnimationsList.get(0), 0);
            } else {
                getGame().upgrade(powerUpUpgradeTimes);
            }
            waitingForPowerUpAnimation = true;
            powerUpDirectionsAnimationsList.remove(0);
        }
    }

    private static final String LEVEL_COMPLETED_FILE = "level_completed.MP3";

    /**
     * Runs once per level: it stops input and pending callbacks, then plays the completion sound
     * and speaks the result. When this is the highest level reached so far, the stored level goes
     * up by one and the statistics are sent even without rounds; in the Play Store build that
     * first completion adds 10 to the discount for the introduction and 20 for levels 1 and 2.
     */
    private void handleLevelCompletion() {
        Log.d(TAG, "handleLevelCompletion: called.");
        if (!handledLevelCompletion) {
            Log.d(TAG, "handleLevelCompletion: handling...");
            handledLevelCompletion = true;
            listenForGesture = false;
            canStartNewRound = false;
            handler.removeCallbacksAndMessages(null);

            String message = getString(R.string.game_level_completed, gameLevel.getLevelName(this), score,
                    LeaderBoardsFunctions.getScoreString(this, score));

            // Proceed when user reached new level.
            if (MainFunctions.getLevel(this) <= gameLevel.getLevelNum()) {
                MainFunctions.setLevel(this, gameLevel.getLevelNum() + 1);
                sendDataForLevelUp = true;

                if (Functions.isPlayStoreApp(this)) {
                    if (gameLevel.getLevel() == LEVEL.LEVEL_0_INTRODUCTION) {
                        userDiscount += 10;
                    } else if (gameLevel.getLevel() == LEVEL.LEVEL_1_VIBRATION_DIRECTIONS_BASIC || gameLevel.getLevel() == LEVEL.LEVEL_2_VIBRATION_DIRECTIONS_DIAGONAL) {
                        userDiscount += 20;
                    }
                }
            }
            playSoundWithTTS(LEVEL_COMPLETED_FILE, message, UTTERANCE_LEVEL_COMPLETED);
        }
    }

    /**
     * Runs once. Either it speaks game over, whose completion calls gameOver as not quit, or it
     * ends at once as a user quit.
     */
    public void handleEndGame(boolean speakGameOver) {
        if (!handledGameOver) {
            handledGameOver = true;
            if (speakGameOver) {
                speakInfoString(getString(R.string.game_game_over), UTTERANCE_GAME_OVER);
            } else {
                gameOver(true);
            }
        }
    }

    /**
     * Sends the statistics if there are rounds, a level-up or saved games, except in always-win
     * mode. It then returns the level, score, reaction time and discount to the caller and
     * finishes.
     */
    private void gameOver(boolean userQuit) {
        sumReactionTime = Math.max(1000, sumReactionTime);
        // A level-up, or a level completed in this game, with no later rounds still sends a game,
        // with an empty round list; a quit before the next level starts keeps the completed
        // level's rounds in it.
        if ((xmlRounds != null && xmlRounds.size() > 0) || sendDataForLevelUp || !xmlGames.isEmpty()) {

            if (xmlRounds == null) {
                xmlRounds = new ArrayList<>();
            }

            xmlGames.add(new XmlGame(MainFunctions.getToken(this), gameLevel.getLevel().getIndex(), xmlRounds, pauseList,
                    score, (int) sumReactionTime, Functions.isTalkBackOn(this),
                    MainFunctions.isActivated(this, "PLAY_SOUNDS"),
                    Functions.isGameplayShown(), userQuit));

            if (!Functions.isAlwaysWin()) {
                GameUploadHandler gameUploadHandler = new GameUploadHandler(GameActivity.this);
                gameUploadHandler.execute(new XmlGameStatsRequest(xmlGames));
            }

            xmlGames.get(xmlGames.size() - 1).log();
        }

        getGame().handleGameOver();

        Intent result = new Intent();
        result.putExtra("game_level", gameLevel);
        result.putExtra("game_score", score);
        result.putExtra("game_sum_react_time", (int) sumReactionTime);
        result.putExtra("user_discount", userDiscount);

        // skip_finish is set when the user quits the first tutorial level with no score, or before
        // the view has loaded.
        if ((userQuit && tutorial && this.score == 0 && differentLevelsPlayed == 1) || firstRun) {
            result.putExtra("skip_finish", true);
        }

        setResult(RESULT_OK, result);

        finish();
    }

    /**
     * Ends the game with the spoken game over after the final crash, or after a stop that came
     * once the last life was gone.
     */
    private Runnable rForceGameOver = new Runnable() {
        @Override
        public void run() {
            handleEndGame(true);
        }
    };

    @Override
    public void onBackPressed() {
        // Only the Play Store build reacts to back, by pausing the game.
        if (Functions.isPlayStoreApp(this)) {
            stopAllGameElements();
            if (!(handledGameOver || isGameOver || gamePaused)) {
                setGamePaused(true);
            }
        }
    }

    /**
     * Clears every pending callback, stops the sound if IGNORE_SOUND allows it, and interrupts
     * both threads; the bird thread keeps running after that unless the activity is finishing.
     */
    private void stopAllGameElements() {
        handler.removeCallbacks(rHandleNewLevel);
        handler.removeCallbacksAndMessages(null);
        stopMediaPlayer();
        if (thread != null) {
            thread.interrupt();
        }
        if (randomBirdSoundThread != null) {
            randomBirdSoundThread.interrupt();
        }
        // A game that is over but not yet ended still ends; its pending end was removed above.
        if (isGameOver && !handledGameOver) handler.postDelayed(rForceGameOver, FORCE_GAME_OVER_TIMEOUT);
    }

    /**
     * Leaving the activity stops all game elements and opens the pause dialog, or ends the game if
     * the view has not loaded yet.
     */
    @Override
    public void onPause() {
        super.onPause();
        activityPaused = true;
        stopAllGameElements();
        if (!(handledGameOver || isGameOver || gamePaused)) {
            setGamePaused(true);
        }
    }

    /**
     * Frees the line sound manager and drops any callbacks still pending.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        lineSoundManager.destroy();
        handler.removeCallbacksAndMessages(null);
    }

}
