/*
 * A mask shape is drawn as filled paths, stroked edges and, when all dots are shown, one circle
 * per fill dot, vertex and approximated edge dot. It never reports a contained dot and ignores
 * rotation. All instances share one static Paint, built once when the class loads, and each draw
 * call sets its style, colour and stroke width again before use. A draw call returns early when
 * the zoom is unchanged and the rounded object bounds lie outside the visible window. Otherwise it
 * updates the current zoom, runs the parent's draw calculations and then paints.
 */
package si.meldefen.feelif.feeliflib.xml.creator.structures.objects;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import java.util.Locale;

import si.meldefen.feelif.feeliflib.Feelif;
import si.meldefen.feelif.feeliflib.XmlDrawingSurface;
import si.meldefen.feelif.feeliflib.xml.creator.edges.Edge;

/**
 * See: {@link XmlObject}
 */
public class XmlMask extends XmlShape {
    private static final String TAG = XmlMask.class.getSimpleName();

    /**
     * Shared by every mask. Colour, style and width left by one draw call carry into the next, so
     * draw sets each of them before painting.
     */
    private static Paint maskPaint;

    static {
        // Runs at class load, so the calibration settings must already be available the first time
        // this class is touched.
        createPaints();
    }

    private static void createPaints() {
        int size = Feelif.getCalibrationSettings().getDotDiameterInPixels();

        maskPaint = new Paint();
        maskPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        maskPaint.setStrokeWidth(size);
    }

    /**
     * Only the three-argument constructor calls this, so the no-argument and copy constructors
     * leave the filled-with-dots and mask flags to the parent.
     */
    private void init() {
        setFilledWithDots(true);
        setTypeMask(true);
    }

    public XmlMask() {
    }

    public XmlMask(XmlMask xmlMask) {
        super(xmlMask);
    }

    public XmlMask(VertexList vertices, EdgeList edges, int zoomLevel) {
        super(vertices, edges, zoomLevel);
        init();
        setZoomLevel(zoomLevel);
    }

    @Override
    public void setEdges(EdgeList edges) {
        super.setEdges(edges);
        // Every edge in the given list is allowed to place dots between grid dots; a null list
        // would throw here after the parent has stored it.
        for (Edge edge : edges) {
            edge.setAllowBetweenDots(true);
        }
    }

    @Override
    public PointF containsDot(float x, float y, int zoomLevel) {
        // Returns null rather than a point, so callers of a mask get no hit position.
        return null;
    }

    @Override
    public boolean containsDotDiff(float x, float y) {
        return false;
    }

    @Override
    public void rotate(float angle) {

    }

