/*
 * Models a circle as one center vertex plus one CircleEdge holding the radius, in dot-grid units
 * relative to the shape's position. Bounds come in dot units or in screen coordinates. Hit testing
 * tries containsDot and then falls back to a screen-space region. When the shape is filled, draw
 * computes a list of interior dots once and reuses it; scale changes the radius and empties that
 * list so the next draw rebuilds it.
 */
package si.meldefen.feelif.feeliflib.xml.creator.structures.objects.shapes;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.Log;

import java.util.Locale;

import si.meldefen.feelif.feeliflib.Feelif;
import si.meldefen.feelif.feeliflib.R;
import si.meldefen.feelif.feeliflib.xml.creator.edges.CircleEdge;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.Dot;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.XmlGeometricShape;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.XmlShapeFactory;
import si.meldefen.feelif.feeliflib.xml.creator.vibrations.CustomVibrationResource;

public class Circle extends XmlGeometricShape {

    private static final String TAG = Circle.class.getSimpleName();

    /**
     * The parent call runs first; the title and spoken message are then set from the circle string
     * looked up in the requested locale.
     */
    @Override
    public void setDefaultMessages(Context context, Locale locale) {
        super.setDefaultMessages(context, XmlShapeFactory.SHAPE.CIRCLE, locale);
        Configuration configuration = context.getResources().getConfiguration();
        Configuration conf = new Configuration(configuration);
        conf.setLocale(locale);
        Context localizedContext = context.createConfigurationContext(conf);
        setTitle(localizedContext.getString(R.string.circle));
        getTTSMessage().setEmbededMessage(locale, getSentenceCase(getTitle()));
    }

    public Circle() {

    }

    public Circle(Context context) {
        // This default circle, centered at dot (5, 5) with radius 5, spans dots 0 to 10 on both
        // axes; the center carries a custom vibration pattern.
        Dot center = new Dot(5.0F, 5.0F, Dot.DOT_TYPE.VERTEX);
        center.setVibrationResource(new CustomVibrationResource("custom", new long[]{0, 80, 100, 80}));
        addVertex(center);
        addEdge(new CircleEdge(center, center, 5));
        setTitle(context.getString(R.string.circle));
    }

    public Circle(Circle circle) {
        super(circle);
    }

    public static Circle newInstance(Circle circle) {
        return new Circle(circle);
    }

    @Override
    public RectF getObjectBounds(Dot.DOT_TYPE type) {
        // With no edge or no vertex, left and top are Float.MAX_VALUE and right and bottom are the
        // tiny positive Float.MIN_VALUE, so the rectangle has negative size.
        if (getEdges().size() <= 0 || getVertices().size() <= 0) {
            return new RectF(Float.MAX_VALUE, Float.MAX_VALUE, Float.MIN_VALUE, Float.MIN_VALUE);
        }

        if (type == Dot.DOT_TYPE.VERTEX) {
            PointF pos = getVertices().get(0).getVertexPoint();
            float radius = ((CircleEdge) getEdges().get(0)).getRadius();
            return new RectF(pos.x - radius, pos.y - radius, pos.x + radius, pos.y + radius);
        } else if (type == Dot.DOT_TYPE.DRAWING) {
            Dot center = getEdges().get(0).getFirstDot();
            // The center is converted to screen coordinates, and the radius is scaled by the gap
            // between adjacent dots on each axis. Example: gaps of 12 px across and 15 px down
            // with radius 5 give half-sizes of 60 and 75.
            PointF position = new PointF(Feelif.getCoordinatesFromDot(new Point((int) center.getVertexPoint().x, (int) center.getVertexPoint().y)));
            float deltaX = (Feelif.getCoordinatesFromDot(new Point(1, 0)).x - Feelif.getCoordinatesFromDot(new Point(0, 0)).x);
            float deltaY = (Feelif.getCoordinatesFromDot(new Point(0, 1)).y - Feelif.getCoordinatesFromDot(new Point(0, 0)).y);
            float radiusX = deltaX * ((CircleEdge) getEdges().get(0)).getRadius();
            float radiusY = deltaY * ((CircleEdge) getEdges().get(0)).getRadius();
            return new RectF(position.x - radiusX, position.y - radiusY, position.x + radiusX, position.y + radiusY);
        }
        return new RectF(Float.MAX_VALUE, Float.MAX_VALUE, Float.MIN_VALUE, Float.MIN_VALUE);
    }

