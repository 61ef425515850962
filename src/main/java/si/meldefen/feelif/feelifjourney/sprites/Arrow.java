/*
 * Draws a directional arrow next to a given centre point. The arrow stays hidden until enabled,
 * and only the four-argument draw renders it. getXForDirection and getYForDirection move it a
 * fixed step from the centre, and getAngleRotation turns it to match one of eight Utils direction
 * constants.
 */
package si.meldefen.feelif.feelifjourney.sprites;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;

import si.meldefen.feelif.feelifjourney.Utils;
import si.meldefen.feelif.feelifjourney.sprites.general.MovingObject;

public class Arrow extends MovingObject {
    /**
     * Offset in world units from the centre along each axis the direction moves on, so diagonals
     * move this far on both x and y.
     */
    private static int STEP = 300;

    public Arrow(Texture texture) {
        super(0, 0);
        setTexture(texture);

        // Shifts the sprite left and down by half its region size, so the coordinates held before
        // this call become its centre.
        setPosition(getX()-getTexture().getRegionWidth()/2f,
                getY()-getTexture().getRegionHeight()/2f,
                0);

        setBounds(new Rectangle(getX(), getY(), getTexture().getTexture().getWidth(), getTexture().getTexture().getHeight()));

        // Starts hidden, so draw(batch, x, y, direction) returns at once until the arrow is
        // enabled.
        setEnabled(false);
    }

    /**
     * Draws nothing, so the arrow appears only through the overload that takes a centre and a
     * direction.
     */
    @Override
    public void draw(SpriteBatch batch) {

    }

    public void draw(SpriteBatch batch, int centerX, int centerY, int direction) {
        if (!isEnabled()) {
            return;
        }

        int newX = getXForDirection(centerX, direction);
        int newY = getYForDirection(centerY, direction);
        // The rotation origin is half the full texture size, measured from the drawn corner, so
        // the arrow turns about its middle.
        int originX = Math.round(getTexture().getTexture().getWidth() / 2f);
        int originY = Math.round(getTexture().getTexture().getHeight() / 2f);

        int angle = getAngleRotation(direction);
        // Rotation is in degrees counterclockwise: for DIRECTION_LEFT_UP and centre (500, 400) the
        // arrow is drawn at (200, 700) and turned 135 degrees.
        batch.draw(getTexture(), newX, newY, originX, originY, getWidth(), getHeight(), 1, 1, angle);
    }

    private int getXForDirection(int centerX, int direction) {
        int newX;
        switch (direction) {
            case Utils.DIRECTION_LEFT:
            case Utils.DIRECTION_LEFT_UP:
            case Utils.DIRECTION_LEFT_DOWN:
                newX = centerX - STEP;
                break;
            case Utils.DIRECTION_RIGHT:
            case Utils.DIRECTION_RIGHT_UP:
            case Utils.DIRECTION_RIGHT_DOWN:
                newX = centerX + STEP;
                break;
            default:
                newX = centerX; break;

        }

        return newX;
    }

    private int getYForDirection(int centerY, int direction) {
        int newY;
        switch (direction) {
            case Utils.DIRECTION_LEFT:
            case Utils.DIRECTION_RIGHT:
                newY = centerY;
                break;
            case Utils.DIRECTION_UP:
            case Utils.DIRECTION_RIGHT_UP:
            case Utils.DIRECTION_LEFT_UP:
                newY = centerY + STEP;
                break;
            case Utils.DIRECTION_DOWN:
            case Utils.DIRECTION_LEFT_DOWN:
            case Utils.DIRECTION_RIGHT_DOWN:
                newY = centerY - STEP;
                break;
            default:
                newY = centerY; break;

        }

        return newY;
    }


    /**
     * Angles count counterclockwise from pointing right, in 45 degree steps; an unknown direction
     * falls back to 0, pointing right.
     */
    private int getAngleRotation(int direction) {
        int angle;
        switch (direction) {
            case Utils.DIRECTION_LEFT:
                angle = 180;
                break;
            case Utils.DIRECTION_RIGHT:
                angle = 0;
                break;
            case Utils.DIRECTION_UP:
                angle = 90;
                break;
            case Utils.DIRECTION_DOWN:
                angle = 270;
                break;
            case Utils.DIRECTION_LEFT_DOWN:
                angle = 225;
                break;
            case Utils.DIRECTION_RIGHT_DOWN:
                angle = 315;
                break;
            case Utils.DIRECTION_LEFT_UP:
                angle = 135;
                break;
            case Utils.DIRECTION_RIGHT_UP:
                angle = 45;
                break;
            default:
                angle = 0;
        }
        return angle;
    }
}
