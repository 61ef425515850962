/*
 * Maps a move between two points to one of eight direction codes, measures the distance between
 * points, and gives the opposite of a direction code. Unknown or null input yields -1.
 */
package si.meldefen.feelif.feelifjourney;

import com.badlogic.gdx.math.Vector2;

public class Utils {

    public static final int DIRECTION_UP = 2;
    public static final int DIRECTION_DOWN = 3;
    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;
    public static final int DIRECTION_LEFT_UP = 6;
    public static final int DIRECTION_RIGHT_UP = 7;
    public static final int DIRECTION_LEFT_DOWN = 4;
    public static final int DIRECTION_RIGHT_DOWN = 5;

    /**
     * Largest difference on the other axis, in the vectors' own units, for a move to still count
     * as straight.
     */
    private static final float THRESHHOLD = 20f;

    public static int getDirection(final Vector2 vectorPrev, final Vector2 vector) {
        if (vectorPrev == null || vector == null) {
            return -1;
        }

        // Horizontal is tried first, so a small move such as (0,0) to (10,5) is RIGHT even though
        // it also passes the vertical test.
        if (Math.abs(vectorPrev.y - vector.y) < THRESHHOLD) {
            if (vectorPrev.x < vector.x) {
                return DIRECTION_RIGHT;
            } else if (vectorPrev.x > vector.x) {
                return DIRECTION_LEFT;
            }
        }
        // Reached when y differs by 20 or more, or when x is unchanged; (0,0) to (0,10) gets no
        // result from the first block and returns UP here.
        if (Math.abs(vectorPrev.x - vector.x) < THRESHHOLD) {
            if (vectorPrev.y > vector.y) {
                return DIRECTION_DOWN;
            } else if (vectorPrev.y < vector.y) {
                return DIRECTION_UP;
            }
        }
        // Past both tests a move is diagonal, e.g. (0,0) to (30,30) gives RIGHT_UP. Equal points
        // fall through every branch to -1.
        if (vectorPrev.y > vector.y) {
            if (vectorPrev.x < vector.x) {
                return DIRECTION_RIGHT_DOWN;
            } else {
                return DIRECTION_LEFT_DOWN;
            }
        } else if (vectorPrev.y < vector.y) {
            if (vectorPrev.x < vector.x) {
                return DIRECTION_RIGHT_UP;
            } else {
                return DIRECTION_LEFT_UP;
            }
        }
        return -1;
    }

    public static double getDistance(final Vector2 vectorPrev, final Vector2 vector) {
        // Euclidean distance; (0,0) to (3,4) gives 5.
        return Math.sqrt(Math.pow(vector.x - vectorPrev.x, 2) + Math.pow(vector.y - vectorPrev.y, 2));
    }

    /**
     * Applying this twice returns the original code, and values outside the eight constants give
     * -1.
     */
    public static int getOppositeDirection(int direction) {
        switch (direction) {
            case DIRECTION_LEFT:
                return DIRECTION_RIGHT;
            case DIRECTION_RIGHT:
                return DIRECTION_LEFT;
            case DIRECTION_UP:
                return DIRECTION_DOWN;
            case DIRECTION_DOWN:
                return DIRECTION_UP;
            case DIRECTION_LEFT_UP:
                return DIRECTION_RIGHT_DOWN;
            case DIRECTION_RIGHT_DOWN:
                return DIRECTION_LEFT_UP;
            case DIRECTION_LEFT_DOWN:
                return DIRECTION_RIGHT_UP;
            case DIRECTION_RIGHT_UP:
                return DIRECTION_LEFT_DOWN;
        }
        return -1;
    }


}
