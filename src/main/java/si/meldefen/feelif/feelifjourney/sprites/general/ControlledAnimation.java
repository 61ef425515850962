package si.meldefen.feelif.feelifjourney.sprites.general;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Animation which doesn't update on its own.
 *
 */
public class ControlledAnimation extends Animation {

    /**
     * Creates the animation.
     * @param region Frames.
     * @param frames Number of frames.
     */
    public ControlledAnimation(TextureRegion region, int frames) {
        // The 0.5 s cycle has no effect because update is a no-op here.
        super(region, frames, 0.5f);
    }

    /**
     * Sets the current visible frame.
     * @param frame Frame number.
     */
    public void setFrame(int frame) {
        // Wraps large indices, e.g. 5 with 3 frames gives frame 2. Java keeps the sign on %, so
        // callers pass non-negative values.
        this.frame = frame % frameCount;
    }

    /**
     * This method does nothing. Frames are set manually via setFrame.
     */
    public void update(float delta) {
        // Do nothing.
    }
}
