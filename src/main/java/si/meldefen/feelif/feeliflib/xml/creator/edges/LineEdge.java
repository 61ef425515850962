/*
 * Represents a straight edge between two Dots and turns it into both a drawn line and a list of
 * intermediate Dots. drawEdge shifts both end vertices by the translation, maps them to pixels
 * through XmlDrawingSurface and draws one line between them. recalculateApproximatedDots refills
 * the inherited approximated-dot list with points spaced evenly along the segment.
 * drawApproximatedDots draws a circle for each stored Dot, so it shows whatever the last
 * recalculation produced for its translation, zoom and bounding box. The step-by-step iteration
 * methods yield no dots.
 */
package si.meldefen.feelif.feeliflib.xml.creator.edges;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import si.meldefen.feelif.feeliflib.Feelif;
import si.meldefen.feelif.feeliflib.XmlDrawingSurface;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.Dot;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.XmlMask;

public class LineEdge extends Edge {

    /**
     * Log tag, taken from the class name.
     */
    private final static String TAG = LineEdge.class.getSimpleName();

    /**
     * Creates a LineEdge, which serves as a line between two Dots.
     */
    public LineEdge() {
        super();
    }

    public LineEdge(Dot firstDot, Dot lastDot) {
        super(firstDot, lastDot);
    }

    public LineEdge(LineEdge lineEdge) {
        super(lineEdge);
    }

    @Override
    public void drawEdge(Canvas canvas, Paint paint, float translationX, float translationY, int zoom, RectF boundingBox) {
        Point currentDotInPixels = XmlDrawingSurface.getCoordinatesFromDot(
                new PointF(getFirstDot().getVertexPoint().x + translationX, getFirstDot().getVertexPoint().y + translationY),
                zoom, boundingBox, isAllowBetweenDots());
        Point nextDotInPixels = XmlDrawingSurface.getCoordinatesFromDot(
                new PointF(getSecondDot().getVertexPoint().x + translationX, getSecondDot().getVertexPoint().y + translationY),
                zoom, boundingBox, isAllowBetweenDots());
        canvas.drawLine(currentDotInPixels.x, currentDotInPixels.y, nextDotInPixels.x, nextDotInPixels.y, paint);
    }

