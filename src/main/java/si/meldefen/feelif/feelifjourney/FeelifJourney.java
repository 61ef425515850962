/*
 * Runs the game as a libGDX application whose screen is a stack of states, and most public methods
 * simply forward to the top state from peek(). create() pushes one PlayState and applies the
 * cached drawing flag. render() first drives asset loading, drawing a loading background and bar
 * while loading continues, then finishes setup once and hands over the animation listener. After
 * that, each frame clears the screen, then updates and renders the state stack with the frame
 * delta. Methods without the null guards assume create() has already run.
 */
package si.meldefen.feelif.feelifjourney;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import java.util.Arrays;

import si.meldefen.feelif.feelifjourney.states.GameStateManager;
import si.meldefen.feelif.feelifjourney.states.PlayState;

public class FeelifJourney extends ApplicationAdapter {

	/**
	 * Static and overwritten by the constructor, so all instances share the size last passed in.
	 */
	public static int WIDTH = 360;
	public static int HEIGHT = 640;
    public static final int GAMETYPE_COLORS = 0;
    public static final int GAMETYPE_DIRECTIONS = 1;
    /**
     * Kept here so a value set before create() is applied to the state once it exists.
     */
    private boolean drawingEnabled = true;
	private AnimationListener animationListener;
	private GameStateManager gameStateManager;

	public FeelifJourney(int width, int height) {
		WIDTH = width;
		HEIGHT = height;
	}

	@Override
	public void create () {
		gameStateManager = new GameStateManager();
		gameStateManager.push(new PlayState(gameStateManager));
        gameStateManager.peek().setDrawingEnabled(drawingEnabled);
        Gdx.gl.glClearColor(0, 0, 0, 1);
	}

	@Override
	public void render () {
        super.render();

        // update() runs every frame as part of this test. While it returns false and setup isn't
        // finished, only the loading screen is drawn. Once setup is done, a false update() no
        // longer brings the loading screen back.
        if (!gameStateManager.peek().getGameAssetManager().update() && !gameStateManager.peek().isSetupFinished()) {
            float progress = gameStateManager.peek().getGameAssetManager().getProgress();
            ShapeRenderer shapeRenderer = gameStateManager.peek().getShapeRenderer();
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            shapeRenderer.setColor(0.2f, 181 / 255.0f, 229 / 255.0f, 255);
            // Fills a fixed square from the origin as the loading background before the bar is
            // drawn over it.
            shapeRenderer.rect(0, 0, 2561, 2561);
            shapeRenderer.end();
            gameStateManager.peek().drawLoadingBar(progress);

            // Skips the game's update and render for this frame.
            return;
        } else {
            // Runs once, because the flag set below stops finishSetup() and onGameLoaded() from
            // repeating. A listener set after this point is stored but is not handed to the state
            // here.
            if (!gameStateManager.peek().isSetupFinished()) {
                gameStateManager.peek().finishSetup();
				if(animationListener != null){
					gameStateManager.peek().setAnimationListener(animationListener);
					animationListener.onGameLoaded();
				}
                gameStateManager.peek().setSetupFinished(true);
            }
        }

        // Keeps the asset manager stepping each frame after setup as well.
        gameStateManager.peek().getGameAssetManager().update();
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		float deltaTime = Gdx.graphics.getDeltaTime();
		// A frame with zero delta is cleared but neither updated nor drawn.
		if(deltaTime != 0){
			gameStateManager.update(deltaTime);
			gameStateManager.render();
		}
	}

    public void remakeObjects() {
        gameStateManager.peek().makeObjects();
    }

    public void reloadTextures() {
        gameStateManager.peek().fetchTextures();
    }

    public void setCurrentLevel(final int level) {
       gameStateManager.peek().setCurrentLevel(level);
    }

    @Override
	public void dispose () {
        super.dispose();
        gameStateManager.peek().dispose();
    }


    /**
     * Applies the movement on the top state, then hides the direction hints.
     */
    public void simulateMovement(final String gameType, final boolean isLevelCheck, final int answerIndex, final int currentAnswerIndex, final int color) {
        gameStateManager.peek().handleMovement(gameType, isLevelCheck, answerIndex, currentAnswerIndex, color);
		gameStateManager.peek().hideDirections();
    }

