/*
 * A function equation is turned into drawable geometric shapes, built from a coordinate system
 * sized to the calibrated dot grid. A null shape list means the shapes must be rebuilt:
 * setEquation clears it, and draw rebuilds it through recreate, but only once a Context has been
 * set. Hit tests, enabling and the found-dot reset are passed on to the built shapes. Moving,
 * scaling and rotating do nothing, and the bounds always cover the whole dot grid.
 */
package si.meldefen.feelif.feeliflib.xml.creator.structures.objects;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import java.util.Locale;

import org.simpleframework.xml.Element;

import si.meldefen.feelif.feeliflib.Feelif;
import si.meldefen.feelif.feeliflib.graphs.CoordinateSystem;
import si.meldefen.feelif.feeliflib.graphs.Function;

/**
 * Draws a function given by its equation as a set of {@link XmlGeometricShape}s, which are
 * recreated on the next draw whenever the equation changes.
 *
 * See: {@link si.meldefen.feelif.feeliflib.xml.creator.structures.objects.XmlObject}
 */
public class XmlMathChart extends XmlObject {

    private static final String TAG = XmlMathChart.class.getSimpleName();

    private Context mContext;

    /**
     * Null until the first draw with a Context, and again after each equation change.
     */
    private XmlShapeList xmlShapes; // math chart recalculates shapes every time it is changed...

    public XmlMathChart() {}

    public XmlMathChart(String equation) {
        this.equation = equation;
    }

    /**
     * Only the equation is persisted; the shapes are not, so a chart read from XML starts with no
     * shapes.
     */
    @Element(required = false)
    String equation; // String

    public void setEquation(String equation) {
        this.equation = equation;
        // xmlShapes need to be recreated
        xmlShapes = null;
    }

    public String getEquation() {
        return this.equation;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Before the shapes exist this changes nothing, not even the inherited enabled flag. That
        // also holds when the base copy constructor calls it, because the shapes are still null at
        // that point.
        if (xmlShapes == null) {
            Log.e(TAG, "setEnabled: xmlShapes are NULL!");
            return;
        }

        for (XmlShape xmlShape: xmlShapes) {
            xmlShape.setEnabled(enabled);
            Log.d(TAG, "setEnabled: " + enabled);
            Log.d(TAG, "setEnabled: set to " + xmlShape.isEnabled());
        }
    }