    @Override
    public void draw(Canvas canvas, Locale currentLanguage, int size, int width, int height, boolean showAllDots, RectF visibleWindow) {
        Log.d(TAG, "draw: called.");
        setVisibleWindow(visibleWindow);

        // The zoom comes from the visible window width, and it is compared with the zoom stored by
        // the last full draw.
        int newZoomLevel = XmlDrawingSurface.calculateZoomLevel(getVisibleWindow().width());
        boolean recalculate = newZoomLevel != getCurrentZoomLevel();
        Log.d(TAG, "recalculate = " + recalculate);
        Log.d(TAG, "enabled = " + isEnabled());

        Log.d(TAG, "draw: zoom = " + newZoomLevel);
        Log.d(TAG, "draw: size: edge: " + getEdges().size());
        Log.d(TAG, "draw: size: vertices: " + getVertices().size());

        RectF objectRect = getObjectBounds(Dot.DOT_TYPE.VERTEX);

        // Culling only happens when the zoom is unchanged; after a zoom change the object is
        // always recalculated, even when it is off-screen.
        if (!recalculate) {
            // check if rect in visible window:
            RectF moved = new RectF(
                    XmlDrawingSurface.roundTo(objectRect.left + getPosition().getVertexPoint().x, getCurrentZoomLevel()),
                    XmlDrawingSurface.roundTo(objectRect.top + getPosition().getVertexPoint().y, getCurrentZoomLevel()),
                    XmlDrawingSurface.roundTo(objectRect.right + getPosition().getVertexPoint().x, getCurrentZoomLevel()),
                    XmlDrawingSurface.roundTo(objectRect.bottom + getPosition().getVertexPoint().y, getCurrentZoomLevel())
            );

            // Rejects when the rounded bounds and the window don't overlap on either axis. For
            // example, a moved left of 40 against a window right of 30 returns here without
            // drawing.
            if (moved.left > visibleWindow.right ||
                    moved.bottom < visibleWindow.top ||
                    moved.right < visibleWindow.left ||
                    moved.top > visibleWindow.bottom) {
                Log.d(TAG, "draw: object NOT VISIBLE.");
                return;
            }
        }

        Log.d(TAG, "setCurrentZoomLevel: from draw, zoom: " + newZoomLevel);
        // The current zoom is stored only after the cull test, so that test used the rounding from
        // the previous zoom.
        setCurrentZoomLevel(newZoomLevel);

        // Passes -1 unless the object forces rounding. The stroke width set below equals dot
        // diameter times 2^(zoom−2): with an 8 px diameter, zoom 2 gives 8 px, zoom 1 gives 4 px
        // and zoom 0 gives 2 px.
        int usingZoomLevel = forcesRounding() ? getZoomLevel() : -1;

        // set colors!
        maskPaint.setColor(isEnabled() ? Feelif.AccessibilityColors.getMaskColor(getZoomLevel()) : Color.GRAY);

        // add stroke (edges):
        maskPaint.setStrokeWidth(((float)Feelif.getCalibrationSettings().getDotDiameterInPixels()) * (1.0f/(float) Math.pow(2, 2 - getCurrentZoomLevel())));

        Log.d(TAG, "draw: usingZoomLevel = " + usingZoomLevel);

        // Copies the position before rounding, so the object's own position point is not passed to
        // roundTo.
        PointF obj_offset_tmp = new PointF(getPosition().getVertexPoint().x, getPosition().getVertexPoint().y);

        obj_offset_tmp = XmlDrawingSurface.roundTo(obj_offset_tmp, usingZoomLevel);

        float left = obj_offset_tmp.x;
        float top = obj_offset_tmp.y;

        // May clear the line-following draw flag checked next. If it does, the zoom has already
        // been updated but nothing is painted.
        handleDrawCalculations(left, top, usingZoomLevel, recalculate);

        if (!isDrawObject()) return;

        maskPaint.setStyle(Paint.Style.FILL); // fill by default

        // draw paths:
        if (isFilledWithDots() && isDrawObject()) {
            // The paths are rebuilt on every draw at the current offset, replacing the previous
            // list.
            drawingPaths.clear();
            drawingPaths.addAll(getPaths(left, top, true, true));

            for (ColorPath drawingPath : drawingPaths) {
                canvas.drawPath(drawingPath, maskPaint);
            }
        }

        // draw edges
        maskPaint.setStyle(Paint.Style.STROKE);

        // Edges are flagged again here as well as in setEdges, and they are stroked with the paint
        // in STROKE style.
        for (Edge edge : getEdges()) {
            edge.setAllowBetweenDots(true);
            edge.drawEdge(canvas, maskPaint, left, top, usingZoomLevel, visibleWindow);
        }

        // Fill style is restored because the dot circles below are drawn as filled discs.
        maskPaint.setStyle(Paint.Style.FILL);

        // Value for vertex / fillDot dots:
        if (this.isEnabled()) {
            // A disabled mask keeps the grey colour it was given earlier.
            maskPaint.setColor(Feelif.AccessibilityColors.getMaskColor(getZoomLevel()));
        }

        if (isFilledWithDots() && showAllDots) {
            Point screenPosition;
            PointF dotVertexPosition, dotCoordinatesPosition;
            // For example, zoom 2 gives 4 pixels per dot, so the window is widened by 0.25 to the
            // right and bottom. RectF.contains excludes those two edges, and the widening keeps
            // dots lying on them.
            float pixelsToDot = (float)Math.pow(2, newZoomLevel);
            RectF tempWindow = new RectF(visibleWindow.left, visibleWindow.top, visibleWindow.right + (1f/pixelsToDot), visibleWindow.bottom + (1f/pixelsToDot));
            for (Dot fillDot : fillDots) {

                dotCoordinatesPosition = new PointF(fillDot.getVertexPoint().x + left, fillDot.getVertexPoint().y + top);

                if (tempWindow.contains(dotCoordinatesPosition.x, dotCoordinatesPosition.y)) {
                    // Fill dots are mapped with the new zoom, while vertices below use the
                    // rounding zoom.
                    screenPosition = XmlDrawingSurface.getCoordinatesFromDot(dotCoordinatesPosition, newZoomLevel, visibleWindow, false);
                    // The radius is half the size argument, not the calibrated diameter.
                    canvas.drawCircle(screenPosition.x, screenPosition.y, ((size)/(float)2), maskPaint);
                }
            }
        }

        maskPaint.setColor(isEnabled() ? Feelif.AccessibilityColors.getMaskColor(getZoomLevel()) : Color.GRAY);

        if (showAllDots) {
            // draw vertice dots on screen:
            Point coords;
            PointF dotCoordinates;
            for(Dot dot : getVertices()) {
                dotCoordinates = new PointF(dot.getVertexPoint().x + left, dot.getVertexPoint().y + top);
                // Vertices are filtered by eligibility at the current zoom rather than by the
                // widened window.
                if (!isDotEligible(dotCoordinates, getCurrentZoomLevel())) continue;
                coords = XmlDrawingSurface.getCoordinatesFromDot(dotCoordinates, usingZoomLevel, visibleWindow, false);
                canvas.drawCircle(coords.x, coords.y, (size)/(float)2, maskPaint);
            }

            // draw on-edge dots:
            for (Edge edge: getEdges()) {
                // Each edge places and paints its own approximated dots at the current zoom.
                edge.drawApproximatedDots(canvas, maskPaint, getCurrentZoomLevel(), visibleWindow);
            }
        }
    }
}