    @Override
    public void scale(float scale, boolean toCenter) {
        // The radius is multiplied by the requested factor over the current one, so a radius of 10
        // at scaled 2 becomes 15 at scale 3. Clearing fillDots makes the next filled draw
        // recompute them.
        float newRatio = scale/ this.scaled;
        Log.i(TAG, "scale: newRatio = " + newRatio);

        ((CircleEdge)getEdges().get(0)).setRadius(((CircleEdge)getEdges().get(0)).getRadius() * newRatio);

        this.scaled = scale;
        fillDots.clear();
    }

    @Override
    public boolean containsDotDiff(float x, float y) {
        // If containsDot fails, a path through each edge's endpoints is built, offset by the
        // position and converted to screen coordinates. It is turned into a region clipped to its
        // own bounds, and the rounded point is tested against that region.
        if (containsDot(x, y)) {
            return true;
        }
        Log.d(TAG, "trying to get in path");
        int pos_x = Math.round(getPosition().getVertexPoint().x);
        int pos_y = Math.round(getPosition().getVertexPoint().y);
        Path path = new Path();
        for (int i = 0; i < getEdges().size(); ++i) {
            Dot start = getEdges().get(i).getFirstDot();
            Dot stop = getEdges().get(i).getSecondDot();
            Point start_coords = Feelif.getCoordinatesFromDot(new Point(Math.round(start.getVertexPoint().x + pos_x), Math.round(start.getVertexPoint().y + pos_y)));
            Point stop_coords = Feelif.getCoordinatesFromDot(new Point(Math.round(stop.getVertexPoint().x + pos_x), Math.round(stop.getVertexPoint().y + pos_y)));
            if (i == 0) {
                path.moveTo(start_coords.x, start_coords.y);
            }
            path.lineTo(stop_coords.x, stop_coords.y);
        }
        path.close();
        Region region = new Region();
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        Rect boundsRect = new Rect(Math.round(bounds.left), Math.round(bounds.top), Math.round(bounds.right), Math.round(bounds.bottom));
        // setPath needs a clip region, and using the path's own bounding box as the clip keeps all
        // of the path.
        region.set(boundsRect);
        region.setPath(path, region);
        return region.contains(Math.round(x), Math.round(y));
    }

    @Override
    public void draw(Canvas canvas, Locale locale, int dotSize, int width, int height, boolean displayGrid, RectF visibleWindow) {
        super.draw(canvas, locale, dotSize, width, height, displayGrid, visibleWindow);
        int pos_x = Math.round(getPosition().getVertexPoint().x);
        int pos_y = Math.round(getPosition().getVertexPoint().y);

        CircleEdge ce = (CircleEdge) getEdges().get(0);

        getVertexPaint().setColor(Color.GRAY);
        // Fill dots are computed only while the list is empty, which holds on the first draw and
        // after scale; later draws reuse them.
        if (isFilledWithDots()) {
            if (fillDots.size() == 0) {
                calculateFillDots(pos_x, pos_y);
            }
            for (Dot fillDot : fillDots) {
                // Fill dots are stored relative to the position, so the position is added back
                // before converting to screen coordinates.
                Point coords = Feelif.getCoordinatesFromDot(new Point((int) (fillDot.getVertexPoint().x + pos_x), (int) (fillDot.getVertexPoint().y + pos_y)));
                canvas.drawCircle(coords.x, coords.y, (float) dotSize / 2, getVertexPaint());
            }
        }
    }

