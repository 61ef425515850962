/*
 * Shows a three-frame player sprite centred on its starting point, drawn at its texture region
 * size only while enabled. update advances the inherited movement. Once a set stay time runs out,
 * it sends the person back toward the start at the given speed and clears the stay time.
 */
package si.meldefen.feelif.feelifjourney.sprites;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import si.meldefen.feelif.feelifjourney.AnimationListener;
import si.meldefen.feelif.feelifjourney.sprites.general.Animation;
import si.meldefen.feelif.feelifjourney.sprites.general.MovingObject;

public class Person extends MovingObject {
    private static final String TAG = "Person";

    private Vector2 playerCenter;


    public Person(int velocity, int startX, int startY, AnimationListener
            animationListener, Texture texture) {
        super(velocity, startX, startY);

        // Must be set before setTexture, which centres the sprite on it.
        playerCenter = new Vector2();
        playerCenter.set(startX, startY);
        setTexture(texture);
        setAnimationListener(animationListener);
    }

    @Override
    public void setTexture(Texture texture) {
        this.texture = texture;
        animation = new Animation(new TextureRegion(this.texture), 3, 0.5f);

        setBounds(
                new Rectangle(
                        playerCenter.x,
                        playerCenter.y,
                        getTexture().getRegionWidth(),
                        getTexture().getRegionHeight())
        );

        setPosition(playerCenter.x - getTexture().getRegionWidth()/2f, playerCenter.y - getTexture().getRegionHeight()/2f, 0);
        // Every texture change recentres the sprite on playerCenter and resets the start position
        // to match.
        setStartPosition(getPosition());
    }

    @Override
    public void draw(SpriteBatch batch) {

        if (isEnabled()) {
            batch.draw(getTexture(), getX(), getY(), getTexture().getRegionWidth(), getTexture().getRegionHeight());
        }
    }

    public void update(float deltaTime, int speed) {
        super.update(deltaTime);

        // A stay time of zero means no return is pending.
        if (stayTime == 0) return;

        if (elapsedTime > stayTime) {
            sendToStart(speed);
            // Clearing stayTime makes the return fire only once per stay.
            stayTime = 0;
        }
    }

    public int getCurrentAnimationFrames() {
        return 3;
    }
}
