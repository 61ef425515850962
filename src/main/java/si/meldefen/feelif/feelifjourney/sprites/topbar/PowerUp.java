/*
 * Shows a power-up icon in the top bar that switches between an enabled and a disabled texture. It
 * starts disabled, is centred on the given point, and is always drawn, with the enabled flag
 * choosing only which texture appears.
 */
package si.meldefen.feelif.feelifjourney.sprites.topbar;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;

import si.meldefen.feelif.feelifjourney.sprites.general.Animation;
import si.meldefen.feelif.feelifjourney.sprites.general.MovingObject;

/**
 * Power up collectable shown in the top bar.
 *
 */
public class PowerUp extends MovingObject {

    private Texture enabledTexture;
    private Texture disabledTexture;

    PowerUp(int x, int y, int width, int height, Texture enabledTexture,
                    Texture disabledTexture) {
        super(x, y);
        this.enabledTexture = enabledTexture;
        this.disabledTexture = disabledTexture;

        setEnabled(false);
        setTexture(disabledTexture);

        // The given x and y are the icon's centre; with x = 200 and width = 89, the left edge
        // lands at 155.5.
        setPosition(getX() - (float) width / 2, getY() - (float) height / 2, 0);
        setBounds(new Rectangle(getX(), getY(), width, height));
    }

    public void draw(SpriteBatch batch) {
        batch.draw(getTexture(), getBounds().getX(), getBounds().getY(),
                getBounds().getWidth(), getBounds().getHeight());
    }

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
     * Leaves bounds untouched, unlike the base version, so the icon keeps its constructor size
     * when the textures swap.
     */
    public void setTexture(Texture texture) {
        this.texture = texture;
        animation = new Animation(new TextureRegion(texture), 1, .5f);
    }
}
