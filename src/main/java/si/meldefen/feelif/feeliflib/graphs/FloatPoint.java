package si.meldefen.feelif.feeliflib.graphs;

/**
 * A point of the coordinate system in its own (float) units.
 */
public class FloatPoint {

    public float x;
    public float y;

    public FloatPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