    private void calculateFillDots(int posX, int posY) {
        Log.d(TAG, "calculateFillDots: called.");
        Path path = new Path();
        CircleEdge ce = (CircleEdge) getEdges().get(0);
        // The screen radius is the screen x of dot (r, r) minus the x of the upper-left dot, which
        // is r dot gaps along x.
        Point pt_radius = Feelif.getCoordinatesFromDot(new Point(Math.round(ce.getRadius()), Math.round(ce.getRadius())));
        Point pt_0 = Feelif.getCalibrationSettings().getUpperLeftDotCoords();

        Point center = Feelif.getCoordinatesFromDot(new Point((int) getVertices().get(0).getVertexPoint().x + posX,
                (int) getVertices().get(0).getVertexPoint().y + posY));
        path.addCircle(center.x, center.y,
                pt_radius.x - pt_0.x, Path.Direction.CCW);
        path.close();

        Region region = new Region();
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        Rect boundsRect = new Rect(Math.round(bounds.left), Math.round(bounds.top), Math.round(bounds.right), Math.round(bounds.bottom));
        region.set(boundsRect);
        region.setPath(path, region);

        // Step between neighbouring dots in screen coordinates
        Point pt_1 = Feelif.getCalibrationSettings().getUpperRightDotCoords();
        Point pt_2 = Feelif.getCalibrationSettings().getBottomLeftDotCoords();
        // The step divides the span between the upper-right and bottom-left calibration dots by
        // the column and row counts. Example: a 1000 px span over 50 columns steps 20 px.
        float dotCountX = (float)(pt_1.x - pt_2.x) / Feelif.getCalibrationSettings().getDotColumns();
        float dotCountY = (float)(pt_2.y - pt_1.y) / Feelif.getCalibrationSettings().getDotRows();
        // The bounding box is scanned in dot steps. A point inside the circle for which
        // containsDotWithoutFill is false becomes a fill dot, converted to dot coordinates and
        // made relative to the position.
        for (float i = boundsRect.left; i <= boundsRect.right; i = i + dotCountX) {
            for (float j = boundsRect.top; j <= boundsRect.bottom; j = j + dotCountY) {
                Point tmpPoint = new Point(Math.round(i), Math.round(j));
                if (region.contains(tmpPoint.x, tmpPoint.y))
                    if (!containsDotWithoutFill(tmpPoint.x, tmpPoint.y)) {
                        tmpPoint = Feelif.getDotFromCoordinates(tmpPoint);
                        tmpPoint.x -= posX;
                        tmpPoint.y -= posY;
                        fillDots.add(new Dot(tmpPoint.x, tmpPoint.y, tmpPoint.x, tmpPoint.y));
                    }
            }
        }
    }

    @Override
    public PointF getInnerOffset() {
        // Both minimums start at Float.MAX_VALUE, which is what is returned when there are no
        // vertices, edges or fill dots.
        float min_offset_x = Float.MAX_VALUE, min_offset_y = Float.MAX_VALUE;
        // Manual findMin for vertices (there is only one)
        for (int i = 0; i < getVerticies().size(); ++i) {
            if (getVerticies().get(i).getVertexPoint().x < min_offset_x) {
                min_offset_x = getVerticies().get(i).getVertexPoint().x;
            }
            if (getVerticies().get(i).getVertexPoint().y < min_offset_y) {
                min_offset_y = getVerticies().get(i).getVertexPoint().y;
            }
        }
        // Manual findMin for edges
        for (int i = 0; i < getEdges().size(); ++i) {
            if (getEdges().get(i).getFirstDot().getVertexPoint().x < min_offset_x) {
                min_offset_x = getEdges().get(i).getFirstDot().getVertexPoint().x;
            }
            if (getEdges().get(i).getFirstDot().getVertexPoint().y < min_offset_y) {
                min_offset_y = getEdges().get(i).getFirstDot().getVertexPoint().y;
            }
            if (getEdges().get(i).getSecondDot().getVertexPoint().x < min_offset_x) {
                min_offset_x = getEdges().get(i).getSecondDot().getVertexPoint().x;
            }
            if (getEdges().get(i).getSecondDot().getVertexPoint().y < min_offset_y) {
                min_offset_y = getEdges().get(i).getSecondDot().getVertexPoint().y;
            }
        }
        // Manual find min for fill dots
        for (int i = 0; i < fillDots.size(); ++i) {
            if (fillDots.get(i).getVertexPoint().x < min_offset_x) {
                min_offset_x = fillDots.get(i).getVertexPoint().x;
            }
            if (fillDots.get(i).getVertexPoint().y < min_offset_y) {
                min_offset_y = fillDots.get(i).getVertexPoint().y;
            }
        }

        return new PointF(min_offset_x, min_offset_y);
    }
}
