package si.meldefen.feelif.feeliflib.xml.creator.edges;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import org.simpleframework.xml.Element;

import si.meldefen.feelif.feeliflib.Feelif;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.Dot;

/**
 * <p>
 * CurveEdge represents custom curve edge.
 * </p>
 * <p>
 * Developer needs to specify start, end, and two control points.
 * </p>
 * <p>
 * Such edge is useful when you want to draw e.g. complex letters.
 * </p>
 * <p>
 * Alternatively use line edges.
 * </p>
 */
public class CurveEdge extends Edge {

    /**
     * Both control dots are optional in XML but required by recalculateApproximatedDots, which
     * dereferences them.
     */
    @Element(required = false)
    private Dot firstControl;
    @Element(required = false)
    private Dot secondControl;
    /**
     * Not serialized: Simple XML cannot read or write a Path. recalculateApproximatedDots rebuilds
     * it from the end and control dots.
     */
    MyPath cubicBezier = new MyPath();

    public CurveEdge() {
        super();
    }

    /**
     * <p>
     * Constructor.
     * </p>
     *
     * @param firstDot      of the curve.
     * @param firstControl  control point.
     * @param secondControl control point.
     * @param secondDot     of the curve.
     */
    public CurveEdge(Dot firstDot, Dot firstControl, Dot secondControl, Dot secondDot) {
        super(firstDot, secondDot);
        this.firstControl = firstControl;
        this.secondControl = secondControl;
    }

    /**
     * <p>
     * Constructor that takes an edge to copy.
     * </p>
     * <p>
     * Copies all attributes of the edge.
     * </p>
     *
     * @param curveEdgeToCopy original edge.
     */
    public CurveEdge(CurveEdge curveEdgeToCopy) {
        super(curveEdgeToCopy);
        // Copies the source path into this edge's own MyPath object.
        MyPath cubicBezierCopy = new MyPath();
        cubicBezierCopy.set(curveEdgeToCopy.getCubicBezier());
        this.setCubicBezier(cubicBezierCopy);
        this.setFirstControl(curveEdgeToCopy.getFirstControl());
        this.setSecondControl(curveEdgeToCopy.getSecondControl());
    }

    public void setCubicBezier(MyPath cubicBezier) {
        this.cubicBezier = cubicBezier;
    }

    public void setFirstControl(Dot dot) {
        firstControl = dot;
    }

    public void setSecondControl(Dot dot) {
        secondControl = dot;
    }

    public Dot getSecondControl() {
        return secondControl;
    }

    public MyPath getCubicBezier() {
        return cubicBezier;
    }

    public Dot getFirstControl() {
        return firstControl;
    }

    @Override
    public void drawEdge(Canvas canvas, Paint paint, float dx, float dy, int size, RectF grid) {
        canvas.drawPath(cubicBezier, paint);
    }

    @Override
    public void recalculateApproximatedDots(float dx, float dy, int size, RectF grid) {
        Point firstDot;
        Point firstControl;
        Point secondControl;
        Point secondDot;

        // The path is reset so repeated recalculation with new offsets does not stack curves.
        cubicBezier.reset();

        // Grid dots plus the dx/dy offset are truncated to ints before conversion to pixels. For
        // example, dot x 4 with dx 1.7 maps from dot 5.
        firstDot = Feelif.getCoordinatesFromDot(new Point((int) (getFirstDot().getVertexPoint().x + dx), (int) (getFirstDot().getVertexPoint().y + dy)));
        firstControl = Feelif.getCoordinatesFromDot(new Point((int) (getFirstControl().getVertexPoint().x + dx), (int) (getFirstControl().getVertexPoint().y + dy)));
        secondControl = Feelif.getCoordinatesFromDot(new Point((int) (getSecondControl().getVertexPoint().x + dx), (int) (getSecondControl().getVertexPoint().y + dy)));
        secondDot = Feelif.getCoordinatesFromDot(new Point((int) (getSecondDot().getVertexPoint().x + dx), (int) (getSecondDot().getVertexPoint().y + dy)));

        cubicBezier.moveTo(firstDot.x,
                firstDot.y);

        // Cubic Bézier from the first dot to the second dot, pulled toward the two control dots in
        // order. Swapping the controls changes the shape.
        cubicBezier.cubicTo(firstControl.x,
                firstControl.y,
                secondControl.x,
                secondControl.y,
                secondDot.x,
                secondDot.y);
    }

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
