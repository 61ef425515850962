/*
 * Creates a wall sprite centred on its initial coordinates, with bounds the size of the full
 * texture, left disabled until something enables it.
 */
package si.meldefen.feelif.feelifjourney.sprites;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Rectangle;

import si.meldefen.feelif.feelifjourney.sprites.general.MovingObject;

public class Wall extends MovingObject {

    public Wall(Texture texture) {
        super(0, 0);
        setTexture(texture);

        setPosition(getX() - getTexture().getRegionWidth() / 2f,
                getY() - getTexture().getRegionHeight() / 2f,
                0);
        setBounds(new Rectangle(getX(), getY(), getTexture().getTexture().getWidth(), getTexture().getTexture().getHeight()));
        setEnabled(false);
    }

}
