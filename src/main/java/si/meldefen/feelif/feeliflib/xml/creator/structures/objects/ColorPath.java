/*
 * An Android Path that also carries a color int and a rectangle reference, which is stored as
 * given and read back unchanged.
 */
package si.meldefen.feelif.feeliflib.xml.creator.structures.objects;

import android.graphics.Path;
import android.graphics.RectF;

public class ColorPath extends Path {
    private int color;
    private RectF originalRect;

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setOriginalRect(RectF originalRect) {
        this.originalRect = originalRect;
    }

    public RectF getOriginalRect() {
        return originalRect;
    }
}
