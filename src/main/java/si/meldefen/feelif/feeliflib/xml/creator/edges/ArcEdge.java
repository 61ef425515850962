package si.meldefen.feelif.feeliflib.xml.creator.edges;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Build;

import org.simpleframework.xml.Element;

import si.meldefen.feelif.feeliflib.Feelif;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.Dot;

/**
 * <p>
 * ArcEdge is a custom edge that represents a circle like edge.
 * </p>
 * <p>
 * Developer needs to specify centre dot of the arc, radius
 * and arc start and sweep angle.
 * </p>
 * <p>
 * This edge is used to create circles and arcs.
 * </p>
 */
public class ArcEdge extends Edge {

    @Element(required = false)
    private float startAngle;
    @Element(required = false)
    private float sweepAngle;

    @Element(required = false)
    private int dotRadius;
    /**
     * Not serialized: Simple XML cannot read or write a Path. recalculateApproximatedDots rebuilds
     * it from the centre, radius and angles.
     */
    MyPath arc = new MyPath();


    public ArcEdge() {
        super();
    }

    /**
     * <p>
     * Constructor.
     * </p>
     *
     * @param startPoint is the centre dot of the arc.
     * @param dotRadius  radius of the circle containing the arc, in dots.
     * @param startAngle start angle of the arc.
     * @param sweepAngle sweep angle of the arc.
     */
    public ArcEdge(Dot startPoint, int dotRadius, float startAngle, float sweepAngle) {
        // The centre dot is passed as both ends of the edge. The arc geometry lives in dotRadius
        // and the angles.
        super(startPoint, startPoint);
        this.dotRadius = dotRadius;
        this.startAngle = startAngle;
        this.sweepAngle = sweepAngle;
    }

    /**
     * <p>
     * Copy constructor.
     * </p>
     * <p>
     * Copies all attributes of the edge.
     * </p>
     *
     * @param arcEdgeToCopy parent edge.
     */
    public ArcEdge(ArcEdge arcEdgeToCopy) {
        super(arcEdgeToCopy);
        // Copies the source path into this edge's own MyPath object.
        this.getArc().set(arcEdgeToCopy.getArc());
        this.setStartAngle(arcEdgeToCopy.getStartAngle());
        this.setSweepAngle(arcEdgeToCopy.getSweepAngle());
        this.setDotRadius(arcEdgeToCopy.getDotRadius());
    }

    public float getStartAngle() {
        return startAngle;
    }

    public int getDotRadius() {
        return dotRadius;
    }

    public float getSweepAngle() {
        return sweepAngle;
    }

    public void setDotRadius(int dotRadius) {
        this.dotRadius = dotRadius;
    }

    private void setStartAngle(float start) {
        this.startAngle = start;
    }

    private void setSweepAngle(float sweepAngle) {
        this.sweepAngle = sweepAngle;
    }

    private MyPath getArc() {
        return arc;
    }

    private void setArc(MyPath arc) {
        this.arc = arc;
    }

    @Override
    public void drawEdge(Canvas canvas, Paint paint, float dx, float dy, int size, RectF grid) {
        // Draws whatever the last recalculateApproximatedDots built. Until that runs, the path is
        // empty.
        canvas.drawPath(arc, paint);
    }


    @Override
    public void recalculateApproximatedDots(float dx, float dy, int size, RectF grid){
        float startX;
        float startY;
        float endX;
        float endY;

        // The path is rebuilt from scratch on each call, so changing dx/dy does not accumulate
        // segments.
        arc.reset();

        Point firstDot = Feelif.getCoordinatesFromDot(new Point((int) (getFirstDot().getVertexPoint().x + dx), (int) (getFirstDot().getVertexPoint().y + dy)));
        // Corners of the bounding square, dotRadius dots up-left and down-right of the centre. The
        // (int) casts truncate toward zero, so fractional offsets drop to the lower dot.
        Point upperLeftCorner = Feelif.getCoordinatesFromDot(new Point((int) (getFirstDot().getVertexPoint().x + dx - dotRadius), (int) (getFirstDot().getVertexPoint().y + dy - dotRadius)));
        Point lowerRightCorner = Feelif.getCoordinatesFromDot(new Point((int) (getFirstDot().getVertexPoint().x + dx + dotRadius), (int) (getFirstDot().getVertexPoint().y + dy + dotRadius)));

        startX = upperLeftCorner.x;
        startY = upperLeftCorner.y;

        endX = lowerRightCorner.x;
        endY = lowerRightCorner.y;

        arc.moveTo(firstDot.x, firstDot.y);

        // A sweep that is a multiple of 360, including 0, becomes a full circle. Path.addArc with
        // float bounds exists only from API 21, so older devices always get a full circle.
        if (sweepAngle % 360 == 0 || Build.VERSION.SDK_INT < 21) {
            // Radius is half the pixel span of the bounding square. For example, dotRadius 3 gives
            // a 6-dot span; at 30 px per dot that is 180 px, so the radius is 90 px.
            arc.addCircle(firstDot.x,
                    firstDot.y,
                    (endX - startX) / 2,
                    Path.Direction.CCW
            );

        } else {
            arc.addArc(startX, startY, endX, endY, startAngle, sweepAngle);
        }
    }

    /************************************************************************************************
     * --> Arc edge doesn't use approximated dots like other edges.                                 *
     ************************************************************************************************/

    @Override
    public void drawApproximatedDots(Canvas canvas, Paint paint, int size, RectF grid) {
    }

    @Override
    public Dot getNextApproximatedDot() {
        return null;
    }

    @Override
    public boolean hasNextApproximatedDot() {
        return false;
    }
}
