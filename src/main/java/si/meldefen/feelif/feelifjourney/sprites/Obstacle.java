/*
 * Keeps a hidden obstacle that moves with its velocity once enabled and measures its vertical
 * travel from the last placed y. Past a set vertical limit it returns to the origin, loses its
 * velocity and is disabled. With a ControlledAnimation installed, the frame follows the fraction
 * of the limit covered, or is the middle frame when there is no limit.
 */
package si.meldefen.feelif.feelifjourney.sprites;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;

import si.meldefen.feelif.feelifjourney.sprites.general.Animation;
import si.meldefen.feelif.feelifjourney.sprites.general.ControlledAnimation;
import si.meldefen.feelif.feelifjourney.sprites.general.MovingObject;

public class Obstacle extends MovingObject {
    /**
     * -1 marks no vertical limit, and startY follows every call to either setPosition overload.
     */
    private float startY, allowedDeltaY = -1;

    public Obstacle(Texture texture) {
        super(0, 0);
        setTexture(texture);

        setPosition(getX()-getTexture().getRegionWidth()/2f,
                getY()-getTexture().getRegionHeight()/2f,
                0);

        setBounds(new Rectangle(getX(), getY(), getTexture().getTexture().getWidth(), getTexture().getTexture().getHeight()));

        setEnabled(false);
    }

    @Override
    public void setTexture(Texture texture) {
        this.texture = texture;
        setAnimation(new Animation(new TextureRegion(texture), 1, 0.5f));

        setBounds(new Rectangle(getX(), getY(), texture.getWidth(), texture.getHeight()));
    }

    @Override
    public void setPosition(float x, float y, float z) {
        getPosition().set(x, y, z);

        startY = getPosition().y;
    }

    @Override
    public void setPosition(Vector3 position) {
        super.setPosition(position);

        startY = position.y;
    }

    @Override
    public void update(float delta){
        if (!isEnabled()) {
            return;
        }

        super.update(delta);

        // The reset position has y = 0, which also sets startY to 0.
        if (allowedDeltaY >= 0 && Math.abs(getPosition().y - startY) > allowedDeltaY) {
            setPosition(new Vector3(0, 0, 0));
            setVelocity(new Vector3(0, 0, 0));
            setEnabled(false);
        }

        Animation animation = getAnimation();
        if (animation instanceof ControlledAnimation) {
            ControlledAnimation controlledAnimation = (ControlledAnimation)animation;

            if (allowedDeltaY != -1) {
                // For a limit of 90, 30 units travelled and 4 frames, 30/90*4 = 1.33 rounds to
                // frame 1, never beyond frameCount - 1.
                controlledAnimation.setFrame(
                        Math.min(Math.round(Math.abs(getPosition().y - startY)/allowedDeltaY * controlledAnimation.getFrameCount()),
                                controlledAnimation.getFrameCount() - 1)
                );
            } else {
                controlledAnimation.setFrame(controlledAnimation.getFrameCount() / 2);
            }
        }
    }

    public void setAllowedDeltaY(float y) {
        allowedDeltaY = y;

    }
}
