package si.meldefen.feelif.feelifjourney.sprites.topbar;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;

import si.meldefen.feelif.feelifjourney.sprites.general.FeelifShapeRenderer;

/**
 * Top bar is used to hold coin score, heart lives, power up collectables and
 * level progress bar.
 *
 */
public class TopBar {

    /**
     * Horizontal padding of the bar contents.
     */
    private static final int LEFT_PADDING = 130;

    /**
     * Height of the top bar.
     */
    public static final int BAR_HEIGHT = 178;

    /**
     * Width of the TopBar
     */
    public static final int BAR_WIDTH = 1440;

    /**
     * Progress bar height.
     */
    private static final int PROGRESS_BAR_HEIGHT = 111;

    /**
     * Size of coin and power up icons.
     */
    private static final int ICON_SIZE = 89;

    /**
     * Bar position vector.
     */
    private Vector3 position;

    /**
     * Bar boundaries used in collision detection.
     */
    private Rectangle bounds;

    /**
     * Top bar texture.
     */
    private Texture topBarTexture;

    /**
     * Coin texture.
     */
    private Texture coinTexture;

    /**
     * Size of heart icons.
     */
    private int heartSize;

    /**
     * Batch font used to write texts over the Topbar.
     */
    private BitmapFont font;

    /**
     * Progression percentage.
     */
    private int progress;

    /**
     * Heart lives array.
     */
    private Heart[] hearts;

    /**
     * PowerUp array.
     */
    private PowerUp[] powerUps;

    /**
     * Creates the top bar.
     * @param x X position.
     * @param y Y position.
     * @param heartCount Number of heart lives.
     * @param powerUpCount Number of powerUp collectables.
     * @param width Bar width.
     * @param topBarTexture Background texture.
     * @param heartEnabledTexture Heart enabled texture.
     * @param heartDisabledTexture Heart disabled texture.
     * @param coinTexture Coin texture.
     * @param powerUpEnabledTexture PowerUp enabled texture.
     * @param powerUpDisabledTexture PowerUp disabled texture.
     */
    public TopBar(int x, int y, int heartCount, int powerUpCount, int width,
                  Texture topBarTexture, Texture heartEnabledTexture,
                  Texture heartDisabledTexture, Texture coinTexture,
                  Texture powerUpEnabledTexture, Texture
                  powerUpDisabledTexture) {

        // position is kept apart from bounds; bounds only catch up in update.
        this.position = new Vector3(x, y, 0);

        // Add texture.
        this.topBarTexture = topBarTexture;
        this.coinTexture = coinTexture;

        // Add bounds.
        bounds = new Rectangle(x, y, width, topBarTexture.getHeight());

        // Add default size for heart textures.
        heartSize = (int) (bounds.getHeight() / 2.5f);

        // Font used to draw messages.
        font = new BitmapFont();
        // The default font is scaled 4×; linear filtering smooths the enlarged glyphs.
        font.getData().setScale(4f);
        font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear,
                Texture.TextureFilter.Linear);

        // Create life hearts and powerUps.
        hearts = new Heart[heartCount];
        powerUps = new PowerUp[powerUpCount];
        // Right edge of the bar. The loops below read getX and getY from bounds, so bounds must
        // exist first.
        int xPos = Math.round(bounds.x + width);

        // Position hearts from the right edge leftwards.
        for (int i = 0; i < heartCount; i++) {
            // Index 0 is the rightmost heart, spaced 1.2 × heartSize. At x 0, width 1440 and
            // heartSize 71, heart 0 is centred at 1310 and heart 1 at 1224.
            hearts[i] = new Heart((int) (xPos - LEFT_PADDING - i * heartSize -
                    i * .2f * heartSize), (int)(getY() + (float) BAR_HEIGHT / 3),
                    heartSize, heartSize, heartEnabledTexture,
                    heartDisabledTexture);
        }

        // Position powerUps from the left edge rightwards.
        for (int i = 0; i < powerUpCount; i++) {
            // Index 0 is the leftmost power up with a 20 px gap. Centres fall at x + 174.5 + i ×
            // 109 and y − 36.7, below the bar's y.
            powerUps[i] = new PowerUp((int)(getX() + LEFT_PADDING + (float)
                    ICON_SIZE / 2 + i * (ICON_SIZE + 20f)),
                    (int)(getY() + (float) BAR_HEIGHT / 10 - (float)
                            ICON_SIZE / 2 - 10), ICON_SIZE,
                    ICON_SIZE, powerUpEnabledTexture,
                    powerUpDisabledTexture);
        }

