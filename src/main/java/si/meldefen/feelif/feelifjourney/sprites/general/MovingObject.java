package si.meldefen.feelif.feelifjourney.sprites.general;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import si.meldefen.feelif.feelifjourney.AnimationListener;
import si.meldefen.feelif.feelifjourney.Utils;

/**
 * This class represent a moving object in the game.
 *
 */
public class MovingObject {

    /**
     * Holds classname as tag.
     */
    private final String TAG = "MovingObject";

    /**
     * Type of object.
     */
    public int type;

    /**
     * Whether object is colliding with another object.
     */
    protected boolean colliding;

    /**
     * Elapsed time.
     */
    protected long elapsedTime;

    /**
     * Whether object is currently enabled and should be drawn and updated.
     */
    private boolean isEnabled = true;

    /**
     * Object animation.
     */
    protected Animation animation;

    /**
     * Object texture.
     */
    protected Texture texture;

    /**
     * Position vector.
     */
    private Vector3 position;

    /**
     * Velocity vector.
     */
    private Vector3 velocity;

    /**
     * Object boundaries.
     */
    private Rectangle bounds;

    /**
     * Start position.
     */
    public Vector3 startPosition = new Vector3();

    /**
     * Used to adjust velocity value.
     */
    private float velocityMultiplier = 1;

    /**
     * True if object is going back to starting position.
     */
    private boolean isReturning = false;

    /**
     * When coming to position, stay for that many milliseconds.
     */
    protected long stayTime;

    /**
     * Callback to calling instance.
     */
    private AnimationListener animationListener;

    /**
     * Constructs this class.
     * @param type Type of object.
     * @param x X position.
     * @param y Y position.
     */
    public MovingObject(int type, int x, int y) {
        // Bounds and animation stay null until setTexture, setBounds or setAnimation is called.
        // update, draw and getWidth need them first.
        this.type = type;
        position = new Vector3(x, y, 0);
        velocity = new Vector3(0, 0, 0);
        colliding = false;
    }

    /**
     * Constructs this class.
     * @param x X position.
     * @param y Y position.
     */
    public MovingObject(int x, int y) {
        // Untyped objects get type -1.
        this(-1, x, y);
    }

    /**
     * Updates object state.
     * @param delta How much time has passed since last update.
     */
    public void update(float delta) {

        // Update animation if object has one.
        if (animation != null) {
            // The animation advances on every update even while disabled; only draw checks
            // isEnabled.
            animation.update(delta);
        }

        // i = velocity * delta.
        velocity.scl(delta);

        // Apply velocity to current location.
        position.add(velocity.x * velocityMultiplier, velocity.y *
                velocityMultiplier, velocity.z * velocityMultiplier);

        // v = i / delta. Reverts previously multiplied velocity.
        velocity.scl(1/delta);

        // Add time to object timer.
        elapsedTime += (delta * 1000);
        // update expects delta > 0. With zero, the 1/delta rescale above leaves NaN velocity. The
        // check runs after the move, so the object stops just past its start rather than on it.
        // elapsedTime gains whole milliseconds, e.g. 16 for a 0.0167 s frame.
        if (isReturning) {
            preventOvershoot();
        }

        // Update bounds to match object position.
        updateBounds();
    }

    /**
     * Used to prevent velocity overshooting.
     * Sets velocity to zero if object has returned to initial position.
     */
    private void preventOvershoot() {

        // X axis.
        if (getVelocity().x != 0) {
            // Each axis stops independently once it has moved beyond the start in its direction of
            // travel.
            if (getVelocity().x < 0 && getPosition().x < startPosition.x) {
                getVelocity().x = 0;
            }
            else if (getVelocity().x > 0 && getPosition().x > startPosition.x) {
                getVelocity().x = 0;
            }
        }

        // Y axis.
        if (getVelocity().y != 0) {
            if (getVelocity().y < 0 && getPosition().y < startPosition.y) {
                getVelocity().y = 0;
            }
            else if (getVelocity().y > 0 && getPosition().y > startPosition.y) {
                getVelocity().y = 0;
            }
        }

        // Prevent overshooting and disable return.
        if (getVelocity().x == 0 && getVelocity().y == 0) {
            // Clearing isReturning first means the listener is notified only once per return.
            isReturning = false;
            if (animationListener != null) {
                animationListener.onAnimationEnded();
            }
        }
    }

