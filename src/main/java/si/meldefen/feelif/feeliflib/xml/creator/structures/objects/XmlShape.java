/*
 * Models a tactile shape as vertex dots joined by edges, read from XML through Simple XML
 * annotations, drawn onto an Android Canvas and queried for touched dots on the dot grid. Geometry
 * is kept in dot units relative to a position dot. On each draw the origin is rounded to the
 * active zoom level, the edges' approximated dots and the cached fill dots are refreshed through
 * handleDrawCalculations, and then paths, edges, vertices and, while calibrating, fill dots are
 * painted, with each drawn vertex's aligned drawing point stored. The hit tests (isVertex, getDot,
 * isOnTheSameLine, the direction checks) compare touches against those stored drawing points, so
 * they reflect the most recent draw. Rotate and the scale methods rewrite coordinates in place and
 * clear the fill dots so the next draw rebuilds them, and four static Paint objects are shared by
 * every instance and re-coloured on each draw.
 */
package si.meldefen.feelif.feeliflib.xml.creator.structures.objects;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

import si.meldefen.feelif.feeliflib.Feelif;
import si.meldefen.feelif.feeliflib.XmlDrawingSurface;
import si.meldefen.feelif.feeliflib.xml.creator.edges.CircleEdge;
import si.meldefen.feelif.feeliflib.xml.creator.edges.Edge;
import si.meldefen.feelif.feeliflib.xml.creator.edges.LineEdge;

public class XmlShape extends XmlObject {
    private static final String TAG = XmlShape.class.getSimpleName();
    /**
     * Window of the dot grid being shown, in dot units; draw overwrites it on every call, and
     * getVisibleWindow fills it with the whole grid when it is still null.
     */
    private RectF visibleWindow;
    /**
     * Public so callers can grey out shapes the same way; draw uses it for disabled vertices and
     * edges, and the light variant below for a disabled non-zero fill.
     */
    public final int disabledColor = Color.GRAY;
    private final int disabledLightColor = Color.LTGRAY;
    /**
     * When true, a mask snaps its origin to the current zoom level and any hit on a vertex or edge
     * dot counts; when false, getPaths and draw use level -1 for masks and containsDot accepts
     * only points lying on the current zoom grid.
     */
    private boolean forceRounding = true;
    /**
     * Stays -1 until the first draw sets it from the visible window width; draw rebuilds the fill
     * dots when this value changes.
     */
    private int currentZoomLevel = -1;

    /**
     * Paths filled during the last draw, in canvas pixels; translate shifts them by raw pixel
     * offsets so they follow a drag until draw rebuilds them.
     */
    public ArrayList<ColorPath> drawingPaths = new ArrayList<>();

    /**
     * Simple XML maps the inline Dot, Edge and PermittedZoomLevel elements into these lists, and
     * all three are optional in the XML.
     */
    @ElementList(entry = "Dot", inline = true, required = false)
    VertexList verticies;
    @ElementList(entry = "Edge", inline = true, required = false)
    EdgeList edges;
    @ElementList(entry = "PermittedZoomLevel", inline = true, required = false)
    IntegerList permittedZoomLevels;
    /**
     * A fill colour of 0 means no fill to draw: it stays 0 when the shape is disabled, and only a
     * non-zero value replaces the border colour on a lone line edge.
     */
    @Element(required = false)
    int fillColor;

    @Element(required = false)
    int borderColor;

    /**
     * When non-zero, this colour overrides every other vertex colour while calibrating.
     */
    @Element(required = false)
    int fillDotsColor;

    @Element(required = false)
    boolean isShape;

    @Element(required = false)
    boolean isFilledWithDots;

    /**
     * Grid points inside the outline, stored relative to the shape origin. They carry no XML
     * annotation. calculateFillDots rebuilds them when the list is empty or the zoom level
     * changes, and rotate and the scale methods clear them.
     */
    public ArrayList<Dot> fillDots;

    public Paint getVertexPaint() {
        return vertexPaint;
    }

    /**
     * Static, so every shape shares them; draw therefore sets colour, style and stroke width each
     * time before painting.
     */
    private static Paint vertexPaint;
    private static Paint edgePaint;
    private static Paint fillPaint;
    private static Paint boundsPaint;

    /**
     * Corners of the vertex bounding box, kept as Dots so rotate and scale can transform them with
     * the same matrix as the outline.
     */
    protected Dot topLeftBound, topRightBound, bottomRightBound, bottomLeftBound;


    static {
        // Runs when the class loads, so Feelif's calibration settings must already be available
        // before the first XmlShape is touched.
        createPaints();
    }

    /**
     * Marks a shape as a mask even when it is not an XmlMask; isTypeMask ORs this flag with the
     * subclass check.
     */
    @Element(required = false)
    boolean typeMask;

    /**
     * An emptied list makes the next draw of a dot-filled shape recompute the fill dots, because
     * handleDrawCalculations rebuilds them when the list is empty.
     */
    public void clearFillDots() {
        this.fillDots.clear();
    }

    /**
     * Copies through the XmlMask copy constructor when the argument is a mask, so the copy keeps
     * that type; every other shape is copied as a plain XmlShape.
     */
    public static XmlShape newInstance(XmlShape shape) {
        if (shape instanceof XmlMask) {
            return new XmlMask((XmlMask) shape);
        } else {
            return new XmlShape(shape);
        }
    }

    // Empty shape constructor for xml parsing
    public XmlShape() {
        super();
        this.verticies = new VertexList();
        this.edges = new EdgeList();
        this.permittedZoomLevels = new IntegerList();
        this.ttsMessage = new TTSMessage();
        this.fillColor = 0;
        this.isShape = false;
        this.isFilledWithDots = false;
        this.fillDots = new ArrayList<>();
        // With no vertices yet, getObjectBounds returns an inverted box (Float.MAX_VALUE for left
        // and top, -Float.MAX_VALUE for right and bottom), so the four corner dots start at those
        // extreme values.
        RectF bounds = getObjectBounds(Dot.DOT_TYPE.VERTEX);
        topLeftBound = new Dot(bounds.left, bounds.top, Dot.DOT_TYPE.VERTEX);
        topRightBound = new Dot(bounds.right, bounds.top, Dot.DOT_TYPE.VERTEX);
        bottomRightBound = new Dot(bounds.right, bounds.bottom, Dot.DOT_TYPE.VERTEX);
        bottomLeftBound = new Dot(bounds.left, bounds.bottom, Dot.DOT_TYPE.VERTEX);
    }

    public XmlShape(VertexList verticies, EdgeList edges, int borderColor) {
        super();
        this.setVerticies((VertexList) verticies.clone());
        this.setEdges((EdgeList) edges.clone());
        this.permittedZoomLevels = new IntegerList();
        this.fillDots = new ArrayList<>();
        this.setBorderColor(borderColor);
        // The corners are computed only after the vertices are set, so they enclose the supplied
        // outline.
        RectF bounds = getObjectBounds(Dot.DOT_TYPE.VERTEX);
        topLeftBound = new Dot(bounds.left, bounds.top, Dot.DOT_TYPE.VERTEX);
        topRightBound = new Dot(bounds.right, bounds.top, Dot.DOT_TYPE.VERTEX);
        bottomRightBound = new Dot(bounds.right, bounds.bottom, Dot.DOT_TYPE.VERTEX);
        bottomLeftBound = new Dot(bounds.left, bounds.bottom, Dot.DOT_TYPE.VERTEX);
    }

    public XmlShape(XmlShape shape) {
        super(shape);
        // Geometry is copied with duplicate, while the fill dots go through ArrayList.clone, which
        // copies only the list, so both shapes share the same fill Dot objects until one of them
        // recalculates its fill.
        this.setVerticies(shape.getVerticies().duplicate());
        this.setEdges(shape.getEdges().duplicate());
        this.setShape(shape.isShape());
        this.setFilledWithDots(shape.isFilledWithDots());
        this.setTypeMask(shape.isTypeMask());
        this.setFillDots(shape.getFillDots() != null ? (ArrayList<Dot>) shape.getFillDots().clone() : new ArrayList<Dot>());
        this.setTopLeftBound(Dot.newInstance(shape.getTopLeftBound()));
        this.setTopRightBound(Dot.newInstance(shape.getTopRightBound()));
        this.setBottomRightBound(Dot.newInstance(shape.getBottomRightBound()));
        this.setBottomLeftBound(Dot.newInstance(shape.getBottomLeftBound()));
        this.setFillColor(shape.getFillColor());
        this.setBorderColor(shape.getBorderColor());
        this.setFillDotsColor(shape.getFillDotsColor());
        this.setForceRounding(shape.forcesRounding());
        // Reading the source's window through its getter first fills a null window with the
        // full-grid default, so the RectF copy is never built from null.
        this.setVisibleWindow(new RectF(shape.getVisibleWindow()));
        this.setCurrentZoomLevel(shape.getCurrentZoomLevel());
        this.setPermittedZoomLevels((IntegerList) shape.getPermittedZoomLevels().clone());
    }

    private Dot getTopLeftBound() {
        return topLeftBound;
    }

    private Dot getTopRightBound() {
        return topRightBound;
    }

