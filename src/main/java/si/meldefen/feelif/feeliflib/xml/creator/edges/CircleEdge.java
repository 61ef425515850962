/*
 * Models a circle around the edge's first dot, with a radius counted in dots. The overload of
 * drawEdge that takes an extra paint converts that radius to pixels and draws it, while the
 * inherited six-argument drawEdge draws nothing, so callers must use the overload.
 * recalculateApproximatedDots samples the outline along both axes and fills the inherited
 * approximated-dot list, which drawApproximatedDots then paints. The list starts empty, so
 * drawApproximatedDots shows nothing until a recalculation has run.
 */
package si.meldefen.feelif.feeliflib.xml.creator.edges;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.Log;

import org.simpleframework.xml.Element;

import si.meldefen.feelif.feeliflib.Feelif;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.Dot;

/**
 * Very simple edge, that creates rounded dots.
 */
public class CircleEdge extends Edge {

    private final static String TAG = CircleEdge.class.getName();

    /**
     * Measured in dots, not pixels: drawEdge rounds it to a whole number and scales it by the
     * pixel spacing of neighbouring dots.
     */
    @Element(required = false)
    private float radius;

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public CircleEdge() {
        super();
    }

    /**
     * The anchor becomes the second dot and is not used by any method shown here; the first dot is
     * the centre.
     */
    public CircleEdge(Dot centre, Dot anchor, int radius) {
        super(centre, anchor);
        this.radius = radius;
    }

    public CircleEdge(CircleEdge circleEdge) {
        super(circleEdge);
        this.setRadius(circleEdge.getRadius());
    }

    /**
     * <p>
     * Draws circle edge.
     * </p>
     *
     * @param canvas
     * @param inPaint         paint object.
     * @param additionalPaint optional paint drawn first, may be null.
     * @param dx              position x on the x axis of the screen.
     * @param dy              position y on the y axis of the screen.
     * @param size            size of the screen.
     */
    public void drawEdge(Canvas canvas, Paint inPaint, Paint additionalPaint, float dx, float dy, int size) {
        // The centre in dot units is shifted by dx and dy and rounded before it is converted to
        // screen pixels.
        Point startDot = Feelif.getCoordinatesFromDot(new Point(Math.round(getFirstDot().getVertexPoint().x + dx), Math.round(getFirstDot().getVertexPoint().y + dy)));

        Log.d(TAG, "drawEdge1: posX: " + dx + ", posY: " + dy);
        Log.d(TAG, "drawEdge1: coordinates: " + startDot.toString());

        // Converting dots (0,0) and (1,0) gives the horizontal pixel pitch of the grid, so the
        // radius stays in step with the dot spacing.
        Point nextDot = Feelif.getCoordinatesFromDot(new Point(1, 0));
        Point firstDot = Feelif.getCoordinatesFromDot(new Point(0,0));

        // Distance in pixels between two neighbouring dots
        float dotD = (nextDot.x - firstDot.x);

        // additionalPaint is drawn first, under inPaint, so it can act as an outline or halo. With
        // radius 2.6 and a pitch of 20 px, both circles get a radius of 3 * 20 = 60 px.
        if (additionalPaint != null) {
            canvas.drawCircle(startDot.x, startDot.y, Math.round(radius) * dotD, additionalPaint);
        }
        canvas.drawCircle(startDot.x, startDot.y, Math.round(radius) * dotD, inPaint);
    }