        // Enable lives and powerups.
        setLives(heartCount);
        // Zero enables nothing, so power ups remain disabled from their constructor.
        setPowerUps(0);
    }

    /**
     * Sets number of active lives.
     * @param count Lives to display on top of screen.
     */
    public void setLives(int count) {
        // Only turns hearts on; none are turned off here.
        for (int i = Math.min(count, hearts.length) - 1; i >= 0; i--) {
            hearts[i].setEnabled(true);
        }
    }

    /**
     * Sets number of active power ups.
     * @param count Power ups to display on top of screen.
     */
    public void setPowerUps(int count) {
        // Counts above the array length are capped; power ups beyond count keep their state.
        for (int i = 0; i < Math.min(count, powerUps.length); i++) {
            powerUps[i].setEnabled(true);
        }
    }

    /**
     * Removes a life.
     */
    public void removeLife() {
        // Disables the highest-index enabled heart, the leftmost on screen. Does nothing when none
        // is enabled.
        for (int i = hearts.length - 1; i >= 0; i--) {
            if (hearts[i].isEnabled()) {
                hearts[i].setEnabled(false);
                break;
            }
        }
    }

    /**
     * Removes power ups from screen.
     */
    public void removePowerups() {
        // Disables every power up.
        for (int i = 0; i < powerUps.length; i++) {
            if (powerUps[i].isEnabled()) {
                powerUps[i].setEnabled(false);
            }
        }
    }

    /**
     * Adds a power up to screen.
     */
    public void addPowerup() {
        // Enables the lowest-index disabled slot, the leftmost. Does nothing when all are enabled.
        for (int i = 0; i < powerUps.length; i++) {
            if (!powerUps[i].isEnabled()) {
                powerUps[i].setEnabled(true);
                break;
            }
        }
    }

    /**
     * Updates the bar bounds.
     * @param deltaTime Time since last update.
     */
    public void update(float deltaTime) {
        updateBounds();
    }

    /**
     * Force rectangle bound to follow the object position.
     */
    private void updateBounds() {
        // Hearts and power ups were placed once in the constructor and do not follow this.
        bounds.setPosition(position.x, position.y);
    }

    /**
     * Sets TopBar position.
     * @param position Position.
     */
    public void setPosition(Vector3 position) {
        // Keeps the reference; getX and getY reflect it only after the next update.
        this.position = position;
    }

    /**
     * Gets TopBar x position.
     * @return X position.
     */
    public float getX() {
        return bounds.x;
    }

    /**
     * Gets TopBar y position.
     * @return Y position.
     */
    public float getY() {
        return bounds.y;
    }

    /**
     * Gets TopBar width.
     * @return Width.
     */
    public float getWidth() {
        // Comes from the texture, so it can differ from the bounds width given to the constructor.
        return topBarTexture.getWidth();
    }

    /**
     * Gets TopBar height.
     * @return Height.
     */
    public float getHeight() {
        return topBarTexture.getHeight();
    }

    /**
     * Gets TopBar background texture.
     * @return Texture.
     */
    private Texture getTopBarTexture() {
        return topBarTexture;
    }

    /**
     * Gets TopBar boundaries.
     * @return Boundaries.
     */
    public Rectangle getBounds() {
        return bounds;
    }

    /**
     * Sets a progression percentage to be displayed on progress bar. Bar
     * progression increases with player progression.
     * @param progress Progression in percentage.
     */
    public void setProgress(int progress) {
        // Stored as a whole percentage without clamping; readers divide by 100.
        this.progress = progress;
    }

    /**
     * Draws the top bar into the canvas.
     * @param batch Batch renderer to draw with.
     * @param coinAmount Number of collected coins.
     */
    public void draw(SpriteBatch batch, String coinAmount) {

        // Coin.
        batch.draw(coinTexture, getX() + LEFT_PADDING, getY() + (float)
                BAR_HEIGHT / 10, ICON_SIZE, ICON_SIZE);

        // Coin number.
        font.setColor(Color.BLACK);
        // The leading space separates the number from the coin icon.
        font.draw(batch, " " + coinAmount, getX() + LEFT_PADDING +
                ICON_SIZE, getY() + (float) BAR_HEIGHT / 2.5f);

        // Hearts.
        font.setColor(Color.BLACK);
        for (Heart h : hearts) {
            h.draw(batch);
        }

        // PowerUps.
        for (PowerUp p : powerUps) {
            p.draw(batch);
        }
    }

    /**
     * Draws the progress bar to canvas.
     * @param shapeRenderer Renderer to draw with.
     */
    public void drawProgressBar(FeelifShapeRenderer shapeRenderer) {
        // The bar is a third of the bar width, centred horizontally, with 5 px padding. At x 0 and
        // width 1440 it starts at 480 and is 480 wide.
        shapeRenderer.progressBar(
                (bounds.x + (bounds.getWidth() / 2) - (bounds.getWidth() / (6
                        * 1))),  (bounds.y + (float) BAR_HEIGHT / 6),
                        (bounds.getWidth() / (3 * 1)),  (bounds.getHeight()
                        / (3 * 1)), progress / 100f, 5);
    }

    /**
     * Gets the progression percentage.
     * @return Percentage (0 - 1).
     */
    public float getProgress() {
        // E.g. 75 gives 0.75.
        return progress / 100f;
    }

    /**
     * Disposes all of TopBar resources.
     */
    public void dispose() {
        topBarTexture.dispose();
        coinTexture.dispose();
        font.dispose();
        for (Heart h : hearts) {
            // Each heart disposes whichever texture it currently shows.
            h.dispose();
        }
    }
}
