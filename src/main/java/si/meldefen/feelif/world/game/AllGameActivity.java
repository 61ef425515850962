/*
 * Runs an introduction, a directions game and a colors game as a chain of callbacks on one shared
 * handler. Each step speaks text tagged with an utterance id, and handleUtteranceDone picks the
 * next step from that id. startNewRound posts rStartNewRound, which calls handleNewRound to choose
 * the stimulus and then handleDirection, handleColors or handleIntroductionDirection to vibrate,
 * play sound and arm rHandleTimeout. Gestures go through handleGameGesture to a handler for each
 * mode, which calls handleCorrectAnswer or handleIncorrectAnswer, and these speak feedback that
 * feeds back into handleUtteranceDone. Flags such as listenForGesture, tutorial,
 * waitingForAnimation, waitingForInfoTTS and introductionPhase are shared across all of these and
 * decide which branch each callback takes.
 */
package si.meldefen.feelif.world.game;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

import si.meldefen.feelif.world.R;
import si.meldefen.feelif.world.activityFunctions.MainFunctions;
import si.meldefen.feelif.world.activityFunctions.PlaygroundFunctions;
import si.meldefen.feelif.world.general.Constants;
import si.meldefen.feelif.world.general.Functions;
import si.meldefen.feelif.world.general.GAME_TYPE;
import si.meldefen.feelif.world.general.STIMULATES;

public class AllGameActivity extends GameActivity {
    private static final String TAG = AllGameActivity.class.getSimpleName();

    /**
     * Stays 0 while single directions from INTRODUCTION_DIRECTIONS are practised.
     * handleCorrectAnswer raises it to 1 once the index passes the end, and handleUtteranceDone
     * raises it to 2 after the power-up prompt has been spoken.
     */
    private int introductionPhase = 0;
    /**
     * Index into INTRODUCTION_DIRECTIONS, advanced on each correct introduction swipe; the phase
     * moves past 0 before this can be read out of range.
     */
    private int introductionDirectionIndex;
    /**
     * The swipe the user made in phase 0, read back in the introduction oops message.
     */
    private int userIntroductionDirection;
    /**
     * Directions still owed in the power-up phase. Each matching swipe removes one, an empty list
     * means the power-up is complete, and handleIntroductionDirection refills it with 0 and 1 on
     * every attempt.
     */
    private ArrayList<Integer> introductionPowerUp = new ArrayList<>();

    /**
     * While true, the next non-tutorial directions round draws a new random color and direction.
     * Correct answers, downgrades, handleBeginGame and changeDirection() set it.
     */
    private boolean changeDirection = true;
    /**
     * Set when a tutorial gesture arrives, so an "other" utterance finishing afterwards does not
     * replay the direction cue (case 3 of handleUtteranceDone).
     */
    private boolean tutorialDirectionPerformed = false;
    /**
     * False after a correct "no" in the colors game; handleCorrectAnswer then leaves currentRound
     * unchanged once and resets this to true.
     */
    private boolean changeColor = true;

    /**
     * The last swipe in the regular directions game, read by the delayed oops message in
     * handleIncorrectAnswer.
     */
    private int userDirection;
    /**
     * Base time for the reaction time passed to getGreatString. It is reset when a tutorial prompt
     * finishes and each time rStartNewRound starts a round.
     */
    private long tutorialStartTime;

    /**
     * Posted 1250 ms after the info speech that follows a vehicle change. In directions mode it
     * speaks the info again as "speaking_info"; handledVehicleChange is now false, so that
     * speech's completion reaches the plain round-start branch. In colors mode it starts the round
     * directly.
     */
    private Runnable rDelayGamePlay = new Runnable() {
        @Override
        public void run() {
            if (!isActivityRunning())
                return;

            if (currentGameType == GAME_TYPE.DIRECTIONS) {
                speakInfoString(getString(R.string.game_directions_tutorial_info_2), "speaking_info");
                return;
            }

            // startNewRound refuses to post while waitingForInfoTTS is set, so it must be cleared
            // first.
            waitingForInfoTTS = false;
            startNewRound();
        }
    };

    /**
     * No bounds check; callers rely on introductionDirectionIndex being below
     * INTRODUCTION_DIRECTIONS.length.
     */
    private int getIntroductionDirection() {
        return INTRODUCTION_DIRECTIONS[introductionDirectionIndex];
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Introduction mode starts in tutorial mode with the first introduction direction, the
        // stage's first color and the two power-up directions 0 and 1.
        if (currentGameType == GAME_TYPE.INTRODUCTION) {
            introductionPowerUp.add(0);
            introductionPowerUp.add(1);

            introductionDirectionIndex = 0;
            direction = getIntroductionDirection();
            color = getCurrentStage().getColors()[0];

            tutorial = true;
        }
    }

