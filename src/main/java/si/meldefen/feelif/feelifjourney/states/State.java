package si.meldefen.feelif.feelifjourney.states;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector3;

import si.meldefen.feelif.feelifjourney.AnimationListener;
import si.meldefen.feelif.feelifjourney.FeelifJourney;
import si.meldefen.feelif.feelifjourney.sprites.general.FeelifShapeRenderer;

/**
 * The basis for all other states.
 */
public abstract class State {
    /**
     * Static variables used for the playgrid size.
     */
    public static final int WORLD_HEIGHT = 2561;
    /**
     * Width and height are equal, so the play grid is a 2561 by 2561 square.
     */
    public static final int WORLD_WIDTH = 2561;

    /**
     * State manager holding the game states.
     */
    GameStateManager gsm;

    /**
     * Asset manager stores all textures for the
     * game state.
     */
    AssetManager gameAssetManager;

    /**
     * SpriteBatch used to draw textures to the surface (to a GL context).
     */
    SpriteBatch spriteBatch;

    /**
     * The camera used in the game, it is used to specify the
     * perspective of the draw code.
     */
    OrthographicCamera cam;

    /**
     * ShapeRenderer used to draw shapes on the canvas.
     */
    private FeelifShapeRenderer shapeRenderer;

    /**
     * The saved display sizes for later use.
     */
    int displayWidth, displayHeight;

    /**
     * The current camera size attributes.
     */
    int cameraWidth, cameraHeight;

    /**
     * Listener for animation events.
     */
    AnimationListener animationListener;

    /**
     * The overall constructor for State class which initializes
     * all attributes.
     *
     * @param gsm passes on a reference to is state manager
     */
    State(GameStateManager gsm) {
        // Each state owns its own AssetManager, SpriteBatch and shape renderer; nothing here
        // shares or frees them, so dispose in subclasses is where they are released.
        gameAssetManager = new AssetManager();

        this.gsm = gsm;

        // Creating a SpriteBatch needs a live GL context, so states must be constructed on the
        // render thread.
        this.spriteBatch = new SpriteBatch();
        this.cam = new OrthographicCamera();
        this.shapeRenderer = new FeelifShapeRenderer();
        this.shapeRenderer.setAutoShapeType(true);

        // Display sizes are copied once here; resize is abstract and nothing in this class updates
        // these fields afterwards.
        displayWidth = FeelifJourney.WIDTH;
        displayHeight = FeelifJourney.HEIGHT;
        // The cast is needed; integer division would give 1920/1080 = 1 and lose the aspect
        // ratio.
        float aspectRatio  = (float)displayWidth/displayHeight;
        // Height is fixed to the world and width follows the display, e.g. 1920x1080 gives
        // 1.7777778 * 2561 = 4552 after truncation, and 1080x1920 gives 1440.
        cameraWidth = (int)(aspectRatio * WORLD_WIDTH);
        cameraHeight = WORLD_HEIGHT;

        // setToOrtho also moves the camera to the viewport centre, so the position must be set
        // after it or it would be overwritten.
        cam.setToOrtho(false, cameraWidth, cameraHeight);
        // WORLD_WIDTH/2 is integer division, 2561/2 = 1280, and the added 0.5 gives 1280.5, the
        // exact centre of an odd-sized grid.
        cam.position.set(WORLD_WIDTH/2 + 0.5f,WORLD_HEIGHT/2 + 0.5f, 0);
    }

    /**
     * Returns the states AssetManager.
     * @return state AssetManager
     */
    public AssetManager getGameAssetManager() {
        return gameAssetManager;
    }

    /**
     * Returns the states FeelifShapeRenderer.
     * @return state FeelifShapeRenderer
     */
    public FeelifShapeRenderer getShapeRenderer() {
        return shapeRenderer;
    }

    /**
     * Gets the display height.
     *
     * @return the display height as a int primitive
     */
    public int getDisplayHeight() {
        return displayHeight;
    }

    /**
     * Gets the display width.
     *
     * @return the display width as a int primitive
     */
    public int getDisplayWidth() { return displayWidth; }

    /**
     * Gets the public camera instance.
     *
     * @return a OrthoghraphicCamera
     */
    public OrthographicCamera getCam() {
        // Returns the live camera; changes made through it affect this state's drawing.
        return cam;
    }

    /**
     * Gets the camera height.
     *
     * @return a primitive int.
     */
    public int getCameraHeight() { return cameraHeight; }

    /**
     * Gets the camera width.
     *
     * @return a primitive int.
     */
    public int getCameraWidth() { return cameraWidth; }

    /**
     * Gets the camera position.
     *
     * @return a Vector3 which describes the camera positions.
     */
    public Vector3 getCameraPosition() { return cam.position; }

    /**
     * Gets the camera position X.
     *
     * @return a primitive int.
     */
    public int getCameraPositionX() { return (int) cam.position.x; }

    /**
     * Gets the camera position Y.
     *
     * @return a primitive int.
     */
    public int getCameraPositionY() { return (int) cam.position.y; }

    /**
     * Returns the state SpriteBatch.
     * @return a SpriteBatch
     */
    public SpriteBatch getSpriteBatch() {
        return spriteBatch;
    }

    /**
     * Handle the input events from the users touch screen.
     */
    public abstract void handleInput();

    /**
     * Update the state.
     * @param dt the sum of time which has passed since last update
     */
    public abstract void update(float dt);

    /**
     * For rendering the graphics and all objects on the play grid.
     */
    public abstract void render();

    /**
     * For disposing all resources of the state.
     */
    public abstract void dispose();

    /**
     * The state should be resized accordingly.
     *
     * @param width of display
     * @param height of display
     */
    public abstract void resize(int width, int height);
}