	public void collectPowerUp(){
		gameStateManager.peek().collectPowerUp();
	}
	public void usePowerUps(int powerUps){
		gameStateManager.peek().usePowerUps(powerUps);
	}
	public void cancelPowerup(){
		gameStateManager.peek().cancelPowerupGestures();
	}
    /**
     * Animates the change by default.
     */
    public void setScore(final String score) {
        setScore(score, true);
    }

    public void setScore(final String score, final boolean animate) {
        gameStateManager.peek().setScore(score, animate);
    }

    /**
     * Upgrades by one level.
     */
    public void upgrade() {
        this.upgrade(1);
    }

    public void upgrade(final int level) {
        gameStateManager.peek().upgrade(level);
    }

    public void downgrade(final int level, final boolean animate) {
        gameStateManager.peek().downgrade(level, animate);
    }

    /**
     * Before create() only the field is set, and create() applies it later.
     */
    public void setDrawingEnabled(boolean drawingEnabled) {
        this.drawingEnabled = drawingEnabled;
        if (gameStateManager != null) {
            gameStateManager.peek().setDrawingEnabled(drawingEnabled);
        }
    }

	/**
	 * Does nothing if called before create() or when peek() returns null.
	 */
	public void reset() {
		if(gameStateManager==null) return;
		if(gameStateManager.peek()==null) return;
		gameStateManager.peek().reset();
	}

	public void playRandomBirdSound() {
		if(gameStateManager==null) return;
		if(gameStateManager.peek()==null) return;
		gameStateManager.peek().playRandomBirdSound();
	}

	public void vibrateBird() {
		if(gameStateManager==null) return;
		if(gameStateManager.peek()==null) return;
		gameStateManager.peek().vibrateBird();
	}

    public void resetVibratingBird(){
		if(gameStateManager==null) return;
		if(gameStateManager.peek()==null) return;
        gameStateManager.peek().resetVibratingBird();
    }

	public void playPowerUpActivated() {
		if(gameStateManager==null) return;
		if(gameStateManager.peek()==null) return;
		gameStateManager.peek().playPowerUpActivated();
	}

	public void playPowerUpSuccessful() {
		if(gameStateManager==null) return;
		if(gameStateManager.peek()==null) return;
		gameStateManager.peek().playPowerUpSuccessful();
	}

	public void handleGameOver() {
		if(gameStateManager==null) return;
		if(gameStateManager.peek()==null) return;
		gameStateManager.peek().handleGameOver();
	}

	public void handlePause() {
		if(gameStateManager==null) return;
		if(gameStateManager.peek()==null) return;
		gameStateManager.peek().pause();
	}

	public void handleResume() {
		if(gameStateManager==null) return;
		if(gameStateManager.peek()==null) return;
		gameStateManager.peek().resume();
	}

    /**
     * Forwards to the state's top-bar progress; setNewProgress below goes to the state's
     * setProgress instead.
     */
    public void setProgress(int newProgress) {
        if(gameStateManager == null) return;
        gameStateManager.peek().setTopBarProgress(newProgress);
    }

	public void setNewProgress(int newProgress) {
		if(gameStateManager == null) return;
		gameStateManager.peek().setProgress(newProgress);
	}

	@Override
	public void resize(int width, int height) {
		gameStateManager.peek().resize(width, height);
	}

	public void setAnimationListener(AnimationListener animationListener){
		this.animationListener = animationListener;
	}

    /**
     * Goes to the state manager itself rather than to the top state.
     */
    public void finalCrash() {
        gameStateManager.finalCrash();
    }

    public void setRightAnswer(boolean rightAnswer) {
        gameStateManager.peek().setRightAnswer(rightAnswer);
    }

    /**
     *
     * @param possibleMovements insert possible movements in int format Utils.DIRECTION_XXX
     */
    public void showDirections(int[] possibleMovements){
		// Logs the requested directions to standard output before forwarding them.
		System.out.println("FeelifJourney: showDirections = " + Arrays.toString(possibleMovements));
		gameStateManager.peek().showDirections(possibleMovements);
	}
	public void hideDirections(){
		gameStateManager.peek().hideDirections();
	}

	/**
	 * Lifecycle pause and resume only call the base class; the game state is paused through
	 * handlePause() and handleResume().
	 */
	@Override
	public void pause(){
		super.pause();
	}

	@Override
	public void resume(){
		super.resume();
	}
}
