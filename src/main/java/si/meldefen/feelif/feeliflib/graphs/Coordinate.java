package si.meldefen.feelif.feeliflib.graphs;

import android.graphics.Point;

/**
 * Coordinate
 *
 * Holds information about the screen and system coordinates for a point
 *
 */
public class Coordinate {
    public Point pSc;
    public FloatPoint pCs;
    /**
     * Both points are stored as passed, so later changes to them show through.
     */
    public Coordinate(Point pSc, FloatPoint pCs) {
        this.pSc = pSc;
        this.pCs = pCs;
    }
}
