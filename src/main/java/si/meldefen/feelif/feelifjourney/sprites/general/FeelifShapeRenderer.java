package si.meldefen.feelif.feelifjourney.sprites.general;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

/**
 * Special ShapeRenderer used to draw rounded rectangles.
 *
 */
public class FeelifShapeRenderer extends ShapeRenderer {

    /**
     * Draws a rounded rectangle.
     * @param x Rectangle x.
     * @param y Rectangle y.
     * @param width Rectangle width.
     * @param height Rectangle height.
     * @param radius Rectangle radius.
     */
    public void roundedRect(float x, float y, float width, float height, float radius){

        // Central rectangle
        super.rect(x + radius, y + radius, width - 2*radius, height - 2*radius);

        // Four side rectangles, in clockwise order
        super.rect(x + radius, y, width - 2 * radius, radius);
        // radius must not exceed half of width or height, or these rectangles get negative sizes.
        super.rect(x + width - radius, y + radius, radius, height - 2 * radius);
        super.rect(x + radius, y + height - radius, width - 2 * radius, radius);
        super.rect(x, y + radius, radius, height - 2 * radius);

        // Four arches, clockwise too
        super.arc(x + radius, y + radius, radius, 180f, 90f);
        // Each arc is a 90° quarter circle centred on a corner inset by radius. Start angles 180,
        // 270, 0 and 90 cover bottom-left, bottom-right, top-right and top-left.
        super.arc(x + width - radius, y + radius, radius, 270f, 90f);
        super.arc(x + width - radius, y + height - radius, radius, 0f, 90f);
        super.arc(x + radius, y + height - radius, radius, 90f, 90f);
    }

    /**
     * Draws the progress bar.
     * @param x Bar x.
     * @param y Bar y.
     * @param width Full bar width.
     * @param height Bar height.
     * @param progress Progress as a fraction of full width.
     * @param padding Size of bar padding.
     */
    public void progressBar(float x, float y, float width, float height,
                            float progress, int padding) {
        setColor(0, 0, 0, 0);
        // The padded outline is drawn first so the bar draws over it. A radius of half its height
        // keeps the ends fully round, e.g. height 37 with padding 5 gives 47 tall and radius 23.5.
        roundedRect(x - padding, y - padding, width +(padding * 2), height + (
                padding * 2), (height + (padding * 2)) / 2);

        setColor(153f / 255f, 57f / 255f, 32f / 255f, 1);
        roundedRect(x, y, width, height, height / 2);

        setColor(244f / 255f, 117f / 255f, 41f / 255f, 1);

        // Draw the filled part only above 15 % progress.
        if (progress > .15) {
            // The filled width must stay at least the bar height (two end radii). The 15 %
            // threshold guarantees that only for bars at least about 6.7 times wider than tall.
            roundedRect(x, y, width * progress, height, height / 2);
        }
    }
}
