/*
 * Builds a vehicle sprite whose given start coordinates become its centre, with that centred
 * position recorded as its start position.
 */
package si.meldefen.feelif.feelifjourney.sprites;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;

import si.meldefen.feelif.feelifjourney.AnimationListener;
import si.meldefen.feelif.feelifjourney.sprites.general.MovingObject;

public class Vehicle extends MovingObject {

    public Vehicle(int velocity, int startX, int startY, Texture texture, AnimationListener animationListener) {
        super(velocity, startX, startY);
        applyTexture(texture);
        setAnimationListener(animationListener);
    }

    public void applyTexture(Texture texture) {
        setTexture(texture);

        setPosition(getX()-getTexture().getRegionWidth()/2f,
                getY()-getTexture().getRegionHeight()/2f,
                0);
        // Stores a copy, so later movement leaves the start position unchanged.
        setStartPosition(new Vector3(getPosition()));

        setBounds(new Rectangle(getX(), getY(), getTexture().getTexture().getWidth(), getTexture().getTexture().getHeight()));
    }

}