    @Override
    public void resetFound() {
        // Any exception from the lookup, including the one raised when no shapes exist yet, is
        // logged and swallowed.
        try {
            XmlGeometricShape xmlGeometricShape = getFunctionXmlObject();
            if (xmlGeometricShape != null) {
                xmlGeometricShape.resetFound();
            }
        } catch (Exception e) {
            Log.e(TAG, "dotActionUp: " + e.getMessage());
        }
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public XmlShapeList getXmlShapes() {
        return xmlShapes;
    }

    private void setXmlShapes(XmlShapeList xmlShapes) {
        this.xmlShapes = xmlShapes;
    }

    @Override
    public boolean containsDot(float x, float y) {
        // With no shapes, nothing is contained; otherwise the first shape that contains the dot
        // decides.
        if (xmlShapes == null) return false;

        // loop through all
        for(XmlShape xmlShape : xmlShapes)
            if (xmlShape.containsDot(x, y))
                return true;

        return false;
    }

    @Override
    public PointF containsDot(float x, float y, int zoomLevel) {
        PointF notFound = new PointF(-1, -1);
        // (-1,-1) is the no-hit result. A shape that hits is queried twice, once to test and once
        // to return its point, and list order decides which shape wins.
        if (xmlShapes == null) return notFound;
        // loop through all
        for(XmlShape xmlShape : xmlShapes)
            if (!xmlShape.containsDot(x, y, zoomLevel).equals(-1f, -1f))
                return xmlShape.containsDot(x, y, zoomLevel);

        return notFound;
    }

    @Override
    public boolean containsDotDiff(float x, float y) {
        // Same result as the plain containment test.
        return containsDot(x, y);
    }

    @Override
    public void rotate(float angle) {
        // no rotation!
    }

    @Override
    public void normalize() {
        // does not need any normalization...
    }

    @Override
    public void removeInnerOffsets() {
    }

    @Override
    public void translate(float deltaX, float deltaY) {
        // no translation!
    }

    @Override
    public void scale(float scale, boolean isMovement) {
        // no scaling!
    }

    @Override
    public void draw(Canvas canvas, Locale currentLanguage, int size, int width, int height, boolean showAllDots, RectF visibleWindow) {
        // Without a Context the shapes are never built and nothing is drawn.
        if (xmlShapes == null && mContext != null)
            recreate(currentLanguage);

        if (xmlShapes != null) {
            for(XmlGeometricShape xmlShape : xmlShapes) {
                // Only shapes that are both disabled and named "none" are skipped; other disabled
                // shapes still draw.
                if (!xmlShape.isEnabled() && xmlShape.getObjectName().equals("none")) continue;
                xmlShape.draw(canvas, currentLanguage, size, width, height, showAllDots, visibleWindow);
            }
        }
    }

    public XmlGeometricShape getFunctionXmlObject() {
        // The plotted function is the shape named "e", matched without regard to case; null means
        // no such shape. The list must already be built.
        for (XmlGeometricShape xmlObject : xmlShapes) {
            if (xmlObject.getObjectName().equalsIgnoreCase("e"))
                return xmlObject;
        }

        return null;
    }

    public void recreate(Locale currentLanguage) {
        Log.d(TAG, "recreate: called.");

        // The list is replaced before it is filled. If a later step throws, a non-null empty or
        // partial list remains and draw will not rebuild it.
        xmlShapes = new XmlShapeList();

        Feelif.CalibrationSettings settings = Feelif.getCalibrationSettings();
        int dotRows = settings.getDotRows();
        int dotCols = settings.getDotColumns();

        Log.d(TAG, "draw function 1");
        // Builds a grid of the calibrated rows and columns with asymptotes shown, adds the
        // equation as a magenta function, fills the dot references, redraws, then takes the shapes
        // for the given language.
        CoordinateSystem coordinateSystem = new CoordinateSystem(mContext, dotRows, dotCols);
        Log.d(TAG, "draw function 2");
        coordinateSystem.showAsymptote = true;
        coordinateSystem.addFunction(new Function(mContext, equation, Color.MAGENTA));
        Log.d(TAG, "draw function 3");
        coordinateSystem.fillDotsReference();
        Log.d(TAG, "draw function 3.5");
        coordinateSystem.redraw();
        Log.d(TAG, "draw function 4");
        xmlShapes.addAll(coordinateSystem.getXmlShapes(currentLanguage));
        Log.d(TAG, "xmlShapes size " + xmlShapes.size());
    }

    @Override
    public RectF getNormalizedObjectBounds() {
        // A fixed unit square, whatever the equation.
        return new RectF(0, 0, 1f, 1f);
    }

    @Override
    public RectF getObjectBounds(Dot.DOT_TYPE dot_type) {
        // Vertex bounds span the whole grid: 40 columns by 30 rows gives (0,0,40,30). Other dot
        // types use the calibrated corner coordinates, taking the top from the upper-right corner
        // and the bottom from the bottom-left one.
        if (dot_type == Dot.DOT_TYPE.VERTEX) {
            // create (0,0,COLS,ROWS)
            int cols = Feelif.getCalibrationSettings().getDotColumns();
            int rows = Feelif.getCalibrationSettings().getDotRows();

            return new RectF(0, 0, cols, rows);
        } else {
            // create (bottomLeft.x, upperRight.y, upperRight.x, bottomLeft.y)
            Point upperRightCoord = Feelif.getCalibrationSettings().getUpperRightDotCoords();
            Point bottomLeftCoord = Feelif.getCalibrationSettings().getBottomLeftDotCoords();
            return new RectF(bottomLeftCoord.x, upperRightCoord.y, upperRightCoord.x, bottomLeftCoord.y);
        }
    }

    // region copy
    private XmlMathChart(XmlMathChart other) {
        super(other);
        // The Context is carried over so the copy can rebuild its shapes when it is drawn.
        setContext(other.getContext());

        // setEquation clears xmlShapes, so the shapes must be copied after it. Swapping these two
        // lines would lose the copy. A source not drawn yet has no shapes, and neither has the copy.
        setEquation(other.getEquation());
        setXmlShapes(other.getXmlShapes() == null ? null : other.getXmlShapes().duplicate());
    }

    /**
     * The only way to copy, since the copy constructor is private.
     */
    public static XmlMathChart newInstance(XmlMathChart original) {
        return new XmlMathChart(original);
    }
    // endregion
}