    @Override
    public void recalculateApproximatedDots(float dx, float dy, int size, RectF grid) {
        // Cleared on each call so the list reflects only the current offsets.
        getApproximatedDots().clear();

        Dot centreDot = getFirstDot();
        Point approximationDot = new Point(Math.round(centreDot.getVertexPoint().x), Math.round(centreDot.getVertexPoint().y));

        Dot ad;
        Point coordinates;
        Point dotPoint;

//    Get different x for each different y of the given circle radius.
        for (int i = (-(int) radius); i <= radius; i++) {
            // For each horizontal offset i, this gives the vertical half-height of the circle.
            // With radius 2, i = -2, -1, 0, 1, 2 gives heights 0, 1.73, 2, 1.73, 0.
            float height = (float) Math.sqrt(Math.pow(radius, 2) - Math.pow(i, 2));
            float newI = i + dx;

//        Approximate points with rounding method.
            coordinates = Feelif.getCoordinatesFromDot(new Point(Math.round(approximationDot.x + newI), Math.round(approximationDot.y + (height + dy))));
            dotPoint = Feelif.getDotFromCoordinates(new Point(coordinates.x, coordinates.y));
            ad = new Dot(coordinates.x + newI, coordinates.y + (height + dy), dotPoint.x, dotPoint.y);
            // Each sample makes a new Dot, so the contains check keeps the list free of repeated
            // points.
            if (!getApproximatedDots().contains(ad)) {
                getApproximatedDots().add(ad);
            }

            coordinates = Feelif.getCoordinatesFromDot(new Point(Math.round(approximationDot.x + newI), Math.round(approximationDot.y + (dy - height))));
            dotPoint = Feelif.getDotFromCoordinates(new Point(coordinates.x, coordinates.y));
            ad = new Dot(coordinates.x + newI, coordinates.y + (dy - height), dotPoint.x, dotPoint.y);
            if (!getApproximatedDots().contains(ad)) {
                getApproximatedDots().add(ad);
            }
        }

//    Get different y for each different x of the given circle radius.
        for (int i = (-(int) radius); i <= radius; i++) {
            // A second sweep along y adds the left and right points. It fills the steep parts near
            // the horizontal extremes, where the first sweep leaves gaps between neighbouring i.
            float width = (float) Math.sqrt(Math.pow(radius, 2) - Math.pow(i, 2));
            float newI = i + dy;

//        Approximate points with rounding method.
            coordinates = Feelif.getCoordinatesFromDot(new Point(Math.round(approximationDot.x + (width + dx)), Math.round(approximationDot.y + newI)));
            dotPoint = Feelif.getDotFromCoordinates(new Point(coordinates.x, coordinates.y));
            ad = new Dot(coordinates.x + (width + dx), coordinates.y + newI, dotPoint.x, dotPoint.y);
            if (!getApproximatedDots().contains(ad)) {
                getApproximatedDots().add(ad);
            }

            coordinates = Feelif.getCoordinatesFromDot(new Point(Math.round(approximationDot.x + (dx - width)), Math.round(approximationDot.y + newI)));
            dotPoint = Feelif.getDotFromCoordinates(new Point(coordinates.x, coordinates.y));
            ad = new Dot(coordinates.x + (dx - width), coordinates.y + newI, dotPoint.x, dotPoint.y);
            if (!getApproximatedDots().contains(ad)) {
                getApproximatedDots().add(ad);
            }
        }
    }

    /**
     * No stepwise iteration is offered; callers read the whole list from getApproximatedDots
     * instead.
     */
    @Override
    public boolean hasNextApproximatedDot() {
        return false;
    }

    @Override
    public Dot getNextApproximatedDot() {
        return null;
    }

    @Override
    public void drawApproximatedDots(Canvas canvas, Paint paint, int size, RectF grid) {
        Point dot;
        for (int i = 0; i < getApproximatedDots().size(); i++) {
            // Each stored drawing point is converted to pixels and marked with a circle of half
            // the calibrated dot diameter.
            dot = Feelif.getCoordinatesFromDot(new Point(getApproximatedDots().get(i).getDrawingPoint().x, getApproximatedDots().get(i).getDrawingPoint().y));
            canvas.drawCircle(dot.x, dot.y, ((float) Feelif.getCalibrationSettings().getDotDiameterInPixels()) / 2, paint);
        }
    }

    /**
     * Left empty; drawing happens only in the overload that takes an additional paint.
     */
    @Override
    public void drawEdge(Canvas canvas, Paint paint, float dx, float dy, int size, RectF grid) {

    }
}
