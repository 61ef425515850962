package si.meldefen.feelif.feelifjourney.sprites.topbar;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;

import si.meldefen.feelif.feelifjourney.sprites.general.Animation;
import si.meldefen.feelif.feelifjourney.sprites.general.MovingObject;

/**
 * Heart representing a life in the top bar.
 *
 */
class Heart extends MovingObject {

    /**
     * Swapped by setEnabled; a disabled heart is still drawn, just with the other texture.
     */
    private Texture enabledTexture;
    private Texture disabledTexture;

    /**
     * Creates a heart object, which represents a life at the playground.
     * @param x X position.
     * @param y Y position.
     * @param width Heart width.
     * @param height Heart height.
     * @param enabledTexture Enabled state heart texture.
     * @param disabledTexture Disabled state heart texture.
     */
    Heart(int x, int y, int width, int height, Texture enabledTexture, Texture
            disabledTexture) {
        super(x, y);
        this.enabledTexture = enabledTexture;
        this.disabledTexture = disabledTexture;

        // Dispatches to this class's setTexture, which creates no bounds, so bounds are set below.
        setTexture(enabledTexture);

        // x and y arrive as the centre and are moved to the lower-left corner, e.g. x 100 with
        // width 40 gives 80.
        setPosition(getX() - (float) width / 2, getY() - (float) height / 2, 0);
        setBounds(new Rectangle(getX(), getY(), width, height));
    }

    /**
     * Draws the heart to canvas.
     * @param batch To draw with.
     */
    public void draw(SpriteBatch batch) {
        // Draws whether enabled or not, unlike MovingObject.draw, so a lost life shows the
        // disabled texture.
        batch.draw(getTexture(), getBounds().getX(), getBounds().getY(),
                getBounds().getWidth(), getBounds().getHeight());
    }

    /**
     * Sets the hearts enabled state.
     * @param enabled Enabled state.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled ) {
            setTexture(enabledTexture);
        }
        else {
            setTexture(disabledTexture);
        }
    }

    /**
     * Sets a new heart texture.
     * @param texture Heart texture.
     */
    public void setTexture(Texture texture) {
        // Unlike the base version, this keeps the current bounds, so the heart size stays fixed.
        this.texture = texture;
        animation = new Animation(new TextureRegion(texture), 1, .5f);
    }
}
