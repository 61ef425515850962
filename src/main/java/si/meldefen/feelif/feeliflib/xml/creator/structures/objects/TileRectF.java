/*
 * A serializable RectF whose equals compares all four sides by exact float equality. It accepts
 * only TileRectF instances, so a plain RectF with the same sides is not equal.
 */
package si.meldefen.feelif.feeliflib.xml.creator.structures.objects;

import android.graphics.RectF;

import java.io.Serializable;

public class TileRectF extends RectF implements Serializable {

    public TileRectF() {

    }

    public TileRectF(float left, float top, float right, float bottom) {
        super(left, top, right, bottom);
    }

    public TileRectF(RectF r) {
        super(r);
    }

    /**
     * Copies through a temporary RectF built from the four sides of the source.
     */
    public TileRectF(TileRectF tr) { super(new RectF(tr.left, tr.top, tr.right, tr.bottom)); }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof TileRectF &&
                ((TileRectF) obj).left == this.left &&
                ((TileRectF) obj).top == this.top &&
                ((TileRectF) obj).right == this.right &&
                ((TileRectF) obj).bottom == this.bottom;
    }

}