    // recalculate dots, connecting firstDot and secondDot on screen and view them
    // as dots in mask
    @Override
    public void recalculateApproximatedDots(float translationX, float translationY, int zoom, RectF boundingBox) {
        // Clearing first keeps repeated calls from piling up dots from an earlier translation or
        // zoom.
        getApproximatedDots().clear();
        Log.d(TAG, "recalculateApproximatedDots: called.");
        Dot currentDot = getFirstDot();
        Dot nextDot = getSecondDot();
        Log.d(TAG, "recalculateApproximatedDots: currentDot: " + currentDot.getVertexPoint().toString() + ", " + currentDot.getDrawingPoint().toString());
        Log.d(TAG, "recalculateApproximatedDots: nextDot: " + nextDot.getVertexPoint().toString() + ", " + nextDot.getDrawingPoint().toString());

        // The positions passed through roundTo and alignDot are used only to count the steps; the
        // positions from getCoordinatesFromDot below decide where each step lands.
        Point alignedFirstDotInPixels = XmlDrawingSurface.alignDot(XmlDrawingSurface.roundTo(new PointF(currentDot.getVertexPoint().x + translationX,
                currentDot.getVertexPoint().y + translationY), zoom), boundingBox);
        Point alignedLastDotInPixels = XmlDrawingSurface.alignDot(XmlDrawingSurface.roundTo(new PointF(nextDot.getVertexPoint().x + translationX,
                nextDot.getVertexPoint().y + translationY), zoom), boundingBox);

        Point firstDotInPixels = XmlDrawingSurface.getCoordinatesFromDot(new PointF(currentDot.getVertexPoint().x + translationX,
                currentDot.getVertexPoint().y + translationY), zoom, boundingBox, isAllowBetweenDots());
        Point lastDotInPixels = XmlDrawingSurface.getCoordinatesFromDot(new PointF(nextDot.getVertexPoint().x + translationX,
                nextDot.getVertexPoint().y + translationY), zoom, boundingBox, isAllowBetweenDots());

        // The step count is the larger of the horizontal and vertical distances between the
        // aligned ends. Example: aligned ends at (10,20) and (16,23) give max(6,3) = 6, so the
        // loop makes dots for i = 1 to 5 and leaves out both endpoints.
        int dxInPixels = Math.max(Math.abs(alignedFirstDotInPixels.x - alignedLastDotInPixels.x),
                Math.abs(alignedLastDotInPixels.y - alignedFirstDotInPixels.y));

        // When both ends align to the same pixel, no dot is added and the list stays empty.
        if (dxInPixels > 0) {
            float dDotX = nextDot.getVertexPoint().x - currentDot.getVertexPoint().x;
            float dDotY = nextDot.getVertexPoint().y - currentDot.getVertexPoint().y;

            float dPixelX = (lastDotInPixels.x - firstDotInPixels.x);
            float dPixelY = (lastDotInPixels.y - firstDotInPixels.y);

            // Each step moves 1/dxInPixels of the way along both the pixel and the vertex deltas.
            // Example: firstDotInPixels.x = 100, dPixelX = 30 and dxInPixels = 6 give x = 110 at i
            // = 2. The pixel position selects the mask dot.
            for (int i = 1; i < dxInPixels; i++) {
                Point currentPixel = new Point(Math.round(firstDotInPixels.x + i * (dPixelX / (float) dxInPixels)),
                        Math.round(firstDotInPixels.y + i * (dPixelY / (float) dxInPixels)));
                Point dotInMask = Feelif.getDotFromCoordinates(currentPixel);
                // The stored vertex has the translation added, so the Dot holds translated
                // coordinates, unlike this edge's own end vertices.
                Dot dot = new Dot(currentDot.getVertexPoint().x + i * (dDotX / (float) dxInPixels) + translationX,
                        currentDot.getVertexPoint().y + i * (dDotY / (float) dxInPixels) + translationY,
                        dotInMask.x, dotInMask.y);
                getApproximatedDots().add(dot);
            }
        }
        Log.d(TAG, "recalculateApproximatedDots: size: " + getApproximatedDots().size());
    }

    @Override
    public void drawApproximatedDots(Canvas canvas, Paint linePaint, int zoom, RectF boundingBox) {
        for (Dot dot : getApproximatedDots()) {
            Point dotInPixels;
            // The vertex is used only when positions between dots are allowed, and ineligible dots
            // are skipped. Otherwise the drawing point is used.
            if (isAllowBetweenDots()) {
                // The vertex already contains the translation added during recalculation, which is
                // why no translation is applied here.
                PointF dotInMask = new PointF(dot.getVertexPoint().x, dot.getVertexPoint().y);
                if (!XmlMask.isDotEligible(dotInMask, zoom))
                    continue;
                dotInPixels = XmlDrawingSurface.getCoordinatesFromDot(dotInMask, zoom, boundingBox, isAllowBetweenDots());
            } else {
                dotInPixels = Feelif.getCoordinatesFromDot(new Point(dot.getDrawingPoint().x, dot.getDrawingPoint().y));
            }
            // The radius is half the calibrated dot diameter.
            canvas.drawCircle(dotInPixels.x, dotInPixels.y, Feelif.getCalibrationSettings().getDotDiameterInPixels() / 2f, linePaint);
        }
    }

    /**
     * Always false, so step-by-step iteration gets nothing; this edge exposes its dots only
     * through the approximated-dot list.
     */
    @Override
    public boolean hasNextApproximatedDot() {
        return false;
    }

    /**
     * Always null, matching hasNextApproximatedDot returning false.
     */
    @Override
    public Dot getNextApproximatedDot() {
        return null;
    }
}