    /**
     * Phase 0 cues only the current introduction direction. Later phases cue both power-up
     * directions, refilling the list so a retry after a failed attempt starts from [0, 1].
     */
    private void handleIntroductionDirection() {
        ArrayList<Integer> directions = new ArrayList<>();

        if (introductionPhase == 0)
            directions.add(getIntroductionDirection());
        else {
            introductionPowerUp.clear();
            introductionPowerUp.add(0);
            introductionPowerUp.add(1);

            introductionPowerUpActivated = true;

            directions.addAll(introductionPowerUp);
        }

        // Output is skipped when the activity is not running or the level is already complete, but
        // the timeout below is posted either way.
        if (isActivityRunning() && !handledLevelCompletion) {
            if (shouldVibrate())
                PlaygroundFunctions.vibrateWithDirection(getFeelifInstance(), directions, DELAY_BETWEEN_DIRECTIONS);

            getGame().vibrateBird();

            if (introductionPhase == 0)
                getGame().showDirections(new int[] {getIntroductionDirection()});
            else
                getGame().showDirections(new int[] {0, 1});
        }

        // The timeout is INTRODUCTION_TIMEOUT in phase 0 and INTRODUCTION_TIMEOUT_2 in the
        // power-up phases.
        getHandler().postDelayed(rHandleTimeout, introductionPhase == 0 ? INTRODUCTION_TIMEOUT : INTRODUCTION_TIMEOUT_2);
    }

