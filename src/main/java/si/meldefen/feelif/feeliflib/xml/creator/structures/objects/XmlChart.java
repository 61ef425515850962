/*
 * Base for charts built from an optional x-axis shape and y-axis shape, both stored as optional
 * XML elements. Each transform, enable call and draw call is passed on to every axis that is
 * present, x first. Hit tests query the axes, and the chart's own methods touch only the axes, so
 * normalize and removeInnerOffsets do nothing. The copy constructor copies the parent state, then
 * copies each axis through XmlShape.newInstance.
 */
package si.meldefen.feelif.feeliflib.xml.creator.structures.objects;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import java.util.Locale;

import org.simpleframework.xml.Element;

public abstract class XmlChart extends XmlObject {
    private static final String TAG = XmlChart.class.getSimpleName();

    @Element(required = false)
    XmlShape xAxis;

    @Element(required = false)
    XmlShape yAxis;


    public void setXAxis(XmlShape shape) {
        this.xAxis = shape;
    }

    public void setYAxis(XmlShape shape) {
        this.yAxis = shape;
    }

    public XmlShape getXAxis() {
        return xAxis;
    }

    public XmlShape getYAxis() {
        return yAxis;
    }

    @Override
    public void removeInnerOffsets() {

    }

    public XmlChart() { }

    /**
     * Logs each step before copying that axis.
     */
    public XmlChart(XmlChart original) {
        super(original);

        Log.d(TAG, "XmlChart: setXAxis");
        this.setXAxis(XmlShape.newInstance(original.getXAxis()));

        Log.d(TAG, "XmlChart: setYAxis");
        this.setYAxis(XmlShape.newInstance(original.getYAxis()));


    }

    @Override
    public void setEnabled(boolean enabled) {
        if (xAxis != null)
        xAxis.setEnabled(enabled);

        if (yAxis != null)
        yAxis.setEnabled(enabled);
    }

    @Override
    public void rotate(float angle) {
        if (xAxis != null)
        xAxis.rotate(angle);

        if (yAxis != null)
        yAxis.rotate(angle);
    }

    @Override
    public void scale(float scale, boolean direction) {
        if (xAxis != null)
        xAxis.scale(scale, direction);

        if (yAxis != null)
        yAxis.scale(scale, direction);
    }

    @Override
    public void translate(float deltaX, float deltaY) {
        if (xAxis != null)
        xAxis.translate(deltaX, deltaY);

        if (yAxis != null)
        yAxis.translate(deltaX, deltaY);
    }

    @Override
    public boolean containsDot(float x, float y) {
        // Both axes must exist. If either is missing, no point counts as inside, even one lying on
        // the axis that does exist.
        if (xAxis == null || yAxis == null)
            return false;

        return xAxis.containsDot(x, y) || yAxis.containsDot(x, y);
    }

    @Override
    public void normalize() {

    }

    /**
     * Returns the first hit, trying x before y. (-1,-1) marks no hit: a result equal to it moves
     * the search on, and it is returned when no axis yields anything else.
     */
    @Override
    public PointF containsDot(float x, float y, int radius) {
        PointF returnFloat = new PointF(-1,-1);

        if (xAxis != null) {
            returnFloat =  xAxis.containsDot(x, y, radius);
            if (!returnFloat.equals(-1,-1))
                return returnFloat;
        }

        if (yAxis != null) {
            returnFloat =  yAxis.containsDot(x, y, radius);
            if (!returnFloat.equals(-1,-1))
                return returnFloat;
        }

        return returnFloat;
    }

    @Override
    public RectF getObjectBounds(Dot.DOT_TYPE dotType) {

        // Takes left and top from the y axis and right and bottom from the x axis. For example, a
        // y axis at left 10, top 20 and an x axis reaching right 300, bottom 400 give (10, 20,
        // 300, 400). Both axes must be present; VERTEX returns null.
        if (dotType == Dot.DOT_TYPE.DRAWING) {
            return new RectF(yAxis.getObjectBounds(dotType).left, yAxis.getObjectBounds(dotType).top, xAxis.getObjectBounds(dotType).right, xAxis.getObjectBounds(dotType).bottom);
        }
        // vertex points are not handled
        return null;
    }

    @Override
    public RectF getNormalizedObjectBounds() {
        // Returns an empty rectangle with all sides 0 instead of combining the axes.
        return new RectF();
    }

    @Override
    public void draw(Canvas canvas, Locale currentLocale, int size, int width, int height, boolean drawDots, RectF visibleWindow) {
        // Hidden axes are skipped. The y axis is drawn after the x axis, so it paints over it
        // where they overlap.
        if (xAxis != null && xAxis.isVisible()) {
            xAxis.draw(canvas, currentLocale, size, width, height, drawDots, visibleWindow);
        }

        if (yAxis != null && yAxis.isVisible()) {
            yAxis.draw(canvas, currentLocale, size, width, height, drawDots, visibleWindow);
        }
    }
}
