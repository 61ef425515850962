/*
 * Scrolls a ground drawn from two positions that move together by the shared velocity each update,
 * unless the sprite is colliding. Both positions must be set through their setters before the
 * first update.
 */
package si.meldefen.feelif.feelifjourney.sprites;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import si.meldefen.feelif.feelifjourney.sprites.general.Animation;
import si.meldefen.feelif.feelifjourney.sprites.general.MovingObject;

public class Ground extends MovingObject {
    private Vector2 position1; // ground
    private Vector2 position2; // ground

    public Ground(Texture texture){
        super(0, 0);
        setTexture(texture);

        setPosition(getX()-getTexture().getRegionWidth()/2f,
                getY()-getTexture().getRegionHeight()/2f,
                0);

        setBounds(new Rectangle(getX(), getY(), getTexture().getTexture().getWidth(), getTexture().getTexture().getHeight()));

    }

    @Override
    public void update(float deltaTime) {
        Animation animation = getAnimation();
        if (animation != null) {
            animation.update(deltaTime);
        }

        Vector3 velocity = getVelocity();
        // Turns velocity into this frame's movement, then scales it back: (-100, 0) times 0.016
        // moves both positions 1.6 units left. deltaTime must be non-zero, since 1/0 would make
        // the components NaN or infinite.
        velocity.scl(deltaTime);
        if (!this.colliding) {
            getPosition1().add(velocity.x, velocity.y);
            getPosition2().add(velocity.x, velocity.y);
        }
        velocity.scl(1f/deltaTime);
        updateBounds();
    }

    public void setPosition1(Vector2 position1) {
        this.position1 = position1;
    }

    public void setPosition2(Vector2 position2) {
        this.position2 = position2;
    }

    public Vector2 getPosition1() {
        return position1;
    }

    public Vector2 getPosition2() {
        return position2;
    }
}