    /**
     * The expected answer is always YES in the tutorial, because each tutorial color is presented
     * as the asked-for one. Otherwise it is YES when the current color equals the stage's correct
     * color and NO when it does not.
     */
    private void handleColors(boolean setTimers) {
        Log.d(TAG, "handleColors(): called.");

        if (tutorial)
            direction = DIRECTION_YES;
        else
            direction = getCurrentColor() == getStageCorrectColor() ? DIRECTION_YES : DIRECTION_NO;

        if (isActivityRunning() && !handledLevelCompletion) {
            if (shouldVibrate())
                getFeelifInstance().Vibrate(PlaygroundFunctions.generateColorsVibration(tutorial ? color : getCurrentColor()), 0, Functions.isSoundVibration());

            if (shouldPlaySound()) {
                // The melody fills the time limit after an offset of at least 200 ms. A limit of
                // 4000 gives offset max(200, 1000) = 1000 and stepTime (4000 - 1000) / 4 = 750 ms;
                // a limit of 400 gives offset 200 and stepTime 50 ms.
                int stepOffset = Math.max(200, getVehicle().getTimeLimit(currentGameType) / 4);
                int stepTime = (getVehicle().getTimeLimit(currentGameType) - stepOffset) / 4;

                // The thread is kept in a field so gesture handling can interrupt it. It checks
                // for an interrupt and for a running activity before each note, and an interrupt
                // during the sleep ends the loop through the catch.
                thread = new Thread(new Runnable() {
                    public void run() {
                        try {
                            for (int i : MELODY) {
                                if (Thread.interrupted())
                                    break;

                                if (!isActivityRunning())
                                    break;

                                getLineSoundManager().playMusicGame((tutorial ? color : getCurrentColor()).getValue(), i, 0);
                                Thread.sleep(stepTime);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
                thread.start();
            }

            getGame().vibrateBird();
        }

        // Gestures are accepted from this point even when the output above was skipped.
        listenForGesture = true;

        // The tutorial path passes false, because there the timeout is armed separately: by a
        // delayed runnable for colors, or by case 3 of handleUtteranceDone for directions.
        if (setTimers) {
            startTime = System.currentTimeMillis();
            getHandler().postDelayed(rHandleTimeout, tutorial ? TUTORIAL_TIMEOUT : getVehicle().getTimeLimit(currentGameType));
        }
    }

    /**
     * Plays the current direction as vibration and/or as sound in the current color, and shows the
     * arrow only in the tutorial.
     */
    private void handleDirection(boolean setTimers) {
        if (isActivityRunning() && !handledLevelCompletion) {
            if (shouldVibrate())
                PlaygroundFunctions.vibrateWithDirection(getFeelifInstance(), direction);

            if (shouldPlaySound())
                getLineSoundManager().playMusic(color.getValue(), direction);

            if (tutorial)
                getGame().showDirections(new int[] {direction});

            getGame().vibrateBird();
        }

        listenForGesture = true;

        if (setTimers) {
            // The game state is marked as waiting for an answer only outside the tutorial.
            if (!tutorial)
                gameState.setGameState("GAME_WAITING_FOR_ANSWER");

            startTime = System.currentTimeMillis();
            getHandler().postDelayed(rHandleTimeout, tutorial ? TUTORIAL_TIMEOUT : getVehicle().getTimeLimit(currentGameType));
        }
    }

    @Override
    void changeDirection() {
        changeDirection = true;
    }

    @Override
    void handleUtteranceDone(String utteranceId) {
        // Unknown ids such as "begin" and "completed" stay at -1 and match no case below, so their
        // completion triggers nothing here.
        int id = -1;
        switch (utteranceId) {
            case "speaking_info":
                id = 1;
                break;

            case "after_power_up":
                id = 0;
                break;

            case "tutorial":
                id = 2;
                break;

            case "other":
                id = 3;
                break;

        }

        switch (id) {
            case 0:
            case 1:
                // The order of the checks matters. A pending tutorial start comes first, the
                // colors tutorial waits for gestures instead, and after a vehicle change the round
                // is delayed through rDelayGamePlay.
                if (startTutorial) {
                    handleTutorial();
                    startTutorial = false;
                } else if (tutorial && currentGameType == GAME_TYPE.COLORS) {
                    // ignore, for now
                } else if (!tutorial && (currentGameType == GAME_TYPE.COLORS || currentGameType == GAME_TYPE.DIRECTIONS) && handledVehicleChange) {
                    handledVehicleChange = false;
                    getHandler().postDelayed(rDelayGamePlay, 1250);
                } else {
                    waitingForInfoTTS = false;

                    // The power-up prompt spoken as the introduction enters phase 1 ends here. The
                    // phase moves to 2 and "let's try" is spoken; that speech ends here again with
                    // phase 2 and starts the power-up round.
                    if (currentGameType == GAME_TYPE.INTRODUCTION && introductionPhase == 1) {
                        introductionPhase++;

                        speakInfoString(getString(R.string.introduction_power_up_lets_try), "speaking_info");
                        getGame().usePowerUps(1000);
                    }
                    else
                        startNewRound();
                }
                break;

            case 2:
                // A tutorial prompt has finished. Gestures are opened, new rounds are blocked
                // until a gesture arrives, and the stimulus is played without a timer.
                listenForGesture = true;
                canStartNewRound = false;
                tutorialDirectionPerformed = false;

                // If the user still hasn't swiped after 1 s, the swipe hint is spoken as "other".
                // Case 3 then replays the cue with a timer unless a gesture arrived meanwhile.
                if (currentGameType == GAME_TYPE.DIRECTIONS) {
                    handleDirection(false);

                    // repeat the swipe info
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (listenForGesture && isActivityRunning())
                                speakInfoString(getString(R.string.game_directions_tutorial_info_swipe, getDirectionString(direction), getString(getCurrentStage().getStimulates() == STIMULATES.SOUND ? R.string.game_hear : R.string.game_feel), getStimulateString(), getDirectionString(direction)), "other");
                        }
                    }, 1000);
                } else {
                    // If the user still hasn't answered after 1 s, the continue hint is spoken and
                    // the timeout restarts at TUTORIAL_TIMEOUT.
                    handleColors(false);

                    // repeat tutorial continue info
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (listenForGesture && isActivityRunning()) {
                                speakInfoString(getString(R.string.game_colors_tutorial_continue), "other");
                                getHandler().removeCallbacks(rHandleTimeout);
                                getHandler().postDelayed(rHandleTimeout, TUTORIAL_TIMEOUT);
                            }
                        }
                    }, 1000);
                }

                // Reaction time in the tutorial is measured from the moment the prompt finished.
                tutorialStartTime = System.currentTimeMillis();
                break;

            case 3:
                if (currentGameType == GAME_TYPE.DIRECTIONS && tutorial && !tutorialDirectionPerformed)
                    handleDirection(true);
                break;
        }
    }

    @Override
    protected boolean handleGameGesture(int direction) {
        // A false result from the base class means the gesture is not taken; this method still
        // returns true.
        if (!super.handleGameGesture(direction))
            return true;

        if (currentGameType == GAME_TYPE.INTRODUCTION)
            handleGameGestureIntroduction(direction);
        else if (tutorial) {
            // Clears every pending callback on the handler, including timeouts and the delayed
            // repeat hints, before the tutorial answer is judged.
            getHandler().removeCallbacksAndMessages(null);
            canStartNewRound = true;

            tutorialDirectionPerformed = true;

            if (currentGameType == GAME_TYPE.DIRECTIONS)
                handleGameGestureDirectionsTutorial(direction);
            else
                handleGameGestureColorsTutorial(direction);
        } else {
            if (currentGameType == GAME_TYPE.DIRECTIONS)
                handleGameGestureDirections(direction);
            else
                handleGameGestureColors(direction);
        }

        return true;
    }

    private void handleGameGestureIntroduction(int direction) {
        Log.d(TAG, "handleGameGestureIntroduction: called.");

        // Phase 0 compares the swipe with the current introduction direction. In later phases each
        // swipe must be one of the remaining power-up directions, and any other swipe fails the
        // whole attempt.
        if (introductionPhase == 0) {
            userIntroductionDirection = direction;

            if (direction == getIntroductionDirection()) {
                introductionCorrectDirection = true;
                handleCorrectAnswer();
            } else {
                introductionCorrectDirection = false;
                handleIncorrectAnswer();
            }
        } else {
            if (introductionPowerUp.contains(direction)) {
                // Integer.valueOf makes this remove by value; remove(int) would remove by
                // position.
                introductionPowerUp.remove(Integer.valueOf(direction));

                // The last owed direction has been swiped. The method stops the timeout, cues,
                // melody thread, music and vibration, animates the move and waits for the
                // animation before reporting success.
                if (introductionPowerUp.isEmpty()) {
                    getHandler().removeCallbacks(rHandleTimeout);
                    getGame().resetVibratingBird();
                    getGame().hideDirections();

                    listenForGesture = false;

                    if (thread != null)
                        thread.interrupt();

                    getGame().simulateMovement(currentGameType.toString(), tutorial, this.direction, direction, currentGameType == GAME_TYPE.COLORS ? getCurrentColor().getValue() : 0);

                    waitingForAnimation = true;

                    getLineSoundManager().stopMusic();
                    getFeelifInstance().stopVibrate();

                    handleCorrectAnswer();
                } else {
                    // Partial progress: with [0, 1] left, a swipe of 0 leaves [1], so only
                    // direction 1 is shown next.
                    getGame().simulateMovement(currentGameType.toString(), tutorial, this.direction, direction, currentGameType == GAME_TYPE.COLORS ? getCurrentColor().getValue() : 0);
                    getGame().hideDirections();
                    getGame().showDirections(new int[]{introductionPowerUp.get(0)});
                }
            } else {
                // A wrong swipe tears down the same way as success. handleIncorrectAnswer then
                // clears waitingForAnimation in this phase so the retry round is not blocked.
                getHandler().removeCallbacks(rHandleTimeout);
                getGame().resetVibratingBird();
                getGame().hideDirections();

                listenForGesture = false;

                if (thread != null)
                    thread.interrupt();

                getGame().simulateMovement(currentGameType.toString(), tutorial, this.direction, direction, currentGameType == GAME_TYPE.COLORS ? getCurrentColor().getValue() : 0);

                waitingForAnimation = true;

                getLineSoundManager().stopMusic();
                getFeelifInstance().stopVibrate();

                handleIncorrectAnswer();
            }
        }
    }

    /**
     * Only YES is correct here. tutorialIndex walks through the stage's colors: with three colors
     * it goes 0 to 1 to 2 to 3, and reaching 3 ends the tutorial with play info spoken as
     * "speaking_info".
     */
    private void handleGameGestureColorsTutorial(int direction) {
        if (direction == DIRECTION_YES) {
            tutorialIndex++;
            if (tutorialIndex >= getCurrentStage().getColors().length) {
                tutorial = false;
                speakInfoString(getGreatString((int)(System.currentTimeMillis() - tutorialStartTime)) + " " + getString(R.string.game_directions_tutorial_begin) + "\n" + getString(R.string.game_colors_play_info), "speaking_info");
                return;
            }

            color = getCurrentStage().getColors()[tutorialIndex];
            speakInfoString(getGreatString((int)(System.currentTimeMillis() - tutorialStartTime)) + " " + getString(R.string.game_directions_tutorial_info_2) + getString(R.string.game_colors_tutorial_info, getStimulateString(), color.getName(this)), "tutorial");
        } else {
            // The "tutorial" id sends the completion to case 2, which replays the same color cue;
            // the timeout is restarted here as well.
            speakInfoString(getString(R.string.game_directions_tutorial_oops, getDirectionString(direction), getDirectionString(DIRECTION_YES)), "tutorial");

            getHandler().removeCallbacks(rHandleTimeout);
            getHandler().postDelayed(rHandleTimeout, TUTORIAL_TIMEOUT);
        }
    }

    private void handleGameGestureColors(int direction) {
        // A correct answer is YES on a match or NO on a mismatch; changeColor records which of the
        // two it was.
        boolean match = getCurrentColor().equals(getStageCorrectColor());

        if (match && direction == DIRECTION_YES) {
            changeColor = true;
            handleCorrectAnswer();
        } else if (!match && direction == DIRECTION_NO) {
            changeColor = false;
            handleCorrectAnswer();
        } else
            handleIncorrectAnswer();
    }

    /**
     * Walks through the stage's directions the same way the colors tutorial walks its colors,
     * ending the tutorial after the last one.
     */
    private void handleGameGestureDirectionsTutorial(int direction) {
        if (direction == this.direction) {
            tutorialIndex++;
            if (tutorialIndex >= getCurrentStage().getDirections().length) {
                tutorial = false;
                speakInfoString(getGreatString((int)(System.currentTimeMillis() - tutorialStartTime))+ " " + getString(R.string.game_directions_tutorial_begin) + "\n" + getString(R.string.game_directions_play_info, getStimulateString()), "speaking_info");
                return;
            }

            this.direction = getCurrentStage().getDirections()[tutorialIndex];
            speakInfoString(getGreatString((int)(System.currentTimeMillis() - tutorialStartTime)) + " " + getString(R.string.game_directions_tutorial_info_2) + getString(R.string.game_directions_tutorial_info, getStimulateString(), getDirectionString(this.direction)), "tutorial");
        } else {
            // The "speaking_info" completion reaches startNewRound. Because canStartNewRound was
            // set in handleGameGesture, handleNewRound replays the same direction with a timer,
            // since changeDirection is ignored while tutorial is true.
            speakInfoString(getString(R.string.game_directions_tutorial_oops, getDirectionString(direction), getDirectionString(this.direction)), "speaking_info");
        }
    }

    private void handleGameGestureDirections(int direction) {
        userDirection = direction;
        if (direction == this.direction)
            handleCorrectAnswer();
        else
            handleIncorrectAnswer();
    }

    @Override
    void handleNewRound() {
        if (isGameOver)
            return;

        if (currentGameType == GAME_TYPE.INTRODUCTION) {
            if (!handledLevelCompletion) {
                listenForGesture = true;
                handleIntroductionDirection();
            }
        } else {
            canStartNewRound = false;

            if (currentGameType == GAME_TYPE.DIRECTIONS) {
                // A pending power-up request replaces this round with activatePowerUp; in the
                // tutorial it is only discarded.
                if (requestPowerUp) {
                    requestPowerUp = false;

                    if (!tutorial) {
                        activatePowerUp();

                        return;
                    }
                }

                // Draws a random color and redraws the direction while it equals the old one, but
                // only when the stage has more than two directions. With directions {0, 1, 2} and
                // old 1, the draw repeats until 0 or 2; with two or fewer directions a repeat is
                // allowed.
                if (changeDirection && !tutorial) {
                    color = getCurrentStage().getColors()[random.nextInt(getCurrentStage().getColors().length)];

                    int oldDirection = this.direction;
                    do {
                        this.direction = getCurrentStage().getDirections()[random.nextInt(getCurrentStage().getDirections().length)];
                    } while (oldDirection == this.direction && getCurrentStage().getDirections().length > 2);

                    changeDirection = false;
                }

                handleDirection(true);
            } else {
                // The question is spoken first. Its completion calls startNewRound, and
                // rStartNewRound, seeing canStartNewRound false and no gesture expected, calls
                // handleColors(true).
                if (!tutorial) {
                    generateRoundAnswers();
                    speakInfoString(getString(R.string.game_colors_is_this_color, getStageCorrectColor().getName(this)), "speaking_info");
                }
            }
        }
    }

    @Override
    protected void handleCorrectAnswer() {
        if (currentGameType == GAME_TYPE.INTRODUCTION) {
            // Advances through INTRODUCTION_DIRECTIONS. Passing the last one moves the
            // introduction to phase 1 without reading an out-of-range direction.
            introductionDirectionIndex++;
            if (introductionDirectionIndex >= INTRODUCTION_DIRECTIONS.length)
                introductionPhase++;
            else {
                direction = getIntroductionDirection();
                getFeelifInstance().TextToSpeech(getGreatString((int)(System.currentTimeMillis() - tutorialStartTime)), "other");
            }

            // In phase 1 or later the list is non-empty only just after entering phase 1, so this
            // speaks the power-up prompt. An empty list means the power-up was completed, which
            // finishes the level.
            if (introductionPhase > 0 ) {
                if (introductionPowerUp.isEmpty()) {
                    introductionPowerUpActivated = false;

                    // The stored level is raised to the next level only if it is not already past
                    // this one.
                    if (MainFunctions.getLevel(this) <= getGameLevel().getLevelNum())
                        MainFunctions.setLevel(this, getGameLevel().getLevelNum() + 1);

                    handledLevelCompletion = true;
                    listenForGesture = false;

                    getGame().usePowerUps(-1);
                    // The "completed" id is not handled by handleUtteranceDone, so nothing follows
                    // this speech there.
                    speakInfoString(getString(R.string.introduction_power_up_completed) + " " + getString(R.string.game_introduction_completed, getGameLevel().getLevelName(this)), "completed");

                    MainFunctions.setPlayedPowerUp(this, true);
                } else
                    speakInfoString(getGreatString((int)(System.currentTimeMillis() - tutorialStartTime)) + " " + getString(R.string.introduction_power_up), "speaking_info");
            }
        } else {
            super.handleCorrectAnswer();

            Log.d(TAG, "handleCorrectAnswer: called.");

            // handle speaking new round stage change and combo info
            String comboString = "";
            // Reaching the stage's required hits attempts a stage upgrade; a true result from
            // handleStageUpgrade ends this method. Otherwise the answer lists are rebuilt and the
            // stage's start text is appended to the feedback.
            if (stageHits >= getCurrentStage().getRequiredHits(currentGameType)) {
                if (handleStageUpgrade())
                    return;

                updateAllAnswersList();
                generateAllStageCorrectAnswers();

                if (getCurrentStage().getStartTTS() != null && getCurrentStage().getStartTTS().length() > 0)
                    comboString = "\n" + getCurrentStage().getStartTTS() + "\n";
            }

            if (currentGameType == GAME_TYPE.DIRECTIONS) {
                changeDirection = true;

                // When hits reach the vehicle requirement, the vehicle upgrade takes over the
                // feedback.
                if (hits >= getVehicle().getRequiredHits()) {
                    handleVehicleUpgrade(comboString);
                } else {
                    // Power-up progress accumulates only while powerUps is below MAX_POWER_UPS.
                    // When it reaches REQUIRED_HITS_FOR_POWER_UP, one power-up is awarded and the
                    // counter restarts.
                    if (powerUps < MAX_POWER_UPS)
                        powerUpHits++;

                    String toSpeak = getGreatString(currentReactionTime) + "\n";

                    if (powerUpHits >= REQUIRED_HITS_FOR_POWER_UP) {
                        powerUps++;
                        getGame().collectPowerUp();
                        powerUpHits = 0;

                        toSpeak += getString(R.string.game_got_power_up, powerUps, getString(powerUps == 1 ? R.string.game_power_up_1 : R.string.game_power_up_2)) + "\n";

                        // The first and second power-ups get an extra explanation until the player
                        // has played a power-up.
                        if (!MainFunctions.hasPlayedPowerUp(this)) {
                            switch (powerUps) {
                                case 1:
                                    toSpeak += getString(R.string.introduction_power_up_first_collected) + "\n" + getString(R.string.game_directions_tutorial_info_2) + "\n";
                                    break;

                                case 2:
                                    toSpeak += getString(R.string.introduction_power_up_second_collected) + "\n" + getString(R.string.game_directions_tutorial_info_2) + "\n";
                                    break;
                            }
                        }
                    }

                    // The level completion percentage is spoken once and then cleared.
                    if (levelPercentageCompletionString != null && !levelPercentageCompletionString.isEmpty()) {
                        toSpeak += "\n" + levelPercentageCompletionString + "\n";
                        levelPercentageCompletionString = null;
                    }

                    if (gameTypeChanged)
                        toSpeak += getString(R.string.game_directions_play_info, getStimulateString()) + "\n";

                    speakInfoString(toSpeak + comboString, "speaking_info");
                }
            } else {
                // A vehicle upgrade in the colors game rebuilds the answer lists and restarts from
                // round 0.
                if (hits >= getVehicle().getRequiredHits()) {
                    handleVehicleUpgrade(comboString);

                    updateAllAnswersList();
                    generateAllStageCorrectAnswers();
                    currentRound = 0;
                } else {
                    // A correct YES moves to the next answer, while a correct NO keeps the same
                    // currentRound and re-arms changeColor. Once currentRound passes the end of
                    // the list, new answers are generated and it wraps to 0.
                    if (changeColor)
                        currentRound++;
                    else
                        changeColor = true;

                    if (currentRound >= allStageCorrectAnswers.size()) {
                        generateAllStageCorrectAnswers();

                        currentRound = 0;
                    }

                    speakInfoString(getGreatString(currentReactionTime) + comboString, "speaking_info");
                }
            }

            // Cleared so the play-info text added after a game type change is spoken only once.
            gameTypeChanged = false;
        }
    }

    @Override
    protected void handleIncorrectAnswer() {
        if (currentGameType == GAME_TYPE.INTRODUCTION) {
            // Phase 0 names the wrong swipe and the expected one. Later phases report the failed
            // power-up and clear waitingForAnimation, because startNewRound will not post while it
            // is set.
            if (introductionPhase == 0)
                speakInfoString(getString(R.string.introduction_oops, getDirectionString(userIntroductionDirection), getDirectionString(getIntroductionDirection())), "speaking_info");
            else {
                waitingForAnimation = false;
                speakInfoString(getString(R.string.introduction_power_up_failed), "speaking_info");
            }
        } else {
            super.handleIncorrectAnswer();

            if (currentGameType == GAME_TYPE.DIRECTIONS) {
                // Reaching the fail limit downgrades the vehicle and forces a new direction.
                // Otherwise feedback is spoken after 500 ms, in its timeout wording when isTimeout
                // is set, and the flag is consumed there.
                if (fails >= getVehicle().getFailLimit()) {
                    handleVehicleDowngrade();

                    changeDirection = true;
                } else {
                    // short delay before speaking the feedback
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isActivityRunning())
                                return;

                            if (isTimeout) {
                                isTimeout = false;
                                speakInfoString(getString(R.string.game_oops_timeout) + getLivesInfoString() + getString(R.string.game_go), "speaking_info");
                            } else
                                speakInfoString(getString(R.string.game_directions_oops, getDirectionString(userDirection)) + getLivesInfoString() + getString(R.string.game_go), "speaking_info");
                        }
                    }, 500);
                }
            } else {
                // A colors downgrade also regenerates the answers and restarts from round 0.
                if (fails >= getVehicle().getFailLimit()) {
                    handleVehicleDowngrade();

                    generateAllStageCorrectAnswers();
                    currentRound = 0;
                } else {
                    // short delay before speaking the feedback
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isActivityRunning())
                                return;

                            if (isTimeout) {
                                isTimeout = false;
                                speakInfoString(getString(R.string.game_oops_timeout) + " " + getLivesInfoString(), "speaking_info");
                            } else
                                speakInfoString(getString(R.string.game_colors_oops, getCurrentColor().getName(AllGameActivity.this)) + " " + getLivesInfoString(), "speaking_info");
                        }
                    }, 500);
                }
            }
        }
    }

    /**
     * Builds the first prompt, with a delay while TalkBack is on. The introduction prompt uses
     * "speaking_info" so its completion starts the round; the other modes use "tutorial" so case 2
     * plays the first cue.
     */
    @Override
    void handleTutorial() {
        tutorialIndex = 0;
        int speakDelay = Functions.isTalkBackOn(this) ? Constants.TALK_BACK_ON_TTS_DELAY : 0;

        String toSpeak = "";

        if (currentGameType == GAME_TYPE.INTRODUCTION) {
            toSpeak = getString(R.string.introduction_start) + " ";
            toSpeak += Functions.isTalkBackOn(this) ? getString(R.string.introduction_talkback_gesture, getDirectionString(getIntroductionDirection())) : getString(R.string.introduction_gesture, getDirectionString(getIntroductionDirection()));
        } else {
            if (speakStartString) {
                toSpeak = getString(R.string.game_level_start, getGameLevel().getLevelName(this)) + "\n";
                speakStartString = false;
            }

            if (currentGameType == GAME_TYPE.DIRECTIONS) {
                // tutorialIndex was just reset to 0, so the first stage direction is used with a
                // random stage color; the colors tutorial takes the first stage color with YES
                // expected.
                direction = getCurrentStage().getDirections()[tutorialIndex];
                color = getCurrentStage().getColors()[random.nextInt(getCurrentStage().getColors().length)];

                toSpeak += getString(R.string.game_directions_tutorial_info, getStimulateString(), getDirectionString(direction));
            } else {
                direction = DIRECTION_YES;
                color = getCurrentStage().getColors()[tutorialIndex];

                toSpeak += getString(R.string.game_colors_tutorial_info, getStimulateString(), color.getName(this));
            }
        }

        speakInfoString(toSpeak, currentGameType == GAME_TYPE.INTRODUCTION ? "speaking_info" : "tutorial", speakDelay);
    }

    @Override
    void handleTutorialTimeout() {
        // Resetting this lets case 3 replay the direction cue after the swipe hint.
        tutorialDirectionPerformed = false;

        getGame().resetVibratingBird();
        getGame().hideDirections();

        if (currentGameType == GAME_TYPE.DIRECTIONS) {
            speakInfoString(getString(R.string.game_directions_tutorial_swipe, getDirectionString(direction)), "other");
        } else if (currentGameType == GAME_TYPE.COLORS) {
            speakInfoString(getString(R.string.game_colors_tutorial_continue), "other");
            handleColors(true);
        }
        else if (currentGameType == GAME_TYPE.INTRODUCTION) {
            if (introductionPhase == 0) {
                if (Functions.isTalkBackOn(this))
                    speakInfoString(getString(R.string.introduction_talkback_gesture, getDirectionString(getIntroductionDirection())), "speaking_info");
                else
                    speakInfoString(getString(R.string.introduction_gesture, getDirectionString(getIntroductionDirection())), "speaking_info");
            } else
                speakInfoString(getString(R.string.introduction_power_up_slide), "speaking_info");
        }
    }

    @Override
    void handleBeginGame() {
        int speakDelay = Functions.isTalkBackOn(this) ? Constants.TALK_BACK_ON_TTS_DELAY : 0;

        String toSpeak = "";
        if (speakStartString)
            toSpeak = getString(R.string.game_level_start, getGameLevel().getLevelName(this)) + "\n";

        // The flags are reset so the completion of the "speaking_info" speech can start a
        // directions round at once. The colors game uses "begin", which handleUtteranceDone
        // ignores.
        if (currentGameType == GAME_TYPE.DIRECTIONS) {
            canStartNewRound = true;
            waitingForAnimation = false;
            waitingForInfoTTS = false;
            changeDirection = true;
            toSpeak += getString(R.string.game_directions_play_info, getStimulateString()) + "\n" + getString(R.string.game_begin);
            speakInfoString(toSpeak, "speaking_info", speakDelay);
        } else {
            speakInfoString(toSpeak + getString(R.string.game_colors_play_info), "begin", speakDelay);
        }
    }

    @Override
    void handleResume() {
        Log.d(TAG, "handleResume(): called.");
    }

    @Override
    void handleAnimationEnded() {
        Log.d(TAG, "handleAnimationEnded(): called.");

        // Clearing this unblocks startNewRound.
        waitingForAnimation = false;

        // A game over schedules the end after 800 ms, but the rest of this method still runs.
        if (isGameOver)
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    handleEndGame(true);
                }
            }, 800);

        // In the introduction, further speech is needed only after a correct phase 0 swipe while
        // directions remain. Index 0 cannot occur here after a correct swipe, so that branch runs
        // handleTutorial only when reached with no progress made.
        if (currentGameType == GAME_TYPE.INTRODUCTION) {
            if (introductionDirectionIndex >= INTRODUCTION_DIRECTIONS.length) {
                // nothing is to be done - all introduction directions were completed
            } else if (handledLevelCompletion) {
                // nothing to be done anymore - correct direction on the last power up was received
            } else if (!introductionCorrectDirection) {
                // nothing to be done for now - handleIncorrectAnswer is already speaking
            } else if (introductionDirectionIndex == 0) {
                // correct direction pointed out but have more to do
                handleTutorial();
            } else {
                // correct direction pointed out but have more to do
                if (introductionDirectionIndex == 1) {
                    if (Functions.isTalkBackOn(this))
                        speakInfoString(getString(R.string.introduction_talkback_gesture_2, getDirectionString(getIntroductionDirection())), "speaking_info");
                    else
                        speakInfoString(getString(R.string.introduction_gesture_2, getDirectionString(getIntroductionDirection())), "speaking_info");

                } else
                    speakInfoString(getString(R.string.introduction_gesture_3, getDirectionString(getIntroductionDirection())), "speaking_info");
            }
        } else {
            // Outside the introduction, the next round is started unless a directions tutorial or
            // a power-up is in progress.
            if ((currentGameType != GAME_TYPE.DIRECTIONS || !tutorial) && !powerUpActivated)
                startNewRound();
        }
    }

    private Runnable rStartNewRound = new Runnable() {
        @Override
        public void run() {
            if (!isActivityRunning())
                return;

            // The introduction always proceeds. In the colors game, with canStartNewRound false
            // and no gesture expected yet, the asked question has finished and the color cue
            // starts.
            if (canStartNewRound || currentGameType == GAME_TYPE.INTRODUCTION) {
                // Each round's reaction time is measured from here.
                tutorialStartTime = System.currentTimeMillis();
                handleNewRound();
            } else if (currentGameType == GAME_TYPE.COLORS && !listenForGesture)
                handleColors(true);
        }
    };

    private void startNewRound() {
        // Nothing is posted while an animation or info speech is pending; the code that clears
        // those flags calls this again.
        if (isActivityRunning() && !waitingForAnimation && !waitingForInfoTTS)
            getHandler().postDelayed(rStartNewRound, START_NEW_ROUND_DELAY);
    }

    @Override
    public void onPause() {
        super.onPause();

        // A pending animation is treated as finished at once, and the delayed game-play runnable
        // is dropped.
        if (waitingForAnimation)
            handleAnimationEnded();

        getHandler().removeCallbacks(rDelayGamePlay);
    }

}
