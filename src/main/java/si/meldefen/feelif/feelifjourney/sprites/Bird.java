/*
 * Moves a three-frame animated bird around its starting point. Each switchPosition call may pick a
 * new random target on a circle around that point, then steers the velocity toward it. draw counts
 * frames, and that count limits how often a new target is picked.
 */
package si.meldefen.feelif.feelifjourney.sprites;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;

import java.util.Random;

import si.meldefen.feelif.feelifjourney.sprites.general.Animation;
import si.meldefen.feelif.feelifjourney.sprites.general.MovingObject;

public class Bird extends MovingObject {
    private final Random velocityRandomer = new Random();
    private Vector3 originalPosition, targetPosition;
    /**
     * Counts draw calls, and switchPosition only picks a new target when this count is a multiple
     * of 100.
     */
    private int drawnFrames = 0;


    public Bird(int velocity, int x, int y, Texture texture) {
        super(velocity, x, y);
        setTexture(texture);
        setPosition(getX()-getTexture().getRegionWidth()/2f,
                getY()-getTexture().getRegionHeight()/2f,
                0);
        // Must be set before calculateTargetPosition, which builds the target around it.
        originalPosition = new Vector3(getPosition().x, getPosition().y, 0);
        setBounds(new Rectangle(getX(), getY(), getTexture().getTexture().getWidth(), getTexture().getTexture().getHeight()));
        calculateTargetPosition();

    }

    @Override
    public void setTexture(Texture texture) {
        this.texture = texture;
        setAnimation(new Animation(new TextureRegion(texture), 3, 0.5f));

        setBounds(new Rectangle(getX(), getY(), texture.getWidth(), texture.getHeight()));
    }

    public void switchPosition() {
        Vector3 position = getPosition();
        double distance = Math.sqrt(
                    Math.pow(originalPosition.x - position.x, 2) +
                            Math.pow(originalPosition.y - position.y, 2) +
                            Math.pow(0 - 0, 2)
            );

        // A new target is picked only within 150 units of the original position on every hundredth
        // drawn frame; otherwise the bird keeps heading to the old target.
        if (distance <= 150 && drawnFrames % 100 == 0) { // changing direction
            calculateTargetPosition();
        }

        Vector3 direction = getDirectionalVector(position, targetPosition);
        // The velocity is replaced only when it stops pointing the same way as the unit vector
        // toward the target, scaled to 25 on x and y.
        if (!getVelocity().isCollinear(direction)) {
            setVelocity(direction);
        }

    }

    private void calculateTargetPosition() {
        // The angle is uniform in [0, 2π), and the target lies 140 units from the original
        // position; π/2 puts it 140 units straight above.
        double randomAngle = Math.PI * velocityRandomer.nextFloat() * 2;

        int x = (int) originalPosition.x + (int) (Math.cos(randomAngle) * 140);
        int y = (int) originalPosition.y + (int) (Math.sin(randomAngle) * 140);

        targetPosition = new Vector3(x, y, 0);
    }

    @Override
    public float getWidth() {
        // One third of the texture width, matching the three frames passed to Animation in
        // setTexture.
        return texture.getWidth()/3f;
    }

    private static Vector3 getDirectionalVector(Vector3 begin, Vector3 end) {
        Vector3 vector = new Vector3(end.x - begin.x, end.y - begin.y, end.z - begin.z).nor();
        vector.x *= 25f;
        vector.y *= 25f;

        return vector;
    }

    @Override
    public void draw(SpriteBatch batch) {
        super.draw(batch);

        drawnFrames++;
    }
}