    /**
     * Set callback to listener.
     * @param animationListener Listener.
     */
    public void setAnimationListener(AnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    /**
     * Helper method to set start position. Must be set here so object
     * can return after animation has finished.
     * @param start Start position.
     */
    protected void setStartPosition(Vector3 start) {
        // Copies the components so later changes to the passed vector do not move the start point.
        startPosition.x = start.x;
        startPosition.y = start.y;
        startPosition.z = start.z;
    }

    /**
     * Whether object is currently going back to starting position.
     * @return True if returning.
     */
    public boolean isReturning() {
        return isReturning;
    }

    /**
     * Stops object movement for set time, then returns object to start
     * position.
     * @param miliseconds Milliseconds.
     */
    public void waitAndReturn(int miliseconds) {
        getVelocity().set(0, 0, 0);
        // Restarts the timer so the stay is measured from this call. Motion toward the start only
        // begins through sendToStart.
        this.elapsedTime = 0;
        stayTime = miliseconds;

    }

    /**
     * Resets object position back to initial location.
     */
    private void resetToOrigin() {
        // Jumps straight to the start instead of travelling there. The listener is told exactly as
        // after a completed return.
        getPosition().set(startPosition.x, startPosition.y, startPosition.z);
        getVelocity().set(0, 0, 0);
        isReturning = false;
        if (animationListener != null) {
            animationListener.onAnimationEnded();
        }
    }

    /**
     * Sets object velocity vector so it will return to starting point.
     * @param speed Object speed.
     */
    protected void sendToStart(int speed) {
        // isReturning is set so preventOvershoot starts checking from the next update.
        setVelocity(getVelocityForDirection(getReturnDirection(), speed));
        isReturning = true;
    }

    /**
     * Sets a velocity multiplier.
     * Useful to gradually increase object speed.
     * @param velocityMultiplier Multiplier.
     */
    public void setVelocityMultiplier(float velocityMultiplier) {
        this.velocityMultiplier = velocityMultiplier;
    }

    /**
     * Gets a vector of object velocity.
     * @param direction Movement direction.
     * @param speedLevel Speed.
     * @return Velocity vector.
     */
    public Vector3 getVelocityForDirection(int direction, int speedLevel) {
        // Returns a new vector. Speed is 200 × speedLevel + 600 per second on each moving axis,
        // e.g. level 2 gives 1000.
        Vector3 velocity = new Vector3();

        // Speed formula.
        int speed = 2 * 100 * speedLevel + 600;

        // Directions 0, 4 and 6 move left, 1, 5 and 7 move right.
        if (direction == Utils.DIRECTION_LEFT || direction == Utils.DIRECTION_LEFT_DOWN || direction == Utils.DIRECTION_LEFT_UP) {
            // Diagonal directions apply full speed on both axes, so they travel about 1.41 times
            // faster overall.
            velocity.add(-speed, 0, 0);
        }
        else if (direction == Utils.DIRECTION_RIGHT || direction == Utils.DIRECTION_RIGHT_DOWN || direction == Utils.DIRECTION_RIGHT_UP) {
            velocity.add(speed, 0, 0);
        }

        // Directions 2, 6 and 7 move up, 3, 4 and 5 move down.
        if (direction == Utils.DIRECTION_UP || direction == Utils.DIRECTION_LEFT_UP || direction == Utils.DIRECTION_RIGHT_UP) {
            velocity.add(0, speed, 0);
        }
        else if (direction == Utils.DIRECTION_DOWN || direction == Utils.DIRECTION_LEFT_DOWN || direction == Utils.DIRECTION_RIGHT_DOWN) {
            velocity.add(0, -speed, 0);
        }
        // A direction outside 0–7 yields a zero vector.
        return velocity;
    }

    /**
     * Returns the direction in which object should go to return to
     * starting position.
     * @return Direction.
     */
    private int getReturnDirection() {
        // Reverses object direction to take it back to starting position.
        return Utils.getOppositeDirection(Utils.getDirection(new Vector2(
                startPosition.x, startPosition.y), new Vector2(getPosition
                ().x, getPosition().y)));
    }

    /**
     * Returns whether object is currently enabled.
     * @return True if enabled, otherwise false.
     */
    public boolean isEnabled() {
        return isEnabled;
    }

    /**
     * Sets object enabled state.
     * @param isEnabled True sets object to enabled state, otherwise false.
     */
    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    /**
     * Sets object bounds.
     * @param bounds Bounds.
     */
    public void setBounds(Rectangle bounds) {
        this.bounds = bounds;
    }

    /**
     * Returns the type of object.
     * @return Object type.
     */
    public int getType() {
        return type;
    }

    /**
     * Sets a new object texture.
     * @param texture Object texture.
     */
    public void setTexture(Texture texture) {
        this.texture = texture;
        // Replaces the animation with a single frame covering the whole texture. The bounds below
        // are reset to the texture size, discarding earlier custom bounds.
        animation = new Animation(new TextureRegion(texture), 1, .5f);

        // Reset bounds to the texture size.
        bounds = new Rectangle(getX(), getY(), texture.getWidth(),
                texture.getHeight());
    }

    /**
     * Sets object velocity.
     * @param velocity Velocity.
     */
    public void setVelocity(Vector3 velocity) {
        // Copies components; the caller's vector is not kept.
        this.velocity.x = velocity.x;
        this.velocity.y = velocity.y;
        this.velocity.z = velocity.z;
    }

    /**
     * Returns object animation.
     * @return Animation.
     */
    public Animation getAnimation() {
        return animation;
    }

    /**
     * Returns object velocity.
     * @return Velocity.
     */
    public Vector3 getVelocity() {
        // Returns the live vector, so writes through it change the object; preventOvershoot relies
        // on this.
        return velocity;
    }

    /**
     * Returns object position.
     * @return Position.
     */
    public Vector3 getPosition() {
        return position;
    }

    /**
     * Sets a new object animation.
     * @param animation Animation.
     */
    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    /**
     * Updates object boundaries to new object position.
     */
    public void updateBounds() {
        // Only the position follows; the size stays whatever was last set.
        bounds.setPosition(position.x, position.y);
    }

    /**
     * Sets a new object position.
     * @param position Position.
     */
    public void setPosition(Vector3 position) {
        // Keeps the given vector itself, so later changes to it move the object.
        this.position = position;
    }

    /**
     * Sets a new object position.
     * @param x X position.
     * @param y Y position.
     * @param z Z position.
     */
    public void setPosition(float x, float y, float z) {
        position.set(x, y, z);
    }

    /**
     * Gets object x position.
     * @return X position.
     */
    public float getX() {
        return position.x;
    }

    /**
     * Gets object y position.
     * @return Y position.
     */
    public float getY() {
        return position.y;
    }

    /**
     * Gets object width.
     * @return Object width.
     */
    public float getWidth() {
        return getBounds().getWidth();
    }

    /**
     * Gets object height.
     * @return Object height.
     */
    public float getHeight() {
        return bounds.getHeight();
    }

    /**
     * Returns currently visible object frame.
     * @return Object frame.
     */
    public TextureRegion getTexture() {
        // Requires an animation to have been set.
        return animation.getFrame();
    }

    /**
     * Gets current object boundaries.
     * @return Object boundaries.
     */
    public Rectangle getBounds() {
        return bounds;
    }

    /**
     * Draws the object to canvas via batch.
     * @param batch To draw with.
     */
    public void draw(SpriteBatch batch) {
        if (!isEnabled()) {
            return;
        }

        // Draws at bounds size, not texture size.
        batch.draw(getTexture(), getX(), getY(), getWidth(), getHeight());
    }

    /**
     * Whether object is colliding with another object.
     * @return True if colliding, otherwise false.
     */
    public boolean isColliding() {
        return colliding;
    }

    /**
     * Sets a new colliding state.
     * @param colliding State.
     */
    public void setColliding(boolean colliding) {
        this.colliding = colliding;
    }

    /**
     * Checks if this object collides with another object.
     * @param object Object to check.
     * @return True if collides, otherwise false.
     */
    public boolean collides(MovingObject object) {
        // Rectangle.overlaps ignores edges that only touch. This neither checks isEnabled nor sets
        // colliding.
        return object.getBounds().overlaps(bounds);
    }

    /**
     * Disposes all of the object resources.
     */
    public void dispose() {
        // Any other object drawing the same Texture can no longer use it after this.
        texture.dispose();
    }
}