    private Dot getBottomRightBound() {
        return bottomRightBound;
    }

    private Dot getBottomLeftBound() {
        return bottomLeftBound;
    }

    private void setTopLeftBound(Dot topLeftBound) {
        this.topLeftBound = topLeftBound;
    }

    private void setTopRightBound(Dot topRightBound) {
        this.topRightBound = topRightBound;
    }

    private void setBottomRightBound(Dot bottomRightBound) {
        this.bottomRightBound = bottomRightBound;
    }

    private void setBottomLeftBound(Dot bottomLeftBound) {
        this.bottomLeftBound = bottomLeftBound;
    }

    private ArrayList<Dot> getFillDots() {
        return fillDots;
    }

    private void setFillDots(ArrayList<Dot> fillDots) {
        this.fillDots = fillDots;
    }

    private boolean isShape() {
        return isShape;
    }

    private void setShape(boolean shape) {
        isShape = shape;
    }

    public void addVertex(Dot dot) {
        verticies.add(dot);
    }

    public VertexList getVerticies() {
        return verticies;
    }

    public void setVerticies(VertexList verticies) {
        this.verticies = verticies;
    }

    public void addEdge(Edge edge) {
        edges.add(edge);
    }

    public EdgeList getEdges() {
        return edges;
    }

    public void setEdges(EdgeList edges) {
        this.edges = edges;
    }

    public boolean isFilledWithDots() {
        return isFilledWithDots;
    }

    public void setFilledWithDots(boolean filledWithDots) {
        isFilledWithDots = filledWithDots;
    }

    public IntegerList getPermittedZoomLevels() {
        return permittedZoomLevels;
    }

    public void setPermittedZoomLevels(IntegerList permittedZoomLevels) {
        this.permittedZoomLevels = permittedZoomLevels;
    }

