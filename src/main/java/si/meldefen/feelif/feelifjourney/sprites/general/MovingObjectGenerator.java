package si.meldefen.feelif.feelifjourney.sprites.general;

import com.badlogic.gdx.graphics.Texture;

import si.meldefen.feelif.feelifjourney.AnimationListener;
import si.meldefen.feelif.feelifjourney.sprites.Person;
import si.meldefen.feelif.feelifjourney.sprites.Vehicle;

/**
 * Class is used to create objects of persons or vehicles.
 *
 */
public class MovingObjectGenerator {

    /**
     * Generates a moving object and sets it up for use.
     * @param type Object type, 0 and 1 are persons, others are vehicles.
     * @param x X position.
     * @param y Y position.
     * @param textures Textures.
     * @param listener Animations callback.
     * @return Object.
     */
    public static MovingObject generate(int type, int x, int y,
                                        Texture[] textures,
                                        AnimationListener listener) {
        // Persons use textures[0] and every other type uses textures[1]. Note the two constructors
        // take listener and texture in different orders.
        if (type == 0 || type == 1) {
            return new Person(type, x, y, listener, textures[0]);
        }
        else {
            // Any type other than 0 or 1 becomes a Vehicle, including -1.
            return new Vehicle(type, x, y, textures[1], listener);
        }
    }
}
