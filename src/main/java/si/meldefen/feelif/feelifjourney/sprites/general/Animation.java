package si.meldefen.feelif.feelifjourney.sprites.general;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

/**
 * Simple frame based animation.
 *
 */
public class Animation {

    /**
     * Array of frames.
     */
    private Array<TextureRegion> frames = new Array<TextureRegion>();

    /**
     * Time each frame is displayed.
     */
    private float maxFrameTime;

    /**
     * Time since last frame swap.
     */
    private float currentFrameTime;

    /**
     * Number of individual frames in animation.
     */
    int frameCount;

    /**
     * Current frame displayed.
     */
    int frame;

    /**
     * Creates the animation object.
     * @param region Animation frames.
     * @param frameCount Number of individual frames.
     * @param cycle Animation cycle time.
     */
    public Animation(TextureRegion region, int frameCount, float cycle) {
        // Frames are cut left to right from one horizontal strip. Integer division drops leftover
        // pixels: a 100 px strip with 3 frames gives 33 px frames. frameCount must be positive.
        int frameWidth = region.getRegionWidth() / frameCount;

        for (int i = 0; i < frameCount; i++) {
            frames.add(new TextureRegion(region, i * frameWidth, 0, frameWidth,
                    region.getRegionHeight()));
        }

        this.frameCount = frameCount;
        // Runs after frameCount is assigned because setCycleTime divides by it.
        setCycleTime(cycle);
        frame = 0;
    }

    /**
     * Sets the animation cycle time.
     * @param cycle New cycle time.
     */
    public void setCycleTime(float cycle) {
        // Each frame gets an equal share of the cycle, e.g. 0.5 s over 2 frames gives 0.25 s per
        // frame.
        maxFrameTime = cycle / frameCount;
    }

    /**
     * Gets animation cycle time.
     * @return Cycle time.
     */
    public float getCycleTime() {
        return maxFrameTime * frameCount;
    }

    /**
     * Updates the animation state.
     * @param delta How much time has passed since last update.
     */
    public void update(float delta) {
        currentFrameTime += delta;
        // At most one frame advances per update, however large delta is. The leftover time is
        // discarded, and a time exactly equal to maxFrameTime does not advance.
        if (currentFrameTime > maxFrameTime) {
            frame++;
            currentFrameTime = 0;
        }
        if (frame >= frameCount) {
            frame = 0;
        }
    }

    /**
     * Gets number of animation frames.
     * @return Frame count.
     */
    public int getFrameCount() {
        return frameCount;
    }

    /**
     * Flips all frames horizontally.
     */
    public void flip() {
        for (TextureRegion region : frames) {
            // TextureRegion.flip toggles, so a second call restores the original orientation.
            region.flip(true, false);
        }
    }

    /**
     * Gets the currently displayed frame.
     * @return Frame.
     */
    public TextureRegion getFrame() {
        return frames.get(frame);
    }
}