    /**
     * Non-mask shapes are allowed at every level. For a mask with no listed levels, the list is
     * filled on the first query with every level from getZoomLevel() up to 2. For example, zoom
     * level 1 stores [1, 2], so a query for 0 returns false. The added entries stay in the
     * serialized list. If getZoomLevel() is above 2, nothing is added and every query returns
     * false.
     */
    public boolean isPermittedOnZoomLevel(int level) {
        if (!isTypeMask()) {
            return true;
        }
        if (permittedZoomLevels.size() == 0) {
            for (int i = getZoomLevel(); i <= 2; i++) {
                permittedZoomLevels.add(i);
            }
        }
        return permittedZoomLevels.contains(level);
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillDotsColor(int fillDotsColor) {
        this.fillDotsColor = fillDotsColor;
    }

    public int getFillDotsColor() {
        return fillDotsColor;
    }

    public void setTypeMask(boolean mask) {
        this.typeMask = mask;
    }

    public boolean isTypeMask() {
        // An XmlMask instance counts as a mask whatever its typeMask flag holds.
        return typeMask || this instanceof XmlMask;
    }


    /**
     * Returns tan(π / (2n)) for a unit length: n = 2 gives tan(π/4) = 1 and n = 4 gives about
     * 0.414. n = 1 gives tan(π/2), a huge finite double, and n = 0 makes the angle infinite and
     * the result NaN.
     */
    public double calculate(int n) {
        double length = 1;
        double alpha = Math.PI / (2 * n);
        return length * Math.tan(alpha);
    }

    private static void createPaints() {
        vertexPaint = new Paint();

        edgePaint = new Paint();
        fillPaint = new Paint();
        boundsPaint = new Paint();

        // Stroke width starts at the calibrated dot diameter; draw later replaces it with its own
        // strokeWidth argument on edgePaint and fillPaint.
        final int strokeWidth = Feelif.getCalibrationSettings().getDotDiameterInPixels();
        edgePaint.setStyle(Paint.Style.STROKE);
        edgePaint.setStrokeWidth(strokeWidth);

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(strokeWidth);

        boundsPaint.setColor(Color.rgb(51, 181, 229));
        boundsPaint.setStrokeWidth(8f);
        boundsPaint.setStyle(Paint.Style.STROKE);
        // Dashed outline pattern of 10-pixel dashes and 5-pixel gaps.
        boundsPaint.setPathEffect(new DashPathEffect(new float[]{10, 5}, 0));


    }

    public LinkedList<Dot> getVertices() {
        return getVerticies();
    }

    /**
     * Lower-cases the whole string, then title-cases its first character, so "hELLO wORLD" becomes
     * "Hello world". An empty string returns empty, and null throws on length().
     */
    public String getSentenceCase(String str) {
        if (str.length() > 0) {
            StringBuilder s = new StringBuilder();
            s.append(str.toLowerCase());
            s.setCharAt(0, Character.toTitleCase(str.charAt(0)));
            return s.toString();
        } else {
            return "";
        }
    }

    /**
     * The name is stored already sentence-cased, so getTitle returns the normalized text rather
     * than the argument as given.
     */
    public void setTitle(String title) {
        setObjectName(getSentenceCase(title));
    }

    public String getTitle() {
        return getObjectName();
    }

    /**
     * Centre of the vertex bounding box in vertex units, ignoring the position offset; rotate and
     * scale use it as their pivot.
     */
    public PointF getCenterPoint() {
        RectF bounds = getObjectBounds(Dot.DOT_TYPE.VERTEX);
        Log.i(TAG, bounds.centerX() + " " + bounds.centerY());
        return new PointF(bounds.centerX(), bounds.centerY());
    }

    @Override
    public RectF getNormalizedObjectBounds() {
        // Shifts the vertex bounds by the position, rounds each side to the current zoom level and
        // divides by the last column or row index, giving fractions of the grid. With 61 columns,
        // a rounded left edge of 30 becomes 0.5. A grid of a single column or row divides by zero
        // and yields infinity or NaN.
        RectF bounds = getObjectBounds(Dot.DOT_TYPE.VERTEX);
        int rows = Feelif.getCalibrationSettings().getDotRows();
        int cols = Feelif.getCalibrationSettings().getDotColumns();
        bounds.left = XmlDrawingSurface.roundTo(bounds.left + getPosition().getVertexPoint().x, getCurrentZoomLevel()) / (float) (cols - 1);
        bounds.top = XmlDrawingSurface.roundTo(bounds.top + getPosition().getVertexPoint().y, getCurrentZoomLevel()) / (float) (rows - 1);
        bounds.right = XmlDrawingSurface.roundTo(bounds.right + getPosition().getVertexPoint().x, getCurrentZoomLevel()) / (float) (cols - 1);
        bounds.bottom = XmlDrawingSurface.roundTo(bounds.bottom + getPosition().getVertexPoint().y, getCurrentZoomLevel()) / (float) (rows - 1);
        return bounds;
    }

    @Override
    public RectF getObjectBounds(Dot.DOT_TYPE type) {
        // Starting at opposite extremes lets the first vertex set all four sides; with no vertices
        // the box stays inverted, with left greater than right.
        float minX = Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;

        for (Dot v : getVerticies()) {
            PointF point;
            // VERTEX reads the raw vertex point in dot units; any other type rounds the point to a
            // whole dot and converts it with Feelif.getCoordinatesFromDot.
            if (type == Dot.DOT_TYPE.VERTEX) {
                point = v.getVertexPoint();
            } else {
                point = new PointF(Feelif.getCoordinatesFromDot(new Point(Math.round(v.getVertexPoint().x), Math.round(v.getVertexPoint().y))));
            }

            if (point.x < minX) {
                minX = point.x;
            }
            if (point.x > maxX) {
                maxX = point.x;
            }
            if (point.y < minY) {
                minY = point.y;
            }
            if (point.y > maxY) {
                maxY = point.y;
            }
        }

        return new RectF(minX, minY, maxX, maxY);
    }

    @Override
    public boolean isOnTheEdge(Dot dot) {
        // The dot is truncated to integers and converted to coordinates, then check converts those
        // back to a dot, so only whole-dot positions can match. Only vertices and approximated
        // edge dots are searched, not fill dots.
        Point point = Feelif.getCoordinatesFromDot(new Point((int) dot.getVertexPoint().x, (int) dot.getVertexPoint().y));
        for (Dot v : getVerticies()) {
            if (check(v.getDrawingPoint(), point.x, point.y)) {
                return true;
            }
        }
        for (Edge edge : getEdges()) {
            for (Dot v : edge.getApproximatedDots()) {
                if (check(v.getDrawingPoint(), point.x, point.y)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Compares against each vertex's drawing point, which draw stores; vertices not yet drawn have
     * a null drawing point and are skipped.
     */
    public boolean isVertex(float xCoordinate, float yCoordinate) {
        for (Dot v : getVerticies()) {
            Point dot = v.getDrawingPoint();
            if (dot == null) {
                continue;
            }
            Point point = Feelif.getDotFromCoordinates(new Point((int) xCoordinate, (int) yCoordinate));
            if (dot.x == point.x && dot.y == point.y) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tests stored drawing points only, with no origin, rounding or eligibility rules and without
     * fill dots, unlike containsDot.
     */
    public boolean containsDotWithoutFill(float xCoordinate, float yCoordinate) {
        for (Dot v : getVerticies()) {
            if (check(v.getDrawingPoint(), xCoordinate, yCoordinate)) {
                return true;
            }
        }
        for (Edge edge : getEdges()) {
            for (Dot v : edge.getApproximatedDots()) {
                if (check(v.getDrawingPoint(), xCoordinate, yCoordinate)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean containsDot(float xCoordinate, float yCoordinate) {
        for (Dot v : getVerticies()) {
            // Each vertex is placed afresh from its vertex point plus the origin rounded to
            // getZoomLevel(), and then aligned to the visible window, instead of reusing a stored
            // drawing point.
            PointF originPoint = XmlDrawingSurface.roundTo(new PointF(getPosition().getVertexPoint().x, getPosition().getVertexPoint().y), getZoomLevel());
            float originX = originPoint.x;
            float originY = originPoint.y;
            PointF vertex = new PointF(v.getVertexPoint().x + originX, v.getVertexPoint().y + originY);
            Point alignedVertex = XmlDrawingSurface.alignDot(vertex, getVisibleWindow());
            if (check(alignedVertex, xCoordinate, yCoordinate)) {
                // Without forced rounding, a hit also needs the unaligned point on the current
                // zoom grid. At level 1, a vertex at 2.5 counts and one at 2.3 does not.
                if (forcesRounding()) {
                    return true;
                } else if (isDotEligible(v.getVertexPoint().x + originX, v.getVertexPoint().y + originY, getCurrentZoomLevel())) {
                    return true;
                }
            }
        }
        for (Edge edge : getEdges()) {
            for (Dot v : edge.getApproximatedDots()) {
                // Edge dots are matched by their stored drawing points, and eligibility is tested
                // on those integers. That test passes at any level of 0 or more, because whole
                // numbers are multiples of 1 / 2^level.
                if (check(v.getDrawingPoint(), xCoordinate, yCoordinate)) {
                    if (forcesRounding()) {
                        return true;
                    } else if (isDotEligible(v.getDrawingPoint(), getCurrentZoomLevel())) {
                        return true;
                    }
                }
            }
        }
        // Fill dots are stored relative to the origin, so they are positioned the same way as
        // vertices, and they count in either rounding mode.
        for (Dot v : fillDots) {
            PointF originPoint = XmlDrawingSurface.roundTo(new PointF(getPosition().getVertexPoint().x, getPosition().getVertexPoint().y), getZoomLevel());
            float originX = originPoint.x;
            float originY = originPoint.y;
            PointF vertex = new PointF(v.getVertexPoint().x + originX, v.getVertexPoint().y + originY);
            Point alignedVertex = XmlDrawingSurface.alignDot(vertex, getVisibleWindow());
            if (check(alignedVertex, xCoordinate, yCoordinate)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Converts the touch coordinates, truncated to ints, to a grid dot and compares it with the
     * given dot position; a null point throws.
     */
    public boolean check(Point point, float xCoordinate, float yCoordinate) {
        Point cPoint = Feelif.getDotFromCoordinates(new Point((int) xCoordinate, (int) yCoordinate));
        return point.x == cPoint.x && point.y == cPoint.y;
    }

    @Override
    public boolean containsDotDiff(float xCoordinate, float yCoordinate) {
        return containsDot(xCoordinate, yCoordinate);
    }

    @Override
    public PointF containsDot(float xCoordinate, float yCoordinate, int feelifPadding) {
        // Searches the touched dot and its eight neighbours in the order same, left, upper-left,
        // up, upper-right, right, lower-right, down, lower-left, and returns the pixel coordinates
        // of the matched cell. The first vertex or edge dot anywhere in that 3×3 block wins, not
        // the nearest one, and (-1, -1) means no hit.
        for (Dot v : getVerticies()) {
            Point dot = v.getDrawingPoint();
            if (dot == null) {
                continue;
            }
            Point point = Feelif.getDotFromCoordinates(new Point((int) xCoordinate, (int) yCoordinate));
            if (dot.x == point.x && dot.y == point.y) {
                return new PointF(Feelif.getCoordinatesFromDot(new Point(point.x, point.y)));
            } else if (dot.x == point.x - 1 && dot.y == point.y) {
                return new PointF(Feelif.getCoordinatesFromDot(new Point(point.x - 1, point.y)));
            } else if (dot.x == point.x - 1 && dot.y == point.y - 1) {
                return new PointF(Feelif.getCoordinatesFromDot(new Point(point.x - 1, point.y - 1)));
            } else if (dot.x == point.x && dot.y == point.y - 1) {
                return new PointF(Feelif.getCoordinatesFromDot(new Point(point.x, point.y - 1)));
            } else if (dot.x == point.x + 1 && dot.y == point.y - 1) {
                return new PointF(Feelif.getCoordinatesFromDot(new Point(point.x + 1, point.y - 1)));
            } else if (dot.x == point.x + 1 && dot.y == point.y) {
                return new PointF(Feelif.getCoordinatesFromDot(new Point(point.x + 1, point.y)));
            } else if (dot.x == point.x + 1 && dot.y == point.y + 1) {
                return new PointF(Feelif.getCoordinatesFromDot(new Point(point.x + 1, point.y + 1)));
            } else if (dot.x == point.x && dot.y == point.y + 1) {
                return new PointF(Feelif.getCoordinatesFromDot(new Point(point.x, point.y + 1)));
            } else if (dot.x == point.x - 1 && dot.y == point.y + 1) {
                return new PointF(Feelif.getCoordinatesFromDot(new Point(point.x - 1, point.y + 1)));
            }
        }
        // Approximated edge dots are tried only after every vertex, so any vertex inside the block
        // takes precedence over an edge dot on the touched cell itself.
        for (Edge edge : getEdges()) {
            for (Dot v : edge.getApproximatedDots()) {
                Point dot = v.getDrawingPoint();
                Point point = Feelif.getDotFromCoordinates(new Point((int) xCoordinate, (int) yCoordinate));
                if (dot.x == point.x && dot.y == point.y) {
                    return new PointF(Feelif.getCoordinatesFromDot(new Point(point.x, point.y)));
                } else if (dot.x == point.x - 1 && dot.y == point.y) {
                    return new PointF(Feelif.getCoordinatesFromDot(new Point(point.x - 1, point.y)));
                } else if (dot.x == point.x - 1 && dot.y == point.y - 1) {
                    return new PointF(Feelif.getCoordinatesFromDot(new Point(point.x - 1, point.y - 1)));
                } else if (dot.x == point.x && dot.y == point.y - 1) {
                    return new PointF(Feelif.getCoordinatesFromDot(new Point(point.x, point.y - 1)));
                } else if (dot.x == point.x + 1 && dot.y == point.y - 1) {
                    return new PointF(Feelif.getCoordinatesFromDot(new Point(point.x + 1, point.y - 1)));
                } else if (dot.x == point.x + 1 && dot.y == point.y) {
                    return new PointF(Feelif.getCoordinatesFromDot(new Point(point.x + 1, point.y)));
                } else if (dot.x == point.x + 1 && dot.y == point.y + 1) {
                    return new PointF(Feelif.getCoordinatesFromDot(new Point(point.x + 1, point.y + 1)));
                } else if (dot.x == point.x && dot.y == point.y + 1) {
                    return new PointF(Feelif.getCoordinatesFromDot(new Point(point.x, point.y + 1)));
                } else if (dot.x == point.x - 1 && dot.y == point.y + 1) {
                    return new PointF(Feelif.getCoordinatesFromDot(new Point(point.x - 1, point.y + 1)));
                }
            }
        }
        return new PointF(-1, -1);
    }

    /**
     * Returns the Dot object itself, searching vertices first, then approximated edge dots, then
     * fill dots; null when nothing lies on the touched grid dot.
     */
    public Dot getDot(float xCoordinate, float yCoordinate) {
        for (Dot v : getVerticies()) {
            Point dot = v.getDrawingPoint();
            if (dot == null) {
                continue;
            }
            Point point = Feelif.getDotFromCoordinates(new Point((int) xCoordinate, (int) yCoordinate));
            if (dot.x == point.x && dot.y == point.y) {
                return v;
            }
        }
        for (Edge edge : getEdges()) {
            for (Dot approximatedDot : edge.getApproximatedDots()) {
                Point dot = approximatedDot.getDrawingPoint();
                Point point = Feelif.getDotFromCoordinates(new Point((int) xCoordinate, (int) yCoordinate));
                if (dot.x == point.x && dot.y == point.y) {
                    return approximatedDot;
                }
            }
        }
        for (Dot v : fillDots) {
            // Fill dots are offset by the rounded origin and aligned to the window, matching how
            // containsDot finds them.
            PointF originPoint = XmlDrawingSurface.roundTo(new PointF(getPosition().getVertexPoint().x, getPosition().getVertexPoint().y), getZoomLevel());
            float originX = originPoint.x;
            float originY = originPoint.y;
            PointF vertex = new PointF(v.getVertexPoint().x + originX, v.getVertexPoint().y + originY);
            Point point = XmlDrawingSurface.alignDot(vertex, getVisibleWindow());
            Point touchedDot = Feelif.getDotFromCoordinates(new Point((int) xCoordinate, (int) yCoordinate));
            if (point.x == touchedDot.x && point.y == touchedDot.y) {
                return v;
            }
        }
        return null;
    }

    public void recreate() {
        // Bakes the position into the geometry. Every vertex and edge endpoint gets the origin
        // added and is rounded to getZoomLevel(), and then the position becomes (0, 0).
        Log.d(TAG, "recreate: prePosition = " + getPosition().getVertexPoint().toString());
        PointF originPoint = XmlDrawingSurface.roundTo(new PointF(getPosition().getVertexPoint().x, getPosition().getVertexPoint().y), getZoomLevel());
        float originX = originPoint.x;
        float originY = originPoint.y;
        Log.d(TAG, "recreate: position = " + originPoint.toString());
        for (Dot dot : getVertices()) {
            dot.getVertexPoint().set(XmlDrawingSurface.roundTo(new PointF(dot.getVertexPoint().x + originX, dot.getVertexPoint().y + originY), getZoomLevel()));
        }

        for (Edge edge : getEdges()) {
            edge.getFirstDot().getVertexPoint().set(
                    XmlDrawingSurface.roundTo(new PointF(edge.getFirstDot().getVertexPoint().x + originX, edge.getFirstDot().getVertexPoint().y + originY), getZoomLevel()));
            edge.getSecondDot().getVertexPoint().set(
                    XmlDrawingSurface.roundTo(new PointF(edge.getSecondDot().getVertexPoint().x + originX, edge.getSecondDot().getVertexPoint().y + originY), getZoomLevel()));
        }

        // Reset only after every point has absorbed the old origin; resetting first would discard
        // the offset.
        getPosition().getVertexPoint().set(0, 0);
    }

    @Override
    public void normalize() {
        // Moves the outline's smallest x and y into the position and subtracts them from the
        // points, so the shape stays where it is drawn while its top-left corner becomes (0, 0).
        // For points spanning (3, 5) to (7, 9), the position grows by (3, 5) and the points become
        // (0, 0) to (4, 4).
        PointF offset = getInnerOffset();
        getPosition().getVertexPoint().offset(offset.x, offset.y);
        removeInnerOffsets();
    }

    @Override
    public void removeInnerOffsets() {
        // Recomputes the offset itself so it can also be called on its own; null edge endpoints
        // are skipped.
        PointF offset = getInnerOffset();
        float offsetX = offset.x;
        float offsetY = offset.y;
        for (Dot dot : getVertices()) {
            dot.getVertexPoint().x -= offsetX;
            dot.getVertexPoint().y -= offsetY;
        }
        for (Edge edge : getEdges()) {
            Dot one = edge.getFirstDot();
            Dot two = edge.getSecondDot();
            if (one != null) {
                one.getVertexPoint().x -= offsetX;
                one.getVertexPoint().y -= offsetY;
            }
            if (two != null) {
                two.getVertexPoint().x -= offsetX;
                two.getVertexPoint().y -= offsetY;
            }
        }
    }

    /**
     * Takes the minimum x and the minimum y separately over vertices and non-null edge endpoints,
     * so the result need not be a real point: (3, 5) and (7, 2) give (3, 2). With no points it is
     * (Float.MAX_VALUE, Float.MAX_VALUE).
     */
    public PointF getInnerOffset() {
        float offsetX = Float.MAX_VALUE;
        float offsetY = Float.MAX_VALUE;
        for (Dot dot : getVertices()) {
            if (dot.getVertexPoint().x < offsetX) {
                offsetX = dot.getVertexPoint().x;
            }
            if (dot.getVertexPoint().y < offsetY) {
                offsetY = dot.getVertexPoint().y;
            }
        }
        for (Edge edge : getEdges()) {
            Dot one = edge.getFirstDot();
            Dot two = edge.getSecondDot();
            if (one != null) {
                if (one.getVertexPoint().x < offsetX) {
                    offsetX = one.getVertexPoint().x;
                }
                if (one.getVertexPoint().y < offsetY) {
                    offsetY = one.getVertexPoint().y;
                }
            }
            if (two != null) {
                if (two.getVertexPoint().x < offsetX) {
                    offsetX = two.getVertexPoint().x;
                }
                if (two.getVertexPoint().y < offsetY) {
                    offsetY = two.getVertexPoint().y;
                }
            }
        }
        return new PointF(offsetX, offsetY);
    }

    @Override
    public void rotate(float degrees) {
        // The pivot is fixed in the matrix before any point moves, so every vertex, edge endpoint
        // and bound corner turns about the same centre. Edge endpoints also get a rounded drawing
        // point, while vertices keep their old drawing point until the next draw.
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees, getCenterPoint().x, getCenterPoint().y);
        ArrayList<PointF> rotatedPoints = new ArrayList<>();

        for (int j = 0; j < getVerticies().size(); j++) {
            float[] src = new float[2];
            float[] dst = new float[2];
            src[0] = getVerticies().get(j).getVertexPoint().x;
            src[1] = getVerticies().get(j).getVertexPoint().y;
            matrix.mapPoints(dst, src);
            rotatedPoints.add(new PointF(dst[0], dst[1]));
        }
        for (int f = 0; f < getVerticies().size(); f++) {
            getVerticies().get(f).setVertexPoint(rotatedPoints.get(f));
        }

        // rotate every edge point
        rotatedPoints.clear();
        // Both endpoints of an edge go through one mapPoints call and are appended first then
        // second. The write-back loop relies on that order, reading two entries per edge through
        // k.
        for (int m = 0; m < getEdges().size(); m++) {
            float[] src = new float[4];
            float[] dst = new float[4];
            src[0] = getEdges().get(m).getFirstDot().getVertexPoint().x;
            src[1] = getEdges().get(m).getFirstDot().getVertexPoint().y;
            src[2] = getEdges().get(m).getSecondDot().getVertexPoint().x;
            src[3] = getEdges().get(m).getSecondDot().getVertexPoint().y;
            matrix.mapPoints(dst, src);
            rotatedPoints.add(new PointF(dst[0], dst[1]));
            rotatedPoints.add(new PointF(dst[2], dst[3]));
        }

        int k = 0;
        for (int m = 0; m < getEdges().size(); m++) {
            Dot one = getEdges().get(m).getFirstDot();
            Dot two = getEdges().get(m).getSecondDot();
            one.setVertexPoint(rotatedPoints.get(k));
            one.setDrawingPoint(new Point(Math.round(rotatedPoints.get(k).x), Math.round(rotatedPoints.get(k).y)));
            k++;
            two.setVertexPoint(rotatedPoints.get(k));
            two.setDrawingPoint(new Point(Math.round(rotatedPoints.get(k).x), Math.round(rotatedPoints.get(k).y)));
            k++;
        }

        rotatedPoints.clear();
        rotatedPoints.add(rotate(matrix, topLeftBound));
        rotatedPoints.add(rotate(matrix, topRightBound));
        rotatedPoints.add(rotate(matrix, bottomRightBound));
        rotatedPoints.add(rotate(matrix, bottomLeftBound));
        topLeftBound.setVertexPoint(rotatedPoints.get(0));
        topRightBound.setVertexPoint(rotatedPoints.get(1));
        bottomRightBound.setVertexPoint(rotatedPoints.get(2));
        bottomLeftBound.setVertexPoint(rotatedPoints.get(3));

        // The fill was computed for the old outline; an empty list makes handleDrawCalculations
        // rebuild it on the next draw.
        fillDots.clear();
    }

    /**
     * Maps one dot's vertex point through the given matrix without changing the dot; rotate and
     * scale both use it for the bound corners.
     */
    private PointF rotate(Matrix matrix, Dot bound) {
        float[] src = new float[2];
        float[] dst = new float[2];
        src[0] = bound.getVertexPoint().x;
        src[1] = bound.getVertexPoint().y;
        matrix.mapPoints(dst, src);
        return new PointF(dst[0], dst[1]);
    }

    @Override
    public void translate(float xOffset, float yOffset) {
        // Converts the pixel offset into dot units and then into zoom-level units. At zoom level 1
        // with getDeltaX() returning 20, a 40-pixel drag moves the position by 40 / 20 × 0.5 = 1.
        // Cached paths move by the raw pixels, so the drawing follows before draw rebuilds them.
        double scaleDown = 1 / Math.pow(2, getZoomLevel());
        getPosition().getVertexPoint().x += xOffset / Feelif.getCalibrationSettings().getDeltaX() * scaleDown;
        getPosition().getVertexPoint().y += yOffset / Feelif.getCalibrationSettings().getDeltaY() * scaleDown;
        for (Path path : drawingPaths) {
            path.offset(xOffset, yOffset);
        }
    }

    @Override
    public void scale(float scale, boolean toCenter) {
        // The argument is an absolute scale: dividing by the last applied value gives the step to
        // apply now. Going from 2 to 3 multiplies by 1.5, and repeating the same value multiplies
        // by 1. A stored scale of 0 makes the ratio infinite.
        float ratio = scale / this.scaled;
        Log.i(TAG, "scale: newRatio = " + ratio);
        Matrix matrix = new Matrix();
        // With toCenter the pivot is the vertex-bounds centre; otherwise it is the coordinate
        // origin.
        if (toCenter) {
            matrix.setScale(ratio, ratio, getCenterPoint().x, getCenterPoint().y);
        } else {
            matrix.setScale(ratio, ratio);
        }
        ArrayList<PointF> scaledPoints = new ArrayList<>();

        for (int j = 0; j < getVerticies().size(); j++) {
            float[] src = new float[2];
            float[] dst = new float[2];
            src[0] = getVerticies().get(j).getVertexPoint().x;
            src[1] = getVerticies().get(j).getVertexPoint().y;
            matrix.mapPoints(dst, src);
            scaledPoints.add(new PointF(dst[0], dst[1]));
        }
        for (int f = 0; f < getVerticies().size(); f++) {
            getVerticies().get(f).setVertexPoint(scaledPoints.get(f));
        }

        // scale every edge point
        scaledPoints.clear();
        // A null endpoint leaves zeros in src and adds no entry, and k below advances only for
        // non-null endpoints, so the flat list stays aligned with the edges.
        for (int m = 0; m < getEdges().size(); m++) {
            float[] src = new float[4];
            float[] dst = new float[4];
            if (getEdges().get(m).getFirstDot() != null) {
                src[0] = getEdges().get(m).getFirstDot().getVertexPoint().x;
                src[1] = getEdges().get(m).getFirstDot().getVertexPoint().y;
            }
            if (getEdges().get(m).getSecondDot() != null) {
                src[2] = getEdges().get(m).getSecondDot().getVertexPoint().x;
                src[3] = getEdges().get(m).getSecondDot().getVertexPoint().y;
            }
            matrix.mapPoints(dst, src);
            if (getEdges().get(m).getFirstDot() != null) {
                scaledPoints.add(new PointF(dst[0], dst[1]));
            }
            if (getEdges().get(m).getSecondDot() != null) {
                scaledPoints.add(new PointF(dst[2], dst[3]));
            }
        }

        int k = 0;
        for (int m = 0; m < getEdges().size(); m++) {
            Dot one = getEdges().get(m).getFirstDot();
            Dot two = getEdges().get(m).getSecondDot();
            if (one != null) {
                one.setVertexPoint(scaledPoints.get(k));
                one.setDrawingPoint(new Point(Math.round(scaledPoints.get(k).x), Math.round(scaledPoints.get(k).y)));
                k++;
            }
            if (two != null) {
                two.setVertexPoint(scaledPoints.get(k));
                two.setDrawingPoint(new Point(Math.round(scaledPoints.get(k).x), Math.round(scaledPoints.get(k).y)));
                k++;
            }
        }

        scaledPoints.clear();
        scaledPoints.add(rotate(matrix, topLeftBound));
        scaledPoints.add(rotate(matrix, topRightBound));
        scaledPoints.add(rotate(matrix, bottomRightBound));
        scaledPoints.add(rotate(matrix, bottomLeftBound));
        topLeftBound.setVertexPoint(scaledPoints.get(0));
        topRightBound.setVertexPoint(scaledPoints.get(1));
        bottomRightBound.setVertexPoint(scaledPoints.get(2));
        bottomLeftBound.setVertexPoint(scaledPoints.get(3));

        // Recorded only after all points are mapped; the next call divides by this value.
        this.scaled = scale;

        fillDots.clear();
    }

    /**
     * Like scale, but moves only the vertices; edge endpoints, bound corners and drawing points
     * stay as they are. It still records the absolute scale, so it shares one ratio baseline with
     * scale. A pivot of (0, 0) matches scale's pivot-less branch.
     */
    public void scaleDots(float scale, boolean toCenter) {
        float ratio = scale / this.scaled;
        Log.i(TAG, "scaleDots: newRatio = " + ratio);
        Matrix matrix = new Matrix();
        if (toCenter) {
            matrix.setScale(ratio, ratio, getCenterPoint().x, getCenterPoint().y);
        } else {
            matrix.setScale(ratio, ratio, 0, 0);
        }
        ArrayList<PointF> scaledPoints = new ArrayList<>();

        for (int j = 0; j < getVerticies().size(); j++) {
            float[] src = new float[2];
            float[] dst = new float[2];
            src[0] = getVerticies().get(j).getVertexPoint().x;
            src[1] = getVerticies().get(j).getVertexPoint().y;
            matrix.mapPoints(dst, src);
            scaledPoints.add(new PointF(dst[0], dst[1]));
        }
        for (int f = 0; f < getVerticies().size(); f++) {
            getVerticies().get(f).setVertexPoint(scaledPoints.get(f));
        }

        this.scaled = scale;

        fillDots.clear();
    }

    /**
     * Applies scaleX and scaleY directly as factors rather than absolute values, leaves the stored
     * scale unchanged and moves only the vertices.
     */
    public void scaleDots(float scaleX, float scaleY, boolean toCenter) {
        Matrix matrix = new Matrix();
        if (toCenter) {
            matrix.setScale(scaleX, scaleY, getCenterPoint().x, getCenterPoint().y);
        } else {
            matrix.setScale(scaleX, scaleY, 0, 0);
        }
        ArrayList<PointF> scaledPoints = new ArrayList<>();

        for (int j = 0; j < getVerticies().size(); j++) {
            float[] src = new float[2];
            float[] dst = new float[2];
            src[0] = getVerticies().get(j).getVertexPoint().x;
            src[1] = getVerticies().get(j).getVertexPoint().y;
            matrix.mapPoints(dst, src);
            scaledPoints.add(new PointF(dst[0], dst[1]));
        }
        for (int f = 0; f < getVerticies().size(); f++) {
            getVerticies().get(f).setVertexPoint(scaledPoints.get(f));
        }

        fillDots.clear();
    }

    /**
     * With showAll false, a mask builds its paths at its current zoom level.
     */
    protected ArrayList<ColorPath> getPaths(float xCoordinate, float yCoordinate, boolean isDrawing) {
        return getPaths(xCoordinate, yCoordinate, isDrawing, false);
    }

    /**
     * Chains edges into closed paths. A path starts at an edge and grows while each edge starts at
     * the previous edge's end dot (compared with equals). It is closed and stored when the chain
     * breaks or when the last edge returns to the first edge's start. With edges AB, BC, CA, the
     * first two draw A→B→C and the third triggers close, which adds the C→A segment itself.
     */
    protected ArrayList<ColorPath> getPaths(float xCoordinate, float yCoordinate, boolean isDrawing, boolean showAll) {

        // Making sure we use current zoom level if the object is type mask
        int level = (isTypeMask() && !showAll) ? getCurrentZoomLevel() : getZoomLevel();
        // Use unknown zoom level (-1) if a mask object doesn't force rounding
        if (isTypeMask() && !forcesRounding()) {
            level = -1;
        }

        ArrayList<ColorPath> paths = new ArrayList<>();
        ColorPath path = new ColorPath();
        // Each path records a copy of the window it was built for.
        path.setOriginalRect(new RectF(getVisibleWindow()));
        Dot prev = null;
        for (int i = 0; i < getEdges().size(); i++) {
            Dot dotOne = getEdges().get(i).getFirstDot();
            Dot dotTwo = getEdges().get(i).getSecondDot();

            // Dot-unit coordinates, offset by the origin and rounded to the chosen level;
            // calculateFillDots uses this form to bound its grid scan.
            PointF trueCoordinatesOne
                    = XmlDrawingSurface.roundTo(new PointF(dotOne.getVertexPoint().x + xCoordinate, dotOne.getVertexPoint().y + yCoordinate), level);
            PointF trueCoordinatesTwo
                    = XmlDrawingSurface.roundTo(new PointF(dotTwo.getVertexPoint().x + xCoordinate, dotTwo.getVertexPoint().y + yCoordinate), level);

            // Revert to true coordinates using current zoom level to show correct paths on a canvas
            if (isDrawing) {
                trueCoordinatesOne
                        = new PointF(XmlDrawingSurface.getCoordinatesFromDot(new PointF(dotOne.getVertexPoint().x + xCoordinate,
                        dotOne.getVertexPoint().y + yCoordinate), level, getVisibleWindow(), showAll));
                trueCoordinatesTwo
                        = new PointF(XmlDrawingSurface.getCoordinatesFromDot(new PointF(dotTwo.getVertexPoint().x + xCoordinate,
                        dotTwo.getVertexPoint().y + yCoordinate), level, getVisibleWindow(), showAll));
            }

            Log.d(TAG, "vertex... dotOne = " + dotOne.getVertexPoint() + ", dotTwo = " + dotTwo.getVertexPoint());

            // The edge that reaches the else branch is not drawn, and prev resets so the next edge
            // opens a new path; a path still open when the loop ends is not added to the result.
            if (prev == null) {
                Log.d(TAG, "starting new one.");
                path.moveTo(trueCoordinatesOne.x, trueCoordinatesOne.y);
                path.lineTo(trueCoordinatesTwo.x, trueCoordinatesTwo.y);
            } else if (dotOne.equals(prev) && !(i == getEdges().size() - 1 && dotTwo.equals(getEdges().get(0).getFirstDot()))) {
                Log.d(TAG, "continue.");
                path.lineTo(trueCoordinatesTwo.x, trueCoordinatesTwo.y);
            } else {
                Log.d(TAG, "pathClose.");
                path.close();
                paths.add(path);
                path = new ColorPath();
                path.setOriginalRect(new RectF(getVisibleWindow()));
                prev = null;
                continue;
            }
            prev = dotTwo;
        }
        return paths;
    }

    /**
     * Builds each closed path twice, in dot units to bound the scan and in canvas coordinates as a
     * Region, and pairs them by index; this works because both calls walk the same edges in the
     * same order. It steps over the dot-unit bounding box at the zoom grid spacing and keeps each
     * point whose aligned pixel position lies inside the region. At level 1 the step is 0.5, so a
     * path spanning 0 to 2 on both axes tests 5 × 5 = 25 points.
     */
    protected void calculateFillDots(float xCoordinate, float yCoordinate) {
        fillDots.clear();

        // The step comes from the window width, while the scan limits below are rounded to
        // currentZoomLevel.
        int level = XmlDrawingSurface.calculateZoomLevel(getVisibleWindow().width());

        ArrayList<ColorPath> paths = getPaths(xCoordinate, yCoordinate, false);
        // With forced rounding, showAll is false and masks use the current zoom level. Without it,
        // showAll is true and getPaths switches masks to -1. Non-masks use getZoomLevel() either
        // way.
        ArrayList<ColorPath> pathsForCurrent = getPaths(xCoordinate, yCoordinate, true, forcesRounding() ? false : true);

        for (int i = 0; i < paths.size(); i++) {
            ColorPath path = paths.get(i);
            RectF pathRect = new RectF();
            path.computeBounds(pathRect, true); // true is ignored

            ColorPath currentPath = pathsForCurrent.get(i);
            RectF currentRect = new RectF();
            currentPath.computeBounds(currentRect, true); // true is ignored

            // The region is first set to the path's pixel bounds and then to the path clipped by
            // those bounds, so contains tests the real outline rather than its box.
            Region r = new Region();
            r.set(new Rect((int) currentRect.left, (int) currentRect.top, (int) currentRect.right, (int) currentRect.bottom));
            r.setPath(currentPath, r);

            float delta = (float) (1 / Math.pow(2, level));
            float x = XmlDrawingSurface.roundTo(pathRect.left, getCurrentZoomLevel());
            for (; x <= XmlDrawingSurface.roundTo(pathRect.right, getCurrentZoomLevel()); x += delta) {
                float y = XmlDrawingSurface.roundTo(pathRect.top, getCurrentZoomLevel());
                for (; y <= XmlDrawingSurface.roundTo(pathRect.bottom, getCurrentZoomLevel()); y += delta) {
                    // The dot is stored at its unrounded position minus the origin, so draw and
                    // the hit tests can add the current origin back; its drawing point is that
                    // offset rounded to whole dots.
                    PointF roundedPoint = XmlDrawingSurface.roundTo(new PointF(x, y), level);
                    Point alignedPoint = XmlDrawingSurface.alignDot(roundedPoint, getVisibleWindow());
                    Point point = Feelif.getCoordinatesFromDot(alignedPoint);
                    if (r.contains(point.x, point.y)) {
                        fillDots.add(new Dot(x - xCoordinate, y - yCoordinate, Math.round(x - xCoordinate), Math.round(y - yCoordinate)));
                    }
                }
            }
        }
    }

    public void setVisibleWindow(RectF window) {
        this.visibleWindow = window;
    }

    /**
     * Defaults lazily to the whole grid, from column 0 to the last column index and from row 0 to
     * the last row index, and keeps that default for later calls.
     */
    public RectF getVisibleWindow() {
        if (this.visibleWindow != null) {
            return visibleWindow;
        } else {
            this.visibleWindow = new RectF(0, 0, (float) Feelif.getCalibrationSettings().getDotColumns() - 1,
                    (float) Feelif.getCalibrationSettings().getDotRows() - 1);
        }
        return visibleWindow;
    }

    public int getCurrentZoomLevel() {
        return currentZoomLevel;
    }

    public void setCurrentZoomLevel(int currentZoomLevel) {
        this.currentZoomLevel = currentZoomLevel;
    }

    public void setForceRounding(boolean forceRounding) {
        this.forceRounding = forceRounding;
    }

    public boolean forcesRounding() {
        return this.forceRounding;
    }

    public static boolean isDotEligible(PointF point, int level) {
        return isDotEligible(point.x, point.y, level);
    }

    public static boolean isDotEligible(Point point, int level) {
        return isDotEligible(point.x, point.y, level);
    }

    /**
     * Both coordinates must be exact multiples of 1 / 2^level. Level 0 needs whole numbers. Level
     * 1 allows halves, so (1.5, 2) passes and (1.25, 2) fails. Level -1 gives a step of 2, so only
     * even values pass. Float remainders are used, so a value not exactly representable in binary
     * fails.
     */
    public static boolean isDotEligible(float x, float y, int level) {
        float satisfiesX = (1 / (float) Math.pow(2, level));
        return x % satisfiesX == 0 && y % satisfiesX == 0;
    }

    /**
     * Approximated edge dots are recomputed on every call, but fill dots only when the list is
     * empty (after clearing, rotating or scaling) or the zoom level has changed.
     */
    protected void handleDrawCalculations(float originX, float originY, int level, boolean newZoomLevel) {
        for (Edge edge : getEdges()) {
            edge.recalculateApproximatedDots(originX, originY, level, getVisibleWindow());
        }
        if (isFilledWithDots() && (fillDots.size() == 0 || newZoomLevel)) {
            calculateFillDots(originX, originY);
        }
    }

    @Override
    public void draw(Canvas canvas, Locale locale, int strokeWidth, int width, int height, boolean calibrating, RectF visibleWindow) {
        // Order matters: the window and zoom level are set first, the geometry caches are
        // refreshed next, and only then is anything painted. Vertex drawing points recorded here
        // are what isVertex, getDot and the direction checks compare against.
        Log.d(TAG, "draw: called.");
        setVisibleWindow(visibleWindow);

        int newLevel = XmlDrawingSurface.calculateZoomLevel(getVisibleWindow().width());
        // Compared before setCurrentZoomLevel, so the change is detected once and passed on to
        // rebuild the fill dots.
        boolean newZoomLevel = newLevel != getCurrentZoomLevel();

        Log.d(TAG, "enabled = " + isEnabled());

        RectF currentWindowShape = getObjectBounds(Dot.DOT_TYPE.VERTEX);
        if (!newZoomLevel) {
            // skip drawing if the zoom level is unchanged and the shape lies outside the visible window
            RectF rec = new RectF(XmlDrawingSurface.roundTo(currentWindowShape.left + getPosition().getVertexPoint().x, getCurrentZoomLevel()),
                    XmlDrawingSurface.roundTo(currentWindowShape.top + getPosition().getVertexPoint().y, getCurrentZoomLevel()),
                    XmlDrawingSurface.roundTo(currentWindowShape.right + getPosition().getVertexPoint().x, getCurrentZoomLevel()),
                    XmlDrawingSurface.roundTo(currentWindowShape.bottom + getPosition().getVertexPoint().y, getCurrentZoomLevel()));
            // Overlap test in dot units; a shape that only touches the window border still counts
            // as visible.
            if (rec.left > visibleWindow.right
                    || rec.bottom < visibleWindow.top
                    || rec.right < visibleWindow.left
                    || rec.top > visibleWindow.bottom) {
                // An early return leaves the drawing points, approximated dots and cached paths
                // from the last full draw in place.
                return;
            }
        }

        setCurrentZoomLevel(newLevel);

        // A shape made of one straight line has nothing to fill, so a non-zero fill colour becomes
        // its stroke colour instead.
        if (getEdges().size() == 1 && getEdges().get(0) instanceof LineEdge && getFillColor() != 0) {
            edgePaint.setColor(getFillColor());
            vertexPaint.setColor(getFillColor());
        } else {
            edgePaint.setColor(getBorderColor());
            vertexPaint.setColor(getBorderColor());
        }
        // The paints are shared, and the vertex branch below switches edgePaint to FILL, so style
        // and width are restored on every call.
        edgePaint.setStyle(Paint.Style.STROKE);
        edgePaint.setStrokeWidth(strokeWidth);

        fillPaint.setColor(getFillColor());
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(strokeWidth);

        // Sets the rounding level for the origin: a mask with forced rounding uses the current
        // zoom level, a mask without it uses -1, and any other shape uses its own zoom level.
        int current = -1;
        if (isTypeMask()) {
            if (forcesRounding()) {
                current = getCurrentZoomLevel();
            }
        } else {
            current = getZoomLevel();
        }

        Log.d(TAG, "draw: usingZoomLevel = " + current);

        PointF originPoint = XmlDrawingSurface.roundTo(new PointF(getPosition().getVertexPoint().x, getPosition().getVertexPoint().y), current);
        float originX = originPoint.x;
        float originY = originPoint.y;

        // Runs before the isDrawObject check, so approximated and fill dots are refreshed even
        // when nothing is painted.
        handleDrawCalculations(originX, originY, current, newZoomLevel);

        if (!isDrawObject()) {
            return;
        }

        if (!isEnabled()) {
            vertexPaint.setColor(disabledColor);
            edgePaint.setColor(disabledColor);
            // A fill colour of 0 stays 0, so an unfilled shape stays unfilled when greyed out.
            fillPaint.setColor(getFillColor() == 0 ? 0 : disabledLightColor);
        }

        // draw paths
        drawingPaths.clear();
        // Built with showAll true, so a mask with forced rounding uses getZoomLevel() here and a
        // mask without it uses -1.
        drawingPaths.addAll(getPaths(originX, originY, true, true));
        for (Path path : drawingPaths) {
            // Fill paths are painted before the edges, so the outline is drawn over the fill.
            canvas.drawPath(path, fillPaint);
        }

        // basic shape with edges
        for (Edge edge : getEdges()) {
            // allow to draw edges between dots
            if (isTypeMask()) {
                edge.setAllowBetweenDots(true);
            }
            if (edge instanceof CircleEdge) {
                ((CircleEdge) edge).drawEdge(canvas, edgePaint, fillPaint, originX, originY, current);
            } else {
                edge.drawEdge(canvas, edgePaint, originX, originY, current, visibleWindow);
            }
        }

        // window extended so dots on the right or bottom border are shown
        RectF rec = new RectF(visibleWindow.left,
                visibleWindow.top,
                visibleWindow.right + (float) (1 / Math.pow(2, getCurrentZoomLevel())),
                visibleWindow.bottom + (float) (1 / Math.pow(2, getCurrentZoomLevel())));

        // vertices
        if (getEdges().size() == 0 || !(getEdges().get(0) instanceof CircleEdge)) {
            Log.d(TAG, "draw, getVerticies.size: " + getVerticies().size());
            for (Dot dot : getVerticies()) {
                final PointF vertex = new PointF(dot.getVertexPoint().x + originX, dot.getVertexPoint().y + originY);
                if (!rec.contains(vertex.x, vertex.y)) {
                    continue;
                }
                // Masks draw only vertices on the current zoom grid; at level 0, a vertex at 3.5
                // is hidden.
                if (isTypeMask() && !isDotEligible(vertex, getCurrentZoomLevel())) {
                    continue;
                }
                Point win = XmlDrawingSurface.alignDot(XmlDrawingSurface.roundTo(vertex, current), visibleWindow);
                Point coordinatesToDraw = Feelif.getCoordinatesFromDot(win);
                // Calibration colours go in priority order: fillDotsColor if non-zero, then the
                // fill colour for a single-vertex shape, then green when dot.isUnchanged(locale,
                // true) is false, and black otherwise.
                if (calibrating) {
                    if (isEnabled()) {
                        if (fillDotsColor != 0) {
                            vertexPaint.setColor(fillDotsColor);
                        } else if (getVertices().size() == 1) {
                            vertexPaint.setColor(getFillColor());
                        } else if (!dot.isUnchanged(locale, true)) {
                            vertexPaint.setColor(Color.GREEN);
                        } else {
                            vertexPaint.setColor(Color.BLACK);
                        }
                    } else {
                        vertexPaint.setColor(disabledColor);
                    }
                    canvas.drawCircle(coordinatesToDraw.x, coordinatesToDraw.y, (strokeWidth / 2.0f), vertexPaint);
                } else {
                    // Outside calibration, vertices become filled circles in the edge colour; this
                    // leaves edgePaint in FILL style until the next draw resets it.
                    edgePaint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(coordinatesToDraw.x, coordinatesToDraw.y, (strokeWidth / 2.0f), edgePaint);
                }
                // Saved only after the visibility checks pass, so skipped vertices keep their
                // previous drawing point.
                dot.setDrawingPoint(win);
            }
        }

        // After the vertex pass, the shared vertex paint takes the fill colour for an enabled mask
        // and the disabled grey otherwise; the approximated dots and fill dots below use it.
        vertexPaint.setColor(isTypeMask() ? isEnabled() ? getFillColor() : disabledColor : disabledColor);
        if (calibrating) {
            // approximated dots
            for (Edge edge : getEdges()) {
                edge.drawApproximatedDots(canvas, vertexPaint, current, visibleWindow);
            }
        }

        // fill dots
        if (isFilledWithDots()) {
            Log.d(TAG, "onDraw: draw dots with size = " + fillDots.size());
            if (calibrating) {
                for (int i = 0; i < fillDots.size(); i++) {
                    Dot dot = fillDots.get(i);
                    if (!rec.contains(dot.getVertexPoint().x + originX, dot.getVertexPoint().y + originY)) {
                        continue;
                    }
                    PointF fillDotPoint = new PointF(dot.getVertexPoint().x + originX, dot.getVertexPoint().y + originY);
                    // pixel coordinates of the fill dot
                    Point coordinatesToDraw = Feelif.getCoordinatesFromDot(XmlDrawingSurface.alignDot(XmlDrawingSurface.roundTo(fillDotPoint, newLevel), visibleWindow));
                    canvas.drawCircle(coordinatesToDraw.x, coordinatesToDraw.y, (strokeWidth / 2.0f), vertexPaint);
                }
            }
        }
    }

    @Override
    public boolean isInRangeOfStartDot() {
        // True when the last found dot equals the first or is one of its eight neighbours,
        // differing by at most 1 on each axis. (4, 4) and (5, 3) are in range; (4, 4) and (6, 4)
        // are not.
        if (firstFoundDot.x == lastFoundDot.x && firstFoundDot.y == lastFoundDot.y) {
            return true;
        } else if (firstFoundDot.x == lastFoundDot.x - 1 && firstFoundDot.y == lastFoundDot.y) {
            return true;
        } else if (firstFoundDot.x == lastFoundDot.x - 1 && firstFoundDot.y == lastFoundDot.y - 1) {
            return true;
        } else if (firstFoundDot.x == lastFoundDot.x && firstFoundDot.y == lastFoundDot.y - 1) {
            return true;
        } else if (firstFoundDot.x == lastFoundDot.x + 1 && firstFoundDot.y == lastFoundDot.y - 1) {
            return true;
        } else if (firstFoundDot.x == lastFoundDot.x + 1 && firstFoundDot.y == lastFoundDot.y) {
            return true;
        } else if (firstFoundDot.x == lastFoundDot.x + 1 && firstFoundDot.y == lastFoundDot.y + 1) {
            return true;
        } else if (firstFoundDot.x == lastFoundDot.x && firstFoundDot.y == lastFoundDot.y + 1) {
            return true;
        } else if (firstFoundDot.x == lastFoundDot.x - 1 && firstFoundDot.y == lastFoundDot.y + 1) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isOnTheSameLine(Dot vertex, Dot vertex2) {
        // For each edge, counts how often the two dots' drawing points match an endpoint (position
        // rounded to a whole dot, added, then rounded again) or an approximated dot. Two or more
        // matches on one edge means true. One dot matching both an endpoint and an approximated
        // dot, or the same dot passed twice, also reaches 2.
        for (Edge edge : getEdges()) {
            int found = 0;
            Point dotOne = new Point(Math.round(edge.getFirstDot().getVertexPoint().x + Math.round(getPosition().getVertexPoint().x)),
                    Math.round(edge.getFirstDot().getVertexPoint().y + Math.round(getPosition().getVertexPoint().y)));
            if (dotOne.x == vertex.getDrawingPoint().x && dotOne.y == vertex.getDrawingPoint().y) {
                found++;
                Log.d(TAG, "sameLine V");
            }
            if (dotOne.x == vertex2.getDrawingPoint().x && dotOne.y == vertex2.getDrawingPoint().y) {
                found++;
                Log.d(TAG, "sameLine V");
            }
            Point dotSecond = new Point(Math.round(edge.getSecondDot().getVertexPoint().x + Math.round(getPosition().getVertexPoint().x)),
                    Math.round(edge.getSecondDot().getVertexPoint().y + Math.round(getPosition().getVertexPoint().y)));
            Log.d(TAG, "dotSecond " + dotSecond.x + " , " + dotSecond.y);
            if (dotSecond.x == vertex.getDrawingPoint().x && dotSecond.y == vertex.getDrawingPoint().y) {
                found++;
                Log.d(TAG, "sameLine V");
            }
            if (dotSecond.x == vertex2.getDrawingPoint().x && dotSecond.y == vertex2.getDrawingPoint().y) {
                found++;
                Log.d(TAG, "sameLine V");
            }
            for (Dot dot : edge.getApproximatedDots()) {
                Point firstDot = new Point(dot.getDrawingPoint().x, dot.getDrawingPoint().y);
                if (firstDot.x == vertex.getDrawingPoint().x && firstDot.y == vertex.getDrawingPoint().y) {
                    found++;
                    Log.d(TAG, "sameLine A");
                }
                if (firstDot.x == vertex2.getDrawingPoint().x && firstDot.y == vertex2.getDrawingPoint().y) {
                    found++;
                    Log.d(TAG, "sameLine A");
                }
            }
            if (found >= 2) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasBeenFound(float percentage) {
        Log.d(TAG, "hasBeenFound: " + (float) foundDots.size() / (float) (getVerticies().size() + getAllAproximateDotsSize()));
        // Divides the found dots by vertices plus approximated dots minus one, so with 9 dots in
        // total, 8 found gives 1.0. The last found dot must also lie next to the first.
        return ((float) foundDots.size() / (float) (getVerticies().size() + getAllAproximateDotsSize() - 1)) >= percentage
                && isInRangeOfStartDot();
    }

    @Override
    public int getSoundColor(Point point) {
        // Every point of the shape sounds with the border colour; the point argument is not
        // consulted.
        return getBorderColor();
    }

    @Override
    public int modifyDirection(Point point, int direction) {
        // Only a move along a diagonal edge is redirected; any other direction comes back
        // unchanged.
        if (isDiagonalEdge(point.x, point.y, direction)) {
            return getDiagonalDirection(point.x, point.y, direction);
        }
        return direction;
    }

    public boolean isDiagonalEdge(float xCoordinate, float yCoordinate, int direction) {
        // Each direction code checks one neighbour of the touched dot, after the dot is shifted by
        // the position's drawing point: 0 (x-1, y), 1 (x+1, y), 2 (x, y-1), 3 (x, y+1), 4 (x-1,
        // y+1), 5 (x+1, y+1), 6 (x-1, y-1), 7 (x+1, y-1). The first approximated dot found there
        // decides the answer: true when its edge's endpoints differ in both x and y.
        for (Edge edge : getEdges()) {
            for (Dot dot : edge.getApproximatedDots()) {
                Point point = dot.getDrawingPoint();
                Point pointCooridnates = Feelif.getDotFromCoordinates(new Point((int) xCoordinate, (int) yCoordinate));
                pointCooridnates.x += getPosition().getDrawingPoint().x;
                pointCooridnates.y += getPosition().getDrawingPoint().y;
                if (direction == 0 && point.x == pointCooridnates.x - 1 && point.y == pointCooridnates.y) {
                    return edge.getFirstDot().getDrawingPoint().x != edge.getSecondDot().getDrawingPoint().x
                            && edge.getFirstDot().getDrawingPoint().y != edge.getSecondDot().getDrawingPoint().y;
                } else if (direction == 6 && point.x == pointCooridnates.x - 1 && point.y == pointCooridnates.y - 1) {
                    return edge.getFirstDot().getDrawingPoint().x != edge.getSecondDot().getDrawingPoint().x
                            && edge.getFirstDot().getDrawingPoint().y != edge.getSecondDot().getDrawingPoint().y;
                } else if (direction == 2 && point.x == pointCooridnates.x && point.y == pointCooridnates.y - 1) {
                    return edge.getFirstDot().getDrawingPoint().x != edge.getSecondDot().getDrawingPoint().x
                            && edge.getFirstDot().getDrawingPoint().y != edge.getSecondDot().getDrawingPoint().y;
                } else if (direction == 7 && point.x == pointCooridnates.x + 1 && point.y == pointCooridnates.y - 1) {
                    return edge.getFirstDot().getDrawingPoint().x != edge.getSecondDot().getDrawingPoint().x
                            && edge.getFirstDot().getDrawingPoint().y != edge.getSecondDot().getDrawingPoint().y;
                } else if (direction == 1 && point.x == pointCooridnates.x + 1 && point.y == pointCooridnates.y) {
                    return edge.getFirstDot().getDrawingPoint().x != edge.getSecondDot().getDrawingPoint().x
                            && edge.getFirstDot().getDrawingPoint().y != edge.getSecondDot().getDrawingPoint().y;
                } else if (direction == 5 && point.x == pointCooridnates.x + 1 && point.y == pointCooridnates.y + 1) {
                    return edge.getFirstDot().getDrawingPoint().x != edge.getSecondDot().getDrawingPoint().x
                            && edge.getFirstDot().getDrawingPoint().y != edge.getSecondDot().getDrawingPoint().y;
                } else if (direction == 3 && point.x == pointCooridnates.x && point.y == pointCooridnates.y + 1) {
                    return edge.getFirstDot().getDrawingPoint().x != edge.getSecondDot().getDrawingPoint().x
                            && edge.getFirstDot().getDrawingPoint().y != edge.getSecondDot().getDrawingPoint().y;
                } else if (direction == 4 && point.x == pointCooridnates.x - 1 && point.y == pointCooridnates.y + 1) {
                    return edge.getFirstDot().getDrawingPoint().x != edge.getSecondDot().getDrawingPoint().x
                            && edge.getFirstDot().getDrawingPoint().y != edge.getSecondDot().getDrawingPoint().y;
                }
            }
        }
        return false;
    }

    public int getDiagonalDirection(float xCoordinate, float yCoordinate, int direction) {
        for (Edge edge : getEdges()) {
            for (Dot approximatedDot : edge.getApproximatedDots()) {
                Point dot = approximatedDot.getDrawingPoint();
                Point point = Feelif.getDotFromCoordinates(new Point((int) xCoordinate, (int) yCoordinate));
                point.x += getPosition().getDrawingPoint().x;
                point.y += getPosition().getDrawingPoint().y;
                Point best = Feelif.getCoordinatesFromDot(point);

                // Diagonal codes 4 to 7 pass through unchanged. A straight code from 0 to 3
                // becomes one of its two diagonals, chosen by where the edge's first endpoint,
                // shifted by the position, lies relative to the approximated dot. For code 0 with
                // the endpoint's x and y both less than or equal to the dot's, the result is 6.
                if (Feelif.Directions.checkAllDirections(direction, dot, point, isOnTheSameLine(approximatedDot, getDot(best.x, best.y)))) {
                    switch (direction) {
                        case 6:
                        case 7:
                        case 5:
                        case 4:
                            return direction;
                        case 0:
                            if (edge.getFirstDot().getDrawingPoint().x + getPosition().getDrawingPoint().x <= dot.x) {
                                if (edge.getFirstDot().getDrawingPoint().y + getPosition().getDrawingPoint().y <= dot.y) {
                                    return 6;
                                } else {
                                    return 7;
                                }
                            } else {
                                if (edge.getFirstDot().getDrawingPoint().y + getPosition().getDrawingPoint().y <= dot.y) {
                                    return 7;
                                } else {
                                    return 6;
                                }
                            }
                        case 1:
                            if (edge.getFirstDot().getDrawingPoint().x + getPosition().getDrawingPoint().x <= dot.x) {
                                if (edge.getFirstDot().getDrawingPoint().y + getPosition().getDrawingPoint().y <= dot.y) {
                                    return 5;
                                } else {
                                    return 4;
                                }
                            } else {
                                if (edge.getFirstDot().getDrawingPoint().y + getPosition().getDrawingPoint().y <= dot.y) {
                                    return 4;
                                } else {
                                    return 5;
                                }
                            }
                        case 2:
                            if (edge.getFirstDot().getDrawingPoint().y + getPosition().getDrawingPoint().y <= dot.y) {
                                if (edge.getFirstDot().getDrawingPoint().x + getPosition().getDrawingPoint().x <= dot.x) {
                                    return 6;
                                } else {
                                    return 7;
                                }
                            } else {
                                if (edge.getFirstDot().getDrawingPoint().x + getPosition().getDrawingPoint().x <= dot.x) {
                                    return 7;
                                } else {
                                    return 6;
                                }
                            }
                        case 3:
                            if (edge.getFirstDot().getDrawingPoint().y + getPosition().getDrawingPoint().y >= dot.y) {
                                if (edge.getFirstDot().getDrawingPoint().x + getPosition().getDrawingPoint().x <= dot.x) {
                                    return 4;
                                } else {
                                    return 5;
                                }
                            } else {
                                if (edge.getFirstDot().getDrawingPoint().x + getPosition().getDrawingPoint().x <= dot.x) {
                                    return 5;
                                } else {
                                    return 4;
                                }
                            }
                    }
                }
            }
        }
        // Returned when no approximated dot matches in the given direction.
        return 4;
    }

    @Override
    public boolean hasDotAtDirection(float xCoordinate, float yCoordinate, int direction) {
        // Vertices are compared with the unshifted touched dot and edge dots with the dot shifted
        // by the position's drawing point. The first dot found in the given direction decides the
        // answer, through isOnTheSameLine with the dot under the touch.
        Point point = Feelif.getDotFromCoordinates(new Point((int) xCoordinate, (int) yCoordinate));
        Point cPoint = Feelif.getCoordinatesFromDot(point);
        for (Dot v : getVerticies()) {
            Point dot = v.getDrawingPoint();
            if (dot == null) {
                continue;
            }
            if (Feelif.Directions.checkAllDirections(direction, dot, point)) {
                return isOnTheSameLine(v, getDot(cPoint.x, cPoint.y));
            }
        }

        // The shift happens only after the vertex loop, so the vertex comparison above uses the
        // raw grid dot.
        point.x += getPosition().getDrawingPoint().x;
        point.y += getPosition().getDrawingPoint().y;
        cPoint = Feelif.getCoordinatesFromDot(point);

        for (Edge edge : getEdges()) {
            for (Dot approximatedDot : edge.getApproximatedDots()) {
                if (Feelif.Directions.checkAllDirections(direction, approximatedDot.getDrawingPoint(), point)) {
                    return isOnTheSameLine(approximatedDot, getDot(cPoint.x, cPoint.y));
                }
            }
        }
        return false;
    }
}
